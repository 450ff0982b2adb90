/*
 * Stand-in for the carrier's WLAN sign-in service: the guide page on 127.0.0.1 and the log-in portal on
 * 127.0.0.2, each on a free port of this machine. A plain stand-in written from what the app's
 * wlan.AuthenPortal reads and sends; it is not the carrier's service. The guide answers 302 to the portal
 * until someone is logged in, then 200 with its host name. Known users are the USERS table below.
 */
package stubs.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalStandIn {
    /** Phone number → static password. */
    static final Map<String, String> USERS = Map.of("13800138000", "654321", "13900139000", "112233", "13700137000", "my pass&key=1");

    private final HttpServer guide;
    private final HttpServer portal;
    private final SecureRandom random = new SecureRandom();
    /** Dynamic passwords "sent by SMS", phone number → password, each good for one log-in. */
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private volatile String loggedIn;

    public PortalStandIn() throws IOException {
        guide = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        guide.createContext("/", this::guide);
        portal.createContext("/wlan/index.php", this::index);
        portal.createContext("/autologin.php", ex -> send(ex, 200, "<html><body><form name=\"autologin\" method=\"post\" action=\""
                + portalBase() + "/do_login.php\"><input type=\"text\" name=\"autousername\"><input type=\"password\" name=\"autopassword\">"
                + "</form></body></html>"));
        portal.createContext("/do_apply_autopwd.php", this::applyPassword);
        portal.createContext("/do_login.php", this::dynamicLogin);
        portal.createContext("/status.php", ex -> send(ex, 200, "<html><body>" + loggedIn + logoutForm("portal") + "</body></html>"));
        guide.start();
        portal.start();
    }

    public String guideUrl() {
        return "http://127.0.0.1:" + guide.getAddress().getPort() + "/ophone/echo.jsp";
    }

    public String guideHost() {
        return "127.0.0.1";
    }

    public String portalBase() {
        return "http://127.0.0.2:" + portal.getAddress().getPort();
    }

    /** The dynamic password last sent to this phone number, or null. */
    public String smsTo(String phone) {
        return sms.get(phone);
    }

    public String loggedIn() {
        return loggedIn;
    }

    public void stop() {
        guide.stop(0);
        portal.stop(0);
    }

    private void guide(HttpExchange ex) throws IOException {
        if (loggedIn != null) {
            send(ex, 200, "<html><body>" + ex.getRequestHeaders().getFirst("Host").split(":")[0] + "</body></html>");
        } else {
            ex.getResponseHeaders().set("Location", portalBase() + "/wlan/index.php?wlanacname=standin&wlanuserip="
                    + ex.getRemoteAddress().getAddress().getHostAddress());
            send(ex, 302, "");
        }
    }

    private void index(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            send(ex, 200, "<html><head><title>WLAN</title></head><!--cmcccs|login_req|--><body>"
                    + "<form name=\"loginform\" method=\"post\" action=\"" + portalBase() + "/wlan/index.php\">"
                    + "<input type=\"text\" name=\"USER\"><input type=\"password\" name=\"PWD\">"
                    + "<input type=\"hidden\" name=\"actiontype\" value=\"LOGIN\">"
                    + "<input type=\"hidden\" name=\"wlanacname\" value=\"standin\"></form>"
                    + "<frameset><frame src='" + portalBase() + "/autologin.php'></frameset></body></html>");
            return;
        }
        Map<String, String> form = fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if ("LOGOUT".equalsIgnoreCase(form.get("actiontype"))) {
            int code = loggedIn != null ? 0 : 1;
            loggedIn = null;
            send(ex, 200, "<html><!--cmcccs|offline_res|" + code + "|--><body>offline</body></html>");
        } else if (form.get("USER") != null && form.get("PWD") != null && form.get("PWD").equals(USERS.get(form.get("USER")))) {
            loggedIn = form.get("USER");
            send(ex, 200, "<html><!--cmcccs|login_res|0|--><body>" + loggedIn + logoutForm("loginform") + "</body></html>");
        } else {
            send(ex, 200, "<html><!--cmcccs|login_res|" + (USERS.containsKey(form.get("USER")) ? 2 : 1) + "|--><body>login failed</body></html>");
        }
    }

    private void applyPassword(HttpExchange ex) throws IOException {
        String phone = fields(ex.getRequestURI().getRawQuery()).get("username");
        if (!USERS.containsKey(phone)) {
            send(ex, 200, "1@" + phone + " is not a WLAN user@");
            return;
        }
        sms.put(phone, String.format("%06d", random.nextInt(1000000)));
        send(ex, 200, "0@The dynamic password was sent to " + phone + "@");
    }

    private void dynamicLogin(HttpExchange ex) throws IOException {
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
        String phone = query.get("autousername");
        String password = query.get("autopassword");
        if (password == null || !password.equals(sms.get(phone))) {
            send(ex, 200, "<html><script>alert(\"Wrong dynamic password\");</script></html>");
            return;
        }
        sms.remove(phone);
        loggedIn = phone;
        send(ex, 200, "<html><head><title>User Status</title></head><frameset><frame src='" + portalBase() + "/status.php'></frameset></html>");
    }

    private String logoutForm(String name) {
        return "<form name=\"" + name + "\" method=\"post\" action=\"" + portalBase() + "/wlan/index.php\">"
                + "<input type=\"hidden\" name=\"actiontype\" value=\"LOGOUT\"></form>";
    }

    private static Map<String, String> fields(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
