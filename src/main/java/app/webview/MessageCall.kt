/*
 * Carries one in-process message, optionally naming a method, and passes each reply straight back
 * to the sender.
 */
package app.webview

import flutter.MessageReceiver

/** A message, or a method call when method is set, on its way; reply goes back to the sender. */
class MessageCall(val method: String?, val arguments: Any?, private val receiver: MessageReceiver?) {
    fun reply(reply: Any?) {
        // With a null receiver the reply is dropped.
        receiver?.handleMessage(reply)
    }
}
