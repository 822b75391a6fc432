package app.wallpaper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server module: the address lists (from the front address API, kept in FrontAddressPrefs) and
 * the protocol requests. A request bean goes as a JSON object of its fields, posted to
 * <server address><bean class name>; the JSON reply fills a new bean of the same class.
 */
public class ProtocolClient extends ModuleBase implements ActionDispatcher {
    private static final Logger log = LoggerFactory.getLogger(ProtocolClient.class);
    /** Setting that points the front address API at another URL (e.g. a server on this machine). */
    static final String FRONT_URL = "FRONT_URL";
    private static final long FRONT_MAX_AGE = 24 * 60 * 60 * 1000L;

    private final StreamCodec codec = new JsonCodec();
    private final HttpSender sender = new Sender();

    @Override
    public ModuleName moduleName() {
        return ModuleName.server;
    }

    @Override
    public String getTag() {
        return codec.getTag();
    }

    @Override
    public StreamCodec getStreamCodec() {
        return codec;
    }

    @Override
    public HttpSender getHttpSender() {
        return sender;
    }

    /**
     * The base URLs of a kind of server. The front list is the front address API itself; the others
     * come from its answer, kept for a day.
     */
    @Override
    public synchronized String[] getPaths(AddressType addressType) {
        FrontAddressPrefs prefs = new FrontAddressPrefs();
        String frontUrl = prefs.getString(FRONT_URL, null);
        String[] front = frontUrl != null ? new String[]{frontUrl} : ServerAddress.getAddressUrls();
        if (addressType == AddressType.front) {
            return front;
        }
        String document = prefs.getFrontAddresses();
        if (document == null || System.currentTimeMillis() - prefs.getFrontTime() > FRONT_MAX_AGE) {
            for (String url : front) {
                String answer = sender.fetch(url);
                if (answer != null && parse(answer) != null) {
                    prefs.setFrontAddresses(answer);
                    document = answer;
                    break;
                }
            }
        }
        JSONObject addresses = document != null ? parse(document) : null;
        JSONArray list = addresses != null ? addresses.optJSONArray(addressType.name()) : null;
        String[] paths = new String[list != null ? list.length() : 0];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = list.optString(i);
        }
        return paths;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends the request to each address of its server in turn; the first reply goes to
     * sink.onResponse. When no address answers, sink.onError gets the request's name.
     */
    @Override
    public boolean dispatch(PluginInfo2 request, ResourceSink sink) {
        String name = request.getClass().getSimpleName();
        AddressType type = request.getServerType() == ServerType.java_server ? AddressType.server : AddressType.front;
        List headers = new ArrayList();
        headers.add(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
        for (String base : getPaths(type)) {
            try {
                byte[] body = codec.encode(toJson(request).toString().getBytes(StandardCharsets.UTF_8));
                HttpResponse response = sender.post(base + name, body, headers);
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    byte[] data = codec.decode(EntityUtils.toByteArray(response.getEntity()));
                    AnnotatedBean reply = request.getClass().getDeclaredConstructor().newInstance();
                    fill(reply, new JSONObject(new String(data, StandardCharsets.UTF_8)));
                    sink.onResponse((AbstractProtocol) reply);
                    return true;
                }
                log.warn("request {} to {} answered {}", name, base, response != null ? response.getStatusLine() : null);
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, "request {} to {} failed", name, base, e);
            }
        }
        sink.onError(new FailedRequest(name));
        return false;
    }

    static JSONObject toJson(AnnotatedBean bean) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object name : bean.getFieldNames()) {
            Object value = bean.getFieldValue((String) name);
            if (value != null) {
                json.put((String) name, toJsonValue(value));
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof AnnotatedBean) {
            return toJson((AnnotatedBean) value);
        } else if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                json.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
            }
            return json;
        } else if (value instanceof Collection) {
            JSONArray json = new JSONArray();
            for (Object item : (Collection) value) {
                json.put(toJsonValue(item));
            }
            return json;
        }
        return String.valueOf(value);
    }

    /**
     * Sets the bean's fields from the JSON object: nested objects fill nested beans (also as map
     * values), everything else is set from its text.
     */
    static void fill(AnnotatedBean bean, JSONObject json) throws Exception {
        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            Class type = bean.getFieldType(key);
            Object value = json.get(key);
            if (type == null) {
                continue;
            }
            if (AnnotatedBean.class.isAssignableFrom(type) && value instanceof JSONObject) {
                bean.setFieldValue(key, toBean(type, (JSONObject) value));
            } else if (Map.class.isAssignableFrom(type) && value instanceof JSONObject) {
                Class valueType = bean.getFieldTypeArg(key, 1);
                JSONObject object = (JSONObject) value;
                Map map = new HashMap();
                for (Iterator names = object.keys(); names.hasNext(); ) {
                    String name = (String) names.next();
                    Object item = object.get(name);
                    map.put(name, item instanceof JSONObject && valueType != null && AnnotatedBean.class.isAssignableFrom(valueType)
                            ? toBean(valueType, (JSONObject) item) : String.valueOf(item));
                }
                bean.setFieldValue(key, map);
            } else {
                bean.setFieldValue(key, json.isNull(key) ? null : String.valueOf(value));
            }
        }
    }

    private static AnnotatedBean toBean(Class type, JSONObject json) throws Exception {
        AnnotatedBean bean = (AnnotatedBean) type.getDeclaredConstructor().newInstance();
        fill(bean, json);
        return bean;
    }

    /**
     * The body codec: JSON text as UTF-8 bytes, unchanged.
     */
    static class JsonCodec implements StreamCodec {
        @Override
        public byte[] decode(byte[] data) {
            return data;
        }

        @Override
        public byte[] encode(byte[] data) {
            return data;
        }

        @Override
        public byte[] readStream(InputStream in, int length) throws IOException {
            return in.readNBytes(length);
        }

        @Override
        public String getTag() {
            return "json";
        }
    }

    /**
     * HTTP through the app's Apache HTTP client.
     */
    static class Sender implements HttpSender {
        /** The body of a GET, or null when it fails or answers other than 200. */
        @Override
        public String fetch(String url) {
            try {
                HttpResponse response = AppContext.getStatusProvider().getHttpClient().execute(new HttpGet(url));
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                return response.getStatusLine().getStatusCode() == 200 ? body : null;
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, "fetch {} failed", url, e);
                return null;
            }
        }

        @Override
        public HttpResponse post(String url, byte[] body, List headers) {
            try {
                HttpPost post = new HttpPost(url);
                for (Object header : headers) {
                    post.addHeader((org.apache.http.Header) header);
                }
                post.setEntity(new ByteArrayEntity(body));
                return AppContext.getStatusProvider().getHttpClient().execute(post);
            } catch (Exception e) {
                log.error(LogOwner.nibaogang, "post {} failed", url, e);
                return null;
            }
        }
    }

    /**
     * What onError gets: the name of the request that got no answer.
     */
    static class FailedRequest implements KeyValueStore {
        private String key;

        FailedRequest(String key) {
            this.key = key;
        }

        @Override
        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public void remove(String key) {
            if (key != null && key.equals(this.key)) {
                this.key = null;
            }
        }
    }
}
