// Stand-in for the Minecraft client: the player, the open screen, the clipboard and the queue of
// client-thread tasks, which the host runs.
package net.minecraft.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final Font font = new Font();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        // Unlike the game: null stays null, and the old screen isn't told of removal.
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, 854, 480);
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the next queued task on the calling thread, waiting for one up to the given time. */
    public boolean runTask(long timeoutMillis) throws InterruptedException {
        Runnable task = tasks.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
