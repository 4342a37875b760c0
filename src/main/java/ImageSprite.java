/*
 * Static actor showing one image from the inherited images array, chosen by imageIndex. paint and
 * hitTest both treat x and y as the image's bottom-centre point, so the drawn box and the hit box
 * match. When listener is null, drawing goes straight to the Graphics with the given clip;
 * otherwise it goes through the listener's drawSprite. isDone always returns true.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Actor
{
  private int imageIndex;
  
  public ImageSprite(final int x, final int y, final int imageIndex)
  {
    super(x, y);
    this.imageIndex = imageIndex;
  }
  
  public final boolean isDone()
  {
    return true;
  }
  
  /**
   * For example, a 20x30 image at x 100, y 200 with zero offsets covers x 90 to 110 and y 170 to
   * 200. That box is then tested against the given rectangle on each axis.
   */
  public final boolean hitTest(final int offsetX, final int offsetY,
                               final int x, final int y,
                               final int width, final int height)
  {
    int spriteX;
    int spriteY;
    int spriteWidth = images[this.imageIndex].getWidth();
    int spriteHeight = images[this.imageIndex].getHeight();
    
    spriteX = offsetX + this.x;
    spriteY = offsetY + this.y;
    spriteX -= spriteWidth >> 1;
    spriteY -= spriteHeight;
    
    if (GameUtils.intersects(spriteX, spriteWidth, x, width) &&
        GameUtils.intersects(spriteY, spriteHeight, y, height))
    {
      return true;
    }
    
    return false;
  }
  
  public final void paint(final Graphics g, final int offsetX,
                          final int offsetY, final int clipX,
                          final int clipY, final int clipWidth,
                          final int clipHeight)
  {
    LevelScreen camera = this.listener;
    Image[] images = this.images;
    
    if (camera == null)
    {
      g.setClip(clipX, clipY, clipWidth, clipHeight);
      g.drawImage(images[this.imageIndex], offsetX + this.x, offsetY + this.y,
          Graphics.BOTTOM | Graphics.HCENTER);
    }
    else
    {
      camera.drawSprite(g, images[this.imageIndex], 0, 0,
                        images[this.imageIndex].getWidth(),
                        images[this.imageIndex].getHeight(), 0, offsetX + this.x,
                        offsetY + this.y, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }
}
