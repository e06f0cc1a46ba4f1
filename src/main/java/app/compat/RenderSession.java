/*
 * Ties a player to an EmoteRenderer. Each frame re-registers the player and updates the renderer,
 * but a frame is sent only while the renderer's entity exists and is not removed.
 */
package app.compat;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.entity.Player;

public class RenderSession {
    public Player player;
    public EmoteRenderer renderer;
    public AtomicBoolean closed;

    public RenderSession(Player player, EmoteRenderer emoteRenderer) {
        this.player = player;
        this.renderer = emoteRenderer;
        this.closed = new AtomicBoolean();
    }

    public void renderFrame(int frame) {
        EmoteManager.instance().addSession(this.player);
        this.renderer.update();
        if (this.renderer.context.entity == null || this.renderer.context.entity.removed) {
            return;
        }
        EmoteSender.sendFrame(this.player, frame);
    }

    public void close() {
        EmoteManager.instance().removeSession(this.player);
        // The session is removed on every call, but the flag lets sendEnd run at most once, even
        // across repeated or concurrent calls.
        if (!this.closed.compareAndSet(false, true)) {
            return;
        }
        EmoteSender.sendEnd(this.player);
    }
}
