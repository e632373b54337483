package com.zalnenia.winner.jpush;

import android.content.Context;
import android.util.Log;

import com.zalnenia.winner.utils.SPUtil;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * Sends tag and alias requests to JPush. Callers number each request by incrementing
 * {@link #sequence} first. A set alias is also saved in SP "alias".
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperator";

    /** Replace the alias or the tags with the given ones. */
    public static final int ACTION_SET = 2;

    /** Number of the latest request. */
    public static int sequence = 1;

    private static TagAliasOperatorHelper sInstance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TagAliasOperatorHelper();
        }
        return sInstance;
    }

    private TagAliasOperatorHelper() {
    }

    /** Sets the alias or the tags named by the bean; only ACTION_SET is supported. */
    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.action != ACTION_SET) {
            Log.w(TAG, "unsupported action " + bean.action + " (#" + sequence + ")");
            return;
        }
        if (bean.isAliasAction) {
            JPushInterface.setAlias(context, sequence, bean.alias);
            SPUtil.getInstence(context).setString("alias", bean.alias);
        } else {
            JPushInterface.setTags(context, sequence, bean.tags);
        }
    }

    /**
     * One request: the action, and either the alias (isAliasAction) or the tags.
     */
    public static class TagAliasBean {
        public int action;
        public Set<String> tags;
        public String alias;
        public boolean isAliasAction;
    }
}
