/*
 * Builds a routing request from an origin, an ordered list of stops and values held in
 * RouteSettings, serialises it as a protobuf-nano envelope, and turns reply bytes back into Route2
 * objects. A caller fills a RequestBuilder and calls build() to check it and pack the options
 * word, then calls serialize(). Inside serialize(), toProto treats the last stop as the
 * destination and the others as waypoints. parseRoute or parseRoutes then decode the reply against
 * the same builder, whose last stop supplies the end values given to each Route2. parseRoutes also
 * records provider extras in instance fields that the three getters read afterwards.
 */
package com.garmin.navigation.route;

import com.garmin.route.geo.Point2;
import com.garmin.route.geo.SearchHit;
import com.garmin.proto.generated.DataTypesProto;
import com.garmin.proto.generated.RouteEnvelopeProto;
import com.garmin.proto.generated.RouteProto.RouteProtoInfo;
import com.garmin.proto.generated.RouteProto.RouteProtoRequest;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RouteRequest {

	/**
	 * These three fields are written only by parseRoutes, from the reply's extras, and keep these
	 * initial values until it runs.
	 */
	private boolean deutscheBahn = false;
	private String disclaimer = null;
	private String ticketPurchase = null;

	/**
	 * An inner, non-static class, so each instance belongs to a RouteRequest. The parse methods
	 * use code 2 when the bytes cannot be decoded and code 1 when the reply holds no usable route.
	 */
	public class RouteException extends java.lang.Exception {
		final int code;

		public RouteException(String detailMessage, int code) {
			super(detailMessage);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/**
	 * The built RouteRequest keeps a reference to this same object rather than a copy, so setter
	 * calls made after build() change what a later serialize() sends.
	 */
	public static class RequestBuilder {

		private Point2 origin;

		private ArrayList<SearchHit> stops;

		private int bearing;

		private boolean preferShortest;

		/**
		 * -1 means no heading is sent; toProto also sends it only when bearing is above 0.
		 */
		private int heading = -1;

		private boolean includeTraffic;

		/**
		 * build() always overwrites this with packSettings, and the RouteRequest constructor is
		 * private, so this starting value never reaches a request.
		 */
		private int options = 131072;

		private String label;

		private String via;

		/**
		 * toProto sends it only when it is 0 or more and via is also set.
		 */
		private int timeLimit = -1;

		/**
		 * For vehicle and routePreference, -1 makes packSettings use the stored setting instead. A
		 * vehicle of 1 also switches toProto to travel mode 4.
		 */
		private int vehicle = -1;
		private int routePreference = -1;
		private int routeType;
		private long departureTime;

		/**
		 * Both checks throw NullPointerException. At least one stop is needed because toProto and
		 * the parse methods take the last stop as the destination.
		 */
		public RouteRequest build() {
			if (origin == null) {
				throw new NullPointerException("No origin supplied.");
			}

			if (stops == null || stops.size() == 0) {
				throw new NullPointerException("No destination supplied.");
			}

			// The options word is computed only once, here, so settings changed after build() do
			// not reach it. toProto still reads vehicle directly, so a later setVehicle changes
			// the travel mode but not the packed vehicle bits.
			options = packSettings(routePreference, vehicle);
			return new RouteRequest(this);
		}

		public List<SearchHit> getStops() {
			return Collections.unmodifiableList(stops);
		}

		public void setDepartureTime(long departureTime) {
			this.departureTime = departureTime;
		}

		public void setRouteType(int routeType) {
			this.routeType = routeType;
		}

		/**
		 * Copies the list, so later changes to the caller's list do not reach the builder. toProto
		 * removes and re-adds the last element on this copy.
		 */
		public void setStops(ArrayList<SearchHit> stops) {
			this.stops = new ArrayList<SearchHit>(stops);
		}

		public void setHeading(int heading) {
			this.heading = heading;
		}

		public void setOrigin(Point2 origin) {
			this.origin = origin;
		}

		public void setBearing(int bearing) {
			this.bearing = bearing;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public void setVehicle(int vehicle) {
			this.vehicle = vehicle;
		}

	}

	private final RequestBuilder builder;

	/**
	 * Packs avoidances, vehicle, route preference and distance unit into one int. With avoidances
	 * 65 (bits 0 and 6), vehicle 1, preference 0 and distance unit 0, lastHalf is 1 and firstHalf
	 * is 1. The result is 1 | 64 | 8192 = 8257.
	 */
	private static int packSettings(int routePreferenceValue, int vehicleValue ) {
		// Bit layout: the low six avoidance bits stay at 0-5, the vehicle goes to bit 6,
		// the route preference to bit 9, the distance unit to bit 11 and the
		// remaining avoidance bits move up to bit 13.
		int packed = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_AVOIDANCES);

		// Bits 6 and up shift down here and go back up by 13 below, which leaves bits 6 to 12 free
		// for the inserted fields.
		int firstHalf = packed >> 6;
		int lastHalf = packed & 63;

		if (routePreferenceValue == -1) {
			routePreferenceValue = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_ROUTE_PREFERENCE_VALUE);
		}

		if (vehicleValue == -1) {
			vehicleValue = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_VEHICLE_VALUE);
		}

		int distanceOrdinal = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_DISTANCE_UNIT);
		// Each field must fit its gap or it spills into the next one: vehicle 0 to 7 (bits 6 to
		// 8), preference 0 to 3 (bits 9 and 10), distance unit 0 to 3 (bits 11 and 12).
		packed = lastHalf | (vehicleValue << 6) | (routePreferenceValue << 9) | (distanceOrdinal << 11) | (firstHalf << 13);


		return packed;
	}

	/**
	 * Maps the default locale's language to the numeric id sent as localeId. English gives 9 for
	 * GB, 10 for AU and 0 for any other country, and a language not listed also gives 0. Each test
	 * builds a Locale and reads its language back, so both sides of the comparison get the same
	 * normalisation that Locale applies to language codes.
	 */
	private static int getLocaleId() {
			Locale locale = Locale.getDefault();
			int ret = 0;

			String isoLang = locale.getLanguage();

			Locale cmpDefLocale = new Locale("en", "", "");
			String cmpLang = cmpDefLocale.getLanguage();
		if (isoLang.equals(cmpLang))
		{

			String country = locale.getCountry();
			if ("GB".equals(country)) {
				ret = 9;
			} else if ("AU".equals(country)) {
				ret = 10;
			}

		} else {
			// The rest of the chain tests one language per branch in a fixed order; the first
			// match sets ret and skips all later tests.
			Locale testLoc = new Locale("de", "", "");
			cmpLang = testLoc.getLanguage();
			if (isoLang.equals(cmpLang)) {
				ret = 1;
			} else {
				testLoc = new Locale("fr", "", "");
				cmpLang = testLoc.getLanguage();
				if (isoLang.equals(cmpLang)) {
					ret = 2;
				} else {

					testLoc = new Locale("pt", "", "");
					cmpLang = testLoc.getLanguage();
					if (isoLang.equals(cmpLang)) {
						ret = 4;
					} else {

						testLoc = new Locale("id", "", "");
						cmpLang = testLoc.getLanguage();
						if (isoLang.equals(cmpLang)) {
							ret = 5;
						} else {


							testLoc = new Locale("it", "", "");
							cmpLang = testLoc.getLanguage();
							if (isoLang.equals(cmpLang)) {
								ret = 6;
							} else {

								testLoc = new Locale("hr", "", "");
								cmpLang = testLoc.getLanguage();
								if (isoLang.equals(cmpLang)) {
									ret = 7;
								} else {

									testLoc = new Locale("es", "", "");
									cmpLang = testLoc.getLanguage();
									if (isoLang.equals(cmpLang)) {
										ret = 8;
									} else {

										testLoc = new Locale("zh", "", "");
										cmpLang = testLoc.getLanguage();
										if (isoLang.equals(cmpLang)) {
											ret = 12;
										} else {
											// Thai
											testLoc = new Locale("th", "", "");
											cmpLang = testLoc.getLanguage();
											if (isoLang.equals(cmpLang)) {
												ret = 13;
											} else {
												// Malayalam
												testLoc = new Locale("ml", "", "");
												cmpLang = testLoc.getLanguage();
												if (isoLang.equals(cmpLang)) {
													ret = 14;
												} else {
													// nl - Netherlands (Dutch)
													testLoc = new Locale("nl", "", "");
													cmpLang = testLoc.getLanguage();
													if (isoLang.equals(cmpLang)) {
														ret = 15;
													} else {
														// da - Denmark (Danish)
														testLoc = new Locale("da", "", "");
														cmpLang = testLoc.getLanguage();
														if (isoLang.equals(cmpLang)) {
															ret = 16;
														} else {
															// sv - Sweden (Swedish)
															testLoc = new Locale("sv", "", "");
															cmpLang = testLoc.getLanguage();
															if (isoLang.equals(cmpLang)) {
																ret = 17;
															} else {
																// no - Norway (Norwegian)
																testLoc = new Locale("no", "", "");
																cmpLang = testLoc.getLanguage();
																if (isoLang.equals(cmpLang)) {
																	ret = 18;
																} else {
																	// fi - Finland (Finnish)
																	testLoc = new Locale("fi", "", "");
																	cmpLang = testLoc.getLanguage();
																	if (isoLang.equals(cmpLang)) {
																		ret = 19;
																	} else {
																		// lv - Latvia
																		testLoc = new Locale("lv", "", "");
																		cmpLang = testLoc.getLanguage();
																		if (isoLang.equals(cmpLang)) {
																			ret = 20;
																		} else {
																			// lt - Lithuania
																			testLoc = new Locale("lt", "", "");
																			cmpLang = testLoc.getLanguage();
																			if (isoLang.equals(cmpLang)) {
																				ret = 21;
																			} else {
																				// tr - Turkey
																				testLoc = new Locale("tr", "", "");
																				cmpLang = testLoc.getLanguage();
																				if (isoLang.equals(cmpLang)) {
																					ret = 22;
																				} else {
																					// pl - Poland
																					testLoc = new Locale("pl", "", "");
																					cmpLang = testLoc.getLanguage();
																					if (isoLang.equals(cmpLang)) {
																						ret = 23;
																					} else {
																						// sk - Slovakia
																						testLoc = new Locale("sk", "", "");
																						cmpLang = testLoc.getLanguage();
																						if (isoLang.equals(cmpLang)) {
																							ret = 24;
																						} else {
																							// cs - Czech Republic
																							testLoc = new Locale("cs", "", "");
																							cmpLang = testLoc.getLanguage();
																							if (isoLang.equals(cmpLang)) {
																								ret = 26;
																							} else {
																								// hu - Hungary
																								testLoc = new Locale("hu", "", "");
																								cmpLang = testLoc.getLanguage();
																								if (isoLang.equals(cmpLang)) {
																									ret = 27;
																								} else {
																									// ru - The Russian Federation
																									testLoc = new Locale("ru", "", "");
																									cmpLang = testLoc.getLanguage();
																									if (isoLang.equals(cmpLang)) {
																										ret = 28;
																									} else {
																										// el - Greek
																										testLoc = new Locale("el", "", "");
																										cmpLang = testLoc.getLanguage();
																										if (isoLang.equals(cmpLang)) {
																											ret = 29;
																										} else {
																											// bg - Bulgaria
																											testLoc = new Locale("bg", "", "");
																											cmpLang = testLoc.getLanguage();
																											if (isoLang.equals(cmpLang)) {
																												ret = 30;
																											} else {
																												// ro - Romania
																												testLoc = new Locale("ro", "", "");
																												cmpLang = testLoc.getLanguage();
																												if (isoLang.equals(cmpLang)) {
																													ret = 31;
																												} else {
																													// ar - Arabic
																													testLoc = new Locale("ar", "", "");
																													cmpLang = testLoc.getLanguage();
																													if (isoLang.equals(cmpLang)) {
																														ret = 32;
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Private, so build() is the only way to get an instance, and its checks and option packing
	 * always run first.
	 */
	private RouteRequest(RequestBuilder builder) {
		this.builder = builder;
	}

	/**
	 * toProto runs again on each call and stamps the current time, so two calls give different
	 * bytes. The map set is read from RouteSettings now, not at build time.
	 */
	public byte[] serialize() {
		RouteProtoRequest request = toProto(builder);
		RouteEnvelopeProto.RequestProto message = new RouteEnvelopeProto.RequestProto();
		message.mapSet = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_MAP_SET);
		message.routeRequest = request;
		return MessageNano.toByteArray(message);
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public String getTicketPurchase() {
		return ticketPurchase;
	}

	public boolean isDeutscheBahn() {
		return deutscheBahn;
	}

	/**
	 * Decodes only the primary route. Alternates and extras are ignored, so the three getters are
	 * not updated. The status must be absent or 0 and resultType non-zero, otherwise
	 * RouteException code 1 is thrown.
	 */
	public Route2 parseRoute(byte[] bytes) throws RouteException {
		RouteEnvelopeProto.ResponseProto message = new RouteEnvelopeProto.ResponseProto();
		try {
			message.mergeFrom(CodedInputByteBufferNano.newInstance(bytes));
		} catch (IOException e) {
			throw new RouteException(" Invalid NavCore Response ", 2);
		}
		if ((message.status != null && message.status != 0) || message.route == null) {
			throw new RouteException(" No Route Available " , 1);
		}

		RouteProtoInfo routeProtoInfo = message.route;
		if (routeProtoInfo == null || routeProtoInfo.resultType == 0) {
			throw new RouteException(routeProtoInfo == null ? "NULL route response" : " No Route Available " , 1);
		}

		// This is the stop toProto sent as the destination. Its two values go to Route2 together
		// with a read-only view of every stop.
		SearchHit end = builder.stops.get(builder.stops.size() - 1);
		return  new Route2(routeProtoInfo, end.getRank(), end.getScore(), builder.getStops());
	}

	/**
	 * Returns the primary route at index 0, followed by the alternates in reply order; two
	 * alternates give a list of three. A null or zero-resultType alternate throws code 1, and the
	 * routes already built are discarded.
	 */
	public ArrayList<Route2> parseRoutes(byte[] bytes) throws RouteException {
		RouteEnvelopeProto.ResponseProto message = new RouteEnvelopeProto.ResponseProto();
		try {
			message.mergeFrom(CodedInputByteBufferNano.newInstance(bytes));
		} catch (IOException e) {
			throw new RouteException(" Invalid NavCore Response ", 2);
		}
		if ((message.status != null && message.status != 0) || message.route == null) {
			throw new RouteException(" No Route Available " , 1);
		}

		int count = message.alternateRoutes.length;

		ArrayList<Route2> routes = new ArrayList<Route2>();

		RouteProtoInfo routeProtoInfo = message.route;

		if (routeProtoInfo == null || routeProtoInfo.resultType == 0) {
			throw new RouteException(routeProtoInfo == null ? "NULL route response" : " No Route Available " , 1);
		} else {

			// Every extra whose provider matches the fixed name, ignoring case, sets the flag and
			// copies the ticketPurchase link and the disclaimer text; if several entries share a
			// key, the last one wins. When extras exist but none matches, the three fields keep
			// their earlier values.
			if (routeProtoInfo.extras != null && routeProtoInfo.extras.items != null) {
				RouteProtoInfo.RouteExtrasProto.RouteExtraProto[] extras = routeProtoInfo.extras.items;

				for (RouteProtoInfo.RouteExtrasProto.RouteExtraProto extra : extras) {
					if ("Deutsche Bahn".equalsIgnoreCase(extra.provider)) {
						deutscheBahn = true;
						RouteProtoInfo.RouteExtrasProto.RouteExtraProto.RouteExtraEntryProto[] data = extra.entries;
						if (data != null) {
							for (RouteProtoInfo.RouteExtrasProto.RouteExtraProto.RouteExtraEntryProto entry : data) {
								if (entry.key != null) {
									if (entry.key.equalsIgnoreCase("ticketPurchase")) {
										ticketPurchase = entry.link;
									} else if (entry.key.equalsIgnoreCase("disclaimer")) {
										disclaimer = entry.text;
									}
								}
							}
						}

					}

				}
			} else {
				// The fields are cleared only here, when the reply carries no extras at all.
				disclaimer = null;
				ticketPurchase = null;
				deutscheBahn = false;
			}

			SearchHit end = builder.stops.get(builder.stops.size() - 1);
			routes.add(0, new Route2(routeProtoInfo, end.getRank(), end.getScore(), builder.getStops()));
		}

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				RouteProtoInfo routeProtoInfoAlt = message.alternateRoutes[i];
				if (routeProtoInfoAlt == null || routeProtoInfoAlt.resultType == 0) {
					throw new RouteException(routeProtoInfoAlt == null ? "NULL route response" : " No Route Available " , 1);
				}

				SearchHit end = builder.stops.get(builder.stops.size() - 1);
				// Index i + 1 places each alternate after the primary at 0, in reply order.
				routes.add(i + 1, new Route2(routeProtoInfoAlt, end.getRank(), end.getScore(), builder.getStops()));

			}
		}

		return routes;
	}

	/**
	 * Copies builder fields and RouteSettings values into a RouteProtoRequest. The last stop is
	 * taken out of the builder's list so the remaining hits become waypoints, and it is appended
	 * back before returning, which restores the original order.
	 */
	private RouteProtoRequest toProto(RequestBuilder requestBuilder) {
		RouteProtoRequest.RouteStopProto[] stopArray = null;
		RouteProtoRequest request = new RouteProtoRequest();
		DataTypesProto.ScPoint startPoint = new DataTypesProto.ScPoint();
		startPoint.lat = requestBuilder.origin.lat;
		startPoint.lon = requestBuilder.origin.lon;
		request.origin = startPoint;

		DataTypesProto.ScPoint endPoint = new DataTypesProto.ScPoint();
		int end = requestBuilder.stops.size() - 1;
		SearchHit endHit = requestBuilder.stops.get(end);
		// From here until the re-add near the end, builder.stops holds only the waypoints.
		requestBuilder.stops.remove(end);
		// getRank and getScore fill the destination's lat and lon. The parse methods pass the same
		// pair to Route2.
		endPoint.lat = endHit.getRank();
		endPoint.lon = endHit.getScore();
		request.destination = endPoint;

		// A heading is sent only when the bearing is positive and a heading other than -1 was set.
		if (requestBuilder.bearing > 0) {
			if (requestBuilder.heading != -1) {
				request.heading = requestBuilder.heading;
			}
		}

		// vehicle 1 requests a transit route
		if (requestBuilder.vehicle == 1) {
			request.travelMode = 4;
			request.walkingLimit = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_LIMIT_WALKING_VALUE);

			int transitTypes = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_TRANSIT_TYPES_VALUE);

			// XOR flips every bit set in 2044. The default setting of 2044 gives 0, and a setting
			// of 2040 gives 4.
			transitTypes = (transitTypes ^ 2044);

			request.transitTypes = transitTypes;
		} else {
			request.travelMode = 1;
		}

		request.preferShortest = requestBuilder.preferShortest;
		request.includeTraffic = requestBuilder.includeTraffic;

		// via can also be set further down when a time limit applies. Both places write the same
		// builder value.
		if (requestBuilder.includeTraffic && requestBuilder.via != null) {
			request.via = requestBuilder.via;
		}

		// Any other value gives false, including -1 returned for a missing key.
		request.useTraffic = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_USE_TRAFFIC_VALUE) == 1; // true if setting is 1 ...

		// A non-empty label is sent in preference to the detail. The detail goes out only when the
		// label is null or empty.
		if (endHit.getLabel() != null && endHit.getLabel().length() > 0) {
			request.destinationLabel = endHit.getLabel();
		} else {
			String searchTerm = endHit.getDetail();
			if (searchTerm != null && searchTerm.length() > 0) {
				request.destinationDetail = searchTerm;
			}
		}

		// Stops/Waypoints
		if (requestBuilder.stops.size() > 0) {
			java.util.ArrayList<RouteProtoRequest.RouteStopProto> stopList = new java.util.ArrayList<RouteProtoRequest.RouteStopProto>();

			for (int i = 0; i < requestBuilder.stops.size(); i++) {
				RouteProtoRequest.RouteStopProto stop = new RouteProtoRequest.RouteStopProto();

				SearchHit searchHit = requestBuilder.stops.get(i);

				// Unlike the destination's label, a waypoint's label is not null-checked, so it
				// must be non-null here.
				if (searchHit.getLabel().length() != 0) {
					stop.label = searchHit.getLabel();
				} else {
					String searchTerm = searchHit.getDetail();
					if (searchTerm != null && searchTerm.length() > 0) {
						stop.detail = searchTerm;
					}
				}

				DataTypesProto.ScPoint point = new DataTypesProto.ScPoint();
				point.lat = searchHit.getRank();
				point.lon = searchHit.getScore();
				stop.point = point;

				stopList.add(stop);
			}
			if (!stopList.isEmpty()) {
				stopArray = new RouteProtoRequest.RouteStopProto[stopList.size()];
				stopArray = stopList.toArray(stopArray);
				request.waypoints = stopArray;
			}
		}

		// Add our endpoint back to the stop list
		requestBuilder.stops.add(endHit);

		request.localeId = getLocaleId();
		request.maxSegmentLength = RouteSettings.getSetting(RouteSettings.SettingKey.SETTINGS_KEY_MAX_ROUTE_SEGMENT_LENGTH);
		request.options = requestBuilder.options;
		request.bearing = requestBuilder.bearing;
		// Taken at serialize time, not at build time.
		request.timestamp = System.currentTimeMillis();
		// The time limit goes out only together with via; with via null, it is dropped.
		if (requestBuilder.timeLimit > -1 && requestBuilder.via != null) {
			request.timeLimit = requestBuilder.timeLimit;
			request.via = requestBuilder.via;
		}

		// An empty label is treated the same as null and is left off the request.
		if (requestBuilder.label != null && requestBuilder.label.length() > 0) {
			request.label = requestBuilder.label;
		}

		request.routeType = requestBuilder.routeType;
		request.departureTime = requestBuilder.departureTime;

		return request;
	}

}
