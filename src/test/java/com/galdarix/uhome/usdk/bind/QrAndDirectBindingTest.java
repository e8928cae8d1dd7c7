package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindingTest.into;
import static com.galdarix.uhome.usdk.bind.BindingTest.next;
import static com.galdarix.uhome.usdk.bind.BindingTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/** QR code and QR auth binds, new direct link, slave, batch and one-key binds of Binding on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrAndDirectBindingTest {

    private static final String AC = "0007A8C1A001";
    private static final String AC_TYPE_ID = "111c120024000810010100418000614300000000000000000000000000000000";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void aQrCodeTheCloudKnowsBindsItsApplianceToTheUser() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        String qrCode = cloud.state().issueQrCode("NAHUI", AC, AC_TYPE_ID, "Bedroom air conditioner");

        Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder().code(qrCode).timeout(60).build(), into(results));

        Object bound = next(results, 90);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals(AC, ((uSDKDevice) bound).getDeviceId());
        assertEquals(ann.families.get(0).familyId, cloud.state().device(AC).familyId);
    }

    @Test
    public void aScannedQrAuthCodeNamesItsApplianceAndConfirmingItBindsIt() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = signIn(cloud, results);
        String qrCode = cloud.state().issueQrCode("QRCODE_BIND", AC, AC_TYPE_ID, "Bedroom air conditioner");
        QRCodeAuthInfo authInfo = new QRCodeAuthInfo.Builder().code(qrCode).timeout(60).build();

        Binding.getSingleInstance().getQRAuthType(authInfo, into(results));
        Object type = next(results, 30);
        assertTrue("no auth type: " + type, type instanceof QRAuthCodeInfo);
        assertEquals("QRCODE_BIND", ((QRAuthCodeInfo) type).getQRCodeType());
        assertEquals(AC, ((QRAuthCodeInfo) type).getDeviceId());
        assertEquals(1, cloud.state().qrCode(qrCode).status);

        Binding.getSingleInstance().bindDeviceByQRAuth(authInfo, into(results));
        Object bound = next(results, 60);
        assertTrue("bind failed: " + bound, bound instanceof uSDKDevice);
        assertEquals(AC, ((uSDKDevice) bound).getDeviceId());
        assertNotNull(cloud.state().device(AC));
        assertEquals(ann.families.get(0).familyId, cloud.state().device(AC).familyId);
    }
}
