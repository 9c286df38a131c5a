package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's EntityList, pm in the default package: the names that entities are
 * registered under.
 */
public class pm {
    private static final Map<Class<? extends pk>, String> names = new HashMap<Class<? extends pk>, String>();

    static {
        names.put(uz.class, "Item");
        names.put(pp.class, "XPOrb");
    }

    /**
     * The entity's registered name; players have none.
     */
    public static String b(pk entity) {
        return names.get(entity.getClass());
    }
}
