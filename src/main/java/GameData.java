import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏数据表与公用方法。
 *
 * Items and equipment are addressed by row, and each text starts with the row as two digits,
 * which GameScreen parses back as the id. Column 5 of both stat tables is the held count.
 */
public final class GameData {
    // ===== 物品：体, 法, 灵, 魂, 技, 持有数 =====
    public static short[][] itemStats = {
            {100, 0, 5, 5, 5, 0}, {0, 50, 5, 5, 5, 0}, {300, 0, 10, 10, 10, 0}, {500, 0, 15, 15, 15, 0},
            {200, 0, 5, 5, 5, 0}, {0, 100, 5, 5, 5, 0}, {0, 200, 10, 10, 10, 0}, {200, 200, 15, 15, 15, 0},
            {400, 100, 20, 20, 20, 0}, {100, 400, 20, 20, 20, 0}, {0, 0, 20, 5, 5, 0}, {0, 0, 5, 20, 5, 0},
            {0, 0, 30, 30, 10, 0}, {0, 0, 10, 30, 30, 0}, {0, 0, 30, 10, 30, 0}, {0, 0, 5, 5, 20, 0},
            {0, 0, 20, 20, 5, 0}, {0, 0, 30, 10, 30, 0}, {0, 0, 10, 30, 30, 0}, {0, 0, 30, 30, 10, 0},
            {600, 300, 40, 40, 40, 0}, {300, 600, 40, 40, 40, 0}, {0, 0, 60, 60, 60, 0}, {0, 0, 60, 60, 60, 0},
            {800, 800, 80, 80, 80, 0}, {0, 0, 100, 100, 100, 0}, {1000, 1000, 150, 150, 150, 0}
    };
    public static final String[][] itemTexts = {
            {"00草药", "恢复体力100"}, {"01灵芝", "恢复法力50"}, {"02大还丹", "恢复体力300"},
            {"03续命丹", "恢复体力500"}, {"04人参", "恢复体力200"}, {"05雪莲", "恢复法力100"},
            {"06回灵丹", "恢复法力200"}, {"07聚气丹", "恢复体力和法力各200"}, {"08金疮药", "恢复体力400,法力100"},
            {"09凝神丹", "恢复体力100,法力400"}, {"10兽骨", "喂养灵兽的材料"}, {"11蛇胆", "喂养灵兽的材料"},
            {"12龟甲", "喂养灵兽的材料"}, {"13鹿茸", "喂养灵兽的材料"}, {"14熊掌", "喂养灵兽的材料"},
            {"15鱼鳞", "喂养灵兽的材料"}, {"16鸟羽", "喂养灵兽的材料"}, {"17虎骨", "喂养灵兽的材料"},
            {"18豹胆", "喂养灵兽的材料"}, {"19蛟角", "喂养灵兽的材料"}, {"20九转丹", "恢复体力600,法力300"},
            {"21玄灵丹", "恢复体力300,法力600"}, {"22兽灵丹", "灵兽的上等食物"}, {"23天元丹", "灵兽的上等食物"},
            {"24金丹", "恢复体力和法力各800"}, {"25灵元丹", "灵兽的极品食物"}, {"26水灵丹", "恢复体力和法力各1000"}
    };

    // ===== 装备：种类(0头盔 1盔甲 2武器 3鞋子), 价格, 所需等级, 提升的主角属性, 加成, 持有数 =====
    public static short[][] equipStats = {
            {2, 50, 1, 8, 5, 0}, {2, 100, 1, 8, 10, 0}, {2, 200, 2, 8, 15, 0}, {2, 300, 3, 8, 20, 0},
            {2, 500, 4, 8, 30, 0}, {2, 700, 5, 8, 40, 0}, {2, 900, 6, 8, 50, 0}, {2, 1200, 7, 8, 60, 0},
            {2, 1500, 8, 8, 70, 0}, {2, 2000, 9, 8, 85, 0}, {2, 3000, 9, 8, 100, 0},
            {0, 50, 1, 9, 3, 0}, {0, 150, 2, 9, 6, 0}, {0, 300, 4, 9, 10, 0}, {0, 600, 6, 9, 15, 0},
            {0, 1000, 8, 9, 20, 0},
            {1, 50, 1, 6, 50, 0}, {1, 100, 2, 6, 80, 0}, {1, 200, 3, 6, 120, 0}, {1, 400, 4, 6, 160, 0},
            {1, 600, 5, 6, 200, 0}, {1, 900, 6, 6, 250, 0}, {1, 1300, 7, 6, 300, 0}, {1, 1800, 8, 6, 400, 0},
            {3, 50, 1, 17, 3, 0}, {3, 150, 2, 17, 6, 0}, {3, 300, 4, 17, 9, 0}, {3, 500, 5, 17, 12, 0},
            {3, 800, 7, 17, 15, 0}, {3, 1200, 9, 17, 20, 0}
    };
    public static final String[][] equipTexts = {
            {"00木棍", "普通的木棍"}, {"01石斧", "磨制的石斧"}, {"02铜刀", "青铜铸的短刀"}, {"03铜剑", "青铜铸的长剑"},
            {"04铁剑", "锋利的铁剑"}, {"05长矛", "及远的长矛"}, {"06青铜戟", "沉重的铜戟"}, {"07玄铁剑", "玄铁铸的宝剑"},
            {"08开山斧", "可以开山的巨斧"}, {"09龙泉剑", "传说中的名剑"}, {"10定水神兵", "制服洪水的神兵"},
            {"11皮帽", "兽皮缝的帽子"}, {"12铜盔", "青铜头盔"}, {"13铁盔", "铁制头盔"}, {"14金盔", "金制头盔"},
            {"15龙盔", "龙骨制的头盔"},
            {"16布衣", "粗布衣服"}, {"17皮甲", "兽皮甲"}, {"18藤甲", "藤条编的甲"}, {"19铜甲", "青铜甲"},
            {"20铁甲", "铁片甲"}, {"21鳞甲", "鱼鳞甲"}, {"22金甲", "金片甲"}, {"23龙鳞甲", "龙鳞编的甲"},
            {"24草鞋", "草编的鞋"}, {"25布鞋", "粗布鞋"}, {"26皮靴", "兽皮靴"}, {"27铜靴", "青铜靴"},
            {"28飞云靴", "轻如飞云"}, {"29神行靴", "日行千里"}
    };

