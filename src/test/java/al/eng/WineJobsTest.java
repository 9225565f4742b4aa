/*
 * Robolectric tests for wine search, the best-wines lists, the filter, the wine profile, reviews
 * and sharing. They are driven by Host commands, and the returned screen dumps are matched against
 * the app's resource strings and the seeded data. Many tests also query the backend with
 * Host.http, using a session cookie from Host.login, so both what the screen shows and what the
 * backend stored get checked. Twitter calls answer on their own threads, so await re-runs the
 * screen until a condition holds, and allowTwitter follows the sign-in page to its allow link.
 * Each test gets its Backend in up and closes it in down.
 */
package al.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wineoox.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import al.eng.utils.TwitterHelper;
import backend.Backend;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** Jobs C1-C12 and D1-D3: wine search, best wines, filter, the wine profile, reviews and sharing. */
@RunWith(RobolectricTestRunner.class)
public class WineJobsTest {

    /**
     * Not final because the unknown-year test replaces it with a reseeded backend; down closes
     * whichever backend is current at the end.
     */
    Backend backend;
    final Host app = new Host();

    @Before
    public void up() throws Exception {
        backend = Host.backend();
    }

    @After
    public void down() throws Exception {
        app.close(backend);
    }

    static String s(int id) {
        // Looks up the string through the Robolectric application, so expected toasts use the
        // app's own text rather than copies typed into the test.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signed in as sommelier, on the profile of that wine. */
    String profile(int wineId) throws Exception {
        signIn();
        // The wine id is passed to the start command as a plain extra.
        return app.run("start ActivityWineProfile wineId=" + wineId);
    }

    void signIn() throws Exception {
        String screen = app.signIn("sommelier", "vino123");
        assertTrue(screen, screen.startsWith("== HomeActivity"));
    }

    JSONObject wineProfile(int wineId) throws Exception {
        // The profile endpoint returns a JSON array, and only its first object is used. The first
        // element of Host.login's result serves as the cookie.
        return new JSONArray(Host.http("GET", "/wine_profile?wineid=" + wineId, null, Host.login("sommelier", "vino123")[0], null)).getJSONObject(0);
    }

    /** Runs the screen until the condition holds (the app's Twitter calls answer on their own threads). */
    void await(String what, Callable<Boolean> done) throws Exception {
        // Checks the condition and runs the screen up to 50 times. The last assert names what was
        // awaited if it still does not hold.
        for (int i = 0; i < 50 && !done.call(); i++) app.run("screen");
        assertTrue(what, done.call());
    }

    /** Answers the shown Twitter sign-in page with its "allow" link. */
    void allowTwitter() throws Exception {
        // The app opens TwitterWebviewActivity, whose "URL" extra holds the sign-in address.
        await("twitter sign-in page", () -> app.top().getClass().getSimpleName().equals("TwitterWebviewActivity"));
        URI url = new URI(app.top().getIntent().getStringExtra("URL"));
        // Only the raw path and query are kept and put after backend.url(), so the page is fetched
        // from the test backend whatever host the extra names.
        String page = Host.http("GET", backend.url() + url.getRawPath() + "?" + url.getRawQuery(), null, null, null);
        // The allow link is taken from the HTML by its id. Its href has &amp; entities, which are
        // turned back into & before the app opens it.
        Matcher m = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        app.run("open " + m.group(1).replace("&amp;", "&"));
        // Waits until TwitterHelper reports a Twitter login for the top activity.
        await("twitter signed in", () -> TwitterHelper.isTwitterLogin(app.top()));
    }

    int fullStars(String holder) {
        ViewGroup g = (ViewGroup) app.view(holder, 0);
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) {
            // Only ImageView children whose drawable was created from red_full_star are counted,
            // so empty stars and other children count for nothing.
            if (g.getChildAt(i) instanceof ImageView
                    && shadowOf(((ImageView) g.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.red_full_star) n++;
        }
        return n;
    }

    // ---- C1 - C5

    @Test
    public void searchByNameRefusesShortQueriesListsPagesAndOpensTheWine() throws Exception {
        signIn();
        assertTrue(app.run("tap search_src_text").startsWith("== SearchWineActivity"));
        // Two letters get the too-short toast, while three letters ("ant") already run a search
        // here.
        assertTrue(app.run("type search_view ab").contains("toast: " + s(R.string.not_enough_string_for_search)));
        String screen = app.run("type search_view ant");
        // The first page shows ten rows; scrolling to the end loads the next page, which brings
        // the count to eleven.
        assertTrue(screen, screen.contains("pull_refresh_list ListView items=10"));
        screen = app.run("scroll pull_refresh_list");
        assertTrue(screen, screen.contains("pull_refresh_list ListView items=11"));
        screen = app.run("item pull_refresh_list 0");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile") && screen.contains("tv_wine_name AppCompatTextView \"Colli Romani Merlot\""));
    }

