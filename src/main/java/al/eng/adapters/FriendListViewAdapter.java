/*
 * Shows a list of users with a follow, following or invite button on each row, and keeps the
 * invites the viewer has selected. getView reuses convertView when one is given, binds the name
 * and profile picture, links both to the user's profile, then sets the button from the user's
 * state. Tapping the button either sends a follow or unfollow request through UserCommunicator or
 * toggles the user in one of two selection lists. Facebook contacts are selected by Facebook id
 * and other contacts by User object; the host reads both lists through the getters and empties
 * them with clear.
 */
package al.eng.adapters;

import al.eng.ServerComunicator.UserCommunicator;
import al.eng.model.User;
import al.eng.utils.LoadImageUtil;
import al.eng.utils.RoundedImageView;
import al.eng.wineoox.aktiviti.UserActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.util.ArrayList;

public class FriendListViewAdapter extends ArrayAdapter<User> {

    private ArrayList<User> userList;
    /**
     * Facebook ids of contacts selected for an invite; a contact that has a Facebook id is
     * recorded here rather than in selectedInviteGoogleUser.
     */
    private ArrayList<String> selectedInviteUser;
    /**
     * Invite-selected contacts that have neither a positive user id nor a Facebook id. They are
     * held as User objects, so contains and remove rely on User's equality.
     */
    private ArrayList<User> selectedInviteGoogleUser;
    private Activity ctx;
    private LoadImageUtil ourProfPictImgLoader;
    /**
     * The viewing user: compared by id to hide the button on their own row, serialized to JSON as
     * the "usr" extra, and the source of the session and token for follow requests.
     */
    User userWeCameFrom;

