/*
 * Play-level JUnit tests that boot the game once and start a new game before each test, then steer
 * it with the harness. Each test presses or holds key codes, lets ticks pass, or runs a change
 * through Game.idle, and then asserts on static state. That state includes the hero's state and
 * attribute arrays, monster stats, the GameMap.buildings grid, item counts in GameData.itemStats
 * and GameCanvas.sceneState. The last group checks the rules under that play directly. It calls
 * private members such as attackTarget and checkCond by name through Game.call, Game.get and
 * Game.set. The checkCond test puts back the fields it swaps in a finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Play on the map: walking, fighting, monsters, hotkeys, chests and map scripts. */
public class MapPlayTest {
    /**
     * Canvas key codes for the number keys equal the digit's character code, so '1' is 49 and '6'
     * is 54.
     */
    static final int KEY_1 = 49, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54;

    @BeforeClass
    public static void boot() throws Exception {
        // Booting once per class is enough, because each test restarts play through newGame below.
        assertNotNull(Game.boot(false));
    }

    @Before
    public void newGame() {
        Game.newGame();
    }

    @Test
    public void walkMovesDiagonallyWhileHeldAndStopsAtBuildingsAndTheEdge() {
        // The test keeps the live array, so later reads of s see the hero move without fetching it
        // again.
        int[] s = GameCanvas.hero.state;
        int x = s[1], y = s[2];
        Game.hold(KEY_6, 6);
        // Each step adds 6 to x and 3 to y, so the step count comes from x alone. For example, x
        // grows by 24 after 4 steps and y by 12.
        int steps = (s[1] - x) / 6;
        assertTrue(steps > 2);
        assertEquals(x + 6 * steps, s[1]);
        assertEquals(y + 3 * steps, s[2]);
        // After walking with KEY_6, state[6] holds 1; the farmer check below sees it drop to 0.
        assertEquals(1, s[6]);
        // The hero's own cell counts as blocked, which is why the cell it started on is cleared to
        // 0 once it leaves.
        assertTrue(GameData.isBlocked(s[1], s[2]));
        assertEquals(0, GameMap.buildings[35][37]);
        // One tick later, GameMap.startX and startY hold the hero's pixel position.
        Game.ticks(1);
        assertEquals(s[1], GameMap.startX);
        assertEquals(s[2], GameMap.startY);

        // The farmer stands up-left of cell (34, 37).
        Game.placeHero(Game.cellX(34, 37), Game.cellY(34, 37), 0);
        // Key -3 turns the hero (state[6] becomes 0), but the farmer's cell stops the step, so x
        // does not change.
        Game.hold(-3, 5);
        assertEquals(Game.cellX(34, 37), s[1]);
        assertEquals(0, s[6]);
        // Cell (0, 5) lies on the map's up-left edge.
        Game.placeHero(Game.cellX(0, 5), Game.cellY(0, 5), 1);
        // At the edge, holding KEY_4 moves the hero neither in x nor in y.
        Game.hold(KEY_4, 5);
        assertEquals(Game.cellX(0, 5), s[1]);
        assertEquals(Game.cellY(0, 5), s[2]);
    }

