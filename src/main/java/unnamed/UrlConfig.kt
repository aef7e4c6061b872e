/*
 * Resolves the server base URL from a system property, with a fallback default.
 */
package unnamed

/** The one setting for the server address; runs and tests set the system property. */
object UrlConfig {
    @JvmStatic
    fun baseUrl(): String = System.getProperty("xcconnect.base_url", "https://cloud-files.example/")
}
