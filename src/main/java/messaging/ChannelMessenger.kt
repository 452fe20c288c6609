/*
 * Keeps one handler per channel name and delivers send and invokeMethod synchronously. Each
 * message is wrapped in a MessageCall that carries the sender's receiver. Registering on a channel
 * again replaces the previous handler. setMethodCallHandler adapts a ResultHandler so that its
 * MessageResult replies through that same call.
 */
package messaging

import app.webview.MessageCall
import app.webview.MessageResult
import flutter.MessageHandler
import flutter.MessageReceiver
import plugin.ResultHandler

/** Carries messages between the native side and the Dart side in-process, by channel name. */
class ChannelMessenger {
    private val handlers = HashMap<String, MessageHandler>()

    fun setMessageHandler(channel: String, handler: MessageHandler) {
        handlers[channel] = handler
    }

    fun setMethodCallHandler(channel: String, handler: ResultHandler) {
        // The message parameter is ignored because the call already carries its arguments, and
        // MessageResult replies through the same call to the sender's receiver.
        handlers[channel] = MessageHandler { _, call -> handler.handleMethodCall(call, MessageResult(call)) }
    }

    fun send(channel: String, message: Any?, receiver: MessageReceiver?) =
        dispatch(channel, MessageCall(null, message, receiver))

    fun invokeMethod(channel: String, method: String, arguments: Any?, receiver: MessageReceiver?) =
        dispatch(channel, MessageCall(method, arguments, receiver))

    // A channel that nothing listens on replies null at once.
    private fun dispatch(channel: String, call: MessageCall) {
        // A key event sent while nothing is registered on flutter/keyevent, for example, gets null
        // before send returns.
        val handler = handlers[channel] ?: return call.reply(null)
        // Delivery is synchronous, but the handler may keep the call and reply later, as the
        // getAppsflyerData test shows.
        handler.dispatchCall(call.arguments, call)
    }
}
