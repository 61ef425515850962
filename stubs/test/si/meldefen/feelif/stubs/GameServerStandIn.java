/*
 * Stand-in for the game server that FeelifServerConnection talks to: a plain local HTTP server on
 * 127.0.0.1 (com.sun.net.httpserver). Every request is an XML POST to one URL, told apart by its root
 * element; it is answered from what the server was sent before:
 *   xmlRegisterRequest   all fields empty: a new anonymous (device) user and its token;
 *                        with an e-mail: a new user (nickname, e-mail, password; the anonymous user of
 *                        the token sent hands over its level and games); a known e-mail is refused;
 *   xmlLoginRequest      the user of that e-mail and password, with its token;
 *   xmlUpdateUserRequest a new nickname for the user of the token (a nickname in use is refused);
 *   xmlGameStatsRequest  the games are kept with the user of each game's token; the user's level is
 *                        the highest level a game was posted for;
 *   xmlScoresRequest     threshold 0: players ranked by their best game (more coins, then less time);
 *                        threshold T: players ranked by the time their games took, in the order
 *                        posted, to reach T coins together; the user's position, the players ranked,
 *                        the top 10 and the user's locality (3 above to 3 below);
 *   xmlDiscountRequest   a code from level 3 on (50 %), else refused.
 * A refusal is <errorCode> with the reason in <response>. Replies are UTF-8, text/xml, no-store.
 *
 * API for tests: start() once per JVM (StandInApplication does it) gives the base URL, url();
 * reset() forgets all users; user(email) / userByToken(token) look a user up, User.games its games;
 * idleUntil(condition) runs the main looper until a reply has been handled.
 */
package si.meldefen.feelif.stubs;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

public class GameServerStandIn {

    public static class User {
        public final String token;
        public final String email;
        public final String password;
        public String nickname;
        public int level;
        public final List<Game> games = new ArrayList<>();

        User(String token, String email, String password, String nickname) {
            this.token = token;
            this.email = email;
            this.password = password;
            this.nickname = nickname;
        }
    }

    public static class Game {
        public final int level;
        public final int score;
        public final int totalReactionTime;
        public final int rounds;
        public final boolean quit;

        Game(int level, int score, int totalReactionTime, int rounds, boolean quit) {
            this.level = level;
            this.score = score;
            this.totalReactionTime = totalReactionTime;
            this.rounds = rounds;
            this.quit = quit;
        }
    }

    /** One line of a leaderboard. */
    private static class Rank {
        User user;
        int score;
        int time;
        int rounds;
    }

    private static final Object lock = new Object();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static HttpServer server;

