/*
 * Shows a glossary grouped into sections. loadWords fetches terms through TermRepository behind a
 * loading dialog and shows the static TermRepository.terms in a GlossaryAdapter. Each edit of the
 * search box builds a filtered copy of those sections, keeping only terms whose text contains the
 * query, and swaps in a new adapter.
 */
package com.renvovia;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.alarmkur.R;

import app.feed2.ApiCallbacks;
import app.feed2.TermRepository;
import app.core.DialogHelper;
import app.data.GlossaryTerm;
import app.data.PagedList;
import feed.GlossaryAdapter;

import java.util.ArrayList;
import java.util.Locale;

import dialogs.LoadingDialog;

public class DictionaryActivity extends BaseActivity {

    RecyclerView recyclerView;
    GlossaryAdapter adapter;
    EditText searchInput;
    LoadingDialog loadingDialog;
    ArrayList<PagedList> entries;

    /**
     * The loading dialog is kept in a field so both callbacks can dismiss it. On error it is only
     * dismissed and the list stays empty.
     */
    void loadWords() {
        DialogHelper dialogHelper = new DialogHelper();
        loadingDialog = dialogHelper.createLoadingDialog(DictionaryActivity.this);
        new TermRepository(DictionaryActivity.this, new ApiCallbacks.LoadCallback() {@Override public void onSuccess() {
            runOnUiThread(new Runnable() {@Override public void run() {
                loadingDialog.dismiss();
                // entries points at the shared static list itself, not a copy.
                entries = TermRepository.terms;
                adapter = new GlossaryAdapter(DictionaryActivity.this, entries);
                recyclerView.setAdapter(adapter);
            }});
        }@Override public void onError(Exception e) {
            runOnUiThread(new Runnable() {@Override public void run() {
                loadingDialog.dismiss();
            }});
        }}).loadTerms(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        setupToolbar(findViewById(R.id.toolbar), getString(R.string.page_dictionary), true, "dark");
        recyclerView = findViewById(R.id.recycler_view);
        searchInput = findViewById(R.id.keyword);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                runOnUiThread(new Runnable() {@Override public void run() {

                    ArrayList<PagedList> newEntries = new ArrayList<PagedList>();
                    // Until the first load completes there is nothing to filter, so typing earlier
                    // changes nothing.
                    if (TermRepository.terms == null) return;
                    for (PagedList entry : TermRepository.terms) {
                        ArrayList<GlossaryTerm> children = new ArrayList<GlossaryTerm>();
                        for (GlossaryTerm glossaryTerm: entry.items) {
                            if (glossaryTerm.term.toLowerCase(new Locale("tr")).contains(searchInput.getText().toString().toLowerCase(new Locale("tr")))) {
                                children.add(glossaryTerm);
                            }
                        }
                        // Sections with no matching term are left out, so no empty header is
                        // shown.
                        if (children.size() > 0) {
                            // New section objects leave the originals untouched, so the next
                            // keystroke still filters the full set.
                            PagedList newEntry = new PagedList();
                            newEntry.code = entry.code;
                            newEntry.items = children;
                            newEntries.add(newEntry);
                        }
                    }

                    adapter = new GlossaryAdapter(DictionaryActivity.this, newEntries);
                    recyclerView.setAdapter(adapter);
                }});
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        // Loading starts after the search listener exists.
        loadWords();
    }
}
