/*
 * A process-wide raw Hashtable that starts empty. Hashtable throws on null keys and null values.
 */
package app.update;

import java.util.Hashtable;

public final class ConfigStore {
    public static Hashtable values = new Hashtable();
}
