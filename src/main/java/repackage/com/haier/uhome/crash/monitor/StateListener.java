package repackage.com.haier.uhome.crash.monitor;

/**
 * 状态回调
 */
interface StateListener {
    /**
     * 连接状态改变回调
     * @param state {@link ProviderConnector#DISCONNECTED}、{@link ProviderConnector#CONNECTING} 或 {@link ProviderConnector#CONNECTED}
     */
    void onStateChanged(int state);
}
