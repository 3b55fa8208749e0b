/*
 * Process-wide singleton that runs Runnables through c_2 chains, either at once with post or after
 * a delay with postDelayed. Both chains subscribe an ErrorLoggingSubscriber. Two maps keyed by the
 * Runnable itself share the state: scheduled decides whether the work still runs, and
 * subscriptions keeps the returned h_2 so that cancel can call c() on it. Since the Runnable is
 * the key, posting the same instance again overwrites its earlier entries in both maps.
 */
package com.dianping.nvtunnelkit.common;

import e.c_2;
import e.g_2;
import e.h_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TaskScheduler {
    private final static TaskScheduler INSTANCE = new TaskScheduler();
    private final Map<Runnable, h_2> subscriptions = new ConcurrentHashMap<>();
    // a task only runs while it is still present here, i.e. not cancelled
    private final Map<Runnable, String> scheduled = new ConcurrentHashMap<>();
    /**
     * Counter that gives each postDelayed call its own token, starting at "1".
     */
    private final AtomicLong tokens = new AtomicLong();

    public static TaskScheduler getInstance(){
        return INSTANCE;
    }


    public void post(final Runnable runnable) {
        if(runnable == null){
            return;
        }
        // post stores "" instead of a token, and its cleanup removes the entries without comparing
        // values.
        scheduled.put(runnable, "");
        subscriptions.put(
                runnable,
                c_2.a(new c_2.a_2<Object>(){
                    @Override
                    public void a(g_2<? super Object> subscriber) {
                        try{
                            // Skips the run when cancel removed the key before the work started.
                            if(scheduled.containsKey(runnable)){
                                runnable.run();
                            }
                        }finally {
                            // Cleanup sits in finally, so both maps are cleared even when run
                            // throws.
                            scheduled.remove(runnable);
                            subscriptions.remove(runnable);
                            subscriber.a("");
                            subscriber.o_();
                        }
                    }
                })
                .b(e.h.a_2.c())
                .b(new ErrorLoggingSubscriber())
        );
        // Drops the stored entry when its d() already returns true. The two-argument remove leaves
        // alone a different subscription stored for the same Runnable.
        h_2 stored = subscriptions.get(runnable);
        if(stored != null && stored.d()){
            subscriptions.remove(runnable, stored);
        }
    }

    public void postDelayed(final Runnable runnable, long delayMillis) {
        if(runnable == null){
            return;
        }
        // Example: two postDelayed calls with the same Runnable get tokens "1" and "2", and
        // scheduled then holds "2".
        final String token = String.valueOf(tokens.incrementAndGet());
        scheduled.put(runnable, token);
        subscriptions.put(
                runnable,
                c_2.a(delayMillis, TimeUnit.MILLISECONDS)
                        .b(new e.c.b_2<Long>() {
                            @Override
                            public void a(Long aLong) {
                                try{
                                    if(scheduled.containsKey(runnable)){
                                        runnable.run();
                                    }
                                }finally {
                                    // Clears the subscription only while the scheduled entry still
                                    // carries this call's token. In the example, the callback for
                                    // "1" finds "2" and leaves the newer entries in place.
                                    if(scheduled.remove(runnable, token)){
                                        subscriptions.remove(runnable);
                                    }
                                }
                            }
                        })
                        .b(e.h.a_2.c())
                        .b(new ErrorLoggingSubscriber())
        );
    }

    public void cancel(Runnable runnable) {
        if(runnable == null){
            return;
        }
        // Removing from scheduled first means a callback starting now fails its containsKey check
        // and skips run, even if c() comes too late.
        scheduled.remove(runnable);
        h_2 subscription = subscriptions.remove(runnable);
        // c() is called only on a subscription whose d() returns false.
        if(subscription != null && !subscription.d()){
            subscription.c();
        }
    }

}
