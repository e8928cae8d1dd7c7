/*
 * Decides whether device binding should use the H5 flow by checking the current country code
 * against a list read from the remote "Bind" function toggle, then stores that answer through
 * CommonUtil. The toggle is parsed lazily on the first check and cached in the singleton. A
 * missing or unparsable toggle leaves the cache empty, so later calls try again, and in those
 * cases the answer is false.
 */
package com.galdarix.uhome.uplus.seasia.features.abtest;

import com.google.gson.Gson;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.seasia.application.entity.BindToggle;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;

import java.util.List;

/**
 * 绑定开关管理
 * 功能：可控制哪些国家走H5绑定流程
 */
public class BindSwitchManager {
    private static final String TAG = "BindSwitchManager";

    /**
     * Cache for the parsed toggle. It stays null until a parse succeeds, and once set it is never
     * reloaded for the life of the process.
     */
    private BindToggle toggle = null;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class Singleton {
        static final BindSwitchManager INSTANCE = new BindSwitchManager();
    }

    private BindSwitchManager() {

    }

    public static BindSwitchManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void updateNeedSwitchUrlStatus() {
        boolean needSwitchUrl = needSwitchUrl();
        Log.logger().debug(TAG + " updateNeedSwitchUrlStatus=" + needSwitchUrl);
        CommonUtil.setBindUseH5(needSwitchUrl);
    }

    public boolean needSwitchUrl() {
        initBindToggle();
        if(toggle == null){
            com.galdarix.uhome.uplus.log.Log.logger().debug(TAG + " toggle is null!");
            return false;
        }
        com.galdarix.uhome.uplus.log.Log.logger().debug(TAG + " toggle=" + toggle);
        List<String> bindUseH5CountryCodeList = toggle.bindUseH5CountryCodeList;
        if(bindUseH5CountryCodeList == null || bindUseH5CountryCodeList.isEmpty()){
            com.galdarix.uhome.uplus.log.Log.logger().debug(TAG + " bindUseH5CountryCodeList is null!");
            return false;
        }
        // This is an exact string match. For example, with the list ["TH", "VN"], a country code
        // of "TH" gives true and "th" gives false.
        return bindUseH5CountryCodeList.contains(CountryUtil.getCountryCode());
    }

    private void initBindToggle(){
        if(toggle != null){
            return;
        }
        Object functionToggle = UpConfigManager.getInstance().optFunctionToggle("Bind");
        if(functionToggle == null){
            com.galdarix.uhome.uplus.log.Log.logger().debug(TAG + " functionToggle is null!");
            return;
        }
        try{
            // The toggle object is passed through toString, so its string form must be JSON
            // matching BindToggle. A parse failure is only logged and leaves toggle null.
            toggle = new Gson().fromJson(functionToggle.toString(), BindToggle.class);
        }catch (Exception e){
            com.galdarix.uhome.uplus.log.Log.logger().error(TAG + " exception: {}", e);
        }
    }

}
