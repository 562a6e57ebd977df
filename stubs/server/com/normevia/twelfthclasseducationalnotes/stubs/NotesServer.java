/*
 * Reads the named strings from the XML file and the Courses array from the JSON file once, then
 * answers each exchange through handle. handle routes image GETs to files, the registration form
 * to register, calls under /NotesApp/ to notes, and anything else to 404. notes checks the body's
 * UserName and Password against the loaded strings. It then picks entries by the request's IDs (a
 * missing ID reads as 0) and returns that level with its nested list removed. A RuntimeException
 * while answering gives 400, and each exchange prints its method, path and status.
 */
package com.normevia.twelfthclasseducationalnotes.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the notes server www.notes-host.example, which can't be had here. The app reaches
 * it through the JVM's http.proxyHost / http.proxyPort, so requests come in proxy form and are
 * routed on the URI's path. Run from the project root: the credentials are the app's own strings in
 * src/main/res/values/strings.xml, the answers are filtered from stubs/server/notes-data.json and
 * the images are served from stubs/server/images/.
 */
public class NotesServer {
    private static final String STRINGS_FILE = "src/main/res/values/strings.xml";
    private static final String DATA_FILE = "stubs/server/notes-data.json";
    private static final String IMAGES_DIR = "stubs/server/images/";

    private final Map<String, String> strings = new HashMap<>();
    private final JsonArray courses;
    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        System.out.println("Notes server on port " + start(Integer.parseInt(args[0])).port());
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port.
     */
    public static NotesServer start(int port) throws Exception {
        return new NotesServer(port);
    }

    private NotesServer(int port) throws Exception {
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Path.of(STRINGS_FILE).toFile()).getElementsByTagName("string");
        for (int i = 0; i < list.getLength(); i++) {
            Element string = (Element) list.item(i);
            strings.put(string.getAttribute("name"), string.getTextContent());
        }
        courses = JsonParser.parseString(Files.readString(Path.of(DATA_FILE))).getAsJsonObject()
                .getAsJsonArray("Courses");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Changes the password the server accepts from the app, as when the account's password is
     * changed on the server; tests call it.
     */
    public void setPassword(String password) {
        strings.put("password", password);
    }

    /**
     * Registrations received so far, each with the keys user, password, package and token.
     */
    public List<Map<String, String>> registrations() {
        return Collections.unmodifiableList(registrations);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        try {
            if (method.equals("GET") && (path.startsWith("/Images/Note/") || path.startsWith("/Images/Subjects/"))) {
                Path file = Path.of(IMAGES_DIR, path.substring(path.lastIndexOf('/') + 1));
                status = Files.isRegularFile(file) ? send(exchange, 200, "image/png", Files.readAllBytes(file)) : send(exchange, 404, null, null);
            } else if (method.equals("POST") && path.equals("/NotificationService/AddRegistration")) {
                status = register(exchange, body);
            } else if (method.equals("POST") && path.startsWith("/NotesApp/")) {
                status = notes(exchange, path.substring("/NotesApp/".length()), body);
            } else {
                status = send(exchange, 404, null, null);
            }
        } catch (RuntimeException e) {
            status = send(exchange, 400, null, null);
        } finally {
            exchange.close();
        }
        System.out.println(method + " " + path + " -> " + status);
    }

    private int notes(HttpExchange exchange, String call, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (!strings.get("username").equals(text(request, "UserName")) || !strings.get("password").equals(text(request, "Password"))) {
            return send(exchange, 401, null, null);
        }
        String key;
        JsonArray list;
        switch (call) {
            case "HomePage":
                key = "ListCourse";
                list = strip(courses, "Classes");
                break;
            case "Classes":
                key = "ListClasses";
                list = strip(children(courses, id(request, "CourseID"), "Classes"), "Subjects");
                break;
            case "Subjects":
                key = "ListSubjects";
                list = strip(children(all(courses, "Classes"), id(request, "ClassID"), "Subjects"), "Chapters");
                break;
            case "Chapters":
                key = "ListNotes";
                JsonArray classes = children(courses, id(request, "CourseID"), "Classes");
                JsonArray subjects = children(classes, id(request, "ClassID"), "Subjects");
                list = strip(children(subjects, id(request, "SubjectID"), "Chapters"), "NoteImages");
                break;
            case "NoteImages":
                key = "ListNoteImages";
                JsonArray chapters = all(all(all(courses, "Classes"), "Subjects"), "Chapters");
                list = children(chapters, id(request, "NoteID"), "NoteImages");
                break;
            default:
                return send(exchange, 404, null, null);
        }
        JsonObject response = new JsonObject();
        response.add(key, list);
        return send(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private int register(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        if (!strings.get("notification_username").equals(form.get("UserName"))
                || !strings.get("notification_password").equals(form.get("Password"))) {
            return send(exchange, 401, null, null);
        }
        Map<String, String> registration = new LinkedHashMap<>();
        registration.put("user", form.get("UserName"));
        registration.put("password", form.get("Password"));
        registration.put("package", form.get("PackageName"));
        registration.put("token", form.get("Token"));
        registrations.add(registration);
        return send(exchange, 200, "application/json", "\"Registered\"".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The list under key of the entry whose ID is id, or an empty list when no entry has it.
     */
    private static JsonArray children(JsonArray entries, int id, String key) {
        for (JsonElement entry : entries) {
            if (entry.getAsJsonObject().get("ID").getAsInt() == id) {
                return entry.getAsJsonObject().getAsJsonArray(key);
            }
        }
        return new JsonArray();
    }

    /**
     * The lists under key of all entries, joined.
     */
    private static JsonArray all(JsonArray entries, String key) {
        JsonArray joined = new JsonArray();
        for (JsonElement entry : entries) {
            joined.addAll(entry.getAsJsonObject().getAsJsonArray(key));
        }
        return joined;
    }

    /**
     * Copies of the entries without their nested list under key.
     */
    private static JsonArray strip(JsonArray entries, String key) {
        JsonArray copies = new JsonArray();
        for (JsonElement entry : entries) {
            JsonObject copy = entry.getAsJsonObject().deepCopy();
            copy.remove(key);
            copies.add(copy);
        }
        return copies;
    }

    private static String text(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : null;
    }

    private static int id(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsInt() : 0;
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }
}
