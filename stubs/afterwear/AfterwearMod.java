// Stand-in for the Afterwear mod (its own classes are never reached by statscope): a damaged item's bonuses weaken with wear.
package afterwear;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

@Mod("afterwear")
public final class AfterwearMod {

    public AfterwearMod(IEventBus modBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(ItemAttributeModifierEvent.class, AfterwearMod::wear);
    }

    /** Each positive modifier of a damaged item is scaled by 1 - damage / (2 x max damage): half its effect when worn out. */
    private static void wear(ItemAttributeModifierEvent event) {
        ItemStack stack = event.getItemStack();
        if (!stack.isDamageableItem() || stack.getDamageValue() <= 0) return;
        double factor = 1 - stack.getDamageValue() / (2.0 * stack.getMaxDamage());
        for (ItemAttributeModifiers.Entry e : event.getModifiers()) {
            AttributeModifier m = e.modifier();
            if (m.amount() > 0) {
                event.replaceModifier(e.attribute(), new AttributeModifier(m.id(), m.amount() * factor, m.operation()), e.slot());
            }
        }
    }
}
