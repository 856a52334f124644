package unnamed;

import java.util.Vector;

/**
 * The screen side of the game: GameWorld loads art and draws every screen through these calls,
 * all of them made from inside render() or update() on the canvas thread.
 */
public interface ScreenListener
{
   void setGameState(int[] gameState);

   void loadSprite(int set, int variant);

   void loadVariantSprite(int set, int variant);

   void loadSpriteSheet(int set);

   void unloadSprite(int set);

   void unloadFrameData(int table);

   void collectGarbage();

   void stop();

   void openMoreGames();

   void releaseExitImages();

   void drawLogo();

   void drawSoundAsk();

   void drawSplash();

   void drawTitleMenu(int selected, int first, int last);

   void drawClearSave();

   void drawLoading(int tip);

   void drawStory();

   void drawGame(Vector top, Vector pickups, Vector actors, Vector numbers);

   void drawMap();

   void drawWorldMap();

   void drawMessage(int id);

   void drawCutscene(ScreenCommand command);

   void drawStatus(int tab, int row);

   void drawUpgrade(int popup, int category, int row);

   void drawShopSelect();

   void drawBuyList(int selected);

   void drawSellList(int selected);

   void drawGameMenu(int selected);

   void drawReturnToMenu();

   void drawSettings();

   void drawHelp(int page);

   void drawAbout();

   void drawNetExit();

   void drawReturning();

   void drawExitConfirm();
}
