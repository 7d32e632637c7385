// Stand-in for AndroidEventBus's org.simple.eventbus.EventBus: a small working bus.
// register() keeps the object; post(event) calls each registered object's @Subscriber methods
// whose single parameter type accepts the event. Delivery is on the main thread through a
// main-looper Handler, after the posting code has run on (as the library's default main mode
// does, even when posted from the main thread). unregister() removes the object.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventBus {

    private static final String TAG = "EventBus";
    private static EventBus sDefault;

    private final List<Object> mSubscribers = new ArrayList<Object>();

    public static synchronized EventBus getDefault() {
        if (sDefault == null) {
            sDefault = new EventBus();
        }
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber != null && !isRegistered(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = mSubscribers.size() - 1; i >= 0; i--) {
            if (mSubscribers.get(i) == subscriber) {
                mSubscribers.remove(i);
            }
        }
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private synchronized boolean isRegistered(Object subscriber) {
        for (Object o : mSubscribers) {
            if (o == subscriber) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<Object>(mSubscribers);
        }
        for (Object target : targets) {
            // A subscriber unregistered by an earlier delivery gets nothing more.
            if (!isRegistered(target)) {
                continue;
            }
            // An overridden method is called once, through the most derived class.
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = target.getClass(); c != null && c != Object.class
                    && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length == 1 && m.isAnnotationPresent(Subscriber.class)
                            && types[0].isInstance(event)
                            && seen.add(m.getName() + "(" + types[0].getName() + ")")) {
                        try {
                            m.setAccessible(true);
                            m.invoke(target, event);
                        } catch (Exception e) {
                            Log.e(TAG, "delivery to " + m + " failed", e);
                        }
                    }
                }
            }
        }
    }
}
