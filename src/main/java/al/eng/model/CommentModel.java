/*
 * Holds one comment's user and text data alongside producer details, a header height and map
 * coordinates. Fields are public and also reachable through getters and setters, so a caller may
 * write them either way. setProducerDescr splits a long description into a visible part and an
 * expandable remainder and sets canExpand to match. expandedDescr is a separate flag that changes
 * only through its own setter or the public field.
 */
package al.eng.model;

import java.sql.Timestamp;
import java.util.ArrayList;

public class CommentModel {

    public String userPhotoUrl;
    public String username;
    public String firstname;
    public String lastname;
    public String comment;
    public String postTime;
    /**
     * Package-private, unlike most fields here, so code in al.eng.model can read them directly;
     * they stay 0.0 until set.
     */
    double wineryLat, wineryLong;
    double averageRating;
    public String producerName;
    public String producerAddressSitePhone;
    public String producerDescr;
    /**
     * Holds the text after the first 200 characters and is written by setProducerDescr only when
     * the description is longer than 200 characters.
     */
    public String producerDescrExpandedPart;
    /**
     * canExpand records whether setProducerDescr split the text; expandedDescr is not touched by
     * that method.
     */
    public boolean canExpand;
    public boolean expandedDescr;


    public ArrayList<String> awardsImages;

    public Timestamp commentdate;
    public int userid;
    /**
     * Only the int constructor and setmHeaderHeight assign this; the other constructors leave it
     * at 0.
     */
    public int mHeaderHeight;

    /**
     * Builds a model carrying only a header height, with every text field null and every other
     * number zero.
     */
    public CommentModel(int height) {
        this.mHeaderHeight = height;
    }

    public ArrayList<String> getAwardsImages() {
        return awardsImages;
    }

    public void setAwardsImages(ArrayList<String> awardsImages) {
        this.awardsImages = awardsImages;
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

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Timestamp getCommentdate() {
        return commentdate;
    }

    public void setCommentdate(Timestamp commentdate) {
        this.commentdate = commentdate;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * Sets user and comment data only; postTime, the producer fields and mHeaderHeight keep their
     * defaults.
     */
    public CommentModel(String userPhotoUrl, String username, String firstname, String lastname, String comment, Timestamp commentdate, int userid) {
        this.userPhotoUrl = userPhotoUrl;
        this.username = username;
        this.firstname = firstname;
        this.lastname = lastname;
        this.comment = comment;
        this.commentdate = commentdate;
        this.userid = userid;
    }

    public CommentModel() {
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getmHeaderHeight() {
        return mHeaderHeight;
    }

    public void setmHeaderHeight(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }

    public String getProducerName() {
        return producerName;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public String getProducerAddressSitePhone() {
        return producerAddressSitePhone;
    }

    /**
     * Joins the three parts with newlines, so "A", "B", "C" gives "A\nB\nC"; a null part is
     * concatenated as the text "null".
     */
    public void setProducerAddressSitePhone(String address, String site, String phone) {
        this.producerAddressSitePhone = address + "\n" + site + "\n" + phone;
    }

    public String getProducerDescr() {
        return producerDescr;
    }

    /**
     * Splits at 200 characters: a 250-character text puts characters 0 to 199 in producerDescr and
     * the last 50 in producerDescrExpandedPart, with canExpand true. A text of exactly 200 stays
     * whole with canExpand false. The argument must not be null, since length() is called on it.
     */
    public void setProducerDescr(String producerDescr) {
        int limit = 200;
        if (producerDescr.length() > limit) {
            this.producerDescr = producerDescr.substring(0, limit);
            this.producerDescrExpandedPart = producerDescr.substring(limit);
            this.setCanExpand(true);
        } else {
            this.producerDescr = producerDescr;
            this.setCanExpand(false);
        }
    }

    public String getProducerDescrExpandedPart() {
        return producerDescrExpandedPart;
    }

    public boolean isExpandedDescr() {
        return expandedDescr;
    }

    public void setExpandedDescr(boolean expandedDescr) {
        this.expandedDescr = expandedDescr;
    }

    public boolean isCanExpand() {
        return canExpand;
    }

    public void setCanExpand(boolean canExpand) {
        this.canExpand = canExpand;
    }
}
