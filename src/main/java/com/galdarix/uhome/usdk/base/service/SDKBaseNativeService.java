/*
 * Singleton that owns one SDKBaseNative and forwards calls to it, so other code reaches the native
 * methods through a single object. The constructor creates the native object and hands it a new
 * MessageCommunication through setUserPackageReceive before getInstance can return it. Outgoing
 * requests reach native sendRequest as JSON text, either built from a BasicReq or passed as a
 * string. The uss cipher calls take their sequence number from RequestHandler's current event
 * number.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.thread.INativeSender;
import com.galdarix.uhome.usdk.base.thread.INativeStrSender;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;

public class SDKBaseNativeService implements INativeSender, INativeStrSender {
    
    private SDKBaseNative mBaseNative = null;

    /* NEVER TRY TO CREATE THE Instance */
    private SDKBaseNativeService() {
        mBaseNative = new SDKBaseNative();
        // Runs inside class initialization of the holder, so every caller of getInstance gets an
        // object with the receiver already set.
        mBaseNative.setUserPackageReceive(MessageCommunication.newInstance());
    }

    private static class SingletonFactory {
        private static SDKBaseNativeService sInstance;
        static {
            sInstance = new SDKBaseNativeService();
        }
    }

    public static SDKBaseNativeService getInstance() {
        return SingletonFactory.sInstance;
    }

    public int init() {
        return mBaseNative.init();
    }
    
    public int unInit() {
        return mBaseNative.unInit();
    }
    
    public long getProfileHandle() {
        return mBaseNative.getProfileHandle();
    }

    @Override
    public int sendReq(BasicReq req) {
        // The buildJson result goes to native code as is, with no blank check like the one in
        // sendResp.
        String sendJson = req.buildJson();
        return mBaseNative.sendRequest(sendJson);
    }

    @Override
    public int sendResp(String json) {
        // Null or blank text returns 0 and never reaches native code.
        if (StringUtil.isNullOrBlank(json)) {
            uSDKLogger.d("SDKBaseNativeService send json is null");
            return 0;
        }
        
        uSDKLogger.d("SDKBaseNativeService send json : %s", json);
        return mBaseNative.sendRequest(json);
    }
    
    public byte[] ussMD5(byte[] data) {
        return mBaseNative.ussMD5_16(data);
    }

    public byte[] ussEncrypt(byte[] input, byte[] key) {
        // The sequence number is not a parameter: it is read at each call, so encrypt and decrypt
        // each use whatever event number RequestHandler reports at that moment.
        int eventNo = RequestHandler.getInstance().getEventNumber();
        return mBaseNative.ussEncryptWithSn(input, eventNo, key);
    }

    public byte[] ussDecrypt(byte[] inputEnc, byte[] key) {
        int eventNo = RequestHandler.getInstance().getEventNumber();
        return mBaseNative.ussDecryptWithSn(inputEnc, eventNo, key);
    }
    
    public String getLocalKey(String devType, int[] keyIdResult) {
        return mBaseNative.getLocalKey(devType, keyIdResult);
    }
    
    public int epp2std(String protocol, byte[] attributes, Object[] outAttributeNameCodes,
            Object[] outAttributeNames, Object[] outAttributeDatatypes) {
        // The three Object arrays are passed straight through to the native call.
        return mBaseNative.epp2std(protocol, attributes, outAttributeNameCodes, outAttributeNames, outAttributeDatatypes);
    }
    
    public int std2eppWrite(String protocol, String attributeNameCode, String attributeDatatype, String attributeValue, Object[] outEncOutput) {
        return mBaseNative.std2eppWrite(protocol, attributeNameCode, attributeDatatype, attributeValue, outEncOutput);
    }
    
    public int std2eppOp(String protocol, String attributeOpCode, String attributeDatatype, String attributeValue, Object[] outEncOutput) {
        return mBaseNative.std2eppOp(protocol, attributeOpCode, attributeDatatype, attributeValue, outEncOutput);
    }
}
