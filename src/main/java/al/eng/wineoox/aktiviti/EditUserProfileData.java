/*
 * Loads the user's details, the country list and, for each chosen country, that country's city
 * list through UserCommunicator, with this activity registered to receive its replies. Details and
 * countries arrive independently, so the saved country and city are kept in fields and applied by
 * whichever reply arrives last. Saving sends the selected keys along with the edited text fields,
 * and the screen closes when the reply code is 1. A picked picture is uploaded, and on success it
 * is shown and written into the encrypted copy of the user that other screens read.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.adapters.StateCityCustomAdapter;
import al.eng.interfaces.ChangePictureListener;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.Functions;
import al.eng.utils.LoadImageUtil;
import al.eng.utils.SecurePreferences;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Edits the signed-in user's profile details and pictures. Country and city are picked from the
 * server's lists; their keys are what is saved.
 */
public class EditUserProfileData extends BaseActivity implements View.OnClickListener, UserInterface, ChangePictureListener {

    /**
     * Distinct request codes tell onActivityResult which picture the picked image replaces.
     */
    private static final int RESULT_LOAD_PROFILE_IMAGE = 1989;
    private static final int RESULT_LOAD_COVER_IMAGE = 1990;

    private EditText etFullName, etWebsite, etPhone, etGender;
    private TextView tvEmail;
    private ImageView ivProfile, ivCover;
    private Spinner spCountry, spCity;
    private UserCommunicator userCommunicator;
    private LoadImageUtil mLoadImageUtil;
    private User usr;
    private String cookie;

