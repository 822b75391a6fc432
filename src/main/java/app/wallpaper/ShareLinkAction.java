/*
 * Prepares a share request. It makes sure a thumbnail image is on disk, appends the user id and
 * the current lock-screen paper id to "share_url" as query parameters, logs a share statistic and
 * returns the updated map.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

import java.io.IOException;
import java.io.InputStream;

public class ShareLinkAction implements ActionProvider {
    private static Logger log;
    
    static {
        log = LoggerFactory.getLogger(ShareLinkAction.class);
    }

    @Override
    public IAction createAction(IActionMap actionMap) {
        String str = actionMap.getString("share_url", "");
        // When the thumbnail is not in storage, the asset with that name is read and written to
        // the share image path. An asset that cannot be opened ends the request with null, while
        // an IOException is only logged and the link is still built.
        if(!FileUtils.exists(FilePaths.getStoragePath(actionMap.getString("thumbnail_path", "")))){
            InputStream in =null;
            try {
                String paper_prefix = FilePaths.getShareImagePath();
                in = ResourceLoader.openAssetStream(actionMap.getString("thumbnail_path", ""));
                if (in != null) {
                    byte[] data = FileUtils.readBytes(in);
                    FileUtils.writeBytes(data, paper_prefix, true);
                } else {
                    log.error(LogOwner.liujianghui, "what happened?!");
                    actionMap = null;
                    return actionMap;
                }
            } catch (IOException e) {
                log.error(LogOwner.liujianghui, "share e = {}", e);
            } 
        }
        
        String info = actionMap.getString("share_text", "");
        
        String userid = ConfigManager.getInstance().getUserId();
        String paper_id = LockScreenSettings.getLockId();
        
        // A "?" after the first character means a query already exists, so "&" joins: "s?a=1"
        // becomes "s?a=1&userid=U&id=P", and "s" becomes "s?userid=U&id=P". A leading "?" at index
        // 0 also takes the second form.
        if (str.indexOf("?") > 0) {
            str = str + "&" + "userid=" + userid + "&id=" + paper_id;
        }else {
            str = str + "?" + "userid=" + userid + "&id=" + paper_id;
        }
        actionMap.put("share_url", ActionCreator.createStringAction(str));
        StatisticData statData = UaStatistics.currentMap();
        statData.put("id", paper_id);
        UaStatistics.log(StatsEvent.lockscreen_share, statData);
        return actionMap;
    }

    @Override
    public EventType getCardData() {
        return EventType.share_link_to_wx;
    }
}
