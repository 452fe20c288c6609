/*
 * Receives the Dart side's outcome as a MessageEnvelope, whose exceptionOrNull tells whether it
 * failed.
 */
package webviewflutter

import pigeon.MessageEnvelope

fun interface InstanceCallback {
    fun invoke(result: MessageEnvelope)
}
