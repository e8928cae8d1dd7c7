/*
 * Names one property to read, adding that name to the base command's channel, timeout and trace.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.uhome.control.base.api.CommandInfo;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.trace.api.Trace;

/**
 * 读取指令
 */
public class ReadCommand extends CommandInfo {
    /** 属性名称*/
    public final String name;

    public ReadCommand(String name, CommunicationChannel channel, double timeInterval, Trace trace) {
        super(channel, timeInterval, trace);
        this.name = name;
    }

    /**
     * 获取属性名称
     *
     * @return 属性名称
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean isInValid() {
        // TextUtils.isEmpty treats both null and the empty string as empty, so either one marks
        // the read invalid before the base checks run.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        return super.isInValid();
    }

    @Override
    public String toString() {
        return "ReadCommand{" +
                "mTrace=" + trace +
                ", mTimeoutInterval=" + timeoutInterval +
                ", mCommunicationChannel=" + communicationChannel +
                ", mName='" + name + '\'' +
                '}';
    }
}
