import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Boots the real MIDlet once per test JVM in MicroEmulator, headless, and drives it as the device
 * does: keys go through the emulator's event queue, so they run on the thread that paints.
 */
final class Game {
    static GameCanvas canvas;
    /** Canvas states seen from boot until the main menu first shows. */
    static String startStates = "";

    private Game() {
    }

    /** Boots the MIDlet; unless watchStart, the left soft key skips the title to reach the menu. */
    static synchronized GameCanvas boot(boolean watchStart) throws Exception {
        if (canvas != null)
            return canvas;
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "Midlet"});
        long end = System.currentTimeMillis() + 30000;
        int last = -1;
        while (last != 3 && System.currentTimeMillis() < end) {
            Object current = Midlet.instance == null ? null : Display.getDisplay(Midlet.instance).getCurrent();
            if (current instanceof GameCanvas) {
                canvas = (GameCanvas) current;
                int s = state();
                if (s != last)
                    startStates += s;
                last = s;
                if (!watchStart && s == 1)
                    press(-6);
            }
            Thread.sleep(5);
        }
        return canvas;
    }

    static int state() {
        return ((Integer) get(canvas, "state")).intValue();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Midlet.instance).getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the game has handled it. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        sync();
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++)
            press(keys[i]);
    }

    /** Holds a key down for the given number of game ticks. */
    static void hold(int key, int ticks) {
        display().keyPressed(key);
        sleep(ticks * 67);
        display().keyReleased(key);
        sync();
    }

    /** Waits until every event queued before has run on the event thread. */
    static void sync() {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(Midlet.instance).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Paints the canvas into an image on the thread that paints, and hands on anything it throws. */
    static javax.microedition.lcdui.Image paint() {
        final javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 208);
        final RuntimeException[] thrown = {null};
        Display.getDisplay(Midlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    canvas.paint(image.getGraphics());
                } catch (RuntimeException e) {
                    thrown[0] = e;
                }
            }
        });
        sync();
        if (thrown[0] != null)
            throw thrown[0];
        return image;
    }

    /** Runs a change while the game loop is held, as keyPressed does, so no tick sees it half done. */
    static void idle(Runnable change) {
        set(canvas, "lock", Boolean.TRUE);
        sleep(150);
        try {
            change.run();
        } finally {
            set(canvas, "lock", Boolean.FALSE);
        }
    }

    /** Waits up to ten seconds for a condition, which is checked every few milliseconds. */
    static boolean waitFor(Condition c) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (c.holds())
                return true;
            sleep(10);
        }
        return c.holds();
    }

    interface Condition {
        boolean holds();
    }

    static void ticks(int n) {
        sleep(n * 67 + 30);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Back to the main menu from anywhere, the way the game's own exits go. */
    static void toMenu() {
        idle(new Runnable() {
            public void run() {
                call(canvas, "resetGame");
            }
        });
        sync();
    }

    /** From the main menu: a new game, past the loading and the intro text, on map 0. */
    static void newGame() {
        toMenu();
        press(-6);
        waitFor(new Condition() {
            public boolean holds() {
                return state() == 4;
            }
        });
        press(-6);
        ticks(2);
    }

    /** Puts the hero on pixel (x, y) facing the given way, moving its mark in the grid. */
    static void placeHero(final int x, final int y, final int facing) {
        idle(new Runnable() {
            public void run() {
                int[] s = GameCanvas.hero.state;
                GameData.setCollision(s[1], s[2], (byte) 0);
                s[1] = s[3] = x;
                s[2] = s[4] = y;
                s[6] = facing;
                GameData.setCollision(x, y, (byte) -1);
                GameCanvas.hero.setAction(1);
            }
        });
    }

    /** Stands the hero on the cell up-left of a monster, facing it; the monster notices nothing. */
    static Monster faceMonster(final Monster m) {
        idle(new Runnable() {
            public void run() {
                m.stats[9] = m.stats[10] = 0;
            }
        });
        placeHero(m.state[1] - 15, m.state[2] - 8, 1);
        return m;
    }

    static GameScreen screen() {
        return (GameScreen) get(canvas, "gameScreen");
    }

    /** Opens the in-game menu on the map and chooses its entry at the given index. */
    static void choose(int entry) {
        press(-6);
        byte[] cursor = GameScreen.useAltMenu ? screen().altCursor : screen().mainCursor;
        for (int i = 0; i < 6 && cursor[0] != entry; i++)
            press(-2);
        press(-6);
    }

    static Condition scene(final int s) {
        return new Condition() {
            public boolean holds() {
                return GameCanvas.sceneState == s;
            }
        };
    }

    static Condition onMap(final int map) {
        return new Condition() {
            public boolean holds() {
                return state() == 4 && GameCanvas.sceneState == 0 && GameCanvas.mapIndex == map;
            }
        };
    }

    static Monster monster(int i) {
        return (Monster) GameCanvas.vMonster.elementAt(i);
    }

    /** Pixel point of cell (row, col) on the current map. */
    static int cellX(int row, int col) {
        return (row + col) * 15;
    }

    static int cellY(int row, int col) {
        return 8 * (GameMap.mapRows - (col - row) - 1);
    }

    static Object get(Object target, String name) {
        try {
            Field f = field(target, name);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Calls a method of the game's own by name; a Class target calls a static one. */
    static Object call(Object target, String name, Object... args) {
        try {
            Class c = target instanceof Class ? (Class) target : target.getClass();
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target instanceof Class ? null : target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
