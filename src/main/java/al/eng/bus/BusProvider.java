package al.eng.bus;

import com.squareup.otto.Bus;

/**
 * The app's single Otto bus; posted to and registered on from the main thread.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
