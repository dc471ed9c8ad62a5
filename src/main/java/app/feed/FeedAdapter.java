/*
 * Binds a mixed feed into a RecyclerView, where each CellItem's numeric cell value picks both the
 * row view built in onCreateViewHolder and the branch in onBindViewHolder that fills it.
 * getItemViewType returns that cell value, so the two switches must pair each value with the same
 * view class, or the cast during binding throws. Several rows get a three-dot popup menu, and the
 * chosen title decides which request runs through ProfileService, FeedApi, AlarmRepository2,
 * InvestmentRepository or SupportRepository. Their callbacks post to the UI thread, then either
 * edit the shared items list and call notifyDataSetChanged, or call changeListener so the owner
 * can reload.
 */
package app.feed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.AddAlarmActivity;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.cell.AdBannerView;
import app.cell.AdItemView;
import app.cell.AlarmItemView;
import app.cell.AuthorNotifView;
import app.cell.BankCell;
import app.cell.BannerCell;
import app.cell.CreditCell;
import app.cell.CreditPlanCell;
import app.cell.DictionaryNotifView;
import app.cell.EconomicCalendarCell;
import app.cell.EmptyCell;
import app.cell.FindCreditCell;
import app.cell.InboxCell;
import app.cell.InvestmentAlarmCell;
import app.cell.InvestmentLogView;
import app.cell.ItemExtraHeaderView;
import app.cell.ItemExtraView;
import app.cell.ItemHeaderView;
import app.cell.MarketItemView;
import app.cell.MarketStatusView;
import app.cell.NotifAnalysisView;
import app.cell.NotifCommentView;
import app.cell.NotifIconView;
import app.cell.NotifUserCell;
import app.cell.NotifVerifyCell;
import app.cell.NotifWarningCell;
import app.cell.NewsNotifView;
import app.cell.PollNotifView;
import app.cell.ProPackageCell;
import app.cell.SwitchCell;

import app.core.DialogHelper;
import app.core.IntentNavigator;
import app.core.UiHelper;

import app.data.CellItem;

import app.feed2.AlarmRepository2;
import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;
import app.feed2.InvestmentRepository;
import app.feed2.ProfileService;
import app.feed2.SupportRepository;

