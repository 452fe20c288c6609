/*
 * Sender-side callback that MessageCall.reply hands every reply to, including null.
 */
package flutter

/** Receives the reply to a message sent on a channel. */
fun interface MessageReceiver {
    fun handleMessage(message: Any?)
}
