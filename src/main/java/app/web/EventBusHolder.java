/*
 * A small in-process event bus. register scans a subscriber's public methods for one-parameter
 * @Subscribe methods, and post delivers an event to each method whose parameter type accepts it.
 * Subscribers are held in a WeakHashMap, so one that is garbage collected drops out without
 * unregister. Delivery runs inline on the posting thread unless the method asks for
 * ThreadMode.MAIN and the caller is off the main looper; in that case the call is queued on the
 * app's main handler.
 */
package app.web;

import android.os.Looper;

import app.browser.BrowserApp;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class EventBusHolder {
    private static EventBusHolder instance;
    // subscriber to its @Subscribe methods
    public final Map<Object, List<Method>> subscribers = new WeakHashMap<>();

    public static synchronized EventBusHolder getInstance() {
        if (instance == null) {
            instance = new EventBusHolder();
        }
        return instance;
    }

    /**
     * Registering the same subscriber again replaces its earlier method list rather than adding to
     * it.
     */
    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        Map<Object, List<Method>> targets;
        synchronized (this) {
            // The map is copied under the lock, so handlers may register or unregister during
            // delivery without a ConcurrentModificationException.
            targets = new HashMap<>(subscribers);
        }
        for (Map.Entry<Object, List<Method>> target : targets.entrySet()) {
            Object subscriber = target.getKey();
            for (Method method : target.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                Runnable call = () -> {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                };
                if (method.getAnnotation(Subscribe.class).threadMode() == ThreadMode.MAIN
                        && Looper.myLooper() != Looper.getMainLooper()) {
                    BrowserApp.mainHandler.post(call);
                } else {
                    call.run();
                }
            }
        }
    }
}
