// Stand-in for Minecraft's TextColor: an RGB text colour, named when it comes from a legacy ChatFormatting.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import net.minecraft.ChatFormatting;

public final class TextColor {
    /** "#RRGGBB" or a colour name such as "red". */
    public static final Codec<TextColor> CODEC = Codec.STRING.comapFlatMap(TextColor::parseColor, TextColor::serialize);

    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    /** The colour of a colour format, null for BOLD and the other non-colours. */
    public static TextColor fromLegacyFormat(ChatFormatting f) {
        return f.isColor() ? new TextColor(f.getColor(), f.getName()) : null;
    }

    public static DataResult<TextColor> parseColor(String s) {
        if (s.startsWith("#")) {
            try {
                if (s.length() == 7) return DataResult.success(fromRgb(Integer.parseInt(s.substring(1), 16)));
            } catch (NumberFormatException ignored) {
            }
            return DataResult.error(() -> "Invalid color value: " + s);
        }
        ChatFormatting f = ChatFormatting.getByName(s);
        return f != null && f.isColor() ? DataResult.success(fromLegacyFormat(f))
                : DataResult.error(() -> "Invalid color name: " + s);
    }

    public int getValue() { return value; }

    /** The legacy name when it has one, else "#RRGGBB". */
    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    /** Two colours are equal when their RGB is. */
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }

    @Override public int hashCode() { return value; }

    @Override public String toString() { return serialize(); }
}
