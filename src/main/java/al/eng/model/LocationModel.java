/*
 * Describes a map location with its wines, photos, rating and distance, and implements ClusterItem
 * so the Google Maps clustering utility can place it. The clusterer reads getPosition, which
 * builds a position from lat and lng on each call, so a later change to either field shows on the
 * next call. Five constructors fill different subsets of fields and leave the rest at null or
 * zero. Callers must know which constructor made an object before relying on city, rating, photos
 * or openHours.
 */
package al.eng.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class LocationModel implements ClusterItem {

    public String locationName;
    public String locationCategory;
    public String address;
    public String locationId;
    public String photoPath;
    /**
     * wineCount and totalWines are separate counters; only the sixteen-argument constructor or
     * setTotalWines assigns totalWines.
     */
    public int wineCount;
    public double lat;
    public double lng;
    /**
     * Stored as double; the three-argument constructor takes an int and widens it.
     */
    public double distanceFromMe;
    /**
     * List references are stored as given, without copying, so later changes made by the caller
     * show through this object.
     */
    public ArrayList<WineModel> winesOfLocation;
    public String city;
    public String country;
    public String openHours;
    public double rating;
    public ArrayList<String> photos;
    public int totalWines;


    /**
     * Fills only name, category and distance; lat and lng stay 0.0, so getPosition reports
     * latitude 0, longitude 0.
     */
    public LocationModel(String locationName, String locationCategory, int distanceFromMe) {
        this.locationName = locationName;
        this.locationCategory = locationCategory;
        this.distanceFromMe = distanceFromMe;
    }

    public LocationModel() {

    }

    /**
     * Leaves city, country, rating, totalWines, photos and openHours unset.
     */
    public LocationModel(String locationName, String locationCategory, String address, String locationId, int wineCount, double lat, double lng, String photoPath, double distanceFromMe, ArrayList<WineModel> winesOfLocation) {
        this.locationName = locationName;
        this.locationCategory = locationCategory;
        this.address = address;
        this.locationId = locationId;
        this.wineCount = wineCount;
        this.lat = lat;
        this.lng = lng;
        this.photoPath = photoPath;
        this.distanceFromMe = distanceFromMe;
        this.winesOfLocation = winesOfLocation;
    }

    /**
     * Same as the ten-argument form plus city and country; rating, totalWines, photos and
     * openHours stay unset.
     */
    public LocationModel(String locationName, String locationCategory, String address, String locationId, int wineCount, double lat, double lng, String photoPath, double distanceFromMe, ArrayList<WineModel> winesOfLocation, String city, String country) {
        this.locationName = locationName;
        this.locationCategory = locationCategory;
        this.address = address;
        this.locationId = locationId;
        this.wineCount = wineCount;
        this.lat = lat;
        this.lng = lng;
        this.photoPath = photoPath;
        this.distanceFromMe = distanceFromMe;
        this.winesOfLocation = winesOfLocation;
        this.city = city;
        this.country = country;
    }

    /**
     * Parameter names differ from the fields: countWines goes to wineCount, listAllPhotos to
     * photos and winesArray to winesOfLocation. countWines and totalWines sit side by side, as do
     * lat, lng and rating, so swapping two of them still compiles.
     */
    public LocationModel(String locationName,
                         String locationCategory,
                         String address,
                         String locationId,
                         int countWines,
                         int totalWines,
                         double lat,
                         double lng,
                         double rating,
                         String photoPath,
                         ArrayList<String> listAllPhotos,
                         double distanceFromMe,
                         String city,
                         String country,
                         ArrayList<WineModel> winesArray,
                         String openHours) {
        this.locationName = locationName;
        this.locationCategory = locationCategory;
        this.address = address;
        this.locationId = locationId;
        this.wineCount = countWines;
        this.totalWines = totalWines;
        this.lat = lat;
        this.lng = lng;
        this.rating = rating;
        this.photoPath = photoPath;
        this.photos = listAllPhotos;
        this.distanceFromMe = distanceFromMe;
        this.city = city;
        this.country = country;
        this.winesOfLocation = winesArray;
        this.openHours = openHours;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationCategory() {
        return locationCategory;
    }

    public void setLocationCategory(String locationCategory) {
        this.locationCategory = locationCategory;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public int getWineCount() {
        return wineCount;
    }

    public void setWineCount(int wineCount) {
        this.wineCount = wineCount;
    }

    public int getTotalWines() {
        return totalWines;
    }

    public void setTotalWines(int totalWines) {
        this.totalWines = totalWines;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public double getDistanceFromMe() {
        return distanceFromMe;
    }

    public void setDistanceFromMe(double distanceFromMe) {
        this.distanceFromMe = distanceFromMe;
    }

    public ArrayList<WineModel> getWinesOfLocation() {
        return winesOfLocation;
    }

    public void setWinesOfLocation(ArrayList<WineModel> winesOfLocation) {
        this.winesOfLocation = winesOfLocation;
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

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(this.lat,this.lng);
    }
}
