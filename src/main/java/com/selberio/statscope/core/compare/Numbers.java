package com.selberio.statscope.core.compare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Number parsing for the compare columns — shared by the value diff, the summed
 * totals, and the per-value deltas.
 */
public final class Numbers {

    private Numbers() {
    }

    /**
     * Group 1 is an optional sign, the Unicode minus included. Group 2 needs a digit before any
     * dot, so ".5" reads as 5 and "5." as 5. A trailing "%" lands in group 3.
     */
    private static final Pattern NUMBER = Pattern.compile("([-+\u2212]?)(\\d+(?:\\.\\d+)?)(%?)");

    /** A number exactly as rendered. */
    public record Shown(double value, int decimals, String unit) {
    }

    /** First number in the text, or null. */
    @Nullable
    public static Shown first(@Nullable String text) {
        if (text == null) return null;
        Matcher m = NUMBER.matcher(text);
        return m.find() ? shown(m) : null;
    }

    /** Every number in the text, in order. */
    public static List<Shown> all(@Nullable String text) {
        List<Shown> out = new ArrayList<>();
        if (text == null) return out;
        Matcher m = NUMBER.matcher(text);
        while (m.find()) out.add(shown(m));
        return out;
    }

    /** The value skeleton — every number becomes {@code #}. */
    public static String template(String text) {
        return NUMBER.matcher(text).replaceAll("#");
    }

    private static Shown shown(Matcher m) {
        String digits = m.group(2);
        int dot = digits.indexOf('.');
        double v = Double.parseDouble(digits);
        // Only the captured sign decides negation. A "+" sign or no sign keeps the value positive.
        if (!m.group(1).isEmpty() && m.group(1).charAt(0) != '+') v = -v;
        // Decimals are counted from the text, not the double. "1.50" gives 2, which the parsed
        // value alone would lose.
        return new Shown(v, dot < 0 ? 0 : digits.length() - dot - 1, m.group(3));
    }

    /** Round-half-up absolute difference in the two values' own precision. */
    @Nullable
    public static String difference(Shown a, Shown b) {
        int decimals = Math.max(a.decimals(), b.decimals());
        boolean percent = "%".equals(a.unit()) || "%".equals(b.unit());
        // Example: 12.34% against 10% has 2 decimals, capped to 1, which gives "2.3".
        if (percent) decimals = Math.min(decimals, 1); // display cap wins
        BigDecimal d = BigDecimal.valueOf(a.value()).subtract(BigDecimal.valueOf(b.value())).abs()
                .setScale(decimals, RoundingMode.HALF_UP);
        // Null when the values are equal at shown precision, so no zero delta is rendered.
        if (d.signum() == 0) return null;
        // "5.0%" reads as zero-padded; percentage deltas show their real precision only.
        if (percent) d = d.stripTrailingZeros();
        return d.toPlainString();
    }

    /** Trailing zeros dropped, but never into scientific notation. */
    public static String percent(double v) {
        BigDecimal d = BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros();
        // Stripping 100 gives 1E+2 (scale -1). Scale 0 brings back "100" without rounding.
        if (d.scale() < 0) d = d.setScale(0, RoundingMode.UNNECESSARY);
        return d.signum() == 0 ? "0" : d.toPlainString();
    }

    public static String signedPercent(double v) {
        // A zero value, negative zero included, is shown as "+0".
        return (v >= 0 ? "+" : "-") + percent(Math.abs(v));
    }

    /** Difference of two plain numbers, compared at zero decimals. */
    @Nullable
    public static String difference(double a, double b) {
        return difference(new Shown(a, 0, ""), new Shown(b, 0, ""));
    }
}
