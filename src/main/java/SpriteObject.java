import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor drawn and tested through the current frame of its animation. The animation is not
 * started here; callers rewind and play it themselves.
 */
public class SpriteObject extends Actor
{
  public Animation sprite;
  
  public SpriteObject(final Animation sprite, final int x, final int y)
  {
    super(x, y);
    this.sprite = sprite;
  }
  
  public final void setSprite(final Animation sprite)
  {
    this.sprite = sprite;
  }
  
  public final void setImage(final Image image)
  {
    this.images = new Image[] { image };
  }
  
  /**
   * Advances the animation. On a move to a new frame the listener gets that frame's label as an
   * event from this sprite. Always returns true, so the map keeps the sprite.
   */
  public boolean isDone()
  {
    int frameIndex = this.sprite.getFrameIndex();
    
    this.sprite.update();
    
    if (this.listener != null && this.sprite.getFrameIndex() != frameIndex)
    {
      this.listener.onEvent(this.sprite.getTrigger().label, this);
    }
    
    return true;
  }
  
  public boolean hitTest(final int offsetX, final int offsetY,
                         final int clipX, final int clipY,
                         final int clipWidth, final int clipHeight)
  {
    Trigger frame = this.sprite.getTrigger();
    
    return frame != null && frame.getSource().overlaps(offsetX + this.x + frame.offsetX,
        offsetY + this.y + frame.offsetY, clipX, clipY, clipWidth, clipHeight);
  }
  
  public void paint(final Graphics g, final int offsetX, final int offsetY,
                    final int clipX, final int clipY, final int clipWidth,
                    final int clipHeight)
  {
    this.sprite.draw(g, this.images, offsetX + this.x, offsetY + this.y, clipX, clipY,
                     clipWidth, clipHeight, this.listener);
  }
  
  public boolean letsPass(final SpriteObject other)
  {
    return true;
  }
  
  public boolean blocksPassage(final SpriteObject other)
  {
    return false;
  }
  
  /**
   * This sprite's action regions against other's condition regions (againstConditions true) or
   * action regions (false). frame, when not null, stands in for this sprite's current frame.
   */
  public final boolean collidesWith(final SpriteObject other, final boolean againstConditions,
                                    Trigger frame)
  {
    if (frame == null)
    {
      frame = this.sprite.getTrigger();
    }
    
    Trigger otherFrame = other.sprite.getTrigger();
    
    if (frame == null || otherFrame == null)
    {
      return false;
    }
    
    int count = againstConditions ? otherFrame.conditionCount() : otherFrame.actionCount();
    
    for (int i = 0; i < frame.actionCount(); ++i)
    {
      Region a = frame.getAction(i);
      
      for (int j = 0; j < count; ++j)
      {
        Region b = againstConditions ? otherFrame.getCondition(j) : otherFrame.getAction(j);
        
        if (GameUtils.intersects(this.x + a.left, a.width, other.x + b.left, b.width) &&
            GameUtils.intersects(this.y + a.top, a.height, other.y + b.top, b.height))
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Tests this sprite's action regions, at its position, against r.
   */
  public final boolean overlaps(final Region r, Trigger frame)
  {
    if (frame == null)
    {
      frame = this.sprite.getTrigger();
    }
    
    if (frame == null)
    {
      return false;
    }
    
    for (int i = 0; i < frame.actionCount(); ++i)
    {
      Region a = frame.getAction(i);
      
      if (GameUtils.intersects(this.x + a.left, a.width, r.left, r.width) &&
          GameUtils.intersects(this.y + a.top, a.height, r.top, r.height))
      {
        return true;
      }
    }
    
    return false;
  }
}
