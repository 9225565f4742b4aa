/*
 * Static helpers that do not share mutable state. They map server file paths to URLs, encode
 * photos as Base64 JPEG, format event times relative to now, set visibility, alpha and typeface on
 * views, and map award and wine type ids to resources. The class cannot be instantiated.
 */
package al.eng.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wineoox.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

public final class Functions {

    /**
     * The other URLs are built by appending to this one, so it has no trailing slash.
     */
    public static final String SERVER_URL = "http://server.example";
    /** Where the server keeps the files it names with Drupal's "public://" scheme. */
    public static final String SERVER_FILES_URL = SERVER_URL + "/sites/default/files/";

    /**
     * Stripped from paths by getIMGPathInHTTPProtocol before they are appended to
     * SERVER_FILES_URL.
     */
    private static final String PUBLIC_SCHEME = "public://";
    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 85;

    /**
     * Index i holds award i+1, so the array length (16) bounds the ids that
     * decideWhichAwardShouldBeLoaded accepts.
     */
    private static final int[] AWARDS = {
            R.drawable.award_1, R.drawable.award_2, R.drawable.award_3, R.drawable.award_4,
            R.drawable.award_5, R.drawable.award_6, R.drawable.award_7, R.drawable.award_8,
            R.drawable.award_9, R.drawable.award_10, R.drawable.award_11, R.drawable.award_12,
            R.drawable.award_13, R.drawable.award_14, R.drawable.award_15, R.drawable.award_16};

    private Functions() {
    }

    /**
     * "public://a/b.jpg" becomes SERVER_FILES_URL + "a/b.jpg", "/x/y.jpg" SERVER_URL + "/x/y.jpg",
     * and a relative path is taken as relative to SERVER_FILES_URL. Any other URI (http, https,
     * drawable, file...) is returned as is, and so are null and "".
     */
    public static String getIMGPathInHTTPProtocol(String path) {
        if (path == null || path.isEmpty()) return path;
        if (path.startsWith(PUBLIC_SCHEME)) return SERVER_FILES_URL + path.substring(PUBLIC_SCHEME.length());
        if (path.contains("://")) return path;
        // For example, "img/a.jpg" becomes SERVER_FILES_URL + "img/a.jpg".
        return path.startsWith("/") ? SERVER_URL + path : SERVER_FILES_URL + path;
    }

    /**
     * Decodes the image, turns it upright by its EXIF orientation, scales it so that its longer
     * side is at most maxSidePx and returns it as JPEG in Base64 (no line breaks); null on failure.
     */
    public static String getPhotoFileBase64(File file, int maxSidePx) {
        try {
            // Everything runs inside the try, so any failure, including bad input, ends as null.
            if (file == null || !file.isFile() || maxSidePx <= 0) return null;
            String path = file.getAbsolutePath();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // A bounds-only decode reads the dimensions without allocating pixels.
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // The sample size doubles while another halving would still leave the longer side at
            // least maxSidePx, so the coarse decode never falls below the target. For example,
            // with 4000x3000 and a maximum of 1024: 4000/2 = 2000 ≥ 1024 gives 2, and 4000/4 =
            // 1000 < 1024 stops there, so the decode is about 2000x1500.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= maxSidePx) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) return null;

            Matrix matrix = new Matrix();
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Fine scaling after the power-of-two subsampling. Continuing the example, the scale
            // is 1024/2000 = 0.512, which gives 1024x768.
            if (longer > maxSidePx) {
                float scale = maxSidePx / (float) longer;
                matrix.postScale(scale, scale);
            }
            int degrees = exifRotation(path);
            // Rotating by a multiple of 90 only swaps the sides, so the longer side stays within
            // maxSidePx.
            if (degrees != 0) matrix.postRotate(degrees);
            // The extra bitmap copy is made only when scaling or rotation is needed.
            if (!matrix.isIdentity()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) return null;
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught too, so images too large to decode also give null.
            return null;
        }
    }

