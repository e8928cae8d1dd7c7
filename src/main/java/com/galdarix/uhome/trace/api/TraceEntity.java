/*
 * Carries the fields of one trace node that an app builds: a fixed name, step and protocol,
 * optional values set through the chained Builder, and free-form extras in backup. newBuilder
 * creates the Builder, and its setters and add fill it in. build copies the values into a new
 * entity. sendDI passes the entity to the trace factory as a diagnostic node and turns a nonzero
 * result into an exception.
 */
package com.galdarix.uhome.trace.api;

import com.galdarix.uhome.trace.exception.CallTraceSDKException;
import com.galdarix.uhome.trace.service.TraceNodeType;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of one trace node, put together with a builder and then sent.
 */
public class TraceEntity {

    /**
     * Fixed by newBuilder and never changed afterwards.
     */
    private final String bName;
    private final TraceNodeType step;
    private final String prot;
    private String sys;
    private String code;
    private String did;
    private String ipm;
    private String rrt;
    private String ver;
    private String typeCode;
    private String uId;
    private String mac;
    private String bcode;
    private String isnp;
    private String qrno;
    private String dmth;
    private String scm;
    private String spdev;
    private String prdtype;
    private String apptypeCode;
    private String proc;
    private String parentTID;
    private String aid;
    private TraceNode relatedNode;
    /**
     * Extra key/value pairs, which the constructor copies from the builder.
     */
    private final Map<String, String> backup = new HashMap<>();

    /**
     * backup is copied with putAll, so adding to the builder after build does not change this
     * entity. The other values are copied one by one.
     */
    private TraceEntity(Builder builder) {
        this.bName = builder.bName;
        this.step = builder.step;
        this.prot = builder.prot;
        this.sys = builder.sys;
        this.code = builder.code;
        this.did = builder.did;
        this.ipm = builder.ipm;
        this.rrt = builder.rrt;
        this.ver = builder.ver;
        this.backup.putAll(builder.backup);
    }

    /**
     * A builder of the node bName at step over prot.
     */
    public static Builder newBuilder(String bName, TraceNodeType step, String prot) {
        // Each call gives a new Builder. Its constructor is private, so this is the only way to
        // make one.
        return new Builder(bName, step, prot);
    }

    /**
     * Sends the entity as a diagnostic node of business bId under traceId.
     *
     * @throws CallTraceSDKException when the trace refused it
     */
    public void sendDI(String bId, String traceId) throws CallTraceSDKException {
        // Hands this entity, the business id and the trace id to the factory. Any nonzero return
        // becomes an exception, so a return of 5 gives a message ending "failed: 5".
        int ret = TraceFactory.getSingleInstance().appSendDI(this, bId, traceId);
        if (ret != 0) {
            throw new CallTraceSDKException("send DI node " + bName + " failed: " + ret);
        }
    }

    public String getbName() {
        return bName;
    }

    public TraceNodeType getStep() {
        return step;
    }

    public String getProt() {
        return prot;
    }

    public String getSys() {
        return sys;
    }

    public String getCode() {
        return code;
    }

    public String getDid() {
        return did;
    }

    public String getIpm() {
        return ipm;
    }

    public String getRrt() {
        return rrt;
    }

    public String getVer() {
        return ver;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getuId() {
        return uId;
    }

    public String getMac() {
        return mac;
    }

    public String getBcode() {
        return bcode;
    }

    public String getIsnp() {
        return isnp;
    }

    public String getQrno() {
        return qrno;
    }

    public String getDmth() {
        return dmth;
    }

    public String getScm() {
        return scm;
    }

    public String getSpdev() {
        return spdev;
    }

    public String getPrdtype() {
        return prdtype;
    }

    public String getApptypeCode() {
        return apptypeCode;
    }

    public String getProc() {
        return proc;
    }

    public String getParentTID() {
        return parentTID;
    }

    public String getAid() {
        return aid;
    }

    public TraceNode getRelatedNode() {
        return relatedNode;
    }

    /**
     * Further values, sent as they are.
     */
    public Map<String, String> getBackup() {
        // Returns the entity's own map, so changes made through it show in later reads.
        return backup;
    }

    /**
     * Each setter returns the same builder for chaining. build can be called more than once, and
     * each call gives a separate entity with its own copy of backup.
     */
    public static class Builder {
        private final String bName;
        private final TraceNodeType step;
        private final String prot;
        private String sys;
        private String code;
        private String did;
        private String ipm;
        private String rrt;
        private String ver;
        private final Map<String, String> backup = new HashMap<>();

        private Builder(String bName, TraceNodeType step, String prot) {
            this.bName = bName;
            this.step = step;
            this.prot = prot;
        }

        public Builder setSys(String sys) {
            this.sys = sys;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public Builder setIpm(String ipm) {
            this.ipm = ipm;
            return this;
        }

        public Builder setRrt(String rrt) {
            this.rrt = rrt;
            return this;
        }

        public Builder setVer(String ver) {
            this.ver = ver;
            return this;
        }

        /**
         * A further value under key.
         */
        public Builder add(String key, String value) {
            // A repeated key replaces the earlier value. Unlike DITraceNode.add, null keys and
            // values are kept, since HashMap accepts them.
            backup.put(key, value);
            return this;
        }

        public TraceEntity build() {
            // Takes the builder's values as they are at this call.
            return new TraceEntity(this);
        }
    }
}
