/*
 * Enumerates share outcomes, each with a numeric code and a Chinese message. Code 1000 is success,
 * 1001–1008 are failed parameter checks, and 2001–2005 are request failures.
 */
package com.calvatra.syncit.share.callback

/**
 * message is a var on an enum singleton, so reassigning it changes the text for every later use of
 * that constant.
 */
enum class ShareResult(val code: Int, var message: String) {

    SUCCESS(1000, "分享成功"),

    /* ------------------- basic check: 基本参数检查 ------------------- */

    ERROR_LIFECYCLE_OWNER_INVALID(1001, "context为非法LifecycleOwner"),

    ERROR_WX_APP_ID_INVALID(1002, "wxAppId参数不合法"),

    ERROR_WX_NOT_INSTALLED(1003, "设备未安装微信"),

    ERROR_BASE_URL_INVALID(1004, "BaseUrl参数不合法"),

    ERROR_USER_ID_INVALID(1005, "userId参数不合法"),

    ERROR_SHARE_METADATA_INVALID(1006, "shareMetadata参数不合法"),

    ERROR_SHARE_URL_INVALID(1007, "shareUrl参数不合法"),

    ERROR_PROPOSAL_NUMBER_INVALID(1008, "proposalNo参数不合法"),

    /* ------------------- request threw exception: 请求错误 ------------------- */

    ERROR_SERVER_ACCESS(2001, "服务器访问错误"),

    ERROR_SERVER_TIMEOUT(2002, "请求网络超时"),

    ERROR_SERVER_PARSE_FAIL(2003, "数据解析错误"),

    ERROR_SERVER_FAIL(2004, "请求异常"),

    ERROR_UNKNOWN(2005, "未知错误")

}
