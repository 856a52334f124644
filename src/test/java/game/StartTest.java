package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameWorld;

/** The logo with the sound question, the splash and the title menu. */
public class StartTest extends GameHarness
{
   @BeforeClass
   public static void startUp() throws Exception {
      start();
   }

   @Test
   public void logoSplashAndTitleMenuScroll() throws Exception {
      assertEquals(0, world.state);
      // Keys before the question shows are ignored.
      press(LEFT_SOFT);
      assertTrue(!GameWorld.logoPlaying);
      toTitle();
      assertTrue(GameWorld.soundOn);
      assertEquals(14, vars()[72]);
      assertEquals(0, get(world, "menuIndex"));
      // Left from the first item wraps to exit, the seventh, and the window scrolls to 1..6.
      press(LEFT);
      assertEquals(6, get(world, "menuIndex"));
      assertEquals(1, get(world, "menuFirst"));
      press(RIGHT);
      assertEquals(0, get(world, "menuIndex"));
      assertEquals(0, get(world, "menuFirst"));
      press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
      assertEquals(0, get(world, "menuFirst"));
      press(RIGHT);
      assertEquals(6, get(world, "menuIndex"));
      assertEquals(1, get(world, "menuFirst"));
   }
}
