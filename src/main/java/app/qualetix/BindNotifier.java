/*
 * Callbacks that a binding sub-task reports through: per-device progress and results, a completion
 * tagged with the BindType2 that finished, and the remaining seconds.
 */
package app.qualetix;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * 绑定结果回调
 */

public interface BindNotifier {

    void progressNotify(BindProgress progress, ConfigurableDevice dev);

    void boundNotify(ConfigurableDevice dev, uSDKDevice device, uSDKError error);

    void completionHandler(BindType2 bindType2, uSDKError error);

    long remainingSeconds();
}
