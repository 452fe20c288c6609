package messaging

/** Messages stay objects in-process, so the codec has nothing to encode. */
interface MessageCodec
