package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Stand-in for the game's I18n, bnq in the default package: translates from the en_US lang files of
 * the game and of the mods.
 */
public class bnq {
    private static final Properties translations = new Properties();

    static {
        load("minecraft");
    }

    /**
     * Reads assets/<domain>/lang/en_US.lang, as the game does for its own domain and each mod's.
     */
    public static void load(String domain) {
        InputStream in = bnq.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang");
        if (in == null) {
            return;
        }
        try {
            translations.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the lang file of " + domain, e);
        }
    }

    /**
     * The translation of key, formatted with args; the key itself when no lang file holds it.
     */
    public static String a(String key, Object... args) {
        String translation = translations.getProperty(key);
        return translation == null ? key : String.format(translation, args);
    }
}
