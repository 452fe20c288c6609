/*
 * Shapes errors for the pigeon channels. createFailure wraps a Throwable as a failed Result<Unit>,
 * and wrapError flattens one into a three-element code, message, details list.
 */
package core

import android.util.Log
import webviewflutter.ChannelErrorException

object PigeonUtils {
    fun createFailure(exception: Throwable): Result<Unit> = Result.failure(exception)

    fun wrapError(exception: Throwable): List<Any?> =
        if (exception is ChannelErrorException) {
            listOf(exception.code, exception.message, exception.details)
        } else {
            // Any other Throwable gives its simple class name as the code, its toString as the
            // message, and its cause plus stack trace as the details; the test sees
            // IllegalArgumentException first for a duplicate identifier.
            listOf(
                exception.javaClass.simpleName,
                exception.toString(),
                "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
            )
        }
}
