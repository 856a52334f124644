package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.FloatingText;
import unnamed.GameData;

/** The fight in the field, the boss and death, and the rules they rest on. */
public class FightTest extends GameHarness
{
   @BeforeClass
   public static void startUp() throws Exception {
      start();
      toTitle();
   }

   private static void inPlay() throws Exception {
      if (world.state == 14) {
         newGame();
      }
      // A level-up panel or a help panel left open holds the game.
      if (vars()[75] > 0) {
         press('5');
      }
      if ((Integer)get(world, "messageId") > 26) {
         press('0');
      }
   }

   // Rooms in walking order: town 0, 1, field 0, 1.
   private static int at() throws Exception {
      return vars()[2] * 2 + vars()[3];
   }

   /** Steps into the door at the room's right or left edge and waits for play in the next room. */
   private static void through(final boolean right) throws Exception {
      final int from = at();
      world.player.x = right ? GameData.mapInfo[vars()[3]][0] - 10 : 10;
      for (int i = 0; i < 150 && (world.state != 4 || at() == from); ++i) {
         Thread.sleep(60);
      }
      assertTrue(at() != from);
   }

   /** Enters field room 0 from room 1 (at x 610, enemies to the left) or room 1 from room 0 (at x 30). */
   private static void field(final int room) throws Exception {
      inPlay();
      while (at() < 3 - room) {
         through(true);
      }
      if (at() > 3 - room) {
         through(false);
      }
      through(room == 1);
   }

   /** Presses a key without waiting, so the result can be read before the enemies act. */
   private static void key(final int code) {
      canvas.keyPressed(code);
      canvas.keyReleased(code);
   }

   private static Vector vector(final String name) throws Exception {
      return (Vector)get(world, name);
   }

   private static Actor nearest() throws Exception {
      Actor near = null;
      for (int i = 0; i < vector("enemies").size(); ++i) {
         final Actor e = (Actor)vector("enemies").elementAt(i);
         if (near == null || Math.abs(e.x - world.player.x) < Math.abs(near.x - world.player.x)) {
            near = e;
         }
      }
      return near;
   }

   /** A blow's damage is the attack within 90..110 %, divided (weak halves it) and doubled in style 2. */
   private static void assertDamage(final FloatingText number, final int attack, final int divisor) {
      final int d = (number.style == 2) ? number.value / 2 : number.value;
      assertTrue(number.value + " of " + attack, d >= attack * 90 / 100 / divisor && d <= attack * 110 / 100 / divisor);
   }

   private static FloatingText last(final Vector numbers) {
      return (FloatingText)numbers.lastElement();
   }

