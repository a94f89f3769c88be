/*
 * main loads a PKCS12 key store, serves HTTPS on localhost port 8443 and, before starting, groups
 * the data file's pipe-separated lines by their first field into records. Each request reaches
 * handle, which takes the path as the method name and decodes the query. It answers with a solid
 * 32-pixel PNG coloured from the team's hex field, or with the maps that reply builds, written out
 * by json. handle stores the Host header in base first, so the logo links that standings and game
 * write use the host the client called. launch starts this source in another JVM unless the port
 * already accepts connections, then polls it.
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the league's stats server, which can't be had here. It serves the methods that the
 * app calls (https://localhost:8443/method?params) over HTTPS with the JDK alone, and computes
 * every reply, in the JSON shapes that com.valbezo.parsejson reads, from the records in
 * stubs/server/league-data.txt. Team logos are small solid PNGs in each team's colour.
 *
 * Run by itself (after a build has made the key): java stubs/server/statsserver/StatsServer.java
 * [keystore, default target/test-server.p12]
 */
public class StatsServer {
    public static final int PORT = 8443;
    private static final String DATA = "stubs/server/league-data.txt";
    private static final String SOURCE = "stubs/server/statsserver/StatsServer.java";

    private final Map<String, List<String[]>> records = new HashMap<>();
    private String base;

    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "target/test-server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        StatsServer data = new StatsServer();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                data.records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
        server.createContext("/", data::handle);
        server.start();
        System.out.println("stats server stand-in: https://localhost:" + PORT + "/");
    }

    /**
     * Starts the server in a JVM of its own, unless one already listens on the port, and waits
     * until it does: the tests' and the start's JVM runs the app's host, whose security providers
     * break the JDK's own TLS server.
     */
    public static synchronized void launch(String keystore) throws Exception {
        if (listening()) {
            return;
        }
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                SOURCE, keystore).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 400 && !listening(); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body;
        String type = "application/json";
        int status;
        if (method.startsWith("logo/")) {
            String[] team = find("team", 1, method.substring(5).replace(".png", ""));
            body = team == null ? new byte[0] : logo(team[4]);
            type = "image/png";
            status = team == null ? 404 : 200;
        } else {
            Object reply = reply(method, q);
            status = reply == null ? 404 : 200;
            body = json(reply).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object reply(String method, Map<String, String> q) {
        switch (method) {
            case "get_leagues":
                List<Object> leagues = new ArrayList<>();
                for (String[] l : all("league")) {
                    leagues.add(obj("league_id", l[1], "league_name", l[2], "current_season", l[3]));
                }
                return obj("leagues", leagues);
            case "get_standings":
                // a league that isn't there has no entry
                return obj("standings", obj("leagues", find("league", 1, q.get("league_id")) == null ? Collections.emptyList()
                        : Collections.singletonList(standings(q.get("league_id"), q.get("season_id")))));
            case "get_schedule":
                List<Object> games = new ArrayList<>();
                for (String[] g : all("game")) {
                    boolean wanted = q.containsKey("team_id")
                            ? g[2].equals(q.get("season_id")) && (g[9].equals(q.get("team_id")) || g[10].equals(q.get("team_id")))
                            : g[3].equals(q.get("date")) && find("level", 1, g[8])[2].equals(q.get("league_id"));
                    if (wanted) {
                        games.add(game(g));
                    }
                }
                return obj("games", games);
            case "get_teams":
                List<Object> teams = new ArrayList<>();
                for (String[] t : teamsOfLevel(q.get("level"))) {
                    teams.add(obj("team_id", t[1], "team_name", enc(t[3])));
                }
                return obj("teams", teams);
            case "get_roster":
                List<Object> players = new ArrayList<>();
                for (String[] r : all("roster")) {
                    if (r[1].equals(q.get("season_id")) && r[2].equals(q.get("team_id"))) {
                        int[] s = stats(r[3], r[1], r[2]);
                        players.add(obj("player_id", Integer.parseInt(r[3]), "player_name", enc(name(r[3])),
                                "jersey", r[4], "position", r[5], "goals", s[0], "assists", s[1],
                                "saves", s[3], "goals_against", s[4], "goalie_games", s[5]));
                    }
                }
                return obj("players", players);
            case "get_player_stats":
                List<Object> rows = new ArrayList<>();
                for (String[] season : all("season")) {
                    for (String[] r : all("roster")) {
                        if (r[1].equals(season[1]) && r[3].equals(q.get("player_id"))
                                && (!q.containsKey("team_id") || r[2].equals(q.get("team_id")))) {
                            int[] s = stats(r[3], r[1], r[2]);
                            rows.add(obj("player_name", enc(name(r[3])), "season_name", season[3],
                                    "team_name", enc(find("team", 1, r[2])[3]), "goals", s[0], "assists", s[1],
                                    "pims", s[2], "saves", s[3], "goals_against", s[4], "games_played", s[6]));
                        }
                    }
                }
                return obj("player_stats", rows);
            case "get_game_events":
                return obj("events", events(q.get("game_id")));
            case "player_search":
                // SQL LIKE: % is any run of characters, _ any one character; case-insensitive
                String like = q.getOrDefault("name", "");
                Pattern pattern = Pattern.compile(("\\Q" + like + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"),
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                List<Object> found = new ArrayList<>();
                for (String[] p : all("player")) {
                    if (pattern.matcher(name(p[1])).matches()) {
                        found.add(obj("fname", enc(p[2]), "mname", enc(p[3]), "lname", enc(p[4]),
                                "player_id", Integer.parseInt(p[1])));
                    }
                }
                return obj("players", found);
            default:
                return null;
        }
    }

    /** The league's levels, conferences and teams, each team's record from the season's final regular games. */
    private Map<String, Object> standings(String leagueId, String seasonId) {
        List<Object> levels = new ArrayList<>();
        for (String[] level : all("level")) {
            if (!level[2].equals(leagueId)) {
                continue;
            }
            List<Object> conferences = new ArrayList<>();
            for (String[] conf : all("conference")) {
                if (!conf[2].equals(level[1])) {
                    continue;
                }
                List<Map<String, Object>> teams = new ArrayList<>();
                for (String[] t : all("team")) {
                    if (!t[2].equals(conf[1])) {
                        continue;
                    }
                    int wins = 0, losses = 0, ties = 0;
                    for (String[] g : all("game")) {
                        int home = t[1].equals(g[9]) ? 1 : t[1].equals(g[10]) ? -1 : 0;
                        if (home != 0 && g[2].equals(seasonId) && g[7].equals("1") && !g[11].isEmpty()) {
                            int diff = home * Integer.compare(Integer.parseInt(g[11]), Integer.parseInt(g[12]));
                            wins += diff > 0 ? 1 : 0;
                            losses += diff < 0 ? 1 : 0;
                            ties += diff == 0 ? 1 : 0;
                        }
                    }
                    teams.add(obj("id", Integer.parseInt(t[1]), "name", enc(t[3]), "logo", base + "logo/" + t[1] + ".png",
                            "pts", 2 * wins + ties, "wins", wins, "losses", losses, "ties", ties));
                }
                teams.sort(Comparator.comparing((Map<String, Object> t) -> (Integer) t.get("pts"))
                        .thenComparing(t -> (Integer) t.get("wins")).reversed());
                for (int i = 0; i < teams.size(); i++) {
                    teams.get(i).put("place", i + 1);
                }
                conferences.add(obj("id", Integer.parseInt(conf[1]), "name", conf[3], "teams", teams));
            }
            levels.add(obj("id", Integer.parseInt(level[1]), "name", level[3], "conferences", conferences));
        }
        return obj("levels", levels);
    }

    private Map<String, Object> game(String[] g) {
        String[] level = find("level", 1, g[8]);
        Map<String, Object> game = obj("game_id", g[1], "date", g[3], "time", g[4], "timezn", g[5], "location", g[6],
                "gtype_id", g[7], "gtype_name", find("gtype", 1, g[7])[2], "level_id", g[8], "level_name", level[3]);
        for (String side : new String[] {"home", "away"}) {
            String[] team = find("team", 1, g[side.equals("home") ? 9 : 10]);
            game.put(side + "_id", team == null ? "0" : team[1]);
            game.put(side + "_team", team == null ? "" : team[3]);
            game.put(side + "_smlogo", team == null ? "" : base + "logo/" + team[1] + ".png");
            if (!g[11].isEmpty()) {
                game.put(side + "_goals", g[side.equals("home") ? 11 : 12]);
            }
        }
        return game;
    }

    private List<Object> events(String gameId) {
        List<Object> events = new ArrayList<>();
        for (String kind : new String[] {"goal", "penalty", "save"}) {
            for (String[] e : all(kind)) {
                if (!e[1].equals(gameId)) {
                    continue;
                }
                Map<String, Object> event = obj("type", Character.toUpperCase(kind.charAt(0)) + kind.substring(1),
                        "period", e[2], "time_in_period", e[3], "team_name", enc(find("team", 1, e[4])[3]));
                if (kind.equals("goal")) {
                    event.putAll(obj("goal", e[5], "goal_name", enc(name(e[5])), "ass1", e[6], "ass1_name", enc(name(e[6])),
                            "ass2", e[7], "ass2_name", enc(name(e[7])), "goalie", e[8], "goalie_name", enc(name(e[8])),
                            "flags", e[9]));
                } else if (kind.equals("penalty")) {
                    event.putAll(obj("player_id", e[5], "player_name", enc(name(e[5])), "penalty_name", e[6],
                            "pealty_type", e[7]));
                } else {
                    event.putAll(obj("goalie", e[5], "goalie_name", enc(name(e[5]))));
                }
                events.add(event);
            }
        }
        return events;
    }

    /**
     * A player's season with a team, from the events of the games that team played: goals,
     * assists, penalty minutes, saves, goals against, games in goal and final games played.
     * Shootout goals count toward none of them.
     */
    private int[] stats(String playerId, String seasonId, String teamId) {
        int[] s = new int[7];
        Set<String> goalieGames = new HashSet<>();
        for (String[] g : all("game")) {
            if (!g[2].equals(seasonId) || !(g[9].equals(teamId) || g[10].equals(teamId))) {
                continue;
            }
            s[6] += g[11].isEmpty() ? 0 : 1;
            for (String[] e : all("goal")) {
                if (e[1].equals(g[1]) && !e[2].startsWith("SO")) {
                    s[0] += e[5].equals(playerId) ? 1 : 0;
                    s[1] += e[6].equals(playerId) || e[7].equals(playerId) ? 1 : 0;
                    s[4] += e[8].equals(playerId) ? 1 : 0;
                }
                if (e[1].equals(g[1]) && e[8].equals(playerId)) {
                    goalieGames.add(g[1]);
                }
            }
            for (String[] e : all("penalty")) {
                if (e[1].equals(g[1]) && e[5].equals(playerId)) {
                    s[2] += e[7].equals("MINOR") ? 2 : e[7].equals("DOUBLE_MINOR") ? 4 : e[7].equals("MAJOR") ? 5 : 0;
                }
            }
            for (String[] e : all("save")) {
                if (e[1].equals(g[1]) && e[5].equals(playerId)) {
                    s[3]++;
                    goalieGames.add(g[1]);
                }
            }
        }
        s[5] = goalieGames.size();
        return s;
    }

    private List<String[]> teamsOfLevel(String levelId) {
        List<String[]> teams = new ArrayList<>();
        for (String[] t : all("team")) {
            if (find("conference", 1, t[2])[2].equals(levelId)) {
                teams.add(t);
            }
        }
        return teams;
    }

    /** "First Last"; "" for no player. */
    private String name(String playerId) {
        String[] p = find("player", 1, playerId);
        return p == null ? "" : (p[2] + " " + p[4]).trim();
    }

    private List<String[]> all(String kind) {
        return records.getOrDefault(kind, new ArrayList<>());
    }

    private String[] find(String kind, int field, String value) {
        for (String[] r : all(kind)) {
            if (r[field].equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static byte[] logo(String rgb) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int colour = Integer.parseInt(rgb, 16);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return value == null ? "null"
                : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
