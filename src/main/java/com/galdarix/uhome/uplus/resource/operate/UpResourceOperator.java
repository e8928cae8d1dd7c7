/*
 * Base for an operation that a task runs on one resource. Subclasses get the repository,
 * directory, callback, listener and one processor at construction, then implement operate, cancel
 * and resume against a task.
 */
package com.galdarix.uhome.uplus.resource.operate;

import com.galdarix.uhome.uplus.resource.UpResourceCallback;
import com.galdarix.uhome.uplus.resource.UpResourceDirectory;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourceRepository;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.process.UpResourceProcessor;

/**
 * 对一个资源执行的操作（如安装），由任务在 io 线程上调用。
 */
public abstract class UpResourceOperator {

    protected final UpResourceRepository repository;
    protected final UpResourceDirectory directory;
    protected final UpResourceCallback callback;
    protected final UpResourceListener listener;
    protected final UpResourceProcessor processor;
    /**
     * This is the only field that is neither final nor set by the constructor, so it stays null
     * until a subclass assigns it.
     */
    protected UpResourceInfo resourceInfo;

    public UpResourceOperator(UpResourceRepository repository,
                              UpResourceDirectory directory,
                              UpResourceCallback callback,
                              UpResourceListener listener,
                              UpResourceProcessor processor) {
        this.repository = repository;
        this.directory = directory;
        this.callback = callback;
        this.listener = listener;
        this.processor = processor;
    }

    public abstract String name();

    /**
     * The result carries the resource info, the same result type that a processor's process
     * returns.
     */
    public abstract UpResourceResult<UpResourceInfo> operate(UpResourceTask task);

    public abstract void cancel(UpResourceTask task);

    public abstract void resume();

    /**
     * Delegates to UpResourceHelper.formatResStr, so every subclass describes a resource in one
     * shared format.
     */
    protected String formatInfo(UpResourceInfo info) {
        return UpResourceHelper.formatResStr(info);
    }
}
