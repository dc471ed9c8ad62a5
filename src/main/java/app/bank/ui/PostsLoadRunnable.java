/*
 * Applies a finished feed load to SocialFragment on the UI thread, reading the page, cursor and
 * has-more flag that FeedApi keeps per type. It either replaces the list with a new adapter or
 * appends to the existing one, and always clears the refreshing state at the end.
 */
package app.bank.ui;

import app.data.CellItem;
import app.feed.FeedAdapter;
import app.feed2.FeedApi;

import java.util.ArrayList;

class PostsLoadRunnable implements Runnable {
    final PostsLoadCallback callback;

    PostsLoadRunnable(PostsLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SocialFragment fragment = callback.fragment;
        // A reply for a type that is no longer chosen is dropped; the chosen type's load follows.
        if (!callback.type.equals(fragment.feedType)) return;
        // A null list or an empty cursor means this reply is the first page, so the list is taken
        // as a whole and a new adapter is set; any other reply is appended.
        if (fragment.posts == null || fragment.pageCursor.equals("")) {
            fragment.posts = FeedApi.feedPages.get(callback.type);
            fragment.postsAdapter = new FeedAdapter(fragment.getBaseActivity(), fragment.posts);

            fragment.recyclerView.setAdapter(fragment.postsAdapter);
        } else {
            ArrayList<CellItem> newPosts = FeedApi.feedPages.get(callback.type);

            int POST_PER_PAGE = 20;

            for (int i = 0; i < newPosts.size(); i++) {
                if (i >= POST_PER_PAGE) break;
                fragment.posts.add(newPosts.get(i));
            }
            // The range starts where the appended items begin. For example, with 20 posts shown
            // and 25 new ones, only 20 are added, so the size is 40 and the range starts at 40 -
            // 20 = 20 with a count of 20.
            fragment.postsAdapter.notifyItemRangeInserted(
                    fragment.posts.size() - Math.min(newPosts.size(), POST_PER_PAGE), Math.min(newPosts.size(), POST_PER_PAGE));

        }

        // The cursor and hasMore feed the next request; hasMore gates SocialFragment's
        // endless-scroll loading.
        fragment.pageCursor = FeedApi.feedLastCursor.get(callback.type);
        fragment.hasMore = FeedApi.feedHasMore.get(callback.type).booleanValue();

        fragment.swipeRefresh.setRefreshing(false);
    }
}
