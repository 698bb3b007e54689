/*
 * Player-derived manager interface that exposes the current cloud request state as a three-step
 * status.
 */
package cn.zenrevik.mod.list;

import app.player.control.Player;

public interface ICloudMgr extends Player {
    public enum CloudStatus {
        // 云状态值定义
        CLOUD_IDLE,// 空闲状态
        CLOUD_REQUEST,//请求状态：发送完请求、等待响应过程中
        CLOUD_PROCESS_RESPONSE;//响应处理状态：收到响应正在处理过程中
    }

    public abstract CloudStatus getStatus();

}
