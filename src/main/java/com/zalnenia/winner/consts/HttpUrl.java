/*
 * Holds the app's server addresses as mutable static strings, most of them built at class load by
 * appending a path to URLHEAD_HTTP, which is URLHEAD_IP plus "mapp-web/". loadURL switches hosts
 * at runtime: it normalizes the new head, walks every declared field reflectively replacing the
 * current head text inside each value, then passes the head without its trailing slash to
 * Constant.SERVER_HEAD. A field read after loadURL yields the new host, while a string already
 * copied out of a field keeps the old one, since strings are immutable.
 */
package com.zalnenia.winner.consts;

import android.text.TextUtils;

import java.lang.reflect.Field;

import org.xutils.common.util.LogUtil;

/**
 * Fields are static and, except LIANG_IP, not final, which loadURL needs in order to overwrite
 * them; marking one final would freeze it at the build-time host.
 */
public class HttpUrl {

    /**
     * Final and not built from URLHEAD_IP, so no host switch changes it; loadURL's attempt to set
     * it throws and is only logged.
     */
    public static final String LIANG_IP = "http://10.8.3.165:8080/mapp-web/";

    /**
     * The head every derived address starts from and the exact text loadURL searches for. It must
     * end with "/" because URLHEAD_HTTP appends "mapp-web/" with no separator; after a switch it
     * holds the normalized new head, so a second call replaces that head rather than the initial
     * one.
     */
    public static String URLHEAD_IP = "https://agenthome.company.example/";

    /**
     * This head and the UAT one below are referenced by no other field here; pointing the app at
     * one means passing it to loadURL. Neither contains URLHEAD_IP, so a host switch leaves both
     * unchanged.
     */
    public static String URLHEAD_IP_PRE = "http://10.1.26.119:8090/";

    /**
     * Holds the same text as the initial URLHEAD_IP, so the first loadURL call rewrites this field
     * too and afterwards it holds the new head rather than the initial one.
     */
    public static String URLHEAD_IP_PRO = "https://agenthome.company.example/";

    public static String URLHEAD_IP_UAT = "https://agenthometest.company.example:9443/";

    //正式环境
    public static String URLHEAD_HTTP = URLHEAD_IP + "mapp-web/";
    /**
     * Built from URLHEAD_IP directly instead of URLHEAD_HTTP, yet equals URLHEAD_HTTP plus
     * "avatar/"; it starts with the head, so loadURL rewrites it like the rest.
     */
    public static String AVATAR_HEAD = URLHEAD_IP + "mapp-web/avatar/";



    /**
     * Static initializers run top to bottom, so every field appending to URLHEAD_HTTP must be
     * declared after it; moving one above is an illegal forward reference and does not compile.
     * The value is fixed at class load, so only loadURL's per-field rewrite changes it later, not
     * an edit to URLHEAD_HTTP alone.
     */
    public static String URL_CHECKVERSION = URLHEAD_HTTP + "update/android/versions.json";

    //忘记密码
    public static String URL_FORGETPASSWORD = URLHEAD_HTTP + "api/v1/user/uppwd";

    public static String URL_FORGETPASSWORD_V2 = URLHEAD_HTTP + "/api/v1/user/appuppwd";

    public static String URL_FORGETPASSWORD_PRE = URLHEAD_HTTP + "api/v1/userPrearation/uppwd";

    //忘记密码-联盟专员
    public static String URL_FORGETPASSWORD_LD = URLHEAD_HTTP + "api/v1/user/ld/uppwd";

    //忘记密码-营业部关爱员
    public static String URL_FORGETPASSWORD_OS = URLHEAD_HTTP + "api/v1/user/os/uppwd";

    //忘记密码-高顾来客
    public static String URL_FORGETPASSWORD_OSR = URLHEAD_HTTP + "osr/api/v1/OSRPrearation/uppwd";

    //更换绑定手机号码
    public static String URL_CHANGEPHONE = URLHEAD_HTTP + "api/v1/user/upphone";
    //判断验证码是否正确
    public static String URL_VERIFYCODE = URLHEAD_HTTP + "sms/checkPhoneCode";
    //发送短信验证码
    public static String URL_SENDVERIFYCODE = URLHEAD_HTTP + "sms/smsService";
    //个人信息修改
    public static String URL_AGENTDETAIL = URLHEAD_HTTP + "api/v1/user/agentDetail";

    public static String URL_AGENTDETAIL_V2 = URLHEAD_HTTP + "/api/v1/user/appAgentDetail";

