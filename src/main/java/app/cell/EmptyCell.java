/*
 * Shows a placeholder row with a title, a message and an icon chosen by the message type.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.AlertMessage;
import com.renvovia.alarmkur.R;

public class EmptyCell extends LinearLayout {

    ImageView iconView;
    TextView descView;
    TextView titleView;

    public EmptyCell(Context context) {
        super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.cell_empty, this,true);
		
		descView = myView.findViewById(R.id.desc);
		iconView = myView.findViewById(R.id.icon);
		titleView = myView.findViewById(R.id.title);
		
    }



    public void setEmptyItem(AlertMessage emptyItem) {

        descView.setText(emptyItem.message);
        titleView.setText(emptyItem.title);
        
        String iconName ="";
        // Maps the type to a drawable name: "alarm" to alarms, "investment" to safebox, "profile"
        // to team, "comment" to comment_null. Any other type leaves iconName empty, and a null
        // type would throw.
        switch(emptyItem.type){
            case "alarm":
                iconName = "alarms"; 
            	break;
            case "investment":
                iconName = "safebox"; 
            	break;
            case "profile":
                iconName = "team"; 
            	break;
            case "comment":
                iconName = "comment_null"; 
            	break;
        }
        

        // An unmatched type skips this and keeps the current icon. getIdentifier looks the name up
        // at run time in the app's package and returns 0 if no drawable has that name.
        if(!iconName.equals(""))
        	iconView.setImageResource(this.getResources().getIdentifier(iconName, "drawable", getContext().getPackageName()));

    }

}
