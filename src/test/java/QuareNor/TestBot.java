package QuareNor;

import PresentationLayer.DiscordHandler;

import edu.stanford.nlp.pipeline.StanfordCoreNLP;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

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

    public static void execute(String sql) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    public static List<String> storedSentences() throws Exception {
        List<String> sentences = new ArrayList<>();
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT Strings FROM Sentences")) {
            while (resultSet.next()) {
                sentences.add(resultSet.getString(1));
            }
        }
        return sentences;
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection(Settings.get("db.url"), Settings.get("db.user"), Settings.get("db.password"));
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
