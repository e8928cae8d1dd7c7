/*
 * Keeps a user-chosen app locale as a "language" or "language-country" string in a
 * SharedPreferences-backed UpCache. getCustomLocale parses that string and falls back to the first
 * default locale when nothing is stored. setupAppLanguage then makes the locale the process
 * default and returns a new Context built with it. Callers must use the returned Context for the
 * locale to take effect.
 */
package com.galdarix.uhome.upbase.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.data.UpCache;
import com.galdarix.uhome.upbase.data.UpCacheDroid;

import java.util.Locale;

public class LangUtils {

    private static final String CACHE_NAME = "up_base_language_setting.sp";

    private static final String CACHE_KEY_CUSTOM_LOCALE = "custom_locale";

    private static UpCache sCache;

    /**
     * Created lazily under the class lock. The first caller's context opens the prefs file, and
     * later context arguments are not used to open it.
     */
    private static synchronized UpCache getCache(Context context) {
        if (sCache == null) {
            sCache = new UpCacheDroid(context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE));
        }
        return sCache;
    }

    public static Locale getCustomLocale(Context context) {
        UpCache cache = getCache(context);
        String value = cache.getString(CACHE_KEY_CUSTOM_LOCALE, null);
        Locale locale = null;
        if (UpBaseHelper.isNotBlank(value)) {
            // For example, "zh-CN" → Locale("zh", "CN") and "en" → Locale("en"). Any third part is
            // ignored.
            String[] values = value.split("-");
            if (values.length > 1) {
                locale = new Locale(values[0], values[1]);
            } else if (values.length > 0) {
                locale = new Locale(values[0]);
            }
        }
        if (locale == null) {
            locale = getSystemLocale();
        }
        return locale;
    }

    public static void setCustomLocale(Context context, Locale locale) {
        UpCache cache = getCache(context);
        if (locale == null) {
            cache.remove(CACHE_KEY_CUSTOM_LOCALE);
        } else {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // Only language and country are kept, so script and variant are lost on the round
            // trip. A null locale removes the key, and getCustomLocale then follows
            // getSystemLocale.
            String value = UpBaseHelper.isNotBlank(country) ? language + "-" + country : language;
            cache.putString(CACHE_KEY_CUSTOM_LOCALE, value);
        }
    }

    public static Locale getSystemLocale() {
        // After createConfiguration has called LocaleList.setDefault, this returns the app-set
        // locale rather than the device's.
        return LocaleList.getDefault().get(0);
    }

    public static Context setupAppLanguage(Context context) {
        // 初始化语言配置
        return setupAppLanguage(context, getCustomLocale(context));
    }

    public static Context setupAppLanguage(Context context, Locale locale) {
        // 初始化语言配置
        return createConfiguration(context, locale);
    }

    private static Context updateConfiguration(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private static Context createConfiguration(Context context, Locale locale) {
        // Changes the default for the whole process, including number and date formatting outside
        // this context.
        Locale.setDefault(locale);

        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocales(localeList);

        // Only the Context returned here carries the new locales. Resources fetched from the
        // original context are not reconfigured by this call.
        return context.createConfigurationContext(configuration);
    }

}
