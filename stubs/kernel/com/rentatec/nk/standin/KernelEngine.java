/*
 * STAND-IN for the native navigation kernel (the Navinative library), which can't be had here.
 * It is not a navigation kernel: it has no maps and no routing graph. It answers the packets of
 * com.rentatec.nk.impl.ClientControl so that the app's own kernel code runs: it keeps the objects
 * it creates and their values (what a setX stores, getX returns), hands out one object per
 * service getter and a new one per create call, searches a small list of places shipped here
 * (and offers two voices),
 * and makes a route the straight line through its targets. Every other call fails, so the
 * client gets its default answer. It refuses every kernel ID (the registration is a licence
 * check); only test code may switch that.
 */
package com.rentatec.nk.standin;

import com.rentatec.nk.impl.ClientControl;
import com.rentatec.nk.impl.InterfaceId;
import com.rentatec.nk.impl.Method;
import com.rentatec.nk.impl.ObjectArray;
import com.rentatec.nk.impl.ObjectFactory;
import com.rentatec.nk.iface.NK_Factory;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.server.Dispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KernelEngine {
	/** The registration of the kernel ID is a licence check: refused unless a test switches it. */
	private static boolean registrationAccepted;
	public static final int RC_ID_NOT_REGISTERED = 2;

	/** The places a search can find: name, city, street, country, longitude, latitude. */
	private static final Object[][] PLACES = {
			{ "Brandenburger Tor", "Berlin", "Pariser Platz", "DE", 13.37770f, 52.51627f },
			{ "Hauptbahnhof", "Berlin", "Europaplatz", "DE", 13.36950f, 52.52508f },
			{ "Hauptbahnhof", "Hamburg", "Hachmannplatz", "DE", 10.00650f, 53.55292f },
			{ "Marienplatz", "Muenchen", "Marienplatz", "DE", 11.57550f, 48.13726f },
			{ "Stephansdom", "Wien", "Stephansplatz", "AT", 16.37338f, 48.20849f },
			{ "Eiffel Tower", "Paris", "Avenue Anatole France", "FR", 2.29448f, 48.85826f },
	};

	/** The voices of every language: name and whether it is synthesized (text to speech). */
	private static final Object[][] SPEAKERS = { { "Anna", false }, { "TTS", true } };

	private static class Entity {
		final Class<?> proxy;
		final Map<String, byte[]> values = new HashMap<String, byte[]>();
		final Map<String, Integer> children = new HashMap<String, Integer>();
		final List<Integer> elements = new ArrayList<Integer>();
		final List<Integer> listeners = new ArrayList<Integer>();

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
			String name = depth == 0 ? new Locale("", (String) place[3]).getDisplayCountry(Locale.ENGLISH)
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
			ByteArrayOutputStream coordinates = new ByteArrayOutputStream();
			new DataOutputStream(coordinates).writeFloat((Float) place[4]);
			new DataOutputStream(coordinates).writeFloat((Float) place[5]);
			values.put("Coordinates", coordinates.toByteArray());
			int item = create("SearchResultItem");
			objects.get(item).values.put("Name", string(name));
			objects.get(item).children.put("getSelection", location);
			int locations = create("ObjectArray");
			objects.get(locations).elements.add(location);
			objects.get(item).children.put("getLocations", locations);
			objects.get(items).elements.add(item);
		}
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
				search(self);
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
				ok(out).writeInt(create("NaviKernel"));
			}
		} else {
			fail(out, "Unknown control call " + method);
		}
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
		} else {
			fail(out, "Not supported: " + self.proxy.getSimpleName() + "." + name);
		}
	}

	/** Finds the places whose name, city or street contains the node's search string. */
	private void search(Entity node) throws IOException {
		String wanted = node.values.containsKey("SearchString")
				? readString(new DataInputStream(new ByteArrayInputStream(node.values.get("SearchString")))).toLowerCase(Locale.ROOT)
				: "";
		if (searchAddressStep(node, wanted)) {
			return;
		}
		int items = create("ObjectArray");
		for (int handle : node.listeners) {
			event(handle, "searchStarted");
		}
		for (Object[] place : PLACES) {
			String text = (place[0] + " " + place[1] + " " + place[2]).toLowerCase(Locale.ROOT);
			if (wanted.isEmpty() || !text.contains(wanted)) {
				continue;
			}
			int location = create("Location");
			Map<String, byte[]> values = objects.get(location).values;
			values.put("PoiName", string((String) place[0]));
			values.put("CityName", string((String) place[1]));
			values.put("StreetName", string((String) place[2]));
			values.put("CountryCode", string((String) place[3]));
			ByteArrayOutputStream coordinates = new ByteArrayOutputStream();
			new DataOutputStream(coordinates).writeFloat((Float) place[4]);
			new DataOutputStream(coordinates).writeFloat((Float) place[5]);
			values.put("Coordinates", coordinates.toByteArray());
			int item = create("SearchResultItem");
			objects.get(item).values.put("Name", string(place[0] + ", " + place[1]));
			objects.get(item).children.put("getSelection", location);
			int locations = create("ObjectArray");
			objects.get(locations).elements.add(location);
			objects.get(item).children.put("getLocations", locations);
			objects.get(items).elements.add(item);
			for (int handle : node.listeners) {
				event(handle, "itemFound", item);
			}
		}
		int result = create("SearchResult");
		objects.get(result).children.put("getItems", items);
		objects.get(result).values.put("ResultCode", integer(0));
		for (int handle : node.listeners) {
			event(handle, "searchFinished", result);
		}
	}

	/** A route through the origin and the targets of the list: its length is the sum of the great circle legs. */
	private void calculate(Entity calculator, Entity targets) throws IOException {
		for (int handle : calculator.listeners) {
			event(handle, "calculationStarted");
		}
		List<Integer> stops = new ArrayList<Integer>();
		if (targets != null && targets.values.containsKey("Origin")) {
			stops.add(new DataInputStream(new ByteArrayInputStream(targets.values.get("Origin"))).readInt());
		}
		if (targets != null) {
			stops.addAll(targets.elements);
		}
		double meters = 0;
		float[] previous = null;
		for (int stop : stops) {
			float[] point = coordinatesOf(stop);
			if (point != null && previous != null) {
				meters += greatCircle(previous, point);
			}
			previous = point != null ? point : previous;
		}
		int result = create("RoutingResult");
		if (stops.size() < 2) {
			objects.get(result).values.put("ResultCode", integer(4));
		} else {
			int route = create("Route");
			ByteArrayOutputStream length = new ByteArrayOutputStream();
			new DataOutputStream(length).writeFloat((float) meters);
			new DataOutputStream(length).writeInt(NK_MeasurementUnit.UNIT_METER.ordinal());
			objects.get(route).values.put("Length", length.toByteArray());
			objects.get(result).children.put("getRoute", route);
			objects.get(result).values.put("ResultCode", integer(0));
		}
		for (int handle : calculator.listeners) {
			event(handle, "calculationFinished", result);
		}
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
