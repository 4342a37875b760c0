/*
 * Base for positioned objects that hold a LevelScreen and images; subclasses say when they are
 * done, test hits against an area, and paint given origin, scroll size and scroll offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {
    public int x;
    public int y;
    public LevelScreen listener;
    public Image[] images;

    public Actor(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract boolean isDone();

    public abstract boolean hitTest(int originX, int originY, int scrollWidth, int scrollHeight, int clipX, int clipY);

    public abstract void paint(Graphics graphics, int originX, int originY, int scrollWidth, int scrollHeight, int scrollX, int scrollY);
}
