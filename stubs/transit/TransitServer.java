/*
 * Stand-in for the city transit operator's SOAP server, which can't be reached from here: a small
 * HTTP server of the JDK that answers GetEstimationByNode and GetVehiculos from the vehicles in a
 * data file (stubs/transit/vehicles.csv). The app reaches it through the JVM's proxy setting
 * (http.proxyHost and http.proxyPort pointed at it on localhost), so its endpoints stay as they are.
 *
 * Run: java -cp target/classes transit.TransitServer [port] [data file]
 */
package transit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class TransitServer {

    public static final Path DATA = Paths.get("stubs", "transit", "vehicles.csv");

    /** A row of the data file: a vehicle of a line on its way to a stop. */
    static class Vehicle {
        String line, destination;
        int stop, seconds, meters;
        String x, y;
    }

    private final List<Vehicle> vehicles = new ArrayList<Vehicle>();
    private final HttpServer server;

    public TransitServer(int port, Path data) throws IOException {
        for (String row : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = row.split(";");
            if (row.startsWith("#") || fields.length < 7) {
                continue;
            }
            Vehicle vehicle = new Vehicle();
            vehicle.line = fields[0];
            vehicle.destination = fields[1];
            vehicle.stop = Integer.parseInt(fields[2]);
            vehicle.seconds = Integer.parseInt(fields[3]);
            vehicle.meters = Integer.parseInt(fields[4]);
            vehicle.x = fields[5];
            vehicle.y = fields[6];
            vehicles.add(vehicle);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element method = requestMethod(exchange);
            String name = method.getLocalName();
            if (name.equals("GetEstimationByNode")) {
                body = estimations(Integer.parseInt(parameter(method, "nodo")));
            } else if (name.equals("GetVehiculos")) {
                body = vehicles(parameter(method, "linea"));
            } else {
                throw new IllegalArgumentException("Unknown method " + name);
            }
            body = "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                    + body + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The first element inside the request's SOAP body. */
    private static Element requestMethod(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("Empty SOAP body");
    }

    private static String parameter(Element method, String name) {
        for (Node child = method.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getLocalName())) {
                return child.getTextContent().trim();
            }
        }
        throw new IllegalArgumentException("Missing parameter " + name);
    }

    /** The node's vehicles grouped by line, the sooner two of each as vh_first and vh_second. */
    private String estimations(int node) {
        Map<String, List<Vehicle>> byLine = new LinkedHashMap<String, List<Vehicle>>();
        for (Vehicle vehicle : vehicles) {
            if (vehicle.stop == node) {
                byLine.computeIfAbsent(vehicle.line, line -> new ArrayList<Vehicle>()).add(vehicle);
            }
        }
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, List<Vehicle>> entry : byLine.entrySet()) {
            List<Vehicle> arrivals = entry.getValue();
            arrivals.sort(Comparator.comparingInt(vehicle -> vehicle.seconds));
            xml.append("<Estimacion><line>").append(escape(entry.getKey())).append("</line>");
            String[] names = {"vh_first", "vh_second"};
            for (int i = 0; i < Math.min(2, arrivals.size()); i++) {
                Vehicle vehicle = arrivals.get(i);
                xml.append('<').append(names[i]).append("><destino>").append(escape(vehicle.destination))
                        .append("</destino><meters>").append(vehicle.meters).append("</meters><seconds>")
                        .append(vehicle.seconds).append("</seconds></").append(names[i]).append('>');
            }
            xml.append("</Estimacion>");
        }
        return xml.toString();
    }

    private String vehicles(String line) {
        StringBuilder xml = new StringBuilder();
        for (Vehicle vehicle : vehicles) {
            if (vehicle.line.equals(line)) {
                xml.append("<Vehiculo><linea>").append(escape(line)).append("</linea><xcoord>")
                        .append(vehicle.x).append("</xcoord><ycoord>").append(vehicle.y)
                        .append("</ycoord></Vehiculo>");
            }
        }
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        TransitServer server = new TransitServer(port, args.length > 1 ? Paths.get(args[1]) : DATA);
        System.out.println("Transit server stand-in on 127.0.0.1:" + server.getPort()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
    }
}
