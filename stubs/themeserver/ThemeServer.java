/*
 * Stand-in for the online theme server that GetThemeOnline reads (the real one cannot be had): a
 * small HTTP server on this machine's loopback address only. It serves
 *   GET /themes.json      the list of online themes, stubs/themeserver/themes.json with {base} replaced
 *                         by the address the client used, so every link follows the app's setting;
 *   GET /<name>.zip       the theme's archive: the files of stubs/themeserver/<name>/, completed by
 *                         the built-in theme's files (fonts, images) that the folder does not hold;
 *   GET /<name>/<file>    one file of a theme folder (the thumbnails the list links to).
 * Paths are relative to the project folder, the working directory of Maven and the start.
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ThemeServer {
    private static final File DIR = new File("stubs/themeserver");
    private static final File BUILT_IN_THEME = new File("src/main/assets/theme_default");
    private static HttpServer server;

    private ThemeServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange);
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
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static byte[] answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("themes.json")) {
            String list = new String(Files.readAllBytes(new File(DIR, path).toPath()), "UTF-8");
            return list.replace("{base}", "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8");
        }
        if (path.endsWith(".zip")) {
            File theme = new File(DIR, path.substring(0, path.length() - ".zip".length()));
            return theme.isDirectory() ? zip(theme) : null;
        }
        File file = new File(DIR, path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] zip(File theme) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Set<String> names = new HashSet<>();
        for (File folder : new File[]{theme, BUILT_IN_THEME}) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && names.add(file.getName())) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        return bytes.toByteArray();
    }
}
