package com.selrorix.plugin.module;

import org.apache.http.client.HttpClient;

import app.wallpaper.NetworkType;

/**
 * The host application as the module framework sees it: the channel facts that the status provider
 * passes through (ApplicationStatus, through AppEnvironment.getChannelInfo()).
 */
public interface IApplication {
    String getTitle();

    String getAuthor();

    String getIconUrl();

    String getSummary();

    long getVersionCode();

    int getMinSdk();

    NetworkType getNetworkType();

    HttpClient getHttpClient();

    int getRetryCount();

    String getChannel();
}
