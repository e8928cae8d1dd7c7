/*
 * One stage of an install task. process receives the task with a prompter and a listener and
 * returns the stage's result carrying the resource info, while the other methods control the stage
 * from outside.
 */
package com.galdarix.uhome.uplus.resource.process;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * 安装任务中的一个阶段（下载、解压、扫描等）。
 */
public interface UpResourceProcessor {

    String name();

    UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener);

    boolean cancel();

    void resume();

    void recycle();
}
