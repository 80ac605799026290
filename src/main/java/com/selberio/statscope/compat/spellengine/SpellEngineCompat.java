/*
 * Turns Spell Engine data on an item into tooltip lines. contribute first builds the equipment-set
 * block when the stack carries a set component, then the spell block. Both blocks need the player
 * from DataContext and resolve ids through registries reached from the player's level; they return
 * without output when the player, an id or its registry entry is missing. Spell lines go to the
 * spells section as a styled heading per spell followed by Alt-only detail lines. Set lines go to
 * the set-bonus section as a heading with a worn/total count, bonus lines at order 10 and
 * Ctrl-only piece lines at order 20.
 */
package com.selberio.statscope.compat.spellengine;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.Visibility;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.item.set.EquipmentSetRegistry;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainerHelper;
import net.spell_engine.api.spell.registry.SpellRegistry;

/**
 * Bridge to Spell Engine — spell containers and equipment sets.
 */
public final class SpellEngineCompat implements CompatProvider {

    /**
     * Activated only when at least one of the item's spell ids resolves in the registry.
     */
    public static final String SOURCE = "spell_engine:spells";

    @Override
    public String id() {
        return "spell_engine";
    }

    /** Activated once an equipment set's lines have been added. */
    public static final String SET = "spell_engine:set";

