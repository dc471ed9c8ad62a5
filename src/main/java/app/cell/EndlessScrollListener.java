package app.cell;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the last visible item comes within visibleThreshold of the end. Reports
 * the scroll direction once scrolling settles.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener
{
    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager)
    {

        this.layoutManager = linearLayoutManager;

    }

    /**
     * Returns the largest position, or 0 for an empty array.
     */
    public int findMaxPosition(int[] positions){
        int maxPos = 0;
        for (int i = 0; i < positions.length; i++) {
            if (i == 0) {
                maxPos = positions[i];
            } else if (positions[i] > maxPos) {
                maxPos = positions[i];
            }
        }
        return maxPos;
    }

    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    // Sets the starting page index
    private int startingPageIndex = 0;

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Uses the last nonzero dy. Before any scroll the direction is empty and neither callback
        // fires.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (scrollDirection.equals("down")) {
                onScrollDown();
            } else if (scrollDirection.equals("up")) {
                onScrollUp();
            }
        }
    }

    String scrollDirection="";
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy)
    {

        if(dy>0)
        {
            scrollDirection="down";
        }else if(dy<0){
            scrollDirection="up";
        }

        // Stays 0 if the layout manager matches none of the types below.
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();
        if(layoutManager instanceof StaggeredGridLayoutManager){
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = findMaxPosition(lastVisibleItemPositions);

        }else if(layoutManager instanceof GridLayoutManager){
            lastVisibleItemPosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
        }else if(layoutManager instanceof LinearLayoutManager){
            lastVisibleItemPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            // Page numbering restarts from startingPageIndex (0), so the next onLoadMore asks for
            // page 1.
            this.currentPage = this.startingPageIndex;
            this.previousTotal = totalItemCount;
            // An empty list goes back to waiting for the first items; a shorter one (a reload) pages again.
            this.loading = totalItemCount == 0;
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotal)) {
            // Starts true, so the first call with items just records the count without loading.
            loading = false;
            previousTotal = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount)
        {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
    public abstract void onScrollUp();
    public abstract void onScrollDown();

}
