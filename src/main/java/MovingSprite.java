/**
 * Projectile or effect held in a reusable slot. alive marks the slot as in use, and deactivate
 * parks the sprite at -100, -100, where the constructor also places it. An owner fills a free slot
 * by setting side, direction, velocity and position, then calling setAnimation or setAction. Those
 * store type, set damage through the overridable setDamageForState, and pick a sprite from
 * level.sprites by state and direction. Each isDone moves the sprite according to type, removes it
 * once it is more than 30 px outside the view, and then runs the inherited update. It never blocks
 * other actors.
 */
public class MovingSprite extends SpriteObject
{
  public int type;
  public int direction;
  public int velocityX;
  public int velocityY;
  public int accelerationY;
  public int side;
  public int damage;
  public int counter;
  public boolean alive;
  
  public LevelData level;
  public LevelScreen camera;
  
  public MovingSprite(final LevelData level)
  {
    super(level.sprites[0], -100, -100);
    
    // camera supplies the cameraX and cameraY used by the off-view checks in isDone.
    this.camera = SMIDlet.instance.gameScreen;
    
    this.level = level;
    
    if (this.type == 8)
    {
      this.accelerationY = 2;
    }
  }
  
  public final void setVelocity(final int x, final int y)
  {
    this.velocityX = x;
    this.velocityY = y;
  }
  
  public void setState(final int state)
  {
    this.type = state;
    // setDamageForState is overridable, so a subclass decides how state maps to damage.
    this.setDamageForState(state);
  }
  
  public void setAction(int state)
  {
    this.setAnimation(state);
  }
  
  /**
   * State 1 has sprites for directions 0, 2, 4 and 6; states 2 to 5 have them only for 0 and 4.
   * Any other pair keeps the current sprite but still updates type and damage. For example, state
   * 3 with direction 4 picks sprites[2] and sets damage to 5.
   */
  public void setAnimation(final int state)
  {
    this.setState(state);
    
    switch (state)
    {
      case 1:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[9]);
            break;
          case 2:
            this.setSprite(this.level.sprites[19]);
            break;
          case 4:
            this.setSprite(this.level.sprites[8]);
            break;
          case 6:
            this.setSprite(this.level.sprites[18]);
            break;
        }
        break;
      case 2:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[7]);
            break;
          case 4:
            this.setSprite(this.level.sprites[6]);
            break;
        }
        break;
      case 3:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[3]);
            break;
          case 4:
            this.setSprite(this.level.sprites[2]);
            break;
        }
        break;
      case 4:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[5]);
            break;
          case 4:
            this.setSprite(this.level.sprites[4]);
            break;
        }
        break;
      case 5:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[1]);
            break;
          case 4:
            this.setSprite(this.level.sprites[0]);
            break;
        }
        break;
      default:
        break;
    }
    
    Animation sprite = this.sprite;
    
    if (sprite.frames.length > 1)
    {
      sprite.setFrame(0);
      sprite.countDown();
    }
  }
  
  public final void setAttackAnimation(final int state)
  {
    // Leaves state and damage untouched. counter becomes the chosen sprite index (10 to 17),
    // which always meets the deactivation test in isDone.
    switch (state)
    {
      case 2:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[17]);
            this.counter = 17;
            break;
          case 4:
            this.setSprite(this.level.sprites[16]);
            this.counter = 16;
            break;
        }
        break;
      case 3:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[13]);
            this.counter = 13;
            break;
          case 4:
            this.setSprite(this.level.sprites[12]);
            this.counter = 12;
            break;
        }
        break;
      case 4:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[15]);
            this.counter = 15;
            break;
          case 4:
            this.setSprite(this.level.sprites[14]);
            this.counter = 14;
            break;
        }
        break;
      case 5:
        switch (this.direction)
        {
          case 0:
            this.setSprite(this.level.sprites[11]);
            this.counter = 11;
            break;
          case 4:
            this.setSprite(this.level.sprites[10]);
            this.counter = 10;
            break;
        }
        break;
    }
    
    Animation sprite = this.sprite;
    
    if (sprite.frames.length > 1)
    {
      sprite.setFrame(0);
      sprite.countDown();
    }
  }
  
  public void setDamageForState(final int state)
  {
    // States outside 1 to 5 leave damage unchanged.
    switch (state)
    {
      case 1:
        this.damage = 2;
        break;
      case 2:
        this.damage = 2;
        break;
      case 3:
        this.damage = 5;
        break;
      case 4:
        this.damage = 6;
        break;
      case 5:
        this.damage = 7;
        break;
    }
  }
  
  /**
   * True only when the final frame is showing and its time has run out.
   */
  public final boolean isAtLastFrame()
  {
    if (this.getFrameIndex() == this.sprite.frames.length - 1
     && this.sprite.remaining() == 0L)
    {
      return true;
    }
    
    return false;
  }
  
  public final int getFrameIndex()
  {
    return this.sprite.getFrameIndex();
  }
  
  /**
   * Parks the sprite back at the off-screen spot used by the constructor.
   */
  public void deactivate()
  {
    this.alive = false;
    this.x = -100;
    this.y = -100;
  }
  
  public boolean letsPass(final SpriteObject actor)
  {
    return true;
  }
  
  public boolean blocksPassage(final SpriteObject actor)
  {
    return false;
  }
  
  public boolean isDone()
  {
    if (this.alive)
    {
      // Only setAttackAnimation sets counter to 10 or more, so a sprite given an attack animation
      // is deactivated on its next update.
      if (this.counter >= 10)
      {
        this.counter = 0;
        this.deactivate();
      }
      
      this.isAtLastFrame();
      
      switch (this.type)
      {
        // Type 4 does not move and is removed once its last frame has run out. Type 8 adds
        // accelerationY to velocityY after each move, so with velocityY 0 and accelerationY 2 it
        // moves by 0, 2, 4, …. Other types move at constant velocity.
        case 4:
          if (this.isAtLastFrame())
          {
            this.deactivate();
          }
          break;
        case 8:
          this.x += this.velocityX;
          this.y += this.velocityY;
          this.velocityY += this.accelerationY;
          break;
        default:
          this.x += this.velocityX;
          this.y += this.velocityY;
          break;
      }
      
      // Keeps a 30 px margin around the view. With cameraX -200 and screenWidth 240, x from 170 to
      // 470 stays alive.
      if (this.x < Math.abs(this.camera.cameraX) - 30)
      {
        this.deactivate();
      }
      else if (this.x - Math.abs(this.camera.cameraX) > Draw.screenWidth + 30)
      {
        this.deactivate();
      }
      
      // Applies the same 30 px margin vertically, measured against screenHeight.
      if (this.y < Math.abs(this.camera.cameraY) - 30)
      {
        this.deactivate();
      }
      else if (this.y - Math.abs(this.camera.cameraY) > Draw.screenHeight + 30)
      {
        this.deactivate();
      }
      
      this.updateAnimation();
    }
    
    return true;
  }
  
  /**
   * Runs the SpriteObject version of isDone, which this class overrides, so the inherited
   * per-update work still happens.
   */
  public final void updateAnimation()
  {
    super.isDone();
  }
}
