// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), whose served version lacks members the
// app calls: told the finished recording file.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {

    void onResult(File result);
}
