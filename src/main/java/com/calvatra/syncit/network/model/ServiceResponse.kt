/*
 * Generic response envelope with two separate success checks: the outer numeric code must be 0,
 * and the nested result string must be "0".
 */
package com.calvatra.syncit.network.model

class ServiceResponse<T> {

    /**
     * The defaults here and in ResultContent are failure values, so isSuccess stays false until a
     * success code is assigned.
     */
    var code: Int = 1
    var message: String = "未知错误"

    var content: ResultContent<T>? = null

    val isSuccess: Boolean
        get() = 0 == code


    class ResultContent<T> {

        var result: String = "1"
        var resultMessage: String = "未知错误"

        var content: T? = null

        val isSuccess: Boolean
            get() = ("0" == result)
    }

}
