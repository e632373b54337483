// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), whose served version lacks members the
// app calls: the recorder's states.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    public enum RecordState {
        IDLE, RECORDING
    }
}
