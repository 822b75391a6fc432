package com.selrorix.plugin.module.tools;

import app.wallpaper.AppContext;

/**
 * The product that hosts this code. The app runs as itself, not as a jar inside another product
 * ("shell"), so it is its own product.
 */
public class ShellProduct {
    public static boolean isShell() {
        return false;
    }

    public static String getCurrentProductPackageName() {
        return AppContext.getContext().getPackageName();
    }

    public static String getCurrentProductHostName() {
        return AppContext.getContext().getPackageName();
    }
}
