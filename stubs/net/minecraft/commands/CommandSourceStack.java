// Stand-in for Minecraft's CommandSourceStack: who runs a command and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    private final Consumer<Component> feedback;

    /** {@code feedback} receives each message (for a client command: the player's chat). */
    public CommandSourceStack(Consumer<Component> feedback) {
        this.feedback = feedback;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        feedback.accept(message.get());
    }

    /** Failures are shown in red. */
    public void sendFailure(Component message) {
        feedback.accept(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
