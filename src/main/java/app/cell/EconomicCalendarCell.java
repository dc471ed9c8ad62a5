/*
 * Renders one economic-calendar event as a list row and lets the user toggle an alarm on it.
 * setCalendarItem copies the event's fields into the inflated views. setBaseActivity wires the
 * alarm button: it flips the event's alarm flag, re-renders through setCalendarItem, and posts the
 * event id through AlarmRepository, and on error it flips the flag back on the UI thread. The
 * click handler reads calendarItem, so setCalendarItem must have run before the button is pressed.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DialogHelper;
import app.core.UiHelper;
import app.data.EconomicEvent;
import app.feed2.AlarmRepository;
import app.feed2.ApiCallbacks;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

public class EconomicCalendarCell extends LinearLayout {


    /**
     * The event currently bound to the row. Each setCalendarItem call replaces it, so the error
     * callback compares against it to see whether the row still shows the clicked event.
     */
    EconomicEvent calendarItem;
    TextView titleView;
    TextView descView;
    TextView nowView;
    TextView dateView;
    TextView pastView;
    ImageView firstDot;
    ImageView secondDot;
    ImageView thirdDot;
    TextView presentView;
	ImageView valueDot;

	ImageButton alarmButton;

    public EconomicCalendarCell(Context context) {
        super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's views become children of this cell and the cell
		// itself is returned, so the lookups below search those children.
		View myView = inflater.inflate(R.layout.cell_economic_calendar, this,true);
		
		titleView = myView.findViewById(R.id.title);
        descView = myView.findViewById(R.id.desc);
        
        nowView = myView.findViewById(R.id.now);
        dateView = myView.findViewById(R.id.date);
        pastView = myView.findViewById(R.id.past);
        
        firstDot = myView.findViewById(R.id.dot1);
        secondDot= myView.findViewById(R.id.dot2);
        thirdDot = myView.findViewById(R.id.dot3);

        presentView = myView.findViewById(R.id.present);
        
        valueDot = myView.findViewById(R.id.valueDot);

        alarmButton = myView.findViewById(R.id.alarmBtn);
        
    }

    public void setBaseActivity(final BaseActivity activity) {
    	
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper uiHelper = new UiHelper();
                // When requirePro returns false the click stops here, before the flag or the
                // server state changes.
                if(!uiHelper.requirePro(activity, false, R.string.pro_economic_alarm))
                    return;
            	
            	// The icon flips before the request is sent. A failed request flips it back.
            	calendarItem.alarm=!calendarItem.alarm;
                setCalendarItem(calendarItem);
                // Captured so the callbacks act on the event that was clicked, even if the row is
                // rebound before the response arrives.
                final EconomicEvent item = calendarItem;

                AlarmRepository alarmRepository=new AlarmRepository(activity, new ApiCallbacks.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new java.lang.Runnable() {
                            public void run() {
                            	
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.runOnUiThread(new java.lang.Runnable() {
                            public void run() {
                                item.alarm=!item.alarm;
                                // The event object is always restored, but the row is redrawn only
                                // if it still shows that event.
                                if (calendarItem == item) setCalendarItem(item);
                                new DialogHelper().showWarningDialog(activity, activity.getString(R.string.error_unknown), null);
                            }
                        });
                    }
                });
                alarmRepository.postAlarm(calendarItem.id);
            }
        });
        
    }
    
    public void setCalendarItem(EconomicEvent calendarItem) {
    	
        this.calendarItem = calendarItem;
        
        
        // Each text is set only when non-empty. An empty field leaves whatever the view already
        // shows.
        if(calendarItem.time.length()>0)
	        dateView.setText(calendarItem.time);
        
        if(calendarItem.code.length()>0)
	        titleView.setText(calendarItem.code);
        
        if(calendarItem.title.length()>0)
	        descView.setText(calendarItem.title);
        
        if(calendarItem.alarm)
        {
        	alarmButton.setImageResource(R.drawable.calendar_alarm_delete);
        }
        else
        {
        	alarmButton.setImageResource(R.drawable.ic_add_alarm);
        }

        // GONE also removes the button's space from the layout.
        if(calendarItem.alarmable)
            alarmButton.setVisibility(View.VISIBLE);
        else
            alarmButton.setVisibility(View.GONE);

        // Zero is shown as "-". Any other value gets two decimals in the default locale, e.g. 3.5
        // becomes "3.50" under an English locale.
        if(calendarItem.result==0)
        	nowView.setText("-");
        else
        	nowView.setText(String.format("%.2f",calendarItem.result));
        
        if(calendarItem.previous==0)
        	pastView.setText("-");
        else
        	pastView.setText(String.format("%.2f",calendarItem.previous));

        if(calendarItem.forecast==0)
        	presentView.setText("-");
        else
            presentView.setText(String.format("%.2f",calendarItem.forecast));
        
        
        // All three dots are reset to gray first, then filled blue from the left by importance.
        // For example, importance 2 gives blue, blue, gray, and 3 or more makes all three blue.
        firstDot.setImageResource(R.drawable.gray_dot);
        secondDot.setImageResource(R.drawable.gray_dot);
        thirdDot.setImageResource(R.drawable.gray_dot);
        
        if(calendarItem.importance>0)
        	firstDot.setImageResource(R.drawable.bluedot);
        if(calendarItem.importance>1)
        	secondDot.setImageResource(R.drawable.bluedot);
        if(calendarItem.importance>2)
        	thirdDot.setImageResource(R.drawable.bluedot);
        
        // Only "red", "green" and "yellow" change valueDot, and any other color keeps the current
        // image. color must not be null.
        if(calendarItem.color.equals("red"))
            valueDot.setImageResource(R.drawable.reddot);
        if(calendarItem.color.equals("green"))
            valueDot.setImageResource(R.drawable.greendot);
        if(calendarItem.color.equals("yellow"))
            valueDot.setImageResource(R.drawable.yellowdot);
        

    }
   

}
