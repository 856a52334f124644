package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Talking to 李靖 moves the story from its first step through the boss to the end. */
public class StoryTest extends GameHarness
{
   @BeforeClass
   public static void startUp() throws Exception {
      start();
      toTitle();
      newGame();
   }

   /** Places the player next to 李靖, the first NPC of town room 0, and presses 5. */
   private static void talk() throws Exception {
      world.player.x = 200;
      Thread.sleep(100);
      assertEquals(0, vars()[54]);
      press('5');
   }

   @Test
   public void storyFromFirstTalkThroughTheBossToTheEnding() throws Exception {
      // Out of reach 5 does not talk.
      press('5');
      assertEquals(-1, vars()[54]);
      assertEquals(0, vars()[7]);
      talk();
      assertEquals(3, vars()[7]);
      assertEquals(0, vars()[22]);
      // 李靖's three lines take two boxes, then 哪吒 answers.
      press('5');
      assertEquals(2, vars()[24]);
      assertEquals(0, vars()[23]);
      press('5');
      assertEquals(1, vars()[23]);
      assertEquals(0, world.progress[3]);
      press('5');
      assertEquals(0, vars()[7]);
      assertEquals(1, world.progress[3]);
      assertEquals(1, vars()[70]);
      // The quest pointer panel stays through other keys until 0.
      press('5', LEFT_SOFT, RIGHT_SOFT);
      assertEquals(28, get(world, "messageId"));
      assertEquals(4, world.state);
      press('0');
      assertEquals(-1, get(world, "messageId"));
      // At step 1 李靖 only repeats his order.
      talk();
      assertEquals(1, vars()[22]);
      press('5');
      assertEquals(0, vars()[7]);
      assertEquals(1, world.progress[3]);
      // Through the town to the field's far room, where the boss talks first.
      PlayTest.walk(600, RIGHT);
      PlayTest.walk(440, RIGHT);
      PlayTest.waitArea(1);
      PlayTest.walk(600, RIGHT);
      assertEquals(1, vars()[3]);
      assertEquals(3, vars()[7]);
      press('5', '5', '0');
      assertTrue(world.bossFight);
      // Its last life bar nearly gone, one blow beats it.
      world.bosses[0].hp = 1;
      world.bosses[0].barsLost = world.bosses[0].barCount - 1;
      world.player.x = world.bosses[0].x - 30;
      world.player.y = world.bosses[0].y;
      world.player.facing = 0;
      for (int i = 0; i < 5 && world.state == 4; ++i) {
         press('5');
      }
      assertEquals(2, world.progress[3]);
      waitState(3);
      press('5', '5');
      assertEquals(4, world.state);
      // Back home; the notices blink until the status screen is opened.
      PlayTest.walk(20, LEFT);
      PlayTest.walk(20, LEFT);
      PlayTest.waitArea(0);
      PlayTest.walk(20, LEFT);
      assertTrue(world.questNotice && world.itemNotice && world.skillNotice);
      press(RIGHT_SOFT);
      assertEquals(12, world.state);
      assertFalse(world.questNotice || world.itemNotice || world.skillNotice);
      press(RIGHT_SOFT);
      // At step 2 the talk ends the game: a cutscene, caption 27, then the title.
      talk();
      assertEquals(2, vars()[22]);
      press('5', '5');
      waitState(21);
      waitState(3);
      assertEquals(27, vars()[31]);
      Thread.sleep(100);
      assertEquals(31, world.progress[3]);
      press('5');
      assertEquals(14, world.state);
   }
}
