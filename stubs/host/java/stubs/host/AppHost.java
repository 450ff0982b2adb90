package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.cmcc.mvpad.StartActivity;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.wlan.WifiSetting;
import com.huawei.PELib.PowerEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.portal.PortalStandIn;
import stubs.video.VideoServer;

/**
 * Host part (Robolectric) standing in for the tablet the app runs on. It starts the stand-in
 * servers from stubs/, puts the device on a Wi-Fi hotspot whose carrier portal is signed in,
 * points the app's settings at the stand-ins (no fixed address is called), starts an activity
 * and then follows every activity the app starts, as Android would: the new one is created and
 * resumed, the old one paused and stopped, and destroyed once it finishes. It can draw the
 * current screen into a PNG. Call it from a Robolectric test configured as a device:
 * {@code @Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowReceiversPerContext.class)},
 * a 1280x800 landscape screen, plus {@code @GraphicsMode(NATIVE)} for pictures.
 */
public class AppHost {

    /** The phone number and static password the stand-in portal knows, for the WLAN sign-in. */
    private static final String WLAN_USER = "USER=13800138000&PWD=654321";
    private static final long STEP_MS = 20;

    public final VideoServer server;
    public final PortalStandIn portal;
    private final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private Consumer<Activity> leaving = a -> { };
    /** What the app asked other apps to show (an installer, a browser), in order. */
    public final List<Intent> outside = new ArrayList<Intent>();

    private AppHost() throws IOException {
        server = VideoServer.start();
        portal = new PortalStandIn();
        app = RuntimeEnvironment.getApplication();
        newProcess();
        HttpURLConnection signIn = (HttpURLConnection) new URL(portal.portalBase() + "/wlan/index.php").openConnection();
        signIn.setDoOutput(true);
        signIn.getOutputStream().write(WLAN_USER.getBytes(StandardCharsets.UTF_8));
        signIn.getInputStream().readAllBytes();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CMCC");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        GlobalSetting.baseUrl = server.initDataUrl();
        GlobalSetting.wlanSpeedTestURL = server.speedTestUrl();
        GlobalSetting.CMCC_AUTOLOGIN_IP = portal.portalBase();
        WifiSetting.getInstance(app).storeWlanGuideUrl(portal.guideUrl(), portal.guideHost());
        WifiSetting.getInstance(app).storeWlanGuideBackUpUrl(portal.guideUrl(), portal.guideHost());
    }

    /** Starts the stand-ins and sets the device and the app up to use them. */
    public static AppHost start() throws IOException {
        return new AppHost();
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public StartActivity launch() {
        return launch(StartActivity.class, new Intent(app, StartActivity.class));
    }

    /** The app's process dies and the app is started again from its icon; what it stored stays. */
    public StartActivity relaunch() {
        stack.clear();
        newProcess();
        return launch();
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        if (!stack.isEmpty()) {
            leaving.accept(top().get());
            top().pause();
        }
        controller.setup();
        if (!stack.isEmpty()) {
            top().stop();
        }
        stack.add(controller);
        return controller.get();
    }

    /** The activity in front, or null once the app has finished them all. */
    public Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs the main thread's work that is due, then starts and finishes activities as the app asked. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                outside.add(next);
            }
        }
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            leaving.accept(top().get());
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                top().restart().resume();
            }
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
            }
        }
    }

    /** Lets the app run, in real time, until the condition holds; false if it did not within the time. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until an activity of this type is in front, and returns it (null if none came). */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) {
        return waitUntil(() -> type.isInstance(current()), timeoutMs) ? type.cast(current()) : null;
    }

    /** Is told of each activity just before it leaves the front. */
    public void onLeave(Consumer<Activity> listener) {
        leaving = listener;
    }

    /** Draws an activity's screen into a PNG file. */
    public File snapshot(Activity activity, File dir, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Ends the app's activities, the native player and the stand-ins. */
    public void stop() {
        PowerEngine engine = ReflectionHelpers.getStaticField(PowerEngine.class, "mPowerEngine");
        if (engine != null) {
            engine.release();
            long end = System.currentTimeMillis() + 5000;
            while (engine.getStatus() != PowerEngine.Status_End && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(STEP_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        stack.clear();
        server.stop();
        portal.stop();
        clearProcess();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * A device starts the app in a new process. Robolectric keeps one class loader for many tests,
     * so the app's singletons and session state from an earlier test are cleared, and the
     * application object is created over again on them.
     */
    private void newProcess() {
        clearProcess();
        app.onCreate();
    }

    private void clearProcess() {
        String[][] singletons = {
                {"com.cmcc.mvpad.control.MyPreference", "prefer"},
                {"com.cmcc.mvpad.wlan.WifiSetting", "prefer"},
                {"com.cmcc.mvpad.wlan.WifiAccessManager", "_wifiAccessManager"},
                {"com.cmcc.mvpad.wlan.AuthenPortal", "instance"},
                {"com.cmcc.mvpad.control.SystemEventManager", "sInstance"},
                {"com.cmcc.mvpad.database.DatabaseImpl", "database"},
                {"com.cmcc.mvpad.database.CacheManager", "_cacheManager"},
                {"com.cmcc.mvpad.sm.download.FileDownloader", "instance"},
                {"com.cmcc.mvpad.sm.download.FileDownloader", "fileManager"},
                {"com.cmcc.mvpad.net.HttpConnection", "_httpInstance"},
                {"com.cmcc.mvpad.net.HttpConnection", "cookieStore"},
                {"com.cmcc.mvpad.ui.view.UserDivPopupWin", "popWin"},
        };
        for (String[] s : singletons) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        GlobalSetting.isLogin = false;
        GlobalSetting.encryptKey = "";
        GlobalSetting.curPhoneNum = "";
        GlobalSetting.curEmail = "";
        GlobalSetting.IS_EXITING = false;
        GlobalSetting.CSTimeDiff = 0;
        GlobalSetting.REDIRECTLOCATION = "";
        GlobalSetting.HAS_PORTALURL = false;
        GlobalSetting.isAudioPlaying = false;
        GlobalSetting.audioPlayContent = null;
        FileDownloader.runningTask = 0;
        FileDownloader.playItem = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a2e7b1d4c60");
    }
}
