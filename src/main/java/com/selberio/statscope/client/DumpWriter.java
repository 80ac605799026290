/*
 * Writes two files describing one item stack's tooltip: a readable .txt and a .json with the same
 * base name. dump builds the tooltip twice. The first pass runs with TooltipHandler.bypass set,
 * and its lines and gathered elements are read back from TooltipHandler.lastBypassElements. The
 * second pass runs normally, and TooltipHandler.lastBuilt supplies the model and the final
 * elements. Everything, including attribute modifier lists and all data components, goes into one
 * JsonObject, which readable then renders as text. tree and shortTree turn chat components into a
 * nested JSON structure and into a one-line summary of that structure.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.TooltipModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.ClientTooltipFlag;

/**
 * Schreibt einen Dump für einen Item-Stack: Originalzeilen als Baum, die GatherComponents-
 * Elemente, die Statscope-Zeilen mit Sektion/Herkunft/Regel, die Attributdaten und alle
 * Komponenten des Stacks. Ausgabe als menschenlesbare .txt + maschinenlesbare .json im
 * Unterordner "dumps" des Konfigurationsverzeichnisses.
 *
 * <p>Die Originalzeilen werden erzeugt, während die Statscope-Callbacks übersprungen werden
 * (TooltipHandler.bypass). Danach wird der Tooltip normal gebaut und das Ergebnis aus
 * TooltipHandler.lastBuilt ausgelesen.
 */
public final class DumpWriter {
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private DumpWriter() {}

    /**
     * Needs a loaded level, because registry access and the tooltip context come from mc.level.
     * Returns the path of the .txt file; the .json is written beside it under the same name, and
     * any failure to create the folder or write either file propagates as IOException.
     */
    static Path dump(ItemStack stack) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        RegistryAccess ra = mc.level.registryAccess();
        // The GUI-scaled window size is passed as the screen size for gathering, with mouse x
        // fixed at 0, so wrapping matches what the screen would produce.
        int sw = mc.getWindow().getGuiScaledWidth(), sh = mc.getWindow().getGuiScaledHeight();
        // Follows the advanced-tooltips option so both passes yield the same lines the player sees
        // when hovering.
        TooltipFlag base = mc.options.advancedItemTooltips ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL;

