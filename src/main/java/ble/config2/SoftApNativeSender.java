/*
 * Sends soft AP configuration requests through a ConfigNative and wraps its init and uninit. Each
 * instance creates its own ConfigNative with MessageCommunication as the package receiver. A
 * shared instance is created when SingletonHolder first loads. SdkException thrown by init and
 * config is logged and turned into its error code, so callers get int codes rather than
 * exceptions.
 */
package ble.config2;

import app.error.SdkException;
import com.galdarix.uhome.config.service.ConfigNative;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

/**
 * 通过ConfigNative执行soft ap的init、uninit以及配网请求
 */
public class SoftApNativeSender implements INativeSender {
  
  public static SoftApNativeSender getInstance() {
    return SingletonHolder.getInstance();
  }
  
  public ConfigNative configNative;
  
  /**
   * Returns RET_USDK_OK's error id if softAPInit completes, otherwise the caught exception's code.
   */
  public int softApInit() {
    int errorId = ErrorConst.RET_USDK_OK.getErrorId();
    
    try {
      configNative.softAPInit();
    } catch (SdkException e) {
      e.logMessage();
      errorId = e.getErrorCode();
    }
    
    return errorId;
  }
  
  /**
   * Returns the native result directly, with no exception handling here.
   */
  public int softApUninit() {
    return configNative.softAPUninit();
  }
  
  public SoftApNativeSender() {
    configNative = new ConfigNative();
    // The receiver is set at construction, so it is in place before any init or config call.
    configNative.setUserPackageReceive(MessageCommunication.newInstance());
  }
  
  @Override
  public int sendReq(BasicReq req /* 配网申请 */) {
    try {
      
      // The request is serialized to JSON and handed to softAPConfig, whose int result is returned
      // as is.
      return configNative.softAPConfig(req.buildJson());
      
    } catch (SdkException e) {
      e.logMessage();
      return e.getErrorCode();
    }
    
  }
  
  public static class SingletonHolder {
    /**
     * The field is public and non-final, so getInstance returns whatever instance it currently
     * holds.
     */
    public static SoftApNativeSender INSTANCE = new SoftApNativeSender();
    
    public static SoftApNativeSender getInstance() {
      return INSTANCE;
    }
  }
  
  
  
}
