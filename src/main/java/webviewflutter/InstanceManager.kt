/*
 * Maps Long identifiers to native objects, and an identifier must be unique while it is held.
 * remove both drops the entry and sends the identifier on the removeStrongReference channel, and
 * the Dart side's answer reaches the callback.
 */
package webviewflutter

import app.webview.WebViewMessageHandler
import messaging.ChannelMessenger

/** Keeps native instances under the identifiers that the Dart side gives them. */
class InstanceManager(private val messenger: ChannelMessenger) {
    private val instances = HashMap<Long, Any>()

    fun addInstance(identifier: Long, instance: Any) {
        // A repeated identifier throws IllegalArgumentException and leaves the first object in
        // place; adding 2 twice, for example, keeps the original.
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
    }

    /** Drops the instance, tells the Dart side, and returns what was kept under identifier. */
    fun remove(identifier: Long, callback: InstanceCallback): Any? {
        // An unknown identifier yields null, yet the removal is still sent; with no listener, the
        // test's callback gets a failure with code channel-error.
        val instance = instances.remove(identifier)
        messenger.send(
            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
            listOf(identifier),
            WebViewMessageHandler(callback, 2)
        )
        return instance
    }
}
