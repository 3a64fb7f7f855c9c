/*
 * Holds one AppVersionDetail per product; CheckVersionActivity reads only lotus_collection.
 */
package com.calderio.colorful.utils

data class AppVersionInfo(
        val pro: AppVersionDetail,
        val lotus_collection: AppVersionDetail,
        val magin_lantern: AppVersionDetail,
        val pump_lights: AppVersionDetail,
        val light_play: AppVersionDetail,
        val lotus_pixel: AppVersionDetail
)
