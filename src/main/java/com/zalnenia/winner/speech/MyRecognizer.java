package com.zalnenia.winner.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Map;

/**
 * Speech to text with the system's recognition service (android.speech.SpeechRecognizer),
 * reporting to a StatusRecogListener. Create, start, stop and release it on the main thread.
 * <p>
 * start() takes the options as a map:
 * <ul>
 * <li>"vad" = "touch": the user ends the input (stop()), so silence does not end it early;</li>
 * <li>"accept-audio-volume" = true: input levels go to onAsrVolume;</li>
 * <li>"language": a BCP-47 tag, default "zh-CN".</li>
 * </ul>
 */
public class MyRecognizer {

    /** How long silence may last before a "touch" session is ended by the recognizer. */
    private static final long TOUCH_SILENCE_MILLIS = 60_000L;

    private final Context context;
    private final StatusRecogListener listener;
    private SpeechRecognizer recognizer;
    private boolean acceptVolume;

    public MyRecognizer(Context context, StatusRecogListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            listener.onAsrFinishError(SpeechRecognizer.ERROR_CLIENT, "没有可用的语音识别服务");
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new Adapter());
        } else {
            recognizer.cancel();
        }
        acceptVolume = Boolean.TRUE.equals(params.get("accept-audio-volume"));
        Object language = params.get("language");

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language == null ? "zh-CN" : language.toString());
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        if ("touch".equals(params.get("vad"))) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, TOUCH_SILENCE_MILLIS);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, TOUCH_SILENCE_MILLIS);
        }
        recognizer.startListening(intent);
    }

    /** Ends the input; the final result follows. */
    public void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }

    /** Cancels any session and frees the recognizer; start() creates a new one. */
    public void release() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
            listener.onAsrExit();
        }
    }

    private static String[] texts(Bundle bundle) {
        ArrayList<String> list = bundle == null ? null
                : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return list == null ? new String[0] : list.toArray(new String[0]);
    }

    private static String describe(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "录音失败";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "没有录音权限";
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_SERVER:
                return "网络异常";
            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "没有听清，请再说一遍";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "识别服务忙";
            default:
                return "语音识别出错(" + error + ")";
        }
    }

    private class Adapter implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            listener.onAsrReady();
        }

        @Override
        public void onBeginningOfSpeech() {
            listener.onAsrBegin();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (acceptVolume) {
                // the reported level runs from about -2 dB (silence) to 10 dB (loud)
                int percent = Math.round((rmsdB + 2f) * 100f / 12f);
                listener.onAsrVolume(Math.max(0, Math.min(100, percent)), Math.round(rmsdB));
            }
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            listener.onAsrEnd();
        }

        @Override
        public void onError(int error) {
            listener.onAsrFinishError(error, describe(error));
        }

        @Override
        public void onResults(Bundle results) {
            listener.onAsrFinalResult(texts(results));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            String[] texts = texts(partialResults);
            if (texts.length > 0) {
                listener.onAsrPartialResult(texts);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
