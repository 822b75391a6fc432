/*
 * Declares, on top of the PluginModule lifecycle, what a module reports about itself and its
 * environment. This covers process identity (main, wallpaper or lockscreen process, pids), storage
 * and network state, and HTTP access through an Apache HttpClient with a retry count. It also
 * covers screen size and descriptive fields such as version, title, author, icon, thumbnail and
 * download URLs. Only the signatures are given here, so any behaviour beyond their types depends
 * on the implementing class.
 */
package app.wallpaper;

import org.apache.http.client.HttpClient;

public interface ModuleInfo extends PluginModule {
    String getKey();

    boolean isWallpaperProcess();

    void reset();

    boolean isStorageMounted();

    boolean isStorageRemoved();

    boolean isNetworkConnected();

    String getTimeZoneId();

    NetworkType getNetworkType();

    String getUserAgent();

    HttpClient getHttpClient();

    int getRetryCount();

    String getChannel();

    boolean isMainProcess();

    boolean isLockscreenProcess();

    LaunchSource getSource();

    int getPid( LaunchSource source );

    void addParams( String group, String[][] params );

    boolean isSameSource( LaunchSource source1, LaunchSource source2 );

    String getTag();

    int getWidth();

    int getHeight();

    String getToken();

    String getVersion();

    String getOwner();

    String getRegion();

    int getOrder();

    String getIconPath();

    String getBannerUrl();

    String getBrand();

    String getDownloadUrl();

    String getThumbUrl();

    int getLevel();

    String getStyle();

    String getColor();

    LaunchSource getParentSource();

    String getNote();

    long getVersionCode();

    String getTitle();

    String getAuthor();

    String getIconUrl();

    int getMinSdk();

    String getLanguageCountry();

    boolean isOpen();

    void close();

    String getCategory();

    int getMyPid();

    String getPath();

    int getFlags();

    ReleaseStage getStage();

    String getLabel();

    String getSummary();

}
