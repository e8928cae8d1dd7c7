/*
 * Best-effort connectivity probe: hasNetwork first resolves a fixed hostname through DNS and, only
 * if that fails, runs a single shell ping to a fixed IP address; either success counts as network
 * available.
 */
package repackage.com.haier.uhome.crash.monitor;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class NetworkChecker {
    private static final String CN_HOST = "www.baidu.com";
    private static final String HOST_159 = "223.5.5.5";

    static boolean hasNetwork() {
        return canResolveDefaultHost() || canPing(null);
    }

    static boolean canResolveDefaultHost() {
        return canResolveHost(CN_HOST);
    }

    static boolean canResolveHost(String host) {
        if (TextUtils.isEmpty(host)) {
            host = CN_HOST;
        }
        try {
            // getByName returns an address or throws, so getting here means resolution succeeded;
            // a literal IP string resolves without a lookup.
            InetAddress inetAddress = InetAddress.getByName(host);
            if(inetAddress != null){
                return true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean canPing(String host) {
        if (TextUtils.isEmpty(host)) {
            host = HOST_159;
        }
        String pingCmd = String.format("ping -c 1 %s", host);
        // Blocks until ping finishes; only a result of 0 counts as reachable.
        return ShellUtils.execCommand(pingCmd, false).result == 0;
    }

}
