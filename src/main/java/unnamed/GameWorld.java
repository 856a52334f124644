/*
 * Runs the game as a state machine: update() advances the current state once a frame, render()
 * draws it through the ScreenListener, and onKeyPressed and onKeyReleased send each key to that
 * state's handler. Most progress lives in the 77-int gameState array that the canvas also reads,
 * with frame counter [1], area [2], room [3], overlay mode [7], mana [47] and experience [58] and
 * [59]. beginLoad queues sprite sets and loadNext loads one a frame before building the area and
 * entering a room. In play, updatePlay ticks the timers, the player, the enemies, NPC reach and
 * doors, and saveGame and loadGame write and read the same 27 ints in one order to the record
 * store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import billing.SmsBilling;

/**
 * The game's logic. update() runs once a frame and render() inside the canvas's paint; the
 * shared int array gameState is handed to the canvas, which reads the indexes below.
 */
public final class GameWorld
{
   // Screen width, height and centre; the canvas copies them once.
   public int screenWidth;
   public int screenHeight;
   public int centerX;
   public int centerY;
   /**
    * Volume changes reach this through its VolumeControl, and stopSound stops it; both ignore any
    * exception, including one from a null player.
    */
   public Player musicPlayer;
   /**
    * Set true in the logo state once a soft key answers the sound question, which can happen only
    * after soundAskShown is set.
    */
   public static boolean logoPlaying;
   public static boolean soundOn;
   public static boolean soundAskShown;
   public static boolean moreGamesEnabled;
   /**
    * One of the state constants below; changing it only through setState also resets the frame
    * counter gameState[1].
    */
   public int state;
   /**
    * Upper bound of helpPage when paging the help screen left and right.
    */
   public int lastHelpPage;
   /**
    * Ranges 0..5 and is multiplied by 20 for VolumeControl's 0..100 scale.
    */
   public int volumeLevel;
   // [3] story step, [5] unlocked teleport points, [6] treasures taken, [7] panels seen.
   public short[] progress;
   public Actor player;
   public Actor playerAnimation;
   /**
    * Plays its attack action while an upgrade animates (popup 2) and after a successful upgrade
    * (upgradeResult 2).
    */
   public Actor upgradeEffect;
   // Level, base life and base attack; previousStats keeps them from before a level-up.
   public int[] playerStats;
   /**
    * Three rows of one int each, filled with the level, base life and base attack just before each
    * level-up.
    */
   public int[][] previousStats;
   /**
    * Cap for the mana in gameState[47]; the full-mana skill needs exactly this much.
    */
   public int maxMana;
   /**
    * Set by story steps, material drops and level-ups; openStatus clears all three.
    */
   public boolean questNotice;
   public boolean itemNotice;
   public boolean skillNotice;
   /**
    * Enemies with rank 2 stand still while this is false, so the boss waits through its dialogue.
    */
   public boolean bossFight;
   public Actor[] npcs;
   /**
    * One slot; enterRoom puts the room's boss here so startBossFight can read its position.
    */
   public Actor[] bosses;
   public int messageCount;
   public int[] messageIds;
   public int[] messageValues;
   public int messageStage;
   // Money, the seven materials, dolls.
   public int[] inventory;
   /**
    * 0 the upgrade can be paid, 1 some material is short, 2 the upgrade has just finished.
    */
   public int upgradeResult;
   /**
    * 0 spends a doll to revive; 1 ends the game.
    */
   public int dollChoice;
   /**
    * 0 pays to enter the realm; 1 declines.
    */
   public int trainingChoice;
   /**
    * 0 the material shop, 1 the SMS money pack.
    */
   public int shopSelection;
   /**
    * 0 picks the material, 1 picks the amount.
    */
   public int quantityMode;
   public int quantity;
   /**
    * While true, the more-games screen ignores fire; update clears it after 20 frames.
    */
   public boolean returning;

   // States; 0, 1, 6 and 25 are fixed by the canvas.
   private static final int LOGO = 0;
   private static final int SPLASH = 1;
   private static final int LOADING = 2;
   private static final int STORY = 3;
   private static final int PLAY = 4;
   private static final int CLEAR_SAVE = 5;
   private static final int MORE_GAMES = 6;
   private static final int SETTINGS = 7;
   private static final int HELP = 8;
   private static final int ABOUT = 9;
   private static final int NET_EXIT = 10;
   private static final int EXIT = 11;
   private static final int STATUS = 12;
   private static final int UPGRADE = 13;
   private static final int TITLE = 14;
   private static final int GAME_MENU = 15;
   private static final int RETURN_TO_MENU = 16;
   private static final int WORLD_MAP = 17;
   private static final int SHOP_SELECT = 18;
   private static final int BUY = 19;
   private static final int SELL = 20;
   private static final int CUTSCENE = 21;
   private static final int PAUSE = 25;
   // Top and bottom of the band the actors walk in.
   private static final int TOP = 160;
   private static final int BOTTOM = 228;
   private static final String SAVE_NAME = "save";

   private ScreenListener screen;
   /**
    * Handed to the canvas at the start of every update; its indexes carry most of the game's
    * progress and display flags.
    */
   private int[] gameState;
   private Random random;
   private int resumeState;
   /**
    * The state that settings, help and about return to on the right soft key.
    */
   private int menuState;
   private int menuIndex;
   /**
    * First of the six title items shown; the title has seven items, so this window scrolls.
    */
   private int menuFirst;
   private int helpPage;
   private int tab;
   private int row;
   /**
    * 0 the upgrade list, 1 the confirm popup, 2 the 16-frame upgrade animation.
    */
   private int popup;
   /**
    * 0 weapon, 1 ring, 2 sash; their levels live in gameState[18], [44] and [46].
    */
   private int category;
   private int upgradeRow;
   private int listIndex;
   /**
    * Id of the banner or panel shown over every state, or -1 for none.
    */
   private int messageId;
   /**
    * 0 outside the tutorial; 2..7 walk through the controls panel, the game menu, the status
    * screen and one weapon upgrade.
    */
   private int tutorialStep;
   /**
    * Bit n is set while direction key n (up, down, left, right) is held.
    */
   private int keys;
   /**
    * Message id 100..102 shown as the loading screen's hint.
    */
   private int tip;
   private int bannerTimer;
   private int emoteTimer;
   private int secondTick;
   private int afterCaption;
   private int cutIndex;
   private int cutCaption;
   private ScreenCommand[] cutscene;
   private int[] messageTimers;
   /**
    * Holds only the player and is passed to drawGame as its own list.
    */
   private Vector top;
   private Vector pickups;
   private Vector actors;
   private Vector numbers;
   private Vector enemies;
   private boolean newGame;
   /**
    * True once sets 0 and 1, the player and the upgrade effect, have been loaded; they are never
    * unloaded.
    */
   private boolean commonLoaded;
   /**
    * Area whose sprite sets are loaded, or -1 before the first load.
    */
   private int loadedArea;
   /**
    * Flat triples of set, variant and loader, read by loadNext one triple a frame.
    */
   private short[] loadList;
   private int[] target;
   /**
    * Area, room, x and y to load when the realm countdown runs out.
    */
   private int[] realmReturn;

   public GameWorld(final ScreenListener screen) {
      this.screen = screen;
      this.screenWidth = 320;
      this.screenHeight = 240;
      this.centerX = 160;
      this.centerY = 120;
      this.lastHelpPage = 2;
      this.volumeLevel = 3;
      this.maxMana = 100;
      this.messageCount = 3;
      this.messageIds = new int[] { -1, -1, -1 };
      this.messageValues = new int[3];
      this.messageTimers = new int[3];
      this.messageId = -1;
      this.loadedArea = -1;
      this.random = new Random();
      // Every index the game and the canvas use must be below 77.
      this.gameState = new int[77];
      this.progress = new short[8];
      this.playerStats = new int[3];
      this.previousStats = new int[3][1];
      this.inventory = new int[9];
      this.npcs = new Actor[0];
      this.bosses = new Actor[1];
      this.top = new Vector();
      this.pickups = new Vector();
      this.actors = new Vector();
      this.numbers = new Vector();
      this.enemies = new Vector();
      this.player = new Actor(0, 0, 0);
      this.playerAnimation = new Actor(0, 160, 140);
      this.upgradeEffect = new Actor(1, 160, 160);
   }