    // ===== 主角 =====
    /**
     * [1] level, [2]/[3] x/y step, [4]/[5] 体/法, [6]/[7] their maxima, [8] attack, [9] defence,
     * [10] gold, [11] experience, [12]-[15] equipped row per kind 0-3 (-1 empty), [16] attack
     * bonus, [17] agility, [18] 悟性.
     */
    public static final int[] heroAttributes = {0, 1, 6, 3, 400, 200, 400, 200, 20, 5, 100, 0, -1, -1, -1, -1, 0, 3, 20};
    public static final String[] attributeNames = {"身份", "等级", "横步", "纵步", "体", "法", "体上限", "法上限", "攻击",
            "防御", "金钱", "经验", "头盔", "盔甲", "武器", "鞋子", "攻击加成", "敏捷", "悟性"};
    public static final String[] levelTitles = {"平民", "勇士", "族长", "将军", "诸侯", "治水官", "司空", "圣贤", "君王"};
    /** Experience past which level L+1 comes, read at L-1. */
    public static final int[] levelThresholds = {100, 250, 450, 700, 1000, 1400, 1900, 2500};
    /** Level-up gains to attributes 6, 7, 8, 9, 16, 17 and 18. */
    public static final int[] levelGains = {50, 30, 5, 2, 2, 2, 10};
    /** Attack ids for keys 5, 7 and 9, then the item rows used by keys 1 and 3. */
    public static byte[] hotkeys = {0, 1, 2, 0, 1};

    // ===== 攻击：[单位][招式] = dx, dy, 宽, 高, 伤害, 耗法 =====
    public static final short[][][] skillData = {
            {{0, 0, 30, 16, 10, 0}, {0, 0, 45, 24, 40, 20}, {0, 0, 60, 32, 80, 40}},
            {{0, 0, 30, 16, 70, 0}},
            {{0, 0, 30, 16, 40, 0}},
            {{0, 0, 30, 16, 50, 0}}
    };
    /** [0]: cost columns, hero attributes paying them, damage columns, monster stats lowered. [1]: item columns, hero attributes raised. */
    public static final byte[][][] skillTable = {{{5}, {5}, {4}, {5}}, {{0, 1}, {4, 5}}};
    /** Monster attacks: the damage column and the hero attribute it lowers. */
    public static final byte[][][] statIndex = {{{4}, {4}}};

    // ===== 怪物：类型 2-4，第 0 行是首领 =====
    public static short[][] monsterStats = {
            {0, 0, 0, 4, 2, 800, 0, 800, 0, 80, 50, 70, 0, 200, 400},
            {0, 0, 0, 4, 2, 100, 0, 100, 0, 60, 40, 40, 0, 20, 40},
            {0, 0, 0, 4, 2, 160, 0, 160, 0, 60, 40, 50, 0, 30, 60}
    };
    /** Growth per stage of the boss's 体, max 体, attack and experience. */
    public static final int[] stageGrowth = {100, 100, 10, 100};

