/*
 * Adapts one object, `target`, to several messaging callback interfaces, and each callback casts
 * it to the type that callback needs, so an instance only works for the callbacks that match how
 * it was built. Replies from the Dart side go through handleMessage, where `kind` chooses between
 * acknowledging a key event, completing an instance-manager callback and handling replies to
 * one-way event calls. Host calls go through dispatchCall, which unpacks a positional argument
 * list, performs the native step and answers with a one-element list or a wrapped error.
 * handleMethodCall serves named method-channel calls against a MainActivity target.
 */
package app.webview

import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebStorage
import com.stongsp05.football.MainActivity
import core.PigeonUtils
import flutter.MessageHandler
import flutter.MessageReceiver
import flutter.ViewFilter
import messaging.ChannelMessenger
import messaging.MessageCodec
import org.json.JSONException
import org.json.JSONObject
import pigeon.MessageEnvelope
import plugin.ResultHandler
import util.ViewMatcher
import webviewflutter.ApiHost
import webviewflutter.ChannelErrorException
import webviewflutter.InstanceCallback
import webviewflutter.ReplyCallback
import webviewflutter.ReplyRunnable
import webviewflutter.SslErrorType
import webviewflutter.WebViewClientApi
import webviewflutter.WebViewClientErrorApi
import webviewflutter.WebViewScrollApi
import errors.KeyEventCallback

