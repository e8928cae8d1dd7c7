/*
 * Bean for a generated QR code, mapped to the JSON keys bindCode, img and expireTime. It has
 * getters, setters and a toString that prints all three.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.json.annotation.JSONField;

public class CameraQRCodeInfo {


    /**
     * 绑定码
     */
    @JSONField(name = "bindCode")
    private long bindCode;

    /**
     * 二维码图片
     */
    @JSONField(name = "img")
    private String img;

    /**
     * 二维码过期时间
     */
    @JSONField(name = "expireTime")
    private long expireTime;

    public long getBindCode() {
        return bindCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getImg() {
        return img;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        // The full img string goes into the output, so a long image value makes the text just as
        // long.
        return "CameraQRCodeInfo{" +
                "bindCode=" + bindCode +
                ", img='" + img + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }
}
