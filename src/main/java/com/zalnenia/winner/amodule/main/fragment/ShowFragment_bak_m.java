package com.zalnenia.winner.amodule.main.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.main.activity.MainWebActivity;
import com.zalnenia.winner.amodule.main.adapter.ShowInsuranceAdapter;
import com.zalnenia.winner.amodule.main.bean.HomeProductBean;
import com.zalnenia.winner.amodule.main.bean.MenuItemComponent;
import com.zalnenia.winner.amodule.main.bean.Notice;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.SPUtil;
import com.zalnenia.winner.utils.ToastUtil;
import com.zalnenia.winner.views.CarouselView;
import com.zalnenia.winner.views.SignDialog;
import com.zalnenia.winner.views.recyclerview.CommonAdapter;
import com.zalnenia.winner.views.recyclerview.ViewHolder;
import com.libs.http.HttpStringResponse;
import com.libs.http.HttpStringResponseWithMiniBar;
import com.libs.http.HttpUtil;
import com.libs.utils.ActyUtil;
import com.libs.utils.AppUtil;
import com.libs.utils.GsonUtil;
import com.libs.views.BannerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public class ShowFragment_bak_m extends Fragment implements View.OnClickListener{
	
    private List<HomeProductBean> insuranceList = new ArrayList<>();
	private ShowInsuranceAdapter adapter;
	
    private int countdown = 10;
    private long lastClickTime = 0;
    private final int REQUEST_NUM = 3;
    private int refreshNum = 0;
    private String orgCode = "";

    private List<MenuItemComponent> menuList;
    private CommonAdapter<MenuItemComponent> mAdapter;
    private int positionShow = 8;

    /**手机定位权限**/
    private static final int LOCATION_PERMISSION = 601;
    
    private TextView tvMore;
    private TextView tvNotice;
    private CarouselView carouselView;
    private RecyclerView rvMenus;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llHot;
    private View noticeCircle;
    private LinearLayout show_paihangbang;
    private LinearLayout show_video;
    private LinearLayout show_honor;
    private BannerView bannerView;
    private TextView tv_more;
    private ImageView show_xiaoxi;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_show_bak_m, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), "展业");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "展业");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i("setUserVisibleHint:" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            onFragmentHide();
        }else{
            onFragmentShow();
        }
    }

    private void onFragmentShow(){
        getMsgState();
    }

    private void onFragmentHide(){
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        orgCode = SPUtil.getInstence().getString("org_code", "");

        view.findViewById(R.id.ll_notice).setOnClickListener(this);

        rvMenus = view.findViewById(R.id.recycler_view_menus);
        initRecyclerView();

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
			refreshNum = 0;
			getMsgState();
			initInsuranceList();
			getNoticeList();
		});

        carouselView = view.findViewById(R.id.carousel_view);
        tvMore = view.findViewById(R.id.tv_more);
        llHot = view.findViewById(R.id.show_layout_hot);
        bannerView = view.findViewById(R.id.show_banner);
        bannerView.setFocusable(true);
        bannerView.setFocusableInTouchMode(true);
        bannerView.requestFocus();

        tv_more = view.findViewById(R.id.show_tv_more);
        tv_more.setOnClickListener(this);

        listView = view.findViewById(R.id.show_listview);
        show_paihangbang = view.findViewById(R.id.ll_show_paihangbang);
        show_paihangbang.setOnClickListener(this);

        show_video = view.findViewById(R.id.ll_show_video);
        show_video.setOnClickListener(this);

        show_honor = view.findViewById(R.id.ll_show_honor);
        show_honor.setOnClickListener(this);

        show_xiaoxi = view.findViewById(R.id.img_show_xiaoxi);
        show_xiaoxi.setOnClickListener(this);

        noticeCircle = view.findViewById(R.id.notice_circle);

        adapter = new ShowInsuranceAdapter(getActivity(), insuranceList, R.layout.item_show_insurance);
        adapter = new ShowInsuranceAdapter(getActivity(), insuranceList, R.layout.item_show_insurance);

        listView.setAdapter(adapter);

        initInsuranceList();

        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            String url = HttpUrl.JUMP_OnePage +
                    "?productcode=" + insuranceList.get(position).getProductCode() +
                    "&productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") +
                    "&agentcode=" + SPUtil.getInstence().getString("user_account", "") +
                    "&platformType=" + "01" + "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01") +
                    "&platformFlag=" + (AppUtil.isPad(getActivity()) ? "pad" : "mobile");
            ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", url);
        });

        List<BannerView.BannerItem> bannerItems = new ArrayList<>();
        BannerView.BannerItem bannerItem1 = new BannerView.BannerItem("", "file:///android_asset/image/banner1.png");
        BannerView.BannerItem bannerItem2 = new BannerView.BannerItem("", "file:///android_asset/image/banner2.png");
        BannerView.BannerItem bannerItem3 = new BannerView.BannerItem("", "file:///android_asset/image/banner3.png");
        bannerItems.add(bannerItem3);

        bannerView.setTitleEnabled(false);
        bannerView.setBannerItems(bannerItems);
        bannerView.startLoop();

        bannerView.setOnItemClickListener(position -> {
            switch (position){
                case 0:
                    ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.BANNER_NUM3 + "?agentCode=" + SPUtil.getInstence().getString("user_account", "") + "&channelCode=" + SPUtil.getInstence().getString("user_branchtype", ""));
                    break;
            }
        });

        bannerView.setImageLoadder(new BannerView.ImageLoader() {
			@Override
			public void loadImage(ImageView imageView, String url) {
				Glide.with(imageView.getContext()).load(url).apply(new RequestOptions().dontAnimate().dontTransform()).into(imageView);
			}
		});
        show_xiaoxi.setImageResource(R.drawable.xiaoxi);
        getMsgState();
        getNoticeList();
    }
    
  //首页菜单
    private void initRecyclerView() {
        menuList = new ArrayList<>();

        menuList.add(new MenuItemComponent("建议书"));
        menuList.add(new MenuItemComponent("活动"));
        menuList.add(new MenuItemComponent("签单"));
        menuList.add(new MenuItemComponent("新增客户"));
        menuList.add(new MenuItemComponent("需求分析"));
        menuList.add(new MenuItemComponent("PEP面谈"));
        menuList.add(new MenuItemComponent("新建拜访"));
        menuList.add(new MenuItemComponent("在线理赔"));
        menuList.add(new MenuItemComponent("在线保全"));
        menuList.add(new MenuItemComponent("荣誉册"));
        menuList.add(new MenuItemComponent("签到"));
        if (menuList.size() > 8)
            menuList.add(7, new MenuItemComponent("更多"));
        mAdapter = new CommonAdapter<MenuItemComponent>(getActivity(), R.layout.item_show_menu, menuList) {
            @Override
            protected void convert(ViewHolder holder, MenuItemComponent menuItem, int position) {
                holder.setText(R.id.tv_title, menuItem.getTitle());
                if (menuList.size() > 8) {
                    holder.setVisibility(position < positionShow);
                    if (position == 7) {
                        // "更多" toggles between collapsed and expanded menu
                        holder.getConvertView().setOnClickListener(v -> {
                            positionShow = 1000 - positionShow;
                            notifyDataSetChanged();
                        });
                    } else {
                    	holder.getConvertView().setOnClickListener(v -> {
                    		ToastUtil.toastShort(menuItem.getTitle());
                    	});
                    }
                }
            }
        };
        rvMenus.setNestedScrollingEnabled(false);
        rvMenus.setAdapter(mAdapter);
        rvMenus.setLayoutManager(new GridLayoutManager(getActivity(), 4));
    }

    //首页产品列表
    private void initInsuranceList() {
        RequestParams params = new RequestParams(HttpUrl.URL_HOMEPRODUCT + "?agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") + "&platformType=" + "01" + "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
        HttpUtil.post(params, new HttpStringResponseWithMiniBar(getActivity(), getString(R.string.load_more_text)) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
						String info = new JSONObject(result).getString("info");
						// A null info keeps the list the adapter shows, which the row click reads.
						List<HomeProductBean> products = GsonUtil.jsonToList(info, HomeProductBean.class);
						if (products != null) {
							insuranceList = products;
							adapter.onDataChange(insuranceList);
						}
						if (products != null && products.size() <= 0) {
							llHot.setVisibility(View.GONE);
						} else {
							llHot.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtil.toastShort("获取产品列表失败");
            }

            @Override
            public void onFinished() {
                super.onFinished();
				refreshNum++;
				swipeRefreshLayout.setRefreshing(refreshNum < REQUEST_NUM);
            }
        });
    }

    //首页公告列表
    private void getNoticeList() {
        carouselView.addView(R.layout.notice_tv_item);

        final ArrayList<String> list = new ArrayList<String>();
        HttpUtil.get(HttpUrl.HOME_NOTICE + "?orgCode=" + orgCode, new HttpStringResponse() {
        	@Override
        	public void onSuccess(String result) {
        		try {
        			NoticeWrapper noticeWrapper = GsonUtil.GsonToBean(result, NoticeWrapper.class);
        			List<Notice> notices = noticeWrapper.getNotices();
        			for (Notice notice : notices) {
        				list.add(notice.getTitle());
        			}
                    if(list.size() == 0){
                        list.add("暂无公告");
                    }
                    if(list.size() == 1){
                        list.addAll(list);
                    }
        			carouselView.updateListAndView(list, 2000);
        			carouselView.startLooping();
        		} catch (Exception e) {
        			LogUtil.e("e:" + e.getMessage());
        		}
        	}

            @Override
            public void onFinished() {
                super.onFinished();
                refreshNum++;
                swipeRefreshLayout.setRefreshing(refreshNum < REQUEST_NUM);
            }
        });
    }

	private class NoticeWrapper {
		List<Notice> notices;

		public List<Notice> getNotices() {
			return notices;
		}

		public void setNotices(List<Notice> notices) {
			this.notices = notices;
		}
	}

    //首页消息是否未读
    private void getMsgState() {
        RequestParams params = new RequestParams(HttpUrl.JUPM_MESSAGE_NOREAD + SPUtil.getInstence().getString("user_account", ""));
        HttpUtil.get(params, new HttpStringResponse() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if ("200".equals(jsonObject.getString("errorCode"))) {
                            int unreadCount = jsonObject.getInt("info");
                            if (unreadCount > 0) {
                                noticeCircle.setVisibility(View.VISIBLE);
                            } else {
                                noticeCircle.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtil.toastShort("获取数据失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtil.toastShort("获取数据失败");
            }

            @Override
            public void onFinished() {
                super.onFinished();
                refreshNum++;
                swipeRefreshLayout.setRefreshing(refreshNum < REQUEST_NUM);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_tv_more:
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUMP_PERINSHOME + "?agentcode=" + SPUtil.getInstence().getString("user_account", "") + "&productChannel=" + SPUtil.getInstence().getString("user_branchtype", "") + "&platformType=" + "01" + "&clientType=" + (AppUtil.isPad(getActivity()) ? "03" : "01"));
                break;
            case R.id.img_show_xiaoxi://首页消息
				StatService.onEvent(getActivity(), "home-Message", "消息", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_MESSAGE_LIST + SPUtil.getInstence().getString("user_account", ""));
                break;
            case R.id.ll_show_honor: //荣誉册
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.ERGO_INTRODUCE);
                break;
            case R.id.ll_show_video: //视频
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.COMPANY_INTRO);
                break;
            case R.id.ll_notice: //公告列表页
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.NOTICE_PAGE + "?orgCode=" + orgCode);
                break;
            case R.id.ll_show_paihangbang: //排行榜
				StatService.onEvent(getActivity(), "home-ranking", "排行榜", 1);
                ActyUtil.startActivity(getActivity(), MainWebActivity.class, "url", HttpUrl.JUPM_RANKING + SPUtil.getInstence().getString("user_account", "") + "?productChannel=" + SPUtil.getInstence().getString("user_branchtype", ""));
                break;
        }
    }
    
    private double getStatusBarHeight(Context context){
        return Math.ceil(25 * context.getResources().getDisplayMetrics().density);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, LOCATION_PERMISSION);
        } else {
            SignDialog dialog = new SignDialog(getActivity());
            dialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SignDialog dialog = new SignDialog(getActivity());
                    dialog.show();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("提示");
                    alert.setMessage("签到功能需要定位与相机权限，请允许。");
                    alert.setPositiveButton("允许", (dialog, which) -> requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, LOCATION_PERMISSION)).setNegativeButton("取消", (dialog, which) -> {

                    });
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                alert.show();
                        }
                    } else {
                        AlertDialog.Builder permissionAlert = new AlertDialog.Builder(getActivity());
                        permissionAlert.setMessage("签到功能需要定位与相机权限，请设置允许！");
                        permissionAlert.setTitle("提示");
                        permissionAlert.setPositiveButton("关闭", (dialog, which) -> {

                        });
                        permissionAlert.show();
                    }
                }
            default:
                break;
        }
    }

}
