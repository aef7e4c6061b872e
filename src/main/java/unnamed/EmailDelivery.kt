package unnamed

/** The server's answer to an e-mail of a file: its delivery state, the address, and when the mailed link expires. */
class EmailDelivery(@JvmField val delivery: String, @JvmField val recipient: String, @JvmField val expiresAt: String?)
