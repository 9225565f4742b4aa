// Stand-in for android-query's AQuery: GET/POST/PUT over HttpURLConnection with JSON bodies, results on the main thread.
package com.androidquery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AQuery {

    private static final Set<Call> LIVE = ConcurrentHashMap.newKeySet();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "aquery");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final List<Call> calls = new ArrayList<Call>();
    private Object progress;

    public AQuery(Context context) {
        this.context = context;
    }

    /**
     * Requests sent and not yet delivered or cancelled, for the host to wait on. A request whose
     * delivery was posted and is no longer queued, yet never ran, lost it (the queue was reset) and is dropped.
     */
    public static int pending() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Call call : LIVE) {
                if (call.delivery != null && !call.main.hasCallbacks(call.delivery)) {
                    call.finish();
                }
            }
        }
        return LIVE.size();
    }

    public AQuery progress(int id) {
        progress = context instanceof Activity ? ((Activity) context).findViewById(id) : null;
        return this;
    }

    public AQuery progress(Object view) {
        progress = view;
        return this;
    }

    public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> cb) {
        return send("GET", url, null, type, cb);
    }

    public <T> AQuery post(String url, JSONObject body, Class<T> type, AjaxCallback<T> cb) {
        return send("POST", url, body, type, cb);
    }

    public <T> AQuery put(String url, JSONObject body, Class<T> type, AjaxCallback<T> cb) {
        return send("PUT", url, body, type, cb);
    }

    public void ajaxCancel() {
        for (Call call : new ArrayList<Call>(calls)) {
            call.finish();
        }
    }

    private <T> AQuery send(String method, String url, JSONObject body, Class<T> type, AjaxCallback<T> cb) {
        Call call = new Call(progress);
        progress = null;
        calls.add(call);
        LIVE.add(call);
        showProgress(call.progress, true);
        Handler main = new Handler(Looper.getMainLooper());
        String payload = body == null ? null : body.toString();
        POOL.execute(() -> {
            Object[] result = new Object[1];
            AjaxStatus status = fetch(method, url, payload, type, cb.getHeaders(), result);
            Runnable delivery = () -> {
                // like AQuery, no callback once the activity that asked is finishing
                if (call.finish() && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    cb.callback(url, type.cast(result[0]), status);
                }
            };
            main.post(delivery);
            call.main = main;
            call.delivery = delivery;
        });
        return this;
    }

    private static AjaxStatus fetch(String method, String url, String body, Class<?> type,
                                    Map<String, String> headers, Object[] result) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(target(url)).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(30000);
            c.setReadTimeout(60000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            String message = c.getResponseMessage();
            boolean ok = code >= 200 && code < 300;
            String text = read(ok ? c.getInputStream() : c.getErrorStream());
            c.disconnect();
            if (!ok) {
                return new AjaxStatus(code, message, text);
            }
            result[0] = parse(text, type);
            if (result[0] == null) {
                return new AjaxStatus(-103, "transform error", text);
            }
            return new AjaxStatus(code, message, null);
        } catch (IOException | RuntimeException e) {
            return new AjaxStatus(-101, "network error", e.toString());
        }
    }

    private static String target(String url) {
        String u = url.replace(" ", "%20");
        String base = System.getProperty("wineoox.backend");
        int scheme = u.indexOf("://");
        if (base == null || base.isEmpty() || scheme < 0) {
            return u;
        }
        int end = scheme + 3;
        while (end < u.length() && "/?#".indexOf(u.charAt(end)) < 0) {
            end++;
        }
        String rest = u.substring(end);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (rest.startsWith("/") || rest.isEmpty() ? rest : "/" + rest);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Only String, JSONObject and JSONArray results are built here. AQuery also converts to types
     * such as byte[] and Bitmap; this stub turns those into null, which fetch reports as a -103
     * transform error.
     */
    private static Object parse(String text, Class<?> type) {
        String t = text.trim();
        try {
            if (type == String.class) {
                return t.isEmpty() ? null : text;
            }
            if (type == JSONObject.class && t.startsWith("{")) {
                return new JSONObject(t);
            }
            if (type == JSONArray.class && t.startsWith("[")) {
                return new JSONArray(t);
            }
        } catch (org.json.JSONException e) {
            return null;
        }
        return null;
    }

    private static void showProgress(Object p, boolean show) {
        if (p instanceof View) {
            ((View) p).setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (p instanceof Dialog) {
            Dialog d = (Dialog) p;
            if (show) {
                d.show();
            } else if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    private final class Call {
        final Object progress;
        final AtomicBoolean done = new AtomicBoolean();
        volatile Handler main;
        volatile Runnable delivery;

        Call(Object progress) {
            this.progress = progress;
        }

        /** Ends the call once: hides its progress and drops it from the pending count. */
        boolean finish() {
            if (!done.compareAndSet(false, true)) {
                return false;
            }
            calls.remove(this);
            LIVE.remove(this);
            showProgress(progress, false);
            return true;
        }
    }
}