import dialog.DialogBuilder;
import dialogs.LoadingDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Every view, popup, dialog and service object it builds takes the hosting activity as its
 * context. All row state lives in the CellItem objects of the shared list, and the click handlers
 * change those objects or the list directly.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.ItemViewHolder> {
    /**
     * The list object the caller passed in, not a copy, so removals made here after a delete,
     * block or unblock also change the caller's list. It may be null, in which case getItemCount
     * reports zero rows.
     */
    List<CellItem> items;
    /**
     * Serves as the Context for every popup, dialog, Intent and service object created here, and
     * provides runOnUiThread for the work posted from request callbacks.
     */
    BaseActivity activity;
    /**
     * Optional hook, assigned after construction, which the comment fix action, the market
     * portfolio toggle and the alarm delete call once their request succeeds so the owner can
     * rebuild the list. When it is null, the comment fix action falls back to flipping the flag
     * locally.
     */
    public OnActionDoneListener changeListener;

    /**
     * Keeps references only and does no other setup. The list can be edited from outside, but the
     * adapter learns of such edits only through the usual notify calls.
     */
    public FeedAdapter(BaseActivity activity, List<CellItem> items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Shorthand for activity.getString, used mostly by the menu handlers to compare a clicked
     * entry's title with a resource string.
     */
    public String getString(int resId) {
        return activity.getString(resId);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // The item is declared final so the anonymous listeners below can capture it. Every later
        // action works on this object, even if rows before it are inserted or removed after
        // binding.
        final CellItem item = items.get(position);
        // View types are the numeric CellItem.cell values; unknown types bind nothing
        switch (item.cell) {
            case 1:
                NotifCommentView notifCommentView = (NotifCommentView) holder.itemView;
                notifCommentView.setNotifComment(item.comment);
                notifCommentView.setBaseActivity(activity);
                notifCommentView.setClickListenerForDots(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is rebuilt on every tap, so its entries always follow the
                        // comment's current flags. With isDeleted, fixable and isReported set and
                        // fixed clear, the menu reads delete, fix, report, share. With isDeleted
                        // clear, following set, blocked clear and isReported clear, it reads
                        // unfollow, block, share.
                        final PopupMenu popup = new PopupMenu(activity, v);
                        // With comment.isDeleted set the menu offers delete, plus the fix toggle when
                        // comment.fixable is set. Otherwise it offers follow or unfollow depending on
                        // comment.following, and block unless comment.blocked is set.
                        if (item.comment.isDeleted) {
                            popup.getMenu().add(R.string.popup_delete);
                            if (item.comment.fixable) {
                                if (!item.comment.fixed)
                                    popup.getMenu().add(R.string.popup_fix);
                                else
                                    popup.getMenu().add(R.string.popup_fix_cancel);
                            }
                        } else {
                            if (item.comment.following)
                                popup.getMenu().add(R.string.popup_unfollow);
                            else
                                popup.getMenu().add(R.string.popup_follow);
                            if (!item.comment.blocked)
                                popup.getMenu().add(R.string.popup_block);
                        }
                        // Report is added only when isReported is set, whichever branch ran above.
                        // Share is added last in every case.
                        if (item.comment.isReported)
                            popup.getMenu().add(R.string.popup_report);
                        popup.getMenu().add(R.string.popup_share);
                        // The listener is attached after show. A menu click cannot be delivered
                        // before this UI-thread handler returns, so no click arrives without a
                        // listener.
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Entries are told apart by comparing their titles with resource
                                // strings, so titles within one menu must differ, and the first
                                // matching branch wins. Both fix and fix cancel send only the
                                // comment id through ProfileService.reportIssue. The direction of
                                // the toggle is not part of the request.
                                if (menuItem.getTitle().equals(getString(R.string.popup_fix)) || menuItem.getTitle().equals(getString(R.string.popup_fix_cancel))) {
                                    new ProfileService(activity, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // The callback may run on any thread, so the listener
                                            // call and the local flag change are posted to the
                                            // main thread, where the list and the views may be
                                            // touched.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A listener reloads the list itself; otherwise toggle the flag locally
                                                    if (changeListener != null) {
                                                        changeListener.onDone();
                                                    } else {
                                                        // Flipping comment.fixed locally swaps the entry between
                                                        // fix and fix cancel the next time the menu is
                                                        // built.
                                                        item.comment.fixed = !item.comment.fixed;
                                                        notifyDataSetChanged();
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new DialogHelper().showSuccessDialog(activity, getString(R.string.title_success), null);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }

                                        // On failure nothing is shown and comment.fixed keeps its
                                        // value, so the menu offers the same fix entry on the next
                                        // tap.
                                        @Override
                                        public void onError(Exception e) {
                                        }
                                    }).reportIssue(item.comment.id);
                                } else if (menuItem.getTitle().equals(
                                        activity.getResources().getString(R.string.popup_delete))) {

                                    // Deleting asks for confirmation first. The dialog is not
                                    // cancelable, so back presses and outside taps do nothing. OK
                                    // starts the request, and Cancel, having a null listener, only
                                    // closes the dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(activity.getString(R.string.comment_delete))
                                            .setCancelable(false)
                                            .setPositiveButton(getString(R.string.modal_message_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // The FeedApi object is created inside the OK
                                                            // handler, so no request is sent unless the user
                                                            // confirms.
                                                            FeedApi api = new FeedApi(activity, new ApiCallbacks.LoadCallback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Removes by object with List.remove(Object), not by
                                                                            // position, so it still finds the row if other rows
                                                                            // moved since this one was bound.
                                                                            // notifyDataSetChanged then redraws every row rather
                                                                            // than animating one removal.
                                                                            items.remove(item);
                                                                            notifyDataSetChanged();
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onError(Exception e) {

                                                                }
                                                            });
                                                            api.deleteComment(item.comment.id);
                                                        }
                                                    })
                                            .setNegativeButton(activity.getString(R.string.modal_message_cancel), null)
                                            .show();
                                } else if (menuItem.getTitle().equals(getString(R.string.popup_follow))) {
                                    // When requireLogin returns false, the tap is reported as
                                    // handled and no follow request is sent. The same check guards
                                    // unfollow and block below with their own keys.
                                    if (!new UiHelper().requireLogin(activity, false, "userFollow")) {
                                        return true;
                                    }
                                    ProfileService profileService = new ProfileService(activity, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // The flag is set on the callback's thread before the
                                            // UI work is posted. The next menu built for this
                                            // comment then shows unfollow instead of follow.
                                            item.comment.following = true;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new DialogHelper().showSuccessDialog(activity, getString(R.string.success_follow), null);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            e.printStackTrace();
                                        }
                                    });
                                    // Follow, unfollow and block all send comment.authorId, the
                                    // author of the comment, and not the comment id used by
                                    // delete, fix and report.
                                    profileService.followUser(item.comment.authorId);

                                } else if (menuItem.getTitle().equals(
                                        activity.getResources().getString(R.string.popup_unfollow))) {
                                    if (!new UiHelper().requireLogin(activity, false, "userFollow")) {
                                        return true;
                                    }
                                    ProfileService profileService = new ProfileService(activity, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Mirrors follow: clearing the flag makes the next
                                            // menu offer follow again. On failure the flag stays
                                            // true and no message is shown.
                                            item.comment.following = false;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new DialogHelper().showSuccessDialog(activity, getString(R.string.success_unfollow), null);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }
                                    });
                                    profileService.unfollowUser(item.comment.authorId);

                                } else if (menuItem.getTitle().equals(getString(R.string.popup_share))) {
                                    // A plain text share built from comment.name, comment.comment and
                                    // comment.shareUrl, joined by newlines.
                                    Intent sendIntent = new Intent();
                                    // The send intent is started directly, not wrapped in a
                                    // chooser, so the system decides how to offer target apps for
                                    // the plain text.
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                                            item.comment.name + " ExampleApp'de bu yorumu yazdı \n" + item.comment.comment + "\n" + item.comment.shareUrl);
                                    sendIntent.setType("text/plain");

                                    activity.startActivity(sendIntent);
                                } else if (menuItem.getTitle().equals(getString(R.string.popup_block))) {
                                    // Blocking also requires login. Without it the click is
                                    // consumed and nothing is sent.
                                    if (!new UiHelper().requireLogin(activity, false, "userBlock")) {
                                        return true;
                                    }
                                    ProfileService profileService = new ProfileService(activity, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // On success comment.blocked is set and the row is removed
                                            // from the feed.
                                            item.comment.blocked = true;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new DialogHelper().showSuccessDialog(activity, getString(R.string.success_block), null);
                                                    // Only this row is removed. Other rows by the same
                                                    // author stay in the list until the owner reloads
                                                    // it.
                                                    items.remove(item);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }
                                    });
                                    profileService.blockUser(item.comment.authorId);

                                } else if (menuItem.getTitle().equals(getString(R.string.popup_report))) {

                                    // This map is the report payload: id is the comment id, and
                                    // reason starts at "0" until a radio choice replaces it. It is
                                    // final, so the radio listener and the send button share and
                                    // change the same instance.
                                    final HashMap<String, String> map = new HashMap<>();
                                    map.put("id", item.comment.id);
                                    map.put("reason", "0");

                                    final DialogBuilder dialogBuilder = new DialogBuilder(activity, R.style.LoadingDialog)
                                            .setLayout(R.layout.dialog_report)
                                            .setViewInitializer(new DialogBuilder.ViewInitializer() {
                                                @Override
                                                public void initialize(View view) {
                                                    ((RadioGroup) view.findViewById(R.id.reason)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                            // choice1 to choice4 map to reasons "1" to "4". Any
                                                            // other checked id leaves the previous value, so
                                                            // after choice3 an unlisted id keeps "3".
                                                            switch (checkedId) {
                                                                case R.id.choice1:
                                                                    map.put("reason", "1");
                                                                    break;
                                                                case R.id.choice2:
                                                                    map.put("reason", "2");
                                                                    break;
                                                                case R.id.choice3:
                                                                    map.put("reason", "3");
                                                                    break;
                                                                case R.id.choice4:
                                                                    map.put("reason", "4");
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                    // The cancel button's handler is empty, so tapping it runs no
                                    // code of its own in this file.
                                    dialogBuilder.setButtonListener(R.id.cancel, true, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setButtonListener(R.id.sendBtn, false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // "0" means no reason has been chosen yet
                                            if (map.get("reason").equals("0")) {
                                                // Sending with no reason chosen shows a warning and
                                                // returns without sending and without dismissing the
                                                // report dialog, so the user can pick a reason and
                                                // press send again.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new DialogHelper().showWarningDialog(activity, getString(R.string.report_error), null);
                                                    }
                                                });
                                                return;
                                            }
                                            // On success the report dialog is dismissed and a
                                            // confirmation is shown. On failure nothing happens,
                                            // and the dialog stays as it was.
                                            SupportRepository supportService = new SupportRepository(activity, new ApiCallbacks.LoadCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    dialogBuilder.dismiss();
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            new DialogHelper().showSuccessDialog(activity, getString(R.string.report_success), null);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });
                                            // submitFeedback receives the whole map. After
                                            // choice2, for example, it holds the comment id under
                                            // "id" and "2" under "reason".
                                            supportService.submitFeedback(map);
                                        }
                                    });
                                    dialogBuilder.show();
                                }
                                // Every path here returns true, including the early returns when
                                // login is missing, so the popup treats the click as handled.
                                return true;
                            }
                        });
                    }
                });
                break;
            // Market rows open the item's detail screen from a tap on the title or from the detail
            // menu entry, both through IntentNavigator with cardItem.
            case 21:
                MarketItemView marketItemView = (MarketItemView) holder.itemView;
                marketItemView.setMarketItem(item.cardItem);
                marketItemView.setClickListenerForTitles(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentNavigator.openItemDetail(activity,item.cardItem);
                    }
                });
                marketItemView.setClickListenerForDots(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(activity, v);

                        // The portfolio entry reads add or remove depending on cardItem.already. Detail
                        // and set alarm are always offered.
                        if (item.cardItem.already)
                            popup.getMenu().add(R.string.popup_remove_portfolio);
                        else popup.getMenu().add(R.string.popup_add_portfolio);
                        popup.getMenu().add(R.string.item_detail);
                        popup.getMenu().add(R.string.popup_set_alarm);
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(
                                        activity.getResources().getString(R.string.popup_set_alarm))) {
                                    // The alarm editor gets the market item's subtitle, code,
                                    // type, buying price and alarmProps min, max and step. No id
                                    // extra is added here, while the edit path for cell 10 adds
                                    // one.
                                    Intent intent = new Intent(activity, AddAlarmActivity.class);
                                    intent.putExtra("subtitle", item.cardItem.subtitle);
                                    intent.putExtra("code", item.cardItem.code);
                                    intent.putExtra("type", item.cardItem.type);
                                    intent.putExtra("buying", item.cardItem.buying);
                                    intent.putExtra("min", item.cardItem.alarmProps.min);
                                    intent.putExtra("max", item.cardItem.alarmProps.max);
                                    intent.putExtra("step", item.cardItem.alarmProps.step);
                                    String bank = item.cardItem.bank;
                                    // The bank extra is added only when it is non-null. For items
                                    // without a bank, the extra is missing rather than present
                                    // with a null value.
                                    if(bank != null) {
                                        intent.putExtra("bank", bank);
                                    }
                                    activity.startActivity(intent);
                                } else if (menuItem.getTitle().equals(
                                        activity.getResources().getString(R.string.item_detail))) {

                                    IntentNavigator.openItemDetail(activity,item.cardItem);

                                } else {

                                    // Any title other than set alarm and item detail lands here,
                                    // which in this menu can only be the add or remove portfolio
                                    // entry. A loading dialog covers the request, and
                                    // togglePortfolio receives the whole cardItem.
                                    final LoadingDialog loading = new DialogHelper().createLoadingDialog(activity);

                                    AlarmRepository2 alarmService = new AlarmRepository2(activity, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // cardItem.already is not changed here. With no
                                                    // changeListener the row keeps its old flag and the
                                                    // menu keeps offering the same portfolio action
                                                    // until the list is reloaded.
                                                    if (item.cardItem.already)
                                                        new DialogHelper().showSuccessDialog(activity, activity.getString(R.string.add_personal_success), null);
                                                    else
                                                        new DialogHelper().showSuccessDialog(activity, activity.getString(R.string.remove_personal_success), null);

                                                    // The loading dialog is closed in both onSuccess and
                                                    // onError. changeListener is called only after
                                                    // success, and only when set.
                                                    loading.dismiss();
                                                    if (changeListener != null) {
                                                        changeListener.onDone();
                                                    }
                                                }
                                            });

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loading.dismiss();
                                                }
                                            });

                                            e.printStackTrace();
                                        }
                                    });
                                    alarmService.togglePortfolio(item.cardItem);
                                }
                                return true;
                            }
                        });
                    }
                });
                break;
            case 3:
                // Most remaining cases only bind data: each casts to its view, passes one CellItem
                // field, and hands over the activity where the view takes it. No listeners are
                // attached in these cases.
                NewsNotifView newsNotifView = (NewsNotifView) holder.itemView;
                newsNotifView.setNotifNews(item.advertisement);
                newsNotifView.setBaseActivity(activity);
                break;
            case 8:
                // Cell 8 fills a BannerCell from appVersion and, unlike most cells, receives no
                // activity.
                BannerCell newsAdCell = (BannerCell) holder.itemView;
                newsAdCell.setAdBanner(item.appVersion);
                break;
            case 9:
                AdItemView adItemView = (AdItemView) holder.itemView;
                adItemView.setAdItem(item.actionBanner);
                adItemView.setBaseActivity(activity);
                break;
            case 6:
                NotifAnalysisView notifAnalysisView = (NotifAnalysisView) holder.itemView;
                notifAnalysisView.setNotifAnalysis(item.commentItem);
                notifAnalysisView.setBaseActivity(activity);
                break;
            case 5:
                PollNotifView pollNotifView = (PollNotifView) holder.itemView;
                pollNotifView.setNotifPoll(item.poll);
                pollNotifView.setBaseActivity(activity);
                break;
            case 26:
            case 27:
                // Cells 26 and 27 share InboxCell and both bind from activityItem, so their rows
                // differ only in the data they carry.
                InboxCell inboxCell = (InboxCell) holder.itemView;
                inboxCell.setInboxItem(item.activityItem);
                inboxCell.setBaseActivity(activity);
                break;
            case 66:
                // Cell 66 binds promoCard into a NotifVerifyCell. onCreateViewHolder has a
                // matching case, so the cast holds.
                NotifVerifyCell verifyCell = (NotifVerifyCell) holder.itemView;
                verifyCell.setNotifVerify(item.promoCard);
                verifyCell.setBaseActivity(activity);
                break;
            case 41:
                DictionaryNotifView dictionaryCell = (DictionaryNotifView) holder.itemView;
                dictionaryCell.setNotifDictionary(item.notificationItem);
                dictionaryCell.setBaseActivity(activity);
                break;
            case 11:
                CreditCell creditCell = (CreditCell) holder.itemView;
                creditCell.setCredit(item.notice);
                creditCell.setBaseActivity(activity);
                break;
            case 28:
                // Cell 28 fills an EmptyCell from alertMessage and gets no activity, so it only
                // displays a message.
                EmptyCell emptyCell = (EmptyCell) holder.itemView;
                emptyCell.setEmptyItem(item.alertMessage);
                break;
            case 10:
                // Cell 10 is an AlarmItemView with an edit and delete menu. Cell 47 further down
                // uses the same view class but gets no menu.
                AlarmItemView editableAlarmView = (AlarmItemView) holder.itemView;
                editableAlarmView.setAlarmItem(item.order);
                editableAlarmView.setClickListenerForDots(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(activity, v);
                        // The menu holds the same two entries every time, edit first and then
                        // delete, whatever the state of the alarm.
                        popup.getMenu().add(R.string.popup_edit);
                        popup.getMenu().add(R.string.popup_delete);
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(activity.getString(R.string.popup_delete))) {

                                    // After confirmation, AlarmRepository2.deleteAlarm receives
                                    // order.id. On success the row is not removed locally;
                                    // changeListener.onDone is called so the owner can refresh. On
                                    // failure nothing is shown.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(activity.getString(R.string.alarm_delete))
                                            .setCancelable(false)
                                            .setPositiveButton(activity.getString(R.string.modal_message_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            AlarmRepository2 alarmRepository = new AlarmRepository2(activity, new ApiCallbacks.LoadCallback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    changeListener.onDone();

                                                                }

                                                                @Override
                                                                public void onError(Exception e) {
                                                                }
                                                            });
                                                            alarmRepository.deleteAlarm(item.order.id);

                                                        }
                                                    })
                                            .setNegativeButton(activity.getString(R.string.modal_message_cancel), null)
                                            .show();

                                } else if (menuItem.getTitle().equals(activity.getString(R.string.popup_edit))) {
                                    // The edit screen gets the alarm's id together with its
                                    // fields. "buying" and "value" both come from order.value.
                                    Intent editAct = new Intent(activity, AddAlarmActivity.class);
                                    // Unlike the market set-alarm path, this path adds the alarm
                                    // id, so the editor gets an existing alarm. It also adds bank
                                    // always, even when null, and adds sellbuy and atype taken
                                    // from order.sellBuy and order.type.
                                    editAct.putExtra("id", item.order.id);
                                    editAct.putExtra("code", item.order.code);
                                    editAct.putExtra("type", item.order.kind);
                                    editAct.putExtra("buying", item.order.value);
                                    editAct.putExtra("min", item.order.alarm.min);
                                    editAct.putExtra("max", item.order.alarm.max);
                                    editAct.putExtra("step", item.order.alarm.step);
                                    editAct.putExtra("bank", item.order.bank);
                                    editAct.putExtra("value",item.order.value);
                                    editAct.putExtra("sellbuy",item.order.sellBuy);
                                    editAct.putExtra("atype",item.order.type);
                                    activity.startActivity(editAct);
                                }
                                return false;
                            }
                        });
                    }
                });

                editableAlarmView.setBaseActivity(activity);
                break;
            case 15:
                // Cell 15 binds bankOffer into a FindCreditCell and passes the activity along.
                FindCreditCell findCreditCell = (FindCreditCell) holder.itemView;
                findCreditCell.setFindCreditItem(item.bankOffer);
                findCreditCell.setBaseActivity(activity);
                break;
            case 13:
                // Bank rows keep portfolio membership in bankRate.already and flip it after a
                // successful toggle. The set-alarm extras except bank are read from cardItem.
                BankCell bankCell = (BankCell) holder.itemView;
                bankCell.setBankItem(item.bankRate);
                bankCell.setClickListenerForDots(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(activity, v);
                        // The portfolio entry reads add or remove depending on bankRate.already.
                        if (item.bankRate.already) {
                            popup.getMenu().add(R.string.popup_remove_portfolio);
                        } else {
                            popup.getMenu().add(R.string.popup_add_portfolio);
                        }
                        popup.getMenu().add(R.string.popup_set_alarm);
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(
                                        activity.getResources().getString(R.string.popup_set_alarm))) {
                                    // Subtitle, code, type, buying and the alarm limits come from
                                    // cardItem. Only the bank, handled below, comes from bankRate.
                                    Intent intent = new Intent(activity, AddAlarmActivity.class);
                                    intent.putExtra("subtitle", item.cardItem.subtitle);
                                    intent.putExtra("code", item.cardItem.code);
                                    intent.putExtra("type", item.cardItem.type);
                                    intent.putExtra("buying", item.cardItem.buying);
                                    intent.putExtra("min", item.cardItem.alarmProps.min);
                                    intent.putExtra("max", item.cardItem.alarmProps.max);
                                    intent.putExtra("step", item.cardItem.alarmProps.step);
                                    // The bank extra comes from bankRate.bank and is put only when
                                    // non-null.
                                    String bank = item.bankRate.bank;
                                    if(bank != null) {
                                        intent.putExtra("bank", bank);
                                    }
                                    activity.startActivity(intent);
                                } else {

                                    // Any title other than set alarm is the add or remove
                                    // portfolio entry. The loading dialog stays up until one of
                                    // the two callbacks closes it.
                                    final LoadingDialog loading = new DialogHelper().createLoadingDialog(activity);

                                    // Writes this row's bank value (bankRate.bank) into cardItem.bank
                                    // before cardItem is passed to togglePortfolio. The assignment
                                    // stays on the item after the call.
                                    item.cardItem.bank = item.bankRate.bank;

                                    AlarmRepository2 alarmService = new AlarmRepository2(activity, new ApiCallbacks.LoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The message is chosen from bankRate.already before it
                                                    // is flipped below. Flipping first would show the
                                                    // wrong one. After the flip, the flag decides whether the
                                                    // next menu offers add or remove.
                                                    if (!item.bankRate.already) {
                                                        new DialogHelper().showSuccessDialog(activity, activity.getString(R.string.add_personal_success), null);
                                                    } else {
                                                        new DialogHelper().showSuccessDialog(activity, activity.getString(R.string.remove_personal_success), null);
                                                    }
                                                    loading.dismiss();
                                                    // With already clear, the add message is shown
                                                    // first, then the flag becomes true, and the next
                                                    // menu offers remove. notifyDataSetChanged lets the
                                                    // row redraw with the new state.
                                                    item.bankRate.already = !item.bankRate.already;
                                                    notifyDataSetChanged();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On error only the loading dialog is closed.
                                                    // bankRate.already keeps its old value, so the menu
                                                    // stays unchanged.
                                                    loading.dismiss();
                                                }
                                            });

                                            e.printStackTrace();
                                        }
                                    });
                                    // The request carries cardItem, which now holds this row's
                                    // bank from the assignment above.
                                    alarmService.togglePortfolio(item.cardItem);
                                }
                                return true;
                            }
                        });
                    }
                });
                break;
            case 61:
                CreditPlanCell creditPlanCell = (CreditPlanCell) holder.itemView;
                // Cell 61 fills a CreditPlanCell from loanSummary and gets no activity.
                creditPlanCell.setCreditPlanItem(item.loanSummary);
                break;
            case 14:
                // Cell 14 binds economicEvent into an EconomicCalendarCell together with the
                // activity.
                EconomicCalendarCell economicCalendarCell = (EconomicCalendarCell) holder.itemView;
                economicCalendarCell.setCalendarItem(item.economicEvent);
                economicCalendarCell.setBaseActivity(activity);
                break;
            case 46:
                // Cell 46 binds statusItem into a SwitchCell. No toggle listener is set here, so
                // whatever the switch does is up to the cell itself.
                SwitchCell switchCell = (SwitchCell) holder.itemView;
                switchCell.setSwitchItem(item.statusItem);
                switchCell.setBaseActivity(activity);
                break;
            case 2:
            case 4:
            case 45:
            case 100:
                // Cells 2, 4, 45 and 100 all share NotifIconView and all bind from messageItem.
                // onCreateViewHolder groups the same four values.
                NotifIconView notifIconView = (NotifIconView) holder.itemView;
                notifIconView.setNotifIcon(item.messageItem);
                notifIconView.setBaseActivity(activity);
                break;
            case 7:
                // Cells 7 and 25 both use NotifUserCell filled from userProfile. Only cell 25 gets
                // a button handler.
                NotifUserCell plainUserCell = (NotifUserCell) holder.itemView;
                plainUserCell.setNotifUser(item.userProfile);
                plainUserCell.setBaseActivity(activity);
                break;
            case 25:
                NotifUserCell notifUserCell = (NotifUserCell) holder.itemView;
                notifUserCell.setNotifUser(item.userProfile);
                notifUserCell.setBaseActivity(activity);
                // The button sends unblockUser for userProfile.authorId and removes the row by
                // object on success. No login check or confirmation comes before the request, and
                // each tap sends a new request.
                notifUserCell.setFollowClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileService profileService = new ProfileService(activity, new ApiCallbacks.LoadCallback() {
                            @Override
                            public void onSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        items.remove(item);
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
                        profileService.unblockUser(item.userProfile.authorId);
                    }
                });
                break;
            case 23:
            case 33:
                // Cells 23 and 33 share ProPackageCell and both bind from promoBanner.
                ProPackageCell packageCell = (ProPackageCell) holder.itemView;
                packageCell.setProPackageItem(item.promoBanner);
                packageCell.setBaseActivity(activity);
                break;
            case 16:
                // Cell 16 fills an InvestmentLogView from transaction and gets neither the
                // activity nor any listener.
                InvestmentLogView investmentLogView = (InvestmentLogView) holder.itemView;
                investmentLogView.setInvestmentLog(item.transaction);
                break;
            case 17:
                InvestmentAlarmCell alarmCell = (InvestmentAlarmCell) holder.itemView;
                alarmCell.setInvestmentAlarm(item.priceAlert);
                alarmCell.setBaseActivity(activity);
                // A menu that only deletes: after confirmation,
                // InvestmentRepository.deleteInvestment receives the "alarm" kind and the id map,
                // and the row is removed by object on success. Failures are ignored, and the row
                // stays.
                alarmCell.setDotsButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(activity, v);
                        popup.getMenu().add(R.string.popup_delete);
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(
                                        getString(R.string.popup_delete))) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(activity.getString(R.string.alarm_delete))
                                            .setCancelable(false)
                                            .setPositiveButton(activity.getString(R.string.modal_message_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // The delete request sends only the record id,
                                                            // priceAlert.alertId, under "id".
                                                            HashMap<String, String> map = new HashMap<>();
                                                            map.put("id", item.priceAlert.alertId);

                                                            InvestmentRepository investmentRepository = new InvestmentRepository(activity, new ApiCallbacks.LoadCallback() {
                                                                @Override
                                                                public void onSuccess() {

                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            items.remove(item);
                                                                            notifyDataSetChanged();
                                                                        }
                                                                    });


                                                                }

                                                                @Override
                                                                public void onError(Exception e) {

                                                                }
                                                            });
                                                            investmentRepository.deleteInvestment("alarm", map);
                                                        }
                                                    })
                                            .setNegativeButton(activity.getString(R.string.modal_message_cancel), null)
                                            .show();

                                }
                                return true;
                            }
                        });
                    }
                });
                break;
            case 36:
                // Cell 36 binds sectionHeader into a NotifWarningCell and passes the activity
                // along.
                NotifWarningCell notifWarningCell = (NotifWarningCell) holder.itemView;
                notifWarningCell.setNotifWarning(item.sectionHeader);
                notifWarningCell.setBaseActivity(activity);
                break;
            case 47:
                // Cell 47 shares AlarmItemView with cell 10 but gets no dots listener.
                // RecyclerView only hands onBindViewHolder a holder of the same view type, so a
                // view built for 47 is never rebound as a cell 10 row.
                AlarmItemView alarmItemView = (AlarmItemView) holder.itemView;
                alarmItemView.setAlarmItem(item.order);
                alarmItemView.setBaseActivity(activity);
                break;
            case 29:
                MarketStatusView statusView = (MarketStatusView) holder.itemView;
                // Cell 29 fills a MarketStatusView from textStatus, with no activity passed.
                statusView.setMarketStatus(item.textStatus);
                break;
            case 30:
                AuthorNotifView notifAuthorCell = (AuthorNotifView) holder.itemView;
                // Cell 30 binds post into an AuthorNotifView along with the activity.
                notifAuthorCell.setNotifAuthor(item.post);
                notifAuthorCell.setBaseActivity(activity);
                break;
            case 43:
                AdBannerView adBannerView = (AdBannerView) holder.itemView;
                // Cell 43 binds actionItem into an AdBannerView, while cell 9 earlier binds
                // actionBanner into an AdItemView.
                adBannerView.setAdItem(item.actionItem);
                adBannerView.setBaseActivity(activity);
                break;
            case 39:
                ItemExtraView extraView = (ItemExtraView) holder.itemView;
                // Cells 39, 44 and 40 are extra and header rows that receive only their data
                // field, labeledValue, titledItem or timedTitle, with no activity or listeners.
                extraView.setItemExtra(item.labeledValue);
                break;
            case 44:
                ItemExtraHeaderView extraHeaderView = (ItemExtraHeaderView) holder.itemView;
                extraHeaderView.setItemExtraHeader(item.titledItem);
                break;
            case 40:
                ItemHeaderView headerView = (ItemHeaderView) holder.itemView;
                headerView.setItemHeader(item.timedTitle);
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
        switch (viewType) {
            // Unknown view types fall back to a market item row
            case 21:
            // default shares the market branch, so any value not listed, including the -1 that
            // getItemViewType returns for a null entry, gets a MarketItemView.
            default:
                view = new MarketItemView(viewGroup.getContext());
                break;
            case 3:
                view = new NewsNotifView(viewGroup.getContext());
                break;
            case 8:
                view = new BannerCell(viewGroup.getContext());
                break;
            case 9:
                view = new AdItemView(viewGroup.getContext());
                break;
            case 10:
                // Cells 10 and 47 are separate cases that build the same AlarmItemView class,
                // keeping separate recycling pools for the two view types.
                view = new AlarmItemView(viewGroup.getContext());
                break;
            case 15:
                view = new FindCreditCell(viewGroup.getContext());
                break;
            case 13:
                view = new BankCell(viewGroup.getContext());
                break;
            case 61:
                view = new CreditPlanCell(viewGroup.getContext());
                break;
            case 26:
            case 27:
                view = new InboxCell(viewGroup.getContext());
                break;
            case 6:
                view = new NotifAnalysisView(viewGroup.getContext());
                break;
            case 41:
                view = new DictionaryNotifView(viewGroup.getContext());
                break;
            case 11:
                view = new CreditCell(viewGroup.getContext());
                break;
            case 5:
                view = new PollNotifView(viewGroup.getContext());
                break;
            case 28:
                view = new EmptyCell(viewGroup.getContext());
                break;
            case 7:
                // Cells 7 and 25 both create NotifUserCell. Keeping them as distinct view types
                // keeps cell 25's unblock listener off plain user rows.
                view = new NotifUserCell(viewGroup.getContext());
                break;
            case 1:
                view = new NotifCommentView(viewGroup.getContext());
                break;
            case 2:
            case 4:
            case 45:
            case 100:
                view = new NotifIconView(viewGroup.getContext());
                break;
            case 46:
                view = new SwitchCell(viewGroup.getContext());
                break;
            case 14:
                view = new EconomicCalendarCell(viewGroup.getContext());
                break;
            case 23:
            case 33:
                view = new ProPackageCell(viewGroup.getContext());
                break;
            case 16:
                view = new InvestmentLogView(viewGroup.getContext());
                break;
            case 17:
                view = new InvestmentAlarmCell(viewGroup.getContext());
                break;
            case 36:
                view = new NotifWarningCell(viewGroup.getContext());
                break;
            case 47:
                view = new AlarmItemView(viewGroup.getContext());
                break;
            case 29:
                view = new MarketStatusView(viewGroup.getContext());
                break;
            case 30:
                view = new AuthorNotifView(viewGroup.getContext());
                break;
            case 43:
                view = new AdBannerView(viewGroup.getContext());
                break;
            case 39:
                view = new ItemExtraView(viewGroup.getContext());
                break;
            case 44:
                view = new ItemExtraHeaderView(viewGroup.getContext());
                break;
            case 40:
                view = new ItemHeaderView(viewGroup.getContext());
                break;
            case 25:
                view = new NotifUserCell(viewGroup.getContext());
                break;
            case 66:
                view = new NotifVerifyCell(viewGroup.getContext());
                break;
        }

        return new ItemViewHolder(view, viewType);
    }




    @Override
    public int getItemCount() {

        // A null list and an empty list both give zero rows. Otherwise the count is the list's
        // current size.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry reports -1, which onCreateViewHolder builds as a MarketItemView through its
        // default branch. Otherwise the cell value is the view type, so rows with equal cell
        // values share recycled views.
        CellItem item = items.get(position);
        if (item == null) return -1;
        return item.cell;
    }

    /**
     * A plain holder: all row state lives in the cell view, which onBindViewHolder reaches by
     * casting itemView.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView, int type) {
            super(itemView);
        }
    }

    /**
     * Takes no arguments, so the implementer learns only that some action succeeded, not which one
     * or on which row.
     */
    public interface OnActionDoneListener {
        public void onDone();
    }
}
