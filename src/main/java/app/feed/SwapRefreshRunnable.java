/*
 * Runs on the UI thread after a confirmed move, handing the reordered list back to the adapter so
 * the rows redraw, then dismissing the swap dialog.
 */
package app.feed;

class SwapRefreshRunnable implements Runnable {
    final SwapConfirmListener swapConfirmListener;

    SwapRefreshRunnable(SwapConfirmListener swapConfirmListener) {
        this.swapConfirmListener = swapConfirmListener;
    }

    @Override
    public void run() {
        swapConfirmListener.menuItemListener.rowMenuClickListener.adapter.setItemList(swapConfirmListener.menuItemListener.rowMenuClickListener.adapter.items);
        swapConfirmListener.dialog.dismiss();
    }
}
