/*
 * Drives the app's toasts and dialogs inside Robolectric activities and checks what they show and
 * what they hand to their listeners. Each test builds a fresh Activity, shows a widget, finds its
 * views by resource id, clicks them with performClick, and asserts on visibility, text and the
 * calls its listener recorded. Timeouts are moved forward by idling the shadow of the main Looper.
 * The two bottom-dialog tests first load rust_uplus, initialise UpStorageInjection and write
 * app_final_theme, because the left button's colour is checked against that stored value; both
 * write light back at the end.
 */
package com.galdarix.uhome.uplus.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.uplus.upcomponent.R;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    @Test
    public void toastShowsItsMessageAndTheImageToastItsTitleAndText() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // dialogs attached to it can show.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The test never calls show: constructing MToast is enough for getLatestToast to find a
        // toast with Saved in R.id.message.
        new MToast(activity, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());

        // With an icon, the title and the text go into two separate views, message_title and
        // message_value.
        new MToast(activity, android.R.drawable.ic_dialog_info, "Bound", "Washer added");
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("Bound", ((TextView) view.findViewById(R.id.message_title)).getText().toString());
        assertEquals("Washer added", ((TextView) view.findViewById(R.id.message_value)).getText().toString());
    }

    @Test
    public void progressDialogShowsItsMessageAndClosesItselfAfterTheTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MProgressDialog dialog = new MProgressDialog(activity);

        // The message comes from a string resource; the traced timeout is 5 seconds: still showing
        // after 4 seconds of idle time, closed after 6.
        dialog.show(android.R.string.ok, false, 5);

        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(android.R.string.ok), message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());

        // An empty message hides the message view with GONE instead of showing an empty line.
        dialog.show("");
        assertEquals(View.GONE, ((TextView) dialog.findViewById(R.id.message)).getVisibility());
        dialog.dismiss();
    }

    @Test
    public void checkDialogWithForcedCheckAnswersOnlyOnceTheBoxIsTicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCheckDialog dialog = new MCheckDialog(activity);
        List<Boolean> answers = new ArrayList<>();
        dialog.setOnCheckDialogListener(answers::add);
        // The title, button text and forced check are all set after show; the title set this way
        // is read back from alert_dialog_title at the end.
        dialog.show();
        dialog.setTitle("Reset device");
        dialog.setButtonText("OK");
        dialog.setIsNeedForceCheck(true);

        // With forced check on and the box unticked, the right button neither closes the dialog
        // nor reports anything.
        dialog.findViewById(R.id.right_btn).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(answers.isEmpty());

        // Clicking layout_check ticks the box; the next right-button click reports true once and
        // closes the dialog.
        dialog.findViewById(R.id.layout_check).performClick();
        dialog.findViewById(R.id.right_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(true), answers);
        assertEquals("Reset device", ((TextView) dialog.findViewById(R.id.alert_dialog_title)).getText().toString());
    }

    @Test
    public void editAndPermissionCheckDialogsHandTheirInputToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MEditDialog edit = new MEditDialog(activity);
        List<String> names = new ArrayList<>();
        edit.setOnEditDialogClickListener(new UplusDialog.OnEditDialogClickListener() {
            @Override
            public void onPositiveBtnClick(String input) {
                names.add(input);
            }

            @Override
            public void onNegativeBtnClick() {
                names.add("cancelled");
            }
        });
        edit.show();
        // With the field empty, the click hands "" to onPositiveBtnClick but the dialog stays
        // open; after Kitchen is typed, the click hands it over and closes the dialog, giving ["",
        // "Kitchen"].
        edit.findViewById(R.id.right_btn).performClick();
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.edit_cotent)).setText("Kitchen");
        edit.findViewById(R.id.right_btn).performClick();
        assertFalse(edit.isShowing());
        assertEquals(Arrays.asList("", "Kitchen"), names);

        MPermissionCheckDialog check = new MPermissionCheckDialog(activity);
        List<String> choices = new ArrayList<>();
        check.setOnCheckPermissionListener(new UplusDialog.OnCheckPermissionListener() {
            @Override
            public void onLeftBtnClick(boolean isChecked) {
                choices.add("no " + isChecked);
            }

            @Override
            public void onRightBtnClick(boolean isChecked) {
                choices.add("yes " + isChecked);
            }
        });
        check.show();
        check.setDefaultChecked(true);
        // setDefaultChecked(true) after show makes the right button report isChecked as true, so
        // the one recorded choice is yes true; closing is not checked here.
        check.findViewById(R.id.right_btn).performClick();
        assertEquals(Arrays.asList("yes true"), choices);
    }

    @Test
    public void timeWheelRefusesAnEmptyRangeAndReportsAChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UplusTimeWheelDialog dialog = new UplusTimeWheelDialog(activity);
        List<String> ranges = new ArrayList<>();
        // Minutes are joined as plain ints, so zero minutes print as 0, giving 22:0-6:30.
        dialog.setOnTimeRangeListener((sh, sm, eh, em) -> ranges.add(sh + ":" + sm + "-" + eh + ":" + em));
        // Start and end are both 22:00, an empty range: the sure button leaves the sheet open and
        // reports nothing.
        dialog.setDefaultHourAndMinute(22, 0, 22, 0);
        dialog.show();

        // The buttons are looked up on the last dialog Robolectric saw shown; that sheet is
        // fetched once and reused for the second click.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.id_phone_number_pick_sure).performClick();
        assertTrue(sheet.isShowing());
        assertTrue(ranges.isEmpty());

        // Changing the defaults while shown takes effect on the same sheet; an end of 6:30 earlier
        // in the day than the 22:00 start is still accepted.
        dialog.setDefaultHourAndMinute(22, 0, 6, 30);
        sheet.findViewById(R.id.id_phone_number_pick_sure).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(Arrays.asList("22:0-6:30"), ranges);
    }

    @Test
    public void bottomDialogFollowsTheStoredDarkThemeAndReportsTheButtonPressed() {
        Application app = RuntimeEnvironment.getApplication();
        System.loadLibrary("rust_uplus");
        // With false the Rust switch is off; the second argument is passed as the store's
        // password.
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        UpStorageInjection.INSTANCE.getStorage().putStringValue("app_final_theme", "dark");
        // Registered before the activity is built, so ActivityLifecycle receives that activity's
        // callbacks from its creation on.
        app.registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MBottomAlertDialogNew dialog = new MBottomAlertDialogNew(activity);
        List<String> pressed = new ArrayList<>();
        dialog.setOnDoubleBtnClickListener(new UplusDialog.OnDoubleBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                pressed.add("left");
            }

            @Override
            public void onRightBtnClick() {
                pressed.add("right");
            }
        });
        dialog.show();
        dialog.setContent("Log out now?");

        TextView left = dialog.findViewById(R.id.left_btn);
        // With dark stored, the left button text carries the dark colour resource.
        assertEquals(activity.getColor(R.color.upcomponent_btn_left_text_dark), left.getCurrentTextColor());
        assertEquals("Log out now?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The right button closes the dialog and only right is recorded.
        dialog.findViewById(R.id.right_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("right"), pressed);
        // UpStorageInjection is a Kotlin object, so without this write a later test in the same
        // process could read dark.
        UpStorageInjection.INSTANCE.getStorage().putStringValue("app_final_theme", "light");
    }

    @Test
    public void bottomDialogShownAgainFollowsAThemeChange() {
        Application app = RuntimeEnvironment.getApplication();
        System.loadLibrary("rust_uplus");
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        UpStorageInjection.INSTANCE.getStorage().putStringValue("app_final_theme", "light");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBottomAlertDialogNew dialog = new MBottomAlertDialogNew(activity);
        dialog.show();
        dialog.dismiss();
        // Lets the main looper run what the dismiss queued before the dialog is shown a second
        // time.
        shadowOf(Looper.getMainLooper()).idle();

        dialog.show();
        // The theme turns dark only after the second show, yet the left button on screen carries
        // the dark colour, so a shown dialog follows a change of the stored value.
        UpStorageInjection.INSTANCE.getStorage().putStringValue("app_final_theme", "dark");

        TextView left = dialog.findViewById(R.id.left_btn);
        assertEquals(activity.getColor(R.color.upcomponent_btn_left_text_dark), left.getCurrentTextColor());
        dialog.dismiss();
        UpStorageInjection.INSTANCE.getStorage().putStringValue("app_final_theme", "light");
    }
}
