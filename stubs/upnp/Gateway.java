/*
 * Stand-in for the UPnP Internet gateway (router) on the local network, for the private network
 * that the start and the tests run in. JDK only; run as `java stubs/upnp/Gateway.java`.
 *
 * It answers SSDP M-SEARCH on 239.255.255.250:1900, joined on the loopback interface, with the
 * address of its device description, served over HTTP on 127.0.0.1:49000: an
 * InternetGatewayDevice with a WANDevice, a WANConnectionDevice and its WANIPConnection service.
 * The service answers GetExternalIPAddress and AddPortMapping; each mapping is recorded and
 * printed as one line: protocol, external port, internal client, internal port.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Gateway {
    static final String ADDRESS = "127.0.0.1";
    static final int HTTP_PORT = 49000;
    static final String GROUP = "239.255.255.250";
    static final int SSDP_PORT = 1900;
    static final String IGD = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    static final String WAN_IP = "urn:schemas-upnp-org:service:WANIPConnection:1";
    static final String UDN = "uuid:00000000-0000-0000-0000-000000000001";
    static final String LOCATION = "http://" + ADDRESS + ":" + HTTP_PORT + "/igd.xml";

    /** protocol + external port -> internal client:port */
    static final Map<String, String> mappings = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, HTTP_PORT), 0);
        http.createContext("/igd.xml", ex -> send(ex, 200, description()));
        http.createContext("/wanip.xml", ex -> send(ex, 200, scpd()));
        http.createContext("/control/wanip", Gateway::control);
        http.start();
        System.out.println("gateway: description " + LOCATION);
        ssdp();
    }

    static void ssdp() throws IOException {
        MulticastSocket socket = new MulticastSocket(SSDP_PORT);
        socket.joinGroup(new InetSocketAddress(GROUP, SSDP_PORT), NetworkInterface.getByName("lo"));
        // answers leave from the address the description URL names, as clients check
        DatagramSocket reply = new DatagramSocket(new InetSocketAddress(ADDRESS, 0));
        System.out.println("gateway: SSDP on " + GROUP + ":" + SSDP_PORT + " (lo)");
        byte[] buf = new byte[2048];
        // Only answers searches; no NOTIFY alive or byebye advertisements are ever multicast,
        // unlike a real device, which announces itself periodically.
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            if (!request.startsWith("M-SEARCH")) {
                continue;
            }
            String st = header(request, "ST");
            String usn;
            // A search for ssdp:all gets a single root-device answer here, whereas a real device
            // sends one answer for each of its devices and services.
            if ("ssdp:all".equals(st) || "upnp:rootdevice".equals(st)) {
                st = "upnp:rootdevice";
                usn = UDN + "::upnp:rootdevice";
            } else if (IGD.equals(st)) {
                usn = UDN + "::" + IGD;
            } else {
                continue;
            }
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "EXT:\r\n"
                    + "LOCATION: " + LOCATION + "\r\n"
                    + "SERVER: Linux/1.0 UPnP/1.0 Gateway/1.0\r\n"
                    + "ST: " + st + "\r\n"
                    + "USN: " + usn + "\r\n\r\n";
            byte[] data = answer.getBytes(StandardCharsets.US_ASCII);
            // A device answers after a moment, as on a network: an answer that came back at
            // once could meet the searcher's sending socket still open (bound to the same port
            // as its listener) and be lost with it.
            try {
                // The wait is a fixed 100 ms and the MX header is ignored, whereas a real device
                // picks a random delay of up to MX seconds.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            reply.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
        }
    }

    static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    static void control(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String action = ex.getRequestHeaders().getFirst("SOAPACTION");
        action = action == null ? "" : action.replace("\"", "");
        action = action.substring(action.indexOf('#') + 1);
        String out;
        if ("GetExternalIPAddress".equals(action)) {
            // Reports the loopback address, where a real gateway reports its WAN-side address.
            out = "<NewExternalIPAddress>" + ADDRESS + "</NewExternalIPAddress>";
        } else if ("AddPortMapping".equals(action)) {
            String protocol = arg(body, "NewProtocol");
            String external = arg(body, "NewExternalPort");
            String client = arg(body, "NewInternalClient");
            String internal = arg(body, "NewInternalPort");
            if (!(protocol + " " + external + " " + client + " " + internal).matches("(TCP|UDP) \\d+ \\S+ \\d+")) {
                fault(ex, 402, "Invalid Args");
                return;
            }
            // Only records the mapping and forwards no traffic; lease duration, remote host and
            // enabled are ignored, and an existing entry for the same protocol and port is
            // silently replaced, where a real gateway expires leases and can refuse a conflicting
            // entry.
            mappings.put(protocol + " " + external, client + ":" + internal);
            System.out.println("mapping " + protocol + " " + external + " -> " + client + ":" + internal);
            out = "";
        } else {
            // Every other WANIPConnection action, such as DeletePortMapping, gets this error,
            // where a real gateway supports them.
            fault(ex, 401, "Invalid Action");
            return;
        }
        send(ex, 200, envelope("<u:" + action + "Response xmlns:u=\"" + WAN_IP + "\">" + out
                + "</u:" + action + "Response>"));
    }

    static String arg(String body, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "[^>]*>([^<]*)</").matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    static void fault(HttpExchange ex, int code, String text) throws IOException {
        send(ex, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>" + text + "</errorDescription></UPnPError></detail></s:Fault>"));
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body
                + "</s:Body></s:Envelope>";
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static String device(String type, String name, String udn, String inner) {
        return "<device><deviceType>" + type + "</deviceType><friendlyName>" + name + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>" + name + "</modelName>"
                + "<UDN>" + udn + "</UDN>" + inner + "</device>";
    }

    static String description() {
        // The event URL is advertised but no handler serves it, so subscriptions get an HTTP 404
        // rather than being accepted.
        String service = "<serviceList><service><serviceType>" + WAN_IP + "</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId>"
                + "<SCPDURL>/wanip.xml</SCPDURL><controlURL>/control/wanip</controlURL>"
                + "<eventSubURL>/event/wanip</eventSubURL></service></serviceList>";
        String connection = device("urn:schemas-upnp-org:device:WANConnectionDevice:1", "WAN connection",
                UDN.replace("0001", "0003"), service);
        String wan = device("urn:schemas-upnp-org:device:WANDevice:1", "WAN",
                UDN.replace("0001", "0002"), "<serviceList/><deviceList>" + connection + "</deviceList>");
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>http://" + ADDRESS + ":" + HTTP_PORT + "</URLBase>"
                + device(IGD, "Gateway", UDN, "<serviceList/><deviceList>" + wan + "</deviceList>")
                + "</root>";
    }

    static String argument(String name, String direction, String variable) {
        return "<argument><name>" + name + "</name><direction>" + direction + "</direction>"
                + "<relatedStateVariable>" + variable + "</relatedStateVariable></argument>";
    }

    static String variable(String name, String type) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type
                + "</dataType></stateVariable>";
    }

    static String scpd() {
        return "<?xml version=\"1.0\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>"
                + "<action><name>GetExternalIPAddress</name><argumentList>"
                + argument("NewExternalIPAddress", "out", "ExternalIPAddress")
                + "</argumentList></action>"
                + "<action><name>AddPortMapping</name><argumentList>"
                + argument("NewRemoteHost", "in", "RemoteHost")
                + argument("NewExternalPort", "in", "ExternalPort")
                + argument("NewProtocol", "in", "PortMappingProtocol")
                + argument("NewInternalPort", "in", "InternalPort")
                + argument("NewInternalClient", "in", "InternalClient")
                + argument("NewEnabled", "in", "PortMappingEnabled")
                + argument("NewPortMappingDescription", "in", "PortMappingDescription")
                + argument("NewLeaseDuration", "in", "PortMappingLeaseDuration")
                + "</argumentList></action></actionList><serviceStateTable>"
                + variable("ExternalIPAddress", "string")
                + variable("RemoteHost", "string")
                + variable("ExternalPort", "ui2")
                + "<stateVariable sendEvents=\"no\"><name>PortMappingProtocol</name><dataType>string</dataType>"
                + "<allowedValueList><allowedValue>TCP</allowedValue><allowedValue>UDP</allowedValue>"
                + "</allowedValueList></stateVariable>"
                + variable("InternalPort", "ui2")
                + variable("InternalClient", "string")
                + variable("PortMappingEnabled", "boolean")
                + variable("PortMappingDescription", "string")
                + variable("PortMappingLeaseDuration", "ui4")
                + "</serviceStateTable></scpd>";
    }
}