    /**
     * Maps the EXIF orientation to a rotation in degrees. Flipped orientations, a missing tag and
     * unreadable files all give 0.
     */
    private static int exifRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Either view may be null and is then skipped.
     */
    public static void setViewGoneAndVisible(View gone, View visible) {
        if (gone != null) gone.setVisibility(View.GONE);
        if (visible != null) visible.setVisibility(View.VISIBLE);
    }

    public static void setAlpha(View view, float alpha) {
        if (view != null) view.setAlpha(alpha);
    }

    /**
     * Recurses depth-first; containers themselves are left alone and only TextView leaves,
     * including their subclasses, get the typeface.
     */
    public static void setFontForAllViewsInHierarchy(View root, Typeface typeface) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFontForAllViewsInHierarchy(group.getChildAt(i), typeface);
            }
        } else if (root instanceof TextView) {
            ((TextView) root).setTypeface(typeface);
        }
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The server sends times as Unix seconds, so time.getTime() is read as seconds. A value too
     * large to be seconds (after the year 5000) is taken as milliseconds. Within a week the text is
     * relative ("5 minutes ago"); older events show their date.
     */
    public static String getTimeOfEventFromNow(Timestamp time, Context context) {
        if (time == null || context == null) return "";
        long seconds = time.getTime();
        if (seconds > 100000000000L) seconds /= 1000;
        // A time in the future gives a negative ago and so shows "just now".
        long ago = System.currentTimeMillis() / 1000 - seconds;
        Resources res = context.getResources();
        if (ago < 60) return res.getString(R.string.time_just_now);
        // For example, ago = 7500 passes the minutes test and gives 7500/3600 = 2 hours.
        if (ago < 3600) return quantity(res, R.plurals.time_minutes_ago, ago / 60);
        if (ago < 86400) return quantity(res, R.plurals.time_hours_ago, ago / 3600);
        if (ago < 7 * 86400) return quantity(res, R.plurals.time_days_ago, ago / 86400);
        // Events a week old or more show a medium date in the configuration locale.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, res.getConfiguration().locale)
                .format(new Date(seconds * 1000));
    }

    private static String quantity(Resources res, int pluralsId, long n) {
        // The count is passed twice: once to choose the plural form, once as the format argument.
        return res.getQuantityString(pluralsId, (int) n, (int) n);
    }

    /** Server text may hold HTML tags and entities: returns the plain text, "" for null. */
    public static String getStringFromServer(String text) {
        if (text == null) return "";
        // trim drops the surrounding whitespace, such as line breaks left by block tags.
        return Html.fromHtml(text).toString().trim();
    }

    /** A UIL URI of the award's drawable; ids outside 1..16 give the last one. */
    public static String decideWhichAwardShouldBeLoaded(int awardId) {
        // For example, id 3 gives index 2 (award_3), while 0 or 17 gives index 15.
        int index = awardId >= 1 && awardId <= AWARDS.length ? awardId - 1 : AWARDS.length - 1;
        return "drawable://" + AWARDS[index];
    }

    /** Wine type term ids, as ActivityWineProfile maps them. */
    public static String decideWhichWineTypeStringShouldBeSet(int tid, Resources res) {
        // Any id not listed falls through to "other".
        switch (tid) {
            case 11:
                return res.getString(R.string.wine_type_white);
            case 12:
                return res.getString(R.string.wine_type_red);
            case 26:
                return res.getString(R.string.wine_type_rose);
            case 27:
                return res.getString(R.string.wine_type_sparkling);
            case 28:
                return res.getString(R.string.wine_type_sweet);
            default:
                return res.getString(R.string.wine_type_other);
        }
    }

    /**
     * The same ids as the string mapping above; the two switches need to stay in step.
     */
    public static int decideWhichWineTypeImageShouldBeSet(int tid) {
        switch (tid) {
            case 11:
                return R.drawable.white_wine;
            case 12:
                return R.drawable.red_wine;
            case 26:
                return R.drawable.ic_wine_rose;
            case 27:
                return R.drawable.ic_vino_spumante;
            case 28:
                return R.drawable.ic_vino_dolce;
            default:
                return R.drawable.ic_altro;
        }
    }
}
