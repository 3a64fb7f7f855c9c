/*
 * One product entry: version, Chinese and English notes, download address.
 */
package com.calderio.colorful.utils

data class AppVersionDetail(
        val version: String,
        val des: String,
        val des_en: String,
        val url: String,
)
