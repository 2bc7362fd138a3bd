import javax.microedition.lcdui.Graphics;

/**
 * Static tables indexed by object type, read by PlaneCanvas and TileMap; the parallel tables below
 * must keep the same row order.
 */
public final class GameData {
    // byte offset in mapdata.item.bin of each map part's tile table, at index (part << 1) + 1
    public static int[] tileTableOffsets = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static short[] tileTable;

    // animations[type][anim] = the Midlet.spriteFrames shown in turn, two ticks each
    // types: 0-2 planes, 3-6 enemies, 7-9 items, 10 bullet, 11 shot, 12 charged shot, 13 explosion, 14 spark
    public static int[][][] animations = {
        {{7}, {7}, {7}, {7}, {7}, {7}, {10}},
        {{8}, {8}, {8}, {8}, {8}, {8}, {10}},
        {{9}, {9}, {9}, {9}, {9}, {9}, {10}},
        {{11}, {11}, {15, 11}},
        {{12}, {12}, {16, 12}},
        {{13}, {13}, {17, 13}},
        {{14}, {14}, {18, 14}},
        {{19}}, {{20}}, {{21}},
        {{22}}, {{23}}, {{24}},
        {{25, 26, 27}},
        {{28}}};

    // rows {dx, dy, ...}, one step a tick: 0-11 twelve ways (30 degrees apart, from the right, clockwise),
    // 12-14 the plane's shots up, up-left, up-right, 15 down, 16 zigzag down, 17 slowly down
    public static int[][] pathSteps = {
        {4, 0}, {3, 2}, {2, 3}, {0, 4}, {-2, 3}, {-3, 2}, {-4, 0}, {-3, -2}, {-2, -3}, {0, -4}, {2, -3}, {3, -2},
        {0, -8}, {-3, -8}, {3, -8},
        {0, 2},
        {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, -2, 2, -2, 2, -2, 2, -2, 2, -2, 2, -2, 2, -2, 2, -2, 2},
        {0, 1}};

    // effect parts {type, dx, dy, delay}
    private static int[][] BLAST = {{13, 0, 0, 0}, {13, -10, -8, 3}, {13, 10, 6, 5}, {13, 6, -10, 7}};
    /**
     * effectKeys index this: 0 a lone spark, 1 one explosion, 2 the four staggered BLAST
     * explosions.
     */
    public static int[][][] effectLayouts = {{{14, 0, 0, 0}}, {{13, 0, 0, 0}}, BLAST};
    /**
     * All six rows are the same BLAST array object, so an in-place change to one row shows in
     * every row.
     */
    public static int[][][] partTable = {BLAST, BLAST, BLAST, BLAST, BLAST, BLAST};

    // the planes' weapons {objectType, period, count, counter}: by firepower 0-3, 4 the shield, 5 the charged shot
    private static int[] UP = {7, 4, -1, 0};
    /**
     * Same shot as UP at half the period.
     */
    private static int[] FAST = {7, 2, -1, 0};
    private static int[] LEFT = {8, 6, -1, 0};
    private static int[] RIGHT = {9, 6, -1, 0};
    /**
     * Type 22 objects use the last stateTable row, drawn as animation 12, the charged shot.
     */
    private static int[] HEAVY = {22, 10, -1, 0};
    private static int[] BIG = {22, 1, -1, 0};
    /**
     * Indexed [planeType][firepower 0-3, 4 shield, 5 charged]. The weapon rows are shared arrays,
     * so writing a counter into one changes it for every entry holding it.
     */
    public static int[][][][] weaponTable = {
        {{UP}, {UP, LEFT}, {UP, LEFT, RIGHT}, {FAST, LEFT, RIGHT}, {FAST, LEFT, RIGHT}, {BIG}},
        {{FAST}, {FAST, LEFT, RIGHT}, {FAST, HEAVY}, {FAST, LEFT, RIGHT, HEAVY}, {FAST, LEFT, RIGHT}, {BIG}},
        {{HEAVY}, {HEAVY, UP}, {HEAVY, UP, LEFT, RIGHT}, {HEAVY, FAST, LEFT, RIGHT}, {FAST, LEFT, RIGHT}, {BIG, LEFT, RIGHT}}};

