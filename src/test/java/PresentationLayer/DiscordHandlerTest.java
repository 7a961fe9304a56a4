package PresentationLayer;

import QuareNor.MessageResponseHandler;
import QuareNor.Settings;
import QuareNor.TestBot;

import com.google.common.collect.MapMaker;

import discord4j.core.GatewayDiscordClient;
import discordstandin.DiscordStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start's Discord wiring against the Discord stand-in (stubs/discord): users' messages reach
 * DoStuff, and the bot's replies reach the stand-in.
 */
public class DiscordHandlerTest {

    private static final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private static DiscordStandIn standIn;
    private static GatewayDiscordClient client;

    @BeforeClass
    public static void login() throws Exception {
        TestBot.start();
        standIn = new DiscordStandIn(Settings.get("discord.token"), posts::add)
                .start(443, "target/discord-stand-in/keystore.p12", "standin".toCharArray());
        client = DiscordHandler.login(Settings.get("discord.token"));
    }

    @AfterClass
    public static void logout() {
        client.logout().block();
        standIn.stop();
    }

    @Before
    public void noPending() {
        // A fresh pending map, so earlier tests' messages don't count.
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }

    @Test
    public void aMentionInPublicAreaIsStoredAndAnswered() throws Exception {
        // A chat line names the channel, then the author, then the text; replies come back as
        // "#channel author: text".
        standIn.chat("chat alice: @ChatBot who wants to play a round");

        String reply = posts.poll(60, TimeUnit.SECONDS);
        // "#chat ChatBot: " is 15 characters, so a length over 20 means the reply has more than 5
        // characters of text.
        assertTrue(String.valueOf(reply), reply.startsWith("#chat ChatBot: ") && reply.length() > 20);
        // The stored text starts with a space: the mention is removed, but the space after it
        // stays.
        assertTrue(MessageResponseHandler.getStr().toString(), MessageResponseHandler.getStr().containsValue(" who wants to play a round"));
        // The bot's own post comes back as a message too, and is not answered.
        assertNull(posts.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void channelsDecideWhatIsAnsweredAndWhatIsStored() throws Exception {
        standIn.chat("chat bob: the new map looks nice with the snow");
        // Bob's line gets no reply, so the test waits on the pending map instead, up to 300 × 100
        // ms = 30 s.
        for (int i = 0; i < 300 && MessageResponseHandler.getStr().isEmpty(); i++) {
            Thread.sleep(100);
        }
        standIn.chat("general-autism carol: does anyone want ice cream");
        // general-autism is answered without a mention; the peeked post is the failure message if
        // the wrong one arrives first.
        assertTrue(String.valueOf(posts.peek()), posts.poll(60, TimeUnit.SECONDS).startsWith("#general-autism ChatBot: "));
        // Bob's and carol's lines.
        assertEquals(2, MessageResponseHandler.getStr().size());

        standIn.chat("memes dave: @ChatBot tell me a joke about the server");
        assertTrue(String.valueOf(posts.peek()), posts.poll(60, TimeUnit.SECONDS).startsWith("#memes ChatBot: "));
        // memes is answered but not stored, so the count stays at 2.
        assertEquals(2, MessageResponseHandler.getStr().size());

        // A channel outside any category is answered, and its messages are not stored.
        standIn.chat("lobby erin: @ChatBot is anyone on the server right now");
        assertTrue(String.valueOf(posts.peek()), posts.poll(60, TimeUnit.SECONDS).startsWith("#lobby ChatBot: "));
        assertEquals(2, MessageResponseHandler.getStr().size());

        // An announcement channel in "Information Area" is stored from like a text channel.
        standIn.chat("announcements frank: the server restarts tonight after the match");
        // No reply is expected here, so the test waits up to 30 s for the third pending line.
        for (int i = 0; i < 300 && MessageResponseHandler.getStr().size() < 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, MessageResponseHandler.getStr().size());
        // The announcement is stored but not answered.
        assertNull(posts.poll(5, TimeUnit.SECONDS));
    }
}
