/*
 * Forwards bind-info lookups by serial and region to the shared ConfigNativeClient, which it picks
 * up in its constructor. A holder class keeps one proxy for getInstance. Arguments pass through
 * unchanged, so null handling happens in the client.
 */
package ble.config2;

public class DeviceBindInfoProxy
{
    public ConfigNativeClient bindInfoClient;

    public static class ProxyHolder
    {
        public static DeviceBindInfoProxy instance = new DeviceBindInfoProxy();

        public static DeviceBindInfoProxy getInstance ()
        {
            return instance;
        }
    }

    public static DeviceBindInfoProxy getInstance ()
    {
        return ProxyHolder.getInstance();
    }

    public DeviceBindInfoProxy ()
    {
        bindInfoClient = ConfigNativeClient.getInstance();
    }

    public String getDeviceBindInfo (String plmSN, String region)
    {
        return bindInfoClient.getDeviceBindInfo(plmSN, region);
    }
}
