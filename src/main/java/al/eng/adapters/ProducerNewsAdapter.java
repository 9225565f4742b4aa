/*
 * Feeds a RecyclerView of timeline posts, with a placeholder TimelinePostModel prepended as a
 * padded header at position 0, posts at positions 1 through the list's last index, and a footer
 * one slot past the end. The user arrives as a JSON string that is kept raw for forwarding to
 * other activities and is also parsed with Gson for the token and session a like needs.
 * bindTimeLineViewHolder fills each post row from its model. onClickItem routes taps on avatar,
 * name, wine image, like, comment and buy. Only the like branch changes the model, and it rebinds
 * the row afterwards.
 */
package al.eng.adapters;

import al.eng.ServerComunicator.PostsComunicator;
import al.eng.adapters.viewholder.ProducerFooterViewHolder;
import al.eng.adapters.viewholder.ProducerHeaderViewHolder;
import al.eng.adapters.viewholder.TimeLineViewHolder;
import al.eng.interfaces.OnClickRecycleView;
import al.eng.model.TimelinePostModel;
import al.eng.model.User;
import al.eng.utils.LoadImageUtil;
import al.eng.wineoox.aktiviti.ActivityWineProfile;
import al.eng.wineoox.aktiviti.CommentActivity;
import al.eng.wineoox.aktiviti.UserActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.LinkedList;

public class ProducerNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                   implements OnClickRecycleView{
    
    /**
     * The caller's own list, changed in place by the header prepend and by like toggles in
     * onClickItem.
     */
    private LinkedList<TimelinePostModel> timelineList;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * -1 keeps the footer apart from the position-based header and item types.
     */
    private static final int TYPE_FOOTER = -1;

     /**
      * Kept unparsed so it can be put unchanged into bundles under the "usr" key.
      */
     private String userPassedStr;
     /**
      * Parsed once in the constructor and read when a like is sent; a null JSON string leaves it
      * null, and a like tap then fails when it reads the token.
      */
     User userPassed;
     private LoadImageUtil mLoadImageUtil;
     
        public ProducerNewsAdapter(LinkedList<TimelinePostModel> timelineList, String userPassedStr) {
                // Prepends the placeholder before storing the list, so the caller's first post
                // appears at position 1.
                addItemHeader(0, timelineList);
                this.timelineList = timelineList;
                this.userPassedStr=userPassedStr;
                userPassed=new Gson().fromJson(userPassedStr, User.class);
        }

