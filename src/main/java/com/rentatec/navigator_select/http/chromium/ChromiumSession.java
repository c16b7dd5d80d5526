/*
 * Sends GET and POST requests to a server whose base URL comes from NaviApp, builds each query
 * from a BoundingBoxConverter's parameters, and wraps the outcome in a ChromiumResponse. Both
 * request paths follow the same order: encode the query, check the internet-use preference,
 * optionally set a proxy while a HUD is connected, open the connection (bound to the given Network
 * on Lollipop and later), check the status, read the result headers, run the repeated-query check
 * and then read the body. HTTP 400–599 and IOExceptions yield ChromiumResponse(-2) and mark the
 * HUD offline, while missing result headers and malformed URLs yield ChromiumResponse(200, -1).
 * The open connections and the repeat counter are instance fields, so they carry state between
 * calls and let disconnect() tear down the last requests.
 */
package com.rentatec.navigator_select.http.chromium;

import android.content.SharedPreferences;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;
import com.rentatec.navigator_select.hmi.hud.BmwHudController;
import com.rentatec.navigator_select.hmi.hud.HudUtils;
import com.rentatec.navigator_select.hmi.select.LicenseXmlHandler;
import com.rentatec.navigator_select.util.PermissionChecker2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.xml.sax.SAXException;

public class ChromiumSession {


    /**
     * Default shared preferences, read for use_internet_connection_new and written with serverDate
     * and expirationDate.
     */
    private final SharedPreferences prefs;
    /**
     * Static, so every constructor call overwrites it for all instances; the encoded query is
     * appended to it by plain string concatenation.
     */
    private static String baseUrl = "";

	// ONLY FOR LOGGING
	private static boolean debugLogging = false;
    /**
     * Last GET connection; download_file responses carry it onward instead of ending it here.
     */
    private HttpURLConnection connection;
    /**
     * Last POST connection; every successful POST response carries it onward.
     */
    private HttpURLConnection postConnection;

    public ChromiumSession(NaviApp app) {
		baseUrl = NaviApp.getChromiumUrl();
		debugLogging = NaviApp.isDebugStarted();
        prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
    }

	/**
	 * When true, login_live queries pass the internet-off setting through isLiveQuery.
	 */
	private boolean loginLive;

	/**
	 * Disconnects whichever connections have been opened; the fields are not cleared, so a later
	 * call disconnects the same objects again.
	 */
	public final void disconnect(){
		if (connection != null) {
			connection.disconnect();
		}
		if (postConnection != null) {
			postConnection.disconnect();
		}
	}

