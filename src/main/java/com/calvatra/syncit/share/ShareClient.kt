/*
 * Shares a WeChat mini-program card into a chat session after checking the caller's parameters and
 * fetching the card content from a server. shareWxMiniProgram validates synchronously on the
 * caller's thread and stops at the first bad input, reporting it through onShareFinish. It then
 * builds a ShareApi for the given base URL and runs two IO steps in the lifecycle owner's
 * coroutine scope: first the share info, then the cover image bytes. Either step's failure is
 * mapped to a ShareResult on the main thread and ends the flow. Only when both succeed does
 * sendMiniProgram hand the message to WeChat.
 */
package com.calvatra.syncit.share

import android.content.Context
import android.net.ParseException
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.calvatra.syncit.network.ServiceException
import com.calvatra.syncit.network.model.ServiceRequest
import com.calvatra.syncit.share.api.ShareApi
import com.calvatra.syncit.share.api.model.ProposalMetadata
import com.calvatra.syncit.share.api.model.ShareInfoModel
import com.calvatra.syncit.share.callback.ShareCallback
import com.calvatra.syncit.share.callback.ShareResult
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.json.JSONException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Stateless holder; every call builds its own IWXAPI, Retrofit client and request, so concurrent
 * shares share nothing here.
 */
object ShareClient {
    /**
     * Wraps the fetched model and thumbnail into a WXMiniProgramObject message and sends it to the
     * chat scene.
     */
    private fun sendMiniProgram(
        iwxapi: IWXAPI,
        model: ShareInfoModel,
        thumbData: ByteArray,
        callback: ShareCallback?
    ) {
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = model.webpageUrl // 兼容低版本的网页链接
        miniProgram.miniprogramType = model.miniprogramType // 正式版:0，测试版:1，体验版:2
        miniProgram.userName = model.userName // 小程序原始 ID
        miniProgram.path = model.path // 小程序页面路径
        miniProgram.withShareTicket = model.isWithShareTicket //是否使用带 shareTicket 的分享
        val message = WXMediaMessage(miniProgram)
        message.title = model.title
        message.description = model.desc
        message.thumbData = thumbData
        val req = SendMessageToWX.Req()
        // The timestamp suffix gives each request its own transaction string, so separate shares
        // are told apart.
        req.transaction = "miniProgram" + System.currentTimeMillis()
        req.message = message
        req.scene = SendMessageToWX.Req.WXSceneSession // 分享到：聊天界面
        iwxapi.sendReq(req)
        // SUCCESS means the request was handed to sendReq, not that the user finished sharing
        // inside WeChat.
        callback?.onShareFinish(ShareResult.SUCCESS)
    }

