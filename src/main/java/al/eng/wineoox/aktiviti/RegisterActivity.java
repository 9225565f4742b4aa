/*
 * Collects sign-up details, checks them when the sign-up button is tapped, and passes them to a
 * UserCommunicator, which answers through the UserInterface callbacks this activity implements.
 * onCreate sets up the toolbar, fields and click listeners. onClick either runs the checks or
 * shows the privacy dialog. When every check passes, whitespace is removed from the e-mail and
 * password before the request is sent. onRegisterUser opens the login screen only when a non-null
 * User comes back, and analytics tracking follows the activity's visible lifetime.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.analytics.tracking.android.EasyTracker;
import com.wineoox.R;

import java.util.ArrayList;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, UserInterface {

    TextView tvAcceptPrivacy;
    AlertDialog.Builder dialogPrivacy;
    Typeface face;
    EditText pass, rpass, mail, fname, lname;
    RelativeLayout btnSignUp;

    /**
     * Created anew on each accepted submission, with this activity set as its listener before the
     * request is sent.
     */
    UserCommunicator userCommunicator;

    /**
     * password and email are set only when a submission passes every check, and hold the field
     * text before whitespace is removed.
     */
    String username = "", password = "", email = "";

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        toolbar = (Toolbar) findViewById(R.id.tlb_wineoox_sign_up);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAcceptPrivacy = (TextView) findViewById(R.id.tv_accept_privacy);
        tvAcceptPrivacy.setOnClickListener(this);

        pass = (EditText) findViewById(R.id.et_password_register);
        setFocusWhenKeyboardIsVisible(pass);

        rpass = (EditText) findViewById(R.id.et_retype_password_register);
        setFocusWhenKeyboardIsVisible(rpass);

        mail = (EditText) findViewById(R.id.et_email_sign_up);
        setFocusWhenKeyboardIsVisible(mail);

        fname = (EditText) findViewById(R.id.et_firstname_sign_up);
        setFocusWhenKeyboardIsVisible(mail);

        lname = (EditText) findViewById(R.id.et_lastname_sign_up);
        setFocusWhenKeyboardIsVisible(mail);

        btnSignUp = (RelativeLayout) findViewById(R.id.rr_sign_up);
        btnSignUp.setOnClickListener(this);

        mail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard when the e-mail field's IME action fires; returning false
                // lets the platform still run its default handling for that action.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mail.getApplicationWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
	super.onStart();
	// Starts analytics tracking here and stops it in onStop, so tracking covers only the time the
	// screen is visible.
	EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// The toolbar's up arrow behaves like the back key; any other item goes to the superclass.
	if (item.getItemId() == android.R.id.home) {
	    onBackPressed();
	    return true;
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
	// The checks run in this order and stop at the first failure, so one tap shows one toast and
	// one shake. The order is first name, last name, empty e-mail, e-mail format, blank password,
	// then matching passwords.
	if (v.getId() == R.id.rr_sign_up) {

	    // Only a length of zero fails here, so a name made only of spaces passes; the password
	    // check below trims first.
	    if (fname.getText().toString().length() == 0) {
		fname.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.write_name), Toast.LENGTH_SHORT).show();
		YoYo.with(Techniques.Shake).duration(700).interpolate(new AccelerateDecelerateInterpolator()).playOn(fname);
		fname.requestFocus();
	    } else if (lname.getText().toString().length() == 0) {
		lname.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.write_lastname), Toast.LENGTH_SHORT)
		    .show();
		YoYo.with(Techniques.Shake).duration(700).interpolate(new AccelerateDecelerateInterpolator()).playOn(lname);
		lname.requestFocus();
	    } else if (mail.getText().toString().length() == 0) {
		mail.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.write_email), Toast.LENGTH_SHORT).show();
		YoYo.with(Techniques.Shake).duration(700).interpolate(new AccelerateDecelerateInterpolator()).playOn(mail);
		mail.requestFocus();
	    } else if (!mail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-z.]+")) {
		mail.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.write_email), Toast.LENGTH_SHORT).show();
		mail.requestFocus();
		YoYo.with(Techniques.Shake).duration(700).interpolate(new AccelerateDecelerateInterpolator()).playOn(mail);
	    } else if (pass.getText().toString().trim().length() == 0) {
		pass.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.insert_password), Toast.LENGTH_SHORT).show();
		pass.requestFocus();
		YoYo.with(Techniques.Shake).duration(700).interpolate(new AccelerateDecelerateInterpolator()).playOn(pass);
	    } else if (!pass.getText().toString().equals(rpass.getText().toString())) {
		pass.setText("");
		rpass.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.password_not_match), Toast.LENGTH_SHORT).show();
		pass.requestFocus();
		YoYo.with(Techniques.Shake).duration(700).interpolate(new AccelerateDecelerateInterpolator()).playOn(rpass);
	    } else {

		// Reached only after every check above has passed.
		password = pass.getText().toString();

		email = mail.getText().toString();

		userCommunicator = new UserCommunicator(RegisterActivity.this);
		userCommunicator.setUserListener(RegisterActivity.this);
		// Removes whitespace from e-mail and password, so a password "a b" is sent as "ab", while
		// the names go as typed. The result arrives later through onRegisterUser.
		userCommunicator.registerUser(email.replaceAll("\\s", ""), password.replaceAll("\\s", ""), fname.getText().toString(), lname
				.getText().toString());
	    }

	} else if (v.getId() == R.id.tv_accept_privacy) {
	    // A new builder on each tap. Because the dialog is not cancelable, back and outside taps
	    // do not close it, and only the OK button dismisses it.
	    dialogPrivacy = new AlertDialog.Builder(RegisterActivity.this);
	    dialogPrivacy.setTitle(getString(R.string.dialog_privacy_title));
	    dialogPrivacy.setCancelable(false);
	    dialogPrivacy.setMessage(R.string.privacy_text);
	    dialogPrivacy.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
		}
	    });

	    dialogPrivacy.show();
	}
    }

    public void setFocusWhenKeyboardIsVisible(EditText et) {
	// SHOW_IMPLICIT marks the request as not coming directly from the user, so the system may
	// choose not to show the keyboard.
	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Left empty, like every UserInterface callback here except onRegisterUser.
     */
    @Override
    public void onResetPasswordResult(int responseCode) {

    }

    @Override
    public void onRegisterUser(User usrMod) {
	// With a null User nothing happens. On success this activity is not finished, so it stays on
	// the back stack beneath the login screen.
	if (usrMod != null)
	    startActivity(new Intent(this, WineooxLoginActivity.class));
    }

    @Override
    public void onGetUserProfileData(User usrMod) {
    }

    @Override
    public void onChangeUserPass(int responseCode) {
    }

    @Override
    public void onChangeUserDetailListener(int responseCode) {

    }

    @Override
    public void onGotStates(ArrayList<StatesAndCityModel> state) {

    }

    @Override
    public void onGotCity(ArrayList<StatesAndCityModel> cityes) {
    }

    @Override
    public void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

    @Override
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

}
