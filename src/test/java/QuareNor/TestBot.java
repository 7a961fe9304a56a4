package QuareNor;

import PresentationLayer.DiscordHandler;

import edu.stanford.nlp.pipeline.StanfordCoreNLP;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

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
     * Datahandler's sentiment pipeline, which it keeps to itself.
     */
    public static StanfordCoreNLP sentimentPipeline() throws Exception {
        Field field = Datahandler.class.getDeclaredField("pipelineSentiment");
        field.setAccessible(true);
        return (StanfordCoreNLP) field.get(null);
    }
}
