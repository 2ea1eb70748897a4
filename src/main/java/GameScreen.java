/*
 * Draws and drives the in-game menu layer of a 176x208 canvas. It has a menu with character stats,
 * a bag for using, equipping and hotkeying items, and RMS save/load. It also has a ten-option town
 * menu leading to quest dialogue, an equipment shop, fusion and spirit feeding, a rest screen and
 * travel prompts. paint and onKey both branch on the static uiState (100 or 101), then on
 * sub-state bytes such as subUiState, bagPhase, screenState, dialogState and fuseState, so a key
 * handler changes those fields and the next paint shows the result. Screen geometry comes from
 * spriteLayout and spriteFrames: drawSprites blits the image tiles, while buildFrameRects turns
 * the rectangle entries into the boxes that text, tables and overlays are placed into. Table and
 * stat text are string copies rebuilt by refreshAll from GameData and GameCanvas.hero, so
 * setState must run before the first paint.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Menu, inventory and quest progress live in static fields, so they are shared by every GameScreen
 * instance and kept while the class is loaded. The instance fields hold the images, the cursors
 * and the per-screen sub-states.
 */
public final class GameScreen implements GameFont {
    /* ======================== 系统常量与变量 ========================= */
    public static byte maxStage = 0;
    /**
     * lastStage is copied from maxStage whenever a quest dialogue ends and is what compareLevel
     * tests each travel option against. maxStage starts at 0 and is first raised to 1 by the
     * dialogue handler. Both are written to and read from the save record.
     */
    public static byte lastStage = 0;
    /**
     * Result of the last compareLevel call, read by paintAlt for travel options 4-8. 0 shows the
     * urging line with yes/no, 1 the 'no task yet' line with a back label, and 2 the 'already
     * done' line with yes/no. The initial 111 matches none of these, so only the box is drawn
     * until compareLevel runs.
     */
    public static byte cmpResult = 111;
    /**
     * It advances by one each time an unfinished quest dialogue ends, and the dialogue handler
     * only steps through lines while it equals maxStage.
     */
    public static byte dialogIndex = 0; // 当前对话节点索引
    /**
     * When true the top menu uses altMenuLabels and altCursor, which insert '回到鹫鼎' at index 4 and
     * move '回主菜单' to index 5; handleMainKey maps those indexes to return codes 2 and 3.
     */
    public static boolean useAltMenu = false;

//    ---------------------------------------------------------------------------------
    // 物品与装备的表格数据
    public static String[][] itemRows; // 动态数组数据
    // 背包显示的物品
    private static String[][] ownedItems; // 动态数组数据
    /**
     * ownedItems and ownedEquips keep only rows whose held count (column 2) is above zero, so
     * their indexes do not match GameData rows. They are rebuilt, and may shrink, on every
     * refreshAll, which is why handlers move selectedIndex up when the last row disappears.
     */
    private static String[][] ownedEquips; // 动态数组数据
    // 商店显示的装备
    private static String[][] equipRows;
    /**
     * Display copy of player attributes filled by refreshEquipNames: [0] gold, [1] level, [2]/[3]
     * max and current 体, [4]/[5] max and current 法, [6] level again for the title lookup, [7]-[12]
     * further attributes. Fusion compares [12] against a recipe's 悟性.
     */
    private static int[] statValues = {0, 1, 400, 400, 400, 400, 0, 10, 1, 0, 1, 1, 0};
    /**
     * Full texts of the four equipped items, one per equipment kind 0-3, taken from
     * GameData.equipTexts: the first two characters are a numeric id and the rest the display
     * name. An empty slot holds '装备空'. drawStats parses the prefix for the icon and prints
     * substring(2).
     */
    public static String[] equipNames = {"", "", "", ""};

//    ---------------------------------------------------------------------------------
    // 图块配置数据
    // [][0]图片索引 / [][1]图块在大图中的X位置 / [][2]图块在大图中的Y位置 / [][3]宽 / [][4]高 / [][5]变换方式
    // 首元素为 -1 的是矩形区域：[][4]宽 / [][5]高
    public short[][] spriteLayout = {{14, 64, 46, 12, 3, 1}, {14, 143, 27, 10, 34, 1}, {14, 143, 24, 10, 37, 3},
            {14, 143, 30, 10, 20, 1}, {14, 143, 30, 10, 20, 3}, {14, 143, 50, 10, 11}, {14, 143, 50, 10, 11, 2},
            {14, 64, 46, 12, 3, 3}, {2, 0, 0, 32, 7}, {-1, 13, 123, 1, 53, 129}, {14, 38, 25, 5, 5, 1},
            {14, 117, 41, 10, 20, 4}, {14, 97, 32, 10, 14}, {14, 126, 31, 11, 5}, {14, 64, 31, 10, 7},
            {14, 24, 36, 26, 15}, {14, 64, 39, 12, 3}, {14, 77, 47, 24, 2}, {14, 117, 41, 10, 20},
            {14, 126, 31, 11, 5, 3}, {14, 44, 25, 19, 5, 1}, {14, 44, 25, 19, 5}, {14, 126, 31, 11, 5, 1},
            {14, 1, 37, 10, 12, 4}, {14, 38, 25, 5, 5, 4}, {14, 38, 25, 5, 5}, {14, 1, 37, 10, 12},
            {14, 117, 30, 8, 10, 4}, {14, 117, 30, 8, 10}, {14, 12, 37, 11, 13, 4}, {14, 12, 37, 11, 13},
            {14, 64, 43, 12, 2}, {14, 64, 46, 12, 3}, {14, 114, 36, 2, 25}, {14, 75, 37, 20, 1}, {14, 44, 25, 19, 5, 3},
            {14, 138, 19, 4, 17}, {14, 77, 39, 9, 7, 4}, {14, 77, 39, 9, 7}, {14, 75, 34, 15, 2}, {14, 77, 39, 9, 7, 1},
            {14, 77, 39, 9, 7, 2}, {14, 15, 13, 22, 10}, {14, 75, 37, 20, 1, 1}, {14, 0, 0, 14, 25},
            {14, 15, 24, 19, 12}, {14, 15, 0, 22, 11}, {14, 138, 19, 4, 17, 4}, {14, 99, 0, 13, 11},
            {14, 54, 13, 14, 11}, {14, 109, 13, 13, 12}, {14, 123, 13, 14, 12}, {14, 84, 0, 14, 10},
            {14, 113, 0, 39, 12}, {14, 54, 0, 16, 12}, {14, 38, 0, 15, 12}, {14, 81, 17, 12, 12}, {14, 94, 17, 14, 12},
            {14, 38, 13, 14, 11}, {-1, 13, 117, 41, 34, 10, 4}, {-1, 13, 117, 41, 13, 13, 4},
            {-1, 13, 117, 41, 45, 13, 4}, {-1, 13, 117, 41, 16, 16, 4}, {-1, 13, 117, 41, 59, 18, 4},
            {-1, 13, 117, 21, 31, 38, 4}, {-1, 13, 54, 0, 36, 12}, {-1, 13, 7, 0, 160, 146}, {-1, 13, 7, 0, 160, 16},
            {14, 64, 31, 10, 7, 4}, {14, 128, 41, 14, 20}, {14, 51, 32, 12, 18, 4}, {14, 51, 32, 12, 18},
            {14, 1, 32, 4, 4}, {14, 128, 41, 14, 20, 4}, {14, 71, 4, 13, 11, 4}, {14, 71, 4, 13, 11},
            {14, 87, 39, 9, 7, 4}, {14, 87, 39, 9, 7}, {14, 143, 19, 10, 42, 3}, {14, 143, 19, 10, 42, 4},
            {14, 143, 19, 10, 42}, {2, 1, -1, 31, 9}, {-1, 13, 0, 149, 162, 36}, {-1, 13, 41, 12, 132, 13},
            {-1, 13, 90, 12, 47, 157}, {-1, 13, 37, 64, 24, 24}, {-1, 13, 41, 12, 132, 30}, {-1, 13, 4, 0, 37, 10},
            {14, 24, 36, 26, 14}, {-1, 13, 0, 0, 54, 85}, {-1, 13, 0, 0, 168, 140}};

    /*  ----------------动画帧配置数据：每三个数为 图块编号, X, Y -------------------*/
    public short[][][][] spriteFrames = {{{{0, 91, -94, 1, 59, 50, 2, 35, -86, 3, 39, 43, 4, 70, -94, 5, 35, 37, 6, 83, -99, 7,
            36, -3, 7, 36, -99, 7, 36, -15, 7, 36, -27, 7, 36, -39, 7, 36, -51, 7, 36, -63, 7, 36, -75, 7, 36, -87, 7,
            36, 9, 7, 36, 21, 8, 59, 36, 9, 59, -31, 0, 91, 23, 0, 91, 11, 0, 91, -1, 0, 91, -13, 0, 91, -25, 10, 76,
            36, 0, 91, -49, 0, 91, -61, 0, 91, -73, 0, 91, -85, 8, 59, -99, 0, 91, -37, 10, 42, -98, 10, 76, -98, 10,
            42, 36},
            {11, -83, -94, 12, 44, -96, 13, 73, -87, 14, -74, -93, 14, -64, -93, 15, -36, -96, 14, 73, -93, 14, 63, -93,
            14, -54, -93, 14, 54, -93, 16, 33, -102, 17, 27, -90, 16, -17, -102, 16, -3, -102, 16, 9, -102, 16, 21,
            -102, 17, -11, -90, 17, 12, -90, 13, -74, -87, 13, -52, -87, 13, -41, -87, 13, -30, -87, 13, -19, -87, 13,
            -8, -87, 13, 3, -87, 13, 14, -87, 13, 25, -87, 13, 36, -87, 13, 47, -87, 13, 58, -87, 13, 69, -87, 18, 83,
            -94, 19, -83, -83, 20, -74, 16, 19, -83, -61, 19, -83, -50, 19, -83, -39, 19, -83, -28, 19, -83, -17, 19,
            -83, -6, 19, -83, 5, 19, -83, 15, 19, -83, 26, 21, 23, 35, 22, 88, -82, 22, 88, -71, 22, 88, -60, 22, 88,
            -49, 22, 88, -38, 22, 88, -27, 22, 88, -16, 22, 88, -5, 22, 88, 6, 22, 88, 17, 22, 88, 28, 23, 83, 39, 14,
            -63, 36, 14, -53, 36, 24, 47, 35, 21, -34, 35, 21, -15, 35, 14, 73, 36, 14, 63, 36, 14, 54, 36, 25, -46, 35,
            21, 4, 35, 21, 36, 35, 14, -73, 36, 26, -83, 39, 27, -84, 50, 28, -84, 60, 28, -84, 69, 28, -84, 79, 28,
            -84, 89, 29, 82, 97, 27, 84, 87, 28, -84, 50, 30, -83, 97, 27, 84, 50, 27, 84, 59, 27, 84, 68, 27, 84, 78,
            31, 49, 99, 32, 35, 102, 16, 71, 102, 16, 59, 102, 32, -48, 102, 32, -36, 102, 32, -24, 102, 32, -12, 102,
            32, 0, 102, 32, 11, 102, 32, 23, 102, 32, 47, 102, 16, -59, 102, 16, -71, 102, 31, -71, 99, 31, -59, 99, 31,
            -47, 99, 31, -35, 99, 31, -23, 99, 31, -11, 99, 31, 1, 99, 31, 13, 99, 31, 25, 99, 31, 37, 99, 17, 37, 39,
            31, 49, 99, 31, 61, 99, 31, 73, 99, 31, -74, 68, 31, -62, 68, 31, -50, 68, 33, -60, 84, 17, -36, 39, 17,
            -12, 39, 17, 12, 39, 17, 36, 39, 31, 55, 68, 33, 1, 85, 33, -60, 77, 33, -60, 52, 33, 22, 85, 33, 1, 76, 31,
            -38, 68, 31, -26, 68, 31, -14, 68, 33, 1, 51, 33, 22, 51, 33, 22, 76, 31, -2, 68, 31, 10, 68, 31, 22, 68,
            31, 31, 68, 31, 43, 68, 31, 74, 68, 31, 55, 68, 31, 67, 68, 34, 68, -28, 35, 87, 16, 20, -74, -64, 20, -74,
            -45, 20, -74, -26, 20, -74, -7, 20, -74, 12, 20, -74, -83, 35, 87, -82, 35, 87, -63, 35, 87, -44, 35, 87,
            -25, 35, 87, -6, 35, 87, 13, 19, -73, -43, 34, 69, -26, 34, -28, -28, 34, 67, -83, 34, 12, -28, 34, 32, -28,
            34, 52, -28, 34, -68, -28, 19, -83, -72, 19, -73, -76, 19, -73, -65, 19, -73, -54, 13, -63, -87, 36, -76,
            24, 13, -47, -32, 37, -38, -82, 22, 88, -71, 22, -34, -45, 22, -34, -65, 33, -32, -41, 38, -75, -82, 39, 66,
            -11, 40, -75, -34, 41, -38, -33, 22, -34, -54, 42, 10, -74, 33, -25, 20, 33, -32, -72, 34, -11, -28, 34,
            -21, -83, 34, -1, -83, 34, 66, -66, 34, 39, -83, 34, 59, -83, 34, 67, -30, 34, -8, -28, 34, -21, -30, 34,
            -1, -30, 34, 19, -30, 34, 39, -30, 34, 59, -30, 33, -32, -72, 43, 4, -63, 43, 86, -83, 43, 86, -63, 43, 4,
            -82, 43, 4, -49, 43, 86, -50, 34, 19, -83, 34, 66, -48, 34, 26, -66, 34, 46, -66, 34, 6, -66, 34, 6, -48,
            34, 26, -48, 34, 46, -48, 22, -34, -76, 44, -20, -68, 45, 9, -39, 42, 10, -74, 46, 10, -56, 13, -67, -32,
            47, 76, 24, 36, -76, -2, 36, -76, 15, 34, -48, -28, 34, 64, 3, 34, -45, -26, 34, -25, -26, 34, -5, -26, 34,
            15, -26, 34, 35, -26, 36, -76, -19, 34, 55, -26, 48, 55, -20, 47, 76, -2, 47, 76, 15, 47, 76, -19, 49, 55,
            10, 50, -8, -19, 51, 9, -19, 52, 39, -19, 13, -58, -32, 39, -68, -11, 39, -53, -11, 39, -38, -11, 39, -23,
            -11, 39, -8, -11, 39, 7, -11, 39, 22, -11, 39, 37, -11, 39, 52, -11, 39, 51, 17, 39, 66, -11, 39, 66, 17,
            39, -67, 17, 39, 51, 17, 39, 36, 17, 39, 21, 17, 39, 6, 17, 39, -9, 17, 39, -24, 17, 39, -39, 17, 39, -54,
            17, 34, -65, -26, 34, -65, 3, 34, -45, 3, 34, -25, 3, 34, -5, 3, 34, 15, 3, 34, 35, 3, 34, 55, 3, 33, -32,
            -65, 33, 24, 11, 33, -25, 12, 33, -25, -13, 33, 24, -13, 33, 24, 20, 53, -51, -19, 54, -43, 10, 55, -60, 10,
            56, -7, 10, 57, 9, 10, 58, 39, 10, 59, 5, -96, 60, -20, -42, 61, 46, -74, 61, 46, -57, 61, 46, -39, 61, -51,
            -4, 61, -2, -4, 61, 49, -4, 61, -51, 25, 61, -1, 25, 61, 49, 25, 62, -71, 51, 62, -72, 82, 62, 10, 52, 62,
            12, 81, 63, -30, 55, 63, -30, 83, 63, 52, 55, 63, 52, 83, 64, -57, -58, 16, -10, -102},
            {65, 0, -93, 66, -2, -11, 67, 1, 82, 68, 39, -99, 69, 81, -93, 68, -69, -99, 68, -59, -99, 34, 12, -101, 68,
            69, -99, 68, 59, -99, 68, -39, -99, 68, -49, -99, 70, -28, -93, 68, 49, -99, 71, 28, -93, 34, -12, -101, 16,
            -16, -86, 34, 8, -101, 72, -21, -94, 16, 4, -86, 16, -8, -86, 16, 16, -86, 72, 21, -94, 73, -81, -93, 7,
            -82, 85, 0, 91, -70, 0, 91, -58, 0, 91, -46, 0, 91, -34, 0, 91, -22, 0, 91, -10, 0, 91, 2, 0, 91, 14, 0, 91,
            26, 0, 91, 38, 0, 91, 50, 0, 91, 62, 0, 91, 82, 74, 81, 98, 32, 70, 102, 0, 91, 74, 0, 91, -82, 7, -82, -82,
            7, -82, -70, 7, -82, -58, 7, -82, -46, 7, -82, -34, 7, -82, -22, 7, -82, -10, 7, -82, 2, 7, -82, 14, 7, -82,
            26, 7, -82, 38, 7, -82, 50, 7, -82, 62, 7, -82, 74, 75, -82, 98, 32, -69, 102, 76, 80, 70, 32, -45, 102, 32,
            -33, 102, 32, -21, 102, 32, -9, 102, 32, 3, 102, 32, 15, 102, 32, 27, 102, 32, 39, 102, 32, 51, 102, 32, 63,
            102, 32, -57, 102, 17, 64, 68, 77, -83, 70, 17, -66, 68, 17, -42, 68, 17, -18, 68, 17, 6, 68, 17, 30, 68,
            17, 54, 68}},
            {{78, 41, -83, 6, 83, -99, 0, 91, -80, 0, 91, -68, 0, 91, -56, 0, 91, -44, 0, 91, -32, 0, 91, -20, 0, 91,
            -8, 0, 91, 4, 0, 91, 16, 0, 91, 28, 0, 91, 40, 0, 91, 52, 0, 91, -92, 7, 42, -93, 7, 42, -81, 7, 42, -69, 7,
            42, -57, 7, 42, -45, 7, 42, -33, 7, 42, -21, 7, 42, -9, 7, 42, 3, 7, 42, 15, 7, 42, 27, 7, 42, 39, 79, 83,
            83, 32, 11, 102, 80, -83, 83, 7, 42, 51, 32, -73, 102, 32, -61, 102, 32, -49, 102, 32, -37, 102, 32, -25,
            102, 32, -13, 102, 32, -1, 102, 32, 73, 102, 32, 23, 102, 32, 35, 102, 32, 47, 102, 32, 59, 102, 32, -74,
            63, 32, 71, 102, 32, 73, 63, 32, 61, 63, 32, 49, 63, 32, 37, 63, 32, 25, 63, 32, 13, 63, 32, 1, 63, 32, -11,
            63, 32, -23, 63, 32, -35, 63, 32, -47, 63, 32, -59, 63, 32, -71, 63, 81, 0, 63, 81, 62, -100, 82, 0, 83, 83,
            10, 77, 84, 61, -17, 85, -69, 78},
            {79, 83, 83, 32, 11, 102, 80, -83, 83, 32, -73, 102, 32, -61, 102, 32, -49, 102, 32, -37, 102, 32, -25, 102,
            32, -13, 102, 32, -1, 102, 32, 73, 102, 32, 23, 102, 32, 35, 102, 32, 47, 102, 32, 59, 102, 32, -74, 63, 32,
            71, 102, 32, 73, 63, 32, 61, 63, 32, 49, 63, 32, 37, 63, 32, 25, 63, 32, 13, 63, 32, 1, 63, 32, -11, 63, 32,
            -23, 63, 32, -35, 63, 32, -47, 63, 32, -59, 63, 32, -71, 63, 81, 0, 63, 82, 0, 83, 85, -69, 78, 86, 12, 82},
            {87, 1, 62, 17, 54, 68, 17, 30, 68, 12, 26, 62, 17, -42, 68, 17, -66, 68, 77, -83, 70, 17, 64, 68, 32, -57,
            102, 32, 63, 102, 32, 51, 102, 32, 39, 102, 32, 27, 102, 32, 15, 102, 32, 3, 102, 32, -9, 102, 32, -21, 102,
            32, -33, 102, 32, -45, 102, 76, 80, 70, 32, -69, 102, 75, -82, 98, 7, -82, 74, 7, -82, 62, 7, -82, 50, 7,
            -82, 38, 7, -82, 26, 7, -82, 14, 7, -82, 2, 7, -82, -10, 7, -82, -22, 7, -82, -34, 7, -82, -46, 7, -82, -58,
            7, -82, -70, 7, -82, -82, 0, 91, -82, 0, 91, 74, 32, 70, 102, 74, 81, 98, 0, 91, 82, 0, 91, 62, 0, 91, 50,
            0, 91, 38, 0, 91, 26, 0, 91, 14, 0, 91, 2, 0, 91, -10, 0, 91, -22, 0, 91, -34, 0, 91, -46, 0, 91, -58, 0,
            91, -70, 7, -82, 85, 73, -81, -93, 72, 21, -94, 16, 16, -86, 16, -8, -86, 16, 4, -86, 72, -21, -94, 34, 8,
            -101, 16, -16, -86, 34, -12, -101, 71, 28, -93, 68, 49, -99, 70, -28, -93, 68, -49, -99, 68, -39, -99, 68,
            59, -99, 68, 69, -99, 34, 12, -101, 68, -59, -99, 68, -69, -99, 69, 81, -93, 68, 39, -99, 67, 1, 82, 65, 0,
            -93, 88, -31, 62, 16, 19, 56, 16, -12, 56, 16, 0, 56, 16, 12, 56, 17, 6, 68, 17, -6, 68, 89, -1, -4},
            {87, 1, 62, 17, 54, 68, 17, 30, 68, 12, 26, 62, 17, -42, 68, 17, -66, 68, 77, -83, 70, 17, 64, 68, 32, -57,
            102, 32, 63, 102, 32, 51, 102, 32, 39, 102, 32, 27, 102, 32, 15, 102, 32, 3, 102, 32, -9, 102, 32, -21, 102,
            32, -33, 102, 32, -45, 102, 76, 80, 70, 32, -69, 102, 75, -82, 98, 7, -82, 74, 7, -82, 62, 7, -82, 50, 7,
            -82, 38, 7, -82, 26, 7, -82, 14, 7, -82, 2, 7, -82, -10, 7, -82, -22, 7, -82, -34, 7, -82, -46, 7, -82, -58,
            7, -82, -70, 7, -82, -82, 0, 91, -82, 0, 91, 74, 32, 70, 102, 74, 81, 98, 0, 91, 82, 0, 91, 62, 0, 91, 50,
            0, 91, 38, 0, 91, 26, 0, 91, 14, 0, 91, 2, 0, 91, -10, 0, 91, -22, 0, 91, -34, 0, 91, -46, 0, 91, -58, 0,
            91, -70, 7, -82, 85, 73, -81, -93, 72, 21, -94, 16, 16, -86, 16, -8, -86, 16, 4, -86, 72, -21, -94, 34, 8,
            -101, 16, -16, -86, 34, -12, -101, 71, 28, -93, 68, 49, -99, 70, -28, -93, 68, -49, -99, 68, -39, -99, 68,
            59, -99, 68, 69, -99, 34, 12, -101, 68, -59, -99, 68, -69, -99, 69, 81, -93, 68, 39, -99, 67, 1, 82, 65, 0,
            -93, 88, -31, 62, 16, 19, 56, 16, -12, 56, 16, 0, 56, 16, 12, 56, 17, 6, 68, 17, -6, 68, 90, 0, -14}}}};

