/*
 * Hosts the app's main screen: it swaps fragments in the main_body container on bottom-tab
 * selection, hands activity results to the visible fragment, and sets up push messaging. When the
 * app status is not -1, onCreate inflates the layout and builds the fragments and tab listener. It
 * then starts the push SDK, styles its notifications, sets the push alias, registers a local
 * receiver that turns custom push messages into system notifications, caches the agent's avatar in
 * preferences and joins the EventBus. Each resume re-checks two global flags to show or close the
 * contract and practising-certificate dialogs, and onDestroy undoes the receiver and EventBus
 * registrations.
 */
package com.zalnenia.winner.amodule.main.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.fragment.CustomFragment;
import com.zalnenia.winner.amodule.main.fragment.MineFragmentOSR;
import com.zalnenia.winner.amodule.main.fragment.WebFragment;
import com.zalnenia.winner.amodule.main.fragment.WebShowFragment;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.jpush.ExampleUtil;
import com.zalnenia.winner.jpush.LocalBroadcastManager;
import com.zalnenia.winner.jpush.TagAliasOperatorHelper;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.ContractDialog;
import com.zalnenia.winner.views.PractisingCerDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.AppStatusManager;
import com.libs.base.BaseActy;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.utils.AppUtil;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.yinglan.alphatabs.OnTabChangedListner;
import com.za.zastatistics.ZAStatisticsManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Bottom-tab host on the five-tab activity_main. fragmentList order fixes the tab positions: 0 home
 * web page, 1 CustomFragment, 2 learning web page, 3 MineFragmentOSR; tab 3 (bottom_lean) is hidden
 * and the last tab, 4, opens MineFragmentOSR too.
 */
public class MainOSRActivity extends BaseActy {

