/*
 * Holds the detail record for one wine and its winery in private fields. Plain accessors store and
 * return these values without checks or conversion. An object is filled either by the long
 * constructor, which sets every field except wineryId, wineRecommanditionTrendUp and
 * ratingsPernumberOfStars, or field by field through setters after the no-argument constructor.
 * The lists and the ratings array are held by reference, so the model shares the same objects with
 * whoever passed them in or fetched them.
 */
package al.eng.model;

import java.util.ArrayList;

public class WineModel {

    private int wineryId;
    private boolean wineRecommanditionTrendUp;
    private String coverPhotoUrl, nameOfWine, wineryCountry, wineryRegion, winery, wineryDescription, descriptionOfWine, profilePhotoWineUrl;
    /**
     * alcohol, ph and acidity are kept as text, so nothing here parses or validates them as
     * numbers.
     */
    private String withFish, withMeat, wineType, place, wineryCity, alcohol, ph, acidity;
    private int wineId, year, nrRaitings, userRate;
    /**
     * Starts as a 5-element array of zeros, which neither constructor replaces; only
     * setRatingsPernumberOfStars swaps it.
     */
    private int[] ratingsPernumberOfStars = new int[5];
    /**
     * Plain doubles with no range check; nothing here enforces minPriceLimit ≤ maxPriceLimit or
     * non-negative values.
     */
    private double averageRating, userPrice, averagePrice, maxPriceLimit, minPriceLimit;
    private boolean isOnUserWishList, recognized;
    /**
     * The class stores and returns this reference without ever reading it.
     */
    private LocationModel seletedUserWineLocation;
    /**
     * media and grapes stay null after the no-argument constructor, since nothing here defaults
     * them to an empty list.
     */
    private ArrayList<String> media;
    private ArrayList<String> grapes;

    public WineModel() {
    }

    /**
     * Arguments are positional and many share a type. Sixteen Strings run in a row, so swapping
     * two of them still compiles, and an int given where averageRating or a price is expected also
     * compiles through widening to double. averageRating sits between nrRaitings and userRate
     * here, not with the other doubles as in the field list.
     */
    public WineModel(String coverPhotoUrl, String nameOfWine, String wineryCountry,
                     String wineryRegion, String winery, String wineryDescription,
                     String descriptionOfWine, String profilePhotoWineUrl,
                     String withFish, String withMeat, String wineType,
                     String place, String wineryCity, String alcohol, String ph,
                     String acidity, int wineId, int year, int nrRaitings,
                     double averageRating, int userRate, double userPrice, double averagePrice,
                     double maxPriceLimit, double minPriceLimit, LocationModel seletedUserWineLocation,
                     boolean isOnUserWishList, boolean recognized, ArrayList<String> media, ArrayList<String> grapes) {
        this.coverPhotoUrl = coverPhotoUrl;
        this.nameOfWine = nameOfWine;
        this.wineryCountry = wineryCountry;
        this.wineryRegion = wineryRegion;
        this.winery = winery;
        this.wineryDescription = wineryDescription;
        this.descriptionOfWine = descriptionOfWine;
        this.profilePhotoWineUrl = profilePhotoWineUrl;
        this.withFish = withFish;
        this.withMeat = withMeat;
        this.wineType = wineType;
        this.place = place;
        this.wineryCity = wineryCity;
        this.alcohol = alcohol;
        this.ph = ph;
        this.acidity = acidity;
        this.wineId = wineId;
        this.year = year;
        this.nrRaitings = nrRaitings;
        this.averageRating = averageRating;
        this.userRate = userRate;
        this.userPrice = userPrice;
        this.averagePrice = averagePrice;
        this.maxPriceLimit = maxPriceLimit;
        this.minPriceLimit = minPriceLimit;
        this.seletedUserWineLocation = seletedUserWineLocation;
        this.isOnUserWishList = isOnUserWishList;
        this.recognized = recognized;
        // Stores the caller's lists themselves, not copies, so later changes the caller makes to
        // them show up in this model.
        this.media = media;
        this.grapes = grapes;
    }

    public int[] getRatingsPernumberOfStars() {
        // Returns the live array, so writing into it changes this model's array without a setter
        // call.
        return ratingsPernumberOfStars;
    }

