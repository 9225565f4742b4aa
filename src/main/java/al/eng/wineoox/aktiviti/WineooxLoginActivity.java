/*
 * Reads an e-mail and a password and rejects an empty field with a toast and focus on that field.
 * Otherwise it hands both to a UserCommunicator, which reports back through onUserLogin. A
 * non-null user goes to LoginActivity.saveUserAndOpenHome. The two text links only open the
 * reset-password and registration screens on top of this one. The communicator is created once in
 * onCreate, and this activity is set as its login listener just before each login request.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.interfaces.LoginInterface;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wineoox.R;

import org.json.JSONObject;

/**
 * Login with the e-mail and password of a Wineoox account.
 */
public class WineooxLoginActivity extends BaseActivity implements View.OnClickListener, LoginInterface {

    private EditText etEmail, etPassword;
    /**
     * Created in onCreate, so onClick depends on onCreate having run.
     */
    private UserCommunicator mUserCommunicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wineoox_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tlb_wineoox_login_act);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etEmail = (EditText) findViewById(R.id.et_email_wineoox_login);
        etPassword = (EditText) findViewById(R.id.et_password_wineoox_login);
        findViewById(R.id.btn_wineoox_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password_wineoox_login).setOnClickListener(this);
        findViewById(R.id.tv_register_wineoox_login).setOnClickListener(this);

        mUserCommunicator = new UserCommunicator(this);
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
            case R.id.btn_wineoox_login:
                // Whitespace is stripped as RegisterActivity strips it before registering.
                String email = etEmail.getText().toString().replaceAll("\\s", "");
                // Whitespace is removed anywhere in the text, not just at the ends, so a password
                // typed as "vino 123" is sent as "vino123".
                String password = etPassword.getText().toString().replaceAll("\\s", "");
                // The checks run in order, so with both fields empty only the e-mail toast shows
                // and the e-mail field gets focus.
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.write_email), Toast.LENGTH_SHORT).show();
                    etEmail.requestFocus();
                } else if (password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.insert_password), Toast.LENGTH_SHORT).show();
                    etPassword.requestFocus();
                } else {
                    // The listener is set on every tap, right before the request, and the third
                    // argument of loginWineooxUser is left null here.
                    mUserCommunicator.setLoginListener(this);
                    mUserCommunicator.loginWineooxUser(email, password, null);
                }
                break;
            case R.id.tv_forgot_password_wineoox_login:
                // Both links start a new activity without finishing this one, so back returns to
                // the login form.
                startActivity(new Intent(this, ResetPassword.class));
                break;
            case R.id.tv_register_wineoox_login:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Override
    public void onUserLogin(User usrMod, JSONObject objReq) {
        // A null user keeps this screen open; the communicator has already shown the reason.
        if (usrMod != null) {
            LoginActivity.saveUserAndOpenHome(this, usrMod, objReq);
        }
    }
}
