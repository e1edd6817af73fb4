// The stub server standing in for the app's server (see README): one process on 127.0.0.1 with TLS,
// carrying on one port
//  - the REST endpoints, POST /liveserver/<path> with JSON (Api; "//" counts as "/"),
//  - the WebSocket at /ws (Hub: "Register" messages join a channel, others are relayed to it),
//  - the OpenWeatherMap stand-in, GET /data/2.5/weather?lat=&lon=&appid= (any host name),
//  - generated pictures, GET /images/<name>.png.
// Usage: java -jar stub-server.jar [--host 127.0.0.1] [--port 443] [--keystore target/stub/server.p12]
//        [--password changeit] [--seed stubs/server/seed.json]
// (or the system properties stub.port, stub.keystore, stub.password, stub.seed).
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class StubServer {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        int port = Integer.parseInt(option(opt, "port", "443"));
        String keystore = option(opt, "keystore", "target/stub/server.p12");
        String password = option(opt, "password", "changeit");
        String host = option(opt, "host", "127.0.0.1");   // a loopback address

        Api api = new Api();
        api.seed(Api.JSON.readTree(seed(option(opt, "seed", "stubs/server/seed.json"))));
        Hub hub = new Hub();

        Server server = new Server();
        HttpConfiguration http = new HttpConfiguration();
        http.setUriCompliance(UriCompliance.LEGACY);       // BaseConn's "/liveserver//method"
        http.setSendServerVersion(false);
        http.addCustomizer(new SecureRequestCustomizer(false)); // any Host name, whatever the SNI
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(keystore);
        ssl.setKeyStorePassword(password);
        ssl.setKeyStoreType("PKCS12");
        ServerConnector connector = new ServerConnector(server,
                new SslConnectionFactory(ssl, HttpVersion.HTTP_1_1.asString()), new HttpConnectionFactory(http));
        connector.setHost(host);
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler ws = new ServletContextHandler();
        ws.setContextPath("/");
        JettyWebSocketServletContainerInitializer.configure(ws, (context, container) -> {
            container.setIdleTimeout(Duration.ofHours(12));
            container.setMaxTextMessageSize(16 * 1024 * 1024);
            container.addMapping("/ws", (req, res) -> hub.new Socket());
        });
        server.setHandler(new HandlerList(new Http(api, hub), ws));
        try {
            server.start();
        } catch (Exception e) {
            // Jetty's threads would keep the process alive after a failed start (bad keystore, port taken).
            System.err.println("stub server: cannot start: " + e);
            server.stop();
            System.exit(1);
        }
        System.out.println("stub server ready on " + host + ":" + port);
        System.out.flush();
        server.join();
    }

    private static String option(Map<String, String> opt, String name, String dflt) {
        return opt.getOrDefault(name, System.getProperty("stub." + name, dflt));
    }

    /** The seed file, or the copy inside the jar when the file is not there. */
    private static InputStream seed(String path) throws IOException {
        if (Files.isRegularFile(Path.of(path))) return Files.newInputStream(Path.of(path));
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("no seed file " + path);
        return in;
    }

    /** Everything but /ws: REST, weather, images; anything else is a JSON 404. */
    static final class Http extends AbstractHandler {
        private final Api api;
        private final Hub hub;

        Http(Api api, Hub hub) { this.api = api; this.hub = hub; }

        @Override
        public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws IOException {
            String path = req.getRequestURI().replaceAll("/{2,}", "/");
            if (path.equals("/ws")) return; // left to the websocket context
            base.setHandled(true);
            String method = req.getMethod();
            try {
                if (method.equals("POST") && path.equals("/liveserver/noReasonPhrase")) {
                    base.getResponse().setStatusWithReason(503, ""); // a status line with no reason phrase, as over HTTP/2
                } else if (method.equals("POST") && path.startsWith("/liveserver/")) {
                    rest(path.substring("/liveserver/".length()).replaceAll("/$", ""), req, res);
                } else if (method.equals("GET") && path.equals("/data/2.5/weather")) {
                    // The appid parameter is never read, so any key or none gets weather here,
                    // unlike OpenWeatherMap, which answers 401 when the key is missing or invalid.
                    send(res, 200, weather(req.getParameter("lat"), req.getParameter("lon")).toString());
                } else if (method.equals("GET") && path.matches("/images/.+\\.png")) {
                    res.setContentType("image/png");
                    res.getOutputStream().write(png(path));
                } else {
                    throw new Api.Fail(404, "nothing at " + method + " " + path);
                }
            } catch (Api.Fail f) {
                send(res, f.status, error(f.status, f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(res, 500, error(500, String.valueOf(e)));
            }
            System.err.println("stub server: " + method + " " + path + " -> " + res.getStatus() + (req.getHeader("Cookie") == null ? "" : " cookie " + req.getHeader("Cookie")));
        }

        private void rest(String name, HttpServletRequest req, HttpServletResponse res) throws IOException {
            JsonNode body;
            try {
                body = Api.JSON.readTree(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            } catch (JsonProcessingException e) {
                throw new Api.Fail(400, "bad JSON: " + e.getOriginalMessage());
            }
            String answer;
            List<Api.Push> pushes;
            synchronized (api) {
                answer = Api.JSON.writeValueAsString(api.call(name, body));
                pushes = api.drainPushes();
            }
            send(res, 200, answer);
            for (Api.Push p : pushes) hub.send(p.channel(), p.message(), null);
        }

        private static void send(HttpServletResponse res, int status, String json) throws IOException {
            res.setStatus(status);
            res.setContentType("application/json;charset=utf-8");
            res.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }

        private static String error(int status, String message) {
            return Api.JSON.createObjectNode().put("status", status).put("error", message).toString();
        }
    }

    /**
     * An OpenWeatherMap-shaped current weather computed from the coordinates: the same place always
     * gives the same weather. Temperatures in Kelvin, wind in m/s, as OpenWeatherMap's default units.
     */
    static JsonNode weather(String latText, String lonText) {
        double lat, lon;
        try {
            lat = Double.parseDouble(latText);
            lon = Double.parseDouble(lonText);
        } catch (RuntimeException e) {
            // Bad or missing coordinates get this server's {"status","error"} body, not
            // OpenWeatherMap's error shape with "cod" and "message".
            throw new Api.Fail(400, "lat and lon are required numbers");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new Api.Fail(400, "lat or lon out of range");
        // Conditions come from a hash of the coordinates rounded to thousandths of a degree, not
        // from observations, so a place's weather never changes between calls; OpenWeatherMap
        // reports the weather at that moment.
        long h = Math.floorMod((Math.round(lat * 1000) * 31 + Math.round(lon * 1000)) * 2654435761L, 1_000_003L);
        int humidity = (int) (40 + h % 56);
        var w = Api.JSON.createObjectNode();
        w.putObject("coord").put("lon", lon).put("lat", lat);
        // Only "Clouds" or "Clear" is ever reported, with no condition id or icon, while
        // OpenWeatherMap's weather entries carry id, main, description and icon.
        w.putArray("weather").addObject().put("main", humidity > 80 ? "Clouds" : "Clear")
                .put("description", humidity > 80 ? "overcast clouds" : "clear sky");
        // The main object has only temp, pressure and humidity, and the response has no sys,
        // clouds, visibility, dt, timezone or id fields that OpenWeatherMap also returns.
        w.putObject("main").put("temp", Math.round((273.15 + 30 - Math.abs(lat) * 0.4 + h % 60 / 10.0) * 100) / 100.0)
                .put("pressure", (int) (990 + h % 40)).put("humidity", humidity);
        w.putObject("wind").put("speed", h % 150 / 10.0).put("deg", (int) (h * 7 % 360));
        // The name is the coordinates as sent, whereas OpenWeatherMap gives the name of a nearby
        // place.
        w.put("name", latText.trim() + "," + lonText.trim());
        w.put("cod", 200);
        return w;
    }

    /** A small PNG picture: a disc whose colour comes from the image's name. */
    static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xFF000000 | (path.hashCode() & 0xFFFFFF), true));
        g.fillOval(2, 2, 28, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The websocket channels: which sockets registered under which channel name. */
    static final class Hub {
        private final Map<String, Set<Session>> channels = new HashMap<>();

        synchronized void register(String channel, Session s) {
            channels.computeIfAbsent(channel, c -> new LinkedHashSet<>()).add(s);
        }

        synchronized void unregister(Session s) {
            channels.values().forEach(set -> set.remove(s));
            channels.values().removeIf(Set::isEmpty);
        }

        /** Sends message to every open socket of channel but except. */
        void send(String channel, String message, Session except) {
            List<Session> to;
            synchronized (this) { to = new ArrayList<>(channels.getOrDefault(channel, Set.of())); }
            for (Session s : to) {
                if (s == except || !s.isOpen()) continue;
                synchronized (s) {
                    try {
                        s.getRemote().sendString(message);
                    } catch (IOException e) {
                        System.err.println("stub server: websocket send failed: " + e);
                    }
                }
            }
        }

        /** One client socket: {"command","type","value","key"} messages. */
        final class Socket extends WebSocketAdapter {
            @Override
            public void onWebSocketText(String message) {
                try {
                    JsonNode m = Api.JSON.readTree(message);
                    String channel = m.path("command").asText("");
                    if ("Register".equalsIgnoreCase(m.path("type").asText(""))) register(channel, getSession());
                    else send(channel, message, getSession());
                } catch (IOException e) {
                    System.err.println("stub server: ignored a websocket message that is not JSON");
                }
            }

            @Override
            public void onWebSocketClose(int status, String reason) {
                unregister(getSession());
                super.onWebSocketClose(status, reason);
            }
        }
    }
}
