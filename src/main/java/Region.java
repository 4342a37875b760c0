/**
 * A labeled rectangle with a free tag object. equals compares the four bounds and the label but
 * not tag, and needs a non-null label on this object. copy carries the bounds and label only, so
 * the copy's tag is null.
 */
public final class Region {
   public int left;
   public int top;
   public int width;
   public int height;
   public String label;
   public Object tag;

   public Region(int left, int top, int width, int height, String label) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
      this.label = label;
   }

   public final boolean equals(Object other) {
      if (other instanceof Region) {
         Region region = (Region)other;
         return this.left == region.left && this.top == region.top && this.width == region.width && this.height == region.height && this.label.equals(region.label) ? true : false;
      } else {
         return false;
      }
   }

   public final Region copy() {
      return new Region(this.left, this.top, this.width, this.height, this.label);
   }
}
