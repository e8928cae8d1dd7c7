package standin.usdk;

import android.graphics.Bitmap;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.cloud.CloudStandIn;
import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): the camera of an appliance waiting for a camera
 * QR bind (configMode camera in appliances.json). Shown the QR code the cloud made for the bind
 * (standin.cloud.CameraQrPaths: the Wi-Fi, its password, the bind code and the product type id as
 * JSON), the camera reads it with ZXing; the appliance of that type id joins the Wi-Fi and binds
 * itself to the cloud with the bind code.
 */
public final class CameraAppliance {

    private CameraAppliance() {
    }

    /** Holds the image in front of the waiting cameras; true when one read it and bound itself. */
    public static boolean show(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        JSONObject content;
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            content = JSON.parseObject(text);
        } catch (ReaderException | RuntimeException e) {
            return false;
        }
        for (Appliance a : Appliances.all()) {
            if ("camera".equals(a.configMode) && a.online() && !a.configured() && a.uplusId.equals(content.getString("typeId"))) {
                a.joinWifi(content.getString("ssid"));
                Map<String, Object> attributes = new LinkedHashMap<>(Map.of("typeId", a.typeId));
                return CloudStandIn.start().state().bindWithCode(content.getLongValue("bindCode"), a.devId, a.name, attributes) != null;
            }
        }
        return false;
    }
}
