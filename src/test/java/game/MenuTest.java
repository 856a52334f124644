package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameData;

/**
 * The status screen, upgrades, the shop and the game menu, in one game started from the
 * title. The tests run in name order, each starting in play in the town.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness
{
   @BeforeClass
   public static void startUp() throws Exception {
      start();
      toTitle();
      // The tutorial leaves the weapon at level 1.
      newGame();
   }

   /** Waits for the upgrade's effect to finish. */
   private static void waitUpgraded() throws Exception {
      final long end = System.currentTimeMillis() + 5000;
      while (world.upgradeResult != 2 && System.currentTimeMillis() < end) {
         Thread.sleep(20);
      }
      assertEquals(2, world.upgradeResult);
   }

   @Test
   public void test1StatusTabsAndRows() throws Exception {
      press(RIGHT_SOFT);
      assertEquals(12, world.state);
      assertEquals(0, get(world, "tab"));
      // Four tabs, wrapping both ways.
      press(LEFT);
      assertEquals(3, get(world, "tab"));
      press(RIGHT, RIGHT);
      assertEquals(1, get(world, "tab"));
      // Weapon, ring and sash rows, wrapping.
      press(UP);
      assertEquals(2, get(world, "row"));
      press(DOWN, DOWN);
      assertEquals(1, get(world, "row"));
      press(LEFT_SOFT);
      assertEquals(13, world.state);
      assertEquals(1, get(world, "category"));
      press(RIGHT_SOFT, RIGHT_SOFT);
      assertEquals(4, world.state);
   }

   @Test
   public void test2UpgradeWeapon() throws Exception {
      // Level 1 to 2 costs 800, three 朱石 and two 玄石.
      world.inventory[0] = 1000;
      world.inventory[1] = 3;
      world.inventory[2] = 2;
      press(RIGHT_SOFT, RIGHT, LEFT_SOFT, LEFT_SOFT);
      assertEquals(1, get(world, "popup"));
      assertEquals(0, world.upgradeResult);
      press(LEFT_SOFT);
      waitUpgraded();
      assertEquals(2, vars()[18]);
      assertEquals(200, world.inventory[0]);
      assertEquals(0, world.inventory[1] + world.inventory[2]);
      assertEquals(world.playerStats[1] + GameData.weaponStats[28], world.player.maxHp);
      assertEquals(world.playerStats[2] + GameData.weaponStats[29], world.player.attack);
      press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
      assertEquals(4, world.state);
   }

   @Test
   public void test3UpgradeRefusals() throws Exception {
      // Short of materials: the popup offers the shop, and left soft goes to the shop select.
      press(RIGHT_SOFT, RIGHT, LEFT_SOFT, LEFT_SOFT);
      assertEquals(1, world.upgradeResult);
      press(LEFT_SOFT);
      assertEquals(18, world.state);
      press(RIGHT_SOFT);
      // The ring's first level costs 300, one 朱石 and one 玄石; it goes one level at a time.
      world.inventory[0] = 299;
      world.inventory[1] = 1;
      world.inventory[2] = 1;
      press(RIGHT_SOFT, RIGHT, DOWN, LEFT_SOFT, DOWN, LEFT_SOFT);
      assertEquals(0, get(world, "popup"));
      // Too little money: refused with a banner, nothing taken.
      press(UP, LEFT_SOFT, LEFT_SOFT);
      assertEquals(0, get(world, "popup"));
      assertEquals(2, get(world, "messageId"));
      assertEquals(299, world.inventory[0]);
      assertEquals(1, world.inventory[1]);
      world.inventory[0] = 300;
      press(LEFT_SOFT, LEFT_SOFT);
      waitUpgraded();
      assertEquals(1, vars()[44]);
      assertEquals(0, world.inventory[0]);
      press(FIRE, RIGHT_SOFT, RIGHT_SOFT);
   }

   @Test
   public void test4ShopkeeperBuysAndSells() throws Exception {
      // The shopkeeper (kind 33 at 460, 180 in the town's first room) talks, then offers the shop.
      world.inventory[0] = 500;
      world.inventory[1] = 0;
      world.player.x = 460;
      world.player.y = 180;
      Thread.sleep(200);
      press(FIRE);
      assertEquals(3, vars()[7]);
      press(FIRE, '0');
      assertEquals(8, vars()[7]);
      // Buy two 朱石 at 100.
      press(FIRE, FIRE);
      assertEquals(19, world.state);
      press(FIRE, RIGHT, FIRE);
      assertEquals(300, world.inventory[0]);
      assertEquals(2, world.inventory[1]);
      assertEquals(0, world.quantityMode);
      // Back to buy/sell, and sell one at half price.
      press(RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE, FIRE);
      assertEquals(20, world.state);
      press(FIRE, FIRE);
      assertEquals(350, world.inventory[0]);
      assertEquals(1, world.inventory[1]);
      press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
      assertEquals(0, vars()[7]);
   }

   @Test
   public void test5ShopRefusals() throws Exception {
      world.inventory[0] = 250;
      world.inventory[1] = 2;
      world.inventory[2] = 0;
      // The game menu's shop item opens the buy/sell choice too.
      press(LEFT_SOFT, RIGHT, FIRE);
      assertEquals(8, vars()[7]);
      // The SMS shop is not paid: a banner, nothing granted.
      press(FIRE, DOWN, FIRE);
      assertEquals(18, world.state);
      assertEquals(10, get(world, "messageId"));
      assertEquals(250, world.inventory[0]);
      // Only when billing answers paid is the money pack granted.
      billing.SmsBilling.setPaid(true);
      press(FIRE);
      billing.SmsBilling.setPaid(false);
      assertEquals(40250, world.inventory[0]);
      world.inventory[0] = 250;
      // Three 朱石 cost 300: refused, the amount stays open.
      press(UP, FIRE, FIRE, RIGHT, RIGHT, FIRE);
      assertEquals(2, get(world, "messageId"));
      assertEquals(250, world.inventory[0]);
      assertEquals(1, world.quantityMode);
      // Selling: none of 玄石 owned, and no more 朱石 than the two owned.
      press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE, FIRE, DOWN, FIRE);
      assertEquals(8, get(world, "messageId"));
      assertEquals(0, world.quantityMode);
      press(UP, FIRE, RIGHT, RIGHT, RIGHT);
      assertEquals(2, world.quantity);
      press(FIRE);
      assertEquals(350, world.inventory[0]);
      assertEquals(0, world.inventory[1]);
      press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
      assertEquals(4, world.state);
   }

   @Test
   public void test6GameMenu() throws Exception {
      // Continue goes back to play.
      press(LEFT_SOFT, FIRE);
      assertEquals(4, world.state);
      // Settings and help go back to the game menu.
      press(LEFT_SOFT, RIGHT, RIGHT, FIRE);
      assertEquals(7, world.state);
      press(RIGHT_SOFT, RIGHT, FIRE);
      assertEquals(8, world.state);
      press(RIGHT_SOFT);
      assertEquals(15, world.state);
      // Return to the title: 否 stays in the game, 是 goes to the title.
      press(RIGHT, FIRE, RIGHT_SOFT);
      assertEquals(15, world.state);
      press(FIRE, LEFT_SOFT);
      assertEquals(14, world.state);
   }
}
