/*
 * Records a voice memo from a Flutter page through the audio plugin's flutterBasecore actions and
 * inspects the file produced. Setup starts the config and permission managers and grants
 * microphone permission before the plugin registers and the page opens. Tests go through one
 * helper that blocks until each call is answered. They check that stop reports the file path, that
 * the file attributes match it, and that stopping with no recording fails.
 */
package com.galdarix.uhome.uplus.plugin.upaudioplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.galdarix.uhome.upconfig.UpConfigManager;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uppermission.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

import standin.flutter.Dart;

/**
 * A Flutter page records a voice memo through the audio plugin and reads the MP3 file it made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpAudioPluginChannelTest {
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpConfigManager.getInstance().init(app);
        PermissionManager.getInstance().initialize(app);
        // The microphone permission is granted up front, so the start call is not stopped for lack
        // of permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UpAudioPluginRegister.INSTANCE.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://mine/voice").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    /**
     * Builds the argument map from alternating keys and values, waits for the reply, and returns
     * the call whether it succeeded or failed.
     */
    private Dart.Call call(String method, Object... keyValues) {
        Dart.Call call = dart.invokeMethod("flutterBasecore", method, FlutterPages.map(keyValues));
        FlutterPages.waitFor(call::isReplied);
        return call;
    }

    @Test
    public void aRecordedMemoIsAnMp3File() {
        // The recording settings are passed as strings, not numbers; the file name is reused later
        // to look up the attributes.
        Dart.Call start = call("startRecordAudioForPlugin", "fileName", "memo", "samplingRate", "16000", "bitRate", "32", "track", "1");
        assertEquals(start.toString(), true, start.isSuccess());
        Map<?, ?> stopped = (Map<?, ?>) ((Map<?, ?>) call("stopRecordAudioForPlugin").result()).get("retData");
        // The stop reply names the file written; its retData map carries the path.
        File memo = new File((String) stopped.get("filePath"));
        // The file may still be written after stop answers, so the test waits until it has content
        // before asking for its attributes.
        FlutterPages.waitFor(() -> memo.length() > 0);

        // The attributes are found by the same file name given to start, and must point at the
        // path stop reported.
        Map<?, ?> attr = (Map<?, ?>) ((Map<?, ?>) call("getAudioFileAttrForPlugin", "fileName", "memo").result()).get("retData");

        assertEquals(memo.getPath(), attr.get("filePath"));
        assertTrue(((Number) attr.get("size")).longValue() > 0);
    }

    @Test
    public void stoppingWithoutARecordingIsInvalid() {
        // With no recording in progress, stop answers with this error code instead of a file.
        assertEquals("000001", call("stopRecordAudioForPlugin").errorCode());
    }
}
