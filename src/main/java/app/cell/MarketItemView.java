/*
 * Market list row for one Quote. The constructor inflates the row layout into this view and caches
 * its children. setMarketItem picks the title by quote type and fills the buying, selling and
 * change-rate text, the status icon and the colours. Two setters let the owner attach separate
 * handlers to the dots button and the row area.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.FormatUtils;
import app.core.UiHelper;
import app.data.Quote;

import com.renvovia.alarmkur.R;

public class MarketItemView extends LinearLayout {
    LinearLayout rowLayout;
    TextView titleView;
    TextView subtitleView;
    TextView buyingView;
    TextView sellingView;
    ImageView statusView;
    TextView changeRateView;
    ImageView dotsButton;

    public MarketItemView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_market, this, true);

        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        buyingView = view.findViewById(R.id.buying);
        sellingView = view.findViewById(R.id.selling);
        statusView = view.findViewById(R.id.status);
        changeRateView = view.findViewById(R.id.change_rate);
        dotsButton = view.findViewById(R.id.dotsBtn);
        rowLayout = view.findViewById(R.id.row);
    }
    public void setClickListenerForDots(OnClickListener listener) {
        dotsButton.setOnClickListener(listener);
    }
    public void setClickListenerForTitles(OnClickListener listener) {
        rowLayout.setOnClickListener(listener);
    }
    public void setMarketItem(Quote item) {
        // type must be non-null. Currency and stock quotes show their code, exchange quotes their
        // name, and every other type shows fullName.
        if (item.type.equals("currency") || item.type.equals("stock")){
            titleView.setText(item.code);
        } else if (item.type.equals("exchange")){
            titleView.setText(item.name);
        } else {
            titleView.setText(item.fullName);
        }
        if (item.subtitle!=null && item.subtitle.length()>0){
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(item.subtitle);
        } else {
            subtitleView.setVisibility(GONE);
        }
        double selling = item.selling;
        double buying = item.buying;
        double rate = item.changeRate;

        buyingView.setText(FormatUtils.formatTrNumber(buying,0));
        sellingView.setText(FormatUtils.formatTrNumber(selling,0));
        // "%%" prints a percent sign before the absolute rate with two decimals, so -1.234 becomes
        // "%1.23"; the direction is shown by the icon and colour instead. String.format uses the
        // default locale, so the decimal separator follows the device.
        changeRateView.setText(String.format("%%%.2f",Math.abs(rate)));

        if (item.changeRate < 0){
            statusView.setImageResource(R.drawable.azalan);
        }
        else if (item.changeRate > 0){
            statusView.setImageResource(R.drawable.artan);
        } else {
            statusView.setImageResource(R.drawable.stable);
        }

        // All three texts get one colour derived from changeRate, the same value that chose the
        // status icon above.
        buyingView.setTextColor(UiHelper.profitColor(item.changeRate,getContext()));
        sellingView.setTextColor(UiHelper.profitColor(item.changeRate,getContext()));
        changeRateView.setTextColor(UiHelper.profitColor(item.changeRate,getContext()));
    }
}
