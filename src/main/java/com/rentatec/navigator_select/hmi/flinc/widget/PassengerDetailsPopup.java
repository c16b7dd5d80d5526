package com.rentatec.navigator_select.hmi.flinc.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigationActivity;
import com.rentatec.navigator_select.hmi.flinc.NaviFlincPassengerMapActivity;
import com.rentatec.navigator_select.hmi.flinc.support.AvatarLoader;
import com.rentatec.navigator_select.hmi.flinc.support.FlincLog;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.images.BitmapCache;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.flinc.base.data.FlincRideMatch;
import org.flinc.base.data.FlincUserProfile;
import org.flinc.sdk.popup.FlincPopup;
import org.flinc.sdk.popup.FlincPopupCompletionListener;

/**
 * Match details popup. With requestType 2 it is an incoming request with Yes/No buttons and a
 * 5-minute auto-decline. Any other value shows a close button that leads to a follow-up popup.
 */
public class PassengerDetailsPopup extends FlincPopup implements RouteRepository {

    private final SimpleDateFormat        timeFormat     = new SimpleDateFormat("HH:mm");
    /**
     * 300 seconds is 5 minutes and matches the initial "5:00" label set in the constructor.
     */
    private int                           secondsLeft    = 300;
    private final Handler                 handler        = new Handler();
    private boolean                       running        = false;
    private String                        negativeLabelFormat;
    private Button                        negativeButton;

    private final FlincRideMatch          match;
    private final Context                 context;
    private final int                     requestType;
    private final int                     popupStyle;
    private final LinearLayout            detailsView;
    protected FlincPopupCompletionListener listener = null;
    private final NaviApp                 app;
    private final Resources         resources;
    private final DistanceFormatter         distanceFormatter;
    

