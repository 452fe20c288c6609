/*
 * Sends a request error to the Dart side as one list of client, web view, request and error on the
 * onReceivedRequestErrorCompat channel. Values travel by position, so the order matters. The reply
 * goes to a WebViewMessageHandler with index 8, and the test sees one ChannelErrors log when
 * nothing listens.
 */
package webviewflutter

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.WebViewMessageHandler

class WebViewClientApi(private val registrar: ApiRegistrar) {
    fun onReceivedRequestErrorCompat(client: WebViewClient, webView: WebView, request: WebResourceRequest, error: WebResourceError) {
        registrar.messenger.send(
            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat",
            listOf(client, webView, request, error),
            WebViewMessageHandler(this, 8)
        )
    }
}
