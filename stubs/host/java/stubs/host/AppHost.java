/*
 * Tests call start() before and stop() after each test, and in between drive the app through
 * launch and waitUntil, where every poll step runs idle: it advances the main looper 20 ms, joins
 * networks the app enabled, starts queued activities of the app's package and removes finished
 * ones. newProcess and clearProcess reset the app's static fields so one test's state does not
 * reach the next.
 */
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
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cmcc.mvpad.StartActivity;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadItem;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.wlan.AuthenPortal;
import com.cmcc.mvpad.wlan.WifiSetting;
import com.huawei.PELib.PowerEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.portal.PortalStandIn;
import stubs.video.VideoServer;

/**
 * Host part (Robolectric) standing in for the tablet the app runs on. It starts the stand-in
 * servers from stubs/, puts the device on a Wi-Fi hotspot whose carrier portal is signed in,
 * with its storage mounted, points the app's settings at the stand-ins (no fixed address is
 * called), runs the app's services (with ShadowDeviceContext), starts an activity
 * and then follows every activity the app starts, as Android would: the new one is created and
 * resumed, the old one paused and stopped, and destroyed once it finishes. It can draw the
 * current screen into a PNG. Call it from a Robolectric test configured as a device:
 * {@code @Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowDeviceContext.class)},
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
    private final WifiManager wifi;
    private final ConnectivityManager net;
    /** The Wi-Fi network the device has joined or is joining, or -1. */
    private int joined = -1;
    private Consumer<Activity> leaving = a -> { };
    /** What the app asked other apps to show (an installer, a browser), in order. */
    public final List<Intent> outside = new ArrayList<Intent>();
    /** What the device's media player was given to play, in order. */
    public final List<String> played = new ArrayList<String>();

    private AppHost() throws IOException {
        server = VideoServer.start();
        portal = new PortalStandIn();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The device: its storage mounted and, new as it is, empty; background data on; a SIM card;
        // a media player that takes a stream's length from its play URL; Wi-Fi joined to CMCC.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        empty(new File(DownloadConsts.SDCARD_PATH));
        shadowOf(net).setBackgroundDataSetting(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ShadowMediaPlayer.setMediaInfoProvider(this::media);
        joinWifi("CMCC", 1);

        GlobalSetting.baseUrl = server.initDataUrl();
        GlobalSetting.wlanSpeedTestURL = server.speedTestUrl();
        GlobalSetting.CMCC_AUTOLOGIN_IP = portal.portalBase();
        WifiSetting.getInstance(app).storeWlanGuideUrl(portal.guideUrl(), portal.guideHost());
        WifiSetting.getInstance(app).storeWlanGuideBackUpUrl(portal.guideUrl(), portal.guideHost());
        newProcess();
        signIn();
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
        signIn();
        return launch();
    }

    /** The user signs in at the carrier's WLAN portal with the static password, as in a browser. */
    public void signIn() {
        portalForm(WLAN_USER);
    }

    /** The user signs out at the carrier's WLAN portal. */
    public void signOut() {
        portalForm("actiontype=LOGOUT");
    }

    /** The device is off Wi-Fi, with one hotspot around it (its SSID and capabilities) that it has not joined. */
    public void offWifiNear(String ssid, String capabilities) {
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, -50, 2412)));
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(net).setActiveNetworkInfo(null);
        joined = -1;
    }

    /** The device loses its Wi-Fi connection, and the supplicant reports it. */
    public void loseWifi() {
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(net).setActiveNetworkInfo(null);
        joined = -1;
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));
    }

    /** The storage card is taken out (false) or put back (true). */
    public void storage(boolean mounted) {
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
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
        joinEnabledWifi();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // Intents for other packages are only recorded here, whereas Android would start
                // the other app.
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
        return poll(() -> {
            idle();
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Checks the condition every step until it holds (true) or the time is up (false). */
    private static boolean poll(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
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
        clearProcess();
        server.stop();
        portal.stop();
    }

    /** A network the app has enabled is joined a second later, as association takes, and the device says so. */
    private void joinEnabledWifi() {
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // Any enabled network is joined after 1000 ms with no check of its key, whereas
            // Android fails the join when the password is wrong.
            if (shadowOf(wifi).isNetworkEnabled(c.networkId) && c.networkId != joined) {
                joined = c.networkId;
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    joinWifi(c.SSID.replace("\"", ""), c.networkId);
                    app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork()));
                }, 1000);
            }
        }
    }

    private void joinWifi(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(net).setActiveNetworkInfo(wifiNetwork());
        joined = networkId;
    }

    private static NetworkInfo wifiNetwork() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** The media player learns a stream's length from its play URL's dur= (seconds); one without it is live and never ends. */
    private ShadowMediaPlayer.MediaInfo media(DataSource source) {
        String url = ReflectionHelpers.getField(source, "dataSource");
        played.add(url);
        // The length comes from a dur= parameter in the URL, not from the stream as a real
        // MediaPlayer reads it; a URL without one never completes.
        Matcher dur = Pattern.compile("[?&]dur=(\\d+)").matcher(url);
        if (dur.find()) {
            return new ShadowMediaPlayer.MediaInfo(Integer.parseInt(dur.group(1)) * 1000, 0);
        }
        ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(0, 0);
        live.events.clear();
        live.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
        return live;
    }

    private void portalForm(String form) {
        try {
            HttpURLConnection post = (HttpURLConnection) new URL(portal.portalBase() + "/wlan/index.php").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            post.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void empty(File folder) {
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            empty(children[i]);
            children[i].delete();
        }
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
        ReflectionHelpers.setStaticField(AuthenPortal.class, "sInstance", new AuthenPortal(app));
        app.onCreate();
    }

    /**
     * A JVM thread cannot be ended from outside, so each of the old process's threads still in the
     * app's code, or started and not yet running any, is let finish before the process ends: none
     * of them acts after it, on the next process or on the servers (an exit's portal log-out must
     * not undo the next sign-in).
     */
    private static void endThreads() {
        if (!poll(() -> !oldThreadRunning(), 30000)) {
            throw new IllegalStateException("a thread of the old process did not end");
        }
    }

    private static boolean oldThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() != Thread.currentThread() && (t.getValue().length == 0 ? !t.getKey().isDaemon()
                    : Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.cmcc.mvpad.")))) {
                return true;
            }
        }
        return false;
    }

    private void clearProcess() {
        // The old process's download threads and services end with it.
        List<DownloadItem> downloads = ReflectionHelpers.getStaticField(FileDownloader.class, "downloadList");
        for (int i = 0; downloads != null && i < downloads.size(); i++) {
            downloads.get(i).isExit = true;
        }
        endThreads();
        ShadowDeviceContext.endServices();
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
        GlobalSetting.CMCC_LOGIN_FROM_CLIENT = false;
        GlobalSetting.isAudioPlaying = false;
        GlobalSetting.audioPlayContent = null;
        FileDownloader.runningTask = 0;
        FileDownloader.playItem = null;
        // ANDROID_ID is set to one fixed value, whereas a real device reports its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a2e7b1d4c60");
    }
}