    public PassengerDetailsPopup(Context context, int theme, FlincPopupCompletionListener listener, FlincRideMatch match, int requestType) {
        super(context, theme, listener);

        this.requestType = requestType;
        this.context = context;
        this.popupStyle = theme;
        this.match = match;
        this.distanceFormatter = DistanceFormatter.forContext(getContext());
        this.resources = context.getResources();

        FlincLog.log("NaviFlincPopupPassengerDetails constructor: " + listener);
        this.listener = listener;

        app = (NaviApp) context.getApplicationContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View customTitle = inflater.inflate(R.layout.flinc_custom_title_with_icon, null);
        setCustomTitle(customTitle);
        TextView title = (TextView) customTitle.findViewById(R.id.text);

        detailsView = (LinearLayout) inflater.inflate(R.layout.flinc_popup_with_passenger_details, null);

        setView(detailsView, 0, 0, 0, 0);

        if (requestType == 2) {
            // Only the incoming-request variant plays the alert sound.
            MediaPlayer.create(context, R.raw.flinc).start();
            FlincLog.log("NaviFlincPopupPassengerDetails: Started playing sound");
            detailsView.findViewById(R.id.yes_no_buttons).setVisibility(View.VISIBLE);

            title.setText(R.string.flinc_sdk_popup_match_request_details_title);

            Button positiveButton = (Button) detailsView.findViewById(R.id.positive_button);
            positiveButton.setText(R.string.flinc_sdk_popup_match_request_details_accept_btn_title);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedPositiveButton();
                    dismiss();
                }

            });

            negativeButton = (Button) detailsView.findViewById(R.id.negative_button);
            negativeLabelFormat = context.getString(R.string.flinc_sdk_btn_no) + " (%d:%s)";
            // Shows the starting value before the first tick. It must agree with secondsLeft =
            // 300.
            negativeButton.setText(String.format(negativeLabelFormat, 5, "00"));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedNegativeButton();
                    dismiss();
                }
            });

            running = true;
            handler.post(ticker);

        } else {
            detailsView.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);

            title.setText(R.string.flinc_sdk_popup_negotiated_match_details_title);

            Button closeButton = (Button) detailsView.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressedNeutralButton();
                    dismiss();
                    // Opened only after this popup is dismissed, and it reuses the same theme and
                    // listener.
                    FollowUpPopup popup = new FollowUpPopup(PassengerDetailsPopup.this.context, popupStyle, PassengerDetailsPopup.this.listener);
                    popup.show();
                }
            });
        }

        // Lets the navigation controller get hold of this popup. This happens only when it is
        // shown from a NavigationActivity.
        if (context instanceof NavigationActivity) {
            ((NavigationActivity) context).getNavigationController().setFlincPassengerDetailsPopup(this);
        }

        bindMatch();
    }

    /**
     * Formats the time left as m:ss. For example, 65 seconds gives "1:05". The first run shows
     * "5:00". The decline fires right after "0:01" is shown, so "0:00" never appears.
     */
    private final Runnable ticker = new Runnable() {
        public void run() {
            if (running == true) {
                // show remaining time as m:ss
                int mins = secondsLeft / 60;
                int secs = secondsLeft % 60;
                String secsStr = (secs < 10) ? "0" + secs : "" + secs;
                // refresh button text
                negativeButton.setText(String.format(negativeLabelFormat, mins, secsStr));

                // If this is reached after dismissSilently(), the ticker is still posted, so the
                // automatic decline can still fire while the popup is hidden.
                if (--secondsLeft == 0) {
                    pressedNegativeButton();
                    dismiss();
                }
                // repost later
                handler.postDelayed(this, 1000l);
            }
        }
    };

    // perform an clean up in order the stop the internal ticker
    @Override
    public void dismiss() {
        // let the previous jobs be cancelled gracefully
        running = false;
        // remove any pending callbacks
        if (handler != null)
            handler.removeCallbacks(this.ticker);

        // basic dismiss operation
        super.dismiss();
    }
    
    /**
     * Unlike dismiss(), this leaves running set and the ticker posted, so the request countdown
     * keeps going.
     */
    public void dismissSilently () {
        super.dismiss();
    };

    @Override
    public void showDetails() {
        show();

        // In landscape the popup is stretched to the full screen width. The current attributes are
        // copied first so that only width and height change.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            final WindowManager.LayoutParams LP = new WindowManager.LayoutParams();
            final Window popupWindow = getWindow();
            // access positions of this window
            LP.copyFrom(popupWindow.getAttributes());
            // stretch to full width
            LP.width = WindowManager.LayoutParams.FILL_PARENT;
            LP.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // apply the changes to your currently running window
            popupWindow.setAttributes(LP);
        }
    }

    /**
     * With a null match the views keep their layout defaults.
     */
    private void bindMatch() {
        if (match != null) {
            final ImageView avatar = (ImageView) detailsView.findViewById(R.id.image);
            Button callButton = (Button) detailsView.findViewById(R.id.call_button);

            final FlincUserProfile profile = match.getRideSearchUser();
            // Dialing is offered only for a verified, non-empty number. Otherwise the button is
            // disabled and relabeled.
            if (profile.isPhoneNumberVerified() && profile.getPhoneNumber() != null && !TextUtils.isEmpty(profile.getPhoneNumber())) {
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + profile.getPhoneNumber()));
                        context.startActivity(intent);
                    }
                });
            } else {
                callButton.setEnabled(false);
                callButton.setText(R.string.flinc_sdk_match_details_call_btn_no_phone);
                callButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.flinc_match_phone_not_available_icon, 0, 0, 0);
            }

            String photoUrl = profile.getAvatarMediumUrl();
            Bitmap bmp;
            // On a cache miss the default avatar shows until the loader finishes. The loader is
            // also started when photoUrl is null.
            if (photoUrl != null && (bmp = BitmapCache.getInstance().get(photoUrl)) != null) {
                avatar.setImageBitmap(bmp);
            } else {
                avatar.setImageResource(R.drawable.flinc_default_user_avatar);
                new AvatarLoader(context, avatar).execute(photoUrl);
            }

            ((TextView) detailsView.findViewById(R.id.name)).setText(profile.getFirstname() + "\n" + profile.getLastname());

            ((TextView) detailsView.findViewById(R.id.pos_ratings)).setText(profile.getStatistics().getNumRatingsPositive() + "");
            ((TextView) detailsView.findViewById(R.id.neg_ratings)).setText(profile.getStatistics().getNumRatingsNegative() + "");

            ((TextView) detailsView.findViewById(R.id.age)).setText(getContext().getResources().getString(R.string.flinc_sdk_match_details_age, profile.getAge()));
            int passengersCount = match.getRideSearch().getNumPassengers();

            // The " x N" suffix appears only for more than one passenger.
            if (passengersCount > 1) {
                TextView passCount = (TextView) findViewById(R.id.passengers_count);
                passCount.setText(" x " + passengersCount);
                passCount.setVisibility(View.VISIBLE);
            }

            // Earnings are in cents and are shown with two decimals. For example, 1250 gives
            // "12.50 €". DecimalFormat uses the default locale, so the separator may be a comma.
            int cost = match.getEarningsForOfferer().intValue();
            DecimalFormat df = new DecimalFormat("0.00");
            ((TextView) detailsView.findViewById(R.id.price_value)).setText(df.format(cost / 100.0) + " \u20ac");

            float detourDistance = match.getDetourDistance().intValue();
            // A negative detour is shown as 0.
            detourDistance = detourDistance > 0 ? detourDistance : 0;
            ((TextView) detailsView.findViewById(R.id.detour_value)).setText(distanceFormatter.format(app.getKernel().getSettings().getMeasurementUnit(), detourDistance));

            // Pickup and drop-off times are formatted as HH:mm in the device's default time zone.
            Date start = match.getSearcherPickupTime();
            ((TextView) detailsView.findViewById(R.id.start_time)).setText(timeFormat.format(start));
            ((TextView) detailsView.findViewById(R.id.start_point)).setText(match.getRideSearch().getStartWaypoint().getFormattedAddress());

            Date end = match.getSearcherDropdownTime();
            ((TextView) detailsView.findViewById(R.id.end_time)).setText(timeFormat.format(end));
            ((TextView) detailsView.findViewById(R.id.end_point)).setText(match.getRideSearch().getDestinationWaypoint().getFormattedAddress());

            ((ImageView) detailsView.findViewById(R.id.show_map_image)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NaviFlincPassengerMapActivity.class);

                    Bundle bundle = new Bundle();
                    
                    // The map title follows the popup variant.
                    if (requestType == 2)
                        intent.putExtra("dialog_title", R.string.flinc_sdk_popup_match_request_map_title);
                    else
                        intent.putExtra("dialog_title", R.string.flinc_sdk_popup_negotiated_match_details_title);

                    bundle.putSerializable("depart_coords", match.getRideSearch().getStartWaypoint().getAsPlacemark().getCoordinate());
                    bundle.putSerializable("dest_coords", match.getRideSearch().getDestinationWaypoint().getAsPlacemark().getCoordinate());
                    
                    intent.putExtra("match_coords", bundle);
                    
                    // The current popup size is passed along so the map screen can match it.
                    int width = detailsView.getWidth(), height = detailsView.getHeight();
                    
                    android.util.Log.e("", "NaviFlinc - #### dialog size from display: (" + width + "x" + height + ")");
                    
                    intent.putExtra("dialog_width", width);
                    intent.putExtra("dialog_height", height);
                    
                    ((Activity) context).startActivityForResult(intent, 17);
                    
                    // Hidden without stopping the ticker, so a pending request can still time out
                    // while the map is open. The map is started with startActivityForResult, so
                    // context must be an Activity.
                    dismissSilently();
                }
                
            });

            String comment = match.getRideSearch().getComment();

            // The comment view becomes visible only when there is text to show.
            if (comment != null && !TextUtils.isEmpty(comment)) {
                ((TextView) detailsView.findViewById(R.id.comment)).setText(comment);
                ((TextView) detailsView.findViewById(R.id.comment)).setVisibility(View.VISIBLE);
            }
        }
    }
}
