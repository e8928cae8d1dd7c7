/*
 * A dialog-type push message is built from one JSON string, shown over a resumed Robolectric
 * activity, and its right button is clicked. The click flows through the dialog's listener, which
 * records the callId and passes it to a MessageDisplayParser. The expected results are a page
 * launched through the launcher appended to the shared VirtualDomain settings and a call to the
 * handler set on the Settings singleton. Each side effect lands in its own list, and the lists are
 * read only after the main looper is idled, so that work posted by the click has run.
 */
package com.galdarix.uhome.pushui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.galdarix.uhome.pushui.R;
import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.uplus.util.ActivityLifecycle;
import com.galdarix.uhome.uppush.Settings;
import com.galdarix.uhome.uppush.data.PushData;
import com.galdarix.uhome.uppush.model.UpPushMessage;
import com.galdarix.uhome.uppush.trace.PushMessageHandleInterface;
import com.galdarix.uhome.vdn.VirtualDomain;
import com.galdarix.uhome.vdn.launcher.PageLauncher;
import com.galdarix.uhome.vdn.navigator.Page;
import com.galdarix.uhome.vdn.util.VdnHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog message is shown with its title, text and buttons; a button runs its page and tells
 * the app's message handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushDialogTest {

    /**
     * The same URL is the extData page for callId 2 and the only path the launcher claims under
     * the "https" scheme, so finding it in opened shows that the parser used the clicked button's
     * page.
     */
    private static final String PAGE = "https://home.example/uplussea/device/detail.html";
    /**
     * showType 3 with a title, content and two buttons: callId 1 ("Later") has no entry in
     * extData.pages, and callId 2 ("View") maps to PAGE; the string feeds both UpPushMessage.build
     * and PushData.
     */
    private static final String MESSAGE = "{\"msgId\":\"m7\",\"msgName\":\"DEVICE_ALARM\",\"businessType\":2,"
            + "\"timestamp\":\"1700000000000\",\"body\":{\"view\":{\"showType\":3,\"title\":\"Washer\","
            + "\"content\":\"Washing done\",\"btns\":[{\"callId\":1,\"text\":\"Later\"},{\"callId\":2,\"text\":\"View\"}]},"
            + "\"extData\":{\"pages\":[{\"callId\":2,\"url\":\"" + PAGE + "\"}]}}}";

    @Test
    public void aDialogMessageIsShownAndItsButtonOpensThePage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        // Registered before the activity is built, so the lifecycle callbacks see that activity
        // created and resumed.
        app.registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
        List<String> opened = new ArrayList<>();
        // Appended to the process-wide VirtualDomain settings, and not removed by this test; it
        // records the URI instead of starting anything.
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new PageLauncher() {
            @Override
            public Map<String, List<String>> getHandledPaths() {
                Map<String, List<String>> paths = new HashMap<>();
                paths.put("https", VdnHelper.asList(PAGE));
                return paths;
            }

            @Override
            public void launchPage(Context context, Page page) {
                opened.add(page.getUri().toString());
            }
        });
        List<Integer> handled = new ArrayList<>();
        // Only onDialogButtonClick records anything, so handled counts the button reports that
        // reach the app's handler.
        Settings.getInstance().setPushMessageHandler(new PushMessageHandleInterface() {
            @Override
            public void onReceiveMessage() {
            }

            @Override
            public void onDialogButtonClick(UpPushMessage msg, int callId) {
                handled.add(callId);
            }

            @Override
            public void onReportPushHasReadSuccessful() {
            }
        });
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpPushMessage msg = UpPushMessage.build(MESSAGE);
        PushData data = new PushData();
        data.setMessage(MESSAGE);
        data.setReceiveType("CUST_MESSAGE");

        PushDialog dialog = new PushDialog(activity, msg);
        List<Integer> clicked = new ArrayList<>();
        // Wires the button to the parser the way a caller would: first record the callId, then run
        // that callId's action on the same message and PushData.
        dialog.setOnClickListener((callId, view) -> {
            clicked.add(callId);
            new MessageDisplayParser(activity, msg, data).executeBtnByCallId(callId);
        });
        List<String> dismissed = new ArrayList<>();
        // Keyed by message id, so a single "m7" entry means the dialog was dismissed exactly once.
        dialog.setOnDismissListener(d -> dismissed.add(msg.getMsgId()));
        dialog.show();

        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("Washer", dialog.getTitle().getText().toString());
        assertEquals("Washing done", dialog.getMsg().getText().toString());
        // The left button shows btns[0] and the right one btns[1].
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.uppush_left_btn)).getText().toString());
        assertEquals("View", ((TextView) dialog.findViewById(R.id.uppush_right_btn)).getText().toString());

        // The right button carries callId 2; idling the main looper runs whatever the click posted
        // before the lists are checked.
        dialog.findViewById(R.id.uppush_right_btn).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // A single entry in each list shows one click gave one handler call, one page launch and
        // one dismissal.
        assertEquals(List.of(2), clicked);
        assertEquals(List.of(2), handled);
        assertEquals(List.of(PAGE), opened);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("m7"), dismissed);
    }
}
