/*
 * Renders a notification comment and, for a parent, its replies nested inside it. setNotifComment
 * stores the Comment2 and fills the parts a vote can change: name, date, counts, badges and vote
 * icons. setBaseActivity then colors the row by theme and nesting, builds the comment text, fills
 * commentArea with one child NotifCommentView per reply, and wires the buttons to the given
 * activity. Bind before wiring, since setBaseActivity reads comment at once. A vote's result is
 * written back into the same Comment2 and redrawn with setNotifComment on the UI thread.
 */
package app.cell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.ActivityProfile;
import com.renvovia.ActivityWebView;
import com.renvovia.BaseActivity;
import com.renvovia.CommentDetailActivity;
import com.renvovia.LikeDislikersActivity;
import com.renvovia.WriteCommentActivity;
import com.renvovia.alarmkur.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.core.IntentNavigator;
import app.core.UiHelper;
import app.data.Comment2;
import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;
import app.image.CommentImageTransform;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class NotifCommentView extends LinearLayout {

    /**
     * Shared by both bind methods and read by the click handlers at click time, so a rebind
     * changes what those handlers act on.
     */
    Comment2 comment;

    RelativeLayout layout;
    TextView dateText;
    com.renvovia.customs.Avatar avatar;
    TextView commentText;
    TextView usernameText;
    Button likersButton;
    ImageView fixedIcon;
    ImageView icon;
    ImageView proBadge;
    ImageView verifiedBadge;
    Button dislikersButton;
    Button viewAllButton;
    ImageButton commentButton;
    ImageView notifImage;
    TextView linkText;
    ImageButton dotsButton;
    TextView codeText;
    ImageButton likeButton;
    ImageButton dislikeButton;
    LinearLayout commentArea;
    View borderBottom;
    View borderTop;

    public NotifCommentView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_notif_comment, this, true);

        layout = view.findViewById(R.id.layout);
        dateText = view.findViewById(R.id.date);
        avatar = view.findViewById(R.id.avatar);
        commentText = view.findViewById(R.id.comment);
        usernameText = view.findViewById(R.id.username);
        likersButton = view.findViewById(R.id.likersBtn);
        fixedIcon = view.findViewById(R.id.fixedButton);
        icon = view.findViewById(R.id.icon);
        proBadge = view.findViewById(R.id.proBadge);
        verifiedBadge = view.findViewById(R.id.verifiedBadge);
        dislikersButton = view.findViewById(R.id.dislikersBtn);
        viewAllButton = view.findViewById(R.id.viewAllCommentsBtn);
        commentButton = view.findViewById(R.id.commentBtn);
        notifImage = view.findViewById(R.id.notifImage);
        linkText = view.findViewById(R.id.link);
        dotsButton = view.findViewById(R.id.dotsBtn);
        codeText = view.findViewById(R.id.code);
        likeButton = view.findViewById(R.id.likeBtn);
        dislikeButton = view.findViewById(R.id.dislikeBtn);
        commentArea = view.findViewById(R.id.commentArea);
        borderBottom = view.findViewById(R.id.borderBottom);
        borderTop = view.findViewById(R.id.borderTop);

    }

    /**
     * Requires setNotifComment first, because comment is read on the first line. Each call
     * replaces the listeners and rebuilds the nested replies, so calling it twice does not
     * duplicate them.
     */
    public void setBaseActivity(final BaseActivity activity) {

        // A non-parent row gets the same theme color that commentArea gets below. A parent row
        // gets the normal background of the theme.
        if(!comment.isParent) {

            if(activity.isDarkTheme()) {
                layout.setBackgroundColor(getResources().getColor(R.color.dark_bg_dark_color));
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.paleGreyTwo));
            }

        } else {

            if(activity.isDarkTheme()) {
                layout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.white));
            }

        }

        if(activity.isDarkTheme()) {
            commentArea.setBackgroundColor(getResources().getColor(R.color.dark_bg_dark_color));
        } else {
            commentArea.setBackgroundColor(getResources().getColor(R.color.paleGreyTwo));
        }


        // children must not be null, since size() is called for every row before isParent is
        // tested. Replies are laid out only for parents with at least one child. removeAllViews
        // runs first so that a rebind does not stack a second copy.
        if( comment.children.size() > 0 && comment.isParent ) {



            commentArea.setVisibility(VISIBLE);
            commentArea.removeAllViews();


            for (int i=0; i < comment.children.size() ;i++) {

                NotifCommentView itemView = new NotifCommentView(getContext());

                // Each child is bound before it is wired, the same order this view needs. A child
                // nests its own replies only if it is itself marked isParent.
                itemView.setNotifComment(comment.children.get(i));
                itemView.setBaseActivity(activity);
                commentArea.addView(itemView);

            }

        } else {
            commentArea.setVisibility(GONE);
        }

        // The same null-or-empty test is repeated at the end to decide whether the image gets a
        // zoom listener.
        final String imageURL = comment.image;

        if(imageURL != null && !imageURL.equals("")) {

            notifImage.setVisibility(VISIBLE);
            // The stored value gets "http:" in front before loading, so it is used as a
            // scheme-relative address. The zoom view and the icon use the same prefix.
            Picasso.with(getContext()).load("http:" + comment.image).transform(new CommentImageTransform(activity, comment.id)).into(notifImage);

        } else {
            notifImage.setVisibility(GONE);
        }

        // A non-empty code becomes a bold prefix: code "A1" gives "A1 - " before the comment text.
        // A null or empty code gives no prefix. Only the non-reply branch uses it.
        String codeStr = comment.code;


        if(codeStr != null && !codeStr.equals("")) {
            codeStr = comment.code + " - ";
        } else {
            codeStr = "";
        }

        // Cleared first because the reply branch appends instead of setting the text.
        commentText.setText("");

        // A reply needs both fields: replyTo is the profile id opened on tap, and reply is the
        // name shown.
        if(comment.replyTo != null && comment.reply != null) {

            String username = "@" + comment.reply;

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                    Intent intent = new Intent(activity, ActivityProfile.class);
                    intent.putExtra("id", NotifCommentView.this.comment.replyTo);
                    // CLEAR_TOP makes an ActivityProfile already in the task come forward by
                    // closing the activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    // Draws the mention in the accent color, without an underline.
                    ds.setColor( getContext().getResources().getColor(R.color.colorAccent) );
                    ds.setUnderlineText(false); // set to false to remove underline
                }
            };

            // append makes the TextView's buffer editable, which is why the cast to Spannable on
            // the next line works. The span covers only the "@name" prefix: reply "ali" gives
            // "@ali hello" with a span from 0 to 4, so only the mention opens the profile.
            commentText.append(username + " " + comment.comment );
            ((Spannable)commentText.getText()).setSpan(clickableSpan,0,username.length(),0);
            // LinkMovementMethod routes taps to the ClickableSpan; without it the mention would
            // not react.
            commentText.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // comment.comment is parsed as HTML here, so markup in it is rendered, and its links
            // become tappable through the movement method.
            commentText.setText(Html.fromHtml("<strong>"+ codeStr + "</strong>" + comment.comment));
            commentText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, ActivityProfile.class);
                intent.putExtra("id", comment.authorId);
                // Opens the author's profile. The username view forwards its taps here.
                IntentNavigator.startActivityIntent(activity, intent);

            }
        });

        if(comment.icon != null && !comment.icon.equals("")) {
            icon.setVisibility(VISIBLE);
            Picasso.with(getContext()).load("http:" + comment.icon).into(icon);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when
            // there is no icon.
            icon.setVisibility(INVISIBLE);
        }

        if(comment.link != null && !comment.link.equals("")) {
            linkText.setVisibility(VISIBLE);
            linkText.setText(comment.link);
            linkText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, ActivityWebView.class);
                    intent.putExtra("url", comment.link);
                    intent.putExtra("type", "notiflink");
                    activity.startActivity(intent);

                }
            });
        } else {
            linkText.setVisibility(GONE);
        }

        // Only a parent that is not a child and has replies gets this button. For example,
        // replyCount 3 shows 3 in the parentheses, and a tap opens CommentDetailActivity for this
        // comment id.
        if(comment.replyCount > 0 && !comment.isChild && comment.isParent) {
            viewAllButton.setVisibility(VISIBLE);
            viewAllButton.setText("T\u00fcm Cevaplar (" + comment.replyCount + ")");
            viewAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentDetailActivity.class);
                    intent.putExtra("id", comment.id);
                    activity.startActivity(intent);
                }
            });
        } else {
            viewAllButton.setVisibility(GONE);
        }

        if(comment.noReply) {
            commentButton.setVisibility(GONE);
        } else {
            commentButton.setVisibility(VISIBLE);
        }

        // A standalone comment (neither parent nor child) hides the menu button while keeping its
        // space, and drops the bottom border. All other comments drop the top border instead.
        if(!comment.isParent && !comment.isChild) {
            dotsButton.setVisibility(INVISIBLE);
            borderBottom.setVisibility(GONE);
        } else {
            borderTop.setVisibility(GONE);
        }

        usernameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                avatar.performClick();
            }
        });

        commentButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Starts a reply, passing the comment's type, code and id as extras.
                Intent intent = new Intent(activity, WriteCommentActivity.class);

                Bundle extras = new Bundle();
                extras.putString("type", comment.type);
                extras.putString("code", comment.code);
                extras.putString("id", comment.id);

                intent.putExtras(extras);

                activity.startActivity(intent);
            }

        });

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper uiHelper = new UiHelper();
                // The vote is abandoned whenever requireLogin returns false.
                if (!uiHelper.requireLogin(activity, false, "commentLike")) return;

                // Both load callbacks are empty, so only the voteComment listener changes the row.
                FeedApi api = new FeedApi(activity, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                // Votes with the flag true. The listener stores the returned count strings and
                // marks the comment liked and not disliked.
                api.voteComment(comment.id, true, 1, new CommentActionListener() {
                    @Override
                    public void onResult(String liked, String disliked) {

                        comment.likeCount = liked;
                        comment.dislikeCount = disliked;
                        comment.liked = true;
                        comment.disliked = false;


                        // setNotifComment touches views, so it is posted to the UI thread whatever
                        // thread delivers onResult.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshes only counts, badges and icons. Texts and visibilities
                                // set by setBaseActivity stay as they were.
                                setNotifComment(comment);
                            }
                        });
                    }
                });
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

                // Mirror of the like handler with the flag false, so the comment ends up disliked
                // and not liked.
                api.voteComment(comment.id, false, 1, new CommentActionListener() {
                    @Override
                    public void onResult(String liked, String disliked) {

                        comment.likeCount = liked;
                        comment.dislikeCount = disliked;
                        comment.liked = false;
                        comment.disliked = true;


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNotifComment(comment);
                            }
                        });
                    }
                });
            }
        });

        likersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper uiHelper = new UiHelper();
                // The likers list is gated by requirePro rather than by login. When requirePro
                // returns false, no screen opens.
                if(!uiHelper.requirePro(activity, false, R.string.pro_likers)) return;

                Intent intent = new Intent(activity, LikeDislikersActivity.class);
                intent.putExtra("type", "likes");
                intent.putExtra("id", comment.id);

                activity.startActivity(intent);
            }
        });

        dislikersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper uiHelper = new UiHelper();
                if(!uiHelper.requirePro(activity, false, R.string.pro_dislikers)) return;

                Intent intent = new Intent(activity, LikeDislikersActivity.class);
                // Opens the same screen as the likers list; only the type extra differs.
                intent.putExtra("type", "dislikes");
                intent.putExtra("id", comment.id);

                activity.startActivity(intent);
            }
        });

        // The zoom listener is attached only when there is an image, matching the inline image's
        // visibility.
        if(imageURL != null && !imageURL.equals("")) {
            notifImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds a new dialog on each tap. It inflates the zoom layout, starts a
                    // Picasso load of the same image and transform into a Target, then shows the
                    // dialog; the bitmap fills the zoom view when it arrives. A failed load leaves
                    // the zoom view empty.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.LoadingDialog);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.layout_comment_image, null);
                    dialogBuilder.setView(dialogView);

                    final ImageViewTouch zoomImage = dialogView.findViewById(R.id.imageView);
                    Button close = dialogView.findViewById(R.id.buttonClose);

                    // Picasso holds a Target weakly: the zoom view keeps it alive until it loads.
                    Target zoomTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            zoomImage.setImageBitmap(bitmap);

                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    };
                    zoomImage.setTag(zoomTarget);
                    Picasso.with(getContext()).load("http:" + comment.image).transform(new CommentImageTransform(activity, comment.id)).into(zoomTarget);

                    final AlertDialog dialog = dialogBuilder.create();
                    dialog.show();


                    // The close button dismisses only this dialog instance.
                    close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * The menu button's action comes from whoever owns this view; setBaseActivity never sets it.
     */
    public void setClickListenerForDots(OnClickListener listener) {
        this.dotsButton.setOnClickListener(listener);
    }

    /**
     * Sets no listeners, which lets the vote handlers call it to redraw. Counts appear as the
     * count, a space, then the person string, e.g. "12" followed by that text.
     */
    public void setNotifComment(Comment2 comment) {

        this.comment = comment;

        dateText.setText(comment.date);
        usernameText.setText(comment.name);
        likersButton.setText( comment.likeCount + " " + getContext().getString(R.string.person));
        dislikersButton.setText( comment.dislikeCount + " " + getContext().getString(R.string.person));

        avatar.setAvatarSymbol(comment.symbol);
        avatar.setAvatarImage(comment.avatar);

        if(comment.fixed)
            fixedIcon.setVisibility(VISIBLE);
        else
            fixedIcon.setVisibility(GONE);

        // The verified badge becomes INVISIBLE and keeps its space, while fixedIcon and the pro
        // badge become GONE.
        if(comment.verified)
            verifiedBadge.setVisibility(VISIBLE);
        else
            verifiedBadge.setVisibility(INVISIBLE);

        if(comment.purchased)
            proBadge.setVisibility(VISIBLE);
        else
            proBadge.setVisibility(GONE);

        if(comment.liked)
            likeButton.setImageResource(R.drawable.liked);
        else
            likeButton.setImageResource(R.drawable.shape);

        if(comment.disliked)
            dislikeButton.setImageResource(R.drawable.disliked);
        else
            dislikeButton.setImageResource(R.drawable.ic_thumb_down);

    }

    /**
     * Passed to FeedApi.voteComment to receive the new like and dislike counts as strings.
     * AuthorNotifView uses it too.
     */
    public interface CommentActionListener {
        public void onResult(String like, String dislike);
    }


}
