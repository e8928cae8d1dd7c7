/*
 * Parses an NFC tag URI string into an NFCInfo by reading its query parameters: serial, MAC,
 * product code, hardware product id and a custom value. Missing parameters stay null.
 */
package nfc;

import android.net.Uri;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;

public class NfcInfoParser {
    /**
     * Requires at least one character, so an empty string does not match.
     */
    private static final String SERIAL_PATTERN = "^[-_0-9A-Za-z]+$";

    public static NFCInfo parseNfcInfo(String nfcInfo) {
        Uri uri = Uri.parse(nfcInfo);
        String type = uri.getQueryParameter("untype");
        String serial = uri.getQueryParameter("nsn");
        String mac = uri.getQueryParameter("mac");
        String productPrefix = uri.getQueryParameter("model");
        String hwProductId = uri.getQueryParameter("hwp");
        String custom = uri.getQueryParameter("c");

        // The custom value is kept only if it is non-null, at most 32 characters, and made only of
        // letters, digits, hyphen or underscore. For example, "ab-1_Z" is kept, while "a b" or a
        // 33-character value becomes null.
        if (!isValidCustom(custom)) {
            custom = null;
        }

        return createNfcInfo(serial, mac, productPrefix, hwProductId, custom);
    }

    private static boolean isValidCustom(String custom) {
        return custom != null && custom.length() <= 32 && custom.matches(SERIAL_PATTERN);
    }

    private static NFCInfo createNfcInfo(String serial, String mac, String productPrefix, String hwProductId, String custom) {
        NFCInfo nfcInfo = new NFCInfo();
        nfcInfo.setNFCSerialNumber(serial);
        nfcInfo.setMAC(mac);
        nfcInfo.setProductCode(productPrefix);
        nfcInfo.setHwProductID(hwProductId);
        nfcInfo.setCustom(custom);
        return nfcInfo;
    }
}
