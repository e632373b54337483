/*
 * Holds the settings for one share. The Builder takes the required WeChat app ID, base URL and
 * user ID, and optionally takes metadata. Only buildProposalParams creates an instance, through
 * the private constructor, and it sets the business type to proposal.
 */
package com.calvatra.syncit.share

import com.calvatra.syncit.share.api.model.ProposalMetadata
import com.calvatra.syncit.share.api.model.ShareMetadata

class ShareParams private constructor(builder: Builder) {

    /**
     * 微信AppId
     */
    internal var wxAppId: String?

    /**
     * 服务器BaseUrl
     */
    internal var baseUrl: String?

    /**
     * 用户ID
     */
    internal var userId: String?

    /**
     * 业务类型
     */
    internal var businessType: Int? = BUSINESS_TYPE_PROPOSAL

    /**
     * 分享数据
     */
    internal var metadata: ShareMetadata?

    init {

        // Only these four values are copied from the builder; businessType keeps its own
        // initializer until buildProposalParams sets it.
        wxAppId      = builder.wxAppId
        baseUrl      = builder.baseUrl
        userId       = builder.userId
        metadata     = builder.metadata
    }

    class Builder(val wxAppId: String, val baseUrl: String, val userId: String) {

        /**
         * Stays null unless proposalMetadata is called before the build.
         */
        internal var metadata: ShareMetadata? = null

        /**
         * 传入投保处分享数据
         *
         * @param proposalMetadata ProposalMetadata 投保处数据模型
         */
        fun proposalMetadata(proposalMetadata: ProposalMetadata): Builder {
            metadata = proposalMetadata
            return this
        }

        fun buildProposalParams(): ShareParams {

            // apply runs after init, so businessType is assigned once all builder values are
            // copied.
            return ShareParams(this).apply {
                businessType = BUSINESS_TYPE_PROPOSAL
            }
        }
    }

    companion object {

        /**
         * Also used as the default roomType in ServiceRequest.BusinessModel.
         */
        const val BUSINESS_TYPE_PROPOSAL:Int = 1

    }
}
