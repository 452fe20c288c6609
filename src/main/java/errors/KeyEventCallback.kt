/*
 * Receives whether the Dart side handled a key event that was sent to it.
 */
package errors

fun interface KeyEventCallback {
    fun onKeyEventHandled(handled: Boolean)
}
