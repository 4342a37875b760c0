/**
 * Ground enemy run by isDone once per update. When it is ready, its 1000 ms timer has run out and
 * it is on world.groundY, it picks at random among firing rockets (mode 1), a spread attack (mode
 * 9) and walking (mode 0). Shots go through launchShot into the first free slot of bullets, using
 * slotIndex, burstCount, attacking, retreating and armed as set just before the call. With 100 or
 * more max hit points, its death blocks world input and shows the curtain; the mode 3 death
 * animation then removes it and unblocks input.
 */
public class ShooterEnemy extends Monster3
{
  public ShooterEnemy(final LevelData level, final GameLevel player,
                      final LevelLoader view, final int x, final int y)
  {
    super(level, player, view, x, y);
    
    // Starts facing 4 with walkStep 7 and touchDamage 15. The decision timer starts running at
    // once.
    this.setDirection(4);
    this.setMode(0);
    
    // 100 is also the threshold at which isDone treats a death as the end of a boss fight. Calling
    // configure with less than 100 drops that behaviour.
    maxHitPoints = 100;
    hitPoints = maxHitPoints;
    walkStep = 7;
    attackCounter = 10;
    attackStep = 2;
    touchDamage = 15;
    scoreValue = 1000;
    
    decisionTimer = new Timer(1000L);
    decisionTimer.start();
    decisionTimer.countDown();
  }
  
  /**
   * Sets maxHitPoints and hitPoints together, so the enemy starts at full health with the new
   * total.
   */
  public final void configure(final int health)
  {
    maxHitPoints = health;
    hitPoints = health;
  }
  
  /**
   * Mode 2 uses sprites[0] in both directions. Mode 9 starts an attack with attackCounter 12
   * unless attacking or retreating is already set. Any other direction or mode keeps the current
   * sprite.
   */
  public void selectFrame()
  {
    switch (this.direction)
    {
      case 4:
        switch (this.mode)
        {
          case 0:
            this.setSprite(this.animations.sprites[1]);
            break;
          case 1:
            this.setSprite(this.animations.sprites[2]);
            break;
          case 2:
            this.setSprite(this.animations.sprites[0]);
            break;
          case 3:
            this.setSprite(this.animations.sprites[4]);
            break;
          case 9:
            this.setSprite(this.animations.sprites[3]);
            if (!this.attacking && !this.retreating)
            {
              this.attacking = true;
              this.attackCounter = 12;
            }
            break;
        }
        break;
      case 8:
        switch (this.mode)
        {
          case 0:
            this.setSprite(this.animations.sprites[5]);
            break;
          case 1:
            this.setSprite(this.animations.sprites[6]);
            break;
          case 2:
            this.setSprite(this.animations.sprites[0]);
            break;
          case 3:
            this.setSprite(this.animations.sprites[8]);
            break;
          case 9:
            this.setSprite(this.animations.sprites[7]);
            if (!this.attacking && !this.retreating)
            {
              this.attacking = true;
              this.attackCounter = 12;
            }
            break;
        }
        break;
    }
    
    Animation sprite = this.sprite;
    
    // Multi-frame images are rewound to frame 0 and set counting down.
    if (sprite.frames.length > 1)
    {
      sprite.setFrame(0);
      sprite.countDown();
    }
  }
  
  public final void walk(final LevelLoader view, final int direction)
  {
    // Passes walkStep as the third moveBy argument, where the overload below takes it from the
    // caller.
    this.moveBy(view.map.parts[1], direction, this.walkStep,
                0, 0, true, false, true);
  }
  
  /**
   * Lets the caller choose the step. Both overloads move against view.map.parts[1] with the same
   * flags.
   */
  public final void walk(final LevelLoader view, final int direction, final int step)
  {
    this.moveBy(view.map.parts[1], direction, step, 0, 0,
                true, false, true);
  }
  
