/*
 * Sends an H5 page from one activity to another through the VirtualDomain and back again. A
 * PageLauncher on the domain's settings handles the detail URL by starting DetailScreen with the
 * page's VDN bundle. goToPageForResult on the caller starts that activity with the params appended
 * to the URL. The test builds DetailScreen from the started intent and sends goBackWithResult
 * there. It then checks that the detail finishes, answers its own page, and delivers its params to
 * the caller's bridge context. One UpVdnModule instance serves both pages.
 */
package com.galdarix.uhome.nebula.vdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.util.VdnHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An H5 page opens another page for a result through the VDN module; the opened page goes back
 * with its result, which reaches the first page's call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpVdnModuleTest {
    /**
     * The only URL the test's launcher claims; the expected started URL is this plus the query.
     */
    private static final String DETAIL = "https://app.vendor.example/nebula/vdn/detail.html";

    /**
     * A public static nested class with an implicit no-argument constructor, so Robolectric can
     * build it from the started intent.
     */
    public static class DetailScreen extends Activity {
    }

    @Test
    public void aPageOpenedForAResultGoesBackWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new PageLauncher() {
            @Override
            public Map<String, List<String>> getHandledPaths() {
                Map<String, List<String>> paths = new HashMap<>();
                paths.put("https", VdnHelper.asList(DETAIL));
                return paths;
            }

            @Override
            public void launchPage(Context context, Page page) {
                Intent intent = new Intent(context, DetailScreen.class);
                // Puts the page's VDN bundle into the intent; VdnHelper.getPageUrl later reads the
                // URL back from this intent.
                VdnHelper.setVdnBundle(intent, page.toVdnBundle());
                context.startActivity(intent);
            }
        });
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UpVdnModule module = new UpVdnModule();
        List<JSONObject> callerAnswers = new ArrayList<>();
        List<JSONObject> detailAnswers = new ArrayList<>();

        JSONObject open = new JSONObject();
        open.put("url", DETAIL);
        // The params become the query string: deviceId=washer-01 gives DETAIL +
        // "?deviceId=washer-01".
        open.put("params", new JSONObject().fluentPut("deviceId", "washer-01"));
        H5BridgeContext callerPage = callerAnswers::add;
        assertTrue(module.handleEvent(new H5Event("goToPageForResult", open, caller), callerPage));

        // The launcher starts the activity through the caller's context, so the shadow records the
        // intent instead of launching anything.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(DETAIL + "?deviceId=washer-01", VdnHelper.getPageUrl(started));
        // Building from the recorded intent gives the detail activity the same VDN bundle the
        // launcher stored.
        Activity detail = Robolectric.buildActivity(DetailScreen.class, started).setup().get();
        JSONObject back = new JSONObject().fluentPut("params", new JSONObject().fluentPut("mode", "eco"));
        H5BridgeContext detailPage = detailAnswers::add;
        // The detail page's own answer goes to detailAnswers, while its params reach callerAnswers
        // as retData.
        assertTrue(module.handleEvent(new H5Event("goBackWithResult", back, detail), detailPage));

        // goBackWithResult finishes the detail activity.
        assertTrue(detail.isFinishing());
        assertEquals("000000", detailAnswers.get(0).getString("retCode"));
        assertEquals("eco", callerAnswers.get(0).getJSONObject("retData").getString("mode"));
    }
}