// One handler class shared by several channels; `kind` selects which behaviour applies to `target`.
class WebViewMessageHandler(val target: Any, val kind: Int) :
    MessageReceiver, ViewFilter, ResultHandler, ViewMatcher, MessageHandler {
    /**
     * Returns `target` itself as the messenger and ignores the codec; the cast throws
     * ClassCastException if this instance was built around something else.
     */
    override fun resolveTarget(codec: MessageCodec): ChannelMessenger = target as ChannelMessenger

    /**
     * Returns true at the first listed class the view is an instance of, and isInstance also
     * accepts subclasses; an empty array yields false. For example, a target of
     * [TextView::class.java] matches a Button.
     */
    override fun matchesViewClass(view: View): Boolean {
        val list = target as Array<Class<*>>
        for (cls in list) {
            if (cls.isInstance(view)) {
                return true
            }
        }
        return false
    }

    override fun handleMessage(message: Any?) {
        // Defaults to false, so a null or malformed reply still acknowledges the key event as
        // unhandled.
        var handled = false
        when (kind) {
            0 -> {
                if (message != null) {
                    try {
                        // Reads the flag from a reply shaped like {"handled": true}; a missing key
                        // or a non-boolean value throws JSONException, which is caught below and
                        // leaves handled false.
                        handled = (message as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e)
                    }
                }
                ((target as WebViewMessageHandler).target as KeyEventCallback).onKeyEventHandled(handled)
            }

            // A reply list with more than one element carries an error as code, message and
            // details; a shorter list means success, reported as Unit.
            2 -> {
                val callback = target as InstanceCallback
                if (message is List<*>) {
                    if (message.size > 1) {
                        callback.invoke(MessageEnvelope(PigeonUtils.createFailure(
                            ChannelErrorException(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )))
                        return
                    }
                    callback.invoke(MessageEnvelope(Unit))
                } else {
                    // A reply that is not a list means the channel could not be reached, so the
                    // callback gets a channel-error failure that names the removeStrongReference
                    // channel.
                    callback.invoke(
                        MessageEnvelope(
                            ChannelErrors.create(
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                "channelName",
                                "channel-error",
                                "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                                ""
                            )
                        )
                    )
                }
            }

            // Uses the same reply shapes as kind 2, but no callback is involved: an error list
            // returns early, and a non-list reply is reported as a channel error for
            // onScrollChanged.
            7 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.createFailure(
                            ChannelErrorException(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                        return
                    }
                } else {
                    ChannelErrors.report(
                        "dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged",
                        "channelName",
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged'.",
                        ""
                    )
                }
            }

            // Works as kind 7 does, for the onReceivedRequestErrorCompat channel.
            8 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.createFailure(
                            ChannelErrorException(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                        return
                    }
                } else {
                    ChannelErrors.report(
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat",
                        "channelName",
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat'.",
                        ""
                    )
                }
            }

            else -> {
                // Every other kind handles replies for the onReceivedRequestError channel in the
                // same way.
                if (message is List<*>) {
                    if (message.size > 1) {
                        PigeonUtils.createFailure(
                            ChannelErrorException(
                                message[0] as String,
                                message[1] as String,
                                message[2] as String?
                            )
                        )
                        return
                    }
                } else {
                    ChannelErrors.report(
                        "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        "channelName",
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError'.",
                        ""
                    )
                }
            }
        }
    }

    /**
     * Each branch replies once, with listOf(null) or listOf(result) on success or with the list
     * PigeonUtils.wrapError builds from the caught Throwable, so the caller gets an answer even
     * when the native step throws.
     */
    override fun dispatchCall(message: Any?, reply: MessageCall) {
        when (kind) {
            3 -> {
                val defaultInstance = target as ApiHost
                // Argument 0 is the identifier the Dart side assigned. This cast runs before the
                // try, so a message that is not a list with a Long first throws instead of
                // becoming a wrapped error reply.
                val identifier = (message as List<*>)[0] as Long
                var wrappedResult: List<Any?>
                try {
                    // Registers a new ReplyCallback under that identifier, so later calls that
                    // carry the same id resolve to it.
                    defaultInstance.registrar.instanceManager.addInstance(identifier, ReplyCallback(defaultInstance))
                    wrappedResult = listOf(null)
                } catch (exception: Throwable) {
                    wrappedResult = PigeonUtils.wrapError(exception)
                }
                reply.reply(wrappedResult)
            }

            4 -> {
                val defaultInstance = target as ApiHost
                val args = message as List<*>
                val identifier = args[0] as Long
                // Arguments are positional: [identifier, url].
                val urlArg = args[1] as String
                var wrappedResult: List<Any?>
                try {
                    defaultInstance.registrar.instanceManager.addInstance(identifier, ReplyRunnable(urlArg, defaultInstance))
                    wrappedResult = listOf(null)
                } catch (exception: Throwable) {
                    wrappedResult = PigeonUtils.wrapError(exception)
                }
                reply.reply(wrappedResult)
            }

            5 -> {
                val args = message as List<*>
                // Arguments are [SslError, SslErrorType], and the reply says whether that error
                // carries the given certificate problem.
                val errorArg = args[0] as SslError
                val certificateTypeArg = args[1] as SslErrorType
                var wrappedResult: List<Any?>
                try {
                    val result: Boolean
                    // Maps the enum to the matching android.net.http.SslError constant.
                    val nativeError = when (certificateTypeArg) {
                        SslErrorType.DATE_INVALID -> SslError.SSL_DATE_INVALID
                        SslErrorType.EXPIRED -> SslError.SSL_EXPIRED
                        SslErrorType.ID_MISMATCH -> SslError.SSL_IDMISMATCH
                        SslErrorType.INVALID -> SslError.SSL_INVALID
                        SslErrorType.NOT_YET_VALID -> SslError.SSL_NOTYETVALID
                        SslErrorType.UNTRUSTED -> SslError.SSL_UNTRUSTED
                        // UNKNOWN has no platform constant, so this throw is caught below and the
                        // caller gets a wrapped error instead of a boolean.
                        SslErrorType.UNKNOWN -> throw IllegalArgumentException("$certificateTypeArg doesn't represent a native value.")
                    }
                    // For example, DATE_INVALID maps to SslError.SSL_DATE_INVALID, and hasError
                    // returns true if that flag is among the errors recorded on errorArg.
                    result = errorArg.hasError(nativeError)
                    wrappedResult = listOf(result)
                } catch (exception: Throwable) {
                    wrappedResult = PigeonUtils.wrapError(exception)
                }
                reply.reply(wrappedResult)
            }

            else -> {
                // All remaining kinds register the process-wide WebStorage singleton under the
                // given identifier.
                val defaultInstance = target as ApiHost
                val identifier = (message as List<*>)[0] as Long
                var wrappedResult: List<Any?>
                try {
                    defaultInstance.registrar.instanceManager.addInstance(identifier, WebStorage.getInstance())
                    wrappedResult = listOf(null)
                } catch (exception: Throwable) {
                    wrappedResult = PigeonUtils.wrapError(exception)
                }
                reply.reply(wrappedResult)
            }
        }
    }

    /**
     * Each recognised method answers and returns; a null method name or a name not listed falls
     * through to notImplemented.
     */
    override fun handleMethodCall(call: MessageCall, result: MessageResult) {
        val activity = target as MainActivity
        val method = call.method
        if (method != null) {
            when (method) {
                "getAppName" -> {
                    val appName = activity.applicationContext
                        .applicationInfo
                        .loadLabel(activity.applicationContext.packageManager)
                        .toString()
                    result.success(appName)
                    return
                }
                "moveTaskToBack" -> {
                    // Passing true moves the task to the background even when this activity is not
                    // the task root; the reply is always true.
                    activity.moveTaskToBack(true)
                    result.success(true)
                    return
                }
                "getInstallerPackageId" -> {
                    // getInstallerPackageName can return null, for example when no installer is
                    // recorded, and that null is passed to the caller as is.
                    val installerPackageName = activity.applicationContext
                        .getPackageManager()
                        .getInstallerPackageName(activity.applicationContext.getPackageName())
                    result.success(installerPackageName)
                    return
                }
                "getRemoteConfigParams" -> {
                    // A value that is absent maps to null: media_source is null when
                    // conversionData is null or has no such key.
                    val map = mapOf(
                        Pair("installer", activity.applicationContext.packageManager
                            .getInstallerPackageName(activity.applicationContext.packageName)),
                        Pair("appsflyer_id", MainActivity.appsflyerId),
                        Pair("media_source", MainActivity.conversionData?.get("media_source"))
                    )
                    result.success(map)
                    return
                }
                "getAppsflyerData" -> {
                    // MainActivity.deliverAppsflyerData sends the reply, given the call time and a
                    // Handler on the main looper, so this branch returns without answering here.
                    MainActivity.deliverAppsflyerData(System.currentTimeMillis(), result, Handler(Looper.getMainLooper()))
                    return
                }
                else -> {}
            }
        }
        result.notImplemented()
    }
}
