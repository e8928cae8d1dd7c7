/*
 * Describes one BLE event for a device: identifiers, protocol data, a state code, a payload string
 * with its size, a module number, an online value and a creation time. An instance starts either
 * empty or from a state code. Two static helpers turn state codes into uSDKError values and decide
 * which codes count as errors. equals and hashCode share twelve fields and leave out createTime,
 * so events that differ only in creation time are equal.
 */
package device;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.Objects;

/**
 * 蓝牙事件
 */
public class DeviceBleEvent {

    public final static int DEFAULT_MODULE = 0;

    public final static int TYPE_CLEAR = 1;

    public final static int DEFAULT_TYPE = 33;

    public final static int DEFAULT_FLAG = 34;

    public String name;

    public int type;

    public String devId;
    //蓝牙设备
    public String bleDevId;

    public String flags;

    public String protocol;

    public String protVers;

    /**
     * Raw state code; getStateCodeSeconds divides it by 1000.
     */
    public int stateCode;

    /**
     * buf and bufSize are set separately; nothing here checks that bufSize matches buf's length.
     */
    public String buf;

    public int bufSize;

    /**
     * Starts at DEFAULT_TYPE, 33, as the setModule javadoc states; the no-argument constructor
     * keeps this value.
     */
    public int module = DEFAULT_TYPE;

    public int online;

    //创建时间
    public long createTime;

    /**
     * Leaves stateCode at 0 and module at DEFAULT_TYPE.
     */
    public DeviceBleEvent() {
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public String getBuf() {
        return buf;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlags() {
        return flags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceBleEvent that = (DeviceBleEvent) o;
        // Compares the ints with == and the strings with Objects.equals, where two nulls match.
        return type == that.type
                && stateCode == that.stateCode
                && bufSize == that.bufSize
                && module == that.module
                && Objects.equals(name, that.name)
                && Objects.equals(devId, that.devId)
                && Objects.equals(bleDevId, that.bleDevId)
                && Objects.equals(flags, that.flags)
                && Objects.equals(protocol, that.protocol)
                && Objects.equals(protVers, that.protVers)
                && online == that.online
                && Objects.equals(buf, that.buf);
    }

    @Override
    public int hashCode() {
        // Uses the same twelve fields as equals, so its hash codes stay consistent with it.
        return Objects.hash(name, type, devId, bleDevId, flags, protocol, protVers,
                stateCode, buf, bufSize, module, online);
    }

    /**
     * 获取在线状态
     *
     * @return 在线状态
     */
    public int getOnline() {
        return online;
    }

    public String getProtVers() {
        return protVers;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Integer division truncates toward zero: 2500 gives 2, 999 gives 0 and -1500 gives -1.
     */
    public int getStateCodeSeconds() {
        return stateCode / 1000;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DeviceBleEvent{"
                + "name='" + name + '\''
                + ", type=" + type
                + ", devId='" + devId + '\''
                + ", bleDevId='" + bleDevId + '\''
                + ", flags='" + flags + '\''
                + ", protocol='" + protocol + '\''
                + ", protVers='" + protVers + '\''
                + ", stateCode=" + stateCode
                + ", buf='" + buf + '\''
                + ", bufSize=" + bufSize
                + ", module=" + module
                + ", online=" + online
                + ", createTime=" + createTime
                + '}';
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public void setBuf(String buf) {
        this.buf = buf;
    }

    public int getBufSize() {
        return bufSize;
    }

    /**
     * 默认值为 {@link #DEFAULT_TYPE}
     *
     * @param module module
     */
    public void setModule(int module) {
        this.module = module;
    }

    public String getDevId() {
        return devId;
    }

    public void setProtVers(String protVers) {
        this.protVers = protVers;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Delegates to the two-argument constructor with DEFAULT_TYPE, so new DeviceBleEvent(1002) has
     * module 33.
     */
    public DeviceBleEvent(int stateCode) {
        this(stateCode, DEFAULT_TYPE);
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setBufSize(int bufSize) {
        this.bufSize = bufSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * 设置在线状态
     *
     * @param online 在线状态
     */
    public void setOnline(int online) {
        this.online = online;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public int getModule() {
        return module;
    }



    /**
     * Sets only stateCode and module; the strings stay null, and type, online and createTime stay
     * 0.
     */
    public DeviceBleEvent(int stateCode, int module) {
        this.stateCode = stateCode;
        this.module = module;
    }


    /**
     * Codes 1001 to 1003 map to predefined ErrorConst errors. Any other code becomes a uSDKError
     * carrying that code, with a description only for 1005, 1007 and 1008, so 1004 or 42 yields a
     * bare code.
     */
    public static uSDKError getErrorCode(int nCode) {
        uSDKError usdkError;
        if (nCode == 1001) {
            usdkError = ErrorConst.USDK_ADV_STATE_CODE_CTL_NO_ROUTER.toError();
        } else if (nCode == 1002) {
            usdkError = ErrorConst.USDK_ADV_STATE_CODE_CTL_WRONG_PWD.toError();
        } else if (nCode == 1003) {
            usdkError = ErrorConst.USDK_ADV_STATE_CODE_CTL_SUSPECT_WRONG_PWD.toError();
        } else {
            // The error is built from the raw code first so that the branches below can attach a
            // description.
            usdkError = new uSDKError(nCode);
            if (nCode == 1005) {
                // Each description says the router connection failed: here no IP was obtained,
                // then an unknown error, then a weak signal.
                usdkError.setDescription("连接路由器失败，未获取到IP");
            } else if (nCode == 1007) {
                usdkError.setDescription("连接路由器失败，未知错误");
            } else if (nCode == 1008) {
                usdkError.setDescription("连接路由器失败，信号弱");
            }
        }
        return usdkError;
    }

    /**
     * Returns true only for 1001 to 1005, 1007 and 1008; 1006, 0 and every other value give false.
     */
    public static boolean isErrorCode(int nCode) {
        if (nCode == 1001) {
            return true;
        } else if (nCode == 1002) {
            return true;
        } else if (nCode == 1003) {
            return true;
        } else if (nCode == 1004) {
            return true;
        } else if (nCode == 1005) {
            return true;
        } else if (nCode == 1007) {
            return true;
        } else if (nCode == 1008) {
            return true;
        }
        return false;
    }
}
