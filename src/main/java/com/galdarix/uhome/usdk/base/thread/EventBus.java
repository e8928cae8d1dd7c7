/*
 * Delivers events on its own background thread. register scans an object's class and superclasses
 * for @Subscribe methods with exactly one parameter and files each under that parameter's class.
 * sendEvent either posts a Runnable to run as it is or wraps any other object in a Message.
 * handleMessage then calls every method filed under the event's exact runtime class, highest
 * priority first. Because lookup uses the exact class, a method taking a supertype or interface is
 * not called for a subclass event. unregister rebuilds descriptions from the same object and
 * removes those that compare equal.
 */
package com.galdarix.uhome.usdk.base.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.BeanUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * SDK事件总线
 */
public final class EventBus implements Handler.Callback {

    /**
     * This what-code marks object events, so handleMessage can pick them out and cancel removes
     * only these messages.
     */
    private static final int MSG_EVENT = 1024;

    private final Handler eventHandler;
    /**
     * Maps an event class to its subscriber methods; the set stops a second register of the same
     * object from adding the same descriptions again.
     */
    private final ConcurrentHashMap<Class<?>, CopyOnWriteArraySet<MethodDescription>> subscribers;

    private EventBus() {

        this.subscribers = new ConcurrentHashMap<>();

        // All posted Runnables and all subscriber calls run one after another on this single
        // thread, so a slow subscriber delays every later event.
        HandlerThread handlerThread = new HandlerThread("uSDK_EventBus");
        handlerThread.start();
        this.eventHandler = new Handler(handlerThread.getLooper(), this);
    }

    public static EventBus getInstance() {
        return SingletonFactory.sInstance;
    }

    public void register(Object object) {
        if (object == null) {
            uSDKLogger.w("EventBus: target object is null when register!");
            return;
        }

        Map<Class<?>, List<MethodDescription>> methods = findAllSubscribers(object);
        for (Map.Entry<Class<?>, List<MethodDescription>> entry : methods.entrySet()) {

            Class<?> key = entry.getKey();
            Collection<MethodDescription> newSubscribers = entry.getValue();

            // Holding the lock keeps this get-then-add atomic against unregister's removal of
            // empty sets, so methods are never added to a set that has just left the map.
            synchronized (subscribers) {
                CopyOnWriteArraySet<MethodDescription> eventMethodsInFile = subscribers.get(key);
                if (eventMethodsInFile == null) {
                    CopyOnWriteArraySet<MethodDescription> newMethods = new CopyOnWriteArraySet<>();
                    // putIfAbsent returns the set already mapped, or null if the new one went in;
                    // firstNonNull picks whichever set is actually in the map.
                    eventMethodsInFile = BeanUtil.firstNonNull(subscribers.putIfAbsent(key, newMethods), newMethods);
                }

                eventMethodsInFile.addAll(newSubscribers);
            }
        }
    }

    public void unregister(Object object) {
        if (object == null) {
            uSDKLogger.w("EventBus: target object is null when unregister!");
            return;
        }

        Map<Class<?>, List<MethodDescription>> methods = findAllSubscribers(object);
        for (Map.Entry<Class<?>, List<MethodDescription>> entry : methods.entrySet()) {
            Class<?> key = entry.getKey();
            Collection<MethodDescription> newSubscribers = entry.getValue();

            CopyOnWriteArraySet<MethodDescription> currentSubscribers = subscribers.get(key);
            // removeAll returns false when nothing matched, for example when the object was never
            // registered; that case is only logged.
            if (currentSubscribers == null || !currentSubscribers.removeAll(newSubscribers)) {
                uSDKLogger.w("EventBus: missing event subscriber for an annotated method. Is %s registered?", object);

            } else {
                synchronized (subscribers) {
                    // The emptiness check is repeated under the lock, and remove(key, value)
                    // deletes the entry only if it still maps to this set, so a set that a
                    // concurrent register has just filled stays.
                    if (currentSubscribers.isEmpty()) {
                        subscribers.remove(key, currentSubscribers);
                    }
                }
            }
        }
    }

    /**
     * Groups annotated methods by their single parameter type; for example onA(String) and
     * onB(String) become one entry, String -> [onA, onB].
     */
    private Map<Class<?>, List<MethodDescription>> findAllSubscribers(Object object) {

        final Map<Class<?>, List<MethodDescription>> subscriberMethods = new HashMap<>(8);
        final List<Method> methods = getAnnotatedMethods(object);

        for (Method method : methods) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            // Methods with zero or several parameters are skipped with a warning and never
            // registered.
            if (parameterTypes.length != 1) {
                uSDKLogger.w("EventBus: parameter types length not support!");
                continue;
            }

            Class<?> eventType = parameterTypes[0];
            List<MethodDescription> methodsInListOfMap = subscriberMethods.get(eventType);
            if (methodsInListOfMap == null) {
                methodsInListOfMap = new ArrayList<>();
                subscriberMethods.put(eventType, methodsInListOfMap);
            }

            Subscribe annotation = method.getAnnotation(Subscribe.class);
            methodsInListOfMap.add(new MethodDescription(method, object, annotation.priority()));
        }