    public static String URL_AGENTDETAIL_PRE = URLHEAD_HTTP + "api/v1/userPreparation/agentDetail";

    //来客查询
    public static String URL_OSR_DETAIL = URLHEAD_HTTP + "osr/api/v1/OSRPrearation/getPhone";
    //登录
    public static String URL_LOGIN = URLHEAD_HTTP + "api/v1/user/login";

    /**
     * The login family mirrors the forgot-password family above: a base, V2 and PRE address plus
     * one per role suffix LD, OS and OSR, with the OSR address under the separate "osr/" path
     * instead of "api/v1/user/".
     */
    public static String URL_LOGIN_V2 = URLHEAD_HTTP + "/api/v1/user/appLogin";

    public static String URL_LOGIN_PRE = URLHEAD_HTTP + "api/v1/userPreparation/login";

    public static String URL_LOGIN_LD = URLHEAD_HTTP + "api/v1/user/ld/login";

    public static String URL_LOGIN_OS = URLHEAD_HTTP + "api/v1/user/os/login";

    public static String URL_LOGIN_OSR = URLHEAD_HTTP + "osr/login";

    public static String URL_ADDStatistics = URLHEAD_HTTP + "/api/v1/JobStatistics/add";

    public static String URL_INSERTERROR = URLHEAD_HTTP + "/api/v1/insertError";

    public static String URL_FILTER_TYPE = URLHEAD_HTTP + "api/v1/customer/dict";

    public static String URL_CUSTOMER_CALL = URLHEAD_HTTP + "api/v1/customer/phoneVisit";

    //人才盘点
    public static String URL_TALENT_LIST = URLHEAD_HTTP + "talent/list";
    public static String URL_TALENT_DETAIL = URLHEAD_HTTP + "talent/detail";
    public static String URL_TALENT_FILTER = URLHEAD_HTTP + "talent/filter";
    public static String URL_TALENT_TO_VISIT = URLHEAD_HTTP + "talent/visit/index";
    public static String URL_TALENT_VISIT_RECORD = URLHEAD_HTTP + "talent/visit/record";
    public static String URL_TALENT_MANAGER = URLHEAD_HTTP + "talent/isManager";
    public static String URL_TALENT_SEARCH = URLHEAD_HTTP + "talent/customer/search";
    public static String URL_TALENT_PEP = URLHEAD_HTTP + "talentQuestion/index";
    public static String URL_TALENT_ADD_URL = URLHEAD_HTTP + "talent/new";
    public static String URL_TALENT_IMPORT_CONTACT = URLHEAD_HTTP + "talent/import";
    public static String URL_TALENT_IMPORT_CUSTOMER = URLHEAD_HTTP + "talent/import/customer";
    public static String URL_TALENT_CALL = URLHEAD_HTTP + "talent/record/tel/add";

    //客户列表
    public static String URL_CUSTOMERS = URLHEAD_HTTP + "api/v1/customer/mycustomer_list";

    public static String URL_CUSTOMERS_V2 = URLHEAD_HTTP + "api/v1/customer/customerList";

    //跳转到添加客户界面
    public static String URL_ADDCUSTOME = URLHEAD_HTTP + "api/v1/customer/go_addCustomer";

    public static String URL_ADDCUSTOME_V2 = URLHEAD_HTTP + "api/v1/customer/addCus";

    //导入本机联系人
    public static String URL_IMPORT_CONTACT = URLHEAD_HTTP + "api/v1/customer/import";
    //客户详情
    public static String URL_CUSTOMERDEATIL = URLHEAD_HTTP + "api/v1/customer/customerDetail";

