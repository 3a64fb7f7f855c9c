/*
 * Tests only the default locale's language, so Chinese of any region or script counts.
 */
package com.calderio.colorful.utils;

import java.util.Locale;

public class LanguageUtil {
    /** Whether the app runs in Chinese. */
    public static boolean isChnMode() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