        return subscriberMethods;
    }

    public void sendEvent(Runnable event) {
        sendEvent(event, 0);
    }

    public void sendEvent(Runnable event, long delay) {
        sendEvent(event, delay, TimeUnit.MILLISECONDS);
    }

    public void sendEvent(Runnable event, long delay, TimeUnit unit) {
        // The delay is converted to milliseconds, so 2 in SECONDS becomes 2000. The Runnable runs
        // directly on the bus thread, and subscribers are not involved.
        eventHandler.postDelayed(event, unit.toMillis(delay));
    }

    /**
     * Java picks the overload by static type, so a Runnable whose declared type is Object comes
     * here and is sent to subscribers of its class.
     */
    public void sendEvent(Object event) {
        sendEvent(event, 0);
    }

    public void sendEvent(Object event, long delay) {
        sendEvent(event, delay, TimeUnit.MILLISECONDS);
    }

    public void sendEvent(Object event, long delay, TimeUnit unit) {
        // obtainMessage takes a message from the Handler's pool rather than allocating a new one.
        Message message = eventHandler.obtainMessage();
        message.obj = event;
        message.what = MSG_EVENT;
        eventHandler.sendMessageDelayed(message, unit.toMillis(delay));
    }

    public void cancel(Object event) {
        if (event == null) {
            uSDKLogger.w("EventBus: origin event is null!");
            return;
        }
        // A Runnable is removed as a posted callback; any other object removes pending MSG_EVENT
        // messages whose obj is that same event.
        if (event instanceof Runnable) {
            eventHandler.removeCallbacks((Runnable) event);
        } else {
            eventHandler.removeMessages(MSG_EVENT, event);
        }
    }

    private List<Method> getAnnotatedMethods(Object object) {
        final List<Method> methods = new ArrayList<>();
        // A reflection failure is swallowed, and the methods collected before it are still
        // returned.
        try {
            for (Class<?> cls : findRawTypes(object)) {
                // getDeclaredMethods includes private methods, and walking the superclasses picks
                // up inherited ones; synthetic methods are skipped.
                for (Method met : cls.getDeclaredMethods()) {
                    if (met.isAnnotationPresent(Subscribe.class) && !met.isSynthetic()) {
                        methods.add(met);
                    }
                }
            }
        } catch (Exception ignored) { }

        return methods;
    }

    /**
     * Only the class chain up to Object is collected; interfaces are not scanned.
     */
    private Set<Class<?>> findRawTypes(Object object) {
        Set<Class<?>> rawTypes = new HashSet<>();
        Class<?> cls = object.getClass();

        rawTypes.add(cls);
        findSuperRawType(rawTypes, cls.getSuperclass());

        return rawTypes;
    }

    private void findSuperRawType(Set<Class<?>> rawTypes, Class<?> superType) {
        if (superType == null) {
            return;
        }

        rawTypes.add(superType);
        findSuperRawType(rawTypes, superType.getSuperclass());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EVENT:
                dispatchMessage(msg.obj);
                break;
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing on a plain Handler.
        return false;
    }

    private void dispatchMessage(Object event) {
        if (subscribers.isEmpty()) {
            uSDKLogger.w("EventBus: target list empty!");
            return;
        }

        // Lookup uses the event's exact class and does not walk its supertypes.
        Set<MethodDescription> methodDescriptions = subscribers.get(event.getClass());
        if (methodDescriptions == null || methodDescriptions.size() == 0) {
            uSDKLogger.w("EventBus: target object not register!");
            return;
        }

        // Copies the set and sorts the copy; priorities 1, 5 and 3 run in the order 5, 3, 1. The
        // sort is stable, so equal priorities keep the set's insertion order.
        List<MethodDescription> orderedMethods = new ArrayList<>(methodDescriptions);
        Collections.sort(orderedMethods);
        for (MethodDescription eventMethod : orderedMethods) {
            eventMethod.invoke(event);
        }
    }

    private static class MethodDescription implements Comparable<MethodDescription> {

        private final Method method;

        private final Object target;

        private final Integer priority;

        MethodDescription(Method method, Object target, int priority) {
            this.method = method;
            this.target = target;
            this.priority = priority;
        }

        /**
         * setAccessible lets private subscriber methods be called. Any exception, including one
         * thrown inside the subscriber, is logged here, so the remaining subscribers still run.
         */
        void invoke(Object... args) {
            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                method.invoke(target, args);

            } catch (Exception e) {
                uSDKLogger.e("EventBus: target = %s method = %s args = %s invoked error %s"
                        , target, method.getName(), args, StringUtil.exception2String(e));
            }
        }

        @Override
        public int compareTo(MethodDescription another) {
            // The arguments are swapped, so sorting gives descending priority.
            return compare(another.priority, this.priority);
        }

        static int compare(int lhs, int rhs) {
            return Integer.compare(lhs, rhs);
        }

        /**
         * Equality covers method, target and priority, which lets unregister rebuild descriptions
         * for an object and match the stored ones.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MethodDescription that = (MethodDescription) o;
            return Objects.equals(method, that.method) &&
                    Objects.equals(target, that.target) &&
                    Objects.equals(priority, that.priority);
        }

        @Override
        public int hashCode() {
            return Objects.hash(method, target, priority);
        }
    }

    /**
     * The bus and its thread are created only on the first getInstance call.
     */
    private static class SingletonFactory {
        static final EventBus sInstance;

        static {
            sInstance = new EventBus();
        }
    }
}
