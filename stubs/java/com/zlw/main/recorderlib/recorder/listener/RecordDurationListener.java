// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), whose served version lacks members the
// app calls: told, about once a second on the main thread, how long the recording has run.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDurationListener {

    void onDurationChange(long durationMs);
}
