/*
 * Describes one operation: its name, argument list, communication channel, trace and an internal
 * flag, put together through the nested Builder. Builder collects values in public fields. build
 * fills in a new DI trace and the Auto channel when they are unset, and the command's constructor
 * then copies the builder's state. Builder(command) starts from an existing command's values, so a
 * changed copy can be made without touching the original.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.CommunicationChannel;
import com.galdarix.uhome.trace.api.Trace;

import java.util.ArrayList;
import java.util.List;

public class uSDKOperationCommand {
    public final List<uSDKArgument> args;
    public final CommunicationChannel channel;
    public final String operationName;
    public final Trace trace;
    public final boolean internal;

    /**
     * Reads the builder fields directly, so calling it without build skips the trace and channel
     * defaults and can leave both null.
     */
    public uSDKOperationCommand(Builder builder) {
        operationName = builder.operationName;
        trace = builder.trace;
        // The list is copied from the builder, so later addArgument calls on that builder do not
        // change this command's arguments.
        args = new ArrayList<>(builder.args);
        internal = builder.internal;
        channel = builder.channel;
    }

    /**
     * Returns the command's own list, not a copy.
     */
    public List<uSDKArgument> getArgs() {
        return args;
    }

    public CommunicationChannel getChannel() {
        return channel;
    }

    public String getOperationName() {
        return operationName;
    }

    public Trace getTrace() {
        return trace;
    }

    public static class Builder {
        public List<uSDKArgument> args = new ArrayList();
        public CommunicationChannel channel;
        public String operationName;
        public Trace trace;
        public boolean internal = false;

        public Builder() {

        }

        public Builder(uSDKOperationCommand uSDKOperationCommand) {
            // Copies the command's list, so edits made through this builder do not show up in
            // the source command.
            this.args = new ArrayList<>(uSDKOperationCommand.args);
            this.trace = uSDKOperationCommand.trace;
            this.operationName = uSDKOperationCommand.operationName;
            this.internal = uSDKOperationCommand.internal;
            this.channel = uSDKOperationCommand.channel;
        }


        /**
         * An argument whose uSDKArgument constructor throws IllegalArgumentException is dropped
         * without an error, and the chain goes on.
         */
        public Builder addArgument(String name, String value) {
            try {
                uSDKArgument argument = new uSDKArgument(name, value);
                args.add(argument);
            } catch (IllegalArgumentException e) {
                // ignore
            }

            return this;
        }

        public Builder addArgument(uSDKArgument argument) {
            args.add(argument);
            return this;
        }

        /**
         * Removes only the first argument whose name matches under StringUtil.equals; for a=1,
         * b=2, a=3, removing "a" leaves b=2, a=3. An empty list returns at once.
         */
        public Builder removeArgument(String name) {
            if (args.isEmpty()) return this;

            uSDKArgument argument = null;
            for (uSDKArgument next : args) {
                if (StringUtil.equals(next.getName(), name)) {
                    argument = next;
                    break;
                }
            }
            if (argument != null) {
                args.remove(argument);
            }
            return this;
        }

        public Builder removeArgument(uSDKArgument argument) {
            args.remove(argument);
            return this;
        }

        public Builder arguments(List<uSDKArgument> arguments) {
            // A null or empty list leaves args unchanged; otherwise the entries are appended after
            // the existing ones, with no check for repeated names.
            if (arguments == null || arguments.isEmpty()) return this;
            this.args.addAll(arguments);
            return this;
        }

        public uSDKOperationCommand build() {
            // The defaults are written into the builder itself, so a second build call reuses the
            // same Trace object instead of creating a new one.
            if (trace == null) {
                trace = Trace.createDITrace();
            }
            if(channel == null){
                channel = CommunicationChannel.Auto;
            }
            return new uSDKOperationCommand(this);
        }

        public Builder channel(CommunicationChannel channel) {
            this.channel = channel;
            return this;
        }

        public Builder operationName(String operationName) {
            this.operationName = operationName;
            return this;
        }

        public Builder trace(Trace trace) {
            this.trace = trace;
            return this;
        }

        public Builder setInternal(boolean internal) {
            this.internal = internal;
            return this;
        }
    }

    public boolean isInternal() {
        return internal;
    }

}
