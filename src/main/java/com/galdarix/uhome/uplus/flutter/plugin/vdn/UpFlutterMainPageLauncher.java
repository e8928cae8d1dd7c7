/*
 * Routes navigation to the configured Flutter main tabs. getHandledPaths caches the tab list from
 * FlutterBoostInit in urlArray and groups its URLs by scheme. launchPage starts the main activity,
 * then sends the chosen tab and the query parameters to Flutter through a local broadcast.
 * tabIndexFilter reads the cached urlArray, so a launch before getHandledPaths has run always
 * selects tab "0" with no route.
 */
package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.flutter.plugin.vdn.model.TabUrlItemModel;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpFlutterMainPageLauncher implements PageLauncher {

    private List<TabUrlItemModel> urlArray;
    private String tabId;
    private String tabRoute;

    @Override
    public Map<String, List<String>> getHandledPaths() {
        urlArray = FlutterBoostInit.getData().getTabUrlArray();
        return getPaths(urlArray);
    }

    /**
     * 跳入主页面，再通过本地广播把目标 tab 和参数传递给 flutter
     */
    @Override
    public void launchPage(Context context, Page page) {
        String customMainPageName = FlutterBoostInit.getData().getCustomMainPageName();

        VdnPluginLog.logger().warn("UpCommonMainPageLauncher launchPage customMainPageName={}", customMainPageName);
        // An empty configured name selects UpFlutterMainActivity; any other value is used as the
        // class name of the component to start.
        boolean isCustomMain = TextUtils.isEmpty(customMainPageName);

        Intent intent = isCustomMain ?
                new Intent(context, UpFlutterMainActivity.class) :
                new Intent()
                        .setComponent(new ComponentName(context, customMainPageName));

        // NEW_TASK lets a non-Activity context start it, and CLEAR_TOP with SINGLE_TOP hands the
        // intent to an existing main activity instead of stacking another; the page's own flags
        // are added on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(page.getIntentFlag());
        context.startActivity(intent);

        UpFlutterMainPageLauncher$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("launchPage",
                "UpFlutterMainPageLauncher = " + page.getUri().toString());
        UpFlutterMainPageLauncher$_lancet.com_galdarix_uhome_uplog_hook_LogSysTool_error("launchPage",
                "context = " + context.getClass().getName());
        if ("true".equals(page.getUri().getQueryAttribute("close_page_anim"))) {
            // 禁止页面切换动画
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Passing 0 for both animations right after startActivity suppresses the
                // transition, and this only applies when the context is an Activity.
                activity.overridePendingTransition(0, 0);
            }
        }


        try {
            String pageUrl = page.getOriginUrl();
            VdnPluginLog.logger().warn("UpCommonMainPageLauncher launchPage pageUrl={}", pageUrl);
            // This runs after the activity has started, so any exception here or in the broadcast
            // is only logged and the main page still opens.
            tabIndexFilter(pageUrl);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flutter_package_main_jump_tabbar_index", tabId);
            jsonObject.put("flutter_package_main_jump_tabbar_route", tabRoute);

            // 把参数取出来然后转成JSONObject
            Map<String, String> queryParams = page.getUri().getQuery();
            // Query parameters are written after the two tab keys, so a query key with the same
            // name as either one replaces it in the JSON.
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }

            VdnPluginLog.logger().warn("UpCommonMainPageLauncher sendLocalBroadcast ={}", jsonObject);
            FlutterUtil.sendLocalBroadcast(context, "flutter_package_main_jump_tabbar", jsonObject.toString());
        } catch (Exception e) {
            VdnPluginLog.logger().warn("error " + e);
        }
    }


    /**
     * 根据传递过来的url判断是哪个Tab,记录其index和route
     */
    private void tabIndexFilter(String pageUrl) {
        // The defaults are reset first, so a URL that matches no tab sends tab "0" and no route
        // rather than the previous launch's values.
        tabId = "0";
        tabRoute = null;
        if (urlArray == null || urlArray.size() <= 0) {
            return;
        }

        for (TabUrlItemModel itemUrl : urlArray) {
            String tabUrl = itemUrl.getTabUrl();
            if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith(tabUrl)) {
                tabId = itemUrl.getTabIndex();
                tabRoute = tabUrl;
                break;
            }
        }

    }

    private Map<String, List<String>> getPaths(List<TabUrlItemModel> urlItems) {
        if (urlItems == null || urlItems.isEmpty()) {
            return null;
        }
        Map<String, List<String>> paths = new HashMap<>();
        for (TabUrlItemModel urlItem : urlItems) {
            String cscheme = urlItem.getScheme();
            List<String> curpaths = paths.get(cscheme);
            if (curpaths == null) {
                curpaths = new ArrayList<>();
            }
            curpaths.add(urlItem.getTabUrl());
            // Items that share a scheme collect into one list in input order, with duplicates
            // kept; two "http" items give {"http": [url1, url2]}.
            paths.put(cscheme, curpaths);
        }

        return paths;
    }

    private String getMainPart(String origin) {
        if (origin == null) {
            return null;
        }

        Uri uri = Uri.parse(origin);
        StringBuilder sb = new StringBuilder();
        if (Utils.isNotEmptyString(uri.getScheme())) {
            sb.append(uri.getScheme()).append("://");
        }

        if (Utils.isNotEmptyString(uri.getHost())) {
            sb.append(uri.getHost());
        }

        if (Utils.isNotEmptyString(uri.getPath())) {
            sb.append(uri.getPath());
        }

        if (Utils.isNotEmptyString(uri.getFragment())) {
            sb.append("#").append(uri.getFragment());
        }

        return sb.toString();
    }
}
