package com.alvivik.beatcreate.sockets;

import android.util.Log;

import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.listeners.WebSocketRaceHandler;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.Results;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.LatLng;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * WebSocket connection to the server's channel wsCommand. Every message is one JSON object
 * {"command", "type", "value", "key"} whose value is the JSON text of the payload. Received
 * "CourseMarker", "CourseCreated" and "ResultUpdate" messages go to the WebSocketRaceHandler on
 * the socket's thread, not the main thread.
 */
public class WebSocketClient {
    private static final String TAG = "WebSocketClient";

    private final String wsCommand;
    private final boolean register;
    private final ObjectMapper mapper;
    private final org.java_websocket.client.WebSocketClient socket;

    /**
     * Messages given to sendMsg before the socket opened; they are sent, in order, in onOpen.
     * Guarded by itself, as are open and closed.
     */
    private final List<String> pending = new ArrayList<>();
    private boolean open = false;
    private boolean closed = false;

    private volatile WebSocketRaceHandler handler;

    /**
     * Nothing connects until connect(). When register is true, the socket registers on the
     * wsCommand channel as soon as it opens, so it receives that channel's messages.
     */
    public WebSocketClient(URI uri, String wsCommand, boolean register) {
        this.wsCommand = wsCommand;
        this.register = register;
        this.mapper = new ObjectMapper();
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        this.socket = new org.java_websocket.client.WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                handleOpen();
            }

            @Override
            public void onMessage(String message) {
                handleMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                handleClose(code, reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "WebSocket error on " + WebSocketClient.this.wsCommand, ex);
            }
        };

        // TLS for wss with the default SSL context, i.e. the JVM's trust store.
        if ("wss".equalsIgnoreCase(uri.getScheme())) {
            socket.setSocketFactory(SSLSocketFactory.getDefault());
        }
    }

    public void addWebSocketRaceHandler(WebSocketRaceHandler handler) {
        this.handler = handler;
    }

    /**
     * Opens the connection on the library's own thread; it returns at once. A client connects
     * only once.
     */
    public void connect() {
        socket.connect();
    }

    /**
     * The library ignores a close before its connection is made, so a socket closed while still
     * connecting is closed as soon as it opens.
     */
    public void close() {
        synchronized (pending) {
            closed = true;
        }
        socket.close();
    }

    /**
     * Sends {"command": command, "type": type, "value": value, "key": key}. Before the socket has
     * opened, the message is queued and sent on open; once the socket is closing or closed it is
     * dropped with a log line.
     */
    public void sendMsg(String command, String type, String value, String key) {
        ObjectNode node = mapper.createObjectNode();
        node.put("command", command);
        node.put("type", type);
        node.put("value", value);
        node.put("key", key);
        String text = node.toString();

        synchronized (pending) {
            if (open) {
                try {
                    socket.send(text);
                } catch (WebsocketNotConnectedException e) {
                    Log.w(TAG, "Socket closed; " + type + " message dropped");
                }
            } else if (socket.isClosing() || socket.isClosed()) {
                Log.w(TAG, "Socket closed; " + type + " message dropped");
            } else {
                pending.add(text);
            }
        }
    }

    private void handleOpen() {
        synchronized (pending) {
            if (closed) {
                socket.close();
                return;
            }
            if (register) {
                ObjectNode node = mapper.createObjectNode();
                node.put("command", wsCommand);
                node.put("type", "Register");
                socket.send(node.toString());
            }
            for (String text : pending) {
                socket.send(text);
            }
            pending.clear();
            open = true;
        }
    }

    private void handleClose(int code, String reason) {
        synchronized (pending) {
            open = false;
            pending.clear();
        }
        Log.i(TAG, "WebSocket closed (" + code + "): " + reason);
        WebSocketRaceHandler h = handler;
        if (h != null) {
            h.onConnectionGone();
        }
    }

    /**
     * Parses one message and passes its payload to the handler by type. Other types, and
     * messages that cannot be read, are logged and ignored.
     */
    private void handleMessage(String message) {
        String type;
        Object payload;
        try {
            JsonNode root = mapper.readTree(message);
            type = root.path("type").asText("");
            JsonNode valueNode = root.path("value");
            // The value is the payload's JSON text; an embedded object is accepted as well.
            String value = valueNode.isTextual() ? valueNode.asText() : valueNode.toString();

            if ("CourseMarker".equals(type)) {
                MapMarker mapMarker = mapper.readValue(value, MapMarker.class);
                // position is not part of the JSON; rebuild it from tempPosition.
                if (mapMarker.getTempPosition() != null) {
                    mapMarker.setPosition(new LatLng(mapMarker.getTempPosition().getLatitude(),
                            mapMarker.getTempPosition().getLongitude()));
                }
                payload = mapMarker;
            } else if ("CourseCreated".equals(type)) {
                payload = mapper.readValue(value, CourseDef.class);
            } else if ("ResultUpdate".equals(type)) {
                payload = mapper.readValue(value, Results.class);
            } else {
                Log.d(TAG, "Ignored message of type " + type);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Unreadable WebSocket message: " + message, e);
            return;
        }

        WebSocketRaceHandler h = handler;
        if (h == null) {
            return;
        }
        // A failing handler is logged here, so it does not close the connection.
        try {
            if (payload instanceof MapMarker) {
                h.onMapMarkerUpdateReceived((MapMarker) payload);
            } else if (payload instanceof CourseDef) {
                h.onCourseCreateReceived((CourseDef) payload);
            } else {
                h.onResultUpdateReceived((Results) payload);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Handler failed on " + type + " message", e);
        }
    }
}
