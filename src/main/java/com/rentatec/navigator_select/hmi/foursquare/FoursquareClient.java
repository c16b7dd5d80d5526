package com.rentatec.navigator_select.hmi.foursquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.foursquare.attributes.PlaceContactHelper;
import com.rentatec.navigator_select.hmi.foursquare.attributes.SocialAttributes;
import com.rentatec.navigator_select.hmi.foursquare.exception.FoursquareHttpException;
import com.rentatec.navigator_select.hmi.foursquare.location.Place;
import com.rentatec.navigator_select.hmi.foursquare.util.StorageManager;
import com.rentatec.navigator_select.hmi.hud.HudController;
import com.rentatec.navigator_select.http.chromium.ChromiumProxyHelper;
import com.rentatec.navigator_select.util.IoUtils;
import com.rentatec.navigator_select.util.images.BitmapCache;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IPosition;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoursquareClient
{
	private static final String	API_VERSION		= "20140226";
	public static final String	CACHE_DIR		= "FoursquareCache";

	public static final String	PREF_OAUTH_TOKEN= "foursquare.oauth.token";

	/** The setting of the web API's address; R.string.foursquare_api_url when unset. */
	public static final String	PREF_API_URL	= "foursquare.api.url";

	/**
	 * Loaded lazily from the default shared preferences by hasAccessToken and appendAuth. Once a
	 * non-null value is read it is never re-read here, so a token changed in preferences later is
	 * not seen by this class.
	 */
	private static String accessToken;

	/**
	 * Single-entry cache of the place the current user was found checked in at. It is written by
	 * cachePlace and tested by isCachedPlace.
	 */
	private static Place cachedPlace;

	// time in milliseconds after which the cached place expires
	private static final long	CACHE_TIMEOUT	= 1000 * 60 * 60;

	// time of caching cachedPlace
	private static long			cachedPlaceTime;

	/**
	 * Check if we have a access token pref stored.
	 * 
	 * @param context
	 *            The current context.
	 * @return True, if the token is available, false otherwise.
	 */
	public static boolean hasAccessToken(Context context)
	{
		// Preferences are read only while the field is null. A stored empty string is kept and
		// reported as no token.
		if (accessToken == null)
			accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_OAUTH_TOKEN, null);

		return !TextUtils.isEmpty(accessToken);
	}

	/**
	 * Check if the provided {@link Place} object was cached and if it is still within the cache timeout. An expired cache entry is cleared.
	 * 
	 * @return True if the place equals the place in our internal cache.
	 */
	public static boolean isCachedPlace(Place place)
	{
		// Non-Foursquare places never match, even when equal to the cached one.
		if (place.getType() != Place.PlaceType.FOURSQUARE || cachedPlace == null)
			return false;

		// Expiry is tested before equality, so any call made after the hour clears the cache, even
		// for a different place.
		if (System.currentTimeMillis() - cachedPlaceTime > CACHE_TIMEOUT)
		{
			cachedPlace = null;
			cachedPlaceTime = 0;
			return false;
		}
		else
			return cachedPlace.equals(place);
	}

	/**
	 * A helper method to parse a string of the form {"key":"value","key":"value"}. The parts are joined with the given text in between and all braces, quotes and
	 * backslashes are removed.
	 * 
	 * @param string
	 *            The string to parse.
	 * @param checkinTyp
	 *            The text inserted between the parts.
	 * @return The parsed string, or an empty string if it could not be parsed.
	 */
	public static String parseVenueKey(String string, String checkinTyp)
	{
		String returnString = "";
		if (string.length() > 0)
		{
			String[] firstDivider = string.split(",");
			if (firstDivider.length > 1)
			{
				String[] firstLine = firstDivider[0].split(":");
				String[] secondLine = firstDivider[1].split(":");
				returnString = secondLine[1] + ":" + secondLine[2] + checkinTyp + firstLine[1];
				returnString = returnString.replace("}", "").replace("\"", "").replace("{", "").replace("\\", "");
			}
		}

		return returnString;
	}

	/**
	 * This method helps the client to build valid icon urls.
	 * 
	 * @param prefix
	 *            The url prefix, supplied by the service.
	 * @param suffix
	 *            The url suffix, supplied by the service.
	 * @param kindVenue
	 *            Specifies the value to use depending on the API call.
	 * @param mask
	 *            If you want a mask image(or an icon image)
	 * @return A valid icon url.
	 */
	public static String buildIconUrl(String prefix, String suffix, String kindVenue, boolean mask)
	{
		StringBuilder builder = new StringBuilder(prefix);
		if (mask)
			builder.append("bg_");

		builder.append(kindVenue).append(suffix);
		return builder.toString();
	}

	/**
	 * Parses a venue JSON object into a {@link Place}.
	 * 
	 * @param jobj
	 *            A {@link JSONObject} to parse.
	 * @return A valid {@link Place} representing the parsed information, or null if the coordinates could not be parsed.
	 * @throws JSONException
	 *             if any JSON error occurs.
	 */
	public static Place parsePlace(Context context, JSONObject jobj) throws JSONException
	{
		Place place = null;
		
		// getJSONObject throws JSONException when "location" is missing or is not an object.
		JSONObject locationObject = jobj.getJSONObject("location");
		if(locationObject == null)
			return null;
		
		double lat;
		double lng;
		try
		{
			// Coordinates that do not parse as numbers drop the venue (null is returned) instead
			// of throwing. parsePlaces skips such venues.
			lat = Double.parseDouble(locationObject.getString("lat"));
			lng = Double.parseDouble(locationObject.getString("lng"));
		}
		catch (NumberFormatException e)
		{
			return place;
		}

		place = new Place(Place.PlaceType.FOURSQUARE, lat, lng);

		place.setName(jobj.getString("name"));

		// The address is attached to the place only when a contact object is present.
		Address address = new Address(Locale.getDefault());
		address.setThoroughfare(locationObject.optString("address"));
		address.setLocality(locationObject.optString("city"));
		address.setAdminArea(locationObject.optString("state"));
		address.setCountryName(locationObject.optString("country"));
		address.setPostalCode(locationObject.optString("postalCode"));
		
		JSONObject contactObject = jobj.optJSONObject("contact");
		if (contactObject != null)
		{
			address.setPhone(contactObject.optString("phone"));
			
			SocialAttributes.setSocialTwitter(place, contactObject.optString("twitter"));
			PlaceContactHelper.setContactAddress(place, address);
			PlaceContactHelper.setFormattedPhone(place, contactObject.optString("formattedPhone"));
		}

		SocialAttributes.setSocialNetworkId(place, jobj.getString("id"));
		SocialAttributes.setSocialDescription(place, jobj.optString("description"));
		SocialAttributes.setSocialLink(place, jobj.optString("canonicalUrl"));
		SocialAttributes.setSocialUrl(place, jobj.optString("url"));

		JSONObject menuObject = jobj.optJSONObject("menu");
		if (menuObject != null)
			SocialAttributes.setSocialMenuUrl(place, menuObject.optString("mobileUrl"));

		JSONObject eventsObject = jobj.optJSONObject("events");
		if (eventsObject != null)
			SocialAttributes.setSocialMayorName(place, eventsObject.optString("summary"));

		JSONObject beenHereObj = jobj.optJSONObject("beenHere");
		if (beenHereObj != null)
			SocialAttributes.setSocialBeenHere(place, beenHereObj.optInt("count"));

		// get the main category and its icon to set the icon url
		JSONArray categories = jobj.optJSONArray("categories");
		if (categories != null)
		{
			JSONObject object;

			for (int j = 0; j < categories.length(); j++)
			{
				object = categories.optJSONObject(j);
				// A category without a "primary" flag counts as non-primary. Only the first primary
				// category sets the category name and icon.
				if (object.optBoolean("primary"))
				{
					SocialAttributes.setSocialCategory(place, object.optString("name"));

					JSONObject icon = object.optJSONObject("icon");
					if (icon != null)
					{
						SocialAttributes.setSocialIconUrl(place, buildIconUrl(icon.optString("prefix"), icon.optString("suffix"), "88", true));
					}

					break;
				}
			}
		}

		JSONObject tipsObj = jobj.optJSONObject("tips");
		if (tipsObj != null)
		{
			JSONArray groupsArray = tipsObj.optJSONArray("groups");
			// Only the text of the first tip in the first group is kept.
			if (groupsArray != null && groupsArray.length() > 0)
			{
				JSONObject groupObj = groupsArray.optJSONObject(0);
				if (groupObj != null)
				{
					JSONArray itemsArray = groupObj.optJSONArray("items");
					if (itemsArray != null)
					{
						JSONObject itemObj = itemsArray.optJSONObject(0);
						if (itemObj != null)
							SocialAttributes.setSocialTip(place, itemObj.optString("text"));
					}
				}
			}
		}

		JSONObject specialsObj = jobj.optJSONObject("specials");
		// The count check guards the items lookup, and only the first special is used.
		if (specialsObj != null && specialsObj.optInt("count", 0) > 0)
		{
			JSONArray specialsArray = specialsObj.getJSONArray("items");
			JSONObject special = specialsArray.optJSONObject(0);
			SocialAttributes.setSocialSpecialMessage(place, special.optString("message"));
			SocialAttributes.setSocialSpecialTitle(place, special.optString("title"));
		}

		JSONObject statsObj = jobj.optJSONObject("stats");
		if (statsObj != null)
		{
			SocialAttributes.setSocialCheckins(place, statsObj.optInt("checkinsCount"));
			SocialAttributes.setSocialUsers(place, statsObj.optInt("usersCount"));
		}

		JSONObject mayorObj = jobj.optJSONObject("mayor");
		if (mayorObj != null)
		{
			JSONObject user = mayorObj.optJSONObject("user");
			if (user != null)
			{
				// "photo" is taken as its JSON text and flattened by parseVenueKey into one URL
				// with the size "36x36" inserted.
				final String[] KEYS = new String[] {"firstName", "lastName", "photo", "id"};
				Bundle bundle = new Bundle();
				String key;
				for (int j = 0, l = KEYS.length; j < l; j++)
				{
					key = KEYS[j];
					if (key.equals("photo"))
						bundle.putString(key, parseVenueKey(user.optString(key), "36x36"));
					else
						bundle.putString(key, user.optString(key));
				}

				SocialAttributes.setSocialMayor(place, bundle);
			}
		}

		JSONObject hereNowObject = jobj.optJSONObject("hereNow");
		if (hereNowObject != null)
		{
			SocialAttributes.setSocialHereNow(place, hereNowObject.optInt("count"));

			JSONArray groups = hereNowObject.optJSONArray("groups");
			if (groups != null)
			{
				// Counts users in "friends" groups, leaving out the entry whose relationship is
				// "self".
				int countFriendsPlacesCounter = 0;
				String firstName, lastName, name;
				JSONObject group, userObject, item;
				JSONArray items;
				ArrayList<Bundle> userList = new ArrayList<Bundle>();
				boolean self = false;
				for (int j = 0; j < groups.length(); j++)
				{
					group = groups.getJSONObject(j);
					items = group.optJSONArray("items");
					if (items != null)
					{
						for (int k = 0; k < items.length(); k++)
						{
							item = items.getJSONObject(k);
							userObject = item.getJSONObject("user");

							if (group.getString("type").equals("friends"))
							{
								String relationship = userObject.optString("relationship");
								if (relationship != null && relationship.equals("self"))
									self = true;
								else
									countFriendsPlacesCounter++;
							}

							firstName = userObject.optString("firstName");
							lastName = userObject.optString("lastName");
							// Both names give "First Last". A missing first name gives the last
							// name alone. Otherwise the first name is used.
							if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
								name = firstName + " " + lastName;
							else if (TextUtils.isEmpty(firstName))
								name = lastName;
							else
								name = firstName;

							Bundle user = new Bundle(3);
							user.putString("user.id", userObject.getString("id"));
							user.putString("user.Name", name);
							user.putString("user.photo", userObject.optString("photo"));

							userList.add(user);
						}
					}

					// Runs after each group. Once self is true it stays true, so the place is
					// re-cached on every later group. Without self, the cache is cleared only if
					// it held this place.
					if (self == true)
						cachePlace(place);
					else if (isCachedPlace(place))
						cachePlace(null);
				}

				SocialAttributes.setUsersHereNow(place, userList);
				SocialAttributes.setSocialFriendsHere(place, countFriendsPlacesCounter);
			}
		}

		return place;
	}

	public static List<Place> parsePlaces(Context context, JSONArray jsonArray) throws JSONException
	{
		JSONObject jobj;
		List<Place> places = new ArrayList<Place>();
		// A non-object entry throws and aborts the whole list. Venues with unparseable coordinates
		// are left out.
		for (int i = 0; i < jsonArray.length(); i++)
		{
			jobj = jsonArray.getJSONObject(i);

			Place place = parsePlace(context, jobj);
			if (place != null)
				places.add(place);
		}

		return places;
	}

	public static void cachePlace(Place place)
	{
		cachedPlace = place;
		// Passing null clears the place but still resets the timestamp. isCachedPlace returns
		// false while cachedPlace is null.
		cachedPlaceTime = System.currentTimeMillis();
	}

	/**
	 * Path to create a GET request for a venue details. The returned JSON can be also parsed to a place.
	 * 
	 * @param venueId
	 *            The id of the venue.
	 * @return A url that you can either just open or use to create a {@link URL} object to do a Http request.
	 */
	public static String buildVenueUrl(Context context, String venueId)
	{
		StringBuilder builder = new StringBuilder(apiUrl(context));
		// "?" must come before appendAuth, which starts with "v=", so every later parameter must
		// start with "&".
		builder.append("venues/").append(venueId).append("?");
		appendAuth(context, builder);
		return builder.toString();
	}
	
	
	/**
	 * Path to create a GET request to explore places nearby by geolocation. The returned JSON can be also parsed to a place.
	 * 
	 * @return A url that you can either just open or use to create a {@link URL} object to do a Http request.
	 */
	public static String buildExploreUrl(Context context, NK_Coordinates position, String query, boolean showSpecials)
	{
		StringBuilder builder = new StringBuilder(apiUrl(context));
		builder.append("venues/explore?");
		appendAuth(context, builder);
		// ll is "lat,lng" built from float coordinates. The result count is capped at 50.
		builder.append("&ll=").append(position.getLatitude()).append(",").append(position.getLongitude());
		builder.append("&limit=50");
		builder.append("&radius=1000");
		
		// intent selects between the specials and check-in variants of explore.
		if (showSpecials)
			builder.append("&intent=specials");
		else
			builder.append("&intent=checkin");

		if (query != null && query.length() > 0)
		{
			builder.append("&query=");
			try
			{
				builder.append(URLEncoder.encode(query, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		
		return builder.toString();
	}

	/**
	 * Path to create a GET request for search for nearby places by geolocation. The returned JSON can be also parsed to a place.
	 * 
	 * @return A url that you can either just open or use to create a {@link URL} object to do a Http request.
	 */
	public static String buildSearchUrl(Context context, NK_Coordinates position, String query)
	{
		float latitude = position.getLatitude();
		float longitude = position.getLongitude();
		StringBuilder builder = new StringBuilder(apiUrl(context));
		builder.append("venues/search?");
		appendAuth(context, builder);
		// Concatenating the floats gives the same text as appending them separately.
		builder.append("&ll=").append(latitude + "," + longitude);
		builder.append("&limit=50");

		if (query != null && query.length() > 0)
		{
			builder.append("&query=");
			try
			{
				builder.append(URLEncoder.encode(query, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		builder.append("&intent=checkin");
		return builder.toString();
	}
	
	/**
	 * Path to create a GET request for search for trending places by geolocation. The returned JSON can be also parsed to a place.
	 * 
	 * @return A url that you can either just open or use to create a {@link URL} object to do a Http request.
	 */
	public static String buildTrendingUrl(Context context, NK_Coordinates position)
	{
		StringBuilder builder = new StringBuilder(apiUrl(context));
		builder.append("venues/trending?");
		appendAuth(context, builder);
		builder.append("&ll=").append(position.getLatitude()).append(",").append(position.getLongitude());
		builder.append("&limit=50");
		builder.append("&radius=1000");
		return builder.toString();
	}
	
	/**
	 * Performs a check-in. The request requires that "venueId" is provided as a parameter. A message ("shout") can be submitted along with the check-in and the broadcast type can be set.
	 * 
	 * @param venueId
	 *            The id of the place you want to check-in.
	 * @param location
	 *            The provided location as point you check-in from.
	 * @param shout
	 *            A text message you want to send to your friends.
	 * @param broadcast
	 *            The broadcast type.
	 * @return The response body of the check-in request.
	 */
	public static String addCheckin(Context context, String venueId, NK_IPosition location, Place place, String shout, String broadcast)
			throws IOException, FoursquareHttpException
	{
		StringBuilder builder = new StringBuilder(apiUrl(context));
		builder.append("checkins/add?");
		appendAuth(context, builder);
		
		// Without a live position, the place's coordinates are used with a fixed llAcc of 5. With
		// one, llAcc is HDOP × 1000, e.g. HDOP 0.8 gives "800.0".
		builder.append("&ll=");
		if (location != null)
			builder.append(location.getCoordinates().getLatitude());
		else
			builder.append(place.getDecimalLat());
		
		builder.append(",");
		if (location != null)
		{
			builder.append(location.getCoordinates().getLongitude());
			builder.append("&llAcc=");
			builder.append(location.getHdop() * 1000.0F);
		}
		else
		{
			builder.append(place.getDecimalLon());
			builder.append("&llAcc=5");
		}
		
		builder.append("&venueId=");
		
		builder.append(venueId);
		builder.append("&broadcast=");
		builder.append(broadcast);
		// An empty or null shout leaves the parameter out.
		if (shout != null && shout.length() > 0)
		{
			builder.append("&shout=");
			builder.append(URLEncoder.encode(shout, "UTF-8"));
		}

		InputStream is = null;

		try
		{
			URL foursquareUrl;
			HttpURLConnection connection = null;

			foursquareUrl = new URL(builder.toString());

			connection = (HttpURLConnection) foursquareUrl.openConnection();

			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			// All parameters travel in the query string. No request body is written, since
			// doOutput is false.
			connection.setRequestMethod("POST");

			connection.connect();

			int errorCode = connection.getResponseCode();
			// Any status other than 200, including other 2xx codes, raises FoursquareHttpException
			// carrying the code.
			if (errorCode == 200)
			{
				is = connection.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				StringBuilder respBuilder = new StringBuilder();
				String line;

				// readLine drops line breaks, so the result is the body's lines joined without
				// separators.
				while ((line = reader.readLine()) != null)
					respBuilder.append(line);

				return respBuilder.toString();
			}
			else
				throw new FoursquareHttpException(errorCode);
		}
		finally
		{
			// Runs on success and on exception. is stays null when the status was not 200.
			if (is != null)
				IoUtils.closeQuietly(is);
		}
	}

	/*---------------------------------------------------------------------*/
	/** Common methods */
	/*---------------------------------------------------------------------*/
	/**
	 * The common method to download the given url and return the response body, typically a JSON string.
	 * <p>
	 * While a HUD is connected or active and the proxy is enabled, the proxy is set to the resolved API host first.
	 * 
	 * @param url
	 *            An url that can be opened.
	 * @return A JSON string.
	 * @throws FoursquareHttpException
	 *             if the response code is not 200.
	 */
	public static String download(String url) throws IOException, FoursquareHttpException
	{
		InputStream is = null;

		try
		{
			// The proxy is set before the connection is opened, and the host is resolved again on
			// every call.
			if(NaviApp.isHudPlus() && (HudController.isConnected() || HudController.isActive()))
				if(ChromiumProxyHelper.isEnabled(NaviApp.getAppContext()))
				{
					String ipAddress = ChromiumProxyHelper.resolveHost("api.foursquare.com");
					ChromiumProxyHelper.setProxy(NaviApp.getAppContext(), ipAddress);
				}
			
			URL foursquareUrl;
			HttpURLConnection connection = null;

			foursquareUrl = new URL(url);

			connection = (HttpURLConnection) foursquareUrl.openConnection();

			// request GZIP data
			connection.setRequestProperty("Accept-Encoding", "gzip");

			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");

			connection.connect();

			int errorCode = connection.getResponseCode();
			if (errorCode == 200)
			{
				is = connection.getInputStream();

				// try parse the GZIP if we received it
				if ("gzip".equals(connection.getContentEncoding()))
					is = new GZIPInputStream(is);

				// No charset is given, so the platform default charset decodes the body.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));

				StringBuilder respBuilder = new StringBuilder();
				String line;

				while ((line = reader.readLine()) != null)
					respBuilder.append(line);

				return respBuilder.toString();

			}
			else
				throw new FoursquareHttpException(errorCode);
		}
		finally
		{
			if (is != null)
				IoUtils.closeQuietly(is);
		}
	}

	/**
	 * Common method to append all necessary auth and API version params to the request. The provided token will be appended. The method can then also be used to append additional request attributes.
	 * 
	 * @param context
	 *            The current context.
	 * @param builder
	 *            Supplied builder to build the url.
	 * @return The supplied builder with the params appended.
	 */
	private static String apiUrl(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_API_URL,
				context.getString(R.string.foursquare_api_url));
	}

	private static StringBuilder appendAuth(Context context, StringBuilder builder)
	{
		builder.append("v=");
		builder.append(API_VERSION);

		// A null token falls back to client credentials. An empty stored token is still sent as
		// oauth_token, although hasAccessToken reports it as missing.
		if (accessToken == null)
			accessToken = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_OAUTH_TOKEN, null);

		// use accessToken if it is available
		if (accessToken != null)
		{
			builder.append("&oauth_token=").append(accessToken);
		}
		// otherwise fallback to all client credentials
		else
		{
			builder.append("&client_id=").append(context.getString(R.string.foursquare_client_id));
			builder.append("&client_secret=");
			builder.append(context.getString(R.string.foursquare_client_secret));
		}

		return builder;
	}
	
	public static File getCacheDir(Context context)
	{
		StorageManager storageManager = NaviApp.getStorageManager();
		// The directory is created on demand, and existence is checked on every call.
		File cacheDir = new File(storageManager.getCacheRoot(context), CACHE_DIR);
		if(!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir;
	}
	
	public static String makeCacheName(String url)
	{
		String[] parts = url.split("/");
		if(parts.length > 2)
			return parts[parts.length - 2] + "_" + parts[parts.length - 1];
		
		return "";
	}
	
	public static Drawable loadCachedImage(String url, Context context)
	{
		Drawable drawable = null;
		if(url == null)
			return drawable;
		
		File cacheDir = FoursquareClient.getCacheDir(context);
		String cacheName = FoursquareClient.makeCacheName(url);
		File cacheFile = new File(cacheDir, cacheName);
		
		if(cacheFile.exists())
		{
			ByteArrayOutputStream bis = new ByteArrayOutputStream();
			// The flush below is required before toByteArray, or the last buffered bytes never
			// reach bis.
			BufferedOutputStream bos = new BufferedOutputStream(bis, 4096);
			FileInputStream fis = null;
			
			try
			{
				fis = new FileInputStream(cacheFile);
				IoUtils.copy(fis, bos);
				bos.flush();
				
				byte[] out = bis.toByteArray();
				// decodeByteArray returns null for undecodable data. Any exception leaves drawable
				// null, while a missing file yields the default place drawable instead.
				Bitmap bmImg = BitmapFactory.decodeByteArray(out, 0, out.length);
				drawable = new BitmapDrawable(context.getResources(), bmImg);
			}
			catch (Exception e)
			{
				//Do nothing
			}
			finally
			{
				if (fis != null)
					IoUtils.closeQuietly(fis);
				if (bos != null)
					IoUtils.closeQuietly(bos);
			}
		}
		else
			drawable = context.getResources().getDrawable(R.drawable.foursqaure_default_place);
		
		return drawable;
	}
	
	public static Bitmap loadBitmap(Context context, BitmapCache cache, String url, String filePath)
	{
		// The bitmap is keyed by url but decoded from filePath, so the caller must pass a matching
		// pair.
		Bitmap bmp = cache.get(url);
		if(bmp != null)
			return bmp;
		
		if(BitmapCache.isValidPath(filePath))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			bmp = BitmapFactory.decodeFile(filePath, options);
			cache.put(url, bmp);
		}

		return bmp;
	}

}
