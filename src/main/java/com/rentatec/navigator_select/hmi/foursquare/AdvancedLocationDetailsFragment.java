package com.rentatec.navigator_select.hmi.foursquare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.foursquare.attributes.DescriptionAttributes;
import com.rentatec.navigator_select.hmi.foursquare.attributes.PlaceContactHelper;
import com.rentatec.navigator_select.hmi.foursquare.attributes.RatingAttributes;
import com.rentatec.navigator_select.hmi.foursquare.attributes.ThumbnailAttributes;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;

/**
 * Displays information about a location including the name, address, and any information
 * that has been attached to it as attributes.
 */
public class AdvancedLocationDetailsFragment extends Fragment implements View.OnClickListener {
	/**
	 * Every link click opens an external ACTION_VIEW activity, and returning true stops the
	 * WebView from loading the link itself. Starting from the application context requires
	 * FLAG_ACTIVITY_NEW_TASK. Keeping that context avoids holding a reference to the activity.
	 */
	private static class ExternalLinkWebViewClient extends WebViewClient {
		private Context appContext;

		public ExternalLinkWebViewClient(Context context) {
		    this.appContext = context.getApplicationContext();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    try {
		        appContext.startActivity(i);
		    } catch (ActivityNotFoundException e) {
		        // No application can open this link; ignore the click.
		    }
		    return true;
		}
	}

	public static final String LOG_TAG = "AdvLocDetailsFagment";

	// Local Variables
	private Place mLocation;
	private TextView mAddress;

	// Initialize Screen //////////////////////////////////////////////////////////

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View layout = inflater.inflate(R.layout.location_details_text, null);

	    // Get the location object from the calling activity
	    Place location = (Place) getArguments().getParcelable("com.garmin.android.location.Place");
	    // mLocation and mAddress must be set before displayBasicLocationInfo, which reads both.
	    mLocation = location;

	    mAddress = (TextView) layout.findViewById(R.id.address);
	    RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
	    ImageView imageView = (ImageView) layout.findViewById(R.id.locationImage);

	    // Set basic location details (name, address, etc.)
	    displayBasicLocationInfo(layout);

	    // Check to see if the location has the rating attribute
	    // and if it does load the the data into the view
	    if (RatingAttributes.hasRating(location)) {
	       
	        // The bar stays at its layout default unless the rating attribute exists. It shows the
	        // maximum rating as stars and fills them according to the rating.
	        ratingBar.setVisibility(View.VISIBLE);
	        // Set the range of stars to show for the location
	        ratingBar.setNumStars(RatingAttributes.getRatingStars(location));
	        // Set the number of stars that should be filled, based on the rating
	        ratingBar.setRating(RatingAttributes.getRating(location));
	    }

	    // Show the attached thumbnail if there is one
	    if (ThumbnailAttributes.hasThumbnail(location)) {
	        Bitmap thumbBitmap = ThumbnailAttributes.getThumbnail(location);
	        // hasThumbnail can be true while the bitmap is null. In that case the image view keeps
	        // its layout default visibility.
	        if (thumbBitmap != null) {
	            imageView.setImageBitmap(thumbBitmap);
	            imageView.setVisibility(View.VISIBLE);
	        }
	    }

	    // Check for a description and load it into the view if it exists
	    if(DescriptionAttributes.hasDescription(location)) {
	     
	        String description = DescriptionAttributes.getDescription(location);
	        TextView locationDescription = (TextView) layout.findViewById(R.id.description);
	        locationDescription.setText(description);
	        locationDescription.setVisibility(View.VISIBLE);
	    }

	    // Check for hours and load it into the view if it exists
	    if(PlaceContactHelper.hasHours(location)) {
	        // The label and the hours text are made visible together.
	        layout.findViewById(R.id.hours_label).setVisibility(View.VISIBLE);

	        String hours = PlaceContactHelper.getHours(location);
	        TextView hoursTextView = (TextView) layout.findViewById(R.id.hours);
	        hoursTextView.setText(hours);
	        hoursTextView.setVisibility(View.VISIBLE);
	    }

