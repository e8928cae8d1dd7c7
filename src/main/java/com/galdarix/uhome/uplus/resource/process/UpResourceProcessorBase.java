/*
 * Shared base for processors that keeps one integer state and maps it to a result code. State 10
 * means success and any value of 10 or above counts as finished; 13 maps to TIMEOUT, 12 to CANCEL
 * and every other value to FAILURE. Subclasses set the state inside process and turn it into a
 * result through getErrorCodeFromState. The state is atomic, so cancel and the status getters read
 * the latest value that was set.
 */
package com.galdarix.uhome.uplus.resource.process;

import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * base processor.
 */
public abstract class UpResourceProcessorBase implements UpResourceProcessor {

    protected final FileDelegate fileDelegate;
    
    /**
     * Starts at 0, which is below 10, so a processor that has not yet run agrees to cancel.
     */
    private final AtomicInteger state = new AtomicInteger(0);
    
    public UpResourceProcessorBase(FileDelegate fileDelegate) {
        this.fileDelegate = fileDelegate;
    }
    
    @Override
    public boolean cancel() {
        // Agrees to cancel only before a finished state is reached: state 2 returns true, while
        // state 11 returns false.
        return !this.isFinished();
    }

    @Override
    public void resume() {                                          //默认不实现
        
    }

    @Override
    public void recycle() {                                         //默认不实现
        
    }

    public int getState() {
        return this.state.get();
    }

    public void setState(int state) {
        this.state.set(state);
    }

    public boolean isSuccessful() {
        return this.state.get() == 10;
    }

    public boolean isFinished() {
        return this.state.get() >= 10;
    }
    
    protected UpResourceResult.ErrorCode getErrorCodeFromState() {
        // State 11, like any value not listed below, falls to the default and gives FAILURE.
        UpResourceResult.ErrorCode errorCode = UpResourceResult.ErrorCode.FAILURE;
        switch (this.state.get()) {
            case 10 :                       // success
                errorCode = UpResourceResult.ErrorCode.SUCCESS;
                break;
            case 13 :                       // timeout
                errorCode = UpResourceResult.ErrorCode.TIMEOUT;
                break;
            case 12 :                       // canceled
                errorCode = UpResourceResult.ErrorCode.CANCEL;
                break;
            default : 
                errorCode = UpResourceResult.ErrorCode.FAILURE;
                break;
        }
        return errorCode;
    }
    
    /**
     * Builds a log label from the processor name and the resource type, name and version of the
     * task.
     */
    protected String getProcessTag(UpResourceTask task) {
        UpResourceInfo info = task.getResourceInfo();
        return String.format("%s process type=%s, name=%s, version=%s", 
                this.name(), info.getType(), info.getName(), info.getVersion());
    }
}
