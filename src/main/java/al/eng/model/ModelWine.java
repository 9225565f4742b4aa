/*
 * Gathers data about one wine: identity, producer and winery details, ratings, price, places to
 * find it, user comments and chart series for views, check-ins and comments. Only the implicit
 * no-argument constructor exists, so every field is filled through setters. Until then each field
 * reads as null, zero or false, apart from the star-count array, which starts as five zeros. Lists
 * of ModelWinePlace, CommentModel and hellocharts PointValue items are stored and returned by
 * reference, so edits through a getter's result change this object.
 */
package al.eng.model;

import java.util.ArrayList;

import lecho.lib.hellocharts.model.PointValue;

public class ModelWine {

    /**
     * These strings are kept as plain text; nothing in this class checks their format.
     */
    private String urlWinePhoto, urlWineryStateFlag;
    private String wineName, grapeName, wineProducer, denomination, info, pairings;
    private String wineryName, wineryRegion, wineryState;
    /**
     * averageRating belongs to the wine and averageRatingOfWinery to the winery; both stay 0.0
     * until set.
     */
    private double averageRating, averageRatingOfWinery, buyPrice;
    /**
     * Kept as a String, so no numeric range is enforced here.
     */
    private String alcoholDegree;
    /**
     * userRated is an int rather than a boolean; it holds whatever value its setter receives.
     */
    private int wineId, wineryId, wineryCountWines, countRatingsOfWinery, ratingsCount, userRated;
    /**
     * This list holds Integer values.
     */
    private ArrayList<Integer> urlPrizesPhotos;
    private ArrayList<ModelWinePlace> whereToFind;
    private ArrayList<CommentModel> comments;
    /**
     * One list of hellocharts PointValue objects per chart; each stays null until its setter runs.
     */
    private ArrayList<PointValue> chartViews, chartCheckins, chartComments;
    /**
     * Allocated at construction, so reading it before any setter returns five zeros instead of
     * null. setCountRatingsPerNumberOfStars replaces the array outright, after which the length
     * follows the caller's array.
     */
    private int[] countRatingsPerNumberOfStars = new int[5];
    private double formatValue;
    private int recommendedGlassId;
    private String wineType;
    /**
     * wineType holds a name and wineTypeId a number; their setters are independent and nothing
     * keeps the two in step.
     */
    private int wineTypeId, productionYear;
    /**
     * Both flags default to false until their setters run.
     */
    private boolean wishlist, recognized;

    public String getUrlWinePhoto() {
        return urlWinePhoto;
    }

    public void setUrlWinePhoto(String urlWinePhoto) {
        this.urlWinePhoto = urlWinePhoto;
    }

    public String getUrlWineryStateFlag() {
        return urlWineryStateFlag;
    }

    public void setUrlWineryStateFlag(String urlWineryStateFlag) {
        this.urlWineryStateFlag = urlWineryStateFlag;
    }

    public String getWineName() {
        return wineName;
    }

    public void setWineName(String wineName) {
        this.wineName = wineName;
    }

    public String getWineProducer() {
        return wineProducer;
    }

    public void setWineProducer(String wineProducer) {
        this.wineProducer = wineProducer;
    }

    public String getGrapeName() {
        return grapeName;
    }

