/*
 * Callbacks for connect, disconnect and update events, each carrying a OneKeyConnectDto.
 */
package app.localdevice;

import app.ota.OneKeyConnectDto;

public interface MeshCallbackRegistry {
    void onConnect(OneKeyConnectDto oneKeyConnectDto);

    void onDisconnect(OneKeyConnectDto oneKeyConnectDto);

    void onUpdate(OneKeyConnectDto oneKeyConnectDto);

}
