/*
 * Base for bind info types that add optional NFC data to the trace node and timeout handled by
 * TimedBindInfo. Each subclass builder extends BaseBindInfoBuilder and passes itself to this
 * constructor.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;

/**
 * 设备绑定信息基类
 */
public abstract class BaseBindInfo<B extends BaseBindInfo.BaseBindInfoBuilder> extends TimedBindInfo<B> {

    public NFCInfo nfcInfo;

    public BaseBindInfo(B builder) {
        // TimedBindInfo receives whatever mTimeout holds at this point, so builders that compute a
        // timeout must set it before constructing.
        super(builder.mCsNode, builder.mTimeout);
        this.nfcInfo = builder.nfcInfo;
    }

    /**
     * 获取NFC信息
     *
     * @return NFCInfo
     */
    public NFCInfo getNFCInfo() {
        return nfcInfo;
    }

    /**
     * 建造者
     */
    public abstract static class BaseBindInfoBuilder<B extends BaseBindInfoBuilder, I extends BaseBindInfo>
            extends Builder2<B, I> {

        public NFCInfo nfcInfo;

        public BaseBindInfoBuilder() {
        }

        public BaseBindInfoBuilder(I bindInfo) {
            super(bindInfo);
            this.nfcInfo = bindInfo.getNFCInfo();
        }

        /**
         * 传入NFCInfo
         */
        public B nfcInfo(NFCInfo nfcInfo) {
            this.nfcInfo = nfcInfo;
            return (B) this;
        }
    }
}
