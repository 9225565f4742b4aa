/*
 * Shows the comments on a post or a wine and lets the signed-in user add one. onCreate decodes the
 * user from the intent, binds a CommentAdapter to the shared listWithComments and asks
 * CommentComunicator for the comments, with this activity as its listener. gotComents fills that
 * list. onClick sends a new comment, builds a matching local CommentModel in lastComment and shows
 * a progress header. commentAdded then puts that copy at the top and restores the input, so
 * lastComment and headerView carry state from onClick to commentAdded.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.CommentComunicator;
import al.eng.adapters.CommentAdapter;
import al.eng.interfaces.GetCommentListener;
import al.eng.model.CommentModel;
import al.eng.model.User;
import al.eng.utils.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.wineoox.R;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class CommentActivity extends BaseActivity implements GetCommentListener,
		View.OnClickListener {

	LinkedList<CommentModel> listWithComments;
	CommentAdapter adapter;
	ListView listVComments;
	EditText etAddComment;
	TextView btnSubmitComment;
	User userPassed;
	/**
	 * Local copy of the comment being sent, built in onClick and inserted by commentAdded on
	 * success, so the list shows it without fetching again.
	 */
	CommentModel lastComment;
	View headerView;
	/**
	 * Stays -1000 when the intent carries neither a nonzero postId nor a nonzero wineId; comments
	 * are then neither fetched nor aimed at a real target.
	 */
	int targetId=-1000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
			
		
		etAddComment=(EditText)findViewById(R.id.et_add_comment);
		btnSubmitComment=(TextView)findViewById(R.id.btn_submit_comment);
		btnSubmitComment.setOnClickListener(this);
		// The user arrives as JSON under "usr"; a missing extras bundle throws here.
		String userJson = getIntent().getExtras().getString("usr");
		Gson g = new Gson();
		userPassed = g.fromJson(userJson, User.class);
		listVComments=(ListView)findViewById(R.id.lin_comment_holder);
		listWithComments=new LinkedList<CommentModel>();
		adapter=new CommentAdapter(this,R.layout.comment_item, listWithComments, new Gson().toJson(userPassed));
		listVComments.setAdapter(adapter);
		int postId=getIntent().getExtras().getInt("postId");
		int wineId=getIntent().getExtras().getInt("wineId");
			
			// postId wins over wineId; for example postId 12 and wineId 5 make targetId 12.
			if(postId!=0){
				targetId=postId;
				CommentComunicator commentComunicator = new CommentComunicator(CommentActivity.this);
				commentComunicator.setListener(CommentActivity.this);
				// The second argument is the session cookie in name=value form, built the same way
				// for every request.
				commentComunicator.getComments(postId, userPassed.getSession_name()+"="+ userPassed.getSessionId());
			}else if(wineId!=0){
				targetId=wineId;
				CommentComunicator commentComunicator = new CommentComunicator(CommentActivity.this);
				commentComunicator.setListener(CommentActivity.this);
				commentComunicator.getComments(wineId,  userPassed.getSession_name()+"="+ userPassed.getSessionId());
			}
	}
	@Override
	protected void onStart() {
	super.onStart();
	// Paired with activityStop in onStop so analytics sees when the screen starts and stops.
	EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	protected void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void gotComents(LinkedList<CommentModel> list) {
		// A null result leaves the current list unchanged; otherwise the list is replaced in full.
		if(list!=null){
			listWithComments.clear();
			for(int i=0;i<list.size();i++){
				listWithComments.add(list.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void commentAdded(boolean added) {
		if(added){
			listWithComments.addFirst(lastComment);
			adapter.notifyDataSetChanged();
		}
		// These run whether or not the send succeeded, so a failed send also clears the typed
		// text.
		etAddComment.setText("");
		etAddComment.setEnabled(true);
		listVComments.removeHeaderView(headerView);
	}
	@Override
	public void onClick(View v) {
		// While the field is disabled a comment is being sent, and taps send nothing.
		if(v.getId()==R.id.btn_submit_comment && etAddComment.isEnabled()){
			// Whitespace-only input counts as empty and only shows the hint; a non-empty comment
			// is sent untrimmed.
			if(etAddComment.getText().toString().trim().length()==0){
				Toast.makeText(this, getString(R.string.et_comment_hint), Toast.LENGTH_LONG).show();;
			}else{
				CommentComunicator commentComunicator = new CommentComunicator(CommentActivity.this);
				commentComunicator.setListener(CommentActivity.this);
				commentComunicator.addComment(targetId,etAddComment.getText().toString(),userPassed.getToken(),userPassed.getSession_name()+"="+ userPassed.getSessionId());
				// Disabling the field also blocks further taps until commentAdded enables it
				// again; the text is still readable for the local copy below.
				etAddComment.setEnabled(false);
				lastComment=new CommentModel();
				lastComment.setComment(etAddComment.getText().toString());
				lastComment.setUserid(userPassed.getUserId());
				lastComment.setUsername(userPassed.getUserName());
				lastComment.setUserPhotoUrl(userPassed.getProfilepicture());
				Calendar c = Calendar.getInstance(Locale.ITALY);
				lastComment.setCommentdate(new Timestamp(c.getTimeInMillis()/1000));
				 
				// header shown while the comment is being sent, removed in commentAdded
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				headerView = inflater.inflate(R.layout.search_friends_item_listview_footer, null,
						false);
				listVComments.addHeaderView(headerView);
			}
		}
	}
}
