/*
 * Share content returned by the share-info endpoint; the ticket flag is a string that counts as
 * true only when it equals "1".
 */
package com.calvatra.syncit.share.api.model

internal class ShareInfoModel {

    var userName: String? = null
    var path: String? = null
    var desc: String? = null
    var title: String? = null
    var webpageUrl: String? = null
    var miniprogramType: Int = 0
    var imageData: String? = null
    var withShareTicket: String? = null

    val isWithShareTicket: Boolean
        get() = "1" == withShareTicket

}
