/*
 * Loads the selrorix_surface native library, from a fixed system app path when a cover app exists
 * and normally otherwise, and exposes securityEncrypt.
 */
package com.selrorix.common.lib.util;

import app.wallpaper.AppContext;

public class NativeSurfaceUtil {
    static {
        if (AppContext.getLockScreenProvider().hasCoverApp()) {
            System.load("/system/app/LenovoCoverAppSelrorix/lib/arm/" + System.mapLibraryName("selrorix_surface"));
        } else {
            System.loadLibrary("selrorix_surface");
        }
    }

    static native public String securityEncrypt(String s1, String s2, String s3);
}
