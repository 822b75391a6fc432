package com.selrorix.lockscreen;

import android.os.Bundle;

import app.wallpaper.BundleCallback;
import app.wallpaper.LogOwner;

/**
 * Connection callback for ipcWrapper. It connects when notified and clears the provider's field on
 * disconnect, so connectWallpaper will create a new wrapper.
 */
class AbstractLockScreenProvider$1 implements BundleCallback {
    AbstractLockScreenProvider$1(AbstractLockScreenProvider provider) {
        this.provider = provider;
    }

    @Override
    public Bundle handle(Bundle data) {
        // Returns null for every incoming bundle.
        return null;
    }

    @Override
    public void onConnect() {
        try {
            if (this.provider.ipcWrapper != null) {
                this.provider.ipcWrapper.connect();
                // A lock that showed before the connection arrived could not report its use then.
                if (Boolean.TRUE.equals(this.provider.isShowing())) {
                    Bundle used = new Bundle();
                    used.putString("action", "selrorix_lock_used");
                    this.provider.ipcWrapper.call(used);
                }
            }
        } catch (Exception e) {
            this.provider.logger.error(LogOwner.zhangbo, e);
        }
    }

    @Override
    public void onDisconnect() {
        this.provider.ipcWrapper = null;
    }

    final AbstractLockScreenProvider provider;
}