    @Test
    public void searchWithoutAStoredUserSaysSoInsteadOfClosing() throws Exception {
        app.launch();
        String screen = app.run("start SearchWineActivity");
        // With no stored user, the screen stays open with an error toast and still takes a query.
        assertTrue(screen, screen.startsWith("== SearchWineActivity") && screen.contains("toast: " + s(R.string.Error_getDAta)));
        assertTrue(app.run("type search_view barolo").startsWith("== SearchWineActivity"));
    }

    @Test
    public void voiceSearchFillsTheQueryAndListsTheWines() throws Exception {
        signIn();
        app.run("tap search_src_text");
        app.run("tap voice_search");
        // The speech command gives a spoken phrase, which fills the query field and runs the
        // search.
        String screen = app.run("speech barolo");
        assertTrue(screen, screen.contains("search_src_text SearchAutoComplete \"barolo\""));
        assertTrue(screen, screen.contains("pull_refresh_list ListView items=1") && screen.contains("\"Barolo dei Tigli\""));
        screen = app.run("type search_view nowinehere");
        assertTrue(screen, screen.contains("pull_refresh_list ListView items=0"));
    }

    @Test
    public void bestWinesListEachCategoryAndSeeAllPagesOn() throws Exception {
        signIn();
        String screen = app.run("item tabs 1");
        // Tab 1 opens best wines on page 0 of three, "Red", with 20 rows. "See all" pages on to
        // 22.
        assertTrue(screen, screen.contains("ViewPager page 0/3 \"Red\"") && screen.contains("recommendation_pull_refresh_list ListView items=20"));
        screen = app.run("tap txt_classification_see_all");
        assertTrue(screen, screen.contains("recommendation_pull_refresh_list ListView items=22"));
        screen = app.run("item tabs_fragment_recommandation 1");
        assertTrue(screen, screen.contains("\"White\"") && screen.contains("items=8") && screen.contains("\"Frascati Superiore\""));
        screen = app.run("item tabs_fragment_recommandation 2");
        assertTrue(screen, screen.contains("\"Other\"") && screen.contains("items=6") && screen.contains("\"Champagne Cordier Brut\""));
        screen = app.run("item recommendation_pull_refresh_list 1");
        assertTrue(screen, screen.contains("tv_wine_name AppCompatTextView \"Champagne Cordier Brut\""));
    }

