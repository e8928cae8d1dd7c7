/*
 * Owns one ConfigNative object, created in the constructor and wired to a new MessageCommunication
 * receiver before any query, and forwards bind-info lookups to it. A static holder keeps one
 * shared instance for getInstance, though the public constructor still lets callers create others.
 */
package ble.config2;

import com.galdarix.uhome.config.service.ConfigNative;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

public class ConfigNativeClient implements INativeSender
{
    public ConfigNative nativeConfig;

    public static class NativeClientHolder
    {
        public static ConfigNativeClient instance = new ConfigNativeClient();

        public static ConfigNativeClient getInstance ()
        {
            return instance;
        }
    }

    public static ConfigNativeClient getInstance ()
    {
        return NativeClientHolder.getInstance();
    }

    public ConfigNativeClient ()
    {
        nativeConfig = new ConfigNative();
        nativeConfig.setUserPackageReceive(MessageCommunication.newInstance());
    }

    public String getDeviceBindInfo (String pldSN, String region)
    {
        // Null arguments become empty strings, so the native call never receives null; for example
        // (null, "CN") is passed on as ("", "CN").
        pldSN = pldSN == null ? "" : pldSN;
        region = region == null ? "" : region;
        return nativeConfig.getDeviceBindInfo(pldSN, region);
    }

    @Override
    public int sendReq (BasicReq req)
    {
        return 0;
    }
}
