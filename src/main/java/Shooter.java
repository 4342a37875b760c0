/*
 * Runs a 150 hit point enemy that dies through mode 5. Each tick, isDone handles falling, turning
 * at the screen edges and, every two seconds on the ground, picking one of three patterns: a
 * walking attack in mode 2, straight fire in mode 3 or a walking attack in mode 4. At half health
 * it enrages once, after which mode 2 also sprays a five-shot volley. initBullets must run before
 * any firing, because launchShot writes into the 20-slot waveBullets pool that it builds.
 * selectFrame starts a two-phase move through the attacking, retreating and attackCounter fields,
 * and updateAttack advances it each tick.
 */
import javax.microedition.lcdui.Image;

/**
 *  怪兽4
 */
public class Shooter extends ShooterEnemy {
	
	/**
	 * Shared by both firing modes; a slot counts as free while its alive flag is false.
	 */
	public Projectile[] waveBullets;
	
	/**
	 * Set once at half health and never cleared, so the enrage step runs only once.
	 */
	private boolean enraged;
	
	public Shooter(LevelData layer, GameLevel player, LevelLoader view, int x, int y) {
		super(layer, player, view, x, y);
		maxHitPoints = 150;
		hitPoints = maxHitPoints;
		walkStep = 10;
		attackCounter = 12;
		attackStep = 2;
		touchDamage = 15;
		scoreValue = 1000;
		decisionTimer = new Timer(2000);
		decisionTimer.start();
		decisionTimer.countDown();
	}
	
	public final void initBullets(LevelData layer, Image img) {
		// Builds the pool only on the first call and adds each bullet as a sprite of part 1 of the
		// world map.
		if ( waveBullets == null ) {
			waveBullets = new Projectile[20];
			for ( int i = 0; i < waveBullets.length; i++ ) {
				waveBullets[i] = new Projectile(layer);
				waveBullets[i].setImage(img);
				world.getMap().parts[1].addSprite(waveBullets[i]);
			}
		}
	}
	
	
	// 选择帧
	public void selectFrame() {
		// Modes 0 and 1 use sprites 0 and 1 in both directions, and mode 5 uses 8. Modes 2, 3 and
		// 4 use 2, 4 and 6 for direction 4, or 3, 5 and 7 for direction 8. Modes 2 and 4 start an
		// attack with counter 12 unless it is already attacking or retreating.
		switch ( direction ) {
		case 4:
			switch ( mode ) {
			case 0:
				setSprite(animations.sprites[0]);
				break;			
			case 1:
				setSprite(animations.sprites[1]);
				break;
			case 2:
				setSprite(animations.sprites[2]);
				if ( !attacking && !retreating ) {
					attacking = true;
					attackCounter = 12;
				}
				break;
			case 3:
				setSprite(animations.sprites[4]);
				break;
			case 4:
				setSprite(animations.sprites[6]);
				if ( !attacking && !retreating ) {
					attacking = true;
					attackCounter = 12;
				}
				break;
			case 5:
				setSprite(animations.sprites[8]);
				break;
			}
			break;
		case 8:
			switch ( mode )  { 
			case 0:
				setSprite(animations.sprites[0]);
				break;			
			case 1:
				setSprite(animations.sprites[1]);
				break;
			case 2:
				setSprite(animations.sprites[3]);
				if ( !attacking && !retreating ) {
					attacking = true;
					attackCounter = 12;
				}
				break;
			case 3:
				setSprite(animations.sprites[5]);
				break;
			case 4:
				setSprite(animations.sprites[7]);
				if ( !attacking && !retreating ) {
					attacking = true;
					attackCounter = 12;
				}
				break;
			case 5:
				setSprite(animations.sprites[8]);
				break;
			}
			break;
		}
		Animation anim = sprite;
		if ( anim.frames.length > 1 ) {
			anim.setFrame(0);
			anim.countDown();
		}
	}
	
