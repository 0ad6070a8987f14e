/*
 * Stand-in for React Native's HeadlessJsTaskConfig: the task to run and its timeout. The
 * data and the foreground flag matter only to JavaScript, which a stand-in does not run.
 */
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {

    private final String taskKey;
    private final long timeout;

    public HeadlessJsTaskConfig(
            String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        this.taskKey = taskKey;
        this.timeout = timeout;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public long getTimeout() {
        return timeout;
    }
}
