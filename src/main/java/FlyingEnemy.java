/**
 * Airborne enemy updated once per call to isDone. Each update it deactivates itself when far off
 * screen, fires rockets in mode 2 or a three-bomb spread in mode 9, and picks a new mode at random
 * whenever its decision timer has run out while it is at world.groundY. Mode 9 is a dive.
 * selectFrame sets attacking with attackCounter 18, and updateAttack moves it by a shrinking step,
 * then retreats by a growing step until it is back at groundY and returns to mode 0. launchShot
 * reads slotIndex, burstCount, attacking, retreating and armed, all of which isDone sets just
 * before calling it.
 */
public class FlyingEnemy extends Monster
{
  /**
   * attacking is true during the descending half of a dive and retreating during the return half.
   * At most one of them is set at a time by updateAttack.
   */
  public boolean attacking;
  public boolean retreating;
  /**
   * Step size for each dive move. It is reset to 18 when a dive starts; attackStep is subtracted
   * from it while diving and added to it while retreating.
   */
  public int attackCounter;
  public int attackStep = 2;
  /**
   * Picks which of the three bomb patterns launchShot uses. isDone counts it from 0 to 3 and then
   * resets it to 0.
   */
  public int burstCount;
  
  /**
   * Indices into animations.sprites. One set is used when direction is 4 and the other when it is
   * 8; only selectFrame reads them.
   */
  private int animIdleLeft = 6;
  private int animAttackLeft = 7;
  private int animMoveLeft = 8;
  private int animDeathLeft = 9;
  private int animIdleRight = 1;
  private int animAttackRight = 2;
  private int animMoveRight = 3;
  private int animDeathRight = 4;
  
  
  /**
   * Starts facing 8 in mode 0 with 15 hit points. The 1000 ms decision timer starts at once, so
   * the first random choice can come once it runs out.
   */
  public FlyingEnemy(final LevelData level, final GameLevel player,
                     final LevelLoader view, final int x, final int y)
  {
    super(level, player, view, x, y);
                     
    this.setDirection(8);
    this.setMode(0);
    
    this.walkStep = 6;
    this.attackCounter = 18;
    this.attackStep = 2;
    this.maxHitPoints = 15;
    this.hitPoints = maxHitPoints;
    this.scoreValue = 150;
    
    this.decisionTimer = new Timer(1000L);
    this.decisionTimer.start();
    this.decisionTimer.countDown();
  }
  
  /**
   * Moves one dive step per call. With attackCounter 18 and attackStep 2, the dive takes steps 18,
   * 16, … 2, which is nine calls and 90 in total, before the counter reaches 0 and retreating
   * begins. The retreat then moves by 0, 2, 4, … until y reaches world.groundY.
   */
  public void updateAttack(final LevelLoader view)
  {
    this.setMode(9);
    
    if (this.attacking)
    {
      this.moveBy(view.map.parts[1], 1,
                  this.attackCounter, 0, 0, true, false, true);
      this.attackCounter -= this.attackStep;
      
      if (this.attackCounter <= 0)
      {
        this.attacking = false;
        this.retreating = true;
        return;
      }
    }
    else if (this.retreating)
    {
      this.moveBy(view.map.parts[1], 2,
                  this.attackCounter, 0, 0, true, false, true);
      this.attackCounter += this.attackStep;
      
      if (this.y >= this.world.groundY)
      {
        this.retreating = false;
        // Clamps y so that the test y == world.groundY in isDone matches and random decisions can
        // resume.
        this.y = this.world.groundY;
        this.setMode(0);
      }
    }
  }
  