    public static String URL_CUSTOMERDEATIL_V2 = URLHEAD_HTTP + "api/v1/customer/info";
    //星级改变
    public static String URL_CUSTOMER_STAR_CHANGE = URLHEAD_HTTP + "/api/v1/customer/updStar";
    //跳转投保首页
    public static String JUMP_PERINSHOME = URLHEAD_HTTP + "proposal/JoinHome";
    //出单查询
    public static String JUMP_HISTORY = URLHEAD_HTTP + "proposal/JoinOrderSelect?agentcode=";
    //未完成计划书列表
    public static String JUMP_PERINSDRAFTS = URLHEAD_HTTP + "product/selectNoFinishList?agentcode=";
    //上一代首页跳转
    public static String JUMP_OnePage = URLHEAD_HTTP + "proposal/JoinOnePage";
    //分享
    public static String SHARE = URLHEAD_HTTP + "agent/share/";
    //首页产品属性
    public static String URL_HOMEPRODUCT = URLHEAD_HTTP + "commonController/getHomeProduct";
    //首页佣金查询
    public static String JUPM_COMMISSION = URLHEAD_HTTP + "personController/toCommission";
    //个人业绩与权益
    public static String JUPM_PERSONACHIEVE = URLHEAD_HTTP + "personController/toPersonAchieve";
    //最新活动
    public static String JUPM_ACTIVITY = URLHEAD_HTTP + "activity/toActivity/";
    //排名
    public static String JUPM_RANKING = URLHEAD_HTTP + "commonController/ranking/";
    //首页视频界面
    public static String JUPM_VIDEO = URLHEAD_HTTP + "commonController/toTrailer";
    //首页视频
    public static String VIDEO_URL = URLHEAD_HTTP + "video/video.mp4";
    //未读消息数
    public static String JUPM_MESSAGE_NOREAD = URLHEAD_HTTP + "message/count/";
    //消息列表
    public static String JUPM_MESSAGE_LIST = URLHEAD_HTTP + "message/list/";
    //从服务端获取代理人信息
    public static String JUPM_AGENT_INFO = URLHEAD_HTTP + "api/v1/agent/getAgentInfo";
    //上传代理人头像
    public static String JUPM_AGENT_UPIMG =  URLHEAD_HTTP + "api/v1/agent/updAgentHeadImg";
    //获取代理人头像
    public static String GET_AGENT_HEADIMG = URLHEAD_HTTP + "api/v1/agent/getAgentHeadImg";
    //在线预审
    public static String JUPM_ONLINE_PRESER = URLHEAD_HTTP + "policyChange/toOnlinePreser";
    //公司介绍
    public static String ERGO_INTRODUCE = URLHEAD_HTTP + "commonController/toIntroduce";
    //话术
    public static String SPEECH_DETAIL = URLHEAD_HTTP + "speechcraft/detail";
    //添加话术
    public static String SPEECH_ADD = URLHEAD_HTTP + "speechcraft/add";
    //话术列表
    public static String SPEECHCRAFT_LIST = URLHEAD_HTTP + "speechcraft/list";

    /**
     * 首页活动模块
     */

    public static String HOME_ACTIVITY = URLHEAD_HTTP + "commonController/home/activity";
    /**
     * 建议
     */
    //首页建议
    public static String SUGGESTION_HOME = URLHEAD_HTTP + "suggest/suggestHome";
    public static String SUGGESTION_MINE = URLHEAD_HTTP + "suggest/allSuggest";

    //荣誉册
    public static String BOOK_OF_HONOR = URLHEAD_HTTP + "bookofhonor/bookofHonorListView/";
    /**
     * Both honor-book addresses end with "/", so text appended to them becomes a new path segment
     * without adding a separator.
     */
    public static String BOOK_OF_HONOR_HOME = URLHEAD_HTTP + "bookofhonor/bookofHonorMould/";
    //大课堂
    public static String BIG_CLASS_ROOM = URLHEAD_HTTP + "classRoom/toLargeClassRoom";

    //公司介绍
    public static String COMPANY_INTRO = URLHEAD_HTTP + "commonController/toTrailer";

    //banner3 开门红第一页
    public static String BANNER_NUM3 = URLHEAD_HTTP + "giving/goOnePage";


    //签到接口
    //签到列表
    public static String SIGN_LIST = URLHEAD_HTTP + "sign/loadSign";

    //签到前验证
    public static String SIGN_BEFORE = URLHEAD_HTTP + "sign/checkSign";

    //签到进行
    public static String SIGN_IN_BEFORE = URLHEAD_HTTP + "sign/checkSignin";
    public static String SIGN_IN_ACTION = URLHEAD_HTTP + "sign/signin";
    //签退进行
    public static String SIGN_OUT_BEFORE = URLHEAD_HTTP + "sign/checkSignout";
    public static String SIGN_OUT_ACTION = URLHEAD_HTTP + "sign/signout";


    /**
     * A format template, not a ready address: its three %s slots take the id card, class id and
     * agent code in that order, e.g. formatting with "a", "b", "c" ends in
     * "?idCard=a&classId=b&agentCode=c". loadURL replaces only the head text, so the placeholders
     * survive a host switch.
     */
    public static String SIGN_TO_TRAIN =  URLHEAD_HTTP + "courseEvaluationPx/questionnaireList?idCard=%s&classId=%s&agentCode=%s";

