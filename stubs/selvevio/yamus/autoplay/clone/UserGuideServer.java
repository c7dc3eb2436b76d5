package selvevio.yamus.autoplay.clone;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the web site that serves the user guide in other languages: a small HTTP server on
 * the loopback address that answers GET /LANGUAGE/PAGE with the file LANGUAGE/PAGE of its folder,
 * 404 when there is none. The app finds it through the pref UserGuide.SERVER_KEY (getAddress()).
 */
public final class UserGuideServer implements Closeable {
    private final ServerSocket socket;
    private final File folder;

    private UserGuideServer(int port, File folder) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        Thread thread = new Thread(this::serve, "UserGuideServer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Serves the folder on the port (0: any free port).
     */
    public static UserGuideServer start(int port, File folder) throws IOException {
        return new UserGuideServer(port, folder);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException | RuntimeException e) {
                // one bad request does not stop the server
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String header; (header = in.readLine()) != null && header.length() > 0; ) {
            // headers are not needed
        }
        File file = request.length > 1 && request[0].equals("GET") && !request[1].contains("..") ? new File(folder, request[1]) : null;
        byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
        String status = file != null && file.isFile() ? "200 OK" : "404 Not Found";
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
