// Stand-in for Minecraft's AttributeModifier: an id, an amount and how it is applied to an attribute.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;

        public static final Codec<Operation> CODEC = Codec.STRING.comapFlatMap(s -> {
            for (Operation o : values()) if (o.getSerializedName().equals(s)) return DataResult.success(o);
            return DataResult.error(() -> "Unknown operation: " + s);
        }, Operation::getSerializedName);

        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

        /** 0, 1, 2: the suffix of the "attribute.modifier.plus.N" keys. */
        public int id() { return ordinal(); }
    }
}
