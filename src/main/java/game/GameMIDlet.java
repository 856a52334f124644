package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameWorld;

/**
 * Creates the one canvas and shows it. The application property MoreGames: true turns on the
 * more-games variant of the exit screen.
 */
public final class GameMIDlet extends MIDlet
{
   static GameMIDlet instance;
   private GameCanvas canvas;

   protected void startApp() {
      if (this.canvas == null) {
         GameMIDlet.instance = this;
         GameWorld.moreGamesEnabled = "true".equals(this.getAppProperty("MoreGames"));
         this.canvas = new GameCanvas(this);
      }
      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(final boolean unconditional) {
   }

   public static void quitApp() {
      GameMIDlet.instance.destroyApp(true);
      GameMIDlet.instance.notifyDestroyed();
   }
}
