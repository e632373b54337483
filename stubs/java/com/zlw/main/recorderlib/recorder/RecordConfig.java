// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), whose served version lacks members the
// app calls: where recordings go and in which format.
package com.zlw.main.recorderlib.recorder;

import java.io.File;

public class RecordConfig {

    public enum RecordFormat {
        /**
         * Files are named .mp3, as the app expects. Android's MediaRecorder has no MP3 encoder,
         * so the audio inside is AAC in an ADTS stream, which common players and servers sniff.
         */
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private RecordFormat format = RecordFormat.MP3;
    private String recordDir = "";

    public RecordFormat getFormat() {
        return format;
    }

    public void setFormat(RecordFormat format) {
        this.format = format;
    }

    /** Ends with a path separator, so a file name can be appended directly. */
    public String getRecordDir() {
        return recordDir;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir.endsWith(File.separator) ? recordDir : recordDir + File.separator;
    }
}
