/*
 * Registers the four device response types with ProtocolProcessor, each keyed by its response
 * identifier from ProtocolConstants. It then pairs each of the four request classes with the
 * response class it expects, so that generic device, attribute read, attribute write and operation
 * requests each map to one response type.
 */
package app.protocol;

import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

import app.talnerix.resp.NoumenonDeviceOperResp;
import app.talnerix.resp.NoumenonDeviceResp;
import app.talnerix.resp.NoumenonDeviceAttrReadResp;
import app.talnerix.resp.NoumenonDeviceAttrWriteResp;
import app.protocol.checker.NoumenonDeviceReq;
import app.protocol.checker.NoumenonDeviceAttrReadReq;
import app.protocol.checker.NoumenonDeviceAttrWriteReq;
import app.protocol.checker.NoumenonDeviceOperReq;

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
                NoumenonDeviceResp.class
        );
        // Attribute read responses are keyed by ATTR_READ_RESP, and the checker entry below pairs
        // the matching request class with this same class.
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.ATTR_READ_RESP,
                NoumenonDeviceAttrReadResp.class
        );
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.ATTR_WRITE_RESP,
                NoumenonDeviceAttrWriteResp.class
        );
        ProtocolProcessor.registerProtocol(
            ProtocolConstants.OPER_RESP,
                NoumenonDeviceOperResp.class
        );

        // 注册请求校验器
        ProtocolProcessor.registerProtocolChecker(
                NoumenonDeviceReq.class,
                NoumenonDeviceResp.class
        );
        // Each checker pair mirrors one response registration above, linking a request class to
        // its response class.
        ProtocolProcessor.registerProtocolChecker(
                NoumenonDeviceAttrReadReq.class,
                NoumenonDeviceAttrReadResp.class
        );
        ProtocolProcessor.registerProtocolChecker(
                NoumenonDeviceAttrWriteReq.class,
                NoumenonDeviceAttrWriteResp.class
        );
        ProtocolProcessor.registerProtocolChecker(
                NoumenonDeviceOperReq.class,
                NoumenonDeviceOperResp.class
        );
    }
}
