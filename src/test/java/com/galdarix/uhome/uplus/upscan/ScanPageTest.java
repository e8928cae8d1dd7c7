/*
 * Under Robolectric, the app context, common storage and scan module are initialized and the
 * camera permission is granted before anything is opened. The virtual domain then opens the scan
 * page URL. The intent it starts is checked for its target and extras, then replayed into a real
 * UpZcodeActivity. Once the main looper drains, that activity is checked for which of its two
 * views it shows.
 */
package com.galdarix.uhome.uplus.upscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.upscan.upzcode.UpZcodeActivity;
import com.galdarix.uhome.vdn.VirtualDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The code scanner, opened by the scan page URL that UpScanInjectionKt.initialize registers: the
 * URL's scan rules reach the scanner, which opens its viewfinder once the camera is allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanPageTest {

    @Test
    public void scanPageUrlOpensTheScannerWithItsRules() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        UpScanInjectionKt.initialize(app);
        // The permission is granted before the scanner is built, so the scanner takes the path
        // that shows the aperture view rather than the camera tips layout.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A set-up activity is needed because the started intent is read back through an
        // activity's shadow; Robolectric records the start but does not launch the target.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // The query parameter scanRules=oid is what must come back as the scanRules extra below.
        VirtualDomain.getInstance().goToPage("https://app.vendor.example/uplusapp/scan/scanpage.html?scanRules=oid");
        Intent page = shadowOf(caller).getNextStartedActivity();
        assertEquals(UpZcodeActivity.class.getName(), page.getComponent().getClassName());
        // The route sets the scan type extra as the string "1", not an int, so getStringExtra is
        // the right reader.
        assertEquals("1", page.getStringExtra("scanType"));
        assertEquals("oid", page.getStringExtra("scanRules"));

        // The recorded intent is replayed here, so the scanner sees exactly the extras the route
        // produced.
        UpZcodeActivity scanner = Robolectric.buildActivity(UpZcodeActivity.class, page).setup().get();
        // Idling runs work the activity posted to the main looper during setup, such as its
        // permission check, before the visibility checks read the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.apertureView).getVisibility());
        assertEquals(View.GONE, scanner.findViewById(R.id.layout_permission_camera_tips).getVisibility());
    }
}
