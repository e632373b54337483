package com.zalnenia.winner.speech;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards the recognition results to a Handler, with the status as msg.what:
 * STATUS_SPEAKING (4) carries the partial text in obj; STATUS_FINISHED (6) carries the final text
 * in obj with arg2 == 1, or the error description with arg2 == 0 and the error code in arg1.
 */
public class MessageStatusRecogListener extends StatusRecogListener {

    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrPartialResult(String[] results) {
        super.onAsrPartialResult(results);
        if (results != null && results.length > 0) {
            send(STATUS_SPEAKING, 0, 0, results[0]);
        }
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        super.onAsrFinalResult(results);
        send(STATUS_FINISHED, 0, 1, results != null && results.length > 0 ? results[0] : "");
    }

    @Override
    public void onAsrFinishError(int errorCode, String descMessage) {
        super.onAsrFinishError(errorCode, descMessage);
        send(STATUS_FINISHED, errorCode, 0, descMessage);
    }

    private void send(int what, int arg1, int arg2, String text) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain(handler, what, arg1, arg2, text == null ? "" : text);
        handler.sendMessage(msg);
    }
}
