/*
 * Shows a poll cell with a question, date, total votes, up to two preview comments, a view-all
 * button and up to five choice rows. setNotifPoll stores the Poll and fills the texts and comment
 * previews. setBaseActivity must come after it, because it reads poll; it wires the navigation
 * taps and rebuilds the choice rows, each with a PollCheckListener. After a successful vote that
 * listener calls both methods again with the returned poll, so both must be safe to repeat on the
 * same view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovia.ActivityProfile;
import com.renvovia.BaseActivity;
import com.renvovia.CommentDetailActivity;
import com.renvovia.WriteCommentActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.customs.Avatar;

import app.core.FormatUtils;
import app.data.Poll;

public class PollNotifView extends LinearLayout {
    /**
     * Package-private so that PollCheckListener can read poll.id when voting.
     */
    Poll poll;
    TextView question, date, firstDate, secondDate, firstComment, secondComment, firstUsername, secondUsername,
            totalVote, voteCount;
    RelativeLayout firstCommentView, secondCommentView;
    LinearLayout choices;
    ImageButton commentButton;

    ImageView firstVerifiedBadge, secondVerifiedBadge;

    Avatar firstAvatar, secondAvatar;
    Button viewAllButton;

    public PollNotifView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cell_notif_poll, this, true);

        question = view.findViewById(R.id.question);
        choices = view.findViewById(R.id.choices);
        date = view.findViewById(R.id.date);
        firstDate = view.findViewById(R.id.date1);
        secondDate = view.findViewById(R.id.date2);
        firstAvatar = view.findViewById(R.id.avatar1);
        secondAvatar = view.findViewById(R.id.avatar2);
        firstComment = view.findViewById(R.id.comment1);
        secondComment = view.findViewById(R.id.comment2);
        firstUsername = view.findViewById(R.id.username1);
        secondUsername = view.findViewById(R.id.username2);
        firstCommentView = view.findViewById(R.id.commentView1);
        secondCommentView = view.findViewById(R.id.commentView2);
        viewAllButton = view.findViewById(R.id.viewAllCommentsBtn);
        commentButton = view.findViewById(R.id.commentBtn);
        totalVote = view.findViewById(R.id.totalVote);
        voteCount = view.findViewById(R.id.rcount);

        firstVerifiedBadge = view.findViewById(R.id.verifiedBadge1);
        secondVerifiedBadge = view.findViewById(R.id.verifiedBadge2);
    }

    public void setBaseActivity(BaseActivity activity){
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WriteCommentActivity.class);
                // The write screen gets the flag under "poll" and the comment list under "survey";
                // both get the poll id as "id".
                intent.putExtra("poll", true);
                intent.putExtra("id", poll.id);
                activity.startActivity(intent);
            }
        });

        viewAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommentDetailActivity.class);
                intent.putExtra("survey", true);
                intent.putExtra("id", poll.id);
                activity.startActivity(intent);
            }
        });

        // Taps and badges are set only for comments that exist; indexes 0 and 1 match the two
        // preview rows that setNotifPoll shows.
        if (poll.children.size() > 0) {
            firstAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActivityProfile.class);
                    // poll is read at tap time, so after a rebind the avatar opens the new first
                    // commenter's profile.
                    intent.putExtra("id", poll.children.get(0).authorId);
                    activity.startActivity(intent);
                }
            });
            firstUsername.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name reuses the avatar's handler through performClick, so both
                    // lead to the same profile.
                    firstAvatar.performClick();
                }
            });

            if (poll.children.get(0).verified) {
                firstVerifiedBadge.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                firstVerifiedBadge.setVisibility(INVISIBLE);
            }
        }

        if (poll.children.size() > 1) {
            secondAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActivityProfile.class);
                    intent.putExtra("id", poll.children.get(1).authorId);
                    activity.startActivity(intent);
                }
            });
            secondUsername.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondAvatar.performClick();
                }
            });

            if (poll.children.get(1).verified) {
                secondVerifiedBadge.setVisibility(VISIBLE);
            } else {
                secondVerifiedBadge.setVisibility(INVISIBLE);
            }
        }

        // add a view for each choice, at most five
        choices.removeAllViews();
        // Because the container is cleared just above, rebinding after a vote replaces the rows
        // instead of adding more. With seven options the loop builds rows 0 to 4; with three
        // options it builds rows 0 to 2.
        for (int optionIndex = 0 ; optionIndex < poll.options.size() && optionIndex < 5 ; optionIndex++) {
            PollChoiceView choiceView = new PollChoiceView(getContext());
            // Each row gets its own listener carrying its index, and that index becomes the vote
            // choice.
            choiceView.bindChoice(this.poll, optionIndex, new PollCheckListener(this, activity, optionIndex));
            choices.addView(choiceView);
        }
    }

    public void setNotifPoll(Poll poll) {
        this.poll = poll;
        date.setText(poll.date);
        question.setText(poll.question);
        totalVote.setText(FormatUtils.formatTrInteger(poll.total) + " " + getResources().getString(R.string.vote));

        // Preview rows are hidden when there are too few children, so a rebind with fewer comments
        // clears the old ones.
        if (poll.children.size() > 0) {
            firstCommentView.setVisibility(VISIBLE);
            firstDate.setText(poll.children.get(0).date);
            firstUsername.setText(poll.children.get(0).name);
            firstComment.setText(poll.children.get(0).comment);
            firstAvatar.setAvatarImage(poll.children.get(0).avatar);
            firstAvatar.setAvatarSymbol(poll.children.get(0).symbol);
        } else {
            firstCommentView.setVisibility(GONE);
        }

        if (poll.children.size() > 1) {
            secondCommentView.setVisibility(VISIBLE);
            secondDate.setText(poll.children.get(1).date);
            secondUsername.setText(poll.children.get(1).name);
            secondComment.setText(poll.children.get(1).comment);
            secondAvatar.setAvatarImage(poll.children.get(1).avatar);
            secondAvatar.setAvatarSymbol(poll.children.get(1).symbol);
        } else {
            secondCommentView.setVisibility(GONE);
        }

        // The button appears only above two replies, the number of preview rows; with replyCount 5
        // it reads "Tüm Yorumlar (5)".
        if (poll.replyCount > 2) {
            viewAllButton.setVisibility(VISIBLE);
            viewAllButton.setText("Tüm Yorumlar (" + poll.replyCount + ")");
        } else {
            viewAllButton.setVisibility(GONE);
        }

        // A tap on the count forwards to commentButton, whose listener is set in setBaseActivity;
        // before that call, the tap does nothing.
        voteCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentButton.performClick();
            }
        });
    }
}
