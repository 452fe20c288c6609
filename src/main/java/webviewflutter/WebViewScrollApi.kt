/*
 * Sends a scroll change as the list web view, left, top, oldLeft, oldTop, for example a view
 * followed by 1, 2, 3 and 4. The reply is handled by a WebViewMessageHandler with index 7.
 */
package webviewflutter

import android.webkit.WebView
import app.webview.WebViewMessageHandler

class WebViewScrollApi(private val registrar: ApiRegistrar) {
    fun onScrollChanged(webView: WebView, left: Long, top: Long, oldLeft: Long, oldTop: Long) {
        registrar.messenger.send(
            "dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged",
            listOf(webView, left, top, oldLeft, oldTop),
            WebViewMessageHandler(this, 7)
        )
    }
}
