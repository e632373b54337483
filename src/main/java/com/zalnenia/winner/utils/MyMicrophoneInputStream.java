package com.zalnenia.winner.utils;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The microphone as a stream of 16 kHz mono 16-bit PCM. One recorder is shared by the whole app;
 * it starts on the first read and keeps the microphone until releaseAudio().
 */
public class MyMicrophoneInputStream extends InputStream {

    private static final int SAMPLE_RATE = 16000;
    private static AudioRecord audioRecord;
    private static MyMicrophoneInputStream instance;

    public static synchronized MyMicrophoneInputStream getInstance() {
        if (instance == null) {
            instance = new MyMicrophoneInputStream();
        }
        return instance;
    }

    private MyMicrophoneInputStream() {
    }

    /** Needs RECORD_AUDIO. */
    @SuppressLint("MissingPermission")
    private static synchronized AudioRecord recorder() throws IOException {
        if (audioRecord == null) {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, SAMPLE_RATE * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                throw new IOException("microphone not available");
            }
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.startRecording();
        }
        return audioRecord;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = recorder().read(b, off, len);
        if (n < 0) {
            throw new IOException("microphone read failed: " + n);
        }
        return n;
    }

    /** Closing the shared stream leaves the microphone to releaseAudio(). */
    @Override
    public void close() {
    }

    /** Stops the shared recorder and frees the microphone; the next read opens it again. */
    public static synchronized void releaseAudio() {
        if (audioRecord != null) {
            try {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            } finally {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }
}
