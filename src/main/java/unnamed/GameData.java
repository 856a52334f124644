package unnamed;

/**
 * The game's tables. The canvas reads the current area's room tables (mapInfo, backLayers,
 * frontLayers, doors, roomRects), which loadArea points at one area's data, and the frame tables,
 * which loadFrames fills per sprite set and the canvas's unloadFrameData clears again.
 */
public final class GameData
{
   // Regions of every loaded sprite set: x, y, width and height per clip. Filled by the canvas.
   public static short[][][] sprites;
   public static int glyphWidth;
   public static int lineHeight;

   public static short[][] actionTable = new short[16][];
   public static short[][] actionFrames = new short[16][];
   public static short[][] frameParts = new short[16][];
   public static short[][] frameOffsets = new short[16][];
   public static short[][] collisionBoxes = new short[16][];
   public static short[][] attackBoxes = new short[16][];

   /**
    * Body width and height of each actor sprite set: 0 the player, 1 the upgrade and skill
    * effect, 2..6 the town NPCs and the chest, 7, 8 and 12 the enemies and the boss.
    */
   static final short[][] bodySizes = { { 24, 44 }, { 48, 48 }, { 26, 46 }, { 26, 44 }, { 24, 30 }, { 28, 40 }, { 24, 18 }, { 24, 36 }, { 28, 42 }, null, null, null, { 32, 52 } };

   // Room tables of the current area.
   public static short[][] mapInfo;
   public static short[][] backLayers;
   public static short[][] frontLayers;
   public static short[][] doors;
   public static short[][] roomRects;

   /**
    * Per area and room: width, enemy type and count, second enemy type and count, boss type (-1
    * none) and the tile set, which is [6].
    */
   static final short[][][] areaMapInfo = { { { 640, -1, 0, -1, 0, -1, 10 }, { 480, -1, 0, -1, 0, -1, 10 } }, { { 640, 0, 3, 1, 1, -1, 9 }, { 480, 1, 1, -1, 0, 2, 9 } }, { { 640, 3, 3, -1, 0, -1, 11 }, { 480, 4, 2, -1, 0, 5, 11 } } };
   /**
    * Doors: direction, x, y, target room, target x, target y, target area, room in the target
    * area, unused. A door whose target room is its own room leads out of the area.
    */
   static final short[][][] areaDoors = { { { 3, 640, 190, 1, 30, 190, 0, 0, 0 }, { 2, 0, 190, 0, 610, 190, 0, 0, 0, 3, 480, 190, 1, 30, 190, 1, 0, 0 } }, { { 2, 0, 190, 0, 450, 190, 0, 1, 0, 3, 640, 190, 1, 30, 190, 1, 0, 0 }, { 2, 0, 190, 0, 610, 190, 1, 0, 0 } }, { { 3, 640, 190, 1, 30, 190, 2, 0, 0 }, { 2, 0, 190, 0, 610, 190, 2, 0, 0 } } };
   static final short[][] areaRoomRects = { { 20, 100, 128, 34 }, { 150, 100, 96, 34 } };
   /**
    * Sprite sets each area loads, as triples of set, variant and loader: 0 loadSpriteSheet, 1
    * loadSprite (a variant recolors), 2 loadVariantSprite.
    */
   static final short[][] areaSets = { { 10, 0, 0, 2, 0, 1, 3, 0, 1, 4, 0, 1, 5, 0, 1 }, { 9, 0, 0, 7, 0, 1, 8, 0, 1, 12, 0, 1, 6, 0, 1 }, { 11, 0, 0, 7, 1, 1, 8, 1, 1, 12, 1, 2 } };
   public static final String[] areaNames = { "陈塘关", "东海边", "东海秘境" };
   public static final short[] roomCounts = { 2, 2, 2 };

   // Area, room, x, y, item, amount, bit of progress[6] that marks it taken.
   public static final short[] treasureData = { 1, 0, 400, 200, 0, 1000, 0 };
   // Kind, area, room, x, y.
   public static final short[] npcData = { 31, 0, 0, 220, 180, 33, 0, 0, 460, 180, 46, 0, 1, 150, 180, 47, 0, 1, 320, 180 };
   // NPC kind - 31 to its sprite set; 38 is the chest.
   static final byte[] npcSets = { 2, -1, 3, -1, -1, -1, -1, 6, -1, -1, -1, -1, -1, -1, -1, 4, 5 };

