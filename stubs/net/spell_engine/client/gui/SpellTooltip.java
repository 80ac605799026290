// Stand-in for Spell Engine's SpellTooltip: a spell's name key and its tooltip entry.
package net.spell_engine.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.Spell;

public final class SpellTooltip {

    private SpellTooltip() {
    }

    /** "spell.<namespace>.<path>.name". */
    public static String spellTranslationKey(ResourceLocation id) {
        return "spell." + id.getNamespace() + "." + id.getPath() + ".name";
    }

    /**
     * The spell's name, then with details its description ("spell.<namespace>.<path>.description") and its
     * cooldown when it has one; every line indented by {@code indent} spaces.
     */
    public static List<Component> spellEntry(Holder<Spell> spell, Player player, ItemStack stack, boolean details, int indent) {
        ResourceLocation id = spell.unwrapKey().orElseThrow().location();
        String pad = " ".repeat(Math.max(0, indent));
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(pad).append(Component.translatable(spellTranslationKey(id))));
        if (!details) return lines;
        lines.add(Component.literal(pad + " ").append(Component.translatable(
                "spell." + id.getNamespace() + "." + id.getPath() + ".description").withStyle(ChatFormatting.GRAY)));
        float cooldown = spell.value().cooldown;
        if (cooldown > 0) {
            String secs = cooldown == Math.rint(cooldown) ? String.valueOf((long) cooldown) : String.valueOf(cooldown);
            lines.add(Component.literal(pad + " ").append(Component.translatable("spell.tooltip.cooldown", secs)
                    .withStyle(ChatFormatting.GOLD)));
        }
        return lines;
    }
}
