package QuareNor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file: settings.properties in the working directory, or the file named by the
 * system property "settings".
 */
public class Settings {

    private static Properties properties;

    public static synchronized String get(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            String path = System.getProperty("settings", "settings.properties");
            try (InputStream in = new FileInputStream(path)) {
                loaded.load(in);
            } catch (IOException ex) {
                throw new IllegalStateException("can't read the settings file " + path, ex);
            }
            properties = loaded;
        }
        return properties.getProperty(key);
    }
}
