package server;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Points the tests at the server stand-in (stubs/server/stand_in_server.py): the one that the system
 * property kwmusiccar.server.url names when it answers, else one started here once per JVM on a free
 * port of this machine and stopped when the JVM ends.
 */
public final class StandInServer {
    private static final String PROPERTY = "kwmusiccar.server.url";

    private StandInServer() {
    }

    /**
     * The stand-in's base address, also set as kwmusiccar.server.url. Options (e.g. "--kids") start
     * one of its own.
     */
    public static synchronized String start(String... options) {
        String given = System.getProperty(PROPERTY, "").trim();
        if (options.length == 0 && !given.isEmpty() && answers(given)) {
            return given;
        }
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
            List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/server/stand_in_server.py", "--port", String.valueOf(port)));
            command.addAll(Arrays.asList(options));
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in-server.log")))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String url = "http://localhost:" + port;
            for (int i = 0; !answers(url); i++) {
                if (!process.isAlive() || i > 150) {
                    throw new IllegalStateException("the server stand-in did not start, see target/stand-in-server.log");
                }
                Thread.sleep(100);
            }
            System.setProperty(PROPERTY, url);
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the server stand-in", e);
        }
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/api/music/settings").openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(2000);
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
