/*
 * Stand-in for Discord, which can't be reached here: a plain server that speaks just enough of
 * Discord's REST API (v6, over HTTPS on 127.0.0.1:443) and of its gateway (a zlib-stream
 * compressed websocket) for the bot's own start and message handler to run unchanged against it.
 * It serves one guild with a few categories, text and announcement channels, takes chat lines
 * typed on its standard input as users' messages and prints each message the bot posts.
 * stubs/discord/run.sh makes its key store and starts it.
 */
package discordstandin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;

import org.reactivestreams.Publisher;

import reactor.core.publisher.FluxSink;
import reactor.core.publisher.Mono;
import reactor.core.publisher.UnicastProcessor;
import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;
import reactor.netty.http.server.HttpServerRequest;
import reactor.netty.http.server.HttpServerResponse;

public class DiscordStandIn {

    public static final String BOT_NAME = "ChatBot";
    private static final long GUILD_ID = 800000000000000001L;
    private static final Pattern CHANNEL_PATH = Pattern.compile("/api/v6/channels/(\\d+)(/messages)?");
    private static final Pattern USER_PATH = Pattern.compile("/api/v6/users/(\\d+)");
    private static final Pattern CHAT_LINE = Pattern.compile("#?(\\S+)\\s+([^:]+):\\s*(.*)");

    private final ObjectMapper json = new ObjectMapper();
    private final AtomicLong ids = new AtomicLong(900000000000000000L);
    private final ObjectNode bot;
    private final Map<String, ObjectNode> usersByName = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> channelsById = new ConcurrentHashMap<>();
    private final ArrayNode channels = json.createArrayNode();
    private final Set<Gateway> sessions = new CopyOnWriteArraySet<>();
    private final Consumer<String> posts;
    private DisposableServer gatewayServer;
    private DisposableServer restServer;

    /**
     * botToken is "base64 of the bot's id.x.y"; posts receives "#channel name: text" for every
     * message the bot posts.
     */
    public DiscordStandIn(String botToken, Consumer<String> posts) {
        this.posts = posts;
        String botId = new String(Base64.getDecoder().decode(botToken.split("\\.")[0]), StandardCharsets.UTF_8);
        bot = user(botId, BOT_NAME);
        bot.put("bot", true);
        addChannel(4, "Public Area", null);
        addChannel(0, "general-autism", "Public Area");
        addChannel(0, "chat", "Public Area");
        addChannel(4, "Information Area", null);
        addChannel(5, "announcements", "Information Area");
        addChannel(4, "Off Topic", null);
        addChannel(0, "memes", "Off Topic");
        addChannel(0, "lobby", null);
    }

    private ObjectNode user(String id, String name) {
        ObjectNode user = json.createObjectNode().put("id", id).put("username", name).put("discriminator", "0001");
        user.putNull("avatar");
        usersByName.put(name, user);
        return user;
    }

    private void addChannel(int type, String name, String category) {
        ObjectNode channel = json.createObjectNode().put("id", Long.toString(ids.incrementAndGet())).put("type", type)
                .put("guild_id", Long.toString(GUILD_ID)).put("name", name).put("position", channels.size()).put("nsfw", false);
        channel.putArray("permission_overwrites");
        if (category != null) {
            channel.put("parent_id", channelByName(category).get("id").asText());
        }
        channels.add(channel);
        channelsById.put(channel.get("id").asText(), channel);
    }

