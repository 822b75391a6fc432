/*
 * Serves "set", "get" and "delete" requests against the app's persistent store, always under the
 * "paper_action" namespace and the request's "key". "set" stores the converted "data" map, "get"
 * returns the stored data as a new map and "delete" stores null.
 */
package app.wallpaper;

import com.selrorix.plugin.card.impl.action.ActionCreator;
import com.selrorix.plugin.card.impl.action.IAction;
import com.selrorix.plugin.card.impl.action.IActionMap;

public class PersistAction implements ActionProvider {
    private Logger log =  LoggerFactory.getLogger(PersistAction.class);

    @Override
    public IAction createAction(IActionMap actionMap)
    {
        try {
            String action = actionMap.getAction();
            String key = actionMap.getString("key", null);
            // Read for every action, but only "set" uses it.
            IActionMap dataMap = actionMap.getActionMap("data");
            if ("set".equals(action)) {
                this.log.info("======set persist =====" + dataMap.toString());
                AppContext.getPersistStore().put("paper_action", key, PersistDataConverter.toPersistData(dataMap));
                actionMap.put("result", ActionCreator.createStringAction("success"));
            } else if ("get".equals(action)) {
                PersistData data = AppContext.getPersistStore().get("paper_action", key);
                this.log.info("======get persist key:{}=====" + data, key);
                if (data != null) {
                    // For "get" the request map is replaced, so the reply carries the stored
                    // fields and no "result" entry; with nothing stored, the reply is null.
                    actionMap = PersistDataConverter.toActionMap(data);
                } else {
                    actionMap = null;
                }
            } else if ("delete".equals(action)) {
                AppContext.getPersistStore().put("paper_action", key, null);
                actionMap.put("result", ActionCreator.createStringAction("success"));
            }
        } catch (Exception e) {
            this.log.error(LogOwner.liujianghui, "", e);
            // Any exception becomes a "result" of "error" on the request map, while an unknown
            // action returns the map unchanged.
            actionMap.put("result", ActionCreator.createStringAction("error"));
        }
        return actionMap;
    }

    @Override
    public EventType getCardData() {
        return EventType.persist;
    }
}
