/*
 * Retrofit interface with suspend calls. getShareInfo POSTs a JSON ServiceRequest and gets a
 * ServiceResponse that wraps a ShareInfoModel. getThumb fetches a thumbnail from an absolute URL.
 */
package com.calvatra.syncit.share.api

import com.calvatra.syncit.network.model.ServiceRequest
import com.calvatra.syncit.network.model.ServiceResponse
import com.calvatra.syncit.share.api.model.ShareInfoModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface ShareApi {

    /**
     * The leading slash in the path makes Retrofit resolve it from the host of the base URL, so
     * any path in the base URL is dropped.
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("/freecast/mini/sharing/info")
    suspend fun getShareInfo(@Body request: ServiceRequest<Any>): Response<ServiceResponse<ShareInfoModel>>

    @Streaming
    @GET
    suspend fun getThumb(@Url url: String): Response<ResponseBody?>
}
