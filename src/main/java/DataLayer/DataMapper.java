package DataLayer;

import QuareNor.CustomError;
import QuareNor.Settings;

import com.google.common.collect.MapMaker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores the learned sentences in MariaDB/MySQL and reads the chat lines of the HLstats database.
 * The connections come from the settings file.
 */
public class DataMapper {

    private static Connection getConnection(String prefix) throws SQLException {
        return DriverManager.getConnection(Settings.get(prefix + ".url"), Settings.get(prefix + ".user"), Settings.get(prefix + ".password"));
    }

    public static void createTables() throws CustomError {
        try (Connection connection = getConnection("db"); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS Sentences (id INT AUTO_INCREMENT PRIMARY KEY, Strings TEXT NOT NULL)"
                    + " DEFAULT CHARSET=utf8mb4");
        } catch (SQLException ex) {
            throw new CustomError("can't create the table of learned sentences", ex);
        }
    }

    /**
     * The first column of every row the query gives, keyed 1, 2, 3 in row order.
     */
    private static ConcurrentMap<Integer, String> getStrings(String prefix, String sql) throws SQLException {
        ConcurrentMap<Integer, String> strings = new MapMaker().concurrencyLevel(2).makeMap();
        try (Connection connection = getConnection(prefix); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                strings.put(strings.size() + 1, resultSet.getString(1));
            }
        }
        return strings;
    }

    /**
     * Every stored sentence, in the order they were stored.
     */
    public static Map<Integer, String> getAllStrings() throws CustomError {
        try {
            return getStrings("db", "SELECT Strings FROM Sentences ORDER BY id");
        } catch (SQLException ex) {
            throw new CustomError("can't read the learned sentences", ex);
        }
    }

    public static void InsertMYSQLStrings(ConcurrentMap<Integer, String> str) throws CustomError {
        try (Connection connection = getConnection("db");
                PreparedStatement statement = connection.prepareStatement("INSERT INTO Sentences (Strings) VALUES (?)")) {
            for (String sentence : str.values()) {
                statement.setString(1, sentence);
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException ex) {
            throw new CustomError("can't store the learned sentences", ex);
        }
    }

    /**
     * The chat lines of the HLstats database. A database that can't be read is logged and gives
     * no lines.
     */
    public static ConcurrentMap<Integer, String> getHLstatsMessages() {
        try {
            return getStrings("hlstats", "SELECT message FROM hlstats_Events_Chat");
        } catch (SQLException ex) {
            Logger.getLogger(DataMapper.class.getName()).log(Level.SEVERE, null, ex);
            return new MapMaker().concurrencyLevel(2).makeMap();
        }
    }
}
