/*
 * Bundles the messenger with an InstanceManager that sends its removal notices over that same
 * messenger.
 */
package webviewflutter

import messaging.ChannelMessenger

class ApiRegistrar(val messenger: ChannelMessenger) {
    val instanceManager = InstanceManager(messenger)
}
