package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.GameWorld;

/**
 * Settings, help and about, more games, the exit screen and the pause. Run in name order, since
 * the last test quits the application.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest extends GameHarness
{
   /** Calls made on the MIDI player and its VolumeControl, and the URLs the host was asked for. */
   private static final List<String> calls = new Vector<String>();

   @BeforeClass
   public static void startUp() throws Exception {
      start();
      toTitle();
      // The host's MIDI VolumeControl ignores levels, so a recording player takes its place.
      world.musicPlayer = (Player)recorder(Player.class);
      // Headless reports platformRequest as an info message.
      Message.addListener(new MessageListener() {
         public void showMessage(final int level, final String title, final String text, final Throwable error) {
            calls.add(text);
         }
      });
   }

   private static Object recorder(final Class<?> type) {
      return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
         public Object invoke(final Object proxy, final Method method, final Object[] args) {
            calls.add(method.getName() + ((args == null) ? "" : args[0]));
            if (method.getName().equals("getControl")) {
               return recorder(VolumeControl.class);
            }
            return (method.getReturnType() == int.class) ? Integer.valueOf(0) : null;
         }
      });
   }

   /** Moves the title cursor right to an item and chooses it with 5. */
   private static void choose(final int item) throws Exception {
      for (int i = 0; i < 7 && (Integer)get(world, "menuIndex") != item; ++i) {
         press(RIGHT);
      }
      press('5');
   }

   private static boolean requested() throws Exception {
      Thread.sleep(200);
      return calls.contains("MIDlet requests that the device handle the following URL: http://portal.example/go/more");
   }

   @Test
   public void t1SettingsVolumeIsClampedAndSetOnThePlayer() throws Exception {
      choose(3);
      assertEquals(7, world.state);
      assertEquals(3, world.volumeLevel);
      press(RIGHT, RIGHT, RIGHT);
      assertEquals(5, world.volumeLevel);
      assertEquals("setLevel100", calls.get(calls.size() - 1));
      press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
      assertEquals(0, world.volumeLevel);
      assertEquals("setLevel0", calls.get(calls.size() - 1));
      // A key the screen has no use for changes nothing.
      press('5', LEFT_SOFT);
      assertEquals(7, world.state);
      assertEquals(0, world.volumeLevel);
      press(RIGHT_SOFT);
      assertEquals(14, world.state);
   }

   @Test
   public void t2HelpPagesAndAboutGoBackToTheTitle() throws Exception {
      choose(4);
      assertEquals(8, world.state);
      press(LEFT);
      assertEquals(0, get(world, "helpPage"));
      press(RIGHT, RIGHT, RIGHT);
      assertEquals(2, get(world, "helpPage"));
      press(RIGHT_SOFT);
      assertEquals(14, world.state);
      // Help opens on its first page again.
      press('5');
      assertEquals(0, get(world, "helpPage"));
      press(RIGHT_SOFT);
      choose(5);
      assertEquals(9, world.state);
      press('5', LEFT);
      assertEquals(9, world.state);
      press(RIGHT_SOFT);
      assertEquals(14, world.state);
   }

   @Test
   public void t3MoreGamesAsksVisitsAndReturns() throws Exception {
      choose(2);
      assertEquals(10, world.state);
      // 否 stays in the game.
      press(RIGHT_SOFT);
      assertEquals(14, world.state);
      assertFalse(requested());
      press('5', LEFT_SOFT);
      assertEquals(6, world.state);
      assertTrue(world.returning);
      assertTrue(requested());
      assertNull(get(canvas, "exitImage"));
      // The browser hides the canvas; that is no pause, and 5 waits for the return.
      canvas.hideNotify();
      press('5');
      assertEquals(6, world.state);
      Thread.sleep(1500);
      assertFalse(world.returning);
      press('5');
      assertEquals(14, world.state);
   }

   @Test
   public void t4SettingsAndHelpGoBackToTheGameMenu() throws Exception {
      // Straight to the game menu; MenuTest opens it from play.
      set(world, "menuIndex", 0);
      world.setState(15, 0);
      press(RIGHT, RIGHT, '5');
      assertEquals(7, world.state);
      press(RIGHT_SOFT);
      assertEquals(15, world.state);
      press(RIGHT, '5');
      assertEquals(8, world.state);
      press(RIGHT_SOFT);
      assertEquals(15, world.state);
      world.setState(14, 0);
   }

   @Test
   public void t5PauseAsksForSoundAndResumes() throws Exception {
      choose(3);
      calls.clear();
      canvas.hideNotify();
      assertEquals(25, world.state);
      assertTrue(calls.contains("stop"));
      // Hidden again while paused, the remembered screen is kept.
      canvas.hideNotify();
      press('5', LEFT);
      assertEquals(25, world.state);
      press(LEFT_SOFT);
      assertEquals(7, world.state);
      assertTrue(GameWorld.soundOn);
      canvas.hideNotify();
      press(RIGHT_SOFT);
      assertEquals(7, world.state);
      assertFalse(GameWorld.soundOn);
      press(RIGHT_SOFT);
   }

   @Test
   public void t6ExitConfirmBothVariantsQuit() throws Exception {
      calls.clear();
      choose(6);
      assertEquals(11, world.state);
      // Without more games the left key is 否.
      press(LEFT_SOFT);
      assertEquals(14, world.state);
      assertNull(get(canvas, "exitImage"));
      // With more games the left key visits them and quits: the app is gone.
      GameWorld.moreGamesEnabled = true;
      press('5', LEFT_SOFT);
      assertTrue(requested());
      assertTrue((Boolean)get(canvas, "stopped"));
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
      // Keys need no frame loop, so the right key without more games (是) is tried on the screen
      // afterwards (leaving the display paused the world): it stops the loop too.
      GameWorld.moreGamesEnabled = false;
      set(canvas, "stopped", false);
      world.setState(11, 0);
      press(RIGHT_SOFT);
      assertEquals(11, world.state);
      assertTrue((Boolean)get(canvas, "stopped"));
   }
}
