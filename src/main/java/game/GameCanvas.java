/*
 * Draws every screen of the game on a full-screen MIDP Canvas and runs the frame loop on its own
 * thread. Each pass calls the engine's update, then repaint and serviceRepaints; paint stores the
 * Graphics and calls the engine's render, and the public draw methods and their private helpers
 * all draw on that stored Graphics. mapKey reduces key presses and releases to game-key indexes 0
 * to 14 before they reach the engine. Sprite sets are read from resources into two parallel tables
 * indexed by set number, this.sprites for images and GameData.sprites for clip rectangles, and are
 * drawn by set and clip with MIDP anchor and transform constants. What gets drawn is chosen mostly
 * from the int array gameState, which setGameState shares with the engine, and from engine fields;
 * while the logo plays, the loop also walks animationScript with per-row delays and then moves the
 * engine to state 1.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

import unnamed.Actor;
import unnamed.FloatingText;
import unnamed.GameData;
import unnamed.GameWorld;
import unnamed.ScreenCommand;
import unnamed.ScreenListener;

/**
 * Acts as the engine's ScreenListener and as the Runnable for the loop thread started in the
 * constructor. The loop ends when stop() sets the stopped flag or when an exception escapes, and
 * either way the app quits.
 */
public final class GameCanvas extends Canvas
   implements ScreenListener, Runnable
{
   private GameWorld engine;
   private GameMIDlet midlet;
   /**
    * Target length of one loop pass in milliseconds. It is reset to 60 at the start of every pass
    * and doubled to 120 for any pass in which gameState[17] is positive.
    */
   private int frameDelay;
   private int screenWidth;
   private int screenHeight;
   private int centerX;
   private int centerY;
   /**
    * Set at the start of every paint. Every private helper draws through this field rather than
    * through a parameter, so the helpers only work once a paint has stored it.
    */
   private Graphics graphics;
   private boolean stopped;
   /**
    * Indexed by a frame's facing, 0 or 1. Entry [0] is XORed into part transforms and also serves
    * as the dialogue portrait transform. Entry [2] multiplies part x offsets: with facing 0 the
    * offset is added (x - dx × -1), and with facing 1 it is subtracted.
    */
   private short[][] facingTable;
   /**
    * Maps a part or clip flag to a drawRegion transform value from MIDP's Sprite constants, which
    * run 0 to 7. Flag 0 gives no transform, 2 a horizontal mirror and 3 a half turn. Flags 5 and 6
    * both give 6. XOR with 2 swaps each value with its mirrored partner, for example 0 with 2 and
    * 1 with 3.
    */
   private int[] paletteIndex;
   /**
    * Images of up to 90 sprite sets. Sets from loadSprite or loadVariantSprite hold one sheet at
    * [0], while sets from loadSpriteSheet hold one image per clip. A null row means the set is not
    * loaded.
    */
   private Image[][] sprites;
   /**
    * Anchor per facing and part flag. Facing 1 swaps LEFT (4) and RIGHT (8): for flag 0, 20
    * (TOP|LEFT) becomes 24 (TOP|RIGHT). A mirrored part therefore hangs on the other side of its
    * offset point.
    */
   private int[][] partAnchors;
   private Font font;
   /**
    * Text colors for equipment tiers 0 to 4. They are indexed by the tiers held in gameState[18],
    * gameState[44] and gameState[46], and drawUpgrade also uses them per list row.
    */
   private int[] colors;
   /**
    * Shared state array. The slots read in this class go up to index 76.
    */
   private int[] gameState;
   /**
    * Horizontal drift of the front layer for tileset 9. It persists between frames and is forced
    * back to 0 for every other tileset.
    */
   private int scrollOffset;
   private int partTransform;
   private int partIndex;
   private Image dialogImage;
   /**
    * Loaded on the first drawAbout and dropped again by drawTitleMenu.
    */
   private Image pic100Image;
   /**
    * Loaded by drawTitleMenu and drawn for menu label 40. releaseExitImages drops it.
    */
   private Image moreGameImage;
   /**
    * Height of an NPC's talk bubble above its y, indexed by kind - 31. The 17 entries cover kinds
    * 31 to 47.
    */
   private int[] bubbleHeights;
   /**
    * drawShadowText pairs: [0] is drawn at x, and [1] is drawn 1 px to the left on top of it.
    */
   private int[] textColors;
   private int[] shadowColors;
   private int[] outlineColors;
   /**
    * Glyph clips of set 55 that spell each label. Row lengths run from 2 to 5. drawTitle and
    * drawMenuScroll pick their layout by that length, and drawSoftKeys uses the first two entries
    * of a row.
    */
   private byte[][] buttonFrames;
   /**
    * Material icon clips of set 29, one row for each training realm selected by gameState[63] (0
    * to 3).
    */
   private int[][] dropTable;
   /**
    * Maps an area id, gameState[2], to a row of drawAreaTitle's table, or -1 for no title. The 24
    * entries cover areas 0 to 23.
    */
   private byte[] areaTitleRows;
   private Image soundAskImage;
   private Image bgImage;
   private Image[] logoImages;
   private Image logo6Image;
   private Image logo7Image;
   private Image exitImage;
   private Image tiaoImage;
   /**
    * Current row of animationScript. It is static, so it keeps its value if another canvas is
    * created.
    */
   private static int logoStep;
   /**
    * Both arrays supply the y values stored in animationScript. Only turnSteps is compared against
    * by drawLogo, for columns with code 5.
    */
   private int[] riseSteps;
   private int[] turnSteps;
   /**
    * Left edge of each of the three logo columns. Images are centred at offset + 68, which gives x
    * 89, 160 and 231.
    */
   private int[] animOffsets;
   /**
    * 34 rows, each holding three (image code, y) pairs followed by a delay in ms at index 6. Code
    * -1 leaves its column empty, and codes 3 and 4 borrow the x of columns 0 and 2.
    */
   private int[][] animationScript;

   static {
      GameCanvas.logoStep = 0;
   }

   public GameCanvas(final GameMIDlet midlet) {
      this.stopped = false;
      this.facingTable = new short[][] { { 0, 36, -1 }, { 2, 40, 1 } };
      this.paletteIndex = new int[] { 0, 1, 2, 3, 4, 6, 6, 7 };
      this.partAnchors = new int[][] { { 20, 36, 24, 40, 20, 36, 24, 40 }, { 24, 40, 20, 36, 24, 40, 20, 36 } };
      // getFont(0, 0, 8) asks for FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. The glyphWidth and
      // lineHeight metrics below come from this font.
      this.font = Font.getFont(0, 0, 8);
      this.colors = new int[] { 6674541, 4044011, 11689977, 16359727, 15348043 };
      this.scrollOffset = 0;
      this.partTransform = 0;
      this.partIndex = 0;
      this.dialogImage = null;
      this.pic100Image = null;
      this.moreGameImage = null;
      this.bubbleHeights = new int[] { 51, 64, 60, 64, 60, 68, 87, 0, 0, 0, 0, 71, 51, 63, 63, 62, 62 };
      this.textColors = new int[] { 0, 16744491 };
      this.shadowColors = new int[] { 0, 4674619 };
      this.outlineColors = new int[] { 16777215, 0 };
      this.buttonFrames = new byte[][] { { 0, 1, 2 }, { 9, 10, 1, 2 }, { 7, 8 }, { 11, 12 }, { 3, 4 }, { 5, 6 }, { 13, 14 }, { 15, 16 }, { 19, 20 }, { 22, 21 }, { 17, 18 }, { 23, 24 }, { 25, 26 }, { 9, 10 }, { 30, 29, 23, 24 }, { 27, 28 }, { 15, 16, 49, 22, 21 } };
      this.dropTable = new int[][] { { 16, 13, 4 }, { 16, 14, 13 }, { 13, 14, 0, 4, 8 }, { 14, 0, 15, 4, 8 } };
      this.areaTitleRows = new byte[] { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, -1, 9, 11, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
      final String[] promoText = { "封神之战才刚刚开始，英雄怎能就此止步？！立即开启后续所有剧情，并赠送金钱5000。尽情体验封神魅力。", "感觉人生遇到瓶颈了吗，立即开启人物等级上限，更可额外获得金钱5000。", "财神的礼包！立即获得四万金。", "财神的大礼包！立即获得十万金。", "神仙当然不能这么轻易就死掉！复活后还送一个限量版的信仰人偶哦~~。" };
      this.soundAskImage = null;
      this.bgImage = null;
      this.logoImages = new Image[6];
      this.logo6Image = null;
      this.logo7Image = null;
      this.exitImage = null;
      this.tiaoImage = null;
      this.riseSteps = new int[] { 16, 14, 5, 1, -3, -2, 2 };
      this.turnSteps = new int[] { 18, 15, -2, 0 };
      this.animOffsets = new int[] { 21, 92, 163 };
      // Built from riseSteps and turnSteps, so the y values that drawLogo reads back compare
      // equal to entries of those arrays.
      this.animationScript = new int[][] { { 2, this.riseSteps[6], 0, this.riseSteps[6], 1, this.riseSteps[6], 300 }, { 2, this.riseSteps[2], 0, this.riseSteps[2], 1, this.riseSteps[2], 80 }, { 2, this.riseSteps[1], 0, this.riseSteps[1], 1, this.riseSteps[1], 80 }, { 2, this.riseSteps[0], 0, this.riseSteps[0], 1, this.riseSteps[0], 80, 2 }, { -1, this.turnSteps[0], -1, this.turnSteps[0], -1, this.turnSteps[0], 80 }, { -1, this.turnSteps[0], 5, this.turnSteps[0], -1, this.turnSteps[0], 80 }, { -1, this.turnSteps[0], 5, this.turnSteps[1], -1, this.turnSteps[0], 80 }, { -1, this.turnSteps[0], 5, this.turnSteps[2], -1, this.turnSteps[0], 80 }, { -1, this.turnSteps[0], 5, this.turnSteps[3], -1, this.turnSteps[0], 80 }, { -1, this.turnSteps[0], 5, this.turnSteps[0], -1, this.turnSteps[0], 80 }, { -1, this.turnSteps[0], 5, this.turnSteps[1], 5, this.turnSteps[0], 80, 1 }, { -1, this.turnSteps[0], 5, this.turnSteps[2], 5, this.turnSteps[1], 80 }, { 5, this.turnSteps[0], 5, this.turnSteps[3], 5, this.turnSteps[2], 80 }, { 5, this.turnSteps[1], 5, this.turnSteps[0], 5, this.turnSteps[3], 80 }, { 5, this.turnSteps[2], 5, this.turnSteps[1], 5, this.turnSteps[0], 80 }, { 5, this.turnSteps[3], 5, this.turnSteps[2], 5, this.turnSteps[1], 80 }, { 5, this.turnSteps[0], 5, this.turnSteps[3], 5, this.turnSteps[2], 80 }, { 5, this.turnSteps[1], 5, this.turnSteps[0], 5, this.turnSteps[3], 80 }, { 5, this.turnSteps[2], 2, this.riseSteps[0], 5, this.turnSteps[0], 80 }, { 5, this.turnSteps[3], 2, this.riseSteps[1], 5, this.turnSteps[1], 80 }, { 5, this.turnSteps[0], 2, this.riseSteps[2], 5, this.turnSteps[2], 80 }, { 5, this.turnSteps[1], 2, this.riseSteps[3], 5, this.turnSteps[3], 80 }, { 5, this.turnSteps[2], 2, this.riseSteps[4], 5, this.turnSteps[0], 80 }, { 5, this.turnSteps[3], 2, this.riseSteps[5], 5, this.turnSteps[1], 80 }, { 3, this.riseSteps[0], 2, this.riseSteps[6], 5, this.turnSteps[2], 80 }, { 3, this.riseSteps[1], 2, this.riseSteps[6], 5, this.turnSteps[3], 80 }, { 3, this.riseSteps[2], 2, this.riseSteps[6], 5, this.turnSteps[0], 80 }, { 3, this.riseSteps[3], 2, this.riseSteps[6], 5, this.turnSteps[1], 80 }, { 3, this.riseSteps[4], 2, this.riseSteps[6], 5, this.turnSteps[2], 80 }, { 3, this.riseSteps[5], 2, this.riseSteps[6], 5, this.turnSteps[3], 80 }, { 4, this.riseSteps[0], 2, this.riseSteps[6], 3, this.riseSteps[6], 80 }, { 4, this.riseSteps[1], 2, this.riseSteps[6], 3, this.riseSteps[6], 80 }, { 4, this.riseSteps[2], 2, this.riseSteps[6], 3, this.riseSteps[6], 80 }, { 4, this.riseSteps[6], 2, this.riseSteps[6], 3, this.riseSteps[6], 500 } };
      // Full-screen mode removes the system command area, so every screen draws its own soft-key
      // labels through drawSoftKeys.
      this.setFullScreenMode(true);
      this.midlet = midlet;
      // Both sprite tables are allocated with 90 rows before the engine is constructed with this
      // canvas. The loaders write into these rows by set number.
      this.sprites = new Image[90][];
      GameData.sprites = new short[90][][];
      // Screen size and centre are taken from the engine rather than from getWidth and getHeight,
      // so the layout follows the engine's values.
      this.engine = new GameWorld(this);
      this.screenWidth = this.engine.screenWidth;
      this.screenHeight = this.engine.screenHeight;
      this.centerX = this.engine.centerX;
      this.centerY = this.engine.centerY;
      // glyphWidth is the advance of one full-width character and lineHeight is the font height.
      // splitLines and drawTextLines step by these two values.
      GameData.glyphWidth = this.font.charWidth('\u56fd');
      GameData.lineHeight = this.font.getHeight();
      // Gives the 77 slots this class reads until setGameState installs the engine's array; until
      // then every slot reads 0.
      this.gameState = new int[77];
      // The logo images load before the thread starts, so the first logo paint finds them. Any
      // failure inside leaves the remaining images null.
      this.loadLogoImages();
      try {
         // A MIDI player for the logo music is created and realized, and its volume set to 60 on
         // the 0 to 100 scale when the player offers a VolumeControl. Any exception is swallowed,
         // so musicPlayer may stay null; run checks for that before starting it.
         this.engine.musicPlayer = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/logo/sound1.mid"), "audio/midi");
         this.engine.musicPlayer.realize();
         final VolumeControl control;
         if ((control = (VolumeControl)this.engine.musicPlayer.getControl("VolumeControl")) != null) {
            control.setLevel(60);
         }
      }
      catch (Exception ex) {}
      // The loop thread starts last, after every field it reads has been set.
      new Thread(this).start();
   }

   public final void run() {
      try {
         while (!this.stopped) {
            // The delay is recomputed on every pass, so a slow pass lasts only while gameState[17]
            // stays positive.
            this.frameDelay = 60;
            final long currentTimeMillis = System.currentTimeMillis();
            if (this.gameState[17] > 0) {
               this.frameDelay = 120;
            }
            // Order per pass: update, then repaint, then serviceRepaints. serviceRepaints blocks
            // until the pending paint has finished, so each update is drawn exactly once before
            // the next update runs.
            this.engine.update();
            this.repaint();
            this.serviceRepaints();
            // During the logo, each pass also sleeps the current row's delay and advances
            // logoStep. Over the 34 rows the delays add up to 300 + 32 × 80 + 500 = 3360 ms, on
            // top of the normal frame time.
            if (GameWorld.logoPlaying) {
               // Music starts only on the first script row and only when sound is on.
               // setLoopCount(1) makes it play once rather than loop.
               if (GameCanvas.logoStep == 0) {
                  try {
                     if (GameWorld.soundOn && this.engine.musicPlayer != null) {
                        this.engine.musicPlayer.setLoopCount(1);
                        this.engine.musicPlayer.start();
                     }
                  }
                  catch (Exception ex2) {}
               }
               Thread.sleep(this.animationScript[GameCanvas.logoStep][6]);
               // After the last row the logo flag is cleared and the logo images are released. The
               // sound is stopped, the engine moves to state 1 with argument 0, and a collection
               // runs to reclaim the images.
               if (++GameCanvas.logoStep >= this.animationScript.length) {
                  GameWorld.logoPlaying = false;
                  this.bgImage = null;
                  this.dialogImage = null;
                  this.logo6Image = null;
                  this.logo7Image = null;
                  this.engine.stopSound();
                  this.engine.setState(1, 0);
                  this.collectGarbage();
               }
            }
            // Sleeps for whatever remains of frameDelay. The logo delay above falls inside the
            // measured time, so a logo pass usually needs no extra sleep; a normal pass that took
            // 20 ms sleeps another 40 ms.
            long n;
            if ((n = System.currentTimeMillis() - currentTimeMillis) < this.frameDelay) {
               Thread.sleep(this.frameDelay - n);
            }
         }
      }
      catch (Exception ex) {
         // Any exception ends the loop, including one from sleep or from update and rendering. The
         // trace is printed and the app quits as it does after stop().
         ex.printStackTrace();
      }
      GameMIDlet.quitApp();
   }

   /**
    * Stores the Graphics for the helpers, then sets the small font and a default text color. The
    * clip is reset to the whole screen before the engine renders, so each render starts from a
    * full clip.
    */
   protected final void paint(final Graphics graphics) {
      this.graphics = graphics;
      this.graphics.setFont(this.font);
      this.graphics.setColor(4674619);
      this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.engine.render();
   }

   private void fillScreen(final int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
   }

   /**
    * Both key handlers pass the mapped index to the engine, which receives -1 for any key that
    * mapKey does not list.
    */
   public final void keyPressed(final int keyCode) {
      this.engine.onKeyPressed(this.mapKey(keyCode));
   }

   public final void keyReleased(final int keyCode) {
      this.engine.onKeyReleased(this.mapKey(keyCode));
   }

   /**
    * Maps a raw key code to a game key index from 0 to 14. Digit keys match by their character
    * codes 48 to 57, and * and # by 42 and 35; most also have a lowercase letter code. The help
    * text names 2, 4, 6 and 8 for movement and 5 for attack, and these map to 0, 2, 3, 1 and 4.
    * Negative codes are device-specific: -1 to -5 share those five indexes, and -6, -7 and -10 get
    * 5, 6 and 7.
    */
   private int mapKey(final int keyCode) {
      int index = -1;
      switch (keyCode) {
         case -10: {
            index = 7;
            break;
         }
         case -7: {
            index = 6;
            break;
         }
         case -6: {
            index = 5;
            break;
         }
         case -5:
         case 53:
         case 103: {
            index = 4;
            break;
         }
         case -4:
         case 54:
         case 104: {
            index = 3;
            break;
         }
         case -3:
         case 52:
         case 102: {
            index = 2;
            break;
         }
         case -2:
         case 56:
         case 98: {
            index = 1;
            break;
         }
         case -1:
         case 50:
         case 116: {
            index = 0;
            break;
         }
         case 49:
         case 114: {
            index = 8;
            break;
         }
         case 51:
         case 121: {
            index = 9;
            break;
         }
         case 55:
         case 118: {
            index = 10;
            break;
         }
         case 57:
         case 110: {
            index = 11;
            break;
         }
         case 48:
         case 109: {
            index = 12;
            break;
         }
         case 42:
         case 117: {
            index = 13;
            break;
         }
         case 35:
         case 106: {
            index = 14;
            break;
         }
      }
      return index;
   }

   /**
    * Draws an actor's current frame shifted by the camera offset (gameState[5], gameState[6]). A
    * health bar follows for role 6 unless rank is 2, and then a marker clip above the actor for
    * kinds 46, 47 and 33.
    */
   private void drawActor(final Actor actor) {
      // The frame array is read as [part table, first part, end part, x, y, facing]. Entries 0 to
      // 2 index GameData.frameParts, and 3 to 5 place and orient the parts.
      final int[] frame = actor.getFrame(this.gameState[5], this.gameState[6]);
      this.partIndex = frame[1];
      // Parts are records of five values in GameData.frameParts[table]: set, clip, x offset, y
      // offset and flag; the loop covers [frame[1], frame[2]) in steps of 5. For example, facing 1
      // with flag 0 gives transform 0 ^ 2 = 2 (mirror), anchor 24 and x = frame[3] - dx.
      while (this.partIndex < frame[2]) {
         this.partTransform = (this.paletteIndex[GameData.frameParts[frame[0]][this.partIndex + 4]] ^ this.facingTable[frame[5]][0]);
         this.drawClip(GameData.frameParts[frame[0]][this.partIndex], GameData.frameParts[frame[0]][this.partIndex + 1], frame[3] - GameData.frameParts[frame[0]][this.partIndex + 2] * this.facingTable[frame[5]][2], frame[4] + GameData.frameParts[frame[0]][this.partIndex + 3], this.partAnchors[frame[5]][GameData.frameParts[frame[0]][this.partIndex + 4]], this.partTransform);
         this.partIndex += 5;
      }
      // The bar outline is 31 × 6 px, starting 15 px left of actor.x, with a fill up to 29 px
      // wide. hp 50 of maxHp 100 fills 50 × 29 / 100 = 14 px. maxHp must not be 0.
      if (actor.role == 6 && actor.rank != 2) {
         this.graphics.setColor(0);
         this.graphics.drawRect(actor.x - 15 + this.gameState[5], actor.y + this.gameState[6], 30, 5);
         this.graphics.setColor(16711680);
         this.graphics.fillRect(actor.x - 15 + 1 + this.gameState[5], actor.y + 1 + this.gameState[6], actor.hp * (30 - 1) / actor.maxHp, 4);
      }
      // Markers are clips 42, 43 and 44 of set 55, drawn bottom-centred 20 px above the actor's
      // point.
      if (actor.kind == 46) {
         this.drawClip(55, 42, actor.x + this.gameState[5], actor.y + this.gameState[6] - 20, 33, this.paletteIndex[0]);
      }
      else if (actor.kind == 47) {
         this.drawClip(55, 43, actor.x + this.gameState[5], actor.y + this.gameState[6] - 20, 33, this.paletteIndex[0]);
      }
      else if (actor.kind == 33) {
         this.drawClip(55, 44, actor.x + this.gameState[5], actor.y + this.gameState[6] - 20, 33, this.paletteIndex[0]);
      }
   }

   /**
    * Same part loop as drawActor, without the bar or the markers. Both methods use the partIndex
    * and partTransform fields as loop state, so they must not run nested.
    */
   private void drawFrame(final int[] frame) {
      this.partIndex = frame[1];
      while (this.partIndex < frame[2]) {
         this.partTransform = (this.paletteIndex[GameData.frameParts[frame[0]][this.partIndex + 4]] ^ this.facingTable[frame[5]][0]);
         this.drawClip(GameData.frameParts[frame[0]][this.partIndex], GameData.frameParts[frame[0]][this.partIndex + 1], frame[3] - GameData.frameParts[frame[0]][this.partIndex + 2] * this.facingTable[frame[5]][2], frame[4] + GameData.frameParts[frame[0]][this.partIndex + 3], this.partAnchors[frame[5]][GameData.frameParts[frame[0]][this.partIndex + 4]], this.partTransform);
         this.partIndex += 5;
      }
   }

   /**
    * Draws one whole image of a set. This suits sets loaded by loadSpriteSheet, which hold one
    * image per clip.
    */
   private void drawSpriteImage(final int set, final int image, final int x, final int y, final int anchor, final int transform) {
      this.graphics.drawRegion(this.sprites[set][image], 0, 0, this.sprites[set][image].getWidth(), this.sprites[set][image].getHeight(), transform, x, y, anchor);
   }

   /**
    * Draws a clip of the single sheet image of a set; GameData.sprites[set][clip] holds x, y, width
    * and height. The arguments are set, clip, x, y, anchor and transform.
    */
   private void drawClip(final int set, final int clip, final int x, final int y, final int anchor, final int transform) {
      this.graphics.drawRegion(this.sprites[set][0], GameData.sprites[set][clip][0], GameData.sprites[set][clip][1], GameData.sprites[set][clip][2], GameData.sprites[set][clip][3], transform, x, y, anchor);
   }

   /**
    * Stores the engine's array itself. Every later draw reads the current values, so changes on
    * either side show up on the next paint.
    */
   public final void setGameState(final int[] gameState) {
      this.gameState = gameState;
   }

   /**
    * Black screen with the question centred at y 110 in red. The two answers sit in the
    * bottom-left and bottom-right corners (anchors 36 and 40).
    */
   public final void drawSoundAsk() {
      this.fillScreen(0);
      this.graphics.setColor(16711680);
      this.graphics.drawString("是否开启声音?", this.centerX, 110, 33);
      this.graphics.drawString("是", 0, this.screenHeight, 36);
      this.graphics.drawString("否", this.screenWidth, this.screenHeight, 40);
   }

   // The file holds a region count, the regions as shorts, then the PNG length and data.
   public final void loadVariantSprite(final int n, final int n2) {
      // A negative set number loads nothing, so callers can pass -1 to mean no set.
      if (n < 0) {
         return;
      }
      InputStream resourceAsStream = null;
      try {
         // Reads /pic/<set>_<variant>.znn into the same set row that loadSprite uses. Whichever of
         // the two loaders runs last owns that row.
         resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append("/pic/").append(n).append("_").append(n2).append(".znn").toString());
         final byte[] countBytes = new byte[4];
         resourceAsStream.read(countBytes);
         final int readInt = new DataInputStream(new ByteArrayInputStream(countBytes)).readInt();
         // readInt * 2 << 2 parses as (readInt * 2) << 2, which is 8 bytes, or four shorts, per
         // region. Ten regions need 80 bytes.
         final byte[] regionBytes = new byte[readInt * 2 << 2];
         resourceAsStream.read(regionBytes);
         final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(regionBytes));
         // Each region row holds x, y, width and height as big-endian shorts, in the order
         // drawClip passes them to drawRegion.
         GameData.sprites[n] = new short[readInt][4];
         for (int i = 0; i < readInt; ++i) {
            for (int j = 0; j < GameData.sprites[n][i].length; ++j) {
               GameData.sprites[n][i][j] = dataInputStream.readShort();
            }
         }
         final byte[] sizeBytes = new byte[4];
         resourceAsStream.read(sizeBytes);
         // The PNG length is a big-endian int, and exactly that many bytes are decoded as one
         // image.
         final int readInt2 = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         final byte[] imageBytes = new byte[readInt2];
         resourceAsStream.read(imageBytes);
         final Image image = Image.createImage(imageBytes, 0, readInt2);
         // One image per set, so drawClip cuts every region out of this sheet.
         this.sprites[n] = new Image[1];
         this.sprites[n][0] = image;
      }
      catch (IOException ex) {
         // An IOException is printed and leaves whatever was assigned before it in place.
         // GameData.sprites may then be updated while this.sprites is not. The stream is still
         // closed in finally.
         ex.printStackTrace();
         System.out.println("切图部分");
      }
      finally {
         this.closeStream(resourceAsStream);
      }
   }

   // The file holds an image count, each image length, then the concatenated PNG data.
   public final void loadSpriteSheet(final int n) {
      final String string = new StringBuffer().append("/pic/").append(n).append(".png").toString();
      int n2 = 0;
      int n3 = 0;
      InputStream resourceAsStream = null;
      try {
         resourceAsStream = this.getClass().getResourceAsStream(string);
         final byte[] countBytes = new byte[4];
         resourceAsStream.read(countBytes);
         final int readInt = new DataInputStream(new ByteArrayInputStream(countBytes)).readInt();
         // Both tables get one entry per image. Only width and height are filled below, so every
         // clip's x and y stay 0; the map layers rely on these widths for culling.
         this.sprites[n] = new Image[readInt];
         GameData.sprites[n] = new short[readInt][4];
         final int[] lengths = new int[readInt];
         final byte[] lengthBytes = new byte[readInt * 4];
         resourceAsStream.read(lengthBytes);
         final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(lengthBytes));
         // The lengths are summed so all images can be read into one buffer, and n3 then walks
         // through it. With lengths 300 and 500, 800 bytes are read and the second image is
         // decoded from offset 300.
         for (int i = 0; i < readInt; ++i) {
            lengths[i] = dataInputStream.readInt();
            n2 += lengths[i];
         }
         final byte[] array = new byte[n2];
         resourceAsStream.read(array);
         for (int j = 0; j < lengths.length; ++j) {
            this.sprites[n][j] = Image.createImage(array, n3, lengths[j]);
            GameData.sprites[n][j][2] = (short)this.sprites[n][j].getWidth();
            GameData.sprites[n][j][3] = (short)this.sprites[n][j].getHeight();
            n3 += lengths[j];
         }
      }
      catch (IOException ex) {
         ex.printStackTrace();
      }
      finally {
         this.closeStream(resourceAsStream);
      }
   }

   /**
    * Same file layout as loadVariantSprite, read from /pic/<set>.znn. A positive n2 names a color
    * variant whose palette is patched into the PNG bytes before decoding. Zero or negative decodes
    * the file unchanged.
    */
   public final void loadSprite(final int n, final int n2) {
      if (n < 0) {
         return;
      }
      InputStream resourceAsStream = null;
      try {
         resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer().append("/pic/").append(n).append(".znn").toString());
         final byte[] countBytes = new byte[4];
         resourceAsStream.read(countBytes);
         final int readInt = new DataInputStream(new ByteArrayInputStream(countBytes)).readInt();
         final byte[] regionBytes = new byte[readInt * 2 << 2];
         resourceAsStream.read(regionBytes);
         final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(regionBytes));
         GameData.sprites[n] = new short[readInt][4];
         for (int i = 0; i < readInt; ++i) {
            for (int j = 0; j < GameData.sprites[n][i].length; ++j) {
               GameData.sprites[n][i][j] = dataInputStream.readShort();
            }
         }
         final byte[] sizeBytes = new byte[4];
         resourceAsStream.read(sizeBytes);
         final int readInt2 = new DataInputStream(new ByteArrayInputStream(sizeBytes)).readInt();
         final byte[] array2 = new byte[readInt2];
         resourceAsStream.read(array2);
         Image image;
         if (n2 > 0) {
            image = this.recolorImage(n, n2, array2);
         }
         else {
            image = Image.createImage(array2, 0, readInt2);
         }
         this.sprites[n] = new Image[1];
         this.sprites[n][0] = image;
      }
      catch (IOException ex) {
         ex.printStackTrace();
         System.out.println("切图部分");
      }
      finally {
         this.closeStream(resourceAsStream);
      }
   }

   // The loaders close their stream on success and on error alike; it is null if it never opened.
   private void closeStream(final InputStream inputStream) {
      try {
         if (inputStream != null) {
            inputStream.close();
         }
      }
      catch (IOException ex) {}
   }

   /**
    * Drops both tables of a set so the memory can be reclaimed. The dialogue code in drawGame
    * checks this.sprites for null before drawing portraits.
    */
   public final void unloadSprite(final int set) {
      this.sprites[set] = null;
      GameData.sprites[set] = null;
   }

   // Overwrites the PNG palette, which starts at byte 41, with the variant's colors.
   private Image recolorImage(final int set, final int variant, final byte[] png) {
      final byte[] colors = this.loadColorData(set, variant);
      // Offset 41 is the 8-byte PNG signature, plus the 25-byte IHDR chunk (length, type, 13 data
      // bytes, CRC), plus the PLTE chunk's 4-byte length and 4-byte type. The copy therefore lands
      // on the palette entries when PLTE directly follows IHDR. The array is patched in place and
      // then decoded.
      for (int i = 0; i < colors.length; ++i) {
         png[i + 41] = colors[i];
      }
      return Image.createImage(png, 0, png.length);
   }

   /**
    * Reads /pic/colordata/<set>_<variant>.date, which holds a big-endian length that counts its
    * own four bytes, followed by the color bytes. A stored 52 yields 48 color bytes. Any exception
    * prints an error, and null is returned.
    */
   private byte[] loadColorData(final int set, final int variant) {
      byte[] colors = null;
      try {
         final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/pic/colordata/").append(set).append("_").append(variant).append(".date").toString()));
         final byte[] lengthBytes = new byte[4];
         for (int i = 0; i < 4; ++i) {
            lengthBytes[i] = dataInputStream.readByte();
         }
         // Gives the same result as readInt. Masking each byte with 0xFF stops sign extension, so
         // a first byte of 0x80 or more does not spread into the higher bits.
         final int length = (lengthBytes[0] & 0xFF) << 24 | (lengthBytes[1] & 0xFF) << 16 | (lengthBytes[2] & 0xFF) << 8 | lengthBytes[3] & 0xFF;
         colors = new byte[length - 4];
         dataInputStream.read(colors);
         dataInputStream.close();
      }
      catch (Exception ex) {
         ex.printStackTrace();
         System.out.println("getColor ERROR!");
      }
      return colors;
   }

   /**
    * Requests a collection and then yields so the collector and other threads get a chance to run.
    * run calls it after releasing the logo images.
    */
   public final void collectGarbage() {
      Runtime.getRuntime().gc();
      Thread.yield();
   }

   /**
    * Loads /pic/100.png once and draws it bottom-centred 20 px above the screen's bottom edge. Six
    * outlined text lines follow, 20 px apart starting at y 50, under title label 4.
    */
   public final void drawAbout() {
      this.drawBackground();
      this.drawTitle(4);
      if (this.pic100Image == null) {
         try {
            this.pic100Image = Image.createImage("/pic/100.png");
         }
         catch (IOException ex) {
            ex.printStackTrace();
         }
      }
      this.graphics.drawImage(this.pic100Image, this.centerX, this.screenHeight - 20, 17);
      final String[] array = { "内容提供：星河互动", "客服电话：010-55550100", "客服邮箱：service@xinghe.example", "星河互动科技有限公司", "为公司《疯神榜2-哪吒传奇(星河)》", "游戏的软件著作权人" };
      this.graphics.setColor(4674619);
      for (int i = 0; i < array.length; ++i) {
         this.drawOutlinedText(new int[] { 0, 16777215 }, array[i], this.centerX, 50 + i * 20, 17);
      }
      // Only the right soft key is shown, with label row 7.
      this.drawSoftKeys("", -1, "NO", 7);
   }

   /**
    * page indexes the table below and must be 0 to 2. The counter shows page + 1 out of
    * lastHelpPage + 1, and the body is wrapped with a 16 px margin on each side.
    */
   public final void drawHelp(final int page) {
      this.drawBackground();
      this.drawTitle(3);
      // Pages 0..2 of this table; lastHelpPage+1 is the page total shown in the counter.
      final String[][] pages = { { "游戏简介：", "游戏以《封神演义》为大背景，用现代的语言讲述《封神演义》，让玩家能深刻体会神仙大战的神话世界，体验利用身边的众多法宝华丽的击溃眼前的敌人的快感。" }, { "游戏控制：", "2468键：上下左右移动|   5键：普通攻击|   1键：必杀技|   3键：快速查询事件|   7键：乾坤圈|   9键：混天绫  |   0键：游戏地图" }, { "人物属性介绍：", "  生命：角色当前的生命上限|  神力：角色当前的神力上限|  攻击：角色能够造成的伤害" } };
      this.graphics.setColor(4674619);
      this.graphics.drawString(pages[page][0], 15, 65, 36);
      this.drawWrappedText(this.graphics, pages[page][1], 16, 70, this.screenWidth - 32, 4674619);
      this.graphics.drawString(new StringBuffer().append("").append(page + 1).append("/").append(this.engine.lastHelpPage + 1).toString(), this.centerX, this.screenHeight - 20, 33);
      // Both arrows sit 30 px above the bottom edge and 140 px in from each side. Direction 1 is
      // the mirrored one.
      this.drawArrow(1, 140, this.screenHeight - 30);
      this.drawArrow(0, this.screenWidth - 140, this.screenHeight - 30);
      this.drawSoftKeys("", -1, "NO", 7);
   }

   public final void drawSettings() {
      this.drawBackground();
      this.drawTitle(2);
      this.graphics.setColor(4674619);
      this.graphics.drawString("声音:", 130, 150, 40);
      for (int i = 1; i <= 5; ++i) {
         this.graphics.setColor(4674619);
         this.graphics.drawRect(130 + i * 15, 134 - (i << 2), 8, 11 + (i << 2));
         if (i <= this.engine.volumeLevel) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(131 + i * 15, 135 - (i << 2), 7, 10 + (i << 2));
         }
      }
      this.graphics.setColor(4674619);
      this.graphics.drawString("按左右键可以调整声音大小", this.centerX, 205, 33);
      this.drawSoftKeys("", -1, "NO", 7);
   }

   /**
    * Shows tip message number tip, wrapped, and a red percentage in the bottom-right corner.
    */
   public final void drawLoading(final int tip) {
      this.drawBackground();
      this.drawWrappedText(this.graphics, GameData.messages[tip], 10, 50, this.screenWidth - 20, 4674619);
      this.graphics.setColor(16711680);
      // The percentage is truncated: 3 of 8 shows 37%. gameState[10] must not be 0.
      this.graphics.drawString(new StringBuffer().append("载入中").append(this.gameState[9] * 100 / this.gameState[10]).append("%").toString(), this.screenWidth - 20, this.screenHeight - 10, 40);
   }

   /**
    * Five scrolls 39 px apart starting at x 65. The selected one is drawn at y 40 or 44 in turn,
    * and the rest at 54. labels index buttonFrames, and each scroll has its own fill color.
    */
   public final void drawGameMenu(final int selected) {
      this.drawBackground();
      int phase = 0;
      // gameState[1] % 8 > 3 holds for four out of every eight consecutive values, giving a
      // two-phase bounce. Most blinking elements in this class use the same test.
      if (this.gameState[1] % 8 > 3) {
         phase = 1;
      }
      final int[] labels = { 13, 15, 2, 3, 16 };
      final int[] scrollColors = { 16766331, 11508667, 11721675, 8826176, 15565394 };
      final int[] bounce = { 4, 0 };
      for (int i = 0; i < 5; ++i) {
         if (i == selected) {
            this.drawMenuScroll(65 + i * 39, 40 + bounce[phase], labels[i], scrollColors[i], true);
         }
         else {
            this.drawMenuScroll(65 + i * 39, 54, labels[i], scrollColors[i], false);
         }
      }
      this.drawArrow(1, 55, this.centerY);
      this.drawArrow(0, this.screenWidth - 55, this.centerY);
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   /**
    * Status screen with four tabs. n selects the tab and n2 the equipment row on tab 1. Tab 1
    * draws its own soft keys and returns. Tabs 0, 2 and 3 end with a single NO key, and any other
    * n stops after the tab strip.
    */
   public final void drawStatus(final int n, final int n2) {
      this.drawBackground();
      this.graphics.setColor(4129538);
      this.graphics.fillRect(50, 15, 217, 31);
      this.graphics.setColor(14723072);
      this.graphics.fillRect(52, 17, 213, 27);
      this.graphics.setColor(7759189);
      this.graphics.fillRect(53, 18, 211, 25);
      this.graphics.setColor(14001415);
      this.graphics.fillRect(104, 22, 1, 16);
      this.graphics.fillRect(159, 22, 1, 16);
      this.graphics.fillRect(210, 22, 1, 16);
      // The tab highlight starts at 49 + 53n, so tab 2 starts at 155. The tab labels are drawn 53
      // px apart from x 77.
      final int tabX = 49 + n * 53;
      this.drawClip(22, 6, tabX, 17, 20, this.paletteIndex[0]);
      this.drawClip(22, 7, tabX + 17, 17, 20, this.paletteIndex[0]);
      this.drawClip(22, 7, tabX + 32, 17, 20, this.paletteIndex[0]);
      this.drawClip(22, 7, tabX + 40, 17, 20, this.paletteIndex[0]);
      this.drawClip(22, 8, tabX + 51, 17, 20, this.paletteIndex[0]);
      final int[] tabLabels = { 32, 33, 34, 31 };
      for (int i = 0; i < tabLabels.length; ++i) {
         this.drawClip(55, tabLabels[i], 77 + i * 53, 40, 33, this.paletteIndex[0]);
      }
      switch (n) {
         case 0: {
            // Tab 0 shows level, HP, attack, mana (gameState[47] of maxMana) and experience
            // (gameState[58] of gameState[59]). It also shows inventory[0] and inventory[8] beside
            // their icons, the ring and sash names in their tier colors, and the player animation
            // offset by (-115, 10).
            this.drawPanel(7, 55, 305, 110, false);
            this.drawPanel(7, 168, 305, 45, true);
            this.drawPanel(215, 65, 90, 85, false);
            this.graphics.setColor(4674619);
            this.graphics.drawString(new StringBuffer().append("等级:").append(this.engine.playerStats[0]).toString(), 30, 160, 36);
            this.graphics.drawString(new StringBuffer().append("命:").append(this.engine.player.hp).append("/").append(this.engine.player.maxHp).toString(), 90, 85, 36);
            this.graphics.drawString(new StringBuffer().append("攻:").append(this.engine.player.attack).toString(), 90, 110, 36);
            this.graphics.drawString(new StringBuffer().append("神:").append(this.gameState[47]).append("/").append(this.engine.maxMana).toString(), 90, 135, 36);
            this.graphics.drawString(new StringBuffer().append("验:").append(this.gameState[58]).append("/").append(this.gameState[59]).toString(), 90, 160, 36);
            this.drawClip(29, 6, 260, 125, 33, this.paletteIndex[0]);
            this.graphics.drawString(new StringBuffer().append(" ").append(this.engine.inventory[0]).toString(), 260, 145, 33);
            this.drawClip(29, 7, 235, 105, 36, this.paletteIndex[0]);
            this.graphics.drawString(new StringBuffer().append("X ").append(this.engine.inventory[8]).toString(), 261, 105, 36);
            this.drawOutlinedText(new int[] { 0, this.colors[this.gameState[44]] }, GameData.ringNames[this.gameState[44]], 45, 200, 36);
            this.drawClip(29, 1, 25, 190, 3, this.paletteIndex[0]);
            this.drawOutlinedText(new int[] { 0, this.colors[this.gameState[46]] }, GameData.sashNames[this.gameState[46]], 195, 200, 36);
            this.drawClip(29, 2, 175, 190, 3, this.paletteIndex[0]);
            this.graphics.setColor(4674619);
            this.drawFrame(this.engine.playerAnimation.getFrame(-115, 10));
            break;
         }
         case 1: {
            this.drawPanel(25, 135, 120, 25, false);
            this.drawPanel(25, 165, 120, 25, false);
            this.drawPanel(25, 195, 120, 25, false);
            // The cursor moves 30 px per n2 row. The weapon, ring and sash names are outlined in
            // the colors of their current tiers.
            this.drawClip(22, 1, 40, 146 + n2 * 30, 10, this.paletteIndex[0]);
            this.drawOutlinedText(new int[] { 0, this.colors[this.gameState[18]] }, GameData.weaponNames[this.gameState[18]], 85, 157, 33);
            this.drawOutlinedText(new int[] { 0, this.colors[this.gameState[44]] }, GameData.ringNames[this.gameState[44]], 85, 187, 33);
            this.drawOutlinedText(new int[] { 0, this.colors[this.gameState[46]] }, GameData.sashNames[this.gameState[46]], 85, 217, 33);
            this.drawPanel(150, 54, 160, 165, true);
            // The description table holds five entries per category, so the entry is n2 × 5 +
            // tier: ring tier 2 on row 1 reads entry 7.
            if (n2 == 0) {
               this.drawWrappedText(this.graphics, GameData.equipDescriptions[n2 * 5 + this.gameState[18]], 157, 60, 140, 4674619);
            }
            else if (n2 == 1) {
               this.drawWrappedText(this.graphics, GameData.equipDescriptions[n2 * 5 + this.gameState[44]], 157, 60, 140, 4674619);
            }
            else if (n2 == 2) {
               this.drawWrappedText(this.graphics, GameData.equipDescriptions[n2 * 5 + this.gameState[46]], 157, 60, 140, 4674619);
            }
            this.drawFrame(this.engine.playerAnimation.getFrame(-75, 5));
            this.drawClip(29, 6, 125, 239, 36, this.paletteIndex[0]);
            this.graphics.drawString(new StringBuffer().append("X ").append(this.engine.inventory[0]).toString(), 147, 239, 36);
            // Tutorial steps 5 and 6 put a prompt over the screen. Step 6 adds a bobbing pointer
            // near the left soft key, drawn with transform paletteIndex[1].
            if (this.engine.isTutorialStep(5)) {
               this.drawPanel(7, 113, this.screenWidth - 14, 57, false);
               this.graphics.setColor(16711680);
               this.graphics.drawString("按上下键可以选择要强化的", this.centerX, 135, 33);
               this.graphics.drawString("法宝,按左软键确定", this.centerX, 155, 33);
            }
            else if (this.engine.isTutorialStep(6)) {
               this.drawPanel(53, 116, this.screenWidth - 106, 34, false);
               this.graphics.setColor(16711680);
               this.graphics.drawString("请按左软键", this.centerX, 143, 33);
               int n3 = 0;
               if (this.gameState[1] % 8 > 3) {
                  n3 = 1;
               }
               this.drawClip(22, 33, 25, 215 + new int[] { 5, 0 }[n3], 33, this.paletteIndex[1]);
            }
            this.drawSoftKeys("OK", 11, "NO", 7);
            return;
         }
         case 2: {
            this.drawPanel(10, 60, this.screenWidth - 20, 150, true);
            this.graphics.setColor(4674619);
            // Tab 2 splits the text for story step progress[3] into lines of at most 288 px and
            // shows the first two.
            this.drawTextLines(this.splitLines(GameData.storyTexts[this.engine.progress[3]], 288), 15, 65, 0, 2, 4674619);
            break;
         }
         case 3: {
            final String[] stoneNames = { "朱石", "玄石", "白石", "青石", "圣石", "魂石", "超魂石" };
            final int[] stoneIcons = { 16, 13, 14, 0, 15, 4, 8 };
            int column = 0;
            int rowShift = 0;
            // Seven stones in two columns. Stones 0 to 3 use x 0, and stones 4 to 6 use x 164 with
            // rows restarting, so stone 5 sits in row 1 at y 74 + 35 = 109. The counts come from
            // inventory[1] to inventory[7].
            for (int i = 0; i < 7; ++i) {
               if (i >= 4) {
                  column = 164;
                  rowShift = 4;
               }
               this.drawPanel(column + 2, 74 + (i - rowShift) * 35, 150, 30, false);
               this.drawClip(29, stoneIcons[i], column + 18, 101 + (i - rowShift) * 35, 33, this.paletteIndex[0]);
               this.graphics.setColor(0);
               this.graphics.drawString(stoneNames[i], column + 55, 100 + (i - rowShift) * 35, 33);
               this.graphics.setColor(4674619);
               this.graphics.drawString(new StringBuffer().append("数量:").append(this.engine.inventory[i + 1]).toString(), column + 80, 100 + (i - rowShift) * 35, 36);
            }
            break;
         }
         default: {
            return;
         }
      }
      this.drawSoftKeys("", -1, "NO", 7);
   }

   /**
    * actors and top hold actors, with top drawn over them; numbers holds floating numbers and
    * pickups item pickups, of which only the first is shown. The order is back layer, quest
    * pointer, flash, actors, front layer, overlays, HUD, menus, dialogue, area title, banners.
    */
   public final void drawGame(final Vector top, final Vector pickups, final Vector actors, final Vector numbers) {
      // The screen is cleared to black on every call. While gameState[35] is nonzero nothing else
      // is drawn, and the counter drops by one at the end.
      this.fillScreen(0);
      if (this.gameState[35] == 0) {
         // The back layer is skipped while the flash counter gameState[41] is nonzero. Layer
         // records are five shorts, of which clip [1], x [2], y [3] and transform flag [4] are
         // read; the images come from room gameState[3]'s tileset, mapInfo[room][6].
         if (this.gameState[41] == 0) {
            final short[] array = GameData.backLayers[this.gameState[3]];
            for (int i = 0; i < array.length; i += 5) {
               final int n2 = array[i + 2] + this.gameState[5];
               // Culling is on x only: a piece is drawn when its right edge x + width is at least
               // 0 and its left edge is at most screenWidth. The width comes from
               // GameData.sprites, which loadSpriteSheet fills for such sets.
               if (n2 + GameData.sprites[GameData.mapInfo[this.gameState[3]][6]][array[i + 1]][2] >= 0 && n2 <= this.screenWidth) {
                  this.drawSpriteImage(GameData.mapInfo[this.gameState[3]][6], array[i + 1], n2, array[i + 3] + this.gameState[6], 20, this.paletteIndex[array[i + 4]]);
               }
            }
         }
         // The quest pointer is shown when gameState[70] is 1, in mode gameState[7] 0, and only in
         // areas 0 to 19.
         if (this.gameState[70] == 1 && this.gameState[7] == 0) {
            final short storyStep = this.engine.progress[3];
            if (this.gameState[2] <= 19) {
               int n3 = 0;
               // Rooms are numbered across all areas: the room counts of earlier areas are summed
               // and the room index added. With counts 5 and 4 before area 2, room 3 becomes 12.
               // questTargets holds 68 entries per story step, and a negative entry means no
               // target.
               for (int j = 0; j < this.gameState[2]; ++j) {
                  n3 += GameData.roomCounts[j];
               }
               final int n4 = n3 + this.gameState[3];
               if (GameData.questTargets[storyStep * 68 + n4] >= 0) {
                  this.drawPointer(GameData.doors[this.gameState[3]][GameData.questTargets[storyStep * 68 + n4] * 9], GameData.doors[this.gameState[3]][GameData.questTargets[storyStep * 68 + n4] * 9 + 1] + this.gameState[5], GameData.doors[this.gameState[3]][GameData.questTargets[storyStep * 68 + n4] * 9 + 2] + this.gameState[6]);
               }
            }
         }
         // Flash mode 0 fills the screen black on even counts and red on odd ones, before the
         // actors, so the actors are still drawn over the flash.
         if (this.gameState[42] == 0 && this.gameState[41] != 0) {
            if (this.gameState[41] % 2 == 0) {
               this.fillScreen(0);
            }
            else {
               this.fillScreen(16711680);
            }
         }
         // Actors from the top vector are drawn after the others, so they appear over them.
         for (int size = actors.size(), k = 0; k < size; ++k) {
            this.drawActor((Actor)actors.elementAt(k));
         }
         for (int size2 = top.size(), l = 0; l < size2; ++l) {
            this.drawActor((Actor)top.elementAt(l));
         }
         if (this.gameState[41] == 0) {
            final short[] array2 = GameData.frontLayers[this.gameState[3]];
            // Tileset 9 drifts left 2 px per drawn frame. Once the offset falls below minus the
            // map width mapInfo[room][0], it jumps to width + 20. For width 640 it runs down to
            // -642 and then restarts at 660.
            if (GameData.mapInfo[this.gameState[3]][6] == 9) {
               this.scrollOffset -= 2;
               if (this.scrollOffset < -GameData.mapInfo[this.gameState[3]][0]) {
                  this.scrollOffset = GameData.mapInfo[this.gameState[3]][0] + 20;
               }
            }
            else {
               this.scrollOffset = 0;
            }
            for (int n5 = 0; n5 < array2.length; n5 += 5) {
               final int n6 = array2[n5 + 2] + this.gameState[5];
               if (n6 + this.scrollOffset + GameData.sprites[GameData.mapInfo[this.gameState[3]][6]][array2[n5 + 1]][2] >= 0 && n6 + this.scrollOffset <= this.screenWidth) {
                  this.drawSpriteImage(GameData.mapInfo[this.gameState[3]][6], array2[n5 + 1], n6 + this.scrollOffset, array2[n5 + 3] + this.gameState[6], 20, this.paletteIndex[array2[n5 + 4]]);
               }
            }
         }
         // Flash modes 1 and 2 cover everything drawn so far. Mode 1 uses white on even counts and
         // black on odd ones, since & (2 - 1) is & 1. Mode 2 stays black.
         if (this.gameState[42] == 1 && this.gameState[41] != 0) {
            if ((this.gameState[41] & 2 - 1) == 0) {
               this.graphics.setColor(16777215);
            }
            else {
               this.graphics.setColor(0);
            }
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         }
         else if (this.gameState[42] == 2 && this.gameState[41] != 0) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         }
         // Each floating number starts 50 px above its point and moves 2 px further down per unit
         // of age, with camera offsets applied.
         for (int n8 = 0; n8 < numbers.size(); ++n8) {
            final FloatingText floatingText = (FloatingText)numbers.elementAt(n8);
            final int n9 = floatingText.x + this.gameState[5];
            final int n10 = floatingText.y + this.gameState[6] - 50 + (floatingText.age << 1);
            this.drawNumber(floatingText.value, n9, n10, 36, floatingText.style);
         }
         // Only the first pickup is shown, 80 px above its point. A value of 0 shows the item name
         // alone; any other value shows name:+value.
         if (!pickups.isEmpty()) {
            final FloatingText floatingText2 = (FloatingText)pickups.elementAt(0);
            this.graphics.setColor(0);
            if (floatingText2.value == 0) {
               this.drawOutlinedText(new int[] { 0, 16777215 }, GameData.itemNames[floatingText2.style], floatingText2.x + this.gameState[5], floatingText2.y + this.gameState[6] - 80 + (floatingText2.age << 1), 0);
            }
            else {
               this.drawOutlinedText(new int[] { 0, 16777215 }, new StringBuffer().append(GameData.itemNames[floatingText2.style]).append(":+").append(floatingText2.value).toString(), floatingText2.x + this.gameState[5], floatingText2.y + this.gameState[6] - 80 + (floatingText2.age << 1), 0);
            }
         }
         // The HUD and the bubble are skipped in modes 1 and 3.
         if (this.gameState[7] != 1 && this.gameState[7] != 3) {
            // A bubble shows over the talk target gameState[54] while its state is 2, 3 or 4,
            // raised by bubbleHeights[kind-31].
            if (this.gameState[54] >= 0 && this.gameState[7] == 0 && (this.engine.npcs[this.gameState[54]].state == 2 || this.engine.npcs[this.gameState[54]].state == 3 || this.engine.npcs[this.gameState[54]].state == 4)) {
               this.drawEmote(5, this.gameState[5] + this.engine.npcs[this.gameState[54]].x, this.gameState[6] + this.engine.npcs[this.gameState[54]].y - this.bubbleHeights[this.engine.npcs[this.gameState[54]].kind - 31], -1);
            }
            this.graphics.setColor(16711680);
            // The HUD is also left out during flash mode 0, while the red and black fills are
            // showing.
            if (this.gameState[42] == 0 && this.gameState[41] != 0) {}
            else {
               this.drawClip(22, 10, 0, 0, 20, this.paletteIndex[0]);
               this.drawClip(22, 24, 61, 24, 20, this.paletteIndex[0]);
               this.drawClip(22, 12, 61, 32, 20, this.paletteIndex[0]);
               // The experience bar is 27 px wide and is drawn only while level playerStats[0] is
               // below 50. 30 of 60 fills 13 px; gameState[59] must not be 0.
               if (this.engine.playerStats[0] < 50) {
                  this.drawClip(22, 34, 59, 42, 20, this.paletteIndex[0]);
                  this.graphics.setColor(8310516);
                  this.graphics.fillRect(60, 43, this.gameState[58] * 27 / this.gameState[59], 1);
                  this.graphics.setColor(47086);
                  this.graphics.fillRect(60, 44, this.gameState[58] * 27 / this.gameState[59], 1);
               }
               this.graphics.setColor(65280);
               // HP and mana bars are 115 px wide at full. HP 60 of 200 fills 34 px. maxHp and
               // maxMana must not be 0.
               this.graphics.fillRect(47, 25, this.engine.player.hp * 115 / this.engine.player.maxHp, 2);
               this.graphics.setColor(4833835);
               this.graphics.fillRect(47, 27, this.engine.player.hp * 115 / this.engine.player.maxHp, 2);
               this.graphics.setColor(16773646);
               this.graphics.fillRect(47, 33, this.gameState[47] * 115 / this.engine.maxMana, 1);
               this.graphics.setColor(16686084);
               this.graphics.fillRect(47, 34, this.gameState[47] * 115 / this.engine.maxMana, 2);
               // Full mana with gameState[19] at 1 shows clip 11. Clip 23 flashes over the HUD
               // corner on two of every six counter values (remainders 4 and 5).
               if (this.gameState[47] == this.engine.maxMana && this.gameState[19] == 1) {
                  this.drawClip(22, 11, 167, 38, 36, this.paletteIndex[0]);
                  int n13 = 0;
                  if (this.gameState[1] % 6 > 3) {
                     n13 = 1;
                  }
                  if (n13 == 1) {
                     this.drawClip(22, 23, -1, 0, 20, this.paletteIndex[0]);
                  }
               }
               // Levels below 10 are drawn 10 px further right so that one- and two-digit levels
               // line up near the same end.
               if (this.engine.playerStats[0] < 10) {
                  this.drawNumber(this.engine.playerStats[0], 51, 47, 36, 1);
               }
               else {
                  this.drawNumber(this.engine.playerStats[0], 41, 47, 36, 1);
               }
               this.drawClip(22, 13, 102, 38, 20, this.paletteIndex[0]);
               this.drawClip(22, 31, 117, 53, 36, this.paletteIndex[0]);
               this.drawClip(22, 30, 135, 38, 20, this.paletteIndex[0]);
               this.drawClip(22, 32, 150, 53, 36, this.paletteIndex[0]);
            }
         }
         // Mode overlays are drawn over the HUD: 4 map, 5 save point, 6 training, 8 shop. Mode 11
         // shows tutorial steps 2 to 4.
         if (this.gameState[7] == 4) {
            this.drawMap();
         }
         else if (this.gameState[7] == 5) {
            this.drawSavePointMenu();
         }
         else if (this.gameState[7] == 6) {
            this.drawTrainingMenu();
         }
         else if (this.gameState[7] == 8) {
            this.drawShop();
         }
         else if (this.gameState[7] == 11) {
            if (this.engine.isTutorialStep(2)) {
               this.drawClip(55, 41, 250, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawClip(55, 38, 267, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawClip(55, 39, 284, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawClip(55, 40, 301, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawSoftKeys("YES", 9, "NO", -1);
            }
            else if (this.engine.isTutorialStep(3)) {
               this.drawPanel(7, 98, this.screenWidth - 14, 65, false);
               this.graphics.setColor(16711680);
               this.graphics.drawString("下面进入法宝强化教学", this.centerX, 125, 33);
               this.graphics.drawString("请按屏幕上的提示进行操作", this.centerX, 150, 33);
            }
            else if (this.engine.isTutorialStep(4)) {
               this.drawPanel(37, 128, this.screenWidth - 74, 29, false);
               this.graphics.setColor(16711680);
               this.graphics.drawString("请按右软键", this.centerX, 153, 33);
               int n16 = 0;
               if (this.gameState[1] % 8 > 3) {
                  n16 = 1;
               }
               this.drawClip(22, 33, 299, this.screenHeight - 25 + new int[] { 5, 0 }[n16], 33, this.paletteIndex[1]);
               this.drawClip(55, 41, 250, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawClip(55, 38, 267, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawClip(55, 39, 284, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawClip(55, 40, 301, this.screenHeight, 40, this.paletteIndex[0]);
               this.drawSoftKeys("", -1, "cancel", -1);
            }
         }
         // With gameState[19] at 0, mode 0 shows the map hint and the soft keys, and a countdown
         // banner appears while gameState[66] is positive. Otherwise status hints, boss bars, the
         // doll prompt and emotes are drawn instead.
         if (this.gameState[19] == 0) {
            if (this.gameState[7] == 0) {
               this.drawOutlinedText(this.outlineColors, "按0键查看地图", this.screenWidth, 75, 40);
               // The four clips by the right soft key flash on four of every eight counter values
               // while a quest, item or skill notice is pending outside a boss fight. The right
               // key then has no label.
               if ((this.engine.questNotice || this.engine.itemNotice || this.engine.skillNotice) && !this.engine.bossFight) {
                  int n14 = 0;
                  if (this.gameState[1] % 8 > 3) {
                     n14 = 1;
                  }
                  if (n14 == 0) {
                     this.drawClip(55, 41, 250, this.screenHeight, 40, this.paletteIndex[0]);
                     this.drawClip(55, 38, 267, this.screenHeight, 40, this.paletteIndex[0]);
                     this.drawClip(55, 39, 284, this.screenHeight, 40, this.paletteIndex[0]);
                     this.drawClip(55, 40, 301, this.screenHeight, 40, this.paletteIndex[0]);
                  }
                  this.drawSoftKeys("YES", 9, "NO", -1);
               }
               else {
                  this.drawSoftKeys("YES", 9, "NO", 8);
               }
            }
            if (this.gameState[66] > 0) {
               this.graphics.setColor(11610459);
               this.graphics.fillRect(0, 80, this.screenWidth, 22);
               this.graphics.setColor(16777215);
               this.graphics.drawString(new StringBuffer().append("返回剩余时间:").append(this.gameState[66]).append("秒").toString(), this.centerX, 100, 33);
            }
         }
         else {
            // The status hints and boss bars return early on their own while a flash is running.
            this.drawStatusHints();
            if (this.engine.bossFight && this.gameState[7] != 4) {
               this.drawBossHealth();
            }
            if (this.gameState[7] == 7) {
               this.drawDollPrompt();
            }
            // Emote gameState[68] is drawn over the player while gameState[76] is positive.
            // Otherwise, when gameState[45] is 1, it is drawn over the point (gameState[50],
            // gameState[51]).
            if (this.gameState[76] > 0) {
               this.drawEmote(this.gameState[68], this.engine.player.x + this.gameState[5], this.engine.player.y - 50 + this.gameState[6], -1);
            }
            else if (this.gameState[45] == 1) {
               this.drawEmote(this.gameState[68], this.gameState[50] + this.gameState[5], this.gameState[51] - 50 + this.gameState[6], -1);
            }
            if ((this.engine.questNotice || this.engine.itemNotice || this.engine.skillNotice) && !this.engine.bossFight) {
               int n15 = 0;
               if (this.gameState[1] % 8 > 3) {
                  n15 = 1;
               }
               if (n15 == 0) {
                  this.drawClip(55, 41, 250, this.screenHeight, 40, this.paletteIndex[0]);
                  this.drawClip(55, 38, 267, this.screenHeight, 40, this.paletteIndex[0]);
                  this.drawClip(55, 39, 284, this.screenHeight, 40, this.paletteIndex[0]);
                  this.drawClip(55, 40, 301, this.screenHeight, 40, this.paletteIndex[0]);
               }
               this.drawSoftKeys("", -1, "cancel", -1);
            }
         }
         // The level-up panel shows previousStats[k][0] on the left and playerStats[k] on the
         // right, with an arrow between them, for level, HP and attack.
         if (this.gameState[75] > 0) {
            this.graphics.setColor(16777169);
            this.graphics.fillRect(10, 55, this.screenWidth - 20, 140);
            this.drawClip(16, 43, this.centerX - 48, 90, 33, this.paletteIndex[0]);
            this.drawClip(16, 44, this.centerX - 18, 80, 33, this.paletteIndex[0]);
            this.drawClip(16, 45, this.centerX + 18, 80, 33, this.paletteIndex[0]);
            this.drawClip(16, 46, this.centerX + 48, 90, 33, this.paletteIndex[0]);
            this.graphics.setColor(0);
            this.graphics.drawString("等级:", 65, 115, 36);
            this.graphics.drawString("生命:", 65, 140, 36);
            this.graphics.drawString("攻击:", 65, 165, 36);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.previousStats[0][0]).toString(), 122, 115, 33);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.previousStats[1][0]).toString(), 122, 140, 33);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.previousStats[2][0]).toString(), 122, 165, 33);
            this.drawClip(22, 25, this.centerX, 112, 33, this.paletteIndex[0]);
            this.drawClip(22, 25, this.centerX, 137, 33, this.paletteIndex[0]);
            this.drawClip(22, 25, this.centerX, 162, 33, this.paletteIndex[0]);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.playerStats[0]).toString(), 210, 115, 33);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.playerStats[1]).toString(), 210, 140, 33);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.playerStats[2]).toString(), 210, 165, 33);
            this.graphics.setColor(16711680);
            this.graphics.drawString("按5键继续", this.centerX, 185, 33);
         }
         else if (this.gameState[62] > 0) {
            // Otherwise message 14 is shown in a translucent box while gameState[62] is positive.
            this.drawTranslucentBox(10, 80, this.screenWidth - 20, 100);
            this.drawTextLines(this.splitLines(GameData.messages[14], 288), 14, 100, 0, 4, 0);
         }
         // The message log is drawn before the letterbox bars, and the bars before the dialogue.
         // Bars of height gameState[37] can therefore cover the log but never the dialogue.
         this.drawMessages();
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, this.screenWidth, this.gameState[37]);
         this.graphics.fillRect(0, this.screenHeight - this.gameState[37], this.screenWidth, this.screenHeight);
         // Dialogue uses script gameState[22], entry gameState[23] and first shown line
         // gameState[24]. Script entries are triples of speaker, side and line-set id. Once the
         // first line reaches the end of the set, nothing is drawn.
         if (this.gameState[7] == 3) {
            final int n17 = this.gameState[22];
            final int n18 = this.gameState[23];
            final int firstLine = this.gameState[24];
            if (firstLine < GameData.dialogueLines[GameData.dialogueScripts[n17][2 + n18 * 3]].length) {
               final short speaker = GameData.dialogueScripts[n17][n18 * 3];
               final short side = GameData.dialogueScripts[n17][1 + n18 * 3];
               final short lineId = GameData.dialogueScripts[n17][2 + n18 * 3];
               this.drawPanel(0, this.screenHeight - 46, this.screenWidth, 46, false);
               this.drawTextLines(GameData.dialogueLines[lineId], 5, this.screenHeight - 43, firstLine, 2, 4674619);
               // Side 0 puts the portrait at the right edge and the name at the left; side 1 swaps
               // them and uses facingTable[side][0] as the portrait transform. Portraits are drawn
               // only when their set is loaded.
               if (side == 0) {
                  if (GameData.portraitSprites[speaker] != -1 && this.sprites[GameData.portraitSprites[speaker]] != null) {
                     this.drawClip(GameData.portraitSprites[speaker], 0, this.screenWidth, this.screenHeight - 46, 40, this.facingTable[side][0]);
                  }
                  this.drawPanel(20, this.screenHeight - 68, 80, 22, false);
                  this.graphics.setColor(4674619);
                  this.graphics.drawString(GameData.speakerNames[speaker], 60, this.screenHeight - 47, 33);
               }
               else {
                  if (GameData.portraitSprites[speaker] != -1 && this.sprites[GameData.portraitSprites[speaker]] != null) {
                     this.drawClip(GameData.portraitSprites[speaker], 0, 0, this.screenHeight - 46, 36, this.facingTable[side][0]);
                  }
                  this.drawPanel(this.screenWidth - 100, this.screenHeight - 68, 80, 22, false);
                  this.graphics.setColor(4674619);
                  this.graphics.drawString(GameData.speakerNames[speaker], this.screenWidth - 60, this.screenHeight - 47, 33);
               }
               // Emote 5 is drawn in the bottom-right corner of the dialogue box.
               this.drawEmote(5, this.screenWidth - 10, this.screenHeight, -1);
            }
         }
         // Only areas with a title row get a title, and gameState[69] times it.
         final byte titleIndex = this.areaTitleRows[this.gameState[2]];
         if (titleIndex >= 0) {
            // 0 shows nothing. 1 to 8 slide the title in from the right, with x = screenWidth -
            // 18t, so t = 8 gives screenWidth - 144. 30 to 39 blink, showing only on 30, 33, 36
            // and 39. Any other value holds it at screenWidth - 162.
            switch (this.gameState[69]) {
               case 0: {
                  break;
               }
               case 1:
               case 2:
               case 3:
               case 4:
               case 5:
               case 6:
               case 7:
               case 8: {
                  this.drawAreaTitle(titleIndex, this.screenWidth - this.gameState[69] * 18, 100);
                  break;
               }
               case 30:
               case 31:
               case 32:
               case 33:
               case 34:
               case 35:
               case 36:
               case 37:
               case 38:
               case 39: {
                  if (this.gameState[69] % 3 == 0) {
                     this.drawAreaTitle(titleIndex, this.screenWidth - 162, 100);
                  }
                  break;
               }
               default: {
                  this.drawAreaTitle(titleIndex, this.screenWidth - 162, 100);
                  break;
               }
            }
         }
         // Banner overlay chosen by gameState[71], built from set 62 strips. Most cases add a
         // white wash through fillAlpha: 1728053247 is 0x66FFFFFF (alpha 0x66) and -1140850689 is
         // 0xBBFFFFFF. Values outside 2 to 9 draw nothing. This switch is the last step, so its
         // returns skip nothing.
         switch (this.gameState[71]) {
            case 2: {
               this.drawClip(62, 1, 0, 124, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 120, 124, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 240, 124, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 0, 177, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 120, 177, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 240, 177, 36, this.paletteIndex[0]);
               this.graphics.setColor(16777215);
               this.graphics.fillRect(0, 146, this.screenWidth, 10);
               this.drawClip(62, 0, 63, 89, 24, this.paletteIndex[0]);
               this.fillAlpha(0, 86, this.screenWidth, 100, 1728053247);
               return;
            }
            case 3: {
               this.drawClip(62, 0, 224, 86, 24, this.paletteIndex[0]);
               this.fillAlpha(0, 86, this.screenWidth, 100, 1728053247);
               return;
            }
            case 4: {
               this.drawClip(62, 1, 0, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 120, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 240, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 0, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 120, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 240, 185, 36, this.paletteIndex[0]);
               this.graphics.setColor(16777215);
               this.graphics.fillRect(0, 107, this.screenWidth, 56);
               this.drawClip(62, 0, 10, 86, 20, this.paletteIndex[0]);
               this.fillAlpha(0, 86, this.screenWidth, 100, 1728053247);
               this.drawClip(62, 0, 20, 86, 20, this.paletteIndex[0]);
               return;
            }
            case 5:
            case 6: {
               this.drawClip(62, 1, 0, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 120, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 240, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 0, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 120, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 240, 185, 36, this.paletteIndex[0]);
               this.graphics.setColor(16777215);
               this.graphics.fillRect(0, 107, this.screenWidth, 56);
               this.drawClip(62, 0, 25, 86, 20, this.paletteIndex[0]);
               return;
            }
            case 7: {
               this.drawClip(62, 1, 0, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 120, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 240, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 0, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 120, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 240, 185, 36, this.paletteIndex[0]);
               this.graphics.setColor(16777215);
               this.graphics.fillRect(0, 107, this.screenWidth, 56);
               this.drawClip(62, 0, 30, 86, 20, this.paletteIndex[0]);
               this.fillAlpha(0, 86, this.screenWidth, 100, 1728053247);
               return;
            }
            case 8: {
               this.drawClip(62, 1, 0, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 120, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 240, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 0, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 120, 185, 36, this.paletteIndex[0]);
               this.drawClip(62, 1, 240, 185, 36, this.paletteIndex[0]);
               this.graphics.setColor(16777215);
               this.graphics.fillRect(0, 107, this.screenWidth, 56);
               this.drawClip(62, 0, 40, 86, 20, this.paletteIndex[0]);
               this.fillAlpha(0, 86, this.screenWidth, 100, -1140850689);
               return;
            }
            case 9: {
               this.drawClip(62, 1, 202, 86, 20, this.paletteIndex[1]);
               this.drawClip(62, 1, 202, 185, 36, this.paletteIndex[0]);
               this.graphics.setColor(16777215);
               this.graphics.fillRect(202, 107, 121, 56);
               break;
            }
         }
         return;
      }
      // Reached only when gameState[35] was nonzero, after the black fill, so that frame shows
      // only black.
      this.gameState[35]--;
   }

   /**
    * Buy and sell boxes 35 px apart, with the cursor in row gameState[74].
    */
   private void drawShop() {
      final String[] array =  {"购  买", "出  售"};
      for (int i = 0; i < 2; ++i) {
         this.drawTranslucentBox(20, 95 + i * 35, this.screenWidth - 40, 30);
         this.graphics.setColor(0);
         this.graphics.drawString(array[i], this.centerX, 120 + i * 35, 33);
         this.drawClip(22, 1, 25, 110 + this.gameState[74] * 35, 10, this.paletteIndex[0]);
      }
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   /**
    * Shows menu items n2 to n3 as scrolls 44 px apart, with item n raised and bouncing as in
    * drawGameMenu. Item 2 maps to label 40, which drawMenuScroll draws with moreGameImage.
    * pic100Image is released here, and moreGameImage is loaded on first use.
    */
   public final void drawTitleMenu(final int n, final int n2, final int n3) {
      if (this.pic100Image != null) {
         this.pic100Image = null;
      }
      if (this.moreGameImage == null) {
         try {
            this.moreGameImage = Image.createImage("/logo/moreGame.png");
         }
         catch (Exception ex) {}
      }
      this.drawBackground();
      final int[] array = { 0, 1, 40, 2, 3, 4, 5 };
      final int[] array2 = { 16645594, 16766331, 16711680, 11721675, 8826176, 15565394, 16766331 };
      int n4 = 0;
      if (this.gameState[1] % 8 > 3) {
         n4 = 1;
      }
      final int[] array3 = { 4, 0 };
      // n5 is the position within the visible window: with n2 = 2, item 4 is drawn at x 57 + 88 =
      // 145.
      for (int i = n2; i <= n3; ++i) {
         final int n5 = i - n2;
         if (i == n) {
            this.drawMenuScroll(57 + n5 * 44, 40 + array3[n4], array[i], array2[i], true);
         }
         else {
            this.drawMenuScroll(57 + n5 * 44, 54, array[i], array2[i], false);
         }
      }
      this.drawArrow(1, 50, this.centerY);
      this.drawArrow(0, this.screenWidth - 50, this.centerY);
      this.drawSoftKeys("Yes", 6, "", -1);
   }

   /**
    * Room map of area gameState[2], with (gameState[52], gameState[53]) as the origin and
    * roomRects giving each room's box. Treasure records (7 values: area, room, x, y …) and NPC
    * records (5 values: id, area, room, x, y) place a marker at x / 5 and y / 7 inside the room
    * box.
    */
   public final void drawMap() {
      final int n = this.gameState[52];
      final int n3 = this.gameState[53];
      for (int i = 0; i < GameData.roomRects.length; ++i) {
         this.graphics.setColor(0);
         this.drawTranslucentBox(n + GameData.roomRects[i][0], n3 + GameData.roomRects[i][1], GameData.roomRects[i][2], GameData.roomRects[i][3]);
         for (int j = 0; j < GameData.treasureData.length; ++j) {
            final int n17 = j / 7;
            if (GameData.treasureData[n17 * 7] == this.gameState[2] && GameData.treasureData[n17 * 7 + 1] == i) {
               this.drawClip(37, 7, n + (GameData.roomRects[i][0] + GameData.treasureData[n17 * 7 + 2] / 5), n3 + (GameData.roomRects[i][1] + GameData.treasureData[n17 * 7 + 3] / 7), 33, this.paletteIndex[0]);
            }
         }
         for (int k = 0; k < GameData.npcData.length; ++k) {
            final int n18 = k / 5;
            if (GameData.npcData[n18 * 5 + 1] == this.gameState[2] && GameData.npcData[n18 * 5 + 2] == i) {
               this.drawClip(37, 6, n + (GameData.roomRects[i][0] + GameData.npcData[n18 * 5 + 3] / 5), n3 + (GameData.roomRects[i][1] + GameData.npcData[n18 * 5 + 4] / 7), 33, this.paletteIndex[0]);
            }
         }
         if (this.gameState[3] == i) {
            this.drawClip(22, 29, n + GameData.roomRects[i][0] + (GameData.roomRects[i][2] >> 1), n3 + GameData.roomRects[i][1] + (GameData.roomRects[i][3] >> 1), 3, this.paletteIndex[0]);
         }
      }
      // Door records are nine shorts. [0] is the side (0 top, 1 bottom, 2 left, 3 right) and
      // selects a 22 × 3 or 3 × 22 mark, and [1] / 5 is its x on the map. When [3] equals the
      // room, area name [6] is written just outside that side.
      for (int l = 0; l < GameData.roomRects.length; ++l) {
         for (int n19 = 0; n19 < GameData.doors[l].length; n19 += 9) {
            final int n20 = n19 / 9;
            final int n21 = GameData.roomRects[l][0] + GameData.doors[l][n20 * 9 + 1] / 5;
            this.graphics.setColor(16777169);
            switch (GameData.doors[l][n19]) {
               case 0: {
                  this.graphics.fillRect(n + n21 - 11, n3 + GameData.roomRects[l][1], 22, 3);
                  if (GameData.doors[l][n19 + 3] == l) {
                     this.drawShadowText(this.textColors, GameData.areaNames[GameData.doors[l][n19 + 6]], n + n21, n3 + GameData.roomRects[l][1], 33);
                  }
                  break;
               }
               case 1: {
                  this.graphics.fillRect(n + n21 - 11, n3 + GameData.roomRects[l][1] + GameData.roomRects[l][3] - 3, 22, 3);
                  if (GameData.doors[l][n19 + 3] == l) {
                     this.drawShadowText(this.textColors, GameData.areaNames[GameData.doors[l][n19 + 6]], n + n21, n3 + GameData.roomRects[l][1] + GameData.roomRects[l][3] + 3, 17);
                  }
                  break;
               }
               case 2: {
                  this.graphics.fillRect(n + GameData.roomRects[l][0], n3 + GameData.roomRects[l][1] + (GameData.roomRects[l][3] >> 1) - 11, 3, 22);
                  if (GameData.doors[l][n19 + 3] == l) {
                     this.drawShadowText(this.textColors, GameData.areaNames[GameData.doors[l][n19 + 6]], n + GameData.roomRects[l][0] + 5, n3 + GameData.roomRects[l][1] + (GameData.roomRects[l][3] >> 1), 40);
                  }
                  break;
               }
               case 3: {
                  this.graphics.fillRect(n + GameData.roomRects[l][0] + GameData.roomRects[l][2] - 3, n3 + GameData.roomRects[l][1] + (GameData.roomRects[l][3] >> 1) - 11, 3, 22);
                  if (GameData.doors[l][n19 + 3] == l) {
                     this.drawShadowText(this.textColors, GameData.areaNames[GameData.doors[l][n19 + 6]], n + GameData.roomRects[l][0] + GameData.roomRects[l][2] - 3 - 5, n3 + GameData.roomRects[l][1] + (GameData.roomRects[l][3] >> 1), 36);
                  }
                  break;
               }
            }
         }
      }
      // Header strip around centerX, with the name of area gameState[2] centred below it at y 31.
      this.drawClip(22, 6, this.centerX - 31, 7, 24, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX - 20, 7, 24, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX - 9, 7, 24, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 2, 7, 24, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 2, 7, 20, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 13, 7, 20, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 24, 7, 20, this.paletteIndex[0]);
      this.drawClip(22, 8, this.centerX + 35, 7, 20, this.paletteIndex[0]);
      this.graphics.setColor(4674619);
      this.graphics.drawString(GameData.areaNames[this.gameState[2]], this.centerX, 31, 33);
      this.drawSoftKeys("", -1, "NO", 7);
   }

   /**
    * Upgrade screen. n is the overlay (0 none, 1 prompt or result, 2 in progress), n2 the category
    * whose names come from weaponNames, ringNames or sashNames, and n3 the selected tier for
    * categories 1 and 2.
    */
   public final void drawUpgrade(final int n, final int n2, final int n3) {
      this.drawBackground();
      this.drawTitle(14);
      if (n2 == 0) {
         this.drawPanel(5, 50, 94, 95, false);
         this.drawPanel(104, 50, 211, 95, false);
         this.drawPanel(5, 150, this.screenWidth - 10, 68, true);
         this.drawFrame(this.engine.playerAnimation.getFrame(-105, 10));
         final int n4 = this.gameState[18];
         // Weapon tier 4 has no next tier, so only the current HP and attack are shown.
         if (this.gameState[18] == 4) {
            this.graphics.setColor(0);
            this.graphics.drawString("生命:", 150, 100, 36);
            this.graphics.drawString("攻击:", 150, 130, 36);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.player.maxHp).toString(), 232, 100, 33);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.player.attack).toString(), 232, 130, 33);
            this.graphics.drawString("最强", 200, 75, 33);
         }
         else {
            this.graphics.setColor(0);
            this.graphics.drawString("升级效果:", 118, 54, 20);
            this.drawOutlinedText(new int[] { 0, this.colors[n4 + 1] }, GameData.weaponNames[n4 + 1], 224, 72, 33);
            this.graphics.setColor(0);
            this.graphics.drawString("生命:", 120, 102, 36);
            this.graphics.drawString("攻击:", 120, 133, 36);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.player.maxHp).toString(), 182, 102, 33);
            this.graphics.drawString(new StringBuffer().append("").append(this.engine.player.attack).toString(), 182, 132, 33);
            this.drawClip(22, 25, 222, 99, 33, this.paletteIndex[0]);
            this.drawClip(22, 25, 222, 129, 33, this.paletteIndex[0]);
            // The new values add the next tier's weaponStats (ten per tier: [8] for HP, [9] for
            // attack) to the base values in playerStats[1] and playerStats[2].
            this.graphics.drawString(new StringBuffer().append("").append(GameData.weaponStats[(n4 + 1) * 10 + 8] + this.engine.playerStats[1]).toString(), 260, 102, 33);
            this.graphics.drawString(new StringBuffer().append("").append(GameData.weaponStats[(n4 + 1) * 10 + 9] + this.engine.playerStats[2]).toString(), 260, 132, 33);
            this.graphics.setColor(0);
            this.graphics.drawString("升级所需素材:", 12, 175, 36);
            int n5 = 0;
            int n6 = 0;
            // Each upgradeCosts row holds upgradeCostStride values: [0] is money, then one count
            // per material; row = category × 5 + tier. Each needed material shows owned over
            // needed, with the needed count in red when short. Icons come from materialInfo rows
            // of four (icon, name, price, …).
            for (int i = 1; i < GameData.upgradeCostStride; ++i) {
               final int n7;
               if ((n7 = GameData.upgradeCosts[n4 * GameData.upgradeCostStride + i]) > 0) {
                  this.drawClip(29, GameData.materialInfo[i - 1 << 2], 10 + n5 * 45, 210 + n6 * 40, 36, this.paletteIndex[0]);
                  this.graphics.setColor(4674619);
                  this.graphics.drawString(new StringBuffer().append("").append(this.engine.inventory[i]).toString(), 40 + n5 * 45, 196 + n6 * 40, 33);
                  this.graphics.drawString("—", 40 + n5 * 45, 205 + n6 * 40, 33);
                  if (n7 <= this.engine.inventory[i]) {
                     this.graphics.setColor(4674619);
                  }
                  else {
                     this.graphics.setColor(16711680);
                  }
                  this.graphics.drawString(new StringBuffer().append("").append(n7).toString(), 40 + n5 * 45, 213 + n6 * 40, 33);
                  // Six materials per row: after column 5 the next one starts a new row 40 px
                  // lower.
                  if (n5 >= 5) {
                     n5 = 0;
                     ++n6;
                  }
                  else {
                     ++n5;
                  }
               }
            }
         }
         // Tutorial step 7 asks for repeated left soft key presses and bobs a pointer by that key.
         if (this.engine.isTutorialStep(7)) {
            this.drawPanel(20, 89, this.screenWidth - 40, 30, false);
            this.graphics.setColor(16711680);
            this.graphics.drawString("请连续按左软键确定升级", this.centerX + 5, 113, 33);
            int n8 = 0;
            if (this.gameState[1] % 8 > 3) {
               n8 = 1;
            }
            this.drawClip(22, 33, 25, 215 + new int[] { 5, 0 }[n8], 33, this.paletteIndex[1]);
         }
      }
      else if (n2 == 1) {
         // Ring tiers above the current one are gray, and reached tiers are outlined in their
         // colors. Arrows link each step from the current tier to the last. The cursor sits in row
         // n3.
         for (int j = 0; j < GameData.ringNames.length; ++j) {
            this.drawPanel(106, 41 + j * 33, 101, 25, false);
            if (j > this.gameState[44]) {
               this.graphics.setColor(9737621);
               this.graphics.drawString(GameData.ringNames[j], 157, 64 + j * 33, 33);
            }
            else {
               this.drawOutlinedText(new int[] { 0, this.colors[j] }, GameData.ringNames[j], 157, 64 + j * 33, 33);
            }
         }
         for (int k = this.gameState[44]; k < GameData.ringNames.length - 1; ++k) {
            this.drawClip(22, 16, 155, 65 + k * 33, 17, this.paletteIndex[4]);
         }
         this.drawClip(22, 1, 114, 54 + n3 * 33, 10, this.paletteIndex[0]);
         this.drawPanel(2, 42, 91, 156, false);
         this.drawPanel(50, 205, this.screenWidth - 100, 30, true);
         this.drawPanel(215, 40, 96, 158, false);
         // A tier above the current one lists the previous tier as its condition, in red when that
         // previous tier is not yet reached.
         if (n3 > this.gameState[44]) {
            this.graphics.setColor(4674619);
            this.graphics.drawString("升级条件:", 55, 230, 36);
            if (this.gameState[44] + 1 < n3) {
               this.graphics.setColor(16711680);
            }
            this.graphics.drawString(GameData.ringNames[n3 - 1], 160, 230, 36);
         }
         this.drawWrappedText(this.graphics, GameData.equipDescriptions[n2 * 5 + n3], 5, 47, 82, 4674619);
         this.graphics.setColor(0);
         this.graphics.drawString("升级素材:", 220, 65, 36);
         int n9 = 0;
         final int n10;
         // Materials for reaching tier n3 come from row n2 × 5 + (n3 - 1). Tier 0 has no row, so
         // none are listed.
         if ((n10 = n3 - 1) >= 0) {
            for (int l = 1; l < GameData.upgradeCostStride; ++l) {
               final int n11;
               if ((n11 = GameData.upgradeCosts[(n2 * 5 + n10) * GameData.upgradeCostStride + l]) > 0) {
                  this.drawClip(29, GameData.materialInfo[l - 1 << 2], 235, 100 + n9 * 30, 36, this.paletteIndex[0]);
                  this.graphics.setColor(4674619);
                  this.graphics.drawString(new StringBuffer().append("").append(this.engine.inventory[l]).toString(), 275, 85 + n9 * 30, 33);
                  this.graphics.drawString("—", 275, 95 + n9 * 30, 33);
                  if (n11 <= this.engine.inventory[l]) {
                     this.graphics.setColor(4674619);
                  }
                  else {
                     this.graphics.setColor(16711680);
                  }
                  this.graphics.drawString(new StringBuffer().append("").append(n11).toString(), 275, 105 + n9 * 30, 33);
                  ++n9;
               }
            }
         }
      }
      else if (n2 == 2) {
         // Same layout as the ring list, shifted 5 px right and reading the sash tier from
         // gameState[46].
         for (int n12 = 0; n12 < GameData.sashNames.length; ++n12) {
            this.drawPanel(111, 41 + n12 * 33, 101, 25, false);
            if (n12 > this.gameState[46]) {
               this.graphics.setColor(9737621);
               this.graphics.drawString(GameData.sashNames[n12], 162, 64 + n12 * 33, 33);
            }
            else {
               this.drawOutlinedText(new int[] { 0, this.colors[n12] }, GameData.sashNames[n12], 162, 64 + n12 * 33, 33);
            }
         }
         for (int n13 = this.gameState[46]; n13 < GameData.sashNames.length - 1; ++n13) {
            this.drawClip(22, 16, 160, 65 + n13 * 33, 17, this.paletteIndex[4]);
         }
         this.drawClip(22, 1, 119, 54 + n3 * 33, 10, this.paletteIndex[0]);
         this.drawPanel(2, 42, 96, 156, false);
         this.drawPanel(50, 205, this.screenWidth - 100, 30, true);
         this.drawPanel(220, 42, 96, 156, false);
         if (n3 > this.gameState[46]) {
            this.graphics.setColor(4674619);
            this.graphics.drawString("升级条件:", 55, 230, 36);
            if (this.gameState[46] + 1 < n3) {
               this.graphics.setColor(16711680);
            }
            this.graphics.drawString(GameData.sashNames[n3 - 1], 160, 230, 36);
         }
         this.drawWrappedText(this.graphics, GameData.equipDescriptions[n2 * 5 + n3], 5, 47, 85, 4674619);
         this.graphics.setColor(0);
         this.graphics.drawString("升级素材:", 225, 65, 36);
         int n14 = 0;
         final int n15;
         if ((n15 = n3 - 1) >= 0) {
            for (int n16 = 1; n16 < GameData.upgradeCostStride; ++n16) {
               final int n17;
               if ((n17 = GameData.upgradeCosts[(n2 * 5 + n15) * GameData.upgradeCostStride + n16]) > 0) {
                  this.drawClip(29, GameData.materialInfo[n16 - 1 << 2], 235, 100 + n14 * 30, 36, this.paletteIndex[0]);
                  this.graphics.setColor(4674619);
                  this.graphics.drawString(new StringBuffer().append("").append(this.engine.inventory[n16]).toString(), 275, 85 + n14 * 30, 33);
                  this.graphics.drawString("—", 275, 95 + n14 * 30, 33);
                  if (n17 <= this.engine.inventory[n16]) {
                     this.graphics.setColor(4674619);
                  }
                  else {
                     this.graphics.setColor(16711680);
                  }
                  this.graphics.drawString(new StringBuffer().append("").append(n17).toString(), 275, 105 + n14 * 30, 33);
                  ++n14;
               }
            }
         }
      }
      // Prompt by engine.upgradeResult: 0 shows the money cost, 1 missing materials, 2 success.
      // The cost row is the same as in the lists: the weapon uses its current tier, rings and
      // sashes use n3 - 1.
      if (n == 1) {
         this.drawPanel(10, 110, this.screenWidth - 20, 75, false);
         this.graphics.setColor(4674619);
         int n18 = 0;
         if (n2 == 0) {
            n18 = this.gameState[18];
         }
         else if (n2 == 1) {
            n18 = n3 - 1;
         }
         else if (n2 == 2) {
            n18 = n3 - 1;
         }
         if (this.engine.upgradeResult == 0) {
            this.graphics.drawString(new StringBuffer().append("需要消耗金钱:").append(GameData.upgradeCosts[(n2 * 5 + n18) * GameData.upgradeCostStride]).toString(), this.centerX, 150, 33);
            this.drawOutlinedText(new int[] { 12222372, 0 }, "是", 13, 181, 36);
            this.drawOutlinedText(new int[] { 12222372, 0 }, "否", this.screenWidth - 14, 181, 40);
         }
         else if (this.engine.upgradeResult == 1) {
            this.graphics.drawString("升级所需素材不足", this.centerX, 145, 33);
            this.graphics.drawString("是否进入商店购买素材", this.centerX, 165, 33);
            this.drawClip(55, 46, 13, 181, 36, this.paletteIndex[0]);
            this.drawClip(55, 48, this.screenWidth - 14, 181, 40, this.paletteIndex[0]);
         }
         else if (this.engine.upgradeResult == 2) {
            this.graphics.drawString("升级成功", this.centerX, 150, 33);
            this.drawFrame(this.engine.upgradeEffect.getFrame(0, 0));
         }
      }
      else if (n == 2) {
         // While in progress, the counter gameState[1] is printed after the text.
         this.drawPanel(22, 110, 192, 35, false);
         this.graphics.setColor(16711680);
         this.graphics.drawString(new StringBuffer().append("法宝升级中").append(this.gameState[1]).toString(), this.centerX, 140, 33);
      }
      this.drawSoftKeys("YES", 11, "NO", 7);
   }

   /**
    * Shows gameState[56] + 1 options, so 0 offers only the first. The cursor is at row
    * gameState[57].
    */
   private void drawSavePointMenu() {
      final String[] array = { "记     录", "传     送" };
      for (int i = 0; i <= this.gameState[56]; ++i) {
         this.drawTranslucentBox(20, 75 + i * 35, this.screenWidth - 40, 30);
         this.graphics.setColor(0);
         this.graphics.drawString(array[i], this.centerX, 100 + i * 35, 33);
         this.drawClip(22, 1, 25, 90 + this.gameState[57] * 35, 10, this.paletteIndex[0]);
      }
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   private void drawBossHealth() {
      if (this.gameState[41] > 0) {
         return;
      }
      // Only the first boss's bars are drawn, and only when its rank is 2. The name goes
      // bottom-right over a black strip as wide as the screen minus 4 px.
      if (this.engine.bosses[0].rank == 2) {
         this.graphics.setColor(4674619);
         this.graphics.drawString(GameData.bossNames[this.engine.bosses[0].nameIndex], this.screenWidth - 10, this.screenHeight - 15, 40);
         final int[] barColors = { 16711680, 12222372, 16773458, 16711680 };
         this.graphics.setColor(0);
         this.graphics.fillRect(2, this.screenHeight - 14, this.screenWidth - 4, 11);
         // Each remaining bar is drawn over the previous one; only the current bar is partial.
         for (int bar = this.engine.bosses[0].barCount; bar > this.engine.bosses[0].barsLost; --bar) {
            int width;
            if (this.engine.bosses[0].barsLost + 1 == bar) {
               width = this.engine.bosses[0].hp * (this.screenWidth - 6) / this.engine.bosses[0].maxHp;
            }
            else {
               width = this.screenWidth - 6;
            }
            this.graphics.setColor(barColors[bar]);
            // Bars are right-aligned: a bar of width w starts at 3 + (screenWidth - 6) - w. On a
            // 320 px screen, half HP gives 157 px starting at x 160. barCount indexes barColors,
            // so it must stay below 4.
            this.graphics.fillRect(3 + (this.screenWidth - 6) - width, this.screenHeight - 13, width, 9);
         }
      }
   }

   /**
    * Each of statuses 0 to 8 that the player has adds a line of its message at the right edge,
    * alternating white and red, starting at y 75 and 30 px apart. Statuses 0 to 2 all point at
    * messages[0].
    */
   private void drawStatusHints() {
      if (this.gameState[41] > 0) {
         return;
      }
      int y = 75;
      final int[] hintMessages = { 0, 0, 0, 114, 115, 116, 117, 118, 119 };
      for (int i = 0; i < hintMessages.length; ++i) {
         if (this.engine.player.hasStatus(i)) {
            if (this.gameState[1] % 8 > 3) {
               this.drawOutlinedText(new int[] { 16777215, 0 }, GameData.messages[hintMessages[i]], this.screenWidth, y, 40);
            }
            else {
               this.drawOutlinedText(new int[] { 16711680, 0 }, GameData.messages[hintMessages[i]], this.screenWidth, y, 40);
            }
            y += 30;
         }
      }
   }

   private void drawMessages() {
      // Log lines sit bottom-left: slot i's bottom is at screenHeight + (i - messageCount) × 18,
      // so with three slots they end 54, 36 and 18 px above the bottom. An id of -1 leaves its
      // slot empty, and a nonzero value is appended to the text.
      for (int i = 0; i < this.engine.messageCount; ++i) {
         if (this.engine.messageIds[i] != -1) {
            if (this.engine.messageValues[i] != 0) {
               this.drawShadowText(this.textColors, new StringBuffer().append(GameData.messages[this.engine.messageIds[i]]).append(this.engine.messageValues[i]).toString(), 0, this.screenHeight + (i - this.engine.messageCount) * 18, 36);
            }
            else {
               this.drawShadowText(this.textColors, GameData.messages[this.engine.messageIds[i]], 0, this.screenHeight + (i - this.engine.messageCount) * 18, 36);
            }
         }
      }
   }

   private void drawShadowText(final int[] colors, final String text, final int x, final int y, final int anchor) {
      this.graphics.setColor(colors[0]);
      this.graphics.drawString(text, x, y, anchor);
      this.graphics.setColor(colors[1]);
      this.graphics.drawString(text, x - 1, y, anchor);
   }

   /**
    * Draws four copies in colors[0], 1 px left, right, up and down, then the text in colors[1] on
    * top, giving a 1 px outline.
    */
   private void drawOutlinedText(final int[] colors, final String text, final int x, final int y, final int anchor) {
      this.graphics.setColor(colors[0]);
      this.graphics.drawString(text, x - 1, y, anchor);
      this.graphics.drawString(text, x + 1, y, anchor);
      this.graphics.drawString(text, x, y - 1, anchor);
      this.graphics.drawString(text, x, y + 1, anchor);
      this.graphics.setColor(colors[1]);
      this.graphics.drawString(text, x, y, anchor);
   }

   private void drawTranslucentBox(final int x, final int y, final int width, final int height) {
      this.graphics.setColor(4129538);
      this.graphics.drawRect(x, y, width, height);
      // -1426063407 is 0xAAFFFFD1: the panels' light color 16777169 (0xFFFFD1) at alpha 0xAA,
      // filled inside the 1 px outline.
      this.fillAlpha(x + 1, y + 1, width - 1, height - 1, -1426063407);
   }

   /**
    * Layers a dark rectangle, a 2 px inset one and a 3 px inset light fill, then a dot grid and,
    * when corner is set, a flourish hanging off the bottom-right corner.
    */
   private void drawPanel(final int x, final int y, final int width, final int height, final boolean corner) {
      this.graphics.setColor(4393481);
      this.graphics.fillRect(x, y, width, height);
      this.graphics.setColor(14723072);
      this.graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
      this.graphics.setColor(16777169);
      this.graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
      // Dots every 8 px inside the light area. A column or row that would land exactly on the far
      // edge is dropped: width 54 gives 48 / 8 = 6, minus 1 = 5 columns, and width 50 also gives
      // 5.
      int columns = (width - 6) / 8;
      int rows = (height - 6) / 8;
      if ((width - 6) % 8 == 0) {
         --columns;
      }
      if ((height - 6) % 8 == 0) {
         --rows;
      }
      final int left = x + 3;
      final int top = y + 3;
      // Dot grid pattern on the panel background.
      this.graphics.setColor(15395460);
      for (int i = 1; i <= columns; ++i) {
         for (int j = 1; j <= rows; ++j) {
            this.graphics.fillRect(left + (i << 3), top + (j << 3), 1, 1);
         }
      }
      if (corner) {
         this.drawClip(22, 9, x + width, y + height + 3, 40, this.paletteIndex[0]);
      }
   }

   /**
    * Clears the six per-table arrays for one table index. drawActor and drawFrame read
    * frameParts[table], so frames that use this table cannot be drawn until it is filled again.
    */
   public final void unloadFrameData(final int table) {
      GameData.actionTable[table] = null;
      GameData.actionFrames[table] = null;
      GameData.frameParts[table] = null;
      GameData.frameOffsets[table] = null;
      GameData.collisionBoxes[table] = null;
      GameData.attackBoxes[table] = null;
   }

   // Draws text one character per cell; '|' ends the current line.
   private void drawWrappedText(final Graphics graphics, final String text, final int x, final int y, final int width, final int color) {
      final int charWidth = this.font.charWidth('\u4e00');
      final int lineStep = this.font.getHeight() - 3;
      // Each character takes a fixed cell of one full-width character, and indent centres the
      // grid: width 290 with 12 px cells gives 24 per line and an indent of 1.
      final int perLine = width / charWidth;
      final int indent = width % charWidth / 2;
      graphics.setColor(4674619);
      int skipped = 0;
      for (int i = 0; i < text.length(); ++i) {
         final String character;
         if (!(character = text.substring(i, i + 1)).equals("|") && character != null) {
            graphics.drawString(character, x + indent + (skipped + i) % perLine * charWidth, y + (lineStep + 1) * ((skipped + i) / perLine), 20);
         }
         else if ((i + skipped) % perLine != 0) {
            // A '|' in mid-line adds enough to skipped that the next character lands at the start
            // of the next row. With 10 per line and '|' at i = 3, skipped becomes 6 and i = 4
            // lands on cell 10, row 1.
            skipped += perLine - (i + skipped) % perLine - 1;
         }
         else {
            // A '|' at the start of a row takes no cell, because skipped drops by one to cancel
            // its index.
            --skipped;
         }
      }
   }

   // "#n" inside a line switches to color n of the highlight table.
   private void drawTextLines(final String[] lines, final int x, final int y, final int first, final int count, int color) {
      // Draws lines first..first+count-1 that exist and skips out-of-range indexes. The digit after
      // '#' must be 0 or 1, and the chosen color carries on into later lines.
      final int[] highlight = { 4674619, 16711680 };
      this.graphics.setColor(color);
      for (int i = 0; i < count; ++i) {
         final int index;
         if ((index = i + first) >= 0 && index < lines.length) {
            final String s = lines[index];
            int column = 0;
            for (int j = 0; j < s.length(); ++j) {
               final char charAt;
               if ((charAt = s.charAt(j)) == '#') {
                  ++j;
                  color = highlight[Integer.parseInt(new StringBuffer().append(s.charAt(j)).append("").toString())];
               }
               else {
                  this.graphics.setColor(color);
                  // Advances GameData.glyphWidth per character and GameData.lineHeight per line.
                  this.graphics.drawChar(charAt, x + column * GameData.glyphWidth, y + i * GameData.lineHeight, 20);
                  ++column;
               }
            }
         }
      }
   }

   /**
    * gameState[30] selects the scene. 0 draws the player animation 35 px up on black, 1 types out
    * caption gameState[31], and any other value draws nothing.
    */
   public final void drawStory() {
      if (this.gameState[30] == 0) {
         this.fillScreen(0);
         this.drawFrame(this.engine.playerAnimation.getFrame(0, -35));
         return;
      }
      if (this.gameState[30] == 1) {
         this.fillScreen(0);
         final String[] array = { "\u7075\u73e0\u5b50\u88ab\u5143\u59cb\u5929\u5c0a\u5c01\u5370\u795e\u529b\u6295\u5165\u51e1\u95f4\u8f6c\u4e16\u6295\u80ce\uff0c\u5341\u5e74\u4ee5\u540e....",
               "\u54ea\u5412\u8fc5\u901f\u7684\u5904\u7406\u6389\u4e86\u591c\u53c9\u7684\u5c38\u4f53",
               "\u4e0e\u6b64\u540c\u65f6....|\u9f99\u5bab\u5927\u6bbf....",
               "\u54ea\u5412\u51fb\u8d25\u4e86\u6556\u4e19,\u56de\u5230\u4e86\u9648\u5858\u5173",
               "\u54ea\u5412\u8f7b\u677e\u7684\u62c9\u5f00\u5f13\uff0c\u671d\u5929\u5c04\u4e86\u4e00\u7bad",
               "\u8fd9\u65f6\u9707\u5929\u7bad\u547c\u5578\u800c\u81f3",
               "\u78a7\u4e91\u7ae5\u5b50\u88ab\u9707\u5929\u7bad\u5c04\u6740\uff0c\u4e00\u51fb\u6bd9\u547d",
               "\u5f69\u4e91\u7ae5\u5b50\u8fc5\u901f\u8fd4\u56de\u4e86\u767d\u9aa8\u6d1e",
               "\u54ea\u5412\u5fc3\u6025\u706b\u71ce\u7684\u56de\u5230\u4e86\u91d1\u5149\u6d1e",
               "\u662f\u8c01\u8fd9\u4e48\u5927\u80c6\u5728\u91d1\u5149\u6d1e\u5185\u6492\u91ce!",
               "\u54ea\u5412\u53c8\u5feb\u901f\u7684\u8d76\u56de\u5bb6\u4e2d\uff0c\u5411\u7236\u6bcd\u62a5\u4fe1",
               "\u54ea\u5412\u7f13\u7f13\u7684\u4e3e\u8d77\u6b66\u5668\uff0c\u671d\u5411\u4e86\u81ea\u5df1",
               "\u54ea\u5412\u81ea\u5c3d\u800c\u4ea1\uff0c\u6bb7\u6c0f\u60b2\u75db\u6b32\u7edd",
               "\u79d8\u5883\u4e4b\u77f3\u7a81\u7136\u53d1\u51fa\u4e94\u8272\u7684\u5149\u8292,\u628a\u54ea\u5412\u5438\u5165\u5176\u4e2d",
               "\u54ea\u5412\u670d\u4e0b\u4e86\u706b\u67a3\u30024\u4e2a\u65f6\u8fb0\u4e4b\u540e........",
               "\u592a\u4e59\u771f\u4eba\u5411\u54ea\u5412\u8bb2\u8ff0\u4e86\u4ed6\u7684\u524d\u4e16\u4ee5\u53ca\u4e0b\u51e1\u7684\u539f\u56e0.........\u53c8\u8fc7\u4e86\u4e00\u4e2a\u65f6\u8fb0",
               "\u795e\u79d8\u4eba\u4f3c\u4e4e\u4e0d\u613f\u610f\u4e0e\u54ea\u5412\u7ea0\u7f20\uff0c\u653e\u5f03\u4e86\u90a3\u4e2a\u8001\u5934\u8f6c\u8eab\u51c6\u5907\u79bb\u53bb",
               "\u59dc\u5b50\u7259\u5728\u54ea\u5412\u7684\u62a4\u9001\u4e0b\u6765\u5230\u4e86\u897f\u5c90\uff0c\u59dc\u5b50\u7259\u7ecf\u5386\u201c\u9493\u9c7c\u4e8b\u4ef6\u201d\u540e\u88ab\u5468\u738b\u5c01\u4e3a\u76f8\u56fd\uff0c\u6570\u6708\u540e.........",
               "\u8fd9\u65f6\u9635\u5185\u4f20\u6765\u4e00\u58f0\u5de8\u54cd\uff0c\u53f3\u9635\u4e4b\u95e8\u6253\u5f00",
               "\u54ea\u5412\u7834\u4e86\u95fb\u592a\u5e08\u7684\u4e24\u4eea\u9635\u4e4b\u540e\uff0c\u4e0e\u59dc\u5b50\u7259\u540c\u8fd4\u897f\u5c90\uff0c\u4f46\u662f\u4e00\u8def\u4e4b\u4e0a\u59dc\u5b50\u7259\u4f3c\u4f9d\u7136\u5fe7\u5fc3\u5fe1\u5fe1.........",
               "\u8fd9\u65f6\u9635\u5185\u4f20\u6765\u4e00\u58f0\u5de8\u54cd\uff0c\u5de6\u9635\u4e4b\u95e8\u6253\u5f00",
               "\u8fd9\u65f6\u9635\u5185\u4f20\u6765\u4e00\u58f0\u5de8\u54cd\uff0c\u4e0b\u9635\u4e4b\u95e8\u6253\u5f00",
               "\u8fd9\u65f6\u9635\u5185\u4f20\u6765\u4e00\u58f0\u5de8\u54cd\uff0c\u4e0a\u9635\u4e4b\u95e8\u6253\u5f00",
               "\u5927\u4fa0\u8bf7\u91cd\u65b0\u6765\u8fc7!",
               "\u54ea\u5412\u628a\u7533\u516c\u8c79\u51fb\u5012\u5728\u5730",
               "\u7531\u4e8e\u5f00\u542f\u4e86\u4e1c\u6d77\u79d8\u5883\u4e4b\u77f3\uff0c\u73b0\u5728\u6240\u6709\u7684\u79d8\u5883\u4e4b\u77f3\u90fd\u88ab\u5f00\u542f\u4e86\uff01\u79d8\u5883\u4e4b\u5185\u6740\u654c\u53ef\u4ee5\u83b7\u5f97\u66f4\u9ad8\u7684\u7ecf\u9a8c\u4ee5\u53ca\u7a00\u6709\u7d20\u6750!\u4ee5\u540e\u79d8\u5883\u6b7b\u4ea1\u4e0d\u4f1a\u9020\u6210\u4efb\u4f55\u60e9\u7f5a!",
               "\u54ea\u5412\u548c\u59dc\u5b50\u7259\u56de\u5230\u897f\u5c90.\u897f\u5c90\u4e3e\u56fd\u6b22\u5e86!",
               "\u606d\u559c\u60a8\u901a\u5173!",
               "\u524d\u65b9\u654c\u4eba\u5f3a\u5927\uff0c\u5efa\u8bae\u53bb\u79d8\u5883\u4fee\u70bc\u81f330\u7ea7\u3002",
               "\u524d\u65b9\u654c\u4eba\u9006\u5929\uff0c\u5efa\u8bae\u53bb\u79d8\u5883\u4fee\u70bc\u81f340\u7ea7\u3002",
               "\u592a\u4e59\u771f\u4eba\u796d\u51fa\u4e5d\u9f99\u795e\u706b\u7f69,\u4ec5\u4e00\u4e2a\u56de\u5408\u77f3\u77f6\u5c31\u8d25\u4e0b\u9635\u6765",
               "\u5546\u671d\u672b\u5e74\uff0c\u7ea3\u738b\u9a84\u5962\u6deb\u9038\u3001\u6b8b\u66b4\u65e0\u5e38\u3002\u66f4\u6709\u72d0\u5996\u59b2\u5df1\u7978\u4e71\u5bab\u95f1\u6b8b\u5bb3\u5fe0\u826f\uff0c\u4ee5\u81f3\u4e8e\u5404\u8def\u8bf8\u4faf\u6028\u58f0\u8f7d\u9053\uff0c\u7eb7\u7eb7\u8d77\u5175\u53cd\u6297\u5546\u671d." };
         // Showing caption 27 also sets story step progress[3] to 31.
         if (this.gameState[31] == 27) {
            this.engine.progress[3] = 31;
         }
         final String text = array[this.gameState[31]];
         final int width = this.screenWidth - 20;
         int shown = this.gameState[1];
         final int indent = (width % 18) / 2;
         int x = indent + 10;
         int y = 30;
         this.graphics.setColor(16777215);
         final char[] chars = text.toCharArray();
         // Reveals one more character per frame.
         if (shown < chars.length) {
            ++shown;
         }
         else {
            shown = chars.length;
         }
         for (int i = 0; i < shown; ++i) {
            final char c;
            if ((c = chars[i]) == '|') {
               x = indent + 10;
               y += 20;
            }
            else {
               this.graphics.drawChar(c, x, y, 20);
               // Cells are 18 px wide and rows 20 px apart, and a row wraps once x passes width -
               // 8. With screenWidth 320, width is 300, indent 6, and x runs 16, 34 … 286, so 16
               // characters fit per row.
               x += 18;
               if (x > width + 10 - 18) {
                  x = indent + 10;
                  y += 20;
               }
            }
         }
      }
   }

   /**
    * World map from set 60 with a legend box. Each of the 10 teleport points is a record of seven
    * shorts: [0] and [1] the quest marker's position, [2] and [3] the point's position, [4] its
    * area id, [5] its title row and [6] the flag for the extra marker.
    */
   public final void drawWorldMap() {
      this.fillScreen(0);
      this.drawClip(60, 0, 0, 0, 20, this.paletteIndex[0]);
      final String[] areas = { "陈塘关", "东海边", "骷髅山", "官道", "金光洞", "南天门", "西岐", "西岐郊外", "两仪阵", "四象阵" };
      final int[] titlePositions = { 128, 176, 190, 190, 200, 115, 80, 150, 45, 120, 50, 180, 98, 102, 0, 75, 85, 30, 77, 33 };
      this.drawTranslucentBox(207, 0, 110, 90);
      this.graphics.setColor(0);
      this.drawClip(22, 27, 233, 22, 33, this.paletteIndex[0]);
      this.graphics.drawString("传送点", 250, 20, 36);
      this.drawClip(22, 29, 233, 50, 33, this.paletteIndex[0]);
      this.graphics.drawString("所在地", 250, 45, 36);
      this.drawClip(22, 28, 233, 70, 33, this.paletteIndex[0]);
      this.graphics.drawString("目的地", 250, 70, 36);
      this.drawClip(55, 45, 233, 88, 33, this.paletteIndex[0]);
      this.graphics.drawString("秘境", 250, 92, 36);
      for (int i = 0; i < areas.length; ++i) {
         // progress[5] is a bitmask of unlocked points: 5 (binary 101) unlocks points 0 and 2.
         if ((this.engine.progress[5] & 1 << i) == 1 << i) {
            this.drawClip(22, 27, GameData.teleportPoints[i * 7 + 2], GameData.teleportPoints[i * 7 + 3], 17, this.paletteIndex[0]);
            if (GameData.teleportPoints[i * 7 + 6] == 1) {
               this.drawClip(55, 45, GameData.teleportPoints[i * 7 + 2] + 15, GameData.teleportPoints[i * 7 + 3] + 3, 17, this.paletteIndex[0]);
            }
         }
         // The marker for the current area, gameState[2], sits 6 px left of and 9 px below its
         // point.
         if (this.gameState[2] == GameData.teleportPoints[i * 7 + 4]) {
            this.drawClip(22, 29, GameData.teleportPoints[i * 7 + 2] - 6, GameData.teleportPoints[i * 7 + 3] + 9, 17, this.paletteIndex[0]);
         }
      }
      int blink = 0;
      if (this.gameState[1] % 8 > 3) {
         blink = 1;
      }
      // The selected point, gameState[33], gets a cursor that bobs 9 px.
      if (blink == 0) {
         this.drawClip(22, 26, GameData.teleportPoints[this.gameState[33] * 7 + 2], GameData.teleportPoints[this.gameState[33] * 7 + 3], 33, this.paletteIndex[0]);
      }
      else {
         this.drawClip(22, 26, GameData.teleportPoints[this.gameState[33] * 7 + 2], GameData.teleportPoints[this.gameState[33] * 7 + 3] + 9, 33, this.paletteIndex[0]);
      }
      final short storyStep = this.engine.progress[3];
      // Entry 67 of the step's 68 questTargets entries holds the target teleport point for this
      // map, or a negative value for none.
      if (GameData.questTargets[storyStep * 68 + 67] >= 0) {
         this.drawClip(22, 28, GameData.teleportPoints[GameData.questTargets[storyStep * 68 + 67] * 7], GameData.teleportPoints[GameData.questTargets[storyStep * 68 + 67] * 7 + 1], 17, this.paletteIndex[0]);
      }
      // titlePositions holds an (x, y) pair per point, and the selected point's area title is
      // drawn there.
      this.drawAreaTitle(GameData.teleportPoints[this.gameState[33] * 7 + 5], titlePositions[this.gameState[33] << 1], titlePositions[(this.gameState[33] << 1) + 1]);
      this.drawTranslucentBox(105, this.screenHeight - 25, this.screenWidth - 180, 25);
      this.graphics.setColor(0);
      // The cost shown is level × 40: level 12 costs 480.
      this.graphics.drawString(new StringBuffer().append("传送需金钱").append(this.engine.playerStats[0] * 40).toString(), 107, this.screenHeight, 36);
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   /**
    * Negative ids draw nothing. Ids 14, 28 and 27 to 32 get full panels with a continue prompt; 28
    * is tested before the range, so it keeps its own layout.
    */
   public final void drawMessage(final int n) {
      if (n < 0) {
         return;
      }
      if (n == 14) {
         this.drawPanel(10, 70, this.screenWidth - 20, 100, false);
         this.drawTextLines(this.splitLines(GameData.messages[n], 288), 14, 85, 0, 4, 4674619);
         this.graphics.setColor(16711680);
         this.graphics.drawString("按0键继续", 306, 166, 40);
         return;
      }
      if (n == 28) {
         this.drawPanel(10, 70, this.screenWidth - 20, 135, false);
         // drawPointer(2, …) ignores the coordinates and draws the left-edge pointer. The pointer
         // clips 17 and 18 are then shown in four transforms.
         this.drawPointer(2, 50, 85);
         this.drawClip(22, 18, 100, 92, 20, this.paletteIndex[2]);
         this.drawClip(22, 17, 100, 92, 36, this.paletteIndex[2]);
         this.drawClip(22, 18, 158, 92, 24, this.paletteIndex[0]);
         this.drawClip(22, 17, 158, 92, 40, this.paletteIndex[0]);
         this.drawClip(22, 18, 180, 75, 20, this.paletteIndex[5]);
         this.drawClip(22, 17, 180, 75, 24, this.paletteIndex[5]);
         this.drawClip(22, 18, 220, 102, 36, this.paletteIndex[4]);
         this.drawClip(22, 17, 220, 102, 40, this.paletteIndex[4]);
         this.drawTextLines(this.splitLines(GameData.messages[n], 288), 15, 111, 0, 4, 4674619);
         this.graphics.setColor(16711680);
         this.graphics.drawString("按0键继续", 306, 195, 40);
         return;
      }
      if (n >= 27 && n <= 32) {
         this.drawPanel(10, 70, this.screenWidth - 20, 140, false);
         this.drawTextLines(this.splitLines(GameData.messages[n], 290), 14, 76, 0, 5, 4674619);
         this.graphics.setColor(16711680);
         this.graphics.drawString("按0键继续", 306, 200, 40);
         return;
      }
      // Other ids follow engine.messageStage. Below 2 it draws a 2 px white line at y 73, at 2 it
      // draws nothing, and above 2 it draws a banner 8 px wider than the screen with the text
      // centred.
      if (this.engine.messageStage < 2) {
         this.fillBand(0, 73, this.screenWidth, 2, 16777215);
         return;
      }
      if (this.engine.messageStage != 2) {
         this.drawTranslucentBox(-4, 55, this.screenWidth + 8, 40);
         this.graphics.setColor(14723072);
         this.graphics.fillRect(-2, 57, this.screenWidth + 8 - 4, 36);
         this.graphics.setColor(16777169);
         this.graphics.fillRect(-1, 58, this.screenWidth + 8 - 6, 34);
         this.drawShadowText(this.shadowColors, GameData.messages[n], this.centerX, 85, 33);
      }
   }

   private void fillBand(final int x, final int y, final int width, final int height, final int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(0, y, width, height);
   }

   private void drawSoftKeys(final String leftText, final int leftLabel, final String rightText, final int rightLabel) {
      // An empty label hides that key. leftLabel and rightLabel index buttonFrames, and -1 draws
      // the key backing without glyphs. The left key is anchored bottom-left (36) and the right key
      // bottom-right (40).
      if (leftText.length() > 0 && leftText != null) {
         this.drawClip(55, 46, 0, this.screenHeight, 36, this.paletteIndex[0]);
         if (leftLabel >= 0) {
            // Glyphs sit 15 and 32 px from the left edge, or 32 and 15 px from the right, in label
            // order.
            this.drawClip(55, this.buttonFrames[leftLabel][0], 0 + 15, this.screenHeight, 36, this.paletteIndex[0]);
            this.drawClip(55, this.buttonFrames[leftLabel][1], 0 + 16 * 2, this.screenHeight, 36, this.paletteIndex[0]);
         }
      }
      if (rightText.length() > 0 && rightText != null) {
         this.drawClip(55, 48, this.screenWidth, this.screenHeight, 40, this.paletteIndex[0]);
         if (rightLabel >= 0) {
            this.drawClip(55, this.buttonFrames[rightLabel][0], this.screenWidth - 16 * 2, this.screenHeight, 40, this.paletteIndex[0]);
            this.drawClip(55, this.buttonFrames[rightLabel][1], this.screenWidth - 15, this.screenHeight, 40, this.paletteIndex[0]);
         }
      }
   }

   /**
    * Draws a header strip of clips 6, 7 … 8 centred on centerX at y 38, then the label's glyphs at
    * y 32 placed by count.
    */
   private void drawTitle(final int label) {
      final int length = this.buttonFrames[label].length;
      this.drawClip(22, 6, this.centerX - 15 * 3 + 0, 41, 40, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX - 15 * 2 + 0, 38, 40, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX - 15 + 0, 38, 40, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 0, 38, 40, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 0, 38, 36, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 15, 38, 36, this.paletteIndex[0]);
      this.drawClip(22, 7, this.centerX + 15 * 2, 38, 36, this.paletteIndex[0]);
      this.drawClip(22, 8, this.centerX + 15 * 3, 38, 36, this.paletteIndex[0]);
      // Four glyphs go at -30, -10, 0 and +20 from the centre, three at -10, 0 and +10, and two at
      // -25 and +25. Any other count, including 5, draws only the first glyph.
      if (length == 4) {
         this.drawClip(55, this.buttonFrames[label][0], this.centerX - 15 * 2, 32, 40, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[label][1], this.centerX - 10, 32, 40, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[label][2], this.centerX + 0, 32, 36, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[label][3], this.centerX + 20, 32, 36, this.paletteIndex[0]);
      }
      else if (length == 3) {
         this.drawClip(55, this.buttonFrames[label][0], this.centerX - 10, 32, 40, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[label][1], this.centerX + 0, 32, 33, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[label][2], this.centerX + 10, 32, 36, this.paletteIndex[0]);
      }
      else if (length == 2) {
         this.drawClip(55, this.buttonFrames[label][0], this.centerX - 25, 32, 40, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[label][1], this.centerX + 25, 32, 36, this.paletteIndex[0]);
      }
      else {
         this.drawClip(55, this.buttonFrames[label][0], this.centerX + 10, 32, 40, this.paletteIndex[0]);
      }
   }

   /**
    * Vertical scroll at (n, n2): a 33 × 145 frame filled with n4, a 2 px shade on the right and an
    * end clip. A selected scroll gets an ornament at the top. Label n3's glyphs are spread down
    * the scroll according to how many there are.
    */
   private void drawMenuScroll(final int n, final int n2, final int n3, final int n4, final boolean b) {
      this.graphics.setColor(4129538);
      this.graphics.fillRect(n, n2, 33, 145);
      this.graphics.setColor(n4);
      this.graphics.fillRect(n + 3, n2 + 3, 33 - 6, 145 - 3);
      this.graphics.setColor(8421476);
      this.graphics.fillRect(n + 33, n2 + 1, 2, 145);
      this.drawClip(22, 2, n + 33 + 2, n2 + 150, 40, this.paletteIndex[0]);
      if (b) {
         this.drawClip(22, 3, n + 16, n2 + 11, 33, this.paletteIndex[0]);
      }
      final int n5 = n2 + 5;
      // 40 lies beyond buttonFrames' 17 rows, so it selects the moreGameImage picture in place of
      // glyphs.
      if (n3 == 40) {
         this.graphics.drawImage(this.moreGameImage, n + 17, n5 + 68, 3);
      }
      else if (this.buttonFrames[n3].length == 4) {
         this.drawClip(55, this.buttonFrames[n3][0], n + 7, n5 + 21, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][1], n + 7, n5 + 55, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][2], n + 7, n5 + 87, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][3], n + 7, n5 + 117, 6, this.paletteIndex[0]);
      }
      else if (this.buttonFrames[n3].length == 2) {
         this.drawClip(55, this.buttonFrames[n3][0], n + 7, n5 + 39, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][1], n + 7, n5 + 99, 6, this.paletteIndex[0]);
      }
      else if (this.buttonFrames[n3].length == 3) {
         this.drawClip(55, this.buttonFrames[n3][0], n + 7, n5 + 36, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][1], n + 7, n5 + 71, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][2], n + 7, n5 + 107, 6, this.paletteIndex[0]);
      }
      else if (this.buttonFrames[n3].length == 5) {
         this.drawClip(55, this.buttonFrames[n3][0], n + 7, n5 + 20, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][1], n + 7, n5 + 46, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][2], n + 7, n5 + 72, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][3], n + 7, n5 + 99, 6, this.paletteIndex[0]);
         this.drawClip(55, this.buttonFrames[n3][4], n + 7, n5 + 124, 6, this.paletteIndex[0]);
      }
   }

   /**
    * 77 stripes of 3 px each (2 px and 1 px in two shades) from y 44 to 274, a closing 2 px line
    * at 275, and clip 0 of set 22 tiled at x 0, 120 and 240 along the top (transform 3, a half
    * turn) and along the bottom.
    */
   private void drawBackground() {
      for (int i = 0; i < 77; ++i) {
         this.graphics.setColor(16764721);
         this.graphics.fillRect(0, 44 + i * 3, this.screenWidth, 2);
         this.graphics.setColor(16767293);
         this.graphics.fillRect(0, 46 + i * 3, this.screenWidth, 1);
      }
      this.graphics.setColor(16764721);
      this.graphics.fillRect(0, 275, this.screenWidth, 2);
      this.drawClip(22, 0, 0, 0, 20, this.paletteIndex[3]);
      this.drawClip(22, 0, 120, 0, 20, this.paletteIndex[3]);
      this.drawClip(22, 0, 240, 0, 20, this.paletteIndex[3]);
      this.drawClip(22, 0, 0, this.screenHeight, 36, this.paletteIndex[0]);
      this.drawClip(22, 0, 120, this.screenHeight, 36, this.paletteIndex[0]);
      this.drawClip(22, 0, 240, this.screenHeight, 36, this.paletteIndex[0]);
   }

   // Opaque colors use fillRect; translucent ones are drawn from an ARGB buffer filled by doubling copies.
   private void fillAlpha(final int x, final int y, final int width, final int height, final int color) {
      if (width <= 0 || height <= 0) {
         return;
      }
      // MicroEmulator's drawRGB throws instead of clipping, so a box reaching past the left or
      // right edge, such as the message banner, is cut to the screen first.
      if (x < 0 || x + width > this.screenWidth) {
         // Clamps to the screen and draws again. x -4 with width 328 on a 320 px screen becomes x
         // 0 with width 320; a box wholly off screen gets a width of 0 or less and returns at the
         // first test.
         this.fillAlpha(Math.max(x, 0), y, Math.min(x + width, this.screenWidth) - Math.max(x, 0), height, color);
         return;
      }
      if ((color & 0xFF000000) == 0xFF000000) {
         this.graphics.setColor(color);
         this.graphics.fillRect(x, y, width, height);
         return;
      }
      if ((color & 0xFF000000) == 0x0) {
         return;
      }
      final int[] pixels;
      (pixels = new int[width * height])[0] = color;
      // Doubling copies fill width*height ints in few steps: for 200 ints the copies are 1, 2, 4
      // … 64, then 72.
      for (int i = 1; i < pixels.length; i += i) {
         System.arraycopy(pixels, 0, pixels, i, (i + i > pixels.length) ? (pixels.length - i) : i);
      }
      // processAlpha true makes drawRGB blend each pixel. The scan length equals width because the
      // buffer holds exactly one row per line.
      this.graphics.drawRGB(pixels, 0, width, x, y, width, height, true);
   }

   /**
    * Called by MIDP once the canvas has left the display. Unless the engine is in state 0, 1, 6 or
    * 25, it moves to state 25 with argument 1 and stops the sound; the check for 25 keeps a second
    * hide from repeating this.
    */
   protected final void hideNotify() {
      if (this.engine.state != 0) {
         if (this.engine.state != 1) {
            if (this.engine.state != 25) {
               if (this.engine.state != 6) {
                  this.engine.setState(25, 1);
                  this.engine.stopSound();
               }
            }
         }
      }
   }

   /**
    * Black screen with one centred line. Which line depends on engine.returning.
    */
   public final void drawReturning() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.graphics.setColor(16777215);
      if (this.engine.returning) {
         this.graphics.drawString("正在返回。。。", this.centerX, this.centerY, 33);
      }
      else {
         this.graphics.drawString("按5键返回", this.centerX, this.centerY, 33);
      }
   }

   // Splits text into lines no wider than width; '|' forces a break and "#n" color codes take
   // no width.
   private String[] splitLines(final String text, final int width) {
      // Empty text returns null, not an empty array. Each character adds GameData.glyphWidth of
      // width: at 12 px and width 288, 24 characters fit and the 25th starts a new line. A '|' is
      // dropped, while '#' and its digit stay in the text for drawTextLines but add no width.
      String[] lines = null;
      int i = 0;
      int index = -1;
      int lineWidth = 0;
      while (i < text.length()) {
         ++index;
         if (index <= text.length() - 1) {
            // On '|' the line ends before it. i = ++index moves past it, and --index cancels the
            // loop's next ++index, so scanning resumes at the following character. A trailing '|'
            // adds no empty line.
            if (text.charAt(index) == '|') {
               lines = appendString(lines, text.substring(i, index));
               i = ++index;
               lineWidth = 0;
               --index;
            }
            else if (text.charAt(index) == '#') {
               ++index;
            }
            else if ((lineWidth += GameData.glyphWidth) > width) {
               // On overflow the current character starts the next line: --index makes the loop
               // visit it again, and it is counted once more from width 0.
               lines = appendString(lines, text.substring(i, index));
               i = index;
               lineWidth = 0;
               --index;
            }
            continue;
         }
         // Once index is past the end, the rest of the text becomes the last line.
         lines = appendString(lines, text.substring(i));
         break;
      }
      return lines;
   }

   /**
    * Returns a new array one element longer with element at the end. A null original starts a
    * one-element array, which is how splitLines builds its first line.
    */
   private static String[] appendString(final String[] original, final String element) {
      if (original == null) {
         final String[] array = new String[1];
         array[array.length - 1] = element;
         return array;
      }
      final String[] array2 = new String[original.length + 1];
      System.arraycopy(original, 0, array2, 0, original.length);
      array2[array2.length - 1] = element;
      return array2;
   }

   private void drawEmote(final int n, final int n2, final int n3, final int n4) {
      if (n < 0) {
         return;
      }
      // n maps to an icon clip of set 56. Only 1, 5, 7 and 9 map to clips, 30 to 33. The bubble
      // alternates between clip 19 with the icon 13 px up and clip 20 with it 8 px up.
      final int[] array = { -1, 30, -1, -1, -1, 31, -1, 32, -1, 33 };
      int n5 = 0;
      if (this.gameState[1] % 8 > 3) {
         n5 = 1;
      }
      if (n5 == 0) {
         this.drawClip(22, 19, n2, n3, 33, this.paletteIndex[0]);
         this.drawClip(56, array[n], n2, n3 - 13, 33, this.paletteIndex[0]);
      }
      else {
         this.drawClip(22, 20, n2, n3, 33, this.paletteIndex[0]);
         this.drawClip(56, array[n], n2, n3 - 8, 33, this.paletteIndex[0]);
      }
   }

   /**
    * Draws three clips together, shifted 2 px outward on alternate phases. Direction 0 anchors
    * VCENTER|LEFT (6), and direction 1 anchors VCENTER|RIGHT (10) with its body mirrored through
    * paletteIndex[2].
    */
   private void drawArrow(final int direction, final int x, final int y) {
      int phase = 0;
      if (this.gameState[1] % 8 > 3) {
         phase = 1;
      }
      final int[] bob = { 2, 0 };
      switch (direction) {
         case 0: {
            this.drawClip(22, 16, x + 3 + bob[phase], y, 6, this.paletteIndex[0]);
            this.drawClip(22, 15, x + 0 + bob[phase], y, 6, this.paletteIndex[0]);
            this.drawClip(22, 21, x + 2 + bob[phase], y, 6, this.paletteIndex[0]);
            break;
         }
         case 1: {
            this.drawClip(22, 16, x - 3 - bob[phase], y, 10, this.paletteIndex[2]);
            this.drawClip(22, 15, x - 0 - bob[phase], y, 10, this.paletteIndex[2]);
            this.drawClip(22, 22, x - 2 - bob[phase], y, 10, this.paletteIndex[0]);
            break;
         }
      }
   }

   private void drawPointer(int n, final int n2, final int n3) {
      int visible = 1;
      if (this.gameState[1] % 8 > 3) {
         visible = 0;
      }
      // Targets outside the screen are shown at the matching edge.
      if (n == 0 || n == 1) {
         if (n2 < 0) {
            n = 2;
         }
         else if (this.screenWidth < n2) {
            n = 3;
         }
      }
      if (visible == 0) {
         return;
      }
      // Directions 0 and 1 draw at the point with transforms 6 and 4. Directions 2 and 3 ignore
      // the point and draw at the left or right edge, 40 px below centerY. The pointer shows on
      // four of every eight counter values.
      switch (n) {
         case 0: {
            this.drawClip(22, 18, n2, n3, 20, this.paletteIndex[5]);
            this.drawClip(22, 17, n2, n3, 24, this.paletteIndex[5]);
            return;
         }
         case 1: {
            this.drawClip(22, 18, n2, n3, 36, this.paletteIndex[4]);
            this.drawClip(22, 17, n2, n3, 40, this.paletteIndex[4]);
            return;
         }
         case 2: {
            this.drawClip(22, 18, 0, this.centerY + 40, 20, this.paletteIndex[2]);
            this.drawClip(22, 17, 0, this.centerY + 40, 36, this.paletteIndex[2]);
            return;
         }
         case 3: {
            this.drawClip(22, 18, this.screenWidth, this.centerY + 40, 24, this.paletteIndex[0]);
            this.drawClip(22, 17, this.screenWidth, this.centerY + 40, 40, this.paletteIndex[0]);
            break;
         }
      }
   }

   public final void drawClearSave() {
      this.drawBackground();
      this.drawTitle(0);
      this.drawPanel(10, 100, this.screenWidth - 20, 80, false);
      final String[] array = { "注意", "按左软键清除存档", "按右软键返回" };
      this.graphics.setColor(4674619);
      for (int i = 0; i < array.length; ++i) {
         this.graphics.drawString(array[i], this.centerX, 120 + i * 25, 33);
      }
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   private void drawDollPrompt() {
      this.drawPanel(0, 0, this.screenWidth, 100, false);
      this.graphics.setColor(4674619);
      this.drawWrappedText(this.graphics, "不要迷恋哥,哥只是个人偶!只要心中有信仰，就一定会满血满怒气复活一次！是否使用人偶!", 5, 5, this.screenWidth - 10, 4674619);
      this.graphics.setColor(4674619);
      final String[] array = { "使  用", "放  弃" };
      for (int i = 0; i < 2; ++i) {
         this.drawPanel(70 + i * 135, 100, 50, 30, false);
         this.drawShadowText(this.shadowColors, array[i], 70 + i * 135 + 25, 127, 33);
         // The two choices are 135 px apart, and the cursor x is 75 + 135 × engine.dollChoice.
         this.drawClip(22, 1, 75 + this.engine.dollChoice * 135, 115, 10, this.paletteIndex[0]);
      }
      this.drawSoftKeys("Yes", 6, "NO", 7);
   }

   private void drawTrainingMenu() {
      this.drawPanel(0, 0, this.screenWidth, 100, false);
      final String[] array = { "这里是练级的好地方哦,建议等级10到20,最后守护者敖丙,进入需消耗金钱1000", "这里是练级和刷素材的好地方哦,建议等级20级到30级,进入需消耗金钱2000", "这里是练级的好地方哦,建议等级30到40,最后守护者石矶,进入需消耗金钱3000", "这里是练级的好地方哦,建议等级40到50,最后守护者闻仲,进入需消耗金钱4000" };
      this.drawWrappedText(this.graphics, array[this.gameState[63]], 5, 5, this.screenWidth - 10, 4674619);
      this.graphics.drawString("可能掉落素材:", 6, 93, 36);
      // gameState[63], 0 to 3, selects both the description and the dropTable row. The icons are
      // 30 px apart starting at x 160.
      for (int i = 0; i < this.dropTable[this.gameState[63]].length; ++i) {
         this.drawClip(29, this.dropTable[this.gameState[63]][i], 160 + i * 30, 92, 33, this.paletteIndex[0]);
      }
      this.graphics.setColor(4674619);
      final String[] array2 = { "进  入", "离  开" };
      for (int j = 0; j < 2; ++j) {
         this.drawPanel(70 + j * 135, 100, 50, 30, false);
         this.drawShadowText(this.shadowColors, array2[j], 70 + j * 135 + 25, 127, 33);
         this.drawClip(22, 1, 75 + this.engine.trainingChoice * 135, 115, 10, this.paletteIndex[0]);
      }
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   public final void drawSellList(final int selected) {
      this.drawBackground();
      this.drawTitle(15);
      // Clipping to y 45 to 220 keeps the rotating rows inside the panel area, since rows 1 to 4
      // lie below it. The clip is reset before the soft keys are drawn.
      this.graphics.setClip(0, 45, this.screenWidth, 175);
      for (int i = 0; i < 7; ++i) {
         this.drawPanel(5, 50 + i * 35, this.screenWidth - 10, 30, false);
      }
      int wrap = 0;
      final int[] rowY = new int[7];
      for (int j = 0; j < 7; ++j) {
         if (j >= 5) {
            wrap = 7;
         }
         // Rows 0..4 sit at y 147, 182 … 287, and rows 5 and 6 wrap to 77 and 112. The selected
         // item lands on row 0 beside the cursor at 134, with the two before it above.
         rowY[j] = 147 + (j - wrap) * 35;
      }
      for (int k = 0; k < 7; ++k) {
         int row;
         // row is (k - selected) mod 7.
         if ((row = k - selected) < 0) {
            row += 7;
         }
         // Each item shows its icon, its name (gray when inventory[k + 1] is 0) and its sell
         // price, half of materialInfo[k × 4 + 2] truncated, so 25 sells for 12.
         this.drawClip(29, GameData.materialInfo[k << 2], 45, rowY[row], 33, this.paletteIndex[0]);
         if (this.engine.inventory[k + 1] == 0) {
            this.graphics.setColor(9737621);
            this.graphics.drawString(GameData.itemNames[GameData.materialInfo[(k << 2) + 1]], 120, rowY[row], 33);
         }
         else {
            this.drawShadowText(this.shadowColors, GameData.itemNames[GameData.materialInfo[(k << 2) + 1]], 120, rowY[row], 33);
         }
         this.graphics.setColor(4674619);
         this.graphics.drawString(new StringBuffer().append("卖出价钱:").append(GameData.materialInfo[(k << 2) + 2] / 2).toString(), 215, rowY[row], 33);
      }
      this.drawClip(22, 1, 25, 134, 10, this.paletteIndex[0]);
      this.drawClip(29, 6, 75, 320, 36, this.paletteIndex[0]);
      this.drawNumber(this.engine.inventory[0], 95, 317, 36, 1);
      if (this.engine.quantityMode == 1) {
         this.drawPanel(0, this.centerY, this.screenWidth, 42, false);
         this.graphics.setColor(4674619);
         this.graphics.drawString("请选择卖出数量", this.centerX, this.centerY + 20, 33);
         this.graphics.drawString(new StringBuffer().append("").append(this.engine.quantity).toString(), this.centerX, this.centerY + 40, 33);
         this.drawArrow(1, this.centerX - 40, this.centerY + 30);
         this.drawArrow(0, this.centerX + 40, this.centerY + 30);
      }
      this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.drawSoftKeys("YES", 6, "NO", 7);
   }

   /**
    * Same rotating list as drawSellList, with full buy prices, no gray rows, and label 10 on the
    * left key.
    */
   public final void drawBuyList(final int selected) {
      this.drawBackground();
      this.drawTitle(15);
      this.graphics.setClip(0, 45, this.screenWidth, 175);
      for (int i = 0; i < 7; ++i) {
         this.drawPanel(5, 50 + i * 35, this.screenWidth - 10, 30, false);
      }
      int wrap = 0;
      final int[] rowY = new int[7];
      for (int j = 0; j < 7; ++j) {
         if (j >= 5) {
            wrap = 7;
         }
         rowY[j] = 147 + (j - wrap) * 35;
      }
      for (int k = 0; k < 7; ++k) {
         int row;
         if ((row = k - selected) < 0) {
            row += 7;
         }
         this.drawClip(29, GameData.materialInfo[k << 2], 55, rowY[row], 33, this.paletteIndex[0]);
         this.drawShadowText(this.shadowColors, GameData.itemNames[GameData.materialInfo[(k << 2) + 1]], 120, rowY[row], 33);
         this.graphics.setColor(4674619);
         this.graphics.drawString(new StringBuffer().append("买入价钱:").append(GameData.materialInfo[(k << 2) + 2]).toString(), 215, rowY[row], 33);
      }
      this.drawClip(22, 1, 25, 134, 10, this.paletteIndex[0]);
      this.drawClip(29, 6, 75, 320, 36, this.paletteIndex[0]);
      this.drawNumber(this.engine.inventory[0], 95, 317, 36, 1);
      if (this.engine.quantityMode == 1) {
         this.drawPanel(0, this.centerY, this.screenWidth, 42, false);
         this.graphics.setColor(4674619);
         this.graphics.drawString("请选择购买数量", this.centerX, this.centerY + 20, 33);
         this.graphics.drawString(new StringBuffer().append("").append(this.engine.quantity).toString(), this.centerX, this.centerY + 40, 33);
         this.drawArrow(1, this.centerX - 40, this.centerY + 30);
         this.drawArrow(0, this.centerX + 40, this.centerY + 30);
      }
      this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.drawSoftKeys("YES", 10, "NO", 7);
   }

   // Digits come from a sprite sheet; the style row gives set, char offset and spacing.
   private void drawNumber(final int value, final int x, final int y, final int anchor, final int style) {
      // A digit's clip is its char code plus the offset. '0' is 48, so style 0 uses clips 0..9,
      // style 1 10..19 and style 2 20..29, with spacing 13, 8 or 12 px. Only digits map, so the
      // value must not be negative.
      final int[][] styles = { { 56, -48, 13 }, { 56, -38, 8 }, { 56, -28, 12 } };
      final String string = Integer.toString(value);
      final int last = string.length() - 1;
      for (int i = 0; i <= last; ++i) {
         // Each earlier digit moves left by (last - i) / 3 px. In 1234 only the first digit moves,
         // by 1 px. With style 1, 42 draws clips 14 and 12 at x and x + 8.
         this.drawClip(styles[style][0], string.charAt(i) + styles[style][1], x + i * styles[style][2] - (last - i) / 3, y, 36, this.paletteIndex[0]);
      }
   }

   /**
    * Only sets the flag. run finishes its current pass, leaves the loop and calls quitApp.
    */
   public final void stop() {
      this.stopped = true;
   }

   /**
    * Draws splash image 0 of set 57 top-centred. While gameState[73] is 0 it writes 14 into
    * gameState[72] on every draw; otherwise it shows the prompt near the bottom.
    */
   public final void drawSplash() {
      this.drawSpriteImage(57, 0, this.centerX, 0, 17, this.paletteIndex[0]);
      if (this.gameState[73] == 0) {
         this.gameState[72] = 14;
      }
      else {
         this.graphics.setColor(16777215);
         this.graphics.drawString("按5键进入", this.centerX, this.screenHeight - 10, 33);
      }
   }

   private void drawAreaTitle(final int row, final int x, final int y) {
      // row selects one of these 13 rows of title glyphs in set 61, drawn 30 px apart.
      final byte[][] titles = { { 21, 22, 23 }, { 24, 25, 26 }, { 2, 8 }, { 3, 4, 0 }, { 15, 16, 17 }, { 15, 16, 5, 20 }, { 18, 19, 0 }, { 12, 13, 14 }, { 6, 7, 1 }, { 9, 10, 11 }, { 0, 1 }, { 27, 28, 29 }, { 30, 31, 29 } };
      for (int i = 0; i < titles[row].length; ++i) {
         this.drawClip(61, titles[row][i], x + i * 30, y, 36, this.paletteIndex[0]);
      }
   }

   /**
    * Draws the command's frame, and its type may then cover it. 13, 14 and 15 fill the screen
    * black, white or red, hiding the frame. 16 and 17 wash it red: 1845428224 is 0x6DFF0000 and
    * -1040252928 is 0xC1FF0000.
    */
   public final void drawCutscene(final ScreenCommand screenCommand) {
      this.fillScreen(0);
      this.drawFrame(screenCommand.getFrame(0, 0));
      if (screenCommand.type == 13) {
         this.fillScreen(0);
      }
      else if (screenCommand.type == 14) {
         this.fillScreen(16777215);
      }
      else if (screenCommand.type == 15) {
         this.fillScreen(16711680);
      }
      else if (screenCommand.type == 16) {
         this.fillAlpha(0, 0, this.screenWidth, this.screenHeight, 1845428224);
      }
      else if (screenCommand.type == 17) {
         this.fillAlpha(0, 0, this.screenWidth, this.screenHeight, -1040252928);
      }
   }

   /**
    * Two shop choices 45 px apart, with the cursor at row engine.shopSelection, under a wrapped
    * prompt.
    */
   public final void drawShopSelect() {
      this.drawBackground();
      final String s = "请选择商店种类";
      final String[] array =  {"普通商店", "短信商店"};
      for (int i = 0; i < array.length; ++i) {
         this.drawPanel(50, 100 + i * 45, this.screenWidth - 100, 30, false);
         this.graphics.setColor(4674619);
         this.graphics.drawString(array[i], this.centerX, 125 + i * 45, 33);
      }
      this.drawClip(22, 1, 60, 116 + this.engine.shopSelection * 45, 10, this.paletteIndex[0]);
      this.drawWrappedText(this.graphics, s, 10, 50, this.screenWidth - 20, 4674619);
      this.drawSoftKeys("OK", -1, "cancel", -1);
   }

   /**
    * Draws the question over the exit image, with the two answers in the bottom corners 2 px in
    * from the edges.
    */
   public final void drawNetExit() {
      this.drawExitBackground();
      this.graphics.setColor(16777215);
      this.graphics.drawString("是否退出游戏联网？", this.centerX, this.centerY, 17);
      this.graphics.drawString("是", 2, this.screenHeight - 2, 36);
      this.graphics.drawString("否", this.screenWidth - 2, this.screenHeight - 2, 40);
   }

   /**
    * Plain black screen with the question at the centre and the two answers in the bottom corners.
    */
   public final void drawReturnToMenu() {
      this.graphics.setColor(0);
      this.clearScreen();
      this.graphics.setColor(16777215);
      this.graphics.drawString("是否返回主菜单？", this.centerX, this.centerY, 17);
      this.graphics.drawString("是", 2, this.screenHeight - 2, 36);
      this.graphics.drawString("否", this.screenWidth - 2, this.screenHeight - 2, 40);
   }

   /**
    * Hands the fixed address to MIDlet.platformRequest and ignores any exception. If stop() has
    * already been called, the app quits here as well.
    */
   public final void openMoreGames() {
      final String s = "http://portal.example/go/more";
      try {
         this.midlet.platformRequest(s);
      }
      catch (Exception ex) {}
      if (this.stopped) {
         GameMIDlet.quitApp();
      }
   }

   /**
    * Without more-games the two answers swap corners compared with drawNetExit. With it, three
    * centred lines are shown 20 px apart along with two other corner labels.
    */
   public final void drawExitConfirm() {
      this.drawExitBackground();
      if (!GameWorld.moreGamesEnabled) {
         this.graphics.setColor(16777215);
         this.graphics.drawString("确认退出？", this.centerX, this.centerY, 33);
         this.graphics.drawString("否", 2, this.screenHeight - 2, 36);
         this.graphics.drawString("是", this.screenWidth - 2, this.screenHeight - 2, 40);
         return;
      }
      final String[] array = { "更多精彩游戏", "尽在游戏频道", "wap.portal.example" };
      this.graphics.setColor(16777215);
      for (int i = 0; i < array.length; ++i) {
         this.graphics.drawString(array[i], this.centerX, this.centerY - 20 + i * 20, 33);
      }
      this.graphics.drawString("确认", 2, this.screenHeight - 2, 36);
      this.graphics.drawString("退出", this.screenWidth - 2, this.screenHeight - 2, 40);
   }

   /**
    * Drops both images so they can be reclaimed; drawTitleMenu and drawExitBackground load them
    * again on next use.
    */
   public final void releaseExitImages() {
      if (this.moreGameImage != null) {
         this.moreGameImage = null;
      }
      if (this.exitImage != null) {
         this.exitImage = null;
      }
   }

   private void clearScreen() {
      this.fillBand(0, 0, this.screenWidth, this.screenHeight, 0);
   }

   /**
    * Loads /logo/exit.png on first use and draws it at the top-left over a black fill.
    */
   private void drawExitBackground() {
      if (this.exitImage == null) {
         try {
            this.exitImage = Image.createImage("/logo/exit.png");
         }
         catch (IOException ex) {
            System.out.println("there is a mirror when load exit.png");
         }
      }
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      this.graphics.drawImage(this.exitImage, 0, 0, 0);
   }

   /**
    * Before playback, draws the tiao image and logoImages[2] centred, plus the sound question from
    * gameState[0] >= 35 on, and records that it was shown. During playback it draws the background
    * and the three logo columns of row logoStep. The playback branch releases tiaoImage and
    * soundAskImage, so the first branch needs them loaded and can only run before playback starts.
    */
   public final void drawLogo() {
      this.clearScreen();
      if (!GameWorld.logoPlaying) {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.graphics.drawImage(this.tiaoImage, this.centerX, 5, 17);
         this.graphics.drawImage(this.logoImages[2], this.centerX, this.tiaoImage.getHeight() + 10, 17);
         if (this.gameState[0] >= 35) {
            this.graphics.drawImage(this.soundAskImage, -1, this.screenHeight, 36);
            GameWorld.soundAskShown = true;
         }
      }
      else {
         this.tiaoImage = null;
         this.soundAskImage = null;
         this.graphics.drawImage(this.bgImage, 40, -40, 0);
         // Each script row holds an image and a y offset for the three logo columns.
         for (int i = 0; i < 3; ++i) {
            if (this.animationScript[GameCanvas.logoStep][i << 1] != -1) {
               int n = this.animOffsets[i];
               // Codes 3 and 4 reuse the x of columns 0 and 2, so an image can move across columns
               // while its code changes.
               if (this.animationScript[GameCanvas.logoStep][i << 1] == 3) {
                  n = this.animOffsets[0];
               }
               else if (this.animationScript[GameCanvas.logoStep][i << 1] == 4) {
                  n = this.animOffsets[2];
               }
               // Code 5 picks by the y value: turnSteps[0] gives logo6Image, [1] logoImages[5],
               // [2] logo7Image, and [3] draws nothing.
               if (this.animationScript[GameCanvas.logoStep][i << 1] == 5) {
                  final int[] xAdjust = {0, -1, -1};
                  if (this.animationScript[GameCanvas.logoStep][(i << 1) + 1] == this.turnSteps[0]) {
                     this.graphics.drawImage(this.logo6Image,  n + 68 + xAdjust[i], 73, 17);
                  }
                  else if (this.animationScript[GameCanvas.logoStep][(i << 1) + 1] == this.turnSteps[1]) {
                     this.graphics.drawImage(this.logoImages[this.animationScript[GameCanvas.logoStep][i << 1]],  n + 68, 100, 3);
                  }
                  else if (this.animationScript[GameCanvas.logoStep][(i << 1) + 1] == this.turnSteps[2]) {
                     this.graphics.drawImage(this.logo7Image,  n + 68 + xAdjust[i], 72, 17);
                  }
               }
               else {
                  // A y value is shifted by 120: row 0's column 0 draws logoImages[2] centred at
                  // (89, 122).
                  this.graphics.drawImage(this.logoImages[this.animationScript[GameCanvas.logoStep][i << 1]],  n + 68, this.animationScript[GameCanvas.logoStep][(i << 1) + 1] + 160 - 40, 3);
               }
            }
         }
      }
   }

   /**
    * All logo images load inside one try, so the first failure stops the rest and leaves them
    * null.
    */
   private void loadLogoImages() {
      try {
         this.soundAskImage = Image.createImage("/logo/soundAsk.png");
         this.tiaoImage = Image.createImage("/logo/tiao.png");
         this.bgImage = Image.createImage("/logo/bg.png");
         for (int i = 0; i < this.logoImages.length; ++i) {
            this.logoImages[i] = Image.createImage(new StringBuffer().append("/logo/logo").append(i).append(".png").toString());
         }
         this.logo6Image = Image.createImage("/logo/logo6.png");
         this.logo7Image = Image.createImage("/logo/logo7.png");
      }
      catch (Exception ex) {
         System.out.println("there is a error when init");
      }
   }
}
