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
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.uplus.upcomponent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    @Test
    public void toastShowsItsMessageAndTheImageToastItsTitleAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new MToast(activity, "Saved");
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());

        new MToast(activity, android.R.drawable.ic_dialog_info, "Bound", "Washer added");
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("Bound", ((TextView) view.findViewById(R.id.message_title)).getText().toString());
        assertEquals("Washer added", ((TextView) view.findViewById(R.id.message_value)).getText().toString());
    }

    @Test
    public void progressDialogShowsItsMessageAndClosesItselfAfterTheTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MProgressDialog dialog = new MProgressDialog(activity);

        dialog.show(android.R.string.ok, false, 5);

        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(android.R.string.ok), message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());

        dialog.show("");
        assertEquals(View.GONE, ((TextView) dialog.findViewById(R.id.message)).getVisibility());
        dialog.dismiss();
    }
}
