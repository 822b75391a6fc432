/*
 * Declares the calls the host makes on a card's engine. These cover action exchange through
 * callEngine, callback and loadData, touch input, and the surface and pause/resume lifecycle. The
 * surface methods each carry the SurfaceHolder they apply to.
 */
package com.selrorix.plugin.card.impl;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

/**
 * A card's render engine, driven by the wallpaper surface.
 */
public interface IEngine {
    IActionMap callEngine(IActionMap actionMap, boolean sync);

    void callback(IAction[] actions);

    void loadData(IAction[] actions);

    boolean onTouch(View view, MotionEvent event);

    void pauseModule(SurfaceHolder holder);

    void pauseModule(SurfaceHolder holder, boolean isOrientationChange);

    void resumeModule(SurfaceHolder holder);

    void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void surfaceCreated(SurfaceHolder holder);

    void surfaceDestroyed(SurfaceHolder holder);
}
