/*
 * Stand-in for the online photo service the MIDlet orders prints from, which can't be had.
 * A Hessian 1 over HTTP POST server on 127.0.0.1 (JDK HttpServer), any path. Each call is
 * 'c' 0x00 0x01, 'm' method, one typed map, 'z'; it is dispatched on the map's type, whatever
 * the method name, except PriceSFPrintOrderRequest: method "priceSFPrintOrder" prices an order
 * to place, any other method (the app sends "preparePriceOrder") gives a price quote.
 * Every reply is complete and has HTTP status 200; a call that can't be read as any known
 * request gets status 400. State lives in memory, the catalog in one data file (catalog.txt).
 *
 * Alone (after mvn package):  java -cp "stubs/photo-service/target/photo-service-1.0.0.jar:stubs/photo-service/target/lib/*" photoservice.PhotoService PORT [CATALOG]
 * Tests:  PhotoService s = PhotoService.start(0); ... s.getPort() ... s.stop();
 */
package photoservice;

import photoservice.Operations.Fault;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class PhotoService {

	/** Largest request body read; a photo may take 8 MB. */
	private static final int MAX_BODY = 16 * 1024 * 1024;

	private final HttpServer server;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final Operations operations;
	/** While holding, each upload is answered only once released (a slow link); see holdUploads. */
	private boolean holding;
	private long releases;
	private final Semaphore heldUploads = new Semaphore(0);

	private PhotoService(int port, Catalog catalog) throws IOException {
		operations = new Operations(catalog);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(threads);
		server.start();
	}

	/** Starts the service with the bundled catalog; port 0 takes any free port. */
	public static PhotoService start(int port) throws IOException {
		return start(port, null);
	}

	/** Starts the service with the catalog file at catalogPath (null: the bundled one). */
	public static PhotoService start(int port, String catalogPath) throws IOException {
		return new PhotoService(port, Catalog.load(catalogPath));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	/** Refuses uploaded photos larger than this (status 5035); 8 MB to start with. */
	public void setMaxPhotoBytes(int bytes) {
		synchronized (operations) {
			operations.maxPhotoBytes = bytes;
		}
	}

	/** The photos uploaded for the account with this email, oldest first. */
	public List<byte[]> photos(String email) {
		synchronized (operations) {
			return operations.photos(email);
		}
	}

	/** While on, each upload is answered only after releaseHeldUploads(), as over a slow link; off answers the held ones. */
	public synchronized void holdUploads(boolean on) {
		holding = on;
		releaseHeldUploads();
	}

	/** Waits up to 20 s until one more upload is held; false when none came. */
	public boolean awaitHeldUpload() throws InterruptedException {
		return heldUploads.tryAcquire(20, TimeUnit.SECONDS);
	}

	/** Answers the uploads held so far. */
	public synchronized void releaseHeldUploads() {
		releases++;
		notifyAll();
	}

	private synchronized void holdUpload() {
		long release = releases;
		if (holding)
			heldUploads.release();
		while (holding && release == releases) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: PhotoService PORT [CATALOG-FILE]");
			System.exit(2);
		}
		PhotoService service = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		Operations.log("listening on http://127.0.0.1:" + service.getPort() + "/");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", "POST a Hessian call\n".getBytes("UTF-8"));
				return;
			}
			byte[] body = readBody(exchange.getRequestBody());
			byte[] reply = body == null ? null : answer(body);
			if (body == null)
				send(exchange, 413, "text/plain", "request too large\n".getBytes("UTF-8"));
			else if (reply == null)
				send(exchange, 400, "text/plain", "not a call of the photo service\n".getBytes("UTF-8"));
			else
				send(exchange, 200, "application/octet-stream", reply);
		} catch (IOException e) {
			// the client went away (a cancelled upload closes its connection unread)
		} finally {
			exchange.close();
		}
	}

	/** The reply to one call, or null when it is no known request. */
	byte[] answer(byte[] body) {
		CallReader call = new CallReader();
		String broken = null;
		try {
			call.read(body);
		} catch (IOException | RuntimeException e) {
			broken = String.valueOf(e.getMessage());
		}
		String type = call.callType == null ? "" : call.callType.substring(call.callType.lastIndexOf('.') + 1);
		String reply = replyName(type, call.method);
		if (reply == null) {
			Operations.log("refused " + call.method + " (" + (broken != null ? broken : type) + ")");
			return null;
		}
		if (type.equals("UploadPhotoRequest"))
			holdUpload();
		try {
			if (broken != null) // an upload that stops before its last chunk is refused, nothing kept
				throw new Fault(type.equals("UploadPhotoRequest") ? 3001 : 3000, "call breaks off: " + broken);
			synchronized (operations) {
				return dispatch(reply, call.call);
			}
		} catch (Fault f) {
			Operations.log(call.method + ": " + f.code + " " + f.getMessage());
			String prefix = reply.equals("PriceSFPrintOrderResponse") ? "_" : "";
			return new ReplyWriter(reply).num(prefix + "statusCode", f.code).str(prefix + "statusString", f.getMessage()).finish();
		}
	}

	private static String replyName(String requestType, String method) {
		switch (requestType) {
		case "ClientInitRequest": return "ClientInitResponse";
		case "ClientLoginOrRegisterRequest": return "ClientLoginOrRegisterResponse";
		case "GetSitesPrintOptionsRequest": return "GetCountriesResponse";
		case "GetSFPrintOptionsRequest": return "GetSFPrintOptionsResponse";
		case "SFAuthRequest": return "SFGetUserInfoResponse";
		case "SFUserInfoParams": return "SFUpdateUserInfoResponse";
		case "GetInternationalAddressFormatRequest": return "GetInternationalAddressFormatResponse";
		case "SendPasswordReminderRequest": return "SendPasswordReminderResponse";
		case "UploadPhotoRequest": return "UploadPhotoResponse";
		case "PriceSFPrintOrderRequest":
			return "priceSFPrintOrder".equalsIgnoreCase(method) ? "PriceSFPrintOrderResponse" : "PreparePriceOrderResponse";
		case "PlaceSFPrintOrderRequest": return "PlaceSFPrintOrderResponse";
		default: return null;
		}
	}

	private byte[] dispatch(String reply, CallReader.Struct call) throws Fault {
		switch (reply) {
		case "ClientInitResponse": return operations.clientInit(call);
		case "ClientLoginOrRegisterResponse": return operations.login(call);
		case "GetCountriesResponse": return operations.countries(call);
		case "GetSFPrintOptionsResponse": return operations.printOptions(call);
		case "SFGetUserInfoResponse": return operations.userInfo(call);
		case "SFUpdateUserInfoResponse": return operations.updateUserInfo(call);
		case "GetInternationalAddressFormatResponse": return operations.addressFormat(call);
		case "SendPasswordReminderResponse": return operations.passwordReminder(call);
		case "UploadPhotoResponse": return operations.upload(call);
		case "PreparePriceOrderResponse": return operations.preparePrice(call);
		case "PriceSFPrintOrderResponse": return operations.priceOrder(call);
		default: return operations.placeOrder(call);
		}
	}

	/** The whole body (chunked or not), or null when it is larger than MAX_BODY. */
	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int n;
		while ((n = in.read(buffer)) != -1) {
			if (body.size() + n > MAX_BODY)
				return null;
			body.write(buffer, 0, n);
		}
		return body.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
