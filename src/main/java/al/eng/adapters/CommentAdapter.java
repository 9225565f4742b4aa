/*
 * Renders a list of comments, each row holding the commenter's photo and name, the comment text
 * and how long ago it was posted. getView inflates comment_item fresh and fills each field inside
 * its own try block, so a failure in one field is printed and the rest of the row is still filled.
 * Both the photo and the name open the commenter's profile in UserActivity.
 */
package al.eng.adapters;

import al.eng.model.CommentModel;
import al.eng.utils.Functions;
import al.eng.utils.LoadImageUtil;
import al.eng.utils.RoundedImageView;
import al.eng.wineoox.aktiviti.UserActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wineoox.R;

import java.util.LinkedList;

public class CommentAdapter extends ArrayAdapter<CommentModel> 
{

	CommentModel item;
	LinkedList<CommentModel> items;
	Activity act;
	/**
	 * Passed unchanged to UserActivity under the "usr" key whenever a commenter is tapped.
	 */
	String userPassedStr;	
	
	public CommentAdapter(Activity actParent, int resource, LinkedList<CommentModel> commentItems, String userlogged) 
	{
		super(actParent, resource, commentItems);
		items = commentItems;
		act = actParent;
		userPassedStr = userlogged;
	}
	@Override	 
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		LayoutInflater vi = (LayoutInflater)act.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.comment_item, null);
		// The listener captures position, not the item, and reads the list again when clicked, so
		// it opens whichever comment sits at that index at tap time.
		View.OnClickListener friendClick = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(act, UserActivity.class);
				Bundle bnd = new Bundle();
				bnd.putString("usr", userPassedStr);
				bnd.putString("user_x_id", items.get(position).getUserid()+"");
				intent.putExtras(bnd);
				act.startActivity(intent);
			}
		};
		RoundedImageView imgvFriendPhoto = (RoundedImageView)v.findViewById(R.id.imgv_friend_image_comment);
		TextView friendName = (TextView)v.findViewById(R.id.tv_friend_name_comment);
		item = items.get(position);
		try {
			 new LoadImageUtil(act).loadBitmapToImageView(imgvFriendPhoto, Functions.getIMGPathInHTTPProtocol(item.getUserPhotoUrl()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			friendName.setText(item.getUsername());
			// The Roboto bold typeface is loaded from assets on every getView call and applied to
			// the name view.
			Functions.setFontForAllViewsInHierarchy(friendName, Typeface.createFromAsset(act.getAssets(), "fonts/" + "roboto_bold" + ".ttf"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		imgvFriendPhoto.setOnClickListener(friendClick);
		friendName.setOnClickListener(friendClick);
		TextView comment = (TextView)v.findViewById(R.id.tv_friend_comment);
		TextView timeOfComment = (TextView)v.findViewById(R.id.tv_comment_time);
		//comment
		try {
			comment.setText(item.getComment());
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		//time of the comment
		try {
			// The comment date is turned into a relative time string against the current time,
			// using the application context.
			timeOfComment.setText(Functions.getTimeOfEventFromNow(item.getCommentdate(), act.getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

}
