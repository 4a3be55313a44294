/*
 * All three read the locale of the context's current configuration, so they follow whatever
 * configuration the resources carry.
 */
package cn.garretix.sightplus.general.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The device language: isZh for any Chinese, language 0 for simplified and 1 for traditional
 * Chinese (Taiwan, Hong Kong, Macau, or the Hant script), getLanguage the ISO language code.
 */
public class LanguageUtils {

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isZh(Context context) {
        return "zh".equals(locale(context).getLanguage());
    }

    public static int language(Context context) {
        Locale locale = locale(context);
        String country = locale.getCountry();
        // Only script and country are checked, not the language: zh_TW gives 1, zh_CN gives 0, and
        // any locale with country HK gives 1.
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return 1;
        }
        return 0;
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }
}
