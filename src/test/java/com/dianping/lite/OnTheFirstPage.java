package com.dianping.lite;

import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.lib.page.Page;

import org.junit.After;
import org.junit.Before;

import localserver.LocalApiServer;

/** Tests that run on the mini-program's first page, opened by the launcher with the local server. */
public abstract class OnTheFirstPage {
    protected LocalApiServer server;
    protected HeraActivity hera;
    protected Page page;

    @Before
    public void launch() throws Exception {
        server = MiniProgram.serve();
        hera = MiniProgram.open();
        page = hera.getPages().get(0);
    }

    @After
    public void stop() {
        server.stop();
    }
}
