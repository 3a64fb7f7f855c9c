/*
 * Fetches a JSON version list over HTTP on the IO dispatcher and parses it with Gson. It keeps the
 * android entry only when every product's details are fully present, and every failure path
 * collapses to null, so callers need only test for null. isVersionGreater compares two dotted
 * version strings.
 */
package com.calderio.colorful.utils

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

object VersionFetcher {
    /** A system property that, when set, replaces the update server's URL (e.g. for a local server). */
    private const val URL_PROPERTY = "colorful.update.url"
    private const val TIMEOUT_MS = 10_000

    /**
     * Downloads the version list and returns its android part, or null when there is no answer, an
     * HTTP error, a malformed body or a missing field.
     */
    suspend fun fetchAndroidVersions(url: String): AppVersionInfo? = withContext(Dispatchers.IO) {
        try {
            // The property is read on every call and wins over the url argument whenever it is
            // set.
            val connection = URL(System.getProperty(URL_PROPERTY) ?: url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            try {
                // Reading responseCode sends the request and waits for the reply within the
                // timeouts above.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    null
                } else {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    val info: AppVersionInfo? = Gson().fromJson(body, AppVersionResponse::class.java)?.android
                    info?.takeIf { isComplete(it) }
                }
            } finally {
                // Runs on both the null path and the parsed path, releasing the connection.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Covers bad URLs, timeouts, I/O errors and Gson's syntax errors alike.
            null
        }
    }

    // Gson leaves absent fields null whatever Kotlin declares, so each one is checked here.
    private fun isComplete(info: AppVersionInfo): Boolean =
        listOf<AppVersionDetail?>(info.pro, info.lotus_collection, info.magin_lantern, info.pump_lights,
            info.light_play, info.lotus_pixel).all { detail ->
            detail != null && listOf<String?>(detail.version, detail.des, detail.des_en, detail.url).all { it != null }
        }
}

/** Whether dotted version a is greater than b, compared part by part as numbers; missing parts count as 0. */
fun isVersionGreater(a: String, b: String): Boolean {
    val x = a.split('.')
    val y = b.split('.')
    for (i in 0 until maxOf(x.size, y.size)) {
        val p = x.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        val q = y.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
        // The first differing part decides. 1.10 against 1.9 compares 10 with 9 and is greater,
        // while 1.0 against 1 is equal and gives false. A non-numeric part counts as 0.
        if (p != q) return p > q
    }
    return false
}
