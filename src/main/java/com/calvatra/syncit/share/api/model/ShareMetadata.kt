package com.calvatra.syncit.share.api.model

/**
 * 分享接口所需数据基类
 *
 */
open class ShareMetadata
