/*
 * Checks how the data layer behaves when neither database can be reached. createTables must throw
 * a CustomError that wraps an SQLException, the HLstats import must give an empty map, and
 * Datahandler.initiateMYSQL must neither throw nor change the cache size. The URLs are swapped
 * through reflection in Settings' private properties and put back when the run ends.
 */
package DataLayer;

import QuareNor.CustomError;
import QuareNor.Datahandler;
import QuareNor.Settings;
import QuareNor.TestBot;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataMapperTest {

    /**
     * Points both databases at a closed port for the length of the run.
     */
    private static void withUnreachableDatabases(Runnable run) throws Exception {
        // Forces Settings to load its file first, so the private field read next is not null.
        Settings.get("db.url");
        Field field = Settings.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties saved = (Properties) field.get(null);
        Properties broken = new Properties();
        broken.putAll(saved);
        broken.setProperty("db.url", "jdbc:mariadb://127.0.0.1:1/chatbot_test");
        broken.setProperty("hlstats.url", "jdbc:mariadb://127.0.0.1:1/hlstats");
        field.set(null, broken);
        try {
            run.run();
        } finally {
            // Restored in finally, so a failed assertion does not leave later tests with the
            // broken URLs.
            field.set(null, saved);
        }
    }

    @Test
    public void anUnreachableDatabaseReachesTheCallersAsTheyExpect() throws Exception {
        // The bot starts against the reachable databases before the swap, so the cache size read
        // next is a real one.
        TestBot.start();
        int cached = Datahandler.instance.getstringCacheSize();
        withUnreachableDatabases(() -> {
            try {
                DataMapper.createTables();
                throw new AssertionError("createTables should fail");
            } catch (CustomError expected) {
                assertTrue(expected.getCause() instanceof java.sql.SQLException);
            }
            assertTrue(DataMapper.getHLstatsMessages().isEmpty());
            try {
                Datahandler.instance.initiateMYSQL();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        // A failing read must leave the cache as it was.
        assertEquals(cached, Datahandler.instance.getstringCacheSize());
    }
}