	/**
	 * Returns ChromiumResponse(-2) for offline cases (setting off, HTTP 4xx/5xx, IOException) and
	 * ChromiumResponse(200, -1) for missing result headers, malformed URLs or a query answered
	 * with result code 300 three times in a row.
	 */
	public ChromiumResponse requestGet( Network activeNetwork, BoundingBoxConverter requestXml ) {
    	String encodedQuery;
		
		try {
            // Prepare encoded query.
			Uri.Builder builder = new Uri.Builder();
			// Parameter order is kept in the query; the first parameter is later read as the
			// command, so the list must not be empty.
			for (BoundingBoxConverter.Parameter get : requestXml.getParameters()) {
				builder.appendQueryParameter(get.getName(), get.getValue());
			}

			encodedQuery = builder.build().getEncodedQuery();

			// Only some requests are sent while the use of the internet connection is switched off in the settings.
			if (!isLiveQuery(encodedQuery) && !prefs.getBoolean("use_internet_connection_new", true)) {
				Log.d("ChromiumSession", "[REQUEST] The application could not connect to server due to settings, use internet connection: OFF");
				updateHudState(false);
				return new ChromiumResponse(-2);
			}

			if (HudUtils.isHudAllowed()) {
				if (NaviApp.isDebugStarted()) {
					// log the "cmd=" part of the request
					String requestString = requestXml.toString();
					// Keeps only the command part for the log, e.g. "cmd=route&x=1" becomes
					// "cmd=route"; the start<end check skips the cut when an "&" comes before
					// "cmd".
					if (requestString.contains("cmd") && requestString.contains("&")) {
						int start = requestString.indexOf("cmd");
						int end = requestString.indexOf("&");
						if (start < end) {
							requestString = requestString.substring(start, end);
						}
					}

					Log.d("MobileData", ">>> ... ForceMobileConnectionForAddress request : " + requestString);
				}
				// The proxy is set only while the HUD is connected or connecting and the helper
				// reports that one is needed.
				if (BmwHudController.isConnected() || BmwHudController.isConnecting()) {
					if (ChromiumProxyHelper.needsProxy(NaviApp.getAppContext())) {
						String proxy = ChromiumProxyHelper.getProxy(baseUrl);
						ChromiumProxyHelper.setProxy(NaviApp.getAppContext(), proxy);
					}
				}
				
			}

            // Prepare connection.
			URL url;
			if (NaviApp.useHttpForOperatorCheck() && encodedQuery.contains("check_operator")) {
				url = new URL(baseUrl.replace("https://", "http://") + encodedQuery);
			}
			else {
				url = new URL(baseUrl + encodedQuery);
			}
			if (url == null) {
				return new ChromiumResponse(-2);
			}
			if (debugLogging) {
				Log.d("ChromiumSession", "[REQUEST] " + url);
			}

			// Opening through activeNetwork routes the request over that network instead of the
			// default one.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != activeNetwork){
				connection = (HttpURLConnection) activeNetwork.openConnection(url);
			}
			else{
				connection = (HttpURLConnection) url.openConnection();
			}

			// Set headers.
			connection.setRequestProperty("User-Agent", NaviApp.userAgent);

			// Set any additional headers.
			List<Pair<String, String>> headers = requestXml.getHeaders();
			if (null != headers) {
				for (Pair<String, String> header : headers) {
					connection.setRequestProperty(header.first, header.second);
					Log.d("ChromiumSession", "[REQUEST] " + header.first + ":" + header.second);
				}
			}

			// Retrieve date from header if it exists
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			String serverDate = null;
			// Only three app packages store the server Date header; the key match ignores case,
			// takes the first value and stops at the first match, and the null status-line key
			// simply fails the comparison.
			if ("com.rentatec.navigator_select_orange_at".equals(NaviApp.getAppPackage()) ||
					"com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) ||
					"com.rentatec.navigator_amazon_eu40_underground".equals(NaviApp.getAppPackage())) {
				for (String key : headerFields.keySet()) {
					List<String> headerField = headerFields.get(key);
					if ("Date".equalsIgnoreCase(key)) {
						if (headerField.size() > 0) {
							serverDate = headerField.get(0);
							prefs.edit().putString("serverDate", serverDate).apply();
						}
						break;
					}
				}
			}

			// Process response
			int statusCode = connection.getResponseCode();
			if (debugLogging) {
				Log.d("ChromiumSession", "[RESPONSE] Status code:" + statusCode);
			}
			String reason = connection.getResponseMessage();
			// Any 4xx or 5xx status counts as offline; other statuses go on to header parsing.
			if (statusCode >= 400 && statusCode < 600) {
				// set state offline, if a HTTP communication error occurs
				updateHudState(false);
				return new ChromiumResponse(-2);
			}

			// connection was working
			updateHudState(true);

			// A missing result header throws ChromiumResultException, which is answered with
			// ChromiumResponse(200, -1).
			int resultCode = Integer.valueOf(getHeaderValue(connection, "X-Chromium-Result-Code"));
			String resultText = getHeaderValue(connection, "X-Chromium-Result-Text");

			// login_live replies skip the repeat check, so result code 300 on them never counts
			// toward the limit.
			if(!requestXml.getParameters().get(0).value.equals("login_live")) {
				if (!checkRepeatedQuery(encodedQuery, resultCode)) {
					return new ChromiumResponse(200, -1);
				}
			}

			// Download file server date check amazon
			if ("com.rentatec.navigator_amazon_eu40_underground".equals(NaviApp.getAppPackage()) &&
					encodedQuery.contains("download_file") &&
					encodedQuery.contains("config_file") &&
					!TextUtils.isEmpty(serverDate)) {
				long serverTime = PermissionChecker2.parseDate(serverDate,false);
				// A parsed time of zero or less leaves the stored expiry unchanged.
				if (serverTime > 0) {
					int delIntervalDays = Integer.parseInt("60");
					HelperPreferences.setAmazonUndergroundExpiration(NaviApp.getAppContext(), serverTime + delIntervalDays * 24 * 60 * 60 * 1000l);
				}
			}

            // Read entity.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuffer buffer = new StringBuffer();
            // Every line gets a CRLF and the last one is cut off, e.g. "a\nb" becomes "a\r\nb"; an
            // empty body stays "", and a body of one empty line stays "\r\n" because its length is
            // not greater than 2.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\r\n");
            }
            String entity = (buffer.length() > "\r\n".length()) ? buffer.substring(0, buffer.length() - "\r\n".length()) : buffer.toString();
			if (debugLogging) {
				Log.d("ChromiumSession", "[RESPONSE] Entity:" + entity);
			}

