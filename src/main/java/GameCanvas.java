/*
 * Runs the whole game on a 176x208 full-screen canvas as a state machine driven by one thread:
 * run() calls updateState and then repaints each frame at roughly 15 frames per second, while
 * keyPressed routes keys by the same state value under the canvas monitor. The top-level state
 * moves from logo through a flashing title and a rain opening to the menu, then to a loading step
 * that reads the map, image sheets and scripts before play starts. During play, sceneState chooses
 * between map play, death, reward, ending, the GameScreen overlay and scripted dialog, and
 * scriptState splits the dialog scene further. Map scripts are strings with conditions before '@'
 * and commands after it: advanceMissionScript tests them on each map tick, and runScriptCommands
 * carries out their D, M, S and & commands. Much of this state is static and shared with
 * GameScreen, GameData, GameMap and Hero.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏主循环画布。
 *
 * 负责管理游戏生命周期、输入处理和渲染调度。
 *
 * 游戏状态机:
 * <pre>
 *   LOGO(0) -> TITLE(1) -> INTRO(2) -> MENU(3)
 *                                          |
 *                              新游戏/继续: LOADING(5) -> 主游戏逻辑(4)
 *                              继续: 读取存档失败时留在MENU
 * </pre>
 */
public final class GameCanvas extends FullCanvas implements Runnable, GameFont {
    // ===== 任务文本 =====
    public String[] taskTexts = {
            "寻找鹫鼎", "到一所豪宅中杀死有蛮族酋长！", "扫平凤族！", "平定日吉族兵乱!", "抓获萨满族领袖", "平定防风氏族",
            "任务完成了！找趴蝮接新任务吧！", "所有叛乱都平定了！"
    };

    // 文字滚动参数
    public static int scrollOffset = 0;
    /**
     * drawText compares each new banner string with this one and restarts the scroll from the
     * right edge whenever it changes.
     */
    public static String scrollText = "";

    /**
     * drawText uses this font only to measure the banner width; the string itself is drawn with
     * whatever font the Graphics already holds.
     */
    public Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** 游戏运行标志，设为 false 时主循环退出 */
    private boolean running = true;
    /**
     * The single game thread that runs the loop in run(); it is started at the end of the
     * constructor.
     */
    private Thread thread;
    /** 当前按下的键值 */
    private int keyCode = 0;
    /** 按键处理锁，按键处理期间暂停主循环的更新 */
    private boolean lock = false;

    /**
     * Top-level state 0 to 5, read by paint, updateState and keyPressed; the mapping is shown in
     * the class comment.
     */
    private int state;
    /** 菜单选中项，6 为帮助页，7 为关于页 */
    private int menuIndex;
    /** 游戏中的场景状态 */
    public static int sceneState;
    /** 脚本对话的子状态 */
    public static int scriptState;
    /** 结局的两个条件：平定五族，炼成水灵兽 */
    public static boolean tribesDefeated = false;
    /**
     * Both flags are tested at the start of every map tick; the only code here that sets them is
     * the # * 1 0 key sequence in handleMapKey.
     */
    public static boolean spiritRefined = false;
    /**
     * Shared frame counter. It is reset on every state or scene change, and each tick method
     * compares it with its own limit, so changing one limit affects only that phase.
     */
    private int countTime;
    /**
     * Index of the current map. It picks the script range in loadMap and is set to 0 for a new
     * game or by an M script command.
     */
    public static int mapIndex;
    /**
     * Overlay screen for in-game menus and shops; a new one is created each time enterMenu runs.
     */
    private GameScreen gameScreen;
    /**
     * Cleared when a key closes the reward scene.
     */
    public static boolean levelUp = false;
    /**
     * Chooses between the new-game and continue branches of initGameState.
     */
    public static boolean loadedSave = false;

    /**
     * Freed by disposeLogo once the logo phase ends.
     */
    public Image logoImage;
    public Image titleImage = null;
    public Image dingImage = null;
    public Image yyImage = null;
    public Image xxImage = null;
    public Random rand = new Random();
    /** 雨滴坐标 */
    public int[][] drops;
    public Image coverImage;
    public String[] menuItems = {"新游戏", "继  续", "帮  助", "关  于", "退  出"};
    /** 帮助页页码 */
    public static byte helpPage = 0;
    /**
     * Holds the decoded sheets only while loadMapResources runs; each entry is set to null as soon
     * as its clips are cut.
     */
    public Image[] sheetImages;
    /** 所有切片图片，从 SPG 文件加载后填充 */
    public static Image[] clipImages;
    /**
     * Loading progress: one step per decoded sheet and one per cut clip, which drawLoading turns
     * into the bar width.
     */
    public int loadingPic;
    public GameMap gameMap;
    public static Hero hero;
    public Image uiImage;
    /**
     * updateMapTick iterates this vector on every tick, so it must be non-null while sceneState is
     * 0.
     */
    public static Vector vMonster;
    /**
     * Iterated each map tick after the monsters and set to null by resetGame.
     */
    public static Vector rewards;
    /**
     * False while the intro text crawl plays; map keys then only skip the crawl.
     */
    public boolean canMove = false;
    /**
     * Counts paints of the intro crawl; after 120 of them movement is unlocked.
     */
    public int textPageCount = 0;
    public static final String[] introText = {"在炎帝与黄帝的战争", "结束之后，天地归于", "平静。人们感念在", "那场世纪之战中天",
            "神的帮忙，四处庙", "宇林立，香火鼎盛。", "水神共工与火神祝融", "为争香火大战三年，", "共工失败后一头撞上", "支撑天地的柱子－",
            "－不周山。接下来的", "一千年里面,", "天地万物，苦不堪言。", "天上有女娲补天，", "地上又有哪位英雄豪杰", "可以顺应时节横空出世",
            "领导世人战胜洪水呢？", "公元前2257年，", "禹成为部落的治水官，", "他听妻子涂山氏说", "涂山族有至宝鹫鼎", "可以抵制洪水，", "于是前往寻宝......"
    };
    public static final String[] endingText = {"水灵兽终于炼成了，", "在洪水退去之后，", "世间万物又恢复了",
            "生机勃勃的景象。", "禹打败了五方氏族，", "终于成为了神州", "真正的领袖，", "由于鹫鼎谐音“九鼎”", "在政权形成过程中",
            "的重要角色，从此", "被历代君王视为", "政权的象征。"
    };
    /** 作弊键序列的进度 */
    public byte keyState = 0;
    /**
     * Time of the last # press; the * that follows must come within one second.
     */
    public long t;
    /**
     * Time of the last * press, compared with t.
     */
    public long t1;
    // 脚本区域条件的两个角点
    public static int areaX1;
    public static int areaX2;
    public static int areaY1;
    public static int areaY2;
    /**
     * Lines of the fixed opening dialog. The first character of each line is a marker that
     * drawDialog strips before drawing.
     */
    public String[] str = {"1禹:今年收成如何?", "2老农:唉,水这么大!补种的都被淹了.", "1禹:我听说这里有一个鹫鼎",
            "1可以助我治水,您知道吗?", "2老农:这样啊,我就带你去吧.", "1禹:有劳了!"
    };
    /**
     * Position in str of the dialog line now on screen.
     */
    public int dialogIndex;
    /**
     * T conditions are true only when their seven-digit value equals this.
     */
    private int timerValue;
    /**
     * One script string per entry across all maps; the entries for map n start after the summed
     * scriptCounts of the maps before it.
     */
    private String[] scripts;
    /**
     * Unexecuted rest of the running script's commands; runScriptCommands consumes it from the
     * front, and null means nothing is left.
     */
    private String command;
    /**
     * Per-script count of finished runs, raised when a script reaches '#' and read by E
     * conditions.
     */
    private byte[] eventCounts;
    /**
     * Kept as a field, so a condition that begins with & or | sees the result left over from the
     * previous check.
     */
    private boolean condResult;
    /**
     * Script whose eventCounts entry is raised when its commands reach '#'.
     */
    private int currentScript;
    /**
     * Where the next scan in advanceMissionScript starts; it moves through missionStart to
     * missionEnd and wraps back.
     */
    private int scriptCursor;
    /**
     * First script index of the current map.
     */
    private int missionStart;
    /**
     * Last script index of the current map, inclusive.
     */
    private int missionEnd;
    /**
     * Temporary flag for a K condition, set when the 5 key is held and cleared after each K term.
     */
    private int ok = 0;

