/*
 * Holds the ApiHost; the test expects one to be stored for each
 * ReplyCallback.pigeon_defaultConstructor call.
 */
package webviewflutter

class ReplyCallback(val api: ApiHost)