    private ObjectNode channelByName(String name) {
        for (ObjectNode channel : channelsById.values()) {
            if (channel.get("name").asText().equalsIgnoreCase(name)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Serves the gateway on a free local port and REST over HTTPS on 127.0.0.1:restPort with the
     * key of the PKCS12 key store.
     */
    public DiscordStandIn start(int restPort, String keyStore, char[] password) throws Exception {
        gatewayServer = HttpServer.create().host("127.0.0.1").port(0)
                .handle((request, response) -> response.sendWebsocket((in, out) -> {
                    UnicastProcessor<byte[]> outgoing = UnicastProcessor.create();
                    Gateway session = new Gateway(outgoing.sink());
                    Mono<Void> inbound = in.aggregateFrames().receive().asString().doOnNext(session::receive)
                            .doFinally(signal -> sessions.remove(session)).then();
                    return out.sendObject(outgoing.map(bytes -> new BinaryWebSocketFrame(Unpooled.wrappedBuffer(bytes)))).then().and(inbound);
                })).bindNow();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        restServer = HttpServer.create().host("127.0.0.1").port(restPort)
                .secure(spec -> spec.sslContext(SslContextBuilder.forServer(keys)))
                .handle(this::rest).bindNow();
        return this;
    }

    public void stop() {
        restServer.disposeNow();
        gatewayServer.disposeNow();
    }

    /**
     * Requests are served without looking at the Authorization header, and no rate-limit headers
     * are sent; Discord answers 401 to a missing or wrong bot token and sends X-RateLimit headers
     * with its responses.
     */
    private Publisher<Void> rest(HttpServerRequest request, HttpServerResponse response) {
        return request.receive().aggregate().asString().defaultIfEmpty("").flatMap(body -> {
            String path = request.uri().replaceAll("\\?.*", "");
            JsonNode answer = answer(request.method(), path, body);
            if (answer == null) {
                System.err.println("stand-in: not served: " + request.method() + " " + request.uri());
                return response.status(HttpResponseStatus.NOT_FOUND).header("Content-Type", "application/json")
                        .sendString(Mono.just("{\"message\": \"Unknown\", \"code\": 0}")).then();
            }
            return response.status(HttpResponseStatus.OK).header("Content-Type", "application/json")
                    .sendString(Mono.just(answer.toString())).then();
        });
    }

    private JsonNode answer(HttpMethod method, String path, String body) {
        if (method.equals(HttpMethod.GET) && path.equals("/api/v6/users/@me")) {
            return bot;
        }
        if (method.equals(HttpMethod.GET) && (path.equals("/api/v6/gateway") || path.equals("/api/v6/gateway/bot"))) {
            ObjectNode gateway = json.createObjectNode().put("url", "ws://127.0.0.1:" + gatewayServer.port()).put("shards", 1);
            gateway.putObject("session_start_limit").put("total", 1000).put("remaining", 1000).put("reset_after", 0)
                    .put("max_concurrency", 1);
            return gateway;
        }
        Matcher user = USER_PATH.matcher(path);
        if (method.equals(HttpMethod.GET) && user.matches()) {
            return usersByName.values().stream().filter(u -> u.get("id").asText().equals(user.group(1))).findFirst().orElse(null);
        }
        Matcher channel = CHANNEL_PATH.matcher(path);
        if (!channel.matches() || !channelsById.containsKey(channel.group(1))) {
            return null;
        }
        if (method.equals(HttpMethod.GET) && channel.group(2) == null) {
            return channelsById.get(channel.group(1));
        }
        if (method.equals(HttpMethod.POST) && channel.group(2) != null) {
            try {
                // Only "content" is read from the posted body, so embeds and other fields are
                // dropped, and an empty or missing content is still posted with status 200;
                // Discord rejects an empty message with 400.
                String content = json.readTree(body).path("content").asText();
                posts.accept("#" + channelsById.get(channel.group(1)).get("name").asText() + " " + BOT_NAME + ": " + content);
                return post(channel.group(1), bot, content, json.createArrayNode());
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * A user's chat line "channel user: text"; "@ChatBot" in the text mentions the bot.
     */
    public void chat(String line) {
        Matcher chat = CHAT_LINE.matcher(line.trim());
        ObjectNode channel = chat.matches() ? channelByName(chat.group(1)) : null;
        if (channel == null || channel.get("type").asInt() == 4) {
            System.err.println("stand-in: write <text channel> <user>: <text>; the channels: "
                    + channelsById.values().stream().filter(c -> c.get("type").asInt() != 4).map(c -> c.get("name").asText())
                            .sorted().reduce((a, b) -> a + ", " + b).orElse(""));
            return;
        }
        String name = chat.group(2).trim();
        ObjectNode author = usersByName.containsKey(name) ? usersByName.get(name) : user(Long.toString(ids.incrementAndGet()), name);
        ArrayNode mentions = json.createArrayNode();
        String content = chat.group(3);
        if (content.contains("@" + BOT_NAME)) {
            content = content.replace("@" + BOT_NAME, "<@" + bot.get("id").asText() + ">");
            mentions.add(bot);
        }
        post(channel.get("id").asText(), author, content, mentions);
    }

    private ObjectNode post(String channelId, ObjectNode author, String content, ArrayNode mentions) {
        ObjectNode message = json.createObjectNode().put("id", Long.toString(ids.incrementAndGet())).put("channel_id", channelId)
                .put("guild_id", Long.toString(GUILD_ID)).put("content", content).put("timestamp", Instant.now().toString())
                .put("tts", false).put("mention_everyone", false).put("pinned", false).put("type", 0);
        // The message carries no "member" object, whereas Discord adds the author's partial guild
        // member to MESSAGE_CREATE in a guild; users made by chat also never appear among the
        // guild's members.
        message.set("author", author);
        message.putNull("edited_timestamp");
        message.set("mentions", mentions);
        message.putArray("mention_roles");
        message.putArray("attachments");
        message.putArray("embeds");
        for (Gateway session : sessions) {
            session.dispatch("MESSAGE_CREATE", message);
        }
        return message;
    }

    private ObjectNode guild() {
        ObjectNode guild = json.createObjectNode().put("id", Long.toString(GUILD_ID)).put("name", "Stand-in Server")
                .put("owner_id", bot.get("id").asText()).put("region", "europe").put("afk_timeout", 300)
                .put("verification_level", 0).put("nsfw_level", 0).put("default_message_notifications", 0)
                .put("explicit_content_filter", 0).put("mfa_level", 0).put("premium_tier", 0).put("preferred_locale", "en-US")
                .put("joined_at", "2020-01-01T00:00:00Z").put("large", false).put("unavailable", false).put("member_count", 1);
        for (String absent : new String[]{"icon", "splash", "discovery_splash", "afk_channel_id", "application_id",
            "system_channel_id", "rules_channel_id", "vanity_url_code", "description", "banner", "public_updates_channel_id"}) {
            guild.putNull(absent);
        }
        guild.put("system_channel_flags", 0);
        guild.putArray("roles").addObject().put("id", Long.toString(GUILD_ID)).put("name", "@everyone").put("color", 0)
                .put("hoist", false).put("position", 0).put("permissions", 0).put("managed", false).put("mentionable", false);
        guild.putArray("emojis");
        guild.putArray("features");
        guild.putArray("voice_states");
        guild.putArray("presences");
        ObjectNode member = guild.putArray("members").addObject().put("joined_at", "2020-01-01T00:00:00Z").put("deaf", false)
                .put("mute", false);
        member.set("user", bot);
        member.putArray("roles");
        guild.set("channels", channels);
        return guild;
    }

    /**
     * One gateway connection. Everything it sends goes through one zlib stream, each payload
     * ending in a sync flush, as Discord's "compress=zlib-stream" asks.
     */
    private class Gateway {

        private final FluxSink<byte[]> sink;
        private final Deflater deflater = new Deflater();
        private int sequence = 0;

        Gateway(FluxSink<byte[]> sink) {
            this.sink = sink;
            // The Hello always gives a fixed heartbeat interval, and a session is never closed
            // when heartbeats stop; Discord picks the interval itself and drops connections whose
            // heartbeats stop.
            send((ObjectNode) json.createObjectNode().put("op", 10).set("d", json.createObjectNode().put("heartbeat_interval", 41250)));
        }

        void receive(String text) {
            try {
                JsonNode payload = json.readTree(text);
                // Only heartbeat (1) and identify (2) get answers here; resume (6) and other
                // opcodes are ignored, where Discord would answer a resume with RESUMED or an
                // invalid session. The identify token is not checked either, while Discord closes
                // the connection with 4004 on a bad token.
                switch (payload.path("op").asInt()) {
                    case 1:
                        send(json.createObjectNode().put("op", 11));
                        break;
                    case 2:
                        // Every session gets the same fixed session id, while Discord gives each
                        // session its own.
                        ObjectNode ready = json.createObjectNode().put("v", 6).put("session_id", "stand-in-session");
                        ready.set("user", bot);
                        ready.putArray("private_channels");
                        ready.putArray("guilds").addObject().put("id", Long.toString(GUILD_ID)).put("unavailable", true);
                        ready.putObject("application").put("id", bot.get("id").asText()).put("flags", 0);
                        dispatch("READY", ready);
                        dispatch("GUILD_CREATE", guild());
                        sessions.add(this);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                System.err.println("stand-in: unreadable gateway payload: " + text);
            }
        }

        synchronized void dispatch(String type, JsonNode data) {
            send((ObjectNode) json.createObjectNode().put("op", 0).put("t", type).put("s", ++sequence).set("d", data));
        }

        synchronized void send(ObjectNode payload) {
            if (!payload.has("t")) {
                payload.putNull("t").putNull("s");
            }
            deflater.setInput(payload.toString().getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            do {
                length = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
                compressed.write(buffer, 0, length);
            } while (length == buffer.length);
            sink.next(compressed.toByteArray());
        }
    }

    /**
     * args: the bot's token, the PKCS12 key store and its password. Chat lines are read from
     * standard input until it ends.
     */
    public static void main(String[] args) throws Exception {
        DiscordStandIn standIn = new DiscordStandIn(args[0], System.out::println).start(443, args[1], args[2].toCharArray());
        System.out.println("stand-in: Discord on https://127.0.0.1:443; type <channel> <user>: <text>, @" + BOT_NAME
                + " mentions the bot");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                standIn.chat(line);
            }
        }
        standIn.stop();
    }
}
