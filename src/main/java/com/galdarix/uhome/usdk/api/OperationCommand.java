/*
 * Carries a named operation and its argument list on top of the base command's channel, timeout
 * and trace, and treats itself as invalid when the name is empty.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.CommandInfo;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.trace.api.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作指令 - 设备控制命令
 */
public class OperationCommand extends CommandInfo {
    /** 操作名称 */
    public final String operationName;
    /** 操作参数 */
    public final List<uSDKArgument> arguments;

    public OperationCommand(String name, List<uSDKArgument> arguments, CommunicationChannel channel, double timeInterval, Trace trace) {
        super(channel, timeInterval, trace);
        this.operationName = name;
        // Copies the caller's arguments into a new list, so later changes to that list do not
        // reach this command; a null or blank list leaves it empty rather than null.
        this.arguments = new ArrayList<>();
        if (ListUtil.isNotBlank(arguments)) {
            this.arguments.addAll(arguments);
        }
    }

    /**
     * 获取操作参数
     *
     * @return 操作参数列表
     */
    public List<uSDKArgument> getArguments() {
        // Returns the internal list itself, so a caller that changes it changes this command's
        // arguments.
        return arguments;
    }

    /**
     * 获取操作名字
     *
     * @return 操作名称
     */
    public String getOperationName() {
        return operationName;
    }

    @Override
    public boolean isInValid() {
        // A null or empty name makes the command invalid without consulting the base class;
        // otherwise the base rules decide.
        if (TextUtils.isEmpty(operationName)) {
            return true;
        }
        return super.isInValid();
    }

    @Override
    public String toString() {
        return "OperationCommand{" +
                "mTrace=" + trace +
                ", mTimeoutInterval=" + timeoutInterval +
                ", mCommunicationChannel=" + communicationChannel +
                ", mOperationName='" + operationName + '\'' +
                '}';
    }
}
