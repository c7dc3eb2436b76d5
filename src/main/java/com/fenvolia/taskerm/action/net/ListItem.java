/*
 * Produces the Authorization header for the HTTP Auth action. execute picks the path: for OAuth2
 * it tries saved tokens, then a refresh through requestToken, then opens a loopback ServerSocket,
 * launches the browser and waits in awaitRedirect before exchanging the code through requestToken.
 * saveTokens writes each new token set to the http_auth preferences, and bearer wraps whichever
 * token results. The socket is listening before the browser is launched and is closed before the
 * code exchange.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs HTTP Auth and gives the Authorization header for HTTP Request. UserPass: basic
 * authentication. OAuth2: a saved token while it is valid, else one got with the saved refresh
 * token, else the authorization code flow: the browser opens the code endpoint, the user agrees,
 * the provider sends the browser back to a loopback address this runner listens on, and the code
 * is traded for tokens at the token endpoint. Tokens are kept per client id and token endpoint.
 */
public final class ListItem extends Task<AuthMethodInput> {
    /**
     * Entries are named by key plus " access", " expiry" or " refresh", where the key is the
     * client id, a space and the token endpoint.
     */
    private static final String PREFS = "http_auth";

    public ListItem(ExecuteService service, Action action, Bundle taskVars, HttpAuthAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(AuthMethodInput input) throws IOException {
        // Any method other than UserPass takes the OAuth2 path.
        if (input.getMethod() == AuthMethod.UserPass) {
            if (input.getUserName() == null) {
                return new ErrorResult("No user name given");
            }
            // A null password becomes empty: user name "user" with no password gives "user:", sent
            // as "Authorization:Basic dXNlcjo=". NO_WRAP keeps the Base64 on one line, as a header
            // line needs.
            String credentials = input.getUserName() + ":" + (input.getPassword() != null ? input.getPassword() : "");
            return ResultFactory.successResult(new HttpAuthOutput("Authorization:Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        }
        String clientId = input.getClientId();
        // The refresh endpoint argument serves as the token endpoint both for refreshing and for
        // exchanging codes.
        String tokenEndpoint = input.getEndpointRefresh();
        if (clientId == null) {
            return new ErrorResult("No client ID given");
        }
        if (input.getEndpointCode() == null || tokenEndpoint == null) {
            return new ErrorResult("No code or token endpoint given");
        }
        int timeout = input.getTimeoutNonNull();
        SharedPreferences prefs = getService().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = clientId + " " + tokenEndpoint;
        // Reauthenticate skips both the saved token and the refresh token and goes straight to the
        // browser.
        if (!Boolean.TRUE.equals(input.getReauthenticate())) {
            String token = prefs.getString(key + " access", null);
            long expiry = prefs.getLong(key + " expiry", 0);
            // Expiry 0 means no known expiry and counts as valid; otherwise the token must have
            // more than 60 seconds left, so one expiring 30 seconds from now is refreshed.
            if (token != null && (expiry == 0 || expiry > System.currentTimeMillis() + 60000)) {
                return bearer(token);
            }
            String refreshToken = prefs.getString(key + " refresh", null);
            if (refreshToken != null) {
                Map<String, String> form = new LinkedHashMap<>();
                form.put("grant_type", "refresh_token");
                form.put("refresh_token", refreshToken);
                try {
                    // Success saves the new tokens before returning; any failure, including an
                    // error status turned into an IOException, falls through to the browser flow.
                    return bearer(saveTokens(prefs, key, requestToken(input, form, timeout)));
                } catch (IOException | JSONException e) {
                    // The refresh token no longer works: ask the user again below.
                }
            }
        }
        Map<String, String> answer;
        String redirectUri;
        // Port 0 lets the system pick a free port, and binding to loopback makes the listener
        // reachable only from this device. Closing the socket ends listening once the answer is
        // in.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            redirectUri = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // A fresh random value for each attempt; an answer without it is rejected below.
            String state = UUID.randomUUID().toString();
            // Uses '&' when the code endpoint already carries a query.
            StringBuilder url = new StringBuilder(input.getEndpointCode()).append(input.getEndpointCode().contains("?") ? '&' : '?')
                    .append("response_type=code&client_id=").append(encode(clientId))
                    .append("&redirect_uri=").append(encode(redirectUri)).append("&state=").append(state);
            // Spaces and commas in any mix become single spaces: " a, b  c " gives "a b c".
            String scopes = input.getScopes() != null ? input.getScopes().trim().replaceAll("[\\s,]+", " ") : "";
            if (scopes.length() > 0) {
                url.append("&scope=").append(encode(scopes));
            }
            getService().launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())), false);
            // The timeout applies to each accept, so a request that is not the answer restarts the
            // wait.
            server.setSoTimeout(timeout * 1000);
            try {
                answer = awaitRedirect(server);
            } catch (SocketTimeoutException e) {
                return new ErrorResult("No authorization within " + timeout + " seconds");
            }
            if (answer.containsKey("error")) {
                return new ErrorResult("Authorization refused: " + answer.get("error"));
            }
            // A mismatched state and a missing code both end here.
            if (!state.equals(answer.get("state")) || !answer.containsKey("code")) {
                return new ErrorResult("The authorization answer doesn't belong to this request");
            }
        }
        // requestToken adds client_id and, when given, client_secret to this form.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("code", answer.get("code"));
        form.put("redirect_uri", redirectUri);
        try {
            return bearer(saveTokens(prefs, key, requestToken(input, form, timeout)));
        } catch (JSONException e) {
            // Raised when the answer isn't JSON or lacks access_token.
            return new ErrorResult("The token endpoint's answer isn't a token: " + e.getMessage());
        } catch (IOException e) {
            return new ErrorResult("Couldn't get a token from " + tokenEndpoint + ": " + e.getMessage());
        }
    }

