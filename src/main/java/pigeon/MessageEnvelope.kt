/*
 * Lets a callback test for failure; a value that is not a Result, such as Unit, gives null.
 */
package pigeon

/** The outcome of a Dart-side call: Unit, or a failure made by PigeonUtils.createFailure. */
class MessageEnvelope(val value: Any) {
    fun exceptionOrNull(): Throwable? = (value as? Result<*>)?.exceptionOrNull()
}
