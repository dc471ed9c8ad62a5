package app.feed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter of the alarm value pick list: one plain text row per formatted value.
 */
public class ValuesAdapter extends ArrayAdapter<String> {

    public ValuesAdapter(Context context, List<String> values) {
        super(context, android.R.layout.simple_list_item_1, values);
    }
}
