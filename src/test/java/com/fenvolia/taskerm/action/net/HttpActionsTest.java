/*
 * Runs HTTP Request, HTTP Auth and Ping against an HttpServer on a free loopback port, which each
 * test starts and stops. serve() adds a path whose handler logs every request into received as one
 * line, then answers with the given code, body and headers. Tests compare those lines and the
 * task's %http_ variables. For OAuth2, a browser Runnable is polled during the run: it catches the
 * view intent the action starts and calls back the redirect address, which ends the action's wait.
 * The certificate test builds its own HTTPS server with a key made by keytool.
 */
package com.fenvolia.taskerm.action.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.fenvolia.taskerm.action.ActionRuns;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.R;
import selvevio.yamus.autoplay.clone.Task;
import selvevio.yamus.autoplay.clone.TipUtil;

/** HTTP Request, HTTP Auth and Ping, edited in ActionEdit and run by ExecuteService against servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpActionsTest {
    /**
     * Action codes of HTTP Request, HTTP Auth and Ping.
     */
    private static final int HTTP_REQUEST = 339, HTTP_AUTH = 351, PING = 320;
    /**
     * Bound to port 0, so the system picks a free port, which serve() reads back.
     */
    private HttpServer server;
    /**
     * Requests in the order they arrive; index 0 is the first request of the test.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // A normal permission: granted when installed.
        shadowOf(ActionRuns.app()).grantPermissions(android.Manifest.permission.INTERNET);
        // A backlog of 0 makes the server use the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Answers path with code, body and headers (name, value, ...), noting each request as "METHOD uri X-Test|Authorization body". */
    private String serve(String path, int code, String body, String... headers) {
        server.createContext(path, exchange -> {
            // For /token the Content-Type is logged instead of X-Test, so token requests show
            // their form encoding. If the chosen header is absent, Authorization is logged, and
            // "null" when both are missing, as in "PUT /upload null file body".
            String header = exchange.getRequestHeaders().getFirst(path.equals("/token") ? "Content-Type" : "X-Test");
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (header != null ? header : exchange.getRequestHeaders().getFirst("Authorization"))
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Headers come in name and value pairs; an odd count would index past the end of the
            // array.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            reply(exchange, code, body);
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells the server there is no body, while 0 would mean a chunked body of
        // unknown length.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Arguments come in pairs of arg index and value, and the value's class picks the setArg
     * overload. Anything that is not a String or Boolean is cast to Integer.
     */
    private static Action action(int code, Object... args) {
        Action action = new Action(code);
        for (int i = 0; i < args.length; i += 2) {
            if (args[i + 1] instanceof String) {
                action.setArg((Integer) args[i], (String) args[i + 1]);
            } else if (args[i + 1] instanceof Boolean) {
                action.setArg((Integer) args[i], (Boolean) args[i + 1]);
            } else {
                action.setArg((Integer) args[i], (Integer) args[i + 1]);
            }
        }
        return action;
    }

    @Test
    public void postEditedInActionEditSendsHeadersQueryAndBodyAndGivesTheResponse() throws Exception {
        String url = serve("/echo", 201, "created", "X-Reply", "b");
        Action action = ActionRuns.edit(HTTP_REQUEST, editor -> {
            // The body row is hidden for the default method and shown once POST is picked.
            assertEquals(View.GONE, editor.argRows[5].getVisibility());
            editor.spinners[1].setSelection(HttpMethod.POST.ordinal());
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, editor.argRows[5].getVisibility());
            editor.argEdits[2].setText(url);
            editor.argEdits[3].setText("X-Test:yes");
            editor.argEdits[4].setText("q:1 2\nr:x");
            editor.argEdits[5].setText("the body");
        });

        Task task = ActionRuns.run(action);

        assertNull(task.getVar("%errmsg"));
        // The log reads: method, URI with its query, X-Test value ("yes"), then the body.
        assertEquals("POST /echo?q=1+2&r=x yes the body", received.get(0));
        assertEquals("201", task.getVar("%http_response_code"));
        assertEquals("created", task.getVar("%http_data"));
        List<String> headers = new ArrayList<>();
        // Response headers are numbered from 1, and the loop stops at the first missing number.
        for (int i = 1; task.getVar("%http_headers" + i) != null; i++) {
            headers.add(task.getVar("%http_headers" + i));
        }
        // The server library normalizes header names to a capital first letter and lower case
        // after it, so "X-Reply" arrives as "X-reply".
        assertTrue(headers.toString(), headers.contains("X-reply:b"));
    }

    @Test
    public void fileIsSentAndTheAnswerSavedToAFile() throws Exception {
        String url = serve("/upload", 200, "saved answer");
        // The file to send is looked up relative to external storage, as is the output path.
        Files.write(new File(Environment.getExternalStorageDirectory(), "in.txt").toPath(), "file body".getBytes(StandardCharsets.UTF_8));

        // Arg 6 names the file to send and arg 7 the path where the answer is saved.
        Task task = ActionRuns.run(action(HTTP_REQUEST, 1, HttpMethod.PUT.ordinal(), 2, url, 6, "in.txt", 7, "out/answer.txt"));

        assertEquals("PUT /upload null file body", received.get(0));
        File saved = new File(Environment.getExternalStorageDirectory(), "out/answer.txt");
        assertEquals(saved.getPath(), task.getVar("%http_file_output"));
        assertEquals("saved answer", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // When the answer is saved to a file, %http_data is left unset.
        assertNull(task.getVar("%http_data"));
    }

    @Test
    public void redirectsAreFollowedOnlyWhenTicked() throws Exception {
        serve("/new", 200, "moved here");
        // The Location header is relative, so following it needs the base of the old URL.
        String old = serve("/old", 302, "", "Location", "/new");

        // Without arg 10 ticked, the 302 itself is the result.
        assertEquals("302", ActionRuns.run(action(HTTP_REQUEST, 2, old)).getVar("%http_response_code"));
        Task task = ActionRuns.run(action(HTTP_REQUEST, 2, old, 10, true));
        assertEquals("200", task.getVar("%http_response_code"));
        assertEquals("moved here", task.getVar("%http_data"));
    }

    @Test
    public void anyCertificateIsTrustedOnlyWhenTicked() throws Exception {
        File store = new File(ActionRuns.app().getCacheDir(), "server.p12");
        // Makes a self-signed RSA key pair for localhost in a PKCS12 store with the JDK's keytool;
        // an exit code of 0 means the store was written.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "s",
                "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean the defaults are used; the server needs only
        // its own key.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> reply(exchange, 200, "secure"));
        https.start();
        String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
        try {
            // Without arg 9, the self-signed certificate is refused and the message names the URL.
            String refused = ActionRuns.run(action(HTTP_REQUEST, 2, url)).getVar("%errmsg");
            assertTrue(refused, refused.startsWith("Secure connection to " + url + " failed"));
            assertEquals("secure", ActionRuns.run(action(HTTP_REQUEST, 2, url, 9, true)).getVar("%http_data"));
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void requestErrorsEndInTheirOwnMessages() throws Exception {
        // An unknown scheme fails before any connection is made.
        String badUrl = ActionRuns.run(action(HTTP_REQUEST, 2, "htp://nowhere")).getVar("%errmsg");
        assertTrue(badUrl, badUrl.startsWith("Bad URL htp://nowhere"));
        assertEquals("Bad header \"no colon\": needs Name:Value", ActionRuns.run(action(HTTP_REQUEST, 2, serve("/x", 200, "x"), 3, "no colon")).getVar("%errmsg"));
        assertEquals("Bad query parameter \"q\": needs name:value", ActionRuns.run(action(HTTP_REQUEST, 2, serve("/y", 200, "y"), 4, "q")).getVar("%errmsg"));
        // Method ordinal 1 with arg 6 naming a file that does not exist.
        assertEquals("No file to send at missing.txt", ActionRuns.run(action(HTTP_REQUEST, 1, 1, 2, serve("/z", 200, "z"), 6, "missing.txt")).getVar("%errmsg"));
        // This handler never answers, so with arg 8 at 5 the request gives up after 5 seconds.
        server.createContext("/slow", exchange -> { });
        String slow = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
        assertEquals("No response from " + slow + " within 5 seconds", ActionRuns.run(action(HTTP_REQUEST, 2, slow, 8, 5)).getVar("%errmsg"));
    }

    /** The browser the action opens: asks the redirect address with the answer, once. */
    private static Runnable browser(List<Uri> opened, String answer) {
        return () -> {
            Intent view = shadowOf(ActionRuns.app()).getNextStartedActivity();
            if (view == null || !Intent.ACTION_VIEW.equals(view.getAction())) {
                return;
            }
            Uri uri = view.getData();
            opened.add(uri);
            try {
                // The state is sent back so the action can match this reply to its own request.
                HttpURLConnection back = (HttpURLConnection) new URL(uri.getQueryParameter("redirect_uri") + "?state=" + uri.getQueryParameter("state") + answer).openConnection();
                assertEquals(200, back.getResponseCode());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void oauth2GetsATokenWithTheCodeThenRefreshesIt() throws Exception {
        String token = serve("/token", 200, "{\"access_token\":\"first\",\"refresh_token\":\"r1\",\"expires_in\":30}");
        // Nothing serves /authorize: the browser never fetches it, and only the URL's form is
        // checked.
        String code = "http://127.0.0.1:" + server.getAddress().getPort() + "/authorize";
        Action auth = ActionRuns.edit(HTTP_AUTH, editor -> {
            // Row 9 is hidden under the default auth method and is shown for UserPass.
            assertEquals(View.GONE, editor.argRows[9].getVisibility());
            editor.argEdits[2].setText("client1");
            editor.argEdits[3].setText("secret1");
            editor.argEdits[4].setText(code);
            editor.argEdits[5].setText(token);
            editor.argEdits[6].setText("read\nwrite");
        });
        List<Uri> opened = new ArrayList<>();

        Task task = ActionRuns.run(browser(opened, "&code=abc"), auth);

        assertEquals("Authorization:Bearer first", task.getVar("%http_auth_headers"));
        Uri asked = opened.get(0);
        // With the query stripped, the opened URL is exactly the configured authorization URL.
        assertEquals(code, asked.buildUpon().clearQuery().build().toString());
        assertEquals("code client1 read write", asked.getQueryParameter("response_type") + " " + asked.getQueryParameter("client_id") + " " + asked.getQueryParameter("scope"));
        String redirect = Uri.encode(asked.getQueryParameter("redirect_uri"));
        // The code exchange posts a form with the code, the same redirect_uri as in the browser
        // step, and the client credentials.
        assertEquals("POST /token application/x-www-form-urlencoded grant_type=authorization_code&code=abc&redirect_uri=" + redirect
                + "&client_id=client1&client_secret=secret1", received.get(0));
        // The token lasts less than a minute more: the next run refreshes it without the browser.
        server.removeContext("/token");
        // The new token comes without a refresh token and lasts an hour.
        serve("/token", 200, "{\"access_token\":\"second\",\"expires_in\":3600}");
        assertEquals("Authorization:Bearer second", ActionRuns.run(browser(opened, ""), auth).getVar("%http_auth_headers"));
        // Splitting with a limit of 4 keeps the whole body as the fourth field.
        assertEquals("grant_type=refresh_token&refresh_token=r1&client_id=client1&client_secret=secret1", received.get(1).split(" ", 4)[3]);
        // Refreshing opened no browser, so the list still holds the first URL only.
        assertEquals(1, opened.size());
        // The third run reuses the hour-long token without any request, so received stays at 2.
        assertEquals("Authorization:Bearer second", ActionRuns.run(auth).getVar("%http_auth_headers"));
        assertEquals(2, received.size());
    }

    @Test
    public void oauth2ErrorsEndInTheirOwnMessages() throws Exception {
        String token = serve("/token", 400, "{\"error\":\"invalid_grant\"}");
        // Arg 8 at 5 is the wait for authorization in seconds, as the last assertion shows.
        Action auth = action(HTTP_AUTH, 2, "client2", 4, "http://127.0.0.1:" + server.getAddress().getPort() + "/authorize", 5, token, 8, 5);
        List<Uri> opened = new ArrayList<>();
        // The error sent back through the redirect becomes the message.
        assertEquals("Authorization refused: access_denied", ActionRuns.run(browser(opened, "&error=access_denied"), auth).getVar("%errmsg"));
        // A refused token request reports the token URL, the status and the server's body.
        assertEquals("Couldn't get a token from " + token + ": HTTP 400 {\"error\":\"invalid_grant\"}",
                ActionRuns.run(browser(opened, "&code=abc"), auth).getVar("%errmsg"));
        // No browser runs here, so nothing calls back and the wait runs out.
        assertEquals("No authorization within 5 seconds", ActionRuns.run(auth).getVar("%errmsg"));
    }

    @Test
    public void userAndPasswordGiveTheBasicHeaderThatHttpRequestSends() throws Exception {
        Action auth = ActionRuns.edit(HTTP_AUTH, editor -> {
            // UserPass hides row 2 and uses rows 9 and 10 for the user and the password.
            editor.spinners[1].setSelection(AuthMethod.UserPass.ordinal());
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, editor.argRows[2].getVisibility());
            editor.argEdits[9].setText("user");
            editor.argEdits[10].setText("pw");
        });

        // The auth action sets %http_auth_headers first, and arg 3 of the request names that
        // variable, so the request sends the Basic header.
        ActionRuns.run(auth, action(HTTP_REQUEST, 2, serve("/private", 200, "ok"), 3, "%http_auth_headers"));

        // The log holds Authorization because there is no X-Test. The trailing space comes from
        // the empty GET body.
        assertEquals("GET /private Basic dXNlcjpwdw== ", received.get(0));
    }

    @Test
    public void pingPutsTheRoundTripsIntoTheNamedVariables() throws Exception {
        // Else the first save naming a local variable only shows this tip.
        TipUtil.markShown(ActionRuns.app(), R.string.tip_local_var);
        Action ping = ActionRuns.edit(PING, editor -> {
            editor.argEdits[0].setText("127.0.0.1");
            editor.seekBars[1].setProgress(1);
            // Args 2 and 4 name the variables that receive the average and maximum round trips.
            editor.argEdits[2].setText("%avg");
            editor.argEdits[4].setText("%max");
        });

        Task task = ActionRuns.run(ping);

        // The average has exactly three decimals.
        assertTrue(task.getVar("%avg"), task.getVar("%avg").matches("\\d+\\.\\d{3}"));
        assertTrue(Double.parseDouble(task.getVar("%max")) >= Double.parseDouble(task.getVar("%avg")));
        // An unresolvable host in arg 0 gives its own message.
        assertEquals("Unknown host no.such.host.invalid", ActionRuns.run(action(PING, 0, "no.such.host.invalid")).getVar("%errmsg"));
    }
}
