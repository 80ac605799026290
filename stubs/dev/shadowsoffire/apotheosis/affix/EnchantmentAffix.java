// Stand-in for Apotheosis' enchantment affix: raises one enchantment's level by an amount that grows with the level.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

public final class EnchantmentAffix extends Affix {

    public static final Codec<EnchantmentAffix> CODEC = RecordCodecBuilder.create(i -> i.group(
            DEFINITION.forGetter(Affix::definition),
            ResourceLocation.CODEC.fieldOf("enchantment").forGetter((EnchantmentAffix a) -> a.enchantment),
            Codec.INT.fieldOf("min").forGetter((EnchantmentAffix a) -> a.min),
            Codec.INT.fieldOf("max").forGetter((EnchantmentAffix a) -> a.max)
    ).apply(i, EnchantmentAffix::new));

    private final ResourceLocation enchantment;
    private final int min;
    private final int max;

    public EnchantmentAffix(AffixDefinition definition, ResourceLocation enchantment, int min, int max) {
        super(definition);
        this.enchantment = enchantment;
        this.min = min;
        this.max = max;
    }

    @Override
    public Codec<? extends Affix> getCodec() {
        return CODEC;
    }

    private int levels(AffixInstance inst) {
        return Math.round(lerp(min, max, inst.level()));
    }

    /** "affix.<id>.desc" with the added levels and the enchantment's name. */
    @Override
    public MutableComponent getDescription(AffixInstance inst, AttributeTooltipContext ctx) {
        Component name = Component.translatable("enchantment." + enchantment.getNamespace() + "." + enchantment.getPath());
        return Component.translatable(descKey(inst), levels(inst), name);
    }

    @Override
    public Component getAugmentingText(AffixInstance inst, AttributeTooltipContext ctx) {
        return getDescription(inst, ctx).append(" ").append(bounds(min, max));
    }

    @Override
    public void getEnchantmentLevels(AffixInstance inst, GetEnchantmentLevelEvent event) {
        addLevels(event, enchantment, levels(inst));
    }

    /** Raises {@code enchantment} by {@code added} levels in the event (when it is the event's target, if it has one). */
    public static void addLevels(GetEnchantmentLevelEvent event, ResourceLocation enchantment, int added) {
        if (event.getLookup() == null) return;
        var levels = event.getEnchantments();
        event.getLookup().get(ResourceKey.create(Registries.ENCHANTMENT, enchantment))
                .filter(h -> event.getTargetEnchant() == null || event.getTargetEnchant().is(h))
                .ifPresent(h -> levels.set(h, levels.getLevel(h) + added));
    }
}
