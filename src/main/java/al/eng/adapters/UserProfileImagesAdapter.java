/*
 * Fills a grid from an untyped list in which each entry is either a WineModel, shown by its cover
 * photo, or a User, shown by a profile picture or a text fallback. Both kinds are loaded through
 * one LoadImageUtil created on first use. Drawing the last position calls the optional
 * GetServerUserProfilePostsListener.
 */
package al.eng.adapters;

import al.eng.interfaces.GetServerUserProfilePostsListener;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.LoadImageUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.wineoox.R;

import java.util.ArrayList;

public class UserProfileImagesAdapter extends BaseAdapter {
	Context mContext;
	ArrayList dataList;
	
	GetServerUserProfilePostsListener listenerPost; 
	LoadImageUtil loadImageUtil;
	public UserProfileImagesAdapter(Context c, ArrayList dataList_) {
		this.mContext=c;
		if(dataList_ != null) {
			dataList = dataList_;
		}
		
	}
	@Override
	public int getCount() {
		return dataList.size();

	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		// This fires whenever the last cell is drawn, so each redraw of that cell calls the
		// listener again.
		if (position==getCount()-1) {
			if (listenerPost!=null) listenerPost.getServerUserProfilePosts();
		}
		
		// A recycled view is kept only when exactly one of these holds: it is a RoundedImageView,
		// or the entry is a WineModel. For example, a recycled RoundedImageView is kept for a User
		// entry but replaced by a fresh inflate for a WineModel entry.
		if (convertView==null || (convertView instanceof RoundedImageView) == (dataList.get(position) instanceof WineModel)){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridLayout = null;
			if(dataList.get(position) instanceof WineModel){
				gridLayout= inflater.inflate(R.layout.profile_wine_image_grid_view_item, parent, false);
				image=(ImageView)gridLayout.findViewById(R.id.grid_view_image);
			}
			else{
				gridLayout= inflater.inflate(R.layout.profile_user_image_grid_view_item, parent, false);
				image=(ImageView)gridLayout.findViewById(R.id.grid_view_image);
			}
		}
		else{
			// getView returns the ImageView itself, so a recycled convertView is that same
			// ImageView; one of the other kind of cell is not reused.
			image = (ImageView)convertView;
		}
		
		// Created once, on the first getView, in MY_PROFILE_FRAGMENT mode, and reused for every
		// later cell.
		if (loadImageUtil==null) {
			loadImageUtil =new LoadImageUtil(mContext,LoadImageUtil.MY_PROFILE_FRAGMENT);
		}
		
		if(dataList.get(position) instanceof WineModel){
			loadImageUtil.loadBitmapToImageView(image,((WineModel)dataList.get(position)).getCoverPhotoUrl());
		}else{
			User currentUser=(User) dataList.get(position);
			// For a User, the user name goes along with the picture URL so the loader can show
			// text in place of an image.
			loadImageUtil.loadBitmapToImageViewOrText(image,currentUser.getProfilepicture(),currentUser.getUserName(),mContext.getResources());
		}
		return image;
	}
	public void setGetUserProfilePostsListener(GetServerUserProfilePostsListener listenerPost){
		this.listenerPost = listenerPost;
	}
}
