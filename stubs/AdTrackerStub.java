// Stand-in for the ad tracker back end, which this project cannot have. Run it with
// "java stubs/AdTrackerStub.java <port>": it binds 127.0.0.1, answers each POST with 200 and
// prints one line with the path and the body. It keeps and checks nothing.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdTrackerStub
{
    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = exchange.getRequestMethod().equals("POST");
            if (post)
            {
                System.out.println(exchange.getRequestURI().getPath() + " " + body);
            }
            exchange.sendResponseHeaders(post ? 200 : 405, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Ad tracker stand-in listening on 127.0.0.1:" + port);
    }
}
