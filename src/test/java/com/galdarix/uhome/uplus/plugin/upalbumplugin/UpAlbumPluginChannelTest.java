package com.galdarix.uhome.uplus.plugin.upalbumplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.galdarix.uhome.uplus.camera.presentation.ImageActivity;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.impl.AlbumUtilProviderImpl;
import com.galdarix.uhome.uplus.plugin.upalbumplugin.provider.FileUtilProvider;
import com.galdarix.uhome.uppermission.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import standin.flutter.Dart;

/**
 * A Flutter page turns a picture of the app's files into base64, saves it to the photo album and
 * takes a photo through the album plugin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpAlbumPluginChannelTest {
    private Application app;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders it shares from its first use, and each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FlutterPages.startApp(app);
        UpAlbumPluginRegister.registerAction();
        // Each test gets its own page and engine, and tearDown closes them.
        dart = new Dart(FlutterPages.openPage(app, "flutter://mine/feedback").getFlutterEngine());
    }

    @After
    public void tearDown() {
        FlutterPages.closePages();
    }

    @Test
    public void aPictureOfTheAppBecomesBase64() throws Exception {
        File picture = new File(app.getFilesDir(), "shot.png");
        // An all-black 4 by 4 PNG; its exact bytes on disk are what the base64 must encode.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);

        Dart.Call call = dart.invokeMethod("flutterBasecore", "fileToBase64ForAlbumPlugin",
                FlutterPages.map("filePaths", Collections.singletonList("file://" + picture.getPath())));
        FlutterPages.waitFor(call::isReplied);

        Map<?, ?> first = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call.result()).get("retData")).get(0);
        assertEquals("000000", first.get("code"));
        // NO_WRAP yields one unbroken base64 line, the form the reply is expected in.
        assertEquals(Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.NO_WRAP), first.get("base64Data"));
    }

    @Test
    public void aPictureThatCannotBeEncodedIsAFailure() throws Exception {
        File picture = new File(app.getFilesDir(), "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The manager is initialised before its provider is read, so the provider put back in
        // finally is the one in place before this test.
        UpAlbumPluginManager.getInstance().init();
        FileUtilProvider files = UpAlbumPluginManager.getInstance().getFileUtilProvider();
        UpAlbumPluginManager.getInstance().setFileUtilProvider(new AlbumUtilProviderImpl() {
            @Override
            public String encodeBase64File(String path) throws Exception {
                // Every encode attempt fails, which turns the whole call into an error reply with
                // code 900000, not a per-file code.
                throw new IOException("read failed");
            }
        });
        try {
            Dart.Call call = dart.invokeMethod("flutterBasecore", "fileToBase64ForAlbumPlugin",
                    FlutterPages.map("filePaths", Collections.singletonList("file://" + picture.getPath())));
            FlutterPages.waitFor(call::isReplied);

            assertEquals("900000", call.errorCode());
        } finally {
            // The manager is a shared singleton, so the failing provider is removed even when an
            // assertion fails.
            UpAlbumPluginManager.getInstance().setFileUtilProvider(files);
        }
    }

    @Test
    public void aPictureGoesToThePhotoAlbum() throws Exception {
        File picture = new File(app.getFilesDir(), "shot.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        // the stand-in resolver gives its first inserted row the id 1
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Bytes the plugin writes to the new album row land in this stream, so they can be
        // compared with the file.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);

        Dart.Call call = dart.invokeMethod("flutterBasecore", "saveImagesForAlbumPlugin",
                FlutterPages.map("filePaths", Collections.singletonList("file://" + picture.getPath())));
        FlutterPages.waitFor(call::isReplied);

        Map<?, ?> first = (Map<?, ?>) ((List<?>) ((Map<?, ?>) call.result()).get("retData")).get(0);
        assertEquals("000000", first.get("code"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), album.toByteArray());
    }

    @Test
    public void aPhotoTakenComesBackToThePage() throws Exception {
        PermissionManager.getInstance().initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Dart.Call call = dart.invokeMethod("flutterBasecore", "openCameraForAlbumPlugin", FlutterPages.map("quality", 100));
        Intent screen = cameraScreen();
        // Only create is run, and the capture activity it starts is read next.
        ImageActivity camera = Robolectric.buildActivity(ImageActivity.class, screen).create().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The photo is written where the capture's EXTRA_OUTPUT URI points: the file of that name
        // in the screen's DCIM folder.
        File photo = new File(camera.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Delivering RESULT_OK for the capture lets the screen pass the photo's path back to the
        // page.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        FlutterPages.waitFor(call::isReplied);

        assertEquals(call.toString(), photo.getPath(), ((Map<?, ?>) ((Map<?, ?>) call.result()).get("retData")).get("data"));
    }

    @Test
    public void aPhotoTakenWhileTheCameraPageWasRecreatedComesBackToThePage() throws Exception {
        PermissionManager.getInstance().initialize(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Dart.Call call = dart.invokeMethod("flutterBasecore", "openCameraForAlbumPlugin", FlutterPages.map("quality", 100));
        Intent screen = cameraScreen();
        ActivityController<ImageActivity> camera = Robolectric.buildActivity(ImageActivity.class, screen).create();
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        // Cleared so that only an activity started after recreation would show up in the check
        // below.
        shadowOf(app).clearNextStartedActivities();

        camera.recreate();

        // The recreated screen must not start a second capture.
        assertNull(shadowOf(camera.get()).getNextStartedActivityForResult());
        File photo = new File(camera.get().getExternalFilesDir(Environment.DIRECTORY_DCIM),
                ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result goes to the recreated instance, which still replies to the call made before
        // recreation.
        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
        FlutterPages.waitFor(call::isReplied);
        assertEquals(call.toString(), photo.getPath(), ((Map<?, ?>) ((Map<?, ?>) call.result()).get("retData")).get("data"));
    }

    /** Waits for the camera screen that the plugin starts and gives its intent. */
    private Intent cameraScreen() {
        // Each poll takes the next intent the app started, dropping any not for ImageActivity,
        // until one for it is found.
        AtomicReference<Intent> screen = new AtomicReference<>();
        FlutterPages.waitFor(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && ImageActivity.class.getName().equals(started.getComponent().getClassName())) {
                screen.set(started);
            }
            return screen.get() != null;
        });
        return screen.get();
    }
}
