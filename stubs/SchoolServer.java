// Stand-in for the school's web server, which can't be had here: it answers the app's
// ParentAppTimeTable call with the rows of a plain data file that match the asked SchoolCode and SectionId.
// Run: java stubs/SchoolServer.java <port> <data file>; point the app at it as its HTTP proxy.
// Data file: one row a line, SchoolCode|SectionId|Weekday|P1|...|P8, each period "Teacher~Subject".
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {
    public static void main(String[] args) throws Exception {
        List<String> rows = Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/Apps/ParentApp.asmx/ParentAppTimeTable", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            StringBuilder json = new StringBuilder("[");
            for (String row : rows) {
                String[] f = row.split("\\|");
                if (f.length != 11 || !f[0].equals(form.get("SchoolCode")) || !f[1].equals(form.get("SectionId"))) continue;
                json.append(json.length() > 1 ? "," : "").append("{\"Weekday\":").append(quote(f[2]));
                for (int p = 1; p <= 8; p++) json.append(",\"P").append(p).append("\":").append(quote(f[p + 2]));
                json.append('}');
            }
            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("School server stand-in on port " + server.getAddress().getPort());
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
