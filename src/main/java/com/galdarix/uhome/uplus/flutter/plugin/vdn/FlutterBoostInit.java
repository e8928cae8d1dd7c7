package com.galdarix.uhome.uplus.flutter.plugin.vdn;

import android.app.Application;

import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesLauncher;
import com.galdarix.uhome.uplus.flutter.plugin.multi_engines_vdn.MultiEnginesManager;
import com.galdarix.uhome.uplus.flutter.plugin.vdn.model.FlutterModelData;
import com.galdarix.uhome.vdn.VirtualDomain;

/**
 * Sets up the Flutter container at start: reads the "MainPage" config, makes the engine group, and
 * registers the launchers of the main page (its tab URLs) and of every other flutter:// page with
 * the VDN router.
 */
public class FlutterBoostInit {
    private static final String CONFIG_MAIN_PAGE = "MainPage";

    private static FlutterModelData data;

    public static void initFlutterBoost(Application application) {
        FlutterModelData config = UpConfigManager.getInstance().optConfigData(CONFIG_MAIN_PAGE, FlutterModelData.class);
        data = config != null ? config : new FlutterModelData();
        VdnPluginLog.logger().info("initFlutterBoost main page config tabs={}, customMainPageName={}",
                data.getTabUrlArray(), data.getCustomMainPageName());
        MultiEnginesManager.initMultiEngines(application);
        VirtualDomain.Settings settings = VirtualDomain.getInstance().getSettings();
        settings.appendPageLauncher(new MultiEnginesLauncher());
        settings.appendPageLauncher(new UpFlutterMainPageLauncher());
    }

    /**
     * The main page config; empty until initFlutterBoost runs.
     */
    public static FlutterModelData getData() {
        if (data == null) {
            data = new FlutterModelData();
        }
        return data;
    }
}
