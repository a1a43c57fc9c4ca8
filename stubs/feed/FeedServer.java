package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the channel's feed server, which can't be had here. It serves, on this machine at
 * the port of the app's backend_url, a plist feed worked out from a catalogue (see catalogue.txt)
 * and its clock: the programme airing now as "live", the ones after it as "suivre", the shows with
 * the url of each one's episodes feed, and the reportages. Pictures are solid PNGs it makes.
 */
public class FeedServer {

    public static final int PORT = 8642;
    public static final String CATALOGUE = "stubs/feed/catalogue.txt";

    private final List<String[]> programmes = new ArrayList<String[]>();
    private final List<String[]> shows = new ArrayList<String[]>();
    private final List<List<String[]>> episodes = new ArrayList<List<String[]>>();
    private final List<String[]> reportages = new ArrayList<String[]>();
    private final HttpServer server;
    private final String base = "http://localhost:" + PORT;

    public static FeedServer start() throws IOException {
        return start(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
    }

    public static FeedServer start(String catalogue) throws IOException {
        return new FeedServer(catalogue);
    }

    private FeedServer(String catalogue) throws IOException {
        for (String line : catalogue.split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.trim().split("\\|");
            switch (fields[0]) {
                case "programme": programmes.add(fields); break;
                case "show": shows.add(fields); episodes.add(new ArrayList<String[]>()); break;
                case "episode": episodes.get(episodes.size() - 1).add(fields); break;
                case "reportage": reportages.add(fields); break;
                default: throw new IllegalArgumentException("Unknown record: " + line);
            }
        }
        programmes.sort(Comparator.comparing((String[] p) -> LocalTime.parse(p[1])));
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/xml";
        if (path.equals("/feed.plist")) {
            body = feed().getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/shows/\\d+\\.plist") && showIndex(path) < shows.size()) {
            body = episodes(showIndex(path)).getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/pictures/\\w+-(small|big)\\.png")) {
            body = picture(path);
            type = "image/png";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int showIndex(String path) {
        return Integer.parseInt(path.replaceAll("\\D", ""));
    }

    private String feed() {
        ZonedDateTime now = ZonedDateTime.now();
        // The programme airing now is the last one begun today, or else yesterday's last one.
        int live = programmes.size() - 1;
        LocalDate day = now.toLocalDate().minusDays(1);
        for (int i = 0; i < programmes.size(); i++) {
            if (!LocalTime.parse(programmes.get(i)[1]).isAfter(now.toLocalTime())) {
                live = i;
                day = now.toLocalDate();
            }
        }
        StringBuilder plist = new StringBuilder(header());
        integer(plist, "server_time", now.toEpochSecond());
        plist.append("<key>live</key>");
        programme(plist, live, day, true);
        plist.append("<key>suivre</key><array>");
        for (int i = 1; i < programmes.size(); i++) {
            int index = (live + i) % programmes.size();
            programme(plist, index, index < live ? day.plusDays(1) : day, false);
        }
        plist.append("</array><key>shows</key><array>");
        for (int i = 0; i < shows.size(); i++) {
            plist.append("<dict>");
            record(plist, "s" + i, shows.get(i), 1);
            string(plist, "url", base + "/shows/" + i + ".plist");
            plist.append("</dict>");
        }
        plist.append("</array><key>reportages</key><array>");
        for (int i = 0; i < reportages.size(); i++) {
            String[] reportage = reportages.get(i);
            ZonedDateTime published = now.minusDays(Long.parseLong(reportage[1]));
            plist.append("<dict>");
            record(plist, "r" + i, reportage, 2);
            string(plist, "display_date", published.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            integer(plist, "publication_date", published.toEpochSecond());
            videos(plist, "r" + i);
            plist.append("</dict>");
        }
        return plist.append("</array></dict></plist>").toString();
    }

    /** A programme of the schedule on the given day; it ends when the next one begins. */
    private void programme(StringBuilder plist, int index, LocalDate day, boolean live) {
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime begin = day.atTime(LocalTime.parse(programmes.get(index)[1])).atZone(zone);
        int next = (index + 1) % programmes.size();
        LocalDate endDay = next == 0 ? day.plusDays(1) : day;
        ZonedDateTime end = endDay.atTime(LocalTime.parse(programmes.get(next)[1])).atZone(zone);
        plist.append("<dict>");
        record(plist, "p" + index, programmes.get(index), 2);
        integer(plist, "begin_time", begin.toEpochSecond());
        integer(plist, "end_time", end.toEpochSecond());
        if (live) {
            videos(plist, "live");
        }
        plist.append("</dict>");
    }

    private String episodes(int show) {
        StringBuilder plist = new StringBuilder(header()).append("<key>episodes</key><array>");
        List<String[]> list = episodes.get(show);
        for (int i = 0; i < list.size(); i++) {
            String name = "s" + show + "e" + i;
            plist.append("<dict>");
            record(plist, name, list.get(i), 2);
            long published = ZonedDateTime.now().minusDays(Long.parseLong(list.get(i)[1])).toEpochSecond();
            integer(plist, "publication_date", published);
            integer(plist, "begin_time", published);
            integer(plist, "end_time", published + 3600);
            videos(plist, name);
            plist.append("</dict>");
        }
        return plist.append("</array></dict></plist>").toString();
    }

    private static String header() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\""
                + " \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\"><dict>";
    }

    /** Title, descriptions and pictures of a catalogue record whose title is at the given field. */
    private void record(StringBuilder plist, String name, String[] fields, int title) {
        string(plist, "title", fields[title]);
        string(plist, "short_description", fields[title + 1]);
        string(plist, "full_description", fields[title + 2]);
        string(plist, "thumbnail_small", base + "/pictures/" + name + "-small.png");
        string(plist, "thumbnail_big", base + "/pictures/" + name + "-big.png");
    }

    private void videos(StringBuilder plist, String name) {
        string(plist, "url_android_low", base + "/videos/" + name + "-low.mp4");
        string(plist, "url_android_high", base + "/videos/" + name + "-high.mp4");
    }

    private static void string(StringBuilder plist, String key, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        plist.append("<key>").append(key).append("</key><string>").append(escaped).append("</string>");
    }

    private static void integer(StringBuilder plist, String key, long value) {
        plist.append("<key>").append(key).append("</key><integer>").append(value).append("</integer>");
    }

    /** A solid picture whose colour comes from its name; big ones are twice the size. */
    private static byte[] picture(String path) throws IOException {
        int scale = path.endsWith("-big.png") ? 2 : 1;
        BufferedImage image = new BufferedImage(80 * scale, 60 * scale, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
