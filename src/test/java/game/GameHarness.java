package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

import unnamed.GameWorld;

/**
 * Starts the real MIDlet in MicroEmulator's Headless host, presses keys through the canvas and
 * reads the world. Each test class runs in its own JVM, since the game keeps static state.
 */
public abstract class GameHarness
{
   public static final int LEFT_SOFT = -6;
   public static final int RIGHT_SOFT = -7;
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int LEFT = -3;
   public static final int RIGHT = -4;
   public static final int FIRE = -5;

   protected static GameCanvas canvas;
   protected static GameWorld world;

   /** Starts the MIDlet, with extra host arguments such as --propertiesjad. */
   protected static void start(final String... extra) throws Exception {
      System.setProperty("java.awt.headless", "true");
      final String[] args = new String[8 + extra.length];
      System.arraycopy(new String[] { "--resizableDevice", "320", "240", "--appclassloader", "system", "--rms", "memory", "game.GameMIDlet" }, 0, args, 0, 8);
      System.arraycopy(extra, 0, args, 8, extra.length);
      org.microemu.app.Headless.main(args);
      final long end = System.currentTimeMillis() + 10000;
      while (canvas == null && System.currentTimeMillis() < end) {
         canvas = (GameCanvas)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
         Thread.sleep(20);
      }
      world = (GameWorld)get(canvas, "engine");
   }

   protected static Object get(final Object owner, final String name) throws Exception {
      final Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
   }

   protected static void set(final Object owner, final String name, final Object value) throws Exception {
      final Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      field.set(owner, value);
   }

   /** The int array the world shares with the canvas. */
   protected static int[] vars() throws Exception {
      return (int[])get(world, "gameState");
   }

   /** Presses and releases a key, then lets three frames run. */
   protected static void press(final int... keys) throws Exception {
      for (int i = 0; i < keys.length; ++i) {
         canvas.keyPressed(keys[i]);
         canvas.keyReleased(keys[i]);
         Thread.sleep(200);
      }
   }

   protected static void hold(final int key, final long millis) throws Exception {
      canvas.keyPressed(key);
      Thread.sleep(millis);
      canvas.keyReleased(key);
      Thread.sleep(100);
   }

   /** Waits until the world is in a state, failing after ten seconds. */
   protected static void waitState(final int state) throws Exception {
      final long end = System.currentTimeMillis() + 10000;
      while (world.state != state) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("state " + world.state + " instead of " + state);
         }
         Thread.sleep(20);
      }
   }

   /** From the start: the sound question answered with left soft, the logo, the splash, 5. */
   protected static void toTitle() throws Exception {
      while (!GameWorld.soundAskShown) {
         Thread.sleep(50);
      }
      press(LEFT_SOFT);
      waitState(1);
      while (vars()[73] == 0) {
         Thread.sleep(50);
      }
      press('5');
      waitState(14);
   }

   /**
    * From the title: a new game through the loading, the intro caption, the controls panel (0)
    * and the tutorial, which upgrades the weapon once; ends in play in the town.
    */
   protected static void newGame() throws Exception {
      press(FIRE);
      waitState(3);
      press('5', '5');
      waitState(4);
      press('0', LEFT_SOFT, '5', RIGHT_SOFT, DOWN, UP, LEFT_SOFT, LEFT_SOFT, LEFT_SOFT);
      Thread.sleep(1500);
      press('5', RIGHT_SOFT, RIGHT_SOFT);
      waitState(4);
   }
}
