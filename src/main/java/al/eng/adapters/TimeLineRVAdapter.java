/*
 * Binds a LinkedList of timeline posts into RecyclerView rows and handles taps on each row's views
 * through the OnClickRecycleView callback. onBindViewHolder fills each row from the post at its
 * position: the title, the post type, the like and comment button states, the price and the
 * average rating. It starts image loads through one LoadImageUtil and may play an entry animation.
 * onClickItem either opens the user, wine or comment screen with extras, or flips the like state
 * locally, sends it through PostsComunicator and calls notifyItemChanged so the row is bound
 * again. The adapter keeps the caller's list by reference, so changes to the models made here also
 * show in the caller's list.
 */
package al.eng.adapters;

import al.eng.ServerComunicator.PostsComunicator;
import al.eng.adapters.viewholder.TimeLineViewHolder;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.model.TimelinePostModel;
import al.eng.model.User;
import al.eng.utils.LoadImageUtil;
import al.eng.wineoox.aktiviti.ActivityWineProfile;
import al.eng.wineoox.aktiviti.CommentActivity;
import al.eng.wineoox.aktiviti.UserActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.LinkedList;

public class TimeLineRVAdapter extends RecyclerView.Adapter<TimeLineViewHolder> implements OnClickRecycleView{
	private LinkedList<TimelinePostModel> timelineList;
	private LoadImageUtil mLoadImageUtil;
	private String userPassedStr;
	public static SparseArray<Bitmap> photoCache= new SparseArray<Bitmap>(1);
	/**
	 * Parsed from userPassedStr once; its token, session name and session id are what the like
	 * request sends.
	 */
	User userPassed;
	Activity act;
	/**
	 * Position and time of the last bind inside the animation branch; starting at -1 lets the
	 * first bind at position 0 count as a downward scroll.
	 */
	private int lastPosition=-1;
	private long lastBindMillis;
	
	public TimeLineRVAdapter(LinkedList<TimelinePostModel> timelineList,String userPassedStr,Activity act){
		this.timelineList=timelineList;
		this.userPassedStr=userPassedStr;
		// The raw JSON string is kept as well because it is passed unchanged as the "usr" extra to
		// UserActivity and CommentActivity.
		userPassed = new Gson().fromJson(userPassedStr, User.class);
		this.act=act;
		
		// One LoadImageUtil serves every row of this adapter.
		if(mLoadImageUtil==null){
			mLoadImageUtil=new LoadImageUtil(act);
		}
	}