    public static String start() {
        synchronized (lock) {
            if (server == null) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                server.createContext("/", GameServerStandIn::handle);
                server.start();
            }
            return url();
        }
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/journey/";
    }

    public static void reset() {
        synchronized (lock) {
            users.clear();
        }
    }

    public static User user(String email) {
        synchronized (lock) {
            for (User user : users.values()) {
                if (email.equals(user.email)) return user;
            }
            return null;
        }
    }

    public static User userByToken(String token) {
        synchronized (lock) {
            return users.get(token);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(readAll(in))).getDocumentElement();
            synchronized (lock) {
                reply = answer(request);
            }
        } catch (Exception e) {
            reply = refuse(9, "Bad request: " + e.getMessage());
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String answer(Element request) {
        switch (request.getTagName()) {
            case "xmlRegisterRequest":
                return register(text(request, "token"), text(request, "nickname"),
                        text(request, "email"), text(request, "password"));
            case "xmlLoginRequest":
                for (User user : users.values()) {
                    if (text(request, "email").equals(user.email) && text(request, "password").equals(user.password)) {
                        return authReply(user);
                    }
                }
                return refuse(2, "Wrong e-mail or password.");
            case "xmlUpdateUserRequest": {
                User user = users.get(text(request, "token"));
                if (user == null) return refuse(4, "Unknown player.");
                String nickname = text(request, "newNickname");
                for (User other : users.values()) {
                    if (other != user && nickname.equals(other.nickname)) return refuse(3, "This nickname is taken.");
                }
                if (!nickname.isEmpty()) user.nickname = nickname;
                return "<xmlUpdateUserResponse/>";
            }
            case "xmlGameStatsRequest":
                return gameStats(request);
            case "xmlScoresRequest":
                return scores(users.get(text(request, "token")), Integer.parseInt("0" + text(request, "threshold")));
            case "xmlDiscountRequest": {
                User user = users.get(text(request, "token"));
                if (user == null) return refuse(4, "Unknown player.");
                if (user.level < 3) return refuse(5, "The discount opens at level 3.");
                return "<xmlDiscountResponse><response>FEELIF50-" + user.token.substring(0, 8).toUpperCase()
                        + "</response></xmlDiscountResponse>";
            }
            default:
                return refuse(9, "Unknown request " + request.getTagName() + ".");
        }
    }

    private static String register(String token, String nickname, String email, String password) {
        if (email.isEmpty()) {
            User device = new User(UUID.randomUUID().toString(), "", "", "");
            users.put(device.token, device);
            return "<xmlAuthResponse><response>" + device.token + "</response></xmlAuthResponse>";
        }
        if (user(email) != null) return refuse(1, "This e-mail is registered already.");
        User user = new User(UUID.randomUUID().toString(), email, password,
                nickname.isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : nickname);
        User device = users.get(token);
        if (device != null && device.email.isEmpty()) {
            users.remove(token);
            user.level = device.level;
            user.games.addAll(device.games);
        }
        users.put(user.token, user);
        return authReply(user);
    }

    private static String authReply(User user) {
        return "<xmlAuthResponse><response>" + user.token + "</response><xmlUser><nick>" + escape(user.nickname)
                + "</nick><email>" + escape(user.email) + "</email><level>" + user.level + "</level></xmlUser></xmlAuthResponse>";
    }

    private static String gameStats(Element request) {
        NodeList games = request.getElementsByTagName("xmlGame");
        int unknown = 0;
        for (int i = 0; i < games.getLength(); i++) {
            Element game = (Element) games.item(i);
            User user = users.get(text(game, "token"));
            if (user == null) {
                unknown++;
                continue;
            }
            Game kept = new Game(Integer.parseInt(text(game, "level")), Integer.parseInt(text(game, "score")),
                    Integer.parseInt("0" + text(game, "totalReactionTime")),
                    game.getElementsByTagName("xmlRound").getLength(), Boolean.parseBoolean(text(game, "quit")));
            user.games.add(kept);
            user.level = Math.max(user.level, kept.level);
        }
        if (unknown > 0) return refuse(4, unknown + " of " + games.getLength() + " games are of unknown players.");
        return "<xmlGameStatsResponse/>";
    }

    private static String scores(User requester, int threshold) {
        List<Rank> ranks = new ArrayList<>();
        for (User user : users.values()) {
            Rank rank = threshold > 0 ? firstTo(user, threshold) : best(user);
            if (rank != null) ranks.add(rank);
        }
        ranks.sort(threshold > 0 ? Comparator.comparingInt((Rank r) -> r.time)
                : Comparator.comparingInt((Rank r) -> -r.score).thenComparingInt(r -> r.time));
        int position = 0;
        for (int i = 0; i < ranks.size(); i++) {
            if (ranks.get(i).user == requester) position = i + 1;
        }
        StringBuilder reply = new StringBuilder("<xmlScoresResponse>");
        if (requester == null) reply.append("<errorCode>4</errorCode><response>Unknown player.</response>");
        reply.append("<leaderboard>");
        for (int i = 0; i < Math.min(10, ranks.size()); i++) reply.append(score(ranks.get(i), i + 1));
        reply.append("</leaderboard><userLocality>");
        for (int i = Math.max(0, position - 4); position > 0 && i < Math.min(ranks.size(), position + 3); i++) {
            reply.append(score(ranks.get(i), i + 1));
        }
        return reply.append("</userLocality><userCount>").append(ranks.size()).append("</userCount><userPosition>")
                .append(position).append("</userPosition></xmlScoresResponse>").toString();
    }

    private static Rank best(User user) {
        Rank rank = null;
        for (Game game : user.games) {
            if (rank == null || game.score > rank.score || (game.score == rank.score && game.totalReactionTime < rank.time)) {
                rank = new Rank();
                rank.user = user;
                rank.score = game.score;
                rank.time = game.totalReactionTime;
                rank.rounds = game.rounds;
            }
        }
        return rank;
    }

    private static Rank firstTo(User user, int threshold) {
        Rank rank = new Rank();
        rank.user = user;
        for (Game game : user.games) {
            rank.score += game.score;
            rank.time += game.totalReactionTime;
            rank.rounds += game.rounds;
            if (rank.score >= threshold) return rank;
        }
        return null;
    }

    private static String score(Rank rank, int position) {
        return "<xmlScore><position>" + position + "</position><nick>" + escape(rank.user.nickname) + "</nick><score>"
                + rank.score + "</score><avgReactionTime>" + rank.time / Math.max(1, rank.rounds)
                + "</avgReactionTime><totalReactionTime>" + rank.time + "</totalReactionTime></xmlScore>";
    }

    private static String refuse(int errorCode, String reason) {
        return "<xmlResponse><errorCode>" + errorCode + "</errorCode><response>" + escape(reason) + "</response></xmlResponse>";
    }

    /** Text of the first child element of that name ("" when it is absent or empty). */
    private static String text(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && ((Element) child).getTagName().equals(name)) return child.getTextContent().trim();
        }
        return "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
