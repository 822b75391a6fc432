package app.wallpaper;

import org.apache.http.Header;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server module: the address lists (from the front address API, kept in FrontAddressPrefs) and
 * the protocol requests. A request bean goes as a JSON object of its fields' text (FieldAccessor),
 * posted to <server address><bean class name>; the JSON reply fills a new bean of the same class.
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
    public boolean dispatch(ProtocolRequest request, ResourceSink sink) {
        String name = request.getClass().getSimpleName();
        AddressType type = request.getServerType() == ServerType.java_server ? AddressType.server : AddressType.front;
        List headers = new ArrayList();
        headers.add(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
        for (String base : getPaths(type)) {
            try {
                byte[] body = codec.encode(FieldAccessor.toText(request).getBytes(StandardCharsets.UTF_8));
                HttpResponse response = sender.post(base + name, body, headers);
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    byte[] data = codec.decode(EntityUtils.toByteArray(response.getEntity()));
                    sink.onResponse((AbstractProtocol) toBean(request.getClass(), new JSONObject(new String(data, StandardCharsets.UTF_8))));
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

    /**
     * A bean of the type with its fields set from the JSON object through their text form
     * (FieldAccessor); a map of beans (the plugin list) gets a bean per entry.
     */
    private static AnnotatedBean toBean(Class type, JSONObject json) throws Exception {
        AnnotatedBean bean = (AnnotatedBean) type.getDeclaredConstructor().newInstance();
        for (Iterator it = json.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            Class valueType = bean.getFieldTypeArg(key, 1);
            Object value = json.get(key);
            if (value instanceof JSONObject && valueType != null && AnnotatedBean.class.isAssignableFrom(valueType)) {
                JSONObject object = (JSONObject) value;
                Map map = new HashMap();
                for (Iterator names = object.keys(); names.hasNext(); ) {
                    String name = (String) names.next();
                    map.put(name, toBean(valueType, object.getJSONObject(name)));
                }
                bean.setFieldValue(key, map);
            } else {
                bean.setFieldValue(key, json.isNull(key) ? null : String.valueOf(value));
            }
        }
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
                    post.addHeader((Header) header);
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
