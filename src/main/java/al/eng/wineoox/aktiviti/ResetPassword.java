/*
 * Lets a user ask for a password reset by e-mail. onClick checks the address, requestPasswordReset
 * sends it through a new UserCommunicator with this activity as listener, and the status given to
 * onResetPasswordResult decides whether the screen closes or shows an error toast. Of the
 * UserInterface callbacks, only onResetPasswordResult acts; the rest are empty.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wineoox.R;

import java.util.ArrayList;

public class ResetPassword extends BaseActivity implements View.OnClickListener, UserInterface {

    EditText etEmail;
    RelativeLayout btnResetPassword;
    UserCommunicator userCommunicator;
    Toolbar toolbar;
    /**
     * Holds the address last sent for reset; it is assigned in requestPasswordReset.
     */
    String email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recupera_password);

        toolbar = (Toolbar) findViewById(R.id.tlb_wineoox_reset_pass);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected turns into a back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnResetPassword = (RelativeLayout) findViewById(R.id.reset_pass_confirm);
        btnResetPassword.setOnClickListener(this);

        etEmail = (EditText) findViewById(R.id.et_mail_edit_user_prof_act);
        // Asks for the keyboard as the screen opens, with the e-mail field as its target.
        setFocusWhenKeyboardIsVisible(etEmail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests a password reset for the entered e-mail address
     */
    private void requestPasswordReset() {

        email = etEmail.getText().toString();

        // A fresh communicator is made for each request.
        userCommunicator = new UserCommunicator(this);
        userCommunicator.setChangeUserPass(this);
        userCommunicator.resetPassword(email);

    }

    @Override
    public void onResetPasswordResult(int statusCode) {
        // The value is the reply's HTTP status: only a success closes the screen.
        if (statusCode == 200)
            onBackPressed();
        else
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    /**
     * Empty: in this screen only the reset-password result is handled.
     */
    @Override
    public void onRegisterUser(User usrMod) {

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

    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.reset_pass_confirm) {
	    if (!etEmail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-z.]+")) {
		etEmail.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.write_email), Toast.LENGTH_LONG).show();
		etEmail.requestFocus();
	    } else if (!etEmail.getText().toString().equalsIgnoreCase(etEmail.getText().toString().replaceAll("\\s", ""))) {
		Toast.makeText(getApplicationContext(), getString(R.string.write_email_without_space), Toast.LENGTH_LONG).show();
		etEmail.requestFocus();
	    } else {
		// Runs only when both checks pass.
		requestPasswordReset();
	    }
	}

    }

    public void setFocusWhenKeyboardIsVisible(EditText et) {
	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
