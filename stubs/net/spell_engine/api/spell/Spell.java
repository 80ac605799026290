// Stand-in for Spell Engine's Spell: a spell's data (its kind and cooldown), as the spell registry holds it.
package net.spell_engine.api.spell;

import java.util.Locale;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class Spell {

    public enum Type { ACTIVE, PASSIVE, MODIFIER }

    private static final Codec<Type> TYPE_CODEC = Codec.STRING.comapFlatMap(s -> {
        for (Type t : Type.values()) if (t.name().toLowerCase(Locale.ROOT).equals(s)) return DataResult.success(t);
        return DataResult.error(() -> "Unknown spell type: " + s);
    }, t -> t.name().toLowerCase(Locale.ROOT));

    /** {"type": "active" | "passive" | "modifier" (default active), "cooldown": seconds (default 0)}. */
    public static final Codec<Spell> CODEC = RecordCodecBuilder.create(i -> i.group(
            TYPE_CODEC.optionalFieldOf("type", Type.ACTIVE).forGetter(s -> s.type),
            Codec.FLOAT.optionalFieldOf("cooldown", 0f).forGetter(s -> s.cooldown)
    ).apply(i, Spell::new));

    public Type type = Type.ACTIVE;
    /** Seconds; 0 for none. */
    public float cooldown = 0;

    public Spell(Type type, float cooldown) {
        this.type = type;
        this.cooldown = cooldown;
    }
}
