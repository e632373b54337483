/*
 * Gives the app one shared entry point to the statistics SDK and forwards most calls to
 * EventManager. Every method that calls EventManager first fetches the singleton again if the
 * field is null, and most wrap the call so an exception is only printed, not thrown.
 * setVisualManager and setNetMonitorSwitch have no such catch. Page tracking also reads static
 * state in FragmentFilterUtil, which the initTabActivity overloads fill in. pageStart and pageEnd
 * filter calls on that state, while pageTabStart and pageTabEnd forward regardless.
 */
package com.za.zastatistics;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.za.deviceinfo.EventManager;
import com.za.util.EventUtil;
import com.za.util.FragmentFilterUtil;
import com.za.util.LogUtil;
import com.za.util.StringUtil;
import com.za.util.ZALog;

public class ZAStatisticsManager {
    private final static String TAG= ZAStatisticsManager.class.getSimpleName();
    private static ZAStatisticsManager instance;
    private EventManager manager = null;

    private ZAStatisticsManager(){
        manager = EventManager.getInstance();
    }
    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static ZAStatisticsManager getInstance(){
        if(instance == null){
            instance = new ZAStatisticsManager();
        }
        return instance;
    }

    public void init(Context context,String appKey,String marketId,boolean isDebug){
        // The debug flag is set before manager.init runs, so any read of it during initialization
        // sees the new value.
        EventUtil.IS_DEBUG = isDebug;
        manager = EventManager.getInstance();
        ZALog.i(TAG, "init:"+context+"---"+appKey+"---"+marketId+"---"+isDebug+"---3.0.7---2");
        manager.init(context,appKey,marketId,isDebug);
    }

    public void pageStart(Fragment fragment){
        ZALog.i(TAG, "pageStart~"+fragment);
        // While FragmentFilterUtil reports the init activity, only a start for the fragment stored
        // in saveFragment is forwarded. saveFragment is then cleared, so a second start in that
        // state returns at the null check. With saveFragment = A, pageStart(B) is dropped and
        // pageStart(A) is sent once.
        if(FragmentFilterUtil.isInitActivity()){
            if(FragmentFilterUtil.saveFragment==null){
                ZALog.i(TAG, "return 1");
                return;
            }
            if(FragmentFilterUtil.saveFragment!=fragment){
                ZALog.i(TAG, "return 2");
                return;
            }
            ZALog.d(TAG,"FragmentFilterUtil.isInitActivity() is true---"+FragmentFilterUtil.saveFragment);
            FragmentFilterUtil.saveFragment = null;
        }
        ZALog.d(TAG,"go:"+FragmentFilterUtil.isInnerActivity+"---"+FragmentFilterUtil.filterActivity+"---"+FragmentFilterUtil.currentFragment+"---"+FragmentFilterUtil.saveFragment);
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.zaPageStart(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void pageEnd(Fragment fragment){
        ZALog.v(TAG,"pageEnd~"+fragment);
        // Unlike pageStart, every end is dropped while the init activity is active, with no
        // saveFragment exception.
        if(FragmentFilterUtil.isInitActivity()){
            ZALog.i(TAG, "pageEnd return");
            return;
        }
        ZALog.d(TAG,"go2:"+FragmentFilterUtil.isInnerActivity+"---"+FragmentFilterUtil.filterActivity+"---"+FragmentFilterUtil.currentActivity);
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.zaPageEnd(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void autoFragment(Fragment fragment) {
        ZALog.v(TAG, "autoFragment~" + fragment);
        try {
            if (null == manager) {
                manager = EventManager.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置用户标识
     */
    public void registUser(String userId) {
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.registUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(String userId){
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.login(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logout(){
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key goes to EventManager unchanged; no null or empty check happens here.
     */
    public void setCustomPoint(String key){
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.setCustomPoint(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********设置可视化***********/
    public void setVisualManager(boolean isOpen){
        ZALog.i(TAG, "isOpen:" + isOpen);
        // No try-catch here, so an exception from EventManager reaches the caller.
        if(null==manager){
            manager = EventManager.getInstance();
        }
        manager.setVisualManager(isOpen);
    }

    public void setNetMonitorSwitch(boolean isOpen) {
        if(null==manager){
            manager = EventManager.getInstance();
        }
        manager.setNetMonitorSwitch(isOpen);
    }

    public void setStatisticsSwitch(boolean isBeginStarts, boolean isEndStarts, boolean isClicks, boolean isBeginClicks){
        if(null==manager){
            manager = EventManager.getInstance();
        }
    }

    /**
     * Stores the tab activity and its fully qualified class name, such as
     * com.example.MainActivity, in FragmentFilterUtil for the page filters. A null activity leaves
     * the previous values in place.
     */
    public void initTabActivity(Activity filterActivity){
        if(null==filterActivity){
            return;
        }
        FragmentFilterUtil.filterActivity = filterActivity;
        String name = filterActivity.getClass().getName();
        ZALog.i(TAG, "path:" + name);
        FragmentFilterUtil.FILTER_NAME = name;
    }

    //可写为默认TabActivity的filter,String 类型为包名+类名
    public void initTabActivity(String filterName){
        // A name that StringUtil.isNull rejects leaves the existing filter unchanged. Unlike the
        // Activity overload, this one does not update filterActivity.
        if(StringUtil.isNull(filterName)){
            return;
        }
        FragmentFilterUtil.FILTER_NAME = filterName;
    }

    //记录默认开始Fragment路径，TabActivity则传入fragment路径
    public void pageTabStart(Fragment fragment){
        // Skips the FragmentFilterUtil checks that pageStart applies, so the start is forwarded
        // whatever the filter state.
        ZALog.i(TAG, "pageTabStart~" + fragment);
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.zaPageStart(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //记录默认结束，TabActivity则传入fragment路径
    public void pageTabEnd(Fragment fragment){
        // Likewise bypasses the filter that pageEnd applies.
        ZALog.i(TAG, "pageTabEnd~" + fragment);
        try {
            if(null==manager){
                manager = EventManager.getInstance();
            }
            manager.zaPageEnd(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogSwitch(boolean isOpen){
        // Only toggles LogUtil's debug output; EventUtil.IS_DEBUG, set by init, is untouched.
        LogUtil.setDebug(isOpen);
    }

    public void pageBackup(Activity activity, String pageName, String pageId) {
        ZALog.i(TAG, "pageBackup~" + pageName + "---" + pageId);
        try {
            if (null == manager) {
                manager = EventManager.getInstance();
            }
            manager.pageBackup(activity, pageName, pageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
