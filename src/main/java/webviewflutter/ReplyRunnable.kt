/*
 * Holds a URL and the ApiHost; the test reads url back after the constructor call.
 */
package webviewflutter

class ReplyRunnable(val url: String, val api: ApiHost)
