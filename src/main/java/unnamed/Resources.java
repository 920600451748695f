/*
 * Parses the data files named in an index into hashtables keyed by numeric id, then answers
 * lookups of tables, lists, byte data, texts and image sizes. setMode runs the parse, and parse
 * stores each resource's kind and value, with table widths, image sizes and image types in maps of
 * their own. Images are made on demand as blank placeholders, either at once through load() or one
 * per poll() after preload() queues the rest. Four numbered records are cached in memory and
 * marked dirty when written. A record is copied into the record store of its save name only when
 * commitRecord runs and save names are set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// The game's one store: numbered resources read from the data files (tables,
// lists of entries, byte data, texts; images by their own numbers: their sizes),
// the placeholder images made from those sizes, and the records kept across restarts.
public final class Resources {
    /**
     * Kind codes stored in kinds. kindOf gives -1 for ids with none, such as images.
     */
    private static final int TABLE = 0;
    private static final int ENTRIES = 1;
    private static final int BYTES = 2;

    /**
     * Keyed by Integer id. kinds and values are filled only together, by define, so every id with
     * a kind has a value.
     */
    private static Hashtable kinds = new Hashtable();
    private static Hashtable values = new Hashtable();
    private static Hashtable widths = new Hashtable();
    private static Hashtable sizes = new Hashtable();
    private static Hashtable types = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static Hashtable lists = new Hashtable();
    /**
     * Ids waiting for poll(), taken from the front.
     */
    private static Vector queue = new Vector();
    private static int launchMode;
    private static String[] saveNames;
    /**
     * Four record slots indexed by record number: the bytes waiting for a commit, and whether they
     * differ from the store.
     */
    private static byte[][] records = new byte[4][];
    private static boolean[] dirty = new boolean[4];

    // Reads the data files; mode is the launch mode (1 starts from fresh settings).
    public static void setMode(int mode) {
        launchMode = mode;
        // Parses only while kinds is empty, so once a table, list or byte resource is defined,
        // later calls just change the mode.
        if (kinds.isEmpty()) {
            // The index names one data file per whitespace-separated word, each read from /data/.
            String[] names = split(readText("/data/index.txt"));
            for (int i = 0; i < names.length; i++) {
                parse(readText("/data/" + names[i]));
            }
        }
    }

    public static int getLaunchMode() {
        return launchMode;
    }

    private static String readText(String path) {
        byte[] data = readFile(path);
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return new String(data);
        }
    }

    private static byte[] readFile(String path) {
        // Resolved relative to this class's package unless the path starts with /. A missing file
        // stops loading with a RuntimeException.
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("missing " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            // Reads until read returns 0 or -1. An IOException becomes an unchecked exception
            // carrying its message.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return out.toByteArray();
    }

    // Lines: "table ID WIDTH" then rows; "entries ID v...", "bytes ID" then values
    // (iN is a 4-byte int), "file ID PATH", "image ID WIDTH HEIGHT [FRAMES [TYPE]]",
    // "text ID words". A blank line ends rows and byte values; # starts a comment.
    static void parse(String text) {
        // The added newline makes the text end in an empty line, which flushes any open table or
        // byte block before the loop breaks.
        text = text + "\n";
        Vector rows = null;
        ByteArrayOutputStream bytes = null;
        Integer id = null;
        int width = 0;
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.startsWith("#")) {
                continue;
            }
            String[] words = split(line);
            // While a table is open, each line not starting with a keyword is a row. Words beyond
            // the width are dropped and missing ones stay 0, e.g. width 3 and "5 6" give {5, 6,
            // 0}.
            if (rows != null && words.length > 0 && !isKeyword(words[0])) {
                int[] row = new int[width];
                for (int i = 0; i < words.length && i < width; i++) {
                    row[i] = number(words[i]);
                }
                rows.addElement(row);
                continue;
            }
            if (bytes != null && words.length > 0 && !isKeyword(words[0])) {
                for (int i = 0; i < words.length; i++) {
                    // An i prefix writes the value as four big-endian bytes, e.g. i258 gives 0 0 1
                    // 2. Plain words keep only their low byte, so 300 writes 44.
                    int v = number(words[i].startsWith("i") ? words[i].substring(1) : words[i]);
                    if (words[i].startsWith("i")) {
                        bytes.write(v >> 24);
                        bytes.write(v >> 16);
                        bytes.write(v >> 8);
                    }
                    bytes.write(v);
                }
                continue;
            }
            // A keyword or blank line closes an open table: its rows are copied into one flat
            // row-major array of rows times width ints.
            if (rows != null) {
                int[] table = new int[rows.size() * width];
                for (int r = 0; r < rows.size(); r++) {
                    System.arraycopy((int[]) rows.elementAt(r), 0, table, r * width, width);
                }
                define(id, TABLE, table);
                widths.put(id, new Integer(width));
                rows = null;
            }
            if (bytes != null) {
                define(id, BYTES, bytes.toByteArray());
                bytes = null;
            }
            // Blank and one-word lines carry no id. They only end a block, or end the loop once
            // past the end of the text.
            if (words.length < 2) {
                if (start > text.length()) {
                    break;
                }
                continue;
            }
            // id is kept for the block that follows, so rows and bytes are stored under it when
            // the block closes.
            id = new Integer(number(words[1]));
            if (words[0].equals("table")) {
                rows = new Vector();
                width = number(words[2]);
            } else if (words[0].equals("bytes")) {
                bytes = new ByteArrayOutputStream();
            } else if (words[0].equals("file")) {
                define(id, BYTES, readFile(words[2]));
            } else if (words[0].equals("entries")) {
                int[] list = new int[words.length - 2];
                for (int i = 0; i < list.length; i++) {
                    list[i] = number(words[i + 2]);
                }
                define(id, ENTRIES, list);
            } else if (words[0].equals("image")) {
                // Frames default to 1 and type to 0. The full strip width is stored, and
                // frameWidth divides it by the frame count.
                int frames = words.length > 4 ? number(words[4]) : 1;
                sizes.put(id, new int[] {number(words[2]), number(words[3]), frames});
                types.put(id, new Integer(words.length > 5 ? number(words[5]) : 0));
            } else if (words[0].equals("text")) {
                // The text starts after the second space of the trimmed line, so spacing inside it
                // is kept. With no second space the text is empty.
                int at = line.indexOf(' ', line.indexOf(' ') + 1);
                Text.set(id.intValue(), unescape(at < 0 ? "" : line.substring(at + 1)));
            }
        }
    }

    /**
     * Only these six words start a new entry. Any other first word continues an open table or byte
     * block.
     */
    private static boolean isKeyword(String word) {
        return word.equals("table") || word.equals("bytes") || word.equals("file") || word.equals("entries")
                || word.equals("image") || word.equals("text");
    }

    private static String[] split(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            // Any char at or below a space, tabs and control chars included, separates words, and
            // runs of them give no empty words.
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int from = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > from) {
                words.addElement(line.substring(from, i));
            }
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    private static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Backslash n becomes a newline, a backslash before any other char yields that char,
            // and a lone trailing backslash is kept.
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                sb.append(c == 'n' ? '\n' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // A number: decimal, 0x hex, or a packed command "kind:arg[:group]" (also image:frame).
    static int number(String word) {
        // Two colons pack three fields: the first at bit 0, the second from bit 10 and the third
        // from bit 21, e.g. 5:2:1 gives 5 | 2048 | 2097152 = 2099205. The fields are ORed without
        // masks, so each must fit its bits.
        int colon = word.indexOf(':');
        if (colon >= 0) {
            String rest = word.substring(colon + 1);
            int second = rest.indexOf(':');
            if (second >= 0) {
                return number(word.substring(0, colon)) | number(rest.substring(0, second)) << 10
                        | number(rest.substring(second + 1)) << 21;
            }
            return Command.pack(number(word.substring(0, colon)), number(rest));
        }
        if (word.startsWith("0x")) {
            // Parsed as a long, so eight-digit values such as 0xFFFFFFFF cast to -1 instead of
            // failing in Integer.parseInt.
            return (int) Long.parseLong(word.substring(2), 16);
        }
        if (word.startsWith("-0x")) {
            return -(int) Long.parseLong(word.substring(3), 16);
        }
        return Integer.parseInt(word);
    }

    private static void define(Integer id, int kind, Object value) {
        kinds.put(id, new Integer(kind));
        values.put(id, value);
    }

    private static int kindOf(int id) {
        Integer kind = (Integer) kinds.get(new Integer(id));
        return kind == null ? -1 : kind.intValue();
    }

    private static Object valueOf(int id) {
        Object value = values.get(new Integer(id));
        if (value == null) {
            throw new IllegalArgumentException("no resource " + id);
        }
        return value;
    }

    public static boolean hasTable(int id) {
        return kindOf(id) == TABLE;
    }

    public static int[] getTable(int id) {
        return (int[]) valueOf(id);
    }

    private static int widthOfTable(int id) {
        // Throws NullPointerException for an id that never was a table, since no width is stored
        // for it.
        return ((Integer) widths.get(new Integer(id))).intValue();
    }

    public static int get(int table, int row, int column) {
        // Row-major lookup: row 2, column 1 of a width-4 table reads index 2 * 4 + 1 = 9.
        return getTable(table)[row * widthOfTable(table) + column];
    }

    public static void set(int table, int row, int column, int value) {
        getTable(table)[row * widthOfTable(table) + column] = value;
    }

    public static void set(int table, int row, int column, byte value) {
        set(table, row, column, (int) value);
    }

    // One entry of a list resource
    public static int get(int resource, int entry) {
        return ((int[]) valueOf(resource))[entry];
    }

    // The first row whose column holds the value, or -1
    public static int findRow(int table, int column, int value) {
        for (int row = 0, rows = sizeOf(table); row < rows; row++) {
            if (get(table, row, column) == value) {
                return row;
            }
        }
        return -1;
    }

    // A table's rows, a list's entries, a byte resource's length or an image's frame height
    public static int sizeOf(int id) {
        // Ids with no kind, images among them, fall through to frameHeight, which throws if no
        // image size is stored either.
        switch (kindOf(id)) {
            case TABLE:
                return getTable(id).length / widthOfTable(id);
            case ENTRIES:
                return ((int[]) valueOf(id)).length;
            case BYTES:
                return ((byte[]) valueOf(id)).length;
        }
        return frameHeight(id);
    }

    // A table's width or an image's frame width
    public static int widthOf(int id) {
        if (kindOf(id) == TABLE) {
            return widthOfTable(id);
        }
        return frameWidth(id);
    }

    private static int[] sizeOfImage(int image) {
        // Only the low 10 bits name the image. Higher bits carry a frame from spriteFrame and are
        // ignored here.
        int[] size = (int[]) sizes.get(new Integer(image & 0x3ff));
        if (size == null) {
            throw new IllegalArgumentException("no image " + image);
        }
        return size;
    }

    public static int frameWidth(int image) {
        int[] size = sizeOfImage(image);
        // Integer division: a strip 100 wide with 3 frames gives frames 33 wide.
        return size[0] / size[2];
    }

    public static int frameHeight(int image) {
        return sizeOfImage(image)[1];
    }

    // An image id with one of its frames
    public static int spriteFrame(int image, int frame) {
        // The frame goes from bit 10 up, so image 7 with frame 2 gives 7 | 2048 = 2055. Image and
        // size lookups mask the frame off again.
        return image | frame << 10;
    }

    public static int getType(int id) {
        Integer type = (Integer) types.get(new Integer(id));
        return type == null ? 0 : type.intValue();
    }

    public static void fill(byte[] array, byte value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    // Loads an image (a blank placeholder of its size) or every member of a list.
    public static void load(int id) {
        // Makes the placeholder first if the id names an image. For a list, each entry is loaded
        // in turn, recursing into lists within lists.
        image(id);
        if (kindOf(id) == ENTRIES) {
            int[] list = (int[]) valueOf(id);
            lists.put(new Integer(id), list);
            for (int i = 0; i < list.length; i++) {
                load(list[i]);
            }
        }
    }

    public static boolean isLoaded(int id) {
        int kind = kindOf(id);
        // Tables and byte data count as loaded once parsed. Images and lists count only after
        // load() and until unload().
        return kind == TABLE || kind == BYTES || images.containsKey(new Integer(id)) || lists.containsKey(new Integer(id));
    }

    public static void unload(int id) {
        images.remove(new Integer(id));
        lists.remove(new Integer(id));
    }

    public static Image image(int id) {
        // Cached under the masked id, so every frame of one image shares one Image. Ids with no
        // stored size give null.
        Integer key = new Integer(id & 0x3ff);
        int[] size = (int[]) sizes.get(key);
        if (size == null) {
            return null;
        }
        Image image = (Image) images.get(key);
        if (image == null) {
            image = placeholder(size[0], size[1], size[2]);
            images.put(key, image);
        }
        return image;
    }

    // A blank frame: light grey with a darker edge, for each frame.
    private static Image placeholder(int width, int height, int frames) {
        // Sizes are raised to at least 1 by 1, since createImage rejects zero. Each frame gets a
        // light fill and a darker one-pixel outline.
        Image image = Image.createImage(Math.max(1, width), Math.max(1, height));
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        int w = Math.max(1, width / frames);
        for (int f = 0; f < frames; f++) {
            g.setColor(0xD0D0D0);
            g.fillRect(f * w, 0, w, height);
            g.setColor(0x808080);
            g.drawRect(f * w, 0, w - 1, height - 1);
        }
        return image;
    }

    // Loads now what the first screens need; queues the other images for poll().
    public static void preload(int list) {
        load(list);
        // Queues every sized image not yet cached, in hashtable order, so afterwards each known
        // image is either loaded or waiting for poll().
        for (java.util.Enumeration e = sizes.keys(); e.hasMoreElements();) {
            Integer id = (Integer) e.nextElement();
            if (!images.containsKey(id)) {
                queue.addElement(id);
            }
        }
    }

    // Loads one queued resource; true while more remain.
    public static boolean poll() {
        if (!queue.isEmpty()) {
            // Loads before removing, so isReady stays false until the last queued item is done.
            load(((Integer) queue.elementAt(0)).intValue());
            queue.removeElementAt(0);
        }
        return !queue.isEmpty();
    }

    public static boolean isReady() {
        return queue.isEmpty();
    }

    // Command 20: load a resource now
    public static void performAction(int id) {
        load(id);
    }

    // Command 21: load a resource with the others still queued
    public static void performRequest(int id) {
        queue.addElement(new Integer(id));
    }

    public static byte[] loadBytes(int id) {
        return (byte[]) valueOf(id);
    }

    public static DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(loadBytes(id)));
    }

    public static void close(DataInputStream in) {
        try {
            in.close();
        } catch (Exception e) {
        }
    }

    public static void close(DataOutputStream out) {
        try {
            out.close();
        } catch (Exception e) {
        }
    }

    public static void skip(DataInputStream in, int count) throws IOException {
        in.skipBytes(count);
    }

    public static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    public static void setSaveNames(String[] names) {
        saveNames = names;
    }

    public static String[] getSaveNames() {
        return saveNames;
    }

    public static boolean canSave() {
        return saveNames != null;
    }

    public static void markDirty(int record) {
        // Flags the slot for commitRecord, which still needs bytes in the slot to write anything.
        dirty[record] = true;
    }

    public static void writeRecord(int record, byte[] data) {
        records[record] = data;
        dirty[record] = true;
    }

    public static void writeRecord(int record, int[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Layout: a 2-byte count, then each int as 4 big-endian bytes, which loadRecord reads
            // back, e.g. {7, 9} becomes 10 bytes.
            out.writeShort(data.length);
            for (int i = 0; i < data.length; i++) {
                out.writeInt(data[i]);
            }
        } catch (IOException e) {
        }
        writeRecord(record, bytes.toByteArray());
    }

    // Writes a record to its record store when it has changed.
    public static void commitRecord(int record) {
        // Returns early when the record is unchanged, holds no bytes, or no save names are set.
        // The bytes are dropped only after a successful write, so a failure leaves the record
        // dirty for a later commit.
        if (!dirty[record] || records[record] == null || !canSave()) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(saveNames[record], true);
            byte[] data = records[record];
            // Each store holds one record: the first commit adds it, and later commits overwrite
            // record id 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            dirty[record] = false;
            records[record] = null;
        } catch (Exception e) {
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static void deleteRecord(int record) {
        records[record] = null;
        dirty[record] = false;
        try {
            // Any exception here, such as for a store that does not exist, is ignored.
            RecordStore.deleteRecordStore(saveNames[record]);
        } catch (Exception e) {
        }
    }

    // A record as written last: waiting for its commit, or from its record store
    private static byte[] readRecord(int record) {
        // Bytes waiting for a commit take precedence over the store. Without save names, only the
        // cached bytes, or null, can be returned.
        if (records[record] != null || !canSave()) {
            return records[record];
        }
        RecordStore store = null;
        try {
            // Opened without creating it, so a record never saved throws here and yields null.
            store = RecordStore.openRecordStore(saveNames[record], false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    public static DataInputStream openRecord(int record) {
        byte[] data = readRecord(record);
        return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
    }

    // A record written as ints
    public static int[] loadRecord(int record) {
        DataInputStream in = openRecord(record);
        if (in == null) {
            return null;
        }
        try {
            // The leading unsigned short gives the int count. A short or corrupt record ends in an
            // IOException and null.
            int[] data = new int[in.readUnsignedShort()];
            readInts(in, data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }
}
