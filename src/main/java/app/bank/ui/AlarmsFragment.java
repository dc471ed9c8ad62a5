/*
 * Shows the user's alarms in a RecyclerView and redraws them after each load through
 * AlarmRepository2. loadAlarms is the single entry point: onResume, the refresh menu action,
 * swipe-to-refresh and the adapter's change listener all call it with force true. On success it
 * reads the static AlarmRepository2.alarmItems list, decides whether the header stays visible, and
 * installs a new FeedAdapter whose change listener starts another load.
 */
package app.bank.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvovia.alarmkur.R;

import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.AlarmRepository2;
import app.feed2.ApiCallbacks;

import java.util.ArrayList;

public class AlarmsFragment extends BaseFragment{


    ArrayList<CellItem> items;


    FeedAdapter adapter;

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeLayout;
    LinearLayout headerLayout;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId()==R.id.action_refresh) {
            // Still returns super's result after refreshing, so the selection is not reported as
            // handled here.
            this.loadAlarms(true);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every call of onResume forces a fresh load, in addition to the manual refresh paths.
        this.loadAlarms(true);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeLayout=view.findViewById(R.id.swipeLayout);
        headerLayout=view.findViewById(R.id.header);
        this.setToolbarTitle(this.getString(R.string.app_name));

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlarmsFragment.this.loadAlarms(true);
            }
        });

    }


    protected void loadAlarms(boolean force){



        // Turned on before the request and turned off in onSuccess once the items are in place.
        swipeLayout.setRefreshing(true);


        AlarmRepository2 alarmContent = new AlarmRepository2(this.getBaseActivity(), new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                // getActivity() is not checked for null here, so the fragment must still be
                // attached when the load completes.
                AlarmsFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        swipeLayout.setRefreshing(false);
                        // items refers to the repository's static list itself, not to a copy made
                        // here.
                        items= AlarmRepository2.alarmItems;
                        // type 28 marks the info cell, which replaces the header
                        if (items.size() > 0 && items.get(0)!=null && items.get(0).cell== 28) {
                            headerLayout.setVisibility(View.GONE);
                        }else {
                            headerLayout.setVisibility(View.VISIBLE);
                        }
                        // A new adapter is built on every load. Its listener starts a forced
                        // reload whenever the adapter reports an action done.
                        adapter = new FeedAdapter(AlarmsFragment.this.getBaseActivity(),items);
                        adapter.changeListener = new FeedAdapter.OnActionDoneListener() {
                            @Override
                            public void onDone() {
                                AlarmsFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAlarms(true);
                                    }
                                });

                            }
                        };

                        recyclerView.setAdapter(adapter);
                        // The layout manager is also replaced on each load.
                        recyclerView.setLayoutManager(new LinearLayoutManager(AlarmsFragment.this.getActivity()));


                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
        // force is passed straight through, and every caller in this file passes true.
        alarmContent.loadAlarms(force);






    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_alarms, container, false);
    }
}
