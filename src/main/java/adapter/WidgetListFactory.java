package adapter;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renvovia.alarmkur.R;
import com.renvovia.widget.ProfileService;

import app.core.FormatUtils;
import app.core.UiHelper;
import app.data.Quote;

import java.util.ArrayList;

/**
 * Rows of the watchlist widget: one per quote in ProfileService.profiles, as the last fetch left
 * it. A row tap fills the providers' ActivityDetail template with the quote's type, code and
 * change rate, the extras IntentNavigator.openItemDetail gives. Every widget shows the same rows,
 * so the adapter intent and the position are not read.
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final ArrayList<Quote> items = new ArrayList<>();

    public WidgetListFactory(Context context, Intent intent, int position) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    @Override
    public void onDataSetChanged() {
        items.clear();
        if (ProfileService.profiles == null) return;
        for (Quote quote : ProfileService.profiles) {
            if (quote != null) items.add(quote);
        }
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int index) {
        Quote quote = items.get(index);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        row.setTextViewText(R.id.title, quote.code);
        row.setTextViewText(R.id.buying, FormatUtils.formatTrNumber(quote.buying, 0));
        row.setTextViewText(R.id.selling, FormatUtils.formatTrNumber(quote.selling, 0));
        row.setTextViewText(R.id.changeRate, String.format("%%%.2f", Math.abs(quote.changeRate)));
        row.setTextColor(R.id.changeRate, UiHelper.profitColor(quote.changeRate, context));

        Intent fillIn = new Intent();
        fillIn.putExtra("type", quote.type);
        fillIn.putExtra("code", quote.code);
        fillIn.putExtra("direction", quote.changeRate);
        row.setOnClickFillInIntent(R.id.row, fillIn);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
