/*
 * Keeps the user's wallpaper collection in step across three stores: the local wallpaper table,
 * the download-task table and WallpaperSourceStore. Adding a paper makes sure a local row exists,
 * building it from stored source data if needed, records a completed download task for
 * downloadable types and saves the row with a time stamp. Removing a paper deletes its files and
 * download task and resets the row's flags. The string flags "1" and "0" in a row's download and
 * local-path fields are what isDownloaded, isEmpty and isAllowed read and write.
 */
package app.wallpaper;

import com.fenrovel.component.database.DatabaseProvider;
import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

public class MyPaperManager implements MyPapers  {
    private static Logger log = LoggerFactory.getLogger(MyPaperManager.class);

    public static void addWallpaperData(WallpaperInfo wallpaperSource) {
        storeWallpaperData(wallpaperSource,false);
    }

    private static void storeWallpaperData(WallpaperInfo wallpaperSource, boolean httpData) {
        WallpaperSourceStore.save(wallpaperSource,httpData);
    }


    /**
     * Despite the name, the row is saved through the DAO's insert, and every flag change in this
     * class is saved through here.
     */
    public void updateWallpaperInfo(WallpaperLocalData localData) {
        ((WallpaperLocalDao)AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper)).insert(localData);
    }

    /**
     * Deletes the paper's file and its ".vlifetemp" sibling, drops its download task and saves the local
     * row with "0" flags. Missing files are only logged, and the result is always true. With no
     * local row, only the download task with this id is deleted.
     */
    @Override
    public boolean removeMyPaper(String id){
        log.debug("[removeMyPaper][id=" + id + "]");
        WallpaperLocalData localData = findLocalPaper(id);
        if (localData != null) {
            CustomerDownloadTaskData customerDownloadTaskData = CustomerDownloadTaskData.fromLocalData(localData);
            if (customerDownloadTaskData.getFile() != null) {
                // The stored file path is resolved to its storage location before the existence
                // check.
                String key = FilePaths.getStoragePath(customerDownloadTaskData.getFile().getFilePath());
                if (FileUtils.exists(key)) {
                    FileUtils.delete(key);
                    log.debug("[removeMyPaper(.)] [file delete!] [id:{}] [path:{}]", id, key);
                }else {
                    log.info("[removeMyPaper(.)] [file not exist!] [path:{}]", key);
                }

                // The temporary sibling is the same resolved storage path with ".vlifetemp"
                // appended.
                String tmpKey = FilePaths.getStoragePath(customerDownloadTaskData.getFile().getFilePath()) + ".vlifetemp";
                if (FileUtils.exists(tmpKey)) {
                    FileUtils.delete(tmpKey);
                    log.debug("[removeMyPaper(.)] [file delete!] [id:{}] [path:{}]", id, tmpKey);
                } else {
                    log.info("[removeMyPaper(.)] [file not exist!] [path:{}]", tmpKey);
                }

            }
            ((DownloadTaskDao)AppContext.getDatabase().getDbHelper(DatabaseTable.downloadtask)).delete(customerDownloadTaskData);
            // These are the values that isDownloaded and isEmpty compare against "1".
            localData.setDownload("0");
            localData.setLocalPath("0");
            updateWallpaperInfo(localData);
            DatabaseProvider factory = AppContext.getDatabase();
            ((WallpaperLocalDao)factory.getDbHelper(DatabaseTable.wallpaper)).clear();
            WallpaperSourceStore.remove(id);
        }else {
            CustomerDownloadTaskData customerDownloadTaskData = new CustomerDownloadTaskData();
            customerDownloadTaskData.setId(id);
            ((DownloadTaskDao)AppContext.getDatabase().getDbHelper(DatabaseTable.downloadtask)).delete(customerDownloadTaskData);
        }
        return true;
    }

    @Override
    public boolean addMyPaper(String id, boolean isPush) {
        // An existing row is reused as is. Only a missing row is rebuilt from
        // WallpaperSourceStore, and if that has nothing either, the method returns false, which is
        // its only false result.
        WallpaperLocalData localData = findLocalPaper(id);
        if (localData == null) {
            WallpaperInfo wallPaperSourceData = WallpaperSourceStore.load(id);
            if (wallPaperSourceData == null) {
                log.debug("addMyPaper id:{} is null", id);
                return false;
            }
            WallpaperLocalDao wallPaperLocalDao = (WallpaperLocalDao) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper);
            log.info("localData has been query localData:{}", localData);
            localData = new WallpaperLocalData();
            WallpaperItemData wallpaperItemData = wallPaperSourceData.getItemData();
            localData.setId(wallPaperSourceData.getId());
            localData.setType(wallPaperSourceData.getType());
            localData.setHash(wallPaperSourceData.getHash());
            localData.setLabel(wallPaperSourceData.getLabel());
            localData.setName(wallPaperSourceData.getName());
            localData.setEnable(wallPaperSourceData.getEnable());
            localData.setCategory(wallPaperSourceData.getCategory());
            // The row is first saved with local path "1", and the final save below changes it to
            // "0".
            localData.setLocalPath("1");
            // Only the thumbnail's path, length, URL and hash are copied from the source's item
            // data.
            localData.getThumbnail().setFilePath(wallpaperItemData.getThumbnail().getFilePath());
            localData.getThumbnail().setFileLength(wallpaperItemData.getThumbnail().getFileLength());
            localData.getThumbnail().setDownloadUrl(wallpaperItemData.getThumbnail().getDownloadUrl());
            localData.getThumbnail().setFileHash(wallpaperItemData.getThumbnail().getFileHash());
            wallPaperLocalDao.update(localData);
        }
        // Only downloadable types get a download task. Other types are still stamped and saved
        // below, but their download flag is left as it was.
        if (WallpaperType.isDownloadable(localData.getType())) {
            log.debug("addMyPaper id:{} isPush:{}", id, Boolean.valueOf(isPush));
            localData.setDownload("1");
            CustomerDownloadTaskData customerDownloadTaskData = CustomerDownloadTaskData.fromLocalData(localData);
            // The task is recorded as already finished: progress "100", state "1" and a completion
            // time of now.
            customerDownloadTaskData.setProgress("100");
            customerDownloadTaskData.setCompleteTime(String.valueOf(System.currentTimeMillis()));
            customerDownloadTaskData.setState("1");
            // A pushed paper is marked as not user-added ("0") and one the user picked as
            // user-added ("1"); both start un-notified.
            if (isPush) {
                customerDownloadTaskData.setUserAdded("0");
            }else {
                customerDownloadTaskData.setUserAdded("1");
            }
            customerDownloadTaskData.setNotified("0");
            DownloadTaskDao downloadTaskDao = (DownloadTaskDao)AppContext.getDatabase().getDbHelper(DatabaseTable.downloadtask);
            downloadTaskDao.insert(customerDownloadTaskData);
        }else {
            log.debug("addMyPaper id:{}, type:{}", localData.getId(), localData.getType());
        }
        // Local path "0" makes isEmpty report false for this id until isAllowed sets it back to
        // "1".
        localData.setLocalPath("0");
        localData.setTime(String.valueOf(System.currentTimeMillis()));
        updateWallpaperInfo(localData);

        return true;
    }


    @Override
    public boolean isEmpty(String id) {
        boolean bool = false;
        WallpaperLocalData wallpaperLocalData = findLocalPaper(id);
        if(wallpaperLocalData==null)return bool;
        // True only when the row exists and its local path is exactly "1"; a missing row gives
        // false.
        if ("1".equals(wallpaperLocalData.getLocalPath())) {
            bool = true;
        }
        return bool;
    }

    @Override
    public boolean isDownloaded(String id) {
        boolean bool = false;
        WallpaperLocalData wallpaperLocalData = findLocalPaper(id);
        if(wallpaperLocalData==null)return bool;
        // Same rule with the download flag, which addMyPaper sets to "1" for downloadable types
        // and removeMyPaper resets to "0".
        if ("1".equals(wallpaperLocalData.getDownload())) {
            bool = true;
        }
        return bool;
    }

    @Override
    public boolean isAllowed(String id) {
        boolean bool = false;
        WallpaperLocalData localData = findLocalPaper(id);
        if (localData == null) {
            return bool;
        }
        // Marking local path "1" makes a later isEmpty(id) return true, and the result is false
        // only when there is no row to mark.
        localData.setLocalPath("1");
        updateWallpaperInfo(localData);
        bool = true;
        return bool;
    }

    public WallpaperLocalData findLocalPaper(String id) {
        // Every lookup goes through the wallpaper DAO's findLocal, so null means there is no local
        // row for the id.
        return ((WallpaperLocalDao)AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper)).findLocal(id);
    }

}
