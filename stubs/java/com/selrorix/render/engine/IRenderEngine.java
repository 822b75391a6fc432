/*
 * Stand-in for the render engine library (com.selrorix.render.engine): the engine interface the
 * native renderer implements. Its settings take the names WallpaperRenderer gives them.
 */
package com.selrorix.render.engine;

import com.selrorix.plugin.card.impl.IEngine;
import com.selrorix.plugin.card.impl.action.IActionMap;

public interface IRenderEngine extends IEngine {
    void setVolume(double volume);

    void setBackgroundColor(float r, float g, float b, float a);

    void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset,
            int yPixelOffset);

    void setDisplayMode(int mode);

    void callEngineWith(IActionMap actionMap, boolean block);

    boolean captureScreen(String path, String type, int quality, int prefixSize);

    void setTranslucent(boolean translucent);

    void setTouchEnabled(boolean enabled);

    void setSoundEnabled(boolean enabled);

    void setMemorySavingMode(boolean enabled);
}
