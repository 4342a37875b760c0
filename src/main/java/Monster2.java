public final class Monster2 extends Shooter {

	////////////////////////////////////////////////////////////////////////
	// Monster2 constructor
	////////////////////////////////////////////////////////////////////////
	public Monster2(LevelData ld, GameLevel l, LevelLoader ll, int x_, int y_) {
		super(ld, l, ll, x_, y_);

		maxHitPoints = 120;
		hitPoints = maxHitPoints;
		burstCount = 5;
		cooldown = 12;
		stepSize = 2;
		shotDelay = 15;
		scoreValue = 1000;
		// The timer is started and then paused at once, so it waits until resumed elsewhere.
		shotTimer = new Timer(2000L);
		shotTimer.start();
		shotTimer.pause();
	}

	////////////////////////////////////////////////////////////////////////
	// public method: selectFrame
	////////////////////////////////////////////////////////////////////////
	public final void selectFrame() {
		// Cases 4 and 8 choose between two parallel animation sets, and mode picks the entry. Mode
		// 1 also starts an attack with cooldown reset to 12, unless the monster is already
		// attacking or retreating.
		switch (state) {
			case 4:
				switch (mode) {
					case 0:
						setAnimation(Hero.animations[1]);
						break;
					case 1:
						setAnimation(Hero.animations[2]);
						if (attacking == false && retreating == false) {
							attacking = true;
							cooldown = 12;
						}
						break;
					case 2:
						setAnimation(Hero.animations[3]);
						break;
					case 3:
						setAnimation(Hero.animations[4]);
						break;
					case 4:
						setAnimation(Hero.animations[7]);
						break;
					case 5:
						setAnimation(Hero.animations[5]);
						break;
					case 6:
						setAnimation(Hero.animations[6]);
						break;
					case 7:
						setAnimation(Hero.animations[0]);
						break;
					case 8:
						setAnimation(Hero.animations[8]);
						break;
					default:
						break;
				}
				break;
			case 8:
				switch (mode) {
					case 0:
						setAnimation(Hero.animations[9]);
						break;
					case 1:
						setAnimation(Hero.animations[10]);
						if (attacking == false && retreating == false) {
							attacking = true;
							cooldown = 12;
						}
						break;
					case 2:
						setAnimation(Hero.animations[11]);
						break;
					case 3:
						setAnimation(Hero.animations[12]);
						break;
					case 4:
						setAnimation(Hero.animations[15]);
						break;
					case 5:
						setAnimation(Hero.animations[13]);
						break;
					case 6:
						setAnimation(Hero.animations[14]);
						break;
					// Mode 7 has no entry here, so the current animation is kept.
					case 8:
						setAnimation(Hero.animations[16]);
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
		// This always returns true, so TileMap.removeInactive never removes this monster.
		if (active) {
			int r;
			distance = x - Math.abs(target.centerX);
			Math.abs(target.centerY);

			// Movement
			if (hitPoints <= 0) {
				if (y < target.groundY) {
					if ((y += 8) > target.groundY) {
						y = target.groundY;
					}
				} else {
					// With maxHitPoints of 120 this branch is always taken for Monster2.
					if (maxHitPoints >= 100) {
						target.exposed = true;
						level_.alerted = false;
						if (target.grounded == false) {
							target.updateAnimation();
						}
						target.setState(0);
					}
					setState(8);
					ready = false;
				}

				if (mode == 8 && isEngaged()) {
					target.exposed = false;
					retreat();
				}
			}

			// Near edge of screen
			if (distance <= 10) {
				setDirection(8);
			} else if (distance >= Draw.viewWidth - 10) {
				setDirection(4);
			}

			if (isEngaged() && y == target.groundY) {
				if (attacking == false && retreating == false) {
					// Values 1 and 6 both set state 1, with shot delays of 15 and 20. Any value
					// outside 1 to 7 leaves the state as it is.
					r = GameUtils.randomInt(1, 7);
					if (r == 1) {
						setState(1);
						shotDelay = 15;
					} else if (r == 2) {
						setState(2);
						shotDelay = 20;
					} else if (r == 3) {
						setState(3);
						shotDelay = 20;
					} else if (r == 4) {
						setState(4);
						shotDelay = 15;
					} else if (r == 5) {
						setState(5);
						shotDelay = 15;
					} else if (r == 6) {
						setState(1);
						shotDelay = 20;
					} else if (r == 7) {
						setState(6);
						shotDelay = 15;
					}
				}
			}

			if (mode == 1) {
				setAnimation(walkAnim);
				// Mode 1 plays burstCount frames (5 here); the other attack modes play 10.
				playAnimation(walkAnim, state, burstCount);
			} else if (mode == 2) {
				playAnimation(walkAnim, state, 10);
			} else if (mode == 3) {
				playAnimation(walkAnim, state, 10);
			} else if (mode == 4) {
				playAnimation(walkAnim, state, 10);
			} else if (mode == 5) {
				playAnimation(walkAnim, state, 10);
			} else if (mode == 6) {
				playAnimation(walkAnim, state, 10);
			}
			updateFrame();
		}
		return true;
	}
}
