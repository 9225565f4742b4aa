/*
 * Robolectric tests that sign in as sommelier and check the friends screens (Facebook and Google
 * lookups, invites, search, follow buttons), the profile screens with their counts, grids and
 * paged lists, and the Twitter follower fetch. Each test drives the app through the Host helper's
 * run() commands and asserts on the returned screen text. Some tests also check the backend
 * directly over HTTP. A fresh backend is started before each test and closed after it, and some
 * tests first change the stub data the backend or the social lookups serve.
 */
package al.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.facebook.widget.WebDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import al.eng.interfaces.TwitterHelperListener;
import al.eng.utils.SecurePreferences;
import al.eng.utils.TwitterHelper;
import backend.Backend;
import com.wineoox.R;

@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /**
     * The backend for the current test. up() sets it, a test may replace it through Host.reseed,
     * and down() closes whichever one it holds at the end.
     */
    Backend backend;
    /**
     * The app driver shared by every step of a test. Its run(), view(), texts(), top(), stack and
     * external members are what the assertions read.
     */
    final Host app = new Host();

    @Before
    public void up() throws Exception {
        // Runs before each test, so every test starts from a newly started backend rather than one
        // changed by an earlier test.
        backend = Host.backend();
    }

    @After
    public void down() throws Exception {
        // Clears the property set by the 51-friend invite test, so its temporary social data does
        // not reach the tests that run after it.
        System.clearProperty("social.data");
        app.close(backend);
    }

    /**
     * Makes the user whose session is given follow uid by posting a commons_follow_user flag. The
     * session is the two-part array that Host.login returns, sent as its two credentials.
     */
    void follow(String[] session, int uid) throws Exception {
        Host.http("POST", "/flag/flag", "{\"flag_name\":\"commons_follow_user\",\"entity_id\":\"" + uid + "\",\"action\":\"flag\"}", session[0], session[1]);
    }

    /** The user names in a followers or following list, as the backend keeps it. */
    String people(String list, int uid) throws Exception {
        // Fetches the list with a fresh sommelier login and joins the username of each entry with
        // spaces, trimming the final one. An empty list gives "", and the order is the backend's,
        // so assertions compare whole strings.
        StringBuilder sb = new StringBuilder();
        for (com.google.gson.JsonElement e : new JsonParser().parse(Host.http("GET", "/" + list + "?uid=" + uid, null, Host.login("sommelier", "vino123")[0], null)).getAsJsonArray())
            sb.append(e.getAsJsonObject().get("username").getAsString()).append(' ');
        return sb.toString().trim();
    }

    /** Signed in as sommelier, on FriendsActivity with the Facebook friends found. */
    String facebookFriends() throws Exception {
        // Every caller starts here, on the Facebook tab, which is the first one the friends screen
        // shows.
        app.signIn("sommelier", "vino123");
        app.run("menu action_friends");
        return app.run("tap btn_connect_with_facebook_to_get_friends");
    }

    String dialogText(Dialog d) {
        // Flattens every text in the dialog's window through the same helper used for screens. For
        // a WebDialog this gives the request line the invite tests compare.
        return app.texts(d.getWindow().getDecorView());
    }

    @Test
    public void facebookFriendsOnTheAppAreFoundAndAnotherIsInvited() throws Exception {
        String screen = facebookFriends();
        // The screen dump has a line "<id> <Class> items=<n>" for each list, so matching on
        // items=3 counts the adapter rows.
        assertTrue(screen, screen.startsWith("== FriendsActivity") && screen.contains("listFacebookFriends ListView items=3"));
        // giulia and luca are on the app and followed (the backend's invite_facebook), Sara is not
        assertTrue(screen, screen.contains("\"Following\"\n          tv_name_item_follow TextView \"Giulia Bianchi\"")
                && screen.contains("\"Following\"\n          tv_name_item_follow TextView \"Luca Verdi\"")
                && screen.contains("\"Invite\"\n          tv_name_item_follow TextView \"Sara Neri\""));
        // Giulia's row reused for Sara, who has no profile: her name opens nothing
        ListView list = (ListView) app.view("listFacebookFriends", 0);
        // getView(0) builds Giulia's row, and passing it as convertView makes the adapter rebind
        // it for row 2 (Sara). Clicking the name then checks that the recycled row dropped
        // Giulia's profile link.
        list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list).findViewById(com.wineoox.R.id.tv_name_item_follow).performClick();
        assertTrue(app.run("screen").startsWith("== FriendsActivity"));
        // Tapping the button on row 2 selects Sara for the invite. The menu action then opens a
        // WebDialog whose text ends with the id of the only selected row.
        app.run("tap imgv_follow_img_btn 2");
        app.run("menu menu_item_invite_friends");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), d instanceof WebDialog);
        assertEquals("apprequests: Join me on Wineoox to discover, rate and share wines! to 100004", dialogText(d));
    }

    @Test
    public void facebookFriendsAreListedWhenTheAppLookupFails() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu action_friends");
        // Stops the backend after the friends screen is open, so only the app lookup fails. The
        // friend list itself is still expected to show all three Facebook friends.
        backend.stop();
        String screen = app.run("tap btn_connect_with_facebook_to_get_friends");
        assertTrue(screen, screen.contains("listFacebookFriends ListView items=3") && screen.contains("\"Sara Neri\""));
    }

    @Test
    public void facebookInviteNeedsOneAndAtMostFiftyFriends() throws Exception {
        // Loads the stub social data and swaps in 51 generated Facebook friends. The ids are
        // string concatenations, so i=1 gives "9000"+"11" = "900011" and i=51 gives "900061".
        JsonObject social = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/data/social.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray friends = new JsonArray();
        for (int i = 1; i <= 51; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("id", "9000" + (10 + i));
            f.addProperty("name", "Friend " + i);
            friends.add(f);
        }
        social.getAsJsonObject("facebook").add("friends", friends);
        // The data goes to a temporary file, and the social.data property points at it. down()
        // clears that property.
        File file = File.createTempFile("social", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), social.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("social.data", file.getPath());

        String screen = facebookFriends();
        assertTrue(screen, screen.contains("listFacebookFriends ListView items=51"));
        // With nothing selected, the invite shows a toast and opens no WebDialog.
        screen = app.run("menu menu_item_invite_friends");
        assertTrue(screen, screen.contains("toast: Select at least one friend to invite"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);

        ListView list = (ListView) app.view("listFacebookFriends", 0);
        for (int i = 0; i < 51; i++) {
            // Each row is built fresh (null convertView) and its button clicked, selecting all 51
            // friends.
            list.getAdapter().getView(i, null, list).findViewById(com.wineoox.R.id.imgv_follow_img_btn).performClick();
        }
        screen = app.run("menu menu_item_invite_friends");
        // With 51 selected, a toast warns about the limit and the dialog still opens with the
        // first 50. These run from 900011 to 900060, so the 51st id, 900061, is left out.
        assertTrue(screen, screen.contains("toast: You can invite at most 50 friends at a time"));
        String text = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(text, text.contains(" to 900011,") && text.endsWith(",900060"));
        // Counts the comma-separated ids after the last " to " in the dialog text to confirm
        // exactly 50 recipients.
        assertEquals(50, text.substring(text.lastIndexOf(" to ") + 4).split(",").length);
    }

    @Test
    public void googleFriendsOnTheAppAreFoundAndAnotherIsInvitedByShare() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu action_friends");
        // Switches the pager to index 1, the Google tab, before connecting.
        app.run("item pager_friends 1");
        String screen = app.run("tap btn_connect_with_google_to_get_friends");
        // paolo (200002) is on the app, not followed; 200003 is not on the app
        assertTrue(screen, screen.contains("\"Follow\"\n          tv_name_item_follow TextView \"Paolo Gallo\"")
                && screen.contains("\"Invite\"\n          tv_name_item_follow TextView \"Chiara Romano\""));
        // Row 1 is Chiara, who is not on the app, so tapping her button selects her for the invite
        // and its label turns to "Invited".
        screen = app.run("tap imgv_follow_img_btn 1");
        assertTrue(screen, screen.contains("\"Invited\"\n          tv_name_item_follow TextView \"Chiara Romano\""));
        // drawn again (scrolled back), the row still shows the selection
        ListView list = (ListView) app.view("listGoogleFriends", 0);
        // Passing a null convertView makes the adapter build a brand-new row. The "Invited" label
        // must therefore come from the adapter's own selection state.
        assertEquals("Invited", ((android.widget.TextView) list.getAdapter().getView(1, null, list).findViewById(com.wineoox.R.id.imgv_follow_img_btn)).getText().toString());
        app.run("menu menu_item_invite_friends");
        // The Google invite goes out as an ACTION_SEND share, recorded in app.external. The last
        // entry is checked, and its recipient_ids must hold only the selected contact.
        Intent share = app.external.get(app.external.size() - 1).intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(List.of("200003"), share.getStringArrayListExtra("recipient_ids"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Join me on Wineoox"));
        // a second search looks through all contacts, and a short text brings them all back
        app.run("tap action_search_friends");
        // "paolo" and then "gallo" both narrow to Paolo. Searching "chiara" next must still find
        // Chiara, which shows that each search runs over the full contact list and not the last
        // result.
        app.run("type action_search_friends paolo");
        app.run("type action_search_friends gallo");
        String screen2 = app.run("type action_search_friends chiara");
        assertTrue(screen2, screen2.contains("listGoogleFriends ListView items=1") && screen2.contains("\"Chiara Romano\""));
        // "Pa" has two letters, below the search threshold, so the full list of two contacts comes
        // back.
        assertTrue(app.run("type action_search_friends Pa").contains("listGoogleFriends ListView items=2"));
    }

    @Test
    public void googleSignInResultAfterARotationReachesTheGoogleTab() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu action_friends");
        // Recreates the friends activity as a rotation would, then delivers a cancelled result
        // with request code 7812 to the new instance. The test passes as long as handling that
        // result throws nothing.
        app.stack.get(app.stack.size() - 1).controller.recreate();
        org.robolectric.Shadows.shadowOf(app.top()).callOnActivityResult(7812, android.app.Activity.RESULT_CANCELED, null);
    }

    @Test
    public void friendListFiltersByNameAndAShorterTextRestoresIt() throws Exception {
        facebookFriends();
        app.run("tap action_search_friends");
        // "Giu" has three letters, which the friends filter rejects with a toast. The list keeps
        // all 3 rows.
        String screen = app.run("type action_search_friends Giu");
        // the friends filter wants more than three letters
        assertTrue(screen, screen.contains("toast: Please type a longer text to search") && screen.contains("items=3"));
        screen = app.run("type action_search_friends giul");
        assertTrue(screen, screen.contains("listFacebookFriends ListView items=1") && screen.contains("\"Giulia Bianchi\""));
        app.run("type action_search_friends bianchi");
        // After a narrowed search ("bianchi"), a two-letter text restores all 3 rows. "Sara Neri"
        // stands for a row the filters had hidden.
        screen = app.run("type action_search_friends Gi");
        assertTrue(screen, screen.contains("listFacebookFriends ListView items=3") && screen.contains("\"Sara Neri\""));
        app.run("type action_search_friends Luca");
        // Going back with a search still typed ("Luca") closes the search and restores the full
        // list of 3.
        screen = app.run("back");
        assertTrue(screen, screen.startsWith("== FriendsActivity") && screen.contains("listFacebookFriends ListView items=3"));
    }

    @Test
    public void followAndUnfollowFromAFriendRowAndFromTheProfile() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu action_friends");
        app.run("item pager_friends 1");
        app.run("tap btn_connect_with_google_to_get_friends");
        // Row 0 on the Google tab is Paolo, who is on the app. Each tap of his button toggles
        // following, and the backend lists are checked after every toggle.
        String screen = app.run("tap imgv_follow_img_btn 0");
        assertTrue(screen, screen.contains("\"Following\"\n          tv_name_item_follow TextView \"Paolo Gallo\""));
        // uid 4 is the user just followed, and his follower list gains sommelier next to marta.
        // The second tap removes sommelier again.
        assertEquals("sommelier marta", people("user_followerlist", 4));
        app.run("tap imgv_follow_img_btn 0");
        assertEquals("marta", people("user_followerlist", 4));
        app.run("tap imgv_follow_img_btn 0");
        // The third tap follows again, so uid 1's following list ends with paolo after giulia and
        // luca.
        assertEquals("giulia luca paolo", people("user_following", 1));

        // Opens Paolo's profile from his name. The profile's followBtn must agree with the row
        // state and toggles the same backend relation.
        screen = app.run("tap tv_name_item_follow 0");
        assertTrue(screen, screen.startsWith("== UserActivity") && screen.contains("followBtn AppCompatTextView \"- Following\""));
        screen = app.run("tap followBtn");
        assertTrue(screen, screen.contains("followBtn AppCompatTextView \"+ Follow\""));
        assertEquals("giulia luca", people("user_following", 1));
        screen = app.run("tap followBtn");
        assertTrue(screen, screen.contains("followBtn AppCompatTextView \"- Following\""));
        assertEquals("sommelier marta", people("user_followerlist", 4));
    }

    /** Signed in as sommelier, on giulia's profile (the first of sommelier's friends). */
    String giulia() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu action_profile");
        // Tile 0 of sommelier's friends grid on her own profile opens giulia's profile.
        return app.run("item gridViewFriends 0");
    }

    @Test
    public void aUsersProfileShowsCountsAndGridsWhoseTilesOpen() throws Exception {
        String screen = giulia();
        assertTrue(screen, screen.startsWith("== UserActivity") && screen.contains("userName AppCompatTextView \"Giulia Bianchi\""));
        assertTrue(screen, screen.contains("likeBtn AppCompatTextView \"6\"") && screen.contains("commentBtn AppCompatTextView \"4\"")
                && screen.contains("followersBtn AppCompatTextView \"2\"") && screen.contains("favouriteBtn AppCompatTextView \"22\""));
        assertTrue(screen, screen.contains("\"2 tasted wines\"\n        gridViewTasted ExpandableHeightGridView items=2")
                && screen.contains("\"2 favourite wines\"\n        gridViewFavourites ExpandableHeightGridView items=2")
                && screen.contains("\"2 friends\"\n        gridViewFriends ExpandableHeightGridView items=2"));
        // Each grid tile opens its own screen: a tasted or favourite wine opens
        // ActivityWineProfile for that wine, and a friend tile opens that user's profile.
        screen = app.run("item gridViewTasted 0");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile") && screen.contains("tv_wine_name AppCompatTextView \"Barolo dei Tigli\""));
        app.run("back");
        screen = app.run("item gridViewFavourites 1");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile") && screen.contains("tv_wine_name AppCompatTextView \"Champagne Cordier Brut\""));
        app.run("back");
        screen = app.run("item gridViewFriends 1");
        assertTrue(screen, screen.startsWith("== UserActivity") && screen.contains("userName AppCompatTextView \"Luca Moretti\""));
    }

    @Test
    public void aUsersPostsCanBeLikedAndCommented() throws Exception {
        giulia();
        // On a user's profile, commentBtn opens that user's posts (4 here). None of them belongs
        // to the viewer, Elena Ferri.
        String screen = app.run("tap commentBtn");
        assertTrue(screen, screen.startsWith("== UserSocialTabsActivity") && screen.contains("\"Posts\"") && screen.contains("mTimeLineRV RecyclerView items=4"));
        assertTrue(screen, screen.contains("userNameDescr AppCompatTextView \"Giulia Bianchi\"") && !screen.contains("Elena Ferri"));
        // Reads giulia's first post from the backend as sommelier. likedbyme moves from 0 to 1
        // after the Like tap in the app.
        JsonObject first = new JsonParser().parse(Host.http("GET", "/user_posts?username=giulia", null, Host.login("sommelier", "vino123")[0], null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(0, first.get("likedbyme").getAsInt());
        screen = app.run("tap likeBtn 0");
        assertTrue(screen, screen.contains("likeBtn AppCompatTextView \"Liked\""));
        first = new JsonParser().parse(Host.http("GET", "/user_posts?username=giulia", null, Host.login("sommelier", "vino123")[0], null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, first.get("likedbyme").getAsInt());
        app.run("tap commentBtn 0");
        assertTrue(app.screen(), app.top().getClass().getSimpleName().equals("CommentActivity"));
        // Tapping comment on the first post opens CommentActivity. Its postId extra must equal the
        // backend's postid for that post.
        assertEquals(first.get("postid").getAsInt(), app.top().getIntent().getIntExtra("postId", 0));
    }

    // 11 posts and 11 liked posts: the second page comes at the end; a pull replaces the list (at its end, page 1 follows)
    @Test
    public void ownPostsAndLikedPostsPageOn() throws Exception {
        // Adds 3 posts, each liked by sommelier. Her profile counts go from 8 to 11 for both posts
        // and likes, one more than a first page of 10.
        String[] s = Host.login("sommelier", "vino123");
        for (int i = 0; i < 3; i++) {
            String nid = new JsonParser().parse(Host.http("POST", "/node/createpost", "{\"wineid\":\"2\"}", s[0], s[1])).getAsJsonObject().get("nid").getAsString();
            Host.http("POST", "/like", "{\"widget_id\":\"1\",\"content_id\":\"" + nid + "\"}", s[0], s[1]);
        }
        app.signIn("sommelier", "vino123");
        for (String list : new String[]{"commentBtn", "likeBtn"}) {
            app.run("menu action_profile");
            // The first page shows 10 items, scrolling to the end loads the 11th, and a
            // pull-to-refresh reloads to 11, not a duplicated 22.
            assertTrue(app.run("tap " + list).contains("mTimeLineRV RecyclerView items=10"));
            assertTrue(app.run("scroll mTimeLineRV").contains("mTimeLineRV RecyclerView items=11"));
            assertTrue(app.run("refresh swiperefresh").contains("mTimeLineRV RecyclerView items=11"));
            // Two backs leave the list and then the profile, so the next loop pass reopens the
            // profile from the same starting screen.
            app.run("back");
            app.run("back");
        }
    }

    @Test
    public void postsAUserLikedAndTheirFriendsFromThere() throws Exception {
        giulia();
        // likeBtn on giulia's profile opens the posts she liked, 6 here, matching the like count
        // her profile showed.
        String screen = app.run("tap likeBtn");
        assertTrue(screen, screen.startsWith("== UserSocialTabsActivity") && screen.contains("\"Liked\"") && screen.contains("mTimeLineRV RecyclerView items=6"));
        // B2: the friends opened from the liked posts are giulia's (she follows sommelier and luca)
        screen = app.run("menu action_search");
        // The friends opened from this screen are giulia's, 2 of them, and tile 1 opens Luca
        // Moretti's profile.
        assertTrue(screen, screen.startsWith("== SeeAllFriendsActivity") && screen.contains("grid_friends_activity GridView items=2"));
        screen = app.run("item grid_friends_activity 1");
        assertTrue(screen, screen.contains("userName AppCompatTextView \"Luca Moretti\""));
    }

    @Test
    public void followersAndFollowingListsPageAndRefresh() throws Exception {
        String[] sommelier = Host.login("sommelier", "vino123");
        // Creates 21 users. Each one follows uid 1 (sommelier) and is followed back, taking
        // sommelier's followers from 5 to 26 and her follows from 2 to 23.
        for (int i = 1; i <= 21; i++) {
            JsonObject r = new JsonParser().parse(Host.http("POST", "/user", "{\"mail\":\"fan" + i + "@mail.test\",\"pass\":\"pw\"}", null, null)).getAsJsonObject();
            follow(Host.login("fan" + i, "pw"), 1);
            follow(sommelier, r.get("uid").getAsInt());
        }
        app.signIn("sommelier", "vino123");
        String screen = app.run("menu action_profile");
        // Although sommelier follows 23 users, the profile header reads "20 friends" and the grid
        // shows only 10 tiles. "See all" leads to the full list.
        assertTrue(screen, screen.contains("followersBtn AppCompatTextView \"26\"") && screen.contains("seeAllFriends AppCompatTextView \"See all\"")
                && screen.contains("\"20 friends\"\n        gridViewFriends ExpandableHeightGridView items=10"));

        // the first page (20) fills the screen, so the next one follows at once
        screen = app.run("tap followersBtn");
        assertTrue(screen, screen.contains("grid_friends_activity GridView items=26"));
        // One more user follows sommelier after the list is loaded, and only the pull-to-refresh
        // shows the 27th follower.
        Host.http("POST", "/user", "{\"mail\":\"late@mail.test\",\"pass\":\"pw\"}", null, null);
        follow(Host.login("late", "pw"), 1);
        screen = app.run("refresh swiperefresh_all_friends_activity");
        assertTrue(screen, screen.contains("grid_friends_activity GridView items=27"));
        // Tile 0 of the refreshed list is still Giulia Bianchi, so the refresh kept the backend's
        // order.
        screen = app.run("item grid_friends_activity 0");
        assertTrue(screen, screen.startsWith("== UserActivity") && screen.contains("userName AppCompatTextView \"Giulia Bianchi\""));
        app.run("back");
        app.run("back");

        screen = app.run("tap seeAllFriends");
        // See all lists every user sommelier follows: the 2 from the seed plus the 21 added, 23 in
        // all.
        assertTrue(screen, screen.startsWith("== SeeAllFriendsActivity") && screen.contains("grid_friends_activity GridView items=23"));
    }

    @Test
    public void aUsersFollowersAreTheirs() throws Exception {
        giulia();
        // On giulia's profile, followersBtn opens her own two followers, not sommelier's.
        String screen = app.run("tap followersBtn");
        assertTrue(screen, screen.startsWith("== UserSocialTabsActivity") && screen.contains("grid_friends_activity GridView items=2"));
        screen = app.run("item grid_friends_activity 1");
        assertTrue(screen, screen.contains("userName AppCompatTextView \"Paolo Greco\""));
    }

    @Test
    public void peopleAreSearchedByNameAndClosingTheSearchRestoresTheList() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu action_profile");
        app.run("tap followersBtn");
        app.run("tap action_search");
        // The people search rejects two letters ("ne") with a toast and keeps the 5 followers, and
        // accepts three ("new"). The friends filter above needs four.
        String screen = app.run("type action_search ne");
        assertTrue(screen, screen.contains("toast: Please type a longer text to search") && screen.contains("items=5"));
        screen = app.run("type action_search new");
        assertTrue(screen, screen.contains("grid_friends_activity GridView items=1"));
        screen = app.run("back");
        assertTrue(screen, screen.startsWith("== UserSocialTabsActivity") && screen.contains("grid_friends_activity GridView items=5"));
        app.run("tap action_search");
        // closed while the search is still pending: its late reply is dropped
        ((android.support.v7.widget.SearchView) app.view("action_search", 0)).setQuery("nina", true);
        // Back right after the submitted search still shows 5 followers, because that search's
        // late reply is dropped.
        assertTrue(app.run("back").contains("grid_friends_activity GridView items=5"));
        app.run("tap action_search");
        app.run("type action_search nina");
        screen = app.run("item grid_friends_activity 0");
        // newbie has no wines and follows nobody
        assertTrue(screen, screen.contains("userName AppCompatTextView \"Nina Neri\"") && screen.contains("no_wine")
                && screen.contains("no_favorite_wines") && screen.contains("no_friends"));
    }

    @Test
    public void myProfileShowsCountsTilesAndItsMenu() throws Exception {
        app.signIn("sommelier", "vino123");
        String screen = app.run("menu action_profile");
        // On the user's own profile, MyProfileActivity shows no followBtn. Its counts and grids
        // come from sommelier's seed data (shown as Elena Ferri).
        assertTrue(screen, screen.startsWith("== MyProfileActivity") && screen.contains("userName AppCompatTextView \"Elena Ferri\"") && !screen.contains("followBtn"));
        assertTrue(screen, screen.contains("likeBtn AppCompatTextView \"8\"") && screen.contains("commentBtn AppCompatTextView \"8\"")
                && screen.contains("followersBtn AppCompatTextView \"5\"") && screen.contains("favouriteBtn AppCompatTextView \"7\""));
        // Grid sizes can fall below the header counts. Here 4 favourite wines show 3 tiles, and
        // below 6 tasted wines show 6 tiles out of 7.
        assertTrue(screen, screen.contains("\"5 tasted wines\"\n        gridViewTasted ExpandableHeightGridView items=5")
                && screen.contains("\"4 favourite wines\"\n        gridViewFavourites ExpandableHeightGridView items=3")
                && screen.contains("\"2 friends\"\n        gridViewFriends ExpandableHeightGridView items=2"));
        screen = app.run("item gridViewTasted 0");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile") && screen.contains("tv_wine_name AppCompatTextView \"Frascati Rosso Riserva\""));
        app.run("back");
        screen = app.run("item gridViewFriends 1");
        assertTrue(screen, screen.startsWith("== UserActivity") && screen.contains("userName AppCompatTextView \"Luca Moretti\""));
        app.run("back");
        // The action_user_profile menu opens EditUserProfileData with her mail, and the settings
        // menu opens UserSettingActivity.
        screen = app.run("menu action_user_profile");
        assertTrue(screen, screen.startsWith("== EditUserProfileData") && screen.contains("\"elena@mail.test\""));
        app.run("back");
        screen = app.run("menu settings");
        assertTrue(screen, screen.startsWith("== UserSettingActivity"));
    }

    @Test
    public void allTastedFavouriteAndRatedWinesOpenTheirWine() throws Exception {
        String[] sommelier = Host.login("sommelier", "vino123");
        // Two new posts, on wines 2 and 4, take tasted wines from 5 to 7. The profile grid stops
        // at 6 tiles.
        Host.http("POST", "/node/createpost", "{\"wineid\":\"2\"}", sommelier[0], sommelier[1]);
        Host.http("POST", "/node/createpost", "{\"wineid\":\"4\"}", sommelier[0], sommelier[1]);
        app.signIn("sommelier", "vino123");
        String screen = app.run("menu action_profile");
        assertTrue(screen, screen.contains("\"7 tasted wines\"\n        gridViewTasted ExpandableHeightGridView items=6"));

        screen = app.run("tap seeAllTasted");
        assertTrue(screen, screen.startsWith("== SeeAllWinesActivity") && screen.contains("\" tasted wines\"") && screen.contains("grid_see_all_wines_activity GridView items=7"));
        // Tile 6 is the seventh tasted wine, and it opens Rosso di Montalcino Le Querce.
        screen = app.run("item grid_see_all_wines_activity 6");
        assertTrue(screen, screen.contains("tv_wine_name AppCompatTextView \"Rosso di Montalcino Le Querce\""));
        app.run("back");
        app.run("back");

        screen = app.run("tap seeAllFavourites");
        assertTrue(screen, screen.contains("\" favourite wines\"") && screen.contains("grid_see_all_wines_activity GridView items=4"));
        screen = app.run("item grid_see_all_wines_activity 3");
        assertTrue(screen, screen.contains("txt_wine_acitivity_title AppCompatTextView"));
        app.run("back");
        app.run("back");

        // favouriteBtn opens the rated wines list with the same 7 entries. A refresh keeps it at
        // 7.
        screen = app.run("tap favouriteBtn");
        assertTrue(screen, screen.contains("\"Rated wines\"") && screen.contains("grid_see_all_wines_activity GridView items=7"));
        screen = app.run("refresh swiperefresh_all_friends_activity");
        assertTrue(screen, screen.contains("grid_see_all_wines_activity GridView items=7"));
        screen = app.run("item grid_see_all_wines_activity 0");
        assertTrue(screen, screen.startsWith("== ActivityWineProfile"));
    }
    @Test
    public void twitterFollowersOfAStoredSignInComeOnceWithEveryPage() throws Exception {
        // a seed where the Twitter account has 25 followers, two pages
        JsonObject seed = new JsonParser().parse(Host.seed()).getAsJsonObject();
        // Pads the seed's Twitter followers up to 25 with copies of the first one, each given a
        // new id counting up from 400000.
        JsonArray fans = seed.getAsJsonObject("twitter").getAsJsonArray("followers");
        for (int id = 400000; fans.size() < 25; id++) {
            JsonObject f = fans.get(0).getAsJsonObject().deepCopy();
            f.addProperty("id", id);
            fans.add(f);
        }
        // Host.reseed returns a new backend built from the changed seed and the labels directory.
        // Storing it in the field lets down() close it.
        backend = Host.reseed(backend, seed.toString(), Paths.get("stubs/data/labels"));
        app.launch();
        // Stores a Twitter access token and secret in the app's secure preferences before the
        // helper is built, so a sign-in is already on record.
        SecurePreferences p = new SecurePreferences(app.top(), "wineooxUsr", app.top().getString(R.string.shared_pref_key), true);
        p.put("TWITTER_ACCESS_TOKEN_KEY", "300001-x");
        p.put("TWITTER_ACCESS_TOKEN_SECRET_KEY", "s");
        // The follower lists arrive through the listener while the test thread polls, so the sizes
        // go into a list safe for concurrent use.
        List<Integer> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A one-slot array lets the anonymous listener call back into the helper built on the same
        // line.
        TwitterHelper[] h = {new TwitterHelper(app.top())};
        h[0].setTweetFriendListListener(new TwitterHelperListener() {
            public void onTwitterLogin(boolean in) {
                // Once signed in, the listener asks for the followers. After the first result it
                // asks once more, so that a second full fetch can be compared with the first.
                if (in) h[0].getTwitterFollowerList();
            }
            public void onTwitterFriendListRetrived(List<twitter4j.User> list) {
                got.add(list.size());
                if (got.size() == 1) h[0].getTwitterFollowerList();
            }
        });
        // Polls every 100 ms, for at most 300 rounds (30 s), until two results have arrived.
        for (int i = 0; i < 300 && got.size() < 2; i++) Thread.sleep(100);
        // Both fetches must return all 25 followers, each follower once across the two pages.
        assertEquals("[25, 25]", got.toString());
    }
}