        // Original-Tooltip einmal mit Statscope-Callbacks unterdrückt, um das ursprüngliche Listenergebnis zu sehen.
        List<Component> original;
        List<Either<FormattedText, TooltipComponent>> originalGather;
        // The flag is reset in finally, so an exception while building cannot leave the Statscope
        // callbacks switched off for later tooltips.
        TooltipHandler.bypass = true;
        try {
            original = stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, ClientTooltipFlag.of(base));
            // Cleared before gathering so that a list left over from an earlier call is never
            // mistaken for this one; if nothing fills it, an empty list is used.
            TooltipHandler.lastBypassElements = null;
            ClientHooks.gatherTooltipComponents(stack, original, stack.getTooltipImage(), 0, sw, sh, mc.font);
            originalGather = TooltipHandler.lastBypassElements == null ? List.of() : TooltipHandler.lastBypassElements;
        } finally {
            TooltipHandler.bypass = false;
        }

        // Jetzt mit aktiven Callbacks wie im echten Spiel.
        TooltipHandler.lastBuilt = null;
        // lastBuilt was nulled just before this call, so if the callbacks do not produce a model,
        // built stays null and the template, assignment and output keys are left out of the dump.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, ClientTooltipFlag.of(base));
        ClientHooks.gatherTooltipComponents(stack, lines, stack.getTooltipImage(), 0, sw, sh, mc.font);
        TooltipHandler.Built built = TooltipHandler.lastBuilt;
        // A null result is recorded as "none (tooltip left as it is)"; otherwise the template and
        // the detection path are joined with " via ".
        EquipmentDetector.Equipment eq = EquipmentDetector.detect(stack);

        JsonObject o = new JsonObject();
        // The registry id is used only for the file name below; the JSON "item" value is the
        // fuller itemString form.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        o.addProperty("item", itemString(stack, ra));
        o.addProperty("giveCommand", "/give @s " + itemString(stack, ra));
        o.addProperty("language", mc.options.languageCode);
        o.addProperty("style", RulesLoader.styleId());
        o.addProperty("equipment", eq == null ? "none (tooltip left as it is)" : eq.template() + " via " + eq.via());
        // CompatManager.describe() supplies one string per integration, and each string becomes an
        // entry in this array.
        JsonArray compat = new JsonArray();
        CompatManager.describe().forEach(compat::add);
        o.add("integrations", compat);

        o.add("originalLines", lines(original, ra));
        o.add("originalGather", elements(originalGather, ra));
        o.add("statscopeLinesBeforeGather", lines(lines, ra));
        // readable checks o.has("assignment") for the same reason, so a dump without a built model
        // still renders.
        if (built != null) {
            o.addProperty("template", built.model().template());
            o.addProperty("attributesTakenOver", built.model().attributesTakenOver());
            o.addProperty("playerDependent", built.model().playerDependent());
            o.add("assignment", assignment(built.model()));
            o.add("output", elements(built.elements(), ra));
        }
        o.add("attributeModifiers", attributeData(stack));
        o.add("components", components(stack, ra));

        Path dir = RulesLoader.configDir().resolve("dumps");
        Files.createDirectories(dir);
        // ':' and '/' in the id become '_', so an id such as "mod:tools/pick" gives
        // "mod_tools_pick_", followed by a timestamp to the second. Files.writeString replaces an
        // existing file, so a second dump of the same item within the same second replaces the
        // first.
        String name = id.replace(':', '_').replace('/', '_') + "_"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        Files.writeString(dir.resolve(name + ".json"), GSON.toJson(o), StandardCharsets.UTF_8);
        Path txt = dir.resolve(name + ".txt");
        // The text is rendered from the same JsonObject that was just written as JSON, so both
        // files always describe the same data.
        Files.writeString(txt, readable(o), StandardCharsets.UTF_8);
        return txt;
    }

    /**
     * Produces one object per model line, in model order. The keys join, drop and attribute appear
     * only when set, which is why readable tests has() before reading them.
     */
    private static JsonArray assignment(TooltipModel m) {
        JsonArray arr = new JsonArray();
        for (TooltipLine l : m.lines()) {
            JsonObject o = new JsonObject();
            // readable prints a negative originalIndex as "data", marking a line that did not come
            // from one of the original tooltip lines.
            o.addProperty("originalIndex", l.originalIndex());
            o.addProperty("text", l.plain());
            o.addProperty("section", l.section().id());
            o.addProperty("rule", l.ruleId());
            o.addProperty("origin", l.origin().name());
            o.addProperty("source", l.source());
            o.addProperty("visibility", l.visibility().id());
            if (l.join()) o.addProperty("join", true);
            if (l.drop() != null) o.addProperty("drop", l.drop().name());
            if (l.attribute() != null) {
                JsonObject a = new JsonObject();
                a.addProperty("attribute", l.attribute().attribute().toString());
                a.addProperty("slot", l.attribute().slotGroup());
                // A null operation is labelled "merged base" instead of being given an operation
                // name.
                a.addProperty("operation", l.attribute().operation() == null
                        ? "merged base" : l.attribute().operation().getSerializedName());
                a.addProperty("total", l.attribute().total());
                a.addProperty("improved", l.attribute().improved());
                a.addProperty("star", l.attribute().star());
                JsonArray parts = new JsonArray();
                // Each part is flattened into one string: kind, operation name, amount and " id="
                // with the modifier id. " label=" with the label text is added only when a label
                // exists, and " star" only when the flag is set.
                l.attribute().parts().forEach(p -> parts.add(p.kind() + " " + p.operation().getSerializedName()
                        + " " + p.amount() + " id=" + p.modifierId()
                        + (p.label() == null ? "" : " label=" + p.label().getString())
                        + (p.star() ? " star" : "")));
                a.add("parts", parts);
                o.add("attribute", a);
            }
            arr.add(o);
        }
        return arr;
    }

    /** Strukturbaum einer Komponente: Inhaltstyp, Übersetzungsschlüssel + Args, Stil und Geschwister. */
    static JsonObject tree(Component c) {
        // Recurses through translatable arguments and siblings. A non-component argument is stored
        // via String.valueOf, so a null argument becomes "null". Content types other than
        // translatable, literal and keybind are recorded by class name only; their text is still
        // present in the caller's "text" field.
        JsonObject o = new JsonObject();
        ComponentContents cc = c.getContents();
        if (cc instanceof TranslatableContents t) {
            o.addProperty("type", "translatable");
            o.addProperty("key", t.getKey());
            JsonArray args = new JsonArray();
            for (Object a : t.getArgs()) {
                if (a instanceof Component ac) args.add(tree(ac));
                else args.add(new JsonPrimitive(String.valueOf(a)));
            }
            if (!args.isEmpty()) o.add("args", args);
        } else if (cc instanceof PlainTextContents p) {
            o.addProperty("type", "literal");
            o.addProperty("text", p.text());
        } else if (cc instanceof KeybindContents k) {
            o.addProperty("type", "keybind");
            o.addProperty("key", k.getName());
        } else {
            o.addProperty("type", "other");
            o.addProperty("class", cc.getClass().getName());
        }
        Style s = c.getStyle();
        if (!s.isEmpty()) {
            // If the Style codec fails, the style's toString is stored instead, so a single odd
            // style cannot abort the whole dump.
            try {
                o.add("style", Style.Serializer.CODEC.encodeStart(JsonOps.INSTANCE, s).getOrThrow());
            } catch (Exception e) {
                o.addProperty("style", s.toString());
            }
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray sib = new JsonArray();
            for (Component x : c.getSiblings()) sib.add(tree(x));
            o.add("siblings", sib);
        }
        return o;
    }

    /** Kompakte Einzeilenansicht eines Strukturbaums: translatable(args), literal, keybind, siblings in []. */
    static String shortTree(JsonObject o) {
        // Reads only the keys that tree writes; the default branch expects "class", which tree
        // sets only for type "other". For example, a literal "Hi" with one translatable sibling
        // whose key is k and whose single string argument is 5 renders as L:"Hi" +[T:k("5")].
        StringBuilder sb = new StringBuilder();
        switch (o.get("type").getAsString()) {
            case "translatable" -> {
                sb.append("T:").append(o.get("key").getAsString());
                if (o.has("args")) {
                    sb.append("(");
                    boolean first = true;
                    for (JsonElement a : o.getAsJsonArray("args")) {
                        if (!first) sb.append(", ");
                        first = false;
                        // Nested component arguments are summarised recursively; plain arguments
                        // are quoted.
                        sb.append(a.isJsonObject() ? shortTree(a.getAsJsonObject()) : "\"" + a.getAsString() + "\"");
                    }
                    sb.append(")");
                }
            }
            case "literal" -> sb.append("L:\"").append(o.get("text").getAsString()).append("\"");
            case "keybind" -> sb.append("K:").append(o.get("key").getAsString());
            default -> sb.append("?").append(o.get("class").getAsString());
        }
        // The style is appended as its raw compact JSON text, not reformatted.
        if (o.has("style")) sb.append(" ").append(o.get("style").toString());
        if (o.has("siblings")) {
            sb.append(" +[");
            boolean first = true;
            for (JsonElement x : o.getAsJsonArray("siblings")) {
                if (!first) sb.append(" | ");
                first = false;
                sb.append(shortTree(x.getAsJsonObject()));
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Stores one entry per line with its index, the flattened text, the structure tree and the
     * full codec JSON. The codec uses registry-aware ops so that registry-backed content can
     * encode.
     */
    private static JsonArray lines(List<Component> lines, RegistryAccess ra) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < lines.size(); i++) {
            Component c = lines.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("index", i);
            o.addProperty("text", c.getString());
            o.add("tree", tree(c));
            try {
                o.add("json", ComponentSerialization.CODEC
                        .encodeStart(ra.createSerializationContext(JsonOps.INSTANCE), c).getOrThrow());
            } catch (Exception e) {
                // An encoding failure is recorded as an "ERROR ..." string in place of the JSON,
                // so the remaining lines are still dumped.
                o.addProperty("json", "ERROR " + e);
            }
            arr.add(o);
        }
        return arr;
    }

    /**
     * Text elements keep their string and, when they are full Components, a tree; plain
     * FormattedText has no structure to record. Tooltip components are recorded only by class
     * name.
     */
    private static JsonArray elements(List<Either<FormattedText, TooltipComponent>> list, RegistryAccess ra) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Either<FormattedText, TooltipComponent> e = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("index", i);
            if (e.left().isPresent()) {
                var t = e.left().get();
                o.addProperty("kind", "text");
                o.addProperty("text", t.getString());
                if (t instanceof Component c) o.add("tree", tree(c));
            } else {
                o.addProperty("kind", "component");
                o.addProperty("class", e.right().get().getClass().getName());
            }
            arr.add(o);
        }
        return arr;
    }

    /** Kompakter Item-String: id[patch] N — für /give und als schnelle Übersicht. */
    static String itemString(ItemStack st, RegistryAccess ra) {
        // Only the component patch, the differences from the item's prototype, is encoded. An
        // unmodified single stack therefore yields just the id, and for example 16 plain stone
        // yields "minecraft:stone 16".
        StringBuilder sb = new StringBuilder(BuiltInRegistries.ITEM.getKey(st.getItem()).toString());
        DataComponentPatch patch = st.getComponentsPatch();
        RegistryOps<Tag> ops = ra.createSerializationContext(NbtOps.INSTANCE);
        List<String> parts = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            String cid = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
            // An empty Optional in the patch means the component was removed, which is written in
            // the "!id" form.
            if (e.getValue().isEmpty()) {
                parts.add("!" + cid);
                continue;
            }
            // The raw Codec type allows encoding a value of the wildcard component type.
            // Components without a codec cannot be written, so they are left out of the string.
            Codec codec = e.getKey().codec();
            if (codec == null) continue;
            try {
                parts.add(cid + "=" + codec.encodeStart(ops, e.getValue().get()).getOrThrow());
            } catch (Exception ex) {
                // A failed encoding leaves a "#error:" marker, so the string still shows which
                // component was present.
                parts.add("#error:" + cid);
            }
        }
        if (!parts.isEmpty()) sb.append("[").append(String.join(",", parts)).append("]");
        if (st.getCount() != 1) sb.append(" ").append(st.getCount());
        return sb.toString();
    }

    /**
     * Unlike itemString, this covers every component the stack has, including those inherited from
     * the prototype, keyed by registry id. String.valueOf turns a type with no registry key into
     * "null".
     */
    private static JsonObject components(ItemStack st, RegistryAccess ra) {
        JsonObject o = new JsonObject();
        RegistryOps<JsonElement> ops = ra.createSerializationContext(JsonOps.INSTANCE);
        for (TypedDataComponent<?> tc : st.getComponents()) {
            String cid = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(tc.type()));
            Codec codec = tc.type().codec();
            JsonElement v;
            try {
                v = codec == null ? new JsonPrimitive("(no codec) " + tc.value())
                        : (JsonElement) codec.encodeStart(ops, tc.value()).getOrThrow();
            } catch (Exception ex) {
                v = new JsonPrimitive("(error) " + tc.value());
            }
            o.add(cid, v);
        }
        return o;
    }

    /**
     * Records four views of the modifiers: the stack's own component (empty if absent), the
     * stack's effective modifiers, the prototype's component and the default instance's defaults.
     * readable prints only the first two.
     */
    private static JsonObject attributeData(ItemStack st) {
        JsonObject o = new JsonObject();
        o.add("component", modifiers(st.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)));
        o.add("effective", modifiers(st.getAttributeModifiers()));
        o.add("prototype", modifiers(st.getPrototype().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)));
        o.add("itemDefault", modifiers(st.getItem().getDefaultAttributeModifiers(st.getItem().getDefaultInstance())));
        return o;
    }

    private static JsonArray modifiers(ItemAttributeModifiers mods) {
        JsonArray arr = new JsonArray();
        for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
            JsonObject o = new JsonObject();
            // An attribute holder without a registry key is shown as "?".
            o.addProperty("attribute", e.attribute().unwrapKey().map(k -> k.location().toString()).orElse("?"));
            o.addProperty("id", e.modifier().id().toString());
            o.addProperty("amount", e.modifier().amount());
            o.addProperty("operation", e.modifier().operation().getSerializedName());
            o.addProperty("slot", e.slot().getSerializedName());
            arr.add(o);
        }
        return arr;
    }

    /**
     * Reads back only keys that dump wrote; the top-level keys other than assignment are always
     * present, so they are read without checks. Sections appear in the same order as in the JSON:
     * header, original lines, original gather list, assignment table with output, attribute
     * modifiers, and component ids.
     */
    private static String readable(JsonObject o) {
        StringBuilder sb = new StringBuilder();
        sb.append("# Statscope dump  (lang=").append(o.get("language").getAsString())
                .append(", style=").append(o.get("style").getAsString()).append(")\n");
        sb.append("give: ").append(o.get("giveCommand").getAsString()).append("\n");
        sb.append("equipment: ").append(o.get("equipment").getAsString()).append("\n");
        sb.append("integrations: ").append(o.get("integrations")).append("\n\n");
        sb.append("## Original lines (Statscope off)\n");
        for (JsonElement e : o.getAsJsonArray("originalLines")) {
            JsonObject l = e.getAsJsonObject();
            sb.append(String.format("%2d | %s%n   | %s%n", l.get("index").getAsInt(), l.get("text").getAsString(),
                    shortTree(l.getAsJsonObject("tree"))));
        }
        sb.append("\n## Original GatherComponents list\n");
        for (JsonElement e : o.getAsJsonArray("originalGather")) sb.append(element(e.getAsJsonObject()));
        if (o.has("assignment")) {
            sb.append("\n## Assignment (template=").append(o.get("template").getAsString())
                    .append(", attributesTakenOver=").append(o.get("attributesTakenOver").getAsBoolean())
                    .append(", playerDependent=").append(o.get("playerDependent").getAsBoolean()).append(")\n");
            sb.append("orig | section      | origin  | vis     | rule                              | drop     | text\n");
            for (JsonElement e : o.getAsJsonArray("assignment")) {
                JsonObject a = e.getAsJsonObject();
                // The fixed column widths keep the table aligned for short values; longer values
                // simply push the following columns to the right.
                sb.append(String.format("%4s | %-12s | %-7s | %-7s | %-33s | %-8s | %s%n",
                        a.get("originalIndex").getAsInt() < 0 ? "data" : a.get("originalIndex").getAsString(),
                        a.get("section").getAsString(), a.get("origin").getAsString(),
                        a.get("visibility").getAsString(), a.get("rule").getAsString(),
                        a.has("drop") ? a.get("drop").getAsString() : "", a.get("text").getAsString()));
                if (a.has("attribute")) {
                    JsonObject at = a.getAsJsonObject("attribute");
                    sb.append("     |   ").append(at.get("attribute").getAsString()).append(" ")
                            .append(at.get("operation").getAsString()).append(" total=").append(at.get("total").getAsDouble())
                            .append(" improved=").append(at.get("improved").getAsBoolean()).append("\n");
                    for (JsonElement p : at.getAsJsonArray("parts"))
                        sb.append("     |     ").append(p.getAsString()).append("\n");
                }
            }
            sb.append("\n## Statscope output (after index 0)\n");
            for (JsonElement e : o.getAsJsonArray("output")) sb.append(element(e.getAsJsonObject()));
        }
        sb.append("\n## Attribute modifiers\n");
        JsonObject am = o.getAsJsonObject("attributeModifiers");
        // Only the stack component and effective lists are printed here; the prototype and
        // item-default lists appear in the .json only.
        for (String k : List.of("component", "effective")) {
            sb.append(k).append(":\n");
            for (JsonElement e : am.getAsJsonArray(k)) {
                JsonObject m = e.getAsJsonObject();
                sb.append("  ").append(m.get("attribute").getAsString()).append(" ").append(m.get("operation").getAsString())
                        .append(" ").append(m.get("amount").getAsDouble()).append(" slot=").append(m.get("slot").getAsString())
                        .append(" id=").append(m.get("id").getAsString()).append("\n");
            }
        }
        sb.append("\n## Components (values in the .json)\n");
        // Only component ids are listed, because their encoded values can be large and are kept in
        // the .json.
        for (String k : o.getAsJsonObject("components").keySet()) sb.append("  ").append(k).append("\n");
        return sb.toString();
    }

    /**
     * Renders one gathered element per line, with the index padded to two characters, as either
     * text or the component class name.
     */
    private static String element(JsonObject x) {
        return x.get("kind").getAsString().equals("text")
                ? String.format("  %2d text %s%n", x.get("index").getAsInt(), x.get("text").getAsString())
                : String.format("  %2d COMPONENT %s%n", x.get("index").getAsInt(), x.get("class").getAsString());
    }
}
