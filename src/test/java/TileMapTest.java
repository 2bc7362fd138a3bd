/*
 * Checks map loading and sprite drawing against the shipped resources, using the emulator host so
 * that resources and images work.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TileMapTest {
    @Test
    public void everyLevelLoadsItsOwnPartOfTheShippedFiles() throws Exception {
        Emulator.canvas();
        TileMap map = new TileMap();
        for (int level = 0; level < 6; level++) {
            map.loadMap("/res/mapdata.map", level, 0, 0);
            assertEquals(11, TileMap.mapWidth);
            // Each level's map is 11 columns wide and 8 rows taller than the one before it, at 16
            // pixels a row.
            assertEquals(40 + 8 * level, TileMap.mapHeight);
            assertEquals(TileMap.mapHeight * 16, TileMap.pixelHeight);
            // the shipped maps: tile 2 where (7 row + 3 col + level) % 11 == 0, else 1; past row 64 in a second band
            for (int row = 0; row < TileMap.mapHeight; row++) {
                for (int col = 0; col < 11; col++) {
                    assertEquals((7 * row + 3 * col + level) % 11 == 0 ? 2 : 1, TileMap.tiles[row][col]);
                }
            }
            // After each load the tile table holds the level number followed by 0, 6, 0.
            assertArrayEquals(new short[]{(short) level, 0, 6, 0}, GameData.tileTable);
        }
    }

    @Test
    public void drawFrameDrawsTheSpriteAndReturnsToZeroAfterTheLastFrame() throws Exception {
        Emulator.canvas();
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        // Type 0's first animation has one frame, so frames.length << 1 is 2 and counter 0 becomes
        // 1.
        assertEquals(1, GameData.drawFrame(g, 0, 0, 20, 20, 0));
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 20, 20, 1, 1);
        // The frame is drawn centred on (20, 20), so the centre pixel carries the sprite's colour.
        assertEquals(0xE03030, pixel[0] & 0xFFFFFF);
        // the explosion: three frames of two ticks
        int counter = 0;
        for (int i = 1; i < 6; i++) {
            counter = GameData.drawFrame(g, 13, 0, 20, 20, counter);
            assertEquals(i, counter);
        }
        // Counter 6 reaches 3 << 1 and wraps to 0.
        assertEquals(0, GameData.drawFrame(g, 13, 0, 20, 20, counter));
    }
}
