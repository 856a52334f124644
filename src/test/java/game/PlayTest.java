package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameData;

/**
 * One play from the title: the new game, its tutorial, the map, walking
 * through rooms and areas, and a new game over a saved one. Each test goes on from the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness
{
   @BeforeClass
   public static void startUp() throws Exception {
      start();
      toTitle();
   }

   /** Places the player at x and walks on holding a direction for 600 ms (10 frames). */
   static void walk(final int x, final int key) throws Exception {
      world.player.x = x;
      hold(key, 600);
   }

   /** Waits until play goes on in an area, after its loading. */
   static void waitArea(final int area) throws Exception {
      final long end = System.currentTimeMillis() + 10000;
      while (vars()[2] != area || world.state != 4) {
         assertTrue("area " + vars()[2], System.currentTimeMillis() < end);
         Thread.sleep(20);
      }
   }

   @Test
   public void t1NewGameLoadsThenShowsTheIntro() throws Exception {
      // Without a save the clear-save screen is skipped.
      canvas.keyPressed(FIRE);
      canvas.keyReleased(FIRE);
      waitState(2);
      // The progress goes up a set a frame to its end.
      int last = vars()[9];
      int steps = 0;
      while (world.state == 2) {
         final int n = vars()[9];
         if (n != last) {
            assertTrue(n > last);
            last = n;
            ++steps;
         }
         Thread.sleep(2);
      }
      assertTrue(steps >= 5);
      assertEquals(vars()[10], vars()[9]);
      assertEquals(3, world.state);
      assertEquals(31, vars()[31]);
      // The first 5 only cuts the player pose short; the second leaves the caption.
      press('5');
      assertEquals(1, vars()[30]);
      assertEquals(3, world.state);
      press('5');
      assertEquals(4, world.state);
      assertEquals(11, vars()[7]);
   }

   @Test
   public void t2TutorialStepsPassOnlyByTheirKeys() throws Exception {
      // The controls panel takes every key until 0 closes it.
      press(LEFT_SOFT);
      assertEquals(14, get(world, "messageId"));
      press('0');
      final int[][] steps = { { '5', LEFT_SOFT }, { LEFT_SOFT, '5' }, { '5', RIGHT_SOFT }, { LEFT_SOFT, DOWN }, { UP, LEFT_SOFT } };
      for (int i = 0; i < steps.length; ++i) {
         press(steps[i][0]);
         assertTrue("wrong key passed step " + (i + 2), world.isTutorialStep(i + 2));
         press(steps[i][1]);
         assertTrue("step " + (i + 2), world.isTutorialStep(i + 3));
      }
      assertEquals(13, world.state);
      // Right soft cannot leave the upgrade screen before the upgrade.
      press(RIGHT_SOFT);
      assertEquals(13, world.state);
      press(LEFT_SOFT, LEFT_SOFT);
      Thread.sleep(1500);
      assertTrue(world.isTutorialStep(0));
      assertEquals(1, vars()[18]);
      press('5', RIGHT_SOFT, RIGHT_SOFT);
      assertEquals(4, world.state);
      assertEquals(0, vars()[7]);
   }

   @Test
   public void t3MapScrollsWithoutMovingThePlayer() throws Exception {
      final int x = world.player.x;
      press('0');
      assertEquals(4, vars()[7]);
      // [52] is the map's x offset and [53] its y offset; right soft closes before the checks.
      press('4');
      final int[] left = { vars()[52], vars()[53] };
      press('6', '2');
      final int[] up = { vars()[52], vars()[53] };
      press('8', RIGHT_SOFT);
      assertEquals(0, vars()[7]);
      assertEquals(4, world.state);
      assertTrue(left[0] != 0 && left[1] == 0);
      assertTrue(up[0] == 0 && up[1] != 0);
      assertEquals(0, vars()[53]);
      assertEquals(x, world.player.x);
   }

   @Test
   public void t4WalkThroughRoomsAndAreas() throws Exception {
      // The camera centres the player and stops at the room's ends (width 640).
      walk(300, LEFT);
      assertTrue(world.player.x < 280);
      assertEquals(160 - world.player.x, vars()[5]);
      walk(560, RIGHT);
      assertEquals(-320, vars()[5]);
      // The door at the right edge leads to room 1 of the town, without the area title.
      hold(RIGHT, 600);
      assertEquals(1, vars()[3]);
      assertEquals(0, vars()[2]);
      assertEquals(0, vars()[69]);
      // Room 1's right door leads out to the field: its sets replace the town's.
      walk(440, RIGHT);
      waitArea(1);
      assertEquals(0, vars()[3]);
      assertTrue(vars()[69] > 0);
      assertNull(GameData.sprites[10]);
      assertNull(GameData.sprites[2]);
      assertNotNull(GameData.sprites[9]);
      assertNotNull(GameData.sprites[12]);
      assertNotNull(GameData.sprites[0]);
      // And back through the field's left door.
      walk(40, LEFT);
      waitArea(0);
      assertEquals(1, vars()[3]);
      assertNull(GameData.sprites[9]);
      assertNotNull(GameData.sprites[2]);
   }

   @Test
   public void t5NewGameOverASavedGame() throws Exception {
      // Saving at the town's save point, after its panel is closed.
      world.player.x = 150;
      Thread.sleep(100);
      press('5', '0');
      assertEquals(5, vars()[7]);
      press('5');
      // Back to the title through the game menu's last item.
      press(LEFT_SOFT, LEFT, '5', LEFT_SOFT);
      assertEquals(14, world.state);
      press(FIRE);
      assertEquals(5, world.state);
      press(RIGHT_SOFT);
      assertEquals(14, world.state);
      assertNotNull(RecordStore.listRecordStores());
      press(FIRE, LEFT_SOFT);
      waitState(3);
      assertNull(RecordStore.listRecordStores());
      assertEquals(31, vars()[31]);
      // A fresh game: the upgrade made before is gone.
      assertEquals(0, vars()[18]);
      assertEquals(0, world.progress[3]);
   }
}
