/*
 * Shows an HTML description and a button from a PromoCard. A tap sends a GET to the card's url
 * through ApiClient, and once a response arrives it shows an info dialog on the UI thread.
 * setNotifVerify must run before the first tap, because the click reads notifVerify.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovia.BaseActivity;
import com.renvovia.alarmkur.R;

import app.core.ApiClient;
import app.core.DialogHelper;
import app.core.FormatUtils;
import app.data.PromoCard;
import okhttp3.Call;
import okhttp3.Response;

public class NotifVerifyCell extends LinearLayout {

    Button button;
    TextView description;

    PromoCard notifVerify;

    public NotifVerifyCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_notif_verify, this, true);


        button =  view.findViewById(R.id.btn);
        description =  view.findViewById(R.id.desc);
    }

    public void setBaseActivity(final BaseActivity activity) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null url makes the tap do nothing.
                if (notifVerify.url != null) {

                    ApiClient client = new ApiClient(new ApiClient.ResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                            // The dialog is posted with runOnUiThread so it is built on the UI
                            // thread, whatever thread delivers the response. It shows for any
                            // response, since the status code is not checked.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new DialogHelper().showInfoDialog(activity, "Teşekkürler", null);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {

                        }

                        @Override
                        public void onRequestError(Call request, Exception error) {

                        }
                    }, activity);
                    client.get(notifVerify.url);
                }
            }
        });
    }


    public void setNotifVerify(PromoCard notifVerify) {

        this.notifVerify = notifVerify;

        // The description passes through FormatUtils.fromHtmlCompat before display, while the
        // button text is set as plain text.
        description.setText(FormatUtils.fromHtmlCompat(notifVerify.description));
        button.setText(notifVerify.buttonText);
    }

}
