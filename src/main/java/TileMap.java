/*
 * Loads a level's tile grid and paints a scrolling view of it through two 176x320 offscreen
 * images. The constructor reads the header of part sizes, which loadMap needs to pick six parts;
 * loadMap then loads the tile lookup table, creates the buffers and fills tiles, so it must run
 * before paint. paint centres a view on a point, drawing every visible tile the first time and
 * afterwards only shifting the old picture and filling the exposed edge. The grid, sizes and
 * camera figures are static and shared.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements FontConstants {
    /**
     * Tile codes by row and column; only codes 1 to 127 are drawn, while 0 and negative bytes stay
     * empty.
     */
    public static byte[][] tiles;
    public static int mapWidth;
    public static int mapHeight;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public int viewCols;
    public int viewRows;
    public static int pixelWidth;
    public static int pixelHeight;
    /**
     * One more than the visible columns and rows, covering a partly shown tile while scrolling.
     */
    public static int drawCols;
    public static int drawRows;
    public static int cameraX = 0;
    public static int cameraY = 0;
    /**
     * The scroll position of the last painted frame, from which redrawScroll measures how far the
     * view moved.
     */
    public static int lastCameraX = 0;
    public static int lastCameraY = 0;
    public byte[] header = null;
    public static int scrollX;
    public static int scrollY;
    private Image bufferImage;
    private Image backImage;
    /**
     * True until the first full paint; later frames take the incremental path.
     */
    public boolean needsRedraw = true;
    public Graphics bufferGraphics;
    public Graphics backGraphics;

    public final void loadTileTable(int part) {
        GameData.tileTable = null;
        InputStream input = this.getClass().getResourceAsStream("/res/mapdata.item.bin");
        DataInputStream data = new DataInputStream(input);

        try {
            // Odd positions of tileTableOffsets hold a byte offset for each part, and the table
            // there is a short count followed by that many shorts. tileTable is cleared first so a
            // failed read leaves it null.
            data.skip(GameData.tileTableOffsets[(part << 1) + 1]);
            short count = data.readShort();
            GameData.tileTable = new short[count];

            for (int i = 0; i < count; ++i) {
                GameData.tileTable[i] = data.readShort();
            }

            input.close();
        } catch (IOException e) {
        }

    }

    public TileMap() {
        this.readHeader("/res/mapdata.map");
        // With 16-pixel tiles the 176x320 screen needs 11 columns and 20 rows; a remainder would
        // add one more.
        this.viewCols = 176 / tileWidth;
        this.viewRows = 320 / tileHeight;
        if (176 % tileWidth != 0) {
            ++this.viewCols;
        }

        if (320 % tileHeight != 0) {
            ++this.viewRows;
        }

        drawCols = this.viewCols + 1;
        drawRows = this.viewRows + 1;
    }

    public final void loadMap(String filename, int level, int startX, int startY) {
        // Each level uses six consecutive parts of the header, so level 1 starts at part 6.
        int firstPart = level * 6;
        this.loadTileTable(firstPart);
        this.createBuffers();
        cameraX = startX;
        cameraY = startY;
        InputStream input = this.getClass().getResourceAsStream(filename);

        int partBytes = 0;
        // Width comes from the level's first part, and height is the sum of its six parts'
        // heights.
        mapWidth = this.header[2 * firstPart];
        mapHeight = this.header[2 * firstPart + 1] + this.header[2 * (firstPart + 1) + 1] + this.header[2 * (firstPart + 2) + 1] + this.header[2 * (firstPart + 3) + 1] + this.header[2 * (firstPart + 4) + 1] + this.header[2 * (firstPart + 5) + 1];
        pixelWidth = mapWidth * tileWidth;
        pixelHeight = mapHeight * tileHeight;
        tiles = new byte[mapHeight][mapWidth];

        // Every earlier part takes 2*width*height bytes, one layer read and one skipped, and the
        // data begins after the count byte and the header pairs. With parts 0 to 5 each 11x64 and
        // 12 header pairs, level 1 starts at 6*1408 + 1 + 24 = 8473.
        for (int part = 1; part <= firstPart; ++part) {
            partBytes += 2 * this.header[2 * (part - 1)] * this.header[2 * (part - 1) + 1];
        }

        int start = partBytes + (1 + this.header.length);

        try {
            input.skip(start);
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append("loadMap-1").append(e.toString()).toString());
        }

        // each band of 64 rows is followed by an equally sized block that is skipped
        for (int band = 0; band < 6; ++band) {
            // Reads up to 64 rows of this band, one byte per tile, stopping early at the grid's
            // end; a read past the end of the stream gives -1, which is stored as an empty tile.
            for (int row = band * 64; row < tiles.length; ++row) {
                for (int col = 0; col < tiles[0].length; ++col) {
                    try {
                        tiles[row][col] = (byte) input.read();
                    } catch (Exception e) {
                        System.out.println((new StringBuffer()).append("loadMap1+m_ground").append(e.toString()).toString());
                    }
                }

                System.out.println("");
                if (row == band * 64 + 64 - 1) {
                    break;
                }
            }

            // Skips the same number of bytes from the band's second layer so the next band starts
            // on its tiles.
            for (int row = band * 64; row < tiles.length; ++row) {
                for (int col = 0; col < tiles[0].length; ++col) {
                    try {
                        input.read();
                    } catch (IOException e) {
                    }
                }

                if (row == band * 64 + 64 - 1) {
                    break;
                }
            }
        }

        try {
            input.close();
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append("loadMap-3").append(e.toString()).toString());
        }

    }

    public final void readHeader(String filename) {
        InputStream input = this.getClass().getResourceAsStream(filename);

        try {
            // The first byte is the number of parts, and each part then gives a width byte and a
            // height byte, stored as header pairs.
            byte count = (byte) input.read();
            this.header = new byte[count * 2];

            for (int i = 0; i < count; ++i) {
                this.header[2 * i] = (byte) input.read();
                this.header[2 * i + 1] = (byte) input.read();
            }
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append("readMap-1").append(e.toString()).toString());
        }

        try {
            input.close();
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append("readMap-2").append(e.toString()).toString());
        }

    }

    public final void paint(Graphics g, int px, int py, Image[] tileImages, int action) {
        if (tileImages != null) {
            int centerX = px;
            int centerY = py;
            // Clamping keeps the 176x320 view inside the map by holding the centre at least 88 and
            // 160 pixels from the edges. For example, on a map 6144 pixels tall, py 6100 becomes
            // 5984 and scrollY 5824.
            if (centerY < 160) {
                centerY = 160;
            }

            if (centerY > pixelHeight - 160) {
                centerY = pixelHeight - 160;
            }

            if (centerX < 88) {
                centerX = 88;
            }

            if (centerX > pixelWidth - 88) {
                centerX = pixelWidth - 88;
            }

            // A map no wider or taller than 88 pixels is centred instead.
            if (pixelWidth <= 88) {
                centerX = pixelWidth >>> 1;
            }

            if (pixelHeight <= 88) {
                centerY = pixelHeight >>> 1;
            }

            scrollY = centerY - 160;
            scrollX = centerX - 88;
            // The scroll splits into a first tile and a pixel offset: scrollY 5830 gives tile row
            // 364 and offset 6, so every tile is drawn 6 pixels higher.
            int firstTileY = scrollY / tileHeight;
            int firstTileX = scrollX / tileWidth;
            int offsetY = scrollY % tileHeight;
            int offsetX = scrollX % tileWidth;
            g.setColor(0);
            g.fillRect(0, 0, 88, 160);
            if (needsRedraw) {
                for (int row = firstTileY; row < firstTileY + drawRows && row < mapHeight; ++row) {
                    for (int col = firstTileX; col < firstTileX + drawCols && col < mapWidth; ++col) {
                        // The shift by 4 multiplies by 16, matching the 16-pixel tiles.
                        int x = (col - firstTileX << 4) - offsetX;
                        int y = (row - firstTileY << 4) - offsetY;
                        // Code v looks up tileTable[(v-1)*2], the spriteFrames entry giving image
                        // index and source x and y, plus a transform in element 5 for six-element
                        // entries; code 3 reads tileTable[4].
                        if (tiles[row][col] > 0) {
                            PlaneCanvas.drawImageRegion(this.bufferGraphics, tileImages[Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][0]], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][1], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][2], tileWidth, tileHeight, x, y, 0, Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]].length == 6 ? Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][5] : 0);
                        }
                    }
                }

                // The finished buffer is copied to the back image, which later frames shift, and
                // is then shown.
                this.needsRedraw = false;
                this.backGraphics.drawImage(this.bufferImage, 0, 0, 0);
                g.drawImage(this.backImage, 0, 0, 0);
            } else {
                this.redrawScroll(scrollX, scrollY, firstTileX, firstTileY, offsetX, offsetY, tileImages);
                this.backGraphics.drawImage(this.bufferImage, 0, 0, 0);
                g.drawImage(this.backImage, 0, 0, 0);
            }

            // It is stored after drawing so the next frame's redrawScroll measures its shift from
            // this one.
            this.setLastCamera(scrollX, scrollY);
        }
    }

    public final void setLastCamera(int x, int y) {
        lastCameraX = x;
        lastCameraY = y;
    }

    public final void createBuffers() {
        this.bufferImage = Image.createImage(176, 320);
        this.bufferGraphics = this.bufferImage.getGraphics();
        this.backImage = Image.createImage(176, 320);
        this.backGraphics = this.backImage.getGraphics();
    }

    /**
     * Draws only the tiles along the edge the view moved toward into the buffer, then lays the
     * previous frame's picture over them shifted by -dx,-dy. The opaque back image covers
     * everything except the newly exposed strip, so the fresh edge tiles survive only there, and
     * this order of the two steps is what keeps them.
     */
    public final void redrawScroll(int x, int y, int firstTileX, int firstTileY, int offsetX, int offsetY, Image[] tileImages) {
        int dx = x - lastCameraX;
        int dy = y - lastCameraY;
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.setClip(0, 0, 176, 320);
        if (dx != 0 || dy != 0) {
            // Moving right redraws columns from 10 on (x 160 and beyond); moving left redraws the
            // first two columns, drawCols 12 less 10.
            if (dx > 0) {
                for (int row = firstTileY; row < firstTileY + drawRows && row < mapHeight; ++row) {
                    for (int col = firstTileX + 10; col < firstTileX + drawCols && col < mapWidth; ++col) {
                        int tileX = (col - firstTileX << 4) - offsetX;
                        int tileY = (row - firstTileY << 4) - offsetY;
                        if (tiles[row][col] > 0) {
                            PlaneCanvas.drawImageRegion(this.bufferGraphics, tileImages[Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][0]], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][1], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][2], tileWidth, tileHeight, tileX, tileY, 0, Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]].length == 6 ? Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][5] : 0);
                        }
                    }
                }
            } else if (dx < 0) {
                for (int row = firstTileY; row < firstTileY + drawRows && row < mapHeight; ++row) {
                    for (int col = firstTileX; col < firstTileX + drawCols - 10 && col < mapWidth; ++col) {
                        int tileX = (col - firstTileX << 4) - offsetX;
                        int tileY = (row - firstTileY << 4) - offsetY;
                        if (tiles[row][col] > 0) {
                            PlaneCanvas.drawImageRegion(this.bufferGraphics, tileImages[Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][0]], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][1], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][2], tileWidth, tileHeight, tileX, tileY, 0, Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]].length == 6 ? Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][5] : 0);
                        }
                    }
                }
            }

            // Moving down redraws rows from 12 on (y 192 minus the offset and below); moving up
            // redraws the first nine rows, drawRows 21 less 12.
            if (dy > 0) {
                for (int row = firstTileY + 12; row < firstTileY + drawRows && row < mapHeight; ++row) {
                    for (int col = firstTileX; col < firstTileX + drawCols && col < mapWidth; ++col) {
                        int tileX = (col - firstTileX << 4) - offsetX;
                        int tileY = (row - firstTileY << 4) - offsetY;
                        if (tiles[row][col] > 0) {
                            PlaneCanvas.drawImageRegion(this.bufferGraphics, tileImages[Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][0]], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][1], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][2], tileWidth, tileHeight, tileX, tileY, 0, Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]].length == 6 ? Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][5] : 0);
                        }
                    }
                }
            } else if (dy < 0) {
                for (int row = firstTileY; row < firstTileY + drawRows - 12 && row < mapHeight; ++row) {
                    for (int col = firstTileX; col < firstTileX + drawCols && col < mapWidth; ++col) {
                        int tileX = (col - firstTileX << 4) - offsetX;
                        int tileY = (row - firstTileY << 4) - offsetY;
                        if (tiles[row][col] > 0) {
                            PlaneCanvas.drawImageRegion(this.bufferGraphics, tileImages[Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][0]], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][1], Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][2], tileWidth, tileHeight, tileX, tileY, 0, Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]].length == 6 ? Midlet.spriteFrames[GameData.tileTable[tiles[row][col] - 1 << 1]][5] : 0);
                        }
                    }
                }
            }
        }

        this.bufferGraphics.setClip(0, 0, 176, 320);
        // With no movement the copy is unchanged, so the same picture is painted again.
        this.bufferGraphics.drawImage(this.backImage, -dx, -dy, 0);
    }
}
