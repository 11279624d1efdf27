package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The text table (resource 6): one set of texts per language. It is UTF-8 lines; "@name" starts a
 * language and gives its own name, "id=text" adds a text to it, and "#" starts a comment.
 */
public class TileLoader {
    private static String[] names = new String[0];
    private static Hashtable[] tables = new Hashtable[0];
    private static int current = -1;
    private static int committed = -1;
    private static boolean active;

    public static void init(MIDlet midlet) {
        names = new String[0];
        tables = new Hashtable[0];
        current = -1;
        committed = -1;
        active = false;
    }

    /** Reads the table and returns how many languages it holds. */
    public static int load(byte[] data) throws UnsupportedEncodingException {
        Vector nameList = new Vector();
        Vector tableList = new Vector();
        // Decoded as UTF-8.
        String text = new String(data, "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimming drops the carriage return of CRLF lines. It also drops spaces at the end of
            // a text's value.
            String line = text.substring(start, end).trim();
            start = end + 1;
            // A line starting with "=" has no id. Lines before the first "@" are dropped because
            // no table exists yet. A non-numeric id throws NumberFormatException. For a repeated
            // id, the later line wins.
            int equals = line.indexOf('=');
            if (line.startsWith("@")) {
                nameList.addElement(line.substring(1));
                tableList.addElement(new Hashtable());
            } else if (equals > 0 && !line.startsWith("#") && !tableList.isEmpty()) {
                ((Hashtable) tableList.lastElement()).put(Integer.valueOf(line.substring(0, equals).trim()), line.substring(equals + 1));
            }
        }
        names = new String[nameList.size()];
        nameList.copyInto(names);
        tables = new Hashtable[tableList.size()];
        tableList.copyInto(tables);
        return names.length;
    }

    /** A stored language that the table does not hold is no language (-1). */
    public static int resolve(int stored) {
        // With two languages, a stored 2 becomes -1.
        return stored < names.length ? stored : -1;
    }

    /** Language index's own name. */
    public static Text loadText(int index, int unused, Text reuse) {
        // An index outside the table throws.
        return fill(reuse, names[index]);
    }

    public static boolean select(int index) {
        if (index < 0 || index >= names.length) {
            return false;
        }
        // This changes which texts getText returns; getCurrent still reports the committed
        // language.
        current = index;
        return true;
    }

    public static void activate(int on) {
        active = on != 0;
    }

    public static void prepare(Graphics surface) {
        TextDrawer.setGraphics(surface);
    }

    public static int getCurrent() {
        // This is the committed language, which only commit sets, not the last one passed to
        // select.
        return committed;
    }

    public static void commit(int index) {
        committed = index;
    }

    /** A text of the selected language, or null where it has none. */
    public static Text getText(int id, Text reuse) {
        // Until activate is given a non-zero value, or while no language is selected, every text
        // is null.
        if (!active || current < 0) {
            return null;
        }
        return fill(reuse, (String) tables[current].get(Integer.valueOf(id)));
    }

    private static Text fill(Text reuse, String value) {
        // A missing text returns null and leaves reuse as it was.
        if (value == null) {
            return null;
        }
        if (reuse == null) {
            return new Text(value);
        }
        // Filled in place so that every holder of reuse sees the new words.
        reuse.value = value;
        return reuse;
    }
}
