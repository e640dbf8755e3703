/*
 * Stands in for the program's web sites, www.seqeditor.example (the version file of the update
 * check at start) and www.alignviewer.example (the online help), which cannot be reached here.
 * The program reaches it as its HTTP proxy (Edit > Network Preferences > Use proxy server, address
 * localhost, port as given). It serves the files of one folder by the path of the requested URL:
 * a proxy request line carries the full URL, and only its path is used, so
 * http://www.seqeditor.example/brireto-version is FOLDER/brireto-version and
 * http://www.alignviewer.example/docu/docu.html is FOLDER/docu/docu.html.
 *
 * Start: java stubs/WebStub.java FOLDER PORT
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WebStub {
	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java stubs/WebStub.java FOLDER PORT");
			System.exit(1);
		}
		File root = new File(args[0]).getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
		server.createContext("/", ex -> antworte(ex, root));
		server.start();
		System.out.println("Serving " + root + " on port " + server.getAddress().getPort());
	}

	private static void antworte(HttpExchange ex, File root) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(root, path).getCanonicalFile();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
		byte[] inhalt;
		int code = 200;
		if (f.isFile() && f.getPath().startsWith(root.getPath() + File.separator)) {
			inhalt = Files.readAllBytes(f.toPath());
			String typ = URLConnection.guessContentTypeFromName(f.getName());
			ex.getResponseHeaders().set("Content-Type", typ != null ? typ : "text/plain");
		} else {
			code = 404;
			inhalt = ("Not found: " + path + "\n").getBytes();
			ex.getResponseHeaders().set("Content-Type", "text/plain");
		}
		ex.sendResponseHeaders(code, inhalt.length);
		OutputStream aus = ex.getResponseBody();
		aus.write(inhalt);
		aus.close();
	}
}