			// Store the license expiration date.
			if (("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) ||
				"com.rentatec.navigator_select_orange_at".equals(NaviApp.getAppPackage()))
                && (encodedQuery.contains("reg_onboard_android")
					|| encodedQuery.contains("feature_list"))) {
				LicenseXmlHandler licenseXmlHandler = new LicenseXmlHandler();
				try {
					// A parse error is swallowed, and whatever the handler returns afterwards is
					// still stored as expirationDate.
					Xml.parse(entity, licenseXmlHandler);
				} catch (SAXException ignore) {
				}
				prefs.edit().putString("expirationDate", licenseXmlHandler.getSelectExpiration()).apply();
			}

			// Unlike the login_live check, this command match ignores case, and the response keeps
			// the connection.
			if(requestXml.getParameters().get(0).getValue().equalsIgnoreCase("download_file")) {
				return new ChromiumResponse(statusCode, reason, resultCode, resultText, entity, connection);
			}

            reader.close();

			return new ChromiumResponse(statusCode, reason, resultCode, resultText, entity);

		} catch(ChromiumResultException e) {
			Log.d("ChromiumSession", "[RESPONSE] Could not parse X-Chromium-Result-Code or X-Chromium-Result-Text");
			return new ChromiumResponse(200, -1);
		} catch (MalformedURLException e) {
			Log.e("ChromiumSession", e.getMessage(), e);
			return new ChromiumResponse(200, -1);
		} catch (IOException e) {
			Log.e("ChromiumSession", e.getMessage(), e);
			// set state offline, if a IOE occurs
			updateHudState(false);
			return new ChromiumResponse(-2);
		}

	}

    /**
     * updates the hud-state depending on the status of a HTTP connection
     */
    private void updateHudState(boolean onLine) {
        // On Lollipop and later this never changes the HUD state.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && HudUtils.isHudAllowed() && BmwHudController.isConnected()){
            com.rentatec.navigator_select.hmi.hud.BmwHudController.setOnline(onLine);
        }
    }

	/**
	 * With a null entity the query is sent as a form body to the bare base URL; otherwise the
	 * query goes into the URL and the bytes are sent as protobuf. Failures map to the same
	 * response codes as requestGet.
	 */
	public ChromiumResponse requestPost(Network activeNetwork, BoundingBoxConverter requestXml, byte[] entity) {
		try {
            String encodedQuery;

            // Prepare encoded query.
			Uri.Builder builder = new Uri.Builder();
			for (BoundingBoxConverter.Parameter get : requestXml.getParameters()) {
				builder.appendQueryParameter(get.getName(), get.getValue());
			}

			encodedQuery = builder.build().getEncodedQuery();

            // Allow reg_onboard_android requests even when user has set Settings - Use internet connection to off.
			if (!prefs.getBoolean("use_internet_connection_new", true) && !encodedQuery.contains("reg_onboard_android")) {
				Log.d("ChromiumSession", "[REQUEST] The application could not connect to server due to settings, use internet connection: OFF");
				updateHudState(false);
				return new ChromiumResponse(-2);
			}

			if (HudUtils.isHudAllowed()) {
				if (NaviApp.isDebugStarted()) {
					// log the "cmd=" part of the request
					String requestString = requestXml.toString();
					if (requestString.contains("cmd") && requestString.contains("&")) {
						int start = requestString.indexOf("cmd");
						int end = requestString.indexOf("&");
						if (start < end) {
							requestString = requestString.substring(start, end);
						}
					}

					Log.d("MobileData", ">>> ... ForceMobileConnectionForAddress request : " + requestString);
				}
				if (BmwHudController.isConnected() || BmwHudController.isConnecting()) {
					if (ChromiumProxyHelper.needsProxy(com.rentatec.navigator_select.hmi.NaviApp.getAppContext())) {
						String proxy = ChromiumProxyHelper.getProxy(baseUrl);
						ChromiumProxyHelper.setProxy(com.rentatec.navigator_select.hmi.NaviApp.getAppContext(), proxy);
					}
				}
				
			}

            // Prepare connection.
			String requestUrl = baseUrl;
			// Example: with an entity the URL is baseUrl + "cmd=x"; without one it is baseUrl
			// alone and "cmd=x" travels in the body.
			if(null != entity){
				requestUrl +=encodedQuery;
			}
			if (debugLogging) {
				Log.d("ChromiumSession", "[REQUEST] " + requestUrl);
			}
            URL urlObj = new URL(requestUrl);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && null != activeNetwork){
                postConnection = (HttpURLConnection) activeNetwork.openConnection(urlObj);
			}
			else{
				postConnection = (HttpURLConnection) urlObj.openConnection();
			}

            // Set headers;
			postConnection.setDoInput(true);
	        postConnection.setDoOutput(true);
	        postConnection.setRequestMethod("POST");
	        postConnection.addRequestProperty("User-Agent", NaviApp.userAgent);
            if (null == entity) {
                postConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            else {
                postConnection.addRequestProperty("Content-Type", "application/x-google-protobuf");
            }

            // Write entity.
            DataOutputStream printout = new DataOutputStream(postConnection.getOutputStream());
            if (null != entity) {
                printout.write(entity);
                Log.e("ChromiumSession", "Writing data (old entity): " + entity);
            }
            else {
                // writeBytes keeps only the low byte of each char, which holds here because the
                // query is percent-encoded ASCII.
                printout.writeBytes(encodedQuery);
            }
            printout.flush();
            printout.close();

            // Retrieve date from header if it exists.
            Map<String, List<String>> headerFields = postConnection.getHeaderFields();
			// Same Date-header storing rule as in requestGet, for the same three packages.
			if ("com.rentatec.navigator_select_orange_at".equals(NaviApp.getAppPackage()) ||
					"com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) ||
					"com.rentatec.navigator_amazon_eu40_underground".equals(NaviApp.getAppPackage())) {
				for (String key : headerFields.keySet()) {
					List<String> headerField = headerFields.get(key);
					if ("Date".equalsIgnoreCase(key)) {
						if (headerField.size() > 0) {
							prefs.edit().putString("serverDate", headerField.get(0)).apply();
						}
						break;
					}
				}
			}
			if (debugLogging) {
				Log.d("ChromiumSession", "Chromium post response received:");
				for (String key : headerFields.keySet()) {
					Log.d("ChromiumSession", "[RESPONSE] " + key + ":" + headerFields.get(key));
				}
			}

			int statusCode = postConnection.getResponseCode();
			if (debugLogging) {
				Log.d("ChromiumSession", "[RESPONSE] Status code:" + statusCode);
			}

			String reason = postConnection.getResponseMessage();

			if (statusCode >= 400 && statusCode < 600) {
				// set state offline, if a HTTP communication error occurs
				updateHudState(false);

				return new ChromiumResponse(-2);
			}

			// connection was working
			updateHudState(true);

			// Same header parsing and repeat check as in requestGet, against the POST connection.
			int resultCode = Integer.valueOf(getHeaderValue(postConnection, "X-Chromium-Result-Code"));
			String resultText = getHeaderValue(postConnection, "X-Chromium-Result-Text");

			if(!requestXml.getParameters().get(0).value.equals("login_live")) {
				if (!checkRepeatedQuery(encodedQuery, resultCode)) {
					return new ChromiumResponse(200, -1);
				}
			}

			String responseEntity;
			try {
	            // For these commands the body is left unread and responseEntity is null, so the
	            // caller reads it through postConnection in the response.
	            if (encodedQuery.contains("mmr") || encodedQuery.contains("safety_cam_point")
	                    || encodedQuery.contains("safety_cam_teaser") || encodedQuery.contains("local_search")
	                    || encodedQuery.contains("on_street_parking_details") || encodedQuery.contains("on_street_parking_near")
	                    || encodedQuery.contains("fuel_price"))
	            {
	                responseEntity = null;
	            }
	            else {
	                // Read data.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(postConnection.getInputStream()));
	                String line;

	                StringBuffer buffer = new StringBuffer();
	                try {
	                    while ((line = reader.readLine()) != null) {
	                        buffer.append(line).append("\r\n");
	                    }
	                } finally {
	                    reader.close();
	                }
	                // Same CRLF joining and trimming as in requestGet.
	                responseEntity = (buffer.length() > "\r\n".length()) ? buffer.substring(0, buffer.length() - "\r\n".length()) : buffer.toString();
					if (debugLogging) {
						Log.d("ChromiumSession", "[RESPONSE] Entity:" + responseEntity);
					}
					
					if (("com.rentatec.navigator_select_sony_eu".equals(NaviApp.getAppPackage()) ||
						"com.rentatec.navigator_select_orange_at".equals(NaviApp.getAppPackage())
						) && (encodedQuery.contains("reg_onboard_android")
						|| encodedQuery.contains("feature_list"))) {
	                    LicenseXmlHandler licenseXmlHandler = new LicenseXmlHandler();
						try {
							// This path swallows any Exception during license parsing, wider than
							// the SAXException caught in requestGet.
							Xml.parse(responseEntity, licenseXmlHandler);
						} catch (Exception ignore) {
						}
	                    prefs.edit().putString("expirationDate", licenseXmlHandler.getSelectExpiration()).apply();
	                }
	            }
			} catch (ParseException e) {
	            Log.d("ChromiumSession", "[RESPONSE] Could not parse entity");
	            return new ChromiumResponse(200, -1);
	        } catch (IOException e) {
	            Log.d("ChromiumSession", "[RESPONSE] Could not parse entity");
	            return new ChromiumResponse(200, -1);
	        }
			// The response always carries postConnection here, whether or not the body was read.
			return new ChromiumResponse(statusCode, reason, resultCode, resultText, responseEntity, postConnection);

		} catch(ChromiumResultException e) {
            Log.d("ChromiumSession", "[RESPONSE] Could not parse X-Chromium-Result-Code or X-Chromium-Result-Text");
            return new ChromiumResponse(200, -1);
        } catch (MalformedURLException e) {
			Log.e("ChromiumSession", e.getMessage(), e);
			return new ChromiumResponse(200, -1);
		} catch (IOException e) {
            Log.d("ChromiumSession", "[REQUEST] IOE The application could not connect to server ");
			Log.e("ChromiumSession", e.getMessage(), e);
            // set state offline, if a IOE occurs
            updateHudState(false);
            return new ChromiumResponse(-2);
        }
	}

	public void setLoginLive(boolean loginLive) {
		this.loginLive = loginLive;
	}

	/**
	 * Shared with checkRepeatedQuery across GET and POST calls on this instance.
	 */
	private String lastQuery = "";
	private int repeatCount = 0;

	/**
	 * Counts how often in a row the same query got the result code 300 from the server.
	 * On the third time the counter is reset and the caller sends a fake offline response.
	 * @param encodedQuery - The query sent to the server.
	 * @param resultCode - The result code returned from the server.
	 * @return false if the same query got the result code 300 three times in a row.
	 */
	private boolean checkRepeatedQuery(String encodedQuery, int resultCode) {
		// Trace for one query answered 300 each time: count 1 returns true, 2 returns true, 3
		// resets the state and returns false; a different query with 300 restarts at 1, and any
		// other code clears the state.
		boolean result = false;

		if (resultCode == 300) {
			if (lastQuery.equals(encodedQuery)) {
				repeatCount++;
			}
			else {
				lastQuery = encodedQuery;
				repeatCount = 1;
			}
		}
		else {
			lastQuery = "";
			repeatCount = 0;
		}

		if (repeatCount >= 3) {
			lastQuery = "";
			repeatCount = 0;
		}
		else {
			result = true;
		}

		return result;
	}

	/**
	 * Turns an absent header into ChromiumResultException, which both request methods catch.
	 */
	private String getHeaderValue(HttpURLConnection conn, String headerName) throws ChromiumResultException {
		String value = conn.getHeaderField(headerName);
		if(null == value) {
			throw new ChromiumResultException("no such header "+headerName);
		}
		return value;
	}

	/**
	 * Tells whether a request is sent even when the use of the internet connection is switched off in the settings.
	 * @param encodedQuery
	 * @return true for such a request
	 */
	private boolean isLiveQuery(String encodedQuery) {
		// Matching is by substring anywhere in the encoded query, so a parameter value containing
		// e.g. feature_list also qualifies.
		return (loginLive && encodedQuery.contains("login_live")) || encodedQuery.contains("content_list") || encodedQuery.contains("content_url") || encodedQuery.contains("feature_list") || encodedQuery.contains("serial_code");
	}
}