    private static ActionResult bearer(String token) {
        return ResultFactory.successResult(new HttpAuthOutput("Authorization:Bearer " + token));
    }

    /**
     * Waits for the browser's request that carries the authorization answer, answers it with a
     * short page and gives its query parameters. Other requests (a favicon) get a 404.
     */
    private static Map<String, String> awaitRedirect(ServerSocket server) throws IOException {
        while (true) {
            try (Socket socket = server.accept()) {
                // Only the request line is read: "GET /?code=x&state=y HTTP/1.1" yields the target
                // "/?code=x&state=y", which is parsed against a placeholder host to get its query.
                String requestLine = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                Map<String, String> parameters = new LinkedHashMap<>();
                String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
                Uri uri = parts.length > 1 ? Uri.parse("http://localhost" + parts[1]) : null;
                if (uri != null) {
                    for (String name : uri.getQueryParameterNames()) {
                        parameters.put(name, uri.getQueryParameter(name));
                    }
                }
                // An error answer also ends the wait, so that execute can report the refusal.
                boolean isAnswer = parameters.containsKey("code") || parameters.containsKey("error");
                String page = isAnswer ? "<html><body>Done: you can close this page.</body></html>" : "";
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                // Content-Length and "Connection: close" let the browser finish the page; the
                // socket is closed when the try block ends.
                out.write(((isAnswer ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
                if (isAnswer) {
                    return parameters;
                }
            }
        }
    }

    /**
     * Posts the form, with the client's id and secret, to the token endpoint; its JSON answer.
     */
    private static JSONObject requestToken(AuthMethodInput input, Map<String, String> form, int timeout) throws IOException, JSONException {
        // Adds the client fields to the caller's map, changing it.
        form.put("client_id", input.getClientId());
        if (input.getClientSecret() != null) {
            form.put("client_secret", input.getClientSecret());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // Fields are URL-encoded and joined with '&', as in
            // "grant_type=refresh_token&refresh_token=...".
            body.append(body.length() > 0 ? "&" : "").append(encode(field.getKey())).append('=').append(encode(field.getValue()));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(input.getEndpointRefresh()).openConnection();
        try {
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            // Error statuses read the error stream, which may be null and then gives empty text.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = stream.read(buffer)) != -1) {
                        data.write(buffer, 0, read);
                    }
                }
            }
            String text = new String(data.toByteArray(), StandardCharsets.UTF_8);
            if (code >= 400) {
                // Any status from 400 up becomes an IOException carrying the status and the body.
                throw new IOException("HTTP " + code + " " + text);
            }
            return new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Keeps the access token, its expiry and the refresh token (a new one when given); the access
     * token.
     */
    private static String saveTokens(SharedPreferences prefs, String key, JSONObject answer) throws JSONException {
        String token = answer.getString("access_token");
        // expires_in 3600 stores now plus 3,600,000 ms; a missing or non-positive value stores 0,
        // which execute treats as never expiring.
        long expiresIn = answer.optLong("expires_in", 0);
        SharedPreferences.Editor editor = prefs.edit()
                .putString(key + " access", token)
                .putLong(key + " expiry", expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
        // Without a new refresh_token the earlier one stays, since it is not overwritten.
        if (answer.has("refresh_token")) {
            editor.putString(key + " refresh", answer.getString("refresh_token"));
        }
        // apply writes in the background; reads through the same preferences object see the change
        // at once.
        editor.apply();
        return token;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
