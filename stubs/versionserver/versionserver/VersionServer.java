/*
 * Stand-in for the version server, which can't be had. It serves over HTTP on 127.0.0.1 the files
 * of its data folder, the version list BibleVersionsList.json among them, and for each version
 * CODE the zip CODE.zip, made on request from the data folder's MultiVersionsBible_CODE.db.
 * Start it from the project's root (8765 is the port that res/values/settings.xml names):
 *   java stubs/versionserver/versionserver/VersionServer.java 8765 stubs/versionserver/data
 */
package versionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VersionServer {
	private final HttpServer server;

	public VersionServer(int port, final File dataFolder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serve(exchange, dataFolder));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	static void serve(HttpExchange exchange, File dataFolder) throws IOException {
		// only the last part of the path names a file, so no request leaves the data folder
		String name = new File(exchange.getRequestURI().getPath()).getName();
		File db = new File(dataFolder, "MultiVersionsBible_" + name.replaceFirst("\\.zip$", "") + ".db");
		byte[] body = null;
		if (name.endsWith(".zip") && db.isFile()) {
			body = zip(db);
		} else if (!name.endsWith(".zip") && new File(dataFolder, name).isFile()) {
			body = Files.readAllBytes(new File(dataFolder, name).toPath());
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	static byte[] zip(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(file.getName()));
		zip.write(Files.readAllBytes(file.toPath()));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dataFolder = new File(args.length > 1 ? args[1] : "stubs/versionserver/data");
		new VersionServer(port, dataFolder);
		System.out.println("Version server on http://127.0.0.1:" + port + "/ serving " + dataFolder.getAbsolutePath());
	}
}