  /**
   * Returns true on every path. The mode 3 removal check comes first, so a finished death
   * animation ends the update before any firing or movement.
   */
  public boolean isDone()
  {
    if (this.active)
    {
      if (this.isAnimationFinished())
      {
        // A dying enemy in mode 3 is removed once isAnimationFinished() holds, and inputBlocked is
        // cleared.
        if (this.mode == 3)
        {
          this.deactivate();
          this.world.inputBlocked = false;
          this.ready = false;
          return true;
        }
        
        // ready is set only here, so the random decisions below wait until isAnimationFinished() has
        // returned true.
        this.ready = true;
      }
      
      this.updateHurtMarkers();
      
      // Mode 1 offers launchShot the first free slot on every update. launchShot then decides from
      // the frame index whether a rocket actually leaves.
      if (this.mode == 1)
      {
        for (int i = 0; i < this.bullets.length; ++i)
        {
          if (!this.bullets[i].alive)
          {
            this.slotIndex = i;
            this.launchShot();
            break;
          }
        }
      }
      else if (this.mode == 9)
      {
        // Three passes give launchShot burstCount 0, 1 and 2 in turn. A pass with no free slot
        // still counts, which skips that shot. Because burstCount is reset before the loop, it is
        // 3 between updates.
        this.burstCount = 0;
        
        while (this.burstCount < 3)
        {
          for (int i = 0; i < this.bullets.length; ++i)
          {
            if (!this.bullets[i].alive)
            {
              this.slotIndex = i;
              this.launchShot();
              break;
            }
          }
          
          ++this.burstCount;
        }
      }
      
      this.screenX = this.x - Math.abs(this.world.cameraX);
      Math.abs(this.world.cameraY);
      
      // Death is not applied while mode is 9. The check repeats on each update until the mode
      // changes.
      if (this.hitPoints <= 0 && this.mode != 9)
      {
        // a boss-strength enemy ends the fight when it dies
        if (this.maxHitPoints >= 100)
        {
          // Ends the fight: input is blocked, the curtain shown if needed, and the player set
          // idle.
          this.world.inputBlocked = true;
          
          if (!this.world.curtainsShown)
          {
            this.world.showCurtain();
          }
          
          this.world.handleKeys(0);
        }
        
        this.setMode(3);
        this.ready = false;
        return true;
      }
      
      // With screenWidth 240, a screenX of 10 or less faces 8 and 230 or more faces 4. Between
      // those values the direction and pose are kept.
      if (this.screenX <= 10)
      {
        this.setDirection(8);
        this.setPose(4);
      }
      else if (this.screenX >= Draw.screenWidth - 10)
      {
        this.setDirection(4);
        this.setPose(0);
      }
      
      if (this.ready && this.decisionTimer.remaining() == 0L
       && this.y == this.world.groundY)
      {
        // The three outcomes are 0 for rockets, 1 for the spread attack and 2 for walking. ready,
        // the expired timer and y on groundY must all hold, and the timer restarts only when a
        // choice is made.
        int decision = GameUtils.randomInt(0, 2);
        
        if (decision == 0)
        {
          this.setMode(1);
        }
        else if (decision == 1)
        {
          this.setMode(9);
        }
        else if (decision == 2)
        {
          this.setMode(0);
        }
        
        this.decisionTimer.start();
        this.decisionTimer.countDown();
      }
      
      // Mode 9 walks by walkStep and then calls updateAttack. Mode 1 stands still while firing.
      if (this.mode == 9)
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
      else if (this.mode == 0)
      {
        if (this.direction == 4)
        {
          this.walk(this.view, 4);
        }
        else if (this.direction == 8)
        {
          this.walk(this.view, 8);
        }
      }
      
      if (this.recoiling && this.recoilTimer.remaining() == 0L)
      {
        this.recoiling = false;
      }
      
      return true;
    }
    
    return true;
  }  
  
