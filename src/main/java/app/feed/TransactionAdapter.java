/*
 * Feeds an expandable list whose headers are RangeItem groups and whose children are CellItem
 * entries. Each header shows the range code followed by " /" and then the range text. Each child
 * is a NotifUserCell view created in code rather than inflated, and it is bound to the item's
 * userProfile and the hosting activity.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cell.NotifUserCell;
import app.list.ChildViewHolder;
import app.list.ExpandableGroup;
import app.list.ExpandableRecyclerAdapter;
import app.list.ParentViewHolder;
import app.data.CellItem;
import app.data.RangeItem;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import java.util.ArrayList;

public class TransactionAdapter extends ExpandableRecyclerAdapter<TransactionAdapter.TransactionViewHolder, TransactionAdapter.NotifViewHolder> {
    private LayoutInflater inflater;
    ArrayList<RangeItem> items;
    BaseActivity activity;


    public TransactionAdapter(BaseActivity baseActivity, ArrayList<RangeItem> ranges) {
        super(ranges);
        inflater = LayoutInflater.from(baseActivity);
        items = ranges;
        activity = baseActivity;
    }

    @Override
    public void onParentListItemExpanded(int position) {
        super.onParentListItemExpanded(position);
    }

    @Override
    public void onBindChildViewHolder(NotifViewHolder holder, int itemPosition, Object item) {
        // Children must be CellItem objects; the cast throws ClassCastException for any other
        // type.
        holder.bind((CellItem) item);
    }

    @Override
    public void onBindParentViewHolder(TransactionViewHolder viewSectionHolder, int sectionPosition, ExpandableGroup group) {
        viewSectionHolder.bind((RangeItem) group);
    }

    @Override
    public NotifViewHolder onCreateChildViewHolder(ViewGroup viewItemGroup) {
        // The cell is built straight from the parent's context instead of a layout resource, which
        // lets NotifViewHolder cast its itemView back to NotifUserCell.
        return new NotifViewHolder(new NotifUserCell(viewItemGroup.getContext()));

    }

    @Override
    public TransactionViewHolder onCreateParentViewHolder(ViewGroup viewHeaderGroup) {
        View view = inflater.inflate(R.layout.section_transaction, viewHeaderGroup, false);
        return new TransactionViewHolder(view);
    }

    public class NotifViewHolder extends ChildViewHolder {

        NotifUserCell notifView;

        public NotifViewHolder(View itemView) {
            super(itemView);
            // This cast only holds for views made by onCreateChildViewHolder above.
            notifView = (NotifUserCell) itemView;
        }


        /**
         * Both the user and the activity are set on every bind, because the cell may be reused for
         * a different item.
         */
        public void bind(CellItem notif) {
            notifView.setNotifUser(notif.userProfile);
            notifView.setBaseActivity(activity);

        }
    }

    public class TransactionViewHolder extends ParentViewHolder {
        private TextView codeView;
        private TextView rangeView;


        public TransactionViewHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.code);
            rangeView = itemView.findViewById(R.id.range);


        }

        public void bind(RangeItem range) {
            // Appends " /" after the code, so a code "ABC" reads "ABC /" next to the range text.
            codeView.setText(range.code + " /");
            rangeView.setText(range.range);
        }
    }


}
