/*
 * A plain holder for a venue id and a venue name, with two int counters, read and written only
 * through its accessors.
 */
package al.eng.model;

/**
 * One "where to find" venue of a wine. Travels through Gson inside ModelWine.
 */
public class ModelWinePlace {

    private String venueId;
    private String venue;
    /**
     * Both counters stay 0 when the JSON leaves them out.
     */
    private int countWines;
    private int countCheckins;

    /**
     * Gson can build instances through this no-argument constructor.
     */
    public ModelWinePlace() {
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public int getCountWines() {
        return countWines;
    }

    public void setCountWines(int countWines) {
        this.countWines = countWines;
    }

    public int getCountCheckins() {
        return countCheckins;
    }

    public void setCountCheckins(int countCheckins) {
        this.countCheckins = countCheckins;
    }
}
