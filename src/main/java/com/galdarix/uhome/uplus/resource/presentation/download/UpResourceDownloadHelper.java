/*
 * Sends callers either to a download page for a resource or straight to their target page,
 * depending on whether the resource manager already holds an active copy. The page address carries
 * the resource type and name, plus the target URL in Base64, and a page result comes back in a
 * Bundle keyed by the RET_ARG constants. When an active copy is found, an upgrade check is started
 * afterwards and its outcome is only logged; the injected environment decides which check runs.
 * The remaining static methods rewrite the query parameters of URL strings.
 */
package com.galdarix.uhome.uplus.resource.presentation.download;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.resource.UpResourceListCallback;
import com.galdarix.uhome.uplus.resource.UpResourceManager;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceSelector;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.vdn.PageResultListener;
import com.galdarix.uhome.vdn.VirtualDomain;

import java.util.List;
import java.util.Set;

import static com.galdarix.uhome.uplus.resource.UpResourceLog.logger;

/**
 * The resource download helper class.
 */
public class UpResourceDownloadHelper {

    /**
     * Bundle keys of a page result: a readable info text, the error code's enum name, and the
     * serialized UpResourceInfo.
     */
    public static final String RET_ARG_INFO = "result-extra-info";
    public static final String RET_ARG_CODE = "result-error-code";
    public static final String RET_ARG_DATA = "result-extra-data";

    public static final String KEY_SERVER_RESOURCE_VERSION = "serverResourceVersion";

    public static String createPageUrl(UpResourceInfo info, String targetUrl) {
        return createPageUrl(info.getType(), info.getName(), targetUrl);
    }

