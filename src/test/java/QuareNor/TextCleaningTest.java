/*
 * Tests Datahandler.filterContent and MessageResponseHandler. Each test feeds in a few chat lines
 * and checks which lines are kept and how their text comes out.
 */
package QuareNor;

import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TextCleaningTest {

    /**
     * Uses the map's size before each put as the key, so the lines get keys 0, 1, 2 and so on in
     * input order; this is why get(0) in the tests reads the result for the first line.
     */
    private static ConcurrentMap<Integer, String> filter(String... lines) {
        ConcurrentMap<Integer, String> map = new MapMaker().makeMap();
        for (String line : lines) {
            map.put(map.size(), line);
        }
        return Datahandler.filterContent(map);
    }

    @Test
    public void chatTagsAndCommandsAreRemoved() {
        ConcurrentMap<Integer, String> cleaned = filter("*DEAD* (Terrorist) {red}rush B now", "!rank please", "hey", "{green}ok",
                "12:01 PM* back again");

        // Only two of the five lines are expected to remain; the command, "hey" and the line that
        // is only a colour tag are expected to be dropped.
        assertEquals(2, cleaned.size());
        assertTrue(cleaned.containsValue("rush B now"));
        assertTrue(cleaned.containsValue("back again"));
    }

    @Test
    public void questionMarksBecomeAnEmoteExceptInLinks() {
        assertEquals("who is winning <:wlenny:514861023002624001>", filter("who is winning?").get(0));
        assertEquals("see http://example.com/?a=1", filter("see http://example.com/?a=1").get(0));
    }

    @Test
    public void messagesAreStoredWithoutMentionMarks() {
        // The stored-message map is static, so the size check only holds if it starts empty;
        // resetting it again at the end leaves it empty for later tests.
        MessageResponseHandler.setStr(new MapMaker().makeMap());
        MessageResponseHandler.getMessage("<@>hello @bot");
        MessageResponseHandler.getMessage("");
        MessageResponseHandler.getMessage(null);

        assertEquals(1, MessageResponseHandler.getStr().size());
        // The one kept message is expected under key 1, with the empty and null inputs adding
        // nothing.
        assertEquals("hello bot", MessageResponseHandler.getStr().get(1));
        MessageResponseHandler.setStr(new MapMaker().makeMap());
    }
}
