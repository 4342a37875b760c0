/**
 *  怪兽3
 */
public class Monster3 extends FlyingEnemy {
	
	// 动画索引
	private int idleFrameRight = 0;
	/**
	 * Sprites 0 to 6 face right and 7 to 13 face left; selectFrame uses the left set for direction
	 * 4 and the right set for direction 8.
	 */
	private int fireFrameRight = 1;
	private int aimFrameRightUp = 2;
	private int aimFrameRightDown = 3;
	private int idleFrameRightAlt = 4;
	private int aimFrameRightAlt = 5;
	private int deathFrameRight = 6;
	private int idleFrameLeft = 7;
	private int fireFrameLeft = 8;
	private int aimFrameLeftUp = 9;
	private int aimFrameLeftDown = 10;
	private int idleFrameLeftAlt = 11;
	private int aimFrameLeftAlt = 12;
	private int deathFrameLeft = 13;
	
	/**
	 * The decision timer is given 1000 and set counting down. isDone reads remaining() to decide when to
	 * pick a new state.
	 */
	public Monster3(LevelData layer, GameLevel player, LevelLoader view, int x, int y) {
		super(layer, player, view, x, y);
		setDirection(4);
		setMode(0);
		walkStep = 7;
		attackCounter = 12;
		maxHitPoints = 10;
		hitPoints = maxHitPoints;
		scoreValue = 150;
		decisionTimer = new Timer(1000);
		decisionTimer.start();
		decisionTimer.countDown();
	}
	
	/**
	 * Chooses by direction, then by mode: 0 idle, 2 aiming, 9 firing and 3 dying, with alternate
	 * picking the other idle and aim sprites. Without alternate, mode 2 shows up for weapon type 9
	 * and down for 10; any other weapon type keeps the current sprite.
	 */
	public void selectFrame() {
		switch ( direction ) {
		case 4:
			switch ( mode ) {
			case 0:
				if ( alternate ) { setSprite(animations.sprites[idleFrameLeftAlt]); }
				else { setSprite(animations.sprites[idleFrameLeft]); }
				break;			
			case 2:
				if ( alternate ) { setSprite(animations.sprites[aimFrameLeftAlt]); }
				else {				
					switch ( weaponType ) {
					case 9:
						setSprite(animations.sprites[aimFrameLeftUp]);
						break;
					case 10:
						setSprite(animations.sprites[aimFrameLeftDown]);
						break;
					}
				}
				break;
			case 9:
				setSprite(animations.sprites[fireFrameLeft]);
				// An attack with counter 16 starts only when it is neither attacking nor
				// retreating, so picking this frame again mid-attack does not restart it.
				if ( !attacking && !retreating ) {
					attacking = true;
					attackCounter = 16;
				}
				break;
			case 3:
				setSprite(animations.sprites[deathFrameLeft]);
				break;
			}
			break;
		case 8:
			switch ( mode )  { 
			case 0:
				if ( alternate ) { setSprite(animations.sprites[idleFrameRightAlt]); }
				else { setSprite(animations.sprites[idleFrameRight]); }
				break;			
			case 2:
				if ( alternate ) { setSprite(animations.sprites[aimFrameRightAlt]); }
				else {				
					switch ( weaponType ) {
					case 9:
						setSprite(animations.sprites[aimFrameRightUp]);
						break;
					case 10:
						setSprite(animations.sprites[aimFrameRightDown]);
						break;
					}
				}
				break;
			case 9:
				setSprite(animations.sprites[fireFrameRight]);
				if ( !attacking && !retreating ) {
					attacking = true;
					attackCounter = 16;
				}
				break;
			case 3:
				setSprite(animations.sprites[deathFrameRight]);
				break;
			}
			break;
		}
		Animation anim = sprite;
		// Multi-frame animations restart from frame 0 whenever the sprite is chosen.
		if ( anim.frames.length > 1 ) {
			anim.setFrame(0);
			anim.countDown();
		}
	}
	
