/*
 * Runs the game on one thread: run calls tick and repaint every 50 ms until stop clears loop. tick
 * advances the state machine (title, playing, game over), redraws everything into an off-screen
 * 176x320 buffer that paint only copies, and clears the one-tick key presses. Key events OR bit
 * masks into heldKeys and pressedKeys, which isHeld and isPressed test. Enemies, items and shots
 * are Stage objects made by create from the GameData tables and kept in the static sprites and
 * shots arrays, which play updates, tests for hits and refills.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class PlaneCanvas extends Canvas implements Runnable, FontConstants {
    public static int musicOn = 1;
    /**
     * Counted up once per tick and reset to 0 by setGameState; play spawns on every 30th tick.
     */
    public static int stateTicks = 0;
    public static int scrollPeriod = 1;
    public static int scrollSpeed = 1;
    public static Player2 player = new Player2();
    public static int planeType = 0;
    // enemies and items
    public static Stage[] sprites = new Stage[16];
    // shots[0] the plane's, shots[1] the enemies'
    public static Stage[][] shots = new Stage[2][64];
    // kind, x, y, state, direction, 0, 0, 0, speed x, speed y, 0, 0, firepower, lives, 0, hp, max hp,
    // shields, max shields, width, height, 0, coins, 0, 0, blink, charge
    public static int[][] planeStats = {
        {0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 3, 0, 3, 3, 2, 3, 24, 24, 0, 0, 0, 0, 0, 0},
        {1, 0, 0, 0, 0, 0, 0, 0, 5, 5, 0, 0, 0, 3, 0, 2, 2, 3, 3, 24, 24, 0, 0, 0, 0, 0, 0},
        {2, 0, 0, 0, 0, 0, 0, 0, 3, 3, 0, 0, 0, 3, 0, 5, 5, 1, 2, 24, 24, 0, 0, 0, 0, 0, 0}};
    // 0 title, 1 playing, 2 game over
    public static int gameState = 0;
    public static int level = 0;
    public static TileMap map;
    public static Music music = new Music();
    /**
     * Bits stay set from keyPressed until keyReleased.
     */
    public static int heldKeys = 0;
    /**
     * Collects presses made between two ticks; tick clears it at its end so each press is seen by
     * one tick only.
     */
    public static int pressedKeys = 0;
    private Thread loop;
    private Image buffer = Image.createImage(176, 320);

    public PlaneCanvas() {
        setFullScreenMode(true);
        map = new TileMap();
    }

    public final void start() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void stop() {
        loop = null;
    }

    public final void run() {
        while (loop == Thread.currentThread()) {
            tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void tick() {
        stateTicks++;
        switch (gameState) {
            case 0:
                // Masks pair a digit bit with a game action bit: 2052 is '4' (128<<4=2048) or LEFT
                // (4), 8200 is '6' or RIGHT, 513 is '2' or UP, 32770 is '8' or DOWN, 4112 is '5'
                // or FIRE. Adding 2 modulo 3 steps back, so 0 becomes 2.
                if (isPressed(2052)) {
                    planeType = (planeType + 2) % 3;
                }
                if (isPressed(8200)) {
                    planeType = (planeType + 1) % 3;
                }
                if (isPressed(513)) {
                    musicOn = 1;
                }
                if (isPressed(32770)) {
                    musicOn = 0;
                }
                if (isPressed(4112)) {
                    loadLevel(0);
                }
                break;
            case 1:
                play();
                break;
            case 2:
                if (isPressed(4112)) {
                    releaseTune();
                    setGameState(0);
                }
        }
        draw(buffer.getGraphics());
        // the view has reached the map's top: the level is clear
        if (gameState == 1 && TileMap.scrollY == 0) {
            releaseTune();
            if (level == 5) {
                setGameState(0);
            } else {
                loadLevel(level + 1);
            }
        }
        pressedKeys = 0;
    }

    public final void loadLevel(int n) {
        // Sums header entry 2*part+1 over the level's six parts 6n..6n+5, and the scroll starts at
        // rows*tileHeight-320 so the 320-pixel view begins at the map's bottom.
        int rows = 0;
        for (int part = 6 * n; part < 6 * n + 6; part++) {
            rows += map.header[2 * part + 1];
        }
        level = n;
        map.loadMap("/res/mapdata.map", n, 0, rows * TileMap.tileHeight - 320);
        map.needsRedraw = true;
        // Level 0 starts from the chosen plane's template row; later levels carry on with the
        // plane's current stats.
        player.gameStart(n == 0 ? planeStats[planeType] : player.stats, n);
        player.setPosition(TileMap.pixelWidth / 2, TileMap.pixelHeight - 40);
        // Fresh arrays of the same sizes drop every enemy, item and shot from the previous level.
        sprites = new Stage[sprites.length];
        shots = new Stage[2][shots[0].length];
        music.playLoop(n, -1);
        setGameState(1);
    }

    public final void play() {
        // A result of 1 from the plane's update ends the game.
        if (player.update(heldKeys) == 1) {
            releaseTune();
            music.play(6);
            setGameState(2);
            return;
        }
        update(sprites);
        update(shots[0]);
        update(shots[1]);
        // the plane's shots against the enemies
        for (int i = 0; i < shots[0].length; i++) {
            // The inner loop stops once the shot is set to null, so one shot damages at most one
            // enemy; an enemy is hit only while state[13] is positive and state[3] is not 1.
            for (int j = 0; shots[0][i] != null && j < sprites.length; j++) {
                if (sprites[j] != null && sprites[j].state[13] > 0 && sprites[j].state[3] != 1
                        && GameData.rectsIntersect(bounds(shots[0][i].state), bounds(sprites[j].state))) {
                    // The damage dealt is the shot's state[9].
                    sprites[j].applyDamage(shots[0][i].state[9]);
                    shots[0][i] = null;
                }
            }
        }
        // Every 30 ticks, about 1.5 seconds, one enemy of kind 0..3 goes into the first free slot
        // at x 16..159, 16 pixels above the view's top; with no free slot nothing spawns.
        if (stateTicks % 30 == 0) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] == null) {
                    spawnSprite(Math.abs(Stage.random.nextInt()) % 4, i, 16 + Math.abs(Stage.random.nextInt()) % 144, TileMap.scrollY - 16);
                    break;
                }
            }
        }
    }

    // the host closes a tune that has played out (the "over" tune), and a closed player cannot be stopped
    public static final void releaseTune() {
        if (Music.player != null && Music.player.getState() == Player.CLOSED) {
            Music.player = null;
        }
        // Runs after the closed-player check, so music.release(level) is never handed a closed
        // player.
        music.release(level);
    }

    public final void update(Stage[] list) {
        for (int i = 0; i < list.length; i++) {
            // An update result of 1 frees the slot for reuse.
            if (list[i] != null && list[i].update(0) == 1) {
                list[i] = null;
            }
        }
    }

    /**
     * Box centred on (state[1], state[2]) with width state[11] and height state[12]; for x 50 and
     * width 11 it spans 45..55, since 11/2 rounds down.
     */
    public final int[] bounds(int[] s) {
        return new int[]{s[1] - s[11] / 2, s[2] - s[12] / 2, s[1] + s[11] / 2, s[2] + s[12] / 2};
    }

    public final void setGameState(int s) {
        gameState = s;
        stateTicks = 0;
    }

    public final void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 320);
        g.setColor(0xFFFFFF);
        if (gameState == 0) {
            g.setFont(largeFont);
            g.drawString("PLANE SHOOTER", 88, 80, Graphics.TOP | Graphics.HCENTER);
            GameData.drawFrame(g, planeType, 0, 88, 160, 0);
            g.setFont(smallFont);
            g.drawString((new StringBuffer()).append("4/6 plane ").append(planeType + 1).toString(), 88, 190, Graphics.TOP | Graphics.HCENTER);
            g.drawString(musicOn == 1 ? "2/8 sound ON" : "2/8 sound OFF", 88, 210, Graphics.TOP | Graphics.HCENTER);
            g.drawString("5 start", 88, 230, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // Paints the map around the plane's world position before the objects, so objects and
        // plane are drawn over it.
        map.paint(g, player.stats[1], player.stats[2], Midlet.images, 0);
        draw(g, sprites);
        draw(g, shots[0]);
        draw(g, shots[1]);
        // Screen position is world position minus the map's scroll.
        player.draw(g, player.stats[1] - TileMap.scrollX, player.stats[2] - TileMap.scrollY);
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        // HUD shows coins, lives, hp, firepower and shields from stats 22, 13, 15, 12 and 17.
        g.drawString((new StringBuffer()).append("C").append(player.stats[22]).append(" L").append(player.stats[13]).append(" HP").append(player.stats[15]).append(" P").append(player.stats[12]).append(" S").append(player.stats[17]).toString(), 2, 2, Graphics.TOP | Graphics.LEFT);
        // The game over text is drawn over the frozen playfield, with the coin count as the score.
        if (gameState == 2) {
            g.setFont(largeFont);
            g.drawString("GAME OVER", 88, 130, Graphics.TOP | Graphics.HCENTER);
            g.drawString(String.valueOf(player.stats[22]), 88, 160, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void draw(Graphics g, Stage[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                list[i].draw(g, list[i].state[1] - TileMap.scrollX, list[i].state[2] - TileMap.scrollY);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        heldKeys |= bits;
        pressedKeys |= bits;
    }

    public final void keyReleased(int keyCode) {
        heldKeys &= ~keyBits(keyCode);
    }

    // the key's bits: game actions UP, DOWN, LEFT, RIGHT, FIRE are 1, 2, 4, 8, 16; '1'..'9' 256..65536; '0' 131072
    public final int keyBits(int keyCode) {
        // A key that is both a digit and a game action returns both bits; '1' gives 128<<1=256 and
        // '9' gives 128<<9=65536.
        int bits = 0;
        if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
            bits = 128 << (keyCode - KEY_NUM0);
        } else if (keyCode == KEY_NUM0) {
            bits = 131072;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return bits | 1;
            case DOWN:
                return bits | 2;
            case LEFT:
                return bits | 4;
            case RIGHT:
                return bits | 8;
            case FIRE:
                return bits | 16;
        }
        return bits;
    }

    public static final boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static final boolean isHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static final void spawnSprite(int kind, int slot, int x, int y) {
        // Overwrites whatever the slot held; play only calls it for an empty slot.
        sprites[slot] = create(kind, x, y);
    }

    // side 0 the plane's shot, 1 an enemy's
    public static final void spawnObject(int x, int y, int type, int side, int team) {
        // Takes the first free slot; when all 64 are taken the shot is dropped.
        for (int i = 0; i < shots[side].length; i++) {
            if (shots[side][i] == null) {
                shots[side][i] = create(type, x, y);
                shots[side][i].team = team;
                return;
            }
        }
    }

    public static final Stage create(int kind, int x, int y) {
        Stage s = new Stage();
        // The kind indexes all four GameData tables, so each table needs a row per kind.
        s.load(GameData.stateTable[kind], GameData.pathTable[kind], GameData.shotTable[kind], GameData.effectKeys[kind]);
        s.setPosition(x, y);
        return s;
    }

    // degrees 0..359 from (x1, y1) to (x2, y2), 0 to the right, 90 down
    public static final int angleBetween(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // Approximates the angle linearly inside each 45-degree octant: dx 10, dy 5 gives
        // 45*5/10=22; dx -10, dy 5 gives 158; dx -10, dy -5 gives 202.
        int angle = Math.abs(dy) <= Math.abs(dx) ? 45 * Math.abs(dy) / Math.abs(dx) : 90 - 45 * Math.abs(dx) / Math.abs(dy);
        if (dx < 0) {
            angle = 180 - angle;
        }
        if (dy < 0) {
            angle = 360 - angle;
        }
        // Folds 360 back to 0, as for dx 100, dy -1, where the octant value rounds down to 0.
        return angle % 360;
    }

    // the direction (as the plane's: 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 down-left, 6 up-right, 7 down-right)
    public static final int angleToSector(int angle) {
        // Adding 22 rounds to the nearest 45-degree sector: 350 gives 372/45=8, and 8%8=0 picks 3
        // (right); 90 picks 1 (down).
        return new int[]{3, 7, 1, 5, 2, 4, 0, 6}[(angle + 22) / 45 % 8];
    }

    public static final void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        // Reorders the arguments into Graphics.drawRegion's order, with the transform before the
        // destination point.
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }
}
