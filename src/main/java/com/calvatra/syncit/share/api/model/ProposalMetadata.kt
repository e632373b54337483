package com.calvatra.syncit.share.api.model

/**
 * 投保处分享/下载所需数据
 */
class ProposalMetadata (

    /**
     * 投保单号
     */
    val proposalNo: String,

    /**
     * 分享路径
     */
    val shareUrl:String

) : ShareMetadata() {

    /**
     * 用户ID
     */
    var userId: String? = null
}
