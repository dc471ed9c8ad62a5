/*
 * Shows a user's profile: avatar, name, badges, points, level, expert rating, an optional link,
 * follow and block buttons, and a three-tab pager of that user's posts, followers and followings.
 * The viewed user is the "auid" argument, or the logged-in user when the fragment has no
 * arguments; only that own-profile case gets the settings menu and a notification-count badge.
 * onViewCreated resolves the id and calls refreshProfile, which loads through ProfileService and
 * then, on the UI thread, reads ProfileService.viewedProfile into userInfo and binds every view.
 * Follow and block clicks call ProfileService again and change userInfo and button labels only in
 * onSuccess.
 */
package app.bank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.renvovia.ActivityNotifs;
import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;
import com.renvovia.customs.Avatar;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.core.DialogHelper;
import app.core.IntentNavigator;
import app.core.UiHelper;
import app.data.UserProfile2;
import app.feed2.ApiCallbacks;
import app.feed2.ProfileService;
import dialogs.LoadingDialog;

public class ProfileFragment extends BaseFragment {
    UserProfile2 userInfo;
    AppBarLayout appBar;
    /**
     * Static, so one value is shared by every instance and is readable without a fragment
     * reference. The app bar offset listener sets it to true when the bar is fully scrolled away
     * and to false otherwise.
     */
    static public boolean appBarCollapsed;
    TextView usernameView, levelView,
            pointView, expertPercView, expertCodeView;
    Button blockButton, followButton, linkButton;
    Menu menu;
    Avatar avatarView;
    ImageView proBadge, verifiedBadge;
    FragmentPagerItemAdapter tabAdapter;
    LinearLayout btnsView, linkView;
    ViewPager viewPager;
    SmartTabLayout tabLayout;
    /**
     * Id of the profile being shown. It is taken from the arguments in onViewCreated, falls back
     * to getUserAuid(), and is reset to getUserAuid() by refreshProfile whenever there are no
     * arguments.
     */
    String auid;

