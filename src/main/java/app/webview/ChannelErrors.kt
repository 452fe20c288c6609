/*
 * Turns a channel error's code, message and details into a ChannelErrorException. The exception is
 * either wrapped by PigeonUtils as a failed Result for a caller to inspect, or logged with its
 * stack trace under the tag ChannelErrors.
 */
package app.webview

import android.util.Log
import core.PigeonUtils
import webviewflutter.ChannelErrorException

object ChannelErrors {
    fun create(channel: String, channelName: String, code: String, message: String, details: String?) =
        PigeonUtils.createFailure(ChannelErrorException(code, message, details))

    // No callback receives these errors, so they are logged.
    fun report(channel: String, channelName: String, code: String, message: String, details: String?) {
        Log.e("ChannelErrors", "$code on $channelName $channel: $message", ChannelErrorException(code, message, details))
    }
}
