/*
 * Renders an inbox activity row. setInboxItem fills the avatar, username and time. setBaseActivity
 * reads the same item to build the subject line and wire the taps, so it must be called after
 * setInboxItem. Tapping the avatar opens the related user's profile, and tapping the "@actor"
 * prefix opens the actor's profile. Rows whose cell type is 27 also get a button that opens the
 * comment detail sorted descending.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.IntentNavigator;
import app.data.ActivityItem;
import com.renvovia.ActivityProfile;
import com.renvovia.BaseActivity;
import com.renvovia.CommentDetailActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.customs.Avatar;

public class InboxCell extends LinearLayout {


    ActivityItem inboxItem;
    Avatar avatar;
    TextView dateText;
    TextView usernameText;
    TextView subjectText;
    ImageButton moreButton;

    public InboxCell(Context context) {
        super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.cell_inbox, this,true);
		
		avatar = myView.findViewById(R.id.avatar);
        dateText = myView.findViewById(R.id.date);
        usernameText = myView.findViewById(R.id.username);
        subjectText = myView.findViewById(R.id.subject);
		moreButton= myView.findViewById(R.id.moreBtn);
    }

    public void setBaseActivity(final BaseActivity activity) {
    	
    	avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(activity, ActivityProfile.class);
				// The id is read when tapped, from whichever item the cell holds at that moment.
				i.putExtra("id", inboxItem.relatedUser.id);
                IntentNavigator.startActivityIntent(activity, i);
			}
		});

        // Only cell type 27 shows the more button. Every other type hides it with GONE.
        if(inboxItem.cell==27)
        {
            moreButton.setVisibility(VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentDetailActivity.class);
                    intent.putExtra("id", inboxItem.commentId);
                    intent.putExtra("sort", "desc");
                    activity.startActivity(intent);
                }
            });

        }
        else
            moreButton.setVisibility(GONE);

        if(inboxItem.actor!=null){

            // The length of this prefix sets the span range. For example, "@user" covers
            // characters 0 to 5 of "@user liked this".
            String username="@"+inboxItem.actor.username;
            ClickableSpan userLink = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Context context= activity;
                    Intent intent = new Intent(context, ActivityProfile.class);
                    intent.putExtra("id", inboxItem.actor.id);
                    // With NO_HISTORY the opened profile is not kept on the back stack once the
                    // user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                }
            };

            // append switches the TextView to an editable buffer, which is what makes the
            // Spannable cast below work. It also adds to any existing text, so subjectText is
            // emptied first (a recycled row still holds the previous subject).
            subjectText.setText("");
            subjectText.append(username + " " + inboxItem.subject);

            Spannable text = (Spannable) subjectText.getText();
            // Both spans cover only the username prefix, so the blue color and the tap area stop
            // where the subject begins.
            text.setSpan(new ForegroundColorSpan(Color.BLUE), 0, username.length(), 0);
            text.setSpan(userLink, 0, username.length(), 0);

            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            subjectText.setMovementMethod(LinkMovementMethod.getInstance());


        }else{

            // Without an actor the subject is plain text. setText replaces the whole content,
            // including spans from an earlier binding.
            subjectText.setText(inboxItem.subject);
            

        }

    }

    public void setInboxItem(ActivityItem inboxItem) {
        
        this.inboxItem = inboxItem;

        dateText.setText(inboxItem.timeAgo);
        usernameText.setText(this.inboxItem.relatedUser.username);
        avatar.setAvatarImage(this.inboxItem.relatedUser.avatar);
        avatar.setAvatarSymbol(this.inboxItem.relatedUser.symbol);       

    }

}
