/*
 * Decides the locale the app runs in and applies it. A language the user chose in storage wins;
 * otherwise the system locale captured by saveSystemCurrentLanguage maps to a supported language,
 * falling back to English, and Traditional Chinese from either path becomes the zh-TW locale.
 * setLocal returns a new context for the caller to use, while setApplicationLanguage changes the
 * application's resources in place; both also set the default Locale.
 */
package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galdarix.uhome.uplanguage.UpLanguageInjection;
import com.galdarix.uhome.uplanguage.data.SupportLanguage;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.util.List;
import java.util.Locale;

public class LocalManageUtil {

    /**
     * Stays English until saveSystemCurrentLanguage runs, so earlier lookups map from English.
     */
    private static Locale systemCurrentLocale = Locale.ENGLISH;//当前系统语言

    public static final String SUPPORT_LAN_EN = "en";
    private static final String SUPPORT_LAN_ZH = "zh";
    private static final String SUPPORT_LAN_ZH_HANT = "zh-Hant";//繁体中文
    private static final String SUPPORT_LAN_ZH_TW = "zh-TW";//繁体中文-台湾
    private static final String SUPPORT_LAN_ZH_HK = "zh-HK";//繁体中文 - 香港
    private static final String SUPPORT_LAN_ZH_MO = "zh-MO";//繁体中文-澳门
    private static final String SUPPORT_LAN_IN = "in";
    private static final String SUPPORT_LAN_ID = "id";

    private static final String SUPPORT_REGION_TW = "TW";//台湾


    public static final String USER_SETTED_LAN = "user_setted_lan_key";//用户设置的语言

    public static final String CURRENT_LAN = "app_current_lan_key";//当前语言

    public static final String SEA_COUNTRY_CODE = "sea_country_code";

    private static Locale getSystemLanguage() {
        // Index 0 is the user's top-priority system locale.
        return LocaleList.getDefault().get(0);
    }

    /**
     * 获取并保存系统当前的语言
     */
    public static void saveSystemCurrentLanguage() {
        systemCurrentLocale = getSystemLanguage();
    }

    /**
     * 设置语言
     */
    public static Context setLocal(Context context) {

        Locale targetLocale = getCorrectLocale();
        return updateResources(context, targetLocale);
    }

    /**
     * Returns a new configuration context and leaves the passed context's resources unchanged, so
     * callers must use the returned one.
     */
    private static Context updateResources(Context context, Locale locale) {
        //实际是取决于资源文件夹values-..下的string.xml文件
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        context = context.createConfigurationContext(config);
        return context;
    }

    public static void setApplicationLanguage(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        Locale targetLocale = getCorrectLocale();

        // Sets both the single-locale field and the locale list so the configuration reads the
        // same through either.
        config.locale = targetLocale;

        LocaleList localeList = new LocaleList(targetLocale);
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);

        context.getApplicationContext().createConfigurationContext(config);

        Locale.setDefault(targetLocale);
        // updateConfiguration changes the application Resources in place, which is what makes the
        // language visible through the application context.
        resources.updateConfiguration(config, dm);
    }

    /**
     * Examples: stored "zh-Hant" gives Locale zh_TW, stored "th" gives Locale th, and an empty
     * setting follows the system path.
     */
    private static Locale getCorrectLocale(){
        String userLanguage = getUserSettedLanguage();//查询用户设置的语言
        if (!TextUtils.isEmpty(userLanguage)) {
            if (SUPPORT_LAN_ZH_HANT.equals(userLanguage)) {
                return new Locale(SUPPORT_LAN_ZH, SUPPORT_REGION_TW);
            } else {
                return new Locale(userLanguage, "");
            }
        } else {//跟随系统
            String sysLanguage = getCorrectSysLanguage();
            if (SUPPORT_LAN_ZH_HANT.equals(sysLanguage)) {
                return new Locale(SUPPORT_LAN_ZH, SUPPORT_REGION_TW);
            } else {
                return new Locale(sysLanguage, "");
            }
        }
    }

    /**
     * Java may report Indonesian under the old code in, so it becomes id. Chinese whose tag
     * contains Hant, TW, HK or MO becomes zh-Hant: zh-Hant-HK matches. Any other language is kept
     * only if the language module lists it; vi, if not listed, gives en.
     */
    private static String getCorrectSysLanguage() {
        String language = systemCurrentLocale.getLanguage();

        if (SUPPORT_LAN_IN.equals(language)) {
            return SUPPORT_LAN_ID;
        }

        if (SUPPORT_LAN_ZH.equals(language)
                && (systemCurrentLocale.toLanguageTag().contains(SUPPORT_LAN_ZH_HANT)
                || systemCurrentLocale.toLanguageTag().contains(SUPPORT_LAN_ZH_TW)
                || systemCurrentLocale.toLanguageTag().contains(SUPPORT_LAN_ZH_HK)
                || systemCurrentLocale.toLanguageTag().contains(SUPPORT_LAN_ZH_MO))) {
            return SUPPORT_LAN_ZH_HANT;
        }

        boolean isSupport = false;
        List<SupportLanguage> supportLanguages = UpLanguageInjection.INSTANCE.localizationSupport();
        // A null or empty support list leaves isSupport false, so the result is en.
        if (supportLanguages != null && !supportLanguages.isEmpty()) {
            for (SupportLanguage supportLanguage: supportLanguages) {
                if (language.equals(supportLanguage.getLangId())) {
                    isSupport = true;
                    break;
                }
            }
        }

        if (!isSupport) {
            return SUPPORT_LAN_EN;
        }

        return language;
    }

    private static String getUserSettedLanguage() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue(USER_SETTED_LAN, "");
    }

    /**
     * Reads the language last stored under CURRENT_LAN without computing it; the unset case gives
     * an empty string, or defaultLan in the overload below.
     */
    public static String getCurrentLanguage() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue(CURRENT_LAN, "");
    }

    public static String getCurrentLanguage(String defaultLan) {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue(CURRENT_LAN, defaultLan);
    }

    /**
     * True only for country codes 66 and 92; the code is logged through
     * LocalManageUtilLancet.logInfo.
     */
    public static boolean isNeedInitUpCrash(){
        String countryCode = CountryUtil.getCountryCode();
        LocalManageUtilLancet.logInfo("UpCrash", "isNeedInitUpCrash " + SEA_COUNTRY_CODE + "=" + countryCode);
        if ("66".equals(countryCode) || "92".equals(countryCode)) {
            return true;
        }
        return false;
    }

}
