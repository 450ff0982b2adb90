/*
 * Static helpers grouped by task: startup setup (config, storage paths, native libraries),
 * server-clock and time-of-day arithmetic, building and parsing request urls, and input checks.
 * They also cover Wi-Fi scan filtering, cache and file handling, and Java serialisation. They
 * share no state of their own, only GlobalSetting and the application context. initStore must run
 * before anything that reads the GlobalSetting paths, such as canUpdateApk, clearCache or
 * ApkProvider. Most failures are logged and turned into null, false, 0 or an empty string;
 * writeToFile is the one helper that throws.
 */
package com.cmcc.mvpad.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.database.CacheManager;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.model.NetspeedItem;
import com.cmcc.mvpad.model.Tag;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.sm.download.FileDownloader;
import com.cmcc.mvpad.wlan.AuthenPortal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers shared by the screens, the network layer and the database.
 */
public class Utils {

    /**
     * One shared logger under the default tag.
     */
    private static final MyLogger logger = MyLogger.getLogger();

    /** Channel settings shipped in src/main/assets. */
    private static final String CONFIG_FILE = "config.properties";
    private static final String DEFAULT_CHANNEL_ID = "0";

    /**
     * Eleven digits: a 1, then 3 to 9, then nine more, matched against the trimmed input.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * At least one dot is required after the @, so a bare "user@host" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 6 to 16 characters with no whitespace. The password is not trimmed first, so a leading space
     * fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

    private static Context app() {
        return MVApplication.getInstance();
    }

    public static Map<String, Object> initConfig() {
        Map<String, Object> config = new HashMap<String, Object>();
        InputStream in = null;
        // Any failure, including a missing asset, leaves the map empty except for the default
        // channel added below.
        try {
            in = app().getAssets().open(CONFIG_FILE);
            Properties props = new Properties();
            props.load(in);
            for (String name : props.stringPropertyNames()) {
                // Values are trimmed, so trailing spaces in the file do not end up in ids.
                config.put(name, props.getProperty(name).trim());
            }
        } catch (Exception e) {
            logger.w("config not read: " + e);
        } finally {
            close(in);
        }
        // A missing or blank channel id falls back to DEFAULT_CHANNEL_ID, so callers can always
        // read one.
        if (!config.containsKey(Tag.CHANNEL_ID) || "".equals(config.get(Tag.CHANNEL_ID))) {
            config.put(Tag.CHANNEL_ID, DEFAULT_CHANNEL_ID);
        }
        return config;
    }

    public static void initStore() {
        Context context = app();
        // External app storage is null when it is not available, and the internal files directory
        // is then used. Either way every path below gets set.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        // Each path ends in "/", so callers append file names directly.
        GlobalSetting.ROOT_PATH = root.getAbsolutePath() + "/";
        GlobalSetting.IMG_CACHE_PATH = GlobalSetting.ROOT_PATH + "imgcache/";
        GlobalSetting.FILE_DOWNLOAD_IMG_PATH = GlobalSetting.ROOT_PATH + "downloadimg/";
        GlobalSetting.FILE_DOWNLOAD_PATH = GlobalSetting.ROOT_PATH + "download/";
        GlobalSetting.UPDATE_APK_CACHE_PATH = GlobalSetting.ROOT_PATH + "apk/";
        // mkdirs results are ignored. An existing directory is fine; a failure only shows up
        // later, when writing.
        new File(GlobalSetting.IMG_CACHE_PATH).mkdirs();
        new File(GlobalSetting.FILE_DOWNLOAD_IMG_PATH).mkdirs();
        new File(GlobalSetting.FILE_DOWNLOAD_PATH).mkdirs();
        new File(GlobalSetting.UPDATE_APK_CACHE_PATH).mkdirs();
    }

    public static String getAppVersion() {
        try {
            Context context = app();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            logger.e(e);
            // Returns null when the package info cannot be read, so callers must handle null.
            return null;
        }
    }

    /**
     * Unpacks the .so files of the given asset zip into the app's files directory, where
     * PowerEngine loads them from.
     */
    public static boolean copySo(String assetName) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(app().getAssets().open(assetName));
            boolean copied = false;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Only the base name is kept, so entries in zip sub-folders all land flat in the
                // files directory. A later entry with the same name overwrites an earlier one.
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.endsWith(".so")) {
                    continue;
                }
                File target = new File(app().getFilesDir(), name);
                // Each output file is closed on its own while the zip stays open for the next
                // entry. copy stops at the end of the current entry, because ZipInputStream
                // reports -1 there.
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(zin, out);
                } finally {
                    out.close();
                }
                copied = true;
            }
            // False when the zip holds no .so or anything fails; files already written are left in
            // place.
            return copied;
        } catch (Exception e) {
            logger.e(e);
            return false;
        } finally {
            close(zin);
        }
    }

    /**
     * Server clock minus local clock, in ms. The server time is epoch ms or
     * "yyyy-MM-dd HH:mm:ss"; anything else gives 0.
     */
    public static long getCSTimeDiff(String serverTime) {
        if (serverTime == null) {
            return 0;
        }
        try {
            String s = serverTime.trim();
            // All digits means epoch ms; anything else is parsed in the device's time zone.
            // Example: a server value of 10000 against a local clock of 4000 gives 6000.
            long server = s.matches("\\d+") ? Long.parseLong(s)
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
            return server - System.currentTimeMillis();
        } catch (Exception e) {
            logger.w("bad server time: " + serverTime);
            return 0;
        }
    }

    public static long getServerTime() {
        // The local clock shifted by GlobalSetting.CSTimeDiff, the kind of offset getCSTimeDiff
        // returns.
        return System.currentTimeMillis() + GlobalSetting.CSTimeDiff;
    }

    /**
     * The given day at the time "HH:mm"; null when the time cannot be read.
     */
    public static Date changeCurrentDate(Date date, String hhmm) {
        if (date == null || hhmm == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Strict parsing rejects values such as "25:70" instead of rolling them into the next day.
        sdf.setLenient(false);
        Date time;
        try {
            time = sdf.parse(hhmm.trim());
        } catch (ParseException e) {
            return null;
        }
        // The parsed time sits on the epoch day, so only its hour and minute are copied onto the
        // given date, with seconds and ms zeroed. Example: a date at 15:42:10 with "08:30" gives
        // the same day at 08:30:00.
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * "HH:mm" that lies the given number of minutes after the start "HH:mm"; null when either
     * cannot be read.
     */
    public static String getEndTime(String startTime, String minutes) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(startTime.trim()));
            // Calendar rolls past midnight and the day is dropped: "23:30" plus "45" gives
            // "00:15". A null or unreadable start or minutes lands in the catch.
            cal.add(Calendar.MINUTE, Integer.parseInt(minutes.trim()));
            return sdf.format(cal.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppUUID() {
        // The result starts with "&", ready to append to a url that already has a query.
        return "&" + Tag.REQ_PARAM_UUID + MyPreference.getInstance(app()).getLoginUUId();
    }

    /**
     * Appends the session parameters to a request url; getRequestUrl takes them off again.
     */
    public static String fomartRequestUrl(String url) {
        if (url == null) {
            return null;
        }
        // The encryption-key pair must come first among the appended pairs, because getRequestUrl
        // cuts at it and drops everything after.
        return url + "&" + Tag.REQ_PARAM_ENCRYP_KEY + GlobalSetting.encryptKey + getAppUUID()
                + "&" + Tag.REQ_PARAM_SPEED + GlobalSetting.playSpeed
                + "&" + Tag.REQ_PARAM_UA + GlobalSetting.USERAGENT;
    }

    public static String getRequestUrl(String url) {
        if (url == null) {
            return null;
        }
        int index = url.lastIndexOf("&" + Tag.REQ_PARAM_ENCRYP_KEY);
        // lastIndexOf finds the appended marker even if the base url holds the same text earlier.
        // A url without the marker is returned unchanged.
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Value of a query parameter, url-decoded; "" when the url or the parameter is missing.
     */
    public static String getValue(String url, String key) {
        if (url == null || key == null) {
            return "";
        }
        // With no '?', indexOf gives -1 and the whole url is treated as the query. Only the first
        // matching pair counts, and a pair with no "=" is skipped.
        String query = url.substring(url.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(pair.substring(0, eq))) {
                String value = pair.substring(eq + 1);
                try {
                    // A bad escape makes decode throw, and the raw value is returned instead.
                    return URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    return value;
                }
            }
        }
        return "";
    }

    /**
     * Booking request for a live programme. The day "yyyyMMdd" (sysDate) and the time "HH:mm"
     * (startTime) travel together as startTime "yyyy-MM-dd HH:mm".
     */
    public static String makeBookingUrl(Bundle bundle) {
        String day = bundle.getString("sysDate");
        String startTime = bundle.getString("startTime");
        String when = startTime;
        try {
            // A yyyyMMdd day is rewritten as yyyy-MM-dd and joined to the time with a space. If
            // the day is missing or unreadable, only the time is sent.
            when = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyyMMdd").parse(day))
                    + " " + startTime;
        } catch (Exception e) {
            logger.w("bad booking day: " + day);
        }
        return GlobalSetting.remindUrl
                + "&nodeId=" + encode(bundle.getString("nodeId"))
                + "&contentId=" + encode(bundle.getString("contId"))
                + "&startTime=" + encode(when);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+". Replacing it with "%20" keeps the space between
            // day and time a space when the server decodes it.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return value;
        }
    }

    public static boolean checkMobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * A phone number for display, with its middle digits hidden: 138****1234. Other text is
     * returned as it is.
     */
    public static String formatPhoneNum(String phone) {
        if (phone == null) {
            return "";
        }
        if (!checkMobilePhone(phone)) {
            return phone;
        }
        phone = phone.trim();
        // Keeps the first 3 and the last 4 of the 11 digits.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Stops downloads and background audio and closes the app's activities.
     */
    public static void exitApplication(Context context) {
        FileDownloader.getInstance(context).exitDownload();
        Intent intent = new Intent(Contants.MUSIC_PLAY);
        intent.putExtra("command", "release");
        context.sendBroadcast(intent);
        GlobalSetting.isAudioPlaying = false;
        // The portal log-in the app made ends with it, off the main thread.
        if (GlobalSetting.CMCC_LOGIN_FROM_CLIENT) {
            // Cleared before the thread starts, so a second exit call does not log out again.
            GlobalSetting.CMCC_LOGIN_FROM_CLIENT = false;
            new Thread(new Runnable() {
                public void run() {
                    AuthenPortal.getInstance().CMCCLogout();
                }
            }).start();
        }
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
            // Every activity of the task is finished now, so a later start is not cut short.
            GlobalSetting.IS_EXITING = false;
        } else {
            // With no activity there is nothing to finish here, so the flag is left set for code
            // elsewhere to act on.
            GlobalSetting.IS_EXITING = true;
        }
    }

    public static void installAPK(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer takes content:// from Android 7 on, and only file:// before it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkProvider.getUri(path) : Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Room for the update package, which is fetched into UPDATE_APK_CACHE_PATH.
     */
    public static boolean canUpdateApk() {
        // Needs more than 10 × 1024 × 1024 bytes free. A missing directory reports 0 and so fails.
        return getFreeSpace(GlobalSetting.UPDATE_APK_CACHE_PATH) > 10 * 1024 * 1024;
    }

    /**
     * Rates a measured speed in KB/s from 1 (best) to 4 (worst).
     */
    public static int speedStandard(int speed) {
        // Example: 100 KB/s falls in 80..149 and rates SPEED_MIDDLE.
        if (speed >= 150) {
            return NetspeedItem.SPEED_FINE;
        } else if (speed >= 80) {
            return NetspeedItem.SPEED_MIDDLE;
        } else if (speed >= 30) {
            return NetspeedItem.SPEED_BAD;
        }
        return NetspeedItem.SPEED_SUCK;
    }

    /**
     * Drops hot spots without a name and repeats of the same name.
     */
    public static List<ScanResult> removeTheSame(List<ScanResult> results) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        if (results == null) {
            return list;
        }
        Set<String> seen = new HashSet<String>();
        for (ScanResult result : results) {
            // The first result with a given name wins. Sort by signal before calling to keep the
            // strongest result for each name.
            if (result.SSID != null && !"".equals(result.SSID) && seen.add(result.SSID)) {
                list.add(result);
            }
        }
        return list;
    }

    /**
     * Strongest signal first.
     */
    public static List<ScanResult> sequenceScanResult(List<ScanResult> results) {
        // Sorts the given list in place and returns the same list; a null list throws. Levels are
        // negative dBm, so -40 comes before -70.
        Collections.sort(results, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        return results;
    }

    /**
     * Removes the cached images with their records, and the cached responses.
     */
    public static void clearCache() {
        File[] files = new File(GlobalSetting.IMG_CACHE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // listFiles gives null for a missing directory, which is skipped. Delete results
                // are ignored.
                file.delete();
            }
        }
        DatabaseImpl.getInstance(app()).deleteAllImgInfo();
        CacheManager.getInstance().deleteCacheByType(1);
        CacheManager.getInstance().deleteCacheByType(2);
    }

    public static boolean checkSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes where the path lies; 0 when the path does not exist.
     */
    public static long getFreeSpace(String path) {
        // getUsableSpace returns 0 for a path that does not exist.
        return new File(path).getUsableSpace();
    }

    /**
     * File name for a cached image: the hash of its url plus the url's extension.
     */
    public static String getImgName(String url) {
        if (url == null) {
            return "";
        }
        String ext = "";
        // The query and fragment are dropped before looking for an extension, but the hash below
        // still covers the whole url. An extension counts only if its dot comes after the last '/'
        // and it is at most 5 characters with the dot, such as ".jpg" or ".webp"; otherwise none
        // is added.
        String path = url.replaceAll("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
            ext = path.substring(dot);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte give a 32-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString() + ext;
        } catch (Exception e) {
            // Used if MD5 or UTF-8 is unavailable: a shorter name taken from String.hashCode.
            return Integer.toHexString(url.hashCode()) + ext;
        }
    }

    public static void writeToFile(byte[] data, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Written beside and then renamed, so a reader of the same image never sees half a file.
        File part = File.createTempFile(file.getName(), ".part", parent);
        FileOutputStream out = new FileOutputStream(part);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // If the rename fails, the temporary file is removed and the caller gets an IOException,
        // not a half-done write.
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot write " + path);
        }
    }

    /**
     * Java serialisation of an object into bytes. A null input, or an object that cannot be
     * serialised, gives null.
     */
    public static byte[] serialIn(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            logger.e(e);
            return null;
        }
    }

    /**
     * The reverse of serialIn. Any failure, including a class that cannot be found, gives null.
     */
    public static Object serialOut(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            logger.e(e);
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies until read returns -1; neither stream is closed here.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Logs and swallows a close failure, so a finally block can call this without a try of its
     * own.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                logger.e(e);
            }
        }
    }
}
