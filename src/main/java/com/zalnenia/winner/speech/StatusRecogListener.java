package com.zalnenia.winner.speech;

/**
 * Receives what MyRecognizer reports and keeps the recognition status. Subclasses override the
 * callbacks they need and call super to keep the status current.
 */
public class StatusRecogListener {

    public static final int STATUS_NONE = 2;
    public static final int STATUS_READY = 3;
    /** Speech is coming in; partial results are reported under this status. */
    public static final int STATUS_SPEAKING = 4;
    /** The speaker stopped; waiting for the final result. */
    public static final int STATUS_RECOGNITION = 5;
    /** A final result or an error ended the session. */
    public static final int STATUS_FINISHED = 6;

    protected int status = STATUS_NONE;

    public int getStatus() {
        return status;
    }

    /** The recognizer is listening. */
    public void onAsrReady() {
        status = STATUS_READY;
    }

    /** The user started to speak. */
    public void onAsrBegin() {
        status = STATUS_SPEAKING;
    }

    /** The user stopped speaking. */
    public void onAsrEnd() {
        status = STATUS_RECOGNITION;
    }

    /** The text heard so far, best candidate first. */
    public void onAsrPartialResult(String[] results) {
        status = STATUS_SPEAKING;
    }

    /** The recognized text, best candidate first. */
    public void onAsrFinalResult(String[] results) {
        status = STATUS_FINISHED;
    }

    /** Recognition failed; errorCode is a SpeechRecognizer.ERROR_* value. */
    public void onAsrFinishError(int errorCode, String descMessage) {
        status = STATUS_FINISHED;
    }

    /** Input level: volumePercent 0..100 and the raw level in dB. */
    public void onAsrVolume(int volumePercent, int volume) {
    }

    /** The recognizer was cancelled or released. */
    public void onAsrExit() {
        status = STATUS_NONE;
    }
}
