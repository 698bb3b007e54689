/*
 * Event-bus callback that hands the manager's current startup config to onStartUpConfig.
 */
package cn.zenrevik.mod.startup

import event.EventBus
import app.player.StartUpListener

class ConfigUpdateCallback(private val impl: StartUpConfigMgrImpl) : EventBus.EventCallback<StartUpListener>() {
    override fun call() {
        ob.onStartUpConfig(impl.getStartUpConfig())
    }
}
