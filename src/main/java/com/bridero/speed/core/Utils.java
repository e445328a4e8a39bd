/*
 * Static helpers shared across the game: random numbers and weighted picks, clamping,
 * interpolation and easing curves, bit-mask tests, rectangle scaling and hit tests, resource and
 * asset loading, line reading, toasts, vibration and device queries. Several helpers read static
 * state set from outside. setAppContext supplies the context for assets, bitmaps and toasts.
 * setActivity supplies the activity for raw resources and vibration, and on its first non-null
 * call also the screen size; clearActivity drops that activity only if it is the one still held.
 * showToast and clearMessage share the static toast and handler, and getGameDirectory caches its
 * answer.
 */
package com.bridero.speed.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;

import com.bridero.speed.car.Bounds;
import com.bridero.speed.road.FadeToast;
import com.threed.jpct.SimpleVector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class Utils {
    private static Context appContext = null;
    private static Activity activity = null;
    /**
     * Stays -1 until setActivity is first called with a non-null activity.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;
    static FadeToast toast = null;
    /**
     * Handles message 999, which showToast posts and clearMessage removes.
     */
    private static Handler handler = new ToastHandler();
    private static String gameDirectory;

    public static float randomFloat(float lo, float hi) {
        // Math.random stays below 1; the clamp keeps float rounding from leaving [lo, hi].
        float rand = (float) (lo + (hi - lo) * Math.random());
        return rand > hi ? hi : rand < lo ? lo : rand;
    }

    public static float clampFloat(float lo, float hi, float value) {
        return value > hi ? hi : value < lo ? lo : value;
    }

    public static int clampInt(int value, int max) {
        // Caps value at max with no lower bound, and a negative cap becomes 0: clampInt(7, 5) is
        // 5, clampInt(3, -2) is 0 and clampInt(-4, 5) is -4.
        return max <= value ? (max < 0 ? 0 : max) : value;
    }

    public static int pickWeightedIndex(float p[]) {
        // sum[i] holds the total of the weights before index i. Weights {0.2, 0.5, 0.3} give sums
        // {0, 0.2, 0.7, 1.0}, and r = 0.5 falls in [0.2, 0.7], so index 1 is returned. On a shared
        // boundary the lower index wins. r above the total, or an empty array, returns 0, so the
        // weights are expected to add up to 1.
        float sum[] = new float[p.length + 1];
        sum[0] = 0;
        for (int i = 0; i < sum.length - 1; i++) {
            sum[i + 1] = sum[i] + p[i];
        }
        float r = randomFloat(0, 1);
        for (int i = 0; i < sum.length - 1; i++) {
            if (sum[i] <= r && sum[i + 1] >= r)
                return i;
        }
        return 0;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Bounds createRect(int x, int y, int w, int h, float scale, int axis) {
        float sx = 1.0f, sy = 1.0f;
        // axis -1 scales both axes, 0 only the width and 1 only the height. Any other value keeps
        // the size. The centre stays fixed, for example x = 10, w = 20, scale 1.5 gives x 5 and
        // width 30.
        if (axis == -1 || axis == 0)
            sx = scale;
        if (axis == -1 || axis == 1)
            sy = scale;

        float cx = Math.round(0.5f * w) + x;
        float cy = Math.round(0.5f * h) + y;
        float newW = Math.round(sx * w);
        float newH = Math.round(sy * h);
        float nx = Math.round(cx - 0.5f * newW);
        float ny = Math.round(cy - 0.5f * newH);
        return new Bounds(Math.round(nx), Math.round(ny), Math.round(newW),
                Math.round(newH));

    }

    public static SimpleVector interpolateVector(SimpleVector p1,
                                                 SimpleVector p2, float t) {
        SimpleVector pv = new SimpleVector();
        // t is clamped to [0, 1], so the result always lies between p1 and p2. A new vector is
        // returned and the inputs are left unchanged.
        pv.x = p1.x + (t > 1 ? 1 : t < 0 ? 0 : t) * (p2.x - p1.x);
        pv.y = p1.y + (t > 1 ? 1 : t < 0 ? 0 : t) * (p2.y - p1.y);
        pv.z = p1.z + (t > 1 ? 1 : t < 0 ? 0 : t) * (p2.z - p1.z);

        return pv;
    }

    public static InputStream openRawResource(String shortName) {
        // Everything from the first dot onward is dropped, so "track.map.txt" becomes "track",
        // matching raw resource names without extensions. Needs setActivity. An unknown name gives
        // id 0, and openRawResource then throws Resources.NotFoundException.
        int dot = shortName.indexOf(".");
        if (dot > 0) {
            shortName = shortName.substring(0, dot);
        }
        int id = activity.getResources().getIdentifier(shortName, "raw",
                activity.getPackageName());

        return activity.getResources().openRawResource(id);
    }

    /** 打开 assets/ 下的文件. */
    public static InputStream openAsset(String name) {
        try {
            return appContext.getAssets().open(name);
        } catch (IOException e) {
            // A missing asset becomes an unchecked exception that names the asset.
            throw new RuntimeException("asset " + name, e);
        }
    }

    public static boolean maskEquals(int value, int compare, int mask) {
        // Only the masked bits of value are compared, so compare must lie within mask for this
        // ever to be true.
        return (value & mask) == compare;
    }

    public static String withIndexSuffix(String s, int i) {
        // The name must contain a dot: "car.png" with 2 gives "car_2.png". Without a dot,
        // lastIndexOf returns -1 and substring throws.
        int dot = s.lastIndexOf('.');
        String prefix = s.substring(0, dot);
        String ext = s.substring(dot);
        return String.format("%s_%d%s", prefix, i, ext);
    }

    public static boolean isPointInRect(int px, int py, int rleft, int rtop,
                                        int rwidth, int rheight) {
        // Left and top edges count as inside, right and bottom as outside: a width of 10 starting
        // at 0 accepts 0 to 9.
        return px >= rleft && px < rleft + rwidth && py >= rtop
                && py < rtop + rheight;
    }

    public static void setActivity(Activity activity) {
        Utils.activity = activity;
        // The screen size is recorded only once; later activities do not change it.
        if (activity != null && screenWidth < 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static int[] shuffledIndices(int length) {
        ArrayList list = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            list.add(new Integer(i));
        }

        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            // randomInt(0, size) gives 0 to size-1. Each drawn value is removed, so the result is
            // a permutation of 0 to length-1. remove(int) removes by position, not by the
            // Integer's value.
            int randomIndex = Utils.randomInt(0, list.size());
            Integer randomElement = (Integer) list.get(randomIndex);
            result[i] = randomElement.intValue();
            list.remove(randomIndex);
        }
        return result;
    }

    public static String[] readAllLines(InputStream is) throws IOException {
        ArrayList result = new ArrayList();
        String currentLine = readLine(is);
        while (currentLine != null) {
            result.add(currentLine);
            currentLine = readLine(is);
        }
        // Returns null rather than an empty array when nothing was read. Because readLine returns
        // null for an empty line, a blank line ends reading just like the end of the stream.
        if (result.size() > 0) {
            String[] array = new String[result.size()];
            for (int i = 0; i < result.size(); i++) {
                array[i] = (String) result.get(i);
            }
            return array;
        }
        return null;
    }

    public static float lerp(float start, float end, float amount) {
        // Not clamped: lerp(10, 20, 1.5) is 25.
        return (end - start) * amount + start;
    }

    public static int randomInt(int min, int max) {
        // The result lies in min to max-1: randomInt(0, 3) gives 0, 1 or 2.
        int result = (int) Math.floor(min + (max - min) * Math.random());
        result = result > max - 1 ? max - 1 : (result < min ? min : result);
        return result;
    }

    public static int setMaskedBits(int value, int bits, int mask) {
        // Clears the mask bits, then ORs in bits; bits outside the mask are set too. Value 0b1111
        // with mask 0b0011 and bits 0b0001 gives 0b1101.
        return value & (~mask) | bits;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Bitmap loadBitmap(int resourceId) {
        // load only as 565, we dont need alpha or more than 6 bits for green
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Requires setAppContext to have been called.
        InputStream is = appContext.getResources().openRawResource(resourceId);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
        try {
            is.close();
        } catch (IOException e) {
            // the bitmap is already decoded
        }

        return bmp;
    }

    private static String readLine(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int current = is.read();
        // Reads one byte at a time up to '\n' or end of stream; the '\n' is consumed and dropped.
        while (current != -1 && current != '\n') {
            buffer.write(current);
            current = is.read();
        }
        // The bytes are decoded with the platform default charset.
        String result = new String(buffer.toByteArray());
        // Cuts from the last '\r' onward, so a CRLF line "abc\r" becomes "abc".
        if (result.length() > 0 && result.lastIndexOf('\r') != -1) {
            result = result.substring(0, result.lastIndexOf('\r'));
        }

        // An empty line and the end of the stream both give null.
        return result.length() > 0 ? result : null;
    }

    public static void clearActivity(Activity activity) {
        // Only the same instance is cleared, so a late teardown of an older activity does not
        // erase a newer one.
        if (Utils.activity != null && Utils.activity == activity) {
            Utils.activity = null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Stays false when context is null or there is no active network.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                result = netInfo.isAvailable();
            }
        }
        return result;

    }

    public static float lerpClamped(float start, float end, float amount) {
        // amount is clamped first: lerpClamped(10, 20, 1.5) is 20.
        if (amount > 1)
            amount = 1;
        else if (amount < 0)
            amount = 0;
        return (end - start) * amount + start;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int encodeValue(int value) {
        // XOR with a fixed constant. decodeValue applies the same constant, so
        // decodeValue(encodeValue(v)) equals v.
        return value ^ 0x12f5b13;
    }

    /** 取消当前提示. */
    public static void clearMessage() {
        handler.removeMessages(999);
        if (toast != null)
            toast.cancel();
    }

    public static void showToast(String text) {
        // Cancelling the previous toast and its pending message keeps at most one of each. A new
        // FadeToast is then built on appContext, and message 999 is posted to ToastHandler 100 ms
        // later.
        handler.removeMessages(999);
        if (toast != null)
            toast.cancel();
        toast = new FadeToast(appContext);
        toast.showText(text);
        Message msg = handler.obtainMessage(999);
        handler.sendMessageDelayed(msg, 100);
    }

    public static boolean highByteAtLeast(int value, int target) {
        // There is no shift: the mask keeps bits 8 to 15 in place, so target must be scaled by
        // 256. Value 0x0312 gives 0x0300, which is 768.
        return ((value & 0xff00) >= target);
    }

    public static float applyEasing(float t, float type, float powerHint) {
        float c = t;
        // t outside (0, 1) is clamped to 0 or 1 before type is looked at; an unknown type gives 0.
        if (t <= 0f) {
            c = 0f;
        } else if (t >= 1f) {
            c = 1f;
        } else if (type == 0f) {
            c = t;
        } else if (type == 1f) {
            // Type 1 is a cubic ease-out, 1 + (t-1)^3. --t lowers t before it is used: t = 0.5
            // gives 1 - 0.125 = 0.875.
            c = 1f + --t * t * t;
        } else if (type == 7f) {
            // Type 7 rises from 0 to 1 over the first half and falls after it: t = 0.75 gives 0.5.
            if (t <= 0.5f) {
                c = t * 2f;
            } else {
                t -= 0.5f;
                c = 1f - t * 2f;
            }
        } else if (type == 5f) {
            if (t <= 0f) {
                c = 0f;
            } else if (t >= 1f) {
                c = 1f;
            } else {
                if (powerHint <= 0) {
                    // Type 5 overshoots past 1 before settling; a powerHint of 0 or less uses
                    // 1.70158. t = 0.5 gives about 1.088.
                    powerHint = 1.70158f;
                }

                t = t - 1;
                c = 1 + t * t * ((1 + powerHint) * t + powerHint);
            }
        } else if (type == 3f) {
            if (t <= 0) {
                c = 0f;
            } else if (t >= 1) {
                c = 1f;
            } else {
                // Type 3 multiplies the circular term 1 - sqrt(1-(t-1)^2), which shrinks to 0 at t
                // = 1, by a sine of period 0.5 shifted by 0.125, so c wobbles around 1 with a
                // shrinking swing. t = 0.5 gives 1 - 0.134 = 0.866.
                c = (float) (1f + 1.0 * 1
                        * (1 - Math.sqrt(1 - (t - 1) * (t - 1)))
                        * Math.sin((t - (0.25f / 2)) * 2 * Math.PI / 0.5f));
            }
        } else {
            c = 0f;
        }

        return c;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int decodeValue(int value) {
        return value ^ 0x12f5b13;
    }

    public static boolean anyBitSet(int value, int bits) {
        // Only the low 8 bits of value are tested, so anyBitSet(0x100, 0x100) is false.
        return (((value & 0xFF) & bits) != 0);
    }

    public static int clearMaskedBits(int value, int mask) {
        return value & (~mask);
    }

    public static void vibrateDevice() {
        // Needs setActivity; vibrates for 200 ms.
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(200);
    }

    public static boolean isBelowApi14() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Logs the SDK level on every call.
        Log.v("Android Version", Integer.toString(currentapiVersion));
        if (currentapiVersion < 14) {
            return true;
        } else {
            return false;
        }
    }

    public static String getGameDirectory() {
        // Cached after the first call. This includes the empty string returned when storage is not
        // mounted, so later calls keep returning it.
        if (gameDirectory == null) {
            String state = Environment.getExternalStorageState();

            // The mounted path ends with "/speed/", so callers can append file names directly.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                gameDirectory = new StringBuilder()
                        .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/speed/")
                        .toString();
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                gameDirectory = "";
            }
        }
        return gameDirectory;
    }
}
