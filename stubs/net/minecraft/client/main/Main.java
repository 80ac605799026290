// Stand-in for the game's client main: does the host's part (NeoForge loading the mod, the game's start-up, a level with a player) and then plays player actions, printing what the player would see.
package net.minecraft.client.main;

import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.JsonOps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * {@code Main [--run DIR] [--mods id,id] [--pack DIR]... [--data DIR]... [--screen WxH@SCALE] [FILE]}: starts the
 * game with every mod on the class path, then reads one action a line from FILE or standard input:
 * <pre>
 * put SLOT ITEM [COUNT] [COMPONENTS-JSON]   SLOT: mainhand, offhand, head, chest, legs, feet, 0..35 or curios:TYPE/N
 * hover SLOT                                 the whole tooltip pipeline; prints what is drawn
 * hold KEY / release KEY                     KEY a name such as key.keyboard.left.alt
 * press KEY                                  in the open screen, else a key-mapping click; then a client tick
 * bind MAPPING KEY                           e.g. bind key.statscope.style key.keyboard.k
 * open / close                               open or close the inventory screen
 * config PATH VALUE                          as the mod's config screen sets it
 * advanced on|off                            advanced tooltips (F3+H)
 * /COMMAND                                   a client command
 * </pre>
 */
public final class Main {

    private static final List<Path> PACKS = new ArrayList<>();
    private static final List<Path> DATA = new ArrayList<>();
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    /** The data-pack registries the mods asked for, filled by loadData. */
    private static DataPackRegistryEvent.NewRegistry dataRegistries;
    private static Minecraft mc;
    private static RegistryAccess access;

