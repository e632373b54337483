/*
 * Extends the JiaoZi standard player with a buffering-start state; when video rendering begins, it
 * seeks to a pending or saved position and moves to playing. Both constructors turn off progress
 * saving and make a tap on the title clear the static full-screen flag, then call backPress. The
 * static fields are shared by every instance.
 */
package com.zalnenia.winner.amodule.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

public class CustomVideoPlayer extends JZVideoPlayerStandard {

    /**
     * Set by onStatePlaybackBufferingStart; onVideoRendingStart accepts it, alongside states 1 and
     * 2, as a state that may resume.
     */
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 4;

    /**
     * 记录上一个状态
     */
    public static int BACKUP_PLAYING_BUFFERING_STATE = -1;

    //横竖屏标志位
    public static boolean isFullScreen = false;

    protected boolean isVideoRendingStart = false;

    public CustomVideoPlayer(Context context) {
        super(context);
        SAVE_PROGRESS = false;
        titleTextView.setOnClickListener(view -> {
            isFullScreen = false;
            backPress();
        });
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SAVE_PROGRESS = false;
        titleTextView.setOnClickListener(view -> {
            isFullScreen = false;
            backPress();
        });
    }

    public void onStatePlaybackBufferingStart() {
        Log.i("JiaoZiVideoPlayer", "onStatePlaybackBufferingStart  [" + this.hashCode() + "] ");
        currentState = CURRENT_STATE_PLAYING_BUFFERING_START;
    }

    public void onVideoRendingStart() {
        Log.i("JiaoZiVideoPlayer", "onVideoRendingStart  [" + this.hashCode() + "] ");
        isVideoRendingStart = true;

        // In any other state, rendering start only sets the flag, with no seek and no resume.
        if (currentState == 1 ||
                currentState == 2 ||
                currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            //优先跳到指定位置，否则恢复保存的进度
            if (seekToInAdvance != 0) {
                JZMediaManager.instance();
                JZMediaManager.seekTo(seekToInAdvance);
                // Cleared so a later render start falls back to the saved progress.
                seekToInAdvance = 0;
            } else {
                long  position = JZUtils.getSavedProgress(getContext(), JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));

                // A saved position of 0 means no seek, so playback starts where the player is.
                if (position != 0) {
                    JZMediaManager.instance();
                    JZMediaManager.seekTo(position);
                }
            }

            startProgressTimer();
            onStatePlaying();
        }
    }


}
