/*
 * Holds one wine entry as public fields with matching getters and setters. setWineName is the one
 * setter that changes its input, decoding HTML before storing it; every other setter stores its
 * value as given. Because the fields are public, code that assigns wineName directly skips that
 * decoding.
 */
package al.eng.model;

import android.text.Html;

public class ProducerWineModel {

    public int mHeaderHeight;
    public String wineName;
    public int wineRating;
    /**
     * Kept as text, unlike the int wineRating, so nothing here checks that it holds a number.
     */
    public String wineNrRatings;
    public String grapeType;
    public String wineType;
    public String wineYear;
    public String wineId;
    public int wineTypeImage;

    public ProducerWineModel() {
    }

    /**
     * Sets only mHeaderHeight; every other field keeps its default of null or 0 until a setter or
     * a direct assignment fills it.
     */
    public ProducerWineModel(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }

    public int getWineTypeImage() {
        return wineTypeImage;
    }

    public void setWineTypeImage(int wineTypeImage) {
        this.wineTypeImage = wineTypeImage;
    }

    public String getWineId() {
        return wineId;
    }

    public void setWineId(String wineId) {
        this.wineId = wineId;
    }

    public int getmHeaderHeight() {
        return mHeaderHeight;
    }

    public void setmHeaderHeight(int mHeaderHeight) {
        this.mHeaderHeight = mHeaderHeight;
    }

    public String getWineName() {
        return wineName;
    }

    /**
     * Html.fromHtml turns markup and entities into plain text, so "Ch&acirc;teau" is stored as
     * "Château".
     */
    public void setWineName(String wineName) {
        // String.valueOf on the Spanned result keeps only its characters, so styling from tags
        // such as <b> is dropped and only the text is stored.
        this.wineName = String.valueOf(Html.fromHtml(wineName));
    }

    public int getWineRating() {
        return wineRating;
    }

    public void setWineRating(int wineRating) {
        this.wineRating = wineRating;
    }

    public String getWineNrRatings() {
        return wineNrRatings;
    }

    public void setWineNrRatings(String wineNrRatings) {
        this.wineNrRatings = wineNrRatings;
    }

    public String getGrapeType() {
        return grapeType;
    }

    public void setGrapeType(String grapeType) {
        this.grapeType = grapeType;
    }

    public String getWineType() {
        return wineType;
    }

    public void setWineType(String wineType) {
        this.wineType = wineType;
    }

    public String getWineYear() {
        return wineYear;
    }

    public void setWineYear(String wineYear) {
        this.wineYear = wineYear;
    }
}