  /**
   * Fills bullets[slotIndex], which the caller must already have found free. Mode 9 gives the
   * spread, mode 1 a single rocket, and any other mode does nothing.
   */
  public void launchShot()
  {  
    // three-way spread shot
    if (this.mode == 9)
    {
      if (this.attacking)
      {
        this.armed = true;
      }
      
      // Bullets are armed by calls made while attacking and released only once retreating is set.
      if (this.armed && this.retreating)
      {
        bullets[this.slotIndex].side = 1;
        bullets[this.slotIndex].alive = true;
        // For a TimedSprite slot this stores 10 as damage. The base MovingSprite version leaves
        // damage unchanged for 10.
        bullets[this.slotIndex].setDamageForState(10);
        // burstCount 0, 1 and 2 fire at velocities (±10, 6), (±10, -6) and (±10, 0), all starting
        // 30 px ahead at y + 10. The third clears armed, so only one spread goes out.
        switch (this.burstCount)
        {
          case 0:
            switch (this.direction)
            {
              case 4:
                bullets[this.slotIndex].direction = 3;
                bullets[this.slotIndex].setVelocity(-10, 6);
                bullets[this.slotIndex].x = x - 30;
                bullets[this.slotIndex].y = y + 10;
                break;
              case 8:
                bullets[this.slotIndex].direction = 7;
                bullets[this.slotIndex].setVelocity(10,6);
                bullets[this.slotIndex].x = x + 30;
                bullets[this.slotIndex].y = y + 10;
                break;
            }
            break;
          case 1:
            switch (this.direction)
            {
              case 4:
                bullets[this.slotIndex].direction = 2;
                bullets[this.slotIndex].setVelocity(-10, -6);
                bullets[this.slotIndex].x = x - 30;
                bullets[this.slotIndex].y = y + 10;
                break;
              case 8:
                bullets[this.slotIndex].direction = 6;
                bullets[this.slotIndex].setVelocity(10, -6);
                bullets[this.slotIndex].x = x + 30;
                bullets[this.slotIndex].y = y + 10;
                break;
            }
            break;
          case 2:
            switch (this.direction)
            {
              case 4:
                bullets[this.slotIndex].direction = 0;
                bullets[this.slotIndex].setVelocity(-10, 0);
                bullets[this.slotIndex].x = x - 30;
                bullets[this.slotIndex].y = y + 10;
                break;
              case 8:
                bullets[this.slotIndex].direction = 4;
                bullets[this.slotIndex].setVelocity(10, 0);
                bullets[this.slotIndex].x = x + 30;
                bullets[this.slotIndex].y = y + 10;
                break;
            }
            this.armed = false;
            break;
        }
        bullets[this.slotIndex].setAction(15);
      }
    }
    
    // rockets
    if ( this.mode == 1){
  	  // Arms at spawn count 0 and fires once when the count reaches Draw.fireFrames[15],
  	  // giving one rocket per cycle.
  	  if ( this.getFrameIndex() == 0 ){
  		  this.armed = true;
  	  }
  	  if ( this.armed && this.getFrameIndex() == Draw.fireFrames[ 15 ] ){
  		  this.armed = false;

  		  bullets[ this.slotIndex ].side = 1;
  		  bullets[ this.slotIndex ].alive = true;
  		  bullets[ this.slotIndex ].direction = this.direction == 4 ? 0 : 4;
  		  bullets[ this.slotIndex ].setAction(15);

  		  switch ( this.direction ) {
		  		case 4:
		  			// Rockets move 8 per update, starting 35 px ahead of x at y - 23.
		  			bullets[ this.slotIndex ].setVelocity(-8, 0);
		  			bullets[ this.slotIndex ].x = this.x - 35;
		  			bullets[ this.slotIndex ].y = (this.y - 10) - 13;
		  			break;
		  		case 8:
		  			bullets[ this.slotIndex ].setVelocity(8, 0);
		  			bullets[ this.slotIndex ].x = this.x + 35;
		  			bullets[ this.slotIndex ].y = (this.y - 10) - 13;
		  			break;
  		  }
  	  }
    }
  }
}
