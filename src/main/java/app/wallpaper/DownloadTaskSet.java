/*
 * Lists the tables for the base helper: the download info, download task and download file list
 * tables.
 */
package app.wallpaper;

import android.content.Context;

import java.util.List;

public class DownloadTaskSet extends BaseDbHelper{

	public DownloadTaskSet(Context context, String name, int version) {
		super(context, name, version);
	}

	@Override
	protected void addTables(List tables) {
		tables.add(new DownloadInfoTable());
		tables.add(new DownloadTaskTable());
		tables.add(new DownloadFileListTable());
	}

}
