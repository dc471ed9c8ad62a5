/*
 * Hosts a Google Mobile Ads banner inside the empty adLayout from cell_banner. setAdBanner builds
 * a fresh AdView, picks its size from the AppVersion's size string and starts the load. The view
 * is handed to the layout only from the load listener, so each call starts a separate request.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvovia.alarmkur.R;
import com.google.android.gms.ads.AdView;

import app.data.AppVersion;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class BannerCell extends LinearLayout{

    LinearLayout adLayout;

    public BannerCell(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_banner, this, true);

        adLayout = view.findViewById(R.id.adLayout);

    }

    public void setAdBanner(AppVersion appVersion) {

        final AdView adView = new AdView(getContext());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Only the exact strings BANNER, LARGE_BANNER and MEDIUM_RECTANGLE pick a size. The match
        // is case-sensitive, and appVersion.size must not be null or equals throws.
        if (appVersion.size.equals("BANNER")) {
            adView.setAdSize(AdSize.BANNER);
        }
        else if (appVersion.size.equals("LARGE_BANNER")) {
            adView.setAdSize(AdSize.LARGE_BANNER);
        }
        else if (appVersion.size.equals("MEDIUM_RECTANGLE")) {
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }


        // The request carries no targeting; loadAd is asynchronous, and the outcome arrives
        // through the listener set next.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            // adView is attached only here, so the cell stays empty until onAdLoaded() is called. Clearing
            // the layout first keeps it to one banner.
            @Override
            public void onAdLoaded() {
                adLayout.removeAllViews();
                adLayout.addView(adView);

            }
        });

    }
}
