/*
 * Draws one answer line of a poll in one of two modes chosen by poll.voted. Before voting, a radio
 * button lets the user pick this choice; after voting, a progress bar and a percentage text show
 * its result instead. bindChoice fills the line for one option index and gives the radio button
 * the caller's check listener.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.data.Poll;

public class PollChoiceView extends LinearLayout {

    TextView choiceText, percentage;
    RadioButton choiceButton;
    ProgressBar progressBar;
    LinearLayout choiceView;

    public PollChoiceView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.poll_vote_line, this, true);

        choiceText =  view.findViewById(R.id.choice);
        choiceButton = view.findViewById(R.id.choiceBtn);
        percentage =  view.findViewById(R.id.percentage);
        progressBar =  view.findViewById(R.id.progressBar);
        choiceView =  view.findViewById(R.id.choiceView);
    }

    /**
     * choiceIndex must be valid for poll.options and, once poll.voted is true, for poll.votes.
     */
    public void bindChoice(final Poll poll, int choiceIndex, CompoundButton.OnCheckedChangeListener checkListener) {


        this.choiceText.setText(poll.options.get(choiceIndex));

        if (poll.voted) {
            // The same votes entry feeds both the bar and the label, e.g. an option value of 40
            // sets progress 40 and shows "%40", with the percent sign first.
            this.progressBar.setProgress(poll.votes.get(choiceIndex).option);
            this.percentage.setText("%" + poll.votes.get(choiceIndex).option);
            this.choiceButton.setVisibility(GONE);
            this.percentage.setVisibility(VISIBLE);
            this.progressBar.setVisibility(VISIBLE);
        }
        else {
            this.progressBar.setVisibility(GONE);
            this.percentage.setVisibility(GONE);
            this.choiceButton.setVisibility(VISIBLE);
            this.choiceButton.setOnCheckedChangeListener(checkListener);

            this.choiceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the text checks the radio button, which fires checkListener when the
                    // button was unchecked; setChecked(true) on a button that is already checked
                    // changes nothing.
                    choiceButton.setChecked(true);
                }
            });
        }
    }
}
