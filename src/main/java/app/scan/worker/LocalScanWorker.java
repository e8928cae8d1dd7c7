/*
 * Forwards direct-link configurations reported by the shared manager onto message topics for as
 * long as this worker's listener is attached. Starting attaches the listener and stopping clears
 * it, so a scan here is only that registration, and no permissions or parameters are checked.
 */
package app.scan.worker;

import app.device.session.DeviceErrorCodes;
import app.discovery.DirectLinkConfigManager;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;

import device.NewDirectSearchDto;

/**
 * 本地直连搜索
 *
 */
public class LocalScanWorker extends ScanWorker {

    public final DirectLinkConfigManager localScanner;

    public final DirectLinkConfigManager.DirectLinkConfigListener localListener = new DirectLinkConfigManager.DirectLinkConfigListener() {
        @Override
        public void onConfigAdded(NewDirectSearchDto config) {
            // Added entries are sent whole on Scan_Local_Res, while removals carry only the id on
            // Scan_Local_Remove_Res.
            publishTopic("Scan_Local_Res", config);
        }

        @Override
        public void onConfigRemoved(String id) {
            UHomeMq.obtainTopic("Scan_Local_Remove_Res").obj(id).send();
        }
    };

    public LocalScanWorker(DeviceErrorCodes params) {
        super(params);
        this.localScanner = DirectLinkConfigManager.getInstance();
    }

    @Override
    public String getName() {
        return "Local";
    }

    @Override
    public boolean checkPermissions() {
        return false;
    }

    @Override
    public uSDKError doStart() {
        // Only the listener is set here; this worker does not start or stop any scanning in the
        // manager itself.
        this.localScanner.setConfigListener(this.localListener);
        return uSDKError.RET_USDK_OK;
    }

    @Override
    public uSDKError doStop() {
        this.localScanner.clearConfigListener();
        return uSDKError.RET_USDK_OK;
    }

    @Override
    public uSDKError checkParams() {
        return null;
    }
}
