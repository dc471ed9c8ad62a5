// Stand-in for AHBottomNavigation (com.aurelhubert:ahbottomnavigation, not served here):
// the bottom bar. It shows its items in a row (icon above title), colours the current one, and
// calls the tab listener when an item is clicked or setCurrentItem is called.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {

    public enum TitleState { SHOW_WHEN_ACTIVE, ALWAYS_SHOW }

    public interface OnTabSelectedListener {
        /** Returns true when the tab should be shown as selected. */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> views = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private int currentItem = 0;
    private boolean forceTint = false;
    private boolean selectedBackgroundVisible = true;
    private int accentColor = Color.rgb(0x33, 0x66, 0xCC);
    private int inactiveColor = Color.GRAY;

    public AHBottomNavigation(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);
        Context context = getContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getDrawable(context));
        TextView title = new TextView(context);
        title.setText(item.getTitle(context));
        title.setGravity(Gravity.CENTER);
        view.addView(icon);
        view.addView(title);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        views.add(view);
        updateItems();
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        updateItems();
    }

    public void setSelectedBackgroundVisible(boolean visible) {
        this.selectedBackgroundVisible = visible;
        updateItems();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        this.inactiveColor = color;
        updateItems();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        updateItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /** Selects the item and calls the tab listener (with wasSelected true if it was current already). */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) return;
        boolean wasSelected = position == currentItem;
        boolean select = tabSelectedListener == null || tabSelectedListener.onTabSelected(position, wasSelected);
        if (select) {
            currentItem = position;
            updateItems();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the bar again if it was hidden or moved out of view. */
    public void restoreBottomNavigation() {
        // Jumps straight back into place; the library's restoreBottomNavigation() animates the
        // translation back to zero by default.
        setTranslationY(0);
        setVisibility(VISIBLE);
    }

    private void updateItems() {
        for (int i = 0; i < views.size(); i++) {
            LinearLayout view = (LinearLayout) views.get(i);
            boolean current = i == currentItem;
            int color = current ? accentColor : inactiveColor;
            ImageView icon = (ImageView) view.getChildAt(0);
            TextView title = (TextView) view.getChildAt(1);
            Drawable drawable = icon.getDrawable();
            if (forceTint && drawable != null) icon.setImageTintList(ColorStateList.valueOf(color));
            title.setTextColor(color);
            title.setVisibility(current || titleState == TitleState.ALWAYS_SHOW ? VISIBLE : GONE);
            view.setSelected(current);
            if (selectedBackgroundVisible && current)
                view.setBackgroundColor(Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)));
            else
                view.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
