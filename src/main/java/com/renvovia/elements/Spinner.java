/*
 * A titled drop-down that wraps android.widget.Spinner in a LinearLayout and reads title,
 * showTitle and marketStyle from XML. marketStyle is read once in the constructor, where it picks
 * the inflated layout. setOptions later uses it to pick the row layout. The title view is hidden
 * when showTitle is false. Listener, selection and click calls go to the inner spinner, and
 * OptionAdapter restyles each drop-down row with the theme's bigTextColor.
 */
package com.renvovia.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.alarmkur.R;

import app.styleables.StyleableIds;

public class Spinner extends LinearLayout {
    String title;
    android.widget.Spinner spinner;
    TextView titleView;
    boolean showTitle;
    ArrayAdapter adapter;
    boolean marketStyle = false;

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Spinner, 0, 0);

        int layoutId = R.layout.element_spinner;


        try {
            // The indices are positions in R.styleable.Spinner.
            title = attributes.getString(R.styleable.Spinner_title);
            // showTitle defaults to true and marketStyle to false when the XML omits them.
            showTitle = attributes.getBoolean(R.styleable.Spinner_showTitle, true);
            marketStyle = attributes.getBoolean(R.styleable.Spinner_marketStyle, false);

            if (marketStyle)
                layoutId = R.layout.element_spinner_market;

            View view = inflater.inflate(layoutId, this, true);

            titleView = view.findViewById(R.id.title);
            spinner = view.findViewById(R.id.spinner);
            // Only the left padding is set to zero; top, right and bottom keep the values from the
            // layout.
            spinner.setPadding(0, spinner.getPaddingTop(), spinner.getPaddingRight(), spinner.getPaddingBottom());

            if (!showTitle)
                titleView.setVisibility(GONE);
            else
                titleView.setText(title);

        } finally {
            // recycle runs in finally so the TypedArray is returned even if inflation or a view
            // lookup throws.
            attributes.recycle();
        }


    }

    public android.widget.Spinner getSpinner() {
        return spinner;
    }

    @Override
    public boolean performClick() {
        // A click on the wrapper first opens the inner spinner's drop-down. super.performClick
        // then runs any click listener on this layout and supplies the return value.
        spinner.performClick();
        return super.performClick();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setOptions(String[] options) {
        int layoutId = R.layout.spinner_text;

        if(marketStyle)
            layoutId = R.layout.spinner_text_market;

        // The row layout follows the same marketStyle choice as the outer layout; calling again
        // replaces the adapter and its options.
        adapter = new OptionAdapter(getContext(), layoutId, options);
        spinner.setAdapter(adapter);
    }

    public void setSelection(int index) {
        spinner.setSelection(index);
    }

    /**
     * Keeps the options array so each drop-down row's text can be set by position.
     */
    class OptionAdapter extends ArrayAdapter {
        Context context;
        String[] options;
        int textColor;

        public OptionAdapter(Context context, int resource, String[] options) {
            super(context, resource, options);
            this.context = context;
            this.options = options;

            TypedValue fontColor = new TypedValue();
            // resolveAttribute with resolveRefs true follows references to the final value, whose
            // data field is used as the text colour.
            getContext().getTheme().resolveAttribute(R.attr.bigTextColor, fontColor, true);
            this.textColor = fontColor.data;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView)super.getDropDownView(position, convertView, parent);
            // Padding is in pixels and text size in scaled pixels, setTextSize's default unit.
            // Both are applied on every call because convertView may be a recycled row.
            view.setPadding(30, 10, 10, 10);
            view.setText(options[position]);
            view.setTextColor(textColor);
            view.setTextSize(18);
            return view;
        }
    }
}
