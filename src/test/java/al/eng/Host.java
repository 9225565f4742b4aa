/*
 * Drives the app's activities under Robolectric from typed text commands, against a local backend
 * that the session starts. start reads lines from standard input, and run turns each into an
 * action on a view found by its id name. settle then advances the main looper while follow mirrors
 * activity starts and finishes onto the stack of Screen controllers, and screen prints the top
 * activity and shown dialogs as an indented view tree, followed by any toasts not printed before.
 * Static helpers start and reseed backends and send HTTP requests to them. launch must run before
 * any command, since every lookup goes through top().
 */
package al.eng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The start's host: runs the app under Robolectric against the backend stand-in and takes typed commands. */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * Runs start as a JUnit test so the Robolectric runner sets up the Android environment; the
     * process exits with 0 only when the test passed.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(0);
        // Pointing comes before launch, so the properties are already set when the app starts.
        point(backend);
        System.out.println("backend: " + backend.url());
        System.out.println(launch());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads commands until end of input and skips blank lines; each other line is echoed with
        // "> " and followed by its screen or its error, so one failing command does not end the
        // session.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line);
            try {
                System.out.println(run(line));
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
        }
        backend.stop();
    }

    /**
     * Stays 0 until the first backend() call records the port that backend got.
     */
    static int port;

    /** A fresh backend, on one port for the whole JVM: twitter4j keeps the first configuration it reads. */
    public static Backend backend() throws java.io.IOException {
        // The first call passes 0 and each later call passes the recorded port, so every backend
        // started here in one JVM listens on the same port.
        Backend backend = Backend.start(port);
        port = backend.port();
        point(backend);
        return backend;
    }

    /** The backend's seed data, as text. */
    public static String seed() throws java.io.IOException {
        // The path is relative to the working directory.
        return new String(Files.readAllBytes(java.nio.file.Paths.get("stubs/data/backend.json")), StandardCharsets.UTF_8);
    }

    /** Stops this backend and starts a fresh one on the given seed, its label images in the folder labels. */
    public static Backend reseed(Backend old, String seed, java.nio.file.Path labels) throws java.io.IOException {
        // Builds a temporary data folder: backend.json holds the seed, and labels is a symbolic
        // link to the given folder.
        java.nio.file.Path dir = Files.createTempDirectory("seed");
        Files.createSymbolicLink(dir.resolve("labels"), labels.toAbsolutePath());
        Files.write(dir.resolve("backend.json"), seed.getBytes(StandardCharsets.UTF_8));
        // The old backend stops before the new one starts, so the shared port is free again.
        old.stop();
        // The backend.data property is set only while backend() runs, and the finally clears it
        // even when starting fails.
        System.setProperty("backend.data", dir.resolve("backend.json").toString());
        try {
            return backend();
        } finally {
            System.clearProperty("backend.data");
        }
    }

    /** Destroys the activities left and the fragment the app holds statically, as a new process would, then stops the backend. */
    public void close(Backend backend) throws Exception {
        // Walks from top to bottom; a RuntimeException from one activity is ignored so the rest
        // still get destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Clears the static venuesFragment field by reflection, so a later launch in this JVM does
        // not find the old instance.
        Field venues = al.eng.fragments.VenuesFragment.class.getDeclaredField("venuesFragment");
        venues.setAccessible(true);
        venues.set(null, null);
        backend.stop();
    }

    /** Points the app's requests, twitter4j and the device at this machine. */
    public static void point(Backend backend) {
        // no kept-alive connections: a later backend on the same port must not get a dead one
        System.setProperty("http.keepAlive", "false");
        // http() builds its relative URLs from this property.
        System.setProperty("wineoox.backend", backend.url());
        backend.pointTwitter4j();
    }

    /** The status of the last {@link #http} reply. */
    public static int status;

    /** A request to the backend stand-in (a path under /api/v1, or a whole URL) with that cookie and CSRF token, or none; returns the reply's body. */
    public static String http(String method, String url, String body, String cookie, String token) throws java.io.IOException {
        // A url starting with "http" is used as given; any other is appended to the backend
        // property plus /api/v1, so "/user/login" becomes <backend>/api/v1/user/login.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : System.getProperty("wineoox.backend") + "/api/v1" + url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (token != null) c.setRequestProperty("X-CSRF-Token", token);
        if (body != null) {
            c.setDoOutput(true);
            // The body is written before getResponseCode, which sends the request.
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Static and overwritten by each call, so it must be read before the next request.
        status = c.getResponseCode();
        // Replies of 400 and above are read from the error stream, which may be null; that case
        // gives "".
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in over HTTP: the session's {cookie, token}, or null when refused. */
    public static String[] login(String name, String password) throws Exception {
        // Posts the credentials as JSON. A reply with sessid gives the cookie session_name=sessid,
        // so session_name "S" and sessid "x" give "S=x", plus the token; a reply without sessid
        // gives null, and one that isn't a JSON object throws.
        org.json.JSONObject s = new org.json.JSONObject(http("POST", "/user/login", new org.json.JSONObject().put("username", name).put("password", password).toString(), null, null));
        return s.has("sessid") ? new String[]{s.getString("session_name") + "=" + s.getString("sessid"), s.getString("token")} : null;
    }

    /**
     * One activity on the simulated back stack, with the request code it was started with; a
     * negative code means no result is delivered when it finishes.
     */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        Screen(ActivityController<? extends Activity> c, int rc) { controller = c; requestCode = rc; }
        Activity activity() { return controller.get(); }
    }

    /**
     * The last element is the top activity.
     */
    final List<Screen> stack = new ArrayList<>();
    /**
     * Result requests for intents with no component, kept until photo or speech answers them.
     */
    final List<ShadowActivity.IntentForResult> external = new ArrayList<>();
    /**
     * How many of the application's shown toasts screen has already printed.
     */
    int toastsSeen;

    public String launch() {
        // Clears the static active session, so a sign-in from an earlier run does not carry over.
        com.facebook.Session.setActiveSession(null);
        // Grants location and camera permissions and enables the GPS provider, so those paths run
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Registers Media under the authority "media".
        Robolectric.setupContentProvider(Media.class, "media");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher gets request code -1, so nothing is delivered back when it finishes.
        push(launcher, -1);
        settle();
        return screen();
    }

    /** The system's media store, which scans a camera request's file output (targetSdk < 30) as it starts. */
    public static class Media extends android.content.ContentProvider {
        /**
         * Answers any method with a bundle whose EXTRA_STREAM is a file Uri built from arg; every
         * other operation does nothing and returns null or 0.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle b = new android.os.Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** From a first start: past the tutorial, then signed in by email and password. */
    public String signIn(String user, String password) throws Exception {
        // Each step is a full command that settles before the next. Page 5 of the tutorial pager
        // must show btnStart, since view() only searches a pager's current page.
        launch();
        run("item pager_tutorial 5");
        run("tap btnStart");
        run("tap btn_login_with_account");
        run("type et_email_wineoox_login " + user);
        run("type et_password_wineoox_login " + password);
        return run("tap btn_wineoox_login");
    }

    /**
     * null once every activity has been removed.
     */
    public Activity top() { return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity(); }

    @SuppressWarnings("unchecked")
    void push(Intent intent, int requestCode) {
        // With FLAG_ACTIVITY_CLEAR_TASK every activity on the stack is only marked finishing here;
        // follow removes them on its next pass.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) s.activity().finish();
        }
        // The current top is paused and stopped before the new activity is created, as on a
        // device.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        try {
            // follow sends only intents with a component here, and the activity class is loaded
            // from that component's name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
            // as on a device, an activity that finishes in onCreate is neither started nor resumed
            stack.add(new Screen(c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible().topActivityResumed(true), requestCode));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Follows started activities and drops finished ones; true when anything changed. */
    boolean follow() {
        // One pass: takes the top activity's new start requests, pushes or records them, then
        // removes finished activities and delivers their results.
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        List<ShadowActivity.IntentForResult> news = new ArrayList<>();
        Activity any = top();
        // Inserting each request at index 0 reverses the order in which they are taken from the
        // shadow. The other queue is then drained, so its entries are not seen again.
        if (any != null) {
            while ((started = shadowOf(any).getNextStartedActivityForResult()) != null) news.add(0, started);
            while (shadowOf(any).getNextStartedActivity() != null) { }
        }
        for (ShadowActivity.IntentForResult s : news) {
            changed = true;
            // An intent with no component, such as a camera or speech request, goes to external
            // for a later photo or speech command.
            if (s.intent.getComponent() == null) {
                external.add(s);
                System.out.println("started outside the app: " + s.intent);
            } else {
                push(s.intent, s.requestCode);
            }
        }
        // Scans from top to bottom, so removing an entry leaves the indexes still to be checked
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity().isFinishing() && !s.activity().isDestroyed()) continue;
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            try { s.controller.pause().stop().destroy(); } catch (RuntimeException ignored) { }
            // Only when the removed activity was the top does the one below get its result and
            // come back to the foreground. A Screen pushed with -1 delivers no result; a code of 0
            // or more passes the finished activity's result code and intent.
            if (wasTop && !stack.isEmpty()) {
                Screen back = stack.get(stack.size() - 1);
                if (s.requestCode >= 0) {
                    ShadowActivity sa = shadowOf(s.activity());
                    shadowOf(back.activity()).callOnActivityResult(s.requestCode, sa.getResultCode(), sa.getResultIntent());
                }
                back.controller.restart().resume();
            }
        }
        return changed;
    }

    /** Lets the main looper and background requests settle. */
    public void settle() {
        // Runs up to 600 rounds of 300 ms looper time, at most 180 s, and stops after 4 quiet
        // rounds in a row, meaning no stack change and no AQuery request pending. The real sleep
        // of 20 or 40 ms lets background threads move on between rounds.
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            boolean changed = follow();
            // Pager scrolls started during this round are ended on every root.
            if (top() != null) for (View root : roots()) endScrolls(root);
            if (changed || AQuery.pending() > 0) quiet = 0; else quiet++;
            try { Thread.sleep(changed || AQuery.pending() > 0 ? 20 : 40); } catch (InterruptedException e) { return; }
        }
        // A final idle runs whatever is due at the current looper time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends pagers' smooth scrolls (a tab tap): nothing draws here, so they would never move. */
    static void endScrolls(View v) {
        // completeScroll(true) is private in ViewPager and called by reflection; if the call
        // fails, it is ignored.
        if (v instanceof ViewPager) try {
            java.lang.reflect.Method m = ViewPager.class.getDeclaredMethod("completeScroll", boolean.class);
            m.setAccessible(true);
            m.invoke(v, true);
        } catch (ReflectiveOperationException ignored) { }
        // Recurses over all children directly, so pagers on off-screen pages are ended too.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) endScrolls(((ViewGroup) v).getChildAt(i));
    }

    /** Runs one command and returns the screen after it. */
    public String run(String line) throws Exception {
        // Splits into at most three parts, so "type et_email a b" gives arg "et_email" and rest "a
        // b". start, photo and speech read the whole line again themselves.
        String[] w = line.trim().split("\\s+", 3);
        String cmd = w[0], arg = w.length > 1 ? w[1] : null, rest = w.length > 2 ? w[2] : null;
        switch (cmd) {
            case "screen": break;
            // The optional number picks among matching views: "tap btn 1" clicks the second one
            // shown.
            case "tap": view(arg, rest == null ? 0 : Integer.parseInt(rest)).performClick(); break;
            case "type": type(arg, rest == null ? "" : rest); break;
            case "item": item(view(arg, 0), Integer.parseInt(rest)); break;
            case "menu": menu(arg); break;
            // The back key first collapses an expanded action view; only when nothing collapsed
            // does it reach the activity.
            case "back": if (!collapse()) top().onBackPressed(); break;
            case "refresh": refresh(view(arg, 0)); break;
            case "scroll": scroll(view(arg, 0)); break;
            case "rate": rate(view(arg, 0), Integer.parseInt(rest)); break;
            case "seek": ((SeekBar) view(arg, 0)).setProgress(Integer.parseInt(rest)); break;
            // start splits the whole line again, so it can take any number of key=value extras.
            case "start": start(line.trim().split("\\s+")); break;
            case "location": location(Double.parseDouble(arg), Double.parseDouble(rest)); break;
            // substring(6) drops "photo " and substring(7) below drops "speech ", so the path or
            // text may contain spaces.
            case "photo": photo(new File(line.trim().substring(6).trim())); break;
            case "speech": speech(line.trim().substring(7).trim()); break;
            case "open": open(arg); break;
            case "shot": shot(new File(arg)); break;
            // An unknown command returns without settling.
            default: return "unknown command: " + cmd;
        }
        settle();
        return screen();
    }

    /** Like the back key, first collapses an expanded action view (a search) in the action bar. */
    boolean collapse() {
        // false when the top activity has no support action bar or nothing was expanded.
        android.support.v7.app.ActionBar bar = top() instanceof android.support.v7.app.AppCompatActivity
                ? ((android.support.v7.app.AppCompatActivity) top()).getSupportActionBar() : null;
        return bar != null && bar.collapseActionView();
    }

    int id(String name) {
        // "home" maps to the platform home id; other names are looked up in the app's package
        // first, then in "android", and a name found in neither throws.
        if (name.equals("home")) return android.R.id.home;
        Activity a = top();
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    List<View> roots() {
        // Each shown dialog is inserted at the front, so the last one in the shadow's list comes
        // first and the activity's window comes last. top() must not be null.
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(0, d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The n-th shown view with that id, dialogs first. */
    public View view(String name, int n) {
        // n counts matches across roots in that order, depth first within each.
        int id = id(name);
        List<View> found = new ArrayList<>();
        for (View root : roots()) collect(root, id, found);
        if (found.size() <= n) throw new IllegalArgumentException("no shown view " + name + (n > 0 ? " " + n : ""));
        return found.get(n);
    }

    void collect(View v, int id, List<View> found) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) collect(c, id, found);
    }

    /**
     * For a laid-out pager, children whose left edge is not at the current scroll x are skipped,
     * so only the current page is searched; decor children such as tab strips stay. A pager of
     * width 0 keeps every child.
     */
    List<View> children(ViewGroup g) {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (g instanceof ViewPager && g.getWidth() > 0 && c.getLeft() != g.getScrollX()
                    && !(c.getLayoutParams() instanceof ViewPager.LayoutParams && ((ViewPager.LayoutParams) c.getLayoutParams()).isDecor)) continue;
            list.add(c);
        }
        return list;
    }

    /**
     * When no shown view has the id, the first SearchView in the activity window is used instead,
     * such as one in the action bar; setQuery also submits.
     */
    void type(String name, String text) {
        View v;
        try {
            v = view(name, 0);
        } catch (IllegalArgumentException e) {
            v = searchView(top().getWindow().getDecorView());
            if (v == null) throw e;
        }
        if (v instanceof SearchView) ((SearchView) v).setQuery(text, true);
        else ((TextView) v).setText(text);
    }

    SearchView searchView(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) {
            SearchView s = searchView(c);
            if (s != null) return s;
        }
        return null;
    }

    /**
     * Picks the action by widget type; n is a 0-based adapter position, except in the plain
     * ViewGroup case.
     */
    void item(View v, int n) {
        if (v instanceof Spinner) ((Spinner) v).setSelection(n);
        else if (v instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) v;
            // A row on screen is used when there is one: with first visible position 3 and n 5,
            // that is child 2; otherwise a row is built from the adapter.
            View row = a.getChildAt(n - a.getFirstVisiblePosition());
            a.performItemClick(row != null ? row : a.getAdapter().getView(n, null, a), n, a.getAdapter().getItemId(n));
        } else if (v instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) v;
            // Scrolls and lays out first, so the view holder for n exists before it is clicked.
            r.scrollToPosition(n);
            layout(r);
            r.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(n, false);
        else {
            ViewGroup g = (ViewGroup) v;
            while (g.getChildCount() == 1 && g.getChildAt(0) instanceof ViewGroup) g = (ViewGroup) g.getChildAt(0);
            g.getChildAt(n).performClick();
        }
    }

    void layout(View v) {
        // Measures and lays out the whole window at its current size, so pending scrolls and
        // adapter changes reach the views.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    void menu(String name) {
        Activity a = top();
        int id = id(name);
        // Items in an action bar's ActionMenuView are selected through the activity; any other id
        // goes to the shadow's options menu.
        MenuItem item = findMenuItem(a.getWindow().getDecorView(), id);
        if (item != null) a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        else shadowOf(a).clickMenuItem(id);
    }

    MenuItem findMenuItem(View v, int id) {
        if (v instanceof ActionMenuView) {
            MenuItem m = ((ActionMenuView) v).getMenu().findItem(id);
            if (m != null) return m;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            MenuItem m = findMenuItem(((ViewGroup) v).getChildAt(i), id);
            if (m != null) return m;
        }
        return null;
    }

    void refresh(View v) throws Exception {
        // The refresh listener is private, so it is read by reflection and called directly after
        // the spinner is set.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout) v).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
    }

    void scroll(View v) throws Exception {
        if (v instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) v;
            // in short steps, as a finger moves, so the scroll listeners see each row come into view
            for (int i = 0; i < 2000 && r.canScrollVertically(1); i++) r.scrollBy(0, Math.max(1, r.getHeight() / 10));
            layout(r);
        } else if (v instanceof AbsListView) {
            AbsListView l = (AbsListView) v;
            // Selects the last item, lays out, then calls the private scroll listener with the
            // bottom as visible: 30 items and 10 children give onScroll(l, 20, 10, 30), then an
            // idle state.
            int count = l.getAdapter().getCount();
            l.setSelection(count - 1);
            layout(l);
            Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            AbsListView.OnScrollListener s = (AbsListView.OnScrollListener) f.get(l);
            if (s != null) {
                int visible = Math.max(1, l.getChildCount());
                s.onScroll(l, Math.max(0, count - visible), visible, count);
                s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        } else if (v instanceof ScrollView) ((ScrollView) v).fullScroll(View.FOCUS_DOWN);
        else v.scrollBy(0, 100000);
    }

    void rate(View v, int n) {
        // A RatingBar gets the rating and its listener is called as if by the user; any other
        // group has its n-th child clicked, counting from 1, so "rate stars 3" clicks child 2.
        if (v instanceof RatingBar) {
            RatingBar r = (RatingBar) v;
            r.setRating(n);
            if (r.getOnRatingBarChangeListener() != null) r.getOnRatingBarChangeListener().onRatingChanged(r, n, true);
        } else ((ViewGroup) v).getChildAt(n - 1).performClick();
    }

    void start(String[] w) throws Exception {
        // A name without a dot is taken from the app's activity package.
        String name = w[1].contains(".") ? w[1] : "al.eng.wineoox.aktiviti." + w[1];
        Intent i = new Intent(top(), Class.forName(name));
        for (int k = 2; k < w.length; k++) {
            // Each extra is key=value, split at the first '='. A whole-number value becomes an
            // int, "@path" becomes that file's trimmed text, and anything else a string, so "start
            // X n=42 t=@a.txt" sets an int and a file's text.
            String key = w[k].substring(0, w[k].indexOf('=')), value = w[k].substring(w[k].indexOf('=') + 1);
            if (value.matches("-?\\d+")) i.putExtra(key, Integer.parseInt(value));
            else if (value.startsWith("@")) i.putExtra(key, new String(Files.readAllBytes(new File(value.substring(1)).toPath()), "UTF-8").trim());
            else i.putExtra(key, value);
        }
        // Started from the top activity, so follow picks it up while the command settles.
        top().startActivity(i);
    }

    void location(double lat, double lng) {
        // A GPS fix with 5 m accuracy and the current time, given to the top activity's location
        // manager.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) top().getSystemService("location")).simulateLocation(l);
    }

    ShadowActivity.IntentForResult pending(String... actions) {
        // Searches from the newest request and removes the first whose action matches; with none,
        // it throws.
        for (int i = external.size() - 1; i >= 0; i--) {
            for (String a : actions) if (a.equals(external.get(i).intent.getAction())) return external.remove(i);
        }
        throw new IllegalStateException("no pending request for " + String.join("/", actions));
    }

    void photo(File file) throws Exception {
        // Accepts a capture, pick or content request. The file goes to the request's EXTRA_OUTPUT
        // when set, else into the cache directory under its own name, and its Uri is returned as
        // the result data.
        ShadowActivity.IntentForResult p = pending(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT);
        Uri out = p.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = out != null ? new File(out.getPath()) : new File(top().getCacheDir(), file.getName());
        target.getParentFile().mkdirs();
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(top()).receiveResult(p.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
    }

    void speech(String text) {
        // Answers the newest speech request with a single recognized result.
        ShadowActivity.IntentForResult p = pending(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ArrayList<String> results = new ArrayList<>();
        results.add(text);
        shadowOf(top()).receiveResult(p.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
    }

    void open(String url) {
        // Uses the first WebView shown in the top window. A client that takes the URL handles it;
        // otherwise the view loads it.
        WebView web = (WebView) find(top().getWindow().getDecorView(), WebView.class);
        ShadowWebView s = shadowOf(web);
        if (s.getWebViewClient() == null || !s.getWebViewClient().shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    }

    /**
     * Depth first, through children, so only a pager's current page is searched.
     */
    View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) {
            View f = find(c, cls);
            if (f != null) return f;
        }
        return null;
    }

    void shot(File file) throws Exception {
        View root = top().getWindow().getDecorView();
        // A window not yet measured still gives a 1 by 1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The top activity and any dialog: each shown view with its id name, class and state, and new toasts. */
    public String screen() {
        // The header names the top activity and its title; each root follows, dialogs first,
        // marked "-- dialog".
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName());
        if (a != null && a.getTitle() != null) sb.append(" \"").append(a.getTitle()).append('"');
        sb.append('\n');
        if (a != null) for (View root : roots()) {
            if (root != a.getWindow().getDecorView()) sb.append("-- dialog\n");
            dump(root, sb, 1);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // toastsSeen moves past each toast as it is printed, so each toast appears in exactly one
        // screen output.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast t = toasts.get(toastsSeen);
            // A toast with its own view shows the joined texts of that view.
            String text = t.getView() != null ? texts(t.getView()) : toastText(t);
            sb.append("toast: ").append(text).append('\n');
        }
        return sb.toString();
    }

    /** This toast's own text (getTextOfLatestToast would give the last one's for each). */
    static String toastText(Toast t) {
        // Reads the shadow's private text field by reflection; if that fails, it falls back to the
        // latest toast's text.
        try {
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            return (String) f.get(org.robolectric.shadow.api.Shadow.extract(t));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    /**
     * Joins, depth first and one space apart, every non-empty text in the subtree.
     */
    String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) sb.append(texts(c));
        return sb.toString().trim();
    }

    void dump(View v, StringBuilder sb, int depth) {
        // A view that describe skips prints nothing, and its children stay at the same depth,
        // which flattens plain layout groups.
        if (v.getVisibility() != View.VISIBLE) return;
        String line = describe(v);
        if (line != null) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(line).append('\n');
        }
        if (v instanceof ViewGroup) for (View c : children((ViewGroup) v)) dump(c, sb, line != null ? depth + 1 : depth);
    }

    String describe(View v) {
        String id = null;
        // Only positive ids are named; an id with no resource entry name stays null.
        if (v.getId() > 0) {
            try { id = v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Newlines are escaped so each view stays on one output line.
            if (t.getText().length() > 0) sb.append(" \"").append(t.getText().toString().replace("\n", "\\n")).append('"');
            // A hint is shown only when the text is empty.
            if (t.getText().length() == 0 && t.getHint() != null) sb.append(" hint=\"").append(t.getHint()).append('"');
        }
        if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            ViewPager p = (ViewPager) v;
            sb.append(" page ").append(p.getCurrentItem()).append('/').append(p.getAdapter().getCount());
            CharSequence title = p.getAdapter().getCount() > 0 ? p.getAdapter().getPageTitle(p.getCurrentItem()) : null;
            if (title != null) sb.append(" \"").append(title).append('"');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) sb.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) sb.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
        if (v instanceof RatingBar) sb.append(" rating=").append(((RatingBar) v).getRating());
        if (v instanceof SeekBar) sb.append(" progress=").append(((SeekBar) v).getProgress());
        if (v instanceof WebView && ((WebView) v).getUrl() != null) sb.append(" url=").append(((WebView) v).getUrl());
        if (!v.isEnabled()) sb.append(" [disabled]");
        // A view with neither an id name nor any state gives null; a view with state but no id is
        // printed with "-".
        if (id == null && sb.length() == 0) return null;
        return (id != null ? id : "-") + " " + v.getClass().getSimpleName() + sb;
    }
}
