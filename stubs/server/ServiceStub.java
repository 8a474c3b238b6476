/*
 * Stand-in for the service's back-end servers (configuration, tracker/sign-in, program guide,
 * notice, update, channel logos and images, the reachability page). JDK only; run from the
 * repository root as
 *
 *     java stubs/server/ServiceStub.java [datadir]
 *
 * It listens on 127.0.0.1 ports 80, 8080 and 8081 (the ports the app's URLs name), dispatches by
 * path (and by Host header for "/"), and computes every answer from the data files in datadir
 * (default stubs/server: channels.txt, schedule.txt, accounts.txt) and the request. Host names
 * reach it through stubs/hosts. Answers the app reads with NetworkUtil.getZipedContentsFromUrl
 * are gzip bytes; the others are plain. One log line per request goes to stdout.
 *
 * Calls for tests (any host, any port), kept in memory only:
 *     /stub/pay?userid=U&until=YYYY-MM-DD   marks U paid until that date (0000-00-00: no end;
 *                                           empty: expired again). Nothing else pays.
 *     /stub/version?v=V                     the version the update check is told.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServiceStub {

    static final int[] PORTS = {80, 8080, 8081};
    // What the configuration answer names: tracker hosts, then program guide hosts.
    static final String TRACKER_HOSTS = "tracker.tvservice.example:8080";
    static final String PROGRAM_HOSTS = "epg.tvservice.example:8081";
    // Hosts whose "/" is a page (the reachability check, the official site).
    static final String[] SITE_HOSTS = {"www.tvservice.example", "www.tvsite.example"};
    static final String SERVICE_ID = "1";
    // User validation period told to the app (ms); an account counts as signed in on the device
    // that last signed in or validated for twice this long.
    static final long REPEAT_TIME = 30L * 60 * 1000;
    static final long ONLINE_WINDOW = 2 * REPEAT_TIME;
    static final ZoneOffset TOKYO = ZoneOffset.ofHours(9);
    static final String NO_END = "0000-00-00";

    static class Channel {
        String id, name, image, groupName, groupType;
        List<LocalTime> times = new ArrayList<>();
        List<String> titles = new ArrayList<>();
    }

    static class Account {
        int uid;
        String userId, password, deviceId;
        String paidUntil = ""; // "", a date, or NO_END
        String onlineMacid = "";
        long onlineSince = 0;
    }

    static class Program {
        long start, end;
        String title;
    }

    static final Map<String, Channel> channels = new LinkedHashMap<>();
    static final Map<String, Account> accounts = new LinkedHashMap<>();
    static volatile String version = "2.1.20170817.01";

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/server");
        for (String[] f : readTable(dir.resolve("channels.txt"), 5)) {
            Channel c = new Channel();
            c.id = f[0];
            c.name = f[1];
            c.image = f[2];
            c.groupName = f[3];
            c.groupType = f[4];
            channels.put(c.id, c);
        }
        for (String[] f : readTable(dir.resolve("schedule.txt"), 3)) {
            Channel c = channels.get(f[0]);
            if (c == null)
                continue;
            c.times.add(LocalTime.parse(f[1]));
            c.titles.add(f[2]);
        }
        int uid = 1000;
        for (String[] f : readTable(dir.resolve("accounts.txt"), 3)) {
            Account a = new Account();
            a.uid = ++uid;
            a.userId = f[0];
            a.password = f[1];
            a.deviceId = "-".equals(f[2]) ? "" : f[2];
            accounts.put(a.userId, a);
        }

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        List<HttpServer> servers = new ArrayList<>();
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 50);
            server.createContext("/", ServiceStub::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            servers.add(server);
        }
        for (HttpServer server : servers)
            server.start();
        log("service stand-in listening on 127.0.0.1 ports 80 8080 8081: " + channels.size() + " channels, "
                + accounts.size() + " accounts, data " + dir);
    }

    static List<String[]> readTable(Path file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t");
            if (f.length < columns)
                throw new IOException(file + ": expected " + columns + " tab-separated columns: " + line);
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            rows.add(f);
        }
        return rows;
    }

    // ---- HTTP ----

    static class Answer {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        String note = "";

        Answer(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }

        Answer(int status, String text) {
            this(text);
            this.status = status;
        }

        Answer(byte[] bytes, String type) {
            body = bytes;
            this.type = type;
        }

        Answer note(String n) {
            note = n;
            return this;
        }

        Answer type(String t) {
            type = t;
            return this;
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase();
        String hostName = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> q = parseQuery(rawQuery);
        Answer a;
        try {
            a = answer(hostName, path, q);
        } catch (RuntimeException e) {
            a = new Answer(500, "error: " + e).note(e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(a.status, head ? -1 : (a.body.length == 0 ? -1 : a.body.length));
        if (!head && a.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(a.body);
            }
        }
        ex.close();
        log(ex.getRequestMethod() + " " + host + " :" + ex.getLocalAddress().getPort() + " " + path
                + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + a.status + " " + a.body.length + "B"
                + (a.note.isEmpty() ? "" : " " + a.note));
    }

    static Answer answer(String host, String path, Map<String, String> q) throws IOException {
        switch (path) {
        case "/config/sysadmin.php":
            if ("tracker_program".equals(q.get("verb")))
                return new Answer(TRACKER_HOSTS + "\n" + PROGRAM_HOSTS + "\n").note("config");
            return new Answer(400, "unknown verb");
        case "/user/publish/player2.php":
            return player(q);
        case "/user/changepwd.php":
            return changePassword(q);
        case "/user/publish/program.php":
            if ("current".equals(q.get("verb")))
                return gzip(currentGuide(q), "current guide");
            if ("period_program".equals(q.get("verb")))
                return gzip(periodGuide(q), "period guide");
            return new Answer(400, "unknown verb");
        case "/user/publish/program2.php":
            if ("programs".equals(q.get("verb")))
                return gzip(dayPrograms(q), "programs of " + q.get("channels") + " startdate " + q.get("startdate"));
            return new Answer(400, "unknown verb");
        case "/sysadmin/user/publish/etc/notice.txt":
            return new Answer(notice()).note("notice");
        case "/AndroidPhone/update/version_admin.txt":
            return new Answer(version).note("version " + version);
        case "/AndroidPhone/update/SnowPlayer.apk":
            return new Answer(apk(), "application/vnd.android.package-archive").note("apk " + version);
        case "/stub/pay":
            return pay(q);
        case "/stub/version":
            if (q.get("v") == null || q.get("v").isEmpty())
                return new Answer(400, "v missing");
            version = q.get("v");
            return new Answer("version " + version + "\n").note("version set to " + version);
        case "/":
            for (String site : SITE_HOSTS) {
                if (site.equals(host))
                    return new Answer("<html><head><title>" + xml(host) + "</title></head><body><p>" + xml(host)
                            + " is up (service stand-in).</p></body></html>\n").type("text/html; charset=utf-8");
            }
            return new Answer(404, "not found");
        }
        String logoPrefix = "/sysadmin/user/publish/channels/";
        if (path.startsWith(logoPrefix) && path.endsWith(".png")) {
            Channel c = channels.get(path.substring(logoPrefix.length(), path.length() - 4));
            if (c != null)
                return new Answer(png(48, 48, colour(c.id)), "image/png").note("logo of " + c.name);
        }
        String imagePrefix = "/channelslogo/";
        if (path.startsWith(imagePrefix)) {
            String name = path.substring(imagePrefix.length());
            for (Channel c : channels.values()) {
                if (c.image.equals(name))
                    return new Answer(png(96, 96, colour(c.id)), "image/png").note("image of " + c.name);
            }
        }
        return new Answer(404, "not found");
    }

    static Answer gzip(String text, String note) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return new Answer(bytes.toByteArray(), "application/octet-stream").note(note + " (gzip)");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- sign-in ----

    static Answer player(Map<String, String> q) {
        String verb = q.getOrDefault("verb", "");
        if ("validation_repeat_time".equals(verb))
            return gzipped("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result repeat_time=\"" + REPEAT_TIME + "\"/>\n",
                    "repeat_time " + REPEAT_TIME);
        if (!"login".equals(verb) && !"validate".equals(verb))
            return new Answer(400, "unknown verb");
        boolean login = "login".equals(verb);
        String userId = q.getOrDefault("userid", "");
        String password = q.getOrDefault("password", "");
        String macid = q.getOrDefault("macid", "");

        Account a = null;
        if (!userId.isEmpty()) {
            a = accounts.get(userId);
            if (a == null || !a.password.equals(password))
                return result(login, null, "", "", "invalid " + userId);
        } else {
            for (Account each : accounts.values()) {
                if (!macid.isEmpty() && macid.equals(each.deviceId))
                    a = each;
            }
            if (a == null)
                return gzipped("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<unregistered macid=\"" + xml(macid) + "\"/>\n",
                        "unregistered macid " + macid);
        }

        long now = System.currentTimeMillis();
        synchronized (a) {
            boolean otherDevice = !a.onlineMacid.isEmpty() && !a.onlineMacid.equals(macid) && now - a.onlineSince < ONLINE_WINDOW;
            if (otherDevice) {
                if (login)
                    return result(true, a, "alreadylogined", "", a.userId + " already online on " + a.onlineMacid);
                return result(false, a, a.userId, "", a.userId + " signed in on " + a.onlineMacid);
            }
            String expire = expireTime(a);
            if (expire.isEmpty())
                return result(login, a, a.userId, "", a.userId + " expired");
            a.onlineMacid = macid;
            a.onlineSince = now;
            return result(login, a, a.userId, expire, a.userId + " ok until " + expire + " on " + macid);
        }
    }

    // "" when the account is expired, else its paid-until date (or NO_END).
    static String expireTime(Account a) {
        String until = a.paidUntil;
        if (until.isEmpty() || until.equals(NO_END))
            return until;
        return LocalDate.parse(until).isBefore(today()) ? "" : until;
    }

    static Answer result(boolean login, Account a, String userId, String expire, String note) {
        String remain = "";
        if (!expire.isEmpty() && !expire.equals(NO_END))
            remain = String.valueOf(ChronoUnit.DAYS.between(today(), LocalDate.parse(expire)));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result");
        if (login) {
            boolean ok = !expire.isEmpty();
            x.append(attr("uid", a == null ? "" : String.valueOf(a.uid)));
            x.append(attr("userid", userId));
            x.append(attr("usertype", a == null ? "" : "1"));
            // digits: VOD access, UDP access, bad network
            x.append(attr("userflag", ok ? "110" : ""));
            x.append(attr("buffersize", ok ? "1024" : ""));
            x.append(attr("agentstoreid", a == null ? "" : "0"));
            x.append(attr("expiretime", expire));
            x.append(attr("remainday", remain));
            x.append(attr("servertime", LocalDateTime.now(TOKYO).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            x.append(">\n");
            if (ok) {
                for (Channel c : channels.values()) {
                    x.append("<channel").append(attr("id", c.id)).append(attr("name", c.name)).append(attr("image", c.image))
                            .append(attr("groupname", c.groupName)).append(attr("grouptype", c.groupType)).append("/>\n");
                }
            }
            x.append("</result>\n");
        } else {
            x.append(attr("serviceid", a == null ? "" : SERVICE_ID));
            x.append(attr("userid", userId));
            x.append(attr("expiretime", expire));
            x.append(attr("remainday", remain));
            x.append("/>\n");
        }
        return gzipped(x.toString(), (login ? "login " : "validate ") + note);
    }

    static Answer gzipped(String text, String note) {
        try {
            return gzip(text, note);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Answer changePassword(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("id", ""));
        String newPassword = q.getOrDefault("new", "");
        if (a == null || newPassword.isEmpty())
            return new Answer("error").note("change password of " + q.get("id") + ": error");
        synchronized (a) {
            if (!a.password.equals(q.getOrDefault("old", "")))
                return new Answer("invalid user").note("change password of " + a.userId + ": wrong old password");
            a.password = newPassword;
        }
        return new Answer("ok").note("change password of " + a.userId + ": ok");
    }

    static Answer pay(Map<String, String> q) {
        Account a = accounts.get(q.getOrDefault("userid", ""));
        if (a == null)
            return new Answer(404, "no such account\n");
        String until = q.getOrDefault("until", "");
        if (!until.isEmpty() && !until.equals(NO_END)) {
            try {
                LocalDate.parse(until);
            } catch (Exception e) {
                return new Answer(400, "until must be YYYY-MM-DD\n");
            }
        }
        synchronized (a) {
            a.paidUntil = until;
        }
        return new Answer(a.userId + " paid until " + (until.isEmpty() ? "(expired)" : until) + "\n")
                .note("pay " + a.userId + " until " + until);
    }

    // ---- program guide ----

    static LocalDate today() {
        return LocalDate.now(TOKYO);
    }

    static long epoch(LocalDate d, LocalTime t) {
        return d.atTime(t).toEpochSecond(TOKYO);
    }

    static String clock(long epoch, String pattern) {
        return LocalDateTime.ofEpochSecond(epoch, 0, TOKYO).format(DateTimeFormatter.ofPattern(pattern));
    }

    // The programs that start on Tokyo date d; each ends when the next starts.
    static List<Program> programsOf(Channel c, LocalDate d) {
        List<Program> list = new ArrayList<>();
        if (c.times.isEmpty())
            return list;
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < c.times.size(); i++)
            order.add(i);
        order.sort((x, y) -> c.times.get(x).compareTo(c.times.get(y)));
        for (int k = 0; k < order.size(); k++) {
            Program p = new Program();
            p.start = epoch(d, c.times.get(order.get(k)));
            p.end = k + 1 < order.size() ? epoch(d, c.times.get(order.get(k + 1))) : epoch(d.plusDays(1), c.times.get(order.get(0)));
            p.title = c.titles.get(order.get(k));
            list.add(p);
        }
        return list;
    }

    static List<Channel> listed(Map<String, String> q) {
        List<Channel> list = new ArrayList<>();
        for (String id : q.getOrDefault("channels", "").split(",")) {
            Channel c = channels.get(id.trim());
            if (c != null)
                list.add(c);
        }
        return list;
    }

    // XML of the program playing now and the one before it, per listed channel.
    static String currentGuide(Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<channels>\n");
        for (Channel c : listed(q)) {
            List<Program> around = new ArrayList<>();
            for (int d = -1; d <= 0; d++)
                around.addAll(programsOf(c, today().plusDays(d)));
            x.append("<channel").append(attr("id", c.id)).append(">\n");
            for (int i = 0; i < around.size(); i++) {
                Program p = around.get(i);
                boolean current = p.start <= now && now < p.end;
                boolean previous = i + 1 < around.size() && around.get(i + 1).start <= now && now < around.get(i + 1).end;
                if (current || previous)
                    x.append("<program").append(attr("title", p.title))
                            .append(attr("program_time", clock(p.start, "yyyy-MM-dd HH:mm:ss"))).append("/>\n");
            }
            x.append("</channel>\n");
        }
        return x.append("</channels>\n").toString();
    }

    // JSON of the programs playing between fromtime and totime (epoch seconds).
    static String periodGuide(Map<String, String> q) {
        long from = Long.parseLong(q.getOrDefault("fromtime", "0"));
        long to = Long.parseLong(q.getOrDefault("totime", "0"));
        LocalDate first = LocalDateTime.ofEpochSecond(from, 0, TOKYO).toLocalDate().minusDays(1);
        LocalDate last = LocalDateTime.ofEpochSecond(to, 0, TOKYO).toLocalDate();
        StringBuilder j = new StringBuilder("{\"channels\":[");
        String sep = "";
        for (Channel c : listed(q)) {
            j.append(sep).append("{").append(json("id", c.id)).append(",").append(json("name", c.name)).append(",")
                    .append(json("groupname", c.groupName)).append(",\"programs\":[");
            sep = ",";
            String psep = "";
            for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
                for (Program p : programsOf(c, d)) {
                    if (p.start < to && p.end > from) {
                        j.append(psep).append("{").append(json("name", p.title)).append(",\"program_time\":").append(p.start)
                                .append(",\"program_end_time\":").append(p.end).append(",").append(json("contents", p.title))
                                .append(",").append(json("time", clock(p.start, "HH:mm"))).append("}");
                        psep = ",";
                    }
                }
            }
            j.append("]}");
        }
        return j.append("]}").toString();
    }

    // JSON of one day's programs (startdate days from today, Tokyo) for the listed channels.
    static String dayPrograms(Map<String, String> q) {
        LocalDate day = today().plusDays(Long.parseLong(q.getOrDefault("startdate", "0")));
        long dayStart = epoch(day, LocalTime.MIDNIGHT);
        long dayEnd = epoch(day.plusDays(1), LocalTime.MIDNIGHT);
        StringBuilder j = new StringBuilder("{\"channels\":[");
        String sep = "";
        for (Channel c : listed(q)) {
            j.append(sep).append("{").append(json("id", c.id)).append(",").append(json("name", c.name)).append(",")
                    .append(json("image", c.image)).append(",").append(json("groupname", c.groupName))
                    .append(",\"grouptype\":").append(Integer.parseInt(c.groupType)).append(",\"dates\":[{")
                    .append(json("name", day.toString())).append(",")
                    .append(json("start_pid", String.valueOf(dayStart * 1000 / 300))).append(",")
                    .append(json("start_time", clock(dayStart, "yyyy-MM-dd HH:mm"))).append(",")
                    .append(json("end_pid", String.valueOf(dayEnd * 1000 / 300))).append(",")
                    .append(json("end_time", clock(dayEnd, "yyyy-MM-dd HH:mm"))).append(",")
                    .append(json("step_pid", String.valueOf(3600L * 1000 / 300))).append(",")
                    .append(json("step_time", "3600")).append(",\"programs\":[");
            sep = ",";
            String psep = "";
            for (Program p : programsOf(c, day)) {
                j.append(psep).append("{").append(json("name", p.title)).append(",").append(json("contents", p.title))
                        .append(",\"program_time\":").append(p.start).append(",\"program_start_time\":").append(p.start)
                        .append(",\"program_end_time\":").append(p.end).append(",\"pid\":").append(p.start * 1000 / 300)
                        .append(",").append(json("time", clock(p.start, "HH:mm"))).append(",")
                        .append(json("start_time", clock(p.start, "HH:mm"))).append(",")
                        .append(json("end_time", clock(p.end, "HH:mm"))).append("}");
                psep = ",";
            }
            j.append("]}]}");
        }
        return j.append("]}").toString();
    }

    // ---- notice, update, images ----

    // What comes next on each channel.
    static String notice() {
        long now = System.currentTimeMillis() / 1000;
        StringBuilder s = new StringBuilder("Coming up:");
        for (Channel c : channels.values()) {
            List<Program> list = new ArrayList<>(programsOf(c, today()));
            list.addAll(programsOf(c, today().plusDays(1)));
            for (Program p : list) {
                if (p.start > now) {
                    s.append(" ").append(c.name).append(" ").append(clock(p.start, "HH:mm")).append(" ").append(p.title).append(";");
                    break;
                }
            }
        }
        return s.toString();
    }

    // A small zip in place of the update's APK, naming the version it stands for.
    static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The archive holds only this text entry and carries no AndroidManifest.xml, signature
            // or code, so Android's package installer cannot parse or install it, unlike a real
            // update APK; a download of it still yields a valid zip whose single entry names the
            // version currently set through /stub/version.
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("stand-in update package, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // A bright colour from the channel id: one of 12 hues picked by its CRC, fixed saturation and value.
    static int colour(String id) {
        CRC32 crc = new CRC32();
        crc.update(id.getBytes(StandardCharsets.UTF_8));
        double h = crc.getValue() % 12 * 30 / 60.0;
        double v = 0.85, s = 0.7;
        double c = v * s, x = c * (1 - Math.abs(h % 2 - 1)), m = v - c;
        double[][] rgb = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
        double[] t = rgb[(int) h % 6];
        return ((int) ((t[0] + m) * 255) << 16) | ((int) ((t[1] + m) * 255) << 8) | (int) ((t[2] + m) * 255);
    }

    // A w x h PNG filled with one RGB colour.
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished())
            z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- text helpers ----

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String attr(String name, String value) {
        return " " + name + "=\"" + xml(value) + "\"";
    }

    static String json(String name, String value) {
        StringBuilder s = new StringBuilder("\"").append(name).append("\":\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\')
                s.append('\\').append(ch);
            else if (ch < 0x20)
                s.append(String.format("\\u%04x", (int) ch));
            else
                s.append(ch);
        }
        return s.append('"').toString();
    }

    static void log(String line) {
        System.out.println(LocalTime.now().withNano(0) + " " + line);
    }
}