    /**
     * Type and name are inserted as given, without URL encoding. A blank target is left out;
     * otherwise its bytes are encoded as URL-safe Base64 with no line breaks, so the value holds
     * no '+', '/' or newline.
     */
    public static String createPageUrl(String resType, String resName, String targetUrl) {
        final String PAGE_URL_FORMAT = "http://uplus.galdarix.com/uplusapp/UpResource/download.html?resInfoType=%s&resInfoName=%s";
        String url = String.format(PAGE_URL_FORMAT, resType, resName);
        if (UpResourceHelper.isNotBlank(targetUrl)) {
            url += ("&targetUrl=" + Base64.encodeToString(targetUrl.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        }
        return url;
    }

    public static void gotoPage(UpResourceInfo info, String targetUrl) {
        gotoPage(info.getType(), info.getName(), targetUrl);
    }

    /**
     * A missing or inactive resource opens the download page, which carries targetUrl along; an
     * active one opens targetUrl directly, and with a blank target nothing opens at all.
     */
    public static void gotoPage(String resType, String resName, String targetUrl) {
        UpResourceInfo info = UpResourceInjection.provideManager().getLatestInfo(
                UpResourceType.fromText(resType), resName);

        if (info == null || !info.isActive()) {
            String url = createPageUrl(resType, resName, targetUrl);
            VirtualDomain.getInstance().goToPage(url);
        } else if (UpResourceHelper.isNotBlank(targetUrl)) {
            VirtualDomain.getInstance().goToPage(targetUrl);
        } else {
            logger().warn("The Target URL is EMPTY, cannot go to page. Abort.");
        }
    }

    public static void gotoPageForResult(UpResourceInfo info, PageResultListener listener) {
        gotoPageForResult(info.getType(), info.getName(), listener);
    }

    public static void gotoPageForResult(String resType, String resName, PageResultListener listener) {
        UpResourceManager manager = UpResourceInjection.provideManager();
        // In gray mode the local lookup is skipped and the download page always opens, so the
        // listener gets its result from that page.
        if (manager.getSettings().isGrayMode()) {
            String url = createPageUrl(resType, resName, null);
            VirtualDomain.getInstance().goToPageForResult(url, listener);
            return;
        }
        UpResourceInfo info = manager.getLatestInfo(UpResourceType.fromText(resType), resName);

        if (info == null || !info.isActive()) {
            String url = createPageUrl(resType, resName, null);
            VirtualDomain.getInstance().goToPageForResult(url, listener);
        } else {
            // The resource is already usable, so the listener is answered at once with SUCCESS and
            // the info, and no page opens; the upgrade check still runs when listener is null.
            if (listener != null) {
                Bundle result = new Bundle();
                result.putString(RET_ARG_CODE, UpResourceResult.ErrorCode.SUCCESS.name());
                result.putString(RET_ARG_INFO, "资源已安装：" + UpResourceHelper.formatTypeName(info));
                result.putSerializable(RET_ARG_DATA, info);
                listener.onPageResult(result);
            }
            checkForUpgrade(info);
        }
    }

    /**
     * Picks the upgrade path by environment: the two SE Asia values refresh the common list by
     * type, and every other value fetches the common resource by type and name. Null info does
     * nothing.
     */
    static void checkForUpgrade(UpResourceInfo info) {
        logger().info("checkForUpgrade: {}", info);
        if (info == null) {
            return;
        }

        UpResourceEnv env = UpResourceInjection.getInstance().getUpResourceEnv();
        switch (env) {
            case SE_ASIA:
            case SE_ASIA_GRAY:
                checkForUpgradeSeAsia(info);
                break;
            default:
                checkForUpgradeChina(info);
                break;
        }
    }

    static void checkForUpgradeChina(UpResourceInfo info) {
        logger().info("checkForUpgradeChina: {}", info);
        if (info == null) {
            return;

        }

        // Picks from the server's normal list the first entry whose type and name both match info,
        // whatever its version; returns null when the list is null or nothing matches.
        UpResourceSelector selector = normalResList -> {
            if (normalResList != null) {
                for (UpResourceInfo normalInfo: normalResList) {
                    if (UpResourceHelper.equals(normalInfo.getType(), info.getType())
                            && UpResourceHelper.equals(normalInfo.getName(), info.getName())) {
                        return normalInfo;
                    }
                }
            }
            return null;
        };

        UpResourceType type = UpResourceType.fromText(info.getType());

        UpResourceInjection.provideManager().getCommonResource(type, info.getName(), selector,
                new UpResourceCallback() {
                    // Prompts are resumed at once so the check runs without asking the user; the
                    // result and the progress are only logged.
                    @Override
                    public void onPrompt(UpResourcePrompter.PromptAction action) {
                        logger().info("checkForUpgradeChina.onPrompt: {}", action);
                        action.resume();
                    }

                    @Override
                    public void onResult(UpResourceResult<UpResourceInfo> result) {
                        logger().info("checkForUpgradeChina.onResult: {}", result);
                    }
                },
                (resInfo, procName, progress) -> logger().info(
                        "checkForUpgradeChina.onProgressChanged: {}@{} for {}",
                        procName, progress, resInfo));
    }

    static void checkForUpgradeSeAsia(UpResourceInfo info) {
        logger().info("checkForUpgradeSeAsia: {}", info);
        if (info == null) {
            return;
        }

        UpResourceType type = UpResourceType.fromText(info.getType());
        // The condition holds only the type, so the common list for the whole type is refreshed,
        // not just this resource's name.
        UpResourceCondition condition = new UpResourceCondition(type, null);

        UpResourceInjection.provideManager()
                .updateCommonResList(condition, new UpResourceListCallback() {
                    @Override
                    public void onResult(UpResourceResult<List<UpResourceInfo>> result) {
                        logger().info("checkForUpgradeSeAsia.onResult: {}", result);
                    }
                });
    }

    /**
     * Rebuilds the query with the key's value replaced and the other parameters kept; a parameter
     * repeated in the URL comes out once, with its first value. An empty key or value, or any
     * exception while parsing, returns url unchanged. Example: setting a to 9 in x?a=1&b=2 gives
     * x?a=9&b=2.
     */
    public static String replaceUrlParameter(String url, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Set<String> uriParameters = uri.getQueryParameterNames();

            final Builder builder = uri.buildUpon().clearQuery();
            for (String paramName : uriParameters) {
                if (paramName.equals(key)) {
                    builder.appendQueryParameter(paramName, value);
                } else {
                    builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName));
                }
            }
            String result = builder.build().toString();
            logger().info("replaceUrlParameter key=" + key + " value=" + value + " newUrl=" + result);
            return result;
        } catch (Exception e) {
            logger().error("replaceUrlParameter exception:" + e.getMessage());
        }
        return url;
    }

    /**
     * True only when url and param are both non-empty and param appears as a query name, even one
     * with an empty value.
     */
    public static boolean isContainsQueryParam(String url, String param) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Set<String> uriParam = uri.getQueryParameterNames();
        return uriParam.contains(param);
    }

    /**
     * Adds key=value after the existing query without checking for the key, so a key that is
     * already present ends up twice.
     */
    public static String appendUrlQueryParameter(String url, String key, String value) {
        Uri uri = Uri.parse(url);
        final Builder builder = uri.buildUpon();
        builder.appendQueryParameter(key, value);
        String result = builder.toString();

        return result;
    }

    /**
     * Replaces the value when the key is present and appends it otherwise. Because
     * replaceUrlParameter ignores empty values, an empty value leaves a present key as it was but
     * is still appended when the key is absent.
     */
    public static String appendOrReplaceQueryParameter(String url, String key, String value) {
        String finalUrl = url;
        if (isContainsQueryParam(url, key)) {
            finalUrl = replaceUrlParameter(url, key, value);
        } else {
            finalUrl = appendUrlQueryParameter(url, key, value);
        }
        logger().info("appendOrReplaceQueryParameter final url:" + finalUrl);

        return finalUrl;
    }
}
