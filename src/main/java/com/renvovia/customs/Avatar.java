/*
 * Shows an avatar as either a picture or a text symbol on a background, inflating avatar_view into
 * itself. Each content setter also sets visibility so that either the image view alone, or the
 * symbol and back views together, are shown. setAvatarDefault and setBitmap show a given drawable
 * or bitmap. setAvatarImage loads a URL through Picasso, or falls back to the symbol when the URL
 * is null or empty. The symbol's text, colour and background are set separately and appear only
 * while the symbol is visible.
 */
package com.renvovia.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovia.alarmkur.R;
import com.squareup.picasso.Picasso;

import transforms.AvatarTransformation;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

public class Avatar extends FrameLayout {
    private ImageView imageView;
    private TextView backView;
    private TextView symbolView;

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this (true) makes the returned view the Avatar itself, so the findViewById
        // calls below search the inflated children.
        View view = inflater.inflate(R.layout.avatar_view, this, true);

        backView = view.findViewById(R.id.avatarBack);
        imageView = view.findViewById(R.id.avatarImage);
        symbolView = view.findViewById(R.id.avatarSymbol);
    }

    public void setAvatarDefault(Drawable image) {
        imageView.setImageDrawable(image);
        symbolView.setVisibility(GONE);
        backView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }

    public void setAvatarImage(String url) {
        // Picasso loads asynchronously, so the image view is made visible at once while the
        // picture may still be arriving. A null or empty URL instead reveals the symbol and its
        // back view, showing whatever setAvatarSymbol put there.
        if (url != null && !url.equals("")) {
            Picasso.with(getContext())
                    .load(url)
                    .transform(new AvatarTransformation())
                    .into(imageView);

            symbolView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            backView.setVisibility(GONE);
        } else {
            symbolView.setVisibility(VISIBLE);
            backView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        }
    }

    public void setAvatarSymbol(String symbol) {
        symbolView.setText(symbol);
    }

    public void setBitmap(Bitmap bitmap) {
        // setCircular(true) clips the bitmap to a circle; the symbol and back views are hidden
        // just as in setAvatarDefault.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        imageView.setImageDrawable(drawable);
        symbolView.setVisibility(GONE);
        backView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }

    public void setSymbolTextColor(int color) {
        symbolView.setTextColor(color);
    }

    public void setSymbolBackground(Drawable background) {
        symbolView.setBackground(background);
    }
}
