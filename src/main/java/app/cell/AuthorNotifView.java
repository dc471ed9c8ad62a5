/*
 * Renders one author notification row. setNotifAuthor copies a Post's date, texts, vote counts and
 * vote-state icons into the inflated cell_notif_author views. setBaseActivity then shows or hides
 * the attached image and wires the buttons to the given activity. Both methods share the author
 * field, so setNotifAuthor must run first. A vote goes through FeedApi.voteComment, its result is
 * written back into the same Post, and the row is redrawn by calling setNotifAuthor again on the
 * UI thread.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.ActivityWebView;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.customs.Avatar;
import com.squareup.picasso.Picasso;

import app.core.UiHelper;
import app.data.Post;
import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;
import app.image.CommentImageTransform;

public class AuthorNotifView extends LinearLayout {

    /**
     * The bound post. The click handlers read this field when they are clicked, not when they are
     * wired, so a later setNotifAuthor call retargets the existing listeners.
     */
    Post author;

    Button actionButton;
    TextView dateText;
    TextView titleText;
    Avatar avatar;
    TextView commentText;
    Button likersButton;
    ImageButton likeButton;
    TextView authorNameText;
    Button dislikersButton;
    ImageButton dislikeButton;
    ImageView notifImage;

    public AuthorNotifView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the lookups below search this view.
        View view = inflater.inflate(R.layout.cell_notif_author, this, true);

        actionButton = view.findViewById(R.id.btn);
        dateText = view.findViewById(R.id.date);
        titleText = view.findViewById(R.id.title);
        avatar = view.findViewById(R.id.avatar);
        commentText = view.findViewById(R.id.comment);
        likersButton = view.findViewById(R.id.likersBtn);
        likeButton = view.findViewById(R.id.likeBtn);
        authorNameText = view.findViewById(R.id.authorName);
        dislikersButton = view.findViewById(R.id.dislikersBtn);
        dislikeButton = view.findViewById(R.id.dislikeBtn);
        notifImage = view.findViewById(R.id.notifImage);
    }

    /**
     * Reads author immediately, so setNotifAuthor must have been called before this. Calling it
     * again adds no duplicate handlers, because each setOnClickListener replaces the previous one.
     */
    public void setBaseActivity(final BaseActivity activity) {


        String image = author.image;
        // A null or empty image hides the view with GONE, which collapses its space. Otherwise
        // Picasso loads the value as given, through CommentImageTransform with the post id.
        if(image != null && !image.equals("")) {
            notifImage.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(author.image).transform(new CommentImageTransform(activity, author.id)).into(notifImage);
        } else {
            notifImage.setVisibility(GONE);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the author's link in the web view screen with the type "writers".
                Intent intent = new Intent(activity, ActivityWebView.class);
                intent.putExtra("url", author.link);
                intent.putExtra("type", "writers");
                activity.startActivity(intent);

            }

        });

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper uiHelper = new UiHelper();
                // Voting stops here whenever requireLogin returns false.
                if (!uiHelper.requireLogin(activity, false, "commentLike")) return;

                // Nothing reacts to onSuccess or onError. The row only changes through the
                // listener passed to voteComment.
                FeedApi api = new FeedApi(activity, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                api.voteComment(author.id, true, 30, new NotifCommentView.CommentActionListener() {
                    @Override
                    public void onResult(String liked, String disliked) {

                        // Stores the returned counts as strings and marks the post liked and not
                        // disliked, so the redraw shows the like icon active and the dislike icon
                        // inactive.
                        author.lcount = liked;
                        author.dlcount = disliked;
                        author.disliked = false;
                        author.liked = true;


                        // setNotifAuthor touches views, so the redraw is posted to the UI thread
                        // whatever thread delivers onResult.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNotifAuthor(author);
                            }
                        });
                    }
                });
            }
        });

        likersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the like count behaves exactly like tapping the like icon, including the
                // login check.
                likeButton.performClick();
            }
        });


        dislikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper uiHelper = new UiHelper();
                if (!uiHelper.requireLogin(activity, false, "commentDislike")) return;

                FeedApi api = new FeedApi(activity, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                // Mirror of the like handler with the vote flag false, so the post ends up
                // disliked and not liked.
                api.voteComment(author.id, false, 30, new NotifCommentView.CommentActionListener() {
                    @Override
                    public void onResult(String liked, String disliked) {

                        author.lcount = liked;
                        author.dlcount = disliked;
                        author.disliked = true;
                        author.liked = false;


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNotifAuthor(author);
                            }
                        });
                    }
                });
            }
        });

        dislikersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dislike count forwards to the dislike icon in the same way.
                dislikeButton.performClick();
            }
        });
    }

    /**
     * Sets no listeners, so the vote handlers can rerun it to refresh counts and icons. The desc
     * field goes to the comment view and the comment field goes to the title view.
     */
    public void setNotifAuthor(Post author) {
        this.author = author;
        dateText.setText(author.date);
        commentText.setText(author.desc);
        titleText.setText(author.comment);
        authorNameText.setText(author.name );
        likersButton.setText( author.lcount);
        dislikersButton.setText( author.dlcount);

        avatar.setAvatarImage(author.avatar);
        // The symbol is the fixed "Y" and is not taken from the post.
        avatar.setAvatarSymbol("Y");

        // The icons follow the liked and disliked flags, which the vote handlers set before
        // redrawing.
        if(author.liked)
            likeButton.setImageResource(R.drawable.liked);
        else
            likeButton.setImageResource(R.drawable.shape);

        if(author.disliked)
            dislikeButton.setImageResource(R.drawable.disliked);
        else
            dislikeButton.setImageResource(R.drawable.ic_thumb_down);
    }

}
