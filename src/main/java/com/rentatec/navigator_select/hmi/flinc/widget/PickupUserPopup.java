/*
 * Shows a user's name and avatar, a button to call the user or a number-not-available button, and
 * a close button. The constructor keeps the context, which populate and the dial click handler
 * use, and then populate builds the view. The avatar comes from BitmapCache when its URL is
 * already cached. Otherwise a default image is shown and an AvatarLoader is started for that image
 * view. The close button calls pressedNeutralButton and then dismiss.
 */
package com.rentatec.navigator_select.hmi.flinc.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.flinc.support.AvatarLoader;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;
import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.navigator_select.util.images.BitmapCache;

import org.flinc.base.data.FlincUserProfile;
import org.flinc.sdk.popup.FlincPopup;
import org.flinc.sdk.popup.FlincPopupCompletionListener;

public class PickupUserPopup extends FlincPopup{
    private final Context context;

    public PickupUserPopup(Context context, int theme, FlincPopupCompletionListener listener, final FlincUserProfile profile) {
        super(context, theme, listener);

        this.context = context;

        FlincLog.log("NaviFlincPopupPickupUserLocationReached constructor: " + listener);
        populate(listener, profile);
    }

    private void populate(FlincPopupCompletionListener listener, final FlincUserProfile profile) {
        // The layout is inflated with no parent, so its own root is returned and passed to setView
        // with zero padding on all sides.
        LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.flinc_pickup_user_popup, null, true);
        setView(popupLayout, 0, 0, 0, 0);

        final ImageView avatar = (ImageView) popupLayout.findViewById(R.id.image);
        TextView name = (TextView) popupLayout.findViewById(R.id.name);

        Button closeButton = (Button) popupLayout.findViewById(R.id.btn_close);
        name.setText(profile.getFullName());

        Button callButton;
        
        // Only a verified, non-empty number gets the dialing button. Otherwise the
        // number-not-available button is used instead, and it is given no click handler.
        if (profile.isPhoneNumberVerified() && profile.getPhoneNumber() != null && !TextUtils.isEmpty(profile.getPhoneNumber())) {
            callButton = (Button) popupLayout.findViewById(R.id.call_button);
            
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call by itself.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + profile.getPhoneNumber()));
                    context.startActivity(intent);
                }
            });
            
        } else
            callButton = (Button) popupLayout.findViewById(R.id.number_not_available);

        callButton.setVisibility(View.VISIBLE);

        String photoUrl = avatarUrl(profile);
        Bitmap bmp;
        
        // A null URL skips the cache lookup, and the loader below is then still started with that
        // null URL.
        if (photoUrl != null && (bmp = BitmapCache.getInstance().get(photoUrl)) != null)
            avatar.setImageBitmap(bmp);
        else {
            avatar.setImageResource(R.drawable.flinc_default_user_avatar);
            new AvatarLoader(context, avatar).execute(photoUrl);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressedNeutralButton();
                dismiss();
            }

        });
    }
    
    /**
     * Picks the medium avatar at 120 dpi, Android's low-density bucket, and the large avatar at
     * every other density.
     */
    private String avatarUrl(final FlincUserProfile profile){
        String url;
        
        if (DisplayConfig.densityDpi == 120)
            url = profile.getAvatarMediumUrl();
        else 
            url = profile.getAvatarLargeUrl();
        
        return url;
    }
}
