/*
 * Chooses 退出 from the main menu and checks that the MIDlet is gone and the canvas's game loop
 * thread has ended with running false.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** 退出 in the main menu; it ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {

    @BeforeClass
    public static void boot() throws Exception {
        assertNotNull(Game.boot(false));
    }

    @Test
    public void exitEndsTheGameLoopAndTheMidlet() {
        final Thread loop = (Thread) Game.get(Game.canvas, "thread");
        Game.press(-3);
        // Select goes straight to the display because Game.press ends in sync, which looks up
        // Midlet.instance, and quitting clears it.
        MIDletBridge.getMIDletAccess(Midlet.instance).getDisplayAccess().keyPressed(-6);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Midlet.instance == null && !loop.isAlive();
            }
        }));
        assertFalse(((Boolean) Game.get(Game.canvas, "running")).booleanValue());
    }
}
