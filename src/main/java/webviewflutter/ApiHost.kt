/*
 * Registers four pigeon host channels on the registrar's messenger, each with a
 * WebViewMessageHandler built over this host and an index counted from 3. ReplyCallback's
 * constructor gets 3, ReplyRunnable's 4, SslError.hasError 5 and WebStorage.instance 6, so
 * reordering the list changes the indexes.
 */
package webviewflutter

import app.webview.WebViewMessageHandler

/** The host APIs that the Dart side calls. */
class ApiHost(val registrar: ApiRegistrar) {
    fun setUp() {
        listOf(
            "ReplyCallback.pigeon_defaultConstructor",
            "ReplyRunnable.pigeon_defaultConstructor",
            "SslError.hasError",
            "WebStorage.instance"
        ).forEachIndexed { index, name ->
            registrar.messenger.setMessageHandler(
                "dev.flutter.pigeon.webview_flutter_android.$name",
                WebViewMessageHandler(this, 3 + index)
            )
        }
    }
}
