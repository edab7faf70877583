/*
 * Base class for event subscribers that registers with the default EventBus at most once, guarded
 * by a synchronized flag, and unregisters when its container is destroyed. After registering, it
 * uses reflection to reach EventBus's cached subscriber methods and make them accessible, so the
 * bus can invoke onEvent on anonymous subclasses.
 */
package net.mirerex.cheyouyou.event;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import in.srain.cube.app.lifecycle.LifeCycleComponent;

/**
 * 事件处理器：子类（通常是匿名类）写 public void onEvent(某事件类型)，
 * 由 EventCenter.bindContainerAndHandler 绑定到容器，tryToRegisterIfNot 注册一次
 */
public class SimpleEventHandler implements LifeCycleComponent {

    /**
     * True from a successful register until the next unregister; repeated calls to either method
     * do nothing.
     */
    private boolean mRegistered = false;
    public synchronized SimpleEventHandler tryToRegisterIfNot() {
        if (!mRegistered) {
            EventBus.getDefault().register(this);
            // Must follow register, which fills the method cache that allowInvoke reads.
            allowInvoke();
            mRegistered = true;
        }
        return this;
    }

    public synchronized void tryToUnregister() {
        if (mRegistered) {
            EventBus.getDefault().unregister(this);
            mRegistered = false;
        }
    }

    /**
     * EventBus 2.4 直接反射调用 onEvent；匿名子类不是 public 类，
     * 跨包调用会被拒绝，所以把它为本类找到的方法设为可访问
     */
    private void allowInvoke() {
        try {
            Field cacheField = Class.forName("de.greenrobot.event.SubscriberMethodFinder")
                    .getDeclaredField("methodCache");
            cacheField.setAccessible(true);
            Map<?, ?> cache = (Map<?, ?>) cacheField.get(null);
            List<?> subscriberMethods;
            synchronized (cache) {
                // Keyed by the subclass name; a null entry means there is nothing to change, so
                // the method returns.
                subscriberMethods = (List<?>) cache.get(getClass().getName());
            }
            if (subscriberMethods == null) {
                return;
            }
            Field methodField = Class.forName("de.greenrobot.event.SubscriberMethod")
                    .getDeclaredField("method");
            methodField.setAccessible(true);
            for (Object subscriberMethod : subscriberMethods) {
                ((Method) methodField.get(subscriberMethod)).setAccessible(true);
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the handler stays registered.
            e.printStackTrace();
        }
    }

    // 容器（cube IComponentContainer）生命周期
    @Override
    public void onBecomesPartiallyInvisible() {
    }

    @Override
    public void onBecomesVisible() {
    }

    @Override
    public void onBecomesTotallyInvisible() {
    }

    @Override
    public void onBecomesVisibleFromTotallyInvisible() {
    }

    @Override
    public void onDestroy() {
        // Unregisters first, then drops the container binding, so the handler neither receives
        // events nor stays in the map.
        tryToUnregister();
        EventCenter.unbind(this);
    }
}