    /**
     * Position 0 of each spinner is an empty entry, so positions are one ahead of these lists.
     */
    private ArrayList<StatesAndCityModel> states = new ArrayList<>();
    /**
     * Replaced by each city reply; emptied when the country returns to the blank entry.
     */
    private ArrayList<StatesAndCityModel> cities = new ArrayList<>();
    /**
     * Filled from the user details so they can be applied when states or cities arrive later.
     */
    private String storedCountry, storedCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile_data);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tlb_edit_user_profile_act);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usr = new Gson().fromJson(getIntent().getStringExtra("usr"), User.class);
        // Session cookie in name=value form, sent with every request from this screen.
        cookie = usr.getSession_name() + "=" + usr.getSessionId();

        ivProfile = (ImageView) findViewById(R.id.iv_profile_edit_user_prof_act);
        ivCover = (ImageView) findViewById(R.id.iv_cover_edit_user_prof_act);
        etFullName = (EditText) findViewById(R.id.et_full_name_edit_user_prof_act);
        tvEmail = (TextView) findViewById(R.id.tv_email_edit_user_prof_act);
        etWebsite = (EditText) findViewById(R.id.et_website_edit_user_prof_act);
        etPhone = (EditText) findViewById(R.id.et_phone_edit_user_prof_act);
        etGender = (EditText) findViewById(R.id.et_gender_edit_user_prof_act);
        spCountry = (Spinner) findViewById(R.id.sp_country_edit_user_prof_act);
        spCity = (Spinner) findViewById(R.id.sp_city_edit_user_prof_act);
        findViewById(R.id.btn_change_profile_picture).setOnClickListener(this);
        findViewById(R.id.btn_change_cover_picture).setOnClickListener(this);
        findViewById(R.id.btn_save_edit_user_prof_act).setOnClickListener(this);

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // Spinner position p maps to states index p - 1, so position 3 loads cities
                    // for states.get(2).
                    userCommunicator.getCity(cookie, usr.getToken(), states.get(position - 1).getKey());
                } else {
                    // The blank country clears the city spinner locally without a request.
                    onGotCity(new ArrayList<StatesAndCityModel>());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mLoadImageUtil = new LoadImageUtil(this, LoadImageUtil.PROFILE_PHOTO);
        userCommunicator = new UserCommunicator(this);
        userCommunicator.setUserListener(this);
        userCommunicator.setChangePictureListener(this);
        userCommunicator.getUserDetail(cookie);
        userCommunicator.getStates(cookie, usr.getToken());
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
            case R.id.btn_change_profile_picture:
                pickImage(RESULT_LOAD_PROFILE_IMAGE);
                break;
            case R.id.btn_change_cover_picture:
                pickImage(RESULT_LOAD_COVER_IMAGE);
                break;
            case R.id.btn_save_edit_user_prof_act:
                int countryPos = spCountry.getSelectedItemPosition();
                int cityPos = spCity.getSelectedItemPosition();
                // The blank entry (position 0) sends an empty string; for example countryPos 2
                // sends states.get(1).getKey().
                String state = countryPos > 0 ? states.get(countryPos - 1).getKey() : "";
                String city = cityPos > 0 ? cities.get(cityPos - 1).getKey() : "";
                // Registers this activity for the save reply only when saving, just before the
                // request.
                userCommunicator.setChangeUserDetail(this);
                userCommunicator.changeUserDetail(usr.getUserId(), etFullName.getText().toString(), city, state,
                        etWebsite.getText().toString(), etPhone.getText().toString(), etGender.getText().toString(),
                        usr.getToken(), cookie);
                break;
        }
    }

    private void pickImage(int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, cancelled picks and picks without a Uri are ignored.
        if ((requestCode != RESULT_LOAD_PROFILE_IMAGE && requestCode != RESULT_LOAD_COVER_IMAGE)
                || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = getPath(data.getData());
        if (path == null) {
            // Shown when the Uri has no resolvable file path.
            Toast.makeText(getApplicationContext(), getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
        } else if (requestCode == RESULT_LOAD_PROFILE_IMAGE) {
            userCommunicator.changeProfilePicture(cookie, usr.getToken(), new File(path));
        } else {
            userCommunicator.changeCoverPicture(cookie, usr.getToken(), new File(path));
        }
    }

    /**
     * A file Uri gives its path; a content Uri is looked up in the media store.
     */
    private String getPath(Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reads the DATA column of the first row; an empty cursor leaves path null.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    @Override
    public void onGetUserProfileData(User user) {
        if (user == null) {
            return;
        }
        etFullName.setText(user.getFullName());
        tvEmail.setText(user.getEmail());
        etWebsite.setText(user.getWeb_site());
        etPhone.setText(user.getPhone());
        etGender.setText(user.getGender());
        if (user.getProfilepicture() != null && !user.getProfilepicture().isEmpty()) {
            mLoadImageUtil.loadBitmapToImageView(ivProfile, Functions.getIMGPathInHTTPProtocol(user.getProfilepicture()));
        }
        // Kept for onGotStates and onGotCity in case the lists have not arrived yet.
        storedCountry = user.getCountry();
        storedCity = user.getCity();
        // Applies the country now only if the states have already arrived; otherwise onGotStates
        // applies it.
        if (!states.isEmpty()) {
            spCountry.setSelection(positionOf(states, storedCountry));
        }
    }

    @Override
    public void onGotStates(ArrayList<StatesAndCityModel> states) {
        if (states == null) {
            return;
        }
        this.states = states;
        // labels prepends the blank entry, which is why positions run one ahead of states.
        spCountry.setAdapter(new StateCityCustomAdapter(this, R.layout.item_spinner_shtete_not_clicked, labels(states)));
        // Finds 0 when the user details have not arrived yet, as storedCountry is still null.
        spCountry.setSelection(positionOf(states, storedCountry));
    }

    @Override
    public void onGotCity(ArrayList<StatesAndCityModel> cities) {
        if (cities == null) {
            return;
        }
        this.cities = cities;
        spCity.setAdapter(new StateCityCustomAdapter(this, R.layout.item_spinner_shtete_not_clicked, labels(cities)));
        // Selects the user's saved city when the list contains it, otherwise the blank entry.
        spCity.setSelection(positionOf(cities, storedCity));
    }

    private static ArrayList<String> labels(ArrayList<StatesAndCityModel> items) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("");
        for (StatesAndCityModel item : items) {
            labels.add(item.getValue());
        }
        return labels;
    }

    /**
     * The stored value may be either the key or the label; 0 (the empty entry) if neither matches.
     */
    private static int positionOf(ArrayList<StatesAndCityModel> items, String stored) {
        // A null stored value skips the loop and gives 0.
        for (int i = 0; stored != null && i < items.size(); i++) {
            if (stored.equals(items.get(i).getKey()) || stored.equals(items.get(i).getValue())) {
                // Shifted by one for the blank entry; a match at index 0 (key "1" or label
                // "Albania", say) gives position 1.
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public void onChangeUserDetailListener(int responseCode) {
        // Any other code leaves the screen open with the user's edits.
        if (responseCode == 1) {
            finish();
        }
    }

    @Override
    public void onChangedProfilePicture(boolean isChanged, String url) {
        if (isChanged) {
            mLoadImageUtil.loadBitmapToImageView(ivProfile, url);
            // Null for the cover means that field stays as stored.
            updateStoredUser(url, null);
        }
    }

    @Override
    public void onChangedCoverPicture(boolean isChanged, String url) {
        if (isChanged) {
            mLoadImageUtil.loadBitmapToImageView(ivCover, url);
            updateStoredUser(null, url);
        }
    }

    /**
     * Puts the new picture into the stored "usr", which the other screens read.
     */
    private void updateStoredUser(String profilePicture, String coverPicture) {
        // Must use the same file name, secret and key mode as the code that wrote "usr", or
        // getString finds nothing.
        SecurePreferences securePreferences = new SecurePreferences(this, "wineooxUsr", getString(R.string.shared_pref_key), true);
        Gson g = new Gson();
        User stored = g.fromJson(securePreferences.getString("usr"), User.class);
        // Absent or undecryptable data comes back null from getString, Gson then yields null, and
        // nothing is saved.
        if (stored == null) {
            return;
        }
        if (profilePicture != null) {
            stored.setProfilepicture(profilePicture);
        }
        if (coverPicture != null) {
            stored.setCoverPicture(coverPicture);
        }
        // Rewrites the whole user, re-encrypted under a new IV.
        securePreferences.put("usr", g.toJson(stored));
    }

    /**
     * Required by UserInterface; this screen has no use for this or the callbacks below.
     */
    @Override
    public void onResetPasswordResult(int responseCode) {
    }

    @Override
    public void onRegisterUser(User user) {
    }

    @Override
    public void onChangeUserPass(int responseCode) {
    }

    @Override
    public void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox) {
    }

    @Override
    public void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox) {
    }
}
