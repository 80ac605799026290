// Stand-in for Apotheosis' AffixRegistry: the affixes by id (data/<namespace>/affixes/), and the codec map of affix kinds.
package dev.shadowsoffire.apotheosis.affix;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.reload.DynamicRegistry;

import net.minecraft.resources.ResourceLocation;

public final class AffixRegistry extends DynamicRegistry<Affix> {

    public static final AffixRegistry INSTANCE = new AffixRegistry();

    private final CodecMap<Affix> codecs = new CodecMap<>("affix", Affix::getCodec);

    private AffixRegistry() {
        super("affixes");
        codecs.register(ResourceLocation.fromNamespaceAndPath("apotheosis", "attribute"), AttributeAffix.CODEC);
        codecs.register(ResourceLocation.fromNamespaceAndPath("apotheosis", "potion"), PotionAffix.CODEC);
        codecs.register(ResourceLocation.fromNamespaceAndPath("apotheosis", "enchantment"), EnchantmentAffix.CODEC);
    }

    /** Decodes an affix from its data by the data's "type" (one of the codec ids above). */
    @Override
    public Codec<Affix> elementCodec() {
        return codecs;
    }
}