    // ===== 地图与脚本 =====
    public static final int[] scriptCounts = {1, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    public static final byte[] mapHasTarget = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // ===== 图片：res/mapdata.spg 中的图片及切片 =====
    public static final int[] mapOffset = {0, 110, 247, 446};
    public static final byte[] sheetIds = {0, 1, 2};
    /** {sheet id, x, y, w, h[, transform]}: ground 0-1, buildings 2-3, then four facings per unit and the chest. */
    public static final short[][] imageClips = {
            {0, 0, 0, 30, 16}, {0, 30, 0, 30, 16}, {1, 0, 0, 20, 30}, {1, 20, 0, 40, 40},
            {2, 16, 0, 16, 24}, {2, 0, 0, 16, 24}, {2, 16, 0, 16, 24, 4}, {2, 0, 0, 16, 24, 4},
            {2, 52, 0, 20, 24}, {2, 32, 0, 20, 24}, {2, 52, 0, 20, 24, 4}, {2, 32, 0, 20, 24, 4},
            {2, 88, 0, 16, 20}, {2, 72, 0, 16, 20}, {2, 88, 0, 16, 20, 4}, {2, 72, 0, 16, 20, 4},
            {2, 120, 0, 16, 20}, {2, 104, 0, 16, 20}, {2, 120, 0, 16, 20, 4}, {2, 104, 0, 16, 20, 4},
            {2, 136, 0, 14, 10}, {2, 150, 0, 14, 10}
    };
    public static final short[] groundTiles = {0, 0, 1, 0};
    /** Building 1 the farmer, 2 the ding: {clip, dx, dy} per frame. */
    public static final short[][][] buildingFrames = {{{2, 0, -15}}, {{3, 0, -20}}};

    // ===== 单位动画：[动作][帧] = 切片(相对单位首个切片), dx, dy =====
    private static final short[][][] HERO_FRAMES = {
            {{0, 0, -12}, {0, 0, -13}}, {{0, 0, -12}}, {{0, -2, -12}, {0, 2, -12}, {0, 0, -12}},
            {{0, 0, -12}, {0, 0, -9}, {0, 0, -6}, {0, 0, -3}}, null, {{0, 0, -12}},
            {{0, 0, -12}, {0, 0, -14}, {0, 0, -12}}, null,
            {{0, 0, -12}, {0, 3, -12}, {0, 0, -12}}, {{0, 0, -12}, {0, 3, -14}, {0, 0, -12}},
            {{0, 0, -12}, {0, 3, -16}, {0, 0, -12}}
    };
    private static final short[][][] MONSTER_FRAMES = {
            {{0, 0, -10}}, {{0, 0, -10}}, {{0, -2, -10}, {0, 2, -10}}, {{0, 0, -8}, {0, 0, -4}},
            {{0, 0, -10}, {0, 0, -11}}, {{0, 0, -10}, {0, 0, -11}}, null, null,
            {{0, 0, -10}, {0, 3, -10}, {0, 0, -10}}
    };
    /** Units: 0 hero, 1-3 monster types 2-4, 4 chest (slot 0 closed, 1 open). */
    public static final short[][][][] unitFrames = {HERO_FRAMES, MONSTER_FRAMES, MONSTER_FRAMES, MONSTER_FRAMES,
            {{{0, 0, -5}}, {{1, 0, -5}}}};
    /** First clip of each unit; a facing adds 0-3 to it. */
    public static final short[] unitClips = {4, 8, 12, 16, 20};

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Index of the cell holding pixel (x, y), row * mapCols + col, or -1 off the grid. Cell (row r,
     * col c) has its point at x = (r + c) * 15, y = 8 * (mapRows - (c - r) - 1).
     */
    private static int cellAt(int x, int y) {
        int sum = x / (GameMap.tileWidth / 2);
        int diff = GameMap.mapRows - 1 - y / 8;
        if (sum + diff < 0 || sum - diff < 0)
            return -1;
        int col = (sum + diff) / 2;
        int row = (sum - diff) / 2;
        return row < GameMap.mapRows && col < GameMap.mapCols ? row * GameMap.mapCols + col : -1;
    }

    public static void setCollision(int x, int y, byte code) {
        int cell = cellAt(x, y);
        if (cell >= 0)
            GameMap.buildings[cell / GameMap.mapCols][cell % GameMap.mapCols] = code;
    }

    public static boolean isBlocked(int x, int y) {
        int cell = cellAt(x, y);
        return cell < 0 || GameMap.buildings[cell / GameMap.mapCols][cell % GameMap.mapCols] != 0;
    }

    /** Whether (px, py) lies in the box of the two corners, given in either order. */
    public static boolean isInRect(int px, int py, int x1, int y1, int x2, int y2) {
        return px >= Math.min(x1, x2) && px <= Math.max(x1, x2) && py >= Math.min(y1, y2) && py <= Math.max(y1, y2);
    }

    /**
     * Animation of unit type-1 for an action and a facing. Hero attacks (action 8) take one slot
     * per attack id; every slot has four facings.
     */
    public static int animFrame(int type, int action, int facing, int variant) {
        return (action + variant) * 4 + facing;
    }

    /** Draws a frame of the animation centred at (x + dx, y + dy); returns the next frame, 0 after the last. */
    public static int drawAnimation(Graphics g, int unit, int anim, int x, int y, int frame) {
        short[][] frames = unitFrames[unit][anim / 4];
        frame %= frames.length;
        int clip = unitClips[unit] + frames[frame][0] + anim % 4;
        g.drawImage(GameCanvas.clipImages[clip], x + frames[frame][1] - imageClips[clip][3] / 2, y + frames[frame][2] - imageClips[clip][4] / 2, 0);
        return (frame + 1) % frames.length;
    }
}
