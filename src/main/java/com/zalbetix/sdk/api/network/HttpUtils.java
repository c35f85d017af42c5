/*
 * Builds page URLs by appending a JSON object's entries to the url as an encoded query string.
 */
package com.zalbetix.sdk.api.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/** URL helpers for the SDK's web pages. */
public class HttpUtils {

    /** Appends the params as a URL-encoded (UTF-8) query; no params leaves the url unchanged. */
    public static String jointURL(String url, JSONObject params) throws JSONException {
        if (params == null || params.length() == 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Uses & when the url already has a query, so "a/page?x=1" plus {k: "v w"} gives
        // "a/page?x=1&k=v+w".
        sb.append(url.contains("?") ? "&" : "?");
        Iterator<String> keys = params.keys();
        boolean first = true;
        while (keys.hasNext()) {
            String key = keys.next();
            if (!first) {
                sb.append('&');
            }
            first = false;
            // Keys and values are both encoded; a non-string value goes through String.valueOf, so
            // a JSON null becomes the text "null".
            sb.append(encode(key)).append('=').append(encode(String.valueOf(params.get(key))));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this unchecked wrap isn't expected to run.
            throw new IllegalStateException(e);
        }
    }
}
