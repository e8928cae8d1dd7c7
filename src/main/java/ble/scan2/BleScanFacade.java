/*
 * Singleton that passes startScan and stopScan unchanged to the DeviceScanner2 instance it fetches
 * once, at construction.
 */
package ble.scan2;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

import ble.scan.DeviceScanner2;

public class BleScanFacade {

    public final DeviceScanner2 controller;

    public BleScanFacade(){
        controller = DeviceScanner2.getInstance();
    }

    public static BleScanFacade getInstance(){
        return BleScanFacade.SingletonHolder.getInstance();
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first used, under the JVM's
     * class-initialisation lock.
     */
    public static class SingletonHolder{
        public static final BleScanFacade instance = new BleScanFacade();
        public static BleScanFacade getInstance(){
            return instance;
        }
    }

    public void startScan(ICallback<Bundle> callback){
        controller.startScan(callback);
    }

    public void stopScan(ICallback<Bundle> callback){
        controller.stopScan(callback);
    }

}
