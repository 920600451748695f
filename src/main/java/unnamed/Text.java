package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

// The game's texts by id. A text may hold one '%', filled by its parameter:
// a string (setParam) or another text (setParamId), read when the text is.
public final class Text {
    private static Hashtable texts = new Hashtable();
    private static Hashtable params = new Hashtable();
    private static Font[] fonts = new Font[5];

    public static String get(int id) {
        String text = (String) texts.get(new Integer(id));
        if (text == null) {
            return "";
        }
        // Only the first '%' is filled.
        int at = text.indexOf('%');
        if (at < 0) {
            return text;
        }
        Object param = params.get(new Integer(id));
        // A text parameter is read when this text is, so it shows that text's current value. A
        // missing parameter leaves an empty string.
        String value = param instanceof Integer ? get(((Integer) param).intValue()) : param == null ? "" : (String) param;
        return text.substring(0, at) + value + text.substring(at + 1);
    }

    // A count out of a total
    public static String get(int value, int total) {
        return value + "/" + total;
    }

    public static void set(int id, String text) {
        texts.put(new Integer(id), text);
    }

    public static void setParam(int id, String value) {
        // Hashtable takes no null values, so null is kept as an empty string.
        params.put(new Integer(id), value == null ? "" : value);
    }

    public static void setParamId(int id, int textId) {
        params.put(new Integer(id), new Integer(textId));
    }

    // Milliseconds as m:ss.hh
    public static String formatTime(int millis) {
        // For example, 83456 milliseconds gives 1:23.45.
        int hundredths = millis / 10 % 100;
        int seconds = millis / 1000 % 60;
        return millis / 60000 + ":" + (seconds < 10 ? "0" : "") + seconds + "." + (hundredths < 10 ? "0" : "")
                + hundredths;
    }

    // Tenths as a number with one decimal
    public static String formatDecimal(int tenths) {
        // The sign is written apart because -5 / 10 is 0. For example, -15 gives -1.5 and -5 gives
        // -0.5.
        return (tenths < 0 ? "-" : "") + Math.abs(tenths / 10) + "." + Math.abs(tenths % 10);
    }

    // A whole number with its thousands apart
    public static String formatCount(int count) {
        String digits = String.valueOf(Math.abs(count));
        StringBuffer sb = new StringBuffer(count < 0 ? "-" : "");
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before each digit that has a multiple of three digits left. For
            // example, 1234567 gives 1,234,567.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    // Style 0 the body, 1 small, 2 small bold, 3 bold, 4 large bold
    public static Font font(int style) {
        // A style out of range falls back to style 0.
        if (style < 0 || style >= fonts.length) {
            style = 0;
        }
        if (fonts[style] == null) {
            int[] sizes = {Font.SIZE_MEDIUM, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
            // Styles 2 to 4 are bold. Fonts are made once and then kept.
            fonts[style] = Font.getFont(Font.FACE_PROPORTIONAL, style >= 2 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                    sizes[style]);
        }
        return fonts[style];
    }

    public static int fontHeight(int style) {
        return font(style).getHeight();
    }

    public static int width(int id, int style) {
        return font(style).stringWidth(get(id));
    }
}
