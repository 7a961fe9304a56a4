package QuareNor;

import PresentationLayer.DiscordHandler;

import com.google.common.base.Stopwatch;

import edu.stanford.nlp.pipeline.StanfordCoreNLP;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.ConcurrentMap;

/**
 * Starts the bot once for all tests, as DiscordHandler.main does before it logs in, on the test
 * database (src/test/resources/test-settings.properties) emptied first.
 */
public class TestBot {

    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (!started) {
            DataLayer.DataMapper.createTables();
            execute("DELETE FROM Sentences");
            DiscordHandler.start();
            started = true;
        }
    }

    private static void execute(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(Settings.get("db.url"), Settings.get("db.user"), Settings.get("db.password"));
                Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /**
     * Lets the next checkIfUpdateStrings run a learning pass, as when ten minutes have passed.
     */
    public static void expireTheLearningInterval() throws Exception {
        ((Stopwatch) datahandlerField("stopwatch", Datahandler.instance)).reset();
    }

    /**
     * Datahandler's cache of learned sentences, which it keeps to itself.
     */
    @SuppressWarnings("unchecked")
    public static ConcurrentMap<Integer, String> stringCache() throws Exception {
        return (ConcurrentMap<Integer, String>) datahandlerField("stringCache", null);
    }

    /**
     * Datahandler's sentiment pipeline, which it keeps to itself.
     */
    public static StanfordCoreNLP sentimentPipeline() throws Exception {
        return (StanfordCoreNLP) datahandlerField("pipelineSentiment", null);
    }

    /**
     * A private field of Datahandler: of owner, or static when owner is null.
     */
    private static Object datahandlerField(String name, Object owner) throws Exception {
        Field field = Datahandler.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
