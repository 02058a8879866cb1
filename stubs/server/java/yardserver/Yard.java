// The replacement for the yard server: a stand-in for a server these machines can't have.
// Yard holds the state tree and computes every reply from it and the request: the calls are
// the ones the app's asynctask package makes.
// Replies use the app models' Java field names as keys, one line each; request dates are read
// both as "/Date(ms)/" and as Gson's default text, reply dates are written as "/Date(ms)/".
package yardserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Yard {
	static final class Reply {
		final int status;
		final String body;
		final boolean json;

		Reply(int status, String body, boolean json) {
			this.status = status;
			this.body = body;
			this.json = json;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern DOTNET = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d+)?\\)/?$");
	private static final String[] DATE_TEXT = {"MMM d, yyyy h:mm:ss a", "MMM d, yyyy, h:mm:ss a", "yyyy-MM-dd'T'HH:mm:ss"};
	private static final Pattern YELLOW_TAG = Pattern.compile("^Y\\d{8}$");

	final JsonObject state;

	Yard(JsonObject seed) {
		state = seed;
		for (String k : new String[] {"defaults", "phones", "terminals", "lists", "vehicles", "saddles", "loads", "fuelPlan",
				"inspections", "images", "appVersions", "devices"})
			obj(state, k);
		for (String k : new String[] {"releasedTrucks", "hcdTrucks", "fuelings", "mails", "receipts", "inventory", "phoneMonitor", "logins"})
			arr(state, k);
		if (!state.has("nextInspectionId"))
			state.addProperty("nextInspectionId", 5001);
	}

	// ---- routing ----

	Reply handle(String method, String path, String rawQuery, byte[] raw) {
		try {
			return route(method, path, rawQuery, raw);
		} catch (IllegalArgumentException e) { // a readable body with bad content, e.g. a LoadInfo that is no load CSV
			return json(msg(false, e.getMessage()));
		}
	}

	private Reply route(String method, String path, String rawQuery, byte[] raw) {
		String p = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
		Map<String, String> q = query(rawQuery);
		String text = new String(raw, StandardCharsets.UTF_8);
		boolean get = method.equalsIgnoreCase("GET");
		switch (p) {
		case "/api/login": return get ? new Reply(200, "\"success\"", true) : json(login(body(text)));
		case "/api/config": return json(config(body(text)));
		case "/api/vininfo": return json(vinInfo(q.get("vin"), first(q, "terminal")));
		case "/api/vehicleholds": return json(get ? holds(q.get("vin"), first(q, "terminal")) : releaseHolds(body(text)));
		case "/api/receivevehicle": return json(move(body(text), "Received"));
		case "/api/transfer": return json(move(body(text), "Transferred"));
		case "/api/putaway": return json(move(body(text), "PutAway"));
		case "/api/isvalidsaddle": return json(isValidSaddle(first(q, "saddle")));
		case "/api/saddleinfo": return json(saddleInfo(body(text)));
		case "/api/assignbarcodetosaddle": return json(assignTag(body(text)));
		case "/api/receivesaddle": return json(receiveSaddle(body(text)));
		case "/api/fueling": return json(fueling(body(text)));
		case "/api/fuelreqd": return json(fuelReqd(body(text)));
		case "/api/fuelinfo": return json(fuelInfo(body(text)));
		case "/api/inspection": return json(inspection(body(text)));
		case "/api/inspectionimageimport": return new Reply(200, image(q, raw, text), false);
		case "/api/decking": return json(method.equalsIgnoreCase("PUT") ? deckStart(body(text)) : deckingInfo(body(text)));
		case "/api/deckingcomplete": return json(deckingComplete(body(text)));
		case "/api/loadvalidationfinish": return json(validationFinish(body(text)));
		case "/api/loadupdate": return json(loadUpdate(body(text)));
		case "/api/loadvalidationemail": return json(validationEmail(body(text)));
		case "/api/receivedeckinginventory": return json(inventory(body(text)));
		case "/api/aboutphoneemail": return json(aboutPhoneEmail(body(text)));
		case "/api/opcyardappversion": return json(appVersion(first(q, "packagename")));
		case "/driverphonemonitor": return json(phoneMonitor(body(text)));
		case "/api/releasedtrucks": return json(releasedTrucks(body(text)));
		case "/api/hcdtrucklist": return json(hcdTrucks(first(q, "terminal")));
		default: return new Reply(404, "No such call: " + method + " " + path, false);
		}
	}

	Reply badRequest(RuntimeException e) {
		return new Reply(400, GSON.toJson(msg(false, "Bad request: " + e)), true);
	}

	// ---- login and config ----

	private JsonObject login(JsonObject in) {
		String user = s(in, "UserId");
		String phone = null;
		for (Map.Entry<String, JsonElement> e : obj(state, "phones").entrySet())
			if (!user.isEmpty() && user.equalsIgnoreCase(s(e.getValue().getAsJsonObject(), "DriverCode")))
				phone = e.getKey();
		JsonObject rec = record(in);
		rec.addProperty("Success", phone != null);
		arr(state, "logins").add(rec);
		JsonObject out = new JsonObject();
		out.addProperty("Username", phone == null ? "" : s(obj(obj(state, "phones"), phone), "UserName"));
		out.addProperty("Success", phone != null);
		out.addProperty("Message", phone == null ? "User " + user + " is not known" : "Welcome " + s(obj(obj(state, "phones"), phone), "UserName"));
		return out;
	}

	private JsonArray config(JsonObject in) {
		String phone = phone10(s(in, "DeviceId"));
		JsonObject dev = record(in);
		JsonObject p = obj(state, "phones").has(phone) ? obj(obj(state, "phones"), phone) : null;
		dev.addProperty("Known", p != null);
		obj(state, "devices").add(phone.isEmpty() ? "(none)" : phone, dev);
		JsonArray rows = new JsonArray();
		if (p == null) {
			row(rows, "Config", "UserName", "Unknown", "");
			row(rows, "Config", "DriverCode", "", "");
			return rows;
		}
		Map<String, String> cfg = new LinkedHashMap<>();
		for (Map.Entry<String, JsonElement> e : obj(state, "defaults").entrySet())
			cfg.put(e.getKey(), e.getValue().getAsString());
		for (Map.Entry<String, JsonElement> e : p.entrySet())
			cfg.put(e.getKey(), e.getValue().getAsString());
		JsonObject t = terminal(cfg.get("TerminalId"));
		if (t != null) {
			cfg.putIfAbsent("TerminalName", s(t, "TerminalName"));
			cfg.putIfAbsent("BusinessEntityID", s(t, "BusinessEntityID"));
		}
		for (Map.Entry<String, String> e : cfg.entrySet())
			row(rows, "Config", e.getKey(), e.getValue(), "");
		if (t != null)
			for (String sec : new String[] {"RcvdFromLoct", "TransferDestination", "StorageLoct"})
				if (t.has(sec))
					list(rows, sec, t.getAsJsonArray(sec));
		for (Map.Entry<String, JsonElement> e : obj(state, "lists").entrySet())
			list(rows, e.getKey(), e.getValue().getAsJsonArray());
		return rows;
	}

	private static void list(JsonArray rows, String section, JsonArray entries) {
		for (JsonElement e : entries) {
			JsonArray a = e.getAsJsonArray();
			row(rows, section, a.get(0).getAsString(), a.get(1).getAsString(), a.size() > 2 ? a.get(2).getAsString() : "");
		}
	}

	private static void row(JsonArray rows, String section, String name, String value, String option) {
		JsonObject r = new JsonObject();
		r.addProperty("Section", section);
		r.addProperty("Name", name);
		r.addProperty("Value", value);
		r.addProperty("Option", option);
		rows.add(r);
	}

	// ---- vehicles ----

	private JsonObject vinInfo(String vin, String terminal) {
		JsonObject out = new JsonObject();
		String full = vinOf(vin);
		out.addProperty("FullVin", full == null ? "" : full);
		if (full == null) {
			out.addProperty("Notifications", "");
			out.addProperty("Message", vinError(vin));
			out.addProperty("Success", false);
			return out;
		}
		JsonObject v = vehicle(full);
		List<String> notes = new ArrayList<>();
		for (JsonElement n : arr(v, "Notifications"))
			notes.add(n.getAsString());
		List<String> open = new ArrayList<>();
		for (JsonObject h : openHolds(v))
			open.add(s(h, "Name"));
		if (!open.isEmpty())
			notes.add("On hold: " + String.join(", ", open));
		if (terminal != null && !terminal.isEmpty() && !terminal.equals(s(v, "Terminal")))
			notes.add("Vehicle is at terminal " + s(v, "Terminal"));
		out.addProperty("Notifications", String.join("; ", notes));
		out.addProperty("Message", "VIN " + full + " is " + s(v, "Status") + " at " + s(v, "Location"));
		out.addProperty("Success", true);
		return out;
	}

	private JsonObject holds(String vin, String terminal) {
		JsonObject out = new JsonObject();
		String full = vinOf(vin);
		out.addProperty("Success", full != null);
		out.addProperty("UserName", "");
		out.addProperty("FullVIN", full == null ? "" : full);
		JsonArray list = new JsonArray();
		if (full != null)
			for (JsonObject h : openHolds(vehicle(full))) {
				JsonObject o = new JsonObject();
				o.add("HoldId", h.get("HoldId"));
				o.add("Name", h.get("Name"));
				list.add(o);
			}
		out.addProperty("Message", full == null ? vinError(vin) : list.size() == 0 ? "No open holds on " + full : list.size() + " open hold(s) on " + full);
		out.add("HoldList", list);
		return out;
	}

	private JsonObject releaseHolds(JsonObject in) {
		String full = vinOf(s(in, "FullVIN"));
		if (full == null)
			return msg(false, vinError(s(in, "FullVIN")));
		JsonObject v = vehicle(full);
		int released = 0;
		for (JsonElement e : arr(in, "HoldList")) {
			JsonObject h = e.getAsJsonObject();
			Long off = date(h.get("OffHoldDateTime"));
			if (off == null)
				continue;
			JsonObject mine = null;
			for (JsonElement x : arr(v, "Holds"))
				if (x.getAsJsonObject().get("HoldId").getAsInt() == h.get("HoldId").getAsInt())
					mine = x.getAsJsonObject();
			if (mine == null)
				return msg(false, "Hold " + h.get("HoldId") + " is not on VIN " + full);
			if (!mine.has("OffHoldDateTime")) {
				mine.addProperty("OffHoldDateTime", off);
				mine.addProperty("ReleasedBy", s(in, "UserName"));
				released++;
			}
		}
		return msg(true, "Released " + released + " hold(s) on " + full + "; " + openHolds(v).size() + " still open");
	}

	private List<JsonObject> openHolds(JsonObject v) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : arr(v, "Holds"))
			if (!e.getAsJsonObject().has("OffHoldDateTime"))
				out.add(e.getAsJsonObject());
		return out;
	}

	/** Receive (FromLocation), transfer (From, Destination) and put-away (StorageLocation). */
	private JsonObject move(JsonObject in, String action) {
		String full = vinOf(s(in, "VehicleId"));
		if (full == null)
			return msg(false, vinError(s(in, "VehicleId")));
		JsonObject v = vehicle(full);
		JsonObject h = new JsonObject();
		h.addProperty("Action", action);
		String to;
		if (action.equals("Received")) {
			to = s(in, "FromLocation").trim();
			if (to.isEmpty())
				return msg(false, "No from-location chosen");
			if (!s(in, "Terminal").isEmpty())
				v.addProperty("Terminal", s(in, "Terminal"));
			v.addProperty("ReceivedFrom", to);
		} else if (action.equals("Transferred")) {
			to = s(in, "Destination").trim();
			String from = s(in, "From").trim();
			if (to.isEmpty() || from.isEmpty())
				return msg(false, "Choose both a from and a destination location");
			if (to.equals(from))
				return msg(false, "From and destination are the same (" + to + ")");
			h.addProperty("From", from);
		} else {
			to = s(in, "StorageLocation").trim();
			if (to.isEmpty())
				return msg(false, "No storage location chosen");
			h.addProperty("Latitude", d(in, "Latitude"));
			h.addProperty("Longitude", d(in, "Longitude"));
			h.addProperty("Accuracy", d(in, "Accuracy"));
		}
		h.addProperty("PreviousLocation", s(v, "Location"));
		v.addProperty("Location", to);
		v.addProperty("Status", action);
		h.addProperty("Location", to);
		h.addProperty("Terminal", s(v, "Terminal"));
		h.addProperty("By", s(in, "UserId"));
		h.addProperty("DeviceId", s(in, "DeviceId"));
		h.addProperty("Time", time(in));
		arr(v, "History").add(h);
		return msg(true, "VIN " + full + (action.equals("Received") ? " received from " : action.equals("PutAway") ? " put away at " : " transferred to ") + to);
	}

	// ---- saddles ----

	private JsonObject isValidSaddle(String number) {
		String key = saddleOf(number);
		if (key == null)
			return msg(false, "Saddle " + number + " not found");
		JsonObject sd = obj(obj(state, "saddles"), key);
		if (b(sd, "Retired"))
			return msg(false, "Equipment is retired and cannot be used");
		return msg(true, "Saddle " + key + " (" + s(sd, "SaddleType") + ") is " + s(sd, "CurrentStatus"));
	}

	private JsonObject saddleInfo(JsonObject in) {
		String number = s(in, "SaddleNumber");
		String key = saddleOf(number);
		if (key == null || b(obj(obj(state, "saddles"), key), "Retired")) {
			JsonObject out = new JsonObject();
			out.addProperty("SaddleNumber", number);
			out.addProperty("Success", false);
			out.addProperty("Message", key == null ? "Saddle " + number + " not found" : "Equipment is retired and cannot be used");
			return out;
		}
		return saddleItem(key);
	}

	private JsonObject saddleItem(String key) {
		JsonObject sd = obj(obj(state, "saddles"), key);
		String[] place = saddlePlace(key);
		JsonObject o = new JsonObject();
		o.addProperty("CurrentTerminalNumber", i(sd, "CurrentTerminalNumber"));
		o.addProperty("CurrentStatus", s(sd, "CurrentStatus"));
		o.addProperty("PhysicalLocation", s(sd, "PhysicalLocation"));
		o.addProperty("SaddleNumber", key);
		o.addProperty("SaddleType", s(sd, "SaddleType"));
		o.addProperty("SaddleTypeID", s(sd, "SaddleTypeID"));
		o.addProperty("Position", place == null ? "" : place[1]);
		o.addProperty("DropOrder", place == null ? "" : place[2]);
		o.addProperty("ReceiveScan", "");
		o.addProperty("Message", place == null ? "" : "On load " + place[0]);
		o.addProperty("Success", true);
		o.addProperty("Damaged", b(sd, "Damaged"));
		o.addProperty("DeckingTerminalNumber", place == null ? i(sd, "CurrentTerminalNumber") : toInt(s(obj(obj(state, "loads"), place[0]), "Terminal")));
		JsonArray problems = new JsonArray();
		if (b(sd, "Damaged")) {
			JsonObject pr = new JsonObject();
			pr.addProperty("ProblemDescriptionID", 1);
			pr.addProperty("ProblemDescription", "Damaged");
			pr.addProperty("EquipmentTypeId", toInt(s(sd, "SaddleTypeID")));
			pr.addProperty("MaintRequired", true);
			problems.add(pr);
		}
		o.add("mProblemItems", problems);
		JsonArray tags = new JsonArray();
		if (!s(sd, "Barcode").isEmpty())
			tags.add(s(sd, "Barcode"));
		o.add("mBarcodeList", tags);
		o.addProperty("isValid", false);
		o.addProperty("error", "");
		return o;
	}

	/** {load number, deck order, drop order} of the load item carrying the saddle, or null. */
	private String[] saddlePlace(String key) {
		for (Map.Entry<String, JsonElement> l : obj(state, "loads").entrySet())
			for (JsonElement it : arr(l.getValue().getAsJsonObject(), "Items")) {
				JsonArray sl = arr(it.getAsJsonObject(), "Saddles");
				for (int n = 0; n < sl.size(); n++)
					if (sl.get(n).getAsString().equalsIgnoreCase(key))
						return new String[] {l.getKey(), s(it.getAsJsonObject(), "DeckOrder"), Integer.toString(n + 1)};
			}
		return null;
	}

	private JsonObject assignTag(JsonObject in) {
		String tag = s(in, "Barcode").trim().toUpperCase(Locale.ROOT);
		String key = saddleOf(s(in, "SaddleNumber"));
		if (key == null)
			return msg(false, "Saddle " + s(in, "SaddleNumber") + " not found");
		JsonObject sd = obj(obj(state, "saddles"), key);
		if (b(sd, "Retired"))
			return msg(false, "Equipment is retired and cannot be used");
		if (!YELLOW_TAG.matcher(tag).matches())
			return msg(false, "Yellow tag must be Y and 8 digits, got " + s(in, "Barcode"));
		String holder = saddleOf(tag);
		if (holder != null && !holder.equals(key))
			return msg(false, "Yellow tag " + tag + " is already on saddle " + holder);
		sd.addProperty("Barcode", tag);
		sd.addProperty("TagAssignedBy", s(in, "UserId"));
		sd.addProperty("TagAssignedTime", time(in));
		return msg(true, "Yellow tag " + tag + " assigned to saddle " + key);
	}

	private JsonObject receiveSaddle(JsonObject in) {
		String key = saddleOf(s(in, "SaddleNumber"));
		JsonObject rec = record(in);
		JsonObject out;
		if (key == null) {
			out = msg(false, "Saddle " + s(in, "SaddleNumber") + " not found");
		} else {
			JsonObject sd = obj(obj(state, "saddles"), key);
			sd.addProperty("CurrentTerminalNumber", toInt(s(in, "TerminalNumber")));
			sd.addProperty("CurrentStatus", "Received");
			sd.addProperty("PhysicalLocation", "Receiving");
			rec.addProperty("SaddleNumber", key);
			out = msg(true, "Saddle " + key + " received at terminal " + s(in, "TerminalNumber"));
		}
		rec.addProperty("Accepted", key != null);
		rec.addProperty("Message", s(out, "Message"));
		arr(state, "receipts").add(rec);
		return out;
	}

	// ---- fuel ----

	private JsonObject fueling(JsonObject in) {
		String full = vinOf(s(in, "VehicleId"));
		if (full == null)
			return msg(false, vinError(s(in, "VehicleId")));
		String type = fuelTypeName(i(in, "FuelTypeID"));
		if (type == null)
			return msg(false, "Unknown fuel type " + s(in, "FuelTypeID"));
		if (d(in, "FuelQty") <= 0)
			return msg(false, "Fuel quantity must be more than 0");
		JsonObject rec = record(in);
		rec.addProperty("VehicleId", full);
		arr(state, "fuelings").add(rec);
		String left = i(in, "FuelTypeID") == 2 && obj(state, "fuelPlan").has(full) ? "; still required " + num(fuelRequired(full)) : "";
		return msg(true, "Posted " + num(d(in, "FuelQty")) + " of " + type + " for " + full + left);
	}

	private JsonObject fuelReqd(JsonObject in) {
		JsonObject out = new JsonObject();
		String full = vinOf(s(in, "VehicleId"));
		boolean ok = full != null && obj(state, "fuelPlan").has(full);
		out.addProperty("Success", ok);
		if (ok)
			out.add("FuelReqd", numberOf(fuelRequired(full)));
		out.addProperty("Message", full == null ? vinError(s(in, "VehicleId")) : ok ? "Fuel required for " + full : "No fuel planned for " + full);
		return out;
	}

	private double fuelRequired(String vin) {
		double left = obj(state, "fuelPlan").get(vin).getAsDouble();
		for (JsonElement e : arr(state, "fuelings")) {
			JsonObject f = e.getAsJsonObject();
			if (vin.equals(s(f, "VehicleId")) && i(f, "FuelTypeID") == 2)
				left -= d(f, "FuelQty");
		}
		return Math.max(0, left);
	}

	/** The fuelings posted for the VIN, with "/Date(ms)/" dates ([] for an unknown VIN). */
	private JsonArray fuelInfo(JsonObject in) {
		String full = vinOf(s(in, "VehicleId"));
		JsonArray out = new JsonArray();
		if (full == null)
			return out;
		for (JsonElement e : arr(state, "fuelings"))
			if (full.equals(s(e.getAsJsonObject(), "VehicleId"))) {
				JsonObject f = e.getAsJsonObject().deepCopy();
				if (f.has("TimeStamp"))
					f.addProperty("TimeStamp", "/Date(" + f.get("TimeStamp").getAsLong() + ")/");
				out.add(f);
			}
		return out;
	}

	private String fuelTypeName(int id) {
		for (JsonElement e : arr(obj(state, "lists"), "FuelType"))
			if (e.getAsJsonArray().get(1).getAsString().trim().equals(Integer.toString(id)))
				return e.getAsJsonArray().get(0).getAsString();
		return null;
	}

	// ---- inspections ----

	private JsonObject inspection(JsonObject in) {
		String full = vinOf(s(in, "VehicleId"));
		if (full == null)
			return msg(false, vinError(s(in, "VehicleId")));
		int id = state.get("nextInspectionId").getAsInt();
		state.addProperty("nextInspectionId", id + 1);
		JsonObject rec = record(in);
		rec.addProperty("VehicleId", full);
		JsonArray damages = new JsonArray();
		for (String c : s(in, "DamageCodes").split("\u00a7"))
			if (!c.isEmpty())
				damages.add(c);
		rec.add("Damages", damages);
		obj(state, "inspections").add(Integer.toString(id), rec);
		JsonObject v = vehicle(full);
		v.addProperty("LastInspectionId", id);
		JsonObject h = new JsonObject();
		h.addProperty("Action", "Inspected");
		h.addProperty("InspectionId", id);
		h.addProperty("By", s(in, "UserId"));
		h.addProperty("Time", time(in));
		arr(v, "History").add(h);
		return msg(true, Integer.toString(id));
	}

	/** Replies the plain word success when the image is stored under a known inspection. */
	private String image(Map<String, String> q, byte[] raw, String text) {
		String id;
		JsonObject rec;
		if (q.containsKey("InspectionID")) { // legacy raw upload: the body is the JPEG itself
			id = q.get("InspectionID");
			rec = new JsonObject();
			rec.addProperty("Raw", true);
			rec.addProperty("FileName", q.getOrDefault("filename", ""));
			rec.addProperty("Bytes", raw.length);
		} else {
			rec = body(text);
			id = s(rec, "VehicleInspectionID");
			try {
				rec.addProperty("Bytes", Base64.getMimeDecoder().decode(s(rec, "InspectionImgString")).length);
			} catch (IllegalArgumentException e) {
				return "Image is not Base64: " + e.getMessage();
			}
		}
		if (!obj(state, "inspections").has(id))
			return "Unknown inspection " + id;
		arr(obj(state, "images"), id).add(rec);
		return "success";
	}

	// ---- loads ----

	private JsonObject deckingInfo(JsonObject in) {
		JsonObject load = load(s(in, "LoadNumber"));
		if (load == null) {
			JsonObject out = new JsonObject();
			out.add("LoadItems", new JsonArray());
			out.addProperty("loadNo", s(in, "LoadNumber"));
			for (String k : new String[] {"loadStatus", "loadType", "deckingBay", "LengthFeet", "LengthInch", "HeightFeet", "HeightInch"})
				out.addProperty(k, "");
			out.addProperty("BypassSaddles", false);
			out.addProperty("Success", false);
			out.addProperty("ErrorMessage", "Load " + s(in, "LoadNumber") + " not found");
			return out;
		}
		JsonObject out = new JsonObject();
		JsonArray items = new JsonArray();
		for (JsonObject it : sortedItems(load)) {
			JsonObject v = vehicle(s(it, "VIN"));
			JsonObject o = new JsonObject();
			JsonArray sl = new JsonArray();
			for (JsonElement sn : arr(it, "Saddles"))
				sl.add(saddleItem(sn.getAsString()));
			o.add("SaddleItems", sl);
			o.add("DeletedSaddleItems", new JsonArray());
			o.addProperty("Color", v == null ? "" : colorName(s(v, "Color")));
			o.addProperty("DeckOrder", s(it, "DeckOrder"));
			o.addProperty("Loc", v == null ? "" : s(v, "Location"));
			o.addProperty("Model", v == null ? "" : s(v, "Model"));
			o.addProperty("VIN", s(it, "VIN"));
			for (String f : new String[] {"MustNotPullLoad", "MustBeFirstInLoad", "MustBeLastInLoad", "TowOnly", "ReDeckingFlag"})
				o.addProperty(f, b(it, f));
			o.addProperty("VinHasBeenScanned", false);
			o.addProperty("isValid", false);
			o.addProperty("isOnOpcenterLoad", false);
			o.addProperty("error", "");
			items.add(o);
		}
		out.add("LoadItems", items);
		for (String k : new String[] {"loadNo", "loadStatus", "loadType", "deckingBay", "LengthFeet", "LengthInch", "HeightFeet", "HeightInch"})
			out.addProperty(k, s(load, k));
		out.addProperty("BypassSaddles", b(load, "BypassSaddles"));
		out.addProperty("Success", true);
		out.addProperty("ErrorMessage", "");
		return out;
	}

	private JsonObject deckStart(JsonObject in) {
		JsonObject load = load(s(in, "LoadNumber"));
		if (load == null)
			return msg(false, "Load " + s(in, "LoadNumber") + " not found");
		if (s(load, "loadStatus").equals("Decked") && !b(in, "Redeck"))
			return msg(false, "Load " + s(load, "loadNo") + " is already decked");
		load.addProperty("loadStatus", "Decking");
		load.addProperty("deckingBay", s(in, "BayNumber"));
		load.addProperty("DeckedBy", s(in, "DeckedBy"));
		history(load, in, "DeckStart", "Bay " + s(in, "BayNumber"));
		return msg(true, "Decking of load " + s(load, "loadNo") + " started at bay " + s(in, "BayNumber"));
	}

	private JsonObject deckingComplete(JsonObject in) {
		JsonObject load = load(s(in, "LoadNumber"));
		if (load == null)
			return msg(false, "Load " + s(in, "LoadNumber") + " not found");
		Scan sc = Scan.parse(s(in, "LoadInfo"));
		String err = apply(load, sc, true);
		if (err != null)
			return msg(false, err);
		String[] dimKeys = {"LengthFeet", "LengthInch", "HeightFeet", "HeightInch"};
		for (int n = 0; n < 4; n++)
			load.addProperty(dimKeys[n], sc.dims[n]);
		load.addProperty("loadStatus", "Decked");
		load.addProperty("DeckedBy", s(in, "DeckedBy"));
		history(load, in, "DeckingComplete", s(in, "LoadInfo"));
		return msg(true, "Load " + s(load, "loadNo") + " decked with " + sc.vins.size() + " vehicle(s)");
	}

	private JsonObject validationFinish(JsonObject in) {
		JsonObject load = load(s(in, "LoadNumber"));
		if (load == null)
			return msg(false, "Load " + s(in, "LoadNumber") + " not found");
		List<String> diffs = diffs(load, Scan.parse(s(in, "LoadInfo")));
		if (!diffs.isEmpty()) {
			history(load, in, "ValidationFailed", String.join("; ", diffs));
			return msg(false, "Load " + s(load, "loadNo") + " does not match: " + String.join("; ", diffs));
		}
		load.addProperty("loadStatus", "Validated");
		history(load, in, "Validated", "");
		return msg(true, "Load " + s(load, "loadNo") + " validated");
	}

	private JsonObject loadUpdate(JsonObject in) {
		JsonObject load = load(s(in, "LoadNumber"));
		if (load == null)
			return msg(false, "Load " + s(in, "LoadNumber") + " not found");
		Scan sc = Scan.parse(s(in, "LoadInfo"));
		List<String> broken = new ArrayList<>();
		int n = sc.vins.size();
		for (int k = 0; k < n; k++) {
			JsonObject it = item(load, sc.vins.get(k));
			if (it == null)
				return msg(false, "VIN " + sc.vins.get(k) + " is not on load " + s(load, "loadNo"));
			int order = sc.orders.get(k);
			String vin = s(it, "VIN");
			if (b(it, "MustBeFirstInLoad") && order != 1)
				broken.add("VIN " + vin + " Must Be First");
			if (b(it, "MustBeLastInLoad") && order != n)
				broken.add("VIN " + vin + " Must Be Last");
			if (b(it, "MustNotPullLoad") && order == 1)
				broken.add("VIN " + vin + " Must Not Pull the load");
			if (b(it, "TowOnly") && !sc.saddles.get(k).isEmpty())
				broken.add("VIN " + vin + " is tow only and cannot carry saddles");
		}
		if (!broken.isEmpty()) {
			mail("LoadUpdateRejected", s(load, "loadNo"), String.join("; ", broken) + "\n" + s(in, "LoadInfo"), in);
			history(load, in, "UpdateRejected", String.join("; ", broken));
			return msg(false, String.join("; ", broken));
		}
		String err = apply(load, sc, false);
		if (err != null)
			return msg(false, err);
		load.addProperty("loadStatus", "Updated");
		history(load, in, "LoadUpdate", s(in, "LoadInfo"));
		return msg(true, "Load " + s(load, "loadNo") + " updated to " + n + " vehicle(s)");
	}

	private JsonObject validationEmail(JsonObject in) {
		JsonObject load = load(s(in, "LoadNumber"));
		if (load == null)
			return msg(false, "Load " + s(in, "LoadNumber") + " not found");
		List<String> diffs = diffs(load, Scan.parse(s(in, "LoadInfo")));
		mail("LoadValidation", s(load, "loadNo"), (diffs.isEmpty() ? "Scan matches the load" : String.join("; ", diffs)) + "\n" + s(in, "LoadInfo"), in);
		history(load, in, "ValidationEmail", String.join("; ", diffs));
		return msg(true, "Email sent for load " + s(load, "loadNo"));
	}

	/** Differences between a scan and the stored load (VINs by their last 6 characters). */
	private List<String> diffs(JsonObject load, Scan sc) {
		List<String> out = new ArrayList<>();
		List<JsonObject> seen = new ArrayList<>();
		for (int k = 0; k < sc.vins.size(); k++) {
			JsonObject it = item(load, sc.vins.get(k));
			if (it == null) {
				out.add("VIN " + sc.vins.get(k) + " is not on the load");
				continue;
			}
			seen.add(it);
			if (!s(it, "DeckOrder").equals(Integer.toString(sc.orders.get(k))))
				out.add("VIN " + s(it, "VIN") + " scanned at " + sc.orders.get(k) + ", load has " + s(it, "DeckOrder"));
			List<String> want = new ArrayList<>(), got = new ArrayList<>();
			for (JsonElement e : arr(it, "Saddles"))
				want.add(e.getAsString().toUpperCase(Locale.ROOT));
			for (String sn : sc.saddles.get(k)) {
				String key = saddleOf(sn);
				got.add((key == null ? sn : key).toUpperCase(Locale.ROOT));
			}
			if (!(want.containsAll(got) && got.containsAll(want)))
				out.add("VIN " + s(it, "VIN") + " saddles " + got + ", load has " + want);
		}
		for (JsonElement e : arr(load, "Items"))
			if (!seen.contains(e.getAsJsonObject()))
				out.add("VIN " + s(e.getAsJsonObject(), "VIN") + " was not scanned");
		return out;
	}

	/** Rewrites the load's order and saddles from a scan; returns an error text or null. */
	private String apply(JsonObject load, Scan sc, boolean requireAll) {
		String no = s(load, "loadNo");
		JsonArray items = new JsonArray();
		List<String> newSaddles = new ArrayList<>();
		for (int k = 0; k < sc.vins.size(); k++) {
			JsonObject it = item(load, sc.vins.get(k));
			if (it == null)
				return "VIN " + sc.vins.get(k) + " is not on load " + no;
			JsonObject ni = it.deepCopy();
			ni.addProperty("DeckOrder", Integer.toString(sc.orders.get(k)));
			ni.addProperty("ReDeckingFlag", sc.redeck.get(k));
			JsonArray sl = new JsonArray();
			for (String sn : sc.saddles.get(k)) {
				String key = saddleOf(sn);
				if (key == null)
					return "Saddle " + sn + " not found";
				if (b(obj(obj(state, "saddles"), key), "Retired"))
					return "Saddle " + key + ": Equipment is retired and cannot be used";
				String[] place = saddlePlace(key);
				if (place != null && !place[0].equals(no))
					return "Saddle " + key + " is on load " + place[0];
				if (newSaddles.contains(key))
					return "Saddle " + key + " is scanned twice";
				newSaddles.add(key);
				sl.add(key);
			}
			ni.add("Saddles", sl);
			for (JsonElement e : items)
				if (s(e.getAsJsonObject(), "VIN").equals(s(ni, "VIN")))
					return "VIN " + s(ni, "VIN") + " is scanned twice";
			items.add(ni);
		}
		int had = arr(load, "Items").size();
		if (requireAll && items.size() != had)
			return "Scan has " + items.size() + " of the " + had + " vehicles on load " + no;
		for (JsonElement e : arr(load, "Items"))
			for (JsonElement sn : arr(e.getAsJsonObject(), "Saddles"))
				if (!newSaddles.contains(sn.getAsString())) {
					JsonObject sd = obj(obj(state, "saddles"), sn.getAsString());
					sd.addProperty("CurrentStatus", "Available");
					sd.addProperty("PhysicalLocation", "Yard");
				}
		List<JsonObject> sorted = new ArrayList<>();
		for (JsonElement e : items)
			sorted.add(e.getAsJsonObject());
		sorted.sort((a, c) -> Integer.compare(toInt(s(a, "DeckOrder")), toInt(s(c, "DeckOrder"))));
		items = new JsonArray();
		for (JsonObject o : sorted)
			items.add(o);
		load.add("Items", items);
		int term = toInt(s(load, "Terminal"));
		for (String key : newSaddles) {
			JsonObject sd = obj(obj(state, "saddles"), key);
			sd.addProperty("CurrentStatus", "On Load");
			sd.addProperty("PhysicalLocation", "Load " + no);
			sd.addProperty("CurrentTerminalNumber", term);
		}
		for (JsonElement e : items) {
			JsonObject v = vehicle(s(e.getAsJsonObject(), "VIN"));
			if (v != null) {
				v.addProperty("Status", "Decked");
				v.addProperty("Location", "Load " + no);
			}
		}
		return null;
	}

	private JsonObject item(JsonObject load, String vin) {
		String tail = tail(vin);
		for (JsonElement e : arr(load, "Items"))
			if (tail(s(e.getAsJsonObject(), "VIN")).equalsIgnoreCase(tail))
				return e.getAsJsonObject();
		return null;
	}

	private List<JsonObject> sortedItems(JsonObject load) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : arr(load, "Items"))
			out.add(e.getAsJsonObject());
		out.sort((a, c) -> Integer.compare(toInt(s(a, "DeckOrder")), toInt(s(c, "DeckOrder"))));
		return out;
	}

	private JsonObject load(String number) {
		String key = number == null ? "" : number.trim().replaceFirst("^0+(?=.)", "");
		return obj(state, "loads").has(key) ? obj(obj(state, "loads"), key) : null;
	}

	private void history(JsonObject load, JsonObject in, String action, String detail) {
		JsonObject h = new JsonObject();
		h.addProperty("Action", action);
		h.addProperty("By", s(in, "DeckedBy").isEmpty() ? s(in, "UserId") : s(in, "DeckedBy"));
		h.addProperty("DeviceId", s(in, "DeviceId"));
		h.addProperty("Time", time(in));
		h.addProperty("Detail", detail);
		arr(load, "History").add(h);
	}

	/** The CSV of LoadInfo.ToString: "N", then per item VIN, DeckOrder, ReDeck, saddle count, saddles; then 4 dimensions. */
	static final class Scan {
		final List<String> vins = new ArrayList<>();
		/** Deck orders as sent when they are 1..N, else the scan positions. */
		final List<Integer> orders = new ArrayList<>();
		final List<Boolean> redeck = new ArrayList<>();
		final List<List<String>> saddles = new ArrayList<>();
		final String[] dims = {"", "", "", ""};

		static Scan parse(String csv) {
			List<String> f = csvFields(csv);
			Scan sc = new Scan();
			try {
				int n = Integer.parseInt(f.get(0).trim()), at = 1;
				for (int k = 0; k < n; k++) {
					sc.vins.add(f.get(at).trim());
					sc.orders.add(toInt(f.get(at + 1)));
					sc.redeck.add(Boolean.parseBoolean(f.get(at + 2).trim()));
					int count = Integer.parseInt(f.get(at + 3).trim());
					sc.saddles.add(new ArrayList<>(f.subList(at + 4, at + 4 + count)));
					at += 4 + count;
				}
				for (int k = 0; k < 4 && at + k < f.size(); k++)
					sc.dims[k] = f.get(at + k).trim();
				for (int k = 1; k <= n; k++)
					if (!sc.orders.contains(k)) {
						for (int j = 0; j < n; j++)
							sc.orders.set(j, j + 1);
						break;
					}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("LoadInfo is not a load CSV: " + csv, e);
			}
			return sc;
		}

		static List<String> csvFields(String line) {
			List<String> out = new ArrayList<>();
			StringBuilder f = new StringBuilder();
			boolean quoted = false;
			for (int k = 0; k < line.length(); k++) {
				char c = line.charAt(k);
				if (quoted) {
					if (c != '"')
						f.append(c);
					else if (k + 1 < line.length() && line.charAt(k + 1) == '"')
						f.append(line.charAt(++k));
					else
						quoted = false;
				} else if (c == '"') {
					quoted = true;
				} else if (c == ',') {
					out.add(f.toString());
					f.setLength(0);
				} else if (c != '\n' && c != '\r') {
					f.append(c);
				}
			}
			out.add(f.toString());
			return out;
		}
	}

	// ---- other stores ----

	private JsonObject inventory(JsonObject in) {
		String be = s(in, "LocationBEID");
		String tid = null;
		for (Map.Entry<String, JsonElement> e : obj(state, "terminals").entrySet())
			if (s(e.getValue().getAsJsonObject(), "BusinessEntityID").equals(be))
				tid = e.getKey();
		if (tid == null)
			return msg(false, "Location " + be + " is not a known business entity");
		JsonObject rec = in.deepCopy();
		int total = 0;
		for (Map.Entry<String, JsonElement> e : in.entrySet())
			if (!e.getKey().equals("LocationBEID") && e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber())
				total += e.getValue().getAsInt();
		rec.addProperty("TerminalId", tid);
		rec.addProperty("Time", System.currentTimeMillis());
		arr(state, "inventory").add(rec);
		return msg(true, "Counted " + total + " item(s) at " + s(terminal(tid), "TerminalName"));
	}

	private JsonObject aboutPhoneEmail(JsonObject in) {
		String phone = phone10(s(in, "PhoneNumber"));
		if (!obj(state, "phones").has(phone))
			return msg(false, "Phone " + s(in, "PhoneNumber") + " is not registered");
		JsonObject m = mail("AboutPhone", null, s(in, "EmailMessage"), in);
		m.addProperty("PhoneNumber", phone);
		return msg(true, "Phone status for " + phone + " sent to support (" + arr(state, "mails").size() + " mail(s) so far)");
	}

	private JsonObject phoneMonitor(JsonObject in) {
		JsonObject rec = in.deepCopy();
		rec.addProperty("Time", System.currentTimeMillis());
		arr(state, "phoneMonitor").add(rec);
		String phone = phone10(s(in, "AuthorizedSmartPhone"));
		return obj(state, "phones").has(phone) ? msg(true, "Recorded " + s(in, "Action") + " for " + phone)
				: msg(false, "Phone " + s(in, "AuthorizedSmartPhone") + " is not registered");
	}

	private JsonObject appVersion(String pkg) {
		JsonObject v = pkg != null && obj(state, "appVersions").has(pkg) ? obj(obj(state, "appVersions"), pkg) : new JsonObject();
		JsonObject out = new JsonObject();
		out.addProperty("PackageName", pkg == null ? "" : pkg);
		out.addProperty("AppName", s(v, "AppName"));
		out.addProperty("AppVersionCode", i(v, "AppVersionCode"));
		return out;
	}

	private JsonObject releasedTrucks(JsonObject in) {
		String phone = phone10(s(in, "DeviceId"));
		JsonObject out = new JsonObject();
		JsonArray list = new JsonArray();
		out.add("ReleasedTruckList", list);
		JsonObject p = obj(state, "phones").has(phone) ? obj(obj(state, "phones"), phone) : null;
		String tid = p == null ? null : s(p, "TerminalId");
		if (p == null || terminal(tid) == null) {
			out.addProperty("Success", false);
			out.addProperty("Message", p == null ? "Phone " + s(in, "DeviceId") + " is not registered" : "No terminal assigned to the phone");
			return out;
		}
		for (JsonElement e : arr(state, "releasedTrucks")) {
			JsonObject v = vehicle(e.getAsString());
			if (v == null || !tid.equals(s(v, "Terminal")))
				continue;
			JsonObject t = new JsonObject();
			t.addProperty("mVin", e.getAsString());
			t.addProperty("mColor", colorName(s(v, "Color")));
			t.addProperty("mOdel", s(v, "Model"));
			t.addProperty("mParking", s(v, "Location"));
			t.addProperty("mActive", true);
			list.add(t);
		}
		out.addProperty("Success", true);
		out.addProperty("Message", list.size() + " released truck(s) at " + s(terminal(tid), "TerminalName"));
		return out;
	}

	private JsonObject hcdTrucks(String terminal) {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(state, "hcdTrucks")) {
			JsonObject t = e.getAsJsonObject();
			if (terminal != null && !terminal.isEmpty() && !terminal.equals(s(t, "Terminal")))
				continue;
			JsonObject o = new JsonObject();
			for (String k : new String[] {"Vin", "DealerName", "Address", "City", "State"})
				o.addProperty(k, s(t, k));
			list.add(o);
		}
		JsonObject out = new JsonObject();
		out.add("HCDTruckList", list);
		return out;
	}

	private JsonObject mail(String kind, String load, String text, JsonObject in) {
		JsonObject m = new JsonObject();
		m.addProperty("Kind", kind);
		if (load != null)
			m.addProperty("LoadNumber", load);
		m.addProperty("Text", text);
		m.addProperty("By", s(in, "DeckedBy").isEmpty() ? s(in, "UserId") : s(in, "DeckedBy"));
		m.addProperty("Time", System.currentTimeMillis());
		arr(state, "mails").add(m);
		return m;
	}

	// ---- lookups ----

	private JsonObject vehicle(String vin) {
		return vin != null && obj(state, "vehicles").has(vin) ? obj(obj(state, "vehicles"), vin) : null;
	}

	/** The stored full VIN for a typed VIN or a unique tail of at least 6 characters, else null. */
	private String vinOf(String typed) {
		List<String> hits = vinHits(typed);
		return hits.size() == 1 ? hits.get(0) : null;
	}

	private List<String> vinHits(String typed) {
		List<String> hits = new ArrayList<>();
		String t = typed == null ? "" : typed.trim().toUpperCase(Locale.ROOT);
		if (t.length() < 6)
			return hits;
		if (obj(state, "vehicles").has(t)) {
			hits.add(t);
			return hits;
		}
		for (String k : obj(state, "vehicles").keySet())
			if (k.endsWith(t))
				hits.add(k);
		return hits;
	}

	private String vinError(String typed) {
		int n = vinHits(typed).size();
		return n > 1 ? "VIN " + typed + " matches " + n + " vehicles; enter more of it" : "VIN " + (typed == null ? "" : typed) + " not found";
	}

	/** The saddle number for a saddle number or its yellow-tag barcode, else null. */
	private String saddleOf(String numberOrTag) {
		String t = numberOrTag == null ? "" : numberOrTag.trim();
		if (t.isEmpty())
			return null;
		for (Map.Entry<String, JsonElement> e : obj(state, "saddles").entrySet())
			if (e.getKey().equalsIgnoreCase(t) || s(e.getValue().getAsJsonObject(), "Barcode").equalsIgnoreCase(t))
				return e.getKey();
		return null;
	}

	private JsonObject terminal(String id) {
		return id != null && obj(state, "terminals").has(id) ? obj(obj(state, "terminals"), id) : null;
	}

	private String colorName(String code) {
		for (JsonElement e : arr(obj(state, "lists"), "TruckColor"))
			if (e.getAsJsonArray().get(1).getAsString().equals(code))
				return e.getAsJsonArray().get(0).getAsString();
		return code;
	}

	// ---- wire helpers ----

	private static Reply json(JsonElement e) {
		return new Reply(200, GSON.toJson(e), true);
	}

	private static JsonObject msg(boolean ok, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Success", ok);
		o.addProperty("Message", message);
		o.addProperty("msgStored", false);
		return o;
	}

	private static JsonObject body(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** A copy of a request with its TimeStamp as epoch ms. */
	private static JsonObject record(JsonObject in) {
		JsonObject r = in.deepCopy();
		if (r.has("TimeStamp"))
			r.addProperty("TimeStamp", time(in));
		return r;
	}

	/** The request's TimeStamp in ms ("/Date(ms)/" or Gson's default text), else now. */
	private static long time(JsonObject in) {
		Long t = date(in.get("TimeStamp"));
		return t == null ? System.currentTimeMillis() : t;
	}

	static Long date(JsonElement e) {
		if (e == null || e.isJsonNull())
			return null;
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())
			return e.getAsLong();
		String t = e.getAsString().trim();
		Matcher m = DOTNET.matcher(t);
		if (m.matches())
			return Long.parseLong(m.group(1));
		String n = t.replace('\u202f', ' ').replace('\u00a0', ' ');
		for (String p : DATE_TEXT)
			try {
				return new SimpleDateFormat(p, Locale.US).parse(n).getTime();
			} catch (ParseException ignored) {
			}
		try {
			Date d = new Gson().fromJson(e, Date.class);
			return d == null ? null : d.getTime();
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				String k = decode(eq < 0 ? kv : kv.substring(0, eq));
				q.put(k, eq < 0 ? "" : decode(kv.substring(eq + 1)));
			}
		return q;
	}

	private static String decode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String first(Map<String, String> q, String... keys) {
		for (String k : keys)
			for (Map.Entry<String, String> e : q.entrySet())
				if (e.getKey().equalsIgnoreCase(k))
					return e.getValue();
		return null;
	}

	private static String phone10(String p) {
		String d = p == null ? "" : p.replaceAll("\\D", "");
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	private static String tail(String vin) {
		String t = vin.trim();
		return t.length() > 6 ? t.substring(t.length() - 6) : t;
	}

	private static JsonObject obj(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonObject())
			o.add(k, new JsonObject());
		return o.getAsJsonObject(k);
	}

	private static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray())
			o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean b(JsonObject o, String k) {
		return s(o, k).equalsIgnoreCase("true");
	}

	private static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int i(JsonObject o, String k) {
		return (int) d(o, k);
	}

	private static int toInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonPrimitive numberOf(double v) {
		return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
	}

	private static String num(double v) {
		return numberOf(v).toString();
	}
}
