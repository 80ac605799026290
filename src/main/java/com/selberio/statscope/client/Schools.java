package com.selberio.statscope.client;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.rules.CorePick;
import com.selberio.statscope.core.rules.RuleSet;
import com.selberio.statscope.core.text.Texts;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The spell schools we steer into the caster stats, given by attribute id.
 *
 * <p>The set is built in this order: the school attributes that installed compats deliver
 * themselves ({@code CompatProvider#spellSchools}), then the rule-file list of school
 * attributes; the rule-file exclude list then drops attributes from the set, whichever
 * source delivered them.
 */
public final class Schools {

    /**
     * Compared by identity: each reload builds a new RuleSet and so a new set; compat deliveries
     * are read again only then.
     */
    private static RuleSet cachedFor;
    private static Set<ResourceLocation> cached = Set.of();
    private static String genericKey;

    private Schools() {
    }

    /**
     * The school attribute ids for these rules, cached until the rules change. The first
     * generic name key a compat delivers is kept for {@link #genericName}.
     */
    public static synchronized Set<ResourceLocation> of(RuleSet rules) {
        if (cachedFor == rules) {
            return cached;
        }
        // ordered set: compat delivery first, then the rules file
        final Set<ResourceLocation> out = new LinkedHashSet<>();
        final String[] key = {null};
        for (CompatProvider p : CompatManager.active()) {
            p.spellSchools((attr, generic) -> {
                out.add(attr);
                // Keeps the first non-null key; a provider that passes null leaves it open for
                // later ones.
                if (key[0] == null) {
                    key[0] = generic;
                }
            });
        }
        out.addAll(rules.schoolAttributes());
        // Exclusion runs last, so it also removes attributes that compats delivered.
        out.removeAll(rules.schoolExclude());
        cached = java.util.Collections.unmodifiableSet(new LinkedHashSet<>(out));
        // Replaced on every rebuild, so it becomes null when no compat delivers a key.
        genericKey = key[0];
        cachedFor = rules;
        return cached;
    }

    /**
     * The translated generic school name, minus the leading icon. Null if no compat
     * delivered a name key or the translation is blank.
     */
    public static synchronized @Nullable String genericName() {
        if (genericKey == null) {
            return null;
        }
        final String s = Texts.stripIcon(Component.translatable(genericKey).getString()).strip();
        return s.isEmpty() ? null : s;
    }

    /** The attribute name without icon, shortened against the generic school name. */
    public static @Nullable String shortName(String attributeName) {
        // The generic name comes from the last rebuild of the set; before any rebuild it is null.
        return CorePick.shortName(Texts.stripIcon(attributeName), genericName());
    }
}
