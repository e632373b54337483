/*
 * Shows a page of seven click targets, each of which opens a web page through
 * ActyUtils.toReplaceWeb and passes a TrackBean describing that click. onViewCreated looks up the
 * toolbar, lets the base class set up, and then wires the handlers in initView. Every handler uses
 * the same event name and differs only in module name, stage type and target URL. initImmersionBar
 * reads toolBar to move the title bar below the status bar.
 */
package com.zalnenia.winner.amodule.main.fragment;

import android.os.Bundle;
import android.view.View;

import cn.cloudwalk.libproject.callback.NoDoubleClickListener;

import com.zalnenia.winner.R;
import com.zalnenia.winner.amodule.account.bean.TrackBean;
import com.zalnenia.winner.consts.HttpUrl;
import com.zalnenia.winner.utils.ActyUtils;
import com.libs.base.BaseFrag;

public class AddPersonFragment extends BaseFrag {

    /**
     * Read by initImmersionBar as the view to offset by the status bar height.
     */
    View toolBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assigned before super.onViewCreated so that toolBar is already set if the base class
        // calls initImmersionBar from there.
        toolBar = view.findViewById(R.id.tool_bar);
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Nothing is loaded up front; all of the page's behavior is in the click handlers wired by
     * initView.
     */
    @Override
    public void initData() {
    }


    private void initView(View view) {
        view.findViewById(R.id.tv_xxce).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Each click builds a new TrackBean. The event name is the same for all seven
                // handlers, the module name identifies the button, and the module type is one of
                // three stage values.
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("职业测评");
                trackBean.setModular_type("增前");
                // String.format fills only %s with the HttpUrl constant, so the query text,
                // including user.agentCode and user.role, is sent exactly as written.
                ActyUtils.toReplaceWeb(
                        String.format("%s?agentCode=user.agentCode&role=user.role", HttpUrl.ADD_PERSON_XXCS),trackBean);
            }
        });
        view.findViewById(R.id.tv_zyzx).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("增员资讯");
                trackBean.setModular_type("增前");
                ActyUtils.toReplaceWeb(String.format("%s?agentCode=user.agentCode&role=user.role", HttpUrl.ADD_PERSON_ZYZX),trackBean);
            }
        });
        view.findViewById(R.id.rl_srcs).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("收入测算");
                trackBean.setModular_type("增中");
                ActyUtils.toReplaceWeb(String.format("%s?agentCode=user.agentCode&role=user.role", HttpUrl.ADD_PERSON_SRCS),trackBean);
            }
        });
        view.findViewById(R.id.rl_dzhrzxt).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("电子化入职系统");
                trackBean.setModular_type("增后");
                ActyUtils.toReplaceWeb(String.format("%s?agentCode=user.agentCode&role=user.role", HttpUrl.ADD_PERSON_DZHRZXT),trackBean);
            }
        });
        view.findViewById(R.id.tv_tjrc).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("推荐人才");
                trackBean.setModular_type("增前");
                // Unlike the other entries, this query carries recommendType=1 and recommendCode
                // instead of agentCode and role.
                ActyUtils.toReplaceWeb(String.format("%s?recommendType=1&recommendCode=user.agentCode", HttpUrl.ADD_PERSON_TJRC),trackBean);
            }
        });
        view.findViewById(R.id.rl_xrzy).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("新人众育");
                trackBean.setModular_type("增后");
                ActyUtils.toReplaceWeb(String.format("%s?agentCode=user.agentCode&role=user.role", HttpUrl.ADD_PERSON_XRZY),trackBean);
            }
        });
        view.findViewById(R.id.tv_dzhzysc).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                TrackBean trackBean=new TrackBean();
                trackBean.setEvent_name("click_increase_staff_modular");
                trackBean.setModular_name("电子化增员手册");
                trackBean.setModular_type("增中");
                // This URL is passed as it is, with no query string appended.
                ActyUtils.toReplaceWeb(HttpUrl.ADD_PERSON_DZHZYSC,trackBean);
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_add_person;
    }

    @Override
    protected void initImmersionBar() {
        // mImmersionBar is a base-class field that is configured only after the super call has
        // run.
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(false)//顶部状态栏字体颜色是否为深色
                .titleBarMarginTop(toolBar)//使用toolbar 偏移状态栏高度
                .statusBarColor(R.color.colorPrimary)
                .init();
    }
}