    /* =========================== 变量 =========================== */
    public static boolean dialogDone = false;

    /**
     * Line within dialogues[dialogIndex] being shown; reset to 0 when a dialogue ends so the next
     * one starts at its first line.
     */
    private static int dialogLine = 0;
    /**
     * Return code 4-8 remembered while a travel question is open; handleAltKey hands it to its
     * caller once the player answers yes.
     */
    public static byte pendingAction;
    /**
     * Set by compareLevel when the chosen travel option equals both lastStage and maxStage. Once a
     * quest dialogue is done, paintAlt then shows the urging line instead of '出发吧'. It is saved
     * and loaded with the progress.
     */
    public static boolean stageCleared = false;
    /**
     * compareLevel clears it when the current stage is chosen. While it is set, choosing an
     * earlier stage equal to the option yields cmpResult 2. It is not set anywhere in this class.
     */
    public static boolean bonusFlag = false;
    /**
     * True while a travel option waits for a yes/no answer. handleAltKey clears it at the start of
     * each key press and the matching dialogState block sets it again, so the question stays open
     * until it is confirmed or declined.
     */
    public static boolean pendingAnswer = false;
    // 对话资源数据，首字符 0/1 表示说话的一方
    private static final String[][] dialogues = {
            {"0你是我涂山族的女婿,你有什么心愿,我会帮", "0你完成.", "1鹫鼎啊鹫鼎，你能助我制服这滔天洪水吗？", "0只要你能练成水灵兽，不但制服洪水，", "0还可以成为一代君王！", "0按5键与鼎身上9条龙对话，他们可以", "0帮助你做9件事情。", "0传达兵情,获得任务", "0与您交易装备", "0炼药，可以自己食用也可以喂养水灵兽", "0查看玩家属性,休息", "0去往南方有蛮族", "0去往西方凤族", "0去往北方日吉族", "0去往中部萨蛮族", "0去往东部防风族"},
            {"0禹，你前去南方有蛮族替我们平定兵乱，", "0制服洪水的宏愿就可以实现！", "1好吧，就当做治水的报酬吧！有蛮族在哪里？", "0你去找椒图,它会带你去那里。"},
            {"0禹，嘲风看中了西方凤族的精兵利器！", "0如果你能扫平凤族，制服洪水的", "0宏愿就可以实现！", "1凤族?那个善于制作兵器的氏族？", "0对！你去找螭吻,它会带你去那里。"},
            {"0禹，日吉族兵乱严重，边陲子民民不聊生", "0，你再走一趟吧！", "1日吉路远迢迢啊！", "0你去找蒲牢,它会带你去那里。"},
            {"0禹，这次你该去萨蛮族，最近多个氏族", "0的骚乱就是萨蛮族搞的鬼！", "1萨蛮族在哪里呢？", "0你去找狻猊,它会带你去那里"},
            {"0禹，最后你该去的地方是东边的防风氏族，", "0兵乱的祸首们都聚集在那里", "1这次该找谁带我去呢？", "0你去找囚牛，它会带你去那里"},
            {"0您还没有接到任务，暂不能去！"},
            {"0该任务已经完成,还要去吗?"},
            {"0禹，水灵兽一旦炼成，洪水即可退去！"},
            {"0出发吧"},
            {"0年轻人，快去完成任务吧"}
    };


    // 菜单选项提示
    public static final String[] menuHints = {
            "趴蝮,获得任务", "嘲风,交易装备", "睚眦,助你炼成水灵兽", "贝齐,查看玩家属性",
            "椒图,去往南方有蛮族", "螭吻,去往西方凤族", "蒲牢,去往北方日吉族", "狻猊,去往中部萨蛮族",
            "囚牛,去往东部防风族", "离开鹫鼎"};
    /* =========================== 变量 =========================== */
    public Font font3 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /* =========================== 逻辑 =========================== */
    private static Image[] sprites;
    /* ===== 和菜单相关的数组 ===== */
//    ---------------------------------------------------------------------------------
    private static Hashtable frameRects; // 使用哈希表来存储帧矩形信息
    /* ======================== 和菜单相关的数组 ========================= */
    public byte[] mainCursor; //主菜单光标
    /**
     * 100 selects the menu path (paintMain/handleMainKey) and 101 the town path
     * (paintAlt/handleAltKey); any other value makes paint draw nothing and onKey return 0.
     */
    public static byte uiState; // 主UI切换标识
    /**
     * 10 while the top menu is shown; set to -1 once an entry is chosen, handing control to
     * bagPhase.
     */
    public byte subUiState; //主UI 中2级UI切换标识
    /**
     * Index of the chosen top-menu entry (0 stats, 1 bag, 2 save, 3 load, 4 and 5 exits), or -1
     * when back at the menu.
     */
    public byte bagPhase;
    /**
     * 0 is the item tab and 1 the equipment tab; opening the bag always starts on tab 0.
     */
    public byte bagTab;
    /**
     * 11 while the ten-option town menu is shown, -1 after an option has been chosen.
     */
    public byte screenState;
    /**
     * Index of the chosen town option 0-9, taken from listCursor so it lines up with townLabels
     * and menuHints; -1 after leaving it.
     */
    public byte dialogState;
    /* ======================== 和组队相关的数组 ========================= */
    public byte[] altCursor; // 备用菜单光标
    /* ======================== 和合成相关的数组 ========================= */
    public static final String[] fuseMessages = {"成功炼制了:", "悟性不足，炼制失败！", "不能炼制！"};
    // 灵兽阶段名称
    public static String[] spiritNames = {"妖蛊卵", "妖兽", "土灵兽", "火灵兽", "水灵兽"};
    // 灵兽升阶所需的属性值
    public static int[] tierThresholds = {100, 200, 300, 400};
    /**
     * Indexes spiritNames and tierThresholds. It runs from 0 to 4 and is only raised while below
     * 4, so it never exceeds the name table.
     */
    public static byte spiritTier = 0;
    /**
     * Name of the current tier. It is refreshed after each feeding and by loadGame.
     */
    public static String spiritStatus = spiritNames[0];
    /**
     * The three values printed under 灵, 魂 and 技; each feeding adds item columns 2-4 to them in
     * that order.
     */
    public static int[] spiritStats = new int[3];
    /**
     * feedPending keeps the spirit panel up and routes keys to confirmCursor. feedActive
     * additionally draws the '确定要喂养' box and the blinking effect line. The # key sets both.
     */
    public static boolean feedPending = false;
    public static boolean feedActive = false;
    /**
     * 0 list, 1 no matching recipe, 2 confirm fusion, 3 success, 4 悟性 too low. States 1, 3 and 4
     * go back to 0 on key -7.
     */
    public static byte fuseState = 0;
    /**
     * Fusion pick step: 0 nothing picked, 1 first material picked. It is set to 2 only inside the
     * handler and is always put back to 0 before the handler returns.
     */
    public static byte selectPhase = 0;
    /**
     * Row of fusionRecipes matched by the last pair; 127 means no recipe has been matched yet.
     */
    public static byte recipeIndex = 127;
    /**
     * Two-digit id of the first material (from its name prefix), or -1 when none; drawTable uses
     * it to place the frame marking that material.
     */
    public static byte pendingSlot = -1;
    /**
     * Index 0 is yes: every confirmation handler tests confirmCursor[0] == 0.
     */
    public static final String[] yesNoLabels = {"是", "否"};
    /**
     * bindCursor[0] 0 or 1 makes the binding handler write GameData.hotkeys[3] or hotkeys[4].
     */
    public static final String[] keyLabels = {"1键", "3键"};
    public static final String[] itemHeaders = {"物品名称", "数量", "功效"};
    public static final String[] equipHeaders = {"装备名称", "数量", "功效"};
    public static final String[] shopHeaders = {"装备名称", "价格", "种类", "持有"};
    public static final String[] tradeLabels = {"买入", "卖出", "退出"};
    public static final String[] mainMenuLabels = {"人物状态", "物品装备", "保存进度", "读取进度", "回主菜单"};
    public static final String[] altMenuLabels = {"人物状态", "物品装备", "保存进度", "读取进度", "回到鹫鼎", "回主菜单"};
    public static final String[] townLabels = {"趴   蝮", "嘲   风", "睚   眦", "贝   齐", "椒   图", "螭   吻",
            "蒲   牢", "狻   猊", "囚   牛", "退   出"};

