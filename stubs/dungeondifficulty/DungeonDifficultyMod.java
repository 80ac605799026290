// Stand-in for the Dungeon Difficulty mod (its own classes are never reached by statscope): its tooltip line naming an item's power level.
package dungeondifficulty;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@Mod("dungeon_difficulty")
public final class DungeonDifficultyMod {

    public DungeonDifficultyMod(IEventBus modBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, DungeonDifficultyMod::tooltip);
    }

    /** "dungeon_difficulty.power_level" with the level in the item's custom data "dd.rsf", when it has one. */
    private static void tooltip(ItemTooltipEvent event) {
        CustomData data = event.getItemStack().get(DataComponents.CUSTOM_DATA);
        if (data == null || !data.contains("dd.rsf")) return;
        var tag = data.copyTag();
        if (!tag.contains("dd.rsf", Tag.TAG_ANY_NUMERIC)) return;
        event.getToolTip().add(Component.translatable("dungeon_difficulty.power_level", tag.getInt("dd.rsf"))
                .withStyle(ChatFormatting.GRAY));
    }
}