   @Test
   public void enemiesStrikeFallAndTheSpecialAttackHitsThemAll() throws Exception {
      field(0);
      final Vector enemies = vector("enemies");
      final Vector numbers = vector("numbers");
      assertEquals(4, enemies.size());
      assertEquals(6, ((Actor)enemies.elementAt(0)).role);
      // The enemies walk at the player until one strikes: its damage floats in style 1.
      final int hp = world.player.hp;
      for (int i = 0; i < 100 && world.player.hp == hp; ++i) {
         Thread.sleep(60);
      }
      assertTrue(world.player.hp < hp);
      assertEquals(1, last(numbers).style);
      assertEquals(1, vars()[19]);
      // No menu while a fight is on.
      press(LEFT_SOFT);
      assertEquals(4, world.state);
      // The striker falls to the player's blows; one experience point short of a level.
      final Actor foe = nearest();
      for (int i = 0; i < enemies.size(); ++i) {
         ((Actor)enemies.elementAt(i)).hp = 1000;
      }
      foe.hp = 1;
      world.player.facing = 1;
      final int level = world.playerStats[0];
      final int[] stats = world.playerStats.clone();
      final int money = world.inventory[0];
      final int material = world.inventory[foe.kind + 1];
      final int mana = vars()[47];
      vars()[58] = vars()[59] - 1;
      for (int i = 0; i < 20 && enemies.contains(foe); ++i) {
         press('5');
      }
      assertFalse(enemies.contains(foe));
      assertTrue(vars()[47] >= mana + 5);
      assertEquals(money + new int[] { 10, 15 }[foe.kind], world.inventory[0]);
      final Vector pickups = vector("pickups");
      int drops = 0;
      for (int i = 0; i < pickups.size(); ++i) {
         drops += (((FloatingText)pickups.elementAt(i)).style == foe.kind + 1) ? 1 : 0;
      }
      assertEquals(world.inventory[foe.kind + 1] - material, drops);
      // Experience fills to a level-up: stats rise and the panel holds the game until 5.
      assertEquals(new int[] { 8, 14 }[foe.kind] - 1, vars()[58]);
      assertEquals((level + 1) * 30, vars()[59]);
      assertEquals(level, world.previousStats[0][0]);
      assertEquals(stats[1] + 20, world.playerStats[1]);
      assertEquals(stats[2] + 3, world.playerStats[2]);
      assertEquals(world.player.maxHp, world.player.hp);
      assertEquals(5, world.messageIds[2]);
      assertEquals(4, world.messageIds[1]);
      assertEquals(new int[] { 8, 14 }[foe.kind], world.messageValues[1]);
      assertEquals(1, vars()[75]);
      final int x = nearest().x;
      Thread.sleep(300);
      assertEquals(x, nearest().x);
      press('5');
      assertEquals(0, vars()[75]);
      // The chest at x 400 goes alone: the fallen stay gone and its money floats over it.
      world.player.x = 400;
      world.player.y = 200;
      Thread.sleep(100);
      key('5');
      assertEquals(3, enemies.size());
      assertEquals(0, world.npcs.length);
      assertEquals(1000, last(pickups).value);
      assertEquals(400, last(pickups).x);
      // Full mana: key 1 strikes every enemy on screen with three times the attack.
      vars()[47] = world.maxMana;
      final Actor near = nearest();
      key('1');
      assertEquals(0, vars()[47]);
      assertEquals(2, vars()[71]);
      assertEquals(6, vars()[41]);
      assertEquals(1, vars()[42]);
      assertTrue(near.hp < 1000);
      assertDamage(last(numbers), world.player.attack * 3, 1);
   }

   @Test
   public void skillsTakeManaReachTheirRangeAndAreRefused() throws Exception {
      field(0);
      final Vector enemies = vector("enemies");
      final Actor[] e = new Actor[4];
      enemies.copyInto(e);
      // Spawned at x 200..530: e[3] is 80 px from the player, e[2] 190, e[1] 300; e[0] is off the screen.
      vars()[47] = world.maxMana - 1;
      key('1');
      assertEquals(world.maxMana - 1, vars()[47]);
      assertEquals(9, get(world, "messageId"));
      // The sash binds and strikes those within 120 px.
      key('9');
      assertEquals(world.maxMana - 21, vars()[47]);
      assertEquals(4, vars()[71]);
      assertEquals(2, vars()[42]);
      assertTrue(e[3].hasStatus(8) && e[3].hp < e[3].maxHp);
      assertTrue(!e[2].hasStatus(8) && e[2].hp == e[2].maxHp);
      final int x = e[3].x;
      // Sealed, no skill.
      world.player.statusTimers[6] = 100;
      key('7');
      assertEquals(world.maxMana - 21, vars()[47]);
      assertEquals(11, get(world, "messageId"));
      world.player.statusTimers[6] = 0;
      // The ring strikes only ahead, within 200 px.
      hold(RIGHT, 60);
      key('7');
      assertEquals(3, vars()[71]);
      assertEquals(0, vars()[42]);
      assertEquals(e[2].maxHp, e[2].hp);
      hold(LEFT, 60);
      key('7');
      assertEquals(world.maxMana - 61, vars()[47]);
      assertTrue(e[2].hp < e[2].maxHp);
      assertEquals(e[1].maxHp, e[1].hp);
      vars()[47] = 19;
      key('9');
      assertEquals(19, vars()[47]);
      assertEquals(x, e[3].x);
      // The special attack spares the enemy off the screen.
      vars()[47] = world.maxMana;
      key('1');
      assertEquals(0, vars()[47]);
      assertEquals(e[0].maxHp, e[0].hp);
   }