                // Create new views (invoked by the layout manager)
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                                        int viewType) {

                        RecyclerView.ViewHolder holder = null;

                        if (viewType == TYPE_HEADER) {
                                // create a new view
                                View rowViewH = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.producer_detail_header, parent, false);

                                holder = new ProducerHeaderViewHolder(
                                                rowViewH);

                        }  else if (viewType == TYPE_ITEM) {

                                // create a new view
                                View rowView = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.time_line_item, parent, false);

                                // The adapter itself is passed as the holder's click listener, so
                                // taps arrive in onClickItem with the row position.
                                holder = new TimeLineViewHolder(
                                                rowView,this);
                        } else if (viewType == TYPE_FOOTER) {

                                // create a new view
                                View rowViewF = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.producer_detail_footer, parent, false);

                                holder = new ProducerFooterViewHolder(
                                                rowViewF);
                        } else {
                                // An unknown view type throws instead of returning a null holder.
                                throw new RuntimeException("there is no type that matches the type "
                                                + viewType
                                                + " + make sure your using types correctly");

                        }

                        return holder;
                }

                // Replace the contents of a view (invoked by the layout manager)
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                        // - get data from your itemsData at this position
                        // - replace the contents of the view with that element
                        if (holder instanceof ProducerHeaderViewHolder) {

                                ProducerHeaderViewHolder holderH = (ProducerHeaderViewHolder) holder;
                                // Header top padding comes from the placeholder's header height,
                                // which changeHeaderHeight sets.
                                holderH.mRelativeLayout.setPadding(0, timelineList.get(position)
                                                .getmHeaderHeight(), 0, 0);

                        } else if (holder instanceof TimeLineViewHolder) {
                                // Footer holders get no binding because the footer position has no
                                // model in timelineList.
                                bindTimeLineViewHolder((TimeLineViewHolder) holder,
                                                position);
                        }

                }

                /**
                 * Fills one post row from the model at position: title, action text, time, names,
                 * images, like count, like and comment button states, price and rating.
                 */
                private void bindTimeLineViewHolder(
                                TimeLineViewHolder timeLineViewHolder, int position) {
                                
                        // The image loader is created on first bind from the row's context and
                        // then shared by all rows.
                        if (mLoadImageUtil == null) {
                            mLoadImageUtil = new LoadImageUtil(timeLineViewHolder.itemView.getContext());
                        }

            String postTypeString;
            // Builds a two-line title: winery name, a newline, then the wine name with a space and
            // the year appended only when the year is positive. A null winery or wine name becomes
            // empty text, and the year is dropped with it.
            timeLineViewHolder.wineryWineName.setText(TextUtils.concat(timelineList
                            .get(position).getWineryNameSpannable() == null ? "" : timelineList
                            .get(position).getWineryNameSpannable(), "\n", timelineList
                            .get(position).getWineNameSpannable() == null ? ""
                            : new StringBuilder()
                                            .append(timelineList.get(position)
                                                            .getWineNameSpannable())
                                            .append(timelineList.get(position).getWineYear() > 0 ? " "
                                                            + timelineList.get(position).getWineYear()
                                                            : "").toString()));
            
            // Post types compare case-insensitively, and a null type throws here. Only a rating
            // post shows the rating bar, which is set from the user's rate.
            if (timelineList.get(position).getPostType()
                            .equalsIgnoreCase("rating")) {
                    postTypeString = timeLineViewHolder.itemView
                                    .getContext().getString(R.string.has_rated);
                    timeLineViewHolder.userRate.setVisibility(View.VISIBLE);
                    timeLineViewHolder.userRate.setRating(timelineList
                                    .get(position).getUserRate());
            } else if (timelineList.get(position).getPostType()
                            .equalsIgnoreCase("tastingnote")) {
                    timeLineViewHolder.userRate.setVisibility(View.GONE);
                    postTypeString = timeLineViewHolder.itemView.getContext()
                                    .getString(R.string.has_tasting_notes);
            } else if (timelineList.get(position).getPostType()
                            .equalsIgnoreCase("recognize")
                            || timelineList.get(position).getPostType()
                                            .equalsIgnoreCase("recognise")) {
                    timeLineViewHolder.userRate.setVisibility(View.GONE);

                    postTypeString = timeLineViewHolder.itemView.getContext()
                                    .getString(R.string.has_recognized);

            } else {
                    // Any other post type shows the post body itself as the description, with the
                    // rating bar hidden.
                    postTypeString = timelineList.get(position).getPostBody();

                    timeLineViewHolder.userRate.setVisibility(View.GONE);
            }

            // Html.fromHtml renders markup in both the fixed strings and post bodies.
            timeLineViewHolder.commentDescr.setText(Html.fromHtml(postTypeString));

            timeLineViewHolder.postTime.setText(timelineList.get(position)
                            .getPostTime());

            String firstLastName = timelineList.get(position).getFirstname() + " "
                            + timelineList.get(position).getLastname();
            timeLineViewHolder.userNameDescr.setText(Html.fromHtml(firstLastName));

            // Wine and friend photos are loaded from their URLs into the two image views.
            mLoadImageUtil.loadBitmapToImageView(timeLineViewHolder.wineImg,
                            timelineList.get(position).getWinePhotoUrl());
            mLoadImageUtil.loadBitmapToImageView(timeLineViewHolder.userImg,
                            timelineList.get(position).getFriendPhotoUrl());
            
            // The count line shows only for a positive count: 3 becomes "3 " plus the likes
            // string, and 0 hides it.
            if (timelineList.get(position).getPostNrLikes() > 0) {
                    timeLineViewHolder.likeTxt.setText(timelineList.get(position)
                                    .getPostNrLikes()
                                    + " "
                                    + timeLineViewHolder.likeTxt.getResources().getString(
                                                    R.string.likes));
                    timeLineViewHolder.likeTxt.setVisibility(View.VISIBLE);
            } else {

                    timeLineViewHolder.likeTxt.setVisibility(View.GONE);
            }

            // The liked flag picks the label, icon and colour; after a like tap the row is
            // rebound, so this block refreshes the button.
            if (timelineList.get(position).isPostLiked()) {
                    timeLineViewHolder.likeBtn.setText(R.string.liked);
                    timeLineViewHolder.likeBtn
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                    R.drawable.timeline_compound_like_unselector, 0, 0,
                                                    0);
                    timeLineViewHolder.likeBtn
                                    .setTextColor(timeLineViewHolder.likeBtn.getResources()
                                                    .getColor(R.color.timeline_text_unselector));

            } else {
                    timeLineViewHolder.likeBtn.setText(R.string.like);
                    timeLineViewHolder.likeBtn
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                    R.drawable.timeline_compound_like_selector, 0, 0,
                                                    0);
                    timeLineViewHolder.likeBtn.setTextColor(timeLineViewHolder.likeBtn
                                    .getResources().getColor(R.color.timeline_text_selector));

            }

            // The commented flag picks the comment button's icon and colour, reading colours from
            // the like button's resources.
            if (timelineList.get(position).isPostCommented()) {
                    timeLineViewHolder.commentBtn
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                    R.drawable.timeline_compound_comment_unselector, 0,
                                                    0, 0);
                    timeLineViewHolder.commentBtn
                                    .setTextColor(timeLineViewHolder.likeBtn.getResources()
                                                    .getColor(R.color.timeline_text_unselector));

            } else {
                    timeLineViewHolder.commentBtn
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                                    R.drawable.timeline_compound_comment_selector, 0, 0,
                                                    0);
                    timeLineViewHolder.commentBtn
                                    .setTextColor(timeLineViewHolder.likeBtn.getResources()
                                                    .getColor(R.color.timeline_text_selector));
            }

            // A positive price is appended after the euro sign as Java string conversion renders
            // it; zero or below hides the buy button.
            if (timelineList.get(position).getPrice() > 0) {
                    timeLineViewHolder.buyBtn.setText("€"
                                    + timelineList.get(position).getPrice());
                    timeLineViewHolder.buyBtn.setVisibility(View.VISIBLE);
            } else {

                    timeLineViewHolder.buyBtn.setVisibility(View.GONE);
            }

            // A positive average rating is shown as its string form; otherwise the text is set to
            // "5".
            if (timelineList.get(position).getAverageRating() > 0) {
                    timeLineViewHolder.ratingTxt.setText(""
                                    + timelineList.get(position).getAverageRating());
            } else {

                    timeLineViewHolder.ratingTxt.setText("5");
            }

            }
                // Return the size of your itemsData (invoked by the layout manager)
                @Override
                public int getItemCount() {
                        // One extra slot for the footer: 2 caller posts become 3 after the
                        // prepend, giving 4 rows (header, two posts, footer).
                        return timelineList.size()+1;
                }
                
                @Override
                public int getItemViewType(int position) {
                        int viewType = 0;

                        // Checked before the switch, so with an empty caller list position 1 is
                        // the footer.
                        int lastPosition = getItemCount() - 1;

                        if (lastPosition == position) {
                                viewType = TYPE_FOOTER;
                                return viewType;
                        }

                        switch (position) {
                        case 0:
                                viewType = TYPE_HEADER;
                                break;

                        default:
                                viewType = TYPE_ITEM;
                                break;
                        }
                        return viewType;
                }
                
                /**
                 * Stores the new height on the placeholder at index 0 and rebinds position 0 so
                 * the padding changes.
                 */
                public void changeHeaderHeight(int headerHeight) {
                    timelineList.get(0).setmHeaderHeight(headerHeight);
                    notifyItemChanged(0);

                }

                /**
                 * Adds the header placeholder as the first element of the given list.
                 */
                private void addItemHeader(int headerHeight,
                                LinkedList<TimelinePostModel> newsList) {
                        newsList.addFirst(new TimelinePostModel(headerHeight));

                }
                
                /**
                 * Handles taps forwarded by the post holders, where position indexes timelineList
                 * directly.
                 */
                @Override
                public void onClickItem(View v, int position) {

                        switch (v.getId()) {
                        // Avatar and name share one branch that opens UserActivity with the raw
                        // user JSON and the post author's id converted to a string.
                        case R.id.userImg:
                        case R.id.userNameDescr:
                                Intent intent = new Intent(v.getContext(),
                                                UserActivity.class);
                                Bundle bnd = new Bundle();
                                bnd.putString("usr", userPassedStr);
                                bnd.putString("user_x_id", timelineList.get(position)
                                                .getUserId() + "");
                                intent.putExtras(bnd);
                                v.getContext().startActivity(intent);
                                break;
                         

                        // The wine image opens the wine profile, passing the wine id as an extra.
                        case R.id.wineImg:

                                Intent i = new Intent(v.getContext(),
                                                ActivityWineProfile.class);
                                i.putExtra("wineId", timelineList.get(position).getWineId());
                                v.getContext().startActivity(i);
                                break;

                        case R.id.likeBtn:
                                // Flips the liked flag first, then calls likePost with the post
                                // id, the token and a "session_name=sessionId" string; both
                                // branches make the same likePost call.
                                if (timelineList.get(position).isPostLiked()) {
                                        // if its already liked
                                        timelineList.get(position).setPostLiked(false);
                                        new PostsComunicator(v.getContext()).likePost(timelineList
                                                        .get(position).getPostid(), userPassed.getToken(),userPassed
                                                        .getSession_name() + "=" + userPassed.getSessionId());
                                        
                                        // Lowers the local count by one without waiting for the
                                        // server; rebinding then hides the count when it reaches
                                        // zero.
                                        timelineList.get(position).setPostNrLikes(timelineList.get(position).getPostNrLikes()-1);

                                        notifyItemChanged(position);

                                } else {
                                        // if its not liked
                                        timelineList.get(position).setPostLiked(true);
                                        new PostsComunicator(v.getContext()).likePost(timelineList
                                                        .get(position).getPostid(), userPassed.getToken(),userPassed
                                                        .getSession_name() + "=" + userPassed.getSessionId());
                                        
                                        // Raises the local count by one, so a first like shows "1"
                                        // plus the likes string after rebinding.
                                        timelineList.get(position).setPostNrLikes(timelineList.get(position).getPostNrLikes()+1);

                                        notifyItemChanged(position);

                                }

                                break;

                        // Opens CommentActivity with the post id as an int and the raw user JSON
                        // under "usr".
                        case R.id.commentBtn:
                                Bundle bndC = new Bundle();
                                bndC.putInt("postId", timelineList.get(position)
                                                .getPostid());
                                bndC.putString("usr", userPassedStr);

                                Intent iC = new Intent(v.getContext(),
                                                CommentActivity.class);
                                iC.putExtras(bndC);
                                v.getContext().startActivity(iC);
                                break;
                                
                        case R.id.buyBtn:
                            // The buy button only shows a long toast from the soon_avelable
                            // string.
                            Toast.makeText(v.getContext(), v.getResources().getString(R.string.soon_avelable), Toast.LENGTH_LONG).show();
                            break;
                            

                        default:

                                break;
                        }
                }

        
}
