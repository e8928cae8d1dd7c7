package com.galdarix.uhome.uplus.seasia.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The countries the app serves. A country is named by its telephone country code ("91" India,
 * "66" Thailand, ...), which the app stores under "sea_country_code" and the user centre returns
 * as the user's zone.
 */
public class CountryUtil {

    public static final CountryInfo[] COUNTRY_INFO_ARRAY = {
            new CountryInfo("880", "BD", false),
            new CountryInfo("855", "KH", false),
            new CountryInfo("91", "IN", false),
            new CountryInfo("62", "ID", true),
            new CountryInfo("856", "LA", false),
            new CountryInfo("60", "MY", false),
            new CountryInfo("95", "MM", false),
            new CountryInfo("977", "NP", false),
            new CountryInfo("92", "PK", false),
            new CountryInfo("63", "PH", false),
            new CountryInfo("65", "SG", false),
            new CountryInfo("94", "LK", false),
            new CountryInfo("66", "TH", false),
            new CountryInfo("84", "VN", true),
    };

    private static volatile ArrayList<String> countryNameList;

    public static String getCountryCode() {
        return UpStorageInjection.INSTANCE.getStorage().getStringValue(LocalManageUtil.SEA_COUNTRY_CODE, "");
    }

    public static void setCountryCode(String countryCode) {
        UpStorageInjection.INSTANCE.getStorage().putStringValue(LocalManageUtil.SEA_COUNTRY_CODE, countryCode);
    }

    /**
     * The ISO 3166 code of a country code, "" when the code is not one of the app's countries.
     */
    public static String getCountryCodeIso(String countryCode) {
        CountryInfo info = find(countryCode);
        return info == null ? "" : info.getIso();
    }

    /**
     * The country's name in the app's language, "" when the code is not one of the app's
     * countries.
     */
    public static String getCountryName(String countryCode) {
        int index = getIndex(countryCode);
        return index < 0 ? "" : getCountryNameList().get(index);
    }

    /**
     * The names in the order of COUNTRY_INFO_ARRAY, in the app's language.
     */
    public static ArrayList<String> getCountryNameList() {
        if (countryNameList == null) {
            updateCountryNameList();
        }
        return new ArrayList<>(countryNameList);
    }

    /**
     * Names the countries again in the app's current language.
     */
    public static void updateCountryNameList() {
        Locale locale = new Locale(LocalManageUtil.getCurrentLanguage(LocalManageUtil.SUPPORT_LAN_EN));
        ArrayList<String> names = new ArrayList<>();
        for (CountryInfo info : COUNTRY_INFO_ARRAY) {
            names.add(new Locale("", info.getIso()).getDisplayCountry(locale));
        }
        countryNameList = names;
    }

    /**
     * The country of the SIM card's network, else of the system's region, when the app serves it;
     * else "".
     */
    public static String getDefaultCountryCode(Context context) {
        String iso = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            iso = telephonyManager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso) || findByIso(iso) == null) {
            iso = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        CountryInfo info = findByIso(iso);
        return info == null ? "" : info.getCode();
    }

    /**
     * The position of the code in COUNTRY_INFO_ARRAY, -1 when absent.
     */
    public static int getIndex(String countryCode) {
        for (int i = 0; i < COUNTRY_INFO_ARRAY.length; i++) {
            if (COUNTRY_INFO_ARRAY[i].getCode().equals(countryCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Countries whose users first accept their data rules on the login page's data-rule view.
     */
    public static boolean isAdditionalCountryCode(String countryCode) {
        CountryInfo info = find(countryCode);
        return info != null && info.isAdditional();
    }

    /**
     * The identify of the signed-in user's auth data, "" when nobody is signed in.
     */
    public static String getIdentify() {
        AuthData authData = getAuthData();
        return authData == null || authData.getIdentify() == null ? "" : authData.getIdentify();
    }

    /**
     * The zone (a country code) of the signed-in user's auth data, "" when nobody is signed in.
     */
    public static String getZoneInfo() {
        AuthData authData = getAuthData();
        return authData == null || authData.getZoneInfo() == null ? "" : authData.getZoneInfo();
    }

    private static AuthData getAuthData() {
        if (!UpUserDomainInjection.isInitialized() || UpUserDomainInjection.provideUserDomain() == null) {
            return null;
        }
        return UpUserDomainInjection.provideUserDomain().getAuthData();
    }

    private static CountryInfo find(String countryCode) {
        int index = getIndex(countryCode);
        return index < 0 ? null : COUNTRY_INFO_ARRAY[index];
    }

    private static CountryInfo findByIso(String iso) {
        for (CountryInfo info : COUNTRY_INFO_ARRAY) {
            if (info.getIso().equalsIgnoreCase(iso)) {
                return info;
            }
        }
        return null;
    }

    public static class CountryInfo {
        private final String code;
        private final String iso;
        private final boolean additional;

        CountryInfo(String code, String iso, boolean additional) {
            this.code = code;
            this.iso = iso;
            this.additional = additional;
        }

        public String getCode() {
            return code;
        }

        public String getIso() {
            return iso;
        }

        public boolean isAdditional() {
            return additional;
        }
    }
}
