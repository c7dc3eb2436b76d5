/*
 * Turns an HttpRequestInput into one HttpURLConnection exchange and an output object. execute
 * checks the URL, parses header and query lines through readLines, appends the query, resolves the
 * file paths, then configures the connection, writes any body and reads the response.
 * getHeaderLines, charsetOf and copy shape that response into HTTPRequestOutput or
 * HTTPRequestFileOutput. Bad input returns an ErrorResult before any connection is opened, and I/O
 * failures during the exchange become ErrorResults with a message for each kind.
 */
package com.fenvolia.taskerm.action.net;

import selvevio.yamus.autoplay.clone.Action;
import selvevio.yamus.autoplay.clone.ExecuteService;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.devicesetting.Task;
import com.fenvolia.taskerm.util.ActionResult;
import com.fenvolia.taskerm.util.ErrorResult;
import com.fenvolia.taskerm.util.ResultFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Runs HTTP Request: sends the request and gives the status code, the headers and the body as
 * text, or saves the body to the file given. Any status code counts as done; only a request that
 * gets no response fails.
 */
public final class HttpRequestRunner extends Task<HttpRequestInput> {
    public HttpRequestRunner(ExecuteService service, Action action, Bundle taskVars, HttpRequestAction actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public ActionResult execute(HttpRequestInput input) throws IOException {
        String url = input.getUrl();
        if (url == null) {
            return new ErrorResult("No URL given");
        }
        // Linked maps keep the lines' order; a repeated name keeps only its last value.
        Map<String, String> headers = new LinkedHashMap<>();
        Map<String, String> query = new LinkedHashMap<>();
        String badLine = readLines(input.getHeaders(), headers);
        if (badLine != null) {
            return new ErrorResult("Bad header \"" + badLine + "\": needs Name:Value");
        }
        badLine = readLines(input.getQueryParameters(), query);
        if (badLine != null) {
            return new ErrorResult("Bad query parameter \"" + badLine + "\": needs name:value");
        }
        StringBuilder fullUrl = new StringBuilder(url);
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        URL target;
        try {
            target = new URL(fullUrl.toString());
        } catch (MalformedURLException e) {
            return new ErrorResult("Bad URL " + url + ": " + e.getMessage());
        }
        // Other schemes would give a connection that is not an HttpURLConnection and fail the cast
        // below.
        if (!"http".equals(target.getProtocol()) && !"https".equals(target.getProtocol())) {
            return new ErrorResult("Not an HTTP or HTTPS URL: " + url);
        }
        int storageType = getActionSpec().getStorageType();
        File fileToSend = null;
        if (input.getFileToSend() != null) {
            // A null File from getSDPath is reported as no file to send, before any connection is
            // opened.
            fileToSend = getService().getSDPath(input.getFileToSend(), storageType, true, false, false);
            if (fileToSend == null) {
                return new ErrorResult("No file to send at " + input.getFileToSend());
            }
        }
        // When this is null, the body is kept in memory and returned as text instead of being
        // saved.
        File fileOutput = getService().getSDPath(input.getFileOutput(), storageType, false, true, false);
        HttpMethod method = input.getMethod();
        int timeout = input.getTimeoutNonNull();
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            // Both timeouts are in milliseconds: 30 seconds becomes 30000.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);
            // Null or false leaves redirects unfollowed, so a 3xx is returned as the response
            // itself.
            connection.setInstanceFollowRedirects(Boolean.TRUE.equals(input.getFollowRedirects()));
            if (connection instanceof HttpsURLConnection && Boolean.TRUE.equals(input.getTrustAnyCertificate())) {
                trustAnyCertificate((HttpsURLConnection) connection);
            }
            try {
                connection.setRequestMethod(method.name());
            } catch (ProtocolException e) {
                // This platform's client lacks the method (PATCH on some): POST, naming it.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", method.name());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A file to send takes precedence over the text body, which is encoded as UTF-8.
            byte[] body = fileToSend != null ? Files.readAllBytes(fileToSend.toPath()) : input.getBody() != null ? input.getBody().getBytes(StandardCharsets.UTF_8) : null;
            // For GET, HEAD and TRACE, a given body is not written.
            if (body != null && method.sendsBody()) {
                // A Content-Type from the header lines is kept; otherwise one is guessed from the
                // file name, falling back to application/octet-stream. This code adds none for a
                // text body.
                if (fileToSend != null && connection.getRequestProperty("Content-Type") == null) {
                    String type = URLConnection.guessContentTypeFromName(fileToSend.getName());
                    connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
                }
                connection.setDoOutput(true);
                // Sets Content-Length to the byte count and streams the body without buffering it
                // again.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Sends the request if no body was written and blocks until the status line arrives;
            // any code, 404 or 500 included, leads to a success result below.
            int code = connection.getResponseCode();
            String[] responseHeaders = getHeaderLines(connection);
            // getInputStream throws for error statuses, so their body comes from the error stream,
            // which may be null; copy treats null as an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (fileOutput != null) {
                try (OutputStream out = new FileOutputStream(fileOutput)) {
                    copy(in, out);
                }
                return ResultFactory.successResult(new HTTPRequestFileOutput(code, fileOutput.getPath(), responseHeaders));
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            copy(in, data);
            return ResultFactory.successResult(new HTTPRequestOutput(code, new String(data.toByteArray(), charsetOf(connection.getContentType())), responseHeaders));
        } catch (SocketTimeoutException e) {
            return new ErrorResult("No response from " + url + " within " + timeout + " seconds");
        } catch (UnknownHostException e) {
            return new ErrorResult("Unknown host " + target.getHost());
        } catch (ConnectException e) {
            return new ErrorResult("Couldn't connect to " + url + ": " + e.getMessage());
        } catch (SSLException e) {
            return new ErrorResult("Secure connection to " + url + " failed: " + e.getMessage());
        } catch (IOException e) {
            // Catches the IOExceptions left; the subclasses above must come before it, each giving
            // its own message.
            return new ErrorResult("HTTP request to " + url + " failed: " + e);
        } finally {
            // Runs on every path, including the returns above.
            connection.disconnect();
        }
    }

    /**
     * Reads "key:value" lines into map, skipping empty ones; the first line without a colon, or
     * null when all are good.
     */
    private static String readLines(String text, Map<String, String> map) {
        if (text == null) {
            return null;
        }
        for (String line : text.split("\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = line.indexOf(':');
            // A colon at position 0 leaves an empty name, so ":x" is rejected like a line with no
            // colon.
            if (colon <= 0) {
                return line;
            }
            map.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return null;
    }

    private static String[] getHeaderLines(HttpURLConnection connection) {
        List<String> lines = new ArrayList<>();
        // HttpURLConnection lists the status line under a null key, which is skipped here.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                lines.add(header.getKey() + ":" + String.join(",", header.getValue()));
            }
        }
        return lines.toArray(new String[0]);
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String parameter = part.trim();
                // Example: 'text/html; Charset="ISO-8859-1"' matches despite the case, drops the
                // quotes and gives ISO-8859-1; an unknown name ends the search and falls back to
                // UTF-8.
                if (parameter.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(parameter.substring(8).replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Closes in but leaves out open, since the callers own out; a null stream writes nothing.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null) {
            return;
        }
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Installs, on this connection only, a TLS context whose trust manager accepts every
     * certificate chain, plus a hostname verifier that accepts every host.
     */
    private static void trustAnyCertificate(HttpsURLConnection connection) throws IOException {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // Wrapped as an IOException so that execute reports it as a failed request.
            throw new IOException("Can't set up trusting any certificate", e);
        }
        connection.setHostnameVerifier((host, session) -> true);
    }
}
