/*
 * Implements a map pickup and the shared reward message. update runs each tick on state[5]. Action
 * 0 tests whether the hero stands in the pickup's box adjusted by 16 and 30 pixels. Action 1
 * grants a random item count and money once, then sets GameCanvas.sceneState to 2. The static
 * reward fields are also written by Hero on a kill and are read by paintReward.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Reward
  implements GameFont
{
  public int[] state;
  public int[] attributes;
  public static Random random = new Random();
  /**
   * Set on one tick and acted on the next, because refreshVisible switches actions before
   * recomputing it.
   */
  public boolean visible = false;
  /**
   * Makes grantReward pay only once, even though update keeps calling it.
   */
  public boolean firstRun = true;
  public static int rewardIndex;
  public static int rewardCount;
  public static int rewardMoney;

  public final void setState(int[] values)
  {
    this.state = new int[values.length];
    for (int i = 0; i < values.length; i++)
      this.state[i] = values[i];
  }

  public final void setAttributes(int[] values)
  {
    this.attributes = new int[values.length];
    for (int i = 0; i < values.length; i++)
      this.attributes[i] = values[i];
  }

  public final void update()
  {
    switch (this.state[5])
    {
    case 0:
      refreshVisible();
      break;
    case 1:
      grantReward();
    }
  }

  private void refreshVisible()
  {
    if (this.visible)
      this.state[5] = 1;

    this.visible = GameData.isInRect(GameCanvas.hero.state[1], GameCanvas.hero.state[2], this.state[1] - 16, this.state[2] - 16, this.state[3] + 30, this.state[4] + 30);
  }

  private void grantReward()
  {
    if (this.firstRun)
    {
      this.firstRun = false;
      rewardIndex = Math.abs(random.nextInt()) % 20;
      rewardCount = Math.abs(random.nextInt()) % 5 + 1;
      GameData.itemStats[rewardIndex][5] += rewardCount;
      // Money is the absolute value of nextInt mod 41, plus 10.
      rewardMoney = Math.abs(random.nextInt()) % 41 + 10;
      GameCanvas.hero.attributes[10] += rewardMoney;
      GameCanvas.sceneState = 2;
    }
  }

  public static void paintReward(Graphics g)
  {
    // The border is drawn one pixel inside the 160 by 60 clip, and the fill sits inside the
    // border.
    g.setClip(8, 108, 160, 60);
    g.setColor(236, 164, 14);
    g.drawRect(8, 108, 159, 59);
    g.setColor(56, 22, 2);
    g.fillRect(9, 109, 158, 58);
    g.setColor(139, 109, 255);
    // Drops the first two characters of the item text before the name and count; the third line
    // appears only when GameCanvas.levelUp is set.
    g.drawString("\u5F97\u5230" + GameData.itemTexts[rewardIndex][0].substring(2) + rewardCount + "\u4E2A", 10, 110, 0);
    g.drawString("\u5F97\u5230" + rewardMoney + "\u94B1", 10, 130, 0);
    if (GameCanvas.levelUp)
      g.drawString("\u5347\u7EA7,\u4F60\u58F0\u671B\u63D0\u9AD8\u4E86\uFF01", 10, 150, 0);
  }

  public final void drawEntity(Graphics g, int x, int y)
  {
    int i = GameData.animFrame(this.state[0], this.state[5], this.state[6], 0);
    this.state[7] = GameData.drawAnimation(g, this.state[0] - 1, i, x, y, this.state[7]);
  }
}