    /**
     * 微信小程序分享
     * @param context 必须是[ComponentActivity]或者[Fragment]的子类,因为需要使用它们的协程
     * @param shareParams 分享参数
     * @param shareCallback 分享回调
     */
    @JvmStatic
    fun shareWxMiniProgram(
        context: Context,
        shareParams: ShareParams,
        shareCallback: ShareCallback?
    ) {
        // A LifecycleOwner is required for lifecycleScope; any other context fails here before any
        // network or WeChat work starts.
        val lifecycleOwner: LifecycleOwner = if (context is ComponentActivity) {
            context
        } else if (context is Fragment) {
            context
        } else {
            shareCallback?.onShareFinish(ShareResult.ERROR_LIFECYCLE_OWNER_INVALID)
            return
        }
        if (shareParams.wxAppId.isNullOrBlank()) {
            shareCallback?.onShareFinish(ShareResult.ERROR_WX_APP_ID_INVALID)
            return
        }
        // The app is registered with WeChat before the install check, and the same iwxapi is later
        // captured by the coroutine for sending.
        val iwxapi = WXAPIFactory.createWXAPI(context, shareParams.wxAppId)
        iwxapi.registerApp(shareParams.wxAppId)
        if (!iwxapi.isWXAppInstalled) {
            shareCallback?.onShareFinish(ShareResult.ERROR_WX_NOT_INSTALLED)
            return
        }
        if (shareParams.baseUrl.isNullOrBlank()) {
            shareCallback?.onShareFinish(ShareResult.ERROR_BASE_URL_INVALID)
            return
        }
        if (shareParams.userId.isNullOrBlank()) {
            shareCallback?.onShareFinish(ShareResult.ERROR_USER_ID_INVALID)
            return
        }
        // Only the proposal type is checked further: its metadata must be a ProposalMetadata with
        // a non-blank proposalNo and shareUrl. Other business types pass their metadata through
        // unchecked.
        when (shareParams.businessType) {
            // 计划书分享
            ShareParams.BUSINESS_TYPE_PROPOSAL -> if (shareParams.metadata == null || shareParams.metadata !is ProposalMetadata) {
                shareCallback?.onShareFinish(ShareResult.ERROR_SHARE_METADATA_INVALID)
                return
            } else {
                val proposalMetadata = shareParams.metadata as ProposalMetadata
                if (proposalMetadata.proposalNo.isNullOrBlank()) {
                    shareCallback?.onShareFinish(ShareResult.ERROR_PROPOSAL_NUMBER_INVALID)
                    return
                }
                if (proposalMetadata.shareUrl.isBlank()) {
                    shareCallback?.onShareFinish(ShareResult.ERROR_SHARE_URL_INVALID)
                    return
                }
                // Copying the user ID into the metadata puts it in the request body sent by
                // getShareInfo.
                proposalMetadata.userId = shareParams.userId
            }
            else -> {}
        }
        // onShareStart fires only once every synchronous check has passed, so early failures get
        // onShareFinish without a start.
        shareCallback?.onShareStart()
        val shareApi: ShareApi
        val request: ServiceRequest<*>
        var baseUrl = shareParams.baseUrl
        // baseUrl was already rejected above if null or blank, so this fallback only satisfies the
        // nullable type.
        if (baseUrl == null) baseUrl = ""
        request = ServiceRequest<Any>()
        val businessModel = ServiceRequest.BusinessModel<Any>()
        businessModel.roomType = shareParams.businessType
        businessModel.metadata = shareParams.metadata
        request.biz = businessModel
        // Retrofit.Builder.baseUrl throws for a URL it cannot parse or whose path lacks a trailing
        // slash, so baseUrl must look like an http(s) URL ending in "/". The 20-second limits make
        // a slow server surface as SocketTimeoutException, mapped to ERROR_SERVER_TIMEOUT.
        shareApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build()
            ).build()
            .create(ShareApi::class.java)
        // lifecycleScope runs on the main dispatcher and is cancelled when the owner is destroyed,
        // so the work stops with the screen.
        lifecycleOwner.lifecycleScope.launch {
            // A null result means the failure has already been reported inside the block, so the
            // caller only needs to stop.
            val shareInfoModel = withContext(Dispatchers.IO) {
                try {
                    // Success is checked at three layers in order: HTTP status, the outer
                    // serviceResponse flag, then the inner content flag. Each layer throws so that
                    // one catch block maps every failure.
                    val response = shareApi.getShareInfo(request)
                    if (!response.isSuccessful) {
                        throw HttpException(response)
                    }
                    val serviceResponse = response.body()
                    if (null == serviceResponse) {
                        throw ServiceException(1, "响应数据异常")
                    } else {
                        if (!serviceResponse.isSuccess) {
                            throw ServiceException(serviceResponse.code, serviceResponse.message)
                        } else {
                            val responseContent = serviceResponse.content
                            if (null == responseContent) {
                                throw ServiceException(1, "响应数据异常")
                            } else {
                                if (!responseContent.isSuccess) {
                                    throw ServiceException(
                                        responseContent.result.toInt(),
                                        responseContent.resultMessage
                                    )
                                }
                                // A null inner content still counts as an error, so a
                                // ShareInfoModel is guaranteed past this point.
                                return@withContext (responseContent.content as ShareInfoModel?
                                    ?: throw ServiceException(1, "响应数据为空"))
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // The callback is switched to the main thread. The first matching branch wins,
                    // e.g. an HTTP 404 becomes ERROR_SERVER_ACCESS with a message ending in 404.
                    withContext(Dispatchers.Main) {
                        shareCallback?.onShareFinish(if (throwable is ServiceException) {
                            ShareResult.ERROR_SERVER_FAIL.apply { message = throwable.message.toString() }
                        } else if (throwable is UnknownHostException) {
                            ShareResult.ERROR_SERVER_ACCESS
                        } else if (throwable is SocketTimeoutException) {
                            ShareResult.ERROR_SERVER_TIMEOUT
                        } else if (throwable is HttpException) {
                            ShareResult.ERROR_SERVER_ACCESS.apply {
                                message = "服务器访问错误:" + throwable.code()
                            }
                        } else if (throwable is JsonParseException || throwable is ParseException || throwable is JSONException || throwable is JsonIOException) {
                            ShareResult.ERROR_SERVER_PARSE_FAIL
                        } else {
                            ShareResult.ERROR_UNKNOWN.apply { message = "错误:" + throwable.message.toString() }
                        })
                    }
                    // Returning null rather than rethrowing keeps the launch from failing and lets
                    // the check below end the flow.
                    return@withContext null
                }
            }
            if (null == shareInfoModel) {
                return@launch
            }
            // A missing imageData becomes an empty string that is still passed to getThumb.
            val thumbUrl = shareInfoModel.imageData ?: ""
            // The image is downloaded on IO with the same error mapping as the share info step.
            val thumbData = withContext(Dispatchers.IO) {
                try {
                    val response = shareApi.getThumb(thumbUrl)
                    if (!response.isSuccessful) {
                        throw HttpException(response)
                    }
                    val responseBody = response.body()
                    if (null == responseBody) {
                        throw ServiceException(1, "获取小程序消息封面图片失败")
                    } else {
                        val thumbData = responseBody.bytes()
                        // 0x20000 is 131072 bytes (128 KiB): an image of exactly 131072 bytes is
                        // accepted, while 131073 bytes is reported as ERROR_SERVER_FAIL.
                        if (thumbData.size > 0x20000) {
                            // 封面图片不能超过128K
                            throw ServiceException(1, "小程序消息封面图片大于128K")
                        }
                        return@withContext thumbData
                    }
                } catch (throwable: Throwable) {
                    // Same mapping as the first step, so both steps report their errors the same
                    // way.
                    withContext(Dispatchers.Main) {
                        shareCallback?.onShareFinish(
                            if (throwable is ServiceException) {
                                ShareResult.ERROR_SERVER_FAIL.apply { message = throwable.message.toString() }
                            } else if (throwable is UnknownHostException) {
                                ShareResult.ERROR_SERVER_ACCESS
                            } else if (throwable is SocketTimeoutException) {
                                ShareResult.ERROR_SERVER_TIMEOUT
                            } else if (throwable is HttpException) {
                                ShareResult.ERROR_SERVER_ACCESS.apply {
                                    message = "服务器访问错误:" + throwable.code()
                                }
                            } else if (throwable is JsonParseException || throwable is ParseException || throwable is JSONException || throwable is JsonIOException) {
                                ShareResult.ERROR_SERVER_PARSE_FAIL
                            } else {
                                ShareResult.ERROR_UNKNOWN.apply { message = "错误:" + throwable.message.toString() }
                            }
                        )
                    }
                    return@withContext null
                }
            }
            // Null here means the thumbnail failure was already reported.
            if (null == thumbData) {
                return@launch
            }
            // Back on the main dispatcher, both fetched values are present and the message is
            // sent.
            sendMiniProgram(iwxapi, shareInfoModel, thumbData, shareCallback)
        }
    }
}
