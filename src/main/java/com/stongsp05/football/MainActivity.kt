/*
 * Starts AppsFlyer attribution and registers the app's method channel and the pigeon host APIs on
 * an in-process ChannelMessenger. It also routes every key event to the Dart side before Android
 * sees it. The conversion data and the AppsFlyer UID live in companion fields, shared by all
 * instances. deliverAppsflyerData polls those fields to answer a call that is still pending.
 */
package com.stongsp05.football

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import app.webview.MessageResult
import app.webview.WebViewMessageHandler
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import errors.KeyEventCallback
import messaging.ChannelMessenger
import org.json.JSONObject
import webviewflutter.ApiHost
import webviewflutter.ApiRegistrar

class MainActivity : Activity() {
    /**
     * Declared before registrar because registrar's initializer reads it; swapping the two would
     * hand ApiRegistrar a messenger not yet set.
     */
    val messenger = ChannelMessenger()
    val registrar = ApiRegistrar(messenger)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appsFlyer = AppsFlyerLib.getInstance()
        // The listener only stores the data in the companion, where deliverAppsflyerData looks for
        // it.
        appsFlyer.init(APPSFLYER_DEV_KEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(conversionData: Map<String, Any>) {
                MainActivity.conversionData = conversionData
            }
        }, this)
        appsFlyer.start(this)
        appsflyerId = appsFlyer.getAppsFlyerUID(this)
        messenger.setMethodCallHandler(CHANNEL, WebViewMessageHandler(this, 0))
        ApiHost(registrar).setUp()
    }

    // The Dart side answers first; an event it did not handle goes on to Android.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Any action other than ACTION_DOWN is reported as keyup, so a back press sends keydown
        // with keyCode 4 and then keyup.
        val message = JSONObject()
            .put("type", if (event.action == KeyEvent.ACTION_DOWN) "keydown" else "keyup")
            .put("keyCode", event.keyCode)
        val callback = KeyEventCallback { handled -> if (!handled) super.dispatchKeyEvent(event) }
        messenger.send("flutter/keyevent", message, WebViewMessageHandler(WebViewMessageHandler(callback, 0), 0))
        // The event is always reported consumed at once. Android's own dispatch runs only when the
        // reply says unhandled, and the test sees that happen even for the null reply of an empty
        // channel.
        return true
    }

    companion object {
        const val CHANNEL = "com.stongsp05.football/app"
        const val APPSFLYER_DEV_KEY = ""
        const val APPSFLYER_TIMEOUT_MS = 10_000L

        var appsflyerId: String? = null
        var conversionData: Map<String, Any>? = null

        /** Replies the conversion data once it is there, or null once the timeout since start has passed. */
        fun deliverAppsflyerData(start: Long, result: MessageResult, handler: Handler) {
            // With start 0, as in the test, the elapsed time is far beyond 10 000 ms, so null is
            // replied at once.
            if (conversionData != null || System.currentTimeMillis() - start >= APPSFLYER_TIMEOUT_MS) {
                result.success(conversionData)
            } else {
                // Polls every 100 ms with the same start and result, so exactly one reply is sent;
                // data arriving 250 ms in is answered on the third repeat.
                handler.postDelayed({ deliverAppsflyerData(start, result, handler) }, 100)
            }
        }
    }
}
