/*
 * Each connection is served on its own daemon thread, which reads one request and appends it to
 * requests. It answers by the request's prefix: heartbeats and pushes keep the link open, and
 * icons go out as a 1 or 0 byte then the file. Other requests get one JSON reply built from the
 * folder. requests is shared by all connection threads, so count locks it while counting. start
 * must run before stop, which closes the server socket, waits for the accept thread to end and
 * then closes every link still open.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A stand-in for the car box (the car's head unit), for running and testing this app here: a TCP
 * server on 127.0.0.1:3358 that serves each connection on its own thread and computes every reply
 * from the folder it is given (stubs/car/ is a sample). The folder:
 * <pre>
 * box.json         the box: deviceID (Connect), systemPlatform (Get?cmdId=10), status (52, 0 = ready)
 * apps.json        installed apps: [{pkName, pkLable, vsName, vsCode}] (10)
 * system.json      {platform, carsys: {name, ver_name, ver_no, date}, carinfo: {same}} (20)
 * models.json      car models: [{nameChinese, brandChinese, brandEnglish}] (30)
 * audio.json       audio packages: {carId, audioinfo: [{NameEnglish}]} (54)
 * audiostate.json  the audio state, the fields of the 51 reply: position, carid, carlevel, carsource, data
 * map.json         the map info: {naviInfo: [...]} (0)
 * icons/NAME       app icons, NAME = package name + ".png" (11)
 * pushed/ID/FNAME  files pushed with Action?cmdId=ID; FNAME.part while the push is incomplete
 * </pre>
 * A kind whose file is missing is answered with success "false" (a system push, 20, without
 * system.json too); Connect is refused without box.json.
 * Complete pushed files join what the car holds: an app (10) is listed in 10 as {pkName, pkLable: its
 * name without extension, vsCode "0"}, a model (30) in 30 as {nameChinese: name without extension}, an
 * audio package (53) in 54 as {NameEnglish: name without extension}; a zip pushed with 20 replaces
 * carsys (ver_type:1) or carinfo (ver_type:2) with its version.inf. Other pushes (50) are only stored.
 */
public class CarBoxStandIn {
	private static final int PORT = 3358;

	/** Every request and heartbeat line received, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** How many times request was received. */
	public int count(String request) {
		synchronized (requests) {
			return Collections.frequency(requests, request);
		}
	}

	private final File mFolder;
	private final Set<Socket> mSockets = Collections.synchronizedSet(new HashSet<Socket>());
	private ServerSocket mServer;
	private Thread mAccept;

	public CarBoxStandIn(File folder) {
		mFolder = folder;
	}

