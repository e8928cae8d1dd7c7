/*
 * Delivers confirmation prompts for tasks: onPrompt receives a PromptAction whose name and task id
 * describe the prompt, and the handler answers by calling resume or cancel on it.
 */
package com.galdarix.uhome.uplus.resource;

/**
 * 任务执行中需要用户确认时（如无网络、网络类型不符）的提示。
 */
public interface UpResourcePrompter {

    void onPrompt(PromptAction action);

    /**
     * 一次提示：名称、所属任务，用户确认后调用 resume 继续，取消时调用 cancel。
     */
    abstract class PromptAction {

        private final String name;
        private final String taskId;

        public PromptAction(String name, String taskId) {
            this.name = name;
            this.taskId = taskId;
        }

        public String getName() {
            return name;
        }

        public String getTaskId() {
            return taskId;
        }

        /**
         * Each subclass supplies both outcomes, so every prompt carries its own way to continue or
         * stop.
         */
        public abstract void resume();

        public abstract void cancel();

        @Override
        public String toString() {
            return "PromptAction{name='" + name + "', taskId='" + taskId + "'}";
        }
    }
}
