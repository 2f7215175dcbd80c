/*
 * Stands in for the station backend of the app, on this machine only (loopback): the REST API that
 * rest.ApiManager calls, the socket.io chat and poll events of utils.ChatSocketHelper, each
 * station's live stream (a generated tone with ICY "StreamTitle" metadata) with its PLS and M3U
 * playlists, podcast RSS feeds and episode audio, album-art and music look-ups, logos and simple
 * web pages. Stations, songs, events, polls, podcasts and pages come from a plain JSON data file
 * (stubs/server/data/stations.json); what clients post (sign-up, votes, follows, push tokens,
 * chat messages) is kept in memory and served back. Paths: /tmp/endpoints.md and the README.
 *
 * One public port serves both: connections whose first request is for /socket.io/ are passed to
 * the socket.io server (netty-socketio), all others to the HTTP server (com.sun.net.httpserver).
 */
package com.calteto.radiofx_kernel.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StationServer {
    /** Audio of streams and episodes: 16-bit mono PCM in WAV. */
    private static final int RATE = 16000;
    private static final int ICY_METAINT = 16000;
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static StationServer running;

    private final JsonObject data;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "station-server");
        t.setDaemon(true);
        return t;
    });
    private final ServerSocket front;
    /** Live streams asked for with ICY metadata (see icyStream). */
    private final ServerSocket icyStreams;
    private final HttpServer http;
    private final SocketIOServer io;
    private final int socketPort;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private volatile boolean down;
    private volatile boolean emptyStations;

    // What clients posted, kept for the life of the server.
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();     // username -> account
    private final Map<String, String> sessions = new ConcurrentHashMap<>();         // jwt -> username
    private final Map<String, String> codes = new ConcurrentHashMap<>();            // phone -> sign-in code
    private final Map<String, JsonObject> pushRegistrations = new ConcurrentHashMap<>(); // userId -> registration
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();       // username -> push token
    private final Map<String, Set<String>> followers = new ConcurrentHashMap<>();   // event id -> followers
    private final Map<String, Set<String>> activeUsers = new ConcurrentHashMap<>(); // room -> usernames
    private final Map<Integer, Map<String, Integer>> votes = new ConcurrentHashMap<>(); // poll id -> user -> answer id
    private final Map<Integer, Set<String>> entrants = new ConcurrentHashMap<>();   // contest id -> usernames
    private final Map<Integer, Integer> pollStates = new ConcurrentHashMap<>();     // poll/contest id -> state
    private final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>(); // room -> messages
    private final Map<String, JsonObject> pinned = new ConcurrentHashMap<>();       // room -> pinned message
    private final List<JsonObject> streamReports = new CopyOnWriteArrayList<>();
    private int nextId = 1000;

    private interface Handler {
        void handle(HttpExchange ex, Matcher path) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    // ------------------------------------------------------------------ start and stop

    /**
     * Starts the server on loopback, reading the data file named by the system property
     * "station.data" (default stubs/server/data/stations.json). Port 0 picks a free port.
     */
    public static synchronized StationServer start(int httpPort, int socketPort) throws IOException {
        return start(httpPort, socketPort, Paths.get(System.getProperty("station.data", "stubs/server/data/stations.json")));
    }

    public static synchronized StationServer start(int httpPort, int socketPort, Path dataFile) throws IOException {
        if (running != null) {
            stop();
        }
        running = new StationServer(httpPort, socketPort, dataFile);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** The server started last, or null. */
    public static synchronized StationServer get() {
        return running;
    }

    /**
     * Usage: StationServer [httpPort [socketPort [dataFile]]] [--down] [--empty]. The default
     * port 8089 is the app's default API endpoint (res/values/core.xml).
     */
    public static void main(String[] args) throws Exception {
        List<String> ports = new ArrayList<>();
        boolean downFlag = false;
        boolean emptyFlag = false;
        for (String arg : args) {
            if (arg.equals("--down")) downFlag = true;
            else if (arg.equals("--empty")) emptyFlag = true;
            else ports.add(arg);
        }
        int httpPort = ports.size() > 0 ? Integer.parseInt(ports.get(0)) : 8089;
        int socketPort = ports.size() > 1 ? Integer.parseInt(ports.get(1)) : 0;
        StationServer server = ports.size() > 2
                ? start(httpPort, socketPort, Paths.get(ports.get(2)))
                : start(httpPort, socketPort);
        server.setDown(downFlag);
        server.setEmptyStations(emptyFlag);
        System.out.println("Station server at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private StationServer(int httpPort, int socketPort, Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        loadPolls();
        for (JsonElement e : array(data, "accounts")) {
            accounts.put(str(e.getAsJsonObject(), "username"), e.getAsJsonObject().deepCopy());
        }
        for (JsonObject station : stations()) {
            JsonObject pin = station.has("pinned") ? station.getAsJsonObject("pinned") : null;
            if (pin != null) {
                pinMessage(str(station.getAsJsonObject("attributes"), "stationChatId"), str(pin, "name"), str(pin, "text"));
            }
            for (JsonElement e : array(station, "messages")) {
                newMessage(str(station.getAsJsonObject("attributes"), "stationChatId"),
                        str(e.getAsJsonObject(), "name"), str(e.getAsJsonObject(), "text"), null);
            }
        }

        InetAddress loopback = InetAddress.getLoopbackAddress();
        front = new ServerSocket(httpPort, 50, loopback);
        icyStreams = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        defineRoutes();
        http.start();

        this.socketPort = socketPort != 0 ? socketPort : freePort();
        Configuration config = new Configuration();
        config.setHostname(loopback.getHostAddress());
        config.setPort(this.socketPort);
        io = new SocketIOServer(config);
        defineSocketEvents();
        io.start();
        pool.execute(this::acceptConnections);
        pool.execute(this::acceptIcyStreams);
    }

    private void close() {
        try {
            front.close();
            icyStreams.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        io.stop();
        pool.shutdownNow();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    public int getHttpPort() {
        return front.getLocalPort();
    }

    public int getSocketPort() {
        return socketPort;
    }

    /** The address to give the app as its API endpoint, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getHttpPort() + "/";
    }

    // ------------------------------------------------------------------ test controls

    /** While set, every HTTP request is answered 500 ("service is down"). */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** While set, the station list is empty. */
    public void setEmptyStations(boolean empty) {
        this.emptyStations = empty;
    }

    /** The sign-in code last sent to a phone number (the stand-in for the SMS). */
    public String getSentCode(String phone) {
        return codes.get(phone);
    }

    public List<JsonObject> getStreamReports() {
        return new ArrayList<>(streamReports);
    }

    public String getPushToken(String username) {
        return pushTokens.get(username);
    }

    public JsonObject getPushRegistration(String userId) {
        return pushRegistrations.get(userId);
    }

    public Set<String> getFollowers(String eventId) {
        return followers.getOrDefault(eventId, Collections.emptySet());
    }

    public Set<String> getActiveUsers(String roomId) {
        return activeUsers.getOrDefault(roomId, Collections.emptySet());
    }

    /** How many sockets have joined the room. */
    public int getListeners(String roomId) {
        return io.getRoomOperations(roomId).getClients().size();
    }

    /** Posts a chat message from a (DJ or listener) name to a room, as if sent over the socket. */
    public JsonObject postMessage(String roomId, String userName, String text) {
        JsonObject message = newMessage(roomId, userName, text, null);
        io.getRoomOperations(roomId).sendEvent("messages.send." + roomId, toPlain(envelope(message)));
        return message;
    }

    /** Pins a message in a room; served by the pinned-message endpoint. */
    public JsonObject pinMessage(String roomId, String userName, String text) {
        JsonObject message = newMessage(roomId, userName, text, null);
        pinned.put(roomId, message);
        return message;
    }

    /**
     * Sets a poll's or contest's state (0 hidden, 1 running, 2 ended) and broadcasts the change
     * to its station's room.
     */
    public void setPollState(int pollId, int state) {
        JsonObject poll = requirePoll(pollId);
        int old = pollStates.getOrDefault(pollId, 0);
        pollStates.put(pollId, state);
        String event = state == 1 ? (old == 0 ? "Created" : "Started") : state == 2 ? "Ended" : "Deleted";
        event = "contest".equals(str(poll, "type")) ? "pollContest" + (event.equals("Created") ? "Started" : event) : "poll" + event;
        broadcast(str(poll, "room"), event, envelope(renderPoll(poll, null)));
    }

    // ------------------------------------------------------------------ one public port

    private void acceptConnections() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> route(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Reads the first request line and joins the connection to the socket.io server or the HTTP
     * server for its whole life.
     */
    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                if (b == '\n') break;
            }
            String[] requestLine = head.toString(StandardCharsets.ISO_8859_1).split(" ");
            boolean socketIo = requestLine.length > 1 && requestLine[1].startsWith("/socket.io/");
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(),
                    socketIo ? socketPort : http.getAddress().getPort());
            upstream.getOutputStream().write(head.toByteArray());
            pool.execute(() -> pipe(in, upstream, client));
            pipe(upstream.getInputStream(), client, upstream);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void pipe(InputStream in, Socket to, Socket from) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(to);
            closeQuietly(from);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void dispatch(HttpExchange ex) {
        try {
            if (down) {
                sendJson(ex, 500, errorBody(500, "Service unavailable", "The station service is down"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (route.method.equals(ex.getRequestMethod())) {
                        route.handler.handle(ex, m);
                        return;
                    }
                }
            }
            sendJson(ex, pathKnown ? 405 : 404, errorBody(pathKnown ? 405 : 404, "", ""));
        } catch (HttpError e) {
            try {
                sendJson(ex, e.status, errorBody(e.status, e.status == 401 ? "Not signed in" : "Request refused", e.getMessage()));
            } catch (IOException ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, errorBody(500, "Server error", String.valueOf(e)));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void defineRoutes() {
        // REST
        routes.add(new Route("GET", "/api/users", (ex, m) -> getStations(ex)));
        routes.add(new Route("POST", "/api/push", (ex, m) -> registerPush(ex)));
        routes.add(new Route("PUT", "/api/users/([^/]+)/push-token", (ex, m) -> refreshPushToken(ex, m.group(1))));
        routes.add(new Route("POST", "/api/chat/activate", (ex, m) -> activateUser(ex)));
        routes.add(new Route("POST", "/api/events/([^/]+)/followers", (ex, m) -> follow(ex, m.group(1), true)));
        routes.add(new Route("DELETE", "/api/events/([^/]+)/followers", (ex, m) -> follow(ex, m.group(1), false)));
        routes.add(new Route("POST", "/api/album-art", (ex, m) -> albumArt(ex)));
        routes.add(new Route("GET", "/api/itunes/search", (ex, m) -> searchMusic(ex)));
        routes.add(new Route("POST", "/api/stations/([^/]+)/stream-reports", (ex, m) -> streamReport(ex, m.group(1))));
        routes.add(new Route("GET", "/api/events", (ex, m) -> events(ex)));
        routes.add(new Route("GET", "/api/chat/rooms/([^/]+)/messages", (ex, m) -> chatMessages(ex, decode(m.group(1)))));
        routes.add(new Route("GET", "/api/chat/rooms/([^/]+)/pinned", (ex, m) -> pinnedMessage(ex, decode(m.group(1)))));
        routes.add(new Route("GET", "/api/polls", (ex, m) -> polls(ex)));
        routes.add(new Route("GET", "/api/polls/(\\d+)/answers/mine", (ex, m) -> myAnswer(ex, Integer.parseInt(m.group(1)))));
        routes.add(new Route("POST", "/api/polls/(\\d+)/answers", (ex, m) -> vote(ex, Integer.parseInt(m.group(1)))));
        routes.add(new Route("POST", "/api/contests/(\\d+)/entries", (ex, m) -> enterContest(ex, Integer.parseInt(m.group(1)))));
        routes.add(new Route("POST", "/api/users/register", (ex, m) -> register(ex)));
        routes.add(new Route("POST", "/api/auth/temp-password", (ex, m) -> sendCode(ex)));
        routes.add(new Route("POST", "/api/auth/temp-password/verify", (ex, m) -> signInWithCode(ex)));
        routes.add(new Route("POST", "/api/auth/facebook", (ex, m) -> signInWithFacebook(ex)));
        routes.add(new Route("POST", "/api/auth/logout", (ex, m) -> logout(ex)));
        // media and pages
        routes.add(new Route("GET", "/stream/([^/]+)\\.pls", (ex, m) -> playlist(ex, m.group(1), "pls")));
        routes.add(new Route("GET", "/stream/([^/]+)\\.m3u", (ex, m) -> playlist(ex, m.group(1), "m3u")));
        routes.add(new Route("GET", "/stream/([^/.]+)", (ex, m) -> liveStream(ex, m.group(1))));
        routes.add(new Route("GET", "/podcasts/([^/]+)/([^/]+)\\.xml", (ex, m) -> podcastFeed(ex, m.group(1), m.group(2))));
        routes.add(new Route("GET", "/podcasts/([^/]+)/([^/]+)/([^/]+)\\.wav", (ex, m) -> episodeAudio(ex, m.group(1), m.group(2), m.group(3))));
        routes.add(new Route("GET", "/images/([^/]+)\\.png", (ex, m) -> image(ex, m.group(1))));
        routes.add(new Route("GET", "/pages/([^/]+)/([^/]+)", (ex, m) -> page(ex, m.group(1), m.group(2))));
    }

    // ------------------------------------------------------------------ stations

    /**
     * One page of the stations of a group: query group, appId (single-station apps), country
     * (empty = all), offset and limit. meta carries page, pages, count and the next page's
     * offset as cursor.
     */
    private void getStations(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String group = q.get("group");
        String appId = q.get("appId");
        String country = q.getOrDefault("country", "");
        String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        int offset = intParam(q, "offset", 0);
        int limit = Math.max(1, intParam(q, "limit", 100));

        List<JsonObject> matching = new ArrayList<>();
        if (!emptyStations) {
            for (JsonObject station : stations()) {
                JsonObject attributes = station.getAsJsonObject("attributes");
                if (group != null && !group.isEmpty() && !group.equalsIgnoreCase(str(station, "group"))) continue;
                if (appId != null && !appId.isEmpty() && !appId.equals(str(station, "appId"))) continue;
                if (!country.isEmpty() && !country.equalsIgnoreCase(str(attributes, "country"))
                        && !country.equalsIgnoreCase(str(attributes, "stationCountry"))) continue;
                if (!search.isEmpty() && !(str(attributes, "stationName") + " " + str(attributes, "stationSchool"))
                        .toLowerCase(Locale.ROOT).contains(search)) continue;
                matching.add(station);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            page.add(renderStation(matching.get(i), base(ex)));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("count", matching.size());
        meta.addProperty("page", offset / limit + 1);
        meta.addProperty("pages", Math.max(1, (matching.size() + limit - 1) / limit));
        meta.addProperty("cursor", offset + limit);
        JsonObject body = new JsonObject();
        body.add("data", page);
        body.add("meta", meta);
        sendJson(ex, 200, body);
    }

    private JsonObject renderStation(JsonObject station, String base) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(station, "id"));
        out.addProperty("type", "users");
        JsonObject attributes = withBase(station.getAsJsonObject("attributes"), base).getAsJsonObject();
        attributes.addProperty("hasActivePoll", activePoll(station, "poll") != null);
        attributes.addProperty("hasActiveContest", activePoll(station, "contest") != null);
        attributes.addProperty("hasChatSticky", pinned.containsKey(str(attributes, "stationChatId")));
        out.add("attributes", attributes);
        return out;
    }

    private List<JsonObject> stations() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stations")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject station(String idOrAlias) {
        for (JsonObject station : stations()) {
            if (idOrAlias.equals(str(station, "id")) || idOrAlias.equalsIgnoreCase(str(station.getAsJsonObject("attributes"), "alias"))) {
                return station;
            }
        }
        throw new HttpError(404, "No station " + idOrAlias);
    }

    // ------------------------------------------------------------------ push, activation, follows

    private void registerPush(HttpExchange ex) throws IOException {
        JsonObject body = readJson(ex);
        String token = str(body, "token");
        String userId = str(body, "userId");
        if (token.isEmpty() || userId.isEmpty()) {
            throw new HttpError(422, "token and userId are required");
        }
        pushRegistrations.put(userId, body);
        sendJson(ex, 201, envelope(body));
    }

    private void refreshPushToken(HttpExchange ex, String username) throws IOException {
        String user = requireUser(ex);
        if (!user.replace('/', '_').equals(decode(username))) {
            throw new HttpError(403, "Token belongs to another user");
        }
        String token = str(readJson(ex), "token");
        pushTokens.put(user, token);
        JsonObject reply = new JsonObject();
        reply.addProperty("username", user);
        reply.addProperty("token", token);
        sendJson(ex, 200, envelope(reply));
    }

    private void activateUser(HttpExchange ex) throws IOException {
        String user = requireUser(ex);
        String room = str(readJson(ex), "roomId");
        if (room.isEmpty()) {
            throw new HttpError(422, "roomId is required");
        }
        activeUsers.computeIfAbsent(room, r -> ConcurrentHashMap.newKeySet()).add(user);
        sendJson(ex, 200, envelope(renderAccount(accounts.get(user))));
    }

    /** Followers are signed-in users, or devices (push token) when nobody is signed in. */
    private void follow(HttpExchange ex, String eventId, boolean add) throws IOException {
        if (eventById(eventId) == null) {
            throw new HttpError(404, "No event " + eventId);
        }
        String user = user(ex);
        String follower = user != null ? "user:" + user : "device:" + query(ex).getOrDefault("device", "");
        if (follower.equals("device:")) {
            throw new HttpError(422, "Sign in or give a device token");
        }
        Set<String> set = followers.computeIfAbsent(eventId, k -> ConcurrentHashMap.newKeySet());
        if (add) set.add(follower); else set.remove(follower);
        JsonObject reply = new JsonObject();
        reply.addProperty("eventId", eventId);
        reply.addProperty("following", add);
        reply.addProperty("followers", set.size());
        sendJson(ex, 200, envelope(reply));
    }

    private JsonObject eventById(String id) {
        for (JsonObject station : stations()) {
            for (JsonElement e : array(station, "events")) {
                if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ album art and music search

    /**
     * Body: stationId, songDetails ("Artist - Title") and itunes (search results as JSON, or
     * null). The art comes from the station's song list; failing that, from the first search
     * result's artwork. Reply: data.playing.albumArt (null when none was found).
     */
    private void albumArt(HttpExchange ex) throws IOException {
        JsonObject body = readJson(ex);
        String wanted = normalize(str(body, "songDetails"));
        String art = null;
        JsonObject song = null;
        for (JsonObject station : stations()) {
            if (!str(body, "stationId").isEmpty() && !str(body, "stationId").equals(str(station, "id"))) continue;
            for (JsonElement e : array(station, "playlist")) {
                JsonObject s = e.getAsJsonObject();
                if (normalize(str(s, "artist") + " - " + str(s, "title")).equals(wanted)) {
                    song = s;
                    art = str(s, "art").isEmpty() ? null : str(s, "art").replace("{base}", base(ex));
                }
            }
        }
        if (art == null && body.has("itunes") && !body.get("itunes").isJsonNull()) {
            JsonObject results = JsonParser.parseString(body.get("itunes").getAsString()).getAsJsonObject();
            for (JsonElement r : array(results, "results")) {
                String url = str(r.getAsJsonObject(), "artworkUrl100");
                if (!url.isEmpty()) {
                    art = url.replace("100x100", "600x600");
                    break;
                }
            }
        }
        JsonObject playing = new JsonObject();
        playing.addProperty("songDetails", str(body, "songDetails"));
        playing.addProperty("albumArt", art);
        if (song != null) {
            playing.addProperty("artist", str(song, "artist"));
            playing.addProperty("title", str(song, "title"));
        }
        JsonObject dataObj = new JsonObject();
        dataObj.add("playing", playing);
        JsonObject reply = new JsonObject();
        reply.add("data", dataObj);
        sendJson(ex, 200, reply);
    }

    /**
     * iTunes-style search over the data file's music catalogue: every word of term must occur in
     * the artist, track or album name. entity and media narrow by kind; limit caps the results.
     */
    private void searchMusic(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String[] words = normalize(q.getOrDefault("term", "")).split(" ");
        String entity = q.getOrDefault("entity", "song");
        int limit = intParam(q, "limit", 50);
        JsonArray results = new JsonArray();
        for (JsonElement e : data.has("catalog") ? data.getAsJsonArray("catalog") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (!entity.isEmpty() && !entity.equals(str(item, "kind"))) continue;
            String text = normalize(str(item, "artistName") + " " + str(item, "trackName") + " " + str(item, "collectionName"));
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) {
                if (!w.isEmpty() && !(" " + text + " ").contains(" " + w + " ")) all = false;
            }
            if (all && results.size() < limit) {
                results.add(withBase(item, base(ex)));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCount", results.size());
        reply.add("results", results);
        sendJson(ex, 200, reply);
    }

    private static String normalize(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    // ------------------------------------------------------------------ streams and playlists

    private void playlist(HttpExchange ex, String stationId, String kind) throws IOException {
        JsonObject station = station(stationId);
        String name = str(station.getAsJsonObject("attributes"), "stationName");
        String url = base(ex) + "/stream/" + str(station, "id");
        String body = kind.equals("pls")
                ? "[playlist]\nFile1=" + url + "\nTitle1=" + name + "\nLength1=-1\nNumberOfEntries=1\nVersion=2\n"
                : "#EXTM3U\n#EXTINF:-1," + name + "\n" + url + "\n";
        send(ex, 200, kind.equals("pls") ? "audio/x-scpls" : "audio/x-mpegurl", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The live stream: an endless WAV whose tone follows the song now on air (one frequency per
     * song, songs in turn by the wall clock). With "Icy-MetaData: 1" a StreamTitle block follows
     * every ICY_METAINT bytes of audio, served
     * from a plain socket the request is redirected to. Audio is sent in real time after a two-second lead.
     */
    private void liveStream(HttpExchange ex, String stationId) throws IOException {
        JsonObject station = station(stationId);
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        if (icy) {
            // The HTTP server writes header names capitalised ("Icy-metaint"); a JVM client's header
            // map is case-sensitive, and players look up "icy-metaint" as SHOUTcast servers send it.
            ex.getResponseHeaders().set("Location", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                    + ":" + icyStreams.getLocalPort() + "/stream/" + str(station, "id"));
            ex.sendResponseHeaders(302, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.getResponseHeaders().set("icy-name", str(station.getAsJsonObject("attributes"), "stationName"));
        ex.sendResponseHeaders(200, 0);
        streamAudio(ex.getResponseBody(), array(station, "playlist"), false);
    }

    private void acceptIcyStreams() {
        while (!icyStreams.isClosed()) {
            try {
                Socket client = icyStreams.accept();
                pool.execute(() -> icyStream(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A live stream with ICY metadata, its headers written as a SHOUTcast server does. */
    private void icyStream(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
            }
            String path = head.toString(StandardCharsets.ISO_8859_1).split(" ")[1];
            JsonObject station = station(path.substring(path.lastIndexOf('/') + 1));
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nCache-Control: no-cache\r\n"
                    + "icy-name: " + str(station.getAsJsonObject("attributes"), "stationName") + "\r\n"
                    + "icy-metaint: " + ICY_METAINT + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            streamAudio(out, array(station, "playlist"), true);
        } catch (IOException | RuntimeException e) {
            // listener gone, or server stopping
        }
    }

    private void streamAudio(OutputStream out, JsonArray playlist, boolean icy) throws IOException {
        long[] untilMeta = {ICY_METAINT};
        // an open-ended stream: the data size says about 18 hours
        writeIcy(out, wavHeader(0x7FFFFF00L), icy, untilMeta, playlist);
        long startMillis = System.currentTimeMillis() - 2000;
        long sample = 0;
        try {
            while (true) {
                long now = System.currentTimeMillis();
                long target = (now - startMillis) * RATE / 1000;
                if (target > sample) {
                    JsonObject song = songAt(playlist, now);
                    double frequency = song == null ? 440 : song.get("tone").getAsDouble();
                    byte[] pcm = new byte[(int) (target - sample) * 2];
                    for (int i = 0; i < pcm.length / 2; i++, sample++) {
                        short v = (short) (Math.sin(2 * Math.PI * frequency * sample / RATE) * 6000);
                        pcm[2 * i] = (byte) v;
                        pcm[2 * i + 1] = (byte) (v >> 8);
                    }
                    writeIcy(out, pcm, icy, untilMeta, playlist);
                    out.flush();
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // listener gone, or server stopping
        }
    }

    /** Writes audio, putting a metadata block after every ICY_METAINT audio bytes. */
    private void writeIcy(OutputStream out, byte[] audio, boolean icy, long[] untilMeta, JsonArray playlist) throws IOException {
        int pos = 0;
        while (pos < audio.length) {
            int n = icy ? (int) Math.min(audio.length - pos, untilMeta[0]) : audio.length - pos;
            out.write(audio, pos, n);
            pos += n;
            if (icy && (untilMeta[0] -= n) == 0) {
                JsonObject song = songAt(playlist, System.currentTimeMillis());
                String title = song == null ? "" : str(song, "artist") + " - " + str(song, "title");
                byte[] text = ("StreamTitle='" + title.replace("'", "`") + "';").getBytes(StandardCharsets.UTF_8);
                int blocks = (text.length + 15) / 16;
                byte[] meta = new byte[1 + blocks * 16];
                meta[0] = (byte) blocks;
                System.arraycopy(text, 0, meta, 1, text.length);
                out.write(meta);
                untilMeta[0] = ICY_METAINT;
            }
        }
    }

    /** The song on air at a time: the playlist repeats, each song lasting its "seconds". */
    private static JsonObject songAt(JsonArray playlist, long millis) {
        long cycle = 0;
        for (JsonElement e : playlist) cycle += e.getAsJsonObject().get("seconds").getAsLong();
        if (cycle == 0) return null;
        long t = (millis / 1000) % cycle;
        for (JsonElement e : playlist) {
            t -= e.getAsJsonObject().get("seconds").getAsLong();
            if (t < 0) return e.getAsJsonObject();
        }
        return null;
    }

    private static byte[] wavHeader(long dataBytes) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le32(b, dataBytes + 36);
        b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le32(b, 16);
        le16(b, 1);            // PCM
        le16(b, 1);            // mono
        le32(b, RATE);
        le32(b, RATE * 2L);    // byte rate
        le16(b, 2);            // block align
        le16(b, 16);           // bits per sample
        b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le32(b, dataBytes);
        return b.toByteArray();
    }

    private static void le32(ByteArrayOutputStream b, long v) {
        for (int i = 0; i < 4; i++) b.write((int) (v >> (8 * i)) & 0xFF);
    }

    private static void le16(ByteArrayOutputStream b, int v) {
        b.write(v & 0xFF);
        b.write((v >> 8) & 0xFF);
    }

    // ------------------------------------------------------------------ podcasts

    private JsonObject podcast(JsonObject station, String podcastId) {
        for (JsonElement e : array(station, "podcasts")) {
            if (podcastId.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        throw new HttpError(404, "No podcast " + podcastId);
    }

    /** RSS 2.0 with iTunes tags: the channel and one item per episode, each with its enclosure; duration and length in ms, as the app reads them. */
    private void podcastFeed(HttpExchange ex, String stationId, String podcastId) throws IOException {
        JsonObject station = station(stationId);
        JsonObject podcast = podcast(station, podcastId);
        String base = base(ex);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        xml.append("<title>").append(xmlText(str(podcast, "title"))).append("</title>\n");
        xml.append("<itunes:subtitle>").append(xmlText(str(podcast, "subtitle"))).append("</itunes:subtitle>\n");
        xml.append("<description>").append(xmlText(str(podcast, "description"))).append("</description>\n");
        xml.append("<link>").append(base).append("/pages/").append(str(station, "id")).append("/podcasts</link>\n");
        xml.append("<itunes:image href=\"").append(xmlText(str(podcast, "image").replace("{base}", base))).append("\"/>\n");
        for (JsonElement e : array(podcast, "episodes")) {
            JsonObject episode = e.getAsJsonObject();
            // RSS gives an enclosure's length as the file size in bytes, and itunes:duration is
            // seconds or h:mm:ss; here both carry milliseconds. A general podcast client therefore
            // reads other values than the app does.
            long millis = episode.get("seconds").getAsLong() * 1000;
            String url = base + "/podcasts/" + str(station, "id") + "/" + podcastId + "/" + str(episode, "id") + ".wav";
            xml.append("<item>\n<title>").append(xmlText(str(episode, "title"))).append("</title>\n");
            xml.append("<itunes:subtitle>").append(xmlText(str(episode, "subtitle"))).append("</itunes:subtitle>\n");
            xml.append("<description>").append(xmlText(str(episode, "description"))).append("</description>\n");
            xml.append("<pubDate>").append(xmlText(str(episode, "pubDate"))).append("</pubDate>\n");
            xml.append("<itunes:duration>").append(millis).append("</itunes:duration>\n");
            xml.append("<itunes:image href=\"").append(xmlText(str(podcast, "image").replace("{base}", base))).append("\"/>\n");
            xml.append("<guid>").append(url).append("</guid>\n");
            xml.append("<enclosure url=\"").append(url).append("\" length=\"").append(millis)
                    .append("\" type=\"audio/wav\"/>\n</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        send(ex, 200, "application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An episode: a WAV tone of the episode's length; byte ranges are honoured for seeking. */
    private void episodeAudio(HttpExchange ex, String stationId, String podcastId, String episodeId) throws IOException {
        JsonObject podcast = podcast(station(stationId), podcastId);
        JsonObject episode = null;
        for (JsonElement e : array(podcast, "episodes")) {
            if (episodeId.equals(str(e.getAsJsonObject(), "id"))) episode = e.getAsJsonObject();
        }
        if (episode == null) {
            throw new HttpError(404, "No episode " + episodeId);
        }
        long dataBytes = episode.get("seconds").getAsLong() * RATE * 2;
        long total = 44 + dataBytes;
        double frequency = episode.get("tone").getAsDouble();
        long from = 0;
        long to = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only "bytes=first-" and "bytes=first-last" are read. A suffix range such as "bytes=-500"
        // or a list of ranges does not match, so the whole file goes out with 200. HTTP lets a
        // server answer those with 206 and the last bytes or the listed parts.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            ex.sendResponseHeaders(206, to - from + 1);
        } else {
            ex.sendResponseHeaders(200, total);
        }
        OutputStream out = ex.getResponseBody();
        byte[] header = wavHeader(dataBytes);
        byte[] chunk = new byte[8192];
        for (long pos = from; pos <= to; ) {
            int n = (int) Math.min(chunk.length, to - pos + 1);
            for (int i = 0; i < n; i++) {
                long p = pos + i;
                if (p < 44) {
                    chunk[i] = header[(int) p];
                } else {
                    long s = (p - 44) / 2;
                    short v = (short) (Math.sin(2 * Math.PI * frequency * s / RATE) * 6000);
                    chunk[i] = (byte) (((p - 44) % 2 == 0) ? v : v >> 8);
                }
            }
            out.write(chunk, 0, n);
            pos += n;
        }
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ images and pages

    /** A PNG in the colour the data file gives the name ("images"), else one made from the name. */
    private void image(HttpExchange ex, String name) throws IOException {
        JsonObject colours = data.has("images") ? data.getAsJsonObject("images") : new JsonObject();
        Color colour = colours.has(name) ? Color.decode(colours.get(name).getAsString())
                : Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.6f, 0.8f);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 200, 200);
        g.setColor(colour.brighter());
        g.fillOval(40, 40, 120, 120);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** A station's web page from its "pages" (title and HTML body). */
    private void page(HttpExchange ex, String stationId, String name) throws IOException {
        JsonObject station = station(stationId);
        JsonObject pages = station.has("pages") ? station.getAsJsonObject("pages") : new JsonObject();
        if (!pages.has(name)) {
            throw new HttpError(404, "No page " + name);
        }
        JsonObject page = pages.getAsJsonObject(name);
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + xmlText(str(page, "title"))
                + "</title></head>\n<body><h1>" + xmlText(str(page, "title")) + "</h1>\n"
                + str(page, "body").replace("{base}", base(ex)) + "\n</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ stream reports, events, chat

    private void streamReport(HttpExchange ex, String alias) throws IOException {
        JsonObject station = station(decode(alias));
        JsonObject report = readJson(ex);
        report.addProperty("stationId", str(station, "id"));
        report.addProperty("receivedAt", java.time.Instant.now().toString());
        streamReports.add(report);
        sendJson(ex, 201, envelope(report));
    }

    /** The shows of a station (query "station", its id or alias), as the app's event list. */
    private void events(HttpExchange ex) throws IOException {
        JsonObject station = station(query(ex).getOrDefault("station", ""));
        JsonArray list = new JsonArray();
        for (JsonElement e : array(station, "events")) {
            JsonObject event = e.getAsJsonObject();
            JsonObject attributes = new JsonObject();
            attributes.addProperty("title", str(event, "title"));
            attributes.addProperty("description", str(event, "description"));
            attributes.add("tags", event.has("tags") ? event.get("tags") : new JsonArray());
            attributes.addProperty("owner", str(station, "id"));
            attributes.addProperty("start", str(event, "start"));
            attributes.addProperty("rrule", str(event, "rrule"));
            attributes.addProperty("duration", event.get("duration").getAsInt());
            attributes.addProperty("followers", getFollowers(str(event, "id")).size());
            JsonObject out = new JsonObject();
            out.addProperty("id", event.get("id").getAsInt());
            out.addProperty("type", "events");
            out.addProperty("owner", str(station.getAsJsonObject("attributes"), "username"));
            out.add("attributes", attributes);
            list.add(out);
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", str(station, "id"));
        body.add("data", list);
        body.add("meta", pagingMeta(list.size()));
        sendJson(ex, 200, body);
    }

    /** The room's messages, newest first: query limit (default 50). */
    private void chatMessages(HttpExchange ex, String roomId) throws IOException {
        int limit = intParam(query(ex), "limit", 50);
        List<JsonObject> all = new ArrayList<>(messages.getOrDefault(roomId, Collections.emptyList()));
        Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (JsonObject message : all.subList(0, Math.min(limit, all.size()))) list.add(message);
        JsonObject body = new JsonObject();
        body.addProperty("id", roomId);
        body.add("data", list);
        body.add("meta", pagingMeta(all.size()));
        sendJson(ex, 200, body);
    }

    /** The pinned message of a room as the app's pin model; data is null when none is pinned. */
    private void pinnedMessage(HttpExchange ex, String roomId) throws IOException {
        JsonObject message = pinned.get(roomId);
        JsonObject body = new JsonObject();
        body.addProperty("id", roomId);
        if (message != null) {
            JsonObject attributes = new JsonObject();
            attributes.add("message", message.get("attributes"));
            JsonObject pin = new JsonObject();
            pin.addProperty("id", str(message, "id"));
            pin.add("attributes", attributes);
            body.add("data", pin);
        } else {
            body.add("data", JsonNull.INSTANCE);
        }
        sendJson(ex, 200, body);
    }

    private static JsonObject pagingMeta(int count) {
        JsonObject meta = new JsonObject();
        meta.addProperty("count", count);
        meta.addProperty("page", 1);
        meta.addProperty("pages", 1);
        meta.addProperty("cursor", count);
        return meta;
    }

    // ------------------------------------------------------------------ polls and contests (REST)

    /**
     * A station's polls or contests (query station, type "poll" or "contest"): ended ones first,
     * running ones last; drafts (state 0) are left out. meta.answers holds the vote counts of the
     * current poll (the last one outside any contest) or of the contest's question.
     */
    private void polls(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        JsonObject station = station(q.getOrDefault("station", ""));
        String type = q.getOrDefault("type", "poll");
        String user = user(ex);
        List<JsonObject> shown = new ArrayList<>();
        for (int state : new int[]{2, 1}) {
            for (JsonElement e : array(station, "polls")) {
                JsonObject poll = e.getAsJsonObject();
                if (type.equals(str(poll, "type")) && pollStates.getOrDefault(poll.get("id").getAsInt(), 0) == state) shown.add(poll);
            }
        }
        JsonArray list = new JsonArray();
        JsonObject counted = null;
        for (JsonObject poll : shown) {
            list.add(renderPoll(poll, user));
            if (type.equals("contest") && poll.has("pollId")) counted = pollById(poll.get("pollId").getAsInt());
            if (type.equals("poll") && !poll.has("contestId")) counted = poll;
        }
        JsonObject body = new JsonObject();
        body.addProperty("id", str(station, "id") + ":" + type);
        body.add("data", list);
        body.add("meta", counts(counted, user));
        sendJson(ex, 200, body);
    }

    private void myAnswer(HttpExchange ex, int pollId) throws IOException {
        String user = requireUser(ex);
        sendJson(ex, 200, myAnswerBody(requirePoll(pollId), user));
    }

    /** Body {answerId}: the signed-in user's vote; a new vote replaces the old one. */
    private void vote(HttpExchange ex, int pollId) throws IOException {
        String user = requireUser(ex);
        JsonObject poll = requirePoll(pollId);
        int answerId = readJson(ex).get("answerId").getAsInt();
        if (answer(poll, answerId) == null) {
            throw new HttpError(422, "Answer " + answerId + " is not part of poll " + pollId);
        }
        if (pollStates.getOrDefault(pollId, 0) != 1) {
            throw new HttpError(409, "This poll is closed");
        }
        votes.computeIfAbsent(pollId, k -> new ConcurrentHashMap<>()).put(user, answerId);
        JsonObject broadcastBody = myAnswerBody(poll, null);
        JsonArray chosen = new JsonArray();
        chosen.add(renderAnswer(poll, answer(poll, answerId)));
        broadcastBody.add("data", chosen);
        broadcast(str(poll, "room"), "pollUserAnswer", broadcastBody);
        sendJson(ex, 200, myAnswerBody(poll, user));
    }

    private void enterContest(HttpExchange ex, int contestId) throws IOException {
        String user = requireUser(ex);
        JsonObject contest = requirePoll(contestId);
        if (!"contest".equals(str(contest, "type"))) {
            throw new HttpError(404, "No contest " + contestId);
        }
        if (pollStates.getOrDefault(contestId, 0) != 1) {
            throw new HttpError(409, "This contest is closed");
        }
        boolean added = entrants.computeIfAbsent(contestId, k -> ConcurrentHashMap.newKeySet()).add(user);
        JsonObject rendered = renderPoll(contest, user);
        broadcast(str(contest, "room"), "pollContestUpdated", envelope(rendered));
        sendJson(ex, added ? 201 : 200, envelope(rendered));
    }

    private JsonObject requirePoll(int id) {
        JsonObject poll = pollById(id);
        if (poll == null) {
            throw new HttpError(404, "No poll " + id);
        }
        return poll;
    }

    private static JsonObject answer(JsonObject poll, int answerId) {
        for (JsonElement e : array(poll, "answers")) {
            if (e.getAsJsonObject().get("id").getAsInt() == answerId) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject renderAnswer(JsonObject poll, JsonObject answer) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("title", str(answer, "title"));
        attributes.addProperty("pollId", poll.get("id").getAsInt());
        JsonObject out = new JsonObject();
        out.addProperty("id", answer.get("id").getAsInt());
        out.add("attributes", attributes);
        return out;
    }

    /** The user's chosen answer (data, empty when none) and the poll's counts (meta). */
    private JsonObject myAnswerBody(JsonObject poll, String user) {
        JsonArray chosen = new JsonArray();
        Integer answerId = user == null ? null : votes.getOrDefault(poll.get("id").getAsInt(), Collections.emptyMap()).get(user);
        if (answerId != null) chosen.add(renderAnswer(poll, answer(poll, answerId)));
        JsonObject body = new JsonObject();
        body.addProperty("id", str(poll, "id"));
        body.add("data", chosen);
        body.add("meta", counts(poll, user));
        return body;
    }

    /** meta.answers: per answer its votes (the data file's earlier votes plus those posted here). */
    private JsonObject counts(JsonObject poll, String user) {
        JsonArray answers = new JsonArray();
        if (poll != null) {
            Map<String, Integer> pollVotes = votes.getOrDefault(poll.get("id").getAsInt(), Collections.emptyMap());
            for (JsonElement e : array(poll, "answers")) {
                JsonObject answer = e.getAsJsonObject();
                int id = answer.get("id").getAsInt();
                int n = answer.has("votes") ? answer.get("votes").getAsInt() : 0;
                for (int v : pollVotes.values()) if (v == id) n++;
                JsonObject count = new JsonObject();
                count.addProperty("id", id);
                count.addProperty("votesCount", n);
                count.addProperty("userAnswered", user != null && Integer.valueOf(id).equals(pollVotes.get(user)));
                answers.add(count);
            }
        }
        JsonObject meta = new JsonObject();
        meta.add("answers", answers);
        return meta;
    }

    // ------------------------------------------------------------------ sign-in

    /** Body {data: {type, phone, attributes}}: a new account for the phone number, then its sign-in code. */
    private void register(HttpExchange ex) throws IOException {
        JsonObject data = readJson(ex).getAsJsonObject("data");
        String phone = str(data, "phone");
        if (phone.replaceAll("\\D", "").isEmpty()) {
            throw new HttpError(422, "A phone number is required");
        }
        if (accountByPhone(phone) != null) {
            throw new HttpError(409, "The number " + phone + " is already registered");
        }
        JsonObject account = data.has("attributes") ? data.getAsJsonObject("attributes").deepCopy() : new JsonObject();
        account.addProperty("id", String.valueOf(newId()));
        account.addProperty("username", "user" + phone.replaceAll("\\D", ""));
        account.addProperty("phone", phone);
        accounts.put(str(account, "username"), account);
        issueCode(ex, phone);
    }

    /** Body {phone}: sends a six-digit sign-in code to the account with that number. */
    private void sendCode(HttpExchange ex) throws IOException {
        String phone = str(readJson(ex), "phone");
        if (accountByPhone(phone) == null) {
            throw new HttpError(404, "No account uses the number " + phone);
        }
        issueCode(ex, phone);
    }

    private void issueCode(HttpExchange ex, String phone) throws IOException {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("StationServer: sign-in code for " + phone + " is " + code);
        JsonObject reply = new JsonObject();
        reply.addProperty("phone", phone);
        reply.addProperty("sent", true);
        sendJson(ex, 200, envelope(reply));
    }

    /** Body {phone, code}: the code sent last to the number signs its account in (once). */
    private void signInWithCode(HttpExchange ex) throws IOException {
        JsonObject body = readJson(ex);
        String phone = str(body, "phone");
        if (!codes.containsKey(phone) || !codes.get(phone).equals(str(body, "code"))) {
            throw new HttpError(401, "The code is not valid");
        }
        codes.remove(phone);
        sendJson(ex, 200, session(accountByPhone(phone)));
    }

    /**
     * Body {token, email, zipCode}: the account linked to the Facebook token, else the account
     * with that email, else a new account; a new link needs the email.
     */
    private void signInWithFacebook(HttpExchange ex) throws IOException {
        JsonObject body = readJson(ex);
        String token = str(body, "token");
        String email = str(body, "email");
        if (token.isEmpty()) {
            throw new HttpError(401, "A Facebook token is required");
        }
        JsonObject account = null;
        for (JsonObject a : accounts.values()) {
            if (token.equals(str(a, "facebookToken")) || (!email.isEmpty() && email.equalsIgnoreCase(str(a, "email")))) account = a;
        }
        if (account == null) {
            if (email.isEmpty()) {
                throw new HttpError(422, "An email is needed to create the account");
            }
            account = new JsonObject();
            account.addProperty("id", String.valueOf(newId()));
            account.addProperty("username", email.substring(0, Math.max(1, email.indexOf('@'))));
            account.addProperty("email", email);
            account.addProperty("zipcode", str(body, "zipCode"));
            accounts.put(str(account, "username"), account);
        }
        account.addProperty("facebookToken", token);
        sendJson(ex, 200, session(account));
    }

    private void logout(HttpExchange ex) throws IOException {
        requireUser(ex);
        sessions.remove(ex.getRequestHeaders().getFirst("Authorization").replaceFirst("^(JWT|Bearer) ", ""));
        send(ex, 204, "application/json", new byte[0]);
    }

    private JsonObject accountByPhone(String phone) {
        String digits = phone.replaceAll("\\D", "");
        for (JsonObject a : accounts.values()) {
            if (!digits.isEmpty() && str(a, "phone").replaceAll("\\D", "").equals(digits)) return a;
        }
        return null;
    }

    /** A new session for the account: the app's sign-in body, data = user and meta = token. */
    private JsonObject session(JsonObject account) {
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"sub\":\"" + str(account, "username") + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        // The third segment is random bytes, not a signature computed over the first two as a
        // signed JWT carries. The token is therefore accepted only by looking it up in sessions,
        // and it would fail any signature check.
        byte[] signature = new byte[24];
        random.nextBytes(signature);
        String jwt = "eyJhbGciOiJIUzI1NiJ9." + payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        sessions.put(jwt, str(account, "username"));
        JsonObject meta = new JsonObject();
        meta.addProperty("id", str(account, "id"));
        meta.addProperty("jwt", jwt);
        JsonObject body = new JsonObject();
        body.add("data", renderAccount(account));
        body.add("meta", meta);
        return body;
    }

    // ------------------------------------------------------------------ accounts

    /** The signed-in user named by "Authorization: JWT <token>", or null. */
    private String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) return null;
        return sessions.get(auth.replaceFirst("^(JWT|Bearer) ", ""));
    }

    private String requireUser(HttpExchange ex) {
        String user = user(ex);
        if (user == null) {
            throw new HttpError(401, "A valid token is required");
        }
        return user;
    }

    private JsonObject renderAccount(JsonObject account) {
        JsonObject out = new JsonObject();
        out.addProperty("id", str(account, "id"));
        out.addProperty("type", "users");
        JsonObject attributes = withBase(account, getBaseUrl().replaceAll("/$", ""));
        attributes.remove("id");
        attributes.remove("facebookToken");
        out.add("attributes", attributes);
        return out;
    }

    // ------------------------------------------------------------------ chat and polls

    private void defineSocketEvents() {
        // A token that names no session (e.g. from before a restart) is refused with the
        // connect error a socket.io server sends ({"message": "Authentication failed"}); guests
        // (no token) may listen. netty-socketio checks only CONNECT auth payloads, which the app
        // does not send, so the refusal is sent here, right after the connect.
        io.addConnectListener(client -> {
            if (!tokenValid(client)) {
                ClientHead head = ((NamespaceClient) client).getBaseClient();
                Packet refusal = new Packet(PacketType.MESSAGE, head.getEngineIOVersion());
                refusal.setSubType(PacketType.ERROR);
                refusal.setNsp(client.getNamespace().getName());
                refusal.setData(Map.of("message", "Authentication failed"));
                head.send(refusal);
            }
        });
        io.addEventListener("chat.rooms.join", Map.class, (client, payload, ack) -> {
            String room = String.valueOf(payload.get("id"));
            if (!tokenValid(client)) {
                if (ack.isAckRequested()) ack.sendAckData(Map.of("status", "error", "message", "Authentication failed"));
                return;
            }
            client.joinRoom(room);
            String user = socketUser(client);
            if (user != null) activeUsers.computeIfAbsent(room, r -> ConcurrentHashMap.newKeySet()).add(user);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("roomId", room);
            reply.put("listeners", client.getNamespace().getRoomOperations(room).getClients().size());
            if (ack.isAckRequested()) ack.sendAckData(reply);
        });
        io.addEventListener("chat.messages.send", Map.class, (client, payload, ack) -> {
            String user = socketUser(client);
            String room = String.valueOf(payload.get("roomId"));
            Map<String, Object> reply = new LinkedHashMap<>();
            if (user == null) {
                reply.put("status", "error");
                reply.put("message", "Sign in to chat");
            } else {
                @SuppressWarnings("unchecked")
                Map<String, Object> message = (Map<String, Object>) payload.get("message");
                Object text = message == null ? null : message.get("text");
                Object media = message == null ? null : message.get("media");
                JsonObject account = accounts.get(user);
                String name = (str(account, "firstName") + " " + str(account, "lastName")).trim();
                JsonObject sent = newMessage(room, name.isEmpty() ? user : name, text == null ? "" : text.toString(),
                        media == null ? null : media.toString());
                sent.getAsJsonObject("attributes").getAsJsonObject("user").addProperty("id", str(account, "id"));
                io.getRoomOperations(room).sendEvent("messages.send." + room, toPlain(envelope(sent)));
                reply.put("status", "success");
                reply.put("data", toPlain(sent));
            }
            if (ack.isAckRequested()) ack.sendAckData(reply);
        });
    }

    private boolean tokenValid(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        return token == null || token.isEmpty() || sessions.containsKey(token);
    }

    private String socketUser(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        return token == null ? null : sessions.get(token);
    }

    private synchronized int newId() {
        return ++nextId;
    }

    /** A chat message; the text is sanitized by masking the data file's "profanity" words. */
    private JsonObject newMessage(String roomId, String userName, String text, String media) {
        String sanitized = text;
        for (JsonElement w : data.has("profanity") ? data.getAsJsonArray("profanity") : new JsonArray()) {
            String word = w.getAsString();
            sanitized = sanitized.replaceAll("(?i)\\b" + Pattern.quote(word) + "\\b", "*".repeat(word.length()));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", "");
        user.addProperty("name", userName);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("roomId", roomId);
        attributes.addProperty("text", text);
        attributes.addProperty("sanitizedText", sanitized);
        attributes.addProperty("media", media == null ? "" : media);
        attributes.addProperty("createdAt", java.time.Instant.now().toString());
        attributes.add("user", user);
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(newId()));
        message.addProperty("type", media == null ? "text" : "audio");
        message.add("attributes", attributes);
        messages.computeIfAbsent(roomId, r -> new CopyOnWriteArrayList<>()).add(message);
        return message;
    }

    private void broadcast(String room, String event, JsonObject payload) {
        io.getRoomOperations(room).sendEvent("broadcast." + event + "." + room, toPlain(payload));
    }

    /** Polls and contests of all stations, each tagged with its station's chat room. */
    private void loadPolls() {
        for (JsonObject station : stations()) {
            for (JsonElement e : array(station, "polls")) {
                JsonObject poll = e.getAsJsonObject();
                poll.addProperty("room", str(station.getAsJsonObject("attributes"), "stationChatId"));
                poll.addProperty("stationId", str(station, "id"));
                pollStates.put(poll.get("id").getAsInt(), poll.get("state").getAsInt());
            }
        }
    }

    private JsonObject pollById(int id) {
        for (JsonObject station : stations()) {
            for (JsonElement e : array(station, "polls")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject activePoll(JsonObject station, String type) {
        for (JsonElement e : array(station, "polls")) {
            JsonObject poll = e.getAsJsonObject();
            if (type.equals(str(poll, "type")) && pollStates.getOrDefault(poll.get("id").getAsInt(), 0) == 1) return poll;
        }
        return null;
    }

    /**
     * A poll or contest as the app's poll model. A poll carries its answers; a contest carries its
     * question poll (relations.poll) and the usernames of its entrants (relations.users).
     */
    private JsonObject renderPoll(JsonObject poll, String user) {
        int id = poll.get("id").getAsInt();
        boolean contest = "contest".equals(str(poll, "type"));
        JsonObject attributes = new JsonObject();
        for (String key : new String[]{"title", "description", "image", "prize"}) {
            attributes.addProperty(key, str(poll, key).replace("{base}", getBaseUrl().replaceAll("/$", "")));
        }
        attributes.addProperty("state", pollStates.getOrDefault(id, 0));
        attributes.addProperty("hasQuestions", contest ? poll.has("pollId") : array(poll, "answers").size() > 0);
        if (poll.has("contestId")) attributes.addProperty("contestId", poll.get("contestId").getAsInt());
        JsonObject rules = new JsonObject();
        rules.addProperty("rules", str(poll, "rules"));
        attributes.add("meta", rules);
        JsonObject relations = new JsonObject();
        if (contest) {
            if (poll.has("pollId")) relations.add("poll", envelope(renderPoll(pollById(poll.get("pollId").getAsInt()), user)));
            JsonArray users = new JsonArray();
            for (String entrant : entrants.getOrDefault(id, Collections.emptySet())) users.add(entrant);
            relations.add("users", envelope(users));
        } else {
            JsonArray answers = new JsonArray();
            for (JsonElement e : array(poll, "answers")) answers.add(renderAnswer(poll, e.getAsJsonObject()));
            relations.add("answers", envelope(answers));
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("type", str(poll, "type"));
        out.add("attributes", attributes);
        out.add("relations", relations);
        return out;
    }

    // ------------------------------------------------------------------ helpers

    /** "http://host:port" as the client addressed this server. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : InetAddress.getLoopbackAddress().getHostAddress() + ":" + getHttpPort());
    }

    /** A copy with every "{base}" in its strings replaced by this server's address. */
    private static JsonElement withBase(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), withBase(entry.getValue(), base));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(withBase(item, base));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new com.google.gson.JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        return e;
    }

    private static JsonObject withBase(JsonObject o, String base) {
        return withBase((JsonElement) o, base).getAsJsonObject();
    }

    private static JsonObject envelope(JsonElement dataElement) {
        JsonObject o = new JsonObject();
        o.add("data", dataElement);
        return o;
    }

    private static JsonObject errorBody(int status, String title, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("title", title);
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return o;
    }

    /** Gson tree to plain maps and lists, which netty-socketio sends as JSON objects. */
    private static Object toPlain(JsonElement e) {
        return GSON.fromJson(e, new TypeToken<Object>() { }.getType());
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault(key, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(decode(pair), "");
            else q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static JsonObject readJson(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.isBlank()) return new JsonObject();
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "Body is not a JSON object");
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
