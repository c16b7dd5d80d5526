/*
 * STAND-IN for the native navigation kernel (the Navinative library), which can't be had here. It
 * is not a navigation kernel: it has no maps and no routing graph. It answers the packets of
 * com.rentatec.nk.impl.ClientControl so that the app's own kernel code runs: it keeps the objects
 * it creates and their values (what a setX stores, getX returns), hands out one object per
 * service getter and a new one per create call, searches a small list of places shipped here (by
 * text, or the nearest to a point) with their POI categories (at most a search's limit at once,
 * the others when it is resumed), and offers two voices. It decodes the NMEA sentences written to
 * its data buffer into the GPS receiver's last position (its speed in km/h, or in mph when the
 * settings' unit is yards or feet), makes a route the straight line through
 * its targets (from that position when the list has no origin), and guides along it as positions
 * arrive; a section of the guided route can be blocked. Its map view projects linearly around the
 * view's position at the view's resolution (1 m a pixel until set), shows a route's or places'
 * bounding box whole, and its map image is plain.
 * It supports the features the feature list file of its URL lists. Its traffic filters answer the
 * few traffic messages it holds. A text a place lacks is empty; every other call fails, so the
 * client gets its default answer. It refuses every kernel ID (the registration is a licence
 * check); only test code may switch that. Before the first fix its GPS receiver has no last
 * position.
 */
package com.rentatec.nk.standin;

