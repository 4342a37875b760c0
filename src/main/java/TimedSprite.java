/**
 * Projectile that expires when the 1000 ms timer started by initialize runs out, parking itself at
 * -100, -100. Its damage equals the state passed to setState.
 */
public final class TimedSprite extends MovingSprite
{
  private Timer timer;
  
  public boolean active;
  
  public TimedSprite(final LevelData level)
  {
    super(level);
  }
  
  /**
   * Must run before isDone is called on a live sprite, because timer is created only here.
   */
  public final void initialize()
  {
    this.setSprite(this.level.sprites[0]);
    
    Animation sprite = this.sprite;
    
    if (sprite.frames.length > 1)
    {
      sprite.setFrame(0);
      sprite.countDown();
    }
    
    this.timer = new Timer(1000L);
    this.timer.start();
    this.timer.countDown();
  }
  
  /**
   * setState(n) therefore stores n itself as the damage.
   */
  public final void setDamageForState(final int damage)
  {
    this.damage = damage;
  }
  
  public final boolean isDone()
  {
    if ( this.alive )
    {
    	// The animation advances before the expiry check, so the last update still animates.
    	this.updateAnimation();
    	
      if ( this.timer.remaining() == 0L)
      {
        this.x = -100;
        this.y = -100;
        this.alive = false;
      }
    }
    return true;
  }
}
