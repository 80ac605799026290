// Stand-in for Apotheosis' Affix: one affix definition; its kind (codec) decides its text and effects.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

public abstract class Affix {

    /** The shared "affix_type" field of every affix kind's data. */
    protected static final MapCodec<AffixDefinition> DEFINITION = Codec.STRING.comapFlatMap(
            s -> {
                for (AffixType t : AffixType.values())
                    if (t.getSerializedName().equals(s)) return com.mojang.serialization.DataResult.success(new AffixDefinition(t));
                return com.mojang.serialization.DataResult.error(() -> "Unknown affix type " + s);
            },
            (AffixDefinition d) -> d.type().getSerializedName()).fieldOf("affix_type");

    protected final AffixDefinition definition;

    protected Affix(AffixDefinition definition) {
        this.definition = definition;
    }

    public AffixDefinition definition() {
        return definition;
    }

    public abstract Codec<? extends Affix> getCodec();

    /** The affix's tooltip line at the instance's level; empty when its effect shows elsewhere. */
    public abstract MutableComponent getDescription(AffixInstance inst, AttributeTooltipContext ctx);

    /** The description with the value bounds, as shown while the augmenting key is held. */
    public Component getAugmentingText(AffixInstance inst, AttributeTooltipContext ctx) {
        return getDescription(inst, ctx);
    }

    /** Adds this affix's enchantment levels to the event's levels. */
    public void getEnchantmentLevels(AffixInstance inst, GetEnchantmentLevelEvent event) {
    }

    /** "affix.<namespace>.<path>.desc" of the instance's affix id. */
    protected static String descKey(AffixInstance inst) {
        ResourceLocation id = inst.affix().getId();
        return "affix." + id.getNamespace() + "." + id.getPath() + ".desc";
    }

    /** {@code min + (max - min) * level}: level 0 gives min, 1 gives max, above 1 goes beyond. */
    protected static float lerp(float min, float max, float level) {
        return min + (max - min) * level;
    }

    /** The "min – max" bounds text. */
    protected static Component bounds(Object min, Object max) {
        return Component.translatable("misc.apotheosis.affix_bounds", min, max);
    }

    /** A number without a trailing ".0". */
    protected static String fmt(float v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100F) / 100F);
    }
}
