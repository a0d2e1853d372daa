/*
 * Stand-in for the Parse server (parse.server.example), a sign-in service that is not rebuilt
 * here: a plain HTTP server on 127.0.0.1 answering the REST calls the Parse Android SDK makes for
 * sign up, log in, log out, password reset, and fetching and saving the current user. Users live
 * in memory; it checks a taken username, a wrong password, an unknown email and the session token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ParseServer {
    private static final String PATH = "/parse/";

    private final HttpServer mServer;
    private final Map<String, JsonObject> mUsers = new HashMap<String, JsonObject>();
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, String> mSessions = new HashMap<String, String>();

    /** An answer other than 200: the HTTP status and Parse's error code and message. */
    private static class ParseError extends Exception {
        final int status;
        final int code;

        ParseError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public ParseServer() throws IOException {
        // This stub needs no X-Parse-Application-Id or key headers on a request, unlike Parse
        // Server, which refuses a request without its application id.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                JsonObject params = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                String method = params.has("_method") ? params.remove("_method").getAsString() : exchange.getRequestMethod();
                // the SDK names the users both users/ and classes/_User/
                String path = exchange.getRequestURI().getPath().substring(PATH.length()).replaceFirst("^classes/_User", "users");
                int status = 200;
                JsonObject answer;
                try {
                    synchronized (ParseServer.this) {
                        answer = answer(method, path, params, exchange.getRequestHeaders().getFirst("X-Parse-Session-Token"));
                    }
                    if (path.equals("users") && method.equals("POST")) {
                        status = 201;
                    }
                } catch (ParseError e) {
                    status = e.status;
                    answer = new JsonObject();
                    answer.addProperty("code", e.code);
                    answer.addProperty("error", e.getMessage());
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A copy of the user's fields as stored, null for an unknown user. */
    public synchronized JsonObject getUser(String username) {
        JsonObject user = find("username", username);
        return user == null ? null : user.deepCopy();
    }

    private JsonObject answer(String method, String path, JsonObject params, String token) throws ParseError {
        if (path.equals("users") && method.equals("POST")) {
            return signUp(params);
        } else if (path.equals("login")) {
            JsonObject user = find("username", string(params, "username"));
            if (user == null || !mPasswords.get(user.get("objectId").getAsString()).equals(string(params, "password"))) {
                throw new ParseError(404, 101, "Invalid username/password.");
            }
            return withSession(user);
        } else if (path.equals("logout")) {
            mSessions.remove(token);
            return new JsonObject();
        } else if (path.equals("requestPasswordReset")) {
            // This stub only checks that the email is known and sends no mail, whereas Parse
            // Server mails a reset link through its configured email adapter.
            if (find("email", string(params, "email")) == null) {
                throw new ParseError(400, 205, "No user found with email " + string(params, "email") + ".");
            }
            return new JsonObject();
        } else if (path.startsWith("users/")) {
            String id = mSessions.get(token);
            // Here, a session can fetch or save only its own user; Parse Server also answers reads
            // of other users that their ACLs allow.
            if (id == null || !(path.equals("users/me") || path.equals("users/" + id))) {
                throw new ParseError(400, 209, "Invalid session token");
            }
            JsonObject user = mUsers.get(id);
            if (method.equals("PUT")) {
                return update(user, params);
            }
            JsonObject current = user.deepCopy();
            current.addProperty("sessionToken", token);
            return current;
        }
        throw new ParseError(404, 119, "unsupported: " + method + " " + path);
    }

    private JsonObject signUp(JsonObject params) throws ParseError {
        // This stub does not check for a missing username or password or a malformed email, which
        // Parse Server rejects with codes 200, 201 and 125.
        if (find("username", string(params, "username")) != null) {
            throw new ParseError(400, 202, "Account already exists for this username.");
        }
        if (params.has("email") && find("email", string(params, "email")) != null) {
            throw new ParseError(400, 203, "Account already exists for this email address.");
        }
        String id = UUID.randomUUID().toString().substring(0, 10);
        mPasswords.put(id, string(params, "password"));
        params.remove("password");
        JsonObject user = params.deepCopy();
        user.addProperty("objectId", id);
        user.addProperty("createdAt", now());
        user.addProperty("updatedAt", now());
        mUsers.put(id, user);

        JsonObject created = withSession(user);
        JsonObject answer = new JsonObject();
        for (String key : new String[] { "objectId", "createdAt", "sessionToken" }) {
            answer.add(key, created.get(key));
        }
        return answer;
    }

    // applies the fields and the AddUnique / Remove operations the SDK sends for a save
    private JsonObject update(JsonObject user, JsonObject params) {
        for (Map.Entry<String, JsonElement> field : params.entrySet()) {
            JsonElement value = field.getValue();
            // Any operation other than Delete is treated as an array Add, AddUnique or Remove
            // here; Parse Server also applies Increment and relation operations.
            String op = value.isJsonObject() && value.getAsJsonObject().has("__op") ? value.getAsJsonObject().get("__op").getAsString() : null;
            if (op == null) {
                user.add(field.getKey(), value);
            } else if (op.equals("Delete")) {
                user.remove(field.getKey());
            } else {
                JsonArray list = user.has(field.getKey()) ? user.getAsJsonArray(field.getKey()) : new JsonArray();
                for (JsonElement object : value.getAsJsonObject().getAsJsonArray("objects")) {
                    if (op.equals("Remove")) {
                        while (list.remove(object)) {
                        }
                    } else if (op.equals("Add") || !list.contains(object)) {
                        list.add(object);
                    }
                }
                user.add(field.getKey(), list);
            }
        }
        user.addProperty("updatedAt", now());
        JsonObject answer = new JsonObject();
        answer.add("updatedAt", user.get("updatedAt"));
        return answer;
    }

    private JsonObject withSession(JsonObject user) {
        String token = "r:" + UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, user.get("objectId").getAsString());
        JsonObject answer = user.deepCopy();
        answer.addProperty("sessionToken", token);
        return answer;
    }

    private JsonObject find(String field, String value) {
        for (JsonObject user : mUsers.values()) {
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static String string(JsonObject params, String key) {
        return params.has(key) ? params.get(key).getAsString() : "";
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
