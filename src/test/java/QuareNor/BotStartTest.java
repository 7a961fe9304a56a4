package QuareNor;

import DataLayer.DataMapper;

import com.google.common.collect.MapMaker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the start does before it logs in: the HLstats chat of stubs/hlstats is imported, learned
 * and stored, and the UDP responder answers from it.
 */
public class BotStartTest {

    private static final String LEARNED = "they are coming through the long corridor";

    @BeforeClass
    public static void startBot() throws Exception {
        TestBot.start();
    }

    @Test
    public void theLearningPassStoresTheImportedChat() throws Exception {
        Collection<String> stored = DataMapper.getAllStrings().values();
        for (int i = 0; i < 100 && stored.isEmpty(); i++) {
            Thread.sleep(100);
            stored = DataMapper.getAllStrings().values();
        }
        assertTrue(stored.toString(), stored.contains(LEARNED));
        assertTrue(stored.contains("nice shot, that was a lot of fun"));
        assertFalse(stored.contains("!rank"));
        assertTrue(Datahandler.instance.getstringCacheSize() >= stored.size());
    }

    @Test
    public void aSecondPassWithinTenMinutesLearnsNothing() throws Exception {
        int cached = Datahandler.instance.getstringCacheSize();
        MessageResponseHandler.setStr(new MapMaker().makeMap());
        MessageResponseHandler.getMessage("the weather was lovely for a walk in the park");
        Datahandler.instance.checkIfUpdateStrings();

        assertEquals(1, MessageResponseHandler.getStr().size());
        assertEquals(cached, Datahandler.instance.getstringCacheSize());
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }

    @Test
    public void theOverheadIsTheCacheLessATenth() {
        int size = Datahandler.instance.getstringCacheSize();

        assertTrue(size >= 10);
        assertEquals(size - size / 10, MessageResponseHandler.getOverHead());
    }

    @Test
    public void hlstatsImportSkipsCommandsDuplicatesAndLearnedLines() {
        MessageResponseHandler.setStr(new MapMaker().makeMap());
        Datahandler.instance.addHLstatsMessages();
        Collection<String> pending = MessageResponseHandler.getStr().values();

        assertTrue(pending.contains("(Counter-Terrorist) " + LEARNED));
        assertFalse(pending.contains("!timeleft"));
        assertFalse(pending.contains("I never give up, we can still win this"));
        assertEquals(pending.size(), pending.stream().distinct().count());
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }

    @Test
    public void theReplyIsBuiltFromLearnedSentences() throws Exception {
        String reply = Datahandler.instance.getResponseMsg("who wants to play another round tonight");

        assertNotEquals("failure, preventing stuckness", reply);
        assertTrue(reply, DataMapper.getAllStrings().values().stream().anyMatch(reply::startsWith));
    }

    @Test
    public void aClientMessageDatagramIsAnsweredAtTheGameServerAddress() throws Exception {
        try (DatagramSocket gameServer = new DatagramSocket(Integer.parseInt(Settings.get("game.port")),
                InetAddress.getByName(Settings.get("game.host")))) {
            gameServer.setSoTimeout(60000);
            byte[] request = "clientmessage:does anyone want ice cream".getBytes(StandardCharsets.UTF_8);
            gameServer.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), 48477));

            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            gameServer.receive(reply);
            String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
            assertNotEquals("failure, preventing stuckness", text);
            assertFalse(text.trim().isEmpty());
        }
    }
}
