package webviewflutter

/** An error that a channel, or the Dart side on it, reports. */
class ChannelErrorException(val code: String, override val message: String, val details: String?) : Throwable(message)
