/*
 * Lets a signed-in user change their password. The user JSON passed in the "usr" extra supplies
 * the id, token and session used in the request. A tap on Done validates the three fields in order
 * and, if they pass, sends the change through UserCommunicator.changeUserPassword. The server
 * result comes back in onChangeUserPass, which closes the screen on success and otherwise clears
 * the form; the other UserInterface callbacks are left empty.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;

public class NewPasswordActivity extends BaseActivity implements View.OnClickListener, UserInterface {
    EditText etOldPassword, etNewPassword, etRetype;
    String oldPass, newPass, retype;
    Button btnDone;
    User usr;
    String userJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // Requires the launching intent to carry the user JSON under "usr"; getExtras() returns
        // null for an intent with no extras.
        userJson = getIntent().getExtras().getString("usr");
        Gson g = new Gson();
        usr = g.fromJson(userJson, User.class);

        setContentView(R.layout.new_password);

        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etRetype = (EditText) findViewById(R.id.et_retype_newpass);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_red));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);


    }

    @Override
    public void onClick(View v) {
        // onCreate registers this listener only on btnDone, so the validation below runs for its
        // taps.
        if (v.getId() == R.id.btn_done) {

        }
        // Checks run in order and stop at the first failure: empty old password, empty new
        // password, empty retype, then a mismatch. Each failure shows a toast and focuses the
        // field to fix. Example: old "a", new "b", retype "c" passes the three emptiness checks
        // and reaches the mismatch branch.
        if (etOldPassword.getText().toString().length() == 0) {
            etOldPassword.setText("");
            Toast.makeText(getApplicationContext(), getString(R.string.write_old_pass), Toast.LENGTH_SHORT).show();
            etOldPassword.requestFocus();

        } else if (etNewPassword.getText().toString().length() == 0) {
            etNewPassword.setText("");
            Toast.makeText(getApplicationContext(), getString(R.string.write_new_pass), Toast.LENGTH_SHORT).show();
            etNewPassword.requestFocus();
        } else if (etRetype.getText().toString().length() == 0) {
            etRetype.setText("");
            Toast.makeText(getApplicationContext(), getString(R.string.retype_pass), Toast.LENGTH_SHORT).show();
            etRetype.requestFocus();
        } else if (!etNewPassword.getText().toString().equals(etRetype.getText().toString())) {
            // On a mismatch both new-password fields are cleared, so the user types both again.
            etNewPassword.setText("");
            etRetype.setText("");
            Toast.makeText(getApplicationContext(), getString(R.string.error_pass), Toast.LENGTH_SHORT).show();
            etNewPassword.requestFocus();


        } else {
            changeUserPassword();
        }


    }

    /**
     * Only the old and new values are sent; the retyped value was already checked equal. The
     * session argument joins the user's session name and id, so "abc" and "123" give "abc=123".
     */
    private void changeUserPassword() {
        oldPass = etOldPassword.getText().toString();
        newPass = etNewPassword.getText().toString();


        UserCommunicator userCommunicator = new UserCommunicator(this);
        userCommunicator.setChangeUserPass(this);
        userCommunicator.changeUserPassword(usr.getUserId(), oldPass, newPass, usr.getToken(), usr.getSession_name() + "=" + usr.getSessionId());
    }

    @Override
    public void onRegisterUser(User usrMod) {

    }

    @Override
    public void onGetUserProfileData(User usrMod) {

    }

    @Override
    public void onChangeUserPass(int responseCode) {
        // Response code 1 counts as success and returns to the previous screen; any other code
        // shows a failure toast and empties all three fields.
        if (responseCode == 1) {
            onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(), "Password nuk u ndryshua me sukses", Toast.LENGTH_LONG).show();
            etOldPassword.setText("");
            etNewPassword.setText("");
            etRetype.setText("");
        }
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
    public void onResetPasswordResult(int responseCode) {

    }

    @Override
    public void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

    @Override
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar Up arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
