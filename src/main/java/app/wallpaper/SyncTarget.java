/*
 * Kinds of data a module sync carries, passed to PluginModule.sendSyncModule.
 */
package app.wallpaper;

/**
 * 数据同步的主体，用于标识要发送的是什么数据。
 */
public enum SyncTarget {

    sync_status,

    sync_process,

    sync_package,
}
