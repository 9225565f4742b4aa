/*
 * Holds one vintage's venue id, year, price and two rating numbers behind private fields with
 * plain accessors. With no declared constructor, every int starts at 0 and venueId at null until
 * set.
 */
package al.eng.model;

public class ModelVintageComparision {
    private String venueId;
    /**
     * ratingPerc and ratingNr have independent setters; nothing here keeps them consistent with
     * each other.
     */
    private int ratingPerc, ratingNr;
    private int vintagePrice;
    private int year;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public int getRatingPerc() {
        return ratingPerc;
    }

    public void setRatingPerc(int ratingPerc) {
        this.ratingPerc = ratingPerc;
    }

    public int getRatingNr() {
        return ratingNr;
    }

    public void setRatingNr(int ratingNr) {
        this.ratingNr = ratingNr;
    }

    public int getVintagePrice() {
        return vintagePrice;
    }

    public void setVintagePrice(int vintagePrice) {
        this.vintagePrice = vintagePrice;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
