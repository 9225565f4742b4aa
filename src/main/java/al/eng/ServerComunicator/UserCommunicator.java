/*
 * Sends the app's user-account requests to a REST API through AQuery and turns the JSON replies
 * into User and StatesAndCityModel objects for the screen that asked. Each request method builds a
 * body or query string, attaches a callback and headers, and returns at once. The reply arrives
 * later in the callback, which in most methods first hands the status code to
 * CallbackResponseValidator.check and only goes on when that returns false. Results go to one of
 * several listener fields, which must be set through the setters before a request is made.
 * getUserProfile and the follower lists build the Cookie header from a User's session name and id,
 * and the other calls take the cookie and CSRF token as strings.
 */
package al.eng.ServerComunicator;

import al.eng.interfaces.ChangePictureListener;
import al.eng.interfaces.GetFollowersFollowing;
import al.eng.interfaces.GetSearchedFriends;
import al.eng.interfaces.LoginInterface;
import al.eng.interfaces.LogoutWineOOxListener;
import al.eng.interfaces.UserInterface;
import al.eng.model.StatesAndCityModel;
import al.eng.model.User;
import al.eng.utils.Functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wineoox.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can have several requests in flight at once. Each callback reads the listener field
 * when the reply arrives, not when the request was sent, so swapping a listener in between sends
 * the earlier reply to the new one.
 */
public class UserCommunicator {

    /**
     * Shared by every setter that takes a UserInterface. Each setter overwrites it, so whichever
     * was set last receives every UserInterface callback: reset password, register, profile, user
     * detail, states, cities, friend lookups and detail or password changes.
     */
    UserInterface listener;
    /**
     * Receives the outcome of both login methods. A null user passed to onUserLogin means the
     * login failed at any step, including failing the argument check before any request.
     */
    LoginInterface loginListener;
    private Activity activity;
    /**
     * Receives both follower and following pages. A null list means failure, and an empty list
     * means the page had no entries.
     */
    GetFollowersFollowing followListener;
    /**
     * All requests and their callbacks go through this one AQuery, which is built from the
     * activity.
     */
    private AQuery aq;
    private ProgressDialog dialog;
    ChangePictureListener changePictureListener;
    GetSearchedFriends mGetSearchedFriends;

    /**
     * The activity is kept for toasts, string resources and the validator calls. The AQuery is
     * created once here and reused by every request.
     */
    public UserCommunicator(Activity act) {

        this.activity = act;
        dialog = new ProgressDialog(act);
        aq = new AQuery(activity);
    }

    public void setUserListener(UserInterface listener) {
        this.listener = listener;

    }

