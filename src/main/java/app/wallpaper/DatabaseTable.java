/*
 * Names the database tables, one constant per table. DbOpenHelperListener reports the table it
 * serves with one of these.
 */
package app.wallpaper;

public enum DatabaseTable {
    content,
    feedback,
    push_message,
    theme,
    wallpaper,
    wallpaper_resource,
    selrorix_seq,
    wallpapertag,
    downloadtask,
    district,
    download_info,
    download_file_list,
    myletterconversationdatabase,
    myletterdatabase,
    myrelativecomment,
    useraccount,
    wallpaper_daily,
    wallpaper_review;
}