  /**
   * Picks the animation for the current direction and mode; any other direction or mode keeps the
   * current sprite. Mode 9 also begins a dive unless one is under way, so setting mode 9 again
   * mid-dive does not reset attackCounter.
   */
  public void selectFrame()
  {
    switch (this.direction)
    {
      case 4:
        switch (this.mode)
        {
          case 0:
            this.setSprite(this.animations.sprites[this.animIdleLeft]);
            break;
          case 2:
            this.setSprite(this.animations.sprites[this.animMoveLeft]);
            break;
          case 3:
            this.setSprite(this.animations.sprites[this.animDeathLeft]);
            break;
          case 9:
            this.setSprite(this.animations.sprites[this.animAttackLeft]);
            
            if (!this.attacking && !this.retreating)
            {
              this.attacking = true;
              this.attackCounter = 18;
            }
            break;
        }
        break;
      case 8:
        switch (this.mode)
        {
          case 0:
            this.setSprite(this.animations.sprites[this.animIdleRight]);
            break;
          case 2:
            this.setSprite(this.animations.sprites[this.animMoveRight]);
            break;
          case 3:
            this.setSprite(this.animations.sprites[this.animDeathRight]);
            break;
          case 9:
            this.setSprite(this.animations.sprites[this.animAttackRight]);
            
            if (!this.attacking && !this.retreating)
            {
              this.attacking = true;
              this.attackCounter = 18;
            }
            break;
        }
        break;
    }
    
    // Multi-frame animations are rewound to frame 0 and set counting down; a single-frame sprite
    // is left as it is.
    Animation sprite = this.sprite;
    
    if (sprite.frames.length > 1)
    {
      sprite.setFrame(0);
      sprite.countDown();
    }
  }
  
  public boolean isDone()
  {
    if (this.active)
    {
      this.screenX = this.x - Math.abs(this.world.cameraX);
      Math.abs(this.world.cameraY);
      
      // Deactivates once the enemy is more than a view width off either side; with screenWidth 240,
      // screenX must stay within -240 to 480. The rest of this update still runs.
      if (this.screenX < -Draw.screenWidth || this.screenX > Draw.screenWidth << 1)
      {
        this.deactivate();
      }
      
      // When an animation ends, a dying enemy (mode 3) spawns a random drop and is removed. In any
      // mode, ready is set.
      if (this.isAnimationFinished())
      {
        if (this.mode == 3)
        {
          this.spawnRandomDrop();
          this.deactivate();
        }
        
        this.ready = true;
      }
      
      this.updateHurtMarkers();
      
      if (this.mode == 2 || this.mode == 9)
      {
        if (this.mode == 2)
        {
          // Uses only the first rocket slot whose alive is false. If every slot is alive, no
          // rocket fires this update.
          for (int i = 0; i < this.rockets.length; ++i)
          {
            if (this.rockets[i].alive)
            {
              continue;
            }
            
            this.slotIndex = i;
            
            // Odd frames 1, 3 and 5 arm the shot, and the even frame after each one fires it.
            // launchShot clears armed, so a frame that lasts several updates fires at most once.
            if (this.getFrameIndex() == 1 || this.getFrameIndex() == 3
             || this.getFrameIndex() == 5)
            {
              this.armed = true;
            }
            
            if (this.armed && (this.getFrameIndex() == 2
             || this.getFrameIndex() == 4 || this.getFrameIndex() == 6))
            {
              this.launchShot();
            }
            break;
          }
        }
        else if (this.mode == 9)
        {
          // Makes three passes, each offering launchShot the first free bullet slot, with
          // burstCount 0, 1 and 2. A pass that finds no free slot still counts, so that bomb is
          // skipped. Bombs are released only when armed and retreating are both true, so the burst
          // leaves on an update after the dive has turned to retreat.
          while (this.burstCount < 3)
          {
            for (int i = 0; i < this.bullets.length; ++i)
            {
              if (this.bullets[i].alive)
              {
                continue;
              }
              
              this.slotIndex = i;
              this.launchShot();
              break;
            }
            
            ++this.burstCount;
          }
          
          this.burstCount = 0;
        }
      }
      
      int screenPos = this.x - Math.abs(this.world.cameraX);
      
      // Death is not applied while mode is 9. The check repeats on each update until the mode
      // changes.
      if (this.hitPoints <= 0 && this.mode != 9)
      {
        this.setMode(3);
        
        if (this.ready)
        {
          this.ready = false;
        }
        return true;
      }
      else
      {
        // Turns back 10 px inside either screen edge. With screenWidth 240, a screenPos of 230 or
        // more faces 4; between 11 and 229 the direction is kept.
        if (screenPos <= 10)
        {
          this.setDirection(8);
        }
        else if (screenPos >= Draw.screenWidth - 10)
        {
          this.setDirection(4);
        }
        
        if (this.decisionTimer.remaining() == 0L && this.y == this.world.groundY)
        {
          // decision runs from 0 to 9. Values 0 to 3 face the target and choose rockets (mode 2),
          // 4 to 6 choose the dive (mode 9), and 7 to 9 choose mode 0. The timer restarts only
          // when a decision is made.
          int decision = GameUtils.randomInt(0, 9);
          
          if (decision < 4)
          {
            // Faces 8 when the target has larger x and 4 when it has smaller x; at the same x it
            // keeps its direction.
            if (this.target.x > this.x)
            {
              this.setDirection(8);
              // pose is copied into the rocket's direction by launchShot. There
              // MovingSprite.setAnimation(1) maps 4 to sprites[8] and 0 to sprites[9].
              this.setPose(4);
            }
            else if (this.target.x < this.x)
            {
              this.setDirection(4);
              this.setPose(0);
            }
            
            this.setMode(2);
          }
          else if (decision >= 4 && decision < 7)
          {
            this.setMode(9);
          }
          else if (decision >= 7)
          {
            this.setMode(0);
          }
          
          this.decisionTimer.start();
          this.decisionTimer.countDown();
        }
        
        // Mode 2 fires its rockets without calling walk.
        if (this.mode == 0)
        {
          this.walk(this.view, this.direction);
        }
        else if (this.mode == 9)
        {
          if (this.direction == 4)
          {
            this.walk(this.view, 4);
            this.updateAttack(this.view);
          }
          else if (this.direction == 8)
          {
            this.walk(this.view, 8);
            this.updateAttack(this.view);
          }
        }
        
        if (this.recoiling && this.recoilTimer.remaining() == 0L)
        {
          this.recoiling = false;
        }
        
        return true;
      }
    }
    
    return true;
  }  
  
