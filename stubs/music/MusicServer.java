// Stand-in for the online music service, which can't be had here: see the class comment and the README.
package music;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Stand-in for the online music service, which can't be had here: a small HTTP server on this
 * machine that reads stubs/music/catalogue.tsv and the song files in stubs/music/songs/.
 * Start it from the project's folder: java stubs/music/MusicServer.java [port] (8765 by default,
 * the port that the app's URL settings in res/values/strings.xml name). It answers
 *   /chart/NAME      one "track<TAB>artist" line a track on that chart, in rank order;
 *   /search?q=WORDS  one "song<TAB>artist<TAB>album<TAB>song url<TAB>lyric url" line a song whose
 *                    song, artist or album holds WORDS, ignoring case;
 *   /song/FILE       that song file, with its Content-Type and Content-Length;
 * and 404 to anything else.
 */
public class MusicServer {
	public static final int PORT = 8765;
	private static final Path DIR = Paths.get("stubs", "music");

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, port);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Catalogue columns: file, song, artist, album, and the charts as "chart:rank" words. */
	private static void answer(HttpExchange exchange, int port) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		List<String> catalogue = Files.readAllLines(DIR.resolve("catalogue.tsv"), StandardCharsets.UTF_8);
		Path song = DIR.resolve("songs").resolve(path.substring(path.lastIndexOf('/') + 1));
		StringBuilder out = new StringBuilder();
		if (path.startsWith("/chart/")) {
			TreeMap<Integer, String> ranked = new TreeMap<>();
			for (String line : catalogue) {
				String[] f = line.split("\t");
				for (String chart : f[4].split(" ")) {
					if (chart.startsWith(path.substring(7) + ":")) {
						ranked.put(Integer.parseInt(chart.substring(chart.indexOf(':') + 1)), f[1] + "\t" + f[2]);
					}
				}
			}
			if (ranked.isEmpty()) {
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			ranked.values().forEach(track -> out.append(track).append('\n'));
		} else if (path.equals("/search") && query != null && query.startsWith("q=")) {
			String words = URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
			for (String line : catalogue) {
				String[] f = line.split("\t");
				if ((f[1] + "\n" + f[2] + "\n" + f[3]).toLowerCase(Locale.ROOT).contains(words)) {
					// Each search line ends with an empty lyric url field. Every song is also
					// served as audio/wav whatever its file, so this server offers no lyrics and
					// no other content type.
					out.append(f[1]).append('\t').append(f[2]).append('\t').append(f[3])
					.append("\thttp://localhost:").append(port).append("/song/").append(f[0]).append("\t\n");
				}
			}
		} else if (path.startsWith("/song/") && Files.isRegularFile(song)) {
			send(exchange, 200, "audio/wav", Files.readAllBytes(song));
			return;
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "text/plain; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
