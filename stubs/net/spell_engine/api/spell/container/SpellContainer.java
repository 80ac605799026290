// Stand-in for Spell Engine's SpellContainer: the spell ids an item grants and how many it may hold.
package net.spell_engine.api.spell.container;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record SpellContainer(int max_spell_count, List<String> spell_ids) {

    /** max_spell_count 0 (the default) means no limit. */
    public static final Codec<SpellContainer> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("max_spell_count", 0).forGetter(SpellContainer::max_spell_count),
            Codec.STRING.listOf().optionalFieldOf("spell_ids", List.of()).forGetter(SpellContainer::spell_ids)
    ).apply(i, SpellContainer::new));

    /** Valid when it holds no more spells than its limit. */
    public boolean isValid() {
        return spell_ids != null && (max_spell_count == 0 || spell_ids.size() <= max_spell_count);
    }
}