    public void setGrapeName(String grapeName) {
        this.grapeName = grapeName;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPairings() {
        return pairings;
    }

    public void setPairings(String pairings) {
        this.pairings = pairings;
    }

    public String getWineryName() {
        return wineryName;
    }

    public void setWineryName(String wineryName) {
        this.wineryName = wineryName;
    }

    public String getWineryRegion() {
        return wineryRegion;
    }

    public void setWineryRegion(String wineryRegion) {
        this.wineryRegion = wineryRegion;
    }

    public String getWineryState() {
        return wineryState;
    }

    public void setWineryState(String wineryState) {
        this.wineryState = wineryState;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public double getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(double formatValue) {
        this.formatValue = formatValue;
    }

    public String getAlcoholDegree() {
        return alcoholDegree;
    }

    public void setAlcoholDegree(String alcoholDegree) {
        this.alcoholDegree = alcoholDegree;
    }

    public double getAverageRatingOfWinery() {
        return averageRatingOfWinery;
    }

    public void setAverageRatingOfWinery(double averageRatingOfWinery) {
        this.averageRatingOfWinery = averageRatingOfWinery;
    }

    public int getWineId() {
        return wineId;
    }

    public void setWineId(int wineId) {
        this.wineId = wineId;
    }

    public int getWineryId() {
        return wineryId;
    }

    public void setWineryId(int wineryId) {
        this.wineryId = wineryId;
    }

    public String getWineType() {
        return wineType;
    }

    public void setWineType(String wineType) {
        this.wineType = wineType;
    }

    public int getWineTypeId() {
        return wineTypeId;
    }

    public void setWineTypeId(int wineTypeId) {
        this.wineTypeId = wineTypeId;
    }

    public int getRecommendedGlassId() {
        return recommendedGlassId;
    }

    public void setRecommendedGlassId(int recommendedGlassId) {
        this.recommendedGlassId = recommendedGlassId;
    }

    public int getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(int productionYear) {
        this.productionYear = productionYear;
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public int getUserRated() {
        return userRated;
    }

    public void setUserRated(int userRated) {
        this.userRated = userRated;
    }

    public int getWineryCountWines() {
        return wineryCountWines;
    }

    public void setWineryCountWines(int wineryCountWines) {
        this.wineryCountWines = wineryCountWines;
    }

    public int getCountRatingsOfWinery() {
        return countRatingsOfWinery;
    }

    public void setCountRatingsOfWinery(int countRatingsOfWinery) {
        this.countRatingsOfWinery = countRatingsOfWinery;
    }

    public ArrayList<Integer> getUrlPrizesPhotos() {
        return urlPrizesPhotos;
    }

    public void setUrlPrizesPhotos(ArrayList<Integer> urlPrizesPhotos) {
        this.urlPrizesPhotos = urlPrizesPhotos;
    }

    /**
     * Returns the stored list itself, which is null if it was never set.
     */
    public ArrayList<ModelWinePlace> getWhereToFind() {
        return whereToFind;
    }

    public void setWhereToFind(ArrayList<ModelWinePlace> whereToFind) {
        this.whereToFind = whereToFind;
    }

    public ArrayList<CommentModel> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentModel> comments) {
        this.comments = comments;
    }

    public ArrayList<PointValue> getChartViews() {
        return chartViews;
    }

    public void setChartViews(ArrayList<PointValue> chartViews) {
        this.chartViews = chartViews;
    }

    public ArrayList<PointValue> getChartCheckins() {
        return chartCheckins;
    }

    public void setChartCheckins(ArrayList<PointValue> chartCheckins) {
        this.chartCheckins = chartCheckins;
    }

    public ArrayList<PointValue> getChartComments() {
        return chartComments;
    }

    public void setChartComments(ArrayList<PointValue> chartComments) {
        this.chartComments = chartComments;
    }

    /**
     * Returns the live array, so writing into it changes this model's counts.
     */
    public int[] getCountRatingsPerNumberOfStars() {
        return countRatingsPerNumberOfStars;
    }

    /**
     * Accepts any array, including null or one whose length is not five, without checking.
     */
    public void setCountRatingsPerNumberOfStars(int[] countRatingsPerNumberOfStars) {
        this.countRatingsPerNumberOfStars = countRatingsPerNumberOfStars;
    }

    public boolean isWishlist() {
        return wishlist;
    }

    public void setWishlist(boolean wishlist) {
        this.wishlist = wishlist;
    }

    public boolean isRecognized() {
        return recognized;
    }

    public void setRecognized(boolean recognized) {
        this.recognized = recognized;
    }
}
