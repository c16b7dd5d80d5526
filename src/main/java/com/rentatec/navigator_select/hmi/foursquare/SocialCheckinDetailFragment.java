/*
 * Builds the detail screen from the Place passed in the arguments under EXTRA_PLACE. Its output is
 * one text block joined from the venue's attributes, the cached icon, and a check-in button that
 * runs FoursquareCheckin.CheckinTask. Everything is read once in onCreateView, and no state is
 * kept in fields.
 */
package com.rentatec.navigator_select.hmi.foursquare;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.foursquare.attributes.SocialAttributes;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.navigator_select.util.images.BitmapCache;

import java.io.File;

/**
 * Details of a social network venue: its icon, category, address and phone, the check-in counts,
 * who is here now, the special, a tip and the mayor. With a Foursquare login the user can check in
 * at the venue.
 */
public class SocialCheckinDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.social_checkin_detail, container, false);
        // The fragment must be created with arguments holding the Place; there is no fallback when
        // they are missing.
        final Place place = (Place) getArguments().getParcelable(Place.EXTRA_PLACE);

        // Each part goes through append, so missing or empty facts leave no blank lines in the
        // text.
        StringBuilder text = new StringBuilder();
        append(text, SocialAttributes.getSocialCategory(place));
        append(text, place.getDisplayString(getActivity()));
        append(text, place.getDisplayPhone());
        append(text, SocialAttributes.getSocialDescription(place));
        // The counts are always shown, even when they are zero.
        append(text, getString(R.string.TXT_FOURSQUARE_CHECKINS, SocialAttributes.getSocialCheckins(place),
                SocialAttributes.getSocialUsers(place)));
        append(text, getString(R.string.TXT_FOURSQUARE_HERE_NOW, SocialAttributes.getSocialHereNow(place),
                SocialAttributes.getSocialFriendsHere(place)));
        if (SocialAttributes.hasSocialSpecialMessage(place)) {
            append(text, getString(R.string.TXT_FOURSQUARE_SPECIAL, SocialAttributes.getSocialSpecialMessage(place)));
        }
        String tip = SocialAttributes.getSocialTip(place);
        if (!TextUtils.isEmpty(tip)) {
            append(text, getString(R.string.TXT_FOURSQUARE_TIP, tip));
        }
        Bundle mayor = SocialAttributes.getSocialMayor(place);
        // The mayor is a bundle whose firstName and lastName fill the format string.
        if (mayor != null) {
            append(text, getString(R.string.TXT_FOURSQUARE_MAYOR, mayor.getString("firstName"), mayor.getString("lastName")));
        }
        ((TextView) layout.findViewById(R.id.social_details)).setText(text);

        String iconUrl = SocialAttributes.getSocialIconUrl(place);
        if (iconUrl != null) {
            // Same cache path scheme as the list's icon download, so an icon the list already
            // stored is found here; if no bitmap is loaded, the layout's own image stays.
            File icon = new File(FoursquareClient.getCacheDir(getActivity()), FoursquareClient.makeCacheName(iconUrl));
            Bitmap bitmap = FoursquareClient.loadBitmap(getActivity(), BitmapCache.getInstance(), iconUrl, icon.getPath());
            if (bitmap != null) {
                ((ImageView) layout.findViewById(R.id.social_icon)).setImageBitmap(bitmap);
            }
        }

        Button checkin = (Button) layout.findViewById(R.id.social_checkin);
        // The button needs both a Foursquare login and the venue's network id; otherwise it is
        // removed from the layout.
        if (FoursquareClient.hasAccessToken(getActivity()) && SocialAttributes.hasSocialNetworkId(place)) {
            checkin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled at once so a second tap cannot send a second check-in; it stays
                    // disabled even if the check-in fails, and the toast reports the outcome.
                    v.setEnabled(false);
                    // The application context lets the task and its toast outlive this fragment.
                    new FoursquareCheckin.CheckinTask(getActivity().getApplicationContext(), place).execute();
                }
            });
        } else {
            checkin.setVisibility(View.GONE);
        }
        return layout;
    }

    private static void append(StringBuilder text, String line) {
        if (!TextUtils.isEmpty(line)) {
            // A newline goes only between entries: "Cafe" then "Main St" gives "Cafe\nMain St".
            text.append(text.length() > 0 ? "\n" : "").append(line);
        }
    }
}
