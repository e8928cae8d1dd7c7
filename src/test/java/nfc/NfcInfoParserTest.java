/*
 * Checks how the parser maps a tag URI's query parameters onto an NFCInfo, where nsn, mac, model,
 * hwp and c each feed one field. The custom value from c is kept only when it passes a length
 * check and a character check.
 */
package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcInfoParserTest {

    @Test
    public void tagUriGivesTheDeviceFields() {
        NFCInfo info = NfcInfoParser.parseNfcInfo(
                "https://nfc.example/d?untype=2&nsn=SN-0042_a&mac=A1B2C3D4E5F6&model=AB12&hwp=HW7&c=shop_01");

        assertEquals("SN-0042_a", info.getNFCSerialNumber());
        assertEquals("A1B2C3D4E5F6", info.getMAC());
        assertEquals("AB12", info.getProductCode());
        assertEquals("HW7", info.getHwProductID());
        assertEquals("shop_01", info.getCustom());
    }

    @Test
    public void customValueIsDroppedWhenTooLongOrNotPlainCharacters() {
        // 34 characters are dropped while the 32-character value below is kept, so the limit lies
        // at 32 or 33 characters.
        String longCustom = "c123456789012345678901234567890123"; // 34 characters
        assertNull(NfcInfoParser.parseNfcInfo("https://nfc.example/d?nsn=1&c=" + longCustom).getCustom());
        // Whether it is read raw or decoded, a%20b holds a '%' or a space, which fails the
        // character check even though the value is short; the underscore in shop_01 above passes.
        assertNull(NfcInfoParser.parseNfcInfo("https://nfc.example/d?nsn=1&c=a%20b").getCustom());
        assertEquals("12345678901234567890123456789012",
                NfcInfoParser.parseNfcInfo("https://nfc.example/d?nsn=1&c=12345678901234567890123456789012").getCustom());
    }
}
