/*
 * Sends a request error on the onReceivedRequestError channel as the list client, web view,
 * request, error, in that order. The reply goes to a WebViewMessageHandler over this API with
 * index 9, which the test shows logging a channel error when unanswered.
 */
package webviewflutter

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.webview.WebViewMessageHandler

class WebViewClientErrorApi(private val registrar: ApiRegistrar) {
    fun onReceivedRequestError(client: WebViewClient, webView: WebView, request: WebResourceRequest, error: WebResourceError) {
        registrar.messenger.send(
            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
            listOf(client, webView, request, error),
            WebViewMessageHandler(this, 9)
        )
    }
}
