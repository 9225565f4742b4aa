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

/**
 * Screen that sends a password-reset request for an entered e-mail address.
 */
public class ResetPassword extends BaseActivity implements View.OnClickListener, UserInterface {

    EditText inidirizzoemail;
    RelativeLayout resettaPas;
    UserCommunicator user;
    Toolbar toolbar;
    String email = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recupera_password);

        toolbar = (Toolbar) findViewById(R.id.tlb_wineoox_reset_pass);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resettaPas = (RelativeLayout) findViewById(R.id.reset_pass_confirm);
        resettaPas.setOnClickListener(this);

        inidirizzoemail = (EditText) findViewById(R.id.et_mail_edit_user_prof_act);
        setFocusWhenKeyboardIsVisible(inidirizzoemail);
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
    private void cambiaPassword() {

        // Sent exactly as typed. onClick calls this only after the address passed the format
        // check.
        email = inidirizzoemail.getText().toString();

        user = new UserCommunicator(this);
        // The listener is set before resetPassword so the reply can reach this activity.
        user.setChangeUserPass(this);
        user.resetPassword(email);

    }

    @Override
    public void onResetPasswordResult(int error) {
        // The value is the reply's HTTP status: only a success closes the screen.
        if (error == 200)
            onBackPressed();
        else
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRegisterUser(User usrMod) {

    }

    @Override
    public void onGetUserProfileData(User usrMod) {

    }

    @Override
    public void onChangeUserPass(int getLastError) {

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
	    // Same address pattern as the sign-up form. An address that fails is cleared and focus
	    // returns to the field.
	    if (!inidirizzoemail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-z.]+")) {
		inidirizzoemail.setText("");
		Toast.makeText(getApplicationContext(), getString(R.string.write_email), Toast.LENGTH_LONG).show();
		inidirizzoemail.requestFocus();
	    } else if (!inidirizzoemail.getText().toString().equalsIgnoreCase(inidirizzoemail.getText().toString().replaceAll("\\s", ""))) {
		Toast.makeText(getApplicationContext(), getString(R.string.write_email_without_space), Toast.LENGTH_LONG).show();
		inidirizzoemail.requestFocus();
	    } else {
		cambiaPassword();
	    }
	}

    }

    public void setFocusWhenKeyboardIsVisible(EditText et) {
	InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