    private AlphaTabsIndicator indicator;
    /**
     * Index of the tab last handled by onTabSelected; starting at -1 means the first selection,
     * whatever its index, is never taken as a repeat tap.
     */
    private int selectTabNum = -1;
    /**
     * Fragment currently shown in main_body; onTabSelected hides it before showing the next one,
     * and onActivityResult forwards results to it.
     */
    private Fragment mCurrentFragment;
    private WebFragment learnFragment;
    private MineFragmentOSR mineFragment;
    private WebShowFragment showFragment;
    private CustomFragment customFragment;
    private ContractDialog contractDialog;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; 0 means the
     * first press always just warns.
     */
    private long exitTime = 0;
    private PractisingCerDialog practisingCerDialog;
    public static final int REQUESTCODE_CUSTOMFRAGMENT_OPENDETAIL = 1;  // 打开客户详情
    private static final int LOCATION_PERMISSION = 601;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static so other classes can check it: true between onResume and onPause of this activity.
     */
    public static boolean isForeground = false;
    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";
    private int MSG_TABCHANGE_A =0;
    private int MSG_TABCHANGE_B =1;
    private int MSG_TABCHANGE_C =2;
    private int MSG_TABCHANGE_RIGHT =3;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZAStatisticsManager.getInstance().initTabActivity(this);
        // With status -1 the app is restarted and none of the setup below runs, so indicator stays
        // null and the EventBus is never joined; changeTabItem and onDestroy guard for that.
        if (AppStatusManager.getInstance().getAppStatus() == -1) {
            restartApp();
        } else {
            setContentView(R.layout.activity_main);
            //沉浸式
            mImmersionBar = ImmersionBar.with(this).keyboardEnable(false);
            mImmersionBar.init();
            initViews();
            // init starts the push SDK before setStyleBasic makes its builder, resume-push and
            // alias calls.
            init();
            setStyleBasic();
            registerMessageReceiver();
            getAgentHead();
            EventBus.getDefault().register(this);
        }

    }


    private void initViews() {
        indicator = findViewById(R.id.main_bottom);
        findViewById(R.id.bottom_lean).setVisibility(View.GONE);
        showFragment = new WebShowFragment();
        Bundle bundle = new Bundle();
        // Missing preferences become empty query values. On a tablet clientType is "03" and
        // platformFlag "pad"; otherwise they are "01" and "mobile".
        bundle.putString("url", HttpUrl.HOME_OSR_INDEX + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype","") + "&agentCode=" + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(this) ? "03" : "01") + "&platformFlag=" + (AppUtil.isPad(this) ? "pad" : "mobile")+"&integralCode="+SPUtil.getInstence().getString("integralCode","")+
                "&integralType="+SPUtil.getInstence().getString("integralType","")+"&integralValue="+SPUtil.getInstence().getString("integralValue",""));
        bundle.putBoolean("hideToolBar", true);
        showFragment.setArguments(bundle);
        customFragment = new CustomFragment();
        //学习
        learnFragment = new WebFragment();
        Bundle learnBundle = new Bundle();
        // The account is appended straight onto STUDY_INDEX, with no parameter name or separator
        // added here.
        learnBundle.putString("url", HttpUrl.STUDY_INDEX + SPUtil.getInstence().getString("user_account", ""));
        learnBundle.putBoolean("hideToolBar", false);
        learnFragment.setArguments(learnBundle);
        mineFragment = new MineFragmentOSR();
        // Cleared first so the list holds exactly four entries; their order sets which fragment
        // each tab index opens.
        fragmentList.clear();
        fragmentList.add(showFragment);
        fragmentList.add(customFragment);
        fragmentList.add(learnFragment);
        fragmentList.add(mineFragment);


        indicator.setOnTabChangedListner(new OnTabChangedListner() {
            @Override

            public void onTabSelected(int position) {
                // Clamps indices past the list to the last fragment: with 4 fragments, position 4
                // becomes min(4, 3) = 3, the MineFragmentOSR.
                position = Math.min(position, fragmentList.size() - 1);
                if (selectTabNum == position) {//重复点击，否则重启该Fragment
                    return;
                }
                selectTabNum = position;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Fragments are hidden and shown rather than replaced, so each keeps its view and
                // state (such as a loaded web page) when the user switches tabs.
                if (mCurrentFragment != null) {
                    fragmentTransaction.hide(mCurrentFragment);
                }

                //每个Fragment对应一个TAG
                String tag = fragmentList.get(position).getClass().getCanonicalName() + selectTabNum;

                //根据TAG获取一个Fragment
                Fragment fragment = fragmentManager.findFragmentByTag(tag);

                // Falls back to the instance held in fragmentList, so each tab reuses one fragment
                // object for the activity's lifetime.
                if (fragment == null) {//未被实例化
                    fragment = fragmentList.get(position);
                }

                mCurrentFragment = fragment;

                // A fragment is added with a tag only on its first selection; later selections
                // only show it again.
                if (!fragment.isAdded()) {//未被添加
                    fragmentTransaction.add(R.id.main_body, fragment, fragment.getClass().getName() + selectTabNum);
                } else {
                    fragmentTransaction.show(fragment);
                }
                // Unlike commit(), this does not throw if the tab changes after the activity state
                // has been saved; the change may then be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
                ZAStatisticsManager.getInstance().pageTabEnd(mCurrentFragment);
                ZAStatisticsManager.getInstance().pageTabStart(fragmentList.get(position));
            }
        });
        //默认点击
        indicator.setTabCurrenItem(0);
    }

    /**
     * 转跳到个人中心
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeTabItem(String event) {
        // Selecting index 3 maps through onTabSelected to fragmentList entry 3, the
        // MineFragmentOSR; the null check covers the restart path where indicator was never set.
        if (indicator != null) {
            indicator.setTabCurrenItem(3);
        }
    }

    //add 默认展示的Fragment
    public void setDefaultFragment(View v) {
        // Uses replace, which removes whatever is in main_body, and HOME_INDEX without the
        // integral parameters; fragmentList, mCurrentFragment and selectTabNum are left unchanged.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        showFragment = new WebShowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", HttpUrl.HOME_INDEX + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype","") + "&agentCode=" + SPUtil.getInstence().getString("user_account", "") + "&platformType=01&clientType=" + (AppUtil.isPad(this) ? "03" : "01") + "&platformFlag=" + (AppUtil.isPad(this) ? "pad" : "mobile"));
        bundle.putBoolean("hideToolBar", true);
        showFragment.setArguments(bundle);
        transaction.replace(R.id.main_body, showFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms close the activity. First press at t shows the toast and
        // stores t; a press at t+1500 finishes, while one at t+2500 warns again and stores the new
        // time.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment of the current tab.
        Fragment fragment = mCurrentFragment;
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void init() {
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        JPushInterface.onResume(this);
        StatService.onResume(this);

        // The contract dialog takes priority: while it is shown the practising dialog is neither
        // shown nor closed. Only statuses 1 and 2 bring the practising dialog up.
        if (Constants.ECONTRACT_SHOW) {
            showEContract();
        } else {
            closeEContract();
            if (Constants.PRACTISING_STATUS == 1 || Constants.PRACTISING_STATUS == 2) {
                showPractisingDialog();
            } else {
                closePractisingDialog();
            }
        }

    }

    private void closeEContract() {
        if (contractDialog != null && contractDialog.isVisible()) {
            contractDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        JPushInterface.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only on the normal onCreate path, so it may be null here.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
        // Guarded because the restart path in onCreate never registers with the EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private void setStyleBasic() {
        // Push may have been stopped earlier; it is resumed so the builder and alias below take
        // effect.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.jpush_notification_icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
        // The same builder is stored under id 1 and as the default, so messages with no builder id
        // and those naming id 1 look alike.
        JPushInterface.setPushNotificationBuilder(1, builder);
        JPushInterface.setDefaultPushNotificationBuilder(builder); //app 全局风格设置 ，如果要每条消息设置风格，需自己编写

        setAlias();
    }

    private void showEContract() {
        // The dialog is created lazily and reused; isVisible keeps repeated resumes from showing
        // it twice. It goes through the platform fragment manager, not the support one the tabs
        // use.
        if (contractDialog == null)
            contractDialog = new ContractDialog();
        if (!contractDialog.isVisible())
            contractDialog.show(getFragmentManager(), "contract");
    }

    /**
     * 展示执业证书弹窗
     */
    private void showPractisingDialog() {
        if (practisingCerDialog == null)
            practisingCerDialog = new PractisingCerDialog();
        if (!practisingCerDialog.isVisible())
            practisingCerDialog.show(getFragmentManager(), "practising");
    }

    private void closePractisingDialog() {
        if (practisingCerDialog != null && practisingCerDialog.isVisible()) {
            practisingCerDialog.dismiss();
        }
    }
    private void setTag() {
        // A LinkedHashSet keeps insertion order and collapses branch type and account into one tag
        // when they are equal; values failing isValidTagAndAlias are dropped, so the set may be
        // empty.
        Set<String> tags = new LinkedHashSet<>();
        String user_branchtype = SPUtil.getInstence().getString("user_branchtype","");
        String user_account = SPUtil.getInstence().getString("user_account","");
        if (ExampleUtil.isValidTagAndAlias(user_branchtype)) {
            tags.add(user_branchtype);
        }
        if (ExampleUtil.isValidTagAndAlias(user_account)) {
            tags.add(user_account);
        }
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.tags = tags;
        tagAliasBean.isAliasAction = false;
        // The shared sequence is bumped before use so each tag or alias request carries a new
        // number.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    private void setAlias() {
        // The two defaults differ, so when neither preference is stored the early return cannot
        // happen.
        String idNo = SPUtil.getInstence().getString("id_no", "NaN");
        String savedAlias = SPUtil.getInstence().getString("alias", "-1");
        // 别名未变化时不需要重新设置
        if (idNo.equals(savedAlias)) {
            return;
        }

        // The alias is id_no with "0" appended, e.g. id_no "123" gives "1230"; with no id_no it is
        // just "0".
        String alias = SPUtil.getInstence().getString("id_no", "") + "0";
        if (ExampleUtil.isValidTagAndAlias(alias)) {
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.alias = alias;
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.sequence++;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The highest priority only orders this receiver among others on the same local broadcast
        // action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only MESSAGE_RECEIVED_ACTION is handled; any exception while reading extras or
                // posting the notification is swallowed, so one bad message does not crash the
                // activity.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);

                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    sendCustomerNotification(message, extras);
                }
            } catch (Exception e) {
            }
        }
    }

    private void sendCustomerNotification(String message, String extras) {
        final NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        // Tapping the notification opens this activity again. FLAG_UPDATE_CURRENT refreshes a
        // matching pending intent, and FLAG_IMMUTABLE is required for pending intents on Android
        // 12 and later.
        Intent intent = new Intent(MainOSRActivity.this, MainOSRActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("安顾赢家")
                .setContentText(message)
                .setSmallIcon(R.drawable.jpush_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.apk_logo))
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_HIGH);

        // setShowWhen exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }
        notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;  //点击后自动消失
        notification.defaults = Notification.DEFAULT_ALL;
        // The notification id is always 1, so each new message replaces the one before it instead
        // of stacking.
        notificationManager.notify(1, notification);
    }

    /**
     * 获取用户头像
     */
    private void getAgentHead() {
        // Cleared before the request, so a failed call, a non-200 reply or unparsable JSON all
        // leave the avatar unset rather than stale.
        SPUtil.getInstence().setString("headImg", null);
        RequestParams params = new RequestParams(HttpUrl.GET_AGENT_HEADIMG + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
        HttpUtil.get(params, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if ("200".equals(object.getString("errorCode"))) {
                            // Checks the raw text for the key before reading it; an index above 0
                            // just means the key appears after the opening brace.
                            if (result.indexOf("headImgBase64") > 0) {
                                String headImgBase64 = object.getString("headImgBase64");
                                SPUtil.getInstence().setString("headImg", headImgBase64);
                            } else {
                                SPUtil.getInstence().setString("headImg", null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

}
