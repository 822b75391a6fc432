package app.wallpaper;

import com.selrorix.common.lib.data.download.CustomerDownloadTaskData;

/**
 * Table downloadtask: the user-visible record of each download (progress, state, file), keyed by
 * id. insert gives the record its row id (getDbId).
 */
public class DownloadTaskTable extends BeanTable implements DownloadTaskDao {

    public DownloadTaskTable() {
        super(DatabaseTable.downloadtask, CustomerDownloadTaskData.class, "id");
    }

    @Override
    public CustomerDownloadTaskData findByUrl(String url) {
        for (Object row : find(null, null)) {
            CustomerDownloadTaskData data = (CustomerDownloadTaskData) row;
            if (data.getFile() != null && url != null && url.equals(data.getFile().getDownloadUrl())) {
                return data;
            }
        }
        return null;
    }

    @Override
    public int insert(CustomerDownloadTaskData task) {
        task.setDbId(save(task));
        return (int) task.getDbId();
    }

    @Override
    public int update(CustomerDownloadTaskData task) {
        return insert(task);
    }

    @Override
    public int delete(CustomerDownloadTaskData task) {
        return remove("id", task.getId());
    }
}
