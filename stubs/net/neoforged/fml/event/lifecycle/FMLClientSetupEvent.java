// Stand-in for FML's FMLClientSetupEvent: client setup; enqueued work runs on the main thread after it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    /** Host hook: runs the enqueued work in order, after the event was posted. */
    public void runEnqueuedWork() {
        List<Runnable> todo = List.copyOf(work);
        work.clear();
        todo.forEach(Runnable::run);
    }
}
