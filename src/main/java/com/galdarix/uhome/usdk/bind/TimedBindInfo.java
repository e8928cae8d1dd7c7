/*
 * Base for bind infos that carry a trace node and a timeout in seconds. Its generic Builder2
 * returns the concrete builder type from each setter, so chained calls keep that type. A new
 * Builder2 starts with 60 seconds and no node, and the copy constructor reads both back from an
 * existing info for rebuilds.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;

/**
 * 带超时信息的绑定基类
 */
public abstract class TimedBindInfo<B extends TimedBindInfo.Builder2> {

    /**
     * Set only by the constructor; there is no setter.
     */
    private TraceNode mCsNode;
    /**
     * 超时设置, 单位秒
     */
    public int mTimeout;

    public TimedBindInfo(TraceNode csNode, int timeout) {
        this.mCsNode = csNode;
        this.mTimeout = timeout;
    }

    /**
     * 创建之后设置为只读
     */
    public TraceNode getAppCsNode() {
        return mCsNode;
    }

    /**
     * @return the mTimeout
     */
    public int getTimeout() {
        return mTimeout;
    }


    /**
     * @return 以当前信息初始化的Builder
     */
    public abstract B rebuild();

    public abstract static class Builder2<B, I extends TimedBindInfo> {

        public int mTimeout;
        public TraceNode mCsNode;

        public Builder2(){
            mTimeout = 60;
            mCsNode = null;
        }

        public B csNode(TraceNode node) {
            this.mCsNode = node;
            // Unchecked cast, correct only when B is the subclass's own builder type, as with the
            // builders in these files; timeout does the same.
            return (B) this;
        }

        public B timeout(int timeout) {
            this.mTimeout = timeout;
            return (B) this;
        }

        public abstract I build();

        public Builder2(I b) {
            mTimeout = b.getTimeout();
            mCsNode = b.getAppCsNode();
        }

    }


}
