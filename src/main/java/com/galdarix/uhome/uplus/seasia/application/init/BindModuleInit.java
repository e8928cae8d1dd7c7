/*
 * Startup task that reads the "Bind" function toggle from UpConfigManager and turns its
 * scan-display country-code list into one comma-joined string. That string is stored through
 * CommonUtil, and then the bind domain and bind client are initialized with the application. A
 * missing toggle, a null parse result or any exception stores an empty string instead, so the
 * stored codes are reset rather than left unset.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.bind.BindDomainKt;
import com.galdarix.uhome.uplus.bind.asia.BindClientKt;
import com.galdarix.uhome.uplus.seasia.application.entity.BindToggle;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.utils.CommonUtil;

import java.util.List;

public class BindModuleInit extends Task {

    public static final String TASK_NAME = "BindModuleInit";

    private Application application;

    public BindModuleInit(Context context) {
        super(TASK_NAME);
        // The cast throws ClassCastException unless the given context is the Application object
        // itself.
        this.application = (Application) context;
    }

    @Override
    protected void run(String picoTaskname) {
        // Runs before the two initialize calls, so the country codes are already stored when bind
        // domain and client start.
        updateBindShowScanCountryCodeList();
        BindDomainKt.initialize(application);
        BindClientKt.initialize(application);
    }

    private void updateBindShowScanCountryCodeList() {
        Object functionToggleObj = UpConfigManager.getInstance().optFunctionToggle("Bind");

        if (functionToggleObj == null) {
            Log.logger().debug("BindModuleInit functionToggle is null!");
            CommonUtil.setBindShowScanCountryCodes("");
            return;
        }

        try {
            Gson gson = new Gson();
            // The toggle is parsed from its toString text, so that text must be JSON whose keys
            // match BindToggle's field names; malformed text throws and ends in the catch below.
            BindToggle bindToggle = gson.fromJson(functionToggleObj.toString(), BindToggle.class);
            // Gson returns null for empty input, which is handled the same way as a missing
            // toggle.
            if (bindToggle == null) {
                CommonUtil.setBindShowScanCountryCodes("");
                return;
            }

            String bindShowScanCountryCodeList = handleBindShowScanCountryCodeList(bindToggle.bindShowScanCountryCodeList);

            Log.logger().debug("BindModuleInit bindShowScanCountryCodeList=" + bindShowScanCountryCodeList);
            CommonUtil.setBindShowScanCountryCodes(bindShowScanCountryCodeList);
        } catch (Exception e) {
            Log.logger().error("BindModuleInit exception: {}", e);
            CommonUtil.setBindShowScanCountryCodes("");
        }
    }

    /**
     * Joins the non-empty codes with commas and skips null or empty entries: for ["TH", "", "VN"]
     * the builder holds "TH,VN," and the trailing comma is cut, giving "TH,VN". A null list, an
     * empty list or one with only empty entries gives "".
     */
    private String handleBindShowScanCountryCodeList(List<String> countryCodeList) {
        if (countryCodeList == null || countryCodeList.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String countryCode : countryCodeList) {
            if (TextUtils.isEmpty(countryCode)) {
                continue;
            }

            builder.append(countryCode).append(",");
        }

        // Needed because the builder stays empty when every entry was skipped, and
        // deleteCharAt(-1) would then throw.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
