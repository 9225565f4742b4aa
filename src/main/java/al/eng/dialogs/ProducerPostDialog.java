/*
 * Builds and shows a material dialog for writing a producer news post with an image. The
 * constructor reads the logged-in user back from secure preferences as JSON and prefills the text
 * box. The share button is enabled only while both the image path and the text are longer than 2
 * characters. Tapping the gallery or camera icon posts the current text on the event bus, closes
 * the dialog and starts an activity for a result, so the hosting activity can receive the image.
 * The share button sends the post, using the session cookie and token of the saved user.
 */
package al.eng.dialogs;

import al.eng.ServerComunicator.ProducerCommunicator;
import al.eng.bus.BusProvider;
import al.eng.event.PostDialog;
import al.eng.model.User;
import al.eng.utils.SecurePreferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.wineoox.R;

import java.io.File;

public class ProducerPostDialog implements View.OnClickListener {


    private MaterialDialog dialog;
    /**
     * Must not be null, because its length() is read whenever the share button state is computed.
     */
    String imagePath;
    String newsText;
    String producerId;
    String producerName;

    private User userPassed;

    /**
     * Request codes passed to startActivityForResult. The activity's onActivityResult uses them to
     * tell a camera result (1888) from a gallery result (1).
     */
    public static final int CAMERA_REQUEST = 1888;
    public static int GALLERY_REQUEST = 1;
    public static String IMAGE_PATH = "imagePath";
    public static String NEWS_TEXT = "newsText";

    public ProducerPostDialog(Context mContext) {
        // The dialog is built and shown by a separate instance given four empty strings. Because
        // the image path is empty, that dialog opens with its share button disabled.
        new ProducerPostDialog(mContext, "", "", "", "");
    }

    public ProducerPostDialog(final Context mContext, String imagePath_, String newsText_, String producerId, String producerName) {
        this.imagePath = imagePath_;
        this.newsText = newsText_;
        this.producerId = producerId;
        this.producerName = producerName;

        // Reads the saved user JSON. If it is missing or empty, userPassed stays null.
        SecurePreferences pref = new SecurePreferences(mContext, "wineooxUsr", mContext.getResources().getString(R.string.shared_pref_key), true);
        String userPassedStr = pref.getString("usr");

        if (userPassedStr != null && userPassedStr.length() > 0) {
            Gson gson = new Gson();
            userPassed = gson.fromJson(userPassedStr, User.class);
        }

        dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.news)
                .customView(R.layout.dialog_producer_post, true)
                .positiveText(R.string.condividi_news)
                .negativeText(android.R.string.cancel)
                .backgroundColorRes(R.color.White)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        sendPostToServer(mContext);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                }).build();

        // Fetched once so the text watcher and the initial check below can toggle the same button.
        final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);

        // Implement the TextWatcher and listen for changes on the EditText contained in the Custom View
        EditText newsInput = (EditText) dialog.getCustomView().findViewById(R.id.newsText);
        // Set before the watcher is added, so this prefill does not pass through onTextChanged.
        newsInput.setText(newsText);
        newsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newsText = s.toString();
                // Both values need at least 3 characters. For example, "abc" with a path
                // "/a/b.jpg" enables the button, while "ab" keeps it disabled.
                if(imagePath.length() > 2 && newsText.length() > 2) {
                    positiveAction.setEnabled(true);
                } else {
                    positiveAction.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        ImageView galleryImage = (ImageView) dialog.getCustomView().findViewById(R.id.galleryImage);
        galleryImage.setOnClickListener(this);

        ImageView cameraImage = (ImageView) dialog.getCustomView().findViewById(R.id.cameraImage);
        cameraImage.setOnClickListener(this);

        dialog.show();
        // Applies the same rule once for the prefilled values, since setText ran before the
        // watcher existed.
        if(imagePath.length() > 2 && newsText.length() > 2) {
            positiveAction.setEnabled(true);
        } else {
            positiveAction.setEnabled(false);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.galleryImage) {
            // Posts the typed text before the dialog closes, so a bus subscriber can keep it while
            // the gallery is open.
            BusProvider.getInstance().post(new PostDialog(newsText));
            // Dismisses only when the dialog has not been cancelled.
            if(!dialog.isCancelled()){dialog.dismiss();}
            getImageFromGallery(v.getContext());
        } else if (v.getId() == R.id.cameraImage) {
            BusProvider.getInstance().post(new PostDialog(newsText));
            if(!dialog.isCancelled()){dialog.dismiss();}
            getImageFromCamera(v.getContext());
        }
    }

    private void getImageFromCamera(Context mContext) {
        // The context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException. The result returns under CAMERA_REQUEST.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        ((Activity) mContext).startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    /**
     * The result comes back to the calling activity under GALLERY_REQUEST.
     */
    private void getImageFromGallery(Context mContext) {
        // Lets the user pick one item from the images in external storage.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) mContext).startActivityForResult(i, GALLERY_REQUEST);
    }

    private void sendPostToServer(Context mContext) {
        ProducerCommunicator mProducerCommunicator = new ProducerCommunicator(mContext);
        // Relies on userPassed being loaded from preferences. The session cookie is name=id, and
        // the image is sent as a File built from imagePath.
        mProducerCommunicator.sendNewsPostToServer
                (userPassed.getSession_name() + "=" + userPassed.getSessionId(), userPassed.getToken(),
                        new File(imagePath), newsText, producerId, producerName);
    }

}
