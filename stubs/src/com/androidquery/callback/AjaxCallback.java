// Stand-in for android-query's AjaxCallback: request headers and the result callback the app overrides.
package com.androidquery.callback;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxCallback<T> {

    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void callback(String url, T object, AjaxStatus status) {
    }

    public AjaxCallback<T> header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public AjaxCallback<T> headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