    @Override
    public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
        if (stack.has(SpellDataComponents.EQUIPMENT_SET)) {
            // Marked player-dependent as soon as the component is present, even if set later
            // returns without adding lines.
            out.playerDependent();
            set(stack, ctx, out);
        }
        // Spells are handled for every stack after any set block, so set lines are added first.
        spells(stack, ctx, out);
    }

    private static void spells(ItemStack stack, DataContext ctx, DataOutput out) {
        var container = SpellContainerHelper.containerFromItemStack(stack);
        // A missing, invalid or empty container ends here, before the player is looked up.
        if (container == null || !container.isValid() || container.spell_ids().isEmpty()) return;

        var player = ctx.player();
        // Without a player no spell lines are added.
        if (player == null) return;
        var registry = SpellRegistry.from(player.level());
        List<Holder<Spell>> spells = new ArrayList<>();
        for (var idText : container.spell_ids()) {
            // Unparsable ids are skipped; ids with no registry entry are dropped by the ifPresent
            // below.
            var id = ResourceLocation.tryParse(idText);
            if (id == null) continue;
            registry.getHolder(id).ifPresent(spells::add);
        }
        // When no id resolved, nothing is activated. The sort below is stable, so spells of equal
        // type keep the container's order.
        if (spells.isEmpty()) return;
        // Order the spells by their type.
        spells.sort(java.util.Comparator.comparingInt(h -> h.value().type.ordinal()));
        out.activate(SOURCE);
        out.playerDependent();

        var style = ctx.style();
        for (var holder : spells) {
            // Holders fetched by id carry their registry key, which supplies the id used for the
            // translation key and the line identity.
            var id = holder.unwrapKey().map(net.minecraft.resources.ResourceKey::location).orElseThrow();
            var spell = holder.value();
            // Locale.ROOT keeps the lowercasing independent of the system locale, for example for
            // the Turkish dotless i.
            var kind = spell.type.name().toLowerCase(java.util.Locale.ROOT);
            var spellName = Component.translatable(
                    net.spell_engine.client.gui.SpellTooltip.spellTranslationKey(id));

            // Heading: a kind label with the spell's name; the style's label key wins when it is translated.
            var labelKey = style.spells().labelKey() + "." + kind;
            // For kind k and style label key x, x.k is used when translated; otherwise
            // statscope.spell.k is used.
            if (!Language.getInstance().has(labelKey)) labelKey = "statscope.spell." + kind;

            // The heading carries a Spell payload and an identity made of spell:<id> and the spell
            // name.
            out.add(TooltipLine.data(
                    Component.translatable(labelKey, spellName).withStyle(
                            Style.EMPTY.withColor(style.hybridColors().spell())),
                    SectionId.SPELLS, "spell_engine", "data:spells", Visibility.ALWAYS
            ).withPayload(new Payload.Spell(kind, spellName, style.hybridColors().spell()))
             .withIdent(TooltipLine.Ident.of("spell:" + id, spellName)));

            // The entry's first line may repeat the spell name; it is dropped only then.
            List<Component> details = net.spell_engine.client.gui.SpellTooltip.spellEntry(
                    holder, player, stack, true, 0);
            // Both sides are compared as plain text with surrounding whitespace stripped, ignoring
            // styling.
            var nameText = spellName.getString().strip();
            for (int i = 0; i < details.size(); i++) {
                var line = details.get(i);
                // Only index 0 is compared; a later line equal to the name is kept.
                if (i == 0 && line.getString().strip().equals(nameText)) continue;
                // Detail lines are Alt-only and keep the styling spellEntry gave them.
                out.add(TooltipLine.data(line, SectionId.SPELLS, "spell_engine", "data:spell_details", Visibility.ALT));
            }
        }
    }

    /** Set name (worn/total), the bonuses, then the pieces. */
    private static void set(ItemStack stack, DataContext ctx, DataOutput o) {
        var id = stack.get(SpellDataComponents.EQUIPMENT_SET);
        var player = ctx.player();
        // A set component with no player in the context adds nothing here.
        if (id == null || player == null) return;

        var registry = EquipmentSetRegistry.from(player.level());
        var holder = registry.getHolder(id);
        // An id unknown to the registry adds nothing and leaves SET inactive, although
        // playerDependent was already called.
        if (holder.isEmpty()) return;
        var set = holder.get().value();

        // Items of this set the player currently wears.
        var worn = List.<ItemStack>of();
        // The cast throws ClassCastException if the player is not an Owner; when several results
        // match, the last one wins.
        for (var result : ((net.spell_engine.api.item.set.EquipmentSet.Owner) player).getActiveEquipmentSets())
            if (result.set().unwrapKey().equals(holder.get().unwrapKey())) worn = result.items();
        // With 2 of 4 pieces worn, count is 2 and total is 4, and the heading reads as the name
        // followed by (2/4).
        int count = worn.size();
        int total = set.items().size();

        var style = ctx.style();
        Component name = Component.translatable(net.spell_engine.api.item.set.EquipmentSet.translationKey(holder.get()))
                .withStyle(Style.EMPTY.withColor(style.hybridColors().setName()));
        // name is copied before the count is appended, so the payload and ident keep the bare
        // styled name.
        var heading = name.copy();
        heading.append(Component.literal(" (" + count + "/" + total + ")"));
        o.add(TooltipLine.data(heading, SectionId.SET_BONUS, "spell_engine", "data:set", Visibility.ALWAYS)
                .withPayload(new Payload.SetBonus(name, count, total))
                .withIdent(TooltipLine.Ident.of("set:" + id, name, count)));

        // One entry per bonus, active once enough pieces are worn.
        for (var bonus : set.bonuses()) {
            // A bonus needing 3 pieces is active at a count of 3 or more; at 2 it is shown in the
            // inactive color.
            boolean active = count >= bonus.requiredPieceCount();
            for (var text : bonusLines(net.spell_engine.api.item.set.EquipmentSetTooltip.bonusText(
                    player, stack, bonus, active))) {
                // Each bonus line is prefixed with the required count in parentheses. The color is
                // set on that outer component, prefix included.
                var line = Component.literal("(" + bonus.requiredPieceCount() + ") ").append(text)
                        .withStyle(Style.EMPTY.withColor(active
                                ? style.hybridColors().setActive() : style.hybridColors().setInactive()));
                // Every line of one bonus shares the same ident, keyed by the set id and the
                // required piece count.
                o.add(TooltipLine.data(line, SectionId.SET_BONUS, "spell_engine", "data:set_bonus", Visibility.ALWAYS)
                        .withOrder(10)
                        .withPayload(new Payload.Paragraph(active ? "set_active" : "set_inactive", line, false, null))
                        .withIdent(TooltipLine.Ident.of("set_bonus:" + id + "#" + bonus.requiredPieceCount(),
                                name, bonus.requiredPieceCount())));
            }
        }

        // The pieces, shown with Ctrl.
        for (var item : set.items()) {
            // A piece counts as worn when any worn stack is that item; stacks are compared by item
            // only.
            boolean pieceWorn = worn.stream().anyMatch(w -> w.is(item.value()));
            var piece = Component.translatable(item.value().getDescriptionId())
                    .withStyle(Style.EMPTY.withColor(
                            pieceWorn ? style.colors().text() : style.hybridColors().setInactive()));
            o.add(TooltipLine.data(piece, SectionId.SET_BONUS, "spell_engine", "data:set_piece", Visibility.CTRL)
                    .withOrder(20)
                    .withPayload(new Payload.Paragraph(pieceWorn ? "set_piece_worn" : "set_piece", piece, false, null)));
        }
        // Activated once the heading is added, even when the set has no bonuses or no items.
        o.activate(SET);
    }

    /**
     * Strips the count label from {@code bonusText}'s lines: a leading
     * {@code equipment_set.logic.bonus.count} line keeps only its first sibling,
     * any other first line is kept whole, and every later line keeps its first
     * sibling when it has one.
     */
    private static List<Component> bonusLines(List<Component> lines) {
        var out = new ArrayList<Component>();
        // An empty input gives an empty, mutable list.
        if (lines.isEmpty()) return out;

        var first = lines.get(0);
        if (!(first.getContents() instanceof TranslatableContents tc
                && tc.getKey().equals("equipment_set.logic.bonus.count"))) {
            out.add(first);
        } else if (!first.getSiblings().isEmpty()) {
            // Component.empty().append makes the sibling the only child of a new plain root, so
            // the parent's label and style are left behind.
            out.add(Component.empty().append(first.getSiblings().get(0)));
        }
        for (int i = 1; i < lines.size(); i++) {
            var line = lines.get(i);
            // For a line whose siblings are a and b, only a survives; the line's own contents are
            // dropped as well.
            out.add(line.getSiblings().isEmpty() ? line
                    : Component.empty().append(line.getSiblings().get(0)));
        }
        return out;
    }
}
