/*
 * Flattens glossary groups into one RecyclerView list. The constructor copies each PagedList group
 * and then its items into rows, getItemViewType picks the header or term layout by the row's
 * class, and onBindViewHolder fills the matching holder. Tapping a term opens ActivityWebView for
 * it.
 */
package feed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.ActivityWebView;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.FormatUtils;
import app.data.GlossaryTerm;
import app.data.PagedList;

import java.util.ArrayList;
import java.util.List;

/**
 * Glossary list: a header row with each group's code (its letter), followed by that group's terms,
 * each showing the term and its explanation.
 */
public class GlossaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns the header type for PagedList rows and the term type for every other
     * row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TERM = 1;

    private final BaseActivity activity;
    // Flattened rows: a PagedList for a header, a GlossaryTerm for a term.
    private final List<Object> rows = new ArrayList<>();

    public GlossaryAdapter(BaseActivity activity, List<PagedList> entries) {
        this.activity = activity;
        // A null list gives an empty adapter, and a group with null items still gets its header
        // row. For example, group A with two terms and group B with none give the rows A, term,
        // term, B.
        if (entries != null) {
            for (PagedList entry : entries) {
                rows.add(entry);
                if (entry.items != null)
                    rows.addAll(entry.items);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof PagedList ? TYPE_HEADER : TYPE_TERM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER)
            return new HeaderHolder(inflater.inflate(R.layout.list_glossary_header, parent, false));
        return new TermHolder(inflater.inflate(R.layout.list_glossary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder's class, chosen by getItemViewType for this position, decides how the row is
        // cast.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).codeView.setText(((PagedList) row).code);
        } else {
            GlossaryTerm term = (GlossaryTerm) row;
            TermHolder termHolder = (TermHolder) holder;
            termHolder.termView.setText(term.term);
            // A term opens its text in WebViewFragment's dictionary type, which loads it by id.
            termHolder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, ActivityWebView.class)
                    .putExtra("url", term.id).putExtra("type", "dictionary")));
            // A recycled term holder may still carry an earlier term's visibility, so both
            // branches set it. A null or empty explanation hides the view.
            if (term.content != null && term.content.length() > 0) {
                termHolder.contentView.setVisibility(View.VISIBLE);
                termHolder.contentView.setText(FormatUtils.fromHtmlCompat(term.content));
            } else {
                termHolder.contentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts headers and terms together: 4 for the example rows above.
        return rows.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView codeView;

        HeaderHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.code);
        }
    }

    static class TermHolder extends RecyclerView.ViewHolder {
        TextView termView;
        TextView contentView;

        TermHolder(View itemView) {
            super(itemView);
            termView = itemView.findViewById(R.id.term);
            contentView = itemView.findViewById(R.id.content);
        }
    }
}