    public void setRatingsPernumberOfStars(int[] ratingsPernumberOfStars) {
        // Replaces the reference as given, without a length check, so after this call the array
        // may hold other than five entries or be null.
        this.ratingsPernumberOfStars = ratingsPernumberOfStars;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public String getNameOfWine() {
        return nameOfWine;
    }

    public void setNameOfWine(String nameOfWine) {
        this.nameOfWine = nameOfWine;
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

    public String getWinery() {
        return winery;
    }

    public void setWinery(String winery) {
        this.winery = winery;
    }

    public String getWineryDescription() {
        return wineryDescription;
    }

    public void setWineryDescription(String wineryDescription) {
        this.wineryDescription = wineryDescription;
    }

    public String getDescriptionOfWine() {
        return descriptionOfWine;
    }

    public void setDescriptionOfWine(String descriptionOfWine) {
        this.descriptionOfWine = descriptionOfWine;
    }

    public String getProfilePhotoWineUrl() {
        return profilePhotoWineUrl;
    }

    public void setProfilePhotoWineUrl(String profilePhotoWineUrl) {
        this.profilePhotoWineUrl = profilePhotoWineUrl;
    }

    public String getWithFish() {
        return withFish;
    }

    public void setWithFish(String withFish) {
        this.withFish = withFish;
    }

    public String getWithMeat() {
        return withMeat;
    }

    public void setWithMeat(String withMeat) {
        this.withMeat = withMeat;
    }

    public String getWineType() {
        return wineType;
    }

    public void setWineType(String wineType) {
        this.wineType = wineType;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getWineryCity() {
        return wineryCity;
    }

    public void setWineryCity(String wineryCity) {
        this.wineryCity = wineryCity;
    }

    public String getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(String alcohol) {
        this.alcohol = alcohol;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getAcidity() {
        return acidity;
    }

    public void setAcidity(String acidity) {
        this.acidity = acidity;
    }

    public int getWineId() {
        return wineId;
    }

    public void setWineId(int wineId) {
        this.wineId = wineId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getNrRaitings() {
        return nrRaitings;
    }

    public void setNrRaitings(int nrRaitings) {
        this.nrRaitings = nrRaitings;
    }

    public double getAverageRating() {
        return averageRating;
    }

    /**
     * A double here, while TimelinePostModel keeps its averageRating as an int; any conversion to
     * int drops the fraction.
     */
    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public int getUserRate() {
        return userRate;
    }

    public void setUserRate(int userRate) {
        this.userRate = userRate;
    }

    public double getUserPrice() {
        return userPrice;
    }

    public void setUserPrice(double userPrice) {
        this.userPrice = userPrice;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public double getMaxPriceLimit() {
        return maxPriceLimit;
    }

    public void setMaxPriceLimit(double maxPriceLimit) {
        this.maxPriceLimit = maxPriceLimit;
    }

    public double getMinPriceLimit() {
        return minPriceLimit;
    }

    public void setMinPriceLimit(double minPriceLimit) {
        this.minPriceLimit = minPriceLimit;
    }

    public LocationModel getSeletedUserWineLocation() {
        return seletedUserWineLocation;
    }

    public void setSeletedUserWineLocation(LocationModel seletedUserWineLocation) {
        this.seletedUserWineLocation = seletedUserWineLocation;
    }

    public boolean isOnUserWishList() {
        return isOnUserWishList;
    }

    public void setOnUserWishList(boolean onUserWishList) {
        isOnUserWishList = onUserWishList;
    }

    public boolean isRecognized() {
        return recognized;
    }

    public void setRecognized(boolean recognized) {
        this.recognized = recognized;
    }

    public ArrayList<String> getMedia() {
        // Returns the stored list itself, so callers that add or remove items change this model's
        // list.
        return media;
    }

    public void setMedia(ArrayList<String> media) {
        this.media = media;
    }

    public ArrayList<String> getGrapes() {
        return grapes;
    }

    public void setGrapes(ArrayList<String> grapes) {
        this.grapes = grapes;
    }

    public int getWineryId() {
        return wineryId;
    }

    public void setWineryId(int wineryId) {
        // Set only here, since the long constructor takes no winery id; it stays 0 until this is
        // called.
        this.wineryId = wineryId;
    }

    public boolean isWineRecommanditionTrendUp() {
        return wineRecommanditionTrendUp;
    }

    public void setWineRecommanditionTrendUp(boolean wineRecommanditionTrendUp) {
        // Likewise set only here; it defaults to false, and the long constructor leaves it at
        // that.
        this.wineRecommanditionTrendUp = wineRecommanditionTrendUp;
    }
}
