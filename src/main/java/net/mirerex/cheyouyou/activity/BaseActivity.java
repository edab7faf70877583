/*
 * Base screen that acts as a cube component container. Components registered through addComponent
 * are held by one LifeCycleComponentManager and are told when the activity is destroyed.
 */
package net.mirerex.cheyouyou.activity;

import android.support.v4.app.FragmentActivity;

import in.srain.cube.app.lifecycle.IComponentContainer;
import in.srain.cube.app.lifecycle.LifeCycleComponent;
import in.srain.cube.app.lifecycle.LifeCycleComponentManager;

/**
 * 所有界面的基类；作为 cube 组件容器，销毁时通知绑定在上面的组件（如事件处理器）
 */
public class BaseActivity extends FragmentActivity implements IComponentContainer {

    private LifeCycleComponentManager mComponentContainer = new LifeCycleComponentManager();

    @Override
    public void addComponent(LifeCycleComponent component) {
        mComponentContainer.addComponent(component);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to every registered component only after the framework's own
        // teardown has run.
        mComponentContainer.onDestroy();
    }
}
