package com.selberio.statscope.client;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.model.AttributePart;
import com.selberio.statscope.core.rules.RuleSet;
import com.selberio.statscope.core.rules.TagTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

import org.jetbrains.annotations.Nullable;

/**
 * Which equipment template does an item get. Source priority:
 * the rule file's statscope tags &gt; compat provider categories (first provider that names one)
 * &gt; the rule file's other tags &gt; vanilla item classes &gt; {@code #statscope:include} (tool).
 * {@code #statscope:exclude} gets no template at all.
 * <p>
 * Then the spell school check runs over the decided template — only items whose own
 * modifiers raise a spell school get the caster template.
 */
public final class EquipmentDetector {

    /** Items in {@code #statscope:include} get the tool template when nothing else decided. */
    public static final TagKey<Item> INCLUDE =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("statscope", "include"));

    /** Items in {@code #statscope:exclude} get no block. */
    public static final TagKey<Item> EXCLUDE =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("statscope", "exclude"));

    /** The detection result with the path that decided it. */
    public record Equipment(String template, String via) {
    }

    /**
     * Sentinel for "no block", so negative decisions are cached too; a stored null could not be
     * told apart from a cache miss. detect compares it by identity and returns null for it.
     */
    private static final Equipment NONE = new Equipment("", "none");

    private EquipmentDetector() {
    }

    /**
     * Stacks of the same item with equal components map to the same key; only the hash of the
     * components is kept, not the components.
     */
    private record Key(Item item, int componentHash) {
    }

    /** Up to 256 decisions, least recently used leaves the cache. The key is the item
     * together with the hash of its components; the cache is cleared on rules reload. */
    private static final Map<Key, Equipment> CACHE = new LinkedHashMap<>(128, 0.75F, true) {
        // Access order (the third constructor argument) makes get refresh an entry, so the eldest
        // is the least recently used; the check runs after each put, so the map never holds more
        // than 256 entries.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Equipment> eldest) {
            return size() > 256;
        }
    };

    /** Clears the cache when rules reload. */
    static synchronized void invalidate() {
        CACHE.clear();
    }

    /** Null means: no block. */
    public static synchronized @Nullable Equipment detect(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        final Key key = new Key(stack.getItem(), ItemStack.hashItemAndComponents(stack));
        Equipment result = CACHE.get(key);
        if (result == null) {
            result = compute(stack, RulesLoader.rules());
            CACHE.put(key, result);
        }
        return result == NONE ? null : result;
    }

    private static Equipment compute(ItemStack stack, RuleSet rules) {
        // Exclusion wins over every other source, including a statscope tag rule and the include
        // tag.
        if (stack.is(EXCLUDE)) {
            return NONE;
        }
        String template = null;
        String via = null;
        // statscope's own tags first, before any compat category
        for (TagTemplate t : rules.tags()) {
            // The first pass takes only statscope-namespace tags; the first match in rule order
            // wins.
            if (t.tag().getNamespace().equals("statscope") && stack.is(TagKey.create(Registries.ITEM, t.tag()))) {
                template = t.template();
                via = "tag #" + t.tag();
                break;
            }
        }
        if (template == null) {
            for (CompatProvider p : CompatManager.active()) {
                final String cat = p.category(stack);
                if (cat == null) {
                    continue;
                }
                final String t = rules.templateForApotheosisCategory(cat);
                if (t != null) {
                    template = t;
                    via = p.id() + " category " + cat;
                }
                // The first provider that names any category ends the search, even when the rules
                // map no template to it; later providers are not asked, and the other tags decide.
                break;
            }
        }
        // The label lets a match leave the whole block; statscope tags are skipped because the
        // first pass already tried them.
        check:
        if (template == null) {
            for (TagTemplate t : rules.tags()) {  // the rest only as fallback
                if (t.tag().getNamespace().equals("statscope")) {
                    continue;
                }
                if (stack.is(TagKey.create(Registries.ITEM, t.tag()))) {
                    template = t.template();
                    via = "tag #" + t.tag();
                    break check;
                }
            }
        }
        if (template == null) {
            template = byClass(stack.getItem());
            if (template != null) {
                // getSimpleName is of the runtime class, so a subclass shows its own name while
                // the check matched its parent.
                via = "class " + stack.getItem().getClass().getSimpleName();
            }
        }
        if (template == null && stack.is(INCLUDE)) {
            template = "tool";
            via = "tag #" + INCLUDE.location();
        }
        if (template == null) {
            return NONE;
        }
        // switch to the caster template only when the item's own modifiers raise a school
        if (!Schools.of(rules).isEmpty() && givesSchool(stack, rules)) {
            final String caster = rules.casterTemplate(template);
            // casterTemplate may return the template itself; then neither template nor via change.
            if (!caster.equals(template)) {
                via += ", spell school → " + caster;
                template = caster;
            }
        }
        return new Equipment(template, via);
    }

    /**
     * Order matters: SwordItem and DiggerItem extend TieredItem, so the specific checks must run
     * before the TieredItem branch, or swords would become tools.
     */
    private static @Nullable String byClass(Item item) {
        if (item instanceof ShieldItem) {
            return "shield";
        }
        if (item instanceof BowItem || item instanceof CrossbowItem) {
            return "ranged";
        }
        if (item instanceof SwordItem || item instanceof TridentItem) {
            return "melee";
        }
        if (item instanceof ArmorItem || item instanceof ElytraItem) {
            return "armor";
        }
        if (item instanceof DiggerItem || item instanceof ShearsItem || item instanceof TieredItem) {
            return "tool";
        }
        return null;
    }

    /** Whether one of the item's modifiers raises a spell school attribute; modifiers
     * whose ids start with an affix or gem prefix of a compat provider are ignored. */
    private static boolean givesSchool(ItemStack stack, RuleSet rules) {
        // Id prefixes of affix and gem modifiers reported by compat providers; modifiers with
        // these prefixes do not count toward a school.
        final List<String> extra = new ArrayList<>();
        for (CompatProvider p : CompatManager.active()) {
            p.describeModifiers(stack, RulesLoader.style(), (kind, prefix, label, star, info) -> {
                if (kind == AttributePart.Kind.AFFIX || kind == AttributePart.Kind.GEM) {
                    extra.add(prefix);
                }
            });
        }
        // An array so the lambda can set the flag.
        final boolean[] found = {false};
        for (EquipmentSlotGroup g : EquipmentSlotGroup.values()) {
            stack.forEachModifier(g, (attr, mod) -> {
                final String id = mod.id().toString();
                for (String pre : extra) {
                    if (id.startsWith(pre)) {
                        // Leaves only the lambda, skipping this one modifier.
                        return;
                    }
                }
                // Only a positive amount counts; a penalty to a school attribute does not switch
                // to the caster template.
                if (!found[0] && mod.amount() > 0
                        && attr.unwrapKey().map(k -> Schools.of(rules).contains(k.location())).orElse(false)) {
                    found[0] = true;
                }
            });
            // Stops after the first slot group in which a hit was found.
            if (found[0]) {
                return true;
            }
        }
        return false;
    }
}