  /**
   * Fills the slot at slotIndex, so the caller must have chosen a free slot first. Modes other
   * than 2 and 9 do nothing.
   */
  public void launchShot()
  {
    // rockets
    if (this.mode == 2)
    {
      this.armed = false;
      
      this.rockets[this.slotIndex].side = 1;
      this.rockets[this.slotIndex].alive = true;
      // direction is assigned before setAnimation(1) because that call picks the rocket's sprite
      // from direction.
      this.rockets[this.slotIndex].direction = this.pose;
      this.rockets[this.slotIndex].setAnimation(1);
      
      // Rockets start 20 px ahead of x and 25 px above y, moving 15 per update. A direction other
      // than 4 or 8 leaves the rocket's position and velocity as they were.
      switch (this.direction)
      {
        case 4:
          this.rockets[this.slotIndex].setVelocity( -15, 0);
          this.rockets[this.slotIndex].x = x - 20;
          this.rockets[this.slotIndex].y = y - 25;
          break;
        case 8:
          this.rockets[this.slotIndex].setVelocity(15, 0);
          this.rockets[this.slotIndex].x = x + 20;
          this.rockets[this.slotIndex].y = y - 25;
          break;
      }
    }
    
    // bombs dropped while diving
    else if (this.mode == 9)
    {
      // Bombs are armed by calls made during the dive but are released only once retreating is
      // true.
      if (this.attacking)
      {
        this.armed = true;
      }
      
      if (this.armed && this.retreating)
      {
        this.bullets[this.slotIndex].side = 1;
        this.bullets[this.slotIndex].alive = true;
        this.bullets[this.slotIndex].direction = this.pose;
        // burstCount 0, 1 and 2 give velocities (-2, 6), (2, 6) and (0, 6), all starting from the
        // enemy's own x and y. The third pattern clears armed, so one burst goes out per dive.
        switch (this.burstCount)
        {
          case 0:
            this.bullets[this.slotIndex].direction = 3;
            this.bullets[this.slotIndex].setAction(13);
            this.bullets[this.slotIndex].setVelocity( -2, 6 );
            this.bullets[this.slotIndex].x = this.x;
            this.bullets[this.slotIndex].y = this.y;
            break;
          case 1:
            this.bullets[this.slotIndex].direction = 7;
            this.bullets[this.slotIndex].setAction(13);
            this.bullets[this.slotIndex].setVelocity( 2, 6);
            this.bullets[this.slotIndex].x = this.x;
            this.bullets[this.slotIndex].y = this.y;
            break;
          case 2:
            this.bullets[this.slotIndex].direction = 9;
            this.bullets[this.slotIndex].setAction(13);
            this.bullets[this.slotIndex].setVelocity(0, 6);
            this.bullets[this.slotIndex].x = this.x;
            this.bullets[this.slotIndex].y = this.y;
            this.armed = false;
            break;
        }
      }
    }
  }
}
