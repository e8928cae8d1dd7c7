/*
 * Requests permission groups through PermissionManager on a plain activity and plays the user's
 * and the system's side by hand. Each request shows the manager's explanation dialog or answers at
 * once. Agreeing leads to a system request whose answer systemAnswers feeds to the RxPermissions
 * fragment. Result records what the callback received, so the tests can tell an answer from no
 * answer yet. setUp must run its initializers in order before any request, and the 48-hour limit
 * left by a cancel is relied on within the same test.
 */
package com.galdarix.uhome.uppermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uppermission.config.Limit48hManager;
import com.galdarix.uhome.uppermission.error.PermissionError;
import com.tbruyelle.rxpermissions2.RxPermissionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionManagerTest {

    /**
     * Keeps only the last answer; allowed stays null until onResult runs, which is how a test
     * shows that the callback has not yet fired.
     */
    private static class Result implements PermissionCallBack {
        Boolean allowed;
        List<String> allowedList;
        List<String> deniedList;
        PermissionError error;

        @Override
        public void onResult(boolean isAllowed, List<String> allowed, List<String> disAllowed) {
            this.allowed = isAllowed;
            // The lists are copied, so later changes to the manager's lists cannot alter what the
            // assertions read.
            this.allowedList = new ArrayList<>(allowed);
            this.deniedList = new ArrayList<>(disAllowed);
        }

        @Override
        public void onError(PermissionError error) {
            this.error = error;
        }
    }

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        UpConfigManager.getInstance().init(app);
        PermissionManager.getInstance().initialize(app);
        // The 48-hour limit data is loaded before any request consults it; the second test relies
        // on a cancel being recorded here.
        Limit48hManager.getInstance().initLimitData();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The system answers the pending request the way the user chose in its prompt. */
    private void systemAnswers(String[] asked, String... granted) {
        // The grants go into the shadow first, so any later check by the manager sees the same
        // state the answer reports.
        shadowOf(app).grantPermissions(granted);
        int[] results = new int[asked.length];
        // Results follow the order of asked. For example, asked {CAMERA, COARSE, FINE} with only
        // CAMERA granted gives {GRANTED, DENIED, DENIED}.
        for (int i = 0; i < asked.length; i++) {
            results[i] = Arrays.asList(granted).contains(asked[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // RxPermissions works through a headless fragment found by the tag "RxPermissions"; it
        // exists only after the agree click has started the system request.
        RxPermissionsFragment fragment =
                (RxPermissionsFragment) activity.getFragmentManager().findFragmentByTag("RxPermissions");
        // 42 is passed as the request code that this fragment's result handler accepts.
        fragment.onRequestPermissionsResult(42, asked, results);
        // The callback is posted to the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoGroupsAreListedInTheDialogAndOnlyWhatTheUserAllowsIsGranted() {
        Result result = new Result();
        // Two groups are requested at once, so the dialog uses the shared title and lists one row
        // per group.
        PermissionManager.getInstance().requestPermission(activity, EnumSet.of(Permission.CAMERA, Permission.LOCATION), result);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permissions needed", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Agreeing closes the dialog and starts the system request. LOCATION expands to both the
        // coarse and the fine location permissions.
        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        systemAnswers(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, Manifest.permission.CAMERA);

        // Granting only CAMERA makes the overall answer false and splits the permissions into the
        // two lists in the order they were asked.
        assertFalse(result.allowed);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), result.allowedList);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                result.deniedList);
    }

    @Test
    public void oneGroupShowsItsOwnTextAndIsNotAskedAgainWithin48HoursAfterCancel() {
        Result first = new Result();
        PermissionManager.getInstance().requestPermission(activity, EnumSet.of(Permission.MICROPHONE), first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Microphone", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Cancel answers at once as denied, with no system request, and starts the 48-hour limit
        // for this group.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(first.allowed);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), first.deniedList);

        // The reset clears the recorded dialog, so the null check below proves that no new dialog
        // appeared.
        ShadowDialog.reset();
        Result again = new Result();
        // Within the limit, the default request answers denied straight away, without a dialog.
        PermissionManager.getInstance().requestPermission(activity, EnumSet.of(Permission.MICROPHONE), again);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(again.allowed);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), again.deniedList);

        Result withoutLimit = new Result();
        // The extra false argument bypasses the limit: the dialog shows again and the callback
        // stays silent, so allowed is still null.
        PermissionManager.getInstance().requestPermission(activity, EnumSet.of(Permission.MICROPHONE), withoutLimit, false);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(withoutLimit.allowed);
    }

    @Test
    public void grantedGroupsAnswerAtOnceAndMediaWithStorageIsRefused() {
        // When the group is already granted, the manager answers true without showing a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Result granted = new Result();
        PermissionManager.getInstance().requestPermission(activity, EnumSet.of(Permission.CAMERA), granted);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(granted.allowed);

        Result refused = new Result();
        // MEDIA and STORAGE together are refused through onError with code 10006 rather than
        // through onResult.
        PermissionManager.getInstance().requestPermission(activity, EnumSet.of(Permission.MEDIA, Permission.STORAGE), refused);
        assertEquals(10006, refused.error.getErrorCode());
    }
}
