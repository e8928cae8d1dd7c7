/*
 * Names one property and the value to write to it, on top of the base command's channel, timeout
 * and trace.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.control.base.api.CommandInfo;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.trace.api.Trace;

/**
 * 写入指令
 */
public class WriteCommand extends CommandInfo {
    /** 属性名称 */
    public final String name;
    /** 属性值 */
    public final String value;

    public WriteCommand(String name, String value, CommunicationChannel channel, double timeInterval, Trace trace) {
        super(channel, timeInterval, trace);
        this.name = name;
        this.value = value;
    }

    /**
     * 获取属性名字
     *
     * @return 属性名字
     */
    public String getName() {
        return name;
    }

    /**
     * 获取属性值
     *
     * @return 属性值
     */
    public String getValue() {
        return value;
    }

    @Override
    public boolean isInValid() {
        // Only the name is checked here: a null or empty value does not make the write invalid,
        // while an empty name does, whatever the base class would say.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return super.isInValid();
    }

    @Override
    public String toString() {
        return "WriteCommand{" +
                "mTrace=" + trace +
                ", mTimeoutInterval=" + timeoutInterval +
                ", mCommunicationChannel=" + communicationChannel +
                ", mName='" + name + '\'' +
                ", mValue='" + value + '\'' +
                '}';
    }
}
