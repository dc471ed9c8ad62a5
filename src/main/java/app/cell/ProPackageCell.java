/*
 * Renders a promotional banner for the paid package from a PromoBanner, with a button that opens
 * BuyPackageActivity. setProPackageItem fills the texts, the background colour, an optional
 * countdown line and an optional badge image. setBaseActivity wires the button and can run before
 * or after it.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.BuyPackageActivity;
import com.renvovia.alarmkur.R;

import app.data.PromoBanner;

public class ProPackageCell extends LinearLayout{

    TextView timeLeft, desc, title;
    Button button;
    LinearLayout proCell;
    ImageView image;

    public ProPackageCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_pro_package, this, true);


        button = view.findViewById(R.id.btn);
        desc =  view.findViewById(R.id.desc);
        title =  view.findViewById(R.id.title);
        timeLeft =  view.findViewById(R.id.timeleft);
        proCell = view.findViewById(R.id.proCell);
        image = view.findViewById(R.id.image);
    }


    public void setBaseActivity(final BaseActivity activity) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent proIntent = new Intent(activity, BuyPackageActivity.class);
                activity.startActivity(proIntent);
            }
        });
    }


    public void setProPackageItem(PromoBanner promoBanner) {

        desc.setText(promoBanner.description);
        title.setText(promoBanner.title);
        button.setText(promoBanner.buttonTitle);
        // The colour string is stored without the hash, e.g. FF8800 becomes #FF8800;
        // Color.parseColor throws IllegalArgumentException for a value it cannot parse.
        proCell.setBackgroundColor(Color.parseColor("#"+ promoBanner.color));

        // An empty remaining string hides the countdown with GONE so it takes no space; remaining
        // must not be null.
        if (promoBanner.remaining.length() > 0) {
            timeLeft.setVisibility(VISIBLE);
            timeLeft.setText(promoBanner.remaining);
        }
        else {
            timeLeft.setVisibility(GONE);
        }

        // The badge image is set only when hasSmsLeft is true; otherwise the image keeps whatever
        // it already shows.
        if (promoBanner.hasSmsLeft) {
            image.setImageResource(R.drawable.smsbadge);

        }

    }
}
