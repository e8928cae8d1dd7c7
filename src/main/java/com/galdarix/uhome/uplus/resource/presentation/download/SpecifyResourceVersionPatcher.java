/*
 * Intercepts navigation to an mpaas page that lacks serverResourceVersion while test data is on,
 * and starts a version picker activity instead. The original URL goes to the picker Base64-encoded
 * in the page parameters. isNeedPatch decides whether to redirect and patch carries it out. The
 * static getUpResourceInfoList supplies the server's versions, falling back from device search to
 * normal search.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.vdn.autopatch.LogicPatch;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.navigator.PageUri;
import com.galdarix.uhome.vdn.util.VdnHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * With resource test data on, an mpaas page opened without a chosen version
 * (serverResourceVersion) goes to SpecifyResourceVersionActivity first, which lists the server's
 * versions of the package and opens the page with the chosen one.
 */
public class SpecifyResourceVersionPatcher implements LogicPatch {

    /**
     * The activity is resolved by name through setClassName, so a wrong string shows up only as
     * the startActivity exception that patch logs.
     */
    private static final String PICKER_ACTIVITY =
            "com.galdarix.uhome.uplus.resource.presentation.download.SpecifyResourceVersionActivity";

    private static final SpecifyResourceVersionPatcher INSTANCE = new SpecifyResourceVersionPatcher();

    public static SpecifyResourceVersionPatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "SpecifyResourceVersionPatcher";
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isNeedPatch(Page page) {
        if (page == null || !UpResourceInjection.isTestDataEnabled()) {
            return false;
        }
        PageUri uri = page.getUri();
        // A page that already carries serverResourceVersion passes through, as does any scheme
        // that does not parse to MPAAS.
        return UpResourceType.MPAAS == UpResourceType.fromText(uri.getScheme())
                && uri.getQueryAttribute("serverResourceVersion") == null;
    }

    @Override
    public boolean patch(Page page) {
        String url = page.getUri().toString();
        Bundle vdnBundle = page.toVdnBundle();
        Bundle parameter = new Bundle();
        // URL_SAFE Base64 sends the whole URL, query included, as one token, so a query such as
        // '?a=b' does not mix with the page parameters; getBytes uses the platform charset, which
        // is UTF-8 on Android.
        parameter.putString("targetUrl", Base64.encodeToString(url.getBytes(), Base64.URL_SAFE));
        // putBundle replaces any page parameter that vdnBundle already held, so targetUrl is the
        // only entry there.
        vdnBundle.putBundle(Page.KEY_PAGE_PARAMETER, parameter);
        Context context = AppContext.getContext();
        Intent intent = new Intent();
        intent.setClassName(context, PICKER_ACTIVITY);
        // NEW_TASK lets startActivity work when the context from AppContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VdnHelper.setVdnBundle(intent, vdnBundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UpResourceLog.logger().error("SpecifyResourceVersionPatcher cannot open the version picker: " + e.getMessage());
            // Returns true only when the picker could not be started, and false once it has been
            // started.
            return true;
        }
        return false;
    }

    @Override
    public void removeTrigger(Page page) {
    }

    /**
     * The server's list of the package: with test data, a device resource is matched on the
     * device's attributes in the URL first, then by type and name; without test data only the
     * latest known version.
     */
    public static List<UpResourceInfo> getUpResourceInfoList(String url, UpResourceType type, String name,
                                                             boolean isDeviceResource) {
        List<UpResourceInfo> list = null;
        try {
            if (!UpResourceInjection.isTestDataEnabled()) {
                // Without test data the result holds at most one entry, the latest info for the
                // type and name, and is empty when none is found.
                UpResourceInfo info = UpResourceInjection.provideManager().getLatestInfo(type, name);
                return info != null ? Collections.singletonList(info) : new ArrayList<>();
            }
            if (isDeviceResource) {
                // The device attributes come from the URL's model, typeid, prodNo, deviceType and
                // deviceNetType queries, and the condition always uses MPAAS rather than the type
                // argument.
                PageUri uri = PageUri.create(url);
                UpResourceCondition.DeviceCondition condition = new UpResourceCondition.DeviceCondition(
                        UpResourceType.MPAAS, uri.getQueryAttribute("model"), uri.getQueryAttribute("typeid"),
                        uri.getQueryAttribute("prodNo"), uri.getQueryAttribute("deviceType"),
                        uri.getQueryAttribute("deviceNetType"));
                list = UpResourceInjection.provideManager().searchDeviceResList(condition);
            }
            // A null or empty device result, or a resource that is not a device one, goes to the
            // normal search by type and name.
            if (list == null || list.isEmpty()) {
                list = UpResourceInjection.provideManager().searchNormalResList(type, name);
            }
        } catch (Exception e) {
            UpResourceLog.logger().error("getUpResourceInfoList Exception=" + e.getMessage());
        }
        return list != null ? list : new ArrayList<>();
    }
}
