package standin.usdk;

import java.nio.charset.StandardCharsets;

import standin.usdk.Appliances.Appliance;

/**
 * Part of the device core stand-in (see NativeCore): SDKBaseNative's conversion between the
 * standard attribute data and the appliances' EPP frames. The simulated appliances' frames are
 * UTF-8 "name=value" pairs joined by '&amp;' (an operation frame starts with "op=&lt;name&gt;"); the
 * standard data of a frame is the same pair list. Results: 0 (or the pair count) on success, -2 for
 * an unknown product, -3 for a name the product doesn't have.
 */
final class Epp {

    private Epp() {
    }

    /** epp2std: frame to standard data (out[0]), error codes (out[0], none) and sub-device list. */
    static int toStd(String uplusId, byte[] frame, Object[] outStd, Object[] outErr, Object[] outSub) {
        Appliance a = Appliances.find(uplusId);
        if (a == null || frame == null) {
            return -2;
        }
        String text = new String(frame, StandardCharsets.UTF_8);
        int pairs = 0;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0 || (!"op".equals(pair.substring(0, eq)) && !a.has(pair.substring(0, eq)))) {
                return -3;
            }
            pairs++;
        }
        outStd[0] = text;
        outErr[0] = "";
        outSub[0] = "";
        return pairs;
    }

    /** std2eppWrite (name and value) or std2eppOp (op and its standard data): the frame in out[0]. */
    static int fromStd(String uplusId, String op, String name, String data, Object[] out) {
        Appliance a = Appliances.find(uplusId);
        if (a == null) {
            return -2;
        }
        String frame;
        if (op != null) {
            if (!a.operations.containsKey(op)) {
                return -3;
            }
            frame = "op=" + op + (data == null || data.isEmpty() ? "" : "&" + data);
        } else {
            if (name == null || !a.has(name)) {
                return -3;
            }
            frame = name + "=" + (data == null ? "" : data);
        }
        out[0] = frame.getBytes(StandardCharsets.UTF_8);
        return 0;
    }
}