   public final void setState(final int state, final int remember) {
      // remember 1 keeps the state to come back to, as the pause does.
      if (remember == 1) {
         this.resumeState = this.state;
      }
      this.state = state;
      // Each state starts its frame count from 0, which splash, story and upgrade timing rely on.
      this.gameState[1] = 0;
      // Entering the splash loads the title and menu sprites, so they are ready before the title
      // opens.
      if (state == SPLASH) {
         this.screen.loadSpriteSheet(57);
         final int[] ui = { 22, 55, 56, 16, 29, 37, 60, 61, 62 };
         for (int i = 0; i < ui.length; ++i) {
            this.screen.loadSprite(ui[i], 0);
         }
      }
   }

   public final void stopSound() {
      try {
         if (this.musicPlayer != null) {
            this.musicPlayer.stop();
         }
      }
      catch (Exception ex) {}
   }

   public final boolean isTutorialStep(final int step) {
      return this.tutorialStep == step;
   }

   /**
    * Order matters: the counter goes up before the state runs, so a state that waits "more than N
    * frames" counts from its first update.
    */
   public final void update() {
      // The canvas puts a placeholder array in place after building this world, so the shared
      // one is handed over from the loop.
      this.screen.setGameState(this.gameState);
      ++this.gameState[1];
      // Banners go after a while; panels stay until 0 closes them.
      if (this.messageId >= 0 && !this.isPanel(this.messageId) && ++this.messageStage > 40) {
         this.messageId = -1;
      }
      switch (this.state) {
         case LOGO: {
            // The logo's own frame counter, which setState does not reset.
            ++this.gameState[0];
            break;
         }
         case SPLASH: {
            // Fire is accepted on the splash only after 10 frames, when gameState[73] becomes 1.
            if (this.gameState[1] > 10) {
               this.gameState[73] = 1;
            }
            break;
         }
         case LOADING: {
            this.loadNext();
            break;
         }
         case STORY: {
            // The player pose shows for a moment before the caption is typed out.
            if (this.gameState[30] == 0 && this.gameState[1] > 24) {
               this.gameState[30] = 1;
               this.gameState[1] = 0;
            }
            break;
         }
         case PLAY: {
            this.updatePlay();
            break;
         }
         case MORE_GAMES: {
            // Keeps the return key from acting at once after the more-games screen opens.
            if (this.returning && this.gameState[1] > 20) {
               this.returning = false;
            }
            break;
         }
         case UPGRADE: {
            // The animation runs 16 frames from the reset in upgradeKey before the level goes up.
            if (this.popup == 2) {
               this.upgradeEffect.animate();
               if (this.gameState[1] >= 16) {
                  this.finishUpgrade();
               }
            }
            else if (this.upgradeResult == 2) {
               this.upgradeEffect.animate();
            }
            break;
         }
         case CUTSCENE: {
            // Each command plays until its frame count runs out; after the last one the caption
            // starts, and its state change keeps render from indexing past the array's end.
            final ScreenCommand command = this.cutscene[this.cutIndex];
            command.animate();
            if (--command.frames <= 0 && ++this.cutIndex >= this.cutscene.length) {
               this.showCaption(this.cutCaption, this.afterCaption);
            }
            break;
         }
      }
   }

   /**
    * Every state draws its screen first, then drawMessage puts the banner or panel over it.
    */
   public final void render() {
      switch (this.state) {
         case LOGO: {
            this.screen.drawLogo();
            break;
         }
         case SPLASH: {
            this.screen.drawSplash();
            break;
         }
         case LOADING: {
            this.screen.drawLoading(this.tip);
            break;
         }
         case STORY: {
            this.screen.drawStory();
            break;
         }
         case PLAY: {
            this.screen.drawGame(this.top, this.pickups, this.actors, this.numbers);
            break;
         }
         case CLEAR_SAVE: {
            this.screen.drawClearSave();
            break;
         }
         case MORE_GAMES: {
            this.screen.drawReturning();
            break;
         }
         case SETTINGS: {
            this.screen.drawSettings();
            break;
         }
         case HELP: {
            this.screen.drawHelp(this.helpPage);
            break;
         }
         case ABOUT: {
            this.screen.drawAbout();
            break;
         }
         case NET_EXIT: {
            this.screen.drawNetExit();
            break;
         }
         case EXIT: {
            this.screen.drawExitConfirm();
            break;
         }
         case STATUS: {
            this.screen.drawStatus(this.tab, this.row);
            break;
         }
         case UPGRADE: {
            this.screen.drawUpgrade(this.popup, this.category, this.upgradeRow);
            break;
         }
         case TITLE: {
            this.screen.drawTitleMenu(this.menuIndex, this.menuFirst, this.menuFirst + 5);
            break;
         }
         case GAME_MENU: {
            this.screen.drawGameMenu(this.menuIndex);
            break;
         }
         case RETURN_TO_MENU: {
            this.screen.drawReturnToMenu();
            break;
         }
         case WORLD_MAP: {
            this.screen.drawWorldMap();
            break;
         }
         case SHOP_SELECT: {
            this.screen.drawShopSelect();
            break;
         }
         case BUY: {
            this.screen.drawBuyList(this.listIndex);
            break;
         }
         case SELL: {
            this.screen.drawSellList(this.listIndex);
            break;
         }
         case CUTSCENE: {
            this.screen.drawCutscene(this.cutscene[this.cutIndex]);
            break;
         }
         case PAUSE: {
            this.screen.drawSoundAsk();
            break;
         }
      }
      this.screen.drawMessage(this.messageId);
   }

   public final void onKeyReleased(final int key) {
      // Only direction keys are held; other keys act on the press alone.
      if (key >= 0 && key < 4) {
         this.keys &= ~(1 << key);
      }
   }

   /**
    * Keys are mapKey indexes: 0..3 up, down, left, right, 4 fire, 5 and 6 the soft keys, 8 key 1,
    * 9 key 3, 10 key 7, 11 key 9, 12 key 0.
    */
   public final void onKeyPressed(final int key) {
      // A negative index is a key with no mapping and is ignored.
      if (key < 0) {
         return;
      }
      if (key < 4) {
         this.keys |= 1 << key;
      }
      // An open panel takes every key; 0 closes it.
      if (this.isPanel(this.messageId)) {
         if (key == 12) {
            this.messageId = -1;
         }
         return;
      }
      // Fire and the left soft key both confirm in menus.
      final boolean ok = key == 4 || key == 5;
      switch (this.state) {
         case LOGO: {
            // The sound question is answered once: left soft turns sound on, right soft off.
            if (GameWorld.soundAskShown && !GameWorld.logoPlaying && (key == 5 || key == 6)) {
               GameWorld.soundOn = key == 5;
               GameWorld.logoPlaying = true;
            }
            break;
         }
         case SPLASH: {
            if (key == 4 && this.gameState[73] != 0) {
               this.openTitle();
            }
            break;
         }
         case STORY: {
            if (key == 4) {
               this.endCaption();
            }
            break;
         }
         case PLAY: {
            this.playKey(key);
            break;
         }
         case CLEAR_SAVE: {
            // A failed delete, such as when there is no store, is ignored and the new game starts
            // anyway.
            if (key == 5) {
               try {
                  RecordStore.deleteRecordStore(SAVE_NAME);
               }
               catch (Exception ex) {}
               this.startGame(true);
            }
            else if (key == 6) {
               this.setState(TITLE, 0);
            }
            break;
         }
         case MORE_GAMES: {
            if (key == 4 && !this.returning) {
               this.setState(TITLE, 0);
            }
            break;
         }
         case SETTINGS: {
            if (key == 2 || key == 3) {
               // Left lowers and right raises the volume one step; the level is kept even when
               // setting the control throws.
               this.volumeLevel = this.clamp(this.volumeLevel + ((key == 2) ? -1 : 1), 0, 5);
               try {
                  ((VolumeControl)this.musicPlayer.getControl("VolumeControl")).setLevel(this.volumeLevel * 20);
               }
               catch (Exception ex) {}
            }
            else if (key == 6) {
               this.setState(this.menuState, 0);
            }
            break;
         }
         case HELP: {
            if (key == 2 || key == 3) {
               this.helpPage = this.clamp(this.helpPage + ((key == 2) ? -1 : 1), 0, this.lastHelpPage);
            }
            else if (key == 6) {
               this.setState(this.menuState, 0);
            }
            break;
         }
         case ABOUT: {
            if (key == 6) {
               this.setState(this.menuState, 0);
            }
            break;
         }
         case NET_EXIT: {
            // Left soft opens more games with the return delay; right soft goes back to the title;
            // both release the exit images first.
            if (key == 5) {
               this.screen.releaseExitImages();
               this.returning = true;
               this.setState(MORE_GAMES, 0);
               this.screen.openMoreGames();
            }
            else if (key == 6) {
               this.screen.releaseExitImages();
               this.setState(TITLE, 0);
            }
            break;
         }
         case EXIT: {
            // Without more games the left key says no; with it the left key visits them first.
            if (key == 5 && !GameWorld.moreGamesEnabled) {
               this.screen.releaseExitImages();
               this.setState(TITLE, 0);
            }
            else if (key == 5 || key == 6) {
               this.screen.releaseExitImages();
               this.screen.stop();
               if (key == 5) {
                  this.screen.openMoreGames();
               }
            }
            break;
         }
         case STATUS: {
            this.statusKey(key);
            break;
         }
         case UPGRADE: {
            this.upgradeKey(key);
            break;
         }
         case TITLE: {
            this.titleKey(key, ok);
            break;
         }
         case GAME_MENU: {
            if (key == 2 || key == 3) {
               // Five items wrap; left adds 4, which is one back modulo 5, so from item 0 it goes
               // to item 4.
               this.menuIndex = (this.menuIndex + ((key == 2) ? 4 : 1)) % 5;
            }
            else if (key == 6 || (ok && this.menuIndex == 0)) {
               this.setState(PLAY, 0);
            }
            else if (ok && this.menuIndex == 1) {
               this.openShop();
            }
            else if (ok && this.menuIndex < 4) {
               this.menuState = GAME_MENU;
               this.helpPage = 0;
               this.setState((this.menuIndex == 2) ? SETTINGS : HELP, 0);
            }
            else if (ok) {
               this.setState(RETURN_TO_MENU, 0);
            }
            break;
         }
         case RETURN_TO_MENU: {
            if (key == 5) {
               this.bossFight = false;
               this.openTitle();
            }
            else if (key == 6) {
               this.setState(GAME_MENU, 0);
            }
            break;
         }
         case WORLD_MAP: {
            this.worldMapKey(key, ok);
            break;
         }
         case SHOP_SELECT: {
            // Up and down flip between the two shop rows.
            if (key == 0 || key == 1) {
               this.shopSelection = 1 - this.shopSelection;
            }
            else if (ok && this.shopSelection == 0) {
               this.listIndex = 0;
               this.quantityMode = 0;
               // gameState[74] picks buying (0) or selling (1); overlay 8 toggles it.
               this.setState((this.gameState[74] == 0) ? BUY : SELL, 0);
            }
            else if (ok) {
               // The SMS shop sells the money pack; nothing is granted unless billing says paid.
               if (SmsBilling.pay("money40000")) {
                  this.inventory[0] += 40000;
                  this.addMessage(3, 40000);
               }
               else {
                  this.showBanner(10);
               }
            }
            else if (key == 6) {
               this.setState(PLAY, 0);
            }
            break;
         }
         case BUY:
         case SELL: {
            this.tradeKey(key, ok);
            break;
         }
         case PAUSE: {
            // The pause asks about sound again and goes back to the state setState remembered.
            if (key == 5 || key == 6) {
               GameWorld.soundOn = key == 5;
               this.setState(this.resumeState, 0);
            }
            break;
         }
      }
   }

