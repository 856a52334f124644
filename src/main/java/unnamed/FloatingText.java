package unnamed;

/**
 * A number or an item name that floats over the scene for a few frames: damage numbers use value
 * and style 0..2 (the digit style), pickups use style as the item name index.
 */
public final class FloatingText
{
   public int x;
   public int y;
   public int value;
   public int style;
   public int age;

   public FloatingText(final int x, final int y, final int value, final int style) {
      this.x = x;
      this.y = y;
      this.value = value;
      this.style = style;
   }
}
