package com.galdarix.uhome.uplus.plugin.upalbumplugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Base64;

import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.flutter.Dart;

/**
 * A Flutter page turns a picture of the app's files into base64 through the album plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpAlbumPluginChannelTest {
    private Application app;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        UpAlbumPluginRegister.registerAction();
        dart = new Dart(FlutterPages.openPage(app, "flutter://mine/feedback").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPictureOfTheAppBecomesBase64() throws Exception {
        File picture = new File(app.getFilesDir(), "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);

        Dart.Call call = dart.invokeMethod("flutterBasecore", "fileToBase64ForAlbumPlugin",
                FlutterPages.map("filePaths", Collections.singletonList("file://" + picture.getPath())));
        FlutterPages.waitFor(call::isReplied);

        Map<?, ?> first = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call.result()).get("retData")).get(0);
        assertEquals("000000", first.get("code"));
        assertEquals(Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.NO_WRAP), first.get("base64Data"));
    }
}
