/*
 * Runs a task through an ordered list of processors and returns the last result produced. It stops
 * at the first unsuccessful result or once a cancel has succeeded. Each processor is pushed on a
 * stack as it starts, so resume reaches the current stage and recycle releases the started stages
 * newest first. Cancel asks the processors in reverse order and stores the outcome in a shared
 * flag, which the process loop checks after each stage. Instances come only from the Builder,
 * which drops null processors.
 */
package com.galdarix.uhome.uplus.resource.process;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process Pipeline. Controls all the processes for a task.
 */
public class UpResourceProcessPipeline implements UpResourceProcessor {

    private static final String TAG = "UpResourceProcessPipeline";

    /**
     * Fixed order in which the stages run, as added through the Builder; it is not changed after
     * construction.
     */
    private final List<UpResourceProcessor> processors;
            
    /**
     * Holds only processors whose process call has been entered during this run, with the stage
     * running or last run on top. Recycle empties it.
     */
    private final Stack<UpResourceProcessor> stack;
    
    /**
     * Set by cancel and read after each stage, so a cancel takes effect only once the stage in
     * progress returns.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    private UpResourceProcessPipeline(List<UpResourceProcessor> processors) {
        this.processors = processors;
        this.stack = new Stack<UpResourceProcessor>();
    }
    
    @Override
    public String name() {
        return TAG;
    }
    
    @Override
    public boolean cancel() {
        
        // Copied before reversing so the processors list that process iterates keeps its order.
        List<UpResourceProcessor> cancelList = new ArrayList<UpResourceProcessor>(this.processors);
        Collections.reverse(cancelList);
        
        // Stays false for an empty pipeline. The loop stops at the first processor that refuses,
        // so the flag ends true only when every processor agreed; a processor built on the base
        // class refuses once it has finished.
        boolean cancel = false;
        for(UpResourceProcessor processor : cancelList) {
            cancel = processor.cancel();
            if(!cancel) {
                break;
            }
        }
        
        cancelled.set(cancel);
        
        return cancel;
    }
    
    @Override
    public void resume() {
        if(!stack.isEmpty()) {                                      //恢复当前阶段的process.
            stack.peek().resume();
        }
    }

    @Override
    public UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener) {
        String tag = task.getTaskId();
        UpResourceLog.logger().info("pipeline for task[{}] start", tag);
        
        UpResourceResult<UpResourceInfo> result = null;
        for (UpResourceProcessor processor : this.processors) {
            
            String name = processor.name();
            UpResourceLog.logger().info("call {} for task[{}] start", name, tag);
            
            long start = System.currentTimeMillis();
            
            // Pushed before the call so resume and recycle can reach this stage while it is still
            // running.
            stack.push(processor);                                                             //进入新阶段.
            result = processor.process(task, prompter, listener);
            
            UpResourceLog.logger().info("call {} for task[{}] stop -> {}", name, tag, true);
            UpResourceLog.logger().debug("UpResource.Timers, {} cast time:{}", name, System.currentTimeMillis() - start);
            
            // A failed result is returned as it is, while the cancel flag only prevents later
            // stages from starting and does not change the result of the stage that just ran.
            if (!result.isSuccessful() || cancelled.get()) {
                break;
            }
        }
        
        // Reached on every way out of the loop, whether the stages succeeded or failed.
        recycle();                                                                             //回收进程中的资源.

        // Null only when there are no processors, because every pass of the loop assigns a result.
        if (result == null) {                                                                  //通知任务数据无效.
            result = new UpResourceResult<UpResourceInfo>(UpResourceResult.ErrorCode.INVALID, task.getResourceInfo(), "出现未知错误");
        }
        
        return result;
    }

    @Override
    public void recycle() {
        // Pops until the stack is empty, so the last stage started is recycled first, and a second
        // call does nothing.
        if(!stack.isEmpty()) {
            while(!stack.isEmpty()) {
                stack.pop().recycle();
            }
        }
    }
    
    public static class Builder {
        
        private final List<UpResourceProcessor> processors;

        public Builder() {
            this.processors = new ArrayList<UpResourceProcessor>(1);
        }

        public Builder add(UpResourceProcessor processor) {
            // Null processors are skipped; a Builder with nothing added gives an empty pipeline,
            // whose process returns an INVALID result.
            if (processor != null) {
                this.processors.add(processor);
            }
            return this;
        }

        public UpResourceProcessPipeline build() {
            return new UpResourceProcessPipeline(this.processors);
        }
    }
}