	    return layout;
	}


	/**
	 * Populate the TextViews with basic street name and address information
	 * 
	 * @param layout
	 */
	private void displayBasicLocationInfo(View layout) {
	    // With an email or URL, all contact links, including the phone number, go into the
	    // WebView. Otherwise the phone number is appended to the address text.
	    Place location = mLocation;
	    mAddress.setVisibility(View.VISIBLE);
	    mAddress.setText(location.getDisplayString(getActivity()));

	    boolean hasEmail = PlaceContactHelper.hasEmail(location);
	    boolean hasUrl = PlaceContactHelper.hasUrl(location);
	    if (hasEmail || hasUrl) {
	        layout.findViewById(R.id.contact_label).setVisibility(View.VISIBLE);
	        WebView webView = (WebView)layout.findViewById(R.id.contact);
	        webView.setVisibility(View.VISIBLE);
	        // 0 is fully transparent ARGB, so the layout background shows through.
	        webView.setBackgroundColor(0);
	        webView.setWebViewClient(new ExternalLinkWebViewClient(getActivity()));
	        StringBuilder linksText = new StringBuilder();

	        // Values are HTML-escaped before they are put into the markup
	        String phone = location.getDisplayPhone();
	        // A phone link needs both the display phone and a normalized phone. The href uses the
	        // normalized number and the visible text uses the display phone.
	        if (!TextUtils.isEmpty(phone) && PlaceContactHelper.hasPhone(location)) {
	            String normalizedPhone = PlaceContactHelper.getPhoneInfo(location).getPhone();
	            if (!TextUtils.isEmpty(normalizedPhone)) {
	                linksText.append("<a style=\"font-size:18px;margin-top:4px;margin-bottom:4px\" href=\"");
	                linksText.append("tel:");
	                linksText.append(TextUtils.htmlEncode(normalizedPhone));
	                linksText.append("\">");
	                linksText.append(TextUtils.htmlEncode(phone));
	                linksText.append("</a>");
	            }
	        }

	        if (hasEmail) {
	            String email = PlaceContactHelper.getEmail(location);
	            if (!TextUtils.isEmpty(email)) {
	                // Starts with a line break to separate it from the entry above. The break is
	                // also emitted when this is the first entry.
	                linksText.append("</br><a style=\"font-size:18px;margin-top:4px;margin-bottom:4px\" href=\"");
	                linksText.append("mailto:");
	                linksText.append(TextUtils.htmlEncode(email));
	                linksText.append("\">");
	                linksText.append(getString(R.string.TXT_BUSINESS_EMAIL));
	                linksText.append("</a>");
	            }
	        }

	        if (hasUrl) {
	            String url = PlaceContactHelper.getUrl(location);
	            if (!TextUtils.isEmpty(url)) {
	                linksText.append("</br><a style=\"font-size:18px;margin-top:4px;margin-bottom:4px\" href=\"");
	                // The URL becomes the href as given after escaping, with no scheme added.
	                // Clicks are handled by ExternalLinkWebViewClient.
	                linksText.append(TextUtils.htmlEncode(url));
	                linksText.append("\">");
	                linksText.append(getString(R.string.TXT_BUSINESS_WEBSITE));
	                linksText.append("</a>");
	            }
	        }

	       
	        // If every value is empty, an empty page loads while the label and WebView remain
	        // visible.
	        webView.loadData(linksText.toString(), "text/html", "utf-8");
	    } else {
	        String phone = location.getDisplayPhone();
	        // The phone number goes on its own line below the address.
	        if (!TextUtils.isEmpty(phone)) {
	            mAddress.append("\n");
	            mAddress.append(phone);
	        }
	    }
	}

	/**
	 * Handles clicks on the local search banner
	 */
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.local_search_banner:
	        // Uri.parse throws NullPointerException on null, so an info URL must exist when the
	        // banner is clicked.
	        String infoUrl = PlaceContactHelper.getInfoUrl(mLocation);
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infoUrl)));
	        break;
	    }
	}

}
