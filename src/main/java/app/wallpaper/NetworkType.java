/*
 * Network connection states: Wi-Fi, mobile data, disconnected, or unknown.
 */
package app.wallpaper;

/**
 * 网络连接状况枚举值
 */
public enum NetworkType {

    WIFI,
    MOBILE,
    DISCONNECT,
    UNKNOWN;
}
