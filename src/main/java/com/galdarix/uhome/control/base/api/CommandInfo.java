/*
 * Bundles the channel, timeout and trace for one device command; isInValid fills in defaults
 * before it checks the timeout range.
 */
package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.trace.api.Trace;

public class CommandInfo {
    public CommunicationChannel communicationChannel;
    public double timeoutInterval;
    public Trace trace;

    public CommandInfo(CommunicationChannel channel,double timeoutInterval,Trace trace) {
        this.communicationChannel = channel;
        this.timeoutInterval = timeoutInterval;
        this.trace = trace;
    }

    public CommunicationChannel getCommunicationChannel() {
        return communicationChannel;
    }

    public double getTimeoutInterval() {
        return timeoutInterval;
    }

    public Trace getTrace() {
        return trace;
    }

    /**
     * Changes the object: a null trace and a null channel get defaults, and a negative timeout
     * becomes 15.0. It then returns true when the timeout is outside 5.0 to 120. Example: -1
     * becomes 15.0 and passes, while 0 is kept and fails.
     */
    public boolean isInValid(){
        if(trace == null)
            trace = Trace.createDITrace();

        if(communicationChannel == null)
            communicationChannel = CommunicationChannel.Auto;

        if(timeoutInterval <0 )
            timeoutInterval = 15.0;

        return timeoutInterval < 5.0 || timeoutInterval > 120;
    }
}
