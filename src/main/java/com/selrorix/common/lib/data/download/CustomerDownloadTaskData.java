/*
 * Holds one download as text fields tagged with BeanField names, plus an untagged numeric row id.
 * fromLocalData builds a record from a local wallpaper and fills only id, type, total length and
 * file. Progress, state, error code, completion time and the flags stay null until their setters
 * run. Most fields have setters only.
 */
package com.selrorix.common.lib.data.download;

import app.wallpaper.AnnotatedBean;
import app.wallpaper.BeanField;
import app.wallpaper.ExtraData;
import app.wallpaper.MediaResource;
import app.wallpaper.WallpaperLocalData;

/**
 * The user-visible record of one download, a row of table downloadtask: the file, progress in
 * percent, state ("1" done), finish time, total length and flags, all as text. dbId is the row id.
 */
public class CustomerDownloadTaskData extends AnnotatedBean {
    @BeanField(name = "id")
    private String id;
    @BeanField(name = "type")
    private String type;
    @BeanField(name = "uaAction")
    private String uaAction;
    @BeanField(name = "file")
    private MediaResource file;
    @BeanField(name = "progress")
    private String progress;
    @BeanField(name = "state")
    private String state;
    @BeanField(name = "finished")
    private String finished;
    @BeanField(name = "errorCode")
    private String errorCode;
    @BeanField(name = "completeTime")
    private String completeTime;
    @BeanField(name = "totalLength")
    private String totalLength;
    @BeanField(name = "userAdded")
    private String userAdded;
    @BeanField(name = "notified")
    private String notified;
    /**
     * Row id, set through setDbId. Unlike the other fields it carries no BeanField annotation.
     */
    private long dbId;

    /**
     * The record of a local wallpaper: its id, type and length, and as file its zip, or for a
     * wallpaper without one (a static picture) its preview image.
     */
    public static CustomerDownloadTaskData fromLocalData(WallpaperLocalData localData) {
        CustomerDownloadTaskData data = new CustomerDownloadTaskData();
        data.setId(localData.getId());
        data.type = localData.getType();
        data.totalLength = localData.getTotalLength();
        // The zip is used when it has a path, and the preview otherwise. For example, a null zip
        // path with a set preview path selects the preview.
        MediaResource source = localData.getZipFile().getFilePath() != null ? localData.getZipFile() : localData.getPreviewFile();
        // When the chosen resource has no path either, file stays null, so callers of getFile must
        // handle null.
        if (source.getFilePath() != null) {
            // A new MediaResource is filled by copyFrom, so the record holds its own instance
            // rather than the one inside the local data.
            data.file = new MediaResource();
            data.file.copyFrom(source);
        }
        return data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getUaAction() {
        return uaAction;
    }

    public MediaResource getFile() {
        return file;
    }

    /**
     * Stores the given reference as is, unlike fromLocalData, which builds a separate
     * MediaResource.
     */
    public void setFileData(MediaResource file) {
        this.file = file;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFinished(String finished) {
        this.finished = finished;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    public void setUserAdded(String userAdded) {
        this.userAdded = userAdded;
    }

    public void setNotified(String notified) {
        this.notified = notified;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    /**
     * Download records attach no extra data.
     */
    @Override
    public ExtraData getExtraData() {
        return null;
    }
}
