/*
 * Drives the player character one tick at a time: act maps a key to a command, dispatches on the
 * action in state[5], and returns 1 only when the dying action finishes. Handlers change actions
 * through setAction, which zeroes the frame counter. draw later overwrites that counter with
 * drawAnimation's result, so draw must run between act calls for timed actions to end. Movement
 * edits the pending position, checks GameData.isBlocked, and commits it while keeping the
 * collision mark on the hero. Attacks pay their costs and damage monsters in GameCanvas.vMonster
 * inside a rectangle that depends on facing. On a kill they update stage flags, experience, level,
 * items and money, partly through static fields shared with Reward.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * state[5] is the action, state[6] the facing (0-3) and state[7] the frame counter returned by
 * drawAnimation. state[1],[2] are the committed position and state[3],[4] the pending one.
 */
public final class Hero
  implements GameFont
{
  /**
   * Per-hero copy of the state row; index 0 is a 1-based type used here to pick sprite and skill
   * rows.
   */
  public int[] state;
  /**
   * Stats read by index: 1 level, 2 and 3 step sizes, 4 and 5 current values capped by 6 and 7, 8
   * and 16 damage bonuses, 10 money, 11 experience.
   */
  public int[] attributes;
  /**
   * Command for this tick: 0-3 directions, 4-6 attacks from hotkeys 0-2, 7-8 items from hotkeys
   * 3-4, 9 none.
   */
  private int command;
  /**
   * Ticks spent idle in action 1; setAction resets it, so action 5 starts after 21 idle ticks in a
   * row.
   */
  private int counter;
  /**
   * Amounts added each tick while in action 1 or action 5.
   */
  private int hpRegen = 1;
  private int mpRegen = 1;
  /**
   * Last attack chosen; draw uses it as the frame variant while action 8 plays.
   */
  private int attackId = 0;
  private int itemId = 0;
  /**
   * Value act returns; it is cleared at the start of every tick.
   */
  private int result = 0;
  public Random random = new Random();

  /**
   * Copies the array, so later changes to the caller's array do not reach this hero.
   */
  public final void setAttributes(int[] values)
  {
    this.attributes = new int[values.length];
    for (int i = 0; i < values.length; i++)
      this.attributes[i] = values[i];
  }

  public final void setState(int[] values)
  {
    this.state = new int[values.length];
    for (int i = 0; i < values.length; i++)
      this.state[i] = values[i];
  }

  /**
   * Only actions 0, 1, 2, 3, 5, 6 and 8 have handlers; any other action leaves the hero unchanged
   * for the tick.
   */
  public final int act(int key)
  {
    this.result = 0;
    mapKeyToCommand(key);
    switch (this.state[5])
    {
    case 0:
      updateWalk();
      break;
    case 1:
      updateStand();
      break;
    case 2:
      finishHurt();
      break;
    case 3:
      finishDying();
      break;
    case 5:
      updateRest();
      break;
    case 6:
      finishUseItem();
      break;
    case 8:
      finishAttack();
    }

    return this.result;
  }

  public final void draw(Graphics g, int x, int y)
  {
    int i = 0;
    // The attack action draws a frame variant chosen by the attack just made.
    if (this.state[5] == 8)
      i = GameData.animFrame(this.state[0], this.state[5], this.state[6], this.attackId);
    else
      i = GameData.animFrame(this.state[0], this.state[5], this.state[6], 0);
    // Stores the counter that drawAnimation returns; the finish handlers read it to decide when an
    // action is over.
    this.state[7] = GameData.drawAnimation(g, this.state[0] - 1, i, x, y, this.state[7]);
  }

  /**
   * Handles action 1. It regenerates first. A direction then turns the hero and starts action 0,
   * and an attack or item key acts at once. No key counts toward resting.
   */
  private void updateStand()
  {
    addCurrentHp(this.hpRegen);
    addCurrentMp(this.mpRegen);
    switch (this.command)
    {
    case 0:
    case 1:
    case 2:
    case 3:
      if (this.state[6] != this.command)
        this.state[6] = this.command;
      setAction(0);
      break;
    case 4:
      // Action 8 is set before attackTarget, so a failed cost check can still replace it with
      // action 1 in the same tick.
      this.attackId = GameData.hotkeys[0];
      setAction(8);
      attackTarget(this.attackId);
      break;
    case 5:
      this.attackId = GameData.hotkeys[1];
      setAction(8);
      attackTarget(this.attackId);
      break;
    case 6:
      this.attackId = GameData.hotkeys[2];
      setAction(8);
      attackTarget(this.attackId);
      break;
    case 7:
      this.itemId = GameData.hotkeys[3];
      setAction(6);
      useItem(this.itemId);
      break;
    case 8:
      this.itemId = GameData.hotkeys[4];
      setAction(6);
      useItem(this.itemId);
      break;
    case 9:
      this.counter += 1;
      if (this.counter > 20)
        setAction(5);
    }
  }

  /**
   * Handles action 0: directions turn the hero and step once per tick, and no key returns to
   * action 1. Unlike action 1, there is no regeneration here.
   */
  private void updateWalk()
  {
    switch (this.command)
    {
    case 0:
    case 1:
    case 2:
    case 3:
      if (this.state[6] != this.command)
        this.state[6] = this.command;
      tryMove(this.command);
      break;
    case 4:
      this.attackId = GameData.hotkeys[0];
      setAction(8);
      attackTarget(this.attackId);
      break;
    case 5:
      this.attackId = GameData.hotkeys[1];
      setAction(8);
      attackTarget(this.attackId);
      break;
    case 6:
      this.attackId = GameData.hotkeys[2];
      setAction(8);
      attackTarget(this.attackId);
      break;
    case 7:
      this.itemId = GameData.hotkeys[3];
      setAction(6);
      useItem(this.itemId);
      break;
    case 8:
      this.itemId = GameData.hotkeys[4];
      setAction(6);
      useItem(this.itemId);
      break;
    case 9:
      setAction(1);
    }
  }

  /**
   * Returns to action 0 once draw has stored a frame counter of 0 for the attack animation.
   */
  private void finishAttack()
  {
    if (this.state[7] == 0)
      setAction(0);
  }

  /**
   * No handler here enters action 2; it ends the same way as the attack.
   */
  private void finishHurt()
  {
    if (this.state[7] == 0)
      setAction(0);
  }

  /**
   * Reports 1 through act when the dying counter is 0; the action itself stays 3.
   */
  private void finishDying()
  {
    if (this.state[7] == 0)
      this.result = 1;
  }

  /**
   * Handles action 5: a counter of 0 is replaced by 5 before regeneration, and only a direction
   * key leaves rest, through action 0.
   */
  private void updateRest()
  {
    if (this.state[7] == 0)
      this.state[7] = 5;
    addCurrentHp(this.hpRegen);
    addCurrentMp(this.mpRegen);
    switch (this.command)
    {
    case 0:
    case 1:
    case 2:
    case 3:
      if (this.state[6] != this.command)
        this.state[6] = this.command;
      setAction(0);
    }
  }

  private void finishUseItem()
  {
    if (this.state[7] == 0)
      setAction(0);
  }

  /**
   * Steps only while x exceeds the step, so x stays above 0; for example, x 5 with step 4 becomes
   * 1 and then stops.
   */
  private void moveLeft()
  {
    if (this.state[3] > this.attributes[2])
      this.state[3] -= this.attributes[2];
  }

  private void moveRight()
  {
    // Steps only while x plus the step stays below pixelWidth, so x never reaches the map width.
    if (this.state[3] < GameMap.pixelWidth - this.attributes[2])
      this.state[3] += this.attributes[2];
  }

  private void moveUp()
  {
    // Same rule as moveLeft, applied to y with the vertical step.
    if (this.state[4] > this.attributes[3])
      this.state[4] -= this.attributes[3];
  }

  private void moveDown()
  {
    // Same rule as moveRight, applied to y against pixelHeight.
    if (this.state[4] < GameMap.pixelHeight - this.attributes[3])
      this.state[4] += this.attributes[3];
  }

  /**
   * Each direction moves diagonally: 0 left-up, 1 right-down, 2 up-right, 3 down-left.
   * attackTarget uses the same sign pattern.
   */
  private void moveByDirection(int direction)
  {
    switch (direction)
    {
    case 0:
      moveLeft();
      moveUp();
      break;
    case 1:
      moveRight();
      moveDown();
      break;
    case 2:
      moveUp();
      moveRight();
      break;
    case 3:
      moveDown();
      moveLeft();
    }
  }

  /**
   * Unmarks the committed position before moving and marks it again after committing, so the mark
   * follows the hero. A blocked pending position is reset to the committed one first.
   */
  private void tryMove(int direction)
  {
    GameData.setCollision(this.state[1], this.state[2], (byte)0);
    moveByDirection(direction);
    if (GameData.isBlocked(this.state[3], this.state[4]))
      setTarget(this.state[1], this.state[2]);
    setPosition(this.state[3], this.state[4]);
    GameData.setCollision(this.state[1], this.state[2], (byte)-1);
  }

  private void setPosition(int x, int y)
  {
    this.state[1] = x;
    this.state[2] = y;
  }

  private void setTarget(int x, int y)
  {
    this.state[3] = x;
    this.state[4] = y;
  }

  public final void setAction(int action)
  {
    // Zeroes the frame counter and the idle counter, so each new action's animation and timing
    // start fresh.
    this.state[7] = 0;
    this.counter = 0;
    this.state[5] = action;
  }

  // Maps number keys and directional keys to a command; 9 means no command.
  private void mapKeyToCommand(int key)
  {
    // Digit keys arrive as their character codes, for example 52 for '4', and are grouped with
    // negative codes for the same command.
    this.command = 9;
    switch (key)
    {
    case 52:
    case -3:
      this.command = 0;
      break;
    case 54:
    case -4:
      this.command = 1;
      break;
    case 50:
    case -1:
      this.command = 2;
      break;
    case 56:
    case -2:
      this.command = 3;
      break;
    case 49:
      this.command = 7;
      break;
    case 51:
      this.command = 8;
      break;
    case 55:
      this.command = 5;
      break;
    case 57:
      this.command = 6;
      break;
    case 53:
    case -5:
      this.command = 4;
    }
  }

  /**
   * Builds a hit rectangle from skill row [type-1][attack]. Entries 0 and 1 offset the first
   * corner from the committed position, and entries 2 and 3 extend to the second corner, with
   * signs set by facing. For example, facing 1 at (100,50) with 10, 0, 20, 8 gives corners
   * (110,50) and (130,58).
   */
  private void attackTarget(int attack)
  {
    if (consumeCost(attack))
    {
      int i = 0;
      int j = 0;
      int k = 0;
      int m = 0;
      switch (this.state[6])
      {
      case 0:
        i = this.state[1] - GameData.skillData[(this.state[0] - 1)][attack][0];
        j = this.state[2] - GameData.skillData[(this.state[0] - 1)][attack][1];
        k = i - GameData.skillData[(this.state[0] - 1)][attack][2];
        m = j - GameData.skillData[(this.state[0] - 1)][attack][3];
        break;
      case 1:
        i = this.state[1] + GameData.skillData[(this.state[0] - 1)][attack][0];
        j = this.state[2] + GameData.skillData[(this.state[0] - 1)][attack][1];
        k = i + GameData.skillData[(this.state[0] - 1)][attack][2];
        m = j + GameData.skillData[(this.state[0] - 1)][attack][3];
        break;
      case 2:
        i = this.state[1] + GameData.skillData[(this.state[0] - 1)][attack][0];
        j = this.state[2] - GameData.skillData[(this.state[0] - 1)][attack][1];
        k = i + GameData.skillData[(this.state[0] - 1)][attack][2];
        m = j - GameData.skillData[(this.state[0] - 1)][attack][3];
        break;
      case 3:
        i = this.state[1] - GameData.skillData[(this.state[0] - 1)][attack][0];
        j = this.state[2] + GameData.skillData[(this.state[0] - 1)][attack][1];
        k = i - GameData.skillData[(this.state[0] - 1)][attack][2];
        m = j + GameData.skillData[(this.state[0] - 1)][attack][3];
      }
      int n = 0;
      while (n < GameCanvas.vMonster.size())
      {
        Monster localMonster = (Monster)GameCanvas.vMonster.elementAt(n);
        // Only monsters whose action is 0, 1, 4 or 5 can be hit.
        switch (localMonster.state[5])
        {
        case 0:
        case 1:
        case 4:
        case 5:
          if (GameData.isInRect(localMonster.state[1], localMonster.state[2], i, j, k, m))
          {
            // Each listed stat loses the skill's value plus attributes 8 and 16, so both bonuses
            // apply once per listed stat.
            for (int i1 = 0; i1 < GameData.skillTable[0][2].length; i1++)
              localMonster.stats[GameData.skillTable[0][3][i1]] -= GameData.skillData[(this.state[0] - 1)][attack][GameData.skillTable[0][2][i1]] + this.attributes[8] + this.attributes[16];
            // A monster is killed when stats[5] falls to 0 or below, and the value is clamped to
            // 0.
            if (localMonster.stats[5] <= 0)
            {
              localMonster.stats[5] = 0;
              // Killing a type 2 monster while stageCleared is set advances the stage. At stage 5
              // it jumps to 10 and sets tribesDefeated; otherwise it increments and resets the
              // stage flags.
              if ((GameScreen.stageCleared) && (localMonster.state[0] == 2))
              {
                if (GameScreen.maxStage == 5)
                {
                  GameCanvas.tribesDefeated = true;
                  GameScreen.maxStage = 10;
                }
                else
                {
                  GameScreen.stageCleared = false;
                  GameScreen.bonusFlag = true;
                  GameScreen.dialogDone = false;
                  GameScreen.maxStage = (byte)(GameScreen.maxStage + 1);
                }
              }
              localMonster.setMode(3);
              // Adds the kill's experience. A level is gained only below level 9 and when
              // experience exceeds levelThresholds[level-1], so there is at most one level per
              // kill.
              this.attributes[11] += localMonster.stats[14];
              if ((this.attributes[1] < 9) && (this.attributes[11] > GameData.levelThresholds[(this.attributes[1] - 1)]))
              {
                this.attributes[1] += 1;
                GameCanvas.levelUp = true;
                this.attributes[6] += GameData.levelGains[0];
                this.attributes[7] += GameData.levelGains[1];
                this.attributes[8] += GameData.levelGains[2];
                this.attributes[9] += GameData.levelGains[3];
                this.attributes[16] += GameData.levelGains[4];
                this.attributes[17] += GameData.levelGains[5];
                this.attributes[18] += GameData.levelGains[6];
                // A level-up refills current values 4 and 5 to the new caps in 6 and 7.
                this.attributes[4] = this.attributes[6];
                this.attributes[5] = this.attributes[7];
              }
              // The item drop goes into Reward's static fields so paintReward can show it; the
              // money comes from the monster's stats[13].
              Reward.rewardIndex = Math.abs(this.random.nextInt()) % 20;
              Reward.rewardCount = Math.abs(this.random.nextInt()) % 5 + 1;
              GameData.itemStats[Reward.rewardIndex][5] += Reward.rewardCount;
              Reward.rewardMoney = localMonster.stats[13];
              this.attributes[10] += Reward.rewardMoney;
            }
            else
            {
              // A surviving monster is switched to mode 2.
              localMonster.setMode(2);
            }
          }
          break;
        }
        n++;
      }
    }
    else
    {
      // If the costs are not met, the action 8 just set is replaced with action 1.
      setAction(1);
    }
  }

  /**
   * Works in two passes. It first checks every cost against its attribute, then deducts the costs
   * only if all pass, so a failed check spends nothing.
   */
  private boolean consumeCost(int attack)
  {
    boolean bool = true;
    for (int i = 0; i < GameData.skillTable[0][0].length; i++)
    {
      if (this.attributes[GameData.skillTable[0][1][i]] >= GameData.skillData[(this.state[0] - 1)][attack][GameData.skillTable[0][0][i]])
        continue;
      bool = false;
      break;
    }
    if (bool)
      for (int i = 0; i < GameData.skillTable[0][0].length; i++)
        this.attributes[GameData.skillTable[0][1][i]] -= GameData.skillData[(this.state[0] - 1)][attack][GameData.skillTable[0][0][i]];
    return bool;
  }

  /**
   * Adds each mapped item stat to its attribute, clamping attributes 4 and 5 to 6 and 7 after each
   * raise. A held count of 0 switches to action 1 instead.
   */
  private void useItem(int item)
  {
    if (GameData.itemStats[item][5] != 0)
    {
      for (int i = 0; i < GameData.skillTable[1][0].length; i++)
      {
        this.attributes[GameData.skillTable[1][1][i]] += GameData.itemStats[item][GameData.skillTable[1][0][i]];
        if ((GameData.skillTable[1][1][i] == 4) && (this.attributes[4] > this.attributes[6]))
          this.attributes[4] = this.attributes[6];
        else if ((GameData.skillTable[1][1][i] == 5) && (this.attributes[5] > this.attributes[7]))
          this.attributes[5] = this.attributes[7];
      }
      // Column 5 of the item row is the held count; one is used up.
      GameData.itemStats[item][5] -= 1;
    }
    else
    {
      setAction(1);
    }
  }

  private void addCurrentHp(int amount)
  {
    // Adds only while the sum stays below the cap: at 98 of 100 a +1 gives 99, but at 99 the sum
    // 100 is not below 100, so the value stays 99.
    if (this.attributes[4] + amount < this.attributes[6])
      this.attributes[4] += amount;
  }

  private void addCurrentMp(int amount)
  {
    if (this.attributes[5] + amount < this.attributes[7])
      this.attributes[5] += amount;
  }
}
