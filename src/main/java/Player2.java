/*
 * Runs the player's craft each frame: update reads keys into a direction, advances a five-state
 * machine (blinking idle, blinking move, idle, move, dead), moves the position and fires weapons,
 * while draw renders the matching sprite. All state lives in the public stats array plus per-game
 * copies of the stage's part table and the plane type's weapon table, so gameStart must run first.
 * The dead state waits for the part animation, which draw advances, to finish before respawning or
 * making update return 1.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2  implements FontConstants {
	/**
	 * Slots used here: 0 plane type, 1 and 2 position, 3 state, 4 facing direction, 5 animation
	 * frame, 6 ticks since the last state change, 8 and 9 step sizes, 12 firepower 0 to 3, 13
	 * count dropped per death, 15 and 16 health and maximum, 17 and 18 shields and maximum, 19 and
	 * 20 size, 22 coins, 25 blink and shield timer, 26 charge.
	 */
	public int[] stats;
	/**
	 * Set by readInput: 0 to 7 as in moveDirection, or 10 when no direction key is held.
	 */
	private int direction;
	private int result=0;
	/**
	 * Column 4 holds the part's current frame, or -1 once its animation has finished.
	 */
	private int[][] parts;
	private int blinkDuration=60;
	/**
	 * Each row: [0] object to spawn, [1] firing period, [2] shots left, [3] tick counter.
	 */
	private int[][][] weapons;
	public int fullCharge=40;

	public final void gameStart(int[] attrs, int stage) {
		stats = new int[attrs.length];
		for (int i = 0; i < attrs.length; i++) stats[i] = attrs[i];
		
		// extra column holds each part's current animation frame
		parts = new int[GameData.partTable[stage].length][GameData.partTable[stage][0].length +1];
		for(int i=0; i<GameData.partTable[stage].length; i++) {
			for(int j=0; j<GameData.partTable[stage][i].length; j++) {
				parts[i][j] = GameData.partTable[stage][i][j];
			}
		}
	
		// Deep copy, so the counters that fireWeapons changes stay out of the shared table.
		weapons = new int[GameData.weaponTable[stats[0]].length][][];
		for(int i=0; i<weapons.length; i++) {
			weapons[i] = new int[GameData.weaponTable[stats[0]][i].length][];
			for(int j=0; j<weapons[i].length; j++) {
				weapons[i][j] = new int[GameData.weaponTable[stats[0]][i][j].length];
				for(int k=0; k<weapons[i][j].length; k++) {
					weapons[i][j][k] = GameData.weaponTable[stats[0]][i][j][k];
				}
			}
		}
	}
	
	public final int update(int input) {
		// Both timers advance before input: stats[6] drives flicker and part delays, stats[25]
		// ends blinking and the shield weapon.
		stats[6]++;
		stats[25]++;

		if(TileMap.scrollY!=0) {
			// Moves the player up by scrollSpeed every scrollPeriod ticks until cameraY reaches
			// pixelHeight minus 160.
			if (TileMap.cameraY < TileMap.pixelHeight-160 && PlaneCanvas.stateTicks % PlaneCanvas.scrollPeriod == 0) {
				// 자동스크롤
				setPosition(stats[1], stats[2]-PlaneCanvas.scrollSpeed);
			}
		}

		result = 0;

		readInput(input);
		// Respawn sets stats[25] to 20, so blinking then lasts 41 updates before idle.
		switch (stats[3]) {
		case 0:
			onStateBlinkIdle();
			if (stats[25] > blinkDuration)
				setState(2);
			fireWeapons(stats[1], stats[2]);
			break;
		case 1:
			onStateBlinkMove();
			if (stats[25] > blinkDuration)
				setState(2);
			fireWeapons(stats[1], stats[2]);
			break;
		case 2:
			onStateIdle();
			fireWeapons(stats[1], stats[2]);
			break;
		case 3:
			onStateMove();
			fireWeapons(stats[1], stats[2]);
			break;
		case 4:
			onStateDead();
			break;
		}
		
		return result;
	}

	public final void fireWeapons(int x, int y) {
		// Slot 0 is the main weapon, slot 1 the shield weapon; -1 means off.
		int[] activeWeaponType = new int[]{-1,-1};

		// A released charge fires weapon 5, charging silences the main weapon, and otherwise the
		// firepower level picks it while stats[25] is positive.
		if(stats[26]<0) {
			activeWeaponType[0]=5;
		} else if(stats[26]>0) {
			activeWeaponType[0]=-1;
		} else if(stats[25]>0) {
			activeWeaponType[0]=stats[12];
		}
		
		if(stats[25]<0) {
			activeWeaponType[1]=4;
		}
		
		for(int a=0; a<activeWeaponType.length; a++) {
			if(activeWeaponType[a]>=0) {
				for(int i=0; i<weapons[activeWeaponType[a]].length; i++) {
					weapons[activeWeaponType[a]][i][3]++;
					// The counter rises first, so with period 5 and counter 0 the weapon fires on
					// its fifth call; a row stops once shots left is exactly 0, while a negative
					// count keeps firing.
					if((weapons[activeWeaponType[a]][i][2]>-1 && weapons[activeWeaponType[a]][i][2]<=0)) {
					} else if(weapons[activeWeaponType[a]][i][3]==0) {
					} else if(weapons[activeWeaponType[a]][i][3]%weapons[activeWeaponType[a]][i][1] == 0) {
						PlaneCanvas.spawnObject(x, y, weapons[activeWeaponType[a]][i][0], 0, 100);
						weapons[activeWeaponType[a]][i][2]--;
						weapons[activeWeaponType[a]][i][3]=0;
					}
				}
			}
		}
	}
	
	public final void draw(Graphics g, int x, int y) {
		int sprite;
		// Plane types 0 to 2 draw a charge overlay from row 6 while charging, before the body so
		// it sits beneath.
		if (stats[0] == 0 || stats[0] == 1 || stats[0] == 2) {
			if(stats[26]>0) {
				sprite = GameData.frameIndex(stats[0], 6, stats[4]);
				stats[5] = GameData.drawFrame(g, stats[0], sprite, x, y, stats[5]);
			}
		} 
		if (stats[3] == 4) {
			drawParts(g, x, y);
			return;
		} else {
			sprite = GameData.frameIndex(stats[0], stats[3], stats[4]);
			if (stats[3] == 0 || stats[3] == 1) {
				// flicker
				if (stats[6] % 2 == 0)
					stats[5] = GameData.drawFrame(g, stats[0], sprite, x, y, stats[5]);
			} else {
				stats[5] = GameData.drawFrame(g, stats[0], sprite, x, y, stats[5]);
			}
		}
	}

	// === State handlers ===
	public final void onStateBlinkIdle() {
		switch (direction) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			stats[4] = direction;
			applyMove(stats[4]);
			setState(1);
			break;
		case 8:
			setState(2);
			break;
		}
	}
	public final void onStateBlinkMove() {
		switch (direction) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// A new direction drops to blinking idle without moving; the next update moves that
			// way.
			if (stats[4] != direction) {
				setState(0);
				return;
			}
			stats[4] = direction;
			applyMove(stats[4]);
			break;
		case 8:
			setState(2);
		case 10:
			setState(0);
			break;
		}
	}
	public final void onStateIdle() {
		switch (direction) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			stats[4] = direction;
			applyMove(stats[4]);
			setState(3);
			break;
		}
	}
	public final void onStateMove() {
		switch (direction) {
		case 8:
		case 10:
			setState(2);
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (stats[4] != direction) {
				setState(2);
				return;
			}
			stats[4] = direction;
			applyMove(stats[4]);
			break;
		}
	}
	public final void onStateDead() {
		stats[26]=0;
		// Parts advance only in drawParts, so respawn waits on rendering; then firepower resets
		// and shields refill from the plane's base stats.
		if(allPartsDestroyed()) {
			stats[12]=0;
			stats[13]--;
			stats[17] = PlaneCanvas.planeStats[PlaneCanvas.planeType][17];
			// Update then returns 1 and the player stays dead.
			if(stats[13]==0) {
				result = 1;
				return;
			}
			spawnEnemies();
			setState(0);
			stats[25] = 20;
			// Resets the frames so the part animation replays on the next death.
			for(int i=0; i<parts.length; i++) {
				parts[i][4] = 0;
			}
			stats[24]=0;
		}
	}

	public final void spawnEnemies() {
		// One or two enemies; Math.abs keeps the modulo non-negative.
		int rand = Math.abs(Stage.random.nextInt())%2+1;
		
		int c=0;
		for(int i=0; i<PlaneCanvas.sprites.length; i++) {
			if(PlaneCanvas.sprites[i]==null) {
				// nextInt()%10 may be negative, so each offset lies in -9 to 9 around (88, 160).
				PlaneCanvas.spawnSprite(
					Math.abs(Stage.random.nextInt())%4,
					i, 
					TileMap.scrollX+88+Stage.random.nextInt()%10, 
					TileMap.scrollY+160+Stage.random.nextInt()%10	
				);
				c++;
			}
			// Fewer free slots than rand means fewer spawns.
			if(c==rand) return;
		}
	}

	public final boolean allPartsDestroyed() {
		for(int i=0; i<parts.length; i++) {
			if(parts[i][4]!=-1) return false;
		}
		return true;
	}

	public final void drawParts(Graphics g, int x, int y) {
		for(int i=0; i<parts.length; i++) {
			// A part starts once ticks in the dead state reach its delay in column 3; drawFrame
			// returning 0 means the animation wrapped, so the part is marked finished.
			if(parts[i][4]!=-1 && stats[6]>=parts[i][3]) {
				parts[i][4] = GameData.drawFrame(g, parts[i][0], 0, x+parts[i][1], y+parts[i][2], parts[i][4]);
				if(parts[i][4]==0) {
					parts[i][4]=-1;
				}
			}
		}
	}

	// === Movement helpers ===
	public final void moveLeft() {
		// Steps only if x stays beyond half the width: speed 4, width 20, x 15 moves to 11.
		if (stats[1] > stats[8]+stats[19]/2) stats[1] = stats[1] - stats[8];

	}
	public final void moveRight() {
		if (stats[1] < TileMap.pixelWidth-stats[8]-stats[19]/2) stats[1] = stats[1] + stats[8];
	}
	public final void moveUp() {
		// Vertical bounds follow scrollY, with the bottom edge 320 pixels below it.
		if ((stats[2]-TileMap.scrollY)>stats[9]+stats[20]/2)
			stats[2] = stats[2] - stats[9];
	}
	public final void moveDown() {
		if((TileMap.scrollY + 320 - stats[2]) > stats[9] + (stats[20] / 2))
			stats[2] = stats[2] + stats[9];
	}

	public final void moveDirection(int dir) {
		switch (dir) {
		case 0:
			moveUp();
			break;
		case 1:
			moveDown();
			break;
		case 2:
			moveLeft();
			break;
		case 3:
			moveRight();
			break;
		case 4:
			moveUp();
			moveLeft();
			break;
		case 5:
			moveDown();
			moveLeft();
			break;
		case 6:
			moveRight();
			moveUp();
			break;
		case 7:
			moveRight();
			moveDown();
			break;
		}
	}

	public final void applyMove(int m) {
		moveDirection(m);
		setPosition(stats[1], stats[2]);
	}

	public final void setPosition(int x, int y) {
		stats[1] = x;
		stats[2] = y;
	}

	public final void setState(int state) {
		// Restarts animation, flicker and part delays along with the state.
		stats[5] = 0;
		stats[6] = 0;
		stats[3] = state;
	}

	// === stats helpers ===
	public final void addFirepower(int amt) {
		// Positive amounts raise the level, capped at 3; any other amount, zero included, lowers
		// it by one down to 0.
		if(amt>0) {
			if(stats[12]<3) {
				stats[12] += amt;
				if(stats[12]>3) stats[12]=3;
			}
		} else {
			if(stats[12]>0)
				stats[12]--;
		}
	}
	public final void addShield(int amt) {
		if(amt>0) {
			stats[17] += amt;
			if(stats[17]>stats[18]) {
				stats[17]=stats[18];
			}
		}
	}
	public final void addCoins(int amt) {
		stats[22] += amt;
	}
	
	public final boolean consumeShield() {
		if(stats[17]>0) {
			stats[17]--;
			return true;
		}
		return false;
	}
	
	public final void takeDamage(int dmg) {
		// A hit costs a firepower level; a fatal one enters the dead state and refills health for
		// the respawn, otherwise blinking restarts.
		if(dmg>0) {
			addFirepower(-1);

			stats[15] -= dmg;
			if (stats[15] <= 0) {
				setState(4);
				stats[15] = stats[16];
			} else {
				stats[25] = 0;
				setState(1);
			}
		} else {
			// Non-positive damage heals, capped at the maximum: health 8, max 10, damage -5 gives
			// 10.
			if(stats[15]-dmg<stats[16]) {
				stats[15]-=dmg;
			} else {
				stats[15]=stats[16];
			}
		}
	}
	
	public final void readInput(int input) {
		direction = 10;
		
		// A released charge counts back up to 0, which ends weapon 5.
		if(stats[26]<0) {
			stats[26]++;
		}

		// At full charge the key releases it, above 4 it cancels, at 0 it starts charging; values
		// 1 to 4 ignore it.
		if(PlaneCanvas.isPressed(4112)) {
			if(stats[26]==fullCharge) {
				switch(stats[0]) {
				case 0:
					stats[26]=-5;
					break;
				case 1:
					stats[26]=-5;
					break;
				case 2:
					stats[26]=-2;
					break;
				}
			} else if(stats[26]>4) {
				stats[26]=0;
			} else if(stats[26]==0) {
				stats[26]=1;
			}
		} else if(stats[26]>0 && stats[26]<fullCharge) {
			stats[26]++;
		}
		
		if(PlaneCanvas.isPressed(131072)) {
			// Needs the player alive and a shield left; it starts 40 ticks of shield weapon and
			// blinking.
			if(stats[3]!=4) {
				if(consumeShield()) {
					switch(stats[0]) {
					case 0:
						stats[25]=-40;
						break;
					case 1:
						stats[25]=-40;
						break;
					case 2:
						stats[25]=-40;
						break;
					}
					setState(1);
				}
			}
		}

		// Diagonals are tested first so combined holds win; each accepts two axis keys or one
		// dedicated key.
		if (PlaneCanvas.isHeld(2052)
				&& PlaneCanvas.isHeld(513)
				|| 
				PlaneCanvas.isHeld(256)) {
			direction = 4;
			return;
		}
		if (PlaneCanvas.isHeld(8200)
				&& PlaneCanvas.isHeld(513)
				|| 
				PlaneCanvas.isHeld(1024)) {
			direction = 6;
			return;
		}
		if (PlaneCanvas.isHeld(2052)
				&& PlaneCanvas.isHeld(32770)
				|| 
				PlaneCanvas.isHeld(16384)) {
			direction = 5;
			return;
		}
		if (PlaneCanvas.isHeld(8200)
				&& PlaneCanvas.isHeld(32770)
				|| 
				PlaneCanvas.isHeld(65536)) {
			direction = 7;
			return;
		}
		if (PlaneCanvas.isHeld(513)) {
			direction = 0;
			return;
		}
		if (PlaneCanvas.isHeld(32770)) {
			direction = 1;
			return;
		}
		if (PlaneCanvas.isHeld(2052)) {
			direction = 2;
			return;
		}
		if (PlaneCanvas.isHeld(8200)) {
			direction = 3;
			return;
		}
	}
	
}
