package unnamed;

/**
 * One shot of a cutscene: an actor pose shown for a number of frames under a full-screen effect,
 * type 13..15 covering it black, white or red and 16, 17 tinting it red.
 */
public final class ScreenCommand extends Actor
{
   public int type;
   public int frames;

   public ScreenCommand(final int table, final int action, final int type, final int frames) {
      super(table, 160, 170);
      this.setAction(action);
      this.type = type;
      this.frames = frames;
   }
}
