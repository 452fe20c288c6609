/*
 * Resolves a ChannelMessenger for a MessageCodec, which carries no state.
 */
package util

import messaging.ChannelMessenger
import messaging.MessageCodec

interface ViewMatcher {
    fun resolveTarget(codec: MessageCodec): ChannelMessenger
}
