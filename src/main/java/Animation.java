import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame sequence driven by its own timer. Each frame holds the timer for that frame's time. loops
 * counts the passes left: -1 repeats forever and 0 stops any further advance.
 */
public final class Animation extends Timer
{
  public final Trigger[] frames;
  public final String name;
  public String label;
  
  private SpriteGroup[] groups;
  private LevelScreen listener;
  
  private int frameIndex;
  private int loops;
  
  public Animation(final Trigger[] frames, final String name,
                   final String label, final int loops, final int frameIndex,
                   final SpriteGroup[] groups, final LevelScreen listener)
  {
    // Starts at 0 because the real interval comes from the starting frame. frameIndex must be a
    // valid index whenever frames is non-empty.
    super(0L);
    
    this.frames = frames;
    this.name = name;
    this.label = label;
    this.loops = loops;
    this.frameIndex = frameIndex;
    this.groups = groups;
    this.listener = listener;
    
    if (frames.length > 0)
    {
      this.durationMs = frames[frameIndex].time;
    }
  }
  
  public final void update()
  {
    // Moves to the next frame only once the current frame's time has run out while held is
    // false.
    if (!this.held && this.remaining() == 0L)
    {
      this.advance();
    }
  }
  
  public final Trigger getTrigger()
  {
    if (this.frames.length > 0)
    {
      return this.frames[this.frameIndex];
    }
    
    return null;
  }
  
  public final void setFrame(final int i)
      throws IllegalArgumentException
  {
    // Rejects any index outside frames, which is every index when frames is empty.
    if (i < 0 || i >= this.frames.length)
    {
      throw new IllegalArgumentException();
    }
    
    if (this.frames.length > 0)
    {
      // The earlier held value decides whether countDown() follows the restart, so switching frames
      // keeps that state.
      boolean wasHeld = this.held;
      
      this.frameIndex = i;
      this.durationMs = this.frames[this.frameIndex].time;
      super.start();
      
      if (!wasHeld)
      {
        this.countDown();
      }
    }
  }
  
  private void advance()
  {
    if (this.frames.length > 0 && this.loops != 0)
    {
      boolean wasHeld = this.held;
      
      if (this.frameIndex < this.frames.length - 1)
      {
        ++this.frameIndex;
      }
      else
      {
        this.frameIndex = 0;
        
        if (this.loops == -1)
        {
          if (this.listener != null)
          {
            this.listener.onLoop();
          }
        }
        else
        {
          // Each wrap to frame 0 uses up one pass. With loops 2 the sequence plays twice: onLoop
          // fires twice, onStop fires once, and frame 0 stays loaded.
          --this.loops;
          
          if (this.listener != null)
          {
            this.listener.onLoop();
          }
          
          if (this.loops == 0)
          {
            // Skips the countDown below on the final pass.
            wasHeld = true;
            
            if (this.listener != null)
            {
              this.listener.onStop();
            }
          }
        }
      }
      
      this.durationMs = this.frames[this.frameIndex].time;
      super.start();
      
      if (!wasHeld)
      {
        this.countDown();
      }
    }
  }
  
  public final int getFrameIndex()
  {
    if (this.frames.length > 0)
    {
      return this.frameIndex;
    }
    
    return -1;
  }
  
  public final void draw(final Graphics g, final Image[] animations,
                         final int x, final int y, final int clipX,
                         final int clipY, final int clipWidth,
                         final int clipHeight, final LevelScreen camera)
  {
    if (this.frames.length > 0)
    {
      // The frame's offsetX and offsetY are added to x and y.
      this.frames[this.frameIndex].getSource().draw(g, animations,
          this.frames[this.frameIndex].offsetX + x, this.frames[this.frameIndex].offsetY + y,
          clipX, clipY, clipWidth, clipHeight, this.frames[this.frameIndex].label,
          camera);
    }  
  }
  
  public final boolean equals(final Object o)
  {
    if (!(o instanceof Animation))
    {
      return false;
    }
    
    Animation rhs = (Animation) o;
    
    // Compares groups and frames element by element. Name, label, loops and the current frame are
    // not compared.
    if (this.groups.length != rhs.groups.length ||
        this.frames.length != rhs.frames.length)
    {
      return false;
    }
    
    for (int i = 0; i < this.groups.length; ++i)
    {
      if (!this.groups[i].equals(rhs.groups[i]))
      {
        return false;
      }
    }
    
    for (int i = 0; i < this.frames.length; ++i)
    {
      if (!this.frames[i].equals(rhs.frames[i]))
      {
        return false;
      }
    }
    
    return true;
  }
  
  public final boolean hasSameFrames(final Animation rhs)
  {
    if (this.frames.length != rhs.frames.length)
    {
      return false;
    }
    
    for (int i = 0; i < this.frames.length; ++i)
    {
      // Uses sameAs rather than equals and ignores groups.
      if (!this.frames[i].sameAs(rhs.frames[i]))
      {
        return false;
      }
    }
    
    return true;
  }
  
  public final Animation copy()
  {
    // Only frames are copied. groups and listener are shared with the copy, which gets a fresh
    // timer set to the current frame's time.
    Trigger[] frames = new Trigger[this.frames.length];
    
    for (int i = 0; i < frames.length; ++i)
    {
      frames[i] = this.frames[i].copy();
    }
    
    return new Animation(frames, this.name, this.label, this.loops,
                         this.frameIndex, this.groups, this.listener);
  }
}