    @Test
    public void fightHitsThenKillsAndTheRewardScreenWaitsForAKey() {
        final Monster m = Game.faceMonster(Game.monster(0));
        final int[] a = GameCanvas.hero.attributes;
        Game.hold(KEY_5, 2);
        // 10 for the plain attack, 20 for the hero's attack.
        assertEquals(70, m.stats[5]);
        // A hit that leaves the monster alive puts its state[5] at 2.
        assertEquals(2, m.state[5]);

        // These values make the next double hit lethal: 30 less 10 less 20 leaves exactly 0.
        Game.idle(new Runnable() {
            public void run() {
                m.stats[5] = 30;
                m.setMode(1);
                GameCanvas.hero.setAction(1);
            }
        });
        int gold = a[10];
        Game.hold(KEY_5, 2);
        assertEquals(0, m.stats[5]);
        // The kill adds 40 to a[11], starting from 0 in a new game.
        assertEquals(40, a[11]);
        assertEquals(gold + 20, a[10]);
        // The reward is counted with at least rewardCount of item rewardIndex; ">=" allows for
        // items the hero already held.
        assertTrue(GameData.itemStats[Reward.rewardIndex][5] >= Reward.rewardCount);
        assertTrue(Game.waitFor(Game.scene(2)));
        // The killed monster goes to state 6, and the grid cell that held it is emptied.
        assertEquals(6, m.state[5]);
        assertEquals(0, GameMap.buildings[28][34]);
        // The reward screen (sceneState 2) survives three ticks and closes only on a key.
        Game.ticks(3);
        assertEquals(2, GameCanvas.sceneState);
        Game.press(KEY_6);
        assertEquals(0, GameCanvas.sceneState);
    }

