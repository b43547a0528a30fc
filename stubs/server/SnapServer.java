/*
 * Stand-in for the app's server, which can't be had here: a small JDK-only HTTP server that answers
 * the two kinds of request the app sends, on any path.
 *  - JSON {"task":"get_containers",...}: {"status":"1","containers":[...]} with the containers of the
 *    data file it is given.
 *  - multipart container_reports, ticket_reports or material_reports with "id" and the file part
 *    "images[]": saves the image in the folder it is given and answers {"status":"1","id":<id>};
 *    a container report whose bcontId is no container of the data file gets status "2".
 * Start: java stubs/server/SnapServer.java PORT stubs/server/containers.json IMAGE_FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnapServer {
    private static final Pattern BCONT_ID = Pattern.compile("\"bcontId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern GET_CONTAINERS = Pattern.compile("\"task\"\\s*:\\s*\"get_containers\"");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final HttpServer http;
    private final String containers;
    private final Set<String> containerIds = new HashSet<>();
    private final File imageFolder;

    public SnapServer(int port, File containersFile, File imageFolder) throws IOException {
        containers = new String(Files.readAllBytes(containersFile.toPath()), StandardCharsets.UTF_8).trim();
        Matcher m = BCONT_ID.matcher(containers);
        while (m.find()) {
            containerIds.add(m.group(1));
        }
        this.imageFolder = imageFolder;
        imageFolder.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            report(exchange, type.substring(type.indexOf("boundary=") + 9), body);
        } else if (GET_CONTAINERS.matcher(new String(body, StandardCharsets.UTF_8)).find()) {
            reply(exchange, 200, "{\"status\":\"1\",\"containers\":" + containers + "}");
        } else {
            reply(exchange, 400, "{\"status\":\"0\",\"message\":\"unknown task\"}");
        }
    }

    private void report(HttpExchange exchange, String boundary, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String imageName = null;
        byte[] image = null;
        // ISO-8859-1 maps each byte to one char, so the image part keeps its bytes
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.length() - 2);
            if (name.group(2) != null) {
                imageName = new File(name.group(2)).getName();
                image = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String task = fields.get("task");
        String id = fields.get("id");
        if (id == null || image == null || !(task + "").matches("(container|ticket|material)_reports")) {
            reply(exchange, 400, "{\"status\":\"0\",\"message\":\"incomplete report\"}");
            return;
        }
        String status = "1";
        if (task.equals("container_reports") && !containerIds.contains((fields.get("bcontId") + "").trim())) {
            status = "2";
        } else {
            Files.write(new File(imageFolder, imageName).toPath(), image);
        }
        reply(exchange, 200, "{\"status\":\"" + status + "\",\"id\":\"" + id.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SnapServer server = new SnapServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("SnapServer on http://127.0.0.1:" + server.port() + "/api/ saving images in " + args[2]);
    }
}
