/*
 * Lazily creates one shared instance with double-checked locking, the volatile field making the
 * finished object visible to other threads; publish and observe both delegate to its single bus
 * field.
 */
package dianping.com.idleshark.convert;

public class EventBusHolder {
    private static volatile EventBusHolder instance;
    private final e.i.c_2 bus;

    private EventBusHolder() {
        bus = new e.i.b_2<>(e.i.a_2.g());
    }

    public static EventBusHolder getInstance() {
        if (instance == null)
            synchronized (EventBusHolder.class) {
                if (instance == null)
                    instance = new EventBusHolder();
            }
        return instance;
    }

    public void publish(Object o) {
        bus.a(o);
    }

    public <T> e.c_2<T> observe(Class<T> clazz) {
        return bus.b(clazz).c();
    }
}
