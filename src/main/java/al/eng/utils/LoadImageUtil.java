/*
 * Wraps the process-wide Universal-Image-Loader singleton and configures it only if it is not yet
 * initialised. Each instance builds its own DisplayImageOptions from the mode. A load reports
 * start, completion and failure to an optional progress view and to a LoadImageListener that can
 * be set at any time. When there is no usable URL, loadBitmapToImageViewOrText draws a letter
 * avatar locally instead.
 */
package al.eng.utils;

import al.eng.interfaces.LoadImageListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.wineoox.R;

/**
 * Loads images through Universal-Image-Loader. The mode picks the placeholder and options:
 * MY_PROFILE_FRAGMENT (the profile grids), WINE_PHOTO (full wine photos), PROFILE_PHOTO (profile
 * and cover pictures); the default shows the app logo.
 */
public class LoadImageUtil {

    /**
     * Any other value, including the 0 used by the one-argument constructor, gives the logo
     * placeholder.
     */
    public static final int MY_PROFILE_FRAGMENT = 104;
    public static final int WINE_PHOTO = 105;
    public static final int PROFILE_PHOTO = 107;

    private static final int FADE_IN_MS = 300;
    private static final int AVATAR_SIZE_DP = 96;
    /**
     * Avatar backgrounds, chosen by the hash of the name.
     */
    private static final int[] AVATAR_COLORS = {
            0xFF8E1B3A, 0xFF5D4037, 0xFF455A64, 0xFF6A1B9A, 0xFF2E7D32, 0xFFC62828, 0xFF00838F, 0xFFEF6C00};

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    /**
     * Read when a load finishes, so the listener set at that moment gets the result.
     */
    private LoadImageListener loadImageListener;

    public LoadImageUtil(Context context) {
        this(context, 0);
    }

    public LoadImageUtil(Context context, int mode) {
        imageLoader = ImageLoader.getInstance();
        // Only the first instance configures the singleton; later instances reuse that
        // configuration, which holds the application context. One size per URI is kept in memory,
        // and the newest requests load first (LIFO).
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build());
        }
        options = optionsFor(mode);
    }

    private static DisplayImageOptions optionsFor(int mode) {
        int placeholder;
        switch (mode) {
            case MY_PROFILE_FRAGMENT:
            // Falls through, so both modes share the wine placeholder.
            case WINE_PHOTO:
                placeholder = R.drawable.placeholder_wine;
                break;
            case PROFILE_PHOTO:
                placeholder = R.drawable.placeholder_profile;
                break;
            default:
                placeholder = R.drawable.placeholder_logo;
                break;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        if (mode == WINE_PHOTO) {
            // Wine photos are decoded to the view's exact size in RGB_565, two bytes per pixel
            // with no alpha. The other modes clear the view before loading and fade the image in
            // over 300ms.
            builder.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565);
        } else {
            builder.resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(FADE_IN_MS));
        }
        return builder.build();
    }

    public void setLoadImageListener(LoadImageListener listener) {
        this.loadImageListener = listener;
    }

    public void loadBitmapToImageView(ImageView imageView, String url) {
        loadBitmapToImageView(imageView, url, null);
    }

    /** Shows progress, when given, while the image loads. */
    public void loadBitmapToImageView(ImageView imageView, String url, final View progress) {
        if (imageView == null) return;
        imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progress != null) progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progress != null) progress.setVisibility(View.GONE);
                // The listener field is read at callback time, not when the load starts.
                if (loadImageListener != null) loadImageListener.onImageLoaded(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progress != null) progress.setVisibility(View.GONE);
                if (loadImageListener != null) {
                    loadImageListener.onImageLoadingFailed(imageUri, view,
                            failReason == null ? null : String.valueOf(failReason.getType()));
                }
            }
        });
    }

    /** With no url, shows the first letter of name on a coloured circle instead of a picture. */
    public void loadBitmapToImageViewOrText(ImageView imageView, String url, String name, Resources res) {
        if (imageView == null) return;
        // A blank URL and the literal text "null" both count as no image.
        if (url != null && !url.trim().isEmpty() && !url.equals("null")) {
            loadBitmapToImageView(imageView, url);
            return;
        }
        // Cancels any pending load for this view, so a late image cannot replace the avatar.
        imageLoader.cancelDisplayTask(imageView);
        imageView.setImageBitmap(letterAvatar(imageView, name, res));
    }

    private static Bitmap letterAvatar(ImageView imageView, String name, Resources res) {
        int size = Math.max(imageView.getWidth(), imageView.getHeight());
        // Before layout both sizes are 0, so 96dp is used; for example, density 3 gives 288px.
        if (size <= 0) size = Math.round(AVATAR_SIZE_DP * res.getDisplayMetrics().density);
        String trimmed = name == null ? "" : name.trim();
        // Takes the first code point, so a character outside the BMP stays whole; an empty name
        // shows "?".
        String letter = trimmed.isEmpty() ? "?" : trimmed.substring(0, trimmed.offsetByCodePoints(0, 1)).toUpperCase();

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Masking the sign bit keeps the index non-negative. The same name always gets the same
        // colour, and an empty name (hash 0) gets the first.
        circle.setColor(AVATAR_COLORS[(trimmed.hashCode() & 0x7fffffff) % AVATAR_COLORS.length]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextSize(size * 0.5f);
        text.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        text.getTextBounds(letter, 0, letter.length(), bounds);
        // Text is drawn from its baseline; subtracting the bounds' exactCenterY, which is negative
        // above the baseline, centres the glyph vertically.
        canvas.drawText(letter, size / 2f, size / 2f - bounds.exactCenterY(), text);
        return bitmap;
    }
}
