// Stand-in for Apotheosis' potion affix: grants a mob effect for a number of seconds that grows with the level.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

/**
 * This stub only builds tooltip text and never applies the effect, while Apotheosis' potion affix
 * applies its effect to an entity when it triggers.
 */
public final class PotionAffix extends Affix {

    public static final Codec<PotionAffix> CODEC = RecordCodecBuilder.create(i -> i.group(
            DEFINITION.forGetter(Affix::definition),
            ResourceLocation.CODEC.fieldOf("effect").forGetter((PotionAffix a) -> a.effect),
            Codec.FLOAT.fieldOf("min_seconds").forGetter((PotionAffix a) -> a.minSeconds),
            Codec.FLOAT.fieldOf("max_seconds").forGetter((PotionAffix a) -> a.maxSeconds)
    ).apply(i, PotionAffix::new));

    private final ResourceLocation effect;
    private final float minSeconds;
    private final float maxSeconds;

    public PotionAffix(AffixDefinition definition, ResourceLocation effect, float minSeconds, float maxSeconds) {
        super(definition);
        this.effect = effect;
        this.minSeconds = minSeconds;
        this.maxSeconds = maxSeconds;
    }

    @Override
    public Codec<? extends Affix> getCodec() {
        return CODEC;
    }

    /** "affix.<id>.desc" with the effect's name and the seconds at this level. */
    @Override
    public MutableComponent getDescription(AffixInstance inst, AttributeTooltipContext ctx) {
        Component name = Component.translatable("effect." + effect.getNamespace() + "." + effect.getPath());
        return Component.translatable(descKey(inst), name, fmt(lerp(minSeconds, maxSeconds, inst.level())));
    }

    @Override
    public Component getAugmentingText(AffixInstance inst, AttributeTooltipContext ctx) {
        return getDescription(inst, ctx).append(" ").append(bounds(fmt(minSeconds), fmt(maxSeconds)));
    }
}
