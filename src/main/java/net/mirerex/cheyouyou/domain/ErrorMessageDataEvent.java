/*
 * Carries a failure message and its request type as an event, read through public fields.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 请求失败事件：errInfo 提示文字，errType 请求的 actionType（2 刷新，1 加载更多）
 */
public class ErrorMessageDataEvent {

    public String errInfo;
    public int errType;

    public ErrorMessageDataEvent(String errInfo, int errType) {
        this.errInfo = errInfo;
        this.errType = errType;
    }
}
