package com.selrorix.plugin.module.impl;

import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationHandler;

/**
 * The lock view inside the system keyguard: the keyguard host hands over its FrameLayout and
 * reports attach, screen and visibility changes.
 */
public interface IKeyguardHandler extends InvocationHandler {
    void setKeyguardHostView(FrameLayout hostView);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onScreenTurnedOn();

    void onScreenTurnedOff();

    void onHide(boolean hide);

    void onVisibilityChanged(View changedView, int visibility);

    void customLockScreen(boolean secure);

    Object handleCommonEvent(String event, Object... args);

    void unbindView();
}