    public FriendListViewAdapter(Activity inCtx, int resource,
                                 ArrayList<User> inUserList, User userWeCameFrom) {
        super(inCtx, resource, inUserList);
        userList = inUserList;
        ctx = inCtx;
        ourProfPictImgLoader = new LoadImageUtil(ctx);
        this.userWeCameFrom = userWeCameFrom;
        selectedInviteUser = new ArrayList<String>();
        selectedInviteGoogleUser = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old listeners and button state, so each call resets them below
        // for the new user.
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_friend_follow, null);

        }
        final User currentUser = userList.get(position);
        View.OnClickListener goToFriendProfileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, UserActivity.class);
                Bundle bnd = new Bundle();
                bnd.putString("usr", new Gson().toJson(userWeCameFrom));
                bnd.putString("user_x_id", currentUser.getUserId() + "");
                intent.putExtras(bnd);
                ctx.startActivity(intent);
            }
        };

        TextView tvName = (TextView) v.findViewById(R.id.tv_name_item_follow);
        if (tvName != null) {
            tvName.setText(currentUser.getUserName());
        }

        RoundedImageView imgvProfPict = (RoundedImageView) v.findViewById(R.id.imgv_prof_pict_item_follow);
        if (imgvProfPict != null) {
            ourProfPictImgLoader.loadBitmapToImageViewOrText(imgvProfPict, currentUser.getProfilepicture(), currentUser.getUserName(), getContext().getResources());
        }
        // A user id of 0 means there is no profile to open, so a recycled row's profile listener
        // is removed here.
        if (currentUser.getUserId() != 0) {
            imgvProfPict.setOnClickListener(goToFriendProfileClickListener);
            tvName.setOnClickListener(goToFriendProfileClickListener);
        } else {
            imgvProfPict.setOnClickListener(null);
            tvName.setOnClickListener(null);
        }

        final TextView imgFollow = (TextView) v.findViewById(R.id.imgv_follow_img_btn);
        // No button is shown on the viewer's own row.
        if (currentUser.getUserId() == userWeCameFrom.getUserId()) {
            imgFollow.setVisibility(View.GONE);
        } else {
            imgFollow.setVisibility(View.VISIBLE);

            // There are three button states. A followed user shows "following", a positive id
            // shows "follow", and any other id shows "invite", drawn selected while it is selected.
            if (currentUser.isFriendProfile()) {
                imgFollow.setBackgroundResource(R.drawable.btn_following_shape);
                imgFollow.setText(R.string.following);
                imgFollow.setTextColor(ctx.getResources().getColor(android.R.color.white));
            } else if (currentUser.getUserId() > 0) {
                imgFollow.setBackgroundResource(R.drawable.btn_follow_shape);
                imgFollow.setText(R.string.follow_user);
                imgFollow.setTextColor(ctx.getResources().getColor(R.color.btn_follow_color));

            } else if (selectedInviteUser.contains(currentUser.getFacebookId()) || selectedInviteGoogleUser.contains(currentUser)) {
                imgFollow.setBackgroundResource(R.drawable.btn_following_shape);
                // A selected Facebook contact keeps the invite label and only switches to the
                // filled shape, while a selected Google contact reads invited; the click handler
                // below sets the same pairs.
                imgFollow.setText(currentUser.getFacebookId() != null ? R.string.invite : R.string.invited);
                imgFollow.setTextColor(ctx.getResources().getColor(android.R.color.white));
            } else {
                imgFollow.setBackgroundResource(R.drawable.btn_follow_shape);
                imgFollow.setText(R.string.invite);
                imgFollow.setTextColor(ctx.getResources().getColor(R.color.btn_follow_color));
            }

            imgFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new UserCommunicator is made for each tap, and the session is sent as
                    // session_name=sessionId together with the token. The button and the
                    // isFriendProfile flag change as soon as the request is issued; this listener
                    // does not wait for its result.
                    UserCommunicator userCommunicator = new UserCommunicator(ctx);
                    if (currentUser.isFriendProfile()) {
                        userCommunicator.unfollowUser(userWeCameFrom.getSession_name() + "=" + userWeCameFrom.getSessionId(), userWeCameFrom.getToken(), currentUser.getUserId());
                        imgFollow.setBackgroundResource(R.drawable.btn_follow_shape);
                        imgFollow.setText(R.string.follow_user);
                        imgFollow.setTextColor(ctx.getResources().getColor(R.color.btn_follow_color));
                        currentUser.setFriendProfile(false);
                    } else if (currentUser.getUserId() > 0) {
                        userCommunicator.followUser(userWeCameFrom.getSession_name() + "=" + userWeCameFrom.getSessionId(), userWeCameFrom.getToken(), currentUser.getUserId());
                        imgFollow.setBackgroundResource(R.drawable.btn_following_shape);
                        imgFollow.setText(R.string.following);
                        imgFollow.setTextColor(ctx.getResources().getColor(android.R.color.white));
                        currentUser.setFriendProfile(true);
                    } else if (currentUser.getFacebookId() != null) {
                        // The toggle runs only while fewer than 50 ids are held; at 50 the tap
                        // shows the fb_not_more_50 toast instead.
                        if (selectedInviteUser.size() < 50) {
                            if (selectedInviteUser.contains(currentUser.getFacebookId())) {
                                selectedInviteUser.remove(currentUser.getFacebookId());
                                imgFollow.setBackgroundResource(R.drawable.btn_follow_shape);
                                imgFollow.setText(R.string.invite);
                                imgFollow.setTextColor(ctx.getResources().getColor(R.color.btn_follow_color));
                            } else {
                                selectedInviteUser.add(currentUser.getFacebookId());
                                imgFollow.setBackgroundResource(R.drawable.btn_following_shape);
                                imgFollow.setText(R.string.invite);
                                imgFollow.setTextColor(ctx.getResources().getColor(android.R.color.white));
                            }
                        } else {
                            Toast.makeText(ctx, ctx.getString(R.string.fb_not_more_50), Toast.LENGTH_LONG).show();
                        }

                    } else if (selectedInviteGoogleUser.contains(currentUser)) {
                        selectedInviteGoogleUser.remove(currentUser);
                        imgFollow.setBackgroundResource(R.drawable.btn_follow_shape);
                        imgFollow.setText(R.string.invite);
                        imgFollow.setTextColor(ctx.getResources().getColor(R.color.btn_follow_color));
                    } else {
                        selectedInviteGoogleUser.add(currentUser);
                        imgFollow.setBackgroundResource(R.drawable.btn_following_shape);
                        imgFollow.setText(R.string.invited);
                        imgFollow.setTextColor(ctx.getResources().getColor(android.R.color.white));

                    }
                }

            });
        }


        return v;

    }

    @Override
    public void clear() {
        // Besides the rows, both invite selections are emptied, so a reloaded list starts with
        // nothing selected.
        super.clear();
        this.userList.clear();
        selectedInviteUser.clear();
        selectedInviteGoogleUser.clear();
    }

    public ArrayList<User> getUserList() {
        return this.userList;
    }


    /**
     * Returns the adapter's own list, not a copy, so the caller's changes show up in the adapter.
     */
    public ArrayList<String> getSelectedInviteUser() {
        return selectedInviteUser;
    }

    public ArrayList<User> getSelectedInviteGoogleUser() {
        return selectedInviteGoogleUser;
    }

    /**
     * Empties only the Google selection; Facebook ids stay selected.
     */
    public void clearSelectedInviteGoogleUser() {
        selectedInviteGoogleUser.clear();
    }

}
