/*
 * Saves a list of Wi-Fi entries for each user as a Gson JSON array in NetworkPreference, keyed by
 * the current uHomeUserId. Reads give an empty list when no user or auth data exists, when nothing
 * is stored, or when the JSON is malformed. Saving is read-modify-write: an entry with a matching
 * name is updated in place, otherwise it is appended.
 */
package com.galdarix.uhome.uplus.upnetworkconfigplugin.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkConfigPersistence {

    private NetworkConfigPersistence() {
    }

    private static NetworkConfigPersistence instance;

    public static NetworkConfigPersistence getInstance() {
        if (instance == null) {
            instance = new NetworkConfigPersistence();
        }
        return instance;
    }

    public void setUserWifiInfo(WiFiInfo wifiInfo) {
        // Entries with an empty name are skipped, because name is the only key used to match
        // entries.
        if(TextUtils.isEmpty(wifiInfo.getName())){
            return;
        }
        List<WiFiInfo> localWifiInfoList = getUserWifiInfoList();
        // A match is updated inside localWifiInfoList itself, so the list serialized below carries
        // the change. For example, with stored [A] and a save of A with a new password, the list
        // still holds one entry. Saving B gives two.
        boolean isExist = existUpdateWifiInfo(localWifiInfoList, wifiInfo);
        if (!isExist) {
            localWifiInfoList.add(wifiInfo);
        }
        String infoJson = new Gson().toJson(localWifiInfoList);
        NetworkPreference.Editor networkPreference = NetworkPreference.getInstance();
        // Without a logged-in user nothing is written, and the update is lost.
        if(UpUserDomainInjection.provideUserDomain()!=null && UpUserDomainInjection.provideUserDomain().getAuthData()!=null){
            networkPreference.putString(UpUserDomainInjection.provideUserDomain().getAuthData().getUHomeUserId(), infoJson);
        }
    }

    public WiFiInfo getUserWifiInfo(String wifiName) {
        List<WiFiInfo> localWifiInfoList = getUserWifiInfoList();
        if (localWifiInfoList.isEmpty()) {
            return null;
        }
        for (WiFiInfo wifiInfo : localWifiInfoList) {
            // The match is an exact, case-sensitive name compare, and the first matching entry is
            // returned.
            if (wifiInfo.getName().equals(wifiName)) {
                return wifiInfo;
            }
        }
        return null;
    }

    /**
     * Stops at the first entry with the same name and copies all five fields onto it. Later
     * entries with that name are left as they are.
     */
    public boolean existUpdateWifiInfo(List<WiFiInfo> localWifiInfoList, WiFiInfo wifiInfo) {
        for (WiFiInfo localWifiInfo : localWifiInfoList) {
            if (localWifiInfo.getName().equals(wifiInfo.getName())) {
                localWifiInfo.setName(wifiInfo.getName());
                localWifiInfo.setPassword(wifiInfo.getPassword());
                localWifiInfo.setSecurity(wifiInfo.getSecurity());
                localWifiInfo.setMac(wifiInfo.getMac());
                localWifiInfo.setFrequency(wifiInfo.getFrequency());
                return true;
            }
        }
        return false;
    }

    public List<WiFiInfo> getUserWifiInfoList() {
        List<WiFiInfo> localWifiInfoList;

        if(UpUserDomainInjection.provideUserDomain()!=null && UpUserDomainInjection.provideUserDomain().getAuthData()!=null){
            String uHomeUserId = UpUserDomainInjection.provideUserDomain().getAuthData().getUHomeUserId();
            NetworkPreference.Editor networkPreference = NetworkPreference.getInstance();
            String infoJson = networkPreference.getString(uHomeUserId, "");
            if (TextUtils.isEmpty(infoJson)) {
                return new ArrayList<>();
            }
            try {
                // The TypeToken keeps the generic element type, so Gson builds WiFiInfo objects
                // rather than generic maps.
                localWifiInfoList = new Gson().fromJson(infoJson, new TypeToken<List<WiFiInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                localWifiInfoList = null;
            }
            // A parse error and a null parse result both fall back to a new, empty, mutable list.
            // Callers can therefore always add to the result.
            return localWifiInfoList == null ? new ArrayList<WiFiInfo>() : localWifiInfoList;
        }else {
            return new ArrayList<>();
        }
    }

}