    /**
     * A null auid leaves the arguments unset. The other methods treat missing arguments as the own
     * profile, so the menu and own-profile handling depend on passing null rather than the
     * logged-in user's id.
     */
    public static ProfileFragment newInstance(String auid) {
        ProfileFragment fragment = new ProfileFragment();
        if (auid != null) {
            Bundle args = new Bundle();
            args.putString("auid", auid);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_profile, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only a logged-in user's own profile replaces the menu; otherwise the menu passed in
        // stays as it is. The tip, the badge and its click target also need a stored profile, and
        // without one the badge item is hidden.
        if (getArguments() == null && getBaseActivity().isLoggedIn()) {
            menu.clear();
            inflater.inflate(R.menu.menu_profile, menu);

            UserProfile2 profile = getBaseActivity().getProfile();
            if (profile != null) {
                UiHelper.showTipOnce("settings", getBaseActivity(), R.id.action_settings, "Ayarlar", "Ayarlarınızı buradan değiştirebilirsiniz");

                MenuItem menuItem = menu.findItem(R.id.badge);
                View actionView = MenuItemCompat.getActionView(menuItem);

                TextView countView = actionView
                        .findViewById(R.id.count_badge);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getBaseActivity(), ActivityNotifs.class));
                    }
                });

                // Both branches show the count and differ only in background: a noteCount of 3
                // gets circle_notif, and 0 gets circle_notif_grey.
                if (profile.noteCount > 0) {
                    countView.setText(profile.noteCount+"");
                    countView.setBackgroundResource(R.drawable.circle_notif);

                } else {
                    countView.setText(profile.noteCount+"");
                    countView.setBackgroundResource(R.drawable.circle_notif_grey);

                }
            } else {
                menu.findItem(R.id.badge).setVisible(false);
            }
        }
        this.menu = menu;
    }


    @Override
    public void onResume() {
        super.onResume();

        // BaseActivity.isInitialized is a static flag consumed here. The first resume after it is
        // set clears it and reloads the profile, and later resumes skip the reload until something
        // sets it again.
        if (BaseActivity.isInitialized) {
            BaseActivity.isInitialized = false;
            refreshProfile();
        }

        // A profile opened with arguments calls setLoading(true). An own profile without a login
        // switches the bottom navigation to item 0 instead of showing this screen.
        if (getArguments() != null) setLoading(true);
        else if (!getBaseActivity().isLoggedIn()) getBaseActivity().bottomNavigation.setCurrentItem(0);
        else setLoading(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        tabLayout = view.findViewById(R.id.viewPagerTab);
        viewPager = view.findViewById(R.id.viewPager);
        avatarView = view.findViewById(R.id.avatar);
        levelView = view.findViewById(R.id.level);
        expertPercView = view.findViewById(R.id.expertPerc);
        expertCodeView = view.findViewById(R.id.expertCode);
        proBadge = view.findViewById(R.id.proBadge);
        verifiedBadge = view.findViewById(R.id.verifiedBadge);
        pointView = view.findViewById(R.id.point);
        usernameView = view.findViewById(R.id.username);
        btnsView = view.findViewById(R.id.btnsView);
        linkView = view.findViewById(R.id.linkView);
        linkButton = view.findViewById(R.id.linkBtn);
        appBar = view.findViewById(R.id.appbar);

        // On first creation tabAdapter is still null, because it is built only in refreshProfile's
        // success path, which then sets the pager again with the real adapter.
        viewPager.setAdapter(tabAdapter);
        tabLayout.setViewPager(viewPager);

        blockButton = view.findViewById(R.id.blockBtn);

        followButton = view.findViewById(R.id.followBtn);

        // Arguments take priority. Without them auid may still hold a value from an earlier view
        // of this fragment, and null falls back to the logged-in user's id.
        if (getArguments() != null) {
            auid = getArguments().getString("auid");
            setLoading(true);
        }

        if (auid == null)
            auid = getUserAuid();
        // auid must be non-null here. Viewing oneself hides the follow and block buttons.
        if (auid.equals(getUserAuid()))
            btnsView.setVisibility(View.GONE);

        refreshProfile();
    }


    /**
     * Loads the profile for auid and shows a loading dialog until a callback fires. Called from
     * onViewCreated, and from onResume when BaseActivity.isInitialized was set.
     */
    protected void refreshProfile() {
        if (getArguments() == null) {
            auid = getUserAuid();
        }

        // The dialog is dismissed in both onSuccess and onError, before anything checks whether
        // the activity still exists.
        LoadingDialog loadingDialog = new DialogHelper().createLoadingDialog(getBaseActivity());

        ApiCallbacks.LoadCallback callback = new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // View updates are posted to the UI thread, and only when an activity exists and
                // is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can lose its activity between
                            // posting and running.
                            if (getActivity() == null) return;
                            userInfo = ProfileService.viewedProfile;

                            // When the loaded profile is the logged-in user's own, its noteCount
                            // is copied into the stored profile and saved, which keeps the count
                            // read by onCreateOptionsMenu current.
                            if (userInfo.auid.equals(getUserAuid())) {
                                UserProfile2 profile = getBaseActivity().getProfile();
                                if (profile != null) {
                                    profile.noteCount = userInfo.noteCount;
                                    getBaseActivity().saveProfile(profile);

                                }

                            }


                            avatarView.setAvatarSymbol(userInfo.symbol);
                            avatarView.setAvatarImage(userInfo.avatar);
                            usernameView.setText(userInfo.username);

                            // Hidden first so that a reload without a link clears an earlier one.
                            // It is shown only for a purchased profile with a non-empty link.
                            linkView.setVisibility(View.GONE);
                            if (userInfo.purchased && userInfo.link != null && userInfo.link.length() > 0) {
                                linkView.setVisibility(View.VISIBLE);
                                linkButton.setText(userInfo.link);
                                linkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new IntentNavigator().openFragment(getBaseActivity(), userInfo.link);

                                    }
                                });
                            }

                            // The label and selected state show the current follow status, so a
                            // click chooses between unfollowing and following.
                            if (!userInfo.following) {
                                followButton.setText(getString(R.string.follow));
                                followButton.setSelected(false);
                            } else {
                                followButton.setText(getString(R.string.popup_unfollow));
                                followButton.setSelected(true);
                            }

                            if (!userInfo.blocked) {
                                blockButton.setText(getString(R.string.popup_block));
                            } else {
                                blockButton.setText(getString(R.string.unblock));
                            }

                            blockButton.setSelected(true);


                            if (userInfo.verified) {
                                verifiedBadge.setVisibility(View.VISIBLE);
                            } else {
                                verifiedBadge.setVisibility(View.GONE);
                            }

                            if (userInfo.purchased) {
                                proBadge.setVisibility(View.VISIBLE);
                            } else {
                                proBadge.setVisibility(View.GONE);

                            }


                            // Click handlers are set again on every load and read the userInfo
                            // object held at click time.
                            blockButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UiHelper uiHelper = new UiHelper();

                                    // Returns early when requireLogin returns false.
                                    if (!uiHelper.requireLogin(getBaseActivity(), false, "userBlock")) return;


                                    // Block or unblock is chosen from userInfo.blocked. The flag,
                                    // the label and the success dialog change only in onSuccess,
                                    // and onError leaves them unchanged.
                                    if (!userInfo.blocked) {

                                        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                                            @Override
                                            public void onSuccess() {
                                                userInfo.blocked = true;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        blockButton.setText(getString(R.string.unblock));
                                                        new DialogHelper().showSuccessDialog(getActivity(), getString(R.string.success_block), null);

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                        profileService.blockUser(userInfo.auid);

                                    } else {
                                        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                                            @Override
                                            public void onSuccess() {
                                                userInfo.blocked = false;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        blockButton.setText(getString(R.string.popup_block));
                                                        new DialogHelper().showSuccessDialog(getActivity(), getString(R.string.success_unblock), null);

                                                    }
                                                });

                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                        profileService.unblockUser(userInfo.auid);

                                    }

                                }
                            });

                            followButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UiHelper uiHelper = new UiHelper();
                                    if (!uiHelper.requireLogin(getBaseActivity(), false, "userFollow")) return;


                                    // The selected state flips before the request. Only onSuccess
                                    // sets it explicitly and changes the label and
                                    // userInfo.following; onError does nothing.
                                    followButton.setSelected(!followButton.isSelected());

                                    // The request is chosen from userInfo.following, not from the
                                    // selected state flipped just above.
                                    if (userInfo.following) {
                                        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                                            @Override
                                            public void onSuccess() {
                                                userInfo.following = false;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        followButton.setText(getString(R.string.follow));
                                                        followButton.setSelected(false);

                                                    }
                                                });

                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                        profileService.unfollowUser(userInfo.auid);
                                    } else {
                                        ProfileService profileService = new ProfileService(getBaseActivity(), new ApiCallbacks.LoadCallback() {
                                            @Override
                                            public void onSuccess() {

                                                userInfo.following = true;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        followButton.setText(getString(R.string.popup_unfollow));
                                                        followButton.setSelected(true);

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Exception e) {

                                            }
                                        });
                                        profileService.followUser(userInfo.auid);
                                    }

                                }
                            });

                            // Numbers are turned into text by concatenation, because setText with
                            // an int would treat it as a string resource id.
                            pointView.setText(userInfo.point + "");
                            levelView.setText(userInfo.level + "");
                            // The percentage is rounded to a whole number, so 72.5 shows as "%73".
                            expertPercView.setText("%" + Math.round(userInfo.expertPercent));
                            expertCodeView.setText(userInfo.expertTitle);

                            // The adapter is rebuilt on each load so that each tab title carries a
                            // count on a second line; the posts tab shows commentCount. Every tab
                            // gets the same "auid" argument.
                            tabAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), FragmentPagerItems.with(getContext())
                                    .add(getString(R.string.tab_posts) + "\n" + userInfo.commentCount, BankListFragment.class, new Bundler().putString("auid", auid).get())
                                    .add(getString(R.string.tab_followers) + "\n" + userInfo.followerCount, BankCommentsFragment.class, new Bundler().putString("auid", auid).get())
                                    .add(getString(R.string.tab_followings) + "\n" + userInfo.followingCount, BankCommentsAltFragment.class, new Bundler().putString("auid", auid).get()).create());

                            viewPager.setAdapter(tabAdapter);
                            tabLayout.setViewPager(viewPager);

                            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                                @Override
                                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                    // Collapsed means the offset has reached the total scroll
                                    // range: with a range of 300, an offset of -300 gives true and
                                    // -120 gives false.
                                    if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                                        ProfileFragment.appBarCollapsed = true;
                                    } else {
                                        ProfileFragment.appBarCollapsed = false;
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure the dialog is dismissed and the trace printed, and the views keep
                // whatever they showed before.
                loadingDialog.dismiss();

                e.printStackTrace();
            }
        };

        new ProfileService(getBaseActivity(), callback).loadProfile(auid, 0);
    }


}
