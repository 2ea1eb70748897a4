/*
 * A map monster driven by a mode number in state[5]: update runs one step of that mode and draw
 * shows its animation and a health bar. In modes 0 and 1 it switches to chasing or fleeing once
 * the hero enters a box around it; chasing ones attack at random when the hero is in reach, and
 * hurt and dying ones count ticks before moving on. Each step changes the target in state[3] and
 * state[4], falls back to the current spot when blocked, commits it to state[1] and state[2], and
 * moves the monster's collision mark with it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Monster
implements GameFont
{
    /**
     * [0] type, 1-based into GameData tables; [1], [2] position; [3], [4] next position; [5] mode;
     * [6] facing 0 to 3; [7] the value drawAnimation returns.
     */
    public int state[];
    /**
     * [0] marker, also written as the collision value; [3], [4] step sizes; [5] over [7] is the
     * health bar's fill; [9], [10] half-sizes of the sensing box.
     */
    public int stats[];
    /**
     * Ticks since the last setMode or setDirection, counted only by the modes that increment it.
     */
    private int timer;
    public static Random random = new Random();
    private int attackIndex = 0;

    /**
     * Copies element by element, so later changes to the caller's array don't reach the monster.
     */
    public final void setStats(int values[])
    {
        stats = new int[values.length];
        for(int j = 0; j < values.length; j++)
            stats[j] = values[j];

    }

    public final void setState(int values[])
    {
        state = new int[values.length];
        for(int j = 0; j < values.length; j++)
            state[j] = values[j];

    }

    /**
     * Modes without a case, such as 6 after dying, do nothing.
     */
    public final void update()
    {
        switch(state[5])
        {
        case 8:
            updateAttack();
            return;

        case 1:
            updateWander();
            return;

        case 0:
            updateAlert();
            return;

        case 5:
            updateFlee();
            return;

        case 4:
            updateChase();
            return;

        case 2:
            updateHurt();
            return;

        case 3:
            updateDying();
            return;
        }
    }

    /**
     * In modes 2 and 3 the body is drawn only when timer is a multiple of 3, so it blinks. The
     * return of drawAnimation goes back into state[7], which updateAttack reads.
     */
    public final void draw(Graphics g, int i, int j)
    {
        final int animIndex=GameData.animFrame(state[0], state[5], state[6], state[5] != 8 ? 0 : attackIndex);

        if(state[5] == 2 ? timer % 3 == 0 : state[5] != 3 || timer % 3 == 0)
            state[7] = GameData.drawAnimation(g, state[0] - 1, animIndex, i, j, state[7]);
	drawHealthBar(g, i, j, 0xff0000);
    }

    /**
     * Mode 1: once the hero is inside the sensing box, goes to mode 5 when stats[5] is 20 or less,
     * otherwise mode 4.
     */
    private void updateWander()
    {
        if(isPlayerNear())
            setMode(stats[5] <= 20 ? 5 : 4);
    }

    private void updateAlert()
    {
        timer++;
        if(isPlayerNear())
            setMode(stats[5] <= 20 ? 5 : 4);
    }

    /**
     * setMode(8) sets state[7] to 0, so unless a draw advances it before the next update, the
     * attack ends on that update.
     */
    private void updateAttack()
    {
        if(state[7] == 0)
            setMode(1);
    }

    /**
     * After 5 ticks: below 20 it flees; otherwise it has a 20 in 100 chance to attack if the hero
     * is in reach, or returns to mode 1. Damage is dealt as the attack starts.
     */
    private void updateHurt()
    {
        timer++;
        if(timer > 4)
            if(stats[5] < 20)
                setMode(5);
            else
            if(isPlayerInReach() && Math.abs(random.nextInt()) % 100 < 20)
            {
                setMode(8);
                damagePlayer(attackIndex);
                return;
            } else
            {
                setMode(1);
                return;
            }
    }

    /**
     * After 9 ticks, clears its collision cell, enters mode 6, which update ignores, and sets
     * GameCanvas.sceneState to 2.
     */
    private void updateDying()
    {
        timer++;
        if(timer > 8)
        {
            GameData.setCollision(state[1], state[2], (byte)0);
            setMode(6);
            GameCanvas.sceneState=2;
        }
    }

    private void updateChase()
    {
        timer++;
        if(isPlayerNear())
            moveToward();
        else
            setMode(1);
    }

    private void updateFlee()
    {
        timer++;
        if(isPlayerNear())
            moveAway();
        else
            setMode(1);
    }

    /**
     * i picks the attack row in skillData; the hero's reaction is setAction(2) while its attribute
     * 4 is 0 or more, else 3.
     */
    private void damagePlayer(int i)
    {
        int hpIndex = GameData.statIndex[0][1][0];
        // Damage = attack - attributes[9] - attributes[17]/3, so 30, 10 and 12 take 16 off. A
        // negative result takes 1 off instead.
        GameCanvas.hero.attributes[hpIndex] = GameData.skillData[state[0] - 1][i][GameData.statIndex[0][0][0]] - (short)GameCanvas.hero.attributes[9] - (short)GameCanvas.hero.attributes[17] / 3 >= 0 ? GameCanvas.hero.attributes[GameData.statIndex[0][1][0]] - (GameData.skillData[state[0] - 1][i][GameData.statIndex[0][0][0]] - (short)GameCanvas.hero.attributes[9] - (short)GameCanvas.hero.attributes[17] / 3) : GameCanvas.hero.attributes[hpIndex] - 1;
        GameCanvas.hero.setAction(GameCanvas.hero.attributes[4] >= 0 ? 2 : 3);
    }

    /**
     * Steps by stats[3] only while x stays above 0: at 5 with step 4 it moves to 1, at 4 it stays.
     * moveRight stops a step short of pixelWidth, and moveUp and moveDown do the same for y with
     * stats[4].
     */
    private void moveLeft()
    {
        if(state[3] > stats[3])
        {
            state[3] = state[3] - stats[3];
        }
    }

    private void moveRight()
    {
        if(state[3] < GameMap.pixelWidth - stats[3])
        {
            state[3] = state[3] + stats[3];
        }
    }

    private void moveUp()
    {
        if(state[4] > stats[4])
        {
            state[4] = state[4] - stats[4];
        }
    }

    private void moveDown()
    {
        if(state[4] < GameMap.pixelHeight - stats[4])
        {
            state[4] = state[4] + stats[4];
        }
    }

    /**
     * Resets timer and the animation value, so every mode starts from tick 0.
     */
    public final void setMode(int i)
    {
        timer = 0;
        state[5] = i;
        state[7] = 0;
    }

    /**
     * Also resets timer, so each chase or flee step leaves it at 0.
     */
    private void setDirection(int i)
    {
        timer = 0;
        state[6] = i;
    }

    /**
     * 0 left and up, 1 right and down, 2 right and up, 3 down and then the moveLeft after the
     * switch; any other value does not move.
     */
    private void moveDiagonal(int i)
    {
        switch(i)
        {
        default:
            return;

        case 0:
            moveLeft();
            moveUp();
            return;

        case 1:
            moveRight();
            moveDown();
            return;

        case 2:
            moveUp();
            moveRight();
            return;

        case 3:
            moveDown();
            break;
        }
        moveLeft();
    }

    private void moveCardinal(int i)
    {
        switch(i)
        {
        default:
            return;

        case 0:
            moveLeft();
            return;

        case 1:
            moveRight();
            return;

        case 2:
            moveUp();
            return;

        case 3:
            moveDown();
            break;
        }
    }

    /**
     * Picks the diagonal that grows the distance; with x and y both at least the hero's it takes
     * facing 1, which raises both. The mark is cleared before the step and rewritten after, so it
     * follows the monster.
     */
    private void moveAway()
    {
        GameData.setCollision(state[1], state[2], (byte)0);
        setDirection((state[1] >= GameCanvas.hero.state[1]) && (state[2] >= GameCanvas.hero.state[2]) ? 1 : (state[1] < GameCanvas.hero.state[1]) && (state[2] < GameCanvas.hero.state[2]) ? 0 : (state[1] <= GameCanvas.hero.state[1]) && (state[2] >= GameCanvas.hero.state[2]) ? 3 : 2);
        moveDiagonal(state[6]);
        if(GameData.isBlocked(state[3], state[4]))
            setTarget(state[1], state[2]);
        setPosition(state[3], state[4]);
        GameData.setCollision(state[1], state[2], (byte)stats[0]);
    }

    /**
     * Faces the hero. Out of reach it steps diagonally when the x plus y distance exceeds 50 (30
     * and 25 make 55) and along one axis otherwise; in reach it stays and attacks with a 10 in 100
     * chance per update.
     */
    private void moveToward()
    {
        GameData.setCollision(state[1], state[2], (byte)0);
        setDirection((state[1] >= GameCanvas.hero.state[1]) && (state[2] >= GameCanvas.hero.state[2]) ? 0 : (state[1] < GameCanvas.hero.state[1]) && (state[2] < GameCanvas.hero.state[2]) ? 1 : (state[1] <= GameCanvas.hero.state[1]) && (state[2] >= GameCanvas.hero.state[2]) ? 2 : 3);
        if(!isPlayerInReach()) {
            if ((Math.abs(state[1] - GameCanvas.hero.state[1]) + Math.abs(state[2] - GameCanvas.hero.state[2])) > 50) moveDiagonal(state[6]);
            else moveCardinal(state[6]);
        }
        else
        if(Math.abs(random.nextInt()) % 100 < 10)
        {
            setMode(8);
            damagePlayer(attackIndex);
        }
        if(GameData.isBlocked(state[3], state[4]))
            setTarget(state[1], state[2]);
        setPosition(state[3], state[4]);
        GameData.setCollision(state[1], state[2], (byte)stats[0]);
    }

    private void setPosition(int i, int j)
    {
        state[1] = i;
        state[2] = j;
    }

    private void setTarget(int i, int j)
    {
        state[3] = i;
        state[4] = j;
    }

    /**
     * A 20 by 2 bar centred on i, 59 pixels above j; 7 of 30 fills 140 / 30 = 4 with a remainder,
     * so 5 pixels. The outline sits one pixel outside the full bar.
     */
    private void drawHealthBar(Graphics graphics,int i,int j,int color)
    {
	final int w=20;
	final int h=2;
	int  x =i-w/2;
	int  y =j-5-54;
	graphics.setColor(color);
	// a partly filled last pixel is rounded up
	if(this.stats[5]*w%this.stats[7]>0 )
	graphics.fillRect(x, y, w * this.stats[5]/this.stats[7] + 1, h);
	else graphics.fillRect(x, y, w * this.stats[5]/this.stats[7] , h);
	graphics.setColor(0x0);
	graphics.drawRect(x-1, y-1, w + 1, h + 1);
    }

    /**
     * Box from the position minus (stats[9], stats[10]) to the position plus them, tested against
     * the hero's position.
     */
    private boolean isPlayerNear()
    {
        int i = state[1] - stats[9];
        int j = state[2] - stats[10];
        int k = state[1] + stats[9];
        int l = state[2] + stats[10];
        return GameData.isInRect(GameCanvas.hero.state[1], GameCanvas.hero.state[2], i, j, k, l);
    }

    /**
     * Uses the current attackIndex's row; a facing outside 0 to 3 leaves the box at 0, 0, 0, 0.
     */
    private boolean isPlayerInReach()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        switch(state[6])
        {
        case 1:
            // The box is {dx, dy, w, h} from skillData, mirrored per facing in the same
            // directions moveDiagonal uses.
            i = state[1] + GameData.skillData[state[0] - 1][attackIndex][0];
            j = state[2] + GameData.skillData[state[0] - 1][attackIndex][1];
            k = i + GameData.skillData[state[0] - 1][attackIndex][2];
            l = j + GameData.skillData[state[0] - 1][attackIndex][3];
            break;

        case 0:
            i = state[1] - GameData.skillData[state[0] - 1][attackIndex][0];
            j = state[2] - GameData.skillData[state[0] - 1][attackIndex][1];
            k = i - GameData.skillData[state[0] - 1][attackIndex][2];
            l = j - GameData.skillData[state[0] - 1][attackIndex][3];
            break;

        case 2:
            i = state[1] + GameData.skillData[state[0] - 1][attackIndex][0];
            j = state[2] - GameData.skillData[state[0] - 1][attackIndex][1];
            k = i + GameData.skillData[state[0] - 1][attackIndex][2];
            l = j - GameData.skillData[state[0] - 1][attackIndex][3];
            break;

        case 3:
            i = state[1] - GameData.skillData[state[0] - 1][attackIndex][0];
            j = state[2] + GameData.skillData[state[0] - 1][attackIndex][1];
            k = i - GameData.skillData[state[0] - 1][attackIndex][2];
            l = j + GameData.skillData[state[0] - 1][attackIndex][3];
            break;
        }
        return GameData.isInRect(GameCanvas.hero.state[1], GameCanvas.hero.state[2], i, j, k, l);
    }

}
