/*
 * Response to the direct-link configuration request, holding the device's configuration result, a
 * match code and a configuration mode as ints tied to the JSON keys last_err, last_match and
 * softapConfigMode.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

/**
 * json数据对象，远程命令，直连设备配网应答结果
 */
public class SoftapConfigResp extends BasicResp {
    /**
     * The JSON key is in snake case while the field is camel case; the annotation links the two.
     */
    @JSONField(name = "last_err")
    private int lastErr;//设备配网结果
    @JSONField(name = "last_match")
    private int lastMatch;//配网特征码
    @JSONField(name = "softapConfigMode")
    private int softapConfigMode;//配网模式

    public int getLastErr() {
        return lastErr;
    }

    public int getLastMatch() {
        return lastMatch;
    }

    public int getSoftapConfigMode() {
        return softapConfigMode;
    }

    public void setLastErr(int lastErr) {
        this.lastErr = lastErr;
    }

    public void setLastMatch(int lastMatch) {
        this.lastMatch = lastMatch;
    }

    public void setSoftapConfigMode(int softapConfigMode) {
        this.softapConfigMode = softapConfigMode;
    }

    @Override
    public String toString() {
        // Prints the mode first, then lastErr and lastMatch. All three are 0 until set, giving
        // SoftapConfigResp{softapConfigMode=0, lastErr=0, lastMatch=0}.
        final StringBuilder sb = new StringBuilder("SoftapConfigResp{");
        sb.append("softapConfigMode=").append(softapConfigMode);
        sb.append(", lastErr=").append(lastErr);
        sb.append(", lastMatch=").append(lastMatch);
        sb.append('}');
        return sb.toString();
    }
}
