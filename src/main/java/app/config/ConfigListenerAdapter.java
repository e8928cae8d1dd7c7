/*
 * Implements every ConfigListener callback as an empty no-op, so a subclass overrides only the
 * events it needs and ignores the rest.
 */
package app.config;

public class ConfigListenerAdapter implements ConfigListener {

    @Override
    public void onProcessUpdate(int reason, int error) {

    }

    @Override
    public void onStateChanged(int sn, int state, int error) {

    }

    @Override
    public void onDeviceStateChanged(String devId, int progress, int result, int error) {

    }
}