    @Test
    public void bestWinesPagedPastTheEndStopTheSpinner() throws Exception {
        signIn();
        app.run("item tabs 1");
        app.run("tap txt_classification_see_all");
        String screen = app.run("scroll recommendation_pull_refresh_list");
        // Scrolling past the last page adds no rows, and the swipe spinner must stop instead of
        // spinning on.
        assertTrue(screen, screen.contains("recommendation_pull_refresh_list ListView items=22"));
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) app.view("swipe_refresh", 0)).isRefreshing());
        // Picking a sort order reloads from the first page, so the list drops back to 20 rows.
        screen = app.run("menu action_oldest");
        assertTrue(screen, screen.contains("recommendation_pull_refresh_list ListView items=20"));
    }

    String bestWine(int n) {
        // Reads the adapter item at position n, so the row does not need to be on screen.
        return ((al.eng.model.WineModel) ((android.widget.ListView) app.view("recommendation_pull_refresh_list", 0)).getAdapter().getItem(n)).getNameOfWine();
    }

    @Test
    public void bestWinesAfterSeeAllReloadFromTheFirstPage() throws Exception {
        signIn();
        app.run("item tabs 1");
        app.run("tap txt_classification_see_all");
        app.run("item recommendation_pull_refresh_list 0");
        app.run("back");
        // After "see all", opening a wine and coming back, the list still starts with the first
        // page's top wine, and so does a pull-to-refresh.
        assertEquals("Colli Romani Merlot", bestWine(0));
        app.run("refresh swipe_refresh");
        assertEquals("Colli Romani Merlot", bestWine(0));
    }

    @Test
    public void recommendationSearchNeedsFourLetters() throws Exception {
        signIn();
        app.run("item tabs 1");
        app.run("tap action_search_recommandation");
        // In the recommendation search, three letters ("ros") are refused, while "rosso" lists
        // four wines.
        assertTrue(app.run("type search_view ros").contains("toast: " + s(R.string.not_enough_string_for_search)));
        String screen = app.run("type search_view rosso");
        assertTrue(screen, screen.contains("recommendation_pull_refresh_list ListView items=4") && screen.contains("\"Sabino Rosso\""));
    }

    @Test
    public void aRowReusedForAWineOfUnknownYearShowsNoYear() throws Exception {
        // a seed where the tawny port has no vintage
        backend = Host.reseed(backend, Host.seed().replace("\"year\": 2008", "\"year\": 0"), Paths.get("stubs/data/labels"));
        signIn();
        app.run("tap search_src_text");
        // A row that first shows the year 2015 is later reused for the tawny port, whose year 0
        // must leave no preview_year text. The same check runs in the wine search and in the
        // recommendation search.
        assertTrue(app.run("type search_view tinto").contains("preview_year TextView \"2015\""));
        String screen = app.run("type search_view tawny");
        assertTrue(screen, screen.contains("\"Porto Vale Douro Tawny\"") && !screen.contains("preview_year TextView \""));
        app.run("back");
        app.run("item tabs 1");
        app.run("tap action_search_recommandation");
        assertTrue(app.run("type search_view tinto").contains("preview_year TextView \"2015\""));
        screen = app.run("type search_view tawny");
        assertTrue(screen, screen.contains("\"Porto Vale Douro Tawny\"") && !screen.contains("preview_year TextView \""));
    }

    String firstWine(String screen) {
        // Takes the first preview_wine_name in the dump, which is the top row.
        Matcher m = Pattern.compile("preview_wine_name TextView \"([^\"]+)\"").matcher(screen);
        assertTrue(screen, m.find());
        return m.group(1);
    }

    @Test
    public void recommendationsSortByEachMenuOrder() throws Exception {
        signIn();
        assertEquals("Colli Romani Merlot", firstWine(app.run("item tabs 1")));
        app.run("tap txt_classification_see_all");
        assertEquals("Château Belle Rive Pauillac", firstWine(app.run("menu action_oldest")));
        assertEquals("Sabino Rosso", firstWine(app.run("menu action_latest")));
        assertEquals("Amarone Sant'Anna", firstWine(app.run("menu action_wine_name")));
        assertEquals("Spätburgunder Moselhang", firstWine(app.run("menu action_created_date")));
        assertEquals("Colli Romani Merlot", firstWine(app.run("menu action_AverageRating")));
        // Choosing action_none after oldest gives back the default order, which again starts with
        // Colli Romani Merlot.
        app.run("menu action_oldest");
        assertEquals("Colli Romani Merlot", firstWine(app.run("menu action_none")));
    }

    // ---- C6

    @Test
    public void filterSectionsOpenTheirRowsToggleAndDoneOpensTheResult() throws Exception {
        signIn();
        app.run("item tabs 1");
        String screen = app.run("tap filterButton");
        assertTrue(screen, screen.startsWith("== WineFilterActivity") && screen.contains("CheckBox \"kaonet\" [unchecked]"));
        // Sections start closed, so the kaonet row shows but albanet appears only once the
        // wineOrigin section opens with item 0.
        assertFalse(screen, screen.contains("albanet"));
        screen = app.run("item wineOrigin 0");
        assertTrue(screen, screen.contains("CheckBox \"albanet\" [unchecked]"));
        screen = app.run("item wineOrigin 2");
        // Item 2 in the open origin section toggles albanet to checked. Item 0 in wineType closes
        // that section and hides kaonet.
        assertTrue(screen, screen.contains("CheckBox \"albanet\" [checked]"));
        screen = app.run("item wineType 0");
        assertFalse(screen, screen.contains("kaonet"));
        app.run("seek seekBarAlcoholicGrade 12");
        screen = app.run("tap doneFilterBtn");
        assertTrue(screen, screen.contains("fragment_filter_result RecyclerView") && !screen.contains("doneFilterBtn"));
        // The choices reach the result fragment as arguments: SELECTED_FILTER_KEY holds the
        // checked names joined by commas, and ALCOHOLIC_GRADE_PERCENTAGE_KEY holds the seek bar
        // value.
        android.os.Bundle chosen = ((android.support.v4.app.FragmentActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.container_wine_filter).getArguments();
        assertEquals("thesprotet,dasaretet,albanet,labeatet", chosen.getString("SELECTED_FILTER_KEY"));
        assertEquals(12, chosen.getInt("ALCOHOLIC_GRADE_PERCENTAGE_KEY"));
    }

    // ---- C7 - C12

    @Test
    public void profileShowsHeaderRatingsAwardsTopCommentAndTabs() throws Exception {
        String screen = profile(1);
        assertTrue(screen, screen.contains("txt_wine_acitivity_title AppCompatTextView \"Frascati Rosso Riserva\""));
        assertTrue(screen, screen.contains("tv_wine_grape_name AppCompatTextView \"Cesanese, Montepulciano\""));
        assertTrue(screen, screen.contains("tv_ratings_count AppCompatTextView \"3 ratings\"") && screen.contains("tv_dy AppCompatTextView \"2\""));
        // ll_awards has one child per award, and this wine has two.
        assertEquals(2, ((ViewGroup) app.view("ll_awards", 0)).getChildCount());
        assertTrue(screen, screen.contains("tv_friend_comment TextView \"A perfect match with pasta all'amatriciana.\""));
        assertTrue(screen, screen.contains("\"A red wine from Frascati"));
        screen = app.run("tap btn_pairings");
        assertTrue(screen, screen.contains("tv_info_pairings_where_find AppCompatTextView \"Grilled steak"));
        screen = app.run("tap btn_where_to_find");
        assertTrue(screen, screen.contains("lv_where_to_find ListView items=3")
                && screen.contains("tv_venue_name TextView \"Frascati Wine Shop\"") && screen.contains("\"2 check-ins\""));
        screen = app.run("tap btn_info");
        assertTrue(screen, screen.contains("\"A red wine from Frascati") && !screen.contains("lv_where_to_find"));
    }

    @Test
    public void unknownWineReturnsWithErrorAndNoCheckinsSaysNoData() throws Exception {
        String screen = profile(999);
        // An unknown id returns to HomeActivity with the error toast. Wine 36 opens, but with no
        // check-ins its where-to-find tab shows no_data and no list.
        assertTrue(screen, screen.startsWith("== HomeActivity") && screen.contains("toast: " + s(R.string.error)));
        screen = app.run("start ActivityWineProfile wineId=36");
        screen = app.run("tap btn_where_to_find");
        assertTrue(screen, screen.contains("toast: " + s(R.string.no_data)) && !screen.contains("lv_where_to_find"));
    }

    List<PointValue> shownLine() {
        // Only the first line of the chart data is read.
        return ((LineChartView) app.view("line_chart", 0)).getLineChartData().getLines().get(0).getValues();
    }

    void assertLine(JSONArray charts, String key, int points) throws Exception {
        List<PointValue> line = shownLine();
        // Compares point i of the shown line with the key's value in chart object i, for the first
        // points entries, within 0.01.
        for (int i = 0; i < points; i++) assertEquals(key + " " + i, charts.getJSONObject(i).getInt(key), line.get(i).getY(), 0.01);
    }

    @Test
    public void chartSwitchesBetweenViewsCheckinsAndComments() throws Exception {
        profile(1);
        // The backend's own chart data serves as the expected values.
        JSONArray charts = new JSONArray(Host.http("GET", "/charts?wineid=1", null, Host.login("sommelier", "vino123")[0], null));
        app.run("tap btn_checkin");
        assertLine(charts, "nrcheckins", 7);
        app.run("tap btn_comments");
        assertLine(charts, "nrcomments", 7);
        app.run("tap btn_views");
        // today's views count this very visit, or not, as the two requests race
        assertLine(charts, "nrviews", 6);
    }

    @Test
    public void chartTabsWithNoChartDataKeepTheScreen() throws Exception {
        // The server field is read by reflection, and a handler for /api/v1/charts is added that
        // always answers 200 with an empty array.
        java.lang.reflect.Field f = Backend.class.getDeclaredField("server");
        f.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) f.get(backend)).createContext("/api/v1/charts", ex -> {
            // The length of 2 matches the two bytes of "[]" written below.
            ex.sendResponseHeaders(200, 2);
            try (java.io.OutputStream o = ex.getResponseBody()) { o.write("[]".getBytes()); }
        });
        profile(1);
        // With no chart data, the check-in chart tab must leave the profile on top.
        assertTrue(app.run("tap btn_checkin").startsWith("== ActivityWineProfile"));
    }

    @Test
    public void wishlistAddAndRemoveAreKeptByTheBackend() throws Exception {
        profile(36);
        // The same icon toggles. The first tap adds wine 36 to the wishlist and the second removes
        // it, and each step is checked on the backend.
        app.run("tap iv_add_to_wishlist");
        assertTrue(new JSONArray(Host.http("GET", "/wishlist?username=sommelier", null, Host.login("sommelier", "vino123")[0], null)).toString().contains("\"wineid\":36"));
        app.run("tap iv_add_to_wishlist");
        assertFalse(new JSONArray(Host.http("GET", "/wishlist?username=sommelier", null, Host.login("sommelier", "vino123")[0], null)).toString().contains("\"wineid\":36"));
    }

    @Test
    public void shareOpensTheSystemShareSheet() throws Exception {
        profile(36);
        app.run("tap iv_share");
        // app.external records the intents sent out of the app, and the last one is the share.
        Intent sent = app.external.get(app.external.size() - 1).intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the wine's name and contains the label URL and the app's
        // share URL.
        assertTrue(text, text.startsWith("Passito Casale Sabino") && text.contains(backend.url() + "/labels/36.png")
                && text.contains(s(R.string.url_to_share)));
    }

    @Test
    public void bottleOpensTheFullScreenPhotoAndImageUrlTheCover() throws Exception {
        profile(36);
        String screen = app.run("tap iv_bottle");
        assertTrue(screen, screen.startsWith("== PhotoProfileWine") && screen.contains("\"Passito Casale Sabino\""));
        assertTrue(screen, screen.contains("img_Profile_Photo_Wine"));
        app.run("back");
        // PhotoCoverWine opens from a plain image_url extra.
        screen = app.run("start PhotoCoverWine image_url=" + backend.url() + "/labels/36.png");
        assertTrue(screen, screen.startsWith("== PhotoCoverWine") && screen.contains("img_Cover_Photo_Wine"));
    }

    @Test
    public void producerOpensFromTheProfile() throws Exception {
        profile(36);
        String screen = app.run("tap ll_azienda_vinicola");
        assertTrue(screen, screen.startsWith("== ProducerActivity") && screen.contains("txt_producer_name AppCompatTextView \"Casale Sabino\""));
    }

    // ---- D1 - D3

    @Test
    public void reviewWithPriceVenueAndNoteIsPostedAndShownOnTheProfile() throws Exception {
        profile(36);
        app.run("tap ll_how_you_like_it");
        // Before any fix, adding a place shows not_yet_available. After the ROME fix, it lists the
        // nearby venues that have check-ins.
        assertTrue(app.run("tap tv_add_place").contains("toast: " + s(R.string.not_yet_available)));
        app.run("location 41.9 12.5");
        String screen = app.run("tap tv_add_place");
        assertTrue(screen, screen.contains("tv_venue_name TextView \"Ristorante Campo dei Fiori\"") && screen.contains("tv_venue_checkins TextView \"1 check-ins\""));
        assertTrue(app.run("item lv_where_to_find 1").contains("tv_add_place AppCompatTextView \"Ristorante Campo dei Fiori\""));
        app.run("tap tv_add_price");
        app.run("type et_my_price abc");
        // A price that is not a number is refused with a toast. 21.5 is accepted and shown with a
        // euro sign.
        assertTrue(app.run("tap buttonDefaultPositive").contains("toast: " + s(R.string.please_insert_number)));
        app.run("tap tv_add_price");
        app.run("type et_my_price 21.5");
        assertTrue(app.run("tap buttonDefaultPositive").contains("tv_add_price AppCompatTextView \"21.5€\""));
        app.run("rate rb_dialog 4");
        app.run("type et_commenti Lovely sweet finish");
        screen = app.run("tap btn_send_review");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile"));
        // Rating 4 in the dialog fills four red stars on the profile.
        assertEquals(4, fullStars("ll_how_you_like_it"));

        // The user's newest post comes first, at index 0.
        JSONObject post = new JSONArray(Host.http("GET", "/user_posts?username=sommelier", null, Host.login("sommelier", "vino123")[0], null)).getJSONObject(0);
        assertEquals("tastingnote", post.getString("posttype"));
        assertEquals("Lovely sweet finish", post.getString("postbody"));
        assertEquals(36, post.getInt("wineid"));
        assertEquals(21.5, post.getDouble("price"), 0.001);
        assertEquals("Ristorante Campo dei Fiori", post.getString("userlocation"));
        // A 4-star rating is stored as 80, which is 4 × 20 on a 100 scale.
        assertEquals(80, wineProfile(36).getJSONObject("averageRating").getInt("user"));
        app.run("back");
        app.run("start ActivityWineProfile wineId=36");
        // Reopening the profile shows the stored rating again.
        assertEquals(4, fullStars("ll_how_you_like_it"));
    }

    @Test
    public void reviewWithoutNoteIsARating() throws Exception {
        profile(36);
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
        // Counted before the review dialog opens, so the check after sending compares against the
        // listeners that were already there.
        int listening = gps.getLocationUpdateListeners().size();
        app.run("tap ll_how_you_like_it");
        app.run("rate rb_dialog 2");
        app.run("tap btn_send_review");
        // sent before any fix: the screen's location updates end with it
        assertEquals(listening, gps.getLocationUpdateListeners().size());
        JSONObject post = new JSONArray(Host.http("GET", "/user_posts?username=sommelier", null, Host.login("sommelier", "vino123")[0], null)).getJSONObject(0);
        assertEquals("rating", post.getString("posttype"));
        // Without a note the post is a plain rating, and 2 stars are stored as 2 × 20 = 40.
        assertEquals(40, post.getInt("user_rate"));
    }

    @Test
    public void reviewIsPostedToFacebookAndTwitter() throws Exception {
        profile(36);
        app.run("tap ll_how_you_like_it");
        // Facebook first: Twitter's sign-in page then stops this screen, and the session stays open
        app.run("tap ll_share_facebook");
        app.run("tap ll_share_twitter");
        allowTwitter();
        // After the Twitter sign-in, the review screen is back on top.
        assertTrue(app.screen().startsWith("== SendReviewActivity"));
        app.run("rate rb_dialog 5");
        app.run("type et_commenti Superb");
        String screen = app.run("tap btn_send_review");
        assertTrue(screen, screen.contains("toast: " + s(R.string.posted_to_timeline)));
        // The tweet is sent on another thread, so await polls the backend's Twitter timeline for
        // the wine name and note joined to the share URL by " : ".
        await("tweet", () -> Host.http("GET", backend.url() + "/twitter/1.1/statuses/user_timeline.json?oauth_token=300001-x", null, null, null)
                .contains("Passito Casale Sabino Superb : " + s(R.string.url_to_share)));
    }

    File file(String name, String text) throws Exception {
        // The file goes in the app's cache directory under the exact name given, and Files.write
        // truncates any earlier file with that name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void shareWithCaptionNetworkAndVenueChecksIn() throws Exception {
        signIn();
        String screen = app.run("start ShareActivity");
        // Without wine data, ShareActivity shows a toast and closes back to HomeActivity.
        assertTrue(screen, screen.contains("toast: " + s(R.string.toast_no_wine_data)) && screen.startsWith("== HomeActivity"));

        String usr = app.top().getIntent().getStringExtra("usr");
        File wine = file("wine.json", "{\"wineId\":36,\"nameOfWine\":\"Passito Casale Sabino\",\"descriptionOfWine\":\"A sweet Moscato\","
                + "\"profilePhotoWineUrl\":\"" + backend.url() + "/labels/36.png\"}");
        screen = app.run("start ShareActivity wineProfile=@" + wine + " usr=@" + file("usr.json", usr));
        assertTrue(screen, screen.startsWith("== ShareActivity"));
        // Sharing with no network chosen shows toast_select_social_to_share.
        assertTrue(app.run("tap tv_share_menu_item").contains("toast: " + s(R.string.toast_select_social_to_share)));

        app.run("type edtx_share_caption Dessert tonight");
        app.run("tap ll_share_twitter");
        allowTwitter();
        app.run("tap ll_share_facebook");
        app.run("tap toggle_share_add_map");
        org.robolectric.shadows.ShadowLocationManager gps = shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
        // Counted while the venue dialog is open and before it is cancelled.
        int listening = gps.getLocationUpdateListeners().size();
        app.run("tap dialog_cancel");
        app.run("tap toggle_share_add_map");
        app.run("tap toggle_share_add_map");
        // reopened: the cancelled dialog's location updates have ended
        assertEquals(listening, gps.getLocationUpdateListeners().size());
        app.run("location 41.9 12.5");
        // Picking the third nearby venue, index 2, sets the shared location to Enoteca Trastevere.
        screen = app.run("item list_view_location 2");
        assertTrue(screen, screen.contains("share_location_name_txt_view AppCompatTextView \"Enoteca Trastevere\""));
        screen = app.run("tap tv_share_menu_item");
        // Posting shows a timeline toast and closes the share screen. The check-in then comes
        // first in the wine's where-to-find list, with venue id v1.
        assertTrue(screen, screen.contains("toast: " + s(R.string.posted_to_timeline)) && !screen.startsWith("== ShareActivity"));
        JSONArray where = wineProfile(36).getJSONArray("wheretofind");
        assertEquals("v1", where.getJSONObject(0).getString("venueid"));
        // The caption is tweeted on another thread, so the timeline is polled for it.
        await("tweet", () -> Host.http("GET", backend.url() + "/twitter/1.1/statuses/user_timeline.json?oauth_token=300001-x", null, null, null)
                .contains("Dessert tonight : " + s(R.string.url_to_share)));
    }
}
