/*
 * Wraps a Baidu LocationClient set for high-accuracy bd09ll coordinates with address lookup, and
 * hands one accepted fix to a single BDLocationListener. Callers set the listener, then call
 * startLocation. The registered callback filters results, forwards the first acceptable one, stops
 * the client and resets the retry counter. stopLocation can stop the client early.
 */
package com.zalnenia.winner.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private Context mContext;
    private LocationClient mLocationClient = null;
    private BDLocationListener locationListener;
    /**
     * Counts rejected callbacks. It is reset by startLocation and after each delivered result.
     */
    private int retryCount = 0;

    public LocationHelper(Context context) {
        this.mContext = context;
        initLocationManager(-1);
    }
    private LocationHelper(Context context, int scanSpan) {
        this.mContext = context;
        initLocationManager(scanSpan);
    }

    public void startLocation() {
        retryCount = 0;
        if (null != mLocationClient && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    private void initLocationManager(int scanSpan) {

        // 声明LocationClient类
        mLocationClient = new LocationClient(mContext);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 设置坐标类型
        // A non-positive span, such as the -1 the public constructor passes, leaves the request
        // interval unset.
        if (scanSpan > 0) {
            option.setScanSpan(scanSpan);// 设置发起定位请求的间隔时间
        }
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(false);
        option.setIsNeedAddress(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);

        // 注册监听函数
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A result counts when its latitude is above zero; otherwise retryCount rises.
                // Once the count exceeds 2, the next callback is forwarded anyway, so after three
                // rejections the fourth result is delivered even if it is null. Without a
                // listener, every callback just increments the counter.
                if (locationListener != null
                        && ( (location != null && location.getLatitude() > 0 ) || retryCount > 2) ) {
                    locationListener.onReceiveLocation(location);
                    mLocationClient.stop();
                    retryCount = 0;
                } else {
                    retryCount++;
                }

            }

            @Override
            public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
                org.xutils.common.util.LogUtil.i("onLocDiagnosticMessage："+diagnosticMessage);
            }
        });


    }

    public void setBDLocationListener(BDLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }


    public interface BDLocationListener {
        /** 返回定位结果 */
        public void onReceiveLocation(BDLocation location);

    }

}
