package al.eng;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    Backend backend;
    final Host app = new Host();

    @Before
    public void up() throws Exception {
        backend = Backend.start(0);
        Host.point(backend);
    }

    @After
    public void down() {
        backend.stop();
    }

    @Test
    public void emailLoginOpensHomeAsThatUser() throws Exception {
        String screen = app.signIn("sommelier", "vino123");
        assertTrue(screen, screen.startsWith("== HomeActivity"));
        assertTrue(screen, screen.contains("Elena Ferri"));
    }
}
