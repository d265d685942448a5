// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    public record Listener(Object owner, Class<?> eventType, Type genericType, EventPriority priority,
                           boolean receiveCanceled, Consumer<Event> handler) {
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    /**
     * Scans only the methods the class declares itself, private ones included, and keeps no record
     * of targets, so registering the same target twice runs its handlers twice; Forge looks at
     * public methods, inherited ones too, and ignores a target already registered.
     */
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event argument");
            }
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0])
                    && method.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                generic = pt.getActualTypeArguments()[0];
                if (generic instanceof ParameterizedType inner) {
                    generic = inner.getRawType();
                }
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(target, params[0], generic, sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event)));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type + " has no " + (statics ? "static" : "instance") + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, eventType, null, priority, receiveCancelled, event -> consumer.accept((T) event)));
    }

    private void add(Listener listener) {
        synchronized (listeners) {
            List<Listener> sorted = new ArrayList<>(listeners);
            sorted.add(listener);
            sorted.sort(Comparator.comparingInt(l -> l.priority().ordinal()));
            listeners.clear();
            listeners.addAll(sorted);
        }
    }

    @Override
    public boolean post(Event event) {
        Type generic = event instanceof GenericEvent<?> ge ? ge.getGenericType() : null;
        for (Listener listener : listeners) {
            if (!listener.eventType().isInstance(event)) {
                continue;
            }
            if (listener.genericType() != null && !listener.genericType().equals(generic)) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            listener.handler().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    public List<Listener> getListeners() {
        return List.copyOf(listeners);
    }

    /**
     * Event type of a listener given without its class: a class implementing Consumer<X> names it; a
     * lambda or method reference is resolved through the class that declares it, whose single method
     * taking one Event argument is the target (the mod's addListener sites are all of that form).
     */
    @SuppressWarnings("unchecked")
    static <T> Class<T> eventTypeOf(Consumer<?> consumer) {
        Class<?> type = consumer.getClass();
        for (Type itf : type.getGenericInterfaces()) {
            if (itf instanceof ParameterizedType pt && pt.getRawType() == Consumer.class
                    && pt.getActualTypeArguments()[0] instanceof Class<?> arg && Event.class.isAssignableFrom(arg)) {
                return (Class<T>) arg;
            }
        }
        String name = type.getName();
        int cut = name.indexOf("$$Lambda");
        // Forge reads the lambda's own type argument, so two candidate methods in one class do not
        // stop it; here two candidates, or none, end in the exception below.
        if (cut > 0) {
            try {
                Class<?> host = Class.forName(name.substring(0, cut), false, type.getClassLoader());
                Set<Class<?>> candidates = new HashSet<>();
                for (Method m : host.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && Event.class.isAssignableFrom(p[0]) && m.getReturnType() == void.class
                            && m.getAnnotation(SubscribeEvent.class) == null) {
                        candidates.add(p[0]);
                    }
                }
                if (candidates.size() == 1) {
                    return (Class<T>) candidates.iterator().next();
                }
            } catch (ClassNotFoundException ignored) {
                // fall through
            }
        }
        throw new IllegalArgumentException("Cannot tell the event type of listener " + consumer
                + "; use addListener(EventPriority, boolean, Class, Consumer)");
    }
}
