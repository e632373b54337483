// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), whose served version lacks members the
// app calls (setRecordDurationListener, changeRecordFileName, getRecordConfig): records from the
// microphone with android.media.MediaRecorder into <record dir>/<file name><extension> and reports
// that file on stop.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordDurationListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {

    private static final String TAG = "RecordManager";
    private static final long TICK_MS = 1000;
    private static final RecordManager INSTANCE = new RecordManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RecordConfig config = new RecordConfig();
    private Context context;
    private boolean showLog;
    private String fileName;
    private RecordResultListener resultListener;
    private RecordDurationListener durationListener;
    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private MediaRecorder recorder;
    private File recordingFile;
    private long startedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != RecordHelper.RecordState.RECORDING) {
                return;
            }
            if (durationListener != null) {
                durationListener.onDurationChange(SystemClock.elapsedRealtime() - startedAt);
            }
            if (state == RecordHelper.RecordState.RECORDING) {
                mainHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Recordings go to the app's external files dir (or internal files dir) under "Record". */
    public void init(Application application, boolean showLog) {
        this.context = application;
        this.showLog = showLog;
        File base = application.getExternalFilesDir(null);
        if (base == null) {
            base = application.getFilesDir();
        }
        File dir = new File(base, "Record");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        config.setRecordDir(dir.getAbsolutePath());
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    /**
     * The name (without extension) of the file the current or next recording ends up in. Changed
     * during a recording, the file is renamed when the recording stops.
     */
    public void changeRecordFileName(String fileName) {
        this.fileName = fileName;
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public RecordHelper.RecordState getState() {
        return state;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    public void setRecordDurationListener(RecordDurationListener listener) {
        this.durationListener = listener;
    }

    public synchronized void start() {
        if (state == RecordHelper.RecordState.RECORDING) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "start before init");
            return;
        }
        File file = targetFile();
        MediaRecorder r = Build.VERSION.SDK_INT >= 31 ? new MediaRecorder(context) : new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The library's MP3 format encodes real MP3 through its bundled LAME encoder, but this
            // stub writes AAC in an ADTS stream here, so files named .mp3 do not hold MP3 data.
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setAudioSamplingRate(44100);
            r.setAudioEncodingBitRate(96000);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot start recording to " + file, e);
            r.release();
            return;
        }
        recorder = r;
        recordingFile = file;
        startedAt = SystemClock.elapsedRealtime();
        state = RecordHelper.RecordState.RECORDING;
        if (showLog) {
            Log.d(TAG, "recording to " + file);
        }
        mainHandler.postDelayed(tick, TICK_MS);
    }

    public synchronized void stop() {
        if (state != RecordHelper.RecordState.RECORDING) {
            return;
        }
        state = RecordHelper.RecordState.IDLE;
        mainHandler.removeCallbacks(tick);
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio was captured
            ok = false;
        }
        recorder.release();
        recorder = null;
        File file = recordingFile;
        recordingFile = null;
        if (!ok) {
            Log.w(TAG, "recording to " + file + " captured no audio");
            file.delete();
            return;
        }
        File target = fileName == null || fileName.isEmpty() ? file : targetFile();
        if (!target.equals(file)) {
            target.delete();
            if (file.renameTo(target)) {
                file = target;
            }
        }
        if (showLog) {
            Log.d(TAG, "recorded " + file + " (" + file.length() + " bytes)");
        }
        if (resultListener != null) {
            resultListener.onResult(file);
        }
    }

    private File targetFile() {
        String name = fileName;
        if (name == null || name.isEmpty()) {
            name = "record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        }
        return new File(config.getRecordDir() + name + config.getFormat().getExtension());
    }
}
