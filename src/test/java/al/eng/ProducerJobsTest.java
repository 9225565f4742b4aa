/*
 * Robolectric tests that drive the app's producer screens through a Host helper and check them
 * against the backend. Each test signs in as the sommelier account and reaches the producers tab,
 * then sends text commands; each command returns a dump of the current screen. The tests check
 * dump text, view text and adapter item counts, and they read what the backend stored through
 * direct HTTP calls. A backend is obtained before each test and passed back to the Host on
 * teardown, and some tests swap it for one reseeded from an edited copy of the seed. producers()
 * fills the me and session fields, so it must run before wineryProfile or news.
 */
package al.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import al.eng.model.User;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProducerJobsTest {

    /**
     * Image file used both as the photo attached to news posts and as the label copied for each
     * extra wine seeded in winesPageOnAtTheEnd.
     */
    static final String LABEL = "stubs/data/labels/1.png";

    /**
     * Reassigned by the tests that reseed, so down() hands close whichever backend the test ended
     * with.
     */
    Backend backend;
    final Host app = new Host();
    /**
     * Filled by producers() from the signed-in user, and reused by the direct HTTP calls below.
     */
    User me;
    /**
     * Element 0 is the "session_name=sessionId" cookie string and element 1 the token; they are
     * the last two arguments of every Host.http call here.
     */
    String[] session;

    @Before
    public void up() throws Exception {
        backend = Host.backend();
    }

    @After
    public void down() throws Exception {
        app.close(backend);
    }

    /** Signed in as sommelier, on the home page's producers list. */
    String producers() throws Exception {
        app.signIn("sommelier", "vino123");
        // The signed-in user comes back as JSON in the top activity's "usr" extra, parsed here
        // into User.
        me = new Gson().fromJson(app.top().getIntent().getStringExtra("usr"), User.class);
        session = new String[]{me.getSession_name() + "=" + me.getSessionId(), me.getToken()};
        // Tab index 2 is the producers list, so the returned dump is that list.
        return app.run("item tabs 2");
    }

    /** Opens the one producer whose name holds this text, through the list's search. */
    String open(String name) throws Exception {
        producers();
        // The search action is tapped before text is typed into it; open then takes row 0, the
        // first match.
        app.run("tap action_search_all_producers");
        app.run("type action_search_all_producers " + name);
        return app.run("item rcl_all_producer_frag 0");
    }

    int items(String id) {
        // Reads the first view with this id as a RecyclerView and counts its adapter's rows,
        // headers and footers included.
        return ((RecyclerView) app.view(id, 0)).getAdapter().getItemCount();
    }

    /**
     * The n-th view with this id, so for list rows n picks the row.
     */
    String text(String id, int n) {
        return ((TextView) app.view(id, n)).getText().toString();
    }

    JsonObject wineryProfile(int id) throws Exception {
        // Needs session, so producers() or open() must have run; the reply is an array and only
        // its first object is used.
        return new JsonParser().parse(Host.http("GET", "/winery_profile?wineryid=" + id, null, session[0], session[1])).getAsJsonArray().get(0).getAsJsonObject();
    }

    JsonArray news(int winery) throws Exception {
        // Tests treat element 0 of this array as the newest post of the winery.
        return new JsonParser().parse(Host.http("GET", "/winerynews?wineryid=" + winery, null, session[0], session[1])).getAsJsonArray();
    }

    @Test
    public void producersListRefreshesPagesOnAndOpensAProducer() throws Exception {
        String screen = producers();
        assertTrue(screen, screen.contains("txt_producer_name_item_all_producers_fragment AppCompatTextView \"Adega Verde Minho\""));
        assertTrue(screen, screen.contains("\"2.5\""));
        assertTrue(screen, screen.contains("rate_producer_item_all_producers_fragment AppCompatRatingBar rating=2.5"));
        // The first page holds 20 producers.
        assertEquals(20, items("rcl_all_producer_frag"));

        // another rating of Adega Verde Minho's only wine shows after a pull
        Host.http("POST", "/like", "{\"widget_id\":\"3\",\"content_id\":\"29\",\"value\":\"5\"}", session[0], session[1]);
        // The backend average is on a scale the app divides by 20, so an average of 50 is the 2.5
        // shown above; the assert below checks that the new vote moved it, otherwise the refresh
        // check proves nothing.
        int average = new JsonParser().parse(Host.http("GET", "/all_wineries?wineryname=Adega", null, session[0], session[1])).getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonObject("rating").get("average").getAsInt();
        assertTrue(average != 50);
        app.run("refresh swiperefresh_all_producer_frag");
        // Example: an average of 60 gives "" + 60 / 20.0, which is "3.0", and the refreshed first
        // row must show exactly that string.
        assertEquals("" + average / 20.0, text("txt_rating_avg_item_all_producers_fragment", 0));
        assertEquals(20, items("rcl_all_producer_frag"));

        app.run("tap txt_see_all_all_producers_fragment");
        // "See all" loads all 22 producers, so the scroll that follows adds nothing.
        assertEquals(22, items("rcl_all_producer_frag"));
        app.run("scroll rcl_all_producer_frag");
        assertEquals(22, items("rcl_all_producer_frag"));
        // a pull after "See all" starts again from the first page
        app.run("refresh swiperefresh_all_producer_frag");
        assertEquals(20, items("rcl_all_producer_frag"));
        assertEquals("Adega Verde Minho", text("txt_producer_name_item_all_producers_fragment", 0));
        // After the pull reset the list to page 0, a scroll brings it back to all 22.
        app.run("scroll rcl_all_producer_frag");
        assertEquals(22, items("rcl_all_producer_frag"));

        // Row 21 is the last of the 22.
        screen = app.run("item rcl_all_producer_frag 21");
        assertTrue(screen, screen.startsWith("== ProducerActivity"));
        assertEquals("Weingut Moselhang", text("txt_producer_name", 0));
        // back on the list, every page loaded is still there; a list rebuilt after a tab swipe starts at page 0
        app.run("back");
        assertEquals(22, items("rcl_all_producer_frag"));
        app.run("item tabs 0");
        app.run("item tabs 2");
        assertEquals(20, items("rcl_all_producer_frag"));
    }

    @Test
    public void searchNeedsMoreThanThreeLetters() throws Exception {
        producers();
        app.run("tap action_search_all_producers");
        String screen = app.run("type action_search_all_producers Can");
        // Three letters are not enough, so a toast shows and the list keeps its 20 rows.
        assertTrue(screen, screen.contains("toast: " + app.top().getString(com.wineoox.R.string.not_enough_string_for_search)));
        assertEquals(20, items("rcl_all_producer_frag"));

        app.run("type action_search_all_producers Cantina");
        // With seven letters the search runs, and exactly two producers match.
        assertEquals(2, items("rcl_all_producer_frag"));
        assertEquals("Cantina Colli Romani", text("txt_producer_name_item_all_producers_fragment", 0));
        assertEquals("Cantina Sarda Mare", text("txt_producer_name_item_all_producers_fragment", 1));
    }

    @Test
    public void profileShowsHeaderDetailsAwardsAndCommentPages() throws Exception {
        String screen = open("Colli");
        assertTrue(screen, screen.startsWith("== ProducerActivity"));
        assertEquals("Cantina Colli Romani", text("txt_producer_name", 0));
        // The seed gives this producer two followers; followAndUnfollowAreKeptByTheBackend relies
        // on that count.
        assertEquals("2 followers", text("txt_producer_followers", 0));
        assertEquals("4 wines", text("txt_producer_wines", 0));
        assertEquals("+ Follow", text("btn_follow_producer", 0));
        assertTrue(screen, screen.contains("producerAddressSitePhone AppCompatTextView \"Via della Vigna 4, Frascati"));
        assertTrue(screen, screen.contains("mapImageView AppCompatImageView"));
        // The awards pager starts on page 0 of 2.
        assertTrue(screen, screen.contains("awardsImages ViewPager page 0/2"));

        // a description over 200 characters shows its first 200 until expanded
        assertEquals(200, text("producerDescr", 0).length());
        app.run("tap expandTxt");
        assertTrue(text("producerDescr", 0), text("producerDescr", 0).endsWith("every vintage still in stock."));
        assertEquals("Show less", text("expandTxt", 0));
        app.run("tap expandTxt");
        assertEquals(200, text("producerDescr", 0).length());
        assertEquals("Show more", text("expandTxt", 0));

        // header, details, the first 10 of 12 comments and the footer; the rest come at the end
        assertEquals(13, items("detail_fragment_rv"));
        screen = app.run("scroll detail_fragment_rv");
        // Header, details, all 12 comments and the footer make 15 rows.
        assertEquals(15, items("detail_fragment_rv"));
        assertTrue(screen, screen.contains("The new Merlot is surprisingly good."));
    }

    // a comment page that comes while the screen is paused shows when it resumes
    @Test
    public void commentPageArrivingWhilePausedIsShown() throws Exception {
        open("Colli");
        // Scrolls through the helper instead of a run command, then pauses the top screen before
        // settling, so the next comment page arrives while the screen is paused.
        app.scroll(app.view("detail_fragment_rv", 0));
        // The last stack entry is the screen on top, the producer profile.
        Host.Screen s = app.stack.get(app.stack.size() - 1);
        s.controller.pause();
        app.settle();
        s.controller.resume();
        assertEquals(15, items("detail_fragment_rv"));
    }

    // a fling straight to the last row loads the next page
    @Test
    public void commentsPageOnAfterAJumpToTheLastRow() throws Exception {
        open("Colli");
        // Row 12 is the last of the 13 rows, the footer.
        app.run("item detail_fragment_rv 12");
        assertEquals(15, items("detail_fragment_rv"));
    }

    @Test
    public void profileOpensFromAWinesProducerRowWithItsFollowState() throws Exception {
        producers();
        // Wine 6 belongs to a producer the sommelier already follows, so the profile opened from
        // its producer row shows the following state.
        app.run("start ActivityWineProfile wineId=6");
        String screen = app.run("tap ll_azienda_vinicola");
        assertTrue(screen, screen.startsWith("== ProducerActivity"));
        assertEquals("Cascina dei Tigli", text("txt_producer_name", 0));
        assertEquals("- Following", text("btn_follow_producer", 0));
    }

    @Test
    public void unknownProducerLeavesTheScreen() throws Exception {
        producers();
        File usr = File.createTempFile("usr", ".json");
        usr.deleteOnExit();
        // Writes the signed-in user's JSON to a file, and usr=@file passes it as the user extra,
        // as sign-in does.
        Files.write(usr.toPath(), new Gson().toJson(me).getBytes(StandardCharsets.UTF_8));
        // No winery has id 999, so the profile closes and the home screen is back on top.
        String screen = app.run("start ProducerActivity winery_id=999 usr=@" + usr);
        assertTrue(screen, screen.startsWith("== HomeActivity"));
    }

    @Test
    public void followAndUnfollowAreKeptByTheBackend() throws Exception {
        open("Colli");
        app.run("tap btn_follow_producer");
        assertEquals("- Following", text("btn_follow_producer", 0));
        // ifollow is positive while followed, and the follower count rises from the seeded 2 to 3.
        assertTrue(wineryProfile(1).get("ifollow").getAsInt() > 0);
        assertEquals(3, wineryProfile(1).get("nrfollowers").getAsInt());

        app.run("tap btn_follow_producer");
        assertEquals("+ Follow", text("btn_follow_producer", 0));
        // Unfollowing sets ifollow back to 0 and the count back to 2.
        assertEquals(0, wineryProfile(1).get("ifollow").getAsInt());
        assertEquals(2, wineryProfile(1).get("nrfollowers").getAsInt());
    }

    @Test
    public void winesByVintageAndARowOpensTheWine() throws Exception {
        open("Colli");
        // Page 1 of the producer pager is the wines list.
        String screen = app.run("item pager_producer 1");
        assertEquals(5, items("wine_fragment_rv"));
        assertTrue(screen, screen.contains("- TextView \"2017\""));

        // Year tab 2 narrows the list to two rows, and tab 0 brings back all five.
        screen = app.run("item yearFilterTabs 2");
        assertEquals(2, items("wine_fragment_rv"));
        assertEquals("Colli Romani Cesanese", text("wineName", 0));
        app.run("item yearFilterTabs 0");
        assertEquals(5, items("wine_fragment_rv"));

        // Row 3 of the unfiltered list is the Cesanese wine, which opens its profile.
        screen = app.run("item wine_fragment_rv 3");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile"));
        assertEquals("Colli Romani Cesanese", text("tv_wine_name", 0));
    }

    @Test
    public void aWineWithNoTypeShowsNoType() throws Exception {
        // a seed where Colli Romani Cesanese has no type
        backend = Host.reseed(backend, Host.seed().replace("Cesanese\", \"category\": 12", "Cesanese\", \"category\": 0"), Paths.get("stubs/data/labels"));
        open("Colli");
        app.run("item pager_producer 1");
        assertEquals("Red wine", text("wineType", 0));
        app.run("item yearFilterTabs 2");
        assertEquals("Colli Romani Cesanese", text("wineName", 0));
        // The wine with no type shows an empty type text, not a default.
        assertEquals("", text("wineType", 0));
    }

    @Test
    public void winesPageOnAtTheEnd() throws Exception {
        // a seed where Cantina Colli Romani has 22 wines, three pages
        Path labels = Files.createTempDirectory("labels");
        // The labels are copied into a temporary directory so the extra label files do not touch
        // the stub directory.
        for (File f : new File("stubs/data/labels").listFiles()) Files.copy(f.toPath(), labels.resolve(f.getName()));
        JsonObject seed = new JsonParser().parse(Host.seed()).getAsJsonObject();
        JsonArray wines = seed.getAsJsonArray("wines");
        for (int id = 101; id <= 118; id++) {
            // deepCopy keeps each new wine separate; without it the properties set below would
            // change the seed's first wine itself.
            JsonObject w = wines.get(0).getAsJsonObject().deepCopy();
            w.addProperty("id", id);
            w.addProperty("name", "Cuvée " + id);
            w.addProperty("year", 2010);
            wines.add(w);
            // Each extra wine needs its own label file named by id.
            Files.copy(Paths.get(LABEL), labels.resolve(id + ".png"));
        }
        backend = Host.reseed(backend, seed.toString(), labels);

        open("Colli");
        app.run("item pager_producer 1");
        // Pages hold 10 wines, and each count is one row more than the wines loaded: 10 + 1, then
        // 20 + 1, then all 22 + 1.
        assertEquals(11, items("wine_fragment_rv"));
        String screen = app.run("scroll wine_fragment_rv");
        assertEquals(21, items("wine_fragment_rv"));
        assertTrue(screen, screen.contains("Cuvée 107"));
        // (?s) lets . match line breaks, so the pattern finds a zero rating anywhere in the
        // multi-line dump.
        assertTrue(screen, screen.matches("(?s).*wineRating \\w+ \"0\".*")); // unrated: no stars
        app.run("scroll wine_fragment_rv");
        assertEquals(23, items("wine_fragment_rv"));
    }

    @Test
    public void newsLikesAndComments() throws Exception {
        // This producer's news is read back below with news(2).
        open("Querce");
        String screen = app.run("item pager_producer 2");
        assertTrue(screen, screen.contains("\"Our Brunello 2013 has just been released. Tastings every weekend at the estate.\""));
        // not this producer's admin: no post footer
        assertFalse(screen, screen.contains("quick_return_footer_news"));

        screen = app.run("tap likeBtn");
        // The like raises the count from 0 to 1 and flips the button text, and the backend records
        // likedbyme as 1.
        assertTrue(screen, screen.contains("likeTxt AppCompatTextView \"1 likes\""));
        assertTrue(screen, screen.contains("likeBtn AppCompatTextView \"Liked\""));
        assertEquals(1, news(2).get(0).getAsJsonObject().get("likedbyme").getAsInt());

        screen = app.run("tap commentBtn");
        assertTrue(screen, screen.startsWith("== CommentActivity"));
        assertTrue(screen, screen.contains("Can't wait to taste it."));
    }

    @Test
    public void noNewsShowsItsPanel() throws Exception {
        open("Poggio");
        String screen = app.run("item pager_producer 2");
        // This producer has no news, so the empty panel shows with its label string.
        assertTrue(screen, screen.contains("no_news_layout RelativeLayout"));
        assertTrue(screen, screen.contains("\"" + app.top().getString(com.wineoox.R.string.lbl_no_news) + "\""));
    }

    @Test
    public void newsPageOnAtTheEnd() throws Exception {
        producers();
        // Ten posts for winery 1 through the backend; together with the seeded news this makes the
        // 13 named below.
        for (int i = 1; i <= 10; i++) {
            Host.http("POST", "/node/createpost", "{\"post\":{\"body\":{\"und\":[{\"value\":\"Note " + i + "\"}]},"
                    + "\"field_winery\":{\"und\":[{\"target_id\":\"Cantina Colli Romani (1)\"}]},"
                    + "\"field_post_type\":{\"und\":[{\"value\":\"news\"}]}}}", session[0], session[1]);
        }
        // Searches by hand, because open() would call producers() again and sign in a second time.
        app.run("tap action_search_all_producers");
        app.run("type action_search_all_producers Colli");
        app.run("item rcl_all_producer_frag 0");
        app.run("item pager_producer 2");
        // header, 10 of 13 news and the footer
        assertEquals(12, items("wine_fragment_rv"));
        String screen = app.run("scroll wine_fragment_rv");
        // Header, all 13 news and the footer make 15 rows.
        assertEquals(15, items("wine_fragment_rv"));
        assertTrue(screen, screen.contains("New tasting menu every Friday evening"));
    }

    @Test
    public void adminPostsNewsWithACameraPhoto() throws Exception {
        open("Colli");
        app.run("item pager_producer 2");
        String screen = app.run("tap what_is_new_edt");
        // Sharing stays disabled until there is both text and a photo.
        assertTrue(screen, screen.contains("buttonDefaultPositive MDButton \"Share news\" [disabled]"));
        screen = app.run("type newsText Harvest starts Monday");
        assertTrue(screen, screen.contains("\"Share news\" [disabled]"));

        app.run("tap cameraImage");
        // The photo is attached, the typed text is kept, and the share button is enabled.
        screen = app.run("photo " + LABEL);
        assertTrue(screen, screen.contains("newsText AppCompatEditText \"Harvest starts Monday\""));
        assertFalse(screen, screen.contains("[disabled]"));
        app.run("tap buttonDefaultPositive");

        // The new post is the newest news of winery 1, with its text and at least one media entry.
        JsonObject post = news(1).get(0).getAsJsonObject();
        assertEquals("Harvest starts Monday", post.get("postbody").getAsString());
        assertTrue(post.toString(), post.getAsJsonArray("media").size() > 0);

        app.run("back");
        // Back on the list, row 0 still holds the searched producer, and reopening it shows the
        // post in the news tab.
        app.run("item rcl_all_producer_frag 0");
        screen = app.run("item pager_producer 2");
        assertTrue(screen, screen.contains("commentDescr AppCompatTextView \"Harvest starts Monday\""));
    }

    @Test
    public void shareNeedsAPhotoAndMoreThanTwoCharacters() throws Exception {
        open("Colli");
        app.run("item pager_producer 2");
        app.run("tap what_is_new_edt");
        app.run("type newsText ab");
        app.run("tap galleryImage");
        String screen = app.run("photo " + LABEL);
        assertTrue(screen, screen.contains("newsText AppCompatEditText \"ab\""));
        // With a photo but only two characters, sharing stays disabled.
        assertTrue(screen, screen.contains("\"Share news\" [disabled]"));
        screen = app.run("type newsText abc");
        // The third character enables sharing.
        assertFalse(screen, screen.contains("[disabled]"));
        app.run("tap buttonDefaultPositive");
        assertEquals("abc", news(1).get(0).getAsJsonObject().get("postbody").getAsString());
    }
}
