/*
 * Shows one user in a notification list, with avatar, name, badges and a follow button, and lets
 * the viewer follow or unfollow them. setNotifUser stores the UserProfile that every click handler
 * reads later, so it must run before the first tap. setBaseActivity sends avatar and name taps to
 * the profile screen and installs FollowClickListener. That listener calls ProfileService; on
 * success its callback flips the stored profile's following flag and posts a Runnable that
 * re-binds the cell through setNotifUser on the UI thread, so the button label follows the server
 * result.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.ActivityProfile;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.customs.Avatar;

import app.core.IntentNavigator;
import app.core.UiHelper;
import app.data.UserProfile;
import app.feed2.ApiCallbacks;
import app.feed2.ProfileService;

public class NotifUserCell extends LinearLayout {

    Avatar avatar;
    TextView username;
    Button followButton;
    ImageView proBadge, verifiedBadge;
    UserProfile notifUser;

    public NotifUserCell( Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_notif_user,  this, true);

        avatar =  view.findViewById(R.id.avatar);
        username =  view.findViewById(R.id.username);
        followButton =  view.findViewById(R.id.followBtn);
        proBadge =  view.findViewById(R.id.proBadge);
        verifiedBadge =  view.findViewById(R.id.verifiedBadge);
    }

    public void setDotsButtonClickListener(View.OnClickListener onClickListener){
        
    }

    /**
     * Sets the same follow-button listener that setBaseActivity also sets, so whichever of the two
     * runs last decides what a tap does.
     */
    public void setFollowClickListener(View.OnClickListener onClickListener){
        followButton.setOnClickListener(onClickListener);
    }

    public void setBaseActivity(final BaseActivity activity) {
        
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userActivityIntent = new Intent(activity, ActivityProfile.class);
                // The profile screen receives the author's id under the key id, read from the
                // profile bound at click time rather than at wiring time.
                userActivityIntent.putExtra("id", notifUser.authorId);
                IntentNavigator.startActivityIntent(activity,userActivityIntent);
            }
        });

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name taps reuse the avatar's handler, so both open the same profile.
                avatar.performClick();
            }
        });

        followButton.setOnClickListener( new FollowClickListener(this, activity));
    }


    /**
     * Holds the cell and activity explicitly so the nested callbacks can reach the bound profile
     * and post UI work after the request finishes.
     */
    class FollowClickListener implements View.OnClickListener {

        final NotifUserCell cell;
        final BaseActivity activity;

        FollowClickListener( final NotifUserCell cell, final BaseActivity activity) {
            this.cell = cell;
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            UiHelper uiHelper = new UiHelper();
            // Asks for login first; when requireLogin returns false the tap ends here and no
            // request is sent.
            boolean ok = uiHelper.requireLogin(activity, false, "userFollow");
            if (!ok) {return;}


            // The current following flag picks the request: a user not yet followed gets
            // followUser, a followed user gets unfollowUser, each with its own callback.
            if (!this.cell.notifUser.following) {
                ProfileService userService = new ProfileService(activity, new FollowCallback(this));
                userService.followUser(this.cell.notifUser.authorId);
            }
            else {
                ProfileService userService = new ProfileService(activity, new UnfollowCallback(this));
                userService.unfollowUser(this.cell.notifUser.authorId);
            }

        }

        class FollowCallback implements ApiCallbacks.LoadCallback {

            FollowClickListener listener;
            FollowCallback(FollowClickListener listener) {
                this.listener = listener;
            }
            @Override
            public void onSuccess() {
                // The flag on the shared profile object changes only after the server succeeds,
                // and the cell then redraws from it.
                this.listener.cell.notifUser.following = true;
                this.listener.activity.runOnUiThread(new FollowRefresh(this));
            }
            @Override
            public void onError(Exception err) {
                err.printStackTrace();
            }


            class FollowRefresh implements Runnable {

                FollowCallback callback;

                FollowRefresh(FollowCallback callback) {
                    this.callback = callback;
                }
                @Override
                public void run() {
                    // Re-binding with the same profile refreshes the button text and selection to
                    // match the updated flag.
                    this.callback.listener.cell.setNotifUser(this.callback.listener.cell.notifUser);
                }
            }
        }


        class UnfollowCallback implements ApiCallbacks.LoadCallback {

            FollowClickListener listener;
            UnfollowCallback(FollowClickListener listener) {
                this.listener = listener;
            }
            @Override
            public void onSuccess() {
                this.listener.cell.notifUser.following = false;
                this.listener.activity.runOnUiThread(new UnfollowRefresh(this));
            }
            @Override
            public void onError(Exception err) {
            }


            class UnfollowRefresh implements Runnable {

                UnfollowCallback callback;

                UnfollowRefresh(UnfollowCallback callback) {
                    this.callback = callback;
                }
                @Override
                public void run() {
                    this.callback.listener.cell.setNotifUser(this.callback.listener.cell.notifUser);
                }
            }
        }
    }



    public void setNotifUser(UserProfile notifUser) {

        this.notifUser = notifUser;

        username.setText(notifUser.username);

        // 25 marks a blocked user: the button offers to remove the block
        if(notifUser.cell == 25){
            followButton.setTextColor(getResources().getColor(R.color.block_btn));
            followButton.setText("Engeli Kaldır");
        } else if(notifUser.following) {
            // Selection is the inverse of following: a followed user gets an unselected button
            // labelled follow_btn_selected, any other user gets a selected button labelled follow.
            this.followButton.setSelected(false);
            this.followButton.setText(R.string.follow_btn_selected);
        }
        else {
            this.followButton.setSelected(true);
            this.followButton.setText(R.string.follow);
        }


        // The pro badge uses GONE and frees its space, while the verified badge below uses
        // INVISIBLE and keeps its slot.
        if (this.notifUser.purchased) {
            this.proBadge.setVisibility(View.VISIBLE);
        }
        else {
            this.proBadge.setVisibility(View.GONE);
        }

        if (this.notifUser.verified) {
            this.verifiedBadge.setVisibility(View.VISIBLE);
        }
        else {
            this.verifiedBadge.setVisibility(View.INVISIBLE);
        }


        // On the viewer's own entry the follow button is hidden but keeps its layout space.
        if (this.notifUser.isMe) {
            this.followButton.setVisibility(View.INVISIBLE);
        }
        else {
            this.followButton.setVisibility(View.VISIBLE);
        }


        this.avatar.setAvatarSymbol(this.notifUser.symbol);
        this.avatar.setAvatarImage(this.notifUser.avatar);

    }
}