    public void setLoginListener(LoginInterface loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * This setter and the UserInterface setters around it all write the same listener field. Their
     * names only tell which callback the caller expects to receive.
     */
    public void setStatesListener(UserInterface listener) {
        this.listener = listener;
    }

    public void setCityesListener(UserInterface listener) {
        this.listener = listener;
    }

    public void setFacebookFriendOnWineooxListener(UserInterface listener){
        this.listener = listener;
    }

    public void setGoogleFriendOnWineooxListener(UserInterface listener){
        this.listener = listener;
    }
    public void setChangeUserPass(UserInterface listener) {
        this.listener = listener;
    }

    public void setChangeUserDetail(UserInterface listener) {
        this.listener = listener;
    }

    public void setGetFollowersFollowing(GetFollowersFollowing followListener) {
        this.followListener = followListener;
    }

    /**
     * Both picture uploads report through this listener, the profile picture through
     * onChangedProfilePicture and the cover through onChangedCoverPicture.
     */
    public void setChangePictureListener(ChangePictureListener changePictureListener) {
        this.changePictureListener = changePictureListener;
    }

    /**
     * Posts the email to the forgot-password endpoint. The listener gets the raw HTTP status code,
     * whatever it is, so the caller decides what counts as success. Nothing is reported when the
     * validator returns true, or when building the body throws before the post.
     */
    public void resetPassword(String email) {

        String URL = "https://server.example/api/v1/user/forgot_password";

        JSONObject objReq = new JSONObject();
        try {

            // putOpt skips a null value, so a null email posts an empty object instead of
            // throwing.
            objReq.putOpt("email", email);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        listener.onResetPasswordResult(status.getCode());
                    }
                }
            };
            aq.post(URL, objReq, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an account. Names use the nested shape the API expects, so firstName "Ann" becomes
     * field_name_first {"und":[{"value":"Ann"}]}. On 200 the listener gets a User whose only field
     * set here is the session id, filled from the reply's uid. Any other code shows the server
     * message and passes null.
     */
    public void registerUser(String email, String password, String firstName, String lastName) {

        String URL = "https://server.example/api/v1/user/";

        JSONObject objReq = new JSONObject();
        try {

            objReq.putOpt("mail", email);
            objReq.putOpt("pass", password);
            // put(0, ...) on a fresh JSONArray fills index 0, giving a one-element array under
            // "und".
            objReq.put("field_name_first", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", firstName))));
            objReq.put("field_name_last", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", lastName))));

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {
                            User usrMod = new User();
                            try {
                                // A reply with no uid raises JSONException, and the catch below
                                // reports null the same way a failed status does.
                                usrMod.setSessionId(jobj.getString("uid"));
                                listener.onRegisterUser(usrMod);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onRegisterUser(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onRegisterUser(null);
                        }
                    }
                }
            };
            aq.post(URL, objReq, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in or registers through a Facebook or Google identity. First name, last name, email and
     * picture must be non-empty, and at least one of fbId and googleId must be non-empty.
     * Otherwise the method toasts and calls onUserLogin(null, null) before it returns, with no
     * request. The check runs even when reqPassed is given.
     */
    public void loginRegisterUserSocial(final String firstName, final String lastName, final String email, final String fbId, final String googleId, final String profPictUrl, final JSONObject reqPassed) {

        if (!firstName.isEmpty() && !lastName.isEmpty() && !email.isEmpty() && ((!fbId.isEmpty() || !googleId.isEmpty())) && !profPictUrl.isEmpty()) {

            String URL = "https://server.example/api/v1/user/loginwithsm";

            JSONObject rootJsonObj;

            // With reqPassed null the body is built from the arguments. Otherwise a body handed
            // out earlier by onUserLogin is posted as it stands, and the arguments only take part
            // in the check above.
            if (reqPassed == null) {

                rootJsonObj = new JSONObject();

                try {

                    rootJsonObj.put("mail", email);
                    rootJsonObj.put("picture", profPictUrl);
                    rootJsonObj.put("firstname", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", firstName))));
                    rootJsonObj.put("lastname", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", lastName))));
                    // When both ids are present the Facebook id wins and only fbid is sent. gid
                    // goes out only when fbId is empty.
                    if (!fbId.isEmpty()) {
                        rootJsonObj.put("fbid", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", fbId))));
                    } else {
                        rootJsonObj.put("gid", new JSONObject().put("und", new JSONArray().put(0, new JSONObject().put("value", googleId))));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                rootJsonObj = reqPassed;
            }

            // A final copy of the posted body, so the callback can read it back and pass it to
            // onUserLogin for later reuse as reqPassed.
            final JSONObject object = rootJsonObj;

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {
                            User usrMod = new User();
                            try {

                                // The session id, session name, CSRF token and numeric uid are
                                // required. If any is missing, JSONException leads to a null user
                                // and the social-login failure toast.
                                usrMod.setSessionId(jobj.getString("sessid"));
                                usrMod.setSession_name(jobj.getString("session_name"));
                                usrMod.setToken(jobj.getString("token"));
                                usrMod.setUserId(jobj.getJSONObject("user").getInt("uid"));
                                if (object == null) {
                                    if (jobj.getJSONObject("user").has("mail")) {
                                        usrMod.setEmail(jobj.getJSONObject("user").getString("mail"));
                                    } else {
                                        usrMod.setEmail(email);
                                    }
                                    usrMod.setUserName(jobj.getJSONObject("user").getString("name"));
                                    if (!fbId.isEmpty()) {
                                        usrMod.setFacebookId(fbId);
                                    } else {
                                        usrMod.setGoogleId(googleId);
                                    }
                                    usrMod.setProfilepicture(profPictUrl);
                                } else {
                                    // Here email, picture and the social id are read from the body
                                    // that was sent, not from the reply. A replayed reqPassed must
                                    // therefore contain mail and picture keys, plus fbid or gid in
                                    // the same und/value shape built above.
                                    usrMod.setUserName(jobj.getJSONObject("user").getString("name"));
                                    usrMod.setEmail(object.getString("mail"));
                                    usrMod.setProfilepicture(object.getString("picture"));
                                    // fbid is checked before gid, the same order in which the body
                                    // was built.
                                    if (object.has("fbid")) {
                                        usrMod.setFacebookId(object.getJSONObject("fbid").getJSONArray("und").getJSONObject(0).getString("value"));
                                    } else if (object.has("gid")) {
                                        usrMod.setGoogleId(object.getJSONObject("gid").getJSONArray("und").getJSONObject(0).getString("value"));
                                    }
                                }
                                // The caller gets the body along with the user, so it can keep it
                                // and pass it back as reqPassed to repeat this login.
                                loginListener.onUserLogin(usrMod, object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loginListener.onUserLogin(null, null);
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_could_not_login_sm), Toast.LENGTH_LONG)
                                        .show();
                            }

                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            loginListener.onUserLogin(null, null);
                        }
                    }
                }
            };

            cb.header("Content-Type", "application/json");

            // progress() links the view with this id to the request, so AQuery shows it while the
            // request runs and hides it when the reply arrives.
            aq.progress(R.id.loading_bar_layout_per_login).post(URL, rootJsonObj, JSONObject.class, cb);

            Log.e("Login me Google", rootJsonObj + "");
        } else {
            // No request is sent on this path, so the listener is called synchronously inside this
            // method rather than from a callback.
            Toast.makeText(activity, activity.getString(R.string.not_all_data), Toast.LENGTH_LONG)
                    .show();
            loginListener.onUserLogin(null, null);
        }
    }

    /**
     * Username and password login. The body is either built from the two arguments or taken from
     * reqPassed as it stands. On 200 the reply fills the session id, session name, token, uid,
     * email and username, and any one of these missing gives a null user.
     */
    public void loginWineooxUser(String userName, String password, final JSONObject reqPassed) {

        String URL = "https://server.example/api/v1/user/login";

        JSONObject objReq;

        if (reqPassed == null) {
            objReq = new JSONObject();
            try {

                // putOpt leaves out a null username or password instead of throwing.
                objReq.putOpt("username", userName);
                objReq.putOpt("password", password);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            objReq = reqPassed;
        }

        try {

            final JSONObject object = objReq;

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {
                            User usrMod = new User();
                            try {

                                usrMod.setSessionId(jobj.getString("sessid"));
                                usrMod.setSession_name(jobj.getString("session_name"));
                                usrMod.setToken(jobj.getString("token"));
                                usrMod.setUserId(jobj.getJSONObject("user").getInt("uid"));

                                usrMod.setEmail(jobj.getJSONObject("user").getString("mail"));
                                usrMod.setUserName(jobj.getJSONObject("user").getString("name"));
                                try {
                                    // The picture is optional. A missing picture object, a missing
                                    // uri or a wrong type is swallowed and leaves the picture
                                    // unset. An empty uri is skipped too, so only a non-empty uri
                                    // goes through getIMGPathInHTTPProtocol.
                                    if (!jobj.getJSONObject("user").getJSONObject("picture").getString("uri").equals("")) {
                                        usrMod.setProfilepicture(Functions.getIMGPathInHTTPProtocol(jobj.getJSONObject("user").getJSONObject("picture").getString("uri")));
                                    }
                                } catch (Exception e) {
                                }


                                // The posted body goes along with the user so the caller can
                                // replay it later through reqPassed.
                                loginListener.onUserLogin(usrMod, object);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loginListener.onUserLogin(null, null);
                            }

                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            loginListener.onUserLogin(null, null);
                        }
                    }
                }
            };

            cb.header("Content-Type", "application/json");

            aq.progress(R.id.loading_bar_layout_per_login).post(URL, objReq, JSONObject.class, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads a profile. With UserID null the uid comes from usrMod, so it is the logged-in user's
     * own profile; otherwise UserID is used as given, for example "42" gives uid=42 in the query.
     * usrMod also supplies the Cookie header and is the reference id for the follow check.
     */
    public void getUserProfile(final User usrMod, final String UserID) {

        String URL = "https://server.example/api/v1/user_profile?uid=" + usrMod.getUserId();

        if (UserID != null) {
            // UserID is appended without URL encoding, so it must already be a plain numeric id.
            URL = "https://server.example/api/v1/user_profile?uid=" + UserID;
        }

        try {

            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {
                            try {
                                // The reply is an array, and the listener is called once per
                                // element. An empty array therefore calls it zero times rather
                                // than with null.
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jobj = jarr.getJSONObject(i);
                                    User userMod = new User();
                                    // The id is set only when viewing another user. For one's own
                                    // profile the returned User gets no id from this code.
                                    if (UserID != null) {
                                        userMod.setUserId(Integer.parseInt(UserID));
                                    }
                                    try {
                                        // An empty JSON array in a field comes back from getString
                                        // as the text "[]" and is treated as no value. Each field
                                        // sits in its own try, so one missing or malformed field
                                        // leaves only that field unset and the rest still load.
                                        if (!jobj.getString("city").equals("[]")) {
                                            userMod.setCity(jobj.getString("city"));
                                        }
                                    } catch (Exception e) {
                                    }
                                    try {
                                        if (!jobj.getString("name").equals("[]")) {
                                            userMod.setUserName(jobj.getString("name"));
                                        }
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // The friend flag is true only when ifollow parses to the
                                        // viewer's own id. For example, ifollow "42" with usrMod
                                        // id 42 gives true, while an empty, missing or non-numeric
                                        // ifollow gives false.
                                        if (!jobj.getString("ifollow").equals("") && Integer.parseInt(jobj.getString("ifollow")) == usrMod.getUserId()) {
                                            userMod.setFriendProfile(true);
                                        } else {
                                            userMod.setFriendProfile(false);
                                        }
                                    } catch (Exception e) {
                                        userMod.setFriendProfile(false);
                                    }
                                    try {
                                        if (!jobj.getString("country").equals("[]")) {
                                            userMod.setCountry(jobj.getString("country"));
                                        }
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // A missing or non-numeric followers count leaves the
                                        // User's follower number unset rather than failing the
                                        // whole profile.
                                        userMod.setNrFollowers(jobj.getInt("followers"));
                                    } catch (Exception e) {
                                    }

                                    try {
                                        userMod.setNrLiked(jobj.getInt("nrliked"));
                                    } catch (Exception e) {
                                    }

                                    try {
                                        userMod.setNrFollowing(jobj.getInt("following"));
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // This later check replaces the flag set above. Any
                                        // positive ifollow, such as 7, marks the profile as
                                        // followed, while 0, a negative number or a missing key
                                        // gives false.
                                        userMod.setFriendProfile(jobj.getInt("ifollow") > 0);
                                    } catch (Exception e) {
                                        userMod.setFriendProfile(false);
                                    }

                                    try {
                                        // The full name is built only when both parts are present.
                                        // For example, "Ann" and "Lee" give "Ann Lee"; if either
                                        // is "[]" the full name stays unset.
                                        if (!jobj.getString("firstname").equals("[]")
                                                && !jobj.getString("lastname").equals("[]")) {
                                            userMod.setFullName(jobj.getString("firstname") + " "
                                                    + jobj.getString("lastname"));
                                        }
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // The profile picture has no "[]" check. Any value is
                                        // passed through getIMGPathInHTTPProtocol, and only an
                                        // exception leaves it unset.
                                        userMod.setProfilepicture(Functions.getIMGPathInHTTPProtocol(jobj.getString("profilepicture")));
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // The cover photo is converted only when it is not "[]"; a
                                        // missing key raises JSONException and is ignored.
                                        if (!jobj.getString("coverphoto").equals("[]")) {
                                            userMod.setCoverPicture(Functions.getIMGPathInHTTPProtocol(jobj.getString("coverphoto")));
                                        }
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        userMod.setPostsNumber(jobj.getInt("nrpost"));
                                    } catch (JSONException e) {
                                    }

                                    listener.onGetUserProfileData(userMod);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reached when an element of the array is not a JSON object. Users
                                // already delivered for earlier elements stay delivered, and null
                                // follows them.
                                listener.onGetUserProfileData(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onGetUserProfileData(null);
                        }
                    }
                }
            };
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The cookie is "<session name>=<session id>", so session name "SESSa" with id "xyz"
            // gives "SESSa=xyz".
            headers.put("Cookie", usrMod.getSession_name() + "=" + usrMod.getSessionId());
            cb.headers(headers);

            // ajax with no body issues a GET, and the reply is parsed straight into a JSONArray.
            aq.ajax(URL, JSONArray.class, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of the followers of userId. A page of 0 or less leaves the parameter out,
     * so userId "5" with page 3 gives uid=5&page=3, while page 0 gives just uid=5. usrMod is used
     * only for the Cookie header.
     */
    public void getUserFollowers(final User usrMod, final String userId, final int page) {

        String URL = "https://server.example/api/v1/user_followerlist?uid=" + userId;

        if (page > 0) {
            URL = URL + "&page=" + page;
        }

        try {
            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        if (status.getCode() == 200) {

                            final ArrayList<User> users = new ArrayList<>();
                            try {

                                for (int i = 0; i < jarr.length(); ++i) {

                                    JSONObject jobj = jarr.getJSONObject(i);
                                    User user = new User();

                                    // Each field is read in its own try. An entry with a missing
                                    // uid, username, name part or picture is still added, with
                                    // that field unset.
                                    try {
                                        user.setUserId(jobj.getInt("uid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        user.setUserName(jobj.getString("username"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {

                                        // If either name part is missing, the whole full name is
                                        // left unset rather than filled with half a name.
                                        user.setFullName(jobj.getString("firstname") + " " + jobj.getString("lastname"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {

                                        user.setProfilepicture(Functions.getIMGPathInHTTPProtocol(jobj.getString("profilepicture")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Only the presence of the ifollow key counts. An entry
                                    // carrying ifollow with a value of 0 or JSON null still
                                    // becomes true.
                                    if (jobj.has("ifollow")) {
                                        user.setFriendProfile(true);
                                    } else {
                                        user.setFriendProfile(false);
                                    }

                                    users.add(user);

                                }

                                // The whole page is delivered in one call. A page with no entries
                                // gives an empty list, not null, which keeps it apart from the
                                // failure cases.
                                followListener.gotFollowers(users);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                followListener.gotFollowers(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            followListener.gotFollowers(null);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", usrMod.getSession_name() + "=" + usrMod.getSessionId());

            cb.headers(headers);

            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getUserFollowers but for the accounts being followed, reported through gotFollowing.
     * The userName argument goes into the uid query parameter exactly as given.
     */
    public void getUserFollowing(final User usrMod, final String userName, final int page) {

        String URL = "https://server.example/api/v1/user_following?uid=" + userName;

        if (page > 0) {
            URL = URL + "&page=" + page;
        }

        try {

            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        if (status.getCode() == 200) {

                            // Built fresh for each reply, so pages are never merged here;
                            // combining pages is up to the listener.
                            ArrayList<User> users = new ArrayList<>();
                            try {

                                for (int i = 0; i < jarr.length(); ++i) {

                                    JSONObject jobj = jarr.getJSONObject(i);
                                    User user = new User();

                                    try {
                                        user.setUserId(jobj.getInt("uid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        user.setUserName(jobj.getString("username"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {

                                        user.setFullName(jobj.getString("firstname") + " " + jobj.getString("lastname"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {

                                        user.setProfilepicture(Functions.getIMGPathInHTTPProtocol(jobj.getString("profilepicture")));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // As in the follower list, a present ifollow key sets the flag
                                    // whatever its value.
                                    if (jobj.has("ifollow")) {
                                        user.setFriendProfile(true);
                                    } else {
                                        user.setFriendProfile(false);
                                    }

                                    users.add(user);
                                }
                                // An empty page gives an empty list here too, while null is kept
                                // for failures.
                                followListener.gotFollowing(users);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                followListener.gotFollowing(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            followListener.gotFollowing(null);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", usrMod.getSession_name() + "=" + usrMod.getSessionId());

            cb.headers(headers);

            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Flag (follow) a user
    public void followUser(final String Cookie, final String Token, int userId) {

        // The reply is never passed to a listener. Both 200 and any other code just toast the
        // server's status message, so callers get no completion signal and cannot refresh their
        // state from here.
        String URL = "https://server.example/api/v1/flag/flag";

        JSONObject objReq = new JSONObject();

        try {
            objReq.putOpt("flag_name", "commons_follow_user");
            // The id is sent as a string, so 42 becomes "42".
            objReq.putOpt("entity_id", userId + "");
            objReq.putOpt("action", "flag");

            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        if (status.getCode() == 200) {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The cookie and CSRF token are used exactly as passed, unlike getUserProfile, which
            // builds the cookie from a User.
            headers.put("Cookie", Cookie);
            headers.put("X-CSRF-Token", Token);

            cb.headers(headers);

            aq.post(URL, objReq, JSONArray.class, cb);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Unflag (unfollow) a user
    public void unfollowUser(final String Cookie, final String Token, int userId) {

        // Same request and handling as followUser. The only difference is the "unflag" action in
        // the body.
        String URL = "https://server.example/api/v1/flag/flag";

        JSONObject objReq = new JSONObject();

        try {
            objReq.putOpt("flag_name", "commons_follow_user");
            objReq.putOpt("entity_id", userId + "");
            objReq.putOpt("action", "unflag");

            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        if (status.getCode() == 200) {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", Cookie);
            headers.put("X-CSRF-Token", Token);

            cb.headers(headers);

            aq.post(URL, objReq, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the editable profile fields. No user id is sent; only the cookie goes with the
     * request. Results go through onGetUserProfileData, the same callback getUserProfile uses, so
     * a listener serving both cannot tell the two replies apart by which callback fires.
     */
    public void getUserDetail(String cookie) {

        String URL = "https://server.example/api/v1/edit_profile";

        try {
            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        if (status.getCode() == 200) {
                            JSONObject jobj;
                            try {
                                // Only the first element is read. An empty array throws here, and
                                // the outer catch reports null.
                                jobj = jarr.getJSONObject(0);
                                User userMod = new User();

                                try {

                                    // Each field is guarded separately, and a value of "[]" leaves
                                    // the matching User field unset.
                                    if (!jobj.getString("firstname").equals("[]")
                                            && !jobj.getString("lastname").equals("[]")) {
                                        userMod.setFullName(jobj.getString("firstname") + " "
                                                + jobj.getString("lastname"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {

                                    if (!jobj.getString("country").equals("[]")) {
                                        userMod.setCountry(jobj.getString("country"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (!jobj.getString("city").equals("[]")) {
                                        userMod.setCity(jobj.getString("city"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (!jobj.getString("website").equals("[]")) {
                                        userMod.setWeb_site(jobj.getString("website"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (!jobj.getString("email").equals("[]")) {
                                        userMod.setEmail(jobj.getString("email"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (!jobj.getString("phone").equals("[]")) {
                                        userMod.setPhone(jobj.getString("phone"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (!jobj.getString("gender").equals("[]")) {
                                        userMod.setGender(jobj.getString("gender"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (!jobj.getString("profilepicture").equals("[]")) {
                                        // The picture is stored as returned, without the
                                        // getIMGPathInHTTPProtocol conversion that getUserProfile
                                        // applies.
                                        userMod.setProfilepicture(jobj.getString("profilepicture"));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                listener.onGetUserProfileData(userMod);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onGetUserProfileData(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onGetUserProfileData(null);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            cb.headers(headers);
            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates profile fields with a PUT to the user's own resource. Only non-empty arguments are
     * added to the body; for example, city "Tirana" alone sends just field_city
     * {"und":[{"value":"Tirana"}]}. Every string must be non-null: isEmpty on a null throws, the
     * outer catch swallows it, and then no request goes out and no callback runs.
     */
    public void changeUserDetail(int userId, String realName, String city, String state, String siteweb, String phone, String gender, String token, String cookie) {

        String URL = "https://server.example/api/v1/user/" + userId;

        JSONObject objReq = new JSONObject();

        try {

            if (!realName.isEmpty()) {
                // realname is the only field sent flat; the others use the nested und/value shape.
                objReq.putOpt("realname", realName);
            }
            if (!city.isEmpty()) {
                objReq.putOpt("field_city", new JSONObject().putOpt("und", new JSONArray().put(0, new JSONObject().putOpt("value", city))));
            }

            if (!state.isEmpty()) {
                // The state argument is sent under field_country.
                objReq.putOpt("field_country", new JSONObject().putOpt("und", new JSONArray().put(0, new JSONObject().putOpt("value", state))));
            }

            if (!siteweb.isEmpty()) {
                objReq.putOpt("field_website", new JSONObject().putOpt("und", new JSONArray().put(0, new JSONObject().putOpt("value", siteweb))));
            }

            if (!phone.isEmpty()) {
                objReq.putOpt("field_phone", new JSONObject().putOpt("und", new JSONArray().put(0, new JSONObject().putOpt("value", phone))));
            }

            if (!gender.isEmpty()) {
                // For gender, "und" holds the value object directly instead of a one-element
                // array.
                objReq.putOpt("field_gender", new JSONObject().putOpt("und", new JSONObject().putOpt("value", gender)));
            }

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        // The listener gets 1 on 200 and 0 for any other code, and the server
                        // message is toasted in both cases. A reply the validator takes over
                        // reports nothing.
                        if (status.getCode() == 200) {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onChangeUserDetailListener(1);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onChangeUserDetailListener(0);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);
            // put issues an HTTP PUT with the JSON body.
            aq.put(URL, objReq, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the password with a PUT carrying the current and new password. Success (1) needs
     * code 200 and a reply that echoes current_pass, pass and uid equal to what was sent. Any
     * mismatch or missing key gives 0, and a failing status also toasts the message.
     */
    public void changeUserPassword(int userId, String oldPass, String newPass, String token, String cookie) {
        String URL = "https://server.example/api/v1/user/" + userId;

        JSONObject objReq = new JSONObject();
        try {
            objReq.putOpt("current_pass", oldPass);
            objReq.putOpt("pass", newPass);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {

                        if (status.getCode() == 200) {

                            try {
                                String oldPassSrv = jobj.getString("current_pass");
                                String updatePassSrv = jobj.getString("pass");
                                int userIdSrv = jobj.getInt("uid");
                                // Both strings are compared with equals, so the reply must match
                                // the sent values exactly, including case.
                                if (oldPassSrv.equals(oldPass) && updatePassSrv.equals(newPass)
                                        && userIdSrv == userId) {
                                    listener.onChangeUserPass(1);
                                } else {
                                    listener.onChangeUserPass(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onChangeUserPass(0);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onChangeUserPass(0);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);
            aq.put(URL, objReq, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the picture file as base64 text inside JSON with its file name. If
     * getPhotoFileBase64 returns null, the two keys are left out and the post goes out with an
     * empty body. On 200 the reply's uri is converted and passed to onChangedProfilePicture(true,
     * url).
     */
    public void changeProfilePicture(String Cookie, String Token, File profilePcitureFile) {

        String URL = "https://server.example/api/v1/user/profile_picture";

        JSONObject objReq = new JSONObject();

        try {
            String jsonBase64Photo = Functions.getPhotoFileBase64(profilePcitureFile, 200);
            if (jsonBase64Photo != null) {
                objReq.putOpt("filecontent", jsonBase64Photo);
                objReq.putOpt("filename", profilePcitureFile.getName());
            }

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {

                            try {
                                // A reply without uri counts as a failure and reports (false,
                                // null).
                                String urlPhoto = jobj.getString("uri");
                                urlPhoto = Functions.getIMGPathInHTTPProtocol(urlPhoto);
                                changePictureListener.onChangedProfilePicture(true, urlPhoto);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                changePictureListener.onChangedProfilePicture(false, null);
                            }

                        } else {

                            // The listener is told before the toast is shown.
                            changePictureListener.onChangedProfilePicture(false, null);
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", Cookie);
            headers.put("X-CSRF-Token", Token);

            cb.headers(headers);
            aq.post(URL, objReq, JSONObject.class, cb);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as changeProfilePicture with a different endpoint, a different size argument to
     * getPhotoFileBase64, and onChangedCoverPicture as the callback.
     */
    public void changeCoverPicture(String Cookie, String Token, File coverPcitureFile) {

        String URL = "https://server.example/api/v1/user/cover_picture";

        JSONObject objReq = new JSONObject();

        try {

            String jsonBase64Photo = Functions.getPhotoFileBase64(coverPcitureFile, 400);
            if (jsonBase64Photo != null) {
                objReq.putOpt("filecontent", jsonBase64Photo);
                objReq.putOpt("filename", coverPcitureFile.getName());
            }
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {

                            try {
                                // The returned uri goes through the same conversion as the profile
                                // picture before it reaches the listener.
                                String urlPhoto = jobj.getString("uri");
                                urlPhoto = Functions.getIMGPathInHTTPProtocol(urlPhoto);
                                changePictureListener.onChangedCoverPicture(true, urlPhoto);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                changePictureListener.onChangedCoverPicture(false, null);
                            }

                        } else {

                            changePictureListener.onChangedCoverPicture(false, null);
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", Cookie);
            headers.put("X-CSRF-Token", Token);
            cb.headers(headers);
            aq.post(URL, objReq, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the logout result; it must be set before logoutWineOOxUser is called.
     */
    LogoutWineOOxListener mLogoutWineOOxListener;

    public void setLogoutWineOOxListener(LogoutWineOOxListener mLogoutWineOOxListener) {
        this.mLogoutWineOOxListener = mLogoutWineOOxListener;
    }

    /**
     * Posts an empty JSON object and expects a JSON array whose first element is a boolean. true
     * gives (true, "OK") and false gives (false, status message). An empty array, a non-boolean
     * first element or a missing reply raises an exception, whose message is passed with false.
     */
    public void logoutWineOOxUser(final String Cookie, final String Token) {

        String URL = "https://server.example/api/v1/user/logout";

        JSONObject jsonObject = new JSONObject();

        try {

            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {
                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {
                            try {
                                if (jarr.getBoolean(0)) {
                                    mLogoutWineOOxListener.getLogoutWineOOxCallback(true, "OK");
                                } else {
                                    mLogoutWineOOxListener.getLogoutWineOOxCallback(false, status.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mLogoutWineOOxListener.getLogoutWineOOxCallback(false, e.getMessage());
                            }
                        } else {
                            mLogoutWineOOxListener.getLogoutWineOOxCallback(false, status.getMessage());
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", Cookie);
            headers.put("X-CSRF-Token", Token);

            cb.headers(headers);


            aq.post(URL, jsonObject, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the country list with a POST and an empty body. The reply is an object mapping each
     * key to a display name, for example {"AL":"Albania"}, and every pair becomes one
     * StatesAndCityModel. The key is what getCity later needs.
     */
    public void getStates(final String cookie, final String token) {

        String URL = "https://server.example/api/v1/location/countries";

        try {

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {
                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {

                            ArrayList<StatesAndCityModel> states = new ArrayList<>();
                            try {
                                // keys() gives no fixed order, so the list is sorted before it is
                                // handed on.
                                for (Iterator<String> keys = jobj.keys(); keys.hasNext(); ) {
                                    StatesAndCityModel state = new StatesAndCityModel();
                                    String currentDynamicKey = keys.next();

                                    state.setValue(jobj.getString(currentDynamicKey));
                                    state.setKey(currentDynamicKey);

                                    states.add(state);
                                }

                                if (states.size() > 0) {
                                    Collections.sort(states, new Comparator<StatesAndCityModel>() {
                                        @Override
                                        public int compare(StatesAndCityModel object1, StatesAndCityModel object2) {
                                            // String.compareTo is case-sensitive and puts
                                            // uppercase before lowercase, so "Zambia" sorts before
                                            // "albania".
                                            return object1.getValue().compareTo(object2.getValue());
                                        }
                                    });
                                }

                                // An empty reply object gives an empty, non-null list; null is
                                // kept for parse and status failures.
                                listener.onGotStates(states);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onGotStates(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onGotStates(null);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);

            aq.post(URL, new JSONObject(), JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the cities of one country. stateKey is a key from getStates and is appended without
     * URL encoding, so "AL" gives country=AL. The parsing and sorting mirror getStates, and the
     * result goes to onGotCity.
     */
    public void getCity(final String cookie, final String token, String stateKey) {

        String URL = "https://server.example/api/v1/location/cities?country=" + stateKey;

        try {

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {
                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {

                            ArrayList<StatesAndCityModel> cityes = new ArrayList<>();
                            try {
                                for (Iterator<String> keys = jobj.keys(); keys.hasNext(); ) {
                                    StatesAndCityModel city = new StatesAndCityModel();
                                    String currentDynamicKey = keys.next();

                                    city.setValue(jobj.getString(currentDynamicKey));
                                    city.setKey(currentDynamicKey);

                                    cityes.add(city);
                                }

                                if (cityes.size() > 0) {
                                    Collections.sort(cityes, new Comparator<StatesAndCityModel>() {
                                        @Override
                                        public int compare(StatesAndCityModel object1, StatesAndCityModel object2) {
                                            return object1.getValue().compareTo(object2.getValue());
                                        }
                                    });
                                }
                                // As with states, an empty object yields an empty list while
                                // failures yield null.
                                listener.onGotCity(cityes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onGotCity(null);
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                            listener.onGotCity(null);
                        }
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);

            aq.post(URL, new JSONObject(), JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds which of the caller's Facebook friends have accounts here. ArrayList.clone is shallow,
     * so the User objects are shared, and setUserId and setFriendProfile in the callback change
     * the caller's objects too. An empty list toasts facebook_list_empty and sends nothing. No
     * listener call happens in that case or when the status is not 200.
     */
    public void getFacebookFriendOnWineoox(final ArrayList<User> inFacebookFriendsList, final String cookie, final String token) {

        String URL = "https://server.example/api/v1/user/invite_facebook";

        // A clone of the passed facebookFriendList
        final ArrayList<User> facebookFriendList = (ArrayList<User>) inFacebookFriendsList.clone();

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Cookie", cookie);
        headers.put("X-CSRF-Token", token);

        JSONObject objReq = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (facebookFriendList != null && facebookFriendList.size() > 0) {
            // The ids are sent in list order as the fbids array, one per friend.
            for (int i = 0; i < facebookFriendList.size(); ++i) {
                try {
                    jsonArray.put(i, facebookFriendList.get(i).getFacebookId());
                } catch (JSONException e) {
                }
            }

            try {
                objReq.put("fbids", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {
                    if (!CallbackResponseValidator.check(activity, status.getCode())) {
                        if (status.getCode() == 200) {

                            for (int i = 0; i < facebookFriendList.size(); ++i) {
                                // The reply is an object keyed by Facebook id. For example,
                                // {"123":{"userid":42,"follows":1}} gives the friend with id "123"
                                // user id 42 and the friend flag true.
                                JSONObject current = jobj.optJSONObject(facebookFriendList.get(i).getFacebookId());

                                if (current != null) {
                                    // A userid of 0 or a missing userid leaves the friend
                                    // untouched, as does a friend absent from the reply.
                                    if (current.optInt("userid", 0) > 0) {
                                        facebookFriendList.get(i).setUserId(current.optInt("userid", 0));

                                        if (current.has("follows")) {
                                            try {
                                                // follows 0 gives false. A non-numeric follows is
                                                // logged and leaves the flag as it was.
                                                facebookFriendList.get(i).setFriendProfile(current.getInt("follows") > 0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            facebookFriendList.get(i).setFriendProfile(false);
                                        }
                                    }
                                }
                            }
                            // The whole cloned list is delivered, including friends that matched
                            // no account.
                            listener.onGotFacebookFriendOnWineoox(facebookFriendList);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            };

            cb.headers(headers);
            aq.post(URL, objReq, JSONObject.class, cb);
        } else {
            Toast.makeText(activity, activity.getString(R.string.facebook_list_empty), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Google counterpart of getFacebookFriendOnWineoox. It sends the Google ids as gids, matches
     * reply entries by Google id and reports through onGotGoogleFriendOnWineoox. It shares the
     * same shallow clone, so the caller's User objects are updated in place.
     */
    public void getGoogleFriendOnWineoox(final ArrayList<User> inGoogleFriendsList, final String cookie, final String token) {

        String URL = "https://server.example/api/v1/user/invite_google";

        // A clone of the passed googleFriendList
        final ArrayList<User> googleFriendList = (ArrayList<User>) inGoogleFriendsList.clone();

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Cookie", cookie);
        headers.put("X-CSRF-Token", token);

        JSONObject objReq = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        if (googleFriendList != null && googleFriendList.size() > 0) {
            for (int i = 0; i < googleFriendList.size(); ++i) {
                try {
                    jsonArray.put(i, googleFriendList.get(i).getGoogleId());
                } catch (JSONException e) {
                }
            }

            try {
                objReq.put("gids", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    if (status.getCode() == 200) {
                        for (int i = 0; i < googleFriendList.size(); ++i) {
                            // Reply entries are keyed by Google id, with the same userid and
                            // follows fields as the Facebook reply.
                            JSONObject current = jobj.optJSONObject(googleFriendList.get(i).getGoogleId());
                            if (current != null) {
                                if (current.optInt("userid", 0) > 0) {
                                    googleFriendList.get(i).setUserId(current.optInt("userid", 0));

                                    if (current.has("follows")) {
                                        try {
                                            googleFriendList.get(i).setFriendProfile(current.getInt("follows") > 0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        googleFriendList.get(i).setFriendProfile(false);
                                    }
                                }
                            }
                        }
                        // Unmatched friends stay in the delivered list with their fields
                        // unchanged.
                        listener.onGotGoogleFriendOnWineoox(googleFriendList);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            };
            cb.headers(headers);

            aq.post(URL, objReq, JSONObject.class, cb);
        } else {
            Toast.makeText(activity, activity.getString(R.string.google_list_empty), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void setGetSearchedFriends(GetSearchedFriends mGetSearchedFriends) {
        this.mGetSearchedFriends = mGetSearchedFriends;
    }

    /**
     * Searches people by name, one page at a time. friendName must be non-null. An empty name
     * leaves out the key, and a page of 0 or less leaves out the page. The page number is echoed
     * back to the listener with every result.
     */
    public void searchForFriends(final String cookie, final String token, String friendName, final int pageOfFriendsList) {

        String URL = "https://server.example/api/v1/search_people";

        if (!friendName.equals("")) {
            try {
                // URLEncoder uses form encoding, so "Ann Lee" becomes key=Ann+Lee.
                URL = URL + "?key=" + URLEncoder.encode(friendName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // For example, "Ann Lee" with page 2 gives key=Ann+Lee&page=2, while an empty name with
        // page 2 gives just page=2.
        if (pageOfFriendsList > 0) {
            // Start the query string if no search key was added
            URL = URL + (URL.contains("?") ? "&" : "?") + "page=" + pageOfFriendsList;
        }

        try {

            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {

                    if (status.getCode() == 200) {
                        final ArrayList<User> mArraySearchedFriends = new ArrayList<User>();
                        try {
                            for (int i = 0; i < jarr.length(); ++i) {
                                User mUserModel = new User();
                                try {
                                    JSONObject mJsonObject = jarr.getJSONObject(i);
                                    try {
                                        // Username and uid share one try, so a missing username
                                        // also skips the uid. A uid that is not a numeric string
                                        // leaves the id unset but keeps the username.
                                        mUserModel.setUserName(mJsonObject.getString("username"));
                                        mUserModel.setUserId(Integer.parseInt(mJsonObject.getString("uid")));
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // The full name is always set to an empty string here,
                                        // since search results carry no name parts for this code
                                        // to use.
                                        mUserModel.setFullName("");
                                    } catch (Exception e) {
                                    }

                                    try {
                                        mUserModel.setProfilepicture(Functions.getIMGPathInHTTPProtocol(mJsonObject.getString("profilepicture")));
                                    } catch (Exception e) {
                                    }

                                    // Non-object elements throw before this line and are silently
                                    // dropped, so the list can be shorter than the reply.
                                    mArraySearchedFriends.add(mUserModel);
                                } catch (Exception e) {

                                }
                            }

                            // An empty result is reported as null, the same as a failure, so the
                            // listener cannot tell "no matches" apart from an error.
                            if (mArraySearchedFriends.isEmpty()) {
                                mGetSearchedFriends.onReceivedSearchedFriendsList(null, pageOfFriendsList);
                            } else {
                                mGetSearchedFriends.onReceivedSearchedFriendsList(mArraySearchedFriends, pageOfFriendsList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mGetSearchedFriends.onReceivedSearchedFriendsList(null, pageOfFriendsList);
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG)
                                .show();
                        mGetSearchedFriends.onReceivedSearchedFriendsList(null, pageOfFriendsList);
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);

            cb.headers(headers);

            // A GET with the key and page carried in the query string only.
            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