   /**
    * Enemy types: sprite set, life per bar, attack, experience, money, material dropped (-1
    * none), status inflicted, bars of life.
    */
   static final short[][] enemyTypes = { { 7, 30, 4, 8, 10, 0, 3, 1 }, { 8, 50, 6, 14, 15, 1, 4, 1 }, { 12, 120, 9, 80, 300, 2, 7, 3 }, { 7, 80, 10, 40, 30, 0, 5, 1 }, { 8, 120, 12, 60, 40, 5, 6, 1 }, { 12, 150, 14, 200, 500, 1, 8, 2 } };
   public static final String[] bossNames = { "敖丙", "石矶", "闻仲" };

   // Mark x, y, point x, y, area, title row, realm flag; areas -1 are not in the game yet.
   public static final short[] teleportPoints = { 60, 60, 70, 80, 0, 0, 1, 140, 95, 150, 115, 1, 1, 0, 200, 40, 210, 60, -1, 2, 0, 240, 120, 250, 140, -1, 3, 0, 90, 150, 100, 170, -1, 4, 0, 40, 200, 50, 220, -1, 5, 0, 170, 180, 180, 200, -1, 6, 0, 260, 190, 270, 210, -1, 7, 0, 20, 120, 30, 140, -1, 8, 0, 120, 20, 130, 40, -1, 9, 0 };

   /**
    * Door index to point at, per story step and global room (68 entries a step, entry 67 the
    * world-map target point); -1 is none.
    */
   public static final byte[] questTargets = new byte[32 * 68];
   public static final String[] storyTexts = new String[32];

   public static final String[] speakerNames = { "哪吒", "李靖", "店老板", "敖丙" };
   public static final short[] portraitSprites = { 0, 2, 3, 12 };
   public static final String[][] dialogueLines = { { "哪吒，东海龙王三太子敖丙", "在东海边兴风作浪，", "残害百姓，你去教训教训他。" }, { "父亲放心，孩儿这就去东海边", "会会他！" }, { "敖丙就在东海边的尽头，", "沿着箭头前进，小心行事。" }, { "你真的击败了敖丙？", "陈塘关终于太平了！" }, { "孩儿这就回家向母亲报平安。" }, { "客官，要买些素材吗？" }, { "哪里来的小娃娃，", "敢坏我的好事！" }, { "敖丙，今天就是你的死期！" } };
   // Triples of speaker, side and line: 0..2 李靖 at story steps 0..2, 3 the shop, 4 the boss.
   public static final short[][] dialogueScripts = { { 1, 0, 0, 0, 1, 1 }, { 1, 0, 2 }, { 1, 0, 3, 0, 1, 4 }, { 2, 0, 5 }, { 3, 0, 6, 0, 1, 7 } };

   public static final String[] messages = new String[120];
   public static final String[] itemNames = { "金钱", "朱石", "玄石", "白石", "青石", "圣石", "魂石", "超魂石", "信仰人偶" };
   // Icon in set 29, item name, price and tier of each material.
   public static final short[] materialInfo = { 16, 1, 100, 0, 13, 2, 150, 0, 14, 3, 200, 1, 0, 4, 300, 1, 15, 5, 500, 2, 4, 6, 800, 2, 8, 7, 1500, 3 };