   private void titleKey(final int key, final boolean ok) {
      if (key == 2 || key == 3) {
         // Seven items wrap the same way, so left adds 6; items are 0 new game, 1 continue, 2 net
         // exit, 3 settings, 4 help, 5 about, 6 exit.
         this.menuIndex = (this.menuIndex + ((key == 2) ? 6 : 1)) % 7;
         // Six items fit, so the window follows the cursor.
         if (this.menuIndex < this.menuFirst) {
            this.menuFirst = this.menuIndex;
         }
         else if (this.menuIndex > this.menuFirst + 5) {
            this.menuFirst = this.menuIndex - 5;
         }
         return;
      }
      if (!ok) {
         return;
      }
      switch (this.menuIndex) {
         case 0: {
            // A new game over an existing save asks to clear it first.
            if (this.readSave() != null) {
               this.setState(CLEAR_SAVE, 0);
            }
            else {
               this.startGame(true);
            }
            break;
         }
         case 1: {
            if (this.readSave() != null) {
               this.startGame(false);
            }
            else {
               // Continue with no record shows banner 1.
               this.showBanner(1);
            }
            break;
         }
         case 2: {
            this.setState(NET_EXIT, 0);
            break;
         }
         case 6: {
            this.setState(EXIT, 0);
            break;
         }
         default: {
            this.menuState = TITLE;
            this.helpPage = 0;
            // Items 3, 4 and 5 map to settings, help and about, which return here.
            this.setState(new int[] { SETTINGS, HELP, ABOUT }[this.menuIndex - 3], 0);
            break;
         }
      }
   }

   private void openTitle() {
      this.menuIndex = 0;
      this.menuFirst = 0;
      this.setState(TITLE, 0);
   }

   // ---- Starting, loading and saving ----

   private void startGame(final boolean fresh) {
      this.newGame = fresh;
      this.bossFight = false;
      this.enemies.removeAllElements();
      // Zeroes every shared index, so levels, mana, experience and flags from an earlier game do
      // not carry over.
      for (int i = 0; i < this.gameState.length; ++i) {
         this.gameState[i] = 0;
      }
      this.progress = new short[8];
      // A new player is level 1 with 100 base life and 10 base attack.
      this.playerStats = new int[] { 1, 100, 10 };
      // 500 money, two of the first material and one doll.
      this.inventory = new int[] { 500, 2, 0, 0, 0, 0, 0, 0, 1 };
      this.player = new Actor(0, 0, 0);
      this.tutorialStep = 0;
      // Experience to the next level is level times 30.
      this.gameState[59] = 30;
      // A new game starts in area 0, room 0, at 120, 190.
      int[] at = { 0, 0, 120, 190 };
      if (!fresh) {
         at = this.loadGame();
      }
      // The new actor has maxHp 0, so applyStats would add the saved life to the new maximum; for
      // saved life 80 and a new maximum 120 it gives 200, and the next line puts 80 back.
      final int hp = this.player.hp;
      this.applyStats();
      this.player.hp = fresh ? this.player.maxHp : hp;
      this.beginLoad(at[0], at[1], at[2], at[3]);
   }

   /**
    * Starts the loading screen for an area: the sets of the old area are released at once, the
    * new ones are loaded one a frame while gameState[9] counts up to [10].
    */
   private void beginLoad(final int area, final int room, final int x, final int y) {
      this.target = new int[] { area, room, x, y };
      final Vector list = new Vector();
      // The player and effect sets are queued only the first time.
      if (!this.commonLoaded) {
         list.addElement(new short[] { 0, 0, 1 });
         list.addElement(new short[] { 1, 0, 1 });
      }
      // Reloading the same area queues no sets, so the list can be empty and the count is then 1.
      if (this.loadedArea != area) {
         if (this.loadedArea >= 0) {
            final short[] old = GameData.areaSets[this.loadedArea];
            for (int i = 0; i < old.length; i += 3) {
               this.screen.unloadSprite(old[i]);
               // A nonzero loader also built frame tables, which are cleared along with the
               // sprite.
               if (old[i + 2] != 0) {
                  this.screen.unloadFrameData(old[i]);
               }
            }
            this.screen.collectGarbage();
         }
         final short[] sets = GameData.areaSets[area];
         for (int i = 0; i < sets.length; i += 3) {
            list.addElement(new short[] { sets[i], sets[i + 1], sets[i + 2] });
         }
      }
      // The Vector of triples is flattened so loadNext reads by index.
      this.loadList = new short[list.size() * 3];
      for (int i = 0; i < list.size(); ++i) {
         System.arraycopy((short[])list.elementAt(i), 0, this.loadList, i * 3, 3);
      }
      this.gameState[9] = 0;
      // One more step builds the room, so the count is never 0.
      this.gameState[10] = list.size() + 1;
      this.tip = 100 + this.random.nextInt(3);
      this.setState(LOADING, 0);
   }

   private void loadNext() {
      final int step = this.gameState[9];
      // Steps below count-1 each load one set; with five sets the count is 6, steps 0..4 load and
      // step 5 builds the area.
      if (step < this.gameState[10] - 1) {
         final int set = this.loadList[step * 3];
         final int variant = this.loadList[step * 3 + 1];
         final int loader = this.loadList[step * 3 + 2];
         if (loader == 0) {
            this.screen.loadSpriteSheet(set);
         }
         else {
            if (loader == 2) {
               this.screen.loadVariantSprite(set, variant);
            }
            else {
               this.screen.loadSprite(set, variant);
            }
            // Actor sets (loaders 1 and 2) also get their frame tables built from their body size.
            GameData.loadFrames(set);
         }
         ++this.gameState[9];
         return;
      }
      // The bar is shown full while the area is built.
      this.gameState[9] = this.gameState[10];
      this.commonLoaded = true;
      this.loadedArea = this.target[0];
      GameData.loadArea(this.target[0]);
      this.enterArea(this.target[0], this.target[1], this.target[2], this.target[3]);
      // A new game shows caption 31 with its pose first, and its end opens the tutorial.
      if (this.newGame) {
         this.newGame = false;
         this.gameState[30] = 0;
         this.showCaption(31, 1);
      }
      else {
         this.setState(PLAY, 0);
      }
   }

