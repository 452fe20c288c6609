/*
 * Wrapping results in a list keeps success(null), which replies [null], apart from
 * notImplemented's bare null.
 */
package app.webview

/** The result of a method call: success replies listOf(result), notImplemented replies null. */
class MessageResult(private val call: MessageCall) {
    fun success(result: Any?) = call.reply(listOf(result))

    fun notImplemented() = call.reply(null)
}
