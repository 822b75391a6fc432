/*
 * Fetches a URL as a string, or posts bytes with headers.
 */
package app.wallpaper;

import java.util.List;

import org.apache.http.HttpResponse;

public interface HttpSender {
    String fetch(String url);

    HttpResponse post(String url, byte[] body, List headers);
}
