package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One play through the town's second room: continue, the save point, the
 * world map teleport and the secret realm. The tests run in name order, each going on from where
 * the last one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness
{
   @BeforeClass
   public static void startUp() throws Exception {
      start();
      toTitle();
   }

   /** Puts the player at x, y of the current room and lets a frame find the NPC in reach. */
   private static void placeAt(final int x, final int y) throws Exception {
      world.player.x = x;
      world.player.y = y;
      Thread.sleep(200);
   }

   @Test
   public void test1ContinueSavesAndLoads() throws Exception {
      // Without a save, continue shows "没有存档" and the title stays.
      press(RIGHT, FIRE);
      assertEquals(1, get(world, "messageId"));
      assertEquals(14, world.state);
      press(LEFT);
      newGame();
      // Walk through the door into room 1, to the save point (kind 46 at 150, 180).
      placeAt(600, 190);
      hold(RIGHT, 600);
      assertEquals(1, vars()[3]);
      placeAt(150, 180);
      press(FIRE, '0');
      assertEquals(5, vars()[7]);
      // One teleport point: only "记录" shows, so the cursor cannot go down.
      assertEquals(0, vars()[56]);
      press(DOWN);
      assertEquals(0, vars()[57]);
      world.player.hp = 77;
      final int money = world.inventory[0];
      press(FIRE);
      assertEquals(0, vars()[7]);
      // Spend and walk off; quitting is modelled by the game menu's return to the title.
      world.inventory[0] = 1;
      placeAt(300, 190);
      press(LEFT_SOFT, LEFT, FIRE);
      assertEquals(16, world.state);
      press(LEFT_SOFT);
      waitState(14);
      press(RIGHT, FIRE);
      waitState(4);
      assertEquals(0, vars()[2]);
      assertEquals(1, vars()[3]);
      assertEquals(150, world.player.x);
      assertEquals(money, world.inventory[0]);
      assertEquals(1, vars()[18]);
      assertEquals(77, world.player.hp);
   }

   @Test
   public void test2RealmNeedsFeeAndCountsBack() throws Exception {
      // The realm stone (kind 47 at 320, 180) in room 1; "离开" closes its menu.
      placeAt(320, 180);
      press(FIRE);
      assertEquals(6, vars()[7]);
      press(RIGHT, FIRE);
      assertEquals(0, vars()[7]);
      // Too little money for the fee of 1000: refused, money kept, menu open.
      world.inventory[0] = 999;
      press(FIRE, LEFT, RIGHT);
      assertEquals(0, world.trainingChoice);
      press(FIRE);
      assertEquals(2, get(world, "messageId"));
      assertEquals(999, world.inventory[0]);
      assertEquals(6, vars()[7]);
      world.inventory[0] = 1500;
      press(FIRE);
      waitState(4);
      assertEquals(2, vars()[2]);
      assertEquals(500, world.inventory[0]);
      assertEquals(90, vars()[66]);
      // Close the realm panel; at the last second the realm sends the player back to the stone.
      press('0');
      vars()[66] = 1;
      waitState(2);
      waitState(4);
      assertEquals(0, vars()[2]);
      assertEquals(1, vars()[3]);
      assertEquals(320, world.player.x);
   }

   @Test
   public void test3TeleportChargesFareAndTravels() throws Exception {
      // A second unlocked point shows "传送" at the save point.
      world.progress[5] = 3;
      placeAt(150, 180);
      press(FIRE, DOWN, FIRE);
      assertEquals(17, world.state);
      assertEquals(0, vars()[33]);
      // Left and right go over the unlocked points only, wrapping.
      press(LEFT);
      assertEquals(1, vars()[33]);
      press(RIGHT);
      assertEquals(0, vars()[33]);
      press(RIGHT);
      assertEquals(1, vars()[33]);
      // The fare is level * 40; with 39 the trip is refused and the money kept.
      world.inventory[0] = 39;
      press(FIRE);
      assertEquals(2, get(world, "messageId"));
      assertEquals(39, world.inventory[0]);
      assertEquals(17, world.state);
      world.inventory[0] = 100;
      press(FIRE);
      waitState(4);
      assertEquals(60, world.inventory[0]);
      assertEquals(1, vars()[2]);
      // Enemies about: no game menu and no status screen while the fight is on.
      Thread.sleep(200);
      press(LEFT_SOFT, RIGHT_SOFT);
      assertEquals(1, vars()[19]);
      assertEquals(4, world.state);
   }
}
