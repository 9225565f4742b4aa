/*
 * Carries one timeline post: its wine, winery, user and like/comment data, mostly stored as given
 * through public fields and plain accessors. Two setters also build display text. setWineName
 * decodes HTML and wraps the result in a double-size SpannableString. setWineryName either stores
 * the name with a 1x span or, for rejected text, clears it to an empty string and a null span.
 * getWineryNameSpannable repeats the winery check, and getFirstname falls back to username. Since
 * the fields are public, direct assignment bypasses all of this and can leave a text field and its
 * span out of step.
 */
package al.eng.model;

import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.sql.Timestamp;

public class TimelinePostModel {

    public String friendPhotoUrl;
    public String wineType;
    /**
     * Filled only by setWineName, together with wineName; assigning either field directly does not
     * update the other.
     */
    public SpannableString sWineName;
    /**
     * Filled by setWineryName and set to null whenever that setter rejects its input.
     */
    public SpannableString sWineryName;
    public String postBody;
    public String wineName;
    public String wineryName;
    public String wineRegion;
    public String wineCountry;
    public String winePhotoUrl;
    public String postType;
    /**
     * Text form of the post time, set separately from postTimeStamp; nothing in this class keeps
     * the two consistent.
     */
    public String postTime;
    public int averageRating = 0;
    public int userRate;
    public int wineYear = 0;
    public int countRates = 0;
    public int comment_count;
    public int postid;
    public int wineId;
    public int userId;
    public boolean postLiked;
    public double averagePrice;
    public Timestamp postTimeStamp;
    public double price;
    public int wineryId;
    public String userlocation;
    public String firstname;
    public String lastname;
    public String username;
    public int postNrLikes;
    public boolean postCommented;
    /**
     * Package-private, unlike the other fields, so code outside al.eng.model reaches it only
     * through getmHeaderHeight and setmHeaderHeight.
     */
    int mHeaderHeight;

    public TimelinePostModel() {
    }

    /**
     * Sets only mHeaderHeight, so both span getters return null until the name setters run.
     */
    public TimelinePostModel(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }

    public String getFriendPhotoUrl() {
        return friendPhotoUrl;
    }

    public void setFriendPhotoUrl(String friendPhotoUrl) {
        this.friendPhotoUrl = friendPhotoUrl;
    }

    public String getWineType() {
        return wineType;
    }

    public void setWineType(String wineType) {
        this.wineType = wineType;
    }

    public String getPostBody() {
        return postBody;
    }

    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    public String getWineName() {
        return wineName;
    }

    public SpannableString getWineNameSpannable() {
        return sWineName;
    }

    public void setWineName(String wineName) {
        // Decodes before building the span, so the span covers the decoded length: "Ch&acirc;teau"
        // becomes "Château", 7 characters, and the span runs from 0 to 7.
        this.wineName = String.valueOf(Html.fromHtml(wineName));
        SpannableString sb = new SpannableString(this.wineName);
        // RelativeSizeSpan(2f) draws the whole name at twice the text size of the view that shows
        // it.
        sb.setSpan(new RelativeSizeSpan(2f), 0, this.wineName.length(), 0); //set size
        this.sWineName = sb;
    }

    public String getWineryName() {
        return wineryName;
    }

    public SpannableString getWineryNameSpannable() {
        // Repeats the setter's test, so a wineryName such as "null" assigned straight to the
        // public field still yields null rather than a stale span. After a rejected setter call,
        // wineryName is "" and sWineryName is already null, so null comes back either way.
        if (wineryName != null && !wineryName.contains("null") && !wineryName.contains("[]"))
            return sWineryName;
        else return null;
    }

    public void setWineryName(String wineryName) {
        // The test is a substring match: any name containing "null" or "[]" anywhere is rejected,
        // not only those exact values. Matching is case-sensitive, so "Null" passes.
        if (wineryName != null && !wineryName.contains("null") && !wineryName.contains("[]")) {
            this.wineryName = wineryName;
            SpannableString sb = new SpannableString(this.wineryName);
            // A factor of 1f keeps the text at the view's own size, unlike the 2f used for the
            // wine name.
            sb.setSpan(new RelativeSizeSpan(1f), 0, wineryName.length(), 0); //set size
            this.sWineryName = sb;
        } else {
            // Rejected input leaves an empty string rather than null, so after this setter runs
            // getWineryName returns a non-null value until the field is assigned directly.
            this.wineryName = "";
            this.sWineryName = null;
        }
    }

    public String getWineRegion() {
        return wineRegion;
    }

    public void setWineRegion(String wineRegion) {
        this.wineRegion = wineRegion;
    }

    public String getWineCountry() {
        return wineCountry;
    }

    public void setWineCountry(String wineCountry) {
        this.wineCountry = wineCountry;
    }

    public String getWinePhotoUrl() {
        return winePhotoUrl;
    }

    public void setWinePhotoUrl(String winePhotoUrl) {
        this.winePhotoUrl = winePhotoUrl;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(int averageRating) {
        this.averageRating = averageRating;
    }

    public int getUserRate() {
        return userRate;
    }

    public void setUserRate(int userRate) {
        this.userRate = userRate;
    }

    public int getWineYear() {
        return wineYear;
    }

    public void setWineYear(int wineYear) {
        this.wineYear = wineYear;
    }

    public int getCountRates() {
        return countRates;
    }

    public void setCountRates(int countRates) {
        this.countRates = countRates;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getPostid() {
        return postid;
    }

    public void setPostid(int postid) {
        this.postid = postid;
    }

    public int getWineId() {
        return wineId;
    }

    public void setWineId(int wineId) {
        this.wineId = wineId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isPostLiked() {
        return postLiked;
    }

    public void setPostLiked(boolean postLiked) {
        this.postLiked = postLiked;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public Timestamp getPostTimeStamp() {
        return postTimeStamp;
    }

    public void setPostTimeStamp(Timestamp postTimeStamp) {
        this.postTimeStamp = postTimeStamp;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getWineryId() {
        return wineryId;
    }

    public void setWineryId(int wineryId) {
        this.wineryId = wineryId;
    }

    public String getUserlocation() {
        return userlocation;
    }

    public void setUserlocation(String userlocation) {
        this.userlocation = userlocation;
    }

    public String getFirstname() {
        // Falls back to username when firstname is null or contains "[]". For example, firstname
        // "[]" with username "reader42" returns "reader42"; if username is also null, the result
        // is null. Reading the public field directly skips this fallback.
        if (firstname == null || firstname.contains("[]"))
            return this.username;
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPostNrLikes() {
        return postNrLikes;
    }

    public void setPostNrLikes(int postNrLikes) {
        this.postNrLikes = postNrLikes;
    }

    public boolean isPostCommented() {
        return postCommented;
    }

    public void setPostCommented(boolean postCommented) {
        this.postCommented = postCommented;
    }

    public int getmHeaderHeight() {
        return mHeaderHeight;
    }

    public void setmHeaderHeight(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }
}
