package stubs.host;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp): runs the app in its host as a device would,
 * against the stand-ins, from the launcher activity on, and writes a picture of each screen it
 * reaches to target/screens/, printing its name. Its name does not end in "Test", so the normal
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowDeviceContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** A screen is pictured once it has been in front this long, or when it leaves earlier. */
    private static final long SETTLED_MS = 1500;
    /** The run ends when the last screen has stayed in front this long. */
    private static final long STILL_MS = 6000;

    private final List<Activity> shown = new ArrayList<Activity>();
    private AppHost host;

    @Test
    public void start() throws IOException {
        host = AppHost.start();
        try {
            host.onLeave(this::picture);
            host.launch();
            follow();
        } finally {
            host.stop();
        }
    }

    private void follow() {
        Activity[] front = {null};
        long[] since = {0};
        host.waitUntil(() -> {
            Activity a = host.current();
            long now = System.currentTimeMillis();
            if (a != front[0]) {
                front[0] = a;
                since[0] = now;
            }
            if (a != null && now - since[0] >= SETTLED_MS) {
                picture(a);
            }
            return a == null || now - since[0] >= STILL_MS;
        }, 120000);
    }

    private void picture(Activity a) {
        if (shown.contains(a)) {
            return;
        }
        shown.add(a);
        String name = a.getClass().getSimpleName();
        try {
            File file = host.snapshot(a, new File("target/screens"), String.format("%02d-%s", shown.size(), name));
            System.out.println("Screen: " + name + " -> " + file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
