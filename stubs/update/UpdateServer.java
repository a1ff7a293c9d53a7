// Stand-in for the update server: serves a version and, encrypted as the app decrypts, a zip of a folder's .ovpn files.
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.zip.*;

import javax.crypto.*;
import javax.crypto.spec.*;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[2]), args[0], new File(args[1]), app.core.Secrets.key);
	}

	public static HttpServer start(int port, String version, File folder, byte[] key) throws Exception {
		var cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/version", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (var body = exchange.getResponseBody()) {
				body.write(version.getBytes());
			}
		});
		server.createContext("/profiles", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (var zip = new ZipOutputStream(new CipherOutputStream(exchange.getResponseBody(), cipher))) {
				for (var file : folder.listFiles((dir, name) -> name.endsWith(".ovpn"))) {
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(Files.readAllBytes(file.toPath()));
				}
			}
		});
		server.start();
		return server;
	}
}