	public CarBoxStandIn start() throws IOException {
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress("127.0.0.1", PORT));
		mAccept = daemon(new Runnable() {
			public void run() {
				accept();
			}
		});
		return this;
	}

	/** Closes the port and every link, so the app sees the box go; returns once the port is free. */
	public void stop() throws IOException, InterruptedException {
		mServer.close();
		mAccept.join();
		synchronized (mSockets) {
			for (Socket s : mSockets) {
				s.close();
			}
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "car box");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept() {
		while (!mServer.isClosed()) {
			try {
				final Socket s = mServer.accept();
				mSockets.add(s);
				daemon(new Runnable() {
					public void run() {
						serve(s);
					}
				});
			} catch (IOException e) {
				// the port was closed
			}
		}
	}

	/** Requests come with no terminator, each in one write: one read takes it. */
	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			if (n > 0) {
				String req = new String(buf, 0, n, "UTF-8");
				requests.add(req);
				if (req.startsWith("KeepAlive?")) {
					heartbeat(in, out);
				} else if (req.startsWith("Action?")) {
					push(req, in, out);
				} else if (req.startsWith("Get?cmdId=11:")) {
					File icon = new File(mFolder, "icons/" + req.substring(req.indexOf("fname=") + 6));
					out.write(icon.isFile() ? 1 : 0);
					if (icon.isFile()) {
						Files.copy(icon.toPath(), out);
					}
				} else {
					// the whole reply in one write, then close (some readers read until the close)
					out.write(reply(req).getBytes("UTF-8"));
				}
				out.flush();
			}
		} catch (IOException | JSONException e) {
			// the link died
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			mSockets.remove(s);
		}
	}

	private String reply(String req) throws IOException, JSONException {
		JSONObject r = new JSONObject();
		JSONObject box = object("box.json");
		if (req.startsWith("Connect?connected=true")) {
			if (box != null) {
				r.put("deviceID", box.opt("deviceID"));
			}
			return answer(r, box != null);
		}
		if (req.startsWith("Connect?")) {
			return answer(r, true);
		}
		String id = req.substring(req.indexOf('=') + 1);
		r.put("cmdId", id);
		JSONObject data = new JSONObject();
		switch (id) {
		case "0":
			JSONObject map = object("map.json");
			r.put("data", map);
			return answer(r, map != null);
		case "10":
			JSONArray apps = array("apps.json");
			if (box != null) {
				r.put("systemPlatform", box.opt("systemPlatform"));
			}
			r.put("app", withPushed(apps, "10", "pkName"));
			return answer(r, apps != null);
		case "20":
			JSONObject sys = object("system.json");
			if (sys != null) {
				r.put("platform", sys.opt("platform"));
				data.put("carsys", sys.opt("carsys"));
				data.put("carinfo", sys.opt("carinfo"));
				for (File zip : pushed("20")) {
					install(zip, data);
				}
			}
			r.put("data", data);
			return answer(r, sys != null);
		case "30":
			JSONArray models = array("models.json");
			r.put("data", data.put("modelinfo", withPushed(models, "30", "nameChinese")));
			return answer(r, models != null);
		case "51":
			JSONObject state = object("audiostate.json");
			if (state != null) {
				for (Iterator<String> keys = state.keys(); keys.hasNext();) {
					String key = keys.next();
					r.put(key, state.get(key));
				}
			}
			return answer(r, state != null);
		case "52":
			if (box != null) {
				r.put("status", box.opt("status"));
			}
			return answer(r, box != null);
		case "54":
			JSONObject audio = object("audio.json");
			if (audio != null) {
				r.put("carId", audio.opt("carId"));
				r.put("data", data.put("audioinfo", withPushed(audio.optJSONArray("audioinfo"), "53", "NameEnglish")));
			}
			return answer(r, audio != null);
		default:
			return answer(r, false);
		}
	}

	/**
	 * "KeepAlive?live=1" gets a reply; then each "KeepAlive" line (the pings' urgent 0xFF byte
	 * stripped) gets a "KeepAlive" line back, until the link closes.
	 */
	private void heartbeat(InputStream in, OutputStream out) throws IOException, JSONException {
		out.write(answer(new JSONObject(), true).getBytes("UTF-8"));
		out.flush();
		StringBuilder line = new StringBuilder();
		for (int b = in.read(); b != -1; b = in.read()) {
			if (b == '\n') {
				requests.add(line.toString());
				if (line.toString().equals("KeepAlive")) {
					out.write("KeepAlive\r\n".getBytes("UTF-8"));
					out.flush();
				}
				line.setLength(0);
			} else if (b != '\r' && b != 0xFF) {
				line.append((char) b);
			}
		}
	}

	private static String answer(JSONObject r, boolean held) throws JSONException {
		r.put("success", held ? "true" : "false");
		if (!held) {
			r.put("message", "the car box holds no such data");
		}
		return r.toString();
	}

	private String text(String name) throws IOException {
		File f = new File(mFolder, name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	private JSONObject object(String name) throws IOException, JSONException {
		String text = text(name);
		return text == null ? null : new JSONObject(text);
	}

	private JSONArray array(String name) throws IOException, JSONException {
		String text = text(name);
		return text == null ? null : new JSONArray(text);
	}

	/** The list plus an entry per complete file pushed with cmdId id; one of the same name goes. */
	private JSONArray withPushed(JSONArray list, String id, String key) throws JSONException {
		JSONArray all = new JSONArray();
		List<File> files = pushed(id);
		Set<String> names = new HashSet<String>();
		for (File f : files) {
			names.add(stem(f));
		}
		for (int i = 0; list != null && i < list.length(); i++) {
			if (!names.contains(list.getJSONObject(i).optString(key))) {
				all.put(list.get(i));
			}
		}
		for (File f : files) {
			JSONObject o = new JSONObject().put(key, stem(f));
			if (id.equals("10")) {
				o.put("pkLable", stem(f)).put("vsCode", "0");
			}
			all.put(o);
		}
		return all;
	}

	/** A system (ver_type:1) or car-info (ver_type:2) zip's version.inf, as the app reads it. */
	private static void install(File zip, JSONObject data) throws IOException, JSONException {
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry e = z.getEntry("version.inf");
			if (e == null) {
				return;
			}
			Map<String, String> v = new HashMap<String, String>();
			byte[] text = new byte[(int) e.getSize()];
			new DataInputStream(z.getInputStream(e)).readFully(text);
			for (String field : new String(text, "UTF-8").trim().split(";")) {
				v.put(field.substring(0, field.indexOf(':')), field.substring(field.indexOf(':') + 1));
			}
			boolean sys = "1".equals(v.get("ver_type"));
			JSONObject part = data.optJSONObject(sys ? "carsys" : "carinfo");
			part = part == null ? new JSONObject() : part;
			part.put("name", v.get(sys ? "sys_name" : "car_name"));
			part.put("ver_name", v.get(sys ? "sys_ver" : "car_ver"));
			part.put("ver_no", v.get(sys ? "sys_no" : "ver_no"));
			data.put(sys ? "carsys" : "carinfo", part);
		}
	}

	private static String stem(File f) {
		String name = f.getName();
		return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/** Complete files pushed with cmdId id, by name. */
	private List<File> pushed(String id) {
		List<File> done = new ArrayList<File>();
		File[] files = new File(mFolder, "pushed/" + id).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (!f.getName().endsWith(".part")) {
					done.add(f);
				}
			}
		}
		return done;
	}

	/**
	 * Action?cmdId=ID:dataKind=K:fname=F:fsize=S (cmdId 20: fname and fsize lists and fcount).
	 * Replies with lastpos, the bytes held of each file, then reads each file's header (short
	 * reqId, short name length, UTF-8 name, int remaining) and body.
	 */
	private void push(String req, InputStream in, OutputStream out) throws IOException, JSONException {
		Map<String, String> q = new HashMap<String, String>();
		for (String field : req.substring(req.indexOf('?') + 1).split(":")) {
			q.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
		}
		if (q.get("cmdId").equals("20") && text("system.json") == null) {
			out.write(answer(new JSONObject().put("cmdId", "20"), false).getBytes("UTF-8"));
			return;
		}
		boolean list = q.containsKey("fcount");
		String[] names = list ? q.get("fname").split(",") : new String[] { q.get("fname") };
		String[] sizes = list ? q.get("fsize").split(",") : new String[] { q.get("fsize") };
		File dir = new File(mFolder, "pushed/" + q.get("cmdId"));
		dir.mkdirs();
		StringBuilder lastpos = new StringBuilder();
		for (String name : names) {
			lastpos.append(lastpos.length() > 0 ? "," : "").append(held(dir, name));
		}
		JSONObject r = new JSONObject().put("cmdId", q.get("cmdId")).put("success", "true");
		r.put("lastpos", list ? lastpos.toString() : (Object) held(dir, names[0]));
		out.write(r.toString().getBytes("UTF-8"));
		out.flush();
		DataInputStream data = new DataInputStream(in);
		for (int i = 0; i < names.length; i++) {
			data.readShort();
			byte[] name = new byte[data.readShort()];
			data.readFully(name);
			int remaining = data.readInt();
			if (!store(dir, new String(name, "UTF-8"), Long.parseLong(sizes[i]), remaining, data)) {
				return;
			}
		}
	}

	private static long held(File dir, String name) {
		File part = new File(dir, name + ".part");
		return part.exists() ? part.length() : new File(dir, name).length();
	}

	/** The body is the file's tail from fsize - remaining; a complete file loses its .part. */
	private static boolean store(File dir, String name, long fsize, long remaining, InputStream in) throws IOException {
		File done = new File(dir, name);
		File part = new File(dir, name + ".part");
		if (!part.exists()) {
			done.renameTo(part);
		}
		try (RandomAccessFile f = new RandomAccessFile(part, "rw")) {
			long at = Math.max(0, Math.min(f.length(), fsize - remaining));
			f.setLength(at);
			f.seek(at);
			byte[] buf = new byte[8192];
			int n;
			while (remaining > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, remaining))) != -1) {
				f.write(buf, 0, n);
				remaining -= n;
			}
		}
		return remaining == 0 && part.renameTo(done);
	}
}
