package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.interfaces.InterfacePerLogoutGoogleUser;
import al.eng.interfaces.LogoutWineOOxListener;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.FacebookLoginHelper;
import al.eng.utils.GoogleSignInHelper;
import al.eng.utils.TwitterHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wineoox.R;

/**
 * Settings: change the password, see which networks are connected, and log out everywhere.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener, LogoutWineOOxListener, InterfacePerLogoutGoogleUser {

    private String userPassedStr;
    private User userPassed;
    private GoogleSignInHelper mGoogleHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tlb_user_setting_act);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userPassedStr = getIntent().getStringExtra("usr");
        userPassed = new Gson().fromJson(userPassedStr, User.class);

        findViewById(R.id.btn_change_password_setting).setOnClickListener(this);
        findViewById(R.id.btn_logout_setting).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_twitter_state_setting)).setText(getString(R.string.setting_twitter_state,
                getString(TwitterHelper.isTwitterLogin(this) ? R.string.setting_connected : R.string.setting_not_connected)));
        ((TextView) findViewById(R.id.txt_facebook_state_setting)).setText(getString(R.string.setting_facebook_state,
                getString(FacebookLoginHelper.isFacebookSessionOpen() ? R.string.setting_connected : R.string.setting_not_connected)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_password_setting:
                Intent intent = new Intent(this, NewPasswordActivity.class);
                intent.putExtra("usr", userPassedStr);
                startActivity(intent);
                break;
            case R.id.btn_logout_setting:
                UserCommunicator userCommunicator = new UserCommunicator(this);
                userCommunicator.setLogoutWineOOxListener(this);
                userCommunicator.logoutWineOOxUser(userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken());
                break;
        }
    }

    @Override
    public void getLogoutWineOOxCallback(Boolean loggedOut, String msg) {
        LoginActivity.clearStoredUser(this, loggedOut, msg);
        if (loggedOut) {
            TwitterHelper.logoutTwitterLogin(this);
            // Only a Google sign-in leaves a Google account to clear. Once connected, the helper
            // clears it and calls uBeLogout, which opens the login screen.
            if (userPassed.getGoogleId() != null) {
                mGoogleHelper = new GoogleSignInHelper(this);
                mGoogleHelper.buildGoogleApiClient();
                mGoogleHelper.setLogoutListener(this);
                mGoogleHelper.connectToLogout();
            } else {
                openLogin();
            }
        }
    }

    @Override
    public void uBeLogout() {
        openLogin();
    }

    private void openLogin() {
        if (isFinishing()) {
            return;
        }
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
