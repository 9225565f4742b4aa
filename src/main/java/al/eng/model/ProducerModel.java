/*
 * Holds a winery's profile: contact details, location, counts of wines, ratings and followers, a
 * user rating, follow and admin flags, and a list of comments. Fields have no access modifier, so
 * other classes in al.eng.model can read them directly as well as through the accessors. The
 * fourteen-argument constructor fills profile and rating data, while the flags, follower count,
 * image, coordinates and comments come later through setters. The one-argument constructor sets
 * only the comments.
 */
package al.eng.model;

import java.util.LinkedList;

public class ProducerModel {
    String wineryName;
    String wineryCountry;
    String wineryRegion;
    String wineryDescription;
    String wineryCity;
    String wineryAddress;
    String wineryEmail;
    String wineryPhone;
    String wineryWebsite;
    int wineryId;
    int nrWines;
    /**
     * userRating is an int filled from the constructor's rating parameter, separate from the
     * double averageRating.
     */
    int userRating;
    double averageRating;
    int nrRatings;
    /**
     * The getters isFollowing() and isAdmin() share the field names; the setters take following
     * and admin parameters.
     */
    boolean isFollowing, isAdmin;
    int nrFollowers;
    String wineryImage;
    /**
     * Coordinates default to 0.0 and are set only through their setters.
     */
    double wineryLat, wineryLong;
    /**
     * Stored and returned by reference; null unless the one-argument constructor or
     * setCommentModels supplies a list.
     */
    LinkedList<CommentModel> commentModels;

    /**
     * Argument order matters: id maps to wineryId and rating to userRating. id, nrWines, rating,
     * averageRating and nrRatings sit side by side, so swapped numeric arguments compile
     * unnoticed.
     */
    public ProducerModel(String name, String country, String region, String description, String city, String address, String email, String phone, String website, int id, int nrWines, int rating, double averageRating, int nrRatings) {
        this.wineryName = name;
        this.wineryCountry = country;
        this.wineryRegion = region;
        this.wineryDescription = description;
        this.wineryCity = city;
        this.wineryAddress = address;
        this.wineryEmail = email;
        this.wineryPhone = phone;
        this.wineryWebsite = website;
        this.wineryId = id;
        this.nrWines = nrWines;
        this.userRating = rating;
        this.averageRating = averageRating;
        this.nrRatings = nrRatings;
    }

    /**
     * Leaves every field at null, zero or false.
     */
    public ProducerModel() {

    }

    /**
     * Stores the given list as-is; all other fields keep their defaults.
     */
    public ProducerModel(LinkedList<CommentModel> comm) {
        this.commentModels = comm;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this. prefix.
     */
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public String getWineryName() {
        return wineryName;
    }

    public void setWineryName(String wineryName) {
        this.wineryName = wineryName;
    }

    public String getWineryCountry() {
        return wineryCountry;
    }

    public void setWineryCountry(String wineryCountry) {
        this.wineryCountry = wineryCountry;
    }

    public String getWineryRegion() {
        return wineryRegion;
    }

    public void setWineryRegion(String wineryRegion) {
        this.wineryRegion = wineryRegion;
    }

    public String getWineryDescription() {
        return wineryDescription;
    }

    public void setWineryDescription(String wineryDescription) {
        this.wineryDescription = wineryDescription;
    }

    public String getWineryCity() {
        return wineryCity;
    }

    public void setWineryCity(String wineryCity) {
        this.wineryCity = wineryCity;
    }

    public String getWineryAddress() {
        return wineryAddress;
    }

    public void setWineryAddress(String wineryAddress) {
        this.wineryAddress = wineryAddress;
    }

    public String getWineryEmail() {
        return wineryEmail;
    }

    public void setWineryEmail(String wineryEmail) {
        this.wineryEmail = wineryEmail;
    }

    public String getWineryPhone() {
        return wineryPhone;
    }

    public void setWineryPhone(String wineryPhone) {
        this.wineryPhone = wineryPhone;
    }

    public String getWineryWebsite() {
        return wineryWebsite;
    }

    public void setWineryWebsite(String wineryWebsite) {
        this.wineryWebsite = wineryWebsite;
    }

    public int getWineryId() {
        return wineryId;
    }

    public void setWineryId(int wineryId) {
        this.wineryId = wineryId;
    }

    public int getNrWines() {
        return nrWines;
    }

    public void setNrWines(int nrWines) {
        this.nrWines = nrWines;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getNrRatings() {
        return nrRatings;
    }

    public void setNrRatings(int nrRatings) {
        this.nrRatings = nrRatings;
    }

    public int getNrFollowers() {
        return nrFollowers;
    }

    public void setNrFollowers(int nrFollowers) {
        this.nrFollowers = nrFollowers;
    }

    public String getWineryImage() {
        return wineryImage;
    }

    public void setWineryImage(String wineryImage) {
        this.wineryImage = wineryImage;
    }

    public double getWineryLat() {
        return wineryLat;
    }

    public void setWineryLat(double wineryLat) {
        this.wineryLat = wineryLat;
    }

    public double getWineryLong() {
        return wineryLong;
    }

    public void setWineryLong(double wineryLong) {
        this.wineryLong = wineryLong;
    }

    public LinkedList<CommentModel> getCommentModels() {
        return commentModels;
    }

    public void setCommentModels(LinkedList<CommentModel> commentModels) {
        this.commentModels = commentModels;
    }
}
