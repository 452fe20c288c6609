/*
 * ChannelMessenger.dispatch calls this with the call's arguments and with the call itself, which
 * is used for replying.
 */
package flutter

import app.webview.MessageCall

/** Handles a message sent on a channel; the answer goes back through reply. */
fun interface MessageHandler {
    fun dispatchCall(message: Any?, reply: MessageCall)
}
