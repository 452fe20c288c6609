/*
 * Builds MainActivity under Robolectric and drives it only through its messenger, catching each
 * reply in a lambda and asserting on it. Most replies arrive before send or invokeMethod return,
 * so the helpers read them at once. The AppsFlyer test instead idles the main looper to run posted
 * work. Tests that read conversionData set it first, because it lives in the companion rather than
 * in the activity built for each test.
 */
package com.stongsp05.football

import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.webview.MessageCall
import app.webview.MessageResult
import app.webview.WebViewMessageHandler
import com.appsflyer.AppsFlyerLib
import java.lang.reflect.Proxy
import java.time.Duration
import messaging.MessageCodec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import webviewflutter.ChannelErrorException
import webviewflutter.ReplyCallback
import webviewflutter.ReplyRunnable
import webviewflutter.SslErrorType
import webviewflutter.WebViewClientApi
import webviewflutter.WebViewClientErrorApi
import webviewflutter.WebViewScrollApi

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Must match the prefix used by ApiHost, InstanceManager and the WebView APIs, or sends reach
     * channels with no handler.
     */
    private val pigeon = "dev.flutter.pigeon.webview_flutter_android."
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // setup() runs onCreate, so the method channel and host APIs are registered before any
        // test sends.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun send(channel: String, message: Any?): Any? {
        // The sentinel tells a missing reply apart from a null one; a reply that comes only later
        // leaves it in place.
        var reply: Any? = "no reply"
        activity.messenger.send(channel, message) { reply = it }
        return reply
    }

    private fun call(method: String): Any? {
        var reply: Any? = "no reply"
        activity.messenger.invokeMethod(MainActivity.CHANNEL, method, null) { reply = it }
        return reply
    }

    /**
     * Successful results come wrapped in a one-element list, while an unknown method yields a bare
     * null rather than the sentinel.
     */
    @Test
    fun methodChannelAnswersAppQuestions() {
        assertEquals(listOf("Football"), call("getAppName"))
        assertEquals(listOf(true), call("moveTaskToBack"))
        assertNull(call("noSuchMethod"))
    }

    /**
     * The result is null until the package manager records an installer, and then it is that
     * package name.
     */
    @Test
    fun installerIsNullUntilAndroidReportsOne() {
        assertEquals(listOf(null), call("getInstallerPackageId"))
        activity.packageManager.setInstallerPackageName(activity.packageName, "com.android.vending")
        assertEquals(listOf("com.android.vending"), call("getInstallerPackageId"))
    }

    @Test
    fun remoteConfigParamsCarryInstallerAppsflyerIdAndMediaSource() {
        MainActivity.conversionData = mapOf("media_source" to "ads")
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        // installer is null because this test sets none, and appsflyer_id equals the UID the
        // AppsFlyerLib singleton gave the activity.
        assertEquals(listOf(mapOf("installer" to null, "appsflyer_id" to uid, "media_source" to "ads")), call("getRemoteConfigParams"))
    }

    @Test
    fun appsflyerDataWaitsForTheConversionOrTheTimeout() {
        MainActivity.conversionData = null
        val replies = mutableListOf<Any?>()
        // Start 0 puts the deadline long past, so the reply comes at once with null.
        MainActivity.deliverAppsflyerData(0, MessageResult(MessageCall(null, null) { replies.add(it) }), Handler(Looper.getMainLooper()))
        assertEquals(listOf(listOf(null)), replies)
        activity.messenger.invokeMethod(MainActivity.CHANNEL, "getAppsflyerData", null) { replies.add(it) }
        // Posts the organic data again, since the test cleared it.
        AppsFlyerLib.getInstance().start(activity)
        // Idling 100 ms first runs the undelayed conversion post and then the 100 ms poll, which
        // now finds the data and replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf(listOf(null), listOf(mapOf("af_status" to "Organic"))), replies)
    }

    /**
     * Sends a full back press, down then up, and reports whether the activity began finishing.
     */
    private fun pressBack(): Boolean {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        return activity.isFinishing
    }

    @Test
    fun backFinishesWithNothingListening() {
        // With no flutter/keyevent handler, the null reply counts as unhandled, so Android's back
        // handling finishes the activity.
        assertTrue(pressBack())
    }

    @Test
    fun backIsConsumedOnlyWhenTheDartSideHandlesIt() {
        val sent = mutableListOf<String>()
        // Records each message as its type plus keyCode, such as keydown4 for KEYCODE_BACK, and
        // claims it handled.
        activity.messenger.setMessageHandler("flutter/keyevent") { message, reply ->
            sent.add((message as JSONObject).getString("type") + message.getInt("keyCode"))
            reply.reply(JSONObject().put("handled", true))
        }
        assertFalse(pressBack())
        assertEquals(listOf("keydown4", "keyup4"), sent)
        // A reply without a handled field counts as unhandled, so the next back press finishes the
        // activity.
        activity.messenger.setMessageHandler("flutter/keyevent") { _, reply -> reply.reply(JSONObject()) }
        assertTrue(pressBack())
    }

    @Test
    fun hostApisKeepNewInstancesUnderTheirIdentifiers() {
        // A successful constructor replies [null], and identifiers 1, 2 and 3 go to three
        // different host APIs.
        assertEquals(listOf(null), send(pigeon + "ReplyCallback.pigeon_defaultConstructor", listOf(1L)))
        assertEquals(listOf(null), send(pigeon + "ReplyRunnable.pigeon_defaultConstructor", listOf(2L, "https://a.test")))
        assertEquals(listOf(null), send(pigeon + "WebStorage.instance", listOf(3L)))
        // Reusing identifier 2 breaks the uniqueness rule, so the reply is a three-element error
        // list whose code is the exception's simple class name.
        val error = send(pigeon + "ReplyCallback.pigeon_defaultConstructor", listOf(2L)) as List<*>
        assertEquals(listOf("IllegalArgumentException", 3), listOf(error[0], error.size))
        val manager = activity.registrar.instanceManager
        // remove returns what each constructor stored, and the empty callbacks ignore the Dart
        // side's answer.
        assertTrue(manager.remove(1L) {} is ReplyCallback)
        assertEquals("https://a.test", (manager.remove(2L) {} as ReplyRunnable).url)
        assertTrue(manager.remove(3L) {} is WebStorage)
    }

    @Test
    fun sslErrorAnswersForEachTypeAndRefusesUnknown() {
        // Pairs each SslErrorType with the platform constant that should answer true for it.
        val constants = mapOf(
            SslErrorType.DATE_INVALID to SslError.SSL_DATE_INVALID, SslErrorType.EXPIRED to SslError.SSL_EXPIRED,
            SslErrorType.ID_MISMATCH to SslError.SSL_IDMISMATCH, SslErrorType.INVALID to SslError.SSL_INVALID,
            SslErrorType.NOT_YET_VALID to SslError.SSL_NOTYETVALID, SslErrorType.UNTRUSTED to SslError.SSL_UNTRUSTED
        )
        val certificate = SslCertificate("to", "by", "", "")
        // Each of the six errors is asked about all six types, 36 sends in all, and only the
        // matching type answers [true].
        for ((expected, constant) in constants) {
            val error = SslError(constant, certificate, "https://a.test")
            for (type in constants.keys) {
                assertEquals(listOf(type == expected), send(pigeon + "SslError.hasError", listOf(error, type)))
            }
        }
        // UNKNOWN is refused with an IllegalArgumentException error list.
        val unknown = send(pigeon + "SslError.hasError", listOf(SslError(0, certificate, ""), SslErrorType.UNKNOWN)) as List<*>
        assertEquals("IllegalArgumentException", unknown[0])
    }

    @Test
    fun removeHandsTheDartSideAnswerToTheCallback() {
        // Collects, in call order, the failure each removal reports, or null on success.
        val outcomes = mutableListOf<Throwable?>()
        val remove = { identifier: Long -> activity.registrar.instanceManager.remove(identifier) { outcomes.add(it.exceptionOrNull()) } }
        remove(5L)
        // Answers identifier 6 with an empty list, which counts as success, and any other
        // identifier with an error whose code is gone.
        activity.messenger.setMessageHandler(pigeon + "PigeonInternalInstanceManager.removeStrongReference") { message, reply ->
            reply.reply(if (message == listOf(6L)) listOf<Any?>() else listOf("gone", "no instance", null))
        }
        remove(6L)
        remove(7L)
        // Identifier 5 had no listener, 6 succeeded and 7 got the Dart-side error.
        assertEquals("channel-error", (outcomes[0] as ChannelErrorException).code)
        assertNull(outcomes[1])
        assertEquals("gone", (outcomes[2] as ChannelErrorException).code)
    }

    @Test
    fun webViewCallsLogTheChannelErrorOnlyWhenNothingListens() {
        val webView = WebView(activity)
        // A proxy that returns null from every method is enough to stand for the
        // WebResourceRequest interface.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> null } as WebResourceRequest
        val error = object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = ""
        }
        val calls = listOf(
            { WebViewScrollApi(activity.registrar).onScrollChanged(webView, 1, 2, 3, 4) },
            { WebViewClientApi(activity.registrar).onReceivedRequestErrorCompat(WebViewClient(), webView, request, error) },
            { WebViewClientErrorApi(activity.registrar).onReceivedRequestError(WebViewClient(), webView, request, error) }
        )
        calls.forEach { it() }
        val logged = ShadowLog.getLogsForTag("ChannelErrors").map { it.msg }
        // Logs come in call order, so the first names the scroll channel.
        assertTrue(logged.size == 3 && logged[0].contains("WebView.onScrollChanged"))
        for (channel in listOf("WebView.onScrollChanged", "WebViewClient.onReceivedRequestErrorCompat", "WebViewClient.onReceivedRequestError")) {
            // Now every channel answers with an error list from the Dart side.
            activity.messenger.setMessageHandler(pigeon + channel) { _, reply -> reply.reply(listOf("code", "message", null)) }
        }
        calls.forEach { it() }
        // The count stays at 3, so errors answered by a listener add no ChannelErrors log.
        assertEquals(3, ShadowLog.getLogsForTag("ChannelErrors").size)
    }

    @Test
    fun handlerResolvesTheMessengerAndMatchesViewClasses() {
        // A handler built over the messenger hands that same messenger back for any codec.
        assertSame(activity.messenger, WebViewMessageHandler(activity.messenger, 1).resolveTarget(object : MessageCodec {}))
        val groups = WebViewMessageHandler(arrayOf<Class<*>>(ViewGroup::class.java), 0)
        // FrameLayout is a ViewGroup subclass and matches, while a plain View does not, and an
        // empty class array matches nothing.
        assertTrue(groups.matchesViewClass(FrameLayout(activity)))
        assertFalse(groups.matchesViewClass(View(activity)))
        assertFalse(WebViewMessageHandler(arrayOf<Class<*>>(), 0).matchesViewClass(View(activity)))
    }
}
