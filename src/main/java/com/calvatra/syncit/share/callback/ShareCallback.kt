/*
 * Listener told when a share starts and when it ends, with a ShareResult.
 */
package com.calvatra.syncit.share.callback

interface ShareCallback {

    fun onShareStart()

    fun onShareFinish(shareResult: ShareResult)

}