	// 更新攻击效果
	public final void updateAttack(LevelLoader loader) {
		// The attacking phase moves by attackCounter and shrinks it by attackStep: from 12 with
		// step 2 it moves 12, 10, 8, 6, 4 and 2, then switches to retreating at 0. Retreating
		// moves with moveBy's second argument 2 and a growing counter until y reaches the ground,
		// where y is snapped to it.
		if ( attacking ) {
			moveBy(loader.map.parts[1], 1, attackCounter, 0, 0, true, false, true);
			attackCounter -= attackStep;
			if ( attackCounter <= 0 ) {
				attacking = false;
				retreating = true;
			}
		} else if ( retreating ) {
			moveBy(loader.map.parts[1], 2, attackCounter, 0, 0, true, false, true);
			attackCounter += attackStep;
			if ( y >= world.groundY ) {
				retreating = false;
				y = world.groundY;
				// Only mode 2 returns to idle here; mode 4 keeps its mode until the next decision.
				if ( mode == 2 ) {
					setMode(0);
				}
			}
		}
	}
	
	// 是否完成
	public boolean isDone() {
		if ( active ) {
			
			// 动画是否播放完毕
			if ( isAnimationFinished() ) {
				// A finished animation in mode 5, the death state, removes it and unblocks input.
				if ( mode == 5 ) {
					deactivate();
					world.inputBlocked = false;
				}
				ready = true;
			}
			
			// 计算角色单独的X坐标
			int center = x - Math.abs(world.cameraX);
			
			// Triggers once, at 75 of 150 hit points. It walks faster, its touch damage rises to 300
			// and it enters mode 1, which drops it to the ground below. Decision patterns 0 and 2 later
			// overwrite the touch damage of 300.
			if ( !enraged && hitPoints <= (maxHitPoints >> 1) ) {
				enraged = true;
				walkStep = 16;
				touchDamage = 300;
				setMode(1);
				ready = false;
				world.swapWhiteFrame();
			}

			
			// Drops 8 px per tick and clamps, so from 20 px above the ground it lands on the third
			// tick.
			if ( (hitPoints <= 0 || mode == 1) && y < world.groundY ) {
				y += 8;
				if ( y > world.groundY ) { y = world.groundY; }
			}
			
			if ( hitPoints <= 0 ) {
				// Only enemies with at least 100 max hit points block input to take control from
				// the player and show the curtains, and only once they have landed. Mode 5 is set
				// again every frame after death.
				if ( maxHitPoints >= 100 && y == world.groundY ) {
					world.inputBlocked = true;
					if ( !world.curtainsShown ) {
						world.showCurtain();
					}
					world.handleKeys(0);
				}
				// Mode 5 plays the death animation, and the finished-animation check above then
				// removes it.
				setMode(5);
				ready = false;
			} else {
			
				// 左右边界
				if ( center <= 10 ) {
					setDirection(8);
					setPose(4);
				} else if ( center >= Draw.screenWidth - 10 ) {
					setDirection(4);
					setPose(0);
				}
				
				// 准备好进行新决策
				if ( ready && decisionTimer.remaining() == 0 && y == world.groundY ) {
					int movePattern = GameUtils.randomInt(0, 2);
					
					if ( movePattern == 0 ) {
						walkStep = 3;
						setMode(2);
						touchDamage = 15;
					} else if ( movePattern == 1 ) {
						if ( target.x > x ) {
							setDirection(8);
							setPose(4);
						} else if ( target.x < x ) {
							setDirection(4);
							setPose(0);
						}
						setMode(3);
					} else if ( movePattern == 2 ) {
						walkStep = 5;
						setMode(4);
						touchDamage = 20;
					}
					
					decisionTimer.start();
					decisionTimer.countDown();
				}
				
				
				if ( mode == 2 ) {
					// Only an enraged mode 2 fires; otherwise mode 2 is just a walking attack.
					if ( enraged ) {
						
						// Five attempts, burstCount 0 to 4, each with its own angle in
						// launchShot. The reset lets the next volley start its spread again.
						while ( this.burstCount < 5 ) {
							// Each attempt takes the first free bullet; if none is free, or
							// launchShot's frame gate is not met, that attempt spawns nothing.
							for ( int i = 0; i < this.waveBullets.length; i++ ) {
								if ( !waveBullets[i].alive ) {
									slotIndex = i;
									launchShot();
									break;
								}
							}
							this.burstCount++;
						}
						this.burstCount = 0;
						
					}
					if ( direction == 4 ) {
						walk(view, 4);
						updateAttack(view);
					} else if ( direction == 8 ) {
						walk(view, 8);
						updateAttack(view);
					}
				} else if ( mode == 4 ) {
					if ( direction == 4 ) {
						walk(view, 4);
						updateAttack(view);
					} else if ( direction == 8 ) {
						walk(view, 8);
						updateAttack(view);
					}
				} else if (  mode == 3 ) {
					// Mode 3 hands one free slot per tick to launchShot, which fires only on its
					// gated frame.
					for ( int i = 0; i < waveBullets.length; i++ ) {
						if ( !waveBullets[i].alive ) {
							slotIndex = i;
							launchShot();
							break;
						}
					}
				}

				// 停止受击闪烁效果
				if ( recoiling && recoilTimer.remaining() == 0 ) {
					recoiling = false;
				}
			}

			// Hurt markers update on every active tick, including while dying.
			updateHurtMarkers();
		}
		return true;
	}
	