import com.rentatec.nk.impl.ClientControl;
import com.rentatec.nk.impl.InterfaceId;
import com.rentatec.nk.impl.Method;
import com.rentatec.nk.impl.ObjectArray;
import com.rentatec.nk.impl.ObjectFactory;
import com.rentatec.nk.impl.StringFactory;
import com.rentatec.nk.iface.NK_Factory;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_ImageType;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_PoicatSupplier;
import com.rentatec.nk.server.Dispatcher;
import com.rentatec.nk.server.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KernelEngine {
	/** The registration of the kernel ID is a licence check: refused unless a test switches it. */
	private static boolean registrationAccepted;
	public static final int RC_ID_NOT_REGISTERED = 2;

	/** The places a search can find: name, city, street, country (ISO 3166 alpha-3, as the kernel gives it), longitude, latitude, POI category. */
	private static final Object[][] PLACES = {
			{ "Brandenburger Tor", "Berlin", "Pariser Platz", "DEU", 13.37770f, 52.51627f, "Sights" },
			{ "Reichstag", "Berlin", "Platz der Republik", "DEU", 13.37618f, 52.51862f, "Sights" },
			{ "Hauptbahnhof", "Berlin", "Europaplatz", "DEU", 13.36950f, 52.52508f, "Railway stations" },
			{ "Hauptbahnhof", "Hamburg", "Hachmannplatz", "DEU", 10.00650f, 53.55292f, "Railway stations" },
			{ "Marienplatz", "Muenchen", "Marienplatz", "DEU", 11.57550f, 48.13726f, "Squares" },
			{ "Stephansdom", "Wien", "Stephansplatz", "AUT", 16.37338f, 48.20849f, "Sights" },
			{ "Eiffel Tower", "Paris", "Avenue Anatole France", "FRA", 2.29448f, 48.85826f, "Sights" },
	};

	/** How far from a place a position still lies on its street, in metres. */
	private static final double STREET_RADIUS = 150;
	/** How far from a point a point search (reverse geocoding) finds a place, in metres. */
	private static final float POINT_RADIUS = 1000;

	/** How near to a target of a guided route a position reaches it, in metres. */
	private static final double TARGET_RADIUS = 30;
	/** The speed on a route (a straight line has no roads to take theirs from), in km/h. */
	private static final float ROUTE_SPEED = 50;

	/** The voices of every language: name and whether it is synthesized (text to speech). */
	private static final Object[][] SPEAKERS = { { "Anna", false }, { "TTS", true } };

	/**
	 * The traffic messages the engine has received: identifier, road, street, from and to point,
	 * from and to line, length in metres, delay in minutes, event, longitude, latitude.
	 */
	private static final Object[][] TRAFFIC = {
			{ 1, "A100", "Stadtring", "Kreuz Schoeneberg", "Dreieck Funkturm", "Neukoelln", "Charlottenburg", 2500f, 20, "Stau", 13.2950f, 52.4870f },
			{ 2, "B2", "Unter den Linden", "Pariser Platz", "Friedrichstrasse", "Mitte", "Alexanderplatz", 600f, 5, "Baustelle", 13.3850f, 52.5170f },
			{ 3, "A7", "Elbtunnel", "Othmarschen", "Waltershof", "Hamburg", "Hannover", 3000f, 35, "Sperrung einer Roehre", 9.9300f, 53.5440f },
	};

	private static class Entity {
		final Class<?> proxy;
		int id;
		final Map<String, byte[]> values = new HashMap<String, byte[]>();
		final Map<String, Integer> children = new HashMap<String, Integer>();
		final List<Integer> elements = new ArrayList<Integer>();
		final List<Integer> listeners = new ArrayList<Integer>();
		final StringBuilder text = new StringBuilder();

		Entity(Class<?> proxy) {
			this.proxy = proxy;
		}
	}

	private interface Handler {
		void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception;
	}

	private final Dispatcher dispatcher;
	private final Map<Integer, Entity> objects = new HashMap<Integer, Entity>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final List<byte[]> events = new ArrayList<byte[]>();
	private final Map<Integer, String[]> gga = new HashMap<Integer, String[]>();
	private final List<Integer> categoryIds = new ArrayList<Integer>();
	/** The features the kernel is licensed for: the keys of the feature list file named in its URL. */
	private final Set<String> features = new HashSet<String>();
	private int nextId = 1;

	// Stepwise address search: a region, city, street or house number search keeps its step and the
	// place of the item it continues from (none: every region); its search answers the countries,
	// the cities of the region, the streets of the city or the typed house number on the street.
	{
		for (final String step : new String[] { "Region", "City", "Street", "HouseNumber" }) {
			handlers.put("LocationSearchFactory.create" + step + "Search", new Handler() {
				public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
					int node = create("SearchNode");
					objects.get(node).values.put("AddressStep", string(step));
					Entity item = in.available() >= 4 ? objects.get(in.readInt()) : null;
					if (item != null && item.children.containsKey("getSelection")) {
						objects.get(node).children.put("addressContext", item.children.get("getSelection"));
					}
					ok(out).writeInt(node);
				}
			});
		}
	}

	/** The search of a node of an address step; false for the other searches. */
	private boolean searchAddressStep(Entity node, String wanted) throws IOException {
		if (!node.values.containsKey("AddressStep")) {
			return false;
		}
		String step = readString(new DataInputStream(new ByteArrayInputStream(node.values.get("AddressStep"))));
		int depth = Arrays.asList("Region", "City", "Street", "HouseNumber").indexOf(step);
		Entity context = objects.get(node.children.get("addressContext"));
		String[] keys = { "CountryCode", "CityName", "StreetName" };
		int[] columns = { 3, 1, 2 };
		List<String> found = new ArrayList<String>();
		int items = create("ObjectArray");
		for (Object[] place : PLACES) {
			boolean inContext = true;
			for (int i = 0; i < depth && context != null; i++) {
				inContext &= Arrays.equals(string((String) place[columns[i]]), context.values.get(keys[i]));
			}
			String name = depth == 0 ? countryName((String) place[3])
					: depth == 3 ? wanted : (String) place[columns[depth]];
			boolean matches = depth == 3 ? wanted.matches("[0-9]+[a-z]?") : name.toLowerCase(Locale.ROOT).startsWith(wanted);
			if (!inContext || !matches || found.contains(name)) {
				continue;
			}
			found.add(name);
			int location = create("Location");
			Map<String, byte[]> values = objects.get(location).values;
			for (int i = 0; i <= depth && i < keys.length; i++) {
				values.put(keys[i], string((String) place[columns[i]]));
			}
			if (depth == 3) {
				values.put("HouseNumber", string(wanted));
			}
			values.put("Coordinates", encode((Float) place[4], (Float) place[5]));
			objects.get(items).elements.add(item(name, location));
		}
		answer(node, items);
		return true;
	}

	/** The English name of a country of its ISO code. */
	private static String countryName(String code) {
		for (String country : Locale.getISOCountries()) {
			Locale locale = new Locale("", country);
			if (country.equals(code) || locale.getISO3Country().equals(code)) {
				return locale.getDisplayCountry(Locale.ENGLISH);
			}
		}
		return code;
	}

	/** An item of a search result: its name and its one location. */
	private int item(String name, int location) throws IOException {
		int item = create("SearchResultItem");
		objects.get(item).values.put("Name", string(name));
		objects.get(item).children.put("getSelection", location);
		int locations = create("ObjectArray");
		objects.get(locations).elements.add(location);
		objects.get(item).children.put("getLocations", locations);
		return item;
	}

	/**
	 * Tells the node's listeners the items found, at most the limit of its search (none below 1);
	 * the others wait for the node's resumed search.
	 */
	private void answer(Entity node, int items) throws IOException {
		List<Integer> found = objects.get(items).elements;
		int limit = new DataInputStream(new ByteArrayInputStream(node.values.get("limit"))).readInt();
		int rest = create("ObjectArray");
		if (limit > 0 && found.size() > limit) {
			objects.get(rest).elements.addAll(found.subList(limit, found.size()));
			found.subList(limit, found.size()).clear();
		}
		node.children.put("rest", rest);
		int result = create("SearchResult");
		objects.get(result).children.put("getItems", items);
		objects.get(result).values.put("ResultCode", integer(0));
		for (int handle : node.listeners) {
			event(handle, "searchStarted");
			for (int item : objects.get(items).elements) {
				event(handle, "itemFound", item);
			}
			event(handle, "searchFinished", result);
		}
	}

	// POI search around a point: a POI or POI category search keeps its circle (none: everywhere)
	// and the categories added to it; its search answers the places in the circle, of those
	// categories, whose name contains the search string.
	{
		for (final String kind : new String[] { "PoiSearchRadius", "PoiCategorySearchRadius",
				"PoiSearchSearchResultItem", "PoiCategorySearchSearchResultItem" }) {
			handlers.put("LocationSearchFactory.create" + kind, new Handler() {
				public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
					int node = create("SearchNode");
					objects.get(node).values.put("PoiCircle", kind.endsWith("Radius")
							? encode(in.readFloat(), in.readFloat(), in.readFloat()) : new byte[0]);
					ok(out).writeInt(node);
				}
			});
		}
		handlers.put("SearchNode.addPoiCategory", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				self.elements.add(in.readInt());
				ok(out).writeByte(1);
			}
		});
	}

	/** The search of a POI search node; false for the other searches. */
	private boolean searchPois(Entity node, String wanted) throws IOException {
		if (!node.values.containsKey("PoiCircle")) {
			return false;
		}
		float[] circle = floats(node.values.get("PoiCircle"));
		int items = create("ObjectArray");
		for (Object[] place : PLACES) {
			float[] point = { (Float) place[4], (Float) place[5] };
			if ((circle.length == 0 || greatCircle(circle, point) <= circle[2])
					&& (node.elements.isEmpty() || node.elements.contains(categoryOf((String) place[6])))
					&& ((String) place[0]).toLowerCase(Locale.ROOT).contains(wanted)) {
				int item = item(place[0] + ", " + place[1], location(place));
				objects.get(item).children.put("getPoiCategory", categoryOf((String) place[6]));
				objects.get(items).elements.add(item);
			}
		}
		answer(node, items);
		return true;
	}

	public KernelEngine(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
		handlers.put("NaviKernel.createTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int location = in.readInt();
				int target = create("Target");
				if (objects.containsKey(location)) {
					Entity place = objects.get(location);
					byte[] name = place.values.get("PoiName");
					objects.get(target).values.put("Name", name != null ? name : place.values.get("StreetName"));
					objects.get(target).children.put("getLocation", location);
				}
				ok(out).writeInt(target);
			}
		});
		handlers.put("Serializer.storeTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				Entity target = objects.get(in.readInt());
				if (target == null) {
					fail(out, "Unknown target");
					return;
				}
				ByteArrayOutputStream payload = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(payload);
				writeValues(data, target.values);
				Entity place = objects.get(target.children.get("getLocation"));
				writeValues(data, place != null ? place.values : new HashMap<String, byte[]>());
				byte[] chunk = payload.toByteArray();
				DataOutputStream result = ok(out);
				result.writeInt(chunk.length + 6);
				result.writeBytes("NK");
				result.writeInt(chunk.length);
				result.write(chunk);
			}
		});
		handlers.put("Serializer.restoreTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				byte[] chunk = new byte[in.readInt()];
				in.readFully(chunk);
				DataInputStream data = new DataInputStream(new ByteArrayInputStream(chunk));
				int target = create("Target");
				readValues(data, objects.get(target).values);
				int location = create("Location");
				readValues(data, objects.get(location).values);
				objects.get(target).children.put("getLocation", location);
				ok(out).writeInt(target);
			}
		});
		handlers.put("BackgroundTask.waitForCompletion", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeByte(1);
			}
		});
		handlers.put("SearchNode.search", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				self.values.put("limit", integer(in.readInt()));
				search(self);
				ok(out).writeInt(create("BackgroundTask"));
			}
		});
		handlers.put("SearchNode.resumeSearch", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				self.values.put("limit", integer(in.readInt()));
				Integer rest = self.children.get("rest");
				answer(self, rest != null ? rest : create("ObjectArray"));
				ok(out).writeInt(create("BackgroundTask"));
			}
		});
		handlers.put("TargetList.insertTargetIntTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int index = in.readInt();
				int target = in.readInt();
				boolean valid = objects.containsKey(target) && index >= 0 && index <= self.elements.size();
				if (valid) {
					self.elements.add(index, target);
				}
				ok(out).writeByte(valid ? 1 : 0);
			}
		});
		handlers.put("TargetList.getOrigin", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeInt(originOf(self));
			}
		});
		handlers.put("TargetList.getCount", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeInt(self.elements.size());
			}
		});
		handlers.put("TargetList.getTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int index = in.readInt();
				ok(out).writeInt(index >= 0 && index < self.elements.size() ? self.elements.get(index) : 0);
			}
		});
		handlers.put("AudioSystem.getSpeakers", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int voices = create("ObjectArray");
				for (Object[] speaker : SPEAKERS) {
					int voice = create("SpeakerInfo");
					objects.get(voice).values.put("Name", string((String) speaker[0]));
					objects.get(voice).values.put("synthesized", new byte[] { (byte) ((Boolean) speaker[1] ? 1 : 0) });
					objects.get(voices).elements.add(voice);
				}
				ok(out).writeInt(voices);
			}
		});
		handlers.put("LocationSearchFactory.createPointSearchCoordinates", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeInt(pointSearch(in.readFloat(), in.readFloat(), POINT_RADIUS));
			}
		});
		handlers.put("LocationSearchFactory.createPointSearchScreenCoordinates", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] point = position(in.readInt(), in.readInt());
				ok(out).writeInt(point == null ? 0 : pointSearch(point[0], point[1], POINT_RADIUS));
			}
		});
		handlers.put("LocationSearchFactory.createClickPoiSearch", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] point = position(in.readInt(), in.readInt());
				int radius = in.readInt();
				ok(out).writeInt(point == null ? 0 : pointSearch(point[0], point[1], radius));
			}
		});
		handlers.put("RouteGuidance.start", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				Entity route = objects.get(in.readInt());
				boolean valid = route != null && route.values.containsKey("points");
				if (valid) {
					stopGuidance(self);
					self.children.put("route", route.id);
					self.values.put("next", encode(2f));
					for (int handle : self.listeners) {
						event(handle, "guidanceStarted");
					}
					float[] position = lastPosition();
					if (position != null) {
						guide(position);
					}
				}
				ok(out).writeByte(valid ? 1 : 0);
			}
		});
		handlers.put("RouteGuidance.stop", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				stopGuidance(self);
				ok(out).writeByte(1);
			}
		});
		// a section of the guided route ahead (its length) is blocked until released or the guidance stops
		handlers.put("RouteGuidance.blockSectionDistance", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				boolean guiding = self.children.containsKey("route");
				if (guiding) {
					self.values.put("blocked", encode(in.readFloat(), in.readInt()));
				}
				ok(out).writeByte(guiding ? 1 : 0);
			}
		});
		handlers.put("RouteGuidance.blockingExistent", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeByte(self.values.containsKey("blocked") ? 1 : 0);
			}
		});
		handlers.put("RouteGuidance.releaseBlocking", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeByte(self.values.remove("blocked") != null ? 1 : 0);
			}
		});
		handlers.put("AdviceContext.getDistanceToTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).write(encode(toTarget(self, in.readInt()), NK_MeasurementUnit.UNIT_METER));
			}
		});
		handlers.put("AdviceContext.getTimeToTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).write(time(0, toTarget(self, in.readInt())));
			}
		});
		handlers.put("AdviceContext.getTimeOfArrival", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).write(time(System.currentTimeMillis(), toTarget(self, in.readInt())));
			}
		});
		handlers.put("TargetList.removeTarget", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int index = in.readInt();
				boolean valid = index >= 0 && index < self.elements.size();
				if (valid) {
					self.elements.remove(index);
				}
				ok(out).writeByte(valid ? 1 : 0);
			}
		});
		handlers.put("Settings.setLanguageSpeaker", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				self.values.put("Language", integer(in.readInt()));
				self.values.put("Speaker", string(readString(in)));
				ok(out).writeByte(1);
			}
		});
		// a kernel starts with a language (English) until one is set
		handlers.put("Settings.getLanguage", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				byte[] language = self.values.get("Language");
				ok(out).write(language != null ? language : integer(NK_Language.LANGUAGE_ENGLISH.ordinal()));
			}
		});
		handlers.put("ProductInformation.supports", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeByte(features.contains(readString(in)) ? 1 : 0);
			}
		});
		handlers.put("PoiCatalog.getRootCategory", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeInt(categories().get(0));
			}
		});
		handlers.put("PoiCatalog.getCategory", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int identifier = in.readInt();
				ok(out).writeInt(identifier >= 0 && identifier < categories().size() ? categories().get(identifier) : 0);
			}
		});
		handlers.put("PoiCatalog.getParentCategory", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				Entity category = objects.get(in.readInt());
				Integer parent = category == null ? null : category.children.get("parent");
				ok(out).writeInt(parent == null ? 0 : parent);
			}
		});
		handlers.put("PoiCatalog.getSubCategories", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				Entity category = objects.get(in.readInt());
				int array = create("ObjectArray");
				if (category != null) {
					objects.get(array).elements.addAll(category.elements);
				}
				ok(out).writeInt(array);
			}
		});
		handlers.put("PoiCatalog.getCategories", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int array = create("ObjectArray");
				if (in.readInt() == NK_PoicatSupplier.SUPPLIER_BASE_MAP.ordinal()) {
					objects.get(array).elements.addAll(categories().subList(1, categories().size()));
				}
				ok(out).writeInt(array);
			}
		});
		handlers.put("PoiCatalog.getHeight", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).writeInt(2);
			}
		});
		handlers.put("ViewControl.getPositionScreenCoordinates", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] point = position(in.readInt(), in.readInt());
				if (point == null) {
					fail(out, "No view position");
				} else {
					ok(out).write(encode(point[0], point[1]));
				}
			}
		});
		handlers.put("ViewControl.getScreenCoordinates", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float longitude = in.readFloat(), latitude = in.readFloat();
				float[] view = view();
				if (view == null) {
					fail(out, "No view position");
				} else {
					ok(out).write(encode(Math.round(view[2] + (longitude - view[0]) * metersPerDegree(view[1]) / view[4]),
							Math.round(view[3] - (latitude - view[1]) * 111320 / view[4])));
				}
			}
		});
		handlers.put("ViewControl.getResolution", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				ok(out).write(encode(resolution(self)));
			}
		});
		// a drag: the coordinates come to lie at the screen point, so the view's position moves
		handlers.put("ViewControl.setPositionScreenCoordinates", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float longitude = in.readFloat(), latitude = in.readFloat();
				int x = in.readInt(), y = in.readInt();
				float[] view = view();
				if (view == null) {
					fail(out, "No view position");
				} else {
					self.values.put("Position", encode(longitude - (x - view[2]) * view[4] / metersPerDegree(view[1]),
							latitude + (y - view[3]) * view[4] / 111320));
					ok(out).writeByte(1);
				}
			}
		});
		// a route's box: the corners (west, south, east, north) of its points
		handlers.put("Route.createBoundingBox", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] points = floats(self.values.get("points"));
				float[] corners = { points[0], points[1], points[0], points[1] };
				for (int i = 2; i < points.length; i += 2) {
					corners[0] = Math.min(corners[0], points[i]);
					corners[1] = Math.min(corners[1], points[i + 1]);
					corners[2] = Math.max(corners[2], points[i]);
					corners[3] = Math.max(corners[3], points[i + 1]);
				}
				int box = create("BoundingBox");
				objects.get(box).values.put("corners", encode(corners[0], corners[1], corners[2], corners[3]));
				ok(out).writeInt(box);
			}
		});
		// a place's box is its point, a traffic message's the square of its length around its point;
		// boxes merge into the box around both, scale about their centre
		Handler pointBox = new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				if (!self.values.containsKey("Coordinates")) {
					fail(out, "No coordinates");
					return;
				}
				float[] point = floats(self.values.get("Coordinates"));
				float half = self.values.containsKey("Length") ? floats(self.values.get("Length"))[0] / 2 : 0;
				float width = (float) (half / metersPerDegree(point[1])), height = half / 111320;
				int box = create("BoundingBox");
				objects.get(box).values.put("corners", encode(point[0] - width, point[1] - height, point[0] + width, point[1] + height));
				ok(out).writeInt(box);
			}
		};
		handlers.put("Location.createBoundingBox", pointBox);
		handlers.put("TrafficMessage.createBoundingBox", pointBox);
		handlers.put("BoundingBox.merge", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] a = corners(self), b = corners(objects.get(in.readInt()));
				if (a == null || b == null) {
					fail(out, "No box");
					return;
				}
				self.values.put("corners", encode(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[2], b[2]), Math.max(a[3], b[3])));
				ok(out).writeByte(1);
			}
		});
		handlers.put("BoundingBox.scale", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float factor = in.readFloat();
				float[] c = corners(self);
				if (c == null) {
					fail(out, "No box");
					return;
				}
				float halfWidth = (c[2] - c[0]) * factor / 2, halfHeight = (c[3] - c[1]) * factor / 2;
				float x = (c[0] + c[2]) / 2, y = (c[1] + c[3]) / 2;
				self.values.put("corners", encode(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight));
				ok(out).writeByte(1);
			}
		});
		handlers.put("BoundingBox.getCenter", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] c = corners(self);
				if (c == null) {
					fail(out, "No box");
					return;
				}
				ok(out).write(encode((c[0] + c[2]) / 2, (c[1] + c[3]) / 2));
			}
		});
		// the view shows the whole box: centred on it, at the resolution that fits it into the view's size
		handlers.put("ViewControl.setBoundingBox", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				float[] corners = corners(objects.get(in.readInt()));
				if (corners == null || !self.values.containsKey("Size")) {
					fail(out, "No box or no view size");
					return;
				}
				DataInputStream size = new DataInputStream(new ByteArrayInputStream(self.values.get("Size")));
				float latitude = (corners[1] + corners[3]) / 2;
				self.values.put("Position", encode((corners[0] + corners[2]) / 2, latitude));
				self.values.put("Resolution", encode(Math.max((corners[2] - corners[0]) * metersPerDegree(latitude) / size.readInt(),
						(corners[3] - corners[1]) * 111320 / size.readInt())));
				ok(out).writeByte(1);
			}
		});
		// the listeners of the main image (type, listener); a redraw tells them it is drawn
		handlers.put("DrawingEngine.attachListener", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				boolean main = in.readInt() == NK_ImageType.IMAGE_MAIN.ordinal();
				Integer handle = in.readInt();
				self.listeners.remove(handle);
				if (main) {
					self.listeners.add(handle);
				}
				ok(out).writeByte(1);
			}
		});
		handlers.put("DrawingEngine.detachListener", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				in.readInt();
				self.listeners.remove(Integer.valueOf(in.readInt()));
				ok(out).writeByte(1);
			}
		});
		handlers.put("DrawingEngine.redraw", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				for (int handle : self.listeners) {
					event(handle, "drawingStarted");
					event(handle, "drawingFinished", create("DrawingResult"));
				}
				ok(out).writeByte(1);
			}
		});
		handlers.put("GpsReceiver.startDataBuffer", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				Entity buffer = objects.get(in.readInt());
				if (buffer != null) {
					self.children.put("source", buffer.id);
					read(buffer);
				}
				ok(out).writeByte(buffer != null ? 1 : 0);
			}
		});
		// no position before the first fix (id 0, a null object)
		handlers.put("GpsReceiver.getLastPosition", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				Integer position = self.children.get("getLastPosition");
				ok(out).writeInt(position != null && objects.containsKey(position) ? position : 0);
			}
		});
		handlers.put("GpsReceiver.stop", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				self.children.remove("source");
				ok(out).writeByte(1);
			}
		});
		handlers.put("DataBuffer.writeData", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				self.text.append(new String(data, "US-ASCII"));
				read(self);
				ok(out).writeByte(1);
			}
		});
		handlers.put("TrafficFilterFactory.createFilterRadius", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				int filter = create("TrafficFilter");
				objects.get(filter).values.put("Radius", encode(in.readFloat(), in.readFloat(), in.readFloat()));
				ok(out).writeInt(filter);
			}
		});
		handlers.put("TrafficFilter.getTrafficMessages", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				byte[] radius = self.values.get("Radius");
				DataInputStream circle = radius == null ? null : new DataInputStream(new ByteArrayInputStream(radius));
				float[] center = circle == null ? null : new float[] { circle.readFloat(), circle.readFloat() };
				float meters = circle == null ? 0 : circle.readFloat();
				int messages = create("ObjectArray");
				for (Object[] traffic : TRAFFIC) {
					if (center == null || greatCircle(center, new float[] { (Float) traffic[10], (Float) traffic[11] }) <= meters) {
						objects.get(messages).elements.add(trafficMessage(traffic));
					}
				}
				ok(out).writeInt(messages);
			}
		});
		handlers.put("RouteCalculator.calculate", new Handler() {
			public void handle(Entity self, DataInputStream in, DataOutputStream out) throws Exception {
				calculate(self, objects.get(in.readInt()));
				ok(out).writeInt(create("BackgroundTask"));
			}
		});
	}

	/** Takes one request packet and answers it through the dispatcher, then sends its events. */
	public boolean input(byte[] packet, int length) {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(reply);
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet, 0, length));
			int sequence = in.readInt();
			int classId = in.readInt();
			int objectId = in.readInt();
			int method = in.readInt();
			out.writeByte(ClientControl.REPLY);
			out.writeInt(sequence);
			Entity self = objects.get(objectId);
			if (classId == ClientControl.CONTROL_CLASS) {
				control(method, in, out);
			} else if (self == null || classIdOf(self.proxy) != classId) {
				fail(out, "Unknown object " + objectId);
			} else {
				call(self, method, in, out);
			}
		} catch (Exception e) {
			return false;
		}
		dispatcher.dispatch(reply.toByteArray());
		List<byte[]> pending = new ArrayList<byte[]>(events);
		events.clear();
		for (byte[] event : pending) {
			dispatcher.dispatch(event);
		}
		return true;
	}

	private void control(int method, DataInputStream in, DataOutputStream out) throws IOException {
		if (method == ClientControl.RELEASE) {
			objects.remove(in.readInt());
			ok(out);
		} else if (method == ClientControl.CREATE_KERNEL) {
			String url = readString(in);
			if (!registrationAccepted || !url.contains("?ID=")) {
				error(out, NK_Factory.ERROR_REGISTRATION, RC_ID_NOT_REGISTERED, "Kernel ID not registered");
			} else {
				readFeatures(url.contains("&XP=") ? url.substring(url.indexOf("&XP=") + 4) : null);
				ok(out).writeInt(create("NaviKernel"));
			}
		} else {
			fail(out, "Unknown control call " + method);
		}
	}

	/** Takes the keys of the features the file lists; without the file nothing is supported. */
	private void readFeatures(String file) {
		features.clear();
		try {
			Matcher key = Pattern.compile("<key>\\s*([^<]*?)\\s*</key>").matcher(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
			while (key.find()) {
				features.add(key.group(1));
			}
		} catch (Exception e) {
			features.clear();
		}
	}

	/** A plain image of the map view's size (the engine has no maps to render), or null before the view has a size. */
	public Image mapImage() throws IOException, ReflectiveOperationException {
		for (Entity view : objects.values()) {
			if (view.proxy.getSimpleName().equals("ViewControl") && view.values.containsKey("Size")) {
				DataInputStream size = new DataInputStream(new ByteArrayInputStream(view.values.get("Size")));
				int width = size.readInt(), height = size.readInt();
				byte[] pixels = new byte[width * height * 2];
				for (int i = 0; i < pixels.length; i += 2) {
					pixels[i] = (byte) 0x1C;
					pixels[i + 1] = (byte) 0xE7;
				}
				Constructor<Image> image = Image.class.getDeclaredConstructor(int.class, int.class, byte[].class);
				image.setAccessible(true);
				return image.newInstance(width, height, pixels);
			}
		}
		return null;
	}

	private void call(Entity self, int number, DataInputStream in, DataOutputStream out) throws Exception {
		if (self.proxy == ObjectArray.class) {
			if (number == 0) {
				ok(out).writeInt(self.elements.size());
			} else {
				int index = in.readInt();
				ok(out).writeInt(index >= 0 && index < self.elements.size() ? self.elements.get(index) : 0);
			}
			return;
		}
		Field method = methodsOf(self.proxy).get(number);
		if (method == null) {
			fail(out, "Unknown method " + number);
			return;
		}
		String name = method.getName();
		Handler handler = handlers.get(self.proxy.getSimpleName() + "." + name);
		byte[] arguments = new byte[in.available()];
		in.readFully(arguments);
		if (handler != null) {
			handler.handle(self, new DataInputStream(new ByteArrayInputStream(arguments)), out);
		} else if (name.equals("attachListener") || name.equals("detachListener")) {
			Integer handle = new DataInputStream(new ByteArrayInputStream(arguments)).readInt();
			self.listeners.remove(handle);
			if (name.equals("attachListener")) {
				self.listeners.add(handle);
			}
			ok(out).writeByte(1);
		} else if (name.startsWith("set") && arguments.length > 0) {
			self.values.put(name.substring(3), arguments);
			ok(out).writeByte(1);
		} else if (self.values.containsKey(key(name))) {
			ok(out).write(self.values.get(key(name)));
		} else if (resultFactory(method) instanceof ObjectFactory) {
			Class<?> type = ((ObjectFactory<?>) resultFactory(method)).create().getClass();
			Integer child = name.startsWith("create") ? null : self.children.get(name);
			if (child == null || !objects.containsKey(child)) {
				child = add(new Entity(type));
				if (!name.startsWith("create")) {
					self.children.put(name, child);
				}
			}
			ok(out).writeInt(child);
		} else if (self.proxy.getSimpleName().equals("Location") && resultFactory(method) == StringFactory.factory) {
			// a value the place lacks (house number, post code, ...) is empty
			ok(out).write(string(""));
		} else {
			fail(out, "Not supported: " + self.proxy.getSimpleName() + "." + name);
		}
	}

	/**
	 * Finds the places whose name, city or street contains the node's search string, or, for a
	 * point search, the place nearest to its point within its radius.
	 */
	private void search(Entity node) throws IOException {
		String wanted = node.values.containsKey("SearchString")
				? readString(new DataInputStream(new ByteArrayInputStream(node.values.get("SearchString")))).toLowerCase(Locale.ROOT)
				: "";
		if (searchAddressStep(node, wanted) || searchPois(node, wanted)) {
			return;
		}
		int items = create("ObjectArray");
		Object[] near = node.values.containsKey("point") ? nearest(floats(node.values.get("point")), floats(node.values.get("radius"))[0]) : null;
		for (Object[] place : PLACES) {
			String text = (place[0] + " " + place[1] + " " + place[2]).toLowerCase(Locale.ROOT);
			if (node.values.containsKey("point") ? place != near : wanted.isEmpty() || !text.contains(wanted)) {
				continue;
			}
			int item = item(place[0] + ", " + place[1], location(place));
			objects.get(item).children.put("getPoiCategory", categoryOf((String) place[6]));
			objects.get(items).elements.add(item);
		}
		answer(node, items);
	}

	/**
	 * The POI categories by identifier: the root (0), then one per category of the places, as its
	 * subcategories; made on first use.
	 */
	private List<Integer> categories() throws IOException {
		if (categoryIds.isEmpty()) {
			List<String> names = new ArrayList<String>();
			names.add("");
			for (Object[] place : PLACES) {
				if (!names.contains(place[6])) {
					names.add((String) place[6]);
				}
			}
			for (String name : names) {
				int category = create("PoiCategory");
				objects.get(category).values.put("Name", string(name));
				objects.get(category).values.put("Identifier", integer(categoryIds.size()));
				objects.get(category).values.put("Supplier", encode(NK_PoicatSupplier.SUPPLIER_BASE_MAP));
				if (!categoryIds.isEmpty()) {
					objects.get(category).children.put("parent", categoryIds.get(0));
					objects.get(categoryIds.get(0)).elements.add(category);
				}
				categoryIds.add(category);
			}
		}
		return categoryIds;
	}

	private int categoryOf(String name) throws IOException {
		for (int category : categories()) {
			if (Arrays.equals(objects.get(category).values.get("Name"), string(name))) {
				return category;
			}
		}
		return 0;
	}

	/** The receiver started with the buffer reads the whole lines written to it so far. */
	private void read(Entity buffer) throws IOException {
		for (Entity receiver : new ArrayList<Entity>(objects.values())) {
			if (Integer.valueOf(buffer.id).equals(receiver.children.get("source"))) {
				for (int end; (end = buffer.text.indexOf("\n")) >= 0; buffer.text.delete(0, end + 1)) {
					nmea(buffer, receiver, buffer.text.substring(0, end).replaceFirst("\\*.*$", "").trim().split(",", -1));
				}
			}
		}
	}

	/**
	 * Decodes the sentences a data buffer is given: $GPGGA (time, latitude, longitude, fix,
	 * satellites, HDOP, altitude) is kept until $GPRMC (speed in knots, course, date) completes
	 * it into a new last position of the receiver, which its listeners are told of. Without a fix
	 * the position keeps the last coordinates and has a negative HDOP.
	 */
	private void nmea(Entity buffer, Entity receiver, String[] fields) throws IOException {
		if (fields[0].equals("$GPGGA") && fields.length > 9) {
			gga.put(buffer.id, fields);
			return;
		}
		String[] fix = gga.remove(buffer.id);
		if (!fields[0].equals("$GPRMC") || fields.length < 10 || fix == null) {
			return;
		}
		Entity last = objects.get(receiver.children.get("getLastPosition"));
		boolean valid = number(fix[6]) > 0;
		if (!valid && (last == null || !last.values.containsKey("Coordinates"))) {
			return;
		}
		int position = create("Position");
		Map<String, byte[]> values = objects.get(position).values;
		float[] point = valid ? new float[] { degrees(fix[4], fix[5]), degrees(fix[2], fix[3]) } : floats(last.values.get("Coordinates"));
		values.put("Coordinates", encode(point[0], point[1]));
		values.put("Hdop", encode(valid ? number(fix[8]) : -1f));
		values.put("SatelliteCount", encode((int) number(fix[7])));
		values.put("Altitude", encode(number(fix[9]), NK_MeasurementUnit.UNIT_METER));
		NK_MeasurementUnit unit = measurementUnit();
		float kmh = number(fields[7]) * 1.852f;
		values.put("Speed", encode(Math.round(unit == NK_MeasurementUnit.UNIT_METER ? kmh : kmh * 0.621371f), unit));
		values.put("Course", encode(number(fields[8])));
		String time = (fix[1] + "000000").substring(0, 6), date = (fields[9] + "000000").substring(0, 6);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(2000 + Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(2, 4)) - 1, Integer.parseInt(date.substring(0, 2)),
				Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)), Integer.parseInt(time.substring(4, 6)));
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(utc.getTimeInMillis());
		values.put("Date", encode(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH)));
		values.put("Time", encode(utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), 0));
		values.put("LocalTime", encode(local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND), 0));
		Object[] place = nearest(point, STREET_RADIUS);
		if (place != null) {
			int street = create("StreetSegment");
			objects.get(street).values.put("StreetName", string((String) place[2]));
			objects.get(street).values.put("CityName", string((String) place[1]));
			objects.get(street).values.put("CountryCode", string((String) place[3]));
			objects.get(position).children.put("getStreetSegment", street);
		}
		receiver.children.put("getLastPosition", position);
		for (int handle : receiver.listeners) {
			event(handle, "positionUpdated", position);
		}
		if (valid) {
			guide(point);
		}
	}

	/** An NMEA angle (ddmm.mmmm or dddmm.mmmm) with its hemisphere, in degrees. */
	private static float degrees(String angle, String hemisphere) {
		float value = number(angle);
		float degrees = (int) (value / 100) + (value % 100) / 60;
		return hemisphere.equals("S") || hemisphere.equals("W") ? -degrees : degrees;
	}

	private static float number(String field) {
		return field.isEmpty() ? 0 : Float.parseFloat(field);
	}

	/** The place nearest to the point (longitude, latitude) within the radius in metres, or null. */
	private static Object[] nearest(float[] point, double radius) {
		Object[] result = null;
		for (Object[] place : PLACES) {
			double distance = greatCircle(point, new float[] { (Float) place[4], (Float) place[5] });
			if (distance <= radius) {
				result = place;
				radius = distance;
			}
		}
		return result;
	}

	/** A traffic message of the engine, with its event. */
	private int trafficMessage(Object[] traffic) throws IOException {
		int message = create("TrafficMessage");
		Map<String, byte[]> values = objects.get(message).values;
		values.put("Identifier", integer((Integer) traffic[0]));
		String[] texts = { "RoadNumber", "StreetName", "FromPoint", "ToPoint", "FromLine", "ToLine" };
		for (int i = 0; i < texts.length; i++) {
			values.put(texts[i], string((String) traffic[i + 1]));
		}
		values.put("Length", encode(traffic[7], NK_MeasurementUnit.UNIT_METER));
		values.put("Coordinates", encode(traffic[10], traffic[11]));
		values.put("Delay", encode((Integer) traffic[8] / 60, (Integer) traffic[8] % 60, 0, 0));
		int event = create("TrafficEvent");
		objects.get(event).values.put("Description", string((String) traffic[9]));
		int events = create("ObjectArray");
		objects.get(events).elements.add(event);
		objects.get(message).children.put("getTrafficEvents", events);
		return message;
	}

	private int location(Object[] place) throws IOException {
		int location = create("Location");
		Map<String, byte[]> values = objects.get(location).values;
		values.put("PoiName", string((String) place[0]));
		values.put("CityName", string((String) place[1]));
		values.put("StreetName", string((String) place[2]));
		values.put("CountryCode", string((String) place[3]));
		values.put("Coordinates", encode(place[4], place[5]));
		return location;
	}

	/** A search node for the place nearest to the point within the radius in metres. */
	private int pointSearch(float longitude, float latitude, float radius) throws IOException {
		int node = create("SearchNode");
		objects.get(node).values.put("point", encode(longitude, latitude));
		objects.get(node).values.put("radius", encode(radius));
		return node;
	}

	/**
	 * The map view: the coordinates at its center (its position), the center's screen
	 * coordinates (half its size unless set) and its resolution in metres per pixel; null before
	 * a position is set.
	 */
	private float[] view() throws IOException {
		for (Entity view : objects.values()) {
			if (view.proxy.getSimpleName().equals("ViewControl") && view.values.containsKey("Position")) {
				float[] center = floats(view.values.get("Position"));
				byte[] screen = view.values.containsKey("Center") ? view.values.get("Center") : view.values.get("Size");
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(screen != null ? screen : new byte[8]));
				int divisor = view.values.containsKey("Center") ? 1 : 2;
				return new float[] { center[0], center[1], in.readInt() / divisor, in.readInt() / divisor, resolution(view) };
			}
		}
		return null;
	}

	/** The resolution of the map view in metres per pixel: 1 until one is set. */
	private static float resolution(Entity view) throws IOException {
		return view.values.containsKey("Resolution") ? floats(view.values.get("Resolution"))[0] : 1;
	}

	/** The coordinates (longitude, latitude) shown at a point of the map view, or null. */
	private float[] position(int x, int y) throws IOException {
		float[] view = view();
		return view == null ? null : new float[] { view[0] + (x - view[2]) * view[4] / metersPerDegree(view[1]), view[1] - (y - view[3]) * view[4] / 111320 };
	}

	private static float metersPerDegree(float latitude) {
		return (float) (111320 * Math.cos(Math.toRadians(latitude)));
	}

	/**
	 * A route through the origin (without one, the last position of the GPS receiver) and the
	 * targets of the list: its length is the sum of the great circle legs.
	 */
	private void calculate(Entity calculator, Entity targets) throws IOException {
		for (int handle : calculator.listeners) {
			event(handle, "calculationStarted");
		}
		List<Float> points = new ArrayList<Float>();
		int origin = targets == null ? 0 : originOf(targets);
		float[] start = origin != 0 ? coordinatesOf(origin) : lastPosition();
		if (start != null) {
			points.add(start[0]);
			points.add(start[1]);
		}
		for (int stop : targets != null ? targets.elements : new ArrayList<Integer>()) {
			float[] point = coordinatesOf(stop);
			if (point != null) {
				points.add(point[0]);
				points.add(point[1]);
			}
		}
		double meters = 0;
		for (int i = 2; i < points.size(); i += 2) {
			meters += greatCircle(new float[] { points.get(i - 2), points.get(i - 1) }, new float[] { points.get(i), points.get(i + 1) });
		}
		int result = create("RoutingResult");
		if (points.size() < 4) {
			objects.get(result).values.put("ResultCode", integer(4));
		} else {
			int route = create("Route");
			objects.get(route).values.put("Length", encode((float) meters, NK_MeasurementUnit.UNIT_METER));
			objects.get(route).values.put("points", encode(points.toArray()));
			objects.get(route).values.put("Duration", time(0, (float) meters));
			objects.get(result).children.put("getRoute", route);
			objects.get(result).values.put("ResultCode", integer(0));
		}
		for (int handle : calculator.listeners) {
			event(handle, "calculationFinished", result);
		}
	}

	/** The corners (west, south, east, north) of a box the engine made, or null. */
	private static float[] corners(Entity box) throws IOException {
		return box != null && box.values.containsKey("corners") ? floats(box.values.get("corners")) : null;
	}

	/** The origin the list was given (setOrigin), or 0 (none). */
	private int originOf(Entity targets) throws IOException {
		byte[] origin = targets.values.get("Origin");
		int id = origin == null ? 0 : new DataInputStream(new ByteArrayInputStream(origin)).readInt();
		return objects.containsKey(id) ? id : 0;
	}

	/** The unit the settings were given, metres until set: speeds are in km/h for it, else in mph. */
	private NK_MeasurementUnit measurementUnit() throws IOException {
		for (Entity settings : objects.values()) {
			if (settings.proxy.getSimpleName().equals("Settings") && settings.values.containsKey("MeasurementUnit")) {
				return NK_MeasurementUnit.values()[new DataInputStream(new ByteArrayInputStream(settings.values.get("MeasurementUnit"))).readInt()];
			}
		}
		return NK_MeasurementUnit.UNIT_METER;
	}

	/** The coordinates of the GPS receiver's last position, or null. */
	private float[] lastPosition() throws IOException {
		for (Entity receiver : objects.values()) {
			Entity position = objects.get(receiver.children.get("getLastPosition"));
			if (receiver.proxy.getSimpleName().equals("GpsReceiver") && position != null && position.values.containsKey("Coordinates")) {
				return floats(position.values.get("Coordinates"));
			}
		}
		return null;
	}

	/**
	 * Guides along the route of each started guidance from the position: the advice is the
	 * distance to the next point of the route; within TARGET_RADIUS of it that target is reached,
	 * and at the last one the guidance stops.
	 */
	private void guide(float[] position) throws IOException {
		for (Entity guidance : new ArrayList<Entity>(objects.values())) {
			Entity route = objects.get(guidance.children.get("route"));
			if (route == null || !guidance.proxy.getSimpleName().equals("RouteGuidance")) {
				continue;
			}
			float[] points = floats(route.values.get("points"));
			int next = (int) floats(guidance.values.get("next"))[0];
			float[] target = { points[next], points[next + 1] };
			boolean reached = greatCircle(position, target) <= TARGET_RADIUS;
			next += reached ? 2 : 0;
			guidance.values.put("next", encode((float) next));
			float[] remaining = new float[Math.max(0, (points.length - next) / 2)];
			float[] from = reached ? target : position;
			for (int i = 0; i < remaining.length; i++) {
				float[] to = { points[next + 2 * i], points[next + 2 * i + 1] };
				remaining[i] = (i > 0 ? remaining[i - 1] : 0) + (float) greatCircle(from, to);
				from = to;
			}
			int context = create("AdviceContext");
			Map<String, byte[]> values = objects.get(context).values;
			values.put("targetReached", encode(reached));
			values.put("targets", encode(toObjects(remaining)));
			if (remaining.length > 0) {
				values.put("DistanceToAdvice", encode(remaining[0], NK_MeasurementUnit.UNIT_METER));
			}
			// the manoeuvre: a straight line only ever leads on to its next point
			int schematic = create("SchematicView");
			objects.get(schematic).values.put("Type", integer(remaining.length == 1
					? com.rentatec.nk.iface.NK_SchematicViewType.SCHEMATIC_DESTINATION_AHEAD.ordinal()
					: com.rentatec.nk.iface.NK_SchematicViewType.SCHEMATIC_GENERAL.ordinal()));
			int advice = create("Advice");
			objects.get(advice).children.put("getSchematicView", schematic);
			objects.get(context).children.put("getAdvice", advice);
			for (int handle : guidance.listeners) {
				event(handle, "adviceUpdated", context);
			}
			if (remaining.length == 0) {
				stopGuidance(guidance);
			}
		}
	}

	private void stopGuidance(Entity guidance) throws IOException {
		guidance.values.remove("blocked");
		if (guidance.children.remove("route") != null) {
			int result = create("GuidanceResult");
			for (int handle : guidance.listeners) {
				event(handle, "guidanceStopped", result);
			}
		}
	}

	/** The distance in metres along the route to the remaining target of the index (0: the next). */
	private static float toTarget(Entity context, int index) throws IOException {
		float[] targets = floats(context.values.get("targets"));
		return targets.length == 0 ? 0 : targets[Math.max(0, Math.min(index, targets.length - 1))];
	}

	/**
	 * The time (local, from the given clock) after driving the metres at ROUTE_SPEED; from clock 0,
	 * the duration of the drive (in total hours).
	 */
	private static byte[] time(long clock, float meters) throws IOException {
		int seconds = Math.round(meters / (ROUTE_SPEED / 3.6f));
		if (clock == 0) {
			return encode(seconds / 3600, seconds / 60 % 60, seconds % 60, 0);
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(clock);
		time.add(Calendar.SECOND, seconds);
		return encode(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND), 0);
	}

	private static Object[] toObjects(float[] values) {
		Object[] result = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}

	private float[] coordinatesOf(int target) throws IOException {
		Entity entity = objects.get(target);
		Entity place = entity == null ? null : objects.get(entity.children.get("getLocation"));
		if (place == null || !place.values.containsKey("Coordinates")) {
			return null;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(place.values.get("Coordinates")));
		return new float[] { in.readFloat(), in.readFloat() };
	}

	private static double greatCircle(float[] from, float[] to) {
		double lat1 = Math.toRadians(from[1]), lat2 = Math.toRadians(to[1]);
		double dLat = lat2 - lat1, dLon = Math.toRadians(to[0] - from[0]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
	}

	private int create(String proxyName) {
		try {
			return add(new Entity(Class.forName(ObjectArray.class.getPackage().getName() + "." + proxyName)));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private int add(Entity entity) {
		int id = nextId++;
		entity.id = id;
		objects.put(id, entity);
		return id;
	}

	private void event(int handle, String callback, int... objectIds) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(message);
		out.writeByte(ClientControl.EVENT);
		out.writeInt(handle);
		out.write(string(callback));
		out.writeInt(objectIds.length);
		for (int id : objectIds) {
			out.writeInt(id);
		}
		events.add(message.toByteArray());
	}

	private static int classIdOf(Class<?> proxy) {
		return InterfaceId.valueOf("IF_" + proxy.getSimpleName().toUpperCase(Locale.ROOT)).ordinal();
	}

	/** The proxy's Method fields (with those it inherits) by call number. */
	private static Map<Integer, Field> methodsOf(Class<?> proxy) throws Exception {
		Map<Integer, Field> result = new HashMap<Integer, Field>();
		Field number = Method.class.getDeclaredField("number");
		number.setAccessible(true);
		for (Class<?> type = proxy; type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && Method.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					result.put(number.getInt(field.get(null)), field);
				}
			}
		}
		return result;
	}

	private static Object resultFactory(Field method) throws Exception {
		Field factory = Method.class.getDeclaredField("factory");
		factory.setAccessible(true);
		return factory.get(method.get(null));
	}

	private static String key(String methodName) {
		return methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(methodName.startsWith("get") ? 3 : 0);
	}

	private static DataOutputStream ok(DataOutputStream out) throws IOException {
		out.writeByte(ClientControl.STATUS_OK);
		return out;
	}

	private static void fail(DataOutputStream out, String message) throws IOException {
		error(out, NK_Factory.ERROR_GENERIC, 0, message);
	}

	private static void error(DataOutputStream out, int kind, int rc, String message) throws IOException {
		out.writeByte(1);
		out.writeInt(kind);
		out.writeInt(rc);
		out.write(string(message));
	}

	private static byte[] string(String value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(value);
		out.writeByte(0);
		return bytes.toByteArray();
	}

	/** Values as the client's factories read them: numbers big-endian, an enum as its ordinal. */
	private static byte[] encode(Object... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object value : values) {
			if (value instanceof Float) {
				out.writeFloat((Float) value);
			} else if (value instanceof Enum) {
				out.writeInt(((Enum<?>) value).ordinal());
			} else if (value instanceof Boolean) {
				out.writeByte((Boolean) value ? 1 : 0);
			} else {
				out.writeInt((Integer) value);
			}
		}
		return bytes.toByteArray();
	}

	private static float[] floats(byte[] value) throws IOException {
		float[] result = new float[value.length / 4];
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(value));
		for (int i = 0; i < result.length; i++) {
			result[i] = in.readFloat();
		}
		return result;
	}

	private static byte[] integer(int value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(value);
		return bytes.toByteArray();
	}

	private static String readString(DataInputStream in) throws IOException {
		String result = in.readUTF();
		in.readByte();
		return result;
	}

	private static void writeValues(DataOutputStream out, Map<String, byte[]> values) throws IOException {
		out.writeInt(values.size());
		for (Map.Entry<String, byte[]> entry : values.entrySet()) {
			out.writeUTF(entry.getKey());
			out.writeInt(entry.getValue().length);
			out.write(entry.getValue());
		}
	}

	private static void readValues(DataInputStream in, Map<String, byte[]> values) throws IOException {
		for (int i = in.readInt(); i > 0; i--) {
			String key = in.readUTF();
			byte[] value = new byte[in.readInt()];
			in.readFully(value);
			values.put(key, value);
		}
	}
}
