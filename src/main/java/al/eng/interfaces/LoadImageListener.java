/*
 * Reports an image load: the URI and target view, with the bitmap on success or a reason string on
 * failure.
 */
package al.eng.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface LoadImageListener {

    void onImageLoaded(String imageUri, View view, Bitmap loadedImage);

    void onImageLoadingFailed(String imageUri, View view, String failReason);
}
