/*
 * Writes user-action events to a file as JSON objects, each followed by a comma. A single lazily
 * created instance keeps only six whitelisted keys from an EventData. It serializes them with
 * org.json and passes the bytes to FileUtils.
 */
package app.wallpaper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEventWriter {
    private static List eventKeys;
    private static JsonEventWriter instance;
    private Logger logger;

    static {
        instance = null;
        // Sized for the six keys that initKeys adds.
        eventKeys = new ArrayList(6);
    }

    private JsonEventWriter() {
        this.logger = LoggerFactory.getLogger(JsonEventWriter.class);
        // Fills the shared static whitelist when the instance is created.
        initKeys();
    }

    private String formatJson(String json) {
        this.logger.info("format json={}", json);
        // The trailing comma separates records that are written one after another, for example
        // {"id":"7"}, followed by the next record.
        return json + ",";
    }

    public static JsonEventWriter getInstance() {

        if (instance == null) {
            instance = new JsonEventWriter();
        }
        return instance;

    }

    private JSONObject toJsonObject(EventData data) throws JSONException {
        JSONObject obj = new JSONObject();
        Iterator it = data.keys().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keys outside the whitelist are dropped. A map with id and foo yields only
            // {"id":...}.
            if (eventKeys.contains(key)) {
                obj.put(key, data.get(key));
            }
        }
        return obj;
    }

    private static void initKeys() {
        eventKeys.add("ua_event");
        eventKeys.add("id");
        eventKeys.add("ua_action");
        eventKeys.add("ua_time");
        eventKeys.add("value");
        eventKeys.add("dev_version");
    }

    public void writeEvent(String filePath, EventData data) {
        // Null or empty data writes nothing and only logs a warning.
        if (data == null || data.size() < 1) {
            this.logger.warn("can't write");
            return;
        }
        try {
            // Serializes the filtered object, adds the comma, and hands the bytes to
            // FileUtils.writeBytes with the flag true. IO and JSON failures are logged, not
            // thrown.
            FileUtils.writeBytes(formatJson(toJsonObject(data).toString()).getBytes(), filePath, true);
        } catch (IOException e) {
            this.logger.error(LogOwner.nibaogang, e);
        } catch (JSONException e2) {
            this.logger.error(LogOwner.nibaogang, e2);
        }
    }
}