    /* ======================== 和商店相关的数组 ========================= */
    public boolean tradeBuying = false; // 买
    public boolean tradeSelling = false; // 卖
    /**
     * Scratch holder for the current frame's rectangles. Each drawing step reloads it with
     * getFrameRects before indexing, because an earlier step may have left a different frame's
     * array, with other boxes and another length, in it.
     */
    private static int[][] layoutRects; // 多个矩形坐标的动态数组
    public byte[] statusCursor; //属性框光标
    /**
     * Marquee state for drawStatusText: scrollText is the last text shown and scrollOffset how far
     * it has moved; handing in a different text restarts the scroll.
     */
    public static int scrollOffset = 0;
    public static String scrollText = "";
    /**
     * Passed to and returned from GameData's animation calls in drawStats, so the character
     * animation continues from one paint to the next.
     */
    public int animFrame;
    public int animTick;
    /* ======================== 和状态页与  ========================= */
    public static String[][] listRows;
    /**
     * listRows is the formatted copy of the last table drawn; listCursor drives the ten-option
     * town menu.
     */
    public byte[] listCursor; // 通用列表光标
    //    ---------------------------------------------------------------------------------
    // 菜单相关
    public byte[] tradeCursor; //交易光标
    /**
     * Flipped on every paint of the feed confirmation, so the item's effect values blink at the
     * repaint rate.
     */
    public byte feedMode = 0; // 喂养数值闪烁切换
    public byte[] spareCursor;
    public boolean levelTooLow = false;
    /**
     * bindingMode shows the hotkey box and routes keys to bindCursor; bindDone swaps the box text
     * for the success message until key -7 closes it.
     */
    private static boolean bindingMode = false;
    private static boolean bindDone = false;
    public byte[] bindCursor; //绑定数字物品光标
    /* ======================== 和合成相关的数据 ========================= */
    public static boolean goldShort = false;
    /**
     * Owned equipment counted per kind 0-3, rebuilt by buildEquipCounts on each refresh.
     */
    public static int[] equipCounts;
    /* ======================== 和丹药相关的数据 ========================= */
    public byte[] confirmCursor; // 是否确认
    /**
     * Row selected in whichever list is open. It is shared by the bag tabs, the shop, the sell
     * list and the fusion list, so each switch between lists resets it to 0.
     */
    public static int selectedIndex = 0;
    /**
     * Row count of the last table drawn. drawTable sets it and navigate uses it as the upper
     * bound, so cursor limits follow the most recently painted list.
     */
    public static int listCount = 0;
    /**
     * dbIcon is clipped to 24x24 for the portrait in dialogue and the town menu, and is dropped
     * together with the shared sheets when leaving for another screen.
     */
    public Image dbIcon;
    public Image panelImage;
    public Image spiritImage;
    public Image iconSheet;
    // 炼制配方：[0]材料1 [1]材料2 [2]产物 [3]所需悟性
    public static final byte[][] fusionRecipes = {
            {0, 1, 2, 20},
            {4, 5, 6, 20},
            {2, 0, 3, 40},
            {2, 1, 7, 40},
            {3, 7, 20, 60},
            {6, 4, 8, 40},
            {6, 5, 9, 40},
            {8, 9, 21, 60},
            {20, 21, 24, 80},
            {10, 11, 12, 20},
            {12, 10, 14, 40},
            {12, 11, 13, 40},
            {14, 13, 22, 60},
            {15, 16, 17, 20},
            {17, 15, 18, 40},
            {17, 16, 19, 40},
            {18, 19, 23, 60},
            {22, 23, 25, 80},
            {24, 25, 26, 100},
    };

    /**
     * Loads images, builds the frame rectangles and resets the cursors, but fills no table rows.
     * setState must run before the first paint, because paintMain and the handlers read
     * ownedItems, ownedEquips and statValues, which only refreshAll fills.
     */
    public GameScreen() {
        init();
    }

    // 初始化函数
    private void init() {
        // 加载图片资源
        loadSprites();
        // 构建框架矩形数据
        buildFrameRects();
        // 初始化各种光标
        initCursors();
    }

    // 加载动画图片的函数
    private void loadSprites() {
        // Fifteen slots indexed by spriteLayout column 0, but loadImageFiles fills only 2, 12 and
        // 14. Slots 2 and 14 are the only sources named by drawable layout entries, and slot 12 is
        // the equipment icon sheet.
        sprites = new Image[15];
        try {
            // 加载图片文件到 sprites 数组中
            loadImageFiles(sprites);
        } catch (IOException ioe) {
            // A failed load is only printed. Images loaded before the failure keep their slots and
            // the rest stay null, which drawSprites reports tile by tile.
            System.out.println("Get images err: " + ioe.toString());
        }
    }

    // 构建框架矩形数据的函数
    private void buildFrameRects() {
        // 初始化 frameRects 哈希表
        frameRects = new Hashtable();
        // 提取 spriteLayout 中的矩形区域信息
        Hashtable signTable = new Hashtable();
        // Gathers every layout entry whose column 0 is negative, keyed by its index as a string.
        // These entries are placement rectangles rather than image tiles (entry 9, for example, is
        // a 53x129 box), and drawSprites never draws them.
        for (int idx = 0; idx < spriteLayout.length; idx++) {
            if (spriteLayout[idx][0] < 0) {
                signTable.put(String.valueOf(idx), spriteLayout[idx]);
            }
        }
        // Without any rectangle entries no frame can yield boxes, so the table stays empty and
        // every later getFrameRects call returns null.
        if (signTable.size() == 0) {
            System.out.println("err: htSignPos = " + frameRects);
            return;
        }
        // 遍历 spriteFrames 中的动画
        for (int group = 0; group < spriteFrames.length; group++) {
            for (int state = 0; state < spriteFrames[group].length; state++) {
                for (int frame = 0; frame < spriteFrames[group][state].length; frame++) {
                    Vector vector = new Vector(); // 存储某一帧的矩形信息
                    // Each frame is a flat list of (tile, x, y) triples, so its length divided by
                    // 3 is the number of tiles.
                    int count = spriteFrames[group][state][frame].length / 3;
                    count = (count == 0) ? 1 : count;
                    for (int k = 0; k < count; k++) {
                        // 根据图块编号获取相应的矩形信息
                        String key = String.valueOf(spriteFrames[group][state][frame][k * 3]);
                        // Only rectangle tiles add an entry, in the order they appear in the
                        // frame. That order fixes which index (layoutRects[0], [1], ...) each box
                        // gets, so reordering frame data changes every caller's indexes.
                        if (signTable.containsKey(key)) {
                            short[] sign = (short[]) signTable.get(key);
                            // 由帧中的中心坐标和矩形宽高算出屏幕上的左上角坐标
                            short signId = sign[0];
                            short signW = sign[4];
                            short signH = sign[5];
                            short px = spriteFrames[group][state][frame][k * 3 + 1];
                            short py = spriteFrames[group][state][frame][k * 3 + 2];
                            // Frame coordinates give a tile's centre relative to the screen centre
                            // (88,104 on a 176x208 screen). Example: tile 9 (53x129) at (59,-31)
                            // in frame 0/0/0 gives rx = 59+88-26 = 121 and ry = -31+104-64 = 9.
                            // Element 0 of each stored box is the negative marker, so callers read
                            // [1]-[4] as x, y, w, h.
                            int rx = px + 88 - signW / 2;
                            int ry = py + 104 - signH / 2;
                            vector.addElement(new int[]{signId, rx, ry, signW, signH});
                        }
                    }
                    // Frames without rectangle tiles are not stored at all. The key packs group,
                    // state and frame into one int: group 0, state 1, frame 2 gives (1<<8)|2 =
                    // 258, stored as "258". getFrameRects builds the same key.
                    if (vector.size() != 0) {
                        int[][] rects = new int[vector.size()][5];
                        // 将每一帧的矩形信息存储到 rects 数组中
                        for (int i = 0, ri = 0; ri < rects.length; ri++, i++) {
                            rects[ri] = (int[]) vector.elementAt(i);
                        }
                        // 存储到 frameRects 哈希表中
                        frameRects.put(String.valueOf((group << 16) | (state << 8) | frame), rects);
                    }
                }
            }
        }
    }

    /* =================================================== 画布类内部接口 ============================================ */
    // 画UI
    public final void paint(Graphics graphics) {
        // Every text call below relies on font3's metrics for line height and string widths, so
        // the font is set before any drawing.
        graphics.setFont(font3);

        switch (uiState) {
            case 100: // 主界面
                paintMain(graphics);
                break;
            case 101: // 对话界面
                paintAlt(graphics);
                break;
        }
    }
    // 画主界面
    private void paintMain(Graphics graphics) {
        // 如果子UI状态为菜单选择
        if (subUiState == 10) {
            // 画菜单
            drawMenu(graphics, 0);
            // The menu is drawn over whatever is already on screen; no clearScreen runs first on
            // this path.
            return;
        }
        // bagPhase holds the chosen top-menu index. Phases 3-5 never reach here, because
        // handleMainKey sets them back to -1 in the same key press.
        switch (bagPhase) {
            case 0: // 画人物状态界面
                clearScreen(graphics);
                // 画标题 框
                drawSprites(graphics, 0, 0, 1);
                drawStats(graphics);
                break;
            case 1: // 画背包
            {
                clearScreen(graphics);
                drawSprites(graphics, 0, 0, 2);
                //--------------------------------------------------------------------------
                layoutRects = getFrameRects(0, 0, 2);
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                // The panel image is drawn twice through DirectGraphics. It is turned 90 degrees
                // and anchored by its top right corner, then
                // turned 270 degrees from 36 px right of the tab box.
                directGraphics.drawImage(panelImage, layoutRects[0][1], layoutRects[0][2], Graphics.TOP | Graphics.RIGHT, 90);
                directGraphics.drawImage(panelImage, layoutRects[0][1] + 36, layoutRects[0][2], 0, 270);
                // Clipping to the 36x12 tab box and drawing the whole UI sheet at a negative
                // offset shows just one label from the sheet; the offset differs for each tab.
                graphics.setClip(layoutRects[0][1], layoutRects[0][2], 36, 12);
                if (bagTab == 0) {
                    graphics.drawImage(sprites[14], layoutRects[0][1] - 72, layoutRects[0][2] - 49, 0);
                    graphics.setClip(layoutRects[2][1] + 10, layoutRects[2][2] + layoutRects[2][4] - 2, 140, 18);
                    graphics.setColor(0xff0000);
                    graphics.drawString("左右方向键切换背包", layoutRects[2][1] + 10, layoutRects[2][2] + layoutRects[2][4] - 2, Graphics.LEFT | Graphics.TOP);

                    // With nothing owned, a message replaces the table and
                    // ownedItems[selectedIndex] is never read.
                    if (ownedItems.length == 0) {
                        // 没有拥有的物品
                        drawStatusText(graphics, layoutRects[2], "该物品栏内没有任何物品！");
                    } else {
                        // Column 5 of an owned row is the item's description, scrolled in the
                        // strip under the table.
                        drawTable(graphics, layoutRects[1], ownedItems, 3, 0, itemHeaders);
                        drawStatusText(graphics, layoutRects[2], ownedItems[selectedIndex][5]);

                    }
                } else if (bagTab == 1) {
                    graphics.drawImage(sprites[14], layoutRects[0][1] - 36, layoutRects[0][2] - 50, 0);

                    if (ownedEquips.length == 0) {
                        // 没有拥有的装备
                        drawStatusText(graphics, layoutRects[2], "该物品栏内没有任何物品！");
                    } else {
                        drawTable(graphics, layoutRects[1], ownedEquips, 3, 1, equipHeaders);
                        drawStatusText(graphics, layoutRects[2], ownedEquips[selectedIndex][5]);
                    }
                }
                // These boxes are drawn after the table so they sit on top. levelTooLow is set
                // when an equip attempt fails the level check and is cleared by key -6.
                if (levelTooLow) {
                    // 显示提示框
                    drawSprites(graphics, 0, 1, 1);
                    layoutRects = getFrameRects(0, 1, 1);
                    fillPanel(graphics, layoutRects[0]);
                    graphics.setColor(139, 109, 255);
                    graphics.drawString("等级不够！暂不能装备", layoutRects[0][1], layoutRects[0][2], Graphics.LEFT | Graphics.TOP);
                    graphics.drawString("确定", layoutRects[0][1], layoutRects[0][2] + 20, Graphics.LEFT | Graphics.TOP);
                }

                if (bindingMode) {
                    // 显示提示框
                    drawSprites(graphics, 0, 1, 1);
                    layoutRects = getFrameRects(0, 1, 1);
                    fillPanel(graphics, layoutRects[0]);
                    graphics.setColor(139, 109, 255);
                    if (bindDone) {
                        graphics.drawString("此物品快捷键设置成功", layoutRects[0][1], layoutRects[0][2], Graphics.LEFT | Graphics.TOP);
                    } else {
                        graphics.drawString("此物品快捷键设置为：", layoutRects[0][1], layoutRects[0][2], Graphics.LEFT | Graphics.TOP);
                        // The options are centred in a 36-px-wide column at x 110 over the box's
                        // height, so the two labels stack vertically beside the prompt.
                        drawOptions(graphics, 110, layoutRects[0][2], 36, layoutRects[0][4], keyLabels, bindCursor);
                    }

                    return;
                }
                //--------------------------------------------------------------------------
                break;
            }
            // Drawn over the stats or bag left on screen from the previous paint; key -7 brings
            // back the top menu.
            case 2: // 画保存成功
                // 显示提示框
                //--------------------------------------------------------------------------
                drawSprites(graphics, 0, 1, 1);
                layoutRects = getFrameRects(0, 1, 1);
                fillPanel(graphics, layoutRects[0]);
                graphics.setColor(139, 109, 255);
                // Anchored with HCENTER|BOTTOM at the box centre, so the text sits just above the
                // box's middle line.
                graphics.drawString("保存成功", layoutRects[0][1] + (layoutRects[0][3] / 2), layoutRects[0][2] + (layoutRects[0][4] / 2), Graphics.HCENTER | Graphics.BOTTOM);
                //--------------------------------------------------------------------------
                graphics.drawString("退出", 140, 190, Graphics.LEFT | Graphics.TOP);

                break;
        }

    }
    // 整屏填充背景色
    private static void clearScreen(Graphics graphics) {
        // 176x208 is the whole canvas; the clip is reset first because earlier draws leave it
        // narrowed.
        graphics.setClip(0, 0, 176, 208);
        // 设置画笔颜色为暗红色
        graphics.setColor(56, 22, 2);
        graphics.fillRect(0, 0, 176, 208);
    }
    // 绘制物品详情文字（过长时滚动显示）
    private void drawStatusText(Graphics graphics, int[] rect, String text) {
        // Draws the text as a marquee. scrollOffset starts at -w, so the text first appears at the
        // right edge (x + w), moves 6 px left per paint and restarts once the offset passes the
        // text width. Example: with w 160 and a 100-px text it starts at x+160 and restarts after
        // about (104+160)/6 = 44 paints.
        int x = rect[1];
        int y = rect[2];
        int w = rect[3];
        int h = rect[4];

        // 如果传入的文本不等于滚动文本
        if (!scrollText.equals(text)) {
            // 设置滚动偏移量为 -宽度
            scrollOffset = -w;
        }
        // 将传入的文本设置为滚动文本
        scrollText = text;
        // 设置画笔颜色
        graphics.setColor(139, 109, 255);
        // 如果文本不为空
        if (text != "" && text != null) {
            // 设置矩形区域 x+2,y,w-2,h
            graphics.setClip(x + 2, y, w - 2, h);
            // 绘制字符串文本
            graphics.drawString(text, x - scrollOffset, y, Graphics.LEFT | Graphics.TOP);
            // 滚动偏移量增加 6
            scrollOffset += 6;
            // 如果滚动偏移量大于文本宽度
            if (scrollOffset > font3.stringWidth(text)) {
                // 重新设置滚动偏移量为 -宽度
                scrollOffset = -w;
            }
            // 设置矩形区域为整屏，准备下次更新
            graphics.setClip(0, 0, 176, 208);
        } else {
            // Drawn without the inset clip, so the caller's clip stays in effect.
            graphics.drawString("空", x, y, Graphics.LEFT | Graphics.TOP);
        }
    }
    // 绘制菜单界面
    private void drawMenu(Graphics graphics, int menu) {
        byte[] cursor;
        String[] labels;
        int y, h, x, w;
        // Menu 0 is the top menu in frame 0/0/0, whose only box is the 53x129 area at (121,9). Any
        // other value draws the ten town options into box [2] of frame 0/1/0, a 47x157 column.
        if (menu == 0) {
            drawSprites(graphics, 0, 0, 0);
            layoutRects = getFrameRects(0, 0, 0);
            // 画矩形
            fillPanel(graphics, layoutRects[0]);

            // Both branches read the same box; only the label set and its cursor differ, giving
            // five or six entries.
            if (!useAltMenu) {
                y = layoutRects[0][2];
                h = layoutRects[0][4];
                x = layoutRects[0][1];
                w = layoutRects[0][3];
                labels = mainMenuLabels;
                cursor = mainCursor;
            } else {

                y = layoutRects[0][2];
                h = layoutRects[0][4];
                x = layoutRects[0][1];
                w = layoutRects[0][3];
                labels = altMenuLabels;
                cursor = altCursor;
            }
        } else {
            // 绘制九龙菜单
            drawSprites(graphics, 0, 1, 0);
            layoutRects = getFrameRects(0, 1, 0);
            // 整体背景
            fillPanel(graphics, layoutRects[0]);
            // 菜单背景
            fillPanel(graphics, layoutRects[2]);
            y = layoutRects[2][2];
            h = layoutRects[2][4];
            x = layoutRects[2][1];
            w = layoutRects[2][3];
            labels = townLabels;
            cursor = listCursor;
        }

        drawOptions(graphics, x, y, w, h, labels, cursor);
    }

