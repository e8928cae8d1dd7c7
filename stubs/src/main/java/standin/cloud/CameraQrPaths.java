/*
 * Part of the cloud stand-in (see CloudStandIn): the device SDK's camera QR bind path
 * /dcs/device-service-2c/get/device/scan/qrcode. For the signed-in user it issues a bind code and
 * draws a QR code (ZXing, PNG) the phone shows to the camera of the appliance being bound: JSON with
 * the Wi-Fi (ssid, pwd), the bind code and the product type id; the image is square, of the asked
 * width (at least 200 pixels), and the code expires in ten minutes.
 */
package standin.cloud;

import com.galdarix.library.json.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class CameraQrPaths {

    private CameraQrPaths() {
    }

    static void register(CloudStandIn cloud) {
        CloudState state = cloud.state();
        cloud.on("/dcs/device-service-2c/get/device/scan/qrcode", cloud.withUser("accessToken", (request, user) -> {
            JSONObject body = request.json();
            String ssid = body.getString("ssid");
            String typeId = body.getString("typeId");
            if (ssid == null || typeId == null) {
                return CloudReply.fail("400", "no ssid or typeId");
            }
            long bindCode = state.issueBindCode(user, "camera:" + typeId + ":" + ssid);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("ssid", ssid);
            content.put("pwd", body.getString("pwd"));
            content.put("bindCode", bindCode);
            content.put("typeId", typeId);
            int size = Math.max(200, parseInt(body.getString("width")));
            Map<String, Object> qr = new LinkedHashMap<>();
            qr.put("bindCode", bindCode);
            qr.put("img", "data:image/png;base64," + png(new JSONObject(content).toJSONString(), size));
            qr.put("expireTime", System.currentTimeMillis() + 10 * 60 * 1000L);
            return CloudReply.ok("payload", qr);
        }));
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The QR code of the text as a PNG of size x size pixels, base64. */
    private static String png(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException("can't draw the QR code", e);
        }
    }
}
