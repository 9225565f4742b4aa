/*
 * Holds one user's identity, session credentials, profile text and counters, read and written only
 * through getters and setters. Requests send sessionId, session_name and token:
 * MapCommunicator.setUserLocation joins the first two into the Cookie and sends token as
 * X-CSRF-Token. Counters stay 0 and friendProfile false when they are unset or missing from stored
 * JSON.
 */
package al.eng.model;

/**
 * The signed-in user or a listed one. Stored as Gson JSON under "usr", so the field names are a
 * persisted format.
 */
public class User {

    /**
     * Stays 0 until set. It is an int, unlike the Facebook and Google ids, which are strings.
     */
    private int userId;
    private String userName;
    private String fullName;
    /**
     * If this field or session_name is renamed, users stored before the change load with it null,
     * and the Cookie built from them then holds the text "null".
     */
    private String sessionId;
    /**
     * The underscore carries into the accessor names getSession_name and setSession_name.
     */
    private String session_name;
    /**
     * Sent as the X-CSRF-Token header on check-in posts.
     */
    private String token;
    private String facebookId;
    private String googleId;
    /**
     * Spelled profilepicture, unlike coverPicture. Both spellings are stored keys, so unifying
     * them would lose stored values.
     */
    private String profilepicture;
    private String coverPicture;
    private String email;
    private String city;
    private String country;
    private String web_site;
    private String phone;
    private String gender;
    /**
     * This and the counters below stay 0 until set.
     */
    private int nrFollowers;
    private int nrFollowing;
    private int nrLiked;
    private int postsNumber;
    /**
     * A plain flag that is false unless set. Its getter is isFriendProfile, the bean form for
     * booleans.
     */
    private boolean friendProfile;

    /**
     * Gson can build stored users through this no-argument constructor.
     */
    public User() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public void setProfilepicture(String profilepicture) {
        this.profilepicture = profilepicture;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getWeb_site() {
        return web_site;
    }

    public void setWeb_site(String web_site) {
        this.web_site = web_site;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getNrFollowers() {
        return nrFollowers;
    }

    public void setNrFollowers(int nrFollowers) {
        this.nrFollowers = nrFollowers;
    }

    public int getNrFollowing() {
        return nrFollowing;
    }

    public void setNrFollowing(int nrFollowing) {
        this.nrFollowing = nrFollowing;
    }

    public int getNrLiked() {
        return nrLiked;
    }

    public void setNrLiked(int nrLiked) {
        this.nrLiked = nrLiked;
    }

    public int getPostsNumber() {
        return postsNumber;
    }

    public void setPostsNumber(int postsNumber) {
        this.postsNumber = postsNumber;
    }

    public boolean isFriendProfile() {
        return friendProfile;
    }

    public void setFriendProfile(boolean friendProfile) {
        this.friendProfile = friendProfile;
    }
}
