/*
 * Drives the game's canvas by hand, one tick at a time, to check the title menu, plane movement,
 * firing, hits, pickups, the shield, the charged shot and level changes. Each test reuses the
 * canvas from the emulator host, first stopping the Midlet's own loop so the tests' tick calls set
 * the pace. Results are read from static fields of PlaneCanvas, TileMap and Music and from slots
 * of the plane's stats row.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlaneCanvasTest {
    private PlaneCanvas canvas;

    // stops the Midlet's loop, then starts level 0 from the title with plane 0 and the sound on
    @Before
    public void newGame() throws Exception {
        canvas = Emulator.canvas();
        canvas.stop();
        // Gives a tick already running on the Midlet's thread time to end before the test changes
        // shared static state.
        Thread.sleep(200);
        PlaneCanvas.releaseTune();
        PlaneCanvas.musicOn = 1;
        PlaneCanvas.planeType = 0;
        canvas.setGameState(0);
        // On the title, 5 starts level 0 with the values just set.
        press(Canvas.KEY_NUM5);
    }

    /**
     * The key is down for exactly one tick and up before the next.
     */
    private void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.tick();
        canvas.keyReleased(keyCode);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
    }

    /**
     * The tests use slot 0 for plane type, 1 and 2 for x and y, 12 firepower, 13 lives, 15 hp, 17
     * shields, 22 coins, 25 the shield counter and 26 the charge.
     */
    private int[] plane() {
        return PlaneCanvas.player.stats;
    }

    @Test
    public void titleChoicesSetPlaneTypeAndMusic() {
        // @Before has already started a game with its tune, so it is released before going back to
        // the title.
        PlaneCanvas.releaseTune();
        canvas.setGameState(0);
        press(canvas.getKeyCode(Canvas.RIGHT));
        canvas.tick();
        assertEquals(1, PlaneCanvas.planeType);
        press(Canvas.KEY_NUM4);
        // From 1, 4 steps to 0 and then wraps round to 2.
        press(Canvas.KEY_NUM4);
        assertEquals(2, PlaneCanvas.planeType);
        press(Canvas.KEY_NUM8);
        assertEquals(0, PlaneCanvas.musicOn);
        press(canvas.getKeyCode(Canvas.UP));
        assertEquals(1, PlaneCanvas.musicOn);
        // Sound off again, so the start below leaves Music.player null.
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        assertEquals(1, PlaneCanvas.gameState);
        assertEquals(2, plane()[0]);
        assertNull(Music.player);
    }

    @Test
    public void planeMovesForHeldKeysAndStopsAtTheViewsEdges() {
        int x = plane()[1];
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.tick();
        // Held LEFT moves x by 4 each tick.
        assertEquals(x - 4, plane()[1]);
        ticks(40);
        canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
        // 41 ticks at 4 pixels would go past the edge, so x must have been held at 16.
        assertEquals(16, plane()[1]);
        canvas.keyPressed(Canvas.KEY_NUM8);
        ticks(40);
        // y plus 12 stays inside the 320-pixel-high view set up by Emulator and ends within 20
        // pixels of its bottom.
        assertTrue(plane()[2] + 12 <= TileMap.scrollY + 320);
        assertTrue(plane()[2] + 12 > TileMap.scrollY + 300);
    }

    @Test
    public void planeFiresShotsThatTravel() {
        // Plane 0 at firepower 0 fires GameData's UP weapon, whose period is 4.
        ticks(4);
        Stage shot = PlaneCanvas.shots[0][0];
        assertNotNull(shot);
        int y = shot.state[2];
        canvas.tick();
        assertEquals(y - 9, shot.state[2]);
    }

    @Test
    public void planeShotKillsAnEnemyAndTheCoinsRise() {
        PlaneCanvas.spawnSprite(0, 0, plane()[1], plane()[2] - 60);
        for (int i = 0; i < 40 && PlaneCanvas.sprites[0] != null; i++) {
            canvas.tick();
        }
        assertNull(PlaneCanvas.sprites[0]);
        // 10 is the last entry of GameData.stateTable row 0, enemy kind 0.
        assertEquals(10, plane()[22]);
    }

    @Test
    public void enemyShotOrBodyTakesHpTheLastHpALifeTheLastLifeTheGame() throws Exception {
        plane()[13] = 2;
        PlaneCanvas.player.setState(2);
        // Type 13 is a bullet spawned right on the plane, so one tick is enough to hit.
        PlaneCanvas.spawnObject(plane()[1], plane()[2], 13, 1, 0);
        canvas.tick();
        assertEquals(2, plane()[15]);
        PlaneCanvas.player.setState(2);
        PlaneCanvas.spawnSprite(0, 0, plane()[1], plane()[2]);
        canvas.tick();
        assertEquals(1, plane()[15]);
        PlaneCanvas.player.setState(2);
        PlaneCanvas.spawnObject(plane()[1], plane()[2], 13, 1, 0);
        ticks(30);
        assertEquals(1, plane()[13]);
        // Losing the last hp spends a life and refills hp to 3 while play goes on.
        assertEquals(3, plane()[15]);
        assertEquals(1, PlaneCanvas.gameState);
        PlaneCanvas.player.setState(2);
        PlaneCanvas.spawnObject(plane()[1], plane()[2], 13, 1, 0);
        plane()[15] = 1;
        ticks(30);
        // With one life and one hp, the next hit ends the game and starts the tune checked below.
        assertEquals(2, PlaneCanvas.gameState);
        assertEquals(Player.STARTED, Music.player.getState());
        // once the "over" tune has played out, 5 returns to the title
        for (int i = 0; i < 100 && Music.player.getState() != Player.CLOSED; i++) {
            Thread.sleep(50);
        }
        press(Canvas.KEY_NUM5);
        assertEquals(0, PlaneCanvas.gameState);
    }

    @Test
    public void eachPickupDoesItsWork() {
        plane()[17] = 0;
        for (int kind = 4; kind <= 6; kind++) {
            // All three item kinds land on the plane in the same tick.
            PlaneCanvas.spawnSprite(kind, kind, plane()[1], plane()[2]);
        }
        canvas.tick();
        assertEquals(1, plane()[12]);
        assertEquals(50, plane()[22]);
        assertEquals(1, plane()[17]);
    }

    @Test
    public void zeroSpendsAShieldWhileThereIsOne() {
        press(Canvas.KEY_NUM0);
        assertEquals(1, plane()[17]);
        // From the two shields a new game seems to start with, 0 spends one and sets the counter
        // to -40.
        assertEquals(-40, plane()[25]);
        plane()[17] = 0;
        press(Canvas.KEY_NUM0);
        assertEquals(0, plane()[17]);
        // With none left, 0 neither spends nor restarts the counter, which has moved on from -40.
        assertTrue(plane()[25] > -40);
    }

    @Test
    public void fiveChargesAndFiresTheChargedShot() {
        press(Canvas.KEY_NUM5);
        assertEquals(1, plane()[26]);
        ticks(10);
        // A press before the charge is full drops it back to 0.
        press(Canvas.KEY_NUM5);
        assertEquals(0, plane()[26]);
        press(Canvas.KEY_NUM5);
        ticks(39);
        // A new press sets 1 and 39 ticks add one each, reaching 40.
        assertEquals(40, plane()[26]);
        press(Canvas.KEY_NUM5);
        // A press at 40 fires and leaves the counter below zero; type 12 is the charged shot's
        // object type.
        assertTrue(plane()[26] < 0);
        boolean charged = false;
        for (int i = 0; i < PlaneCanvas.shots[0].length; i++) {
            charged |= PlaneCanvas.shots[0][i] != null && PlaneCanvas.shots[0][i].state[0] == 12;
        }
        assertTrue(charged);
    }

    @Test
    public void levelEndsAtTheMapsTopAndTheNextLoadsWithItsTune() {
        Player tune = Music.player;
        plane()[22] = 123;
        plane()[2] = 161;
        canvas.tick();
        assertEquals(1, PlaneCanvas.level);
        assertEquals(48, TileMap.mapHeight);
        // Level 1's map has 40 + 8 rows of 16 pixels, so the plane restarts 40 pixels above its
        // bottom: 768 - 40 = 728.
        assertEquals(48 * 16 - 40, plane()[2]);
        assertEquals(123, plane()[22]);
        assertNotSame(tune, Music.player);
        assertEquals(Player.STARTED, Music.player.getState());
        // Level 5 is the last of the six maps, so finishing it goes back to the title.
        canvas.loadLevel(5);
        plane()[2] = 160;
        canvas.tick();
        assertEquals(0, PlaneCanvas.gameState);
    }

    @Test
    public void aMissingTuneLeavesTheNextLevelSilentAndPlaying() {
        PlaneCanvas.releaseTune();
        PlaneCanvas.music.trackNames[1] = "missing";
        try {
            canvas.loadLevel(1);
            canvas.tick();
        } finally {
            // Restored even on failure so later tests load the real tune.
            PlaneCanvas.music.trackNames[1] = "3";
        }
        assertNull(Music.player);
        assertEquals(1, PlaneCanvas.gameState);
        assertEquals(1, PlaneCanvas.level);
    }
}
