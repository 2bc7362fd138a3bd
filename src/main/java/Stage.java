/*
 * Runs one game object whose figures live in the int array state: position in [1] and [2], mode in
 * [3], and tick and animation counters in [6] and [5]. Each update may first drift it with the map
 * scroll. It then acts by mode: it follows paths and fires (0), plays the end sequence (1),
 * follows and fires until the animation settles (2), or only follows until it settles (3). update
 * returns 1 once the object is finished; setState resets both counters, and draw writes back the
 * animation state that modes 2 and 3 wait on.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Stage implements FontConstants {
    public int[] state;
    public static Random random = new Random();
    /**
     * Set to 1 by moveAlongPath or runFrame when the object is done; update clears it on every
     * call and returns it.
     */
    private int result = 0;
    /**
     * Rows of [steps table, repeat count, repeats done, current step]; state[15] indexes the
     * active row, and -1 means no movement.
     */
    private int[][] paths;
    /**
     * Rows of [spawn id, period in ticks, shots left, tick counter].
     */
    private int[][] shots;
    /**
     * drawParts reads a sprite from column 0 of each row, offsets from columns 1 and 2, a start
     * tick from 3 and a frame state from 4, where -1 marks a finished part.
     */
    private int[][] parts;
    private boolean spawned = false;
    public int team;

    /**
     * Copies the given arrays so that counters advanced during play do not change the caller's
     * rows.
     */
    public final void load(int[] state, int[][] paths, int[][] shots, int key) {
        this.state = new int[state.length];
        for (int i = 0; i < state.length; i++) {
            this.state[i] = state[i];
        }
        this.paths = new int[paths.length][];
        for (int i = 0; i < paths.length; i++) {
            this.paths[i] = new int[paths[i].length];
            for (int j = 0; j < paths[0].length; j++) {
                this.paths[i][j] = paths[i][j];
            }
        }
        this.shots = new int[shots.length][];
        for (int i = 0; i < shots.length; i++) {
            this.shots[i] = new int[shots[i].length];
            for (int j = 0; j < shots[0].length; j++) {
                this.shots[i][j] = shots[i][j];
            }
        }
        // one extra column per row holds the running animation state
        this.parts = new int[GameData.effectLayouts[key].length][GameData.effectLayouts[key][0].length + 1];
        for (int i = 0; i < GameData.effectLayouts[key].length; i++) {
            for (int j = 0; j < GameData.effectLayouts[key][i].length; j++) {
                this.parts[i][j] = GameData.effectLayouts[key][i][j];
            }
        }
    }

    public final int update(int bottomOffset) {
        this.result = 0;
        this.state[6]++;
        // Only when state[21] is 0, the object is not in its end sequence, the camera is above the
        // bottom and the tick count is a multiple of scrollPeriod is y moved by -scrollSpeed.
        if (this.state[21] == 0 && this.state[3] != 1 && TileMap.scrollY != 0 && TileMap.cameraY < TileMap.pixelHeight - 160 && PlaneCanvas.stateTicks % PlaneCanvas.scrollPeriod == 0) {
            this.setPosition(this.state[1], this.state[2] - PlaneCanvas.scrollSpeed);
        }

        switch (this.state[3]) {
            case 0:
                this.moveAlongPath();
                this.fireShots(this.state[1], this.state[2]);
                break;
            case 1:
                this.runFrame();
                break;
            case 2:
                this.moveAlongPath();
                this.fireShots(this.state[1], this.state[2]);
                this.waitForIdle();
                break;
            case 3:
                this.moveAlongPath();
                this.idle();
        }

        return this.result;
    }

    public final void draw(Graphics g, int x, int y) {
        int frame;
        // In the end sequence the body is drawn only while state[14] is 0 or state[7] is 2; after
        // it come either the effect parts or, with state[7] 0, a pickup label.
        if (this.state[3] == 1) {
            if (this.state[14] == 0 || this.state[7] == 2) {
                frame = GameData.frameIndex(this.state[0], this.state[3], this.state[4]);
                this.state[5] = GameData.drawFrame(g, this.state[0], frame, x, y, this.state[5]);
            }

            if (this.state[7] != 0) {
                this.drawParts(g, x, y);
            } else {
                // The label rises 3 pixels per tick and starts over every 10 ticks, for example at
                // y - 21 on tick 7.
                switch (this.state[13]) {
                    case -3:
                        g.setColor(255);
                        g.drawString("\u652f\u63f4\u6b21\u6570\u589e\u52a0", x, y - this.state[6] % 10 * 3, 0);
                        break;
                    case -2:
                        g.setColor(15775784);
                        g.drawString("\u5206\u6570\u589e\u52a050", x, y - this.state[6] % 10 * 3, 0);
                        break;
                    case -1:
                        g.setColor(16711680);
                        g.drawString("\u706b\u529b\u63d0\u5347", x, y - this.state[6] % 10 * 3, 0);
                }
            }
        } else {
            frame = GameData.frameIndex(this.state[0], this.state[3], this.state[4]);
            this.state[5] = GameData.drawFrame(g, this.state[0], frame, x, y, this.state[5]);
        }

    }

    public final void moveAlongPath() {
        if (this.state[15] != -1) {
            int x = this.state[1];
            int y = this.state[2];
            // Each step adds the dx,dy pair at position step*2 of the active steps row, so a row
            // of 8 values holds 4 steps.
            this.setPosition(this.state[1] + GameData.pathSteps[this.paths[this.state[15]][0]][this.paths[this.state[15]][3] * 2], this.state[2] + GameData.pathSteps[this.paths[this.state[15]][0]][this.paths[this.state[15]][3] * 2 + 1]);
            int angle = 0;
            // With state[8] at 0 the object turns toward the player; any other value faces it
            // along the move just made, from the old position to the new one.
            if (this.state[8] == 0) {
                angle = PlaneCanvas.angleBetween(this.state[1], this.state[2], PlaneCanvas.player.stats[1], PlaneCanvas.player.stats[2]);
            } else {
                angle = PlaneCanvas.angleBetween(x, y, this.state[1], this.state[2]);
            }

            this.setFacing(PlaneCanvas.angleToSector(angle));
            this.paths[this.state[15]][3]++;
            // After the last step the row repeats until its count is reached, then the next path
            // starts with its repeats cleared, and after the final row result becomes 1. For
            // example, 4 steps repeated 2 times take 8 updates.
            if (this.paths[this.state[15]][3] >= GameData.pathSteps[this.paths[this.state[15]][0]].length / 2) {
                this.paths[this.state[15]][2]++;
                if (this.paths[this.state[15]][2] < this.paths[this.state[15]][1]) {
                    this.paths[this.state[15]][3] = 0;
                } else {
                    this.state[15]++;
                    if (this.state[15] < this.paths.length) {
                        this.paths[this.state[15]][2] = 0;
                    } else {
                        this.result = 1;
                    }
                }
            }

            if (this.state[13] != 0) {
                // Both boxes are centred on their positions, the object's sized by state[11] and
                // state[12], the player's by stats[19] and stats[20].
                boolean hit = GameData.rectsIntersect(new int[]{this.state[1] - this.state[11] / 2, this.state[2] - this.state[12] / 2, this.state[1] + this.state[11] / 2, this.state[2] + this.state[12] / 2}, new int[]{PlaneCanvas.player.stats[1] - PlaneCanvas.player.stats[19] / 2, PlaneCanvas.player.stats[2] - PlaneCanvas.player.stats[20] / 2, PlaneCanvas.player.stats[1] + PlaneCanvas.player.stats[19] / 2, PlaneCanvas.player.stats[2] + PlaneCanvas.player.stats[20] / 2});
                if (hit) {
                    if (this.state[13] > 0) {
                        // Contact damage lands only while the player's stats[3] is 2 or 3;
                        // otherwise nothing happens this tick. Then takeDamage and this object's
                        // applyDamage both receive state[13].
                        if (PlaneCanvas.player.stats[3] != 2 && PlaneCanvas.player.stats[3] != 3) {
                            return;
                        }

                        PlaneCanvas.player.takeDamage(this.state[13]);
                        this.applyDamage(this.state[13]);
                    } else {
                        // negative values are pickups
                        switch (this.state[13]) {
                            case -3:
                                PlaneCanvas.player.addShield(1);
                                break;
                            case -2:
                                PlaneCanvas.player.addCoins(50);
                                break;
                            case -1:
                                PlaneCanvas.player.addFirepower(1);
                        }

                        this.setState(1);
                    }
                }
            }
        }

    }

    public final void idle() {
        // state[5] is zeroed by setState and rewritten by draw, so this waits until drawing
        // reports 0 again.
        if (this.state[5] == 0) {
            this.setState(0);
        }

    }

    public final void setPosition(int x, int y) {
        this.state[1] = x;
        this.state[2] = y;
    }

    public final void fireShots(int x, int y) {
        for (int i = 0; i < this.shots.length; i++) {
            this.shots[i][3]++;
            // A negative shot count never reaches 0 and so fires without limit, while a positive
            // one fires until it hits 0. With period 5 the counter climbs to 5, fires, and
            // restarts at 0.
            if ((this.shots[i][2] <= -1 || this.shots[i][2] > 0) && this.shots[i][3] != 0 && this.shots[i][3] % this.shots[i][1] == 0) {
                PlaneCanvas.spawnObject(x, y, this.shots[i][0], 1, this.team);
                this.shots[i][2]--;
                this.shots[i][3] = 0;
                // Mode 3 stops further firing until the animation settles and idle returns to mode
                // 0.
                this.setState(3);
            }
        }

    }

    public final void waitForIdle() {
        if (this.state[5] == 0) {
            this.setState(0);
        }

    }

    public final void setFacing(int facing) {
        this.state[4] = facing;
    }

    public final void runFrame() {
        if (!this.spawned) {
            this.spawnBurst();
        }

        this.spawnDrop();
        // Without effect parts the sequence lasts 10 ticks, matching the label's cycle; with parts
        // it lasts until every part and the body animation are done. Either way the coins in
        // state[23] are paid.
        if (this.state[7] == 0 && this.state[6] > 9) {
            this.result = 1;
            PlaneCanvas.player.addCoins(this.state[23]);
        } else if (this.allPartsDestroyed() && this.state[5] == 0) {
            this.result = 1;
            PlaneCanvas.player.addCoins(this.state[23]);
        }

    }

    public final void spawnBurst() {
        int i;
        int count;
        // Objects with a single part skip the burst; otherwise 0 to 11 spawnObject calls are made
        // at the object's position, with ids 10 to 21.
        if (this.parts.length > 1) {
            count = Math.abs(random.nextInt()) % 12;

            for (i = 0; i < count; ++i) {
                PlaneCanvas.spawnObject(this.state[1], this.state[2], 10 + Math.abs(random.nextInt()) % 12, 1, this.team);
            }
        }

        this.spawned = true;
    }

    public final void spawnDrop() {
        // Only one attempt is made: the first free sprite slot gets the drop with a 10% chance,
        // and the drop is cleared either way. With no free slot the attempt waits for a later
        // frame.
        if (this.state[22] != -1) {
            for (int i = 0; i < PlaneCanvas.sprites.length; ++i) {
                if (PlaneCanvas.sprites[i] == null) {
                    if (Math.abs(random.nextInt() % 100) < 10) {
                        PlaneCanvas.spawnSprite(this.state[22], i, this.state[1], this.state[2]);
                    }

                    this.state[22] = -1;
                    break;
                }
            }

        }
    }

    public final void setState(int i) {
        this.state[3] = i;
        // Resetting the tick and animation counters gives each mode fresh timers and waits.
        this.state[6] = 0;
        this.state[5] = 0;
    }

    public final void applyDamage(int i) {
        // Health in state[9] drops by i: at 0 or below the object enters its end sequence,
        // otherwise mode 2. For example, 3 health taking 2 leaves 1 and mode 2.
        if (i > 0) {
            this.state[9] -= i;
            if (this.state[9] <= 0) {
                this.setState(1);
            } else {
                this.setState(2);
            }
        }

    }

    public final boolean allPartsDestroyed() {
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i][4] != -1) {
                return false;
            }
        }

        return true;
    }

    public final void drawParts(Graphics g, int x, int y) {
        for (int i = 0; i < this.parts.length; i++) {
            // A part waits until the tick count reaches its start tick. When drawFrame returns 0
            // its animation is over, and -1 keeps it hidden and counts it for allPartsDestroyed.
            if (this.parts[i][4] != -1 && this.state[6] >= this.parts[i][3]) {
                this.parts[i][4] = GameData.drawFrame(g, this.parts[i][0], 0, x + this.parts[i][1], y + this.parts[i][2], this.parts[i][4]);
                if (this.parts[i][4] == 0) {
                    this.parts[i][4] = -1;
                }
            }
        }

    }
}
