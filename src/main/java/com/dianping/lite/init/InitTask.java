package com.dianping.lite.init;

import com.dianping.lite.LiteApplication;

/**
 * A start-up task of the application.
 */
public abstract class InitTask implements ProcessTask {
    protected final LiteApplication application;

    public InitTask(LiteApplication application) {
        this.application = application;
    }

    @Override
    public void start() {
    }
}
