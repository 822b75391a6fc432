/*
 * Module that supplies notification styling, RemoteViews content, an icon and two slide animation
 * values.
 */
package com.selrorix.plugin.module;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public interface IResModule extends IModule {

    /**
     * Builds a notification from the given PendingIntent, text and up to three bitmaps;
     * getRemoteViews takes the same text and bitmaps without the intent.
     */
    public Notification buildNotification(PendingIntent pedingIntent, String title,String des, Bitmap bitmap,Bitmap bitmapImage,Bitmap bigbitmap);
    public RemoteViews getRemoteViews(String title, String des, Bitmap bitmap,Bitmap bitmapImage,Bitmap bigbitmap);
    public int getIcon();
    public int getSlideInLeft();
    public int getSlideOutRight();


    /**
     * 在sdk配置下模块定制的通知样式.
     */
    public Notification buildNotificationForSdk(PendingIntent pedingIntent, String title,String des);

}