	/**
	 * In mode 2 the shot is armed when the remaining decision time is even and fires only when the
	 * spawn count is 1. The spread follows burstCount: 1 goes straight, 0 angles at +3, 2 and 4
	 * at -3, and 3 at +4. All spawn 10 px ahead and 30 px above y.
	 */
	public final void launchShot(){
		if ( mode == 2 ) {
			
			if ( (decisionTimer.remaining() % 2) == 0 ) { armed = true; }
			if ( armed && mode == 2 && getFrameIndex() == 1 ) {
				armed = false;
				waveBullets[slotIndex].side = 1;
				waveBullets[slotIndex].alive = true;
				// Direction codes pair with velocity: facing right uses 4 for straight, 7 for +y
				// and 6 for -y; facing left uses 0, 3 and 2.
				waveBullets[slotIndex].direction = direction == 4 ? 0 : 4;
				waveBullets[slotIndex].setAction(0);
				switch ( burstCount ) {
				case 0:
					switch ( direction ) {
					case 8:
						waveBullets[slotIndex].direction = 7;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(10, 3);
						waveBullets[slotIndex].x = x + 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					case 4:
						waveBullets[slotIndex].direction = 3;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(-10, 3);
						waveBullets[slotIndex].x = x - 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					}
					break;
				case 1:
					switch ( direction ) {
					case 8:
						waveBullets[slotIndex].direction = 4;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(10, 0);
						waveBullets[slotIndex].x = x + 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					case 4:
						waveBullets[slotIndex].direction = 0;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(-10, 0);
						waveBullets[slotIndex].x = x - 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					}
					break;
				case 2:
					switch ( direction ) {
					case 8:
						waveBullets[slotIndex].direction = 6;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(10, -3);
						waveBullets[slotIndex].x = x + 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					case 4:
						waveBullets[slotIndex].direction = 2;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(-10, -3);
						waveBullets[slotIndex].x = x - 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					}
					break;
				case 3:
					switch ( direction ) {
					case 8:
						waveBullets[slotIndex].direction = 7;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(10, 4);
						waveBullets[slotIndex].x = x + 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					case 4:
						waveBullets[slotIndex].direction = 3;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(-10, 4);
						waveBullets[slotIndex].x = x - 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					}
					break;
				case 4:
					switch ( direction ) {
					case 8:
						waveBullets[slotIndex].direction = 6;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(10, -3);
						waveBullets[slotIndex].x = x + 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					case 4:
						waveBullets[slotIndex].direction = 2;
						waveBullets[slotIndex].setAction(0);
						waveBullets[slotIndex].setVelocity(-10, -3);
						waveBullets[slotIndex].x = x - 10;
						waveBullets[slotIndex].y = y - 30;
						break;
					}
					armed = false;
					break;
				}
			}
		} else if ( mode == 3 ) {
			
			
			// Mode 3 fires straight, 20 px ahead and 25 px above, once per spawn cycle gated by
			// fireFrames[16].
			if ( getFrameIndex() == 0 ) { armed = true; }
			if ( armed && getFrameIndex() == Draw.fireFrames[16] ) {
				armed = false;
				waveBullets[slotIndex].side = 1;
				waveBullets[slotIndex].alive = true;
				waveBullets[slotIndex].direction = direction == 4 ? 0 : 4;
				waveBullets[slotIndex].setAction(0);
				switch ( direction ) {
				case 8:
					waveBullets[slotIndex].setVelocity(10, 0);
					waveBullets[slotIndex].x = x + 20;
					waveBullets[slotIndex].y = y - 25;
					break;
				case 4:
					waveBullets[slotIndex].setVelocity(-10, 0);
					waveBullets[slotIndex].x = x - 20;
					waveBullets[slotIndex].y = y - 25;
					break;
				}
			}
			
			
			
		}
	}

}
