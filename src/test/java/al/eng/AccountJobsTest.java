/*
 * Robolectric tests that drive the app's sign-in, registration, password, profile and logout
 * screens through a Host harness using text commands such as tap, type, item, menu, photo and
 * back. They then check both the screen text Host returns and the state held by the backend. Each
 * test gets a new Backend in up, and down clears the social.data property that one test sets and
 * closes that backend. The signed-in user is read from the top activity's "usr" intent extra, and
 * its session cookie and token are used to query the backend directly with Host.http, whose last
 * status code lands in Host.status.
 */
package al.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import al.eng.model.User;
import al.eng.utils.SecurePreferences;
import al.eng.utils.TwitterHelper;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A new backend for each test, handed back to Host for closing in down.
     */
    Backend backend;
    /**
     * JUnit makes a new test instance for each method, so each test also gets its own Host.
     */
    final Host app = new Host();

    @Before
    public void up() throws Exception {
        backend = Host.backend();
    }

    @After
    public void down() throws Exception {
        // Cleared before closing, so the default social data is used by the next test even if
        // close throws.
        System.clearProperty("social.data");
        app.close(backend);
    }

    // A1
    @Test
    public void startShowsLoginUntilSignedInThenHomeAsThatUser() throws Exception {
        // The first launch's screen is discarded; a second launch with no one signed in must
        // already show LoginActivity.
        app.launch();
        assertTrue(app.launch().startsWith("== LoginActivity"));
        app.run("tap btn_login_with_account");
        app.run("type et_email_wineoox_login sommelier");
        app.run("type et_password_wineoox_login vino123");
        app.run("tap btn_wineoox_login");
        // A launch after sign-in must land on Home, which shows the signed-in user was kept across
        // launches.
        String again = app.launch();
        assertTrue(again, again.startsWith("== HomeActivity"));
        assertEquals("sommelier", user().getUserName());
        User me = user();
        // The cookie is the session name and id joined by "="; a 200 status proves the session the
        // app holds is live on the backend.
        Host.http("GET", "/edit_profile", null, me.getSession_name() + "=" + me.getSessionId(), me.getToken());
        assertEquals(200, Host.status);
    }

    // A3
    @Test
    public void facebookSignInOpensHomeAsThatAccount() throws Exception {
        String screen = firstStart("tap authButton");
        assertTrue(screen, screen.startsWith("== HomeActivity"));
        assertEquals("100001", user().getFacebookId());
        User u = user();
        String me = Host.http("GET", "/edit_profile", null, u.getSession_name() + "=" + u.getSessionId(), u.getToken());
        assertTrue(me, me.contains("marco.rossi@mail.test"));
    }

    // A3, A4: an account that shares no email address
    @Test
    public void socialAccountWithoutEmailStaysOnLogin() throws Exception {
        // Loads the default social data, removes the e-mail from both the Facebook and the Google
        // account, and points social.data at the edited copy before the app starts.
        JSONObject social = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/social.json").toPath()), StandardCharsets.UTF_8));
        social.getJSONObject("facebook").getJSONObject("account").remove("email");
        social.getJSONObject("google").getJSONObject("account").remove("email");
        File f = File.createTempFile("social", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), social.toString().getBytes(StandardCharsets.UTF_8));
        // Must be set before firstStart so the sign-in reads this file; down clears it again.
        System.setProperty("social.data", f.getPath());

        String screen = firstStart("tap authButton");
        assertTrue(screen, screen.startsWith("== LoginActivity"));
        assertTrue(screen, screen.contains("toast: " + string(R.string.not_all_data)));
        // The same login screen is reused for the Google attempt, which must also stay on
        // LoginActivity.
        screen = app.run("tap sign_in_button");
        assertTrue(screen, screen.startsWith("== LoginActivity"));
    }

    // A4
    @Test
    public void googleSignInOpensHomeAsThatAccount() throws Exception {
        String screen = firstStart("tap sign_in_button");
        assertTrue(screen, screen.startsWith("== HomeActivity"));
        assertEquals("200001", user().getGoogleId());
        User u = user();
        String me = Host.http("GET", "/edit_profile", null, u.getSession_name() + "=" + u.getSessionId(), u.getToken());
        assertTrue(me, me.contains("anna.conti@mail.test"));
    }

    // A5
    @Test
    public void emailLoginOpensHomeAsThatUser() throws Exception {
        String screen = app.signIn("sommelier", "vino123");
        assertTrue(screen, screen.startsWith("== HomeActivity"));
        assertTrue(screen, screen.contains("Elena Ferri"));
        // no sign-in screen stays behind Home
        screen = app.run("back");
        assertTrue(screen, screen.startsWith("== (no activity)"));
    }

    @Test
    public void emailLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        firstStart("tap btn_login_with_account");
        // Field checks run before any request: empty e-mail first, then empty password.
        assertTrue(app.run("tap btn_wineoox_login").contains("toast: " + string(R.string.write_email)));
        app.run("type et_email_wineoox_login sommelier");
        assertTrue(app.run("tap btn_wineoox_login").contains("toast: " + string(R.string.insert_password)));
        app.run("type et_password_wineoox_login vino321");
        String screen = app.run("tap btn_wineoox_login");
        assertTrue(screen, screen.startsWith("== WineooxLoginActivity"));
        // The server's refusal shows as the toast "Unauthorized", the screen stays open and no
        // user is stored under "usr".
        assertTrue(screen, screen.contains("toast: Unauthorized"));
        assertFalse(stored().containsKey("usr"));
    }

    // A6
    @Test
    public void registerCreatesTheAccountAndOpensEmailLogin() throws Exception {
        firstStart("tap btn_register_email");
        app.run("type et_firstname_sign_up Ada");
        app.run("type et_lastname_sign_up Lovelace");
        app.run("type et_email_sign_up ada@mail.test");
        app.run("type et_password_register calcolo1");
        app.run("type et_retype_password_register calcolo1");
        // A successful registration lands on the e-mail login screen rather than signing the user
        // in.
        String screen = app.run("tap rr_sign_up");
        assertTrue(screen, screen.startsWith("== WineooxLoginActivity"));
        app.run("type et_email_wineoox_login ada@mail.test");
        app.run("type et_password_wineoox_login calcolo1");
        assertTrue(app.run("tap btn_wineoox_login").startsWith("== HomeActivity"));
        User u = user();
        String me = Host.http("GET", "/edit_profile", null, u.getSession_name() + "=" + u.getSessionId(), u.getToken());
        // Reads the raw JSON text to check that both names reached the backend exactly as typed.
        assertTrue(me, me.contains("\"firstname\":\"Ada\"") && me.contains("\"lastname\":\"Lovelace\""));
    }

    @Test
    public void registerShowsEachCheckThenTheServerRefusal() throws Exception {
        firstStart("tap btn_register_email");
        assertTrue(app.run("tap rr_sign_up").contains("toast: " + string(R.string.write_name)));
        app.run("type et_firstname_sign_up Ada");
        assertTrue(app.run("tap rr_sign_up").contains("toast: " + string(R.string.write_lastname)));
        app.run("type et_lastname_sign_up Lovelace");
        assertTrue(app.run("tap rr_sign_up").contains("toast: " + string(R.string.write_email)));
        app.run("type et_email_sign_up ada@mail");
        // ada@mail is refused as an e-mail before any request, and the field is emptied, as the
        // next assertion checks.
        String screen = app.run("tap rr_sign_up");
        assertTrue(screen, screen.contains("toast: " + string(R.string.write_email)));
        assertEquals("", text("et_email_sign_up"));
        app.run("type et_email_sign_up elena@mail.test");
        assertTrue(app.run("tap rr_sign_up").contains("toast: " + string(R.string.insert_password)));
        app.run("type et_password_register calcolo1");
        app.run("type et_retype_password_register calcolo2");
        screen = app.run("tap rr_sign_up");
        assertTrue(screen, screen.contains("toast: " + string(R.string.password_not_match)));
        // A mismatch empties both password fields, and joining their texts checks both with one
        // assertion.
        assertEquals("", text("et_password_register") + text("et_retype_password_register"));
        app.run("type et_password_register calcolo1");
        app.run("type et_retype_password_register calcolo1");
        screen = app.run("tap rr_sign_up");
        assertTrue(screen, screen.startsWith("== RegisterActivity"));
        assertTrue(screen, screen.contains("toast: Not Acceptable"));
    }

    // A7
    @Test
    public void resetPasswordRefusesBadEmailsAndReturnsAfterTheRequest() throws Exception {
        firstStart("tap btn_login_with_account");
        app.run("tap tv_forgot_password_wineoox_login");
        app.run("type et_mail_edit_user_prof_act elena@mail");
        String screen = app.run("tap reset_pass_confirm");
        assertTrue(screen, screen.startsWith("== ResetPassword") && screen.contains("toast: " + string(R.string.write_email)));
        assertEquals("", text("et_mail_edit_user_prof_act"));
        // An address with a space inside is refused as well, so this screen does not strip
        // whitespace the way the login screen does.
        app.run("type et_mail_edit_user_prof_act elena @mail.test");
        screen = app.run("tap reset_pass_confirm");
        assertTrue(screen, screen.startsWith("== ResetPassword") && screen.contains("toast: " + string(R.string.write_email)));
        app.run("type et_mail_edit_user_prof_act elena@mail.test");
        // A valid address sends the request and returns to the e-mail login screen.
        assertTrue(app.run("tap reset_pass_confirm").startsWith("== WineooxLoginActivity"));
    }

    // A8
    @Test
    public void changePasswordFromSettingsLogsInWithTheNewOne() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu settings");
        assertTrue(app.run("tap btn_change_password_setting").startsWith("== NewPasswordActivity"));
        app.run("type et_old_password vino123");
        app.run("type et_new_password rosso456");
        app.run("type et_retype_newpass rosso456");
        assertTrue(app.run("tap btn_done").startsWith("== UserSettingActivity"));
        // Host.login talks to the backend without the app, so the new password giving 200 and the
        // old one giving 401 proves the change was saved on the server.
        Host.login("sommelier", "rosso456");
        assertEquals(200, Host.status);
        Host.login("sommelier", "vino123");
        assertEquals(401, Host.status);
    }

    @Test
    public void changePasswordRefusesEmptyFieldsMismatchAndWrongOldPassword() throws Exception {
        app.signIn("sommelier", "vino123");
        app.run("menu settings");
        app.run("tap btn_change_password_setting");
        assertTrue(app.run("tap btn_done").contains("toast: " + string(R.string.write_old_pass)));
        app.run("type et_old_password vino123");
        assertTrue(app.run("tap btn_done").contains("toast: " + string(R.string.write_new_pass)));
        app.run("type et_new_password rosso456");
        assertTrue(app.run("tap btn_done").contains("toast: " + string(R.string.retype_pass)));
        app.run("type et_retype_newpass rosso457");
        assertTrue(app.run("tap btn_done").contains("toast: " + string(R.string.error_pass)));
        // After the mismatch only the old password survives; both new-password fields are emptied.
        assertEquals("vino123", text("et_old_password") + text("et_new_password") + text("et_retype_newpass"));
        app.run("type et_old_password vino999");
        app.run("type et_new_password rosso456");
        app.run("type et_retype_newpass rosso456");
        String screen = app.run("tap btn_done");
        // A wrong old password keeps the screen open, shows the server's refusal and empties only
        // the old-password field, while the real password stays vino123.
        assertTrue(screen, screen.startsWith("== NewPasswordActivity") && screen.contains("toast: Not Acceptable"));
        assertEquals("", text("et_old_password"));
        Host.login("sommelier", "vino123");
        assertEquals(200, Host.status);
    }

    // A9
    @Test
    public void editProfileShowsStoredDetailsAndSavesChanges() throws Exception {
        app.signIn("sommelier", "vino123");
        User me = user();
        String screen = app.run("menu action_user_profile");
        assertTrue(screen, screen.contains("\"elena@mail.test\"") && screen.contains("\"Elena Ferri\"")
                && screen.contains("\"Italy\"") && screen.contains("\"Roma\"") && screen.contains("\"+39 06 555 0101\""));
        // Spinner items are picked by position, and positions 6 and then 3 are expected to give
        // Spain and Madrid, which the next assertion checks.
        app.run("item sp_country_edit_user_prof_act 6");
        screen = app.run("item sp_city_edit_user_prof_act 3");
        assertTrue(screen, screen.contains("\"Spain\"") && screen.contains("\"Madrid\""));
        app.run("type et_phone_edit_user_prof_act +34 91 555 0101");
        assertTrue(app.run("tap btn_save_edit_user_prof_act").startsWith("== HomeActivity"));
        // /edit_profile answers with a JSON array whose first element holds the profile.
        JSONObject saved = new JSONArray(Host.http("GET", "/edit_profile", null, me.getSession_name() + "=" + me.getSessionId(), me.getToken())).getJSONObject(0);
        assertEquals("Spain", saved.getString("country"));
        assertEquals("Madrid", saved.getString("city"));
        assertEquals("+34 91 555 0101", saved.getString("phone"));
    }

    @Test
    public void newProfileAndCoverPicturesAreUploadedAndShown() throws Exception {
        app.signIn("sommelier", "vino123");
        User me = user();
        app.run("menu action_user_profile");
        app.run("tap btn_change_profile_picture");
        // Feeds the image file as the picture chosen for the picker that the tap just opened.
        app.run("photo stubs/data/labels/1.png");
        app.run("tap btn_change_cover_picture");
        app.run("photo stubs/data/labels/2.png");
        JSONObject profile = new JSONArray(Host.http("GET", "/user_profile", null, me.getSession_name() + "=" + me.getSessionId(), me.getToken())).getJSONObject(0);
        String picture = new JSONArray(Host.http("GET", "/edit_profile", null, me.getSession_name() + "=" + me.getSessionId(), me.getToken())).getJSONObject(0).getString("profilepicture");
        // A URL under /files/ is taken as proof that the backend now holds the uploaded picture.
        assertTrue(picture, picture.contains("/files/"));
        assertTrue(profile.toString(), profile.getString("coverphoto").contains("/files/"));
        // The views must show the bitmaps loaded from these new URLs, not merely some image.
        assertTrue(shows("iv_profile_edit_user_prof_act", picture));
        assertTrue(shows("iv_cover_edit_user_prof_act", profile.getString("coverphoto")));
    }

    // A10
    @Test
    public void logoutEndsTheSessionAndClearsEverySignIn() throws Exception {
        firstStart("tap authButton");
        User me = user();
        // Twitter tokens are written by hand so the test can check that logout also clears a
        // Twitter sign-in.
        stored().put("TWITTER_ACCESS_TOKEN_KEY", "tk");
        stored().put("TWITTER_ACCESS_TOKEN_SECRET_KEY", "ts");
        app.run("menu settings");
        String screen = app.run("tap btn_logout_setting");
        assertTrue(screen, screen.startsWith("== LoginActivity"));
        Host.http("GET", "/edit_profile", null, me.getSession_name() + "=" + me.getSessionId(), me.getToken());
        // The old session must be refused by the server after logout, not just forgotten on the
        // device.
        assertEquals(401, Host.status);
        assertFalse(stored().containsKey("usr"));
        assertFalse(TwitterHelper.isTwitterLogin(RuntimeEnvironment.getApplication()));
        // The Facebook session opened by firstStart must be closed as well.
        assertTrue(com.facebook.Session.getActiveSession().isClosed());
        assertTrue(app.launch().startsWith("== LoginActivity"));
    }

    @Test
    public void googleLogoutClearsTheGoogleAccountBeforeTheLoginScreen() throws Exception {
        firstStart("tap sign_in_button");
        User me = user();
        app.run("menu settings");
        String screen = app.run("tap btn_logout_setting");
        assertTrue(screen, screen.startsWith("== LoginActivity"));
        Host.http("GET", "/edit_profile", null, me.getSession_name() + "=" + me.getSessionId(), me.getToken());
        assertEquals(401, Host.status);
        assertTrue(app.launch().startsWith("== LoginActivity"));
    }

    /** The first start, past the tutorial, then one command on the login screen. */
    String firstStart(String command) throws Exception {
        // Only the screen after command is returned; the screens of the tutorial steps are
        // discarded.
        app.launch();
        app.run("item pager_tutorial 5");
        app.run("tap btnStart");
        return app.run(command);
    }

    User user() {
        // Reads the user as JSON from the "usr" extra of whichever activity is on top, so it must
        // be called while such an activity is showing, and its fields are that snapshot rather
        // than backend data.
        return new Gson().fromJson(app.top().getIntent().getStringExtra("usr"), User.class);
    }

    SecurePreferences stored() {
        // Opens the "wineooxUsr" preferences through SecurePreferences with the app's
        // shared_pref_key string, so tests read and write the same entries the app uses.
        return new SecurePreferences(RuntimeEnvironment.getApplication(), "wineooxUsr", string(R.string.shared_pref_key), true);
    }

    String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    String text(String id) {
        // The view must be a TextView, or the cast fails the test.
        return ((TextView) app.view(id, 0)).getText().toString();
    }

    /** Whether the view shows the bitmap the image loader made from url (waiting for the loader's thread). */
    boolean shows(String id, String url) {
        // The image loads on the loader's thread, so the check retries and lets Host settle
        // between tries.
        ImageView v = (ImageView) app.view(id, 0);
        // Up to 20 tries, each comparing the drawable's bitmap by identity with the cached bitmap
        // under any key that starts with the url followed by an underscore.
        for (int i = 0; i < 20; i++) {
            Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
            for (String k : ImageLoader.getInstance().getMemoryCache().keys()) {
                if (b != null && k.startsWith(url + "_") && ImageLoader.getInstance().getMemoryCache().get(k) == b) return true;
            }
            app.settle();
        }
        // Twenty tries without a match count as the image not being shown.
        return false;
    }
}
