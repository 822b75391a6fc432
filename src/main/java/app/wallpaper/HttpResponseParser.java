/*
 * Builds an Apache HTTP request from the given parameters, then turns the response into an object.
 */
package app.wallpaper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;

public interface HttpResponseParser {
    HttpUriRequest createRequest(HttpParams httpParams);

    Object parseResponse(HttpResponse httpResponse);
}