    // 绘制人物属性
    private void drawStats(Graphics graphics) {
        // Frame 0/0/1 supplies exactly 20 boxes in frame order: [0] gold, [1] level, [2]-[10] nine
        // 45x13 value boxes, [11]-[14] four 16x16 equipment icons, [15]-[18] four 59x18 name boxes
        // and [19] the 31x38 character box. The loop index is the box index.
        layoutRects = getFrameRects(0, 0, 1);
        graphics.setColor(131, 91, 43);
        for (int i = 0; i <= 19; i++) {
            System.out.println("i============" + i);
            if (i == 0) {
                graphics.drawString(statValues[0] + "", layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            if (i == 1) {
                graphics.setColor(131, 91, 43);
                graphics.drawString(statValues[1] + "", layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            if (i == 2) {
                graphics.setColor(131, 91, 43);
                graphics.drawString(statValues[3] + "/" + statValues[2], layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            if (i == 3) {
                graphics.setColor(131, 91, 43);
                graphics.drawString(statValues[5] + "/" + statValues[4], layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            if (i == 4) {
                graphics.setColor(131, 91, 43);
                // statValues[6] is the level, so level 1 picks levelTitles[0].
                graphics.drawString(GameData.levelTitles[statValues[6] - 1], layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            if (i >= 5 && i <= 10) {
                graphics.setColor(131, 91, 43);
                // Boxes 5-10 show statValues[7] to [12], hence the index i + 2.
                graphics.drawString(statValues[2 + i] + "", layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            // 四个装备栏的图标
            if (i == 11) {
                // Each icon box clips to 16x16, and the sheet is shifted so the cell for the
                // equipped item's id lands in the box. The row shift (-16, -32, 0, -48) and the id
                // base (11, 16, 0, 24) differ per slot, and an empty slot shows column 0 of its
                // row.
                graphics.setClip(layoutRects[i][1], layoutRects[i][2], 16, 16);
                if (GameCanvas.hero.attributes[12] >= 0) {
                    graphics.drawImage(sprites[12], layoutRects[i][1] - (Integer.parseInt(equipNames[0].substring(0, 2)) - 11) * 16, layoutRects[i][2] - 16, 0);
                } else {
                    graphics.drawImage(sprites[12], layoutRects[i][1], layoutRects[i][2] - 16, 0);
                }
            }
            if (i == 12) {
                graphics.setClip(layoutRects[i][1], layoutRects[i][2], 16, 16);
                if (GameCanvas.hero.attributes[13] >= 0) {
                    graphics.drawImage(sprites[12], layoutRects[i][1] - (Integer.parseInt(equipNames[1].substring(0, 2)) - 16) * 16, layoutRects[i][2] - 32, 0);
                } else {
                    graphics.drawImage(sprites[12], layoutRects[i][1], layoutRects[i][2] - 32, 0);
                }
            }
            if (i == 13) {
                graphics.setClip(layoutRects[i][1], layoutRects[i][2], 16, 16);
                if (GameCanvas.hero.attributes[14] >= 0) {
                    graphics.drawImage(sprites[12], layoutRects[i][1] - Integer.parseInt(equipNames[2].substring(0, 2)) * 16, layoutRects[i][2], 0);
                } else {
                    graphics.drawImage(sprites[12], layoutRects[i][1], layoutRects[i][2], 0);
                }
            }
            if (i == 14) {
                graphics.setClip(layoutRects[i][1], layoutRects[i][2], 16, 16);
                if (GameCanvas.hero.attributes[15] >= 0) {
                    graphics.drawImage(sprites[12], layoutRects[i][1] - (Integer.parseInt(equipNames[3].substring(0, 2)) - 24) * 16, layoutRects[i][2] - 48, 0);
                } else {
                    graphics.drawImage(sprites[12], layoutRects[i][1], layoutRects[i][2] - 48, 0);
                }
            }
            // 四个装备栏的名称
            if (i >= 15 && i <= 18) {
                graphics.setClip(layoutRects[i][1], layoutRects[i][2], layoutRects[i][3], layoutRects[i][4]);
                graphics.setColor(131, 91, 43);
                // The two-character id prefix is dropped before printing.
                graphics.drawString(equipNames[i - 15].substring(2), layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2], Graphics.HCENTER | Graphics.TOP);
            }
            // 人物动画
            if (i == 19) {
                graphics.setClip(layoutRects[i][1], layoutRects[i][2] - 6, layoutRects[i][3], layoutRects[i][4] + 6);
                graphics.setColor(131, 91, 43);
                // The animation is chosen from hero.state[0] and drawn anchored at the bottom
                // centre of box 19, with the clip widened 6 px upward. The returned tick is stored
                // so the next paint continues it.
                animFrame = GameData.animFrame(GameCanvas.hero.state[0], 0, 3, 0);
                animTick = GameData.drawAnimation(graphics, GameCanvas.hero.state[0] - 1, animFrame, layoutRects[i][1] + layoutRects[i][3] / 2, layoutRects[i][2] + layoutRects[i][4], animTick);
            }
        }
    }

    // 绘制菜单选项
    private void drawOptions(Graphics graphics, int x, int y, int w, int h, String[] labels, byte[] cursor) {
        // 获取菜单选项个数
        int count = labels.length;
        // Lines are centred vertically with top = (h - count*lineH)/2. Example: ten town labels in
        // the 157-px column with a 14-px font give top = (157-140)/2 = 8. Only the line at
        // cursor[0] is red, and every line is centred on the box's middle x.
        graphics.setFont(font3);
        // 获取字体高度
        int lineH = font3.getHeight();
        // 计算起始绘制位置（基于整个区域居中）
        int top = (h - count * lineH) / 2;
        // 遍历菜单选项
        for (int i = 0; i < count; i++) {
            // 如果当前选中了该选项
            if (i == cursor[0]) {
                // 设置画笔颜色为红色
                graphics.setColor(0xff0000);
            } else {
                graphics.setColor(131, 91, 43);
            }

            // 绘制选项文本
            graphics.drawString(labels[i], w / 2 + x, y + top + lineH * i, Graphics.HCENTER | Graphics.TOP);
        }
    }
    // 绘制自动换行的对话文本
    public final void drawWrappedText(Graphics graphics, String text, int x, int y, int width) {
        // Wraps one character at a time, measuring each separately, so word boundaries are not
        // kept. Text that runs below the box is hidden only by the caller's clip.
        int lineH = font3.getHeight();
        int len = text.length();
        int lineX = 0;
        int lineY = 0;

        for (int p = 0; p < len; p++) {
            String c = text.substring(p, p + 1);
            // 获取字符的宽度
            int charW = font3.stringWidth(c);
            // 当前行放不下时换行
            if (lineX > width - charW) {
                // A line breaks before a character that would reach past width. Example: with
                // width 100 and 12-px characters, lineX is 96 after eight characters and 96 >
                // 100-12, so the ninth starts a new line.
                lineY++;
                lineX = 0;
            }
            // 绘制字符
            graphics.drawString(c, x + lineX, y + lineH * lineY, 0);
            // 更新横向偏移量
            lineX += charW;

        }
    }

    // 绘制表格
    // rect：矩形 rows：数据集 cols：列数 mode：0为物品 1为装备
    private void drawTable(Graphics graphics, int[] rect, String[][] rows, int cols, int mode, String[] headers) {
        // Formats rows into listRows, then draws one header line and one 18-px line per visible
        // row, with a 16-px icon column at the left. It also publishes listCount for navigate.
        int x = rect[1];
        int y = rect[2];
        int w = rect[3];
        int h = rect[4];

        // One 18-px line is taken by the headers. Example: the 146-px bag box gives 146/18 - 1 = 7
        // rows and the 140-px shop box 140/18 - 1 = 6.
        int visibleRows = (h / 18) - 1;
        // This local shadows the marquee field of the same name; it counts the rows scrolled past
        // the top.
        int scrollOffset = 0; // 滚动偏移量，用于控制显示的数据在当前视图中的起始位置
        // 列表项的总数量
        listCount = rows.length;
        int rowIndex = 0;
        // Three columns build name / count / effect; four columns build name / price / kind /
        // held.
        listRows = new String[listCount][cols];
        int i = 0;
        for (i = 0; i < listCount; i++) { // 把原始数据转换成显示用的字符串
            if (cols == 3) {
                // The two-character id prefix is stripped for display, and column 2 of a source
                // row is the held count.
                listRows[rowIndex][0] = rows[i][0].substring(2);
                listRows[rowIndex][1] = rows[i][2];
                if (mode == 0) {
                    // Item effect text combines source columns 1 and 3: values 30 and 20 read
                    // '体+30/法+20'. A single non-zero value appears alone, and both zero show '/'.
                    if (Integer.parseInt(rows[i][1]) != 0 && Integer.parseInt(rows[i][3]) != 0) {
                        listRows[rowIndex][2] = "体+" + rows[i][1] + "/" + "法+" + rows[i][3];
                    } else if (Integer.parseInt(rows[i][1]) != 0 && Integer.parseInt(rows[i][3]) == 0) {
                        listRows[rowIndex][2] = "体+" + rows[i][1];
                    } else if (Integer.parseInt(rows[i][1]) == 0 && Integer.parseInt(rows[i][3]) != 0) {
                        listRows[rowIndex][2] = "法+" + rows[i][3];
                    } else if (Integer.parseInt(rows[i][1]) == 0 && Integer.parseInt(rows[i][3]) == 0) {
                        listRows[rowIndex][2] = "/";
                    }
                }
                if (mode == 1) {
                    // For equipment, column 3 indexes GameData.attributeNames and column 4 is the
                    // bonus, so attribute index 2 with bonus 15 prints that attribute's name
                    // followed by '+15'.
                    listRows[rowIndex][2] = GameData.attributeNames[Integer.parseInt(rows[i][3])] + "+" + rows[i][4];
                }
            }

            // Shop rows: column 1 is the price, column 6 the kind 0-3 shown as 头盔, 盔甲, 武器 or 鞋子,
            // and column 2 the number held.
            if (cols == 4) {
                listRows[rowIndex][0] = rows[i][0].substring(2);
                listRows[rowIndex][1] = rows[i][1];
                if (Integer.parseInt(rows[i][6]) == 0) listRows[rowIndex][2] = "头盔";
                if (Integer.parseInt(rows[i][6]) == 1) listRows[rowIndex][2] = "盔甲";
                if (Integer.parseInt(rows[i][6]) == 2) listRows[rowIndex][2] = "武器";
                if (Integer.parseInt(rows[i][6]) == 3) listRows[rowIndex][2] = "鞋子";
                listRows[rowIndex][3] = rows[i][2];
            }
            rowIndex++;
        }

        // 显示字符串（滑屏算法和滑动光标）
        graphics.setFont(font3); // 设置文本字体
        int start, end;
        if (listCount <= visibleRows - 1) {
            start = 0;
            end = listCount;
        } else {
            start = 0;
            end = visibleRows;
        }

        if (selectedIndex < visibleRows) {
            scrollOffset = 0;
            start = 0;
        } else if (selectedIndex >= visibleRows) {
            scrollOffset = selectedIndex - visibleRows + 1;
            start = 0;
            end = visibleRows;
        }
        // i counts screen lines while i + scrollOffset picks the data row drawn on that line.
        for (i = start; i < end; i++) {
            if (i == selectedIndex) {
                // 如果 selectedIndex 与当前项索引相同，则是当前选中项，绘制红色
                graphics.setColor(0xff0000);
            } else if (i == visibleRows - 1 && selectedIndex >= visibleRows) {
                // 光标已滚到底部时，最后一行也绘制红色
                graphics.setColor(0xff0000);
            } else {
                graphics.setColor(138, 173, 222);
            }

            // Item icons come from iconSheet, ten 16-px cells per row, chosen by the two-digit id
            // of the row shown. The clip confines each blit to the 16x16 cell at the line's left.
            if (mode == 0) {
                graphics.setClip(x, y + 18 * (i + start + 1), 16, 16);
                int id = Integer.parseInt(rows[i + scrollOffset][0].substring(0, 2));
                if (id < 10) {
                    graphics.drawImage(iconSheet, x - 16 * (id), y + 18 * (i + start + 1), Graphics.TOP | Graphics.LEFT);
                } else if (id < 20) {
                    graphics.drawImage(iconSheet, x - 16 * (id - 10), y + 18 * (i + start + 1) - 16, Graphics.TOP | Graphics.LEFT);
                }
                if (id < 27) {
                    graphics.drawImage(iconSheet, x - 16 * (id - 20), y + 18 * (i + start + 1) - 32, Graphics.TOP | Graphics.LEFT);
                }
            }


            // Equipment icons come from the sheet in sprites[12], whose rows start at ids 0, 11,
            // 16 and 24.
            if (mode == 1) {
                graphics.setClip(x, y + 18 * (i + start + 1), 16, 16);
                int id = Integer.parseInt(rows[i + scrollOffset][0].substring(0, 2));
                if (id < 11) {
                    graphics.drawImage(sprites[12], x - 16 * (id), y + 18 * (i + start + 1), Graphics.TOP | Graphics.LEFT);
                } else if (id < 16) {
                    graphics.drawImage(sprites[12], x - 16 * (id - 11), y + 18 * (i + start + 1) - 16, Graphics.TOP | Graphics.LEFT);
                }
                if (id < 24) {
                    graphics.drawImage(sprites[12], x - 16 * (id - 16), y + 18 * (i + start + 1) - 32, Graphics.TOP | Graphics.LEFT);
                }
                if (id < 30) {
                    graphics.drawImage(sprites[12], x - 16 * (id - 24), y + 18 * (i + start + 1) - 48, Graphics.TOP | Graphics.LEFT);
                }

            }
            // 绘制文本数据的循环
            graphics.setClip(x + 16, y, w - 16, h);// 裁剪矩形
            for (int k = 0; k < cols; k++) {
                // 已选中第一种材料时框出该材料
                if (selectPhase != 0) {
                    // While a first fusion material is held in pendingSlot, a frame the width of
                    // the first column's text marks the line computed from pendingSlot and the
                    // scroll.
                    graphics.drawRect(x + 20 + ((w - 20) / 2) / cols + 3 - font3.stringWidth(listRows[i + start][0]) / 2, y + 18 * (start + pendingSlot - scrollOffset + 1), font3.stringWidth(listRows[i + start][0]), font3.getHeight());
                }
                // Column centres are x + 20 + ((w-20)/cols)*k + ((w-20)/2)/cols + 3. Example: w
                // 160 and three columns give 140/3 = 46 and 70/3 = 23, so the centres are x+46,
                // x+92 and x+138. The headers use the same centres on the box's top line.
                graphics.drawString(listRows[i + scrollOffset][k], x + 20 + (((w - 20) / cols) * k) + ((w - 20) / 2) / cols + 3, y + 18 * (start + i + 1), Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(131, 91, 43);
                graphics.drawString(headers[k], x + 20 + (((w - 20) / cols) * k) + ((w - 20) / 2) / cols + 3, y, Graphics.TOP | Graphics.HCENTER);

            }
        }
    }

    // 绘制对话界面
    private void paintAlt(Graphics graphics) {

        // 如果列表项的状态为显示状态
        if (screenState == 11) {

            // screenState 11 is the town menu: options in box [2], the portrait in box [3] (24x24
            // at (7,170)) and a hint for the highlighted option in box [1].
            drawMenu(graphics, 1);
            layoutRects = getFrameRects(0, 1, 0);
            // 显示小头像
            graphics.setClip(layoutRects[3][1], layoutRects[3][2], 24, 24);
            graphics.drawImage(dbIcon, layoutRects[3][1], layoutRects[3][2], 0);
            // 显示底部字符串提示内容
            graphics.setClip(layoutRects[1][1], layoutRects[1][2], layoutRects[1][3], layoutRects[1][4]);
            graphics.setColor(0xff0000);
            // menuHints is read with the same cursor as townLabels, so both tables must keep ten
            // entries in the same order.
            graphics.drawString(menuHints[listCursor[0]], layoutRects[1][1], layoutRects[1][2], 0);
            return;
        }

        // dialogState is the chosen town option: 0 quest dialogue, 1 shop, 2 fusion and feeding, 3
        // stats and rest, 4-8 travel prompts. Option 9 never paints because handleAltKey leaves at
        // once.
        switch (dialogState) {
            case 0:
                // 显示对话框
                drawSprites(graphics, 0, 1, 1);
                layoutRects = getFrameRects(0, 1, 1);
                fillPanel(graphics, layoutRects[0]);
                // 显示小头像
                graphics.setClip(layoutRects[1][1], layoutRects[1][2], 24, 24);
                // The first character of each line names the speaker. '0' draws the portrait image
                // at the box edge, and '1' shifts it 24 px left so the 24x24 clip shows the
                // image's second portrait.
                if (Integer.parseInt((dialogues[dialogIndex][dialogLine]).substring(0, 1)) == 0) {
                    graphics.drawImage(dbIcon, layoutRects[1][1], layoutRects[1][2], 0);
                } else {
                    graphics.drawImage(dbIcon, layoutRects[1][1] - 24, layoutRects[1][2], 0);
                }
                // 显示对话内容文本
                graphics.setClip(layoutRects[2][1], layoutRects[2][2], layoutRects[2][3], layoutRects[2][4]);
                graphics.setColor(0xff0000);
                // 任务对话未结束时显示当前对话
                if (!dialogDone) {
                    // While the quest dialogue is unfinished, the current line is wrapped into box
                    // [2] without its speaker digit. Once it is over, the box shows one fixed line
                    // picked by tribesDefeated and stageCleared.
                    drawWrappedText(graphics, (dialogues[dialogIndex][dialogLine]).substring(1), layoutRects[2][1], layoutRects[2][2], layoutRects[2][3]);
                    return;
                }
                // tribesDefeated takes priority over both stage messages.
                if (GameCanvas.tribesDefeated) {
                    drawWrappedText(graphics, (dialogues[8][0]).substring(1), layoutRects[2][1], layoutRects[2][2], 100);
                    return;
                }
                // 如果关卡没有完成，则提示出发
                if (!stageCleared) {
                    drawWrappedText(graphics, (dialogues[9][0]).substring(1), layoutRects[2][1], layoutRects[2][2], 100);
                }
                // 否则催促去完成任务
                if (stageCleared) {
                    drawWrappedText(graphics, (dialogues[10][0]).substring(1), layoutRects[2][1], layoutRects[2][2], 100);
                }
                break;
            case 1:
                // With neither flag set, the buy/sell/exit choice is shown. Frame 0/1/2 gives [0]
                // the gold box at (71,161), [2] the title box at (70,5) and [3] the 54x85 options
                // box at (60,62).
                if (!tradeBuying && !tradeSelling) {

                    clearScreen(graphics);
                    drawSprites(graphics, 0, 1, 2);
                    layoutRects = getFrameRects(0, 1, 2);
                    drawOptions(graphics, layoutRects[3][1], layoutRects[3][2], layoutRects[3][3], layoutRects[3][4], tradeLabels, tradeCursor);
                    graphics.setColor(131, 91, 43);
                    // 金币
                    graphics.drawString(statValues[0] + "", layoutRects[0][1] + (layoutRects[0][3] / 2), layoutRects[0][2], Graphics.HCENTER | Graphics.TOP);
                    // 交易
                    graphics.drawString("交易", layoutRects[2][1] + (layoutRects[2][3] / 2), layoutRects[2][2], Graphics.HCENTER | Graphics.TOP);
                } else {
                    if (tradeBuying) {
                        clearScreen(graphics);
                        // 显示背包
                        drawSprites(graphics, 0, 1, 3);
                        // Frame 0/1/3 keeps the same first three boxes and adds [3], the 168x140
                        // table at (4,20), which fits six rows. equipRows lists every equipment
                        // row, so selectedIndex is also the GameData.equipStats row that the buy
                        // handler charges for.
                        layoutRects = getFrameRects(0, 1, 3);
                        // 显示背包图标
                        graphics.setClip(layoutRects[2][1], layoutRects[2][2], 36, 12);
                        graphics.drawImage(sprites[14], layoutRects[2][1] - 36, layoutRects[2][2] - 50, 0);

                        // 显示商店装备列表
                        drawTable(graphics, layoutRects[3], equipRows, 4, 1, shopHeaders);

                        // 显示金币
                        graphics.setClip(layoutRects[0][1], layoutRects[0][2], layoutRects[0][3], layoutRects[0][4]);
                        graphics.setColor(131, 91, 43);
                        graphics.drawString(statValues[0] + "", layoutRects[0][1] + (layoutRects[0][3] / 2), layoutRects[0][2], Graphics.HCENTER | Graphics.TOP);
                        // The detail strip scrolls column 5, the description, of the selected
                        // equipment row.
                        if (selectedIndex >= 0) {
                            drawStatusText(graphics, layoutRects[1], equipRows[selectedIndex][5]);
                        }
                        // The gold warning is drawn over the shop and stays until key -6.
                        if (goldShort) {
                            // 显示金币不足
                            drawSprites(graphics, 0, 1, 1);
                            layoutRects = getFrameRects(0, 1, 1);
                            fillPanel(graphics, layoutRects[0]);
                            graphics.setColor(131, 91, 43);
                            graphics.drawString("金钱不足！", layoutRects[0][1] + 30, layoutRects[0][2], 0);
                            graphics.drawString("确定", layoutRects[0][1] + 10, layoutRects[0][2] + 20, 0);
                        }

                    } else {
                        if (tradeSelling) {
                            clearScreen(graphics);
                            // 显示背包
                            drawSprites(graphics, 0, 1, 3);
                            layoutRects = getFrameRects(0, 1, 3);
                            // 显示背包图标
                            graphics.setClip(layoutRects[2][1], layoutRects[2][2], 36, 12);
                            graphics.drawImage(sprites[14], layoutRects[2][1] - 36, layoutRects[2][2] - 50, 0);
                            graphics.setColor(131, 91, 43);

                            // 显示金币
                            graphics.setClip(layoutRects[0][1], layoutRects[0][2], layoutRects[0][3], layoutRects[0][4]);
                            graphics.drawString(statValues[0] + "", layoutRects[0][1] + (layoutRects[0][3] / 2), layoutRects[0][2], Graphics.HCENTER | Graphics.TOP);

                            // The sell list holds only owned equipment, so its indexes differ from
                            // GameData rows and the sell handler finds the row by matching the
                            // name.
                            if (ownedEquips.length == 0) {
                                // 没有拥有的装备
                                drawStatusText(graphics, layoutRects[1], "该物品栏内没有任何物品！");
                            } else {
                                // 显示卖出的装备信息
                                drawTable(graphics, layoutRects[3], ownedEquips, 4, 1, shopHeaders);
                                // 显示装备详情
                                drawStatusText(graphics, layoutRects[1], ownedEquips[selectedIndex][5]);
                            }

                        }

                    }

                }
                break;
            // 炼制
            case 2:
                // fuseState 0 lists every item, held or not, in GameData order, so selectedIndex
                // doubles as the itemStats row for feeding and fusion.
                if (fuseState == 0) {
                    clearScreen(graphics);
                    // 显示背包
                    drawSprites(graphics, 0, 0, 2);
                    layoutRects = getFrameRects(0, 0, 2);
                    // 显示背包图标
                    graphics.setClip(layoutRects[0][1], layoutRects[0][2], 36, 12);
                    graphics.drawImage(sprites[14], layoutRects[0][1] - 72, layoutRects[0][2] - 50, 0);
                    drawTable(graphics, layoutRects[1], itemRows, 3, 0, itemHeaders);
                    // 显示物品详情
                    if (selectedIndex >= 0) {
                        drawStatusText(graphics, layoutRects[2], itemRows[selectedIndex][5]);
                    }
                    // 在喂食状态，用灵兽图标
                    if (feedPending) {
                        // The spirit panel replaces the list: the screen is cleared again and the
                        // tab box shows the spirit image instead of a sheet label.
                        clearScreen(graphics);
                        drawSprites(graphics, 0, 0, 2);
                        layoutRects = getFrameRects(0, 0, 2);
                        // 显示灵兽图标
                        graphics.setClip(layoutRects[0][1], layoutRects[0][2], 36, 12);
                        graphics.drawImage(spiritImage, layoutRects[0][1] + 4, layoutRects[0][2], 0);
                        // 显示灵兽属性
                        graphics.setClip(layoutRects[1][1], layoutRects[1][2], layoutRects[1][3], layoutRects[1][4]);
                        graphics.setColor(139, 109, 255);
                        graphics.drawString("灵兽状态:" + spiritStatus, 88, 20, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("灵", 30, 40, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("魂", 90, 40, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("技", 150, 40, Graphics.HCENTER | Graphics.TOP);

                        graphics.drawString(spiritStats[0] + "", 30, 60, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(spiritStats[1] + "", 90, 60, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(spiritStats[2] + "", 150, 60, Graphics.HCENTER | Graphics.TOP);
                    }
                    // 灵兽属性
                    if (feedActive) {
                        // This repeats the spirit panel, then adds the blinking effect line and
                        // the yes/no box; the return keeps that box as the last thing drawn.
                        clearScreen(graphics);
                        drawSprites(graphics, 0, 0, 2);
                        layoutRects = getFrameRects(0, 0, 2);
                        // 显示灵兽图标
                        graphics.setClip(layoutRects[0][1], layoutRects[0][2], 36, 12);
                        graphics.drawImage(spiritImage, layoutRects[0][1] + 4, layoutRects[0][2], 0);
                        // 显示灵兽属性
                        graphics.setClip(layoutRects[1][1], layoutRects[1][2], layoutRects[1][3], layoutRects[1][4]);
                        graphics.setColor(139, 109, 255);
                        graphics.drawString("灵兽状态:" + spiritStatus, 88, 20, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("灵", 30, 40, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("魂", 90, 40, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString("技", 150, 40, Graphics.HCENTER | Graphics.TOP);

                        graphics.drawString(spiritStats[0] + "", 30, 60, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(spiritStats[1] + "", 90, 60, Graphics.HCENTER | Graphics.TOP);
                        graphics.drawString(spiritStats[2] + "", 150, 60, Graphics.HCENTER | Graphics.TOP);

                        // 交替显示选中物品带来的属性变化
                        if (feedMode == 0) {
                            feedMode = 1;
                        } else if (feedMode == 1) {
                            feedMode = 0;
                        }
                        if (feedMode == 1) {
                            graphics.setColor(0xffff00);
                            // The three values are item columns 2-4, the amounts feeding adds to
                            // 灵, 魂 and 技. Positive values get a '+', while zero and negative
                            // values print as they are.
                            graphics.drawString((GameData.itemStats[selectedIndex][2] > 0 ? "+" : "") + GameData.itemStats[selectedIndex][2], 30, 80, Graphics.HCENTER | Graphics.TOP);
                            graphics.drawString((GameData.itemStats[selectedIndex][3] > 0 ? "+" : "") + GameData.itemStats[selectedIndex][3], 90, 80, Graphics.HCENTER | Graphics.TOP);
                            graphics.drawString((GameData.itemStats[selectedIndex][4] > 0 ? "+" : "") + GameData.itemStats[selectedIndex][4], 150, 80, Graphics.HCENTER | Graphics.TOP);
                        }

                        // 显示确认框
                        drawSprites(graphics, 0, 1, 1);
                        layoutRects = getFrameRects(0, 1, 1);
                        fillPanel(graphics, layoutRects[0]);
                        graphics.setColor(139, 109, 255);
                        graphics.drawString("确定要喂养", layoutRects[0][1], layoutRects[0][2], Graphics.LEFT | Graphics.TOP);
                        drawOptions(graphics, 110, layoutRects[0][2], 36, layoutRects[0][4], yesNoLabels, confirmCursor);

                        return;
                    }
                } else {
                    // 显示提示框
                    drawSprites(graphics, 0, 1, 1);
                    layoutRects = getFrameRects(0, 1, 1);
                    fillPanel(graphics, layoutRects[0]);
                    graphics.setColor(139, 109, 255);
                    // A non-zero fuseState draws only a box over what the last paint left: 2 asks
                    // to confirm, 1 reports no matching recipe, 3 names the product and 4 reports
                    // too little 悟性.
                    if (fuseState == 2) {
                        graphics.drawString("确定要炼制", layoutRects[0][1], layoutRects[0][2], Graphics.LEFT | Graphics.TOP);
                        drawOptions(graphics, 110, layoutRects[0][2], 36, layoutRects[0][4], yesNoLabels, confirmCursor);
                        return;
                    }
                    if (fuseState == 1) {
                        // 结果
                        graphics.drawString(fuseMessages[2], layoutRects[0][1], layoutRects[0][2] + (layoutRects[0][4] / 2), Graphics.LEFT | Graphics.TOP);
                        // 退出
                        graphics.drawString("退出", layoutRects[0][1] + layoutRects[0][3], layoutRects[0][2] + layoutRects[0][4], Graphics.RIGHT | Graphics.BOTTOM);
                    } else if (fuseState == 3) {
                        // The product name is the item text at the recipe's product id (column 2),
                        // with its two-digit prefix removed.
                        graphics.drawString(fuseMessages[0] + GameData.itemTexts[fusionRecipes[recipeIndex][2]][0].substring(2), layoutRects[0][1], layoutRects[0][2] + (layoutRects[0][4] / 2), Graphics.LEFT | Graphics.TOP);
                        graphics.drawString("退出", layoutRects[0][1] + layoutRects[0][3], layoutRects[0][2] + layoutRects[0][4], Graphics.RIGHT | Graphics.BOTTOM);
                    } else if (fuseState == 4) {
                        graphics.drawString(fuseMessages[1], layoutRects[0][1], layoutRects[0][2] + (layoutRects[0][4] / 2), Graphics.LEFT | Graphics.TOP);
                        graphics.drawString("退出", layoutRects[0][1] + layoutRects[0][3], layoutRects[0][2] + layoutRects[0][4], Graphics.RIGHT | Graphics.BOTTOM);
                    }
                }
                break;
            // The rest option reuses the stats page; its key handler refills 体 and 法 on every
            // press while this is shown.
            case 3:
                clearScreen(graphics);
                // 画标题 框
                drawSprites(graphics, 0, 0, 1);
                drawStats(graphics);
                break;
            // Options 4-8 share the dialog box; the line and the choices shown depend on cmpResult
            // from compareLevel.
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // 显示对话框
                drawSprites(graphics, 0, 1, 1);
                layoutRects = getFrameRects(0, 1, 1);
                fillPanel(graphics, layoutRects[0]);
                // 显示小头像
                graphics.setClip(layoutRects[1][1], layoutRects[1][2], 24, 24);
                graphics.drawImage(dbIcon, layoutRects[1][1], layoutRects[1][2], 0);
                // 显示对话内容文本
                graphics.setClip(layoutRects[2][1], layoutRects[2][2], layoutRects[2][3], layoutRects[2][4]);
                // 设置画笔颜色为品红色
                graphics.setColor(0xff00ff);
                switch (cmpResult) {
                    case 0:
                        drawWrappedText(graphics, (dialogues[10][0]).substring(1), layoutRects[2][1], layoutRects[2][2], 100);
                        drawOptions(graphics, 120, layoutRects[0][2], 36, layoutRects[0][4], yesNoLabels, confirmCursor);
                        break;
                    case 1:
                        drawWrappedText(graphics, (dialogues[6][0]).substring(1), layoutRects[2][1], layoutRects[2][2], 100);
                        graphics.drawString("返回", 120 + 20, layoutRects[2][2] + 15, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        drawWrappedText(graphics, (dialogues[7][0]).substring(1), layoutRects[2][1], layoutRects[2][2], 100);
                        drawOptions(graphics, 120, layoutRects[0][2], 36, layoutRects[0][4], yesNoLabels, confirmCursor);
                        break;
                }
                break;
        }
    }
    // 按帧数据逐个绘制图块
    private void drawSprites(Graphics graphics, int id, int state, int frame) {
        // Draws each image tile of a frame centred at (88 + x, 104 + y). Example: tile 8, a 32x7
        // region of sprites[2] at (0,0), placed at (59,36) lands at x = 88+59-16 = 131 and y =
        // 104+36-3 = 137. Rectangle entries, whose column 0 is negative, are skipped.
        int count = spriteFrames[id][state][frame].length / 3;
        count = (count == 0) ? 1 : count;
        for (int k = 0; k < count; k++) {
            int index = spriteFrames[id][state][frame][k * 3];
            if (spriteLayout[index][0] >= 0) {// 分割的图片
                short iw = spriteLayout[index][3];
                short ih = spriteLayout[index][4];
                // Column 5 is the transform code handed to drawImageRegion; five-column entries
                // are drawn untransformed.
                short lt = spriteLayout[index].length > 5 ? spriteLayout[index][5] : 0;
                short px = spriteFrames[id][state][frame][k * 3 + 1];
                short py = spriteFrames[id][state][frame][k * 3 + 2];
                if (sprites[spriteLayout[index][0]] == null) {
                    System.out.println("good image=null! subImgID=" + index);
                    System.out.println("      ----id=" + id + "  state=" + state + "  frameID=" + frame);
                }

                drawImageRegion(graphics, sprites[spriteLayout[index][0]], spriteLayout[index][1], spriteLayout[index][2], spriteLayout[index][3]/*w*/, spriteLayout[index][4]/*h*/, 88 + px - iw / 2, 104 + py - ih / 2, Graphics.LEFT | Graphics.TOP, lt);

            }
        }
    }

    /**
     * 画一幅图片的任意矩形区域
     * trans：0不变换，1旋转90度，2旋转180度，3旋转270度，4水平翻转，5垂直翻转
     */
    private static void drawImageRegion(Graphics graphics, Image img, int srcX, int srcY, int srcW, int srcH, int x, int y, int anchor, int trans) {
        // An untransformed region is drawn by clipping to the destination rectangle and offsetting
        // the whole image by the source corner, so only that region shows.
        if (trans == 0) {
            graphics.setClip(x, y, srcW, srcH);
            graphics.drawImage(img, x - srcX, y - srcY, anchor);
        } else {
            DirectGraphics g = null;
            if (trans == 1) {
                g = DirectUtils.getDirectGraphics(graphics);
                // A 90- or 270-degree turn swaps width and height on screen, so the clip is srcH
                // wide and srcW high. The offsets place the source region's corner within the
                // turned image at x, y.
                graphics.setClip(x, y, srcH, srcW);
                g.drawImage(img, x - srcY, y - (img.getWidth() - srcX - srcW), anchor, 90);

            } else if (trans == 2) {
                g = DirectUtils.getDirectGraphics(graphics);
                graphics.setClip(x, y, srcW, srcH);
                g.drawImage(img, x - (img.getWidth() - srcX - srcW), y - (img.getHeight() - srcY - srcH), anchor, 180);
            } else if (trans == 3) {
                g = DirectUtils.getDirectGraphics(graphics);
                graphics.setClip(x, y, srcH, srcW);
                g.drawImage(img, x - (img.getHeight() - srcY - srcH), y - srcX, anchor, 270);
            } else if (trans == 4) {
                g = DirectUtils.getDirectGraphics(graphics);
                graphics.setClip(x, y, srcW, srcH);
                // A flip mirrors the region's position along that one axis only.
                g.drawImage(img, x - (img.getWidth() - srcX - srcW), y - srcY, anchor, DirectGraphics.FLIP_HORIZONTAL);
            } else if (trans == 5) {
                g = DirectUtils.getDirectGraphics(graphics);
                graphics.setClip(x, y, srcW, srcH);
                g.drawImage(img, x - srcX, y - (img.getHeight() - srcY - srcH), anchor, DirectGraphics.FLIP_VERTICAL);
            } else {
                // Codes above 5 draw nothing and also skip the clip reset below.
                return;
            }
        }
        // Later drawing assumes a full-screen clip, so the clip is restored after every region.
        graphics.setClip(0, 0, 176, 208);
    }
    /* ======================== 系统层接口 ======================== */

    // 设置UI
    public final void setState(byte state) {
        // Resets the selection and rebuilds all rows and stat copies from GameData and the player,
        // then opens the top menu of the chosen UI. The refresh must come before painting because
        // the row arrays start out null.
        selectedIndex = 0;
        uiState = state;
        refreshAll();
        switch (uiState) {
            case 100:
                subUiState = 10;//状态
                break;
            case 101:
                screenState = 11;//状态
                break;
            default:
                // 输出 UI状态 设置函数 错误提示
                System.out.println("setUIState err!!  inState =" + state);
                break;
        }
    }

    /* =========================== 和按键相关函数 =========================== */
    // 按键处理
    public final int onKey(int keyCode) {
        // Returns 0 to stay here, or a code the caller acts on: 1 for leaving from a top menu, 2,
        // 3 or 9 from menu exits, and 4-8 after a confirmed travel choice. -1 and -2 also pass
        // through from some list actions.
        int nextUIState = 0;
        switch (uiState) {
            case 100:
                nextUIState = handleMainKey(keyCode);
                break;
            case 101:
                nextUIState = handleAltKey(keyCode);
                break;
        }

        return nextUIState;
    }

    // 处理主菜单按键
    private int handleMainKey(int keyCode) {
        int nextUIState = 0;
        // 主菜单选择
        if (subUiState == 10) {
            // The top menu uses the cursor that matches the label set drawn, so five or six
            // entries wrap correctly.
            byte[] cursor = useAltMenu ? altCursor : mainCursor;
            nextUIState = moveCursor(cursor, keyCode);
            if (nextUIState == -1) {
                subUiState = -1;
                // The chosen index becomes bagPhase; phases 3-5 are acted on at the end of this
                // method in the same key press, and phase 2 saves at once.
                bagPhase = useAltMenu ? altCursor[0] : mainCursor[0];
                if (bagPhase == 1) {
                    bagTab = 0;
                }
                if (bagPhase == 2) {
                    saveGame();
                }
            } else if (nextUIState == -2) {
                return 1;
            }
        } else {
            switch (bagPhase) {
                // 人物状态
                case 0:
                    if (keyCode == -7) {
                        bagPhase = -1;
                        subUiState = 10;
                    }
                    break;
                // 物品装备
                case 1:
                    // Switching tabs resets the selection because the item and equipment lists
                    // differ in length.
                    if (keyCode == -3 || keyCode == -4) {
                        selectedIndex = 0;
                        bagTab = (bagTab == 0) ? (byte) 1 : (bagTab == 1) ? (byte) 0 : bagTab;
                    }
                    // 以下是按键处理

                    if (bagTab == 0 && !bindingMode) {
                        // * 键进入快捷键设置
                        if (keyCode == 42) {
                            // Key 42 only opens the hotkey box here. navigate still runs on this
                            // press, and from the next press on, keys go to the binding branch.
                            bindingMode = true;
                        }
                        nextUIState = navigate(keyCode);
                        if (nextUIState == -1 && ownedItems.length > 0) {
                            // Using an item takes one from the GameData count of the row whose
                            // name matches the selected owned row. clampStats must run before
                            // refreshAll, since it reads the selected owned row, which the refresh
                            // may remove. Only that one row is used: the rebuilt list may put the
                            // next owned row at selectedIndex, so the scan stops there.
                            for (int i = 0; i < GameData.itemStats.length; i++) {
                                if (selectedIndex >= 0 && GameData.itemTexts[i][0] == ownedItems[selectedIndex][0]) {
                                    GameData.itemStats[i][5] -= 1;
                                    clampStats();
                                    refreshAll();
                                    // If the item ran out and was the last row, the list is now
                                    // one shorter and selectedIndex equals its length, so the
                                    // selection moves up one.
                                    if (GameData.itemStats[i][5] == 0 && selectedIndex == ownedItems.length) {
                                        selectedIndex = selectedIndex - 1;
                                    }
                                    break;
                                }
                            }
                            return nextUIState;
                        } else if (nextUIState == -2) {
                            bagPhase = -1;
                            selectedIndex = 0;
                            subUiState = 10;
                        }
                        break;
                    }

                    if (bindingMode) {
                        nextUIState = moveCursor(bindCursor, keyCode);
                        if (nextUIState == -1 && ownedItems.length > 0) {
                            // 设置按键绑定
                            GameData.hotkeys[3 + bindCursor[0]] = (byte) Integer.parseInt(ownedItems[selectedIndex][0].substring(0, 2));
                            bindDone = true;
                        }
                        if (nextUIState == -2) {
                            bindDone = false;
                            bindingMode = false;
                        }
                        break;
                    }


                    if (bagTab == 1) {
                        nextUIState = navigate(keyCode);
                        // While the level warning is up, navigate has already moved the selection,
                        // but only key -6 acts, closing the warning.
                        if (levelTooLow) {
                            if (keyCode == -6) {
                                levelTooLow = false;
                            }
                            break;
                        }
                        if (nextUIState == -1) {
                            if (ownedEquips.length > 0) {
                                // 等级足够才能装备
                                if (statValues[1] >= Integer.parseInt(ownedEquips[selectedIndex][7])) {
                                    // The level check compared statValues[1] with column 7, the
                                    // required level. In the loop, statWeight becomes the new
                                    // item's attribute index and temporary its GameData row.
                                    // giveWeight becomes the bonus of the item now in the same
                                    // slot, which gets its count back.
                                    int statWeight = 0, temporary = 0, giveWeight = 0;

                                    for (int i = 0; i < GameData.equipStats.length; i++) {
                                        if (selectedIndex >= 0) {
                                            // 穿上选中的装备
                                            if (GameData.equipTexts[i][0] == ownedEquips[selectedIndex][0]) {
                                                GameData.equipStats[i][5] -= 1;
                                                // Slot attributes are 12 plus the kind from column 6
                                                // (0-3), the same attributes 12-15 that
                                                // refreshEquipNames reads back.
                                                GameCanvas.hero.attributes[12 + Integer.parseInt(ownedEquips[selectedIndex][6])] = i;

                                                statWeight = GameData.equipStats[i][3];
                                                temporary = i;
                                            }

                                            // 卸下该栏位原有的装备
                                            if ((GameData.equipTexts[i][0]) == equipNames[Integer.parseInt(ownedEquips[selectedIndex][6])]) {
                                                // The previous item is recognised by comparing its
                                                // text with the slot's entry in equipNames.
                                                GameData.equipStats[i][5] += 1;
                                                giveWeight = GameData.equipStats[i][4];
                                            }
                                        }

                                    }
                                    // 记录装备栏位并更新属性
                                    GameCanvas.hero.attributes[12 + Integer.parseInt(ownedEquips[selectedIndex][6])] = (short) Integer.parseInt(ownedEquips[selectedIndex][0].substring(0, 2));
                                    // The attribute gains the net change. A new bonus of 15
                                    // replacing one of 10 adds 5, and with an empty slot
                                    // giveWeight stays 0, so the full 15 is added.
                                    GameCanvas.hero.attributes[statWeight] += Integer.parseInt(ownedEquips[selectedIndex][4]) - giveWeight;

                                    refreshAll();
                                    // 选中的装备用完时光标上移
                                    if (GameData.equipStats[temporary][5] == 0 && selectedIndex == ownedEquips.length) {
                                        selectedIndex = selectedIndex - 1;
                                    }
                                } else {
                                    levelTooLow = true;
                                }
                                return nextUIState;
                            }
                        } else if (nextUIState == -2) {
                            bagPhase = -1;
                            selectedIndex = 0;
                            subUiState = 10;
                        }
                    }
                    break;
                // 保存进度
                case 2:
                    // The save was made when this phase was chosen; key -7 only shows the top
                    // menu again and leaves bagPhase at 2.
                    if (keyCode == -7) {
                        subUiState = 10;
                    }
                    break;
            }
        }
        // Load (3) and the exits (4, and 5 in the alternate menu) leave at once by resetting
        // bagPhase and choosing a return code. Every path except the alternate menu's index 4 also
        // drops the portrait and the shared sheets so they can be collected.
        if (bagPhase == 3) {
            bagPhase = -1;
            nextUIState = 9;
            dbIcon = null;
            sprites[1] = null;
            sprites[2] = null;
            sprites[12] = null;
            sprites[14] = null;
        }
        if (bagPhase == 4) {
            if (!useAltMenu) {
                bagPhase = -1;
                nextUIState = 3;
                dbIcon = null;
                sprites[1] = null;
                sprites[2] = null;
                sprites[12] = null;
                sprites[14] = null;
            } else {
                bagPhase = -1;
                nextUIState = 2;
            }
        }
        if (bagPhase == 5) {
            bagPhase = -1;
            nextUIState = 3;
            dbIcon = null;
            sprites[1] = null;
            sprites[2] = null;
            sprites[12] = null;
            sprites[14] = null;
        }

        return nextUIState;
    }

    //  保存数据 RMS
    private static void saveGame() {
        // Serialises progress into one record of the RMS store "game", opening it with creation
        // allowed. The field order here is the format loadGame reads back, so both must change
        // together.
        String storeName = "game";
        DataOutputStream save = null;
        ByteArrayOutputStream baos = null;
        byte[] b = null;
        RecordStore store; // RMS文件
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // 数据的封装，写端
            baos = new ByteArrayOutputStream();
            save = new DataOutputStream(baos);
            try {
                // Field order: GameCanvas.mapIndex, dialogIndex, maxStage, lastStage and four flags,
                // then all player attributes as ints and player state[1] and [2]. After those come
                // every itemStats and equipStats cell as a short, the three spirit values and
                // spiritTier.
                save.writeByte(GameCanvas.mapIndex);
                save.writeByte(dialogIndex);
                save.writeByte(maxStage);
                save.writeByte(lastStage);
                save.writeBoolean(stageCleared);
                save.writeBoolean(bonusFlag);
                save.writeBoolean(GameCanvas.tribesDefeated);
                save.writeBoolean(dialogDone);
                //  核心
                for (int i = 0; i < GameCanvas.hero.attributes.length; i++) {
                    save.writeInt(GameCanvas.hero.attributes[i]);
                }
                save.writeInt(GameCanvas.hero.state[1]);
                save.writeInt(GameCanvas.hero.state[2]);
                // Whole tables are written, so the held counts in column 5 are stored together
                // with the fixed columns and loadGame overwrites both.
                for (int h = 0; h < GameData.itemStats.length; h++) {
                    for (int w = 0; w < GameData.itemStats[h].length; w++) {
                        save.writeShort(GameData.itemStats[h][w]);
                    }
                }
                for (int h = 0; h < GameData.equipStats.length; h++) {
                    for (int w = 0; w < GameData.equipStats[h].length; w++) {
                        save.writeShort(GameData.equipStats[h][w]);
                    }
                }
                for (int i = 0; i < spiritStats.length; i++) {
                    save.writeInt(spiritStats[i]);
                }
                save.writeByte(spiritTier);

            } catch (IOException e) {
            }

            // save->byte[]
            b = baos.toByteArray();

            // 存盘
            try {
                if (store.getNumRecords() == 0) {
                    // A new store has no records, so addRecord creates record 1, the first RMS
                    // record ID; later saves overwrite record 1 in place.
                    store.addRecord(b, 0, b.length);
                } else {
                    store.setRecord(1, b, 0, b.length);
                }
            } finally {
                // 释放资源
                store.closeRecordStore();
            }

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        }
        System.out.println("save is end");
    }

    // 加载数据
    public static boolean loadGame() {
        // Restores what saveGame wrote, in the same order. It returns false only when the store
        // holds no record, in which case nothing is changed.
        String storeName = "game";
        DataInputStream load = null;
        ByteArrayInputStream bais = null;

        byte[] b = null;
        RecordStore store;
        try {
            // Opening with creation allowed turns a missing store into an empty one, so the
            // record-count check below covers a first run.
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return false;
            }
            try {
                // 读数据
                b = store.getRecord(1);

                bais = new ByteArrayInputStream(b);
                load = new DataInputStream(bais);
                // 读的顺序与写的顺序完全一致
                GameCanvas.mapIndex = load.readByte();
                dialogIndex = load.readByte();
                maxStage = load.readByte();
                lastStage = load.readByte();
                stageCleared = load.readBoolean();
                bonusFlag = load.readBoolean();
                GameCanvas.tribesDefeated = load.readBoolean();
                dialogDone = load.readBoolean();

                //  核心
                for (int i = 0; i < GameCanvas.hero.attributes.length; i++) {
                    GameCanvas.hero.attributes[i] = load.readInt();
                }
                GameCanvas.hero.state[1] = load.readInt();
                GameCanvas.hero.state[2] = load.readInt();

                for (int h = 0; h < GameData.itemStats.length; h++) {
                    for (int w = 0; w < GameData.itemStats[h].length; w++) {
                        GameData.itemStats[h][w] = load.readShort();
                    }
                }
                for (int h = 0; h < GameData.equipStats.length; h++) {
                    for (int w = 0; w < GameData.equipStats[h].length; w++) {
                        GameData.equipStats[h][w] = load.readShort();
                    }
                }
                for (int i = 0; i < spiritStats.length; i++) {
                    spiritStats[i] = load.readInt();
                }
                spiritTier = load.readByte();
                spiritStatus = spiritNames[spiritTier];
            } catch (IOException e) {
            } catch (Exception e) {
            }
            // 释放资源
            store.closeRecordStore();

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return true;
    }

    // 按键处理
    private int handleAltKey(int keyCode) {
        int nextUIState = 0;
        if (screenState == 11) {
            // In the town menu, -1 (select) copies the option into dialogState and this same key
            // press goes on to the travel checks below; -2 returns 1.
            nextUIState = moveCursor(listCursor, keyCode);
            if (nextUIState == -1) {
                screenState = -1;
                dialogState = listCursor[0];
            } else if (nextUIState == -2) {
                return 1;
            }
        } else {
            switch (dialogState) {
                case 0:
                    // Key -6 advances the quest dialogue. Lines step forward only while maxStage
                    // equals dialogIndex; otherwise the first press ends the dialogue.
                    int max = dialogues[dialogIndex].length;
                    if (keyCode == -6) {
                        if (dialogLine < max - 1 && maxStage == dialogIndex) {
                            dialogLine++;
                        } else {
                            // Ending a dialogue advances dialogIndex only while dialogDone is
                            // false, and copies maxStage to lastStage. With maxStage 0 it then
                            // sets maxStage to 1 and clears dialogDone, so the next visit plays
                            // dialogues[1]. Example: after the 16 opening lines, dialogIndex is 1,
                            // lastStage 0 and maxStage 1.
                            dialogLine = 0;
                            if (!dialogDone) {
                                dialogIndex++;
                            }
                            dialogDone = true;
                            lastStage = maxStage;
                            if (maxStage == 0) {
                                dialogDone = false;
                                maxStage = (byte) 1;
                            }
                            screenState = 11;
                        }
                    }
                    break;
                case 1:
                    // Trade menu: 0 opens buying, 1 selling and 2 returns to the town menu; key -7
                    // also returns there.
                    if (!tradeBuying && !tradeSelling) {
                        nextUIState = moveCursor(tradeCursor, keyCode);
                        if (nextUIState == -1) {
                            if (tradeCursor[0] == 0) {
                                tradeBuying = true;
                            }
                            if (tradeCursor[0] == 1) {
                                tradeSelling = true;
                            }
                            if (tradeCursor[0] == 2) {
                                screenState = 11;
                            }
                            return nextUIState;
                        } else if (nextUIState == -2) {
                            dialogState = -1;
                            screenState = 11;
                            return nextUIState;
                        }

                    } else {
                        // While the gold warning is up every other key is ignored; -6 clears it
                        // and stays in the buying list.
                        if (goldShort) {
                            if (keyCode == -6) {
                                tradeBuying = true;
                                goldShort = false;
                            }
                            return nextUIState;
                        }
                        if (tradeBuying) {
                            nextUIState = navigate(keyCode);
                            if (nextUIState == -1) {
                                // The price is column 1 of the equipment row at selectedIndex, and
                                // gold is player attribute 10. Example: with 300 gold, a 250 price
                                // leaves 50 and adds one to the held count; with 200 gold,
                                // goldShort is set instead.
                                short need = GameData.equipStats[selectedIndex][1];
                                if (GameCanvas.hero.attributes[10] >= need) {
                                    GameData.equipStats[selectedIndex][5] += 1;
                                    GameCanvas.hero.attributes[10] -= need;
                                } else {
                                    goldShort = true;
                                }
                                refreshAll();
                                return nextUIState;
                            } else if (nextUIState == -2) {
                                tradeBuying = false;
                                selectedIndex = 0;
                                return nextUIState;
                            }
                        } else if (tradeSelling) {
                            nextUIState = navigate(keyCode);
                            if (nextUIState == -1 && ownedEquips.length > 0) {
                                // Selling finds the GameData row by the owned row's name, adds its
                                // price to gold and takes one from the count. If that empties the
                                // final row of the list, the selection moves up.
                                for (int i = 0; i < GameData.equipStats.length; i++) {
                                    if (selectedIndex >= 0 && GameData.equipTexts[i][0] == ownedEquips[selectedIndex][0]) {
                                        short need = GameData.equipStats[i][1];
                                        GameData.equipStats[i][5] -= 1;
                                        GameCanvas.hero.attributes[10] += need;
                                        if (GameData.equipStats[i][5] == 0 && selectedIndex + 1 == ownedEquips.length) {
                                            selectedIndex = selectedIndex - 1;
                                        }
                                    }
                                }
                                refreshAll();
                            }
                            if (nextUIState == -2) {
                                tradeSelling = false;
                                selectedIndex = 0;
                                return nextUIState;
                            }
                        }
                    }
                    break;
                case 2:
                    if (fuseState == 0) {
                        // # 键喂养灵兽
                        if (keyCode == 35 && GameData.itemStats[selectedIndex][5] != 0 && selectPhase == 0) {
                            // Key 35 starts feeding only when the selected item is held and no
                            // fusion material has been picked.
                            feedPending = true;
                            feedActive = true;

                        }
                        // While feeding, every key goes to confirmCursor and the list navigation
                        // below is skipped.
                        if (feedPending) {
                            nextUIState = moveCursor(confirmCursor, keyCode);
                            if (nextUIState == -1) {
                                // Yes, with stock left, uses one item and adds its columns 2-4 to
                                // the three spirit values; any other confirmed answer closes the
                                // panel.
                                if (confirmCursor[0] == 0 && GameData.itemStats[selectedIndex][5] > 0) {
                                    GameData.itemStats[selectedIndex][5] -= 1;
                                    for (int i = 0; i < spiritStats.length; i++) {
                                        spiritStats[i] += GameData.itemStats[selectedIndex][2 + i];
                                    }
                                    if (spiritTier < 4) {
                                        // A tier is gained when all three values reach the current
                                        // threshold. Example: at tier 0, values 120, 100 and 105
                                        // all reach 100, so the spirit becomes tier 1 (妖兽). At
                                        // most one tier is gained per feeding.
                                        if (spiritStats[0] >= tierThresholds[spiritTier] && spiritStats[1] >= tierThresholds[spiritTier] && spiritStats[2] >= tierThresholds[spiritTier]) {
                                            spiritTier++;
                                        }
                                    }
                                    // Tier 4 sets GameCanvas.spiritRefined. Since no threshold
                                    // exists for tier 4, tierThresholds is never read at that index.
                                    if (spiritTier == 4) {
                                        GameCanvas.spiritRefined = true;
                                    }
                                    spiritStatus = spiritNames[spiritTier];
                                    refreshAll();
                                } else {
                                    feedPending = false;
                                }
                                // Only the confirm box closes. After a yes, feedPending stays set,
                                // so the panel remains and another -6 feeds again until -7 clears
                                // both flags.
                                feedActive = false;
                            }
                            if (nextUIState == -2) {
                                feedPending = false;
                                feedActive = false;
                            }
                            return nextUIState;
                        }

                        nextUIState = navigate(keyCode);
                        if (nextUIState == -1) {
                            // Each -6 in the list moves the fusion pick one step; picking a
                            // material that is not held drops back to step 0.
                            if (selectPhase == 0) {
                                selectPhase = 1;
                            } else if (selectPhase == 1) {
                                selectPhase = 2;
                            }
                            if (selectPhase == 1) {
                                recipeIndex = 127;
                                pendingSlot = -1;
                                // The first pick stores the material's two-digit id in pendingSlot
                                // and forgets any earlier recipe.
                                if (GameData.itemStats[selectedIndex][5] != 0) {
                                    pendingSlot = (byte) Integer.parseInt(GameData.itemTexts[selectedIndex][0].substring(0, 2));
                                } else {
                                    selectPhase = 0;
                                }
                            } else if (selectPhase == 2) {
                                if (GameData.itemStats[selectedIndex][5] != 0) {
                                    byte slot = (byte) Integer.parseInt(GameData.itemTexts[selectedIndex][0].substring(0, 2));
                                    // The second pick searches fusionRecipes for the pair in
                                    // either order. Example: ids 0 and 1, in either order, match
                                    // recipe 0, which makes item 2 and needs 悟性 20. With no match,
                                    // or an unheld second material, fuseState becomes 1.
                                    for (byte i = 0; i < fusionRecipes.length; i++) {
                                        // 找到匹配的配方
                                        if ((fusionRecipes[i][0] == pendingSlot && fusionRecipes[i][1] == slot) || (fusionRecipes[i][0] == slot && fusionRecipes[i][1] == pendingSlot)) {
                                            fuseState = 2;
                                            recipeIndex = i;
                                        }
                                    }
                                }
                                if (fuseState != 2) {
                                    fuseState = 1;
                                }
                                selectPhase = 0;
                            }

                            return nextUIState;
                        } else if (nextUIState == -2) {
                            dialogState = -1;
                            selectPhase = 0;
                            screenState = 11;
                            return nextUIState;
                        }
                    } else if (fuseState == 1) {
                        if (keyCode == -7) {
                            fuseState = 0;
                            return nextUIState;
                        }
                    } else if (fuseState == 2) {
                        // Confirming takes one of each material even when 悟性 (statValues[12]) is
                        // below the recipe's value; only a success adds the product.
                        nextUIState = moveCursor(confirmCursor, keyCode);
                        if (nextUIState == -1) {
                            if (confirmCursor[0] == 0) {
                                // 扣除两种材料，悟性足够时得到产物
                                GameData.itemStats[fusionRecipes[recipeIndex][0]][5] -= 1;
                                GameData.itemStats[fusionRecipes[recipeIndex][1]][5] -= 1;
                                if (statValues[12] >= fusionRecipes[recipeIndex][3]) {
                                    fuseState = 3; //  炼制成功
                                    GameData.itemStats[fusionRecipes[recipeIndex][2]][5] += 1;
                                } else {
                                    fuseState = 4; //  悟性不足
                                }
                                refreshAll();
                            } else {
                                fuseState = 0;
                            }

                        }
                        return nextUIState;
                    } else if (fuseState == 3 || fuseState == 4) {
                        if (keyCode == -7) {
                            fuseState = 0;
                            return nextUIState;
                        }
                    }
                    break;
                case 3:
                    // Resting sets current 体 and 法 (attributes 4 and 5) to their maximums (6 and
                    // 7) on every key press while this option is shown, and the page shows them.
                    GameCanvas.hero.attributes[4] = GameCanvas.hero.attributes[6];
                    GameCanvas.hero.attributes[5] = GameCanvas.hero.attributes[7];
                    refreshAll();
                    if (keyCode == -7) {
                        screenState = 11;
                        dialogState = -1;
                        return nextUIState;
                    }

                    break;
            }
        }

        // A pending travel answer: yes returns the stored pendingAction (4-8) to the caller, and
        // no goes back to the town menu. Any other key leaves the question open, because the
        // dialogState block below sets pendingAnswer again.
        if (pendingAnswer) {
            pendingAnswer = false;

            nextUIState = moveCursor(confirmCursor, keyCode);
            if (nextUIState == -1) {
                if (confirmCursor[0] == 0) {
                    dialogState = -1;
                    nextUIState = pendingAction;
                } else {
                    dialogState = -1;
                    screenState = 11;
                }
            }
        }
        if (dialogState == 4) {
            // Options 4-8 stand for stages 1-5, and compareLevel decides whether to ask. When it
            // returns false, meaning the stage has not been reached, only -7 leaves.
            if (compareLevel(lastStage, (byte) 1)) {
                pendingAnswer = true;
                pendingAction = 4;
                return nextUIState;
            }
            if (keyCode == -7) {
                dialogState = -1;
                screenState = 11;
                return nextUIState;
            }
        }
        if (dialogState == 5) {
            if (compareLevel(lastStage, (byte) 2)) {
                pendingAnswer = true;
                pendingAction = 5;
                return nextUIState;
            }
            if (keyCode == -7) {
                dialogState = -1;
                screenState = 11;
                return nextUIState;
            }
        }
        if (dialogState == 6) {
            if (compareLevel(lastStage, (byte) 3)) {
                pendingAnswer = true;
                pendingAction = 6;
                return nextUIState;
            }
            if (keyCode == -7) {
                dialogState = -1;
                screenState = 11;
                return nextUIState;
            }
        }
        if (dialogState == 7) {
            if (compareLevel(lastStage, (byte) 4)) {
                pendingAnswer = true;
                pendingAction = 7;
                return nextUIState;
            }
            if (keyCode == -7) {
                dialogState = -1;
                screenState = 11;
                return nextUIState;
            }
        }

        if (dialogState == 8) {
            if (compareLevel(lastStage, (byte) 5)) {
                pendingAnswer = true;
                pendingAction = 8;
                return nextUIState;
            }
            if (keyCode == -7) {
                dialogState = -1;
                screenState = 11;
                return nextUIState;
            }
        }

        // Option 9 (退出) leaves the town UI by returning 1.
        if (dialogState == 9) {
            dialogState = -1;
            return 1;
        }

        return nextUIState;
    }

    /**
     * Compares lastStage (left) with the option's stage (right), sets cmpResult for paintAlt and
     * returns whether a yes/no question is asked. Examples with maxStage 3 and lastStage 3: stage
     * 3 gives 0 and marks the stage cleared, stage 4 gives 1 and false, and stage 2 gives 2 and
     * true.
     */
    private static boolean compareLevel(byte left, byte right) {
        // An earlier stage equal to the option, with bonusFlag set, yields 2. None of the later
        // rules matches that case, so it reaches the final return true.
        if (left < maxStage && left == right && bonusFlag) {
            cmpResult = 2;
        }
        if (left == maxStage && left == right) {
            cmpResult = 0;
            stageCleared = true;
            bonusFlag = false;
            return true;
        }
        if (left < right) {
            cmpResult = 1;
            return false;
        }
        if (left > right) {
            cmpResult = 2;
            return true;
        }
        return true;
    }

    /* =========================== 和按键相关函数 =========================== */

    //  使用物品后恢复体力和法力，不超过上限
    private static void clampStats() {
        // Adds the selected owned item's 体 (column 1) and 法 (column 3) to the current values,
        // capped at the maximums. Example: current 350, heal 100, max 400: 450 is not below 400,
        // so 400 is stored.
        if (GameCanvas.hero.attributes[4] + Integer.parseInt(ownedItems[selectedIndex][1]) < GameCanvas.hero.attributes[6]) {
            GameCanvas.hero.attributes[4] = GameCanvas.hero.attributes[4] + Integer.parseInt(ownedItems[selectedIndex][1]);
        } else {
            GameCanvas.hero.attributes[4] = GameCanvas.hero.attributes[6];
        }
        if (GameCanvas.hero.attributes[5] + Integer.parseInt(ownedItems[selectedIndex][3]) < GameCanvas.hero.attributes[7]) {
            GameCanvas.hero.attributes[5] = GameCanvas.hero.attributes[5] + Integer.parseInt(ownedItems[selectedIndex][3]);
        } else {
            GameCanvas.hero.attributes[5] = GameCanvas.hero.attributes[7];
        }
    }

    // 刷新所有数据显示，数据修改后刷新
    private void refreshAll() {
        // Rebuilds every derived view: stat copies and equipped names, the full item list, the
        // owned item list, the full equipment list, and the owned equipment list with its per-kind
        // counts. Painting reads only these copies, so call it after any change to counts, gold or
        // attributes.
        refreshEquipNames();
        buildSpiritRows();
        buildOwnedRows();
        buildEquipRows();
        buildEquipCounts();
    }

    // 刷新显示用的属性值和装备名称
    private static void refreshEquipNames() {
        statValues[0] = GameCanvas.hero.attributes[10];
        statValues[1] = GameCanvas.hero.attributes[1];
        statValues[2] = GameCanvas.hero.attributes[6];
        statValues[3] = GameCanvas.hero.attributes[4];
        statValues[4] = GameCanvas.hero.attributes[7];
        statValues[5] = GameCanvas.hero.attributes[5];
        // The level is copied twice: [1] is printed and [6] indexes the title list.
        statValues[6] = GameCanvas.hero.attributes[1];
        statValues[7] = GameCanvas.hero.attributes[8];
        statValues[8] = GameCanvas.hero.attributes[9];
        statValues[9] = GameCanvas.hero.attributes[11];
        statValues[10] = GameCanvas.hero.attributes[16];
        statValues[11] = GameCanvas.hero.attributes[17];
        statValues[12] = GameCanvas.hero.attributes[18];
        // A negative slot attribute means nothing is equipped; otherwise it indexes
        // GameData.equipTexts directly.
        equipNames[0] = GameCanvas.hero.attributes[12] < 0 ? "装备空" : GameData.equipTexts[GameCanvas.hero.attributes[12]][0];
        equipNames[1] = GameCanvas.hero.attributes[13] < 0 ? "装备空" : GameData.equipTexts[GameCanvas.hero.attributes[13]][0];
        equipNames[2] = GameCanvas.hero.attributes[14] < 0 ? "装备空" : GameData.equipTexts[GameCanvas.hero.attributes[14]][0];
        equipNames[3] = GameCanvas.hero.attributes[15] < 0 ? "装备空" : GameData.equipTexts[GameCanvas.hero.attributes[15]][0];
    }

    /**
     * Fills itemRows with every item in GameData order, held or not: [0] name with id prefix, [1]
     * 体 gain, [2] held count, [3] 法 gain and [5] description. [4], [6] and [7] hold item stats
     * 2-4, the feeding values.
     */
    private static void buildSpiritRows() {
        String[] rowValues;
        itemRows = new String[GameData.itemStats.length][8];
        for (int i = 0; i < GameData.itemStats.length; i++) {
            rowValues = itemRows[i];
            rowValues[0] = GameData.itemTexts[i][0];
            rowValues[1] = Integer.toString(GameData.itemStats[i][0]);
            rowValues[2] = Integer.toString(GameData.itemStats[i][5]);
            rowValues[3] = Integer.toString(GameData.itemStats[i][1]);
            rowValues[4] = Integer.toString(GameData.itemStats[i][2]);
            rowValues[5] = GameData.itemTexts[i][1];
            rowValues[6] = Integer.toString(GameData.itemStats[i][3]);
            rowValues[7] = Integer.toString(GameData.itemStats[i][4]);
        }
    }

    /**
     * Counts held items first to size the array, then copies the same columns as itemRows for rows
     * with a count above zero, in GameData order; if nothing is held the array is empty.
     */
    private static void buildOwnedRows() {
        String[] rowValues;
        int count = 0;
        for (int i = 0; i < GameData.itemStats.length; i++) {
            if (GameData.itemStats[i][5] > 0) {
                count++;
            }
        }
        ownedItems = new String[count][8];
        int j = 0;
        for (int i = 0; i < GameData.itemStats.length; i++) {
            if (GameData.itemStats[i][5] > 0) {
                rowValues = ownedItems[j];
                rowValues[0] = GameData.itemTexts[i][0];
                rowValues[1] = Integer.toString(GameData.itemStats[i][0]);
                rowValues[2] = Integer.toString(GameData.itemStats[i][5]);
                rowValues[3] = Integer.toString(GameData.itemStats[i][1]);
                rowValues[4] = Integer.toString(GameData.itemStats[i][2]);
                rowValues[5] = GameData.itemTexts[i][1];
                rowValues[6] = Integer.toString(GameData.itemStats[i][3]);
                rowValues[7] = Integer.toString(GameData.itemStats[i][4]);
                j++;
            }
        }
    }

    /**
     * Every equipment row: [0] name, [1] price, [2] held, [3] attribute index, [4] bonus, [5]
     * description, [6] kind 0-3, [7] required level.
     */
    private static void buildEquipRows() {
        String[] rowValues;
        equipRows = new String[GameData.equipStats.length][8];
        for (int i = 0; i < GameData.equipStats.length; i++) {
            rowValues = equipRows[i];
            rowValues[0] = GameData.equipTexts[i][0];
            rowValues[1] = Integer.toString(GameData.equipStats[i][1]);
            rowValues[2] = Integer.toString(GameData.equipStats[i][5]);
            rowValues[3] = Integer.toString(GameData.equipStats[i][3]);
            rowValues[4] = Integer.toString(GameData.equipStats[i][4]);
            rowValues[5] = GameData.equipTexts[i][1];
            rowValues[6] = Integer.toString(GameData.equipStats[i][0]);
            rowValues[7] = Integer.toString(GameData.equipStats[i][2]);
        }
    }

    /**
     * Builds ownedEquips the same way as buildOwnedRows, then counts owned rows per kind; kinds
     * outside 0-3 are not counted.
     */
    private static void buildEquipCounts() {
        String[] rowValues;
        int count0 = 0, count1 = 0, count2 = 0, count3 = 0;
        int count = 0;
        for (int i = 0; i < GameData.equipStats.length; i++) {
            if (GameData.equipStats[i][5] > 0) {
                count++;
            }
        }

        ownedEquips = new String[count][8];
        int j = 0;
        for (int i = 0; i < GameData.equipStats.length; i++) {
            if (GameData.equipStats[i][5] > 0) {
                rowValues = ownedEquips[j];
                rowValues[0] = GameData.equipTexts[i][0];
                rowValues[1] = Integer.toString(GameData.equipStats[i][1]);
                rowValues[2] = Integer.toString(GameData.equipStats[i][5]);
                rowValues[3] = Integer.toString(GameData.equipStats[i][3]);
                rowValues[4] = Integer.toString(GameData.equipStats[i][4]);
                rowValues[5] = GameData.equipTexts[i][1];
                rowValues[6] = Integer.toString(GameData.equipStats[i][0]);
                rowValues[7] = Integer.toString(GameData.equipStats[i][2]);
                j++;
            }
        }

        for (int t = 0; t < ownedEquips.length; t++) {
            int type = Integer.parseInt(ownedEquips[t][6]);
            if (type == 0) {
                count0++;
            }
            if (type == 1) {
                count1++;
            }
            if (type == 2) {
                count2++;
            }
            if (type == 3) {
                count3++;
            }
        }
        equipCounts = new int[4];
        equipCounts[0] = count0;
        equipCounts[1] = count1;
        equipCounts[2] = count2;
        equipCounts[3] = count3;
    }

    /**
     * List navigation without wrap: -1 and -2 move within 0..listCount-1, -7 returns -2, -6
     * returns -1 and other keys 0. listCount comes from the last drawTable call, so the bounds
     * follow the list most recently painted.
     */
    private static int navigate(int keyCode) {
        if (keyCode == -1 && selectedIndex > 0) {
            selectedIndex -= 1;
        }
        if (keyCode == -2 && selectedIndex < listCount - 1) {
            selectedIndex += 1;
        }
        if (keyCode == -7) {
            return -2;
        } else if (keyCode == -6) {
            return -1;
        }
        return 0;
    }

    /**
     * Each cursor is [position, option count, mode], and each count must match the labels it
     * drives: 5 and 6 for the top menus, 10 for the town, 3 for trading, 2 for hotkeys and yes/no.
     */
    private void initCursors() {
        // 初始化各种光标
        mainCursor = new byte[3];
        resetCursor(mainCursor, 5, 1);
        altCursor = new byte[3];
        resetCursor(altCursor, 6, 1);
        statusCursor = new byte[3];
        // statusCursor uses the two-column grid mode, and spareCursor the mode that moves on
        // -3/-4.
        resetCursor(statusCursor, 4, 2);
        listCursor = new byte[3];
        resetCursor(listCursor, 10, 1);
        tradeCursor = new byte[3];
        resetCursor(tradeCursor, 3, 1);
        spareCursor = new byte[3];
        resetCursor(spareCursor, 4, 0);
        bindCursor = new byte[3];
        resetCursor(bindCursor, 2, 1);
        confirmCursor = new byte[3];
        resetCursor(confirmCursor, 2, 1);

    }

    // 初始化光标：[0]当前位置 [1]选项数 [2]移动方式
    private static void resetCursor(byte[] cursor, int max, int mode) {
        cursor[0] = 0;
        cursor[1] = (byte) max;
        cursor[2] = (byte) mode;
    }

    // 移动光标
    private static int moveCursor(byte[] cursor, int keyCode) {
        // Moves a [position, count, mode] cursor with wrap-around and reports selection: -1 for
        // key -6, -2 for key -7, otherwise 0. The select keys never move the cursor, so a choice
        // applies to the position already shown.
        int result = 0;
        // 两列网格移动
        if (cursor[2] == 2) {
            // Grid mode: -1/-2 step through all cells with wrap, while -4 and -3 jump by two
            // between positions 0-1 and 2-3. Example: count 4 at position 1, key -4 gives 3.
            if (keyCode == -1) {
                cursor[0] = (--cursor[0] < 0) ? (byte) (cursor[1] - 1) : cursor[0];
            }
            if (keyCode == -2) {
                cursor[0] = (++cursor[0] > cursor[1] - 1) ? (byte) 0 : cursor[0];
            }
            if (keyCode == -4 && cursor[0] < 2) {
                cursor[0] += 2;
            }
            if (keyCode == -3 && cursor[0] > 1) {
                cursor[0] -= 2;
            }
        }

        // 横排（左右键）或竖排（上下键）移动
        if ((cursor[2] == 0 && keyCode == -3) || (cursor[2] == 1 && keyCode == -1)) {
            // Mode 0 moves on -3/-4 and mode 1 on -1/-2. Wrap example: with five entries, stepping
            // back from 0 gives -1, which becomes 4, and stepping forward from 4 gives 0.
            cursor[0] = (--cursor[0] < 0) ? (byte) (cursor[1] - 1) : cursor[0];
        }
        if ((cursor[2] == 0 && keyCode == -4) || (cursor[2] == 1 && keyCode == -2)) {
            cursor[0] = (++cursor[0] > cursor[1] - 1) ? (byte) 0 : cursor[0];
        }
        // 选择
        if (keyCode == -6) {
            result = -1;
        } else if (keyCode == -7) {
            result = -2;
        }
        return result;
    }

    // 根据给定的动画组索引、状态索引和帧索引
    // 从哈希表中获取对应的帧矩形信息的函数
    private static int[][] getFrameRects(int group, int state, int frame) {
        // 将三个索引组合成一个唯一的键，从 frameRects 哈希表中获取对应的帧矩形信息数组
        return (int[][]) frameRects.get(String.valueOf((group << 16) | (state << 8) | frame));
    }

    // 加载图片到数组
    private void loadImageFiles(Image[] images) throws IOException {
        // Only these images are loaded; spriteLayout column 0 refers to slots 2 and 14, and the
        // equipment icons in drawStats and drawTable use slot 12.
        iconSheet = Image.createImage("/y.png");
        spiritImage = Image.createImage("/yao.png");

        panelImage = Image.createImage("/a.png");


        dbIcon = Image.createImage("/dbtx.png");
        images[2] = Image.createImage("/bz.png");
        images[12] = Image.createImage("/zhuang.png");
        images[14] = Image.createImage("/uiImg.png"); // 背包

    }

    /**
     * Fills a box in the background colour and leaves the clip narrowed to it, so callers either
     * draw inside it next or reset the clip.
     */
    private static void fillPanel(Graphics graphics, int[] rect) {
        int x = rect[1];
        int y = rect[2];
        int w = rect[3];
        int h = rect[4];
        // 设置画笔的裁剪区域
        graphics.setClip(x, y, w, h);
        // 设置画笔颜色为暗红色
        graphics.setColor(56, 22, 2);
        graphics.fillRect(x, y, w, h);

    }
}
