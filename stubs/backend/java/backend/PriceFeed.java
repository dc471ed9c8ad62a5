// Local stand-in of the app's live price feed (PortfolioFragment's Socket.IO "all" events), on netty-socketio.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * A Socket.IO server (Socket.IO 2 / Engine.IO 3, what socket.io-client 1.0.2 speaks) on
 * 127.0.0.1. BackendServer loads it by name, so the rest compiles without the package.
 */
public class PriceFeed implements BackendServer.Feed {
    private final SocketIOServer server;
    private final int port;

    public PriceFeed(BackendServer backend) throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        // A client that connects gets the current quotes of every group at once.
        server.addConnectListener(client -> {
            synchronized (backend) {
                for (String g : Market.GROUPS) client.sendEvent("all", backend.market.rows(backend.market.quotes.get(g)));
            }
        });
        server.start();
    }

    @Override
    public String url() { return "http://127.0.0.1:" + port + "/"; }

    @Override
    public void send(String event, String data) { server.getBroadcastOperations().sendEvent(event, data); }

    @Override
    public void stop() { server.stop(); }
}
