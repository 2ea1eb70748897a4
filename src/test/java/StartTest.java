import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start and a new game, in the emulator as a user runs them. */
public class StartTest {

    @BeforeClass
    public static void boot() throws Exception {
        assertNotNull(Game.boot(true));
    }

    @Test
    public void startRunsLogoTitleOpeningMenuAndLeftSoftKeySkips() {
        assertEquals("0123", Game.startStates);
        Game.idle(new Runnable() {
            public void run() {
                Game.call(Game.canvas, "startTitle");
            }
        });
        assertEquals(1, Game.state());
        Game.press(-6);
        assertEquals(3, Game.state());
    }

    @Test
    public void newGameLoadsThenShowsIntroThenMapZero() {
        Game.toMenu();
        Game.press(-6);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.state() == 4;
            }
        }));
        // The loading bar has counted every sheet and every clip cut from them.
        assertEquals(GameData.mapOffset.length - 1 + GameData.imageClips.length, Game.canvas.loadingPic);
        assertFalse(Game.canvas.canMove);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.canvas.textPageCount > 3;
            }
        }));
        Game.press(-6);
        assertTrue(Game.canvas.canMove);

        assertEquals(0, GameCanvas.mapIndex);
        assertEquals(1100, GameCanvas.hero.state[1]);
        assertEquals(296, GameCanvas.hero.state[2]);
        assertEquals(-1, GameMap.buildings[35][37]);
        // Map 0 holds one monster of type 3 and one chest.
        assertEquals(1, GameCanvas.vMonster.size());
        assertEquals(3, Game.monster(0).state[0]);
        assertEquals(1, GameCanvas.rewards.size());
        assertEquals(-11, GameMap.buildings[28][34]);
        assertEquals(-71, GameMap.buildings[36][33]);
        // The ground under the hero is drawn into the view.
        int[] pixel = new int[1];
        Game.canvas.gameMap.viewImage.getRGB(pixel, 0, 1, 88, 104, 1, 1);
        assertTrue((pixel[0] & 0xffffff) != 0);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.scrollText.equals("当前的任务是:" + Game.canvas.taskTexts[0]);
            }
        }));
    }
}
