/*
 * Menu JUnit tests that boot the game once and let each test set up its own start with
 * Game.newGame or Game.toMenu. The tests cover the main menu with its help and about pages, the
 * in-game menu with its stats, bag, save and exit entries, and saving and loading through
 * RecordStore. Keys are pressed as raw codes, and private members such as menuIndex, moveCursor
 * and saveGame are reached by name. Several tests delete every record store first, so the result
 * does not depend on a save left by an earlier test. The round-trip test puts back the static
 * fields it changes and returns to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, continuing a saved game, and the in-game menu with its stats, bag, save and exits. */
public class MenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        assertNotNull(Game.boot(false));
    }

    /**
     * Reads the canvas's private menuIndex by name and unboxes it.
     */
    static int menuIndex() {
        return ((Integer) Game.get(Game.canvas, "menuIndex")).intValue();
    }


    /**
     * Deletes every record store of the suite. listRecordStores returns null when there are none,
     * which the loop condition allows for.
     */
    static void deleteSave() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++)
            RecordStore.deleteRecordStore(stores[i]);
    }

    @Test
    public void mainMenuCyclesAndShowsHelpPagesAndAbout() {
        Game.toMenu();
        // Key -3 from entry 0 wraps to 4, and -4 moves back to 0, so the main menu has five
        // entries.
        Game.press(-3);
        assertEquals(4, menuIndex());
        Game.press(-4);
        assertEquals(0, menuIndex());
        // Selecting entry 2 opens screen 6, the help.
        Game.press(-4, -4, -6);
        assertEquals(6, menuIndex());
        Game.paint();
        // The help has three pages and -4 pages forward with wrap: 0 to 1, then 2, then back to 0.
        // Key -3 from 0 wraps to 2.
        Game.press(-4);
        assertEquals(1, GameCanvas.helpPage);
        Game.press(-4, -4);
        assertEquals(0, GameCanvas.helpPage);
        Game.press(-3);
        assertEquals(2, GameCanvas.helpPage);
        Game.paint();
        // Leaving with -7 returns to entry 2 and resets helpPage to 0, so the next visit starts on
        // page 0.
        Game.press(-7);
        assertEquals(2, menuIndex());
        assertEquals(0, GameCanvas.helpPage);
        // Entry 3 opens screen 7, the about page, and -7 returns to entry 3.
        Game.press(-4, -6);
        assertEquals(7, menuIndex());
        Game.paint();
        Game.press(-7);
        assertEquals(3, menuIndex());
    }

    @Test
    public void continueLoadsTheSavedGameOrStaysOnNewGame() throws Exception {
        deleteSave();
        Game.toMenu();
        // With no save, choosing continue leaves the game in menu state 3 with the cursor on entry
        // 0.
        Game.press(-4, -6);
        assertEquals(3, Game.state());
        assertEquals(0, menuIndex());

        Game.newGame();
        Game.idle(new Runnable() {
            public void run() {
                GameCanvas.hero.attributes[10] = 777;
                GameData.itemStats[7][5] = 3;
                GameScreen.maxStage = 2;
                GameScreen.spiritTier = 1;
            }
        });
        Game.choose(2);
        // These keys leave the save page and exit to the main menu, so the continue below loads
        // the record just written.
        Game.press(-7, -2, -2, -6);
        assertEquals(3, Game.state());
        // The saved values are cleared so that only a successful load can bring them back.
        Game.idle(new Runnable() {
            public void run() {
                GameData.itemStats[7][5] = 0;
                GameScreen.maxStage = 0;
                GameScreen.spiritTier = 0;
            }
        });
        Game.press(-4, -6);
        assertTrue(Game.waitFor(Game.onMap(0)));
        assertTrue(Game.canvas.canMove);
        assertEquals(777, GameCanvas.hero.attributes[10]);
        // Continue puts the hero at x 1100 on map 0 and marks its cell -1, the same as a new game.
        assertEquals(1100, GameCanvas.hero.state[1]);
        assertEquals(-1, GameMap.buildings[35][37]);
        assertEquals(3, GameData.itemStats[7][5]);
        assertEquals(2, GameScreen.maxStage);
        assertEquals(1, GameScreen.spiritTier);
    }

    @Test
    public void inGameMenuOpensOverTheMapOrWhenHiddenAndClosesWithRightSoftKey() {
        Game.newGame();
        // On the map, -6 opens the in-game menu: sceneState 5, uiState 100 and subUiState 10.
        Game.press(-6);
        assertEquals(5, GameCanvas.sceneState);
        assertEquals(100, GameScreen.uiState);
        assertEquals(10, Game.screen().subUiState);
        Game.paint();
        Game.press(-2);
        assertEquals(1, Game.screen().mainCursor[0]);
        Game.press(-7);
        assertEquals(0, GameCanvas.sceneState);

        // hideNotify runs on the display's serial queue, and sync waits for it. The game then
        // opens the menu by itself, and -7 closes it again.
        Display.getDisplay(Midlet.instance).callSerially(new Runnable() {
            public void run() {
                Game.canvas.hideNotify();
            }
        });
        Game.sync();
        assertEquals(5, GameCanvas.sceneState);
        Game.press(-7);
        assertEquals(0, GameCanvas.sceneState);
    }

    @Test
    public void statsPageShowsTheHeroAndGoesBack() {
        Game.newGame();
        Game.choose(0);
        assertEquals(0, Game.screen().bagPhase);
        Game.paint();
        // A new hero has nothing equipped, so each of the four slots shows the empty-slot label.
        assertArrayEquals(new String[]{"装备空", "装备空", "装备空", "装备空"}, GameScreen.equipNames);
        Game.press(-7);
        assertEquals(10, Game.screen().subUiState);
    }

    @Test
    public void bagUsesBindsAndEquips() {
        Game.newGame();
        final int[] a = GameCanvas.hero.attributes;
        Game.idle(new Runnable() {
            public void run() {
                GameData.itemStats[1][5] = 1;
            }
        });
        Game.choose(1);
        assertEquals(1, Game.screen().bagPhase);
        // The menu holds the game still, so 体 no longer regenerates.
        a[4] = 100;
        Game.paint();
        // The rows are 草药, 灵芝, 人参, 雪莲: the first is used.
        Game.press(-6);
        // The first herb adds 100 to 100, and its count falls from 20 to 19.
        assertEquals(200, a[4]);
        assertEquals(19, GameData.itemStats[0][5]);
        // Moving down one row and selecting uses the single item 1, which drops its count to 0 and
        // removes its row, leaving 3 rows.
        Game.press(-2, -6);
        assertEquals(0, GameData.itemStats[1][5]);
        // The last 灵芝 is the only item used; 人参, next in the list, keeps all 20.
        assertEquals(20, GameData.itemStats[4][5]);
        Game.paint();
        assertEquals(3, GameScreen.listCount);
        // 人参 takes the place of 灵芝 and is bound to the 3 key.
        Game.press(42, -2, -6);
        Game.paint();
        assertEquals(4, GameData.hotkeys[4]);
        Game.press(-7);

        // Key -4 switches the bag to the equipment page.
        Game.press(-4);
        Game.paint();
        // The first piece is 木棍, weapon row 00: attack 20 + 5.
        Game.press(-6);
        // Equipping sets a[14] to the piece's row, here 0, and takes the piece out of equipStats.
        assertEquals(0, a[14]);
        assertEquals(25, a[8]);
        assertEquals(0, GameData.equipStats[0][5]);
        Game.paint();
        assertEquals("00木棍", GameScreen.equipNames[2]);
    }

    @Test
    public void anEmptyBagTakesSelectAndTheHotkeyBoxWithoutAnItem() {
        Game.newGame();
        Game.idle(new Runnable() {
            public void run() {
                for (int i = 0; i < GameData.itemStats.length; i++)
                    GameData.itemStats[i][5] = 0;
            }
        });
        Game.choose(1);
        Game.paint();
        assertEquals(0, GameScreen.listCount);
        // Select on an empty list, and the hotkey box opened with no item, both leave the bag
        // usable; two -7 presses return to subUiState 10.
        Game.press(-6);
        Game.press(42, -6);
        Game.paint();
        Game.press(-7, -7);
        assertEquals(10, Game.screen().subUiState);
    }

    @Test
    public void saveWritesTheStoreAndLoadEntersItsMap() throws Exception {
        deleteSave();
        Game.newGame();
        Game.idle(new Runnable() {
            public void run() {
                GameCanvas.hero.attributes[10] = 555;
            }
        });
        Game.choose(2);
        Game.paint();
        Game.press(-7);
        // Saving writes one record to the store named "game".
        RecordStore store = RecordStore.openRecordStore("game", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        Game.press(-7);
        // Gold is cleared, so load entry 3 must bring back the saved 555 when it enters map 0.
        GameCanvas.hero.attributes[10] = 0;
        Game.choose(3);
        assertTrue(Game.waitFor(Game.onMap(0)));
        assertEquals(555, GameCanvas.hero.attributes[10]);
    }

    @Test
    public void backToTheDingAndBackToTheMainMenu() {
        Game.newGame();
        Game.idle(new Runnable() {
            public void run() {
                GameScreen.useAltMenu = true;
            }
        });
        // With useAltMenu set, entry 4 goes to map 9 and puts the hero at x 368.
        Game.choose(4);
        assertTrue(Game.waitFor(Game.onMap(9)));
        assertEquals(368, GameCanvas.hero.state[1]);

        Game.choose(5);
        assertEquals(3, Game.state());
        Game.newGame();
        // In a new game, entry 4 instead ends in menu state 3, the same as entry 5.
        Game.choose(4);
        assertEquals(3, Game.state());
    }

    // ----- the rules the menus rest on -----

    @Test
    public void cursorsWrapBothWaysAndReportSelectAndBack() {
        // A cursor is {position, count, mode}. Key -1 from 0 wraps to 4 of 5, and -2 from 4 wraps
        // back to 0; both return 0.
        byte[] cursor = {0, 5, 1};
        assertEquals(0, move(cursor, -1));
        assertEquals(4, cursor[0]);
        assertEquals(0, move(cursor, -2));
        assertEquals(0, cursor[0]);
        // Mode 0 moves on left and right only.
        byte[] row = {0, 4, 0};
        move(row, -2);
        assertEquals(0, row[0]);
        move(row, -3);
        assertEquals(3, row[0]);
        // Select returns -1 and back returns -2, and neither moves the position.
        assertEquals(-1, move(row, -6));
        assertEquals(-2, move(row, -7));
        assertEquals(3, row[0]);
    }

    /**
     * Calls GameScreen's private static moveCursor by name and returns its result code.
     */
    static int move(byte[] cursor, int key) {
        return ((Integer) Game.call(GameScreen.class, "moveCursor", cursor, Integer.valueOf(key))).intValue();
    }

    @Test
    public void equippingChecksTheLevelAndSwapsThePieceInTheSlot() {
        Game.newGame();
        final int[] a = GameCanvas.hero.attributes;
        Game.idle(new Runnable() {
            public void run() {
                GameData.equipStats[1][5] = 1;
                GameData.equipStats[3][5] = 1;
            }
        });
        Game.choose(1);
        Game.press(-4);
        Game.paint();
        // The first select equips 木棍 for 20 + 5 attack, as in the bag test.
        Game.press(-6);
        assertEquals(25, a[8]);
        // The list now starts 01 石斧 (level 1, +10): it replaces 木棍 (+5), which comes back.
        Game.paint();
        Game.press(-6);
        assertEquals(1, a[14]);
        assertEquals(30, a[8]);
        assertEquals(1, GameData.equipStats[0][5]);
        assertEquals(0, GameData.equipStats[1][5]);

        // 木棍 heads the list again; 03 铜剑 needs level 3.
        Game.paint();
        // 铜剑 needs level 3 and the hero is level 1, so levelTooLow is set. The equipped piece,
        // attack and count stay as they were.
        Game.press(-2, -6);
        assertTrue(Game.screen().levelTooLow);
        Game.paint();
        assertEquals(1, a[14]);
        assertEquals(30, a[8]);
        assertEquals(1, GameData.equipStats[3][5]);
        // Any later select clears levelTooLow.
        Game.press(-6);
        assertFalse(Game.screen().levelTooLow);
    }

    @Test
    public void saveAndLoadRoundTripEveryField() {
        Game.newGame();
        Game.idle(new Runnable() {
            public void run() {
                int[] a = GameCanvas.hero.attributes;
                GameCanvas.mapIndex = 4;
                GameScreen.dialogIndex = 3;
                GameScreen.maxStage = 4;
                GameScreen.lastStage = 3;
                GameScreen.stageCleared = true;
                GameScreen.bonusFlag = true;
                GameCanvas.tribesDefeated = true;
                GameScreen.dialogDone = true;
                // Each attribute gets its own value, 1000 + i, so two fields swapped in the save
                // format would fail the checks below.
                for (int i = 0; i < a.length; i++)
                    a[i] = 1000 + i;
                GameCanvas.hero.state[1] = 321;
                GameCanvas.hero.state[2] = 123;
                GameData.itemStats[26][0] = 999;
                GameData.itemStats[3][5] = 7;
                GameData.equipStats[29][5] = 2;
                GameScreen.spiritStats[2] = 250;
                GameScreen.spiritTier = 2;
                // The private saveGame is called directly, and then every field is zeroed so
                // loadGame alone must restore them.
                Game.call(GameScreen.class, "saveGame");

                GameCanvas.mapIndex = 0;
                GameScreen.dialogIndex = 0;
                GameScreen.maxStage = 0;
                GameScreen.lastStage = 0;
                GameScreen.stageCleared = false;
                GameScreen.bonusFlag = false;
                GameCanvas.tribesDefeated = false;
                GameScreen.dialogDone = false;
                for (int i = 0; i < a.length; i++)
                    a[i] = 0;
                GameCanvas.hero.state[1] = 0;
                GameCanvas.hero.state[2] = 0;
                GameData.itemStats[26][0] = 1000;
                GameData.itemStats[3][5] = 0;
                GameData.equipStats[29][5] = 0;
                GameScreen.spiritStats[2] = 0;
                GameScreen.spiritTier = 0;
                assertTrue(GameScreen.loadGame());

                assertEquals(4, GameCanvas.mapIndex);
                assertEquals(3, GameScreen.dialogIndex);
                assertEquals(4, GameScreen.maxStage);
                assertEquals(3, GameScreen.lastStage);
                assertTrue(GameScreen.stageCleared);
                assertTrue(GameScreen.bonusFlag);
                assertTrue(GameCanvas.tribesDefeated);
                assertTrue(GameScreen.dialogDone);
                for (int i = 0; i < a.length; i++)
                    assertEquals(1000 + i, a[i]);
                assertEquals(321, GameCanvas.hero.state[1]);
                assertEquals(123, GameCanvas.hero.state[2]);
                assertEquals(999, GameData.itemStats[26][0]);
                assertEquals(7, GameData.itemStats[3][5]);
                assertEquals(2, GameData.equipStats[29][5]);
                assertEquals(250, GameScreen.spiritStats[2]);
                assertEquals(2, GameScreen.spiritTier);

                // These two fields are put back to 1000 and false, because the statics outlive
                // this test and are read by later ones.
                GameData.itemStats[26][0] = 1000;
                GameCanvas.tribesDefeated = false;
            }
        });
        Game.toMenu();
    }

    @Test
    public void loadGameAnswersFalseWithoutARecord() throws Exception {
        deleteSave();
        // After every store is deleted, loadGame reports false rather than loading anything.
        assertFalse(GameScreen.loadGame());
    }
}
