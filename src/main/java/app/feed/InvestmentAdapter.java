/*
 * Drives a two-level expandable list of portfolio holdings, where each parent row summarises one
 * PortfolioItem and each child row shows one PortfolioSubitem under it. The base
 * ExpandableRecyclerAdapter calls the create and bind hooks here. Those hooks inflate a layout and
 * hand the model to the matching view holder's bind. Child rows carry a popup menu: edit, sell and
 * exchange start other activities with the subitem's fields as intent extras, and delete asks for
 * confirmation and then calls InvestmentRepository. The owning screen learns of a finished delete
 * through the public ActionListener field.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.core.FormatUtils;
import app.core.UiHelper;
import app.list.ChildViewHolder;
import app.list.ExpandableGroup;
import app.list.ExpandableRecyclerAdapter;
import app.list.ParentViewHolder;
import app.data.Portfolio.PortfolioItem;
import app.feed2.ApiCallbacks;
import app.feed2.InvestmentRepository;

import com.renvovia.BaseActivity;
import com.renvovia.InvestmentAddActivity;
import com.renvovia.InvestmentExchangeActivity;
import com.renvovia.InvestmentSellActivity;
import com.renvovia.alarmkur.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InvestmentAdapter extends ExpandableRecyclerAdapter<InvestmentAdapter.SectionViewHolder, InvestmentAdapter.InvestmentViewHolder> {
    private LayoutInflater inflater;
    ArrayList<PortfolioItem> items;
    /**
     * Serves as the Context for inflating, strings, colours, the theme check and starting
     * activities; the inner holders read it directly.
     */
    BaseActivity activity;
    /**
     * Invoked only from the delete success callback and has no default value, so the owner must
     * assign it before any delete can succeed.
     */
    public ActionListener listener;

    public InvestmentAdapter(BaseActivity baseActivity, ArrayList<PortfolioItem> portfolioItems) {
        super(portfolioItems);
        inflater = LayoutInflater.from(baseActivity);
        items = portfolioItems;
        activity = baseActivity;
    }

    @Override
    public void onParentListItemExpanded(int position) {
        super.onParentListItemExpanded(position);
    }

    @Override
    public void onBindChildViewHolder(InvestmentViewHolder holder, int itemPosition, Object item) {
        // The cast assumes every child object in the groups is a PortfolioSubitem; any other type
        // throws ClassCastException here.
        holder.bind((PortfolioItem.PortfolioSubitem) item);
    }

    @Override
    public void onBindParentViewHolder(SectionViewHolder viewHolder, int sectionItemPosition, ExpandableGroup item) {
        // The cast assumes every group in the list is a PortfolioItem.
        viewHolder.bind((PortfolioItem) item);
    }

    @Override
    public InvestmentViewHolder onCreateChildViewHolder(ViewGroup sectionItemViewGroup) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed so the layout's own params are resolved against it.
        View view = inflater.inflate(R.layout.list_investment_item, sectionItemViewGroup, false);
        return new InvestmentViewHolder(view);

    }

    @Override
    public SectionViewHolder onCreateParentViewHolder(ViewGroup sectionViewGroup) {
        View view = inflater.inflate(R.layout.list_investment_parent, sectionViewGroup, false);
        return new SectionViewHolder(view);
    }

    public class SectionViewHolder extends ParentViewHolder {
        private TextView codeView;
        private TextView countView;
        private ImageView iconView;
        private ImageView arrowView;
        private TextView investmentCountView;
        private TextView changeRateView;
        private TextView changeValueView;
        private TextView buyingValueView;
        private TextView totalValueView;
        LinearLayout layoutRow1;
        LinearLayout layoutRow2;
        LinearLayout arrowLayout;

        public SectionViewHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.code);
            countView = itemView.findViewById(R.id.count);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.arrow);
            investmentCountView = itemView.findViewById(R.id.icount);
            changeRateView = itemView.findViewById(R.id.changeRate);
            changeValueView = itemView.findViewById(R.id.changeValue);
            buyingValueView = itemView.findViewById(R.id.buyingValue);
            totalValueView = itemView.findViewById(R.id.totalValue);
            layoutRow1 = itemView.findViewById(R.id.layout1);
            layoutRow2 = itemView.findViewById(R.id.layout2);
            arrowLayout = itemView.findViewById(R.id.arrowLayout);

        }

        @Override
        @SuppressLint("NewApi")
        public void setExpanded(boolean expand) {
            // The base class updates its expanded state first, and then the arrow drawable mirrors
            // it: open when expanded, closed when collapsed.
            super.setExpanded(expand);
            if (expand)
                arrowView.setImageResource(R.drawable.arrow_open);
            else
                arrowView.setImageResource(R.drawable.arrow_close);

        }

        /**
         * Fills the group header. Amounts are shown as absolute values, so the sign shows only in
         * the icon and the profit colours. For example, a changeRate of -1.5 shows "%" plus
         * formatTrNumber(1.5, 2), the down icon and whatever colour profitColor gives for a
         * negative value.
         */
        public void bind(PortfolioItem s) {
            codeView.setText(s.code);
            // The label is the number of subitems, a space, then the localised count_investment
            // string.
            investmentCountView.setText(s.subitems.size() + " " + activity.getString(R.string.count_investment));

            // A zero rate gets the neutral minus icon; by Java comparison rules a NaN rate also
            // lands in the last branch.
            if (s.changeRate > 0) {
                iconView.setImageResource(R.drawable.inv_up);
            } else if (s.changeRate < 0) {
                iconView.setImageResource(R.drawable.inv_down);
            } else {
                iconView.setImageResource(R.drawable.inv_minus);
            }

            countView.setText(FormatUtils.formatTrNumber(s.count, 0));
            changeRateView.setText("%" + FormatUtils.formatTrNumber(Math.abs(s.changeRate), 2));
            changeValueView.setText(UiHelper.formatCurrency(Math.abs(s.changeValue), "TRY"));
            buyingValueView.setText(FormatUtils.formatTrNumber(s.buyingValue, 4));
            totalValueView.setText(UiHelper.formatCurrency(s.totalValue, "TRY"));
            // The code and rate colours follow changeRate, but the value colour follows
            // changeValue, so the two can differ when their signs differ.
            codeView.setTextColor(UiHelper.profitColor(s.changeRate, activity));
            changeRateView.setTextColor(UiHelper.profitColor(s.changeRate, activity));
            changeValueView.setTextColor(UiHelper.profitColor(s.changeValue, activity));

            // For the "TRY" group the icon is hidden, and the code colour set above is replaced by
            // plain white or black depending on the theme.
            if (s.code.equals("TRY")) {
                iconView.setVisibility(View.GONE);

                if (activity.isDarkTheme())
                    codeView.setTextColor(Color.WHITE);
                else
                    codeView.setTextColor(Color.BLACK);

            } else {
                // The icon's visibility is set again because a recycled holder may last have bound
                // the "TRY" group, which hid it.
                layoutRow1.setVisibility(View.VISIBLE);
                layoutRow2.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            }

            // The expand arrow shows only when the group has at least one subitem; an empty group
            // shows none.
            if (s.subitems.size() > 0) {
                arrowLayout.setVisibility(View.VISIBLE);
            } else {
                arrowLayout.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Child row for one subitem; bind refills every field and rewires the popup menu each time the
     * holder is reused.
     */
    public class InvestmentViewHolder extends ChildViewHolder {
        TextView countView;
        TextView bankView;

        TextView valueView;
        TextView dateView;
        TextView date2View;

        TextView changeRateView;
        TextView changeValueView;
        TextView buyingValueView;
        TextView extrasView;
        TextView extrasTitleView;

        LinearLayout layoutRow1;
        LinearLayout layoutRow2;
        LinearLayout layoutRow3;
        LinearLayout layoutRow4;
        LinearLayout layoutRow5;

        LinearLayout menuLayout;
        LinearLayout frontLayout;

        ImageButton dotsButton;

        public InvestmentViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.itemCount);
            valueView = itemView.findViewById(R.id.itemValue);
            bankView = itemView.findViewById(R.id.itemBank);
            dateView = itemView.findViewById(R.id.itemDate);
            date2View = itemView.findViewById(R.id.itemDate2);
            changeRateView = itemView.findViewById(R.id.itemChangeRate);
            changeValueView = itemView.findViewById(R.id.itemChangeValue);
            buyingValueView = itemView.findViewById(R.id.itemBuyingValue);
            menuLayout = itemView.findViewById(R.id.layoutMenu);
            extrasView = itemView.findViewById(R.id.itemExtras);
            extrasTitleView = itemView.findViewById(R.id.itemExtrasTitle);
            frontLayout = itemView.findViewById(R.id.front);
            dotsButton = itemView.findViewById(R.id.dotsBtn);

            layoutRow1 = itemView.findViewById(R.id.layout1);
            layoutRow2 = itemView.findViewById(R.id.layout2);
            layoutRow3 = itemView.findViewById(R.id.layout3);
            layoutRow4 = itemView.findViewById(R.id.layout4);
            layoutRow5 = itemView.findViewById(R.id.layout5);

        }

        /**
         * item is final because the anonymous listeners below capture it; each bind installs new
         * listeners, so they always act on the subitem currently shown.
         */
        public void bind(final PortfolioItem.PortfolioSubitem item) {
            dateView.setText(item.date);
            date2View.setText(item.date);
            countView.setText(FormatUtils.formatTrNumber(item.count, 0));
            // String.format uses the device default locale, unlike the header's formatTrNumber. A
            // rate of -0.456 becomes 0.456 after Math.abs and shows as "%0.46" where the decimal
            // separator is a dot.
            changeRateView.setText("%" + String.format("%.2f", Math.abs(item.changeRate)));
            valueView.setText(UiHelper.formatCurrency(Math.abs(item.totalValue), "TRY"));
            buyingValueView.setText(String.format("%.4f", item.buyingValue));
            changeValueView.setText(UiHelper.formatCurrency(Math.abs(item.changeValue), "TRY"));

            // A null bank clears the text, so a recycled row does not keep the previous subitem's
            // bank.
            if (item.bank != null) {
                bankView.setText(item.bank);
            } else {
                bankView.setText("");
            }

            valueView.setTextColor(UiHelper.profitColor(item.totalValue, activity));
            changeRateView.setTextColor(UiHelper.profitColor(item.changeRate, activity));
            changeValueView.setTextColor(UiHelper.profitColor(item.changeValue, activity));

            // Extras show only for a positive extra; zero or a negative value hides both the value
            // and its title.
            if (item.extra > 0) {
                extrasView.setVisibility(View.VISIBLE);
                extrasTitleView.setVisibility(View.VISIBLE);
                extrasView.setText(UiHelper.formatCurrency(Math.abs(item.extra), "TRY"));
            } else {
                extrasView.setVisibility(View.GONE);
                extrasTitleView.setVisibility(View.GONE);
            }

            // The "TRY" subitem shows only row 2 and hides rows 1, 3, 4 and 5, while every other
            // code shows the reverse set. Both branches set all five rows, so a recycled holder
            // never keeps the other layout.
            if (item.code.equals("TRY")) {
                layoutRow2.setVisibility(View.VISIBLE);
                layoutRow1.setVisibility(View.GONE);
                layoutRow3.setVisibility(View.GONE);
                layoutRow4.setVisibility(View.GONE);
                layoutRow5.setVisibility(View.GONE);
            } else {
                layoutRow2.setVisibility(View.GONE);
                layoutRow1.setVisibility(View.VISIBLE);
                layoutRow3.setVisibility(View.VISIBLE);
                layoutRow4.setVisibility(View.VISIBLE);
                layoutRow5.setVisibility(View.VISIBLE);
            }

            // A fresh PopupMenu is built on every click, anchored to the clicked view, so entry
            // visibility always reflects the current flags of item.
            View.OnClickListener popupOpener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final PopupMenu popup = new PopupMenu(activity, v);
                    popup.getMenuInflater().inflate(R.menu.menu_popup_investment, popup.getMenu());

                    // The exchange and sell entries follow the subitem's flags; edit and delete
                    // keep whatever visibility the menu resource gives them.
                    if (item.exchangeable) {
                        popup.getMenu().findItem(R.id.action_exchange).setVisible(true);
                    } else {
                        popup.getMenu().findItem(R.id.action_exchange).setVisible(false);
                    }

                    if(item.sellable){
                        popup.getMenu().findItem(R.id.action_sell).setVisible(true);
                    }else{
                        popup.getMenu().findItem(R.id.action_sell).setVisible(false);
                    }


                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem mitem) {

                            if (mitem.getItemId() == R.id.action_edit) {
                                // Edit opens the add screen with this subitem's fields filled in
                                // through openEditor.
                                openEditor(item);
                            } else if (mitem.getItemId() == R.id.action_delete) {


                                // Delete needs confirmation first. The dialog is not cancelable,
                                // so it closes only through OK or Cancel, and Cancel has a null
                                // listener and just dismisses it.
                                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.investment_delete)).setCancelable(false).
                                        setPositiveButton(activity.getString(R.string.modal_message_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {


                                                        // The request data holds the subitem id plus the
                                                        // current user name under the key "auid".
                                                        HashMap<String, String> data = new HashMap<String, String>();
                                                        data.put("id", item.id);
                                                        data.put("auid", activity.getUserName());

                                                        // On success the owner is told through listener,
                                                        // which is called without a null check; onError
                                                        // takes no action.
                                                        ApiCallbacks.LoadCallback lcb = new ApiCallbacks.LoadCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                listener.onActionDone();
                                                            }

                                                            @Override
                                                            public void onError(Exception err) {

                                                            }
                                                        };


                                                        // A new repository is built for each delete, with
                                                        // the callback bound at construction; "buy" is
                                                        // passed to deleteInvestment together with the data
                                                        // map.
                                                        InvestmentRepository investmentRepository = new InvestmentRepository(activity, lcb);
                                                        investmentRepository.deleteInvestment("buy", data);


                                                    }
                                                }).setNegativeButton(activity.getString(R.string.modal_message_cancel), null).show();


                            } else if (mitem.getItemId() == R.id.action_sell) {
                                // Sell also passes the current selling price read from item.info,
                                // so info must be non-null for any subitem whose sell entry can be
                                // chosen.
                                Intent intent = new Intent(activity, InvestmentSellActivity.class);
                                intent.putExtra("code", item.code);
                                intent.putExtra("type", item.type);
                                intent.putExtra("buyingValue", item.buyingValue);
                                intent.putExtra("sellingValue", item.info.selling);
                                intent.putExtra("count", item.count);
                                intent.putExtra("id", item.id);
                                activity.startActivity(intent);

                            } else if (mitem.getItemId() == R.id.action_exchange) {
                                // Exchange sends the same extras as sell except the selling price.
                                Intent intent = new Intent(activity, InvestmentExchangeActivity.class);
                                intent.putExtra("code", item.code);
                                intent.putExtra("type", item.type);
                                intent.putExtra("buyingValue", item.buyingValue);
                                intent.putExtra("count", item.count);
                                intent.putExtra("id", item.id);
                                activity.startActivity(intent);

                            }

                            // Returning true marks every menu click as handled, including ids that
                            // match none of the branches.
                            return true;
                        }
                    });
                    popup.show();
                }
            };

            dotsButton.setOnClickListener(popupOpener);

            // A tap on the menu area is forwarded to the dots button, so the popup opens anchored
            // to that button either way.
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dotsButton.performClick();
                }
            });

        }

    }

    /**
     * Starts InvestmentAddActivity with the subitem id and all its stored fields. The date travels
     * under the key "idate" and the notes under "note", so the receiving screen must read those
     * keys.
     */
    final void openEditor(final PortfolioItem.PortfolioSubitem s) {
        Intent intent = new Intent(activity, InvestmentAddActivity.class);
        intent.putExtra("id", s.id);

        intent.putExtra("code", s.code);
        intent.putExtra("type", s.type);
        intent.putExtra("buyingValue", s.buyingValue);
        intent.putExtra("count", s.count);
        intent.putExtra("bank", s.bank);
        intent.putExtra("idate", s.date);
        intent.putExtra("extra", s.extra);
        intent.putExtra("note", s.notes);
        intent.putExtra("include", s.include);
        Log.i("**", "edit");

        activity.startActivity(intent);
    }


    /**
     * Implemented by the adapter's owner; onActionDone runs after a delete request reports
     * success, for example so the owner can reload the list.
     */
    public interface ActionListener {
        public void onActionDone();

    }

}