    private Main() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        Path run = Path.of("run");
        List<String> mods = new ArrayList<>();
        String file = null;
        int w = 1280, h = 720;
        double scale = 2;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--run" -> run = Path.of(args[++i]);
                case "--mods" -> mods.addAll(List.of(args[++i].split(",")));
                case "--pack" -> PACKS.add(Path.of(args[++i]));
                case "--data" -> DATA.add(Path.of(args[++i]));
                case "--screen" -> {
                    String[] s = args[++i].split("[x@]");
                    w = Integer.parseInt(s[0]);
                    h = Integer.parseInt(s[1]);
                    scale = Double.parseDouble(s[2]);
                }
                default -> file = args[i];
            }
        }
        FMLPaths.CONFIGDIR.set(run.resolve("config"));
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        ModList.setLoaded(mods);
        mc = new Minecraft(new Window(w, h, scale), Main::listResources);
        start();
        try (BufferedReader in = file == null ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.startsWith("#")) continue;
                try {
                    act(line);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                messages();
            }
        }
    }

    /** NeoForge's construction of the mods and the game's start-up, in their order. */
    private static void start() throws Exception {
        access = RegistryAccess.withBuiltIns();
        DataComponents.DAMAGE.toString(); // the vanilla component types register themselves
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // the loaded other mods first: this mod orders itself after them
        for (Class<?> c : modClasses()) {
            Mod mod = c.getAnnotation(Mod.class);
            ModContainer container = MODS.stream().filter(m -> m.getModId().equals(mod.value())).findFirst()
                    .orElseGet(() -> { ModContainer m = new ModContainer(mod.value(), modBus); MODS.add(m); return m; });
            c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        }
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        dataRegistries = modBus.post(new DataPackRegistryEvent.NewRegistry());
        RegisterClientReloadListenersEvent reload = modBus.post(new RegisterClientReloadListenersEvent());
        ClientHooks.initClientTooltipComponentFactories(modBus);
        for (ModContainer m : MODS) {
            for (ModConfig cfg : m.getConfigs()) {
                cfg.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(cfg.getFileName()));
                modBus.post(new ModConfigEvent.Loading(cfg));
            }
        }
        // Listeners get the setup event one after another on this thread, and the enqueued work
        // runs right after. NeoForge instead dispatches this event to mods in parallel off the
        // main thread and runs enqueued work later on the main thread.
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(COMMANDS));
        registerItems();
        loadData();
        loadLanguage();
        loadModData();
        reload.getListeners().forEach(l -> l.onResourceManagerReload(mc.getResourceManager()));
        mc.level = new ClientLevel(access);
        mc.player = new LocalPlayer(mc.level);
        // A screen is open from the start here, whereas the game enters a world with none open;
        // only the close action makes mc.screen null.
        mc.screen = new Screen(Component.translatable("container.inventory"));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.player));
    }

    /** The {@code @Mod} classes beside each {@code META-INF/neoforge.mods.toml} whose mod id it declares. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        ClassLoader cl = Main.class.getClassLoader();
        for (URL url : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
            List<String> ids = new ArrayList<>();
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                List<com.electronwill.nightconfig.core.Config> mods = new TomlParser().parse(r).get("mods");
                mods.forEach(m -> ids.add(m.get("modId")));
            }
            Path root = root(url.toURI(), "META-INF/neoforge.mods.toml");
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(p).toString().replace('/', '.');
                    name = name.substring(0, name.length() - ".class".length());
                    Class<?> c = Class.forName(name, false, cl);
                    // the mod's own classes, and the stand-ins of the other mods given as loaded
                    if (c.isAnnotationPresent(Mod.class) && (ids.contains(c.getAnnotation(Mod.class).value())
                            || ModList.get().isLoaded(c.getAnnotation(Mod.class).value()))) out.add(c);
                }
            }
        }
        // the common class before the client-only ones, as NeoForge constructs them
        out.sort(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 2 ? 0 : 1));
        return out;
    }

    private static Path root(URI uri, String entry) throws IOException {
        if (uri.getScheme().equals("jar")) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(uri, Map.of());
            } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(uri);
            }
            return fs.getPath("/");
        }
        Path p = Path.of(uri);
        for (String ignored : entry.split("/")) p = p.getParent();
        return p;
    }

    /** Every file under {@code top} ("assets" or "data") of the class path, then of the packs given, later ones winning. */
    private static Map<String, Path> files(String top, List<Path> packs) {
        Map<String, Path> out = new TreeMap<>();
        try {
            for (Path root : roots(top, packs)) {
                Path dir = root.resolve(top);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> s = Files.walk(dir)) {
                    s.filter(Files::isRegularFile).forEach(p -> out.put(dir.relativize(p).toString().replace('\\', '/'), p));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list " + top, e);
        }
        return out;
    }

    /** The class path's roots that hold {@code top}, then the packs given. */
    private static List<Path> roots(String top, List<Path> packs) throws Exception {
        List<Path> roots = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources(top))) roots.add(root(url.toURI(), top));
        roots.addAll(packs);
        return roots;
    }

    /** The client's resource manager: {@code assets/<namespace>/<path>} of the class path and the resource packs. */
    public static Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        return resources(files("assets", PACKS), path, filter);
    }

    /** The files {@code <namespace>/<path>/...} of a listing as resources with their ids. */
    private static Map<ResourceLocation, Resource> resources(Map<String, Path> files, String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        files.forEach((rel, p) -> {
            int slash = rel.indexOf('/');
            ResourceLocation id = slash < 0 ? null : ResourceLocation.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
            if (id != null && id.getPath().startsWith(path + "/") && filter.test(id)) {
                out.put(id, new Resource(() -> Files.newInputStream(p)));
            }
        });
        return out;
    }

    /** A few vanilla items with their class, durability, rarity and default attribute modifiers. */
    private static void registerItems() {
        // Only these items are registered here, out of all of Minecraft's, so any other vanilla
        // item id is missing from the item registry.
        item("stick", new Item(new Item.Properties()));
        sword("wooden_sword", 59, 3, Rarity.COMMON);
        sword("iron_sword", 250, 5, Rarity.COMMON);
        sword("diamond_sword", 1561, 6, Rarity.COMMON);
        sword("netherite_sword", 2031, 7, Rarity.COMMON);
        item("diamond_axe", new DiggerItem(tool(1561, 8, -3.0), ItemAbilities.AXE_DIG));
        item("diamond_pickaxe", new DiggerItem(tool(1561, 4, -2.8), ItemAbilities.PICKAXE_DIG));
        item("diamond_shovel", new DiggerItem(tool(1561, 4.5, -3.0), ItemAbilities.SHOVEL_DIG));
        item("bow", new BowItem(new Item.Properties().durability(384)));
        item("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
        item("trident", new TridentItem(tool(250, 8, -2.9).rarity(Rarity.EPIC)));
        item("shield", new ShieldItem(new Item.Properties().durability(336)));
        item("elytra", new ElytraItem(new Item.Properties().durability(432).rarity(Rarity.EPIC)));
        String[] pieces = {"boots", "leggings", "chestplate", "helmet"};
        EquipmentSlot[] slots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        int[][] defense = {{2, 5, 6, 2}, {3, 6, 8, 3}};
        int[] durability = {13, 15, 16, 11};
        for (int i = 0; i < 4; i++) {
            armor("iron_" + pieces[i], slots[i], durability[i] * 15, defense[0][i], 0);
            armor("diamond_" + pieces[i], slots[i], durability[i] * 33, defense[1][i], 2);
        }
    }

    private static void item(String id, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
    }

    private static void sword(String id, int durability, double damage, Rarity rarity) {
        item(id, new SwordItem(tool(durability, damage, -2.4).rarity(rarity)));
    }

    private static Item.Properties tool(int durability, double damage, double speed) {
        return new Item.Properties().durability(durability).attributes(new ItemAttributeModifiers(List.of(
                entry(Attributes.ATTACK_DAMAGE, Item.BASE_ATTACK_DAMAGE_ID, damage, EquipmentSlotGroup.MAINHAND),
                entry(Attributes.ATTACK_SPEED, Item.BASE_ATTACK_SPEED_ID, speed, EquipmentSlotGroup.MAINHAND)), true));
    }

    private static void armor(String id, EquipmentSlot slot, int durability, int defense, int toughness) {
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        // Modifier ids come from the slot name (armor.feet, armor.legs, armor.chest, armor.head),
        // whereas Minecraft names them after the piece (armor.boots, armor.leggings,
        // armor.chestplate, armor.helmet), so code that matches armor modifiers by id sees
        // different ids here.
        ResourceLocation mod = ResourceLocation.withDefaultNamespace("armor." + slot.getName());
        List<ItemAttributeModifiers.Entry> mods = new ArrayList<>(List.of(entry(Attributes.ARMOR, mod, defense, group)));
        if (toughness > 0) mods.add(entry(Attributes.ARMOR_TOUGHNESS, mod, toughness, group));
        item(id, new ArmorItem(slot, new Item.Properties().durability(durability).attributes(new ItemAttributeModifiers(mods, true))));
    }

    private static ItemAttributeModifiers.Entry entry(Holder<Attribute> attr, ResourceLocation id, double amount, EquipmentSlotGroup group) {
        return new ItemAttributeModifiers.Entry(attr, new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE), group);
    }

    /** Enchantments ({@code data/<ns>/enchantment/*.json}) and item and enchantment tags ({@code data/<ns>/tags/...}). */
    private static void loadData() throws IOException {
        Registry<Enchantment> enchantments = access.registryOrThrow(Registries.ENCHANTMENT);
        Map<String, Path> data = files("data", DATA);
        for (DataPackRegistryEvent.NewRegistry.Entry<?> r : dataRegistries.getRegistries()) dataRegistry(r, data);
        for (Map.Entry<String, Path> e : data.entrySet()) {
            String[] p = e.getKey().split("/", 3);
            if (p.length == 3 && p[1].equals("enchantment") && p[2].endsWith(".json")) {
                enchantments.register(id(p[0], p[2]), Enchantment.DIRECT_CODEC.parse(JsonOps.INSTANCE, json(e.getValue())).getOrThrow());
            }
        }
        for (Map.Entry<String, Path> e : data.entrySet()) {
            String[] p = e.getKey().split("/", 3);
            // Files are keyed by path, so a tag file in a later folder with the same path replaces
            // the earlier one, whereas Minecraft merges tag files of the same id across packs
            // unless one sets replace.
            if (p.length == 3 && p[1].equals("tags") && p[2].endsWith(".json")) {
                String[] kind = p[2].split("/", 2);
                if (kind[0].equals("item")) tag(BuiltInRegistries.ITEM, Registries.ITEM, id(p[0], kind[1]), e.getValue());
                if (kind[0].equals("enchantment")) tag(enchantments, Registries.ENCHANTMENT, id(p[0], kind[1]), e.getValue());
            }
        }
    }

    /** The entries of a registry a mod asked for: {@code data/<ns>/<registry ns>/<registry path>/<name>.json}. */
    private static <T> void dataRegistry(DataPackRegistryEvent.NewRegistry.Entry<T> entry, Map<String, Path> data) throws IOException {
        Registry<T> registry = access.add(entry.key());
        String dir = entry.key().location().getNamespace() + "/" + entry.key().location().getPath() + "/";
        for (Map.Entry<String, Path> e : data.entrySet()) {
            String[] p = e.getKey().split("/", 2);
            if (p.length == 2 && p[1].startsWith(dir) && p[1].endsWith(".json")) {
                registry.register(id(p[0], p[1].substring(dir.length())), entry.codec()
                        .parse(access.createSerializationContext(JsonOps.INSTANCE), json(e.getValue())).getOrThrow());
            }
        }
    }

    /** The resource reload's language: every {@code assets/<ns>/lang/en_us.json} of the class path, then of the packs, merged. */
    private static void loadLanguage() throws Exception {
        Map<String, String> all = new LinkedHashMap<>();
        for (Path root : roots("assets", PACKS)) {
            if (!Files.isDirectory(root.resolve("assets"))) continue;
            try (Stream<Path> s = Files.list(root.resolve("assets"))) {
                // Only en_us.json is read, whatever options.languageCode says; the game loads
                // en_us and then the chosen language over it.
                for (Path f : s.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).sorted().toList()) {
                    json(f).getAsJsonObject().entrySet().forEach(t -> all.put(t.getKey(), t.getValue().getAsString()));
                }
            }
        }
        Language.inject(new Language(all));
    }

    /** The data reload of the mods' own listeners (NeoForge's AddReloadListenerEvent), over {@code data/<ns>/<path>/...}. */
    private static void loadModData() {
        Map<String, Path> data = files("data", DATA);
        ResourceManager manager = (path, filter) -> resources(data, path, filter);
        NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(l -> l.onResourceManagerReload(manager));
    }

    private static <T> void tag(Registry<T> registry, ResourceKey<? extends Registry<T>> key, ResourceLocation id, Path file) throws IOException {
        List<Holder<T>> holders = new ArrayList<>();
        // Each value must be a plain id string: Minecraft's "#" tag references and objects with
        // "id" and "required" are not supported. An id with no registered entry is dropped
        // silently, where Minecraft fails on a missing required entry.
        for (JsonElement v : json(file).getAsJsonObject().getAsJsonArray("values")) {
            registry.getHolder(ResourceLocation.parse(v.getAsString())).ifPresent(holders::add);
        }
        registry.bindTag(TagKey.create(key, id), holders);
    }

    private static ResourceLocation id(String namespace, String file) {
        return ResourceLocation.fromNamespaceAndPath(namespace, file.substring(0, file.length() - ".json".length()));
    }

    private static JsonElement json(Path p) throws IOException {
        return JsonParser.parseString(Files.readString(p));
    }

    // ---- player actions ----

    private static void act(String line) throws Exception {
        if (line.startsWith("/")) {
            COMMANDS.execute(line, new CommandSourceStack(m -> mc.player.displayClientMessage(m, false)));
            return;
        }
        String[] a = line.split("\\s+", 2);
        String rest = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "put" -> put(rest);
            case "hover" -> hover(slot(rest.strip()));
            // Only the held state changes; NeoForge's InputEvent.Key is not posted, so listeners
            // of that event never see hold, release or press.
            case "hold", "release" -> InputConstants.setHeld(key(rest).getValue(), a[0].equals("hold"));
            case "press" -> {
                InputConstants.Key key = key(rest);
                if (mc.screen != null) {
                    // Only the Pre event goes out: no Post event follows and the screen handles no
                    // key itself, so the screen's own key handling, such as closing on Escape,
                    // never happens.
                    NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(mc.screen, key.getValue(), 0, 0));
                } else {
                    KeyMapping.click(key);
                }
                // One client tick follows each press and no other action ticks, whereas the game
                // ticks twenty times a second and posts ClientTickEvent.Pre before each Post.
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            }
            case "bind" -> {
                String[] b = rest.split("\\s+");
                // The mapping is rebound in memory only; Minecraft's controls screen also saves
                // the options file and calls KeyMapping.resetMapping.
                for (KeyMapping k : mc.options.keyMappings) if (k.getName().equals(b[0])) k.setKey(key(b[1]));
            }
            // Opening and closing only set mc.screen; Minecraft's setScreen also posts NeoForge's
            // ScreenEvent.Opening or Closing and initialises or removes the screen.
            case "open" -> mc.screen = new Screen(Component.translatable("container.inventory"));
            case "close" -> mc.screen = null;
            case "config" -> {
                String[] c = rest.split("\\s+", 2);
                ConfigurationScreen screen = (ConfigurationScreen) MODS.stream()
                        .map(m -> m.getCustomExtension(IConfigScreenFactory.class).map(f -> f.createScreen(m, mc.screen)))
                        .flatMap(java.util.Optional::stream).findFirst().orElseThrow();
                if (!screen.setValue(c[0], c[1])) System.out.println("! invalid value " + c[1] + " for " + c[0]);
            }
            // Only the flag changes; Minecraft's F3+H also shows a chat message and saves the
            // options.
            case "advanced" -> mc.options.advancedItemTooltips = rest.strip().equals("on");
            default -> throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private static InputConstants.Key key(String name) {
        InputConstants.Key key = InputConstants.getKey(name.strip());
        if (key.equals(InputConstants.UNKNOWN)) throw new IllegalArgumentException("unknown key " + name);
        return key;
    }

    private static int slot(String name) {
        return switch (name) {
            case "mainhand" -> mc.player.getInventory().selected;
            case "feet" -> 36;
            case "legs" -> 37;
            case "chest" -> 38;
            case "head" -> 39;
            case "offhand" -> 40;
            default -> Integer.parseInt(name);
        };
    }

    private static void put(String args) {
        String[] a = args.split("\\s+", 4);
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
        if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
        int count = 1;
        String components = null;
        if (a.length > 2) {
            if (a[2].startsWith("{")) components = args.substring(args.indexOf('{'));
            else {
                count = Integer.parseInt(a[2]);
                components = a.length > 3 ? a[3] : null;
            }
        }
        ItemStack stack = new ItemStack(item, count);
        if (components != null) {
            JsonObject o = JsonParser.parseString(components).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) set(stack, e.getKey(), e.getValue());
        }
        if (a[0].startsWith("curios:") && ModList.get().isLoaded("curios")) { // a curio slot, curios:<slot type>/<index>, as Curios' screen fills it
            String[] c = a[0].substring("curios:".length()).split("/");
            CuriosApi.getCuriosInventory(mc.player).flatMap(i -> i.getStacksHandler(c[0])).orElseThrow()
                    .getStacks().setStackInSlot(Integer.parseInt(c[1]), stack);
            return;
        }
        mc.player.getInventory().setItem(slot(a[0]), stack);
    }

    private static <T> void set(ItemStack stack, String id, JsonElement value) {
        @SuppressWarnings("unchecked")
        DataComponentType<T> type = (DataComponentType<T>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id));
        if (type == null || type.codec() == null) throw new IllegalArgumentException("unknown component " + id);
        var result = type.codec().parse(access.createSerializationContext(JsonOps.INSTANCE), value);
        result.error().ifPresent(e -> { throw new IllegalArgumentException(id + ": " + e.message()); });
        stack.set(type, result.getOrThrow());
    }

    /** Hovers the slot's item in the open screen: the game gathers, positions and draws its tooltip. */
    private static void hover(int slot) {
        ItemStack stack = slot == 40 ? mc.player.getInventory().offhand.get(0)
                : slot >= 36 ? mc.player.getInventory().getArmor(slot - 36) : mc.player.getInventory().items.get(slot);
        if (stack.isEmpty()) {
            System.out.println("(empty slot)");
            return;
        }
        // The mouse always sits at GUI (8, 40), whatever the slot, so every tooltip is placed as
        // if hovered there, not where the slot would be on the inventory screen. With the default
        // scale 2, the mouse handler gets (16, 80) in window pixels.
        int x = 8, y = 40;
        mc.mouseHandler.setPos(x * mc.getWindow().getGuiScale(), y * mc.getWindow().getGuiScale());
        MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();
        new GuiGraphics(mc, buffer).renderTooltip(mc.font, Screen.getTooltipFromItem(mc, stack), stack.getTooltipImage(), stack, x, y);
        for (MultiBufferSource.BufferSource.Draw d : buffer.draws()) {
            StringBuilder sb = new StringBuilder("  ").append(d.x()).append(',').append(d.y()).append(' ');
            switch (d.kind()) {
                case "text" -> {
                    int color = -1;
                    for (MultiBufferSource.BufferSource.Run r : d.runs()) {
                        if (r.color() != color) sb.append(String.format("<#%06X>", color = r.color()));
                        sb.append(r.text());
                    }
                    if (d.scale() != 1f) sb.append("  (x").append(d.scale()).append(')');
                }
                case "fill" -> sb.append("[fill ").append(d.detail()).append(']');
                default -> sb.append('[').append(d.kind()).append(' ').append(d.detail()).append(']');
            }
            System.out.println(sb);
        }
    }

    /** Prints and clears the chat and action-bar messages shown since the last action. */
    private static void messages() {
        for (LocalPlayer.Message m : mc.player.messages) {
            StringBuilder events = new StringBuilder();
            events(m.text(), events);
            System.out.println((m.actionBar() ? "[action bar] " : "[chat] ") + m.text().getString() + events);
        }
        mc.player.messages.clear();
    }

    /** What a message's parts do when clicked or hovered, as {@code  {click ACTION VALUE}} and {@code  {hover TEXT}}. */
    private static void events(Component c, StringBuilder sb) {
        var click = c.getStyle().getClickEvent();
        var hover = c.getStyle().getHoverEvent();
        if (click != null) sb.append(" {click ").append(click.getAction().getName()).append(' ').append(click.getValue()).append('}');
        if (hover != null) sb.append(" {hover ").append(hover.getValue(net.minecraft.network.chat.HoverEvent.Action.SHOW_TEXT).getString()).append('}');
        if (c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t) {
            for (Object a : t.getArgs()) if (a instanceof Component ac) events(ac, sb);
        }
        c.getSiblings().forEach(s -> events(s, sb));
    }
}
