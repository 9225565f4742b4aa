/*
 * Shows a photo that could not be recognized and lets the user send it to the server, go back to
 * retake it, or search for the wine by name. The photo is read from a fixed file on external
 * storage. The user arrives as JSON in the "usr" extra, which supplies the credentials for the
 * upload and is passed back unchanged when returning to the capture screen.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.PostsComunicator;
import al.eng.model.ModelWine;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.io.File;

public class UnrecognizedActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout searchLayout;
	private String path;
	private RelativeLayout sendingLayout;
	private TextView sendBtn;
	private TextView cancelBtn;

	private File photoFile;
	private PostsComunicator postsComunicator;
	private User userPassed;
	private String userPassedStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unrecognized);
		Gson gson = new Gson();
		userPassedStr = getIntent().getStringExtra("usr");
		userPassed = gson.fromJson(userPassedStr, User.class);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_unrecognize_act);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		path = Environment.getExternalStorageDirectory().toString()
				+ "/WineOOx/" + "TempFileTicket.jpg";
		photoFile = new File(path);
		if (!photoFile.exists()) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.file_not_found), Toast.LENGTH_SHORT)
					.show();
			// finish() does not end onCreate, so the view setup below still runs before the
			// activity closes.
			finish();
		}
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchLayout.setOnClickListener(this);
		sendingLayout = (RelativeLayout) findViewById(R.id.relative_sending_unrecognized);
		sendBtn = (TextView) findViewById(R.id.send_image);
		cancelBtn = (TextView) findViewById(R.id.cancel_send_image);

		sendBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		postsComunicator = new PostsComunicator(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
		}
		// Returns true for every item, so no item reaches the base class.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchLayout:
			startSearchActivity();
			break;
		case R.id.send_image:
			showHideViews(sendingLayout, null);

			// The post carries wine id 0 and a null name because no wine is known yet.
			ModelWine wineToSendModel = new ModelWine();

			wineToSendModel.setWineId(0);
			wineToSendModel.setWineName(null);

			postsComunicator.addPost(userPassed, wineToSendModel,
					userPassed.getToken(),
					userPassed.getSession_name() + "="
							+ userPassed.getSessionId(), photoFile, "NaN",
					"recognize", 0, null);
			// The send button is disabled once the upload starts, so a second tap cannot post the
			// photo again.
			sendBtn.setClickable(false);
			sendBtn.setText(getString(R.string.sending_image));

			break;
		case R.id.cancel_send_image:

			// Cancels any running upload and returns to the capture screen with the same user
			// JSON.
			postsComunicator.cancel();
			Intent i = new Intent(this, CapturePhotoActivity.class);
			i.putExtra("usr", userPassedStr);
			startActivityForResult(i, 1);
			finish();
			break;
		}
	}

	private void startSearchActivity() {
		Intent mIntent = SearchWineActivity.newIntent(UnrecognizedActivity.this);
		// The search layout is the shared element, animated into the search screen through its
		// toolbar transition name.
		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeSceneTransitionAnimation(this, searchLayout,
						SearchWineActivity.TOOLBAR_TRANSITION);
		ActivityCompat.startActivity(UnrecognizedActivity.this, mIntent,
				options.toBundle());
	}
}