   public static final String[] weaponNames = { "火尖枪", "烈火枪", "赤炎枪", "焚天枪", "神火枪" };
   public static final String[] ringNames = { "乾坤圈", "玄铁圈", "紫金圈", "太乙圈", "神乾坤圈" };
   public static final String[] sashNames = { "混天绫", "赤霞绫", "紫云绫", "九天绫", "神混天绫" };
   public static final String[] equipDescriptions = { "火尖枪：哪吒的随身兵器。", "烈火枪：生命+20，攻击+5。", "赤炎枪：生命+50，攻击+12。", "焚天枪：生命+90，攻击+22。", "神火枪：生命+150，攻击+35。", "乾坤圈：按7键掷出，打击前方的敌人。", "玄铁圈：乾坤圈伤害提升。", "紫金圈：乾坤圈伤害大幅提升。", "太乙圈：乾坤圈伤害极大提升。", "神乾坤圈：乾坤圈威力无双。", "混天绫：按9键使用，定住身边的敌人。", "赤霞绫：定身时间更长。", "紫云绫：定身时间更长，伤害提升。", "九天绫：定身时间极长。", "神混天绫：混天绫威力无双。" };
   // Ten values a weapon level; +8 is the life bonus and +9 the attack bonus.
   public static final short[] weaponStats = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 5, 0, 0, 0, 0, 0, 0, 0, 0, 50, 12, 0, 0, 0, 0, 0, 0, 0, 0, 90, 22, 0, 0, 0, 0, 0, 0, 0, 0, 150, 35 };
   public static final int upgradeCostStride = 8;
   /**
    * Cost of going from level L to L+1, on row category*5+L: money, then the seven materials in
    * inventory order. Row 4 of each category is never paid.
    */
   public static final short[] upgradeCosts = { 200, 2, 0, 0, 0, 0, 0, 0, 800, 3, 2, 0, 0, 0, 0, 0, 2000, 0, 3, 2, 0, 0, 0, 0, 5000, 0, 0, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 300, 1, 1, 0, 0, 0, 0, 0, 1000, 0, 2, 1, 0, 0, 0, 0, 2500, 0, 0, 2, 2, 0, 0, 0, 6000, 0, 0, 0, 2, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 300, 0, 1, 1, 0, 0, 0, 0, 1000, 0, 0, 2, 1, 0, 0, 0, 2500, 0, 0, 0, 2, 2, 0, 0, 6000, 0, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0 };

   static {
      for (int i = 0; i < questTargets.length; ++i) {
         questTargets[i] = -1;
      }
      // Step 1 leads through the town gate to the boss room, step 2 back home.
      questTargets[68] = 0;
      questTargets[68 + 1] = 1;
      questTargets[68 + 2] = 1;
      questTargets[68 + 67] = 1;
      questTargets[136 + 3] = 0;
      questTargets[136 + 2] = 0;
      questTargets[136 + 1] = 0;
      questTargets[136 + 67] = 0;
      storyTexts[0] = "父亲李靖在陈塘关的街上等你，走到他身边按5键与他对话。";
      storyTexts[1] = "敖丙在东海边作乱，穿过陈塘关城门前往东海边，击败敖丙。";
      storyTexts[2] = "敖丙已被击败，回到陈塘关向父亲李靖复命。";
      for (int i = 3; i < storyTexts.length; ++i) {
         storyTexts[i] = "陈塘关恢复了太平，恭喜通关！";
      }
      for (int i = 0; i < messages.length; ++i) {
         messages[i] = "";
      }
      final String[] log = { "游戏已记录", "没有存档", "金钱不足", "获得金钱:", "获得经验:", "等级提升!", "购买成功", "出售成功", "数量不足", "神力不足", "短信商店未能付费，没有获得任何物品", "封印中，无法使用法宝", "法宝升级成功", "开启了新的传送点", "操作说明：|2468键移动，5键攻击或对话，1键神力满时放必杀，7键乾坤圈，9键混天绫，0键地图。|左软键菜单，右软键人物状态。", "使用了信仰人偶", "击败了敖丙", "获得信仰人偶:" };
      System.arraycopy(log, 0, messages, 0, log.length);
      messages[27] = "这是存档点。|靠近后按5键可以记录游戏；开启了传送点之后，还可以从这里传送到别处。";
      messages[28] = "屏幕上闪烁的箭头指向任务的目的地，|沿着箭头前进就能找到下一个地点。";
      messages[29] = "进入了秘境。|秘境中的敌人更强，经验和素材更多。|倒计时结束后会自动返回。";
      messages[30] = "强敌出现！|神力满时按1键可以放出必杀技。";
      messages[31] = "商店里可以买卖七种素材，|素材用于法宝升级。";
      messages[32] = "生命危险！|信仰人偶可以让你在倒下时满血复活一次。";
      for (int i = 0; i < 7; ++i) {
         messages[40 + i] = new StringBuffer().append("获得").append(itemNames[i + 1]).append(":").toString();
      }
      messages[100] = "小提示：法宝升级需要金钱和素材，素材可以在商店购买，也可以打败敌人获得。";
      messages[101] = "小提示：神力满时按1键可以放出必杀技，打击屏幕上所有的敌人。";
      messages[102] = "小提示：秘境之中可以获得更多的经验和稀有素材。";
      final String[] hints = { "中毒：生命不断减少", "迟缓：移动变慢", "虚弱：攻击减半", "封印：无法使用法宝", "混乱：左右颠倒", "定身：无法行动" };
      System.arraycopy(hints, 0, messages, 114, hints.length);
   }

   private GameData() {
   }

   /**
    * Points the room tables at one area. The scenery is laid out from the room width: sky and
    * ground every 320 px, a building or rock every 240 px, and front pieces along the bottom.
    */
   static void loadArea(final int area) {
      mapInfo = areaMapInfo[area];
      doors = areaDoors[area];
      roomRects = areaRoomRects;
      backLayers = new short[mapInfo.length][];
      frontLayers = new short[mapInfo.length][];
      for (int room = 0; room < mapInfo.length; ++room) {
         final int width = mapInfo[room][0];
         final int strips = (width + 319) / 320;
         final short[] back = new short[(strips * 2 + (width + 159) / 240) * 5];
         int n = 0;
         for (int x = 0; x < width; x += 320) {
            n = putLayer(back, n, 1, x, 0);
            n = putLayer(back, n, 0, x, 150);
         }
         for (int x = 80; x < width; x += 240) {
            n = putLayer(back, n, 2, x, 50);
         }
         final short[] front = new short[strips * 5];
         for (int x = 0, m = 0; x < width; x += 320) {
            m = putLayer(front, m, 3, x + 110, 224);
         }
         backLayers[room] = back;
         frontLayers[room] = front;
      }
   }

   private static int putLayer(final short[] layer, final int n, final int clip, final int x, final int y) {
      layer[n + 1] = (short)clip;
      layer[n + 2] = (short)x;
      layer[n + 3] = (short)y;
      return n + 5;
   }

   /**
    * Builds the frame tables of an actor set from its body size. Parts are a crouch, the body and
    * a weapon held forward; frames 0..7 are stand, walk 1-2, attack 3-5 (5 lunges and strikes),
    * hurt and down.
    */
   static void loadFrames(final int set) {
      final int w = bodySizes[set][0];
      final int h = bodySizes[set][1];
      frameParts[set] = new short[] { (short)set, 2, (short)(-w / 2), (short)(-h * 3 / 4), 0, (short)set, 0, (short)(-w / 2), (short)(-h), 0, (short)set, 1, (short)(w / 2), (short)(-h * 2 / 3), 0 };
      actionTable[set] = new short[] { 0, 1, 1, 2, 3, 3, 6, 1, 7, 1 };
      actionFrames[set] = new short[] { 5, 10, 5, 10, 0, 5, 5, 10, 5, 15, 5, 10, 0, 5, 0, 5 };
      frameOffsets[set] = new short[] { 0, 0, 0, 0, 4, 0, 0, 0 };
      final short[] body = new short[32];
      final short[] strike = new short[32];
      for (int i = 0; i < 8; ++i) {
         body[i << 2] = (short)(-w / 2);
         body[(i << 2) + 1] = (short)(-h);
         body[(i << 2) + 2] = (short)w;
         body[(i << 2) + 3] = (short)h;
      }
      strike[16] = (short)(w / 2 - 4);
      strike[17] = (short)(-h * 2 / 3 - 12);
      strike[18] = (short)(w + 12);
      strike[19] = 30;
      collisionBoxes[set] = body;
      attackBoxes[set] = strike;
   }
}
