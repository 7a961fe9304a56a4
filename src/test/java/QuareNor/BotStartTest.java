/*
 * Starts the bot once on the test database and checks its start-up path end to end. The learning
 * pass stores the HLstats stub's chat in the table and the cache. Messages a pass takes are
 * removed, while those that arrive during it stay pending. The pass also follows a ten-minute
 * interval and an empty-cache rule. The remaining checks cover CoreDocument building, the overhead
 * figure, the import's filters, reply building and the UDP responder. Every test shares the bot's
 * cache and MessageResponseHandler's pending map, so the tests that change them put them back.
 */
package QuareNor;

import DataLayer.DataMapper;

import com.google.common.collect.MapMaker;

import edu.stanford.nlp.pipeline.CoreDocument;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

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

    /**
     * The stub imports this line with a "(Counter-Terrorist) " prefix, but it is stored without
     * one.
     */
    private static final String LEARNED = "they are coming through the long corridor";

    @BeforeClass
    public static void startBot() throws Exception {
        TestBot.start();
    }

    @Test
    public void theLearningPassStoresTheImportedChat() throws Exception {
        Collection<String> stored = DataMapper.getAllStrings().values();
        // Polls up to 100 × 100 ms = 10 s until the table has rows.
        for (int i = 0; i < 100 && stored.isEmpty(); i++) {
            Thread.sleep(100);
            stored = DataMapper.getAllStrings().values();
        }
        assertTrue(stored.toString(), stored.contains(LEARNED));
        assertTrue(stored.contains("nice shot, that was a lot of fun"));
        // A chat command from the stub is not learned.
        assertFalse(stored.contains("!rank"));
        // Each learned sentence is cached once, and nothing else is.
        assertEquals(stored.size(), Datahandler.instance.getstringCacheSize());
    }

    @Test
    public void messagesThatArriveDuringAPassStayPending() throws Exception {
        String taken = "they are coming through the long corridor again";
        // Resets the stopwatch, so the ten-minute rule does not skip this pass.
        TestBot.expireTheLearningInterval();
        MessageResponseHandler.setStr(new MapMaker().makeMap());
        // Puts the message in the pending map.
        MessageResponseHandler.getMessage(taken);
        // The pass runs on its own thread, so this thread can hold the pipeline's monitor and
        // stall it.
        Thread pass = new Thread(Datahandler.instance::updateStringCache);
        // The pass waits for the multi-word expression pipeline after it has taken the messages.
        synchronized (PipelineJMWESingleton.INSTANCE) {
            pass.start();
            // Once the pass shows BLOCKED (waiting up to 10 s), it has already taken the pending
            // messages and is waiting for the monitor.
            for (int i = 0; i < 100 && pass.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(100);
            }
            // Arrives while the pass is stalled, so it must not be taken.
            MessageResponseHandler.getMessage("see you all at the next match");
        }
        pass.join();
        // Waits up to 10 s for the taken message to leave the pending map.
        for (int i = 0; i < 100 && MessageResponseHandler.getStr().containsValue(taken); i++) {
            Thread.sleep(100);
        }

        // Only the message that arrived during the pass is left.
        assertEquals("[see you all at the next match]", MessageResponseHandler.getStr().values().toString());
        assertEquals(DataMapper.getAllStrings().size(), Datahandler.instance.getstringCacheSize());
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }

    @Test
    public void aPassOnAnEmptyCacheWithOneMessageLearnsNothing() throws Exception {
        ConcurrentMap<Integer, String> cache = TestBot.stringCache();
        // A copy, put back in finally so the other tests still see the learned sentences.
        Map<Integer, String> saved = new HashMap<>(cache);
        cache.clear();
        try {
            TestBot.expireTheLearningInterval();
            MessageResponseHandler.setStr(new MapMaker().makeMap());
            MessageResponseHandler.getMessage("hello everyone, I am new here");
            // An empty cache with a single pending message learns nothing, and it drops that
            // message as well.
            Datahandler.instance.checkIfUpdateStrings();

            assertTrue(cache.isEmpty());
            assertTrue(MessageResponseHandler.getStr().isEmpty());
        } finally {
            cache.putAll(saved);
        }
    }

    @Test
    public void everyStringGetsItsDocumentWithoutAFixedWait() {
        List<String> strings = Arrays.asList(LEARNED, "nice shot, that was a lot of fun");
        long started = System.nanoTime();
        // Both strings must come back as keys within 8 s, so the documents are built without a
        // fixed sleep.
        Map<String, CoreDocument> documents = Datahandler.getMultipleCoreDocumentsWaySuggestion(strings, Datahandler.getPipeline());

        assertTrue(System.nanoTime() - started < TimeUnit.SECONDS.toNanos(8));
        assertEquals(new HashSet<>(strings), documents.keySet());
    }

    @Test
    public void aSecondPassWithinTenMinutesLearnsNothing() throws Exception {
        // There is no expireTheLearningInterval here, so a pass run in the last ten minutes makes
        // this one do nothing.
        int cached = Datahandler.instance.getstringCacheSize();
        MessageResponseHandler.setStr(new MapMaker().makeMap());
        MessageResponseHandler.getMessage("the weather was lovely for a walk in the park");
        Datahandler.instance.checkIfUpdateStrings();

        // The message stays pending for a later pass.
        assertEquals(1, MessageResponseHandler.getStr().size());
        assertEquals(cached, Datahandler.instance.getstringCacheSize());
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }

    @Test
    public void theOverheadIsTheCacheLessATenth() {
        int size = Datahandler.instance.getstringCacheSize();

        // At least 10, so that size / 10 is not zero.
        assertTrue(size >= 10);
        // Integer division: a cache of 57 gives 57 - 5 = 52.
        assertEquals(size - size / 10, MessageResponseHandler.getOverHead());
    }

    @Test
    public void hlstatsImportSkipsCommandsDuplicatesAndLearnedLines() {
        MessageResponseHandler.setStr(new MapMaker().makeMap());
        // Imports again into an empty pending map.
        Datahandler.instance.addHLstatsMessages();
        Collection<String> pending = MessageResponseHandler.getStr().values();

        assertTrue(pending.contains("(Counter-Terrorist) " + LEARNED));
        // Commands are skipped.
        assertFalse(pending.contains("!timeleft"));
        assertFalse(pending.contains("I never give up, we can still win this"));
        // No line is queued twice.
        assertEquals(pending.size(), pending.stream().distinct().count());
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }

    @Test
    public void theReplyIsBuiltFromLearnedSentences() throws Exception {
        String reply = Datahandler.instance.getResponseMsg("who wants to play another round tonight");

        // This text is the reply when nothing was found.
        assertNotEquals("failure, preventing stuckness", reply);
        // The reply begins with one of the stored sentences.
        assertTrue(reply, DataMapper.getAllStrings().values().stream().anyMatch(reply::startsWith));
    }

    @Test
    public void aClientMessageDatagramIsAnsweredAtTheGameServerAddress() throws Exception {
        // The test binds the host and port that the settings name as the game server, which is
        // where the responder sends its reply.
        try (DatagramSocket gameServer = new DatagramSocket(Integer.parseInt(Settings.get("game.port")),
                InetAddress.getByName(Settings.get("game.host")))) {
            gameServer.setSoTimeout(10000);
            // A "clientmessage:" prefix, then the text to answer.
            byte[] request = "clientmessage:does anyone want ice cream".getBytes(StandardCharsets.UTF_8);
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            // The responder binds its port on its own thread, so a request sent before that is resent.
            for (int tries = 1; ; tries++) {
                gameServer.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), 48477));
                try {
                    gameServer.receive(reply);
                    break;
                } catch (SocketTimeoutException notYetBound) {
                    // Six tries of 10 s each, 60 s in all.
                    if (tries == 6) {
                        throw notYetBound;
                    }
                }
            }
            // Only getLength bytes are decoded, not the whole 4096-byte buffer.
            String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
            assertNotEquals("failure, preventing stuckness", text);
            assertFalse(text.trim().isEmpty());
        }
    }
}
