/*
 * Hosts the app's bottom-tab screen: it builds five tab fragments, shows only the tabs enabled in
 * Constants.tabLayoutList, and switches tabs by hiding the current fragment and adding or showing
 * the target inside main_body. Network requests started at creation update the shared
 * Constants.IS_MANAGER flag, a dot on the fifth tab and a stored head image. It also sets up the
 * JPush notification style and alias, plus a local broadcast receiver that turns custom messages
 * into system notifications. Each onResume re-reads static flags in Constants to show or dismiss
 * the contract, agreement, ad and practising-certificate dialogs. If the app status reads -1 at
 * creation, restartApp is called and none of this setup runs.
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

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.bean.eventbus.MainTabIndex;
import com.zalnenia.winner.amodule.main.fragment.CustomFragmentV2;
import com.zalnenia.winner.amodule.main.fragment.DynamicFragment;
import com.zalnenia.winner.amodule.main.fragment.DynamicLearnFragment;
import com.zalnenia.winner.amodule.main.fragment.HomeFragment;
import com.zalnenia.winner.amodule.main.fragment.MineFragmentForNew;
import com.zalnenia.winner.bean.home.TabLayoutItem;
import com.zalnenia.winner.consts.Constants;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.jpush.ExampleUtil;
import com.zalnenia.winner.jpush.LocalBroadcastManager;
import com.zalnenia.winner.jpush.TagAliasOperatorHelper;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.views.AdDialog;
import com.zalnenia.winner.views.AgreementDialog;
import com.zalnenia.winner.views.ContractDialog;
import com.zalnenia.winner.views.PractisingCerDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.libs.base.AppStatusManager;
import com.libs.base.BaseActy;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpUtil;
import com.libs.http.MinCacheCallback;
import com.libs.http.bean.ResponseBean;
import com.libs.utils.AppUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.yinglan.alphatabs.OnTabChangedListner;
import com.za.zastatistics.ZAStatisticsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class MainActivity extends BaseActy {
    /**
     * Tab last handled by the tab listener; -1 means none yet, so the first selection never hits
     * the same-tab early return.
     */
    private int selectTabNum = -1; // 首次进入未设置
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always take the toast branch.
     */
    private long exitTime = 0;
    // 每个Tab页面
    private DynamicFragment addPersonFragment;
    private DynamicFragment learnFragment;
    private HomeFragment showFragment;
    private MineFragmentForNew mineFragment;
    private CustomFragmentV2 customFragment;

    private ContractDialog contractDialog;
    private AgreementDialog agreementDialog;
    private AdDialog adDialog;
    private PractisingCerDialog practisingCerDialog;

    /**
     * Set by the tab listener and read by onActivityResult; stays null until a tab has been
     * selected.
     */
    private Fragment mCurrentFragment; // 当前fragment
    /**
     * Fragments by tab position: 0 home, 1 custom, 2 learn, 3 addPerson (scene 5), 4 mine;
     * getTabIndex maps scenes onto these same positions.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    private int MSG_TABCHANGE_A = 0;
    private int MSG_TABCHANGE_B = 1;
    private int MSG_TABCHANGE_C = 2;
    private int MSG_TABCHANGE_RIGHT = 3;

    private AlphaTabsIndicator indicator;

    public static final String MESSAGE_RECEIVED_ACTION = "MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Public and static; true only between this activity's onResume and onPause.
     */
    public static boolean isForeground = false;
    public static final int REQUESTCODE_CUSTOMFRAGMENT_OPENDETAIL = 1;
    private MessageReceiver mMessageReceiver;
    private static final int LOCATION_PERMISSION = 601;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Smallest position among visible tabs, found by initViews; 404 stays as the marker that no
     * tab is visible.
     */
    int currentTab = 404;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化统计
        ZAStatisticsManager.getInstance().initTabActivity(this);
        // On the -1 path no layout, indicator, fragments or receiver exist, which is why onDestroy
        // and changeTabItem check before using them.
        if (AppStatusManager.getInstance().getAppStatus() == -1) {
            restartApp(); // 重启app
        } else {
            setContentView(R.layout.activity_main);
            mImmersionBar = ImmersionBar.with(this).keyboardEnable(false);
            mImmersionBar.init();
            initViews();
            init();
            setStyleBasic(); // 初始化通知
            registerMessageReceiver(); // 注册客户消息推送
            getAgentHead();
            checkIeeCount();
            checkManager();
            // Registered last and only on the normal path; onDestroy checks isRegistered before
            // unregistering.
            EventBus.getDefault().register(this);
        }
    }


    // 检查当前是否为 主管首页
    private void checkManager() {
        // Sends the stored account as agentCode; a missing account still sends the request, with
        // an empty value.
        HttpUtil.postCache(String.format("%s?agentCode=%s", HttpUrl.URL_TALENT_MANAGER, SPUtil.getInstence().getString("user_account", ""))
                , new MinCacheCallback<ResponseBean<Map>>(true) {
                    @Override
                    public void onSuccess(ResponseBean<Map> result) {
                        super.onSuccess(result);
                        try {
                            // The value is turned into text first, so Integer 1 and string "1"
                            // both give true, while a missing key gives "null" and false; a null
                            // data map throws and leaves IS_MANAGER unchanged.
                            Constants.IS_MANAGER = TextUtils.equals("1", String.valueOf(result.getData().get("isManager")));
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * Asks for the interviewee count and, when the body parses to a number above zero, puts a dot
     * on tab 4 and on the mine fragment. It runs at creation and after every tab switch. A zero
     * count does not clear an existing dot here, a non-numeric body is only logged, and network
     * errors are ignored.
     */
    private void checkIeeCount() {
        // 请求面试者的数量
        HttpUtil.get(HttpUrl.INTEREVIEWEE_COUNT + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    int count = Integer.parseInt(result);
                    if (count > 0) {
                        indicator.getTabView(4).showPoint();
                        mineFragment.showPoint(1);
                    }
                } catch (Exception e) {
                    LogUtil.i("result:" + result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A bad index or an unset indicator throws inside the try and is silently ignored.
     */
    public void hidePoint(int index) {
        try {
            indicator.getTabView(index).removeShow();
        } catch (Exception e) {
        }
    }

    private void initViews() {
        indicator = findViewById(R.id.main_bottom);
        // Hides every tab first, so tabs absent from Constants.tabLayoutList stay hidden.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setVisibility(View.GONE);
        }
        for (TabLayoutItem tab : Constants.tabLayoutList) {
            try {
                // Scene is parsed and mapped to a position; a non-numeric scene throws and that
                // entry is skipped. Example: visible entries with scenes 3 and 4 give positions 2
                // and 4, so currentTab ends at 2.
                int index = getTabIndex(Integer.parseInt(tab.getScene()));
                // Only the exact string "1" shows the tab; any other value, null included, hides
                // it.
                int visible = TextUtils.equals("1", tab.getIs_show()) ? View.VISIBLE : View.GONE;
                indicator.getTabView(index).setVisibility(visible);
                if (visible == View.VISIBLE) {
                    if (currentTab > (index)) {
                        //设置当前显示tab
                        currentTab = index;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 首页
        showFragment = new HomeFragment();
        Bundle childBundle = new Bundle();
        // Built from stored user values; on tablets clientType is 03 and platformFlag pad,
        // otherwise 01 and mobile; missing values become empty parameters.
        childBundle.putString("url",
                HttpUrl.HOME_INDEX
                        + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype", "")
                        + "&agentCode=" + SPUtil.getInstence().getString("user_account", "")
                        + "&platformType=" + "01"
                        + "&clientType=" + (AppUtil.isPad(this) ? "03" : "01")
                        + "&platformFlag=" + (AppUtil.isPad(this) ? "pad" : "mobile")
                        + "&integralCode=" + SPUtil.getInstence().getString("integralCode", "")
                        + "&integralType=" + SPUtil.getInstence().getString("integralType", "")
                        + "&integralValue=" + SPUtil.getInstence().getString("integralValue", ""));
        childBundle.putBoolean("hideToolBar", true);// 头部
        showFragment.setArguments(childBundle);

        // 自定义页面
        customFragment = new CustomFragmentV2();
        Bundle customBundle = new Bundle();
        // Uses the same URL as the learn page but keeps its toolbar visible.
        customBundle.putString("url", HttpUrl.STUDY_INDEX
                + SPUtil.getInstence().getString("user_account", ""));
        customBundle.putBoolean("hideToolBar", false);// 头部
        customFragment.setArguments(customBundle);

        // 学习页面
        learnFragment = new DynamicLearnFragment();
        Bundle learnBundle = new Bundle();
        learnBundle.putString("url",
                HttpUrl.STUDY_INDEX
                        + SPUtil.getInstence().getString("user_account", ""));
        learnBundle.putBoolean("hideToolBar", true);// 头部
        // Scene 3 is the scene getTabIndex maps to position 2, where this fragment sits in
        // fragmentList.
        learnBundle.putString("scene", "3");
        learnFragment.setArguments(learnBundle);

        // 我的页面
        mineFragment = new MineFragmentForNew();

        // 圈子页面
        addPersonFragment = new DynamicFragment();
        Bundle personBundle = new Bundle();
        // Scene 5 matches getTabIndex, which maps it to position 3.
        personBundle.putString("scene","5");
        addPersonFragment.setArguments(personBundle);

        // Cleared before adding so positions 0 to 4 line up exactly with getTabIndex results.
        fragmentList.clear();
        fragmentList.add(showFragment);
        fragmentList.add(customFragment);
        fragmentList.add(learnFragment);
        fragmentList.add(addPersonFragment);
        fragmentList.add(mineFragment);

        indicator.setOnTabChangedListner(new OnTabChangedListner() {
            @Override
            public void onTabSelected(int tabNum) {
                // Reselecting the tab already shown does nothing, so no transaction, statistics
                // event or count request happens.
                if (selectTabNum == tabNum) {
                    return;
                }

                selectTabNum = tabNum;
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // 切换fragment
                if (mCurrentFragment != null) { // 如果当前fragment不为null,则将其隐藏
                    ft.hide(mCurrentFragment);
                    ZAStatisticsManager.getInstance().pageTabEnd(mCurrentFragment);
                }

                // Tag is the canonical class name plus the tab number, e.g. DynamicFragment's name
                // followed by 3 for tab 3; it finds an instance already added under that tag.
                Fragment targetFragment = fm.findFragmentByTag(fragmentList
                        .get(tabNum).getClass().getCanonicalName()
                        + selectTabNum);
                // Falls back to the instance created in initViews when the fragment manager holds
                // none under that tag.
                if (targetFragment == null) {
                    targetFragment = fragmentList.get(tabNum);
                }
                mCurrentFragment = targetFragment;
                // First visit adds the fragment with the tag; later visits only show it, since
                // switched-away fragments are hidden, not removed, and keep their state.
                if (!targetFragment.isAdded()) {
                    ft.add(R.id.main_body, targetFragment,
                            targetFragment.getClass().getCanonicalName()
                                    + selectTabNum);
                } else {
                    ft.show(targetFragment);
                }
                // Unlike commit, this does not throw when the switch happens after the activity's
                // state has been saved.
                ft.commitAllowingStateLoss();

                // The old tab's page end was recorded above, so statistics always see end before
                // start.
                ZAStatisticsManager.getInstance().pageTabStart(fragmentList.get(tabNum));

                // Refreshes the interviewee count on every real tab switch.
                checkIeeCount();
                try {
                    // 神策埋点
                    Field textField = indicator.getTabView(tabNum).getClass().getDeclaredField("mText");
                    textField.setAccessible(true);
                    String tabName = textField.get(indicator.getTabView(tabNum)).toString();
                    LogUtil.i(tabName);
                    JSONObject properties = new JSONObject();
                    properties.put("job_number", SPUtil.getInstence().getString("id_no", "")); //工号
                    properties.put("tab_name", tabName); //页面名称
                    SensorsDataAPI.sharedInstance().track("click_tab", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        });

        // With no visible tab the error view is shown and no tab is selected, so no fragment is
        // added to main_body.
        if (currentTab == 404) { // 没有tab 请设置
            findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
        } else {
            indicator.setTabCurrenItem(currentTab);
        }
    }

    /**
     * Runs on the main thread for posted MainTabIndex events; the indicator check covers the
     * restart path, and errors such as a bad index are swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeTabItem(MainTabIndex index){
        try {
            if(null != indicator){
                indicator.setTabCurrenItem(index.getIndex());
            }
        }catch (Exception e){
        }
    }

    /**
     * Replaces main_body with a new HomeFragment whose URL omits the integral parameters;
     * mCurrentFragment and selectTabNum are left as they were.
     */
    public void setDefaultFragment(View v) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        showFragment = new HomeFragment();
        Bundle childBundle = new Bundle();
        childBundle.putString("url",
                HttpUrl.HOME_INDEX
                        + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype", "")
                        + "&agentCode=" + SPUtil.getInstence().getString("user_account", "")
                        + "&platformType=" + "01"
                        + "&clientType=" + (AppUtil.isPad(this) ? "03" : "01")
                        + "&platformFlag=" + (AppUtil.isPad(this) ? "pad" : "mobile"));
        childBundle.putBoolean("hideToolBar", true);// 头部
        showFragment.setArguments(childBundle);
        transaction.replace(R.id.main_body, showFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Needs two presses within 2000 ms: a press at time t shows the toast, and a second at
        // t+1500 finishes, while one at t+2500 shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = mCurrentFragment;
        if (fragment != null) {
            // Forwards the result to the fragment of the current tab, since the tab fragments do
            // not receive it through the activity otherwise.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 初始化极光
    private void init() {
        // Uses the application context so the push SDK does not hold this activity.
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

        // The contract dialog takes precedence: while it is required, the ad and practising
        // dialogs are neither shown nor dismissed here.
        if (Constants.ECONTRACT_SHOW) {
            showEContract();
        } else {
            closeEContract();
            showAdDialog();

            // Practising status 1 or 2 shows the certificate dialog; any other value dismisses it
            // if visible.
            if(Constants.PRACTISING_STATUS == 1 || Constants.PRACTISING_STATUS == 2){
                showPractisingDialog();
            }else{
                closePractisingDialog();
            }
        }

        // The agreement dialog is decided independently of the contract flag, so both can be shown
        // at once.
        if (Constants.E_AGREEMENT_SHOW) {
            showEAgreement();
        } else {
            closeEAgreement();
        }
    }

    /**
     * 显示弹窗
     */
    private void showAdDialog() {
        // Shown only when Constants.adList has entries; the dialog instance is reused, and show is
        // skipped while it is visible.
        if (Constants.adList != null && Constants.adList.size() > 0) {
            if (adDialog == null) {
                adDialog = new AdDialog();
            }

            if (!adDialog.isVisible()) {
                adDialog.show(getFragmentManager(), "ad");
            }
        }
    }

    /**
     * 关闭
     */
    private void closeEContract() {
        // Dismisses only an existing, visible dialog, so calling it when nothing was shown is
        // harmless.
        if (contractDialog != null && contractDialog.isVisible()) {
            contractDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only on the normal creation path, hence the null check.
        if (null != mMessageReceiver)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    mMessageReceiver);
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setStyleBasic() {
        // Push delivery is resumed if it was stopped before the notification builder is installed.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
                this);
        builder.statusBarDrawable = R.drawable.jpush_notification_icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为铃声
        // The same builder is registered under id 1 and as the default, so both use the
        // auto-cancel, sound-only style.
        JPushInterface.setPushNotificationBuilder(1, builder);
        JPushInterface.setDefaultPushNotificationBuilder(builder);

        // The alias is set after the builder is installed, each time the activity is created
        // normally.
        setAlias();
    }

    private void showEAgreement() {
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog();
        }

        if (!agreementDialog.isVisible()) {
            // Like the other dialogs, it uses the platform fragment manager and a fixed tag, and
            // show is skipped while it is visible.
            agreementDialog.show(getFragmentManager(), "agreement");
        }
    }

    private void closeEAgreement() {
        if (agreementDialog != null && agreementDialog.isVisible()) {
            agreementDialog.dismiss();
        }
    }

    /**
     * 显示电子双签
     */
    private void showEContract() {
        if (contractDialog == null) {
            contractDialog = new ContractDialog();
        }

        if (!contractDialog.isVisible()) {
            contractDialog.show(getFragmentManager(), "contract");
        }
    }

    /**
     * 显示执业证确认
     */
    private void showPractisingDialog() {
        if (practisingCerDialog == null) {
            practisingCerDialog = new PractisingCerDialog();
        }

        if (!practisingCerDialog.isVisible()) {
            practisingCerDialog.show(getFragmentManager(), "practising");
        }
    }

    /**
     * 关闭执业证确认窗口
     */
    private void closePractisingDialog(){
        if(practisingCerDialog != null && practisingCerDialog.isVisible()){
            practisingCerDialog.dismiss();
        }
    }

    private void setTag() {
        // LinkedHashSet keeps insertion order and drops duplicates, so an identical branch type
        // and account give one tag; invalid values are skipped, which can leave the set empty.
        Set<String> tags = new LinkedHashSet<String>();
        String tag = SPUtil.getInstence().getString("user_branchtype", "");
        String account = SPUtil.getInstence().getString("user_account", "");
        if (ExampleUtil.isValidTagAndAlias(tag)) {
            tags.add(tag);
        }
        if (ExampleUtil.isValidTagAndAlias(account)) {
            tags.add(account);
        }

        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        tagAliasBean.tags = tags;
        tagAliasBean.isAliasAction = false;
        // The shared static sequence is increased before each request so every tag or alias action
        // gets a new number.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(
                getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    private void setAlias() {
        // The differing defaults, NaN and -1, mean a missing id and a missing alias never match.
        // Example: id_no "A1" with stored alias "A1" returns early; otherwise the alias "A10" is
        // sent.
        String idNo = SPUtil.getInstence().getString("id_no", "NaN");
        String savedAlias = SPUtil.getInstence().getString("alias", "-1");
        if (idNo.equals(savedAlias)) {
            return;
        }
        int userChannel = 0;
        // Reads id_no again with an empty default, so a missing id gives "0", which still has to
        // pass isValidTagAndAlias.
        String alias = SPUtil.getInstence().getString("id_no", "")
                + String.valueOf(userChannel);
        if (ExampleUtil.isValidTagAndAlias(alias)) {
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
            tagAliasBean.alias = alias;
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.sequence++;
            TagAliasOperatorHelper.getInstance().handleAction(
                    getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registers only for MESSAGE_RECEIVED_ACTION, at the highest priority IntentFilter allows.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 设置优先级
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Other actions are ignored, and any exception while handling a message is
                // swallowed.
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
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Tapping the notification opens MainActivity.
        Intent mIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per intent;
        // FLAG_IMMUTABLE is required by newer platform versions.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notify = new Notification.Builder(this)
                .setContentTitle("安顾赢家")
                .setContentText(message)
                .setSmallIcon(R.drawable.jpush_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.apk_logo))
                .setContentIntent(contentIntent)// 设置PendingIntent
                .setPriority(Notification.PRIORITY_HIGH);
        // setShowWhen exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            notify.setShowWhen(true);
        }
        final Notification notification = notify.build();
        // Set after build, these fields overwrite the built notification's flags and defaults, so
        // sound, light and vibration all use the user's default settings.
        notification.flags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
        notification.defaults = Notification.DEFAULT_ALL; // 使用当前的用户默认设置（声音、闪灯和振动）
        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking.
        manager.notify(1, notification);
    }

    private void getAgentHead() {

        // Clears the stored head image first, so a failed request or missing field leaves no image
        // from an earlier session.
        SPUtil.getInstence().setString("headImg", null);
        RequestParams params = new RequestParams(HttpUrl.GET_AGENT_HEADIMG + "?agentCode=" + SPUtil.getInstence().getString("user_account", ""));
        HttpUtil.get(params, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        String errorCode = obj.getString("errorCode");
                        // Compares errorCode as text; a missing errorCode throws JSONException,
                        // which is caught and leaves headImg cleared.
                        if ("200".equals(errorCode)) {
                            // The key text must appear after position 0 of the raw response before
                            // the field is read, otherwise headImg stays null.
                            if (result.indexOf("headImgBase64") > 0) {
                                String headImg = obj.getString("headImgBase64");
                                SPUtil.getInstence().setString("headImg", headImg);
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

    /**
     * Maps a backend scene to a fragmentList position: 2 to 1, 3 to 2, 4 to 4, 5 to 3, and every
     * other scene, including 1, to 0.
     */
    private int getTabIndex(int scene) {
        switch (scene) {
            case 2: {
                return 1;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 3;
            }
            default: {
                return 0;
            }
        }

    }
}