    public static String HOME_CLAIM = URLHEAD_HTTP + "claims/toBind";
    /**
     * Same path as CONTRACT_STATUS below; loadURL applies the same replacement to both, so they
     * stay equal after a switch.
     */
    public static String HOME_E_CONTRACT = URLHEAD_HTTP + "api/v2/agent/getContractState";
    public static String HOME_NOTICE = URLHEAD_HTTP + "notice/getNotices";
    public static String NOTICE_PAGE = URLHEAD_HTTP + "notice/getNoticeAll";
    public static String CONTRACT_VIEW = URLHEAD_HTTP + "api/v2/agent/getcontractUrl";
    public static String AGREEMENT_GO = URLHEAD_HTTP + "agreement/api/v1/getAgreementMessage";
    public static String AGREEMENT_STATE = URLHEAD_HTTP + "agreement/api/v1/getAgreementState";
    public static String CONTRACT_STATUS = URLHEAD_HTTP + "api/v2/agent/getContractState";
    public static String PRACTISING_STATUS = URLHEAD_HTTP + "applicant/upload";
    public static String PRACTISING_UPLOAD = URLHEAD_HTTP + "applicant/practice";
    public static String CONTRACT_GO = URLHEAD_HTTP + "api/v2/agent/getContractMessage";
    public static String VISIT_CREATE = URLHEAD_HTTP + "visitController/toAddVisitJsp";
    public static String VISIT_MINE = URLHEAD_HTTP + "visitController/toMyVisit";
    public static String VISIT_DETAIL = URLHEAD_HTTP + "visitController/toVisitDetails";
    public static String LD_MAIN = URLHEAD_HTTP + "applicant/mgt/ld";
    public static String MINE_APPROVE = URLHEAD_HTTP + "approval/myApproval";
    public static String RECOMMEND_TALENT = URLHEAD_HTTP + "applicant/recommend";
    public static String BUSINESS_MANAGE = URLHEAD_HTTP + "applicant/mgt";


