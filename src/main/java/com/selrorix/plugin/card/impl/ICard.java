package com.selrorix.plugin.card.impl;

import android.os.Bundle;

/**
 * A card plugin: an event that also supplies a render engine and a view.
 */
public interface ICard extends IEvent {
    IEngine onCreateEngine();

    IView onCreateView();

    IView onCreateView(Bundle bundle);

    void onDestory();

    int cardType();
}
