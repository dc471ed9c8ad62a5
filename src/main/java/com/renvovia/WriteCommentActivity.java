/*
 * Collects a comment or reply from the user and posts it through FeedApi. Launch extras fill a
 * shared Comment2 form with item code, type and parent id, and set the poll and detail flags.
 * Replies, detail and poll launches open straight at the message step. Other launches first load
 * categories, then let the user pick one in the spinner and an item from a keyword-filtered list.
 * Send checks the chosen item, the message and the terms consent before posting, while a gallery
 * pick is decoded, scaled, previewed and uploaded separately, and the message text is saved on
 * pause and stop and restored on start.
 */
package com.renvovia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovia.alarmkur.R;
import com.renvovia.elements.Spinner;

import app.core.DialogHelper;
import app.core.UiHelper;
import app.data.Comment2;
import app.data.Quote;
import app.feed.ItemAdapter;
import app.feed2.ApiCallbacks;
import app.feed2.FeedApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import dialogs.DialogBuilder2;
import dialogs.LoadingDialog;

/**
 * Activity for writing a comment
 */
public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {

    Spinner codeSpinner;
    EditText linkField;
    Button sendButton, continueButton, termsButton;
    EditText keywordField, messageField;
    TextView charCountView, codeLabel;
    /**
     * Shared form filled in stages: code, type and parent from extras, type from the spinner, code
     * from list taps (cleared by every filter run), and comment, link and title at send time.
     */
    Comment2 form;
    String itemType;
    String itemCode;
    LinearLayout termsLayout;
    LinearLayout firstStepLayout;
    ImageButton addPhotoButton;
    ScrollView secondStepView;
    ImageView notifImageView;
    ImageButton acceptButton;
    RecyclerView recyclerView;
    /**
     * Set from FeedApi.pollItems once loading succeeds; while null, filterCategories builds no
     * list.
     */
    ArrayList<Quote> categories;
    /**
     * Index into categories of the chosen spinner entry; it starts at 0, so the first category is
     * preselected after loading.
     */
    int selectedIndex = 0;
    boolean isPoll, isDetail;

    /**
     * method for opening photo gallery
     */
    public void openGallery() {
        // Picks from the external image store; the chooser result comes back through
        // onActivityResult under request code 2001.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                2001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);

        // The form is created before the extras are read, so it exists even when the activity is
        // started without extras.
        form = new Comment2();
        if (getIntent().getExtras() != null) {
            itemType = getIntent().getExtras().getString("type");
            itemCode = getIntent().getExtras().getString("code");
            form.code = itemCode;
            form.type = itemType;
            // A missing id becomes "", which the toolbar and step checks treat the same as null: a
            // top-level comment rather than a reply.
            form.parent = getIntent().getExtras().getString("id", "");
            isPoll = getIntent().getExtras().getBoolean("poll", false);
            isDetail = getIntent().getExtras().getBoolean("detail", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The reply title is used only for a non-poll launch with a parent; a poll launch with a
        // parent still gets the comment title.
        if (form.parent != null && !form.parent.equals("") && !isPoll) {
            setupToolbar(toolbar, getString(R.string.menu_reply_write), true, "dark");
        } else {
            setupToolbar(toolbar, getString(R.string.menu_comment_write), true, "dark");
        }

        codeLabel = findViewById(R.id.code);
        linkField = findViewById(R.id.link);
        sendButton = findViewById(R.id.sendBtn);
        keywordField = findViewById(R.id.keyword);
        messageField = findViewById(R.id.message);
        charCountView = findViewById(R.id.charCount);
        continueButton = findViewById(R.id.continueBtn);
        notifImageView = findViewById(R.id.notifImage);
        codeSpinner = findViewById(R.id.codeSpinner);
        acceptButton = findViewById(R.id.acceptBtn);
        secondStepView = findViewById(R.id.secondStep);
        firstStepLayout = findViewById(R.id.firstStep);
        termsLayout = findViewById(R.id.termsOfUse);
        termsButton = findViewById(R.id.termsOfUseBtn);
        addPhotoButton = findViewById(R.id.addPhotoBtn);
        recyclerView = findViewById(R.id.recycler_view);

        sendButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);


        // Every keystroke reruns filterCategories, which rebuilds the list and clears form.code,
        // so editing the keyword after picking an item drops that pick until another item is
        // tapped.
        keywordField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                filterCategories();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        messageField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // remaining characters out of a 2000 character limit
                String remaining = String.valueOf(2000 - messageField.length());
                // For example, after 120 typed characters the label reads "1880 karakter".
                charCountView.setText(remaining + " karakter");
            }

            public void afterTextChanged(Editable s) {
            }
        });


        // Replies and detail launches skip the category step and never call loadCategories, so
        // categories stays null there.
        if ((form.parent != null && !form.parent.equals("") ||
                isDetail)) {
            firstStepLayout.setVisibility(View.GONE);
            secondStepView.setVisibility(View.VISIBLE);
        } else {
            firstStepLayout.setVisibility(View.VISIBLE);
            secondStepView.setVisibility(View.GONE);
            loadCategories();
        }

        termsButton.setOnClickListener(this);
        termsLayout.setOnClickListener(this);


        // Runs after the branch above, so a poll launch without a parent still ends on the message
        // step even though loadCategories was started.
        if (isPoll) {
            firstStepLayout.setVisibility(View.GONE);
            secondStepView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    void loadCategories() {

        // The loading dialog is shown before the request and dismissed by both callbacks.
        final LoadingDialog dialog = new DialogHelper().createLoadingDialog(WriteCommentActivity.this);

        ApiCallbacks.LoadCallback callback = new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Titles are copied in list order, so spinner position i always matches
                        // categories index i.
                        categories = FeedApi.pollItems;
                        String[] items = new String[categories.size()];
                        int index = 0;
                        for (Quote c : categories) {
                            items[index] = c.title;
                            index++;
                        }

                        codeSpinner.setOptions(items);
                        // The stored selectedIndex is reapplied and its category's type written to
                        // the form before the listener is attached.
                        codeSpinner.setSelection(selectedIndex);
                        form.type = categories.get(selectedIndex).type;

                        codeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Every position, the first included, sets selectedIndex and
                                // form.type.
                                if (position >= 0) {
                                    form.type = categories.get(position).type;
                                    selectedIndex = position;
                                    filterCategories();
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });


                        // Fills the item list for the selected category without waiting for a
                        // spinner event.
                        filterCategories();
                    }
                });
            }

            @Override
            public void onError(Exception er) {
                // On failure the spinner stays empty and categories stays null, so the item list
                // never appears.
                dialog.dismiss();
            }
        };

        FeedApi feedApi = new FeedApi(WriteCommentActivity.this, callback);
        feedApi.loadPolls();
    }

    /*
     * shows the picked image and uploads it
     */
    public void uploadImage(Bitmap bitmap) {
        // The preview is set before the upload starts and stays even if the upload fails.
        notifImageView.setImageBitmap(bitmap);

        // loadingDialog is an inherited field, not a local, so both callbacks check it for null
        // before dismissing.
        loadingDialog = new DialogHelper().createLoadingDialog(this);

        ApiCallbacks.LoadCallback callback = new ApiCallbacks.LoadCallback() {
            @Override
            public void onSuccess() {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onError(Exception er) {
                er.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        // The warning is shown on the UI thread because the error callback is not
                        // assumed to run there.
                        new DialogHelper().showWarningDialog(WriteCommentActivity.this, getString(R.string.error_unknown), null);
                    }
                });
            }
        };
        FeedApi feedApi = new FeedApi(this, callback);
        // Nothing in this class writes the upload result into the form.
        feedApi.uploadImage(bitmap);

    }

    public void filterCategories() {
        // Clearing the code first means every rebuild of the list forces a fresh item tap, which
        // Continue and Send both check for.
        form.code = "";
        if (categories != null)
            try {

                ArrayList<Quote> items = new ArrayList<Quote>();
                // Lowercasing with the Turkish locale maps "I" to "ı", so keyword and item text
                // are folded by the same rules; "ISTANBUL" becomes "ıstanbul".
                String keyword = keywordField.getText().toString().toLowerCase(new Locale("tr"));

                // An item matches when its title or code contains the keyword; an empty keyword
                // matches every subitem that has a non-null title or code.
                for (Quote c : categories.get(selectedIndex).subitems) {
                    if ((c.title != null && c.title.toLowerCase(new Locale("tr")).contains(keyword)) ||
                            (c.code != null && c.code.toLowerCase(new Locale("tr")).contains(keyword)))
                        items.add(c);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                // A new adapter replaces the old one on each run, so the list always shows exactly
                // the current matches.
                recyclerView.setAdapter(new ItemAdapter(items,
                        new ItemAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(Quote item) {
                                // setText fires the keyword watcher at once, which reruns
                                // filterCategories and clears form.code; the code must therefore
                                // be assigned after this line or it would be wiped.
                                keywordField.setText(item.title);
                                form.code = item.code;
                                // Puts the cursor after the inserted title so further typing
                                // appends to it.
                                keywordField.setSelection(keywordField.length());
                            }
                        }));

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Handles the image picked from the gallery
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2001:
                if (resultCode == RESULT_OK) {
                    // The full-size image is decoded first, then passed to scaleImage; if that
                    // returns null, the unscaled bitmap is uploaded instead.
                    Uri selectedImage = data.getData();
                    try {
                        Bitmap selectedImg = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                        Bitmap scaledImage = scaleImage(selectedImg);

                        uploadImage(scaledImage != null ? scaledImage : selectedImg);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        final LoadingDialog dialog;

        switch (v.getId()) {
            case R.id.sendBtn:

                // Comment and link are read only at send time, and the title comes from getUuid.
                form.comment = messageField.getText().toString();
                form.link = linkField.getText().toString();
                form.title = getUuid();

                // Poll posts need no item code; any other post needs an item tapped in the list
                // since the last filter run.
                if (!isPoll && (form.code == null || form.code.equals(""))) {
                    new DialogHelper().showWarningDialog(this, getString(R.string.choose_item), null);
                    return;
                }

                if (form.comment.equals("")) {
                    new DialogHelper().showWarningDialog(this, getString(R.string.enter_message), null);
                    return;
                }

                // The selected state of acceptButton is the consent flag; it is toggled by tapping
                // the button or set by the terms dialog.
                if (!acceptButton.isSelected()) {
                    new DialogHelper().showWarningDialog(this, getString(R.string.missing_legal), null);

                } else {
                    // Post the comment
                    dialog = new DialogHelper().createLoadingDialog(WriteCommentActivity.this);

                    ApiCallbacks.LoadCallback callback = new ApiCallbacks.LoadCallback() {
                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dialog.dismiss();
                                    // The stored draft and the field are both cleared here, so the
                                    // later onPause and onStop save empty text.
                                    clearLastComment();
                                    messageField.setText("");

                                    hideKeyboard();
                                    isRefreshing = true;

                                    new DialogHelper().showSuccessDialog(WriteCommentActivity.this, getString(R.string.success_comment), new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // The activity closes only on confirm; cancelling
                                            // leaves it open with the message already cleared.
                                            finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });

                                }
                            });
                        }

                        @Override
                        public void onError(Exception er) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the dialog is dismissed, so the message and stored
                                    // draft remain for another attempt.
                                    dialog.dismiss();
                                }
                            });
                        }
                    };

                    FeedApi feedApi = new FeedApi(WriteCommentActivity.this, callback);
                    // isPoll is forwarded together with the filled form.
                    feedApi.postComment(form, isPoll);

                }
                break;
            case R.id.acceptBtn:
                // Tapping the checkbox flips consent each time.
                if (acceptButton.isSelected())
                    acceptButton.setSelected(false);
                else
                    acceptButton.setSelected(true);
                break;
            case R.id.termsOfUseBtn:
            case R.id.termsOfUse:
                // Both the terms button and the whole terms row open this dialog; its positive
                // button grants consent and its negative button withdraws it.
                final DialogBuilder2 termsDialog = new DialogBuilder2(WriteCommentActivity.this, R.style.LoadingDialog);
                termsDialog.setTitle(getString(R.string.legal_warning)).
                        setMessage(getString(R.string.comment_legal_txt)).setPositiveButton(getString(R.string.legal_accepted), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptButton.setSelected(true);
                    }
                }).setNegativeButton(getString(R.string.modal_message_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptButton.setSelected(false);
                    }
                }).show();
                break;
            case R.id.continueBtn:
                // Moving to the message step needs the same item pick that Send requires for
                // non-poll posts.
                if (form.code != null && !form.code.equals("")) {
                    firstStepLayout.setVisibility(View.GONE);
                    secondStepView.setVisibility(View.VISIBLE);
                } else {
                    new DialogHelper().showWarningDialog(this, getString(R.string.choose_item), null);

                }
                break;
            case R.id.addPhotoBtn:
                openGallery();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on both pause and stop pairs with the restore in onStart, so text survives trips
        // to the gallery or another screen.
        saveLastComment(messageField.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login requirement is rechecked on every resume under the "commentNew" key.
        new UiHelper().requireLogin(this, true, "commentNew");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the saved text replaces whatever the field held before.
        messageField.setText(getLastComment());

    }

    @Override
    public void onStop() {
        super.onStop();

        saveLastComment(messageField.getText().toString());
    }
}
