/*
 * Registers the client-side /statscope command, which has two subcommands. reload reruns
 * RulesLoader.reload on the current resource manager and reports RulesLoader's summary. dump
 * writes the main-hand stack through DumpWriter and replies with a clickable link to the file.
 * Each returns 1 on success and 0 on failure, and failures are reported with sendFailure.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.Statscope;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/** {@code /statscope reload | dump}. */
public final class StatscopeCommands {

    private StatscopeCommands() {}

    static void register(RegisterClientCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        // Both subcommands hang off one literal root and take no arguments, so the command source
        // is only used for replies.
        d.register(Commands.literal("statscope")
                .then(Commands.literal("reload").executes(c -> {
                    Minecraft mc = Minecraft.getInstance();
                    RulesLoader.reload(mc.getResourceManager());
                    // The message is built lazily by the supplier; false keeps this feedback from
                    // being broadcast to operators.
                    c.getSource().sendSuccess(() -> Component.translatable("statscope.command.reload", RulesLoader.summary()), false);
                    return 1;
                }))
                .then(Commands.literal("dump").executes(c -> {
                    Minecraft mc = Minecraft.getInstance();
                    // With no player the stack is EMPTY, so the command falls into the same
                    // empty-hand failure as an empty main hand.
                    ItemStack stack = mc.player == null ? ItemStack.EMPTY : mc.player.getMainHandItem();
                    if (stack.isEmpty()) {
                        c.getSource().sendFailure(Component.translatable("statscope.command.dump.empty"));
                        // Returning 0 tells Brigadier the command did nothing.
                        return 0;
                    }
                    try {
                        // DumpWriter.dump returns the path it wrote; anything it throws lands in
                        // the catch below.
                        Path p = DumpWriter.dump(stack);
                        // Clicking the file name opens the dump; the link uses the absolute path.
                        Path abs = p.toAbsolutePath().normalize();
                        // The visible text is only the file name, while hovering shows the full
                        // path the click opens.
                        Component link = Component.literal(p.getFileName().toString()).withStyle(s -> s
                                .withUnderlined(true)
                                .withColor(ChatFormatting.AQUA)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_FILE, abs.toString()))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(abs.toString()))));
                        c.getSource().sendSuccess(() -> Component.translatable("statscope.command.dump.done", link), false);
                        return 1;
                    } catch (Exception ex) {
                        Statscope.LOGGER.error("Statscope: dump failed", ex);
                        c.getSource().sendFailure(Component.translatable("statscope.command.dump.failed", ex.toString()));
                        return 0;
                    }
                })));
    }
}