    public void loadURL(String url) {
        // Null or empty input leaves every address and Constant.SERVER_HEAD untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (!url.endsWith("/")) {
            url += "/";
        }
        // Returns every field declared in this class whatever its access, in no guaranteed order,
        // which is why the current head is saved before the loop.
        Field[] declaredFields = HttpUrl.class.getDeclaredFields();
        // Saved first because URLHEAD_IP is itself one of the fields being rewritten; reading it
        // afresh inside the loop would, after its own rewrite, search later fields for the new
        // head and leave them on the old host.
        String oldHead = URLHEAD_IP;
        // 将所有地址中的旧主机头替换为新主机头
        for (Field field : declaredFields) {
            try {
                field.set(this, field.get(this).toString().replace(oldHead, url));
            } catch (Exception e) {
                // A failure is logged with the field's type and the loop moves on: setting the
                // final LIANG_IP throws, as would a field holding null, and the remaining fields
                // are still rewritten.
                LogUtil.i("type:" + field.getType());
            }
        }
        // The statistics SDK's collector lives on the same server.
        com.za.util.Constant.SERVER_HEAD = url.substring(0, url.length() - 1);
    }

    /**
     * Returns a fresh instance on each call; loadURL touches only static fields, so which instance
     * is used makes no difference.
     */
    public static HttpUrl getInstance() {
        return new HttpUrl();
    }

    /**
     * 首页banner
     */
    public static String CHECK_FACE = URLHEAD_HTTP + "commonController/checkFace";
    //精英制造
    public static String SMO = URLHEAD_HTTP + "smo/smo.jsp?share=true";
    //送4个句子+1个视频
    public static String STREAM_INDEX = URLHEAD_HTTP + "stream/index/";
    //pep入口
    public static String HOME_PEP = URLHEAD_HTTP + "interview/choice";
    //mine pep
    public static String MINE_PEP = URLHEAD_HTTP + "interview/interview/";
    //我的学习
    public static String STUDY_INDEX = URLHEAD_HTTP + "classRoom/infoStudyInfo/";
    //我的学习记录
    public static String STUDY_RECORD = URLHEAD_HTTP + "classRoom/studRecord/";

    public static String HOME_INDEX = URLHEAD_HTTP + "user/functionhome";

    public static String HOME_OSR_INDEX = URLHEAD_HTTP + "user/osr/home";

    /**
     * 理赔报案入口
     */
    public static String CLAIM_PAGE4 = URLHEAD_HTTP + "agentClaims/toClaimPage4";


    /**
     * 签到签退、我的积分、荣誉中心、二维码签名
     */
    //签到签退
    public static String SIGN_CALENDAR = URLHEAD_HTTP + "signCalendar/index";
    //我的积分
    public static String MINE_POINT = URLHEAD_HTTP + "integral/myGredit";
    //二维码签名
    public static String MINE_RECORD = URLHEAD_HTTP + "api/v2/agent/getRecordAddress";
    //荣誉中心
    public static String MINE_HONOR_CENTER = URLHEAD_HTTP + "honor/intoHonorPages/";
    //节气
    public static String HOME_SOLAR = URLHEAD_HTTP + "solarTerms/toSolar";
    //客户画像
    public static String CUSTOMER_PROTRAIT = URLHEAD_HTTP + "/bigDateClientCon/acceptBigDataUserInfo";

    //需求
    public static String MINE_MY_VIEW = URLHEAD_HTTP + "agentDl/myView";
    //我的报告
    public static String MINE_MY_REPORT = URLHEAD_HTTP + "agentDl/myReport";
    //需求分析
    public static String DEMAND_ANALYSIS = URLHEAD_HTTP + "agentDl/index";
    //上传音频
    public static String UPLOAD_AUDIO = URLHEAD_HTTP + "interview/multi/record";
    //未开始面试人数
    public static String INTEREVIEWEE_COUNT = URLHEAD_HTTP + "interview/multi/iee/un-begin";
    //地理位置
    public static String UPDATE_LOCATION = URLHEAD_HTTP + "lagentlocation/getlocation";
    //获取个人中心功能list
    public static String MINE_FUNCTION_LIST = URLHEAD_HTTP + "/layout/getLayout";
    //真问真答
    public static String REAL_INSURE = URLHEAD_HTTP + "trueSpeak/getTrueHome";
    //最新详情
    public static String BIG_CLASS_DETAIL = URLHEAD_HTTP + "classRoom/toVideoDetail";
    /**
     * 增员需求
     */
    //电子合同增员
    public static String ADD_PERSON_DZHZYSC = URLHEAD_HTTP + "addStaff/goLinkAddStaff?share=true";
    //性向测试
    public static String ADD_PERSON_XXCS = URLHEAD_HTTP + "characterTest/returnPage";
    //增员执业注销
    public static String ADD_PERSON_ZYZX = URLHEAD_HTTP + "increase/person/ipn/index";
    //增员推荐人才
    public static String ADD_PERSON_TJRC = URLHEAD_HTTP + "applicant/recommend";
    //增员sr测试
    public static String ADD_PERSON_SRCS = URLHEAD_HTTP + "increase/person/im/index";
    //独自合伙人体系
    public static String ADD_PERSON_DZHRZXT = URLHEAD_HTTP + "increase/person/obs/index";
    //新人增员
    public static String ADD_PERSON_XRZY = URLHEAD_HTTP + "increase/person/nce/index";

    /**
     * 布局相关
     * 1.首页布局
     * 2.学习页面布局
     * 3.弹窗布局
     */
    //个人中心功能列表
    public static String URL_FUNCTION_LIST = URLHEAD_HTTP + "layout/getLayout";
    //tab
    public static String URL_LAYOUT_INFO = URLHEAD_HTTP + "layout/sceneLayouts";
    //学习tab
    public static String URL_TAB_LAYOUT = URLHEAD_HTTP + "layout/getScenes";
    //广告弹窗
    public static String URL_LAYOUT_AD = URLHEAD_HTTP + "layout/remind";

    /**
     * 学习下的列表菜单
     * 1.往期直播
     * 2.我的学习
     * 3.线上考试
     * 4.课程评估
     * 5.岗前课程学习
     * 6.线上学习
     */
    //往期直播
    public static String URL_STUDY_PAST = URLHEAD_HTTP + "classRoom/getzhiboInfo";
    //我的学习
    public static String URL_STUDY_LEARN = URLHEAD_HTTP + "classRoom/lookInfo";
    //线上考试
    public static String URL_ONLINE_EXAM = URLHEAD_HTTP + "onlinetest/index";
    //课程评估
    public static String URL_COURSE_EVALUATION = URLHEAD_HTTP + "courseEvaluation/index";
    //岗前客户课程
    public static String URL_PREJOB_STUDY = URLHEAD_HTTP + "trueSpeak/getTrueHome2";
    //在线学习
    public static String URL_ONLINE_STUDY = URLHEAD_HTTP + "online/learn/index";
    //服务条款
    public static String URL_GO_CLAUSE = URLHEAD_HTTP + "user/goClause";
    //隐私条款
    public static String URL_GO_PRIVATE_CLAUSE = URLHEAD_HTTP + "user/goPrivacyClause";

}
