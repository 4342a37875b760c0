/**
 *  怪兽5
 */
public final class Flyer extends Turret {
	
	/**
	 * setVariant runs after super, so the variant's hit points replace whatever the parent set;
	 * walk step and score are the same for every variant.
	 */
	public Flyer(LevelData layer, GameLevel player, LevelLoader view, int x, int y, int variant) {
		super(layer, player, view, x, y, variant);
		setVariant(variant);
		walkStep = 10;
		scoreValue = 700;
	}
	
	// 设置类型
	public final void setVariant(int p_variant) {
		variant = p_variant;
		selectFrame();
		// Variant 0 gets 40 hit points, 1 gets 10 and 2 gets 6; any other value keeps the current
		// hit points.
		switch ( variant ) {
		case 0:
			hitPoints = 40;
			break;
		case 1:
			hitPoints = 10;
			break;
		case 2:
			hitPoints = 6;
			break;
		}
	}
	
	// monster5 帧设置
	public final void selectFrame() {
		// Variant 0 uses sprites 0 and 1 for directions 4 and 8, or 2 and 3 in mode 3; variant 1
		// uses 5 and 7, or 8 and 9; variant 2 ignores direction and uses 10, or 11 in mode 3. Any
		// other direction or variant leaves the sprite unchanged.
		switch ( variant ) {
		case 0:
			switch ( direction ) {
			case 4:
				switch ( mode ) {
				case 3:
					setSprite(animations.sprites[2]);
					break;
				default:
					setSprite(animations.sprites[0]);
					break;
				}
				break;
			case 8:
				switch ( mode ) {
				case 3:
					setSprite(animations.sprites[3]);
					break;
				default:
					setSprite(animations.sprites[1]);
					break;
				}
				break;
			}
			break;
		case 1:
			switch ( direction ) {
			case 4:
				switch ( mode ) {
				case 3:
					setSprite(animations.sprites[8]);
					break;
				default:
					setSprite(animations.sprites[5]);
					break;
				}
				break;
			case 8:
				switch ( mode ) {
				case 3:
					setSprite(animations.sprites[9]);
					break;
				default:
					setSprite(animations.sprites[7]);
					break;
				}
				break;
			}
			break;
		case 2:
			switch ( mode ) {
			case 3:
				setSprite(animations.sprites[11]);
				break;
			default:
				setSprite(animations.sprites[10]);
				break;
			}
			break;
		}
	}
	
	// monster5 阻挡所有移动
	public final boolean letsPass(SpriteObject s) {
		return false;
	}
	
	public final boolean isDone() {
		if ( active ) {
    		
    		// 角色X坐标，相对于屏幕
    		screenX = x - Math.abs(world.cameraX);
    		Math.abs(world.cameraY);
			
			// 左右边界
			if ( x < Math.abs(world.cameraX) - Draw.screenWidth ) {
				deactivate();
			} else if ( (x - Math.abs(world.cameraX)) > (Draw.screenWidth << 1) ) {
				deactivate();
			}
			
			// 上下边界
			if ( y < Math.abs(world.cameraY) - 50 ) {
				deactivate();
			} else if ( (y - Math.abs(world.cameraY)) > (Draw.screenHeight + 50) ) {
				deactivate();
			}
			
			// 停止受击闪烁效果
			if ( recoiling && recoilTimer.remaining() == 0 ) {
				recoiling = false;
			}
			
			// The variant picks each tick's behaviour: 1 runs checkDeath, 0 fires through the
			// parent's timing and 2 runs checkExit.
			if ( variant == 1 ) {
				checkDeath();
			} else if ( variant == 0 ) {
				shootWhenReady();
			} else if ( variant == 2 ) {
				checkExit();
			}
			
			updateHurtMarkers();

		}
		return true;
	}
	
    /**
     * 发射子弹
     * 由Turret提供
     */
    public final void shootWhenReady() {
    	super.shootWhenReady();
    }
	
	// monster5 死亡检测
	private void checkExit() {
		// Dying first sets mode 3. Only once the mode 3 animation has played does it explode and vanish.
		if ( hitPoints <= 0 ) { setMode(3); }
		if ( mode == 3 && isAnimationFinished() ) {
			spawnRandomDrop();
			deactivate();
		}
	}

	// monster发射子弹
	public final void launchShot() {
		// Only variant 0 fires: one bullet from slotIndex, with velocity -14, 0, placed 50 px left
		// of and 26 px above its position.
		if ( variant == 0 ) {
			armed = false;
			bullets[slotIndex].side = 1;
			bullets[slotIndex].alive = true;
			bullets[slotIndex].direction = 4;
			bullets[slotIndex].setAction(11);
			bullets[slotIndex].setVelocity(-14, 0);
			bullets[slotIndex].x = x - 50;
			bullets[slotIndex].y = y - 26;
		}
	}

}
