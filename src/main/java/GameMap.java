/*
 * Loads one map's two byte layers, ground tiles and buildings, from a resource and draws them as
 * an isometric view of 176 by 208 pixels centred on a given map point. The constructor reads the
 * size table first. loadMap then fills the static layers and, for negative building cells, creates
 * monsters and rewards in GameCanvas's vectors and writes their list positions back into the cell.
 * renderView must run before scrollView or paint, because it creates the two offscreen images they
 * draw with. scrollView keeps the ground picture in those images current, and paint puts it on
 * screen with buildings and entities over it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap
implements GameFont
{
    /**
     * Ground tile per cell, indexed [row][column]; a value above 0 selects GameData.groundTiles[2
     * * (value - 1)], and 0 or less draws nothing.
     */
    public static byte ground[][];
    /**
     * As paint reads it: above 0 a building (value - 1 into GameData.buildingFrames), -1 the hero,
     * -11 downward the monster at vMonster index -(value + 10) - 1, -71 downward the reward at
     * rewards index -(value + 70) - 1.
     */
    public static byte buildings[][];
    public static int mapCols;
    public static int mapRows;
    /**
     * The screen step per tile is half of this, 15 pixels across; the vertical step is a fixed 8,
     * and tileHeight only feeds the size figures.
     */
    public static int tileWidth = 30;
    public static int tileHeight = 16;
    public int viewTilesX;
    public int viewTilesY;
    /**
     * Map size in pixels, columns * 30 and rows * 16, used to clamp the view centre and monster
     * movement.
     */
    public static int pixelWidth;
    public static int pixelHeight;
    public static int startX = 0;
    public static int startY = 0;
    /**
     * One (columns, rows) pair per map, filled by readMapHeader; map n's pair is at 2n and 2n + 1.
     */
    public static byte mapHeader[] = null;
    /**
     * Both images are created by renderView; scrollView builds the next picture in backImage and
     * copies it to viewImage, and paint copies backImage to the screen.
     */
    public Image viewImage;
    public Image backImage;
    public Graphics viewGraphics;
    public Graphics backGraphics;
    /**
     * Clamped view centre in map pixels as of the last renderView or scrollView; scrollView
     * measures its shift from it.
     */
    public int scrollX;
    public int scrollY;

    /**
     * Reads the size table, then counts the tiles needed to cover the 176 by 208 view, rounding
     * up: 176 / 30 is 5 with 26 left, so viewTilesX becomes 6, and 208 / 16 is exactly 13.
     */
    public GameMap()
    {
        readMapHeader("/res/mapdata.map");
        viewTilesX = 176 / tileWidth;
        viewTilesY = 208 / tileHeight;
        if(176 % tileWidth != 0)
            viewTilesX++;
        if(208 % tileHeight != 0)
            viewTilesY++;
    }

    /**
     * Arguments are the resource path, the map index into mapHeader, and a start point kept in
     * startX and startY. The stream holds the ground layer, then the buildings layer, each rows *
     * columns bytes stored row by row.
     */
    public final void loadMap(String s, int i, int j, int k)
    {
        startX = j;
        startY = k;
        InputStream inputstream = GameMap.class.getResourceAsStream(s);
        // If a read throws, cell keeps its previous value (126 before the first read) and that
        // value is stored.
        byte cell = 126;
        mapCols = mapHeader[2 * i];
        mapRows = mapHeader[2 * i + 1];
        pixelWidth = mapCols * tileWidth;
        pixelHeight = mapRows * tileHeight;
        // New arrays on each call, so the previous map's layers are dropped.
        ground = new byte[mapRows][mapCols];
        buildings = new byte[mapRows][mapCols];
        // Each earlier map takes 2 * columns * rows bytes, one per cell in each layer; with map 0
        // at 10 by 8, map 1 starts 160 bytes in. The skip also counts the count byte and the pair
        // table as read from mapdata.map, so the stream must begin with a header of that size.
        int j1 = 0;
        for(int k1 = 1; k1 <= i; k1++)
            j1 += 2 * mapHeader[2 * (k1 - 1)] * mapHeader[2 * (k1 - 1) + 1];

        try
        {
            inputstream.skip(j1 + (1 + mapHeader.length));
        }
        catch(IOException ioexception)
        {
            System.out.println("loadMap-1" + ioexception.toString());
        }
        // read returns -1 at end of stream, which becomes byte -1 here and is never drawn, since
        // only values above 0 are.
        for(int l1 = 0; l1 < ground.length; l1++)
        {
            for(int i2 = 0; i2 < ground[0].length; i2++)
                try
                {
                    ground[l1][i2] = (byte)inputstream.read();
                }
                catch(Exception exception)
                {
                    System.out.println("loadMap1+m_ground" + exception.toString());
                }

        }

        // Fresh lists are made before the building pass because the markers written below are
        // indexes into them.
        GameCanvas.vMonster = new Vector();
        GameCanvas.rewards = new Vector();
        for(int j2 = 0; j2 < buildings.length; j2++)
        {
            for(int k2 = 0; k2 < buildings[0].length; k2++)
            {
                try
                {
                    cell = (byte)inputstream.read();
                }
                catch(Exception exception1)
                {
                    System.out.println("loadMap1+m_build" + exception1.toString());
                }
                // -1, from end of stream or a stored 0xFF byte, becomes an empty cell, so this
                // loop never leaves -1 in the layer.
                if(cell == -1)
                    cell = 0;
                buildings[j2][k2] = cell;
                if(buildings[j2][k2] >= 0)
                {
                    continue;
                }
                // negative cells are replaced by references to spawned monsters (-11 down) and rewards (-71 down)
                if((cell <= -2) && (cell > -5))
                {
                    // The first monster found gets -11 (index 0), the second -12. Its type is
                    // -cell, 2 to 4, and its map point is the cell's projected position, (row +
                    // col) * 15 across and 8 * (mapRows - (col - row) - 1) down: row 2, column 5
                    // of a 10-row map gives (105, 48).
                    buildings[j2][k2] = (byte)(-10 - GameCanvas.vMonster.size() - 1);
                    spawnMonster(-cell, buildings[j2][k2], (j2 + k2) * (tileWidth >> 1), 8 * (mapRows - (k2 - j2) - 1));
                    continue;
                }
                // -5 through -127 become rewards, marked -71 downward with type -cell; -128 is
                // kept as it is.
                if((cell <= -5) && (cell != Byte.MIN_VALUE))
                {
                    buildings[j2][k2] = (byte)(-70 - GameCanvas.rewards.size() - 1);
                    spawnReward(-cell, buildings[j2][k2], (j2 + k2) * (tileWidth >> 1), 8 * (mapRows - (k2 - j2) - 1));
                }
            }

        }

        try
        {
            inputstream.close();
        }
        catch(IOException ioexception1)
        {
            System.out.println("loadMap-3" + ioexception1.toString());
        }
    }

    /**
     * The first byte is the map count n, followed by n (columns, rows) byte pairs; each value is
     * read as a signed byte.
     */
    private static void readMapHeader(String s)
    {
        InputStream inputstream = GameMap.class.getResourceAsStream(s);
        byte count = 0;
        try
        {
            count = (byte)inputstream.read();
            mapHeader = new byte[count * 2];
            for(int i = 0; i < count; i++)
            {
                mapHeader[2 * i] = (byte)inputstream.read();
                mapHeader[2 * i + 1] = (byte)inputstream.read();
            }

        }
        catch(IOException ioexception)
        {
            System.out.println("readMap-1" + ioexception.toString());
        }
        try
        {
            inputstream.close();
        }
        catch(IOException ioexception1)
        {
            System.out.println("readMap-2" + ioexception1.toString());
        }
    }

    /**
     * Arguments are the wanted view centre in map pixels and the tile images. Both offscreen
     * images are created on every call; only when images is non-null is the whole ground layer
     * drawn once into viewImage and copied to backImage.
     */
    public final void renderView(int i, int j, Image images[])
    {
        viewImage = Image.createImage(176, 208);
        viewGraphics = viewImage.getGraphics();
        backImage = Image.createImage(176, 208);
        backGraphics = backImage.getGraphics();
        if(images != null)
        {
            // Clamps the centre so the 176 by 208 view stays on the map; with pixelWidth 300, x is
            // held in 88 to 212. Maps no wider or taller than 88 pixels are centred instead.
            // scrollView and paint repeat this clamp, so all three agree on the centre.
            if(j < 104)
                j = 104;
            if(j > pixelHeight - 104)
                j = pixelHeight - 104;
            if(i < 88)
                i = 88;
            if(i > pixelWidth - 88)
                i = pixelWidth - 88;
            if(pixelWidth <= 88)
                i = pixelWidth >>> 1;
            if(pixelHeight <= 88)
                j = pixelHeight >>> 1;
            scrollX = i;
            scrollY = j;
            // l and k are the map point shown at the view's top-left corner.
            int l = j - 104;
            int k = i - 88;
            viewGraphics.setColor(0x000000);
            viewGraphics.fillRect(0, 0, 176, 208);
            for(int i1 = 0; i1 < mapRows; i1++)
            {
                for(int j1 = 0; j1 < mapCols; j1++)
                {
                    // A higher row moves a tile 15 right and 8 down, a higher column 15 right and
                    // 8 up; the view corner is then subtracted.
                    int k1 = (i1 + j1) * (tileWidth >> 1) - k;
                    int l1 = 8 * (mapRows - (j1 - i1) - 1) - l;
                    byte tile;
                    // Only tiles whose 30 by 15 box overlaps the view are drawn.
                    if((((tile = ground[i1][j1]) > 0) && (k1 < 176) && ((k1 + 30) > 0) && (l1 < 208) && ((l1 + 15) > 0)))
                        viewGraphics.drawImage(images[GameData.groundTiles[2 * (tile - 1)]], k1, l1, 0);
                }

            }

            backGraphics.drawImage(viewImage, 0, 0, 0);
        }
    }

    /**
     * Moves the view to a new centre without redrawing every tile. Tiles are drawn into backImage
     * only where the shift exposes new area, the old viewImage is pasted over them offset by the
     * movement, and the result becomes the new viewImage.
     */
    public final void scrollView(int i, int j, Image images[])
    {
        if(images != null)
        {
            if(j < 104)
                j = 104;
            if(j > pixelHeight - 104)
                j = pixelHeight - 104;
            if(i < 88)
                i = 88;
            if(i > pixelWidth - 88)
                i = pixelWidth - 88;
            if(pixelWidth <= 88)
                i = pixelWidth >>> 1;
            if(pixelHeight <= 88)
                j = pixelHeight >>> 1;
            byte direction = 0;
            // The first matching test wins, and zero movement on an axis passes either sign, so no
            // movement at all gives 3; right and up gives 2, left and down 1, left and up 0.
            if((i - scrollX >= 0) && (j - scrollY >= 0))
                direction = 3;
            else
            if((i - scrollX >= 0) && (j - scrollY <= 0))
                direction = 2;
            else
            if((i - scrollX <= 0) && (j - scrollY >= 0))
                direction = 1;
            else
            if((i - scrollX <= 0) && (j - scrollY <= 0))
                direction = 0;
            int l = j - 104;
            int i2 = i - 88;
            // Inverts the projection at the view corners, col = (x/15 + mapRows - 1 - y/8) / 2 and
            // row = (x/15 - (mapRows - 1 - y/8)) / 2, then widens the range by a tile. For a
            // 20-row map with the corner at (0, 0), columns come out -3 to 16 and rows -10 to 10.
            int firstCol = ((mapRows - (l + 208) / 8 - 1) + i2 / (tileWidth / 2)) / 2;
            int firstRow = (i2 / (tileWidth / 2) - (mapRows - l / 8 - 1)) / 2 - 1;
            int lastCol = ((mapRows - l / 8 - 1) + (i2 + 176) / (tileWidth / 2)) / 2 + 1;
            int lastRow = ((i2 + 176) / (tileWidth / 2) - (mapRows - (l + 208) / 8 - 1)) / 2 + 1;
            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, 176, 208);
            // rowEnd is exclusive and colEnd inclusive; in the example above, rows become 0 to 9
            // and, on a map at least 17 columns wide, columns 0 to 16.
            int rowStart = firstRow >= 0 ? firstRow : 0;
            int rowEnd = lastRow <= mapRows ? lastRow : mapRows;
            int colStart = firstCol >= 0 ? firstCol : 0;
            int colEnd = lastCol <= mapCols - 1 ? lastCol : mapCols - 1;
            for(int j2 = rowStart; j2 < rowEnd; j2++)
            {
                for(int i1 = colStart; i1 < colEnd + 1; i1++)
                {
                    int k1 = (i1 + j2) * (tileWidth >> 1) - i2;
                    int l1 = 8 * (mapRows - (i1 - j2) - 1) - l;
                    int k2 = 0;
                    byte tile = ground[j2][i1];
                    // For a move 10 pixels right with no vertical move (direction 3), a tile is
                    // drawn if its left edge is at x 136 or more, reaching the strip on the right,
                    // or if its top edge is at y 193 or more.
                    if(tile > 0)
                    {
                        // only the strip uncovered by the scroll is redrawn
                        if(direction == 0 && (k1 <= 176 && k1 + 30 >= 0 && l1 <= scrollY - j && l1 + 15 >= 0 || l1 <= 208 && l1 + 15 > 0 && k1 <= scrollX - i && k1 + 30 >= 0) || direction == 1 && (k1 < 176 && k1 + 30 > 0 && l1 < 208 && l1 > 208 - (j - scrollY) - 15 || l1 < 208 && l1 + 15 > 0 && k1 < scrollX - i && k1 + 30 > 0) || direction == 2 && (k1 < 176 && k1 + 30 > 0 && l1 < scrollY - j && l1 + 15 > 0 || l1 < 208 && l1 + 15 > 0 && k1 < 176 && k1 > 176 - (i - scrollX) - 30) || direction == 3 && (k1 <= 176 && k1 + 30 >= 0 && l1 <= 208 && l1 >= 208 - (j - scrollY) - 15 || l1 <= 208 && l1 + 15 >= 0 && k1 <= 176 && k1 >= 176 - (i - scrollX) - 30))
                        {
                            k2++;
                        }
                        if(k2 > 0)
                            backGraphics.drawImage(images[GameData.groundTiles[2 * (tile - 1)]], k1, l1, 0);
                    }
                }

            }

            // Pasted after the new tiles so the shifted old picture covers all but the exposed
            // strip; the copy to viewImage then serves the next call.
            backGraphics.drawImage(viewImage, scrollX - i, scrollY - j, 0);
            viewGraphics.drawImage(backImage, 0, 0, 0);
            scrollX = i;
            scrollY = j;
        }
    }

    /**
     * Draws one frame at the given centre: the ground from backImage, an optional target box, then
     * each visible cell's building, hero, monster or reward. The tile range uses scrollView's
     * corner formulas without the extra tile of margin.
     */
    public final void paint(Graphics g, int i, int j, Image images[])
    {
        if(images != null)
        {
            if(j < 104)
                j = 104;
            if(j > pixelHeight - 104)
                j = pixelHeight - 104;
            if(i < 88)
                i = 88;
            if(i > pixelWidth - 88)
                i = pixelWidth - 88;
            if(pixelWidth <= 88)
                i = pixelWidth >>> 1;
            if(pixelHeight <= 88)
                j = pixelHeight >>> 1;
            int l = j - 104;
            int i2 = i - 88;
            int firstCol = ((mapRows - (l + 208) / 8 - 1) + i2 / (tileWidth / 2)) / 2;
            int firstRow = (i2 / (tileWidth / 2) - (mapRows - l / 8 - 1)) / 2;
            int lastCol = ((mapRows - l / 8 - 1) + (i2 + 176) / (tileWidth / 2)) / 2;
            int lastRow = ((i2 + 176) / (tileWidth / 2) - (mapRows - (l + 208) / 8 - 1)) / 2;
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            int rowStart = firstRow >= 0 ? firstRow : 0;
            int rowEnd = lastRow <= mapRows ? lastRow : mapRows;
            int colStart = firstCol >= 0 ? firstCol : 0;
            int colEnd = lastCol <= mapCols - 1 ? lastCol : mapCols - 1;
            g.drawImage(backImage, 0, 0, 0);
            // Drawn only when the current map's mapHasTarget entry is 1, and never for map index
            // 9. With areaX1 100, areaX2 160 and centre x 150, the left edge is 100 - 150 + 88 +
            // 20 = 58.
            if(GameData.mapHasTarget[GameCanvas.mapIndex] == 1 && GameCanvas.mapIndex != 9)
            {
                g.setClip(0, 0, 176, 208);
                g.setColor(0xffff00);
                // The box sits a third of the way from (areaX1, areaY1) toward (areaX2, areaY2),
                // moved into screen coordinates.
                g.drawRect(GameCanvas.areaX1 - i + 88 + (GameCanvas.areaX2 - GameCanvas.areaX1) / 3, GameCanvas.areaY1 - j + 104 + (GameCanvas.areaY2 - GameCanvas.areaY1) / 3, 8, 8);
            }
            // Rows go up and columns go down, so cells lower on screen (higher row, lower column)
            // are drawn later and overlap those behind them.
            for(int j2 = rowStart; j2 < rowEnd; j2++)
            {
                for(int i1 = colEnd; i1 > colStart - 1; i1--)
                {
                    // The anchor is the tile position plus 8 on both axes. The right and bottom
                    // limits are widened by half the building's clip size minus its frame offset,
                    // so a building anchored just off-screen that still reaches into the view is
                    // drawn.
                    int k1 = (i1 + j2) * (tileWidth >> 1) - i2 + 8;
                    int l1 = 8 * (mapRows - (i1 - j2) - 1) - l + 8;
                    byte building = buildings[j2][i1];
                    if(k1 < 176 + (building > 0 ? (GameData.imageClips[GameData.buildingFrames[building - 1][0][0]][3] >> 1) - GameData.buildingFrames[building - 1][0][1] : 0) && k1 + 32 > 0 && l1 < 208 + (building > 0 ? (GameData.imageClips[GameData.buildingFrames[building - 1][0][0]][4] >> 1) - GameData.buildingFrames[building - 1][0][2] : 0) && l1 + 16 > 0)
                        if(building > 0)
                            drawSprite(g, images, k1, l1, building - 1, 0, GameData.buildingFrames);
                        else
                        if(buildings[j2][i1] == -1)
                        {
                            // Entities are drawn at their own positions rather than the cell's, in
                            // the order of the cell holding their marker; hero and monsters are
                            // offset 8 left and 8 down, rewards not at all.
                            int i17 = GameCanvas.hero.state[1] - i2 - 8;
                            final int i18 = GameCanvas.hero.state[2] - l + 8;
                            GameCanvas.hero.draw(g, i17, i18);
                        } else
                        if(buildings[j2][i1] + 10 <= -1 && buildings[j2][i1] + 10 >= -GameCanvas.vMonster.size())
                        {
                            Monster monster;
                            // Marker -11 gives index 0; the range test skips markers past the
                            // list's end.
                            final int i17 = (monster = (Monster)GameCanvas.vMonster.elementAt(-(buildings[j2][i1] + 10) - 1)).state[1] - i2 - 8;
                            final int i18 = monster.state[2] - l + 8;
                            monster.draw(g, i17, i18);
                        } else
                        if(buildings[j2][i1] + 70 <= -1 && buildings[j2][i1] + 70 >= -GameCanvas.rewards.size())
                        {
                            final Reward reward;
                            final int i17 = (reward = (Reward)GameCanvas.rewards.elementAt(-(buildings[j2][i1] + 70) - 1)).state[1] - i2;
                            final int n1 = reward.state[2] - l;
                            reward.drawEntity(g, i17, n1);
                        }
                }

            }

        }
    }

    /**
     * sprites[k][l] holds an image index and an x and y offset. With a 40 by 20 clip, offsets (0,
     * -10) and anchor (100, 50), the image's top-left lands at (80, 30).
     */
    private static void drawSprite(Graphics graphics, Image images[], int i, int j, int k, int l, short sprites[][][])
    {
        // imageClips entries 3 and 4 are halved to centre the image on the anchor plus the frame
        // offset.
        graphics.drawImage(images[sprites[k][l][0]], (i + sprites[k][l][1]) - GameData.imageClips[sprites[k][l][0]][3] / 2, (j + sprites[k][l][2]) - GameData.imageClips[sprites[k][l][0]][4] / 2, 0);
    }

    /**
     * Arguments are the type (2 to 4 from loadMap), the buildings marker and the map point. state
     * starts in mode 1 with the target equal to the position; stats[0] is the marker, which
     * Monster also writes into the collision map, and stats 1 to 14 come from monsterStats[type -
     * 2].
     */
    private static void spawnMonster(int i, int j, int k, int l)
    {
        Monster monster = new Monster();
        final int[] state = {
            i, k, l, k, l, 1, 0, 0
        };
        // Past stage 1, row 0 of the shared table is overwritten with values growing per stage;
        // with maxStage 3 and stageGrowth[0] 200, entry 5 becomes 2 * 200 + 1000 = 1400. The
        // change stays in the table for later spawns.
        if(GameScreen.maxStage > 1)
        {
            GameData.monsterStats[0][5] = (short)((GameScreen.maxStage - 1) * GameData.stageGrowth[0] + 1000);
            GameData.monsterStats[0][7] = (short)((GameScreen.maxStage - 1) * GameData.stageGrowth[1] + 1000);
            GameData.monsterStats[0][11] = (short)((GameScreen.maxStage - 1) * GameData.stageGrowth[2] + 100);
            GameData.monsterStats[0][14] = (short)((GameScreen.maxStage - 1) * GameData.stageGrowth[3] + 500);
        }
        final int[] stats = {
            j, GameData.monsterStats[i - 2][1], GameData.monsterStats[i - 2][2], GameData.monsterStats[i - 2][3], GameData.monsterStats[i - 2][4], GameData.monsterStats[i - 2][5], GameData.monsterStats[i - 2][6], GameData.monsterStats[i - 2][7], GameData.monsterStats[i - 2][8], GameData.monsterStats[i - 2][9], GameData.monsterStats[i - 2][10], GameData.monsterStats[i - 2][11], GameData.monsterStats[i - 2][12], 
            GameData.monsterStats[i - 2][13], GameData.monsterStats[i - 2][14]
        };
        monster.setState(state);
        monster.setStats(stats);
        GameCanvas.vMonster.addElement(monster);
        System.out.println("**" + GameCanvas.vMonster.size());
    }

    /**
     * Same layout as a monster's state but in mode 0; the marker goes into attributes[0].
     */
    private static void spawnReward(int i, int j, int k, int l)
    {
        Reward reward = new Reward();
        final int[] state = {
            i, k, l, k, l, 0, 0, 0
        };
        final int[] attributes = {
            j
        };
        reward.setState(state);
        reward.setAttributes(attributes);
        GameCanvas.rewards.addElement(reward);
    }
}
