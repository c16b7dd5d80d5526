package com.rentatec.navigator_select.hmi.foursquare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garmin.route.geo.math.GeoDistance;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.navigator_select.util.CoordinateConverter;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_MeasurementUnit;

/**
 * Abstract base class for creating list adapters to display a list of items with an image, an image badge, a title, a subtitle, a detail line, a rating, a badge icon, and the distance to a place.
 * 
 * @param <T>
 *            Item passed to the adapter.
 */
public abstract class PlaceListAdapter<T> extends BaseAdapter
{
	protected final Context context;
	
	private NaviApp app;
	
	/** The unitHelper is used to apply users' measurement unit prefs to the displayed distance. */	
	private DistanceFormatter unitHelper;
	
	public PlaceListAdapter(Context context)
	{
		this.context = context;
		// The context must be an Activity whose application is NaviApp; otherwise this cast
		// throws.
		this.app = (NaviApp) ((Activity) this.context).getApplication();
		this.unitHelper = DistanceFormatter.getInstance(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final View newView;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = inflater.inflate(R.layout.garmin_list_item, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) newView.findViewById(R.id.list_item_text_line_1);
			viewHolder.subtitleView = (TextView) newView.findViewById(R.id.list_item_text_line_2);
			viewHolder.detailView = (TextView) newView.findViewById(R.id.list_item_text_line_3);
			viewHolder.imageView = (ImageView) newView.findViewById(R.id.list_item_image);
			viewHolder.imageBadgeView = (ImageView) newView.findViewById(R.id.list_item_image_badge);
			viewHolder.badgeView = (ImageView) newView.findViewById(R.id.list_item_badge);
			viewHolder.ratingBar = (RatingBar) newView.findViewById(R.id.list_item_rating_bar);
			viewHolder.distanceView = (TextView) newView.findViewById(R.id.list_item_distance_bearing);

			newView.setTag(viewHolder);
		}
		else
		{
			newView = convertView;
		}

		// Only views inflated here carry a ViewHolder tag, so convertView must come from this
		// adapter.
		final ViewHolder viewHolder = (ViewHolder) newView.getTag();
		final T object = getItem(position);

		String title = getTitle(object);
		if (title != null)
		{
			viewHolder.titleView.setText(title);
			viewHolder.titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.titleView.setVisibility(View.GONE);
		}

		String subtitle = getSubtitle(object);
		if (subtitle != null)
		{
			viewHolder.subtitleView.setText(subtitle);
			viewHolder.subtitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.subtitleView.setVisibility(View.GONE);
		}

		String detail = getDetail(object);
		if (detail != null)
		{
			viewHolder.detailView.setText(detail);
			viewHolder.detailView.setVisibility(View.VISIBLE);
			styleDetail(viewHolder.detailView);
		}
		else
		{
			viewHolder.detailView.setVisibility(View.GONE);
		}

		Bitmap bitmapImage = getImage(object);
		Drawable drawableImage = getImageDrawable(object);
		// Both hooks are always called, and a Bitmap wins over a Drawable.
		if (bitmapImage != null)
		{
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageBitmap(bitmapImage);
		}
		else if (drawableImage != null)
		{
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageDrawable(drawableImage);
		}
		else
		{
			viewHolder.imageView.setVisibility(View.GONE);
			// Clean up any prior image.
			viewHolder.imageView.setImageBitmap(null);
			viewHolder.imageView.setImageDrawable(null);
		}

		Drawable drawableImageBadge = getBadgeDrawable(object);
		if (drawableImageBadge != null)
		{
			viewHolder.imageBadgeView.setVisibility(View.VISIBLE);
			viewHolder.imageBadgeView.setImageDrawable(drawableImageBadge);
		}
		else
		{
			viewHolder.imageBadgeView.setVisibility(View.GONE);
			// Clean up any prior image.
			viewHolder.imageBadgeView.setImageBitmap(null);
			viewHolder.imageBadgeView.setImageDrawable(null);
		}

		Drawable drawableBadge = getBadgeImage(object);
		if (drawableBadge != null)
		{
			viewHolder.badgeView.setVisibility(View.VISIBLE);
			viewHolder.badgeView.setImageDrawable(drawableBadge);
		}
		else
		{
			viewHolder.badgeView.setVisibility(View.GONE);
			// Clean up any prior image.
			viewHolder.badgeView.setImageDrawable(null);
		}

		int stars = getStarCount(object);
		float rating = getRating(object);
		// The bar shows only with a positive star count and a non-negative rating. For example, 5
		// stars and rating 0 show an empty bar.
		if ((stars <= 0) || (rating < 0))
		{
			viewHolder.ratingBar.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.ratingBar.setVisibility(View.VISIBLE);
			viewHolder.ratingBar.setNumStars(stars);
			viewHolder.ratingBar.setRating(rating);
		}

		/** Fill in the distance to the place, if any found */
		Place place = getPlace(object);
		if (place != null)
		{
			String text;
			NK_Coordinates curCoords;
			NK_MeasurementUnit measurementUnit = app.getKernel().getSettings().getMeasurementUnit();
			
			// Longitude is passed before latitude, both converted by toFixedAngle. Keep this order
			// when changing the call.
			curCoords = new NK_Coordinates((float)GeoDistance.toFixedAngle(place.getLon()), (float)GeoDistance.toFixedAngle(place.getLat()));
			// The distance is measured from the app's current position and formatted in the unit
			// read from the kernel settings on every bind.
			text = this.unitHelper.format(measurementUnit, CoordinateConverter.toDistance(curCoords, app));
			viewHolder.distanceView.setText(text);
			viewHolder.distanceView.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.distanceView.setVisibility(View.GONE);

		/** This the layout with all the values defined */
		return newView;
	}

	/**
	 * Returning a non-null String will show the string in the first line of the item.
	 * 
	 * @param object
	 *            This item.
	 * @return The String, or null to hide the line.
	 */
	protected String getTitle(T object)
	{
		return null;
	}

	/**
	 * Returning a non-null String will show the string in the second line of the item.
	 * 
	 * @param object
	 *            This item.
	 * @return The String, or null to hide the line.
	 */
	protected String getSubtitle(T object)
	{
		return null;
	}

	/**
	 * Returning a non-null String will show the string in the third line of the item.
	 * 
	 * @param object
	 *            This item.
	 * @return The String, or null if the content is null. null returns disable the field.
	 * 
	 * @see PlaceListAdapter#styleDetail(TextView)
	 */
	protected String getDetail(T object)
	{
		return null;
	}

	/**
	 * Override this to supply the item image as a Bitmap. It takes precedence over {@link #getImageDrawable}.
	 * 
	 * @param object
	 *            This item.
	 * @return The Image, or null if the item has no Bitmap image.
	 */
	protected Bitmap getImage(T object)
	{
		return null;
	}

	/**
	 * Override this to supply the item image as a Drawable. It is used only if {@link #getImage} returns null.
	 * 
	 * @param object
	 *            This item.
	 * @return The Drawable, or null if the item has no Drawable.
	 */
	protected Drawable getImageDrawable(T object)
	{
		return null;
	}

	/**
	 * Override this to display a badge drawn on top of the item image.
	 * 
	 * @param object
	 *            This item.
	 * @return The Drawable, or null to hide the image badge.
	 */
	protected Drawable getBadgeDrawable(T object)
	{
		return null;
	}

	/**
	 * Override this to display a badge image for the item.
	 * 
	 * @param object
	 *            This item.
	 * @return The Drawable, or null to hide the badge.
	 */
	protected Drawable getBadgeImage(T object)
	{
		return null;
	}

	/**
	 * @param object
	 *            This item, for keying off of, or for deriving a value from one or more of the parts of the object.
	 * @return The rating for the item, or any negative value to disable the rating view. If you enable the rating view, you must override {@link #getStarCount} to have a positive return value. Returns -1 if
	 *         disabled.
	 */
	protected float getRating(T object)
	{
		return -1;
	}

	/**
	 * You must implement this to return a positive value if {@link #getRating} returns a non-negative value.
	 * 
	 * @param object
	 *            This item, for keying off of or for deriving a value from one or more of the parts of the object.
	 * @return The number of stars to show. Returns -1 if disabled.
	 */
	protected int getStarCount(T object)
	{
		return -1;
	}
	
	/**
	 * @param object
	 *            This item. The default implementation returns null.
	 * @return The place associated with this item, used to show the distance. Returns null if unknown.
	 */
	protected Place getPlace(T object)
	{
		return null;
	}

	/**
	 * @param textView
	 *            The detail text view to customize. Called whenever a detail is shown. The default implementation does nothing.
	 * @see PlaceListAdapter#getDetail(Object)
	 */
	protected void styleDetail(TextView textView)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasStableIds()
	{
		// Ids are list positions and change when items move, so this must stay false.
		return false;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Holds the row's child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder
	{
		TextView titleView;
		TextView subtitleView;
		TextView detailView;
		ImageView imageView;
		ImageView imageBadgeView;
		ImageView badgeView;
		RatingBar ratingBar;
		TextView distanceView;
	}

	/**
	 * Redeclared abstract with type T so getView can pass typed items to the hooks.
	 */
	@Override
	public abstract T getItem(int position);
}
