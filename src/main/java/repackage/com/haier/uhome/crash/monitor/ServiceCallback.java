package repackage.com.haier.uhome.crash.monitor;

/**
 * Receives the service once it is ready.
 */
interface ServiceCallback<E> {
    /**
     * 服务回调
     * @param service service
     */
    void onServiceReady(E service);
}