    @Test
    public void monstersNoticeChargeHitFleeAndKill() {
        final Monster m = Game.monster(0);
        final int[] a = GameCanvas.hero.attributes;
        // Two cells off: inside the monster's alert box, outside its reach.
        Game.placeHero(m.state[1] + 30, m.state[2] + 16, 3);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.hero.state[5] == 2;
            }
        }));
        // Attack 40 less defence 5 less agility 3 / 3.
        assertEquals(400 - 34, a[4]);

        // Dropping the monster to 10 sends it into state 5, where it moves away from the hero.
        Game.idle(new Runnable() {
            public void run() {
                m.stats[5] = 10;
                m.setMode(1);
            }
        });
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return m.state[5] == 5;
            }
        }));
        int distance = Math.abs(m.state[1] - GameCanvas.hero.state[1]);
        Game.ticks(3);
        // The gap along x after three ticks must exceed the gap measured when state 5 began.
        assertTrue(Math.abs(m.state[1] - GameCanvas.hero.state[1]) > distance);

        Game.idle(new Runnable() {
            public void run() {
                m.stats[5] = 100;
                m.setMode(1);
                // No regeneration: 1 + 1 does not stay below the maximum.
                a[4] = 1;
                a[6] = 2;
            }
        });
        Game.placeHero(m.state[1] + 30, m.state[2] + 16, 3);
        // Scene 1 follows the hero's death, at which point a[4] is below zero; play then returns
        // to state 3, the main menu state.
        assertTrue(Game.waitFor(Game.scene(1)));
        assertTrue(a[4] < 0);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return Game.state() == 3;
            }
        }));
    }

    @Test
    public void aMonsterBelowTheHeroDefenceStillTakesOne() {
        final Monster m = Game.monster(0);
        final int[] a = GameCanvas.hero.attributes;
        // With defence raised to 100, the hit would be negative, yet the hero still loses one
        // point: 400 becomes 399.
        Game.idle(new Runnable() {
            public void run() {
                a[9] = 100;
            }
        });
        Game.placeHero(m.state[1] + 30, m.state[2] + 16, 3);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.hero.state[5] == 2;
            }
        }));
        assertEquals(399, a[4]);
    }

    @Test
    public void hotkeysUseTheBoundItemsUpToTheMaximaOrOnlyStand() {
        final int[] a = GameCanvas.hero.attributes;
        // Mana of 180 lets the KEY_3 item show its cap: the result is exactly 200, not 180 plus
        // the item's full effect.
        Game.idle(new Runnable() {
            public void run() {
                a[4] = 100;
                a[5] = 180;
            }
        });
        Game.hold(KEY_1, 2);
        assertEquals(19, GameData.itemStats[0][5]);
        // The first item adds 100 to 100; the upper bound leaves room for a few ticks of
        // regeneration.
        assertTrue(a[4] >= 200 && a[4] < 210);
        // The hero leaves action state 6 once the item use is over, and only then does the next
        // hotkey work.
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.hero.state[5] != 6;
            }
        }));
        Game.hold(KEY_3, 2);
        assertEquals(19, GameData.itemStats[1][5]);
        assertEquals(200, a[5]);

        // With item 0 gone, KEY_1 must change nothing but the action.
        Game.idle(new Runnable() {
            public void run() {
                GameData.itemStats[0][5] = 0;
                a[4] = 100;
                GameCanvas.hero.setAction(0);
            }
        });
        Game.hold(KEY_1, 1);
        assertTrue(a[4] < 110);
        assertEquals(0, GameData.itemStats[0][5]);
        // With no item to use, the hero only returns to action state 1, and a[4] grows by at most
        // regeneration.
        assertEquals(1, GameCanvas.hero.state[5]);
    }

    @Test
    public void aChestGrantsItemsAndGoldOnce() {
        int[] a = GameCanvas.hero.attributes;
        int gold = a[10];
        // The counts of the first 20 items are kept, so the check can confirm that only the
        // rewarded item grew.
        int[] held = new int[20];
        for (int i = 0; i < 20; i++)
            held[i] = GameData.itemStats[i][5];
        // The chest stands on cell (36, 33); the hero comes to the next cell.
        Game.placeHero(Game.cellX(36, 34), Game.cellY(36, 34), 0);
        assertTrue(Game.waitFor(Game.scene(2)));
        // The chest adds between 10 and 50 gold and between 1 and 5 of one item.
        assertTrue(a[10] - gold >= 10 && a[10] - gold <= 50);
        assertTrue(Reward.rewardCount >= 1 && Reward.rewardCount <= 5);
        assertEquals(held[Reward.rewardIndex] + Reward.rewardCount, GameData.itemStats[Reward.rewardIndex][5]);
        Game.press(-7);
        assertEquals(0, GameCanvas.sceneState);
        int after = a[10];
        // Five more ticks beside the opened chest reopen nothing and add no gold, so the chest
        // pays only once.
        Game.ticks(5);
        assertEquals(0, GameCanvas.sceneState);
        assertEquals(after, a[10]);
    }

    @Test
    public void farmerTalksThenLeadsToTheDingWhoseMenuOpensWithFive() {
        Game.placeHero(Game.cellX(34, 37), Game.cellY(34, 37), 0);
        // The yellow box marks the corners of the farmer's area.
        assertEquals(1005, GameCanvas.areaX1);
        assertEquals(256, GameCanvas.areaY1);
        assertEquals(1095, GameCanvas.areaX2);
        assertEquals(304, GameCanvas.areaY2);
        // KEY_5 inside the farmer's area starts the talk as sceneState 6 with scriptState 0.
        Game.hold(KEY_5, 2);
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.sceneState == 6 && GameCanvas.scriptState == 0;
            }
        }));
        // Each -6 press moves dialogIndex on by one, through the six lines from 0 to 5.
        for (int line = 0; line < 6; line++) {
            assertEquals(line, Game.canvas.dialogIndex);
            Game.press(-6);
        }
        // After the last line, the script loads map 9 and puts the hero at (368, 144), facing 2,
        // with its cell marked -1.
        assertTrue(Game.waitFor(new Game.Condition() {
            public boolean holds() {
                return GameCanvas.mapIndex == 9 && GameCanvas.sceneState == 0;
            }
        }));
        int[] s = GameCanvas.hero.state;
        assertEquals(368, s[1]);
        assertEquals(144, s[2]);
        assertEquals(2, s[6]);
        assertEquals(-1, GameMap.buildings[11][12]);
        // useAltMenu makes KEY_5 open the menu as uiState 101 rather than the 100 of the plain
        // in-game menu.
        assertTrue(GameScreen.useAltMenu);
        Game.ticks(2);
        assertEquals("当前的任务是:" + Game.canvas.taskTexts[0], GameCanvas.scrollText);

        Game.hold(KEY_5, 2);
        assertTrue(Game.waitFor(Game.scene(5)));
        assertEquals(101, GameScreen.uiState);
    }

    @Test
    public void aJoinedCommandRunsRightAfterTheFirst() {
        Game.placeHero(Game.cellX(34, 37), Game.cellY(34, 37), 0);
        // Script 0 is replaced so that a second command follows the first, joined by &. The menu
        // must then open on the same KEY_5 press.
        Game.idle(new Runnable() {
            public void run() {
                String[] scripts = (String[]) Game.get(Game.canvas, "scripts");
                scripts[0] = "C251e2524&K01@D00&S00";
            }
        });
        Game.hold(KEY_5, 2);
        assertTrue(Game.waitFor(Game.scene(5)));
        assertEquals(101, GameScreen.uiState);
    }

    // ----- the rules the jobs rest on -----

    @Test
    public void cellsFollowThePixelRuleAndOffTheGridIsBlocked() {
        Game.idle(new Runnable() {
            public void run() {
                // Any pixel up to 14 right and 7 below a cell's point lies in that cell.
                GameData.setCollision(Game.cellX(12, 20) + 14, Game.cellY(12, 20) + 7, (byte) 9);
                // The write lands in cell (12, 20) even though the pixel is 14 right and 7 below
                // that cell's point.
                assertEquals(9, GameMap.buildings[12][20]);
                assertTrue(GameData.isBlocked(Game.cellX(12, 20), Game.cellY(12, 20)));
                GameData.setCollision(Game.cellX(12, 20), Game.cellY(12, 20), (byte) 0);
                // After the clear, the same cell reads as open, even at its right edge.
                assertFalse(GameData.isBlocked(Game.cellX(12, 20) + 14, Game.cellY(12, 20)));
                // Each of these three points lies just past an edge of the grid, and isBlocked
                // reports each as blocked.
                assertTrue(GameData.isBlocked(Game.cellX(0, 5) - 6, Game.cellY(0, 5) - 3));
                assertTrue(GameData.isBlocked(Game.cellX(39, 39) + 30, Game.cellY(39, 39)));
                assertTrue(GameData.isBlocked(Game.cellX(20, 39) + 15, Game.cellY(20, 39) - 8));
                // Off the grid nothing is written.
                GameData.setCollision(Game.cellX(39, 39) + 30, Game.cellY(39, 39), (byte) 9);
            }
        });
    }

    @Test
    public void isInRectTakesItsCornersInEitherOrder() {
        // Corners may come in either order, and points on the edges count as inside; (10, 0) is
        // inside.
        assertTrue(GameData.isInRect(5, 5, 0, 0, 10, 10));
        assertTrue(GameData.isInRect(5, 5, 10, 10, 0, 0));
        assertTrue(GameData.isInRect(10, 0, 10, 10, 0, 0));
        assertTrue(GameData.isInRect(5, 5, 0, 10, 10, 0));
        assertFalse(GameData.isInRect(11, 5, 10, 10, 0, 0));
        assertFalse(GameData.isInRect(5, -1, 0, 0, 10, 10));
    }

    @Test
    public void levelRisesOnlyPastTheThreshold() {
        final Monster m = Game.faceMonster(Game.monster(0));
        final int[] a = GameCanvas.hero.attributes;
        // With experience at 60, one kill brings it to exactly 100, which does not raise the
        // level. The second kill, to 140, does.
        Game.idle(new Runnable() {
            public void run() {
                a[11] = 60;
                m.stats[5] = 1;
                Game.call(GameCanvas.hero, "attackTarget", Integer.valueOf(0));
                assertEquals(100, a[11]);
                assertEquals(1, a[1]);
                assertFalse(GameCanvas.levelUp);

                m.stats[5] = 1;
                m.setMode(1);
                a[4] = 50;
                Game.call(GameCanvas.hero, "attackTarget", Integer.valueOf(0));
                assertEquals(140, a[11]);
                assertEquals(2, a[1]);
                assertTrue(GameCanvas.levelUp);
                // Level 2 sets the stat values below. It refills a[4] and a[5] to the new a[6] and
                // a[7], here 450 and 230, although a[4] had been set to 50.
                assertEquals(450, a[6]);
                assertEquals(230, a[7]);
                assertEquals(25, a[8]);
                assertEquals(7, a[9]);
                assertEquals(2, a[16]);
                assertEquals(5, a[17]);
                assertEquals(30, a[18]);
                assertEquals(450, a[4]);
                assertEquals(230, a[5]);
            }
        });
        assertTrue(Game.waitFor(Game.scene(2)));
        // Closing the reward screen with -7 clears the levelUp flag.
        Game.press(-7);
        assertFalse(GameCanvas.levelUp);
    }

    @Test
    public void magicAttackIsRefusedWithoutEnoughMana() {
        final Monster m = Game.faceMonster(Game.monster(0));
        final int[] a = GameCanvas.hero.attributes;
        Game.idle(new Runnable() {
            public void run() {
                // 19 mana is one short of the cost. The call spends nothing and harms nothing, and
                // it leaves the hero in action state 1.
                a[5] = 19;
                GameCanvas.hero.setAction(0);
                Game.call(GameCanvas.hero, "attackTarget", Integer.valueOf(1));
                assertEquals(19, a[5]);
                assertEquals(100, m.stats[5]);
                assertEquals(1, GameCanvas.hero.state[5]);

                a[5] = 20;
                Game.call(GameCanvas.hero, "attackTarget", Integer.valueOf(1));
                // With exactly 20, the mana falls to 0, and the hit takes 60 from the monster's
                // 100.
                assertEquals(0, a[5]);
                assertEquals(100 - 40 - 20, m.stats[5]);
            }
        });
    }

    @Test
    public void checkCondReadsAreaKeyAndEventTermsLeftToRight() {
        Game.placeHero(Game.cellX(34, 37), Game.cellY(34, 37), 0);
        Game.idle(new Runnable() {
            public void run() {
                GameCanvas c = Game.canvas;
                // The original scripts array is saved so the finally block can put it back, and
                // with it a zero keyCode, even if an assertion fails.
                Object scripts = Game.get(c, "scripts");
                byte[] events = (byte[]) Game.get(c, "eventCounts");
                Game.set(c, "scripts", new String[]{"C251e2524&K01@", "K01|E002@", "K00&E00f@", "C00000101|K00@"});
                try {
                    Game.set(c, "keyCode", Integer.valueOf(KEY_5));
                    // With keyCode 5 and the hero in the farmer's area, scripts 0 and 1 hold. With
                    // no key, none of the first three hold.
                    assertTrue(cond(0));
                    assertTrue(cond(1));
                    Game.set(c, "keyCode", Integer.valueOf(0));
                    assertFalse(cond(0));
                    assertFalse(cond(1));
                    assertFalse(cond(2));
                    // Setting event count 0 to 2 makes scripts 1 and 2 hold without a key.
                    events[0] = 2;
                    assertTrue(cond(1));
                    assertTrue(cond(2));
                    events[0] = 0;
                    // The hero is outside the area of script 3, so only the key term decides.
                    assertTrue(cond(3));
                    Game.set(c, "keyCode", Integer.valueOf(-5));
                    assertFalse(cond(3));
                } finally {
                    Game.set(c, "keyCode", Integer.valueOf(0));
                    Game.set(c, "scripts", scripts);
                }
            }
        });
    }

    /**
     * Calls the canvas's checkCond by name for script i and unboxes its Boolean result.
     */
    static boolean cond(int i) {
        return ((Boolean) Game.call(Game.canvas, "checkCond", Integer.valueOf(i))).booleanValue();
    }
}
