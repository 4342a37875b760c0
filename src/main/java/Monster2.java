/**
 * Runs one boss-type enemy on top of Shooter: the constructor sets its stats and starts a 2000 ms
 * decision timer, selectFrame maps direction and mode to a sprite, and isDone advances one update.
 * While the monster is active, each isDone call handles its fall and death sequence, turns it at
 * the screen edges, and picks a new random mode once the current animation ends on the ground. It
 * then moves according to that mode. In selectFrame, mode 1 also switches on the attacking flag
 * that isDone checks before it picks the next mode.
 */
public final class Monster2 extends Shooter {

	////////////////////////////////////////////////////////////////////////
	// Monster2 constructor
	////////////////////////////////////////////////////////////////////////
	public Monster2(LevelData animations, GameLevel player, LevelLoader view, int x, int y) {
		super(animations, player, view, x, y);

		// A maxHitPoints of 120 is at least 100, so when this monster dies, isDone blocks input
		// and shows the curtain.
		maxHitPoints = 120;
		hitPoints = maxHitPoints;
		burstCount = 5;
		attackCounter = 12;
		attackStep = 2;
		touchDamage = 15;
		scoreValue = 1000;
		// The timer is started and then set counting down at once.
		decisionTimer = new Timer(2000L);
		decisionTimer.start();
		decisionTimer.countDown();
	}

	////////////////////////////////////////////////////////////////////////
	// public method: selectFrame
	////////////////////////////////////////////////////////////////////////
	public final void selectFrame() {
		// Cases 4 and 8 choose between two parallel animation sets, and mode picks the entry. Mode
		// 1 also starts an attack with attackCounter reset to 12, unless the monster is already
		// attacking or retreating.
		switch (direction) {
			case 4:
				switch (mode) {
					case 0:
						setSprite(animations.sprites[1]);
						break;
					case 1:
						setSprite(animations.sprites[2]);
						if (attacking == false && retreating == false) {
							attacking = true;
							attackCounter = 12;
						}
						break;
					case 2:
						setSprite(animations.sprites[3]);
						break;
					case 3:
						setSprite(animations.sprites[4]);
						break;
					// Sprite indices do not follow mode order: mode 4 uses entry 7, while modes 5
					// and 6 use entries 5 and 6.
					case 4:
						setSprite(animations.sprites[7]);
						break;
					case 5:
						setSprite(animations.sprites[5]);
						break;
					case 6:
						setSprite(animations.sprites[6]);
						break;
					case 7:
						setSprite(animations.sprites[0]);
						break;
					case 8:
						setSprite(animations.sprites[8]);
						break;
					default:
						break;
				}
				break;
			case 8:
				switch (mode) {
					case 0:
						setSprite(animations.sprites[9]);
						break;
					case 1:
						setSprite(animations.sprites[10]);
						if (attacking == false && retreating == false) {
							attacking = true;
							attackCounter = 12;
						}
						break;
					case 2:
						setSprite(animations.sprites[11]);
						break;
					case 3:
						setSprite(animations.sprites[12]);
						break;
					case 4:
						setSprite(animations.sprites[15]);
						break;
					case 5:
						setSprite(animations.sprites[13]);
						break;
					case 6:
						setSprite(animations.sprites[14]);
						break;
					// This set has no case for mode 7, so mode 7 while facing 8 keeps whatever
					// sprite is already set.
					case 8:
						setSprite(animations.sprites[16]);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public method: isDone
	////////////////////////////////////////////////////////////////////////
	public final boolean isDone() {
		if (active) {
			int r;
			// screenX is the x position relative to the camera, and the edge checks below use it.
			screenX = x - Math.abs(world.cameraX);
			Math.abs(world.cameraY);

			// Movement
			if (hitPoints <= 0) {
				// A dead monster above the ground drops 8 px per call, clamped to groundY; for
				// example, y = groundY - 3 becomes groundY.
				if (y < world.groundY) {
					if ((y += 8) > world.groundY) {
						y = world.groundY;
					}
				} else {
					// The input block, the single curtain call and the key reset happen on every
					// call while the monster lies on the ground, not just once.
					if (maxHitPoints >= 100) {
						world.inputBlocked = true;
						if (world.curtainsShown == false) {
							world.showCurtain();
						}
						world.handleKeys(0);
					}
					setMode(8);
					ready = false;
				}

				// Once the mode 8 death animation finishes, input is released and the monster is
				// deactivated.
				if (mode == 8 && isAnimationFinished()) {
					world.inputBlocked = false;
					deactivate();
				}
			}

			// Near edge of screen
			if (screenX <= 10) {
				setDirection(8);
			} else if (screenX >= Draw.screenWidth - 10) {
				setDirection(4);
			}

			// A new mode is chosen only between animations and only on the ground, so an action
			// plays out before the next one starts.
			if (isAnimationFinished() && y == world.groundY) {
				if (attacking == false && retreating == false) {
					// Values 1 and 6 both set mode 1, with touch damage 15 and 20. Any value
					// outside 1 to 7 leaves the state as it is.
					r = GameUtils.randomInt(1, 7);
					if (r == 1) {
						setMode(1);
						touchDamage = 15;
					} else if (r == 2) {
						setMode(2);
						touchDamage = 20;
					} else if (r == 3) {
						setMode(3);
						touchDamage = 20;
					} else if (r == 4) {
						setMode(4);
						touchDamage = 15;
					} else if (r == 5) {
						setMode(5);
						touchDamage = 15;
					} else if (r == 6) {
						setMode(1);
						touchDamage = 20;
					} else if (r == 7) {
						setMode(6);
						touchDamage = 15;
					}
				}
			}

			if (mode == 1) {
				updateAttack(view);
				// Mode 1 steps burstCount px (5 here); the other attack modes step 10.
				walk(view, direction, burstCount);
			} else if (mode == 2) {
				walk(view, direction, 10);
			} else if (mode == 3) {
				walk(view, direction, 10);
			} else if (mode == 4) {
				walk(view, direction, 10);
			} else if (mode == 5) {
				walk(view, direction, 10);
			} else if (mode == 6) {
				walk(view, direction, 10);
			}
			updateHurtMarkers();
		}
		// It returns true whether or not the monster is active, so TileMap.removeInactive keeps it
		// in the list.
		return true;
	}
}
