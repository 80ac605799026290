// Stand-in for Apotheosis' attribute affix: its modifier is one of the item's attribute modifiers (id "<affix id>_modifier_<slot>"), so it has no text line of its own.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

/**
 * This stub never adds the modifier to the item, while Apotheosis' attribute affix supplies it as
 * one of the item's attribute modifiers.
 */
public final class AttributeAffix extends Affix {

    public static final Codec<AttributeAffix> CODEC = RecordCodecBuilder.create(i -> i.group(
            DEFINITION.forGetter(Affix::definition),
            Codec.FLOAT.fieldOf("min").forGetter((AttributeAffix a) -> a.min),
            Codec.FLOAT.fieldOf("max").forGetter((AttributeAffix a) -> a.max)
    ).apply(i, AttributeAffix::new));

    private final float min;
    private final float max;

    public AttributeAffix(AffixDefinition definition, float min, float max) {
        super(definition);
        this.min = min;
        this.max = max;
    }

    @Override
    public Codec<? extends Affix> getCodec() {
        return CODEC;
    }

    @Override
    public MutableComponent getDescription(AffixInstance inst, AttributeTooltipContext ctx) {
        return Component.empty();
    }

    @Override
    public Component getAugmentingText(AffixInstance inst, AttributeTooltipContext ctx) {
        return Component.empty().append(bounds(fmt(min), fmt(max)));
    }
}
