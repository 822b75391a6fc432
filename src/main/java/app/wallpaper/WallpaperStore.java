/*
 * Stores and loads static wallpapers. importWallpaper writes an image's bytes under
 * "user/wallpaper/bg/" and then records the same picture in each store the app uses: a local
 * wallpaper row, the id sequence manager, WallpaperSourceStore, a completed download task and,
 * optionally, the resource table. decodeBitmap goes the other way: it picks the best available
 * image for an id and decodes it scaled to the requested size. Images are deduplicated by content
 * hash unless the caller forces a new entry.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

import java.io.File;

public class WallpaperStore implements ImageLoader {

    private final String wallpaperDir = "user/wallpaper/";
    private final String defaultBgName = "bg";
    private Logger log =  LoggerFactory.getLogger(WallpaperStore.class);

    @Override
    public Bitmap decodeBitmap(String id ,final int width, final int height) {
        log.info("getPreviewBitmapById id:{}",id);
        Bitmap bitmap = null ;
        // Falls back in order through the preview image, the background image and then the app's
        // default background; a file that fails to decode moves on to the next.
        WallpaperInfo wallpaperSourceData = load(id);
        if (wallpaperSourceData != null) {
            MediaResource mediaResource = wallpaperSourceData.getPreviewImage();
            if (mediaResource != null) {
                log.info("getPreviewBitmapById getPreview");
                bitmap = decodeScaledBitmap(mediaResource.getFilePath(),width, height);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            mediaResource = wallpaperSourceData.getBackgroundImage();
            if (mediaResource != null) {
                log.info("getPreviewBitmapById getBackground");
                bitmap = decodeScaledBitmap(mediaResource.getFilePath(),width, height);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        log.info("getPreviewBitmapById getDefaultBackgroundPath");
        return decodeScaledBitmap(FilePaths.getDefaultBackground(),width, height);
    }

    public String getPaperPath(String id) {
        return getWallpaperFilePath(id, this.defaultBgName);
    }

    public String getWallpaperFilePath(String id, String folder)
    {
        String filepath =null ;
        File localFile = new File(FilePaths.getStoragePath(this.wallpaperDir));
        // The parent must exist first, because mkdir creates only the last directory of a path.
        if (!localFile.exists()) {
            localFile.mkdir();
        }
        localFile = new File(FilePaths.getStoragePath(this.wallpaperDir + folder));
        if (!localFile.exists()) {
            localFile.mkdir();
        }
        /* 构造带目录，路径返回 */
        filepath = this.wallpaperDir+folder + "/" + id + ".jpg.pet";
        // The returned path is relative to storage, so id "-7" with folder "bg" gives
        // "user/wallpaper/bg/-7.jpg.pet"; callers pass it through FilePaths.getStoragePath to
        // reach the file.
        return filepath;

    }

    public String importWallpaper(byte[] bytes, String id, boolean forceNew, boolean saveResource) {
        try{
            // Null or empty bytes skip the import, log an error and return null.
            if ((bytes != null) && (bytes.length > 0)) {
                String hash = HashUtils.hash(bytes);
                WallpaperLocalDao localDao = (WallpaperLocalDao)AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper);
                // Unless forceNew is set, a row found by the content hash is reused, and its id is
                // returned without writing anything.
                if (!forceNew) {
                    WallpaperLocalData localData = localDao.findByName(hash);
                    if (localData != null) {
                        return localData.getId();
                    }
                }
                String wallpaperId;
                // Generated ids are negative, so a sequence value of 7 gives "-7".
                if (id == null)  {
                    wallpaperId = String.valueOf(-((KeyValueReader)AppContext.getDatabase().getDbHelper(DatabaseTable.selrorix_seq)).getIntValue("wallpaper_id", 2));
                }else{
                    wallpaperId = id;
                }
                // The resource id is negated the same way when it is stored on the item below, so
                // 12 becomes "-12".
                int resourceId = ((KeyValueReader)AppContext.getDatabase().getDbHelper(DatabaseTable.selrorix_seq)).getValue("resource_id");
                String paperPath = getPaperPath(wallpaperId);
                // The file is written before any record refers to it.
                FileUtils.saveBytes(bytes, FilePaths.getStoragePath(paperPath));
                ResourceItem resourceItem = new ResourceItem();
                resourceItem.setType("background");
                // The same stored file serves as both image and thumbnail, with the same hash and
                // byte length.
                resourceItem.getImage().setFilePath(paperPath);
                resourceItem.getImage().setFileHash(hash);
                resourceItem.getImage().setFileLength(String.valueOf(bytes.length));
                resourceItem.getThumbnail().setFilePath(paperPath);
                resourceItem.getThumbnail().setFileHash(hash);
                resourceItem.getThumbnail().setFileLength(String.valueOf(bytes.length));
                resourceItem.setLocalpath(paperPath);
                resourceItem.setLength(String.valueOf(bytes.length));
                resourceItem.setScreen("1");
                resourceItem.setIscale("100");
                resourceItem.setHeight("0");
                resourceItem.setWidth("0");
                resourceItem.setCovered("0");
                resourceItem.setLayer("0");
                resourceItem.setId(String.valueOf(-resourceId));
                // 生成 WallpaperSource 部分
                WallpaperInfo wallpaperSource = new WallpaperInfo();
                wallpaperSource.setId(wallpaperId);
                wallpaperSource.setType(WallpaperType.static_wallpaper.getValue());
                wallpaperSource.addResource(resourceItem);
                wallpaperSource.setHash(hash);
                wallpaperSource.getBackgroundImage().setFilePath(paperPath);

                //生成Item 部分
                WallpaperItemData itemData = wallpaperSource.getItemData();
                itemData.setId(wallpaperId);
                itemData.setType("1");
                itemData.setSlide("0");
                itemData.setIndex("0");
                itemData.setDownload("0");
                itemData.setLiked("0");
                itemData.getThumbnail().setFilePath(paperPath);

                // 生成 wallpaperLocalData 部分
                WallpaperLocalData wallpaperLocalData = new WallpaperLocalData();
                wallpaperLocalData.setId(itemData.getId());
                wallpaperLocalData.setName(itemData.getName() == null ? "" : itemData.getName());
                wallpaperLocalData.getThumbnail().setFilePath(paperPath);
                // Local path "1" is the flag that MyPaperManager.isEmpty reports as true.
                wallpaperLocalData.setLocalPath("1");
                wallpaperLocalData.setEnable("1");
                wallpaperLocalData.setType(WallpaperType.static_wallpaper.getValue());
                wallpaperLocalData.setHash(hash);
                wallpaperLocalData.getPreviewFile().setFilePath(paperPath);
                wallpaperLocalData.setLike("1");
                wallpaperLocalData.setTotalLength(String.valueOf(bytes.length));
                localDao.update(wallpaperLocalData);
                //id 管理
                WallPaperSeqManager seqManager = AppContext.getWallpaperState().getSeqManager();
                seqManager.register(wallpaperLocalData.getId());
                // The source data is saved twice: once through MyPaperManager with the http flag
                // false, and once with state "0".
                MyPaperManager.addWallpaperData(wallpaperSource);
                WallpaperSourceStore.saveWithState(wallpaperSource, "0");
                //更新到数据库下载表
                CustomerDownloadTaskData customerDownloadTaskData = CustomerDownloadTaskData.fromLocalData(wallpaperLocalData);
                customerDownloadTaskData.setProgress("100");
                customerDownloadTaskData.setCompleteTime(String.valueOf(System.currentTimeMillis()));
                customerDownloadTaskData.setState("1");
                customerDownloadTaskData.setUserAdded("1");
                ((DownloadTaskDao) AppContext.getDatabase().getDbHelper(DatabaseTable.downloadtask)).insert(customerDownloadTaskData);
                // A failure while handing the resource to the wallpaper_resource helper is only
                // logged, and the id is still returned.
                if(saveResource)
                    try {
                        ResultListener resultListener = (ResultListener) AppContext.getDatabase().getDbHelper(DatabaseTable.wallpaper_resource);
                        resultListener.onResult(resourceItem);
                    }catch (Exception e){
                        log.error(LogOwner.liujianghui,"",e);
                    }
                return wallpaperId;
            }
            log.error(LogOwner.liujianghui, "read file error");
        }catch (Exception e){
            log.error(LogOwner.liujianghui,"",e);
        }

        return null;
    }




    @Override
    public String encodeToString(byte[] bytes, boolean forceNew) {
        // Imports with a generated id and no resource save, and returns the new or reused id, or
        // null.
        return importWallpaper(bytes, null,forceNew, false);
    }

    public Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight){
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds. A result of 0 by 0, meaning no readable image at
        // the path, yields null without the full scaled decode.
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(path, null, options);
        if ((options.outWidth == 0) && (options.outHeight == 0)) {
            log.error(LogOwner.liujianghui, "options size is 0 ");
        }else{
            bitmap = BitmapUtils.decodeScaled(path, reqWidth, reqHeight, true, false, true);
        }
        return bitmap;
    }

    @Override
    public WallpaperInfo load(String id) {
        return WallpaperSourceStore.load(id);
    }

}