   /**
    * Returns record 1 of the save store, or null when there is no store or record or reading it
    * throws.
    */
   private byte[] readSave() {
      try {
         final RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
         final byte[] record = store.getRecord(1);
         store.closeRecordStore();
         return record;
      }
      catch (Exception ex) {
         return null;
      }
   }

   private void saveGame() {
      try {
         final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         final DataOutputStream out = new DataOutputStream(bytes);
         // Field order is the record format and must match loadGame: area, room, x, y, three
         // stats, experience, next level, life, mana, three equipment levels and four progress
         // words.
         final int[] values = { this.gameState[2], this.gameState[3], this.player.x, this.player.y, this.playerStats[0], this.playerStats[1], this.playerStats[2], this.gameState[58], this.gameState[59], this.player.hp, this.gameState[47], this.gameState[18], this.gameState[44], this.gameState[46], this.progress[3], this.progress[5], this.progress[6], this.progress[7] };
         for (int i = 0; i < values.length; ++i) {
            out.writeInt(values[i]);
         }
         // Nine inventory ints follow, so a record is 27 ints, 108 bytes.
         for (int i = 0; i < this.inventory.length; ++i) {
            out.writeInt(this.inventory[i]);
         }
         final byte[] record = bytes.toByteArray();
         final RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
         // The first save adds record 1; later saves overwrite it.
         if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
         }
         else {
            store.setRecord(1, record, 0, record.length);
         }
         store.closeRecordStore();
         // The save log line shows only when every write succeeded.
         this.addMessage(0, 0);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // Reads the record that saveGame wrote and returns area, room, x and y.
   private int[] loadGame() {
      final int[] at = new int[4];
      try {
         // Any read failure stops the rest, leaving the fields after it as they were and the place
         // read so far in at.
         final DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.readSave()));
         for (int i = 0; i < 4; ++i) {
            at[i] = in.readInt();
         }
         for (int i = 0; i < 3; ++i) {
            this.playerStats[i] = in.readInt();
         }
         this.gameState[58] = in.readInt();
         this.gameState[59] = in.readInt();
         this.player.hp = in.readInt();
         this.gameState[47] = in.readInt();
         this.gameState[18] = in.readInt();
         this.gameState[44] = in.readInt();
         this.gameState[46] = in.readInt();
         this.progress[3] = (short)in.readInt();
         this.progress[5] = (short)in.readInt();
         this.progress[6] = (short)in.readInt();
         this.progress[7] = (short)in.readInt();
         for (int i = 0; i < this.inventory.length; ++i) {
            this.inventory[i] = in.readInt();
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      // gameState[70] is 1 once the story has passed step 0.
      this.gameState[70] = (this.progress[3] > 0) ? 1 : 0;
      return at;
   }

   // ---- Rooms ----

   private void enterArea(final int area, final int room, final int x, final int y) {
      this.gameState[2] = area;
      // The area title slides in.
      this.gameState[69] = 1;
      // Unlocks every teleport point in this area; the banner is skipped when the new bit is the
      // only one set, as for the first point ever.
      for (int i = 0; i < 10; ++i) {
         if (GameData.teleportPoints[i * 7 + 4] == area && (this.progress[5] & 1 << i) == 0) {
            this.progress[5] |= 1 << i;
            if (this.progress[5] != 1 << i) {
               this.addMessage(13, 0);
            }
         }
      }
      this.enterRoom(room, x, y);
      // Area 2 is the realm, which explains its countdown once a game.
      if (area == 2) {
         this.showPanel(29);
      }
   }

   private void enterRoom(final int room, final int x, final int y) {
      final int area = this.gameState[2];
      this.gameState[3] = room;
      this.player.x = x;
      this.player.y = y;
      // The player enters standing, so an attack or hurt in progress does not carry through a
      // door.
      this.player.setAction(0);
      this.bossFight = false;
      this.enemies.removeAllElements();
      this.actors.removeAllElements();
      final Vector found = new Vector();
      for (int i = 0; i < GameData.npcData.length; i += 5) {
         if (GameData.npcData[i + 1] == area && GameData.npcData[i + 2] == room) {
            found.addElement(this.makeNpc(GameData.npcData[i], GameData.npcData[i + 3], GameData.npcData[i + 4]));
         }
      }
      // A chest appears only while its bit in progress[6] is clear; nameIndex keeps its offset
      // into treasureData for talkTo.
      for (int i = 0; i < GameData.treasureData.length; i += 7) {
         if (GameData.treasureData[i] == area && GameData.treasureData[i + 1] == room && (this.progress[6] & 1 << GameData.treasureData[i + 6]) == 0) {
            final Actor chest = this.makeNpc(38, GameData.treasureData[i + 2], GameData.treasureData[i + 3]);
            chest.nameIndex = i;
            found.addElement(chest);
         }
      }
      this.npcs = new Actor[found.size()];
      found.copyInto(this.npcs);
      final short[] info = GameData.mapInfo[room];
      // The first info[2] enemies are type info[1], the next info[4] are type info[3]; i*23%60 is
      // (i*23)%60, so i = 0..3 stand at 200,170, 310,193, 420,216 and 530,179.
      for (int i = 0; i < info[2] + info[4]; ++i) {
         this.spawn((i < info[2]) ? info[1] : info[3], 200 + i * 110, TOP + 10 + i * 23 % 60);
      }
      // The field's boss waits for story step 1; the realm's guardian is always there.
      if (info[5] >= 0 && (info[5] != 2 || this.progress[3] == 1)) {
         // The boss stands 120 px before the room's right edge and also joins enemies and actors
         // through spawn.
         final Actor boss = this.spawn(info[5], info[0] - 120, 195);
         boss.rank = 2;
         this.bosses[0] = boss;
         if (info[5] == 2) {
            // Boss type 2 talks first and its fight starts when the dialogue ends; any other boss
            // fights at once.
            this.gameState[37] = 20;
            this.startDialogue(4);
         }
         else {
            this.startBossFight();
         }
      }
      // NPCs join actors after the enemies.
      for (int i = 0; i < this.npcs.length; ++i) {
         this.actors.addElement(this.npcs[i]);
      }
      this.top.removeAllElements();
      this.top.addElement(this.player);
      this.numbers.removeAllElements();
      this.pickups.removeAllElements();
      this.gameState[35] = 2;
      this.gameState[54] = -1;
      // The camera is set before the first frame, so the room never shows with the old offset.
      this.followCamera();
   }

   private Actor makeNpc(final int kind, final int x, final int y) {
      // The sprite set is npcSets[kind - 31]: kind 31 uses set 2, 33 set 3, 38 (the chest) set 6,
      // 46 set 4 and 47 set 5.
      final Actor npc = new Actor(GameData.npcSets[kind - 31], x, y);
      npc.kind = kind;
      npc.role = 3;
      // State 2 shows the talk bubble when the player is in reach.
      npc.state = 2;
      npc.facing = 1;
      return npc;
   }

   private Actor spawn(final int type, final int x, final int y) {
      final short[] t = GameData.enemyTypes[type];
      final Actor enemy = new Actor(t[0], x, y);
      enemy.kind = type;
      enemy.role = 6;
      enemy.hp = t[1];
      enemy.maxHp = t[1];
      enemy.attack = t[2];
      enemy.barCount = t[7];
      enemy.facing = 1;
      // A fresh enemy waits 20 frames before it can attack.
      enemy.cooldown = 20;
      this.enemies.addElement(enemy);
      this.actors.addElement(enemy);
      return enemy;
   }

   private void followCamera() {
      final int width = GameData.mapInfo[this.gameState[3]][0];
      // gameState[5] is the x offset added to world positions; it keeps the player centred but
      // stops at the room edges, so in a 640 px room x 100 gives 0 and x 600 gives -320.
      this.gameState[5] = this.clamp(this.centerX - this.player.x, this.screenWidth - width, 0);
      this.gameState[6] = 0;
   }

   // ---- Play ----

   private void updatePlay() {
      for (int i = this.numbers.size() - 1; i >= 0; --i) {
         // Damage numbers last 12 frames.
         if (++((FloatingText)this.numbers.elementAt(i)).age > 12) {
            this.numbers.removeElementAt(i);
         }
      }
      // Pickups show one at a time, each for 20 frames from the head of the list.
      if (!this.pickups.isEmpty() && ++((FloatingText)this.pickups.elementAt(0)).age > 20) {
         this.pickups.removeElementAt(0);
      }
      for (int i = 0; i < this.messageCount; ++i) {
         // Log lines clear one by one as their timers reach 0.
         if (this.messageTimers[i] > 0 && --this.messageTimers[i] == 0) {
            this.messageIds[i] = -1;
         }
      }
      // Title: slide 1..8, hold, blink 30..39, then gone.
      if (this.gameState[69] > 0 && ++this.gameState[69] > 39) {
         this.gameState[69] = 0;
      }
      // The skill banner in gameState[71] clears when bannerTimer ends; [41] and [76] count down
      // to 0 on their own.
      if (this.bannerTimer > 0 && --this.bannerTimer == 0) {
         this.gameState[71] = 0;
      }
      if (this.gameState[41] > 0) {
         --this.gameState[41];
      }
      if (this.gameState[76] > 0) {
         --this.gameState[76];
      }
      if (this.emoteTimer > 0 && --this.emoteTimer == 0) {
         this.gameState[45] = 0;
      }
      // An open panel, the level-up panel or any overlay freezes the world, including the realm
      // countdown.
      if (this.isPanel(this.messageId) || this.gameState[75] > 0 || this.gameState[7] != 0) {
         return;
      }
      // The realm countdown runs in seconds, 16 frames each.
      if (this.gameState[66] > 0 && ++this.secondTick >= 16) {
         this.secondTick = 0;
         // The countdown ends by loading the place kept on entry; the return stops this frame.
         if (--this.gameState[66] == 0) {
            this.beginLoad(this.realmReturn[0], this.realmReturn[1], this.realmReturn[2], this.realmReturn[3]);
            return;
         }
      }
      this.updatePlayer();
      // Backwards so a defeat can remove the current enemy; the loop stops when a defeat changes
      // the state or a death opens the doll overlay.
      for (int i = this.enemies.size() - 1; i >= 0 && this.state == PLAY && this.gameState[7] == 0; --i) {
         this.updateEnemy((Actor)this.enemies.elementAt(i));
      }
      // gameState[19] stays 1 while any enemy lives, which blocks the menus in playKey.
      this.gameState[19] = this.enemies.isEmpty() ? 0 : 1;
      this.gameState[54] = -1;
      for (int i = 0; i < this.npcs.length; ++i) {
         // When several NPCs are in reach, the last one in the array is the one talked to.
         if (Math.abs(this.npcs[i].x - this.player.x) < 40 && Math.abs(this.npcs[i].y - this.player.y) < 24) {
            this.gameState[54] = i;
         }
      }
      final short[] door = GameData.doors[this.gameState[3]];
      // A door fires when the player is within 14 px across and 40 px up or down of it.
      for (int i = 0; i < door.length && this.state == PLAY; i += 9) {
         if (Math.abs(this.player.x - door[i + 1]) <= 14 && Math.abs(this.player.y - door[i + 2]) <= 40) {
            // A door that names its own room leads out of the area.
            if (door[i + 3] == this.gameState[3]) {
               this.beginLoad(door[i + 6], door[i + 7], door[i + 4], door[i + 5]);
            }
            else {
               this.enterRoom(door[i + 3], door[i + 4], door[i + 5]);
            }
            // Returning skips followCamera, which enterRoom has already done, or is not needed
            // while loading.
            return;
         }
      }
      this.followCamera();
   }

   private void updatePlayer() {
      final Actor p = this.player;
      p.tickStatuses();
      // Poison takes 2 life every 16 frames but never the last of it.
      if (p.hasStatus(3) && this.gameState[1] % 16 == 0 && p.hp > 2) {
         p.hp -= 2;
      }
      // Attacking and hurt lock movement until the action plays through.
      if (p.action == 2 || p.action == 3) {
         // A swing strikes once, on the first frame with an attack box; in loadFrames that is
         // frame 5, the lunge.
         if (p.action == 2 && !p.struck && p.box(GameData.attackBoxes)[2] > 0) {
            p.struck = true;
            // Backwards because hitEnemy can remove the enemy being tested.
            for (int i = this.enemies.size() - 1; i >= 0; --i) {
               final Actor e = (Actor)this.enemies.elementAt(i);
               if (p.hits(e)) {
                  this.hitEnemy(e, p.attack, true);
               }
            }
         }
         if (p.animate()) {
            p.setAction(0);
         }
         return;
      }
      int dx = 0;
      int dy = 0;
      // Binding (status 8) drops all movement input.
      if (!p.hasStatus(8)) {
         dx = ((this.keys & 8) != 0 ? 1 : 0) - ((this.keys & 4) != 0 ? 1 : 0);
         dy = ((this.keys & 2) != 0 ? 1 : 0) - ((this.keys & 1) != 0 ? 1 : 0);
      }
      // Confusion (status 7) swaps left and right.
      if (p.hasStatus(7)) {
         dx = -dx;
      }
      // Slowness (status 4) halves the speed from 4 to 2.
      final int speed = p.hasStatus(4) ? 2 : 4;
      if (dx != 0) {
         p.facing = (dx > 0) ? 0 : 1;
      }
      // The player stays 12 px inside the room; vertical steps are half speed, so 4 becomes 2 px
      // and 2 becomes 1 px, within the 160..228 band.
      p.x = this.clamp(p.x + dx * speed, 12, GameData.mapInfo[this.gameState[3]][0] - 12);
      p.y = this.clamp(p.y + dy * speed / 2, TOP, BOTTOM);
      p.setAction((dx != 0 || dy != 0) ? 1 : 0);
      p.animate();
   }

   private void updateEnemy(final Actor e) {
      e.tickStatuses();
      if (e.cooldown > 0) {
         --e.cooldown;
      }
      // Bound by the sash; the boss waits for its talk to end.
      if (e.hasStatus(8) || (e.rank == 2 && !this.bossFight)) {
         return;
      }
      // An enemy's swing hits the player at most once, on the first frame with an attack box.
      if (e.action == 2 || e.action == 3) {
         if (e.action == 2 && !e.struck && e.box(GameData.attackBoxes)[2] > 0) {
            e.struck = true;
            if (e.hits(this.player)) {
               this.hurtPlayer(e);
            }
         }
         if (e.animate()) {
            e.setAction(0);
            // After an attack the enemy waits 16 frames before the next one.
            e.cooldown = 16;
         }
         return;
      }
      final int dx = this.player.x - e.x;
      final int dy = this.player.y - e.y;
      e.facing = (dx >= 0) ? 0 : 1;
      // An enemy closes in 2 px a frame across until within 28 px and 1 px a frame up or down;
      // once within 28 across and 6 up or down, it swings when the cooldown is 0 and stands
      // otherwise.
      if (Math.abs(dx) > 28 || Math.abs(dy) > 6) {
         e.x += (Math.abs(dx) > 28) ? ((dx > 0) ? 2 : -2) : 0;
         e.y += (dy > 0) ? 1 : ((dy < 0) ? -1 : 0);
         e.setAction(1);
         e.animate();
      }
      else if (e.cooldown == 0) {
         e.setAction(2);
      }
      else {
         e.setAction(0);
      }
   }

   /**
    * Damage is the attack within 90..110 %, halved while weak; one blow in eight is doubled and
    * shown in digit style 2. Landing a blow fills 5 mana.
    */
   private void hitEnemy(final Actor e, final int attack, final boolean blow) {
      // Integer math: attack 10 gives 9, 10 or 11 before halving or doubling.
      int damage = attack * (90 + this.random.nextInt(21)) / 100;
      if (this.player.hasStatus(5)) {
         damage /= 2;
      }
      int style = 0;
      // Skills pass blow false, so they never double and never fill mana.
      if (blow && this.random.nextInt(8) == 0) {
         damage <<= 1;
         style = 2;
      }
      // A blow always does at least 1.
      damage = Math.max(1, damage);
      this.numbers.addElement(new FloatingText(e.x, e.y, damage, style));
      if (blow) {
         this.gameState[47] = Math.min(this.maxMana, this.gameState[47] + 5);
      }
      e.hp -= damage;
      if (e.hp > 0) {
         e.setAction(3);
         return;
      }
      // A multi-bar enemy refills instead of dying: with 3 bars, the first two empty bars go to
      // barsLost 1 and 2, the third defeats it, and damage past 0 is lost.
      if (e.barsLost + 1 < e.barCount) {
         ++e.barsLost;
         e.hp = e.maxHp;
         return;
      }
      this.defeat(e);
   }

   private void defeat(final Actor e) {
      final short[] t = GameData.enemyTypes[e.kind];
      this.enemies.removeElement(e);
      this.actors.removeElement(e);
      this.inventory[0] += t[4];
      this.addMessage(3, t[4]);
      // Style 0 makes the pickup show the money name with the amount.
      this.pickups.addElement(new FloatingText(e.x, e.y, t[4], 0));
      // A boss always drops its material, others one time in two.
      if (t[5] >= 0 && (e.rank == 2 || this.random.nextInt(2) == 0)) {
         ++this.inventory[t[5] + 1];
         this.addMessage(40 + t[5], 1);
         this.pickups.addElement(new FloatingText(e.x, e.y, 1, t[5] + 1));
         this.itemNotice = true;
      }
      this.gainExperience(t[3]);
      if (e.rank == 2) {
         this.bossFight = false;
         if (e.kind == 2) {
            // The field's boss moves the story on: a cutscene, then caption 3 back into play.
            this.setStep(2);
            this.gameState[19] = 0;
            this.cutscene = new ScreenCommand[] { new ScreenCommand(12, 3, 15, 6), new ScreenCommand(12, 4, 17, 10), new ScreenCommand(12, 4, 14, 6) };
            // Caption 3 then returns to play.
            this.startCutscene(3, 3);
         }
      }
   }

   private void gainExperience(final int experience) {
      this.addMessage(4, experience);
      this.gameState[58] += experience;
      // The loop allows several level-ups from one gain: at level 1 needing 30, gaining 80 leaves
      // 50 and level 2 needing 60, so it stops there.
      while (this.gameState[58] >= this.gameState[59]) {
         this.gameState[58] -= this.gameState[59];
         for (int i = 0; i < 3; ++i) {
            this.previousStats[i][0] = this.playerStats[i];
         }
         ++this.playerStats[0];
         // Each level adds 20 base life and 3 base attack, then life refills to the new maximum.
         this.playerStats[1] += 20;
         this.playerStats[2] += 3;
         this.gameState[59] = this.playerStats[0] * 30;
         this.applyStats();
         this.player.hp = this.player.maxHp;
         // The level-up panel holds the game until 5.
         this.gameState[75] = 1;
         this.skillNotice = true;
         this.addMessage(5, 0);
      }
   }

   private void hurtPlayer(final Actor e) {
      final short[] t = GameData.enemyTypes[e.kind];
      // The enemy's attack in 90..110 %, at least 1; the player's number uses digit style 1.
      final int damage = Math.max(1, e.attack * (90 + this.random.nextInt(21)) / 100);
      this.player.hp -= damage;
      this.numbers.addElement(new FloatingText(this.player.x, this.player.y, damage, 1));
      this.gameState[47] = Math.min(this.maxMana, this.gameState[47] + 2);
      this.player.setAction(3);
      // One blow in four brings the enemy's status; binding lasts shorter than the others.
      if (this.random.nextInt(4) == 0) {
         // The status index is t[6], so each enemy type brings its own ailment.
         this.player.statusTimers[t[6]] = (t[6] == 8) ? 24 : 80;
         this.gameState[68] = 7;
         this.gameState[76] = 16;
      }
      if (this.player.hp <= 0) {
         this.player.hp = 0;
         // With a doll, overlay 7 offers a revive; without one the game is over.
         if (this.inventory[8] > 0) {
            this.dollChoice = 0;
            this.gameState[7] = 7;
         }
         else {
            this.gameOver();
         }
      }
      else if (this.player.hp * 3 <= this.player.maxHp) {
         this.showPanel(32);
      }
   }

   private void gameOver() {
      this.bossFight = false;
      this.gameState[7] = 0;
      // gameState[30] = 1 skips the pose, so the game-over caption shows at once and then goes to
      // the title.
      this.gameState[30] = 1;
      this.showCaption(23, 2);
   }

   /**
    * Skills: 1 at full mana strikes every enemy on screen; 7 (ring) and 9 (sash) take 20 mana,
    * the ring striking those ahead and the sash binding and striking those close by.
    */
   private void useSkill(final int key) {
      // Seal (status 6) blocks all three skills.
      if (this.player.hasStatus(6)) {
         this.showBanner(11);
         return;
      }
      if (key == 8) {
         if (this.gameState[47] < this.maxMana) {
            this.showBanner(9);
            return;
         }
         this.gameState[47] = 0;
         // Using it spends all mana.
         this.flash(2, 1);
      }
      else {
         if (this.gameState[47] < 20) {
            this.showBanner(9);
            return;
         }
         this.gameState[47] -= 20;
         // Key 7 flashes banner 3 in mode 0, key 9 banner 4 in mode 2.
         this.flash((key == 10) ? 3 : 4, (key == 10) ? 0 : 2);
      }
      // Backwards because hitEnemy can remove the enemy being struck.
      for (int i = this.enemies.size() - 1; i >= 0; --i) {
         final Actor e = (Actor)this.enemies.elementAt(i);
         final int dx = e.x - this.player.x;
         // e.x plus the camera offset is the screen x; within centerX of the centre means 0..320,
         // the whole screen.
         if (key == 8 && Math.abs(e.x + this.gameState[5] - this.centerX) <= this.centerX) {
            this.hitEnemy(e, this.player.attack * 3, false);
         }
         else if (key == 10 && Math.abs(dx) <= 200 && (dx >= 0) == (this.player.facing == 0)) {
            this.hitEnemy(e, this.player.attack * (3 + this.gameState[44]) / 2, false);
         }
         else if (key == 11 && Math.abs(dx) <= 120) {
            // The sash binds for 32 frames plus 16 a level and does attack times (1 + level) / 2,
            // so attack 10 at level 0 is about 5.
            e.statusTimers[8] = 32 + 16 * this.gameState[46];
            this.hitEnemy(e, this.player.attack * (1 + this.gameState[46]) / 2, false);
         }
      }
   }

   private void flash(final int banner, final int mode) {
      // The banner shows for 12 frames, the screen flash for 6, with gameState[42] choosing the
      // flash.
      this.gameState[71] = banner;
      this.bannerTimer = 12;
      this.gameState[41] = 6;
      this.gameState[42] = mode;
   }

   private void playKey(final int key) {
      // gameState[7] is the overlay: 0 free play, 3 dialogue, 4 map view, 5 save point, 6 realm
      // guide, 7 doll choice, 8 shop choice, 11 tutorial.
      switch (this.gameState[7]) {
         case 0: {
            if (this.gameState[75] > 0) {
               if (key == 4) {
                  this.gameState[75] = 0;
               }
            }
            else if (key == 4 && this.gameState[54] >= 0) {
               this.talkTo(this.npcs[this.gameState[54]]);
            }
            else if (key == 4 && this.player.action < 2 && !this.player.hasStatus(8)) {
               this.player.setAction(2);
            }
            else if (key == 8 || key == 10 || key == 11) {
               this.useSkill(key);
            }
            else if (key == 12) {
               this.gameState[7] = 4;
            }
            else if (this.gameState[19] != 0) {
               // No menus while a fight is on.
            }
            else if (key == 5) {
               this.menuIndex = 0;
               this.setState(GAME_MENU, 0);
            }
            else if (key == 6 || key == 9) {
               this.openStatus((key == 6) ? 0 : 2);
            }
            break;
         }
         case 3: {
            if (key == 4) {
               this.nextLine();
            }
            break;
         }
         case 4: {
            if (key < 4) {
               // Up and down change gameState[53], left and right [52]; the even keys (up, left)
               // add 8 and the odd ones subtract 8.
               this.gameState[(key < 2) ? 53 : 52] += ((key & 1) == 0) ? 8 : -8;
            }
            else if (key == 6 || key == 12) {
               this.gameState[7] = 0;
            }
            break;
         }
         case 5: {
            if (key == 0 || key == 1) {
               // Row 0 saves; row 1, allowed only when gameState[56] is 1, opens the world map.
               this.gameState[57] = this.clamp(this.gameState[57] + ((key == 0) ? -1 : 1), 0, this.gameState[56]);
            }
            else if ((key == 4 || key == 5) && this.gameState[57] == 0) {
               this.saveGame();
               this.gameState[7] = 0;
            }
            else if (key == 4 || key == 5) {
               this.gameState[7] = 0;
               // From -1 going forward, the map opens on the lowest unlocked point.
               this.gameState[33] = this.nextPoint(-1, 1);
               this.setState(WORLD_MAP, 0);
            }
            else if (key == 6) {
               this.gameState[7] = 0;
            }
            break;
         }
         case 6: {
            if (key == 2 || key == 3) {
               this.trainingChoice = 1 - this.trainingChoice;
            }
            else if ((key == 4 || key == 5) && this.trainingChoice == 0) {
               this.enterRealm();
            }
            else if (key == 4 || key == 5 || key == 6) {
               this.gameState[7] = 0;
            }
            break;
         }
         case 7: {
            if (key == 2 || key == 3) {
               this.dollChoice = 1 - this.dollChoice;
            }
            else if ((key == 4 || key == 5) && this.dollChoice == 0) {
               // A doll revives with full life and full mana.
               --this.inventory[8];
               this.player.hp = this.player.maxHp;
               this.gameState[47] = this.maxMana;
               this.player.setAction(0);
               this.gameState[7] = 0;
               this.addMessage(15, 0);
            }
            else if (key == 4 || key == 5 || key == 6) {
               this.gameOver();
            }
            break;
         }
         case 8: {
            if (key == 0 || key == 1) {
               this.gameState[74] = 1 - this.gameState[74];
            }
            else if (key == 4 || key == 5) {
               this.shopSelection = 0;
               this.setState(SHOP_SELECT, 0);
            }
            else if (key == 6) {
               this.gameState[7] = 0;
            }
            break;
         }
         case 11: {
            // Tutorial steps 2..4 in play: left soft, 5, then right soft into the status screen.
            if (this.tutorialStep == 2 && key == 5 || this.tutorialStep == 3 && key == 4) {
               ++this.tutorialStep;
            }
            else if (this.tutorialStep == 4 && key == 6) {
               this.gameState[7] = 0;
               this.tutorialStep = 5;
               this.openStatus(1);
            }
            break;
         }
      }
   }

   private void talkTo(final Actor npc) {
      switch (npc.kind) {
         case 31: {
            // The story step, capped at 2, picks 李靖's script.
            this.startDialogue(Math.min(this.progress[3], 2));
            break;
         }
         case 33: {
            this.startDialogue(3);
            break;
         }
         case 46: {
            this.showPanel(27);
            // The teleport row shows once a second point is open.
            this.gameState[56] = ((this.progress[5] & this.progress[5] - 1) != 0) ? 1 : 0;
            this.gameState[57] = 0;
            this.gameState[7] = 5;
            break;
         }
         case 47: {
            // gameState[63] is reset to 0, which sets the realm fee in enterRealm to 1000.
            this.gameState[63] = 0;
            this.trainingChoice = 0;
            this.gameState[7] = 6;
            break;
         }
         default: {
            // A chest: its treasure goes into the inventory and it is gone for good.
            final int i = npc.nameIndex;
            // The treasure's item index is the inventory slot, so item 0 adds money.
            this.inventory[GameData.treasureData[i + 4]] += GameData.treasureData[i + 5];
            this.progress[6] |= 1 << GameData.treasureData[i + 6];
            this.pickups.addElement(new FloatingText(npc.x, npc.y, GameData.treasureData[i + 5], GameData.treasureData[i + 4]));
            this.addMessage(3, GameData.treasureData[i + 5]);
            // Only the chest leaves the room; its enemies and pickups stay as they are.
            final Actor[] rest = new Actor[this.npcs.length - 1];
            // Copies around the chest, whose index is gameState[54] from the reach check; with
            // three NPCs and the chest at 1, entry 0 and then entry 2 are kept.
            System.arraycopy(this.npcs, 0, rest, 0, this.gameState[54]);
            System.arraycopy(this.npcs, this.gameState[54] + 1, rest, this.gameState[54], rest.length - this.gameState[54]);
            this.npcs = rest;
            this.gameState[54] = -1;
            this.actors.removeElement(npc);
            break;
         }
      }
   }

   private void startDialogue(final int script) {
      // [22] script, [23] entry, [24] first of the two lines shown.
      this.gameState[22] = script;
      this.gameState[23] = 0;
      this.gameState[24] = 0;
      this.gameState[7] = 3;
   }

   // 5 turns two lines; after the script's last entry its consequence follows.
   private void nextLine() {
      final short[] script = GameData.dialogueScripts[this.gameState[22]];
      this.gameState[24] += 2;
      // script[2 + entry*3] is the line set; script 0 with three and two lines takes three
      // presses, moving [24] 0, 2, then to the next entry, then ending.
      if (this.gameState[24] < GameData.dialogueLines[script[2 + this.gameState[23] * 3]].length) {
         return;
      }
      this.gameState[24] = 0;
      if (++this.gameState[23] * 3 < script.length) {
         return;
      }
      // The script is over, so play resumes before its consequence.
      this.gameState[7] = 0;
      switch (this.gameState[22]) {
         case 0: {
            this.setStep(1);
            // Step 1 turns on the target arrow and explains it.
            this.gameState[70] = 1;
            this.showPanel(28);
            break;
         }
         case 2: {
            this.cutscene = new ScreenCommand[] { new ScreenCommand(0, 0, 16, 16), new ScreenCommand(0, 0, 13, 8) };
            // After 李靖's last talk the cutscene plays caption 27 and then returns to the title.
            this.startCutscene(27, 2);
            break;
         }
         case 3: {
            this.openShop();
            break;
         }
         case 4: {
            this.gameState[37] = 0;
            this.startBossFight();
            break;
         }
      }
   }

   private void startBossFight() {
      this.bossFight = true;
      // The boss's emote shows at its position for 24 frames.
      this.gameState[68] = 9;
      this.gameState[45] = 1;
      this.gameState[50] = this.bosses[0].x;
      this.gameState[51] = this.bosses[0].y;
      this.emoteTimer = 24;
      this.showPanel(30);
   }

   private void setStep(final int step) {
      this.progress[3] = (short)step;
      this.questNotice = true;
   }

   private void openShop() {
      // The shop opens as overlay 8 in play with buying chosen.
      this.gameState[74] = 0;
      this.gameState[7] = 8;
      this.setState(PLAY, 0);
      this.showPanel(31);
   }

   private void enterRealm() {
      // gameState[63] picks the tier; the fee is (tier + 1) * 1000.
      final int fee = (this.gameState[63] + 1) * 1000;
      if (this.inventory[0] < fee) {
         this.showBanner(2);
         return;
      }
      this.inventory[0] -= fee;
      this.gameState[7] = 0;
      this.realmReturn = new int[] { this.gameState[2], this.gameState[3], this.player.x, this.player.y };
      // The realm lasts 90 seconds of play.
      this.gameState[66] = 90;
      this.secondTick = 0;
      // Area 2 is the realm, entered at room 0, 40, 190.
      this.beginLoad(2, 0, 40, 190);
   }

   // ---- Captions and cutscenes ----

   private void showCaption(final int caption, final int after) {
      this.gameState[31] = caption;
      this.afterCaption = after;
      this.setState(STORY, 0);
   }

   private void startCutscene(final int caption, final int after) {
      this.cutIndex = 0;
      this.cutCaption = caption;
      this.afterCaption = after;
      this.setState(CUTSCENE, 0);
   }

   // After a caption: 1 starts the new game's play, 2 goes to the title, 3 back to play.
   private void endCaption() {
      // The first fire skips the pose and starts typing the caption.
      if (this.gameState[30] == 0) {
         this.gameState[30] = 1;
         this.gameState[1] = 0;
         return;
      }
      if (this.afterCaption == 2) {
         this.openTitle();
         return;
      }
      this.setState(PLAY, 0);
      if (this.afterCaption == 1) {
         // The new game's first panel is the controls, shown once because progress[7] is fresh.
         this.messageId = -1;
         this.showPanel(14);
         this.tutorialStep = 2;
         this.gameState[7] = 11;
      }
   }

   // ---- Status, upgrade, shop, world map ----

   private void openStatus(final int tab) {
      this.tab = tab;
      this.row = 0;
      this.questNotice = false;
      this.itemNotice = false;
      this.skillNotice = false;
      this.setState(STATUS, 0);
   }

   private void statusKey(final int key) {
      if (key == 2 || key == 3) {
         // Four tabs wrap; left adds 3, which is one back.
         this.tab = (this.tab + ((key == 2) ? 3 : 1)) % 4;
      }
      else if (this.tab == 1 && (key == 0 || key == 1)) {
         // Tab 1 lists weapon, ring and sash; moving the row there is tutorial step 5's lesson.
         this.row = (this.row + ((key == 0) ? 2 : 1)) % 3;
         if (this.tutorialStep == 5) {
            this.tutorialStep = 6;
         }
      }
      else if (this.tab == 1 && key == 5 && this.tutorialStep != 5) {
         // The tutorial teaches the weapon, which a new game can always pay for.
         this.category = (this.tutorialStep == 6) ? 0 : this.row;
         // The target row is the next level, at most 4.
         this.upgradeRow = Math.min(this.level(this.category) + 1, 4);
         this.popup = 0;
         this.upgradeResult = 0;
         if (this.tutorialStep == 6) {
            this.tutorialStep = 7;
         }
         this.setState(UPGRADE, 0);
      }
      else if (key == 6 && this.tutorialStep == 0) {
         this.setState(PLAY, 0);
      }
   }

   private int level(final int category) {
      return this.gameState[new int[] { 18, 44, 46 }[category]];
   }

   private void upgradeKey(final int key) {
      if (this.popup == 0) {
         // Only rings and sashes pick a row; the weapon always aims at its next level.
         if (this.category > 0 && (key == 0 || key == 1)) {
            this.upgradeRow = this.clamp(this.upgradeRow + ((key == 0) ? -1 : 1), 0, 4);
         }
         else if (key == 5) {
            final int level = this.level(this.category);
            // Rings and sashes go up one level at a time, to the row chosen.
            if (level >= 4 || (this.category > 0 && this.upgradeRow != level + 1)) {
               return;
            }
            // Each category has five cost rows of eight shorts; the ring at level 0 is (5 + 0) * 8
            // = 40, 300 money and one each of the first two materials.
            final int costRow = (this.category * 5 + level) * GameData.upgradeCostStride;
            this.upgradeResult = 0;
            // Only the materials are checked here; money is checked on confirming.
            for (int i = 1; i < GameData.upgradeCostStride; ++i) {
               if (GameData.upgradeCosts[costRow + i] > this.inventory[i]) {
                  this.upgradeResult = 1;
               }
            }
            this.popup = 1;
         }
         else if (key == 6 && this.tutorialStep == 0) {
            this.setState(STATUS, 0);
         }
      }
      else if (this.popup == 1) {
         // After a finished upgrade any key closes the popup.
         if (this.upgradeResult == 2) {
            this.popup = 0;
            this.upgradeResult = 0;
         }
         else if (key == 6) {
            this.popup = 0;
         }
         else if (key == 5 && this.upgradeResult == 1) {
            this.gameState[74] = 0;
            this.shopSelection = 0;
            this.setState(SHOP_SELECT, 0);
         }
         else if (key == 5) {
            final int costRow = (this.category * 5 + this.level(this.category)) * GameData.upgradeCostStride;
            if (this.inventory[0] < GameData.upgradeCosts[costRow]) {
               this.popup = 0;
               this.showBanner(2);
               return;
            }
            // Money and all seven materials are taken together, once the money check passed.
            for (int i = 0; i < GameData.upgradeCostStride; ++i) {
               this.inventory[i] -= GameData.upgradeCosts[costRow + i];
            }
            this.popup = 2;
            // The counter restarts so the animation runs its 16 frames in update.
            this.gameState[1] = 0;
         }
      }
   }

   private void finishUpgrade() {
      ++this.gameState[new int[] { 18, 44, 46 }[this.category]];
      // Only the weapon level changes the stats, through weaponStats.
      this.applyStats();
      this.upgradeRow = Math.min(this.level(this.category) + 1, 4);
      this.popup = 1;
      this.upgradeResult = 2;
      this.upgradeEffect.setAction(2);
      this.addMessage(12, 0);
      if (this.tutorialStep == 7) {
         this.tutorialStep = 0;
      }
   }

   // Life and attack are the level's base plus the weapon's bonus.
   private void applyStats() {
      // The life already lost is kept across the new maximum: 100 of 120 with a +20 weapon becomes
      // 120 of 140; it never drops below 1.
      final int hp = this.player.maxHp - this.player.hp;
      this.player.maxHp = this.playerStats[1] + GameData.weaponStats[this.gameState[18] * 10 + 8];
      this.player.attack = this.playerStats[2] + GameData.weaponStats[this.gameState[18] * 10 + 9];
      this.player.hp = Math.max(1, this.player.maxHp - hp);
   }

   /**
    * Buying costs the price times the amount; selling pays half the price, rounded down, for at
    * most the amount owned.
    */
   private void tradeKey(final int key, final boolean ok) {
      // materialInfo has four shorts a material with the price third; material 0 costs 100 and is
      // inventory slot 1.
      final int price = GameData.materialInfo[(this.listIndex << 2) + 2];
      final int owned = this.inventory[this.listIndex + 1];
      if (this.quantityMode == 0) {
         if (key == 0 || key == 1) {
            // Seven materials wrap; up adds 6.
            this.listIndex = (this.listIndex + ((key == 0) ? 6 : 1)) % 7;
         }
         else if (ok && this.state == SELL && owned == 0) {
            this.showBanner(8);
         }
         else if (ok) {
            this.quantityMode = 1;
            this.quantity = 1;
         }
         else if (key == 6) {
            this.setState(SHOP_SELECT, 0);
         }
         return;
      }
      if (key == 2 || key == 3) {
         // The amount runs 1..99 when buying and 1..owned when selling.
         this.quantity = this.clamp(this.quantity + ((key == 2) ? -1 : 1), 1, (this.state == SELL) ? owned : 99);
      }
      else if (key == 6) {
         this.quantityMode = 0;
      }
      else if (ok && this.state == BUY) {
         // Three of a 150 material cost 450.
         if (price * this.quantity > this.inventory[0]) {
            this.showBanner(2);
         }
         else {
            this.inventory[0] -= price * this.quantity;
            this.inventory[this.listIndex + 1] += this.quantity;
            this.quantityMode = 0;
            this.showBanner(6);
         }
      }
      else if (ok) {
         // Halving comes first, so a 150 material sells for 75 each.
         this.inventory[0] += price / 2 * this.quantity;
         this.inventory[this.listIndex + 1] -= this.quantity;
         this.quantityMode = 0;
         this.showBanner(7);
      }
   }

   // The next unlocked teleport point after from, going by step.
   private int nextPoint(final int from, final int step) {
      int point = from;
      for (int i = 0; i < 10; ++i) {
         // Adding 10 keeps a step of -1 from going negative; with points 0 and 2 unlocked, from 0
         // forward gives 2 and from 0 back gives 2 as well.
         point = (point + step + 10) % 10;
         if ((this.progress[5] & 1 << point) != 0) {
            return point;
         }
      }
      // 0 when no point is unlocked.
      return 0;
   }

   private void worldMapKey(final int key, final boolean ok) {
      if (key == 2 || key == 3) {
         this.gameState[33] = this.nextPoint(this.gameState[33], (key == 2) ? -1 : 1);
      }
      else if (ok) {
         // The fare is level times 40, 120 at level 3.
         final int fare = this.playerStats[0] * 40;
         if (this.inventory[0] < fare) {
            this.showBanner(2);
            return;
         }
         this.inventory[0] -= fare;
         // A teleport lands in room 0 of the point's area at 60, 190.
         this.beginLoad(GameData.teleportPoints[this.gameState[33] * 7 + 4], 0, 60, 190);
      }
      else if (key == 6) {
         this.setState(PLAY, 0);
      }
   }

   // ---- Messages ----

   // The log keeps the last three lines, each for three seconds.
   private void addMessage(final int id, final int value) {
      // Older lines move up one slot and the oldest drops out; the new line takes the last slot.
      for (int i = 0; i < this.messageCount - 1; ++i) {
         this.messageIds[i] = this.messageIds[i + 1];
         this.messageValues[i] = this.messageValues[i + 1];
         this.messageTimers[i] = this.messageTimers[i + 1];
      }
      this.messageIds[this.messageCount - 1] = id;
      this.messageValues[this.messageCount - 1] = value;
      this.messageTimers[this.messageCount - 1] = 48;
   }

   private void showBanner(final int id) {
      // A banner clears itself after 40 frames in update.
      this.messageId = id;
      this.messageStage = 0;
   }

   // Each panel shows once a game; progress[7] keeps which were seen.
   private void showPanel(final int id) {
      // Panel 14 uses bit 0 and panels 27..32 bits 1..6, so panel 30 is bit 4.
      final int bit = (id == 14) ? 0 : id - 26;
      if ((this.progress[7] & 1 << bit) == 0) {
         this.progress[7] |= 1 << bit;
         this.messageId = id;
      }
   }

   private boolean isPanel(final int id) {
      return id == 14 || (id >= 27 && id <= 32);
   }

   /**
    * When low is above high, low wins.
    */
   private int clamp(final int value, final int low, final int high) {
      return Math.max(low, Math.min(high, value));
   }
}