    // what PlaneCanvas.spawnSprite (kinds 0-3 enemies, 4-6 items) and spawnObject (types 7-9 and 22
    // the plane's shots, 10-21 bullets flying the twelve ways) build a Stage from: its state row (see Stage),
    // path rows {pathSteps index, repeats, 0, 0}, shot rows {objectType, period, count, counter} and effect key
    private static int[] ITEM_P = {7, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 12, 12, -1, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0};
    private static int[] ITEM_C = {8, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 12, 12, -2, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0};
    private static int[] ITEM_S = {9, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 12, 12, -3, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0};
    private static int[] SHOT = {11, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 4, 10, 0, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0};
    private static int[] BULLET = {10, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 6, 6, 1, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0};
    /**
     * Rows 0-3 enemies, 4-6 items, 7-9 plane shots, 10-21 bullets, 22 charged shot. pathTable,
     * shotTable and effectKeys use the same index, so all four keep 23 rows. The last value is
     * what a kill adds to the plane's coins at stats[22]: 10 for enemy 0.
     */
    public static int[][] stateTable = {
        {3, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 16, 16, 1, 1, 0, 0, 0, 0, 0, 0, 0, 4, 10},
        {4, 0, 0, 0, 0, 0, 0, 1, 1, 2, 0, 20, 20, 1, 1, 0, 0, 0, 0, 0, 0, 0, 5, 20},
        {5, 0, 0, 0, 0, 0, 0, 1, 0, 4, 0, 28, 28, 2, 1, 0, 0, 0, 0, 0, 0, 0, 6, 50},
        {6, 0, 0, 0, 0, 0, 0, 2, 0, 8, 0, 32, 32, 3, 0, 0, 0, 0, 0, 0, 0, 0, 4, 100},
        ITEM_P, ITEM_C, ITEM_S, SHOT, SHOT, SHOT,
        BULLET, BULLET, BULLET, BULLET, BULLET, BULLET, BULLET, BULLET, BULLET, BULLET, BULLET, BULLET,
        {12, 0, 0, 0, 0, 0, 0, 1, 1, 5, 0, 12, 24, 0, 1, 0, 0, 0, 0, 0, 0, 0, -1, 0}};
    /**
     * Step 17 moves (0, 1), so an item drifts 340 px down over 340 ticks.
     */
    private static int[][] DRIFT = {{17, 340, 0, 0}};
    /**
     * Enemy 0 falls 2 px for 170 ticks, 340 px. Enemy 1 repeats the 16-step zigzag 11 times, each
     * repeat going 16 px right, back 16 px left and 32 px down. Shots fly 45 ticks at 8 px, 360
     * px.
     */
    public static int[][][] pathTable = {
        {{15, 170, 0, 0}}, {{16, 11, 0, 0}}, {{17, 80, 0, 0}, {15, 130, 0, 0}}, {{17, 120, 0, 0}, {15, 120, 0, 0}},
        DRIFT, DRIFT, DRIFT,
        {{12, 45, 0, 0}}, {{13, 45, 0, 0}}, {{14, 45, 0, 0}},
        {{0, 100, 0, 0}}, {{1, 100, 0, 0}}, {{2, 100, 0, 0}}, {{3, 100, 0, 0}}, {{4, 100, 0, 0}}, {{5, 100, 0, 0}},
        {{6, 100, 0, 0}}, {{7, 100, 0, 0}}, {{8, 100, 0, 0}}, {{9, 100, 0, 0}}, {{10, 100, 0, 0}}, {{11, 100, 0, 0}},
        {{12, 45, 0, 0}}};
    /**
     * Enemy 2 fires type 13 (straight down) every 40 ticks. Enemy 3 fires types 12-14 (down-right,
     * down, down-left) together every 50.
     */
    public static int[][][] shotTable = {
        {}, {}, {{13, 40, -1, 0}}, {{12, 50, -1, 0}, {13, 50, -1, 0}, {14, 50, -1, 0}},
        {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}};
    /**
     * Enemies 0-1 burst once, 2-3 with BLAST, everything else with a spark.
     */
    public static int[] effectKeys = {1, 1, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * A state past the type's animations falls back to 0; for example state 5 on an enemy type,
     * which has only 3.
     */
    public static final int frameIndex(int type, int state, int dir) {
        return state < animations[type].length ? state : 0;
    }

    // draws the frame for this counter centred on (x, y); returns the next counter, 0 after the last frame
    public static final int drawFrame(Graphics g, int type, int anim, int x, int y, int counter) {
        int[] frames = animations[type][anim];
        // Each frame shows for two ticks: explosion counters 0-5 give frames 0,0,1,1,2,2.
        int[] frame = Midlet.spriteFrames[frames[(counter >> 1) % frames.length]];
        PlaneCanvas.drawImageRegion(g, Midlet.images[frame[0]], frame[1], frame[2], frame[3], frame[4], x, y, Graphics.HCENTER | Graphics.VCENTER, 0);
        // A one-frame animation returns 1, then 0.
        return ++counter < frames.length << 1 ? counter : 0;
    }

    public static final boolean rectsIntersect(int[] a, int[] b) {
        // Rects are {left, top, right, bottom}. The strict comparisons mean edges that only touch
        // do not hit: a right of 10 and b left of 10 give false.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