    /**
     * initGame runs before the thread starts, so state and the logo image exist before the first
     * paint or update.
     */
    public GameCanvas(Midlet midlet) {
        initGame();

        // 把画布设为当前屏幕
        Display d = Display.getDisplay(midlet);
        d.setCurrent(this);
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Paints whatever the current top-level state shows; state 5 paints are forced from inside the
     * loading work.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0: //游戏开场logo
                drawLogo(g);
                break;
            case 1: //游戏片头
                drawTitleFlash(g);
                break;
            case 2: //片头动画
                drawOpening(g);
                break;
            case 3:
                drawMenu(g); //菜单界面
                break;
            case 4: // 游戏的主逻辑（新游戏和继续都用到）
                drawScene(g);
                break;
            case 5:  // 加载界面
                drawLoading(g);
                break;

        }
    }

    /**
     * Draws a one-line marquee. The text starts at x plus width, moves left 6 px on each paint and
     * restarts once it has gone past its own width. Example: width 176 and a 100 px string start
     * at offset -176 and need 47 paints until the offset (106) exceeds 100.
     */
    private void drawText(Graphics g, int x, int y, int width, int height, String text)
    {
        if (!scrollText.equals(text))
            scrollOffset = -width;
        scrollText = text;
        // Red (0xFF0000) for the banner text.
        g.setColor(16711680);

        if ((text != "" && text != null))
        {
            // Clipping to the banner box hides the parts of the string that have scrolled outside
            // it; the 2 px inset trims the left edge.
            g.setClip(x + 2, y, width - 2, height);
            g.drawString(text, x - scrollOffset, y, Graphics.LEFT | Graphics.TOP);
            scrollOffset += 6;

            if (scrollOffset > textFont.stringWidth(text))
                scrollOffset = -width;
            // Restores the full-screen clip for later drawing.
            g.setClip(0, 0, 176, 208);
        } else
        {
            // Null or empty text shows a fixed placeholder and does not scroll.
            g.drawString("空", x, y, Graphics.LEFT | Graphics.TOP);
        }

    }

    /**
     * Per-frame logic for the top-level state. The menu (3) has none because only keys change it.
     */
    private void updateState() {
        switch (state) {
            case 0:
                tickLogo(); //游戏 logo
                return;
            case 1:
                tickPreTitle();
                return;
            case 2:
                tickOpening();
                return;
            case 3:
                return; // 菜单界面，一切状态由按键决定
            case 4: // 游戏的主逻辑（新游戏和继续都用到）
                updateScene();
                return;
            case 5:
                // The whole load runs in this one update. It ends by switching to state 4 through
                // beginMap, so it runs only once per startLoading.
                initGameState();
                return;
        }
    }


    //主循环，约每66毫秒一帧
    public final void run() {
        // Each pass is one frame; clearing running ends the loop after the current frame.
        while (running) {
            // l3 holds the frame start time and l2 the time after drawing.
            long l1 = 0L, l2 = 0L, l3 = System.currentTimeMillis();
            // While keyPressed runs, lock is set and this frame skips update and paint; the frame
            // still waits out its time. A key that comes during the update waits for it to end.
            if (!lock) { //按键处理期间不更新
                synchronized (this) {
                    updateState();
                }
                // serviceRepaints waits for paint to finish, so the frame time measured below
                // includes drawing.
                repaint();
                serviceRepaints();
            }


            // delay
            if ((l2 = System.currentTimeMillis()) - l3 < 1000 / 15)
                try {
                    // Sleeps for the rest of the 66 ms frame (1000 / 15 in integer math). Example:
                    // 20 ms of work gives a 46 ms sleep; a frame that took 66 ms or more does not
                    // sleep.
                    Thread.sleep(1000 / 15 - (l2 - l3));


                } catch (InterruptedException e) {

                }
        }
    }

    public final void keyPressed(int i) {
        // Loading (state 5) is one update that waits for its paints on this thread, so a key
        // there must not wait for the update; state 5 takes no key anyway.
        if (state == 5) {
            keyCode = i;
            return;
        }
        // Holding the same monitor as updateState means key handling and an update never overlap.
        synchronized (this) {
            lock = true;
            keyCode = i;
            switch (state) {
                case 1:
                    handleSkipKey(keyCode);
                    break;
                case 2: //片头动画
                    handleSkipKey(keyCode);
                    break;
                case 3:
                    handleMenuInput(keyCode); //菜单界面
                    break;
                case 4:
                    handleKey(keyCode); // 游戏的主逻辑
                    break;
            }
            // Cleared inside the monitor, so the next frame updates and paints again.
            lock = false;
        }
    }

    /**
     * Any release clears the key, so the next map tick passes 0 to hero.act and K conditions see
     * no key.
     */
    public final void keyReleased(int i) {
        keyCode = 0;
    }

    //游戏logo
    private void initGame() {
        countTime = 0;
        // Shown for the first 31 frames of the logo state.
        logoImage = GameData.loadImage("miglogo"); // 游戏开场logo
        state = 0;
    }

    private void disposeLogo() {
        logoImage = null;
    }

    /**
     * Moves on after 31 frames, about two seconds at 15 fps.
     */
    private void tickLogo() {
        countTime++;
        if (countTime > 30) {
            disposeLogo();
            startTitle();
        }
    }

    private void drawLogo(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(logoImage, 0, 0, 0);
    }

    /**
     * Loads the cauldron image and rain drops that both title phases draw.
     */
    private void startTitle() {
        countTime = 0;
        state = 1;
        loadDingAndDrops(); // 加载鼎和下雨动画
    }

    //左软键跳过片头
    private void handleSkipKey(int i) {
        // Only the left soft key (-6) skips; any other key is ignored here.
        switch (i) {
            case -6:
                // The intro images are dropped before enterMenu loads the cover image.
                unloadIntroImages();
                enterMenu();
                break;
        }
    }

    /**
     * The title flash lasts 16 frames before the opening starts.
     */
    private void tickPreTitle() {
        countTime++;
        if (countTime > 15) {
            startOpening();
        }
    }

    //闪烁的片头画面
    private void drawTitleFlash(Graphics g) {
        // rd is a random value 0 to 2, so the full-screen white flash lands on random frames.
        int rd = Math.abs(rand.nextInt()) % 3;
        try {
            titleImage = Image.createImage("/logo1.png");
        } catch (IOException e) {
        }
        g.setClip(0, 0, 176, 208);
        if (countTime % 3 == rd)
            g.setColor(0x00ffffff);
        else
            g.setColor(118, 78, 41);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(titleImage, 0, 0, 0);
        // Label at the bottom-left, next to the left soft key that skips.
        g.drawString("跳过", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * The two images loaded here are drawn only after frame 90 of the opening.
     */
    private void startOpening() {
        countTime = 0;
        state = 2;
        try {
            yyImage = Image.createImage("/yy.png");
            xxImage = Image.createImage("/xx.png");
        } catch (IOException e) {
        }
    }

    // 卸载画面节约内存
    private void unloadIntroImages() {
        // Clears every intro image and the rain so that they can be reclaimed before the menu.
        titleImage = null;
        dingImage = null;
        drops = null;
        yyImage = null;
        xxImage = null;
    }

    /**
     * The opening ends after 115 frames, about 7.7 seconds, unless skipped.
     */
    private void tickOpening() {
        countTime++;
        if (countTime > 114) {
            unloadIntroImages();
            enterMenu(); // 创建主菜单
        }
    }

    private void drawOpening(Graphics g) {
        // Same random flash as the title, but one frame in four on average.
        int rd = Math.abs(rand.nextInt()) % 4;
        g.setClip(0, 0, 176, 208);
        if (countTime % 4 == rd)
            g.setColor(0x00ffffff);
        else
            g.setColor(118, 78, 41);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(titleImage, 0, 0, 0);
        drawDingRise(g);
        // The two sliding images join from frame 91 until the opening ends at frame 115.
        if (countTime > 90)
            drawOpeningSprites(g);
        drawDrops(g);
        g.drawString("跳过", 5, 203, Graphics.BOTTOM | Graphics.LEFT);
    }

    private void drawOpeningSprites(Graphics g) {
        // yy slides in from the right and xx from the left at 7 px per frame. Example: at frame 91
        // yy is at x 169 and xx at -84; at frame 114 they are at 8 and 77.
        g.drawImage(yyImage, 176 - (countTime - 90) * 7, 6, 0);
        g.drawImage(xxImage, (countTime - 90) * 7 - 91, 24, 0);
    }

    // 鼎从下方升起
    private void drawDingRise(Graphics g) {
        // The clip grows by 1 px per frame and the image is drawn at the clip top, so the cauldron
        // appears to rise. At frame 88 its top is at 105, and from frame 89 it stays at 104.
        if (countTime < 89) {
            g.setClip(0, 208 - countTime - 15, 176, countTime);
            g.drawImage(dingImage, 23, 208 - countTime - 15, 0);
        } else {
            g.drawImage(dingImage, 23, 104, 0);
        }
    }

    // 下雨

    /**
     * 加载鼎的图片并初始化雨滴
     */
    private void loadDingAndDrops() {
        try {
            dingImage = Image.createImage("/ding.png");
        } catch (IOException e) {
        }
        // 44 drops, each stored as {x, y}.
        drops = new int[44][2];

        for (int i = 0; i < drops.length; i++) {
            // x is in 0 to 175 and y in -100 to -1, so every drop starts above the screen and
            // enters at a different time.
            drops[i][0] = Math.abs(rand.nextInt()) % 176;
            drops[i][1] = Math.abs(rand.nextInt()) % 100 - 100;
        }
    }

    /**
     * @param i index
     */
    private void resetDrop(int i) {
        // Puts a drop that has left the screen back to a random point above it, with the same
        // ranges as the initial setup.
        drops[i][0] = Math.abs(rand.nextInt()) % 176;
        drops[i][1] = Math.abs(rand.nextInt()) % 100 - 100;
    }

    /**
     * Moves the drops while drawing them, so the rain speed follows the paint rate: each drop
     * falls 10 px per paint.
     */
    private void drawDrops(Graphics g) {
        g.setClip(0, 0, 176, 208);

        for (int i = 0; i < drops.length; i++) {
            // A drop is recycled once its top passes the bottom edge at 208.
            if (drops[i][1] > 208) {
                resetDrop(i);
            }
            // Each drop is a short slanted line, 2 px right over 10 px down.
            g.drawLine(drops[i][0], drops[i][1], drops[i][0] + 2, drops[i][1] + 10);
            drops[i][1] += 10;
        }
    }


    /**
     * Also builds a new GameScreen and Hero with empty arrays; 19 attributes and 8 state entries
     * are the sizes that initPlayerData and the continue branch fill.
     */
    private void enterMenu() {
        countTime = 0;
        coverImage = GameData.loadImage("fengmian"); // 标题画面
        state = 3; // 显示游戏菜单
        menuIndex = 0;
        gameScreen = new GameScreen();
        hero = new Hero();
        hero.attributes = new int[19];
        hero.state = new int[8];
    }

    /**
     * menuIndex 0 to 4 shows the cover with the chosen item, 6 the help pages and 7 the about
     * page.
     */
    private void drawMenu(Graphics g) {
        g.setColor(0x00ffe662);
        g.setFont(GameFont.font);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);

        if (menuIndex < menuItems.length) {
            g.drawImage(coverImage, 0, 0, 0);
            g.drawString("<" + menuItems[menuIndex] + ">",
                    88,
                    181,
                    Graphics.TOP | Graphics.HCENTER);
        } else if (menuIndex == 6) {
            g.setColor(56, 22, 2);
            g.fillRect(0, 0, 176, 208);
            g.setColor(0x00835b2b);
            // helpPage is 0-based, so the shown page number is one higher.
            g.drawString("<" + "第" + (helpPage + 1) + "页" + ">",
                    88,
                    20,
                    Graphics.TOP | Graphics.HCENTER);

            if (helpPage == 0) {
                g.drawString("游戏操纵:", 5, 40, Graphics.TOP | Graphics.LEFT);
                g.drawString("2/4/6/8键和", 5, 58, Graphics.TOP | Graphics.LEFT);
                g.drawString("方向键控制移动，", 5, 76, Graphics.TOP | Graphics.LEFT);
                g.drawString("5键：普通攻击", 5, 94, Graphics.TOP | Graphics.LEFT);
                g.drawString("7键和9键：魔法攻击", 5, 112, Graphics.TOP | Graphics.LEFT);
                g.drawString("在药品菜单时，", 5, 130, Graphics.TOP | Graphics.LEFT);
                g.drawString("按*键设置快捷键，然后", 5, 148, Graphics.TOP | Graphics.LEFT);
                g.drawString("用1，3快捷键使用物品；", 5, 166, Graphics.TOP | Graphics.LEFT);
            } else if (helpPage == 1) {
                g.drawString("左软键：确认/调出菜单/", 5, 40, Graphics.TOP | Graphics.LEFT);
                g.drawString("对话;", 5, 58, Graphics.TOP | Graphics.LEFT);
                g.drawString("右软键：返回", 5, 76, Graphics.TOP | Graphics.LEFT);
                g.drawString("在鹫鼎边，按数字5键", 5, 94, Graphics.TOP | Graphics.LEFT);
                g.drawString("可以触发鹫鼎剧情：", 5, 112, Graphics.TOP | Graphics.LEFT);
                g.drawString("获得任务，买卖装备，", 5, 130, Graphics.TOP | Graphics.LEFT);
                g.drawString("进行炼药等.", 5, 148, Graphics.TOP | Graphics.LEFT);
            } else if (helpPage == 2) {
                g.drawString("炼药：玩家可以在炼药", 5, 40, Graphics.TOP | Graphics.LEFT);
                g.drawString("菜单中选择2种药品", 5, 58, Graphics.TOP | Graphics.LEFT);
                g.drawString("进行炼制。", 5, 76, Graphics.TOP | Graphics.LEFT);
                g.drawString("并且，还可以选中", 5, 94, Graphics.TOP | Graphics.LEFT);
                g.drawString("一种药品，", 5, 112, Graphics.TOP | Graphics.LEFT);
                g.drawString("通过#键来喂养灵兽.", 5, 130, Graphics.TOP | Graphics.LEFT);
            }
            // Right-aligned label beside the right soft key, which returns in handleMenuInput.
            g.drawString("返回", 174, 188, Graphics.TOP | Graphics.RIGHT);
        } else if (menuIndex == 7) {
            g.setColor(56, 22, 2);
            g.fillRect(0, 0, 176, 208);
            g.setColor(0x00835b2b);
            g.drawString("发行商:示例出版社", 5, 40, Graphics.TOP | Graphics.LEFT);
            g.drawString("官方网址：", 5, 58, Graphics.TOP | Graphics.LEFT);
            g.drawString("www.publisher.example", 5, 76, Graphics.TOP | Graphics.LEFT);
            g.drawString("客服电话：", 5, 94, Graphics.TOP | Graphics.LEFT);
            g.drawString("000-00000000", 5, 112, Graphics.TOP | Graphics.LEFT);
            g.drawString("客服邮箱：", 5, 130, Graphics.TOP | Graphics.LEFT);
            g.drawString("help@publisher.example", 5, 148, Graphics.TOP | Graphics.LEFT);
            g.drawString("返回", 174, 188, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Nothing is resumed when the canvas is shown again; the player leaves the overlay with its
     * own keys.
     */
    public final void showNotify() {
    }

    // 切到后台时在地图场景中打开游戏菜单
    public final void hideNotify() {
        // Only while the map is playable; opening the overlay in mode 0 moves to sceneState 5,
        // where updateScene does nothing, so play stops until the overlay closes.
        if (sceneState == 0 && canMove) {
            openScreen(0);
        }
    }

    /**
     * On the help page arrows turn pages; everywhere else they rotate the five menu items and the
     * select keys act on them.
     */
    private void handleMenuInput(int i) {
        if (menuIndex == 6) {
            if (i == -3) {   // 左方向键
                // Pages wrap around: left from page 0 goes to 2, right from 2 goes to 0.
                helpPage = helpPage == 0 ? (byte) 2 : (byte) (helpPage - 1);
            }
            if (i == -4) { // 右方向键
                helpPage = helpPage == 2 ? (byte) 0 : (byte) (helpPage + 1);
            }
            if (i == -7)  //右软键
            {
                helpPage = 0;
                // Returns to the Help item of the carousel (index 2) and resets the page for the
                // next visit.
                menuIndex = 2;
            }
        }
        else {
            switch (i) {
                case -3: // 左方向键
                    // Rotation only happens on the five items, so arrows do nothing on the about
                    // page.
                    if (menuIndex < menuItems.length) {
                        menuIndex--;
                        if (menuIndex < 0)
                            menuIndex = menuItems.length - 1;
                    }
                    break;

                case -4: // 右方向键
                    if (menuIndex < menuItems.length) {
                        menuIndex++;
                        if (menuIndex > menuItems.length - 1)
                            menuIndex = 0;
                    }
                    break;

                case -7: //右软键：从关于页返回
                    if (menuIndex > menuItems.length - 1)
                    {
                        // Only the about page (7) can reach this, since the help page is handled
                        // above; 7 - 4 gives 3, the About item.
                        menuIndex = menuIndex - 4;
                    }
                    break;
                case 53: // 数字5键
                case -5:
                case -6: //左软键：选中
                {
                    // The 5 key, the select key (-5) and the left soft key all confirm the shown
                    // item.
                    if (menuIndex == 0) {
                        loadedSave = false;
                        startLoading();
                    } else if (menuIndex == 1) {
                        // If loadGame fails, the selection jumps back to New Game and the menu
                        // stays.
                        loadedSave = GameScreen.loadGame();
                        if (loadedSave)
                            startLoading();
                        else
                            menuIndex = 0;
                    } else if (menuIndex == 4) {
                        // Stops the loop after the current frame before the MIDlet exits.
                        running = false;
                        Midlet.exit();
                    } else if (menuIndex == 2) {
                        menuIndex = 6;
                    }
                    else if (menuIndex == 3) {
                        menuIndex = 7;
                    }
                    break;
                }
            }
        }
    }

    /**
     * The next update in state 5 calls initGameState; the loading bar starts empty.
     */
    private void startLoading() {
        countTime = 0;
        loadingPic = 0;
        state = 5;
    }

    // 移除标题画面节约内存
    private void releaseTitleImages() {
        sheetImages = null;
        coverImage = null;
    }

    // 加载游戏数据，之后进入地图
    private void initGameState() {
        // New game resets progress and inventory; continue keeps what GameScreen.loadGame restored
        // and rebuilds only the map and scripts.
        if (!loadedSave) {
            // -----新游戏------
            mapIndex = 0;
            canMove = false;
            GameScreen.maxStage = 0;
            GameScreen.lastStage = 0;
            GameScreen.dialogIndex = 0;
            GameScreen.stageCleared = false;
            GameScreen.bonusFlag = false;
            tribesDefeated = false;
            GameScreen.dialogDone = false;
            GameScreen.useAltMenu = false;
            // 初始物品数量
            for (int i = 0; i < GameData.itemStats.length; i++) {
                // Column 5 is cleared for all items first, so only the four rows set below start
                // with 20.
                GameData.itemStats[i][5] = 0;
            }
            GameData.itemStats[0][5] = 20;
            GameData.itemStats[1][5] = 20;
            GameData.itemStats[4][5] = 20;
            GameData.itemStats[5][5] = 20;


            for (int i = 0; i < GameData.equipStats.length; i++) {
                // Clears column 5 for all equipment, then sets it to 1 for four starting pieces.
                GameData.equipStats[i][5] = 0;
            }
            GameData.equipStats[0][5] = 1;
            GameData.equipStats[11][5] = 1;
            GameData.equipStats[16][5] = 1;
            GameData.equipStats[24][5] = 1;


            // 加载地图
            gameMap = new GameMap();
            // Fixes this map's script range and loads map 0, passing 88 and 104 as the position
            // arguments.
            loadMap(mapIndex, 88, 104);
            // gameMap must exist before loadMap, and clipImages must be filled before beginMap
            // renders the first view.
            loadMapResources(); //加载地图的资源
            loadScript(); // 加载脚本
            // Runs after the map load because it marks the hero's tile through
            // GameData.setCollision.
            initPlayerData(); // 主角初始数据
        } else {
            // -----继续游戏------
            GameScreen.useAltMenu = true;
            canMove = true;
            gameMap = new GameMap();
            loadMap(mapIndex, 88, 104);
            loadMapResources(); //加载地图的资源
            loadScript(); // 加载脚本
            // Rebuilds the hero state around the restored position in entries 1 and 2, copied to 3
            // and 4; the other entries get the same fixed values as a new game.
            int[] state = {1,
                    hero.state[1],
                    hero.state[2],
                    hero.state[1],
                    hero.state[2],
                    1,
                    3,
                    0};
            hero.setState(state);
            // Marks the restored hero tile, as a new game does in initPlayerData.
            GameData.setCollision(hero.state[1], hero.state[2], (byte) -1);
        }

        // The cover is freed only now because drawLoading paints it for the whole load.
        releaseTitleImages();
        beginMap();
    }

    //进入游戏时加载图片的过程，这个过程会显示进度条
    private void drawLoading(Graphics g) {
        // Loading screen: cover image, a 160 px frame and a yellow bar that grows with loadingPic.
        g.setColor(0x00ffffff);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(coverImage, 0, 0, 0);
        g.setColor(0x00000000);
        g.drawRect(10, 182, 160, 10);
        g.setColor(0x00ffe662);
        // Bar width is loadingPic * 160 over the total of mapOffset and imageClips lengths.
        // Example: lengths 5 and 40 give 45; after 9 steps the bar is 9 * 160 / 45 = 32 px.
        g.fillRect(12, 184, loadingPic * 160 / (GameData.mapOffset.length + GameData.imageClips.length), 7);
        g.setClip(loadingPic * 160 / (GameData.mapOffset.length + GameData.imageClips.length), 184, 18, 7);
    }

    /**
     * Loads the HUD image, renders the first map view and only then enters state 4, so the first
     * game paint has a view.
     */
    private void beginMap() {
        countTime = 0;
        uiImage = GameData.loadImage("gameui");
        initScene();
        state = 4;
    }


    /**
     * 主角初始数据，包括 hp、mp。
     */
    private static void initPlayerData() {
        // state[1] and state[2] are read as the hero's x and y by syncCamera and setCollision, so
        // the start position is (1100, 296). Entries 3 and 4 hold the same pair.
        int[] state1 = {1,
                1100,
                296,
                1100,
                296,
                1,
                3,
                0};
        // setState runs before setAttributes, and setCollision below reads the position set here.
        hero.setState(state1);

        // Copies the base attributes in order, except that entries 13 and 14 trade places.
        int[] attributes = {GameData.heroAttributes[0],
                GameData.heroAttributes[1],
                GameData.heroAttributes[2],
                GameData.heroAttributes[3],
                GameData.heroAttributes[4],
                GameData.heroAttributes[5],
                GameData.heroAttributes[6],
                GameData.heroAttributes[7],
                GameData.heroAttributes[8],
                GameData.heroAttributes[9],
                GameData.heroAttributes[10],
                GameData.heroAttributes[11],
                GameData.heroAttributes[12],
                GameData.heroAttributes[14],
                GameData.heroAttributes[13],
                GameData.heroAttributes[15],
                GameData.heroAttributes[16],
                GameData.heroAttributes[17],
                GameData.heroAttributes[18]
        };
        // Installs the 19-entry attribute array that drawHud reads from.
        hero.setAttributes(attributes);

        // 标记主角脚下的格子
        GameData.setCollision(hero.state[1], hero.state[2], (byte) -1);
    }

//---------------- 游戏中的方法---------

    private void resetGame() {
        // Game data is dropped before enterMenu. vMonster and rewards stay null until the next
        // load, so no map tick may run before then.
        gameMap = null;
        // Setting the image arrays and game objects to null lets their memory be reclaimed before
        // the menu loads its cover.
        clipImages = null;
        hero = null;
        scripts = null;
        vMonster = null;
        rewards = null;
        uiImage = null;
        gameScreen = null;
        // Rebuilds the hero and overlay and returns to the menu state.
        enterMenu();
    }

    /**
     * Per-frame logic inside the game. Reward (2) and overlay (5) scenes only react to keys, and
     * the dialog (6) is split again by scriptState.
     */
    private void updateScene() {
        switch (sceneState) {
            case 0:
                updateMapTick(keyCode);
                return;
            case 1:
                tickDeath();
                return;
            case 2:
            case 5:
                return;
            case 3:
                tickEnding();
                return;
            case 6:
                updateDialogScene();
                return;
            default:
                return;
        }
    }

    /**
     * Map scene 0 first plays the intro crawl, then draws the map with the task banner on top.
     */
    private void drawScene(Graphics g) {
        switch (sceneState) {
            case 0:
                // The crawl advances in paint, not in update; after 121 paints (about eight
                // seconds) or a left soft key press, movement unlocks.
                if (!canMove) {
                    drawTextPage(g, textPageCount, introText);
                    textPageCount++;
                    if (textPageCount > 120) {
                        textPageCount = 0;
                        canMove = true;
                    }
                    break;
                }
                drawMapScene(g);
                g.setClip(0, 0, 176, 208);

                // Until GameScreen.useAltMenu is set, the first task is shown. Afterwards the
                // task-done text is checked before the maxStage 10 case, so it shows whenever
                // dialogDone is false and maxStage is nonzero.
                if (!GameScreen.useAltMenu) {
                    drawText(g, 0, 0, 176, 20, "当前的任务是:" + taskTexts[0]);
                } else {
                    if (!GameScreen.dialogDone && GameScreen.maxStage != 0) {
                        drawText(g, 0, 0, 176, 20, taskTexts[6]);
                    } else if (GameScreen.maxStage == 10) {
                        drawText(g, 0, 0, 176, 20, taskTexts[7]);
                    } else {
                        drawText(g, 0, 0, 176, 20, "当前的任务是:" + taskTexts[GameScreen.maxStage]);
                    }
                }
                break;
            case 1:
                drawDeath(g);
                break;
            case 2:
                // The reward scene paints only the reward view, not the map underneath.
                new Reward();
                Reward.paintReward(g);
                return;
            case 3:
                drawEnding(g); // 结局文字
                return;
            case 5:
                drawGameScreen(g);
                return;
            case 6:
                drawDialogScene(g);
                break;
        }
    }

    //实际按键处理
    private void handleKey(int i) {
        switch (sceneState) {
            case 0:
                handleMapKey(i);
                return;
            case 1:
                break;
            case 2:
                resumeMap(i);
                return;
            case 3:
                handleEndingKey(i);
                return;
            case 5:
                handleScreenKey(i);
                return;
            case 6:
                handleDialogKey(i);
                return;
        }
    }

    // 进入地图场景
    private void initScene() {
        // Points the camera at the hero and renders the whole view before map play resumes, so the
        // first scrollView has a base.
        countTime = 0;
        syncCamera();
        gameMap.renderView(GameMap.startX, GameMap.startY, clipImages);
        sceneState = 0;
    }

    //渲染
    private void drawMapScene(Graphics g) {
        // Clears to black first so that areas the map does not cover stay dark.
        g.setColor(0x00000000);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0,
                0,
                176,
                208);
        gameMap.paint(g,
                GameMap.startX,
                GameMap.startY,
                clipImages);

        drawHud(g);
    }

    // 视点跟随主角位置
    private void syncCamera() {
        // The camera origin is exactly the hero position in map pixels.
        GameMap.startX = hero.state[1];
        GameMap.startY = hero.state[2];
    }

    /**
     * Order of one map tick: ending check, hero action, monsters, rewards, camera, view scroll,
     * scripts. enterEnding does not return, so the rest of the tick still runs once.
     */
    private void updateMapTick(int i) {
        // 作弊键序列完成后进入结局
        if (tribesDefeated && spiritRefined) {
            enterEnding();
        }

        // 玩家行动
        if (hero.act(i) == 1) {
            enterDeath();
        }

        //怪物的动作
        for (int j = 0; j < vMonster.size(); j++) {
            Monster monster = (Monster) vMonster.elementAt(j);
            // Monsters whose entry 5 equals 6 are skipped and not updated.
            if (monster.state[5] == 6) {
                continue;
            }

            monster.update();
        }

        for (int j = 0; j < rewards.size(); j++) {
            Reward reward = (Reward) rewards.elementAt(j);
            reward.update();
        }

        syncCamera();

        // scrollView updates the existing view for the new camera position, unlike the full
        // renderView in initScene.
        gameMap.scrollView(GameMap.startX, GameMap.startY, clipImages);

        // 检查并触发脚本
        advanceMissionScript();

    }

    /**
     * Key codes 35, 42, 49 and 48 are #, *, 1 and 0. Other keys leave keyState as it is, so they
     * may come between the steps.
     */
    private void handleMapKey(int i) {
        switch (i) {
            case -6:
                if (!canMove) {
                    textPageCount = 0;
                    canMove = true;
                } else {
                    openScreen(0);
                }
                break;
            case 35:
                t = System.currentTimeMillis();
                keyState = 1;
                break;
            case 42:
                t1 = System.currentTimeMillis();
                // A * more than one second after # resets the sequence; the check below then
                // fails, so * no longer advances.
                if (t1 - t > 1000) {
                    keyState = 0;
                }
                if (keyState == 1) {
                    keyState = 2;
                }
                break;
            case 48:
                if (keyState == 3) {
                    keyState = 4;
                }
                break;
            case 49:
                if (keyState == 2) {
                    keyState = 3;
                }
                break;
        }
        // 按键序列 # * 1 0 完成
        if (keyState == 4) {
            // A finished sequence sets both ending flags, and the next map tick enters the ending.
            tribesDefeated = true;
            spiritRefined = true;
            keyState = 0;
        }
    }

    private void drawHud(Graphics g) {
        // Each bar is 14 px at most: entry 4 over entry 6 and entry 5 over entry 7, scaled to 14.
        // Entries 6 and 7 must be nonzero.
        int hpBar = ((hero.attributes[4]) * 14) / hero.attributes[6];
        int mpBar = ((hero.attributes[5]) * 14) / hero.attributes[7];
        // A remainder rounds the bar up. Example: 37 of 100 gives 518 / 100 = 5 with remainder 18,
        // so 6 px.
        int hpHeight = (hero.attributes[4]) * 14 % hero.attributes[6] > 0 ? hpBar + 1 : hpBar;
        int mpHeight = (hero.attributes[5]) * 14 % hero.attributes[7] > 0 ? mpBar + 1 : mpBar;

        g.setColor(0x0ff00000);
        // Bars grow upward from y 200, under the UI image drawn last at y 160.
        g.fillRect(14, 200 - hpHeight, 14, hpHeight);
        g.setColor(0x00004fdb);
        g.fillRect(148, 200 - mpHeight, 14, mpHeight);
        g.drawImage(uiImage, 0, 160, 0);
    }

    /**
     * From here the ending text scrolls until tickEnding or a key returns to the menu.
     */
    private void enterEnding() {
        countTime = 0;

        sceneState = 3;
    }

    /**
     * Must run before resetGame, or the next game's first map tick would go straight to the ending
     * again.
     */
    private static void clearEndingFlags() {
        tribesDefeated = false;
        spiritRefined = false;
    }

    /**
     * Ends after 61 frames even if the text has not fully scrolled; any key ends it sooner.
     */
    private void tickEnding() {
        countTime++;
        if (countTime > 60) {
            clearEndingFlags();
            resetGame();
        }
    }


    private void drawEnding(Graphics g) {
        System.out.println("countTime===============" + countTime);
        // countTime drives the scroll, so the text moves one line every four frames.
        drawTextPage(g, countTime, endingText);
    }

    private void handleEndingKey(int i) {
        // A key code of 0 means none is held, so only a real key ends the ending.
        if (i != 0) {
            clearEndingFlags();
            resetGame();
        }
    }

    private void enterDeath()
    {
        countTime = 0;
        sceneState = 1;
    }

    /**
     * The death scene lasts 9 frames and then everything returns to the menu.
     */
    private void tickDeath()
    {
        countTime++;
        if (countTime > 8)
        {
            resetGame();
        }
    }

    private static void drawDeath(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        // Draws the hero at a fixed point on a black screen.
        hero.draw(g, 100, 100);
    }

    private void openScreen(int mode) {
        countTime = 0;
        sceneState = 5;
        // The overlay's state is set after the scene switch; both steps run on the key or update
        // path that holds the canvas monitor.
        hero.setAction(1);
        // Mode 1 gives the overlay state 101, and any other mode gives 100. sceneState 5 routes
        // paint to drawGameScreen and keys to handleScreenKey.
        gameScreen.setState((byte) (mode == 1 ? 101 : 100));
    }

    // 按结果码执行：进入地图、切换地图或返回菜单
    private void handleScreenResult(int code) {
        // Result 1 returns to the map. Results 2 and 4 to 8 start a dialog scene whose command is
        // a fixed M map jump, which runs on the next update. Result 9 reloads the save, and any
        // other result returns to the menu.
        if (code == 1) {
            initScene();
        } else if (code == 2) {
            enterDialogScene();
            // The command is set after enterDialogScene; this is safe because runScriptCommands
            // reads it only in a later update.
            command = "M090c0b02";
        } else if (code == 4) {
            enterDialogScene();
            command = "M01080a02";
        } else if (code == 5) {
            enterDialogScene();
            command = "M04090a02";
        } else if (code == 6) {
            enterDialogScene();
            command = "M050a0b02";
        } else if (code == 7) {
            enterDialogScene();
            command = "M060b0a02";
        } else if (code == 8) {
            enterDialogScene();
            command = "M08132302";
        } else if (code == 9) {
            // If loadGame returns false, loadedSave is false and the load that follows starts a
            // new game instead.
            resetGame();
            loadedSave = GameScreen.loadGame();
            startLoading();
        } else {
            resetGame();
        }
    }

    private void drawGameScreen(Graphics g) {
        // The map is drawn underneath the overlay only in these overlay phases; in the others the
        // overlay covers the screen by itself.
        if (gameScreen.bagPhase == -1 || gameScreen.dialogState == -1 || gameScreen.dialogState == 0) {
            drawMapScene(g);
        }
        gameScreen.paint(g);
    }

    private void handleScreenKey(int i) {
        int dialogResult = gameScreen.onKey(i);
        // Results 1 to 9 end the overlay through handleScreenResult; 0 and values of 10 or more
        // keep it open.
        if (dialogResult < 10 && dialogResult > 0) {
            handleScreenResult(dialogResult);
        }
    }

    private static void resumeMap(int key) {
        // Any real key returns to map play and clears the level-up flag.
        if (key != 0) {
            sceneState = 0;
            levelUp = false;
        }
    }

//------------------对话(NPC脚本事件)

    private void enterDialogScene() {
        // scriptState 4 makes the next update run the pending command.
        countTime = 0;
        sceneState = 6;
        enterDialogState();
    }

    /**
     * scriptState 0 waits for keys in the dialog, 2 reloads the map after an M command, and 4 runs
     * the remaining script commands.
     */
    private void updateDialogScene() {
        switch (scriptState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                tickLoadMap();
                return;
            case 4:
                runScript(); // 执行脚本命令
                return;
        }
    }

    private void drawDialogScene(Graphics g)
    {
        // scriptState 4 paints nothing, so the screen keeps its last frame until the command runs.
        switch (scriptState)
        {
            default:
                break;
            case 0:
                drawDialog(g);
                break;
            case 1:
                break;
            case 2:
                clearScreen(g);
                break;
        }
    }

    private void handleDialogKey(int i) {
        switch (scriptState) {
            case 0:
                handleDialogNext(i);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the dialog lines and shows the box; keys then go to handleDialogNext.
     */
    private void resetDialogIndex() {
        dialogIndex = 0;
        scriptState = 0;
    }

    private void endDialog() {
        enterDialogState();
    }


    private void drawDialog(Graphics g) {
        g.setFont(GameFont.font);
        // The box is 140x60 at (18, 108) with a 1 px border and the text starts 2 px inside it.
        g.setClip(18, 108, 140, 60);
        g.setColor(236, 164, 14);
        g.drawRect(18, 108, 139, 59);
        g.setColor(56, 22, 2);
        g.fillRect(19, 109, 138, 58);
        g.setColor(0x00835b2b);
        // Drops the first character of the line before wrapping it to the box width.
        gameScreen.drawWrappedText(g, str[dialogIndex].substring(1), 20, 110, 138);
    }


    private void handleDialogNext(int i) {
        switch (i) {
            case -6:
                // Only the left soft key turns the page.
                dialogIndex++;
                // After the last of the 6 lines, the dialog jumps to a map through an M command.
                // It also sets GameScreen.useAltMenu, which switches the task banner to stage-based
                // text.
                if (dialogIndex == str.length) {
                    // endDialog and enterDialogScene both set scriptState 4, so the M command set
                    // next runs on the following update.
                    endDialog();
                    GameScreen.useAltMenu = true;
                    enterDialogScene();
                    command = "M090c0b02";
                }
                break;
            default:
                break;
        }
    }

    private void enterDialogState() {
        countTime = 0;
        scriptState = 4;
    }

    private void runScript() {
        runScriptCommands();
    }

    // 计算当前地图的脚本范围并加载地图
    private void loadMap(int n1, int n2, int n3) {
        // The script range is the sum of counts before map n1 up to that sum plus the map's own
        // count minus 1. Example: counts {3, 5, 2} and n1 = 1 give scripts 3 to 7. A count of 0
        // leaves end below start, so no script is scanned.
        missionStart = 0;
        missionEnd = 0;
        for (int i = 0; i < n1; i++) {
            missionStart += GameData.scriptCounts[i];
        }

        missionEnd = missionStart + GameData.scriptCounts[n1] - 1;
        scriptCursor = missionStart;
        System.out.println("missionStartP" + missionStart);
        System.out.println("missionEndP" + missionEnd);

        // Passes n2 and n3 through unchanged as the position arguments of GameMap.loadMap.
        gameMap.loadMap("/res/mapdata.map", n1, n2, n3);
    }

    private void enterMapLoad()
    {
        // The next update calls tickLoadMap, and the dialog paint clears the screen meanwhile.
        scriptState = 2;
        countTime = 0;
    }

    private void endScene() {
        enterDialogState();
    }

    /**
     * Reloads the map at the hero position set by the M command and marks that tile. It then
     * returns to scriptState 4, where a null command makes runScriptCommands call initScene.
     */
    private void tickLoadMap() {
        countTime++;
        loadMap(mapIndex, hero.state[1], hero.state[2]);
        GameData.setCollision(hero.state[1], hero.state[2], (byte) -1);
        endScene();
    }

    /**
     * Black screen while a map change is in progress.
     */
    private static void clearScreen(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x00000000);
        g.fillRect(0, 0, 176, 208);
    }

    private void enterShop() {
        countTime = 0;
        // scriptState 3 has no update or paint case; openScreen also moves sceneState to the
        // overlay, which handles the shop.
        scriptState = 3;
        openScreen(1);
    }

    // 读取脚本文件，各条脚本以 # 分隔
    private void loadScript() {
        // The first byte of the stream is skipped as if it were a separator. After that, each '#'
        // ends one script, so the text between separators fills scripts in order. If the stream
        // ends early, the remaining entries stay empty strings.
        InputStream InputStream = getClass().getResourceAsStream("/res/script1.txt");
        int count3 = 0;

        // The array covers the scripts of every map, so indexes from loadMap point into it
        // directly.
        for (int i = 0; i < GameData.scriptCounts.length; i++) {
            count3 += GameData.scriptCounts[i];
        }

        System.out.println("taskNum=" + count3);
        scripts = new String[count3];
        eventCounts = new byte[count3];
        int cmdIndex_i = -1;
        for (int i = 0; i < scripts.length; i++) {
            scripts[i] = "";
            try {
                byte currChar;
                while ((currChar = (byte) InputStream.read()) != -1) {
                    // Once a separator moves cmdIndex_i past i, the inner loop breaks and the next
                    // script starts with the following byte.
                    if (currChar == '#' || cmdIndex_i != i) {
                        // 遇到分隔符，前进到下一条
                        if (++cmdIndex_i > i) {
                            break;
                        }
                        continue;
                    }
                    // Each byte becomes one char, so only single-byte characters survive.
                    scripts[i] += (char) currChar;
                }
            } catch (Exception e) {
            }
        }

        try {
            InputStream.close();
        } catch (Exception e4) {
        }

        for (int i = 0; i < scripts.length; i++)
        {
            System.out.println("**" + scripts[i]);
        }
    }

    // 查找当前地图中条件满足的脚本并执行
    private void advanceMissionScript() {
        // Tests scripts from scriptCursor to missionEnd and runs the first one whose condition
        // holds, then the cursor moves just past it. Example: range 3 to 7 and cursor 5; if script
        // 6 matches, the cursor becomes 7, and if none matches, it wraps to 3 for the next tick.
        if (scripts != null) {
            for (int i = scriptCursor; i < missionEnd + 1; i++)
            {
                if (checkCond(i)) {
                    currentScript = i;
                    scriptCursor = i + 1;
                    // A match on the last script wraps the cursor, so the next tick starts again
                    // from the first script.
                    if (scriptCursor == missionEnd + 1)
                        scriptCursor = missionStart;
                    enterDialogScene();
                    command = scripts[i];
                    int index = 0;
                    // 命令部分在 @ 之后
                    for (index = 0; command.charAt(index) != '@'; index++) {
                    }

                    // Only the command part after '@' is kept for runScriptCommands.
                    command = command.substring(index + 1, command.length());
                    return;
                } else {
                    if (i == missionEnd) {
                        scriptCursor = missionStart;
                    }
                }
            }
        }
    }


    // 解析并执行脚本命令：D 对话，M 切换地图，S 商店，# 结束
    private void runScriptCommands()
    {
        // With no command left, map play resumes through initScene.
        if (command != null && command.length() != 0)
        {
            // The first command of each call runs; after it, only a command joined with '&' runs
            // in the same call, and the rest waits for the next time scriptState returns to 4.
            boolean isMutiCmd = true;
            while (true)
            {
                char currCmdType;
                // An empty command ends the call without resuming the map.
                try {currCmdType = command.charAt(0);} catch (Exception e2) {return;}

                if (currCmdType == '#') { // 脚本结束，记录事件次数
                    eventCounts[currentScript]++;
                    command = null;
                    return;
                }

                // 只有 & 可以连接下一条命令
                if (currCmdType != '&' && !isMutiCmd) {
                    return;
                }
                isMutiCmd = false;
                switch (currCmdType) {
                    case '&':
                        isMutiCmd = true;
                        command = command.substring(1);
                        continue;
                    case 'D':
                        {
                            // D consumes two hex digits after the letter and starts the dialog
                            // from its first line.
                            String scriptIndexParamStr = command.substring(command.indexOf("D") + 1);
                            parseHex(scriptIndexParamStr, 0, 1);
                            // Keeps the text after the argument for a later call, once the dialog
                            // returns to scriptState 4.
                            command = command.substring(command.indexOf("D") + 3);
                            System.out.println("" + command);
                            resetDialogIndex();
                        }
                        continue;
                    case 'M':
                        {
                            // Format after M: map, a, b and a direction, two lowercase hex digits
                            // each. x is (a + b) * 16, and y is (rows - 1 - (a - b)) * 8, where
                            // rows is mapHeader[2 * map + 1]. Example: a = 3, b = 5 and 20 rows
                            // give x 128 and y 168.
                            int indexOfM = command.indexOf("M");
                            String cmdArgsStr = command.substring(indexOfM + 1);
                            mapIndex = parseHex(cmdArgsStr, 0, 1);
                            // 主角x位置
                            hero.state[1] = (parseHex(cmdArgsStr, 2, 3) + parseHex(cmdArgsStr, 4, 5)) * 16;
                            // 主角y位置
                            hero.state[2] = (GameMap.mapHeader[2 * mapIndex + 1] - 1 - (parseHex(cmdArgsStr, 2, 3) - parseHex(cmdArgsStr, 4, 5))) * 8;

                            hero.state[3] = hero.state[1];
                            hero.state[4] = hero.state[2];
                            // The last two digits go to entry 6, set together with the position.
                            hero.state[6] = parseHex(cmdArgsStr, 6, 7);
                        }
                        // The command is dropped, so after tickLoadMap reloads the map, the next
                        // pass finds nothing and calls initScene.
                        command = null;
                        enterMapLoad();
                        continue;
                    case 'S':
                        String cmdParamStr = command.substring(command.indexOf("S") + 1);
                        // S consumes two hex digits after the letter.
                        int shopType = parseHex(cmdParamStr, 0, 1);
                        System.out.println("shopType" + shopType);

                        // Keeps the text after the argument and opens the overlay in mode 1.
                        command = command.substring(command.indexOf("S") + 3);
                        System.out.println("" + command);
                        enterShop();
                        continue;
                    default:

                        continue;
                }
            }
        }

        initScene();
    }

    // 检查脚本的触发条件，条件部分在 @ 之前
    private boolean checkCond(int checkIndex) {
        // Terms are read from left to right with no precedence: | returns true once the result so
        // far holds, & returns false once it fails, and '@' returns the last result. Example:
        // E031&K01 holds when eventCounts[3] is 1 and the 5 key is held.
        String cond = scripts[checkIndex];
        while (true) {
            char header = cond.charAt(0);

            if (header == '@') {
                return condResult;
            }
            if (header == '|') {
                if (condResult) {
                    return true;
                } else {
                    cond = cond.substring(1, cond.length());
                }
                continue;
            }
            if (header == '&') {
                if (condResult) {
                    cond = cond.substring(1, cond.length());
                } else {
                    return false;
                }
                continue;
            }
            if (header == 'T')
            {
                // Seven hex digits, from index 2 to 8, form the value; the character after T is
                // skipped. Index 2 is shifted by 24 bits and index 8 by none.
                int j = 0;
                for (int k = 2; k < 9; k++) {
                    int m = cond.charAt(k) - 48;  // 十六进制解析
                    if (m > 16) m = cond.charAt(k) - 97 + 10; // 小写字母
                    j += (m << ((8 - k) * 4));
                }
                condResult = (j == timerValue);
                cond = cond.substring(9, cond.length());

                continue;
            }
            if (header == 'E') // 事件次数条件，f 表示至少一次
            {
                // Two hex digits pick the script and one digit gives the count. The digit f means
                // at least one run, and any other digit must match the count exactly.
                int cond_N_nodeIndex = parseHex(cond, 1, 2);
                int cond_N_nodeValue = parseHex(cond, 3, 3);
                if (cond_N_nodeValue == 0xf && eventCounts[cond_N_nodeIndex] > 0)
                {
                    condResult = true;
                } else

                    condResult = eventCounts[cond_N_nodeIndex] == cond_N_nodeValue;

                cond = cond.substring(4, cond.length());
                continue;
            }
            if (header == 'K') { // 按键条件（5键）
                // K01 needs the 5 key (-5 or 53) to be held and K00 needs it not to be; the two
                // digits are compared with the ok flag.
                int KEYorNO = parseHex(cond, 1, 2);
                if (keyCode == -5 || keyCode == 53)
                {
                    ok = 1;
                }

                condResult = ok == KEYorNO;
                cond = cond.substring(3, cond.length());
                ok = 0;
                continue;
            }
            if (header == 'C') // 主角位置的区域条件
            {
                // Four two-digit values give two corners in map pixels: x = (q + p) * tileWidth /
                // 2 and y = (mapRows - (p - (q - 1))) * 8. Example: p = 2, q = 4, tileWidth 32 and
                // 20 rows give (96, 168).
                int sx = hero.state[1];
                int sy = hero.state[2];

                // 第一个角点
                areaX1 = (((parseHex(cond, 3, 4)) + (parseHex(cond, 1, 2)))) * (GameMap.tileWidth / 2);
                areaY1 = (GameMap.mapRows - ((parseHex(cond, 1, 2)) - (parseHex(cond, 3, 4) - 1))) << 3;
                // 第二个角点
                areaX2 = (((parseHex(cond, 7, 8)) + (parseHex(cond, 5, 6)))) * (GameMap.tileWidth / 2);
                areaY2 = (GameMap.mapRows - (parseHex(cond, 5, 6) - (parseHex(cond, 7, 8) - 1))) << 3;

                // The term holds when the hero position lies inside the rectangle, as
                // GameData.isInRect decides.
                condResult = GameData.isInRect(sx, sy,
                        areaX1, areaY1, areaX2, areaY2);

                cond = cond.substring(9, cond.length());
                continue;
            }
        }
    }

    // 解析 [start, endIndex] 范围内的小写十六进制数
    private static int parseHex(String hexString, int start, int endIndex)
    {
        // Reads characters start to endIndex, inclusive, as one hex number; digits give 0 to 9 and
        // lowercase a to f give 10 to 15. Example: "1a" is 1 * 16 + 10 = 26.
        int i2 = 0;
        for (int k = start; k < endIndex + 1; k++) {
            int m = hexString.charAt(k) - 48;
            if (m > 16) m = hexString.charAt(k) - 97 + 10; // 小写字母
            int S = (endIndex - k);
            if (k != endIndex)
                m = (m << (S * 4));
            i2 += m;
        }
        return i2;
    }

    // 从 SPG 文件加载图片并切出各个小图，同时推进进度条
    private void loadMapResources() {
        // The file holds the sheet images back to back; sheet i spans bytes mapOffset[i] to
        // mapOffset[i + 1], so mapOffset has one more entry than there are sheets. Example:
        // offsets {0, 1200, 3000} give sheets of 1200 and 1800 bytes.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res/mapdata.spg"));

        sheetImages = new Image[GameData.mapOffset.length - 1];
        clipImages = new Image[GameData.imageClips.length];
        try {
            for (int i = 0; i < sheetImages.length; i++) {
                // Reading exactly the sheet's byte count keeps the stream lined up with the start
                // of the next sheet.
                byte[] buffer = new byte[GameData.mapOffset[i + 1] - GameData.mapOffset[i]];

                for (int j = 0; j < buffer.length; j++) {
                    buffer[j] = dis.readByte();
                }
                sheetImages[i] = Image.createImage(buffer, 0, buffer.length);
                loadingPic++;
                // A repaint is requested after each sheet; serviceRepaints below makes the loading
                // bar show progress while this update is still running.
                this.repaint();

                // Every clip is checked against every sheet, so each clip is cut from the sheet
                // whose id matches its own.
                for (int k = 0; k < clipImages.length; k++) {
                    // 切片的变换方式
                    int mapDirection = (GameData.imageClips[k].length == 6 ? GameData.imageClips[k][5] : 0);
                    if (mapDirection == 1) {
                        mapDirection = Sprite.TRANS_ROT270;
                    } else if (mapDirection == 2) {
                        mapDirection = Sprite.TRANS_ROT180;
                    } else if (mapDirection == 3) {
                        mapDirection = Sprite.TRANS_ROT90;
                    } else if (mapDirection == 4) {
                        mapDirection = Sprite.TRANS_MIRROR;
                    } else if (mapDirection == 5) {
                        mapDirection = Sprite.TRANS_MIRROR_ROT180;
                    }

                    // Clip rows are {sheet id, x, y, width, height, optional transform}. A clip is
                    // cut from sheet i only when its id equals GameData.sheetIds[i]. The sheet is
                    // dropped afterwards, so only the clips stay in memory.
                    if (GameData.imageClips[k][0] == GameData.sheetIds[i]) {
                        System.out.println("k====" + k);
                        clipImages[k] = Image
                                .createImage(
                                        sheetImages[i],
                                        GameData.imageClips[k][1],
                                        GameData.imageClips[k][2],
                                        GameData.imageClips[k][3],
                                        GameData.imageClips[k][4],
                                        mapDirection);

                        loadingPic++;
                        this.repaint();
                    }
                    this.serviceRepaints();
                }
                sheetImages[i] = null; // 释放整张图
            }

        } catch (IOException e) {
            // On a read error the rest of the clips stay null, and loading still goes on to
            // beginMap.
            System.out.println("loadAllRes error");
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
    }

    // 向上滚动的整页文字
    private static void drawTextPage(Graphics g, int textPageCount, String[] lines)
    {
        Font f1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int h = f1.getHeight();
        g.setClip(0, 0, 176, 208);
        g.setColor(56, 22, 2);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0x00835b2b);

        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 88, 208 - (textPageCount / 4) * h + i * h, Graphics.BOTTOM | Graphics.HCENTER);
    }

}