	public boolean isDone() {
		if ( active ) {
			
			// 角色X坐标，相对于屏幕
			screenX = x - Math.abs(world.cameraX);
			Math.abs(world.cameraY);
			
			// 左或右，X越界
			if ( screenX < -Draw.screenWidth || screenX > (Draw.screenWidth << 1) ) {
				deactivate();
			}
			
			// 动画是否播放完毕
			if ( isAnimationFinished() ) {
				// A finished animation in mode 3, the state set once hit points run out, explodes and
				// removes it.
				if ( mode == 3 ) {
					spawnRandomDrop();
					deactivate();
				}
				ready = true;
			}
			
			updateHurtMarkers();
			
			if ( mode == 2 ) {
				// Each tick in mode 2 hands the first free rocket slot to launchShot; if every
				// slot is in use, nothing fires.
				for ( int i = 0; i < rockets.length; i++ ) {
					if ( !rockets[i].alive ) {
						slotIndex = i;
						launchShot();
						break;
					}
				}
			}

			// Returning here skips turning, aiming and walking, so a dying enemy only plays its
			// death frames.
			if ( hitPoints <= 0 ) {
				setMode(3);
				if ( ready ) {
					ready = false;
				}
				return true;
			}
			
			if ( target.x > x ) {
				setDirection(8);
				setPose(4);
			} else if ( target.x < x ) {
				setDirection(4);
				setPose(0);
			}
			
			// Within 30 px horizontally it aims down in mode 2, unless the decision step below
			// changes the mode on the same tick.
			if ( Math.abs(target.x - x) <= 30 ) {
				setAlternate(false);
				setWeaponType(10);
				setMode(2);
			} else {
		
				// 准备好进行新决策
				if ( decisionTimer.remaining() == 0 ) {
					setAlternate(GameUtils.randomInt(0, 9) > 7);
				}
				if ( alternate ) {
					setWeaponType(9);
				} else if ( decisionTimer.remaining() % 1000 == 0 ) {
					setWeaponType(9);
				}
				
			}
			
			// 准备好进行新决策
			if ( decisionTimer.remaining() == 0 ) {
				if ( isOnScreen() ) {
					setMode( GameUtils.randomInt(0,9) > 2 ? 2 : 0 );
				} else {
					setMode(0);
				}
				decisionTimer.start();
				decisionTimer.countDown();
			}
			
			if ( mode == 0 ) {
				// Idle walks in its facing direction, 3 px per step when alternate and 5
				// otherwise.
				if ( alternate ) { walkStep = 3; }
				else { walkStep = 5; }
				if ( direction == 4 ) {
					walk(view, 4);
				} else if ( direction == 8 ) {
					walk(view, 8);
				}
			}
	
			// 停止受击闪烁效果
			if ( recoiling && recoilTimer.remaining() == 0 ) {
				recoiling = false;
			}
			
		}
		return true;
	}

	// 发射火箭
	public void launchShot() {
		// A fireFrames entry of -1 disables firing for this weaponType. The shot is armed when
		// the spawn count is 0 and fires when it reaches the table value, so one rocket leaves per
		// cycle. The rocket spawns 20 px ahead, and 5 or 25 px above y depending on alternate.
		if ( Draw.fireFrames[weaponType] != -1 && mode == 2 ) {
			if ( getFrameIndex() == 0 ) { armed = true; }
			if ( armed && getFrameIndex() == Draw.fireFrames[weaponType] ) {
				armed = false;
				rockets[slotIndex].side = 1;
				rockets[slotIndex].alive = true;
				// Direction takes pose, which isDone sets to 4 facing right and 0 facing left.
				rockets[slotIndex].direction = pose;
				rockets[slotIndex].setAnimation(1);
				rockets[slotIndex].setDamageForState(10);
				switch ( direction ) {
				case 8:
					rockets[slotIndex].setVelocity(10, 0);
					if ( alternate ) {
						rockets[slotIndex].x = x + 20;
						rockets[slotIndex].y = y - 5;
					} else {
						rockets[slotIndex].x = x + 20;
						rockets[slotIndex].y = y - 25;
					}
					break;
				case 4:
					rockets[slotIndex].setVelocity(-10, 0);
					if ( alternate ) {
						rockets[slotIndex].x = x - 20;
						rockets[slotIndex].y = y - 5;
					} else {
						rockets[slotIndex].x = x - 20;
						rockets[slotIndex].y = y - 25;
					}
					break;
				}
			}
			
		}
	}
	

}
