package unnamed

/** A share link made by createShare: its slug, the link to hand on, and when it expires (as the server wrote it). */
class ShareLink(@JvmField val slug: String, @JvmField val url: String, @JvmField val expiresAt: String)
