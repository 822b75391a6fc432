// Stand-in for the app's download servers: a small HTTP file server (JDK com.sun.net.httpserver) on
// 127.0.0.1 that serves the files of one folder by their path (the query is ignored) and honours
// "Range: bytes=from-[to]" with 206 and Content-Range. It records each request line it got
// (method, path and query, and the Range header if any) in requests; with
// delayMillis set it waits that long before each 8 KB it sends (a slow server).
// Stand-in for the statistics server too: it takes a POST on any path with 200 and keeps its path
// and body in posts.
// Stand-in for the front address API and the plugin-list protocol too: GET front/address.api answers
// its own address for every address list, and a POST to PluginListProtocol answers the plugins in
// the folder plugins/ (package, version code and file hash read from each apk, the module plugin
// com.selrorix.plugin.module apart), each to be downloaded from plugins/<file>.
package app.wallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInFileServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile int delayMillis;
    public final List<String[]> posts = new CopyOnWriteArrayList<>();
    private final File root;
    private final HttpServer server;

    public StandInFileServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The server's base address, ending in "/". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " " + range));
        if ("/front/address.api".equals(exchange.getRequestURI().getPath())) {
            String base = getUrl();
            String list = "[\"" + base + "\"]";
            answer(exchange, "{\"front\":[\"" + base + "front/address.api\"],\"download\":" + list + ",\"server\":" + list
                    + ",\"stat\":" + list + ",\"stat_url\":" + list + ",\"mall\":" + list + "}");
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String path = exchange.getRequestURI().getPath();
            posts.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), "UTF-8")});
            if ("/PluginListProtocol".equals(path)) {
                answer(exchange, pluginList());
            } else {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
            return;
        }
        File file = new File(root, exchange.getRequestURI().getPath());
        serveFile(exchange, file, range);
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        byte[] data = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** The plugin list: package and version code from `aapt dump badging`, MD5 of the bytes. */
    private String pluginList() throws IOException {
        StringBuilder plugins = new StringBuilder();
        String module = null;
        File[] files = new File(root, "plugins").listFiles();
        for (File f : files != null ? files : new File[0]) {
            Process p = new ProcessBuilder("aapt", "dump", "badging", f.getPath()).redirectErrorStream(true).start();
            String badging = new String(p.getInputStream().readAllBytes(), "UTF-8");
            Matcher m = Pattern.compile("package: name='([^']*)' versionCode='([^']*)'").matcher(badging);
            if (!m.find()) {
                continue;
            }
            String md5 = FileUtils.getFileHash(f.getPath());
            boolean isModule = "com.selrorix.plugin.module".equals(m.group(1));
            String info = "{\"id\":\"" + m.group(1) + "\",\"name\":\"" + m.group(1) + "\",\"version\":\"" + m.group(2)
                    + "\",\"module\":\"" + (isModule ? 1 : 0) + "\",\"file\":{\"path\":\"plugin/" + f.getName()
                    + "\",\"url\":\"" + getUrl() + "plugins/" + f.getName() + "\",\"length\":\"" + f.length()
                    + "\",\"hash\":\"" + md5 + "\"}}";
            if (isModule) {
                module = info;
            } else {
                plugins.append(plugins.length() > 0 ? "," : "").append("\"").append(m.group(1)).append("\":").append(info);
            }
        }
        return "{\"plugins\":{" + plugins + "}" + (module != null ? ",\"modulePlugin\":" + module : "") + "}";
    }

    private void serveFile(HttpExchange exchange, File file, String range) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Long.parseLong(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) {
                to = Math.min(Long.parseLong(parts[1]), length - 1);
            }
            if (from >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.sendResponseHeaders(status, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            long left = to - from + 1;
            while (left > 0) {
                if (delayMillis > 0) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }
}