   @Test
   public void statusesChangeMovesAndBlowsUntilTheyEnd() throws Exception {
      field(0);
      final Vector enemies = vector("enemies");
      // The enemies are held still, so that only the statuses act.
      for (int i = 0; i < enemies.size(); ++i) {
         ((Actor)enemies.elementAt(i)).statusTimers[8] = 10000;
      }
      final Actor foe = nearest();
      foe.hp = 1000;
      final Actor p = world.player;
      final int[] t = p.statusTimers;
      // Poison takes life but leaves 2.
      p.hp = 6;
      t[3] = 1000;
      // Slowed, the player walks 2 px a frame; else 4.
      t[4] = 1000;
      int x = p.x;
      int f = vars()[1];
      hold(LEFT, 300);
      assertTrue(p.x < x && x - p.x <= 2 * (vars()[1] - f));
      t[4] = 3;
      Thread.sleep(300);
      assertFalse(p.hasStatus(4));
      x = p.x;
      f = vars()[1];
      hold(LEFT, 300);
      assertTrue(x - p.x > 2 * (vars()[1] - f));
      // Confused, right walks left.
      t[7] = 1000;
      x = p.x;
      hold(RIGHT, 200);
      assertTrue(p.x < x);
      t[7] = 0;
      // Bound, no move and no blow, until it ends.
      t[8] = 10;
      x = p.x;
      hold(LEFT, 200);
      press('5');
      assertEquals(x, p.x);
      assertTrue(p.action != 2);
      Thread.sleep(500);
      assertFalse(p.hasStatus(8));
      // Weak blows do half damage.
      final Vector numbers = vector("numbers");
      t[5] = 1000;
      press('5');
      assertDamage(last(numbers), p.attack, 2);
      t[5] = 0;
      // The blow takes six frames before the next.
      Thread.sleep(300);
      press('5');
      assertDamage(last(numbers), p.attack, 1);
      assertEquals(2, p.hp);
      t[3] = 0;
      p.hp = p.maxHp;
   }

   @Test
   public void bossTalksLosesItsBarsAndMovesTheStoryOn() throws Exception {
      inPlay();
      world.progress[3] = 1;
      field(1);
      final Actor boss = world.bosses[0];
      assertEquals(2, boss.rank);
      assertEquals(3, boss.barCount);
      assertEquals("敖丙", GameData.bossNames[boss.nameIndex]);
      // Its talk first; the fight starts when it ends, behind the help panel.
      assertEquals(3, vars()[7]);
      assertEquals(4, vars()[22]);
      for (int i = 0; i < 6 && vars()[7] == 3; ++i) {
         press('5');
      }
      assertTrue(world.bossFight);
      press('0');
      // Near it, one blow a bar: a bar lost refills its life.
      world.player.x = boss.x - 40;
      world.player.facing = 0;
      final int material = world.inventory[3];
      for (int bar = 1; bar <= 3; ++bar) {
         boss.hp = 1;
         for (int i = 0; i < 20 && boss.barsLost < bar && world.state == 4; ++i) {
            press('5');
         }
         if (bar < 3) {
            assertEquals(bar, boss.barsLost);
            assertEquals(boss.maxHp, boss.hp);
         }
      }
      // Its defeat: its material for sure, story step 2, a cutscene and caption 3.
      assertEquals(21, world.state);
      assertFalse(world.bossFight);
      assertEquals(2, world.progress[3]);
      assertEquals(material + 1, world.inventory[3]);
      waitState(3);
      assertEquals(3, vars()[31]);
      press('5', '5');
      assertEquals(4, world.state);
   }

   /** In the field with one doll and 1 life, waits for an enemy's blow to bring the prompt. */
   private static void fallWithADoll() throws Exception {
      field(0);
      world.inventory[8] = 1;
      world.player.hp = 1;
      for (int i = 0; i < 100 && vars()[7] != 7; ++i) {
         Thread.sleep(60);
      }
   }

   @Test
   public void deathWithADollRevivesAndWithoutEndsTheGame() throws Exception {
      fallWithADoll();
      assertEquals(7, vars()[7]);
      assertEquals(0, world.player.hp);
      assertEquals(0, world.dollChoice);
      key('5');
      assertEquals(0, vars()[7]);
      assertEquals(world.player.maxHp, world.player.hp);
      assertEquals(world.maxMana, vars()[47]);
      assertEquals(0, world.inventory[8]);
      world.player.hp = 1;
      waitState(3);
      assertEquals(23, vars()[31]);
      press('5');
      assertEquals(14, world.state);
   }

   @Test
   public void refusingTheDollEndsTheGame() throws Exception {
      fallWithADoll();
      press(RIGHT);
      assertEquals(1, world.dollChoice);
      press('5');
      assertEquals(3, world.state);
      assertEquals(23, vars()[31]);
      assertEquals(1, world.inventory[8]);
      press('5');
      assertEquals(14, world.state);
   }
}
