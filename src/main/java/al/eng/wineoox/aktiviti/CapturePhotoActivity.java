/*
 * Starts the camera on first creation, writing the picture to a fixed file on external storage,
 * then shows a reduced preview and posts the picture as Base64 JSON to the recognition endpoint.
 * The reply's wine id decides which activity opens next, and the user JSON received in "usr" is
 * passed on unchanged. This activity finishes after any reply it handles, and also when the camera
 * is cancelled.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.CallbackResponseValidator;
import al.eng.model.User;
import al.eng.utils.BaseActivity;
import al.eng.utils.Functions;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.wineoox.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Photographs a wine label and asks the server to recognise it. A match opens the wine's profile,
 * which posts the photo; no match opens UnrecognizedActivity, which reads the same file.
 */
public class CapturePhotoActivity extends BaseActivity {

    /**
     * Lets onActivityResult ignore results from requests it did not start.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private String userPassedStr;
    private User userPassed;
    private File photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_photo);

        userPassedStr = getIntent().getStringExtra("usr");
        // userPassed supplies the session cookie and token for the request; the raw string is kept
        // to forward as "usr".
        userPassed = new Gson().fromJson(userPassedStr, User.class);

        // The same path UnrecognizedActivity reads.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/WineOOx/");
        // The camera cannot write to a folder that does not exist, so it is created first.
        folder.mkdirs();
        photoFile = new File(folder, "TempFileTicket.jpg");

        // Skipped after recreation, such as a rotation, so the camera is not launched a second
        // time.
        if (savedInstanceState == null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to photoFile instead of returning
            // a thumbnail in data.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            // A cancelled or failed capture closes the screen without contacting the server.
            finish();
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so 1/16 of the pixels, which is enough for
        // the preview.
        options.inSampleSize = 4;
        ((ImageView) findViewById(R.id.iv_photo_capture_photo)).setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath(), options));
        recognizeWine();
    }

    private void recognizeWine() {

        String URL = "https://app-server.example/api/v1/recognize";

        JSONObject objReq = new JSONObject();
        try {
            JSONObject imageFileJObj = new JSONObject();
            // The Base64 image goes under imagefile.file, with the file's name beside it.
            imageFileJObj.putOpt("file", Functions.getPhotoFileBase64(photoFile, 600));
            imageFileJObj.putOpt("filename", photoFile.getName());
            objReq.putOpt("imagefile", imageFileJObj);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jobj, AjaxStatus status) {

                    // The reply is handled only when the validator returns false.
                    if (!CallbackResponseValidator.check(CapturePhotoActivity.this, status.getCode())) {
                        if (status.getCode() == 200) {
                            // optInt gives 0 when wineid is missing, so a reply without an id is
                            // treated as unrecognised.
                            int wineId = jobj.optInt("wineid");
                            Intent i;
                            if (wineId > 0) {
                                i = new Intent(CapturePhotoActivity.this, ActivityWineProfile.class);
                                i.putExtra("wineId", wineId);
                                // The profile screen gets the path of the same photo file.
                                i.putExtra("CAPTURE_PHOTO_PATH", photoFile.getPath());
                            } else {
                                i = new Intent(CapturePhotoActivity.this, UnrecognizedActivity.class);
                            }
                            i.putExtra("usr", userPassedStr);
                            startActivity(i);
                        } else {
                            Toast.makeText(getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Runs for both the 200 and the error case, so this screen never stays
                        // open after a handled reply.
                        finish();
                    }
                }
            };

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The session travels as a cookie named by the server, plus the CSRF token header.
            headers.put("Cookie", userPassed.getSession_name() + "=" + userPassed.getSessionId());
            headers.put("X-CSRF-Token", userPassed.getToken());
            cb.headers(headers);

            // AQuery shows the recognising view while the post runs.
            new AQuery(this).progress(R.id.relative_recognizing_capture_photo).post(URL, objReq, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
