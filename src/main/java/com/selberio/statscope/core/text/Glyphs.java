package com.selberio.statscope.core.text;

/**
 * Helpers for the icon glyphs that fonts put in item names and on headers: finding them in
 * a line and stripping them from it.
 */
public final class Glyphs {
    /** Codepoint ranges treated as icon glyphs. */
    private static final int[][] RANGES = {
            {0xE000, 0xF8FF},       // BMP private use area
            {0xF900, 0xFAFF},       // CJK compatibility ideographs
            {0x1CD00, 0x1CDFF},     // legacy computing symbols supplement
            {0x1FB00, 0x1FBFF},     // legacy computing symbols
            {0xF0000, 0xFFFFD},     // supplementary private use area-A
            {0x100000, 0x10FFFD},   // supplementary private use area-B
    };

    private Glyphs() {}

    public static boolean isIcon(int cp) {
        // Both ends of each range are inclusive.
        for (int[] r : RANGES) if (cp >= r[0] && cp <= r[1]) return true;
        return false;
    }

    /** First icon codepoint in {@code s}, or -1 (ignoring legacy {@code §x} color codes). */
    public static int firstIcon(String s) {
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            // A § and the character after it are skipped as a pair, so a color code's letter is
            // never tested; a § at the very end is tested on its own.
            if (cp == 0xA7 && i + 1 < s.length()) { i += 2; continue; } // §<code>
            if (isIcon(cp)) return cp;
            i += Character.charCount(cp);
        }
        return -1;
    }

    /** {@code s} without {@code icon}, absorbing §-codes and one neighbouring space. */
    public static String strip(String s, int icon) {
        // A supplementary icon is two chars, so g.length() is 1 or 2 and the offsets below step
        // over the whole glyph.
        String g = new String(Character.toChars(icon));
        int at = s.indexOf(g);
        if (at < 0) return s;
        int start = at, end = at + g.length();
        while (start >= 2 && s.charAt(start - 2) == 0xA7) start -= 2;   // codes before
        while (end + 1 < s.length() && s.charAt(end) == 0xA7) end += 2; // codes after
        if (end < s.length() && s.charAt(end) == ' ') end++;            // one space after
        else if (start > 0 && s.charAt(start - 1) == ' ') start--;      // else one before
        return s.substring(0, start) + s.substring(end);
    }

    /** The glyph as a String. */
    public static String toString(int cp) {
        return new String(Character.toChars(cp));
    }
}
