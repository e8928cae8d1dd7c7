/*
 * Provides one shared entry point for mesh network info. Each query goes straight to a single
 * MeshNetInfoFetcher, whose startScan receives the caller's callback.
 */
package app.cloud;

import app.binding.MeshNetInfoFetcher;

import com.galdarix.uhome.control.base.entity.MeshNetInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;

public class MeshNetManager {

    /**
     * Created with the singleton and reused by every query for the life of the process.
     */
    private MeshNetInfoFetcher delegate = new MeshNetInfoFetcher();

    private static class InstanceHolder{
        private static final MeshNetManager INSTANCE = new MeshNetManager();

        public static MeshNetManager getInstance(){
            return INSTANCE;
        }
    }

    private MeshNetManager(){

    }

    public static MeshNetManager getInstance(){
        return InstanceHolder.getInstance();
    }


    public void queryMeshNetInfo(ICallback<MeshNetInfo> callback){
        delegate.startScan(callback);
    }
}
