/*
 * ChannelMessenger.setMethodCallHandler wraps an implementation so that each call gets a
 * MessageResult over that same call.
 */
package plugin

import app.webview.MessageCall
import app.webview.MessageResult

/** Handles a method call sent on a method channel. */
interface ResultHandler {
    fun handleMethodCall(call: MessageCall, result: MessageResult)
}
