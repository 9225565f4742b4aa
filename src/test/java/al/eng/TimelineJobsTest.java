/*
 * Robolectric tests that sign in through a Host helper and drive the home screen from run
 * commands, checking the returned screen dumps. The flows covered are the home tabs, timeline
 * paging, likes, comments and label recognition. Backend state is read back by logging in again
 * and fetching /homepage_content or /comments. A backend is obtained before each test and handed
 * back on teardown. A TemporaryFolder rule holds the files the tests make: user JSON, a generated
 * picture and a file that is not a picture. A rotation is imitated by recreating the controller of
 * the last stack entry.
 */
package al.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnykov.fab.FloatingActionButton;
import com.wineoox.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import backend.Backend;

/** Home and timeline jobs (issue 7, JOBS.md B1 to B8). */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {

    /**
     * Set in up() and passed to close in down().
     */
    Backend backend;
    final Host app = new Host();

    /**
     * JUnit deletes this folder's files after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void up() throws Exception {
        backend = Host.backend();
    }

    @After
    public void down() throws Exception {
        app.close(backend);
    }

    // B1
    @Test
    public void homeTabsShowTheirPagesAndTitlesAndUpOnlyOnVenues() throws Exception {
        String s = app.signIn("sommelier", "vino123");
        // On the timeline tab the title text is empty, and the pager shows page 0 of four.
        assertTrue(s, s.contains("txt_home_acitivity_title AppCompatTextView\n") && s.contains("page 0/4") && s.contains("mTimeLineRV"));
        s = app.run("item tabs 1");
        assertTrue(s, s.contains("\"Best wines\"") && s.contains("recommendation_pull_refresh_list") && !s.contains("mTimeLineRV"));
        s = app.run("item tabs 2");
        assertTrue(s, s.contains("\"Producers\"") && s.contains("rcl_all_producer_frag"));
        app.stack.get(app.stack.size() - 1).controller.recreate(); // a rotation
        s = app.run("screen");
        // After the rotation the Producers title and page 2 are kept.
        assertTrue(s, s.contains("txt_home_acitivity_title AppCompatTextView \"Producers\"") && s.contains("page 2/4"));
        s = app.run("item tabs 3");
        assertTrue(s, s.contains("\"Venues\"") && s.contains("jazzy_pager"));
        assertFalse(upShown());
        // A location is set before the venues list so that it has rows; the up arrow appears only
        // after a venue is opened from it.
        app.run("location 41.89 12.47");
        app.run("item maps_pull_refresh_list 0");
        assertTrue(upShown());
        app.run("item tabs 0");
        assertFalse(upShown());
        app.run("item tabs 3");
        // Returning to the venues tab shows the up arrow again, while the timeline tab hides it.
        assertTrue(upShown());
    }

    boolean upShown() {
        // Tests the DISPLAY_HOME_AS_UP bit of the top activity's support action bar options.
        return (((AppCompatActivity) app.top()).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    // B2: newest first with the right "x ago", the next pages at the end, and a refresh after the last page
    @Test
    public void timelineShowsPostsNewestFirstPagesOnAndRefreshes() throws Exception {
        String s = app.signIn("sommelier", "vino123");
        // The first page holds 10 posts, newest first.
        assertTrue(s, s.contains("items=10") && s.contains("\"10 hours ago\"") && s.contains("\"Elena Ferri\""));
        s = app.run("item mTimeLineRV 1");
        assertTrue(s, s.contains("\"20 hours ago\"") && s.contains("\"Luca Moretti\"") && s.contains("Rosso di Montalcino Le Querce 2016"));
        s = app.run("item mTimeLineRV 3");
        assertTrue(s, s.contains("\"2 days ago\""));
        s = app.run("scroll mTimeLineRV");
        // The second page brings the total to 17.
        assertTrue(s, s.contains("items=17"));
        // the oldest post, 9 days old, shows its date, and scrolling past the last page adds nothing
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis() - 218 * 3600_000L));
        s = app.run("scroll mTimeLineRV");
        assertTrue(s, s.contains("items=17") && s.contains("\"" + date + "\""));
        s = app.run("refresh swiperefresh");
        // A pull goes back to the first page of 10.
        assertTrue(s, s.contains("items=10") && s.contains("\"10 hours ago\""));
    }

    // B2: a user with no posts gets the panel and no FAB; retry loads what is there now
    @Test
    public void emptyTimelineShowsPanelAndRetryLoads() throws Exception {
        String s = app.signIn("newbie", "vino123");
        // This user follows no one, so the list is empty, with the panel, a retry button and no
        // recognise button.
        assertTrue(s, s.contains("items=0") && s.contains("no_post_inTime_Line_layout") && s.contains("error_retry"));
        assertFalse(((FloatingActionButton) app.view("fab_recognize", 0)).isVisible());
        String[] newbie = Host.login("newbie", "vino123");
        // Following user 2 with this user's own session gives the timeline four posts to load on
        // retry.
        Host.http("POST", "/flag/flag", "{\"flag_name\":\"commons_follow_user\",\"entity_id\":\"2\",\"action\":\"flag\"}", newbie[0], newbie[1]);
        s = app.run("tap error_retry");
        assertTrue(s, s.contains("items=4") && s.contains("\"Giulia Bianchi\"") && !s.contains("no_post_inTime_Line_layout"));
        assertTrue(((FloatingActionButton) app.view("fab_recognize", 0)).isVisible());
    }

    // B2: a reply that comes after the screen was rebuilt (a rotation) does not crash the app
    @Test
    public void replyAfterRecreationIsDropped() throws Exception {
        app.signIn("newbie", "vino123");
        // The refresh is started, and the screen is recreated before its reply is handled; the
        // rebuilt screen still shows 0 items.
        app.refresh(app.view("swiperefresh", 0));
        app.stack.get(app.stack.size() - 1).controller.recreate();
        assertTrue(app.run("screen").contains("items=0"));
    }

    // B3
    @Test
    public void likeAndUnlikeChangeCountIconAndBackend() throws Exception {
        app.signIn("sommelier", "vino123");
        String s = app.run("tap likeBtn");
        // The seeded post has 1 like; liking makes 2, and the icon becomes the unselector
        // drawable.
        assertTrue(s, s.contains("likeTxt AppCompatTextView \"2 likes\"") && s.contains("likeBtn AppCompatTextView \"Liked\""));
        assertEquals(R.drawable.timeline_compound_like_unselector, likeIcon());
        JsonObject post = timeline("sommelier").get(0).getAsJsonObject();
        assertEquals(1, post.get("likedbyme").getAsInt());
        // The backend keeps the like: likedbyme is 1 and postliked is 2 on the newest post.
        assertEquals(2, post.get("postliked").getAsInt());
        s = app.run("tap likeBtn");
        // Unliking gives the singular "1 Like" and the selector icon back.
        assertTrue(s, s.contains("likeTxt AppCompatTextView \"1 Like\"") && s.contains("likeBtn AppCompatTextView \"Like\""));
        assertEquals(R.drawable.timeline_compound_like_selector, likeIcon());
        post = timeline("sommelier").get(0).getAsJsonObject();
        assertEquals(0, post.get("likedbyme").getAsInt());
        assertEquals(1, post.get("postliked").getAsInt());
    }

    int likeIcon() {
        // Index 0 of the compound drawables is the left one; the Robolectric shadow reports the
        // resource it was inflated from.
        return shadowOf(((TextView) app.view("likeBtn", 0)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    // B4: the poster's name and photo open the profile, the wine picture the wine; buy is not there yet
    @Test
    public void postOpensPosterProfileAndWine() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("item mTimeLineRV 1");
        String s = app.run("tap userNameDescr");
        assertTrue(s, s.startsWith("== UserActivity") && s.contains("userName AppCompatTextView \"Luca Moretti\""));
        app.run("back");
        s = app.run("tap userImg");
        assertTrue(s, s.startsWith("== UserActivity") && s.contains("userName AppCompatTextView \"Luca Moretti\""));
        app.run("back");
        s = app.run("tap wineImg");
        assertTrue(s, s.startsWith("== ActivityWineProfile") && s.contains("tv_wine_name AppCompatTextView \"Rosso di Montalcino Le Querce\""));
        app.run("back");
        // Buying only shows a toast.
        s = app.run("tap buyBtn");
        assertTrue(s, s.contains("toast: Coming soon"));
    }

    // B5: a post's and a wine's comments, newest first, and a commenter's profile
    @Test
    public void commentsOfPostAndWineOpenCommenterProfile() throws Exception {
        app.signIn("sommelier", "vino123");
        // Row 6 is the post whose node, 1013, is read back in the next test.
        app.run("item mTimeLineRV 6");
        String s = app.run("tap commentBtn");
        assertTrue(s, s.startsWith("== CommentActivity") && s.contains("items=1") && s.contains("\"Lovely place, I was there last month!\"")
                && s.contains("tv_comment_time TextView \"1 day ago\""));
        s = app.run("tap tv_friend_name_comment");
        assertTrue(s, s.startsWith("== UserActivity") && s.contains("userName AppCompatTextView \"Giulia Bianchi\""));
        app.run("back");
        app.run("back");
        app.run("start ActivityWineProfile wineId=1");
        s = app.run("tap tv_add_review");
        assertTrue(s, s.startsWith("== CommentActivity") && s.contains("items=2"));
        // The newer comment comes before the older one in the dump.
        assertTrue(s, s.indexOf("A perfect match with pasta all'amatriciana.") < s.indexOf("Great value for money.")
                && s.contains("\"2 days ago\"") && s.contains("\"5 days ago\""));
    }

    // B6
    @Test
    public void blankCommentIsRefusedAndGoodOneShowsAndIsKept() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("item mTimeLineRV 6");
        app.run("tap commentBtn");
        String s = app.run("tap btn_submit_comment");
        assertTrue(s, s.contains("toast: Write a comment") && s.contains("items=1"));
        app.run("type et_add_comment Bellissimo vino");
        // performClick sends the comment, and the run tap that follows is a second tap during
        // sending; items=2 shows that only one comment was added.
        app.view("btn_submit_comment", 0).performClick();
        s = app.run("tap btn_submit_comment"); // tapped again while sending
        assertTrue(s, s.contains("items=2") && s.indexOf("\"Bellissimo vino\"") < s.indexOf("Lovely place")
                && s.contains("tv_comment_time TextView \"Just now\"") && s.contains("et_add_comment AppCompatEditText hint="));
        assertTrue(app.view("et_add_comment", 0).isEnabled());
        String[] luca = Host.login("luca", "vino123");
        // Another user reads node 1013's comments: there are two, and the newest is the one just
        // sent.
        JsonArray all = new JsonParser().parse(Host.http("GET", "/comments?nid=1013", null, luca[0], luca[1])).getAsJsonArray();
        assertEquals(2, all.size());
        JsonObject first = all.get(0).getAsJsonObject();
        assertEquals("Bellissimo vino", first.get("comment").getAsString());
        assertEquals("sommelier", first.get("username").getAsString());
    }

    // B6: a comment the backend refuses is not shown, and the field can be used again
    @Test
    public void commentsOfAMissingPostFailWithMessages() throws Exception {
        app.signIn("sommelier", "vino123");
        File usr = tmp.newFile("usr.json");
        // The home activity's user string is saved to a file and passed as usr=@file to start the
        // comment screen directly.
        Files.write(usr.toPath(), ((al.eng.wineoox.aktiviti.HomeActivity) app.top()).getUserPassedStr().getBytes(StandardCharsets.UTF_8));
        // Post 999999 does not exist, so loading fails with the backend's Not Found message and no
        // rows.
        String s = app.run("start CommentActivity postId=999999 usr=@" + usr);
        assertTrue(s, s.startsWith("== CommentActivity") && s.contains("toast: Not Found") && s.contains("items=0"));
        app.run("type et_add_comment Ciao");
        s = app.run("tap btn_submit_comment");
        // Sending to the missing post fails the same way; the field is emptied and stays enabled.
        assertTrue(s, s.contains("toast: Not Found") && s.contains("items=0") && s.contains("et_add_comment AppCompatEditText hint="));
        assertTrue(app.view("et_add_comment", 0).isEnabled());
    }

    // B7: a known label opens its wine, which posts the photo as "recognize"
    @Test
    public void knownLabelOpensWineAndPostsThePhoto() throws Exception {
        app.signIn("sommelier", "vino123");
        String s = app.run("tap fab_recognize");
        assertTrue(s, s.startsWith("== CapturePhotoActivity"));
        s = app.run("photo stubs/data/labels/1.png");
        // This label is recognised as wine 1, which opens its profile.
        assertTrue(s, s.startsWith("== ActivityWineProfile") && s.contains("tv_wine_name AppCompatTextView \"Frascati Rosso Riserva\""));
        JsonObject post = timeline("sommelier").get(0).getAsJsonObject();
        assertEquals("recognize", post.get("posttype").getAsString());
        assertEquals(1, post.get("wineid").getAsInt());
        // The backend stored a "recognize" post for wine 1 whose first media entry is a files URL.
        assertTrue(post.toString(), post.getAsJsonArray("media").get(0).getAsString().contains("/files/"));
        app.stack.get(app.stack.size() - 1).controller.recreate(); // a rotation
        app.run("screen");
        // The rotation must not post the photo again: the newest timeline post is unchanged.
        assertEquals(post, timeline("sommelier").get(0));
        app.run("back");
        s = app.run("refresh swiperefresh");
        // After going back, a pull shows the new post at the top.
        assertTrue(s, s.contains("\"Just now\"") && s.contains("\"has recognized\"") && s.contains("Frascati Rosso Riserva 2015"));
    }

    // B8: an unknown label can be retaken, searched by name, or sent as a "recognize" post with no wine
    @Test
    public void unknownLabelCanBeRetakenSearchedOrSent() throws Exception {
        File green = tmp.newFile("green.png");
        // A plain green 240 by 320 picture, which matches no label.
        BufferedImage im = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(0, 255, 0));
        g.fillRect(0, 0, 240, 320);
        ImageIO.write(im, "png", green);
        app.signIn("sommelier", "vino123");
        app.run("tap fab_recognize");
        String s = app.run("photo " + green);
        assertTrue(s, s.startsWith("== UnrecognizedActivity") && s.contains("send_image"));
        // Cancelling goes back to the camera, where a photo is taken again.
        s = app.run("tap cancel_send_image");
        assertTrue(s, s.startsWith("== CapturePhotoActivity"));
        app.run("photo " + green);
        s = app.run("tap searchLayout");
        assertTrue(s, s.startsWith("== SearchWineActivity"));
        app.run("back");
        s = app.run("tap send_image");
        // Sending returns home with no toast.
        assertTrue(s, s.startsWith("== HomeActivity") && !s.contains("toast:"));
        // the photo waits to be recognised: neither the timeline nor the user's posts list it
        assertTrue(timeline("sommelier").get(0).getAsJsonObject().has("wineid"));
        app.run("menu action_profile");
        s = app.run("tap commentBtn");
        // The user's Posts list shows no "null" text for the waiting photo.
        assertTrue(s, s.contains("\"Posts\"") && s.contains("mTimeLineRV RecyclerView items=") && !s.contains("null"));
    }

    // B7/B8 error paths: a file that is no picture, and no photo at all
    @Test
    public void aNonPictureOrNoPhotoIsRefused() throws Exception {
        File text = tmp.newFile("label.txt");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        app.signIn("sommelier", "vino123");
        app.run("tap fab_recognize");
        String s = app.run("photo " + text);
        // A text file given as the photo is refused with the backend's Not Acceptable message, and
        // the home screen is back on top.
        assertTrue(s, s.startsWith("== HomeActivity") && s.contains("toast: Not Acceptable"));
        // Deletes the stored temporary photo, so the unrecognised screen finds no photo and closes
        // with a toast.
        new File(Environment.getExternalStorageDirectory(), "WineOOx/TempFileTicket.jpg").delete();
        s = app.run("start UnrecognizedActivity");
        assertTrue(s, s.startsWith("== HomeActivity") && s.contains("toast: Photo not found"));
    }

    JsonArray timeline(String user) throws Exception {
        // Logs in anew as this user each call; element 0 of the returned array is the newest post.
        String[] s = Host.login(user, "vino123");
        return new JsonParser().parse(Host.http("GET", "/homepage_content", null, s[0], s[1])).getAsJsonArray();
    }
}
