/*
 * Robolectric tests that drive the venue screens through a Host object. Each run command returns a
 * text dump of the current screen, and the tests match that dump against venue names, view ids and
 * toasts. Each test gets a Backend from Host.backend before it runs and passes it to Host.close
 * afterwards, so every venue named in an assertion comes from that backend's data. Location fixes
 * are sent as "location" commands. The list helper, the marker helper and reflection on fragment
 * fields check what the screen text does not show.
 */
package al.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import al.eng.dialogs.DisplayDialogLocation;
import al.eng.fragments.VenuesMapFragment;
import al.eng.model.LocationModel;
import al.eng.model.User;
import al.eng.model.WineModel;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest {

    /**
     * Commands that give the app a GPS fix. The refresh test expects venues around the ROME point
     * and none around SEA, which is latitude 0, longitude 0.
     */
    static final String ROME = "location 41.9 12.5", SEA = "location 0 0";

    Backend backend;
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Host and no screen state
     * carries from one test to the next.
     */
    final Host app = new Host();

    @Before
    public void up() throws Exception {
        backend = Host.backend();
    }

    @After
    public void down() throws Exception {
        app.close(backend);
    }

    /** Signed in, on the home page's venues tab. */
    String venuesTab() throws Exception {
        // After sign-in, the tests treat "item tabs 3", the tab at index 3, as the venues tab.
        app.signIn("sommelier", "vino123");
        return app.run("item tabs 3");
    }

    /** The venue names of the shown list, in order. */
    List<String> names(String listId) {
        // Index 0 takes the first view with that id. Rows are read from the adapter, not from
        // visible children, so rows scrolled off screen are still counted.
        ListView list = (ListView) app.view(listId, 0);
        List<String> names = new ArrayList<>();
        // Every adapter item must be a LocationModel; any other item type fails this cast with a
        // ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((LocationModel) list.getAdapter().getItem(i)).getLocationName());
        return names;
    }

    /** The shown map's markers: a venue's name, or a cluster's count. */
    List<String> markers(String mapId) {
        // Every child of the map view is cast to a TextView marker, so any other kind of child
        // fails the cast.
        ViewGroup map = (ViewGroup) app.view(mapId, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            TextView marker = (TextView) map.getChildAt(i);
            // Element 1 of getCompoundDrawables is the top drawable, so every marker must show an
            // icon above its text.
            assertTrue("a marker has its icon", marker.getCompoundDrawables()[1] != null);
            texts.add(marker.getText().toString());
        }
        return texts;
    }

    File file(String name, String text) throws Exception {
        // createTempFile adds a random part between the name and ".json", so the name is only a
        // prefix. deleteOnExit removes the file when the JVM exits.
        File f = File.createTempFile(name, ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void venuesListShowsTheNearestFirstAndARowFlipsToTheMap() throws Exception {
        String screen = venuesTab();
        assertTrue(screen, screen.contains("Looking for venues near you"));
        screen = app.run(ROME);
        assertEquals(List.of("Vineria Monti", "Ristorante Campo dei Fiori", "Enoteca Trastevere", "Cantina Pigneto",
                "Osteria Testaccio", "Enoteca Prati", "Frascati Wine Shop", "Bottega del Vino Ostia"), names("maps_pull_refresh_list"));
        // The quoted distance keeps the two trailing spaces the row shows. The missing no_venues
        // id means the empty panel is hidden.
        assertTrue(screen, screen.contains("\"903 m  \"") && screen.contains("\"Tue-Sun 18:00-00:30\"") && !screen.contains("no_venues"));
        // (?s) lets .* match across the line breaks of the dump. \w* accepts any class name that
        // ends in RatingBar.
        assertTrue(screen, screen.matches("(?s).*rating_bar_venue \\w*RatingBar rating=4\\.0.*"));

        // Tapping the first row turns the pager to page 1 of 2, the map, and the list's id no
        // longer appears in the dump.
        screen = app.run("item maps_pull_refresh_list 0");
        assertTrue(screen, screen.contains("jazzy_pager JazzyViewPager page 1/2") && screen.contains("map MapView"));
        assertFalse(screen, screen.contains("maps_pull_refresh_list"));
    }

    @Test
    public void venuesTabIsNotKeptPastItsActivity() throws Exception {
        venuesTab();
        // The last Host stack entry is the top activity. Pausing, stopping and destroying it
        // through its controller must leave the static venuesFragment field null, which is read
        // here by reflection.
        app.stack.get(app.stack.size() - 1).controller.pause().stop().destroy();
        Field kept = al.eng.fragments.VenuesFragment.class.getDeclaredField("venuesFragment");
        kept.setAccessible(true);
        assertEquals(null, kept.get(null));
    }

    @Test
    public void pullToRefreshTakesANewFixAndTheEmptyPanelShowsWhereThereAreNoVenues() throws Exception {
        venuesTab();
        app.run(ROME);
        // one fix per load: a later fix changes nothing until a refresh asks for one
        String screen = app.run(SEA);
        assertFalse(screen, screen.contains("no_venues"));
        // The refresh uses the SEA fix given just before it. The empty panel appears, but the list
        // keeps its eight earlier rows.
        screen = app.run("refresh swipe_refresh");
        assertTrue(screen, screen.contains("No venues found near you"));
        assertEquals("the old rows stay", 8, names("maps_pull_refresh_list").size());

        // A ROME fix given before the next refresh brings Vineria Monti back to the top.
        app.run(ROME);
        screen = app.run("refresh swipe_refresh");
        assertFalse(screen, screen.contains("no_venues"));
        assertEquals("Vineria Monti", names("maps_pull_refresh_list").get(0));
    }

    @Test
    public void venuesMapShowsAPhotoMarkerPerVenueAndClustersAndUpFlipsBack() throws Exception {
        venuesTab();
        app.run(ROME);
        app.run("item maps_pull_refresh_list 0");
        List<String> markers = markers("map");
        int venues = 0;
        // A marker made only of digits is a cluster of that many venues, and any other marker is
        // one venue. For example, "3", "2" and three names add up to 3 + 2 + 3 = 8.
        for (String m : markers) venues += m.matches("\\d+") ? Integer.parseInt(m) : 1;
        assertEquals(markers.toString(), 8, venues);
        assertTrue(markers.toString(), markers.contains("Bottega del Vino Ostia") && markers.contains("3") && markers.contains("2"));
        // every venue's photo came in for its marker
        Fragment map = null;
        // The map fragment is a child of one of the activity's fragments, so both levels are
        // searched. If none is found, map stays null and photos.get throws, because the field
        // belongs to an instance.
        for (Fragment f : ((AppCompatActivity) app.top()).getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof VenuesMapFragment) map = c;
        Field photos = VenuesMapFragment.class.getDeclaredField("venuesImagesMap");
        photos.setAccessible(true);
        Map<?, ?> loaded = (Map<?, ?>) photos.get(map);
        // Eight entries with no null value means every venue's photo was loaded.
        assertEquals(8, loaded.size());
        assertFalse(loaded.containsValue(null));

        // The home menu item turns the pager back to page 0, where the list is.
        String screen = app.run("menu home");
        assertTrue(screen, screen.contains("jazzy_pager JazzyViewPager page 0/2") && screen.contains("maps_pull_refresh_list"));
    }

    @Test
    public void venuesActivityFlipsTheCardToTheMapAndBack() throws Exception {
        app.signIn("sommelier", "vino123");
        // The signed-in user's JSON, taken from the top activity's "usr" extra, goes into a temp
        // file. The start command refers to that file with "@".
        File usr = file("usr", app.top().getIntent().getStringExtra("usr"));
        app.run("start VenuesActivity usr=@" + usr);
        app.run(ROME);
        assertEquals(8, names("maps_pull_refresh_list").size());
        String screen = app.run("item maps_pull_refresh_list 0");
        // In VenuesActivity, choosing a row swaps the list container for the map container instead
        // of turning a pager.
        assertTrue(screen, screen.startsWith("== VenuesActivity") && screen.contains("venues_map_container") && !screen.contains("venues_list_container"));
        assertTrue(markers("map").contains("Bottega del Vino Ostia"));
        screen = app.run("menu home");
        assertTrue(screen, screen.contains("venues_list_container") && !screen.contains("venues_map_container"));
    }

    @Test
    public void venueDetailsShowTheVenueItsMarkerAndPhotos() throws Exception {
        app.launch();
        // The photo URLs point at the backend's /img path, so the detail pager loads its three
        // photos from it.
        String u = backend.url() + "/img/venue-v1-";
        File venue = file("venue", "{\"locationName\":\"Enoteca Trastevere\",\"locationCategory\":\"Wine bar\",\"address\":\"Via della Lungaretta 12\","
                + "\"city\":\"Roma\",\"locationId\":\"v1\",\"lat\":41.8895,\"lng\":12.47,\"rating\":4.5,\"openHours\":\"Mon-Sun 17:00-01:00\","
                + "\"photoPath\":\"" + u + "1.png\",\"photos\":[\"" + u + "1.png\",\"" + u + "2.png\",\"" + u + "3.png\"]}");
        String screen = app.run("start LocationDetailActivity location_model_passed=@" + venue);
        for (String s : new String[]{"== LocationDetailActivity", "tv_location_name TextRobotoLight \"Enoteca Trastevere\"",
                "tv_location_type TextRobotoLight \"Wine bar\"", "tv_location_detail_rate TextRobotoLight \"4.5\"",
                "tv_location_opening TextRobotoLight \"Mon-Sun 17:00-01:00\"", "tv_location_detail_address TextRobotoLight \"Via della Lungaretta 12\"",
                "tv_location_detail_address_city TextRobotoLight \"Roma\"", "pager ViewPager page 0/3"})
            assertTrue(s + "\n" + screen, screen.contains(s));
        assertEquals(List.of("Enoteca Trastevere"), markers("map_location_detail"));
        // Selecting item 2 moves the photo pager to the last of its three pages.
        screen = app.run("item pager 2");
        assertTrue(screen, screen.contains("pager ViewPager page 2/3"));

        // a venue without a photo: the image loader answers at once, before onCreate returns
        venue = file("bare", "{\"locationName\":\"Enoteca del Borgo\",\"locationCategory\":\"Wine shop\",\"address\":\"Piazza Navona 3\","
                + "\"city\":\"Roma\",\"locationId\":\"v2\",\"lat\":41.8992,\"lng\":12.4731,\"rating\":3.5}");
        screen = app.run("start LocationDetailActivity location_model_passed=@" + venue);
        assertTrue(screen, screen.startsWith("== LocationDetailActivity") && screen.contains("tv_location_name TextRobotoLight \"Enoteca del Borgo\""));
        assertEquals(List.of("Enoteca del Borgo"), markers("map_location_detail"));
    }

    @Test
    public void venueDetailsWithoutAVenueToastAndClose() throws Exception {
        app.launch();
        // Without the location_model_passed extra, the detail screen shows a toast and closes,
        // which leaves TutorialActivity on top.
        String screen = app.run("start LocationDetailActivity");
        assertTrue(screen, screen.startsWith("== TutorialActivity") && screen.contains("toast: No place to show"));
    }

    @Test
    public void wineFoundScreenTakesOneFixAndStopsTheUpdates() throws Exception {
        app.launch();
        String screen = app.run("start LocationsWineFound");
        assertTrue(screen, screen.startsWith("== LocationsWineFound"));
        // "location" is the value of Context.LOCATION_SERVICE. The Robolectric shadow lists the
        // listeners that are registered for updates.
        LocationManager lm = (LocationManager) app.top().getSystemService("location");
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        app.run(ROME);
        // After one fix the listener list is empty, so the screen stopped its updates as soon as
        // it had a fix.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void locationDialogListsNearbyVenuesAndChecksTheWineIn() throws Exception {
        app.signIn("sommelier", "vino123");
        User me = new Gson().fromJson(app.top().getIntent().getStringExtra("usr"), User.class);
        WineModel wine = new WineModel();
        wine.setNameOfWine("Frascati Rosso Riserva");
        wine.setWineId(1);
        // no screen creates this dialog yet: a caller gives it an activity, the user and the wine
        LocationManager lm = (LocationManager) app.top().getSystemService("location");
        // The count is taken before the dialog opens, so the later check compares against the
        // listeners that were already there.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();
        new DisplayDialogLocation(app.top(), me, wine).show();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel(); // the back key, before a fix
        // The bare screen command lets pending work run before the listeners are counted again.
        app.run("screen");
        assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
        new DisplayDialogLocation(app.top(), me, wine).show();
        String screen = app.run(ROME);
        // Once the ROME fix arrives, eight venues are listed and the loading bar is gone. Before a
        // row is picked, the wine's profile does not yet mention Vineria Monti.
        assertTrue(screen, screen.contains("-- dialog") && screen.contains("list_view_location ListView items=8") && !screen.contains("map_loading_bar"));
        // The cookie argument is the session name and session id joined by "=".
        assertFalse(Host.http("GET", "/wine_profile?wineid=1", null, me.getSession_name() + "=" + me.getSessionId(), null).contains("Vineria Monti"));

        // Picking the first row checks the wine in at Vineria Monti, and the backend's wine
        // profile then names that venue.
        app.run("item list_view_location 0");
        assertTrue(Host.http("GET", "/wine_profile?wineid=1", null, me.getSession_name() + "=" + me.getSessionId(), null).contains("Vineria Monti"));
    }
}
