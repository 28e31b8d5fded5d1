/*
 * Stand-in for the WeChat server (official and enterprise accounts), which cannot be reached from here.
 * A plain JDK HTTP server with the four calls the framework makes (core/weixin): a token GET and a
 * message POST for each account type. It keeps the messages it accepted so a run can read them back.
 */
package standin.weixin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves one account (app id and secret) on localhost:
 * <ul>
 * <li>GET /cgi-bin/token?grant_type=client_credential&amp;appid=..&amp;secret=.. (official account) and
 * GET /cgi-bin/gettoken?corpid=..&amp;corpsecret=.. (enterprise account): a new live token,
 * {"errcode":0,"errmsg":"ok","access_token":"..","expires_in":7200}; other credentials get
 * {"errcode":40013,"errmsg":"invalid appid"}.</li>
 * <li>POST /cgi-bin/message/custom/send?access_token=.. (official) and
 * POST /cgi-bin/message/send?access_token=.. (enterprise): with a live token the JSON body is kept
 * and the answer is {"errcode":0,"errmsg":"ok"}; otherwise {"errcode":40014,"errmsg":"invalid access_token"}.</li>
 * <li>GET /received: the kept bodies, oldest first, as a JSON array.</li>
 * </ul>
 * Start: {@code java -cp target/classes standin.weixin.WeixinStandInServer [port] [appid] [secret]}
 * (defaults 18439, wxstandin, wxsecret: the values of weixinconfig.properties).
 */
public class WeixinStandInServer {

    private final String appid;
    private final String secret;
    private final HttpServer server;
    private final Set<String> liveTokens = new HashSet<>();
    private final List<String> received = new ArrayList<>();

    public WeixinStandInServer(int port, String appid, String secret) throws IOException {
        this.appid = appid;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cgi-bin/token", x -> token(x, "appid", "secret"));
        server.createContext("/cgi-bin/gettoken", x -> token(x, "corpid", "corpsecret"));
        server.createContext("/cgi-bin/message/custom/send", this::send);
        server.createContext("/cgi-bin/message/send", this::send);
        server.createContext("/received", x -> {
            synchronized (this) {
                reply(x, "[" + String.join(",", received) + "]");
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** @return the message bodies accepted so far, oldest first */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** Makes a token invalid, as the WeChat server does when it expires or a newer one replaces it. */
    public synchronized void expireToken(String token) {
        liveTokens.remove(token);
    }

    private synchronized void token(HttpExchange x, String idParam, String secretParam) throws IOException {
        Map<String, String> q = query(x);
        if (!appid.equals(q.get(idParam)) || !secret.equals(q.get(secretParam))) {
            reply(x, "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        liveTokens.add(token);
        reply(x, "{\"errcode\":0,\"errmsg\":\"ok\",\"access_token\":\"" + token + "\",\"expires_in\":7200}");
    }

    private synchronized void send(HttpExchange x) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = x.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                body.write(b, 0, n);
            }
        }
        if (!"POST".equals(x.getRequestMethod()) || !liveTokens.contains(query(x).get("access_token"))) {
            reply(x, "{\"errcode\":40014,\"errmsg\":\"invalid access_token\"}");
            return;
        }
        received.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
        reply(x, "{\"errcode\":0,\"errmsg\":\"ok\"}");
    }

    private static Map<String, String> query(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static void reply(HttpExchange x, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        x.sendResponseHeaders(200, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18439;
        WeixinStandInServer s = new WeixinStandInServer(port,
                args.length > 1 ? args[1] : "wxstandin", args.length > 2 ? args[2] : "wxsecret");
        s.start();
        System.out.println("WeChat stand-in listening on http://localhost:" + port);
    }
}
