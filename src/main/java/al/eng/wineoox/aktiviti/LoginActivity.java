/*
 * Serves as the app's entry sign-in screen. On creation it jumps straight to HomeActivity when a
 * user JSON is already stored under "usr" in the encrypted "wineooxUsr" preferences; otherwise it
 * shows Facebook, Google, existing-account and email-registration options. The Facebook and Google
 * helpers report back through listener callbacks, which pass the social profile to
 * UserCommunicator.loginRegisterUserSocial, and the server answer arrives in onUserLogin. A
 * successful login is stored by saveUserAndOpenHome and opens Home over a cleared task, and
 * clearStoredUser removes it again on logout. Lifecycle and activity-result calls are forwarded to
 * both helpers so their sessions follow this activity.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.interfaces.FacebookListener;
import al.eng.interfaces.GoogleListener;
import al.eng.interfaces.LoginInterface;
import al.eng.interfaces.LogoutWineOOxListener;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.FacebookLoginHelper;
import al.eng.utils.Functions;
import al.eng.utils.GoogleSignInHelper;
import al.eng.utils.LoginButton;
import al.eng.utils.SecurePreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.plotprojects.retail.android.Plot;
import com.wineoox.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements FacebookListener, LogoutWineOOxListener, LoginInterface, GoogleListener {

    private FacebookLoginHelper ourFBHelper;
    private LoginButton ourFBLoginBtn;
    private TextView tvLogoWineoox;
    private GoogleSignInHelper mGoogleHelper;
    /**
     * Facebook user from the last successful Facebook login, kept so onResume can repeat the
     * server login for it.
     */
    private GraphUser responseGraphUser;
    private UserCommunicator mUserCommunicator;
    /**
     * Request code that onActivityResult routes to the Google helper; every other request code
     * goes to the Facebook helper.
     */
    private static final int RC_SIGN_IN = 7812;
    private SecurePreferences securePreferences;
    private Button btnIHaveAccount;
    Button emailRegister;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics reporting is started only for non-debuggable builds.
        if(!Functions.isDebuggable(this)){
            Fabric.with(this, new Crashlytics());
        }

        Plot.init(this); // The first call

        // Same file name and key as saveUserAndOpenHome and clearStoredUser, so all three read and
        // write the same stored user.
        securePreferences = new SecurePreferences(this, "wineooxUsr", getString(R.string.shared_pref_key), true);

        // A stored user means an earlier login succeeded; its JSON is parsed and re-serialized
        // into the "usr" extra for HomeActivity. finish() only marks the activity to close, so the
        // setup below still runs.
        if (securePreferences.containsKey("usr")){
            User user = new Gson().fromJson(securePreferences.getString("usr"), User.class);
            Bundle bnd = new Bundle();
            bnd.putString("usr", new Gson().toJson(user));
            Intent i = new Intent(this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtras(bnd);
            startActivity(i);
            finish();
        }

        setContentView(R.layout.activity_login);

        SecurePreferences tutorialPreferences = new SecurePreferences(this, "hera_e_pare_tutorial", getString(R.string.shared_pref_key), true);

        // The tutorial opens on top of this screen when the flag is missing or not exactly "true";
        // the flag is written right after, so later launches skip it.
        if (tutorialPreferences.getString("hera_e_pare_tutorial")==null||!tutorialPreferences.getString("hera_e_pare_tutorial").equals("true")){
            Intent intent = new Intent(getApplicationContext(),TutorialActivity.class);
            startActivity(intent);

        }
        tutorialPreferences.put("hera_e_pare_tutorial", "true");

        // One communicator serves both social flows; each flow sets this activity as its login
        // listener before calling it.
        mUserCommunicator = new UserCommunicator(this);

        ourFBLoginBtn = (LoginButton) findViewById(R.id.authButton);
        ourFBHelper = new FacebookLoginHelper(ourFBLoginBtn, this);
        // The helper receives the saved state so it can restore its session after recreation.
        ourFBHelper.onCreate(savedInstanceState);

        mGoogleHelper = new GoogleSignInHelper(this);
        mGoogleHelper.onCreate(savedInstanceState);

        tvLogoWineoox =(TextView) findViewById(R.id.text_app_name);
        btnIHaveAccount = (Button) findViewById(R.id.btn_login_with_account);
        btnIHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared-element transition: the tapped button is matched to the next screen's
                // view by the string resource name.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(LoginActivity.this, v, getString(R.string.i_have_account_btn));
                ActivityCompat.startActivity(LoginActivity.this, new Intent(LoginActivity.this, WineooxLoginActivity.class), options.toBundle());
            }
        });

        emailRegister =  (Button) findViewById(R.id.btn_register_email);
        emailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(LoginActivity.this, v, getString(R.string.register_btn));
                ActivityCompat.startActivity(LoginActivity.this, new Intent(LoginActivity.this, RegisterActivity.class), options.toBundle());
            }
        });

        // The four fade-ins are staggered at 400, 700 (400 + 300), 1000 (300 + 700) and 1300 ms,
        // so each card finishes after the one before it.
        int time = 400;
        int increase = 300;
        YoYo.with(Techniques.FadeInUp)
                .duration(time)
                .interpolate(new AccelerateInterpolator())
                .playOn(findViewById(R.id.cv_authButton));

        YoYo.with(Techniques.FadeInUp)
                .duration(time + increase)
                .interpolate(new AccelerateInterpolator())
                .playOn(findViewById(R.id.cv_sign_in_button));

        YoYo.with(Techniques.FadeInUp)
                .duration(increase + 700)
                .interpolate(new AccelerateInterpolator())
                .playOn(findViewById(R.id.cv_btn_login_with_account));

        YoYo.with(Techniques.FadeInUp)
                .duration(1300)
                .interpolate(new AccelerateInterpolator())
                .playOn(findViewById(R.id.cv_btn_register_email));

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are reattached on every resume; if a Facebook user was already received, its
        // server login is sent again.
        ourFBHelper.setFacebookListener(this);
        mGoogleHelper.setGoogleListener(this);
        if (responseGraphUser != null)
            callWineooxFacebookLogin(responseGraphUser);
        ourFBHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ourFBHelper.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        mGoogleHelper.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ourFBHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in results come back with RC_SIGN_IN; anything else is assumed to belong to
        // the Facebook flow.
        if (requestCode == RC_SIGN_IN) {
            mGoogleHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            ourFBHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ourFBHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onFacebookLoginListener(boolean logedIn, GraphUser graphUserRetrived) {

        // Only a successful Facebook login is acted on; a false flag leaves the stored user
        // unchanged.
        if (logedIn) {
            responseGraphUser = graphUserRetrived;
            callWineooxFacebookLogin(responseGraphUser);
        }
    }

    /**
     * Works on the responseGraphUser field, which both callers set to the same user as the
     * argument. The profile picture URL is built from the Graph id.
     */
    private void callWineooxFacebookLogin(GraphUser graphUserRetrived) {
        mUserCommunicator.setLoginListener(this);
        String profPictUrl = "http://graph.facebook.com/" + responseGraphUser.getId() + "/picture?type=large";
        // A Facebook profile without a non-empty "email" property sends nothing to the server and
        // shows the not_all_data toast.
        if (responseGraphUser != null && responseGraphUser.getProperty("email") != null && !responseGraphUser.getProperty("email").toString().isEmpty()) {
            // The Facebook id goes in the fourth argument and the fifth is empty; onGoogleLogin
            // fills those two the other way round.
            mUserCommunicator.loginRegisterUserSocial(
                    responseGraphUser.getFirstName(), responseGraphUser.getLastName(),
                    responseGraphUser.getProperty("email").toString(), "" + responseGraphUser.getId(), "", profPictUrl, null);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.not_all_data), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFriendListRetrived(List<GraphUser> graphUserRetrivedList) {

    }

    @Override
    public void onBackPressed() {

        // Back sends the user to the launcher home screen instead of closing this activity, so the
        // sign-in screen stays in its task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void getLogoutWineOOxCallback(Boolean loggedOut, String msg) {
        clearStoredUser(this, loggedOut, msg);
    }

    /**
     * Static so other screens can log out with a Context. Nothing is cleared unless loggedOut is
     * true. The Facebook session is closed only when a user was stored, and the plain "wineooxUsr"
     * preferences are then wiped with a synchronous commit. When loggedOut is false, the server
     * message is shown as a toast instead.
     */
    public static void clearStoredUser(Context ctx, Boolean loggedOut, String msg) {
        SecurePreferences securePreferences = new SecurePreferences(ctx, "wineooxUsr", ctx.getString(R.string.shared_pref_key), true);
        if (loggedOut) {
            if (securePreferences.containsKey("usr")) {
                securePreferences.removeValue("usr");
                FacebookLoginHelper.logout();

            }
            SharedPreferences prefs = ctx.getSharedPreferences("wineooxUsr", Context.MODE_PRIVATE);
            prefs.edit().clear().commit();
        } else {
            Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUserLogin(User usrMod, JSONObject objReq) {

        // A null user means the server login failed; only the Google session is signed out then,
        // and the screen stays open.
        if (usrMod != null) {
            saveUserAndOpenHome(this, usrMod, objReq);
        } else {
            if (mGoogleHelper != null) {
                mGoogleHelper.logout();
            }
        }
    }

    /**
     * Stores the user JSON under "usr" and the request object under "login_obj_req", so objReq
     * must not be null. The same user JSON is also passed to HomeActivity as the "usr" extra.
     */
    public static void saveUserAndOpenHome(Activity act, User usrMod, JSONObject objReq) {
        SecurePreferences securePreferences = new SecurePreferences(act, "wineooxUsr", act.getString(R.string.shared_pref_key), true);
        Bundle bnd = new Bundle();
        Gson g = new Gson();
        securePreferences.put("usr", g.toJson(usrMod));
        securePreferences.put("login_obj_req", objReq.toString());
        bnd.putString("usr", g.toJson(usrMod));
        Intent i = new Intent(act, HomeActivity.class);
        // No sign-in screen stays under Home, whichever way the sign-in started.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(bnd);
        act.startActivity(i);
        act.finish();
    }

    @Override
    public void onGoogleLogin(Person googlePerson, String googleEmail) {
        // The Google id goes in the fifth argument and the Facebook id slot is empty; the email
        // comes from the helper, not from the Person.
        mUserCommunicator.setLoginListener(this);

        mUserCommunicator.loginRegisterUserSocial(googlePerson.getName().getGivenName(), googlePerson.getName().getFamilyName(), googleEmail, "", "" + googlePerson.getId(), googlePerson.getImage().getUrl(), null);
    }

    @Override
    public void onGoogleFriendListRetrived(ArrayList<User> graphUserRetrivedList) {

    }
}
