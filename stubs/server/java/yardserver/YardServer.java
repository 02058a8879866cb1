// The replacement for the yard server: a stand-in for a server these machines can't have.
// It serves every call of the app's asynctask package on 127.0.0.1 (port 8765 by default) from
// live state seeded by stubs/server/yard-data.json. The call logic lives in Yard.java.
package yardserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int, Path)}; every start loads fresh state from the data file.
 * Requests are handled one at a time (synchronized on the state holder).
 *
 * <p>State tree returned by {@link #state()} (live) and {@link #snapshot()} (deep copy); keys are
 * those of yard-data.json, dates are epoch milliseconds:
 * <pre>
 * defaults      {Name: Value}                 Config rows every known phone gets
 * phones        {"5551234567": {Name: Value}} Config rows per phone (last 10 digits); TerminalId points into terminals
 * terminals     {"101": {TerminalName, BusinessEntityID, RcvdFromLoct:[[Name,Value,Option]], TransferDestination:[[Name,Value]], StorageLoct:[[Name,Value]]}}
 * lists         {Section: [[Name,Value(,Option)]]}  sections every known phone gets (FuelType, InspectionType, ...)
 * vehicles      {VIN: {Terminal, Location, Status, Model, Color, Notifications:[text], Holds:[{HoldId, Name, OffHoldDateTime?, ReleasedBy?}],
 *                      History:[{Action, Location, From?, Terminal, By, DeviceId, Time, ...}], LastInspectionId?}}
 * saddles       {Number: {SaddleType, SaddleTypeID, CurrentStatus, CurrentTerminalNumber, PhysicalLocation, Retired, Damaged, Barcode, TagAssignedBy?, TagAssignedTime?}}
 * loads         {"100234": {loadNo, loadStatus, loadType, BypassSaddles, Terminal, deckingBay, LengthFeet, LengthInch, HeightFeet, HeightInch,
 *                           DeckedBy?, Items:[{VIN, DeckOrder, MustNotPullLoad?, MustBeFirstInLoad?, MustBeLastInLoad?, TowOnly?, ReDeckingFlag?, Saddles:[Number]}],
 *                           History:[{Action, By, Time, Result?, Message?}]}}   (load numbers kept without leading zeros)
 * releasedTrucks [VIN]          hcdTrucks [{Vin, DealerName, Address, City, State, Terminal}]
 * fuelPlan      {VIN: litres of fuel planned}   fuelings [VehicleFueling as posted, VehicleId = full VIN, TimeStamp ms]
 * nextInspectionId int          inspections {"5001": Inspection as posted + VehicleId full, TimeStamp ms, Damages:[code]}
 * images        {"5001": [InspectionImage as posted (+ Bytes = decoded size) | {Raw:true, FileName, Bytes}]}
 * appVersions   {package: {AppName, AppVersionCode}}
 * receipts      [Saddle receipt as posted + Accepted, Message]   inventory [DeckingItemModel as posted + TerminalId, Time]
 * mails         [{Kind: AboutPhone|LoadValidation|LoadUpdateRejected, PhoneNumber?, LoadNumber?, Text, By?, Time}]
 * phoneMonitor  [PhoneMonitor as posted + Time]       devices {phone: ConfigInput as posted + Known}
 * logins        [{UserId, DeviceId, Success, Time}]
 * </pre>
 */
public final class YardServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Yard yard;

	private YardServer(HttpServer http, ExecutorService pool, Yard yard) {
		this.http = http;
		this.pool = pool;
		this.yard = yard;
	}

	public static YardServer start(int port, Path dataFile) {
		try {
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
			Yard yard = new Yard(seed);
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "yard-server");
				t.setDaemon(true);
				return t;
			});
			http.setExecutor(pool);
			http.createContext("/", ex -> serve(yard, ex));
			http.start();
			return new YardServer(http, pool, yard);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void serve(Yard yard, HttpExchange ex) throws IOException {
		Yard.Reply r;
		try {
			java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = ex.getRequestBody().read(chunk)) > 0; )
				buf.write(chunk, 0, n);
			byte[] in = buf.toByteArray();
			synchronized (yard) {
				r = yard.handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), in);
			}
		} catch (RuntimeException e) {
			r = yard.badRequest(e);
		}
		byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (r.json ? "application/json" : "text/plain") + "; charset=utf-8");
		ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The port actually bound (useful when started with port 0). */
	public int port() {
		return http.getAddress().getPort();
	}

	/** The live state tree (see the class comment); read it between calls, not during one. */
	public JsonObject state() {
		return yard.state;
	}

	/** A deep copy of the state tree, taken under the request lock. */
	public JsonObject snapshot() {
		synchronized (yard) {
			return yard.state.deepCopy();
		}
	}

	/** Args: [port] [data file]; defaults 8765 and stubs/server/yard-data.json (relative to cwd). */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/yard-data.json");
		YardServer s = start(port, data);
		System.out.println("Yard server listening on http://127.0.0.1:" + s.port() + " (data " + data.toAbsolutePath() + ")");
		try {
			new java.util.concurrent.CountDownLatch(1).await();
		} catch (InterruptedException e) {
			s.stop();
		}
	}
}
