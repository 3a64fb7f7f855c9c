package com.calderio.colorful.utils

// SKELETON: to be written (version check issue).
object VersionFetcher {
    suspend fun fetchAndroidVersions(url: String): AppVersionInfo? = null
}

fun isVersionGreater(a: String, b: String): Boolean = false