	@Override
	public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rowView = LayoutInflater.from(parent.getContext()) .inflate(R.layout.time_line_item, parent, false);
		// The holder is given this adapter as its OnClickRecycleView, which is how taps on the row
		// reach onClickItem with a position.
		return new TimeLineViewHolder(rowView, this);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onBindViewHolder(TimeLineViewHolder timeLineViewHolder, final int position) {
		//Set winery and wine name into Recycleview item
		    // A null winery name is set to a single space in the model itself, so neither the text
		    // nor the span start below reads null.
		    if(timelineList.get(position).getWineryName()==null){
		     timelineList.get(position).setWineryName(" ");
		    }
		 // Builds the winery, a newline, then the wine name, with the year appended after a space
		 // only when it is above zero; for example "Foo", "Bar" and 2015 give "Foo\nBar 2015".
		 SpannableString  wineryWineName = new SpannableString(timelineList.get(position).getWineryName()+"\n"+timelineList.get(position).getWineName()+
		    (timelineList.get(position).getWineYear(	)>0 ? (" "+timelineList.get(position).getWineYear()) : ""));
		    // The span starts at the end of the winery name, so only the newline, the wine name
		    // and the year are enlarged 1.2 times; in "Foo\nBar 2015" it runs from index 3 to the
		    // end.
		    wineryWineName.setSpan(new RelativeSizeSpan(1.2f), timelineList.get(position).getWineryName().length(), wineryWineName.length(),0);
		    timeLineViewHolder.wineryWineName.setText(wineryWineName);

		    //Format item type posted by user such as rated, recognized and tasted
		    String postTypeString="";
		    // Post types are matched ignoring case, and both spellings of recognize map to the
		    // same text; an unknown type leaves the text empty.
		    if(timelineList.get(position).getPostType().equalsIgnoreCase("rating")){
		     postTypeString=timeLineViewHolder.itemView.getContext().getString(R.string.has_rated);
		     // Every branch sets the visibility of userRate because rows are recycled; a row
		     // reused after a rating would otherwise keep showing stars.
		     timeLineViewHolder.userRate.setVisibility(View.VISIBLE);
		     timeLineViewHolder.userRate.setRating(timelineList.get(position).getUserRate());
		    }else if(timelineList.get(position).getPostType().equalsIgnoreCase("tastingnote")){
		     timeLineViewHolder.userRate.setVisibility(View.GONE);
		     postTypeString=timeLineViewHolder.itemView.getContext().getString(R.string.has_tasting_notes);
		    }else if(timelineList.get(position).getPostType().equalsIgnoreCase("recognize") || timelineList.get(position).getPostType().equalsIgnoreCase("recognise")){
		     timeLineViewHolder.userRate.setVisibility(View.GONE);
		     postTypeString=timeLineViewHolder.itemView.getContext().getString(R.string.has_recognized);
		    }else{
		     timeLineViewHolder.userRate.setVisibility(View.GONE);
		    }
		    //Set post type text
		    SpannableString postType = new SpannableString(Html.fromHtml(postTypeString));
		    postType.setSpan(new ForegroundColorSpan(timeLineViewHolder.commentDescr.getContext().getResources().getColor(R.color.my_profile_text_color)), 0, postTypeString.length(),0);
		    timeLineViewHolder.commentDescr.setText(postType);

		    //Set post time
		    timeLineViewHolder.postTime.setText(timelineList.get(position).getPostTime());

		    //Set user Name under user Image
		    timeLineViewHolder.userNameDescr.setText(timelineList.get(position).getFirstname()+" "+timelineList.get(position).getLastname());

		    //Loading wine image and display in the item
		    mLoadImageUtil.loadBitmapToImageView(timeLineViewHolder.wineImg,timelineList.get(position).getWinePhotoUrl(),timeLineViewHolder.wineImageProgressBar);
		    //Loading user profile picture
		    mLoadImageUtil.loadBitmapToImageView(timeLineViewHolder.userImg, timelineList.get(position).getFriendPhotoUrl());
		    //Show nr. of likes
		    if(timelineList.get(position).getPostNrLikes()>0){
		      // A count of exactly 1 uses the singular string and any higher count the plural; a
		      // count of zero or less hides the text.
		      timeLineViewHolder.likeTxt.setVisibility(View.VISIBLE);
		      if(timelineList.get(position).getPostNrLikes()==1){
		       timeLineViewHolder.likeTxt.setText(timelineList.get(position).getPostNrLikes()+" "+timeLineViewHolder.likeTxt.getResources().getString(R.string.like));
		      }else{
		       timeLineViewHolder.likeTxt.setText(timelineList.get(position).getPostNrLikes()+" "+timeLineViewHolder.likeTxt.getResources().getString(R.string.likes));
		      }
		      
		    }
		    else{
		      timeLineViewHolder.likeTxt.setVisibility(View.GONE);
		    }
		    
		    //Check if user liked and set like button
		    if(timelineList.get(position).isPostLiked()){
		      // Liked posts get the "liked" label with the unselector icon and colour, and others
		      // get the selector pair; both branches set all three properties so a recycled row
		      // shows no stale state.
		      timeLineViewHolder.likeBtn.setText(R.string.liked);
		      timeLineViewHolder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timeline_compound_like_unselector, 0, 0, 0);
		      timeLineViewHolder.likeBtn.setTextColor(timeLineViewHolder.likeBtn.getResources().getColor(R.color.timeline_text_unselector));
		    }
		    else{
		      timeLineViewHolder.likeBtn.setText(R.string.like);
		      timeLineViewHolder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timeline_compound_like_selector, 0, 0, 0);
		      timeLineViewHolder.likeBtn.setTextColor(timeLineViewHolder.likeBtn.getResources().getColor(R.color.timeline_text_selector));
		    }
		    
		    //Check if user commented and set comment button
		    if(timelineList.get(position).isPostCommented()){
		     timeLineViewHolder.commentBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timeline_compound_comment_unselector, 0, 0, 0);
		     timeLineViewHolder.commentBtn.setTextColor(timeLineViewHolder.likeBtn.getResources().getColor(R.color.timeline_text_unselector));
		    }else{
		     timeLineViewHolder.commentBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timeline_compound_comment_selector, 0, 0, 0);
		     timeLineViewHolder.commentBtn.setTextColor(timeLineViewHolder.likeBtn.getResources().getColor(R.color.timeline_text_selector));
		    }
		    
		    //Set Price of bottle
		    if(timelineList.get(position).getPrice()>0){
		      // A positive price is shown right after the euro sign, while zero or a negative
		      // price shows the euro sign, a space and 0.
		      timeLineViewHolder.buyBtn.setText("\u20AC"+timelineList.get(position).getPrice());
		    }else{
		      timeLineViewHolder.buyBtn.setText("\u20AC"+" 0");
		    }
		    //Set average rating
		    
		    if(timelineList.get(position).getAverageRating()>0){
		      timeLineViewHolder.ratingTxt.setText(timelineList.get(position).getAverageRating()+"");
		    }else{
		      // An average rating of zero or less is shown as 5.
		      timeLineViewHolder.ratingTxt.setText(5+"");
		    }
		    
		    //Load Animation on screen
		    
		    //Animate only short lists, and only when scrolling down
      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getItemCount() < 60){ //Check for android version
        // The animation runs only on KitKat or later and only while the list holds fewer than 60
        // posts.
        long nowMillis=System.currentTimeMillis();
    
         // The row animates only when its position is past the last bound one and more than 1000
         // ms have passed since that bind; for example, binding 4 within 200 ms of binding 3 plays
         // no animation, and scrolling back up never does.
         if(position > lastPosition && nowMillis- lastBindMillis >1000){
          
             //Code for load animation
             Animation animation = AnimationUtils.loadAnimation(timeLineViewHolder.wineImg.getContext(), R.anim.up_from_bottom);
             timeLineViewHolder.itemView.startAnimation(animation);
         }
        // These are updated on every bind in this branch, even when nothing animates, so steady
        // scrolling keeps resetting the timer and no animation plays until a pause longer than one
        // second.
        lastPosition = position;
        lastBindMillis=nowMillis;
    
      }
	}
	@Override
	public int getItemCount() {
		return timelineList.size();
	}

	@Override
	public void onClickItem(View v, int position) {
		// A tap is dispatched on the id of the view that was tapped; the user picture and the user
		// name both open the same profile screen.
		switch(v.getId()){
		case R.id.userImg:
		case R.id.userNameDescr:
			Intent intent=new Intent(v.getContext(), UserActivity.class);
			Bundle bnd=new Bundle();
			bnd.putString("usr",userPassedStr );
			// The user id is sent as a String under "user_x_id", next to the raw user JSON under
			// "usr".
			bnd.putString("user_x_id", timelineList.get(position).getUserId()+"");
			intent.putExtras(bnd);
			v.getContext().startActivity(intent);
			break;
		case R.id.wineImg:
			Intent i=new Intent(v.getContext(),ActivityWineProfile.class);
			i.putExtra("wineId", timelineList.get(position).getWineId());
			v.getContext().startActivity(i);
			break;
		case R.id.likeBtn:
			// The same likePost call is sent whether the post is being liked or unliked; only the
			// local flag and the ±1 change to the count differ. The count changes right away,
			// without waiting for the server.
			if(timelineList.get(position).isPostLiked()){
				timelineList.get(position).setPostLiked(false);
				//Send like toggle to server
				new PostsComunicator(v.getContext()).likePost(timelineList.get(position).getPostid(), userPassed.getToken(), userPassed.getSession_name() +"="+ userPassed.getSessionId());
				//Set nr of likes
				timelineList.get(position).setPostNrLikes(timelineList.get(position).getPostNrLikes()-1);
				// Binding the row again refreshes the label, icon, colour and like count from the
				// updated model.
				notifyItemChanged(position);
			}else{
				timelineList.get(position).setPostLiked(true);
				//Send like toggle to server
				new PostsComunicator(v.getContext()).likePost(timelineList.get(position).getPostid(), userPassed.getToken(), userPassed.getSession_name()+"="+ userPassed.getSessionId());
				//Set nr of likes
				timelineList.get(position).setPostNrLikes(timelineList.get(position).getPostNrLikes()+1);
				notifyItemChanged(position);
			}
			break;
		case R.id.commentBtn:
			Bundle bndC=new Bundle();
	     	// CommentActivity receives the post id as an int and the user as the raw JSON string.
	     	bndC.putInt("postId", timelineList.get(position).getPostid());
	     	bndC.putString("usr", userPassedStr);
            Intent iC=new Intent(v.getContext(),CommentActivity.class);
            iC.putExtras(bndC);
            v.getContext().startActivity(iC);
			break;
		case R.id.buyBtn:
			// The buy button only shows a toast.
			Toast.makeText(v.getContext(), v.getResources().getString(R.string.soon_avelable), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
