/**
 * A MovingSprite whose state, kept in type, picks its sprite from level.sprites, its reward and
 * whether it stops other movers. setState and spawn change state, and isDone runs the per-update
 * rules: states 6 and 10 break once hitPoints reaches 0, state 11 plays to its last frame and then
 * turns into a random state, and other states sink toward camera.groundY. Any live unit that
 * strays far from the camera is deactivated.
 */
public final class Unit extends MovingSprite
{   // hits left before a unit in state 6 or 10 breaks into another one
    public int hitPoints;
    public Unit(LevelData level)
    {   super(level);
    }
    /**
     * Entering state 6 or 10 reloads hitPoints (4 or 8); other states leave it unchanged, and the
     * sprite always follows the new state.
     */
    public final void setState(int newState)
    {   type = newState;
        if(type == 6)
            hitPoints = 4;
        else if(type == 10)
            hitPoints = 8;
        // The sprite is picked after type is set, using the same number.
        setAnimation(newState);
    }
    /**
     * Revives only a dead unit; on a live one it returns false and leaves position and state
     * unchanged.
     */
    public final boolean spawn(int state, int x, int y)
    {   if(!alive)
        {   alive = true;
            this.x = x;
            this.y = y;
            setState(state);
            return true;
        }
        return false;
    }
    /**
     * States 0 to 11 pick level.sprites at the same index; any other index keeps the current
     * sprite but still rewinds it below.
     */
    public final void setAnimation(int index)
    {   switch(index)
        {   case 0 :
                setSprite(level.sprites[0]);
                break;
            case 1 :
                setSprite(level.sprites[1]);
                break;
            case 2 :
                setSprite(level.sprites[2]);
                break;
            case 3 :
                setSprite(level.sprites[3]);
                break;
            case 4 :
                setSprite(level.sprites[4]);
                break;
            case 5 :
                setSprite(level.sprites[5]);
                break;
            case 6 :
                setSprite(level.sprites[6]);
                break;
            case 7 :
                setSprite(level.sprites[7]);
                break;
            case 8 :
                setSprite(level.sprites[8]);
                break;
            case 9 :
                setSprite(level.sprites[9]);
                break;
            case 10 :
                setSprite(level.sprites[10]);
                break;
            case 11 :
                setSprite(level.sprites[11]);
                break;
            default :
                break;
        }
        // Multi-frame sprites go back to frame 0 before countDown runs; single-frame ones are left
        // untouched.
        if(sprite.frames.length > 1)
        {   sprite.setFrame(0);
            sprite.countDown();
        }
    }
    /**
     * Reward by state, for example state 2 gives 200; states 6, 9, 10 and 11 fall to the default
     * 0.
     */
    public final int getReward()
    {   switch(type)
        {   default :
                return 0;
            case 0 :
                return 50;
            case 1 :
                return 30;
            case 2 :
                return 200;
            case 3 :
                return 100;
            case 4 :
                return 150;
            case 5 :
                return 75;
            case 7 :
                return 20;
            case 8 :
                return 50;
        }
    }
    /**
     * Units in state 6 or 10 stop every mover but a GameLevel while the player's blockedByAll is
     * set; every other state lets every mover pass.
     */
    public final boolean letsPass(SpriteObject object)
    {   if(object instanceof GameLevel)
        {   if(camera.player.blockedByAll)
                return true;
            // Without blockedByAll a GameLevel is stopped by state 6 or 10 like any other mover.
            if(type != 6 && type != 10)
                return true;
        } else
        if(type != 6 && type != 10)
            return true;
        return false;
    }
    /**
     * Never blocks, whatever the mover.
     */
    public final boolean blocksPassage(SpriteObject object)
    {   return false;
    }
    /**
     * Returns true in every case, alive or not. Units not in state 6, 10 or 11 sink 10 px per call
     * toward camera.groundY and stop there: y 95 with groundY 100 becomes 100.
     */
    public final boolean isDone()
    {   if(alive)
        {   if(type == 6)
            {   if(hitPoints <= 0)
                {   camera.explode(2, 0, x, y);
                    // The replacement state comes from GameUtils.randomInt(0, 9), and a result of
                    // 6, 10 or 11 is turned into 3, so this path never lands in a breaking state
                    // or in 11.
                    int state = GameUtils.randomInt(0, 9);
                    if(state == 6 || state == 11 || state == 10)
                        state = 3;
                    setState(state);
                }
            } else
            if(type == 10)
            {   if(hitPoints <= 0)
                {   setState(11);
                    camera.explode(3, 0, x, y);
                }
            } else
            if(type == 11)
            {   if(isAtLastFrame())
                {   int state = GameUtils.randomInt(0, 9);
                    if(state == 6 || state == 11 || state == 10)
                        state = 3;
                    setState(state);
                }
            } else
            if(y < camera.groundY)
                y = Math.min(camera.groundY, y + 10);
            // units far outside the visible area are dropped
            int destroyX = x - Math.abs(camera.cameraX);
            // Kept while x minus |cameraX| stays within -screenWidth to 2 * screenWidth; with
            // screenWidth 240 that is -240 to 480.
            if(destroyX < -Draw.screenWidth || destroyX > Draw.screenWidth << 1)
                deactivate();
            // The animation advances even on the call that deactivates the unit.
            updateAnimation();
            return true;
        }
        return true;
    }

}
