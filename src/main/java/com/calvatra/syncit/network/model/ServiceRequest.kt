/*
 * Generic request envelope with a fixed client type and an optional business block holding room
 * type, user ID and typed metadata.
 */
package com.calvatra.syncit.network.model

import com.calvatra.syncit.share.ShareParams

class ServiceRequest<T> {

    val clientType: String = "Android"

    var biz: BusinessModel<T>? = null

    class BusinessModel<T>{

        /**
         * Starts as ShareParams.BUSINESS_TYPE_PROPOSAL (1) unless the caller sets another value.
         */
        var roomType: Int? = ShareParams.BUSINESS_TYPE_PROPOSAL
        var userId: String? = null
        var metadata: T? = null
    }

}
