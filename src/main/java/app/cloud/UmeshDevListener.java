/*
 * Listener for Umesh device events: reachability and content notices keyed by QR code, and content
 * updates keyed by port instead.
 */
package app.cloud;

import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;

public interface UmeshDevListener {
    void onUmeshDevState(String qrCode, int isReachable);

    void onUmeshDevContent(String qrCode, UmeshDevContentNotify notify);

    void onUmeshDevContentUpdate(String port, UmeshDevContentNotify notify);
}
