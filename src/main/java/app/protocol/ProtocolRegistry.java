package app.protocol;

import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

import app.talnerix.resp.TalnerixDeviceOperResp;
import app.talnerix.resp.TalnerixDeviceResp;
import app.talnerix.resp.TalnerixDeviceAttrReadResp;
import app.talnerix.resp.TalnerixDeviceAttrWriteResp;
import app.protocol.checker.TalnerixDeviceReq;
import app.protocol.checker.TalnerixDeviceAttrReadReq;
import app.protocol.checker.TalnerixDeviceAttrWriteReq;
import app.protocol.checker.TalnerixDeviceOperReq;

/**
 * 协议注册器
 * <p>
 * 负责注册所有协议处理器和校验器
 * </p>
 *
 */
public class ProtocolRegistry {
    
    /**
     * 注册所有协议
     */
    public static void registerAll() {
        // 注册响应协议处理器
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.DEVICE_RESP,
                TalnerixDeviceResp.class
        );
        // Each response identifier from ProtocolConstants maps to its response class. DEVICE_RESP,
        // registered above, is the generic response.
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.ATTR_READ_RESP,
                TalnerixDeviceAttrReadResp.class
        );
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.ATTR_WRITE_RESP,
                TalnerixDeviceAttrWriteResp.class
        );
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.OPER_RESP,
                TalnerixDeviceOperResp.class
        );

        // 注册请求校验器
        ProtocolProcessor.registerProtocolChecker(
                TalnerixDeviceReq.class,
                TalnerixDeviceResp.class
        );
        // Each checker pairs a request class with the response class registered above, one to one.
        // A request type without a pair here gets no checker.
        ProtocolProcessor.registerProtocolChecker(
                TalnerixDeviceAttrReadReq.class,
                TalnerixDeviceAttrReadResp.class
        );
        ProtocolProcessor.registerProtocolChecker(
                TalnerixDeviceAttrWriteReq.class,
                TalnerixDeviceAttrWriteResp.class
        );
        ProtocolProcessor.registerProtocolChecker(
                TalnerixDeviceOperReq.class,
                TalnerixDeviceOperResp.class
        );
    }
}
