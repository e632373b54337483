/*
 * Bottom-anchored dialog for push-to-talk speech input: pressing the round voice button starts
 * MyRecognizer and lifting the finger stops it. Recognizer events arrive as Messages on a Handler,
 * and handleMsg shows partial text and appends final text to etContentStr, the committed buffer.
 * The OK button hands etContentStr to the RecordResultListener, so setRecordResultListener has to
 * be called before the user can press OK. The recognizer is built in onCreateView through init and
 * released in onDestroy. Lifecycle and click methods also report to SensorsDataAutoTrackHelper.
 */
package com.zalnenia.winner.views;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalnenia.winner.R;
import com.zalnenia.winner.speech.MessageStatusRecogListener;
import com.zalnenia.winner.speech.MyRecognizer;
import com.zalnenia.winner.speech.StatusRecogListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class VoiceDialog extends DialogFragment{

    private CircleButton cbVoice;
    private EditText etContent;
    private boolean isRecording = false;

    protected MyRecognizer myRecognizer;
    /**
     * Recognizer options, filled in init and passed unchanged to each start call.
     */
    Map<String, Object> params = new HashMap<>();
    protected Handler handler;
    /**
     * Committed text from final results only. Partial results are shown on top of it but never
     * stored here.
     */
    private String etContentStr = "";

    private RecordResultListener recordResultListener;

    public static VoiceDialog newInstance(){
        return new VoiceDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog theme. It must run in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.voice_dialog_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the keyboard, pins the window to the bottom and makes its background transparent,
        // so the inflated layout gives the dialog its whole look.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_record, container, false);
        // A tap on the outer area closes the dialog. rl_root has its own listener and consumes
        // taps on the content panel, so those taps do not reach this view and do not close it.
        view.setOnClickListener(v ->{
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Hands over only the committed buffer, so text still shown as a partial result is
        // dropped.
        view.findViewById(R.id.tv_ok).setOnClickListener(v ->{
            recordResultListener.onResult(etContentStr);
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v ->{
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.rl_root).setOnClickListener(v ->{
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Both views must be assigned before init, because init attaches the touch listener to
        // cbVoice and the volume callback draws on it.
        etContent = view.findViewById(R.id.et_content);
        cbVoice = view.findViewById(R.id.cb_voice);
        init();
        return view;
    }

    private void init() {
        //语音
        cbVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down starts a recognition session and up ends it. Returning false leaves the
                // event unconsumed, so the view's own onTouchEvent still handles it.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord();
                        break;
                }
                return false;
            }
        });
        // init runs on each onCreateView, so these puts overwrite the same keys and the map never
        // grows.
        params.put("disable-punctuation", false);//添加标点符号
        params.put("accept-audio-data", true);
        params.put("pid", "1537");
        params.put("accept-audio-volume", true);
        params.put("vad","touch");// 设置vad方式为按键停止。
        // The no-argument Handler binds to the current thread's looper. That is the main thread
        // here, so handleMsg can update views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };
        // Must come after the handler is created, because the listener is built with that handler.
        initRecog();
    }

    private void startRecord(){
        isRecording = true;
        myRecognizer.start(params);
    }

    private void stopRecord(){
        isRecording = false;
        myRecognizer.stop();
    }

    protected void initRecog() {
        // Besides posting status Messages to the handler, the listener forwards the volume to the
        // button ring as a 0–1 fraction. For example, 45 percent becomes 0.45.
        MessageStatusRecogListener listener =new MessageStatusRecogListener(handler){
            @Override
            public void onAsrVolume(int volumePercent, int volume) {
                cbVoice.showPressedRing(volumePercent / 100.0F);
            }
        };
        new StatusRecogListener();
        myRecognizer = new MyRecognizer(getActivity(), listener);
    }

    protected void handleMsg(Message msg) {
        // Example: etContentStr is "Hello ". A partial "wor" shows "Hello wor" and leaves the
        // buffer unchanged. A final "world" with arg2 == 1 makes the buffer "Hello world". A final
        // with any other arg2 is ignored.
        switch (msg.what) {
            case StatusRecogListener.STATUS_SPEAKING:
                // partial result: preview without committing
                etContent.setText(etContentStr +msg.obj.toString());
                break;
            case StatusRecogListener.STATUS_FINISHED:
                // final result: append to the committed text
                if (msg.arg2 == 1) {
                    String finalResult = etContentStr + msg.obj.toString();
                    etContentStr = finalResult;
                    etContent.setText(finalResult);
                    // setText puts the cursor at the start, so it is moved back to the end of the
                    // new text.
                    etContent.setSelection(finalResult.length());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window on every resume: full width and 80% of the screen height. A 2000 px
        // screen gives 1600 px.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dialogHeight = (int) (dm.heightPixels *0.8);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dismisses without throwing even after the host has saved its state.
     */
    public void closeDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Does the same as closeDialog: dismisses allowing state loss, with no result sent to the
     * listener.
     */
    public void confirm() {
        dismissAllowingStateLoss();
    }

    public void setRecordResultListener(RecordResultListener recordResultListener){
        this.recordResultListener = recordResultListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A fragment already under this tag means a dialog is already showing, so nothing is done
        // and no duplicate appears.
        if (manager.findFragmentByTag(tag) == null) {
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                // super.show threw because state was already saved. The code sets DialogFragment's
                // private mDismissed to false and mShownByMe to true through reflection, the way
                // show would, then adds the fragment with commitAllowingStateLoss. If the fields
                // cannot be reached, the error is only printed and the dialog is not shown.
                try {
                    Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
                    dismissed.setAccessible(true);
                    dismissed.set(this, false);
                    Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
                    shown.setAccessible(true);
                    shown.set(this, true);
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.add(this, tag);
                    ft.commitAllowingStateLoss();
                } catch (NoSuchFieldException e2) {
                    e2.printStackTrace();
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Frees the recognizer before the fragment is torn down. The null check covers a fragment
        // destroyed before onCreateView ever ran.
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Callback that receives the committed text when OK is pressed.
     */
    public interface RecordResultListener{
        void onResult(String content);
    }
}
