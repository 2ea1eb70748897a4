/*
 * Drives the ding's menu and the quest with real key presses on the booted MIDlet, then checks the
 * GameScreen, GameCanvas and GameData statics the game changed. Most tests start a new game and
 * reach the ding through openDing, then choose an option with pick. All tests share one JVM, so
 * static state outlives each test; helpers reset the flags they rely on, and shortcuts such as a
 * raised stage, full spirit stats or a one-point boss are written inside Game.idle, while the game
 * loop is held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ding's menu and the quest: dialogue, shop, fusion, feeding, rest, travel, progress, ending. */
public class DingTest {

    @BeforeClass
    public static void boot() throws Exception {
        // Game.boot returns the canvas already made if this JVM booted before; false lets it press
        // past the title to the main menu.
        assertNotNull(Game.boot(false));
    }

    /** A new game in which the ding is found, standing beside it with its menu open. */
    static GameScreen openDing() {
        Game.newGame();
        // Inside idle so no tick sees these resets half done.
        Game.idle(new Runnable() {
            public void run() {
                // Makes Game.choose below steer by altCursor instead of mainCursor.
                GameScreen.useAltMenu = true;
                // The fusion screen's state outlives a game; a test may have left it open.
                GameScreen.fuseState = 0;
                GameScreen.selectPhase = 0;
                GameScreen.feedPending = false;
                GameScreen.feedActive = false;
            }
        });
        // Entry 4 of the in-game menu is expected to land on map 9, where the ding stands.
        Game.choose(4);
        assertTrue(Game.waitFor(Game.onMap(9)));
        // Key code 53 is the 5 key; held for two ticks beside the ding, it opens the menu, seen as
        // sceneState 5 with uiState 101.
        Game.hold(53, 2);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.sceneState == 5 && GameScreen.uiState == 101;
            }
        }));
        return Game.screen();
    }

    /** In the ding's menu, chooses one of its ten options. */
    static void pick(int option) {
        GameScreen screen = Game.screen();
        // listCursor[0] is the highlighted option; each down press moves it by one, and the cap of
        // ten stops the loop on a menu whose options never match.
        for (int i = 0; i < 10 && screen.listCursor[0] != option; i++)
            Game.press(-2);
        Game.press(-6);
        // Game.paint rethrows anything paint throws, so each option's first screen is also drawn
        // without error.
        Game.paint();
    }

    static void leaveDing() {
        // The right soft key closes the ding menu; the wait confirms the game is back on map 9.
        Game.press(-7);
        assertTrue(Game.waitFor(Game.onMap(9)));
    }

    static void talkToTheEnd(int lines) {
        // Presses select lines-1 times, leaving the private dialogLine on the last index, e.g. 16
        // lines give 15 presses and index 15; one more press after painting closes the dialogue.
        for (int i = 1; i < lines; i++)
            Game.press(-6);
        assertEquals(lines - 1, ((Integer) Game.get(GameScreen.class, "dialogLine")).intValue());
        Game.paint();
        Game.press(-6);
    }

    static Game.Condition banner(final String text) {
        // Holds once the scrolling banner shows exactly this text.
        return new Game.Condition() {
            public boolean holds() {
                return GameCanvas.scrollText.equals(text);
            }
        };
    }

    @Test
    public void dingMenuHasTenOptionsAndLeavesByExitOrRightSoftKey() {
        GameScreen screen = openDing();
        // screenState 11 is the ding menu, and listCursor[1] holds its count of options.
        assertEquals(11, screen.screenState);
        assertEquals(10, screen.listCursor[1]);
        Game.paint();
        // Up from option 0 wraps to 9, the last; picking it leaves the ding like the right soft
        // key does.
        Game.press(-1);
        assertEquals(9, screen.listCursor[0]);
        pick(9);
        assertTrue(Game.waitFor(Game.onMap(9)));
        Game.hold(53, 2);
        assertTrue(Game.waitFor(Game.scene(5)));
        leaveDing();
    }

    @Test
    public void pafuGivesTheOpeningThenEachTaskAndTheBannerFollows() {
        GameScreen screen = openDing();
        pick(0);
        assertEquals(0, screen.dialogState);
        // The opening is 16 lines; it sets dialogIndex and maxStage to 1 and shows the banner of
        // taskTexts[6] after leaving.
        talkToTheEnd(16);
        assertEquals(11, screen.screenState);
        assertEquals(1, GameScreen.dialogIndex);
        assertEquals(1, GameScreen.maxStage);
        assertEquals(0, GameScreen.lastStage);
        leaveDing();
        GameCanvas c = Game.canvas;
        assertTrue(Game.waitFor(banner(c.taskTexts[6])));

        Game.hold(53, 2);
        pick(0);
        // The second talk of four lines hands out the first task: lastStage becomes 1 and
        // dialogDone is set.
        talkToTheEnd(4);
        assertEquals(2, GameScreen.dialogIndex);
        assertEquals(1, GameScreen.lastStage);
        assertTrue(GameScreen.dialogDone);
        // Until the task is done, one fixed line ends at once.
        pick(0);
        Game.press(-6);
        assertEquals(11, screen.screenState);
        assertEquals(2, GameScreen.dialogIndex);
        leaveDing();
        // With a task taken, the banner names it after the fixed prefix.
        assertTrue(Game.waitFor(banner("当前的任务是:" + c.taskTexts[1])));
    }

    @Test
    public void shopBuysWithEnoughGoldAndSells() {
        GameScreen screen = openDing();
        final int[] a = GameCanvas.hero.attributes;
        pick(1);
        Game.press(-6);
        assertTrue(screen.tradeBuying);
        Game.paint();
        // The buy list has one row per equipment row.
        assertEquals(GameData.equipStats.length, GameScreen.listCount);
        // 木棍 costs 50 of the 100 gold; 铜刀 costs 200.
        Game.press(-6);
        assertEquals(50, a[10]);
        assertEquals(2, GameData.equipStats[0][5]);
        // Two down presses reach row 2, 铜刀, whose 200 is over the 50 gold left, so goldShort is
        // set and the count stays 0.
        Game.press(-2, -2, -6);
        assertTrue(GameScreen.goldShort);
        Game.paint();
        assertEquals(0, GameData.equipStats[2][5]);
        // Select and then the right soft key clear goldShort and leave the buy list.
        Game.press(-6, -7);
        assertFalse(GameScreen.goldShort);

        // Down to the second choice opens selling.
        Game.press(-2, -6);
        assertTrue(screen.tradeSelling);
        Game.paint();
        Game.press(-6);
        // Selling one 木棍 returns its 50: 50 + 50 = 100.
        assertEquals(100, a[10]);
        assertEquals(1, GameData.equipStats[0][5]);
        // Selling the four pieces left empties the list; select there sells nothing.
        Game.press(-6, -6, -6, -6, -7, -6);
        // After the four sales gold is 300, and the presses that follow reach the empty list.
        assertEquals(300, a[10]);
        Game.paint();
        Game.press(-6);
        // Backs out of the shop to the ding menu, screenState 11.
        Game.press(-7, -2, -6);
        assertEquals(11, screen.screenState);
    }

    @Test
    public void yaziFusesAHeldPairAndFeedsTheSpirit() {
        GameScreen screen = openDing();
        pick(2);
        // 草药 and 灵芝 make 大还丹, which needs 悟性 20.
        Game.press(-6, -2, -6);
        assertEquals(2, GameScreen.fuseState);
        Game.paint();
        // Confirming gives fuseState 3: each input drops from 20 to 19 and 大还丹 rises from 0 to 1.
        Game.press(-6);
        assertEquals(3, GameScreen.fuseState);
        Game.paint();
        assertEquals(19, GameData.itemStats[0][5]);
        assertEquals(19, GameData.itemStats[1][5]);
        assertEquals(1, GameData.itemStats[2][5]);
        Game.press(-7);
        assertEquals(0, GameScreen.fuseState);

        int[] spirit = (int[]) GameScreen.spiritStats.clone();
        // Key code 35 is #, which opens feeding; select feeds the highlighted 灵芝.
        Game.press(35);
        assertTrue(GameScreen.feedActive);
        Game.paint();
        Game.press(-6);
        assertFalse(GameScreen.feedActive);
        assertEquals(18, GameData.itemStats[1][5]);
        // Each of the three spirit stats rises by the fed row's columns 2 to 4, for 灵芝 5 each, and
        // its held count drops from 19 to 18.
        for (int i = 0; i < 3; i++)
            assertEquals(spirit[i] + GameData.itemStats[1][2 + i], GameScreen.spiritStats[i]);
        Game.press(-7, -7);
        assertEquals(11, screen.screenState);
    }

    @Test
    public void beiqiShowsTheStatsAndRefills() {
        openDing();
        final int[] a = GameCanvas.hero.attributes;
        Game.idle(new Runnable() {
            public void run() {
                // 体 and 法 are lowered under the lock, and refreshAll is called so the screen reads
                // the new values.
                a[4] = 10;
                a[5] = 10;
                Game.call(Game.screen(), "refreshAll");
            }
        });
        pick(3);
        assertEquals(3, Game.screen().dialogState);
        Game.press(-1);
        // statValues is private; slots 3 and 5 show the two maxima.
        int[] shown = (int[]) Game.get(GameScreen.class, "statValues");
        assertEquals(a[6], shown[3]);
        assertEquals(a[7], shown[5]);
        Game.press(-7);
        // Leaving the rest screen refills 体 and 法 to their maxima.
        assertEquals(a[6], a[4]);
        assertEquals(a[7], a[5]);
        assertEquals(11, Game.screen().screenState);
    }

    @Test
    public void travelWaitsForTheTaskThenGoesToTheTribe() {
        GameScreen screen = openDing();
        pick(4);
        // cmpResult 1 is the not-yet answer, so select only shows a message in dialogState 4.
        assertEquals(1, GameScreen.cmpResult);
        Game.press(-6);
        assertEquals(4, screen.dialogState);
        Game.press(-7);
        assertEquals(11, screen.screenState);

        Game.idle(new Runnable() {
            public void run() {
                GameScreen.maxStage = 1;
                GameScreen.lastStage = 1;
            }
        });
        pick(4);
        // With maxStage and lastStage both 1 the answer is 0, and select travels to map 1.
        assertEquals(0, GameScreen.cmpResult);
        Game.press(-6);
        assertTrue(Game.waitFor(Game.onMap(1)));
        assertEquals(288, GameCanvas.hero.state[1]);
        assertEquals(168, GameCanvas.hero.state[2]);
        // Cell (10, 8) on map 1 holds -1, the mark Game.placeHero writes for the hero.
        assertEquals(-1, GameMap.buildings[10][8]);
        assertEquals(2, Game.monster(0).state[0]);
    }

    @Test
    public void killingTheTaskBossRaisesTheStage() {
        killTheBossAt(1);
        // Beating the task boss at stage 1 raises maxStage to 2, sets bonusFlag and clears
        // stageCleared and dialogDone.
        assertEquals(2, GameScreen.maxStage);
        assertFalse(GameScreen.stageCleared);
        assertTrue(GameScreen.bonusFlag);
        assertFalse(GameScreen.dialogDone);
        assertTrue(Game.waitFor(Game.scene(2)));
        Game.press(-7);
        assertTrue(Game.waitFor(banner(Game.canvas.taskTexts[6])));
    }

    /** Takes the first task, goes to its tribe and kills its boss there with the stage at the given one. */
    static void killTheBossAt(final int stage) {
        openDing();
        Game.idle(new Runnable() {
            public void run() {
                // Puts the quest in the state the second talk leaves, so travel to map 1 is
                // allowed.
                GameScreen.maxStage = 1;
                GameScreen.lastStage = 1;
                GameScreen.dialogDone = true;
            }
        });
        pick(4);
        Game.press(-6);
        assertTrue(Game.waitFor(Game.onMap(1)));
        assertTrue(GameScreen.stageCleared);
        // faceMonster zeroes the boss's stats 9 and 10 and stands the hero up-left of it, facing
        // it.
        final Monster boss = Game.faceMonster(Game.monster(0));
        Game.idle(new Runnable() {
            public void run() {
                GameScreen.maxStage = (byte) stage;
                GameCanvas.spiritRefined = false;
                // With stats[5] at 1, the single attackTarget call that follows is expected to
                // finish the boss.
                boss.stats[5] = 1;
                Game.call(GameCanvas.hero, "attackTarget", Integer.valueOf(0));
            }
        });
    }

    @Test
    public void theSpiritAsWaterBeastAfterTheLastTaskPlaysTheEnding() {
        openDing();
        Game.idle(new Runnable() {
            public void run() {
                GameCanvas.tribesDefeated = true;
                GameScreen.maxStage = 10;
                GameScreen.spiritTier = 3;
                // 399 is one feeding of 草药, at 5 each, short of 404, which the test expects to
                // lift the spirit to tier 4.
                GameScreen.spiritStats[0] = GameScreen.spiritStats[1] = GameScreen.spiritStats[2] = 399;
            }
        });
        pick(2);
        // # opens feeding and select feeds the first item.
        Game.press(35, -6);
        assertEquals(4, GameScreen.spiritTier);
        assertEquals("水灵兽", GameScreen.spiritStatus);
        assertTrue(GameCanvas.spiritRefined);
        Game.press(-7, -7, -7);
        // Three right soft keys leave the screens; with the flags set the ending plays as scene 3
        // and returns to state 3, the main menu.
        assertTrue(Game.waitFor(Game.scene(3)));
        Game.paint();
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.state() == 3;
            }
        }));
        // The ending clears both quest flags.
        assertFalse(GameCanvas.tribesDefeated);
        assertFalse(GameCanvas.spiritRefined);
    }

    @Test
    public void hashStarOneZeroPlaysTheEnding() {
        Game.newGame();
        // Keys #, *, 1 and 0 on the map play the ending directly.
        Game.press(35, 42, 49, 48);
        assertTrue(Game.waitFor(Game.scene(3)));
        Game.press(-7);
        assertEquals(3, Game.state());
    }

    // ----- the rules the quest rests on -----

    @Test
    public void starCountsOnlyWithinASecondOfHash() {
        Game.newGame();
        Game.press(35);
        // The star comes 1100 ms after #, past the one second the game allows, so the sequence is
        // ignored and no scene starts.
        Game.sleep(1100);
        Game.press(42, 49, 48);
        Game.ticks(3);
        assertEquals(0, GameCanvas.sceneState);
        assertFalse(GameCanvas.tribesDefeated);
    }

    @Test
    public void compareLevelAnswersGoNotYetOrAlreadyDone() {
        GameScreen.maxStage = 3;
        GameScreen.bonusFlag = false;
        // Same stage gives 0 and sets stageCleared; asking above maxStage gives false with 1;
        // below gives true with 2.
        assertTrue(compare(3, 3));
        assertEquals(0, GameScreen.cmpResult);
        assertTrue(GameScreen.stageCleared);
        assertFalse(compare(3, 4));
        assertEquals(1, GameScreen.cmpResult);
        assertTrue(compare(3, 2));
        assertEquals(2, GameScreen.cmpResult);
        // A boss beaten and the next task not yet taken: its own stage counts as done.
        GameScreen.bonusFlag = true;
        assertTrue(compare(2, 2));
        assertEquals(2, GameScreen.cmpResult);
        // Restores the statics this test set, since they outlive it.
        GameScreen.maxStage = 0;
        GameScreen.bonusFlag = false;
        GameScreen.stageCleared = false;
    }

    static boolean compare(int left, int right) {
        // compareLevel takes two bytes, so the arguments are boxed as Byte; Game.call picks the
        // method by name and argument count only.
        return ((Boolean) Game.call(GameScreen.class, "compareLevel", Byte.valueOf((byte) left), Byte.valueOf((byte) right))).booleanValue();
    }

    @Test
    public void fusionMatchesEitherOrderAndNeedsWuxing() {
        openDing();
        pick(2);
        // 灵芝 then 草药 is recipe 0 the other way round.
        Game.press(-2, -6, -1, -6);
        assertEquals(2, GameScreen.fuseState);
        assertEquals(0, GameScreen.recipeIndex);
        // 否 declines.
        Game.press(-2, -6);
        assertEquals(0, GameScreen.fuseState);
        assertEquals(20, GameData.itemStats[0][5]);
        // 大还丹 with 草药 makes 续命丹 but needs 悟性 40.
        Game.idle(new Runnable() {
            public void run() {
                GameData.itemStats[2][5] = 1;
            }
        });
        // Selects 大还丹 and then 草药, a recipe needing 悟性 40.
        Game.press(-2, -2, -6, -1, -1, -6);
        assertEquals(2, GameScreen.fuseState);
        Game.press(-1, -6);
        // The hero's 悟性 is 20, so confirming fails with fuseState 4: both inputs are used up and
        // no 续命丹 appears.
        assertEquals(4, GameScreen.fuseState);
        assertEquals(0, GameData.itemStats[2][5]);
        assertEquals(19, GameData.itemStats[0][5]);
        assertEquals(0, GameData.itemStats[3][5]);
        Game.press(-7);
        // 草药 and 人参 are no recipe.
        Game.press(-6, -2, -2, -2, -2, -6);
        assertEquals(1, GameScreen.fuseState);
    }

    @Test
    public void spiritRisesOneTierWhenAllThreeReachItsThreshold() {
        openDing();
        GameCanvas.spiritRefined = false;
        GameScreen.spiritTier = 0;
        // Set outside idle; only stat 0 sits below the tier-1 threshold of 100.
        GameScreen.spiritStats[0] = 90;
        GameScreen.spiritStats[1] = 300;
        GameScreen.spiritStats[2] = 300;
        pick(2);
        // 草药 adds 5 to each: 95 is still short of 100.
        Game.press(35, -6);
        assertEquals(0, GameScreen.spiritTier);
        Game.press(-6);
        assertEquals(100, GameScreen.spiritStats[0]);
        // 305 reaches the next threshold too, but one feeding gains one tier.
        assertEquals(1, GameScreen.spiritTier);
        assertEquals("妖兽", GameScreen.spiritStatus);
        assertFalse(GameCanvas.spiritRefined);
    }

    @Test
    public void goldEqualToThePriceBuys() {
        openDing();
        // 49 gold is one short of the 木棍's 50.
        GameCanvas.hero.attributes[10] = 49;
        pick(1);
        Game.press(-6, -6);
        assertTrue(GameScreen.goldShort);
        Game.press(-6);
        GameCanvas.hero.attributes[10] = 50;
        // With exactly 50 the purchase goes through and leaves 0 gold.
        Game.press(-6);
        assertEquals(0, GameCanvas.hero.attributes[10]);
        assertEquals(2, GameData.equipStats[0][5]);
    }

    @Test
    public void theFifthBossSetsTheStageToTen() {
        killTheBossAt(5);
        // The fifth boss jumps maxStage to 10, sets tribesDefeated and leaves stageCleared set;
        // the banner then shows taskTexts[7].
        assertEquals(10, GameScreen.maxStage);
        assertTrue(GameCanvas.tribesDefeated);
        assertTrue(GameScreen.stageCleared);
        assertTrue(Game.waitFor(Game.scene(2)));
        Game.press(-7);
        assertTrue(Game.waitFor(banner(Game.canvas.taskTexts[7])));
    }
}
