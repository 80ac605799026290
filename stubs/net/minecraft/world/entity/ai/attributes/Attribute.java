// Stand-in for Minecraft's Attribute (with NeoForge's tooltip helpers): a named stat with a default value and a sentiment.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import org.jetbrains.annotations.Nullable;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private Sentiment sentiment = Sentiment.POSITIVE;
    @Nullable private ResourceLocation baseId;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public Attribute setSentiment(Sentiment sentiment) {
        this.sentiment = sentiment;
        return this;
    }

    /** Names the modifier id that holds an item's base value of this attribute (e.g. the base attack damage). */
    public Attribute setBaseId(ResourceLocation baseId) {
        this.baseId = baseId;
        return this;
    }

    public String getDescriptionId() { return descriptionId; }

    public double getDefaultValue() { return defaultValue; }

    /** The id of the modifier that carries an item's base value, or null. */
    @Nullable public ResourceLocation getBaseId() { return baseId; }

    /** The colour of a change: blue for good, red for bad, grey when neutral. */
    public ChatFormatting getStyle(boolean positive) {
        return switch (sentiment) {
            case POSITIVE -> positive ? ChatFormatting.BLUE : ChatFormatting.RED;
            case NEGATIVE -> positive ? ChatFormatting.RED : ChatFormatting.BLUE;
            case NEUTRAL -> ChatFormatting.GRAY;
        };
    }

    /** The (lighter) colour of a line merged from several modifiers. */
    public TextColor getMergedStyle(boolean positive) {
        return TextColor.fromRgb(switch (getStyle(positive)) {
            case BLUE -> 0x7A7AF9;
            case RED -> 0xF93131;
            default -> 0xA0A0A0;
        });
    }

    /** The amount as shown: flat values as they are, multipliers as percent. */
    public MutableComponent toValueComponent(@Nullable AttributeModifier.Operation op, double value, TooltipFlag flag) {
        String n = ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(op == null || op == AttributeModifier.Operation.ADD_VALUE ? value : value * 100);
        return Component.literal(op == null || op == AttributeModifier.Operation.ADD_VALUE ? n : n + "%");
    }

    /** "+N Name" / "-N Name" (attribute.modifier.plus.N / take.N) in the sentiment colour. */
    public MutableComponent toComponent(AttributeModifier modifier, TooltipFlag flag) {
        double amount = modifier.amount();
        boolean positive = amount >= 0;
        double shown = Math.abs(amount) * (modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? 1 : 100);
        String key = "attribute.modifier." + (positive ? "plus." : "take.") + modifier.operation().id();
        return Component.translatable(key, ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(shown),
                Component.translatable(descriptionId)).withStyle(getStyle(positive));
    }

    /** "N Name" (attribute.modifier.equals.0): a base value line, dark green. */
    public MutableComponent toBaseComponent(double value, double entityBase, boolean merged, TooltipFlag flag) {
        return Component.translatable("attribute.modifier.equals.0", ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(value),
                Component.translatable(descriptionId)).withStyle(ChatFormatting.DARK_GREEN);
    }

    @Override public String toString() { return descriptionId; }

    public enum Sentiment { POSITIVE, NEUTRAL, NEGATIVE }
}
