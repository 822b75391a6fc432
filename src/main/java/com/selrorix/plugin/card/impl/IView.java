package com.selrorix.plugin.card.impl;

import android.view.View;

/**
 * A card's view for the lock screen.
 */
public interface IView {
    View getView();

    void pauseModule();

    void pauseModule(boolean isLock);

    void resumeModule();
}
