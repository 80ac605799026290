// Stand-in for NeoForge's ClientHooks: tooltip gathering (elements, GatherComponents event, wrapping, components).
package net.neoforged.neoforge.client;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public final class ClientHooks {
    private static final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>>
            TOOLTIP_FACTORIES = new ConcurrentHashMap<>();

    private ClientHooks() {}

    /** Host hook: posts RegisterClientTooltipComponentFactoriesEvent on the mod bus, filling the factory map. */
    public static void initClientTooltipComponentFactories(IEventBus modBus) {
        modBus.post(new RegisterClientTooltipComponentFactoriesEvent(TOOLTIP_FACTORIES));
    }

    /** The registered drawer for the component's class, or null. */
    public static @Nullable ClientTooltipComponent getClientTooltipComponent(TooltipComponent component) {
        Function<TooltipComponent, ClientTooltipComponent> factory = TOOLTIP_FACTORIES.get(component.getClass());
        return factory == null ? null : factory.apply(component);
    }

    /**
     * The components of a tooltip: the lines (the image, if any, as the second element) go through
     * {@link RenderTooltipEvent.GatherComponents}; then text is wrapped when the tooltip fits on neither side of
     * the mouse or is wider than the event's max width. A cancelled event gives no components.
     */
    public static List<ClientTooltipComponent> gatherTooltipComponents(ItemStack stack,
            List<? extends FormattedText> textElements, Optional<TooltipComponent> itemComponent, int mouseX,
            int screenWidth, int screenHeight, Font font) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (FormattedText t : textElements) elements.add(Either.left(t));
        itemComponent.ifPresent(c -> elements.add(Math.min(1, elements.size()), Either.right(c)));

        RenderTooltipEvent.GatherComponents event =
                new RenderTooltipEvent.GatherComponents(stack, screenWidth, screenHeight, elements, -1);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return List.of();

        int textWidth = 0;
        for (Either<FormattedText, TooltipComponent> e : event.getTooltipElements()) {
            textWidth = Math.max(textWidth, e.map(font::width, c -> 0));
        }
        int wrapWidth = -1;
        if (mouseX + 12 + textWidth + 4 > screenWidth && mouseX - 16 - textWidth < 4) {
            // neither right nor left of the mouse: wrap to the room on the wider side
            wrapWidth = mouseX > screenWidth / 2 ? mouseX - 12 - 8 : screenWidth - 16 - mouseX;
        }
        if (event.getMaxWidth() > 0 && textWidth > event.getMaxWidth()) {
            wrapWidth = wrapWidth > 0 ? Math.min(wrapWidth, event.getMaxWidth()) : event.getMaxWidth();
        }

        List<ClientTooltipComponent> out = new ArrayList<>();
        for (Either<FormattedText, TooltipComponent> e : event.getTooltipElements()) {
            if (e.right().isPresent()) {
                out.add(ClientTooltipComponent.create(e.right().get()));
                continue;
            }
            FormattedText text = e.left().orElseThrow();
            if (wrapWidth > 0 && font.width(text) > wrapWidth) {
                font.split(text, wrapWidth).forEach(line -> out.add(ClientTooltipComponent.create(line)));
            } else {
                FormattedCharSequence line = net.minecraft.locale.Language.getInstance().getVisualOrder(text);
                out.add(ClientTooltipComponent.create(line));
            }
        }
        return out;
    }
}
