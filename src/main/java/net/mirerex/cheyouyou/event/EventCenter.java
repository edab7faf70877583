/*
 * Wraps the default EventBus for posting and keeps at most one handler per container in a weakly
 * keyed map. Binding a new handler unregisters the previous one for that container, and a
 * handler's onDestroy calls unbind to drop its entry.
 */
package net.mirerex.cheyouyou.event;

import java.util.Map;
import java.util.WeakHashMap;

import de.greenrobot.event.EventBus;
import in.srain.cube.app.lifecycle.LifeCycleComponentManager;

/**
 * 事件中心（基于 EventBus 2.4）：post 的事件送到每个已注册处理器中参数类型相符的 public onEvent 方法
 */
public class EventCenter {

    private static final EventCenter sInstance = new EventCenter();
    /**
     * 每个容器（Activity / Fragment）只绑定一个处理器
     */
    private static final Map<Object, SimpleEventHandler> sHandlers = new WeakHashMap<Object, SimpleEventHandler>();

    public static EventCenter getInstance() {
        return sInstance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 把处理器绑定到容器：同一容器的新处理器替换旧的（旧的注销）；
     * 容器是 cube 的 IComponentContainer（如 BaseFragment、BaseActivity）时，容器销毁即注销
     */
    public static SimpleEventHandler bindContainerAndHandler(Object container, SimpleEventHandler handler) {
        SimpleEventHandler old;
        synchronized (sHandlers) {
            // put returns the handler previously bound to this container, or null on a first bind.
            old = sHandlers.put(container, handler);
        }
        // Skipping the same instance keeps a repeated bind from unregistering the handler that was
        // just stored.
        if (old != null && old != handler) {
            old.tryToUnregister();
        }
        LifeCycleComponentManager.tryAddComponentToContainer(handler, container);
        return handler;
    }

    /**
     * 容器销毁时解除绑定
     */
    static void unbind(SimpleEventHandler handler) {
        synchronized (sHandlers) {
            // values().remove drops the first entry whose value is this handler.
            sHandlers.values().remove(handler);
        }
    }
}
