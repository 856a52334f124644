package unnamed;

/**
 * Anything drawn from a frame table: the player, NPCs, enemies, bosses and effects. The frame
 * table is the GameData index that the actor's sprite set loaded; actions are 0 stand, 1 walk,
 * 2 attack, 3 hurt and 4 down.
 */
public class Actor
{
   public int table;
   public int kind;
   // 0 player or effect, 3 NPC, 6 enemy.
   public int role;
   // 2 marks a boss, which shows its life in the bottom bar instead of over its head.
   public int rank;
   public int x;
   public int y;
   public int hp;
   public int maxHp;
   public int attack;
   public int state;
   public int nameIndex;
   public int barCount;
   public int barsLost;
   public int action;
   public int frame;
   public int tick;
   // 0 faces right, 1 faces left; it is also the row of the canvas's mirror tables.
   public int facing;
   // Frames left for statuses 0..8; statuses 3..8 are the player's ailments.
   public int[] statusTimers;
   // Frames until the next attack, and whether the current attack has already hit.
   public int cooldown;
   public boolean struck;

   public Actor(final int table, final int x, final int y) {
      this.table = table;
      this.x = x;
      this.y = y;
      this.statusTimers = new int[9];
   }

   public final void setAction(final int action) {
      if (this.action != action) {
         this.action = action;
         this.frame = 0;
         this.tick = 0;
         this.struck = false;
      }
   }

   /**
    * Moves on one tick; a frame lasts two ticks. Returns true when the action has played through,
    * so one-shot actions (attack, hurt) know when to end.
    */
   public final boolean animate() {
      if (++this.tick < 2) {
         return false;
      }
      this.tick = 0;
      final short[] actions = GameData.actionTable[this.table];
      ++this.frame;
      if (this.frame < actions[(this.action << 1) + 1]) {
         // A frame offset pushes the actor forward, so an attack lunges.
         final int step = GameData.frameOffsets[this.table][actions[this.action << 1] + this.frame];
         this.x += (this.facing == 0) ? step : -step;
         return false;
      }
      this.frame = 0;
      return true;
   }

   /**
    * Returns the frame table, the half-open part range, the position moved by dx, dy, and the
    * facing row, as the canvas's drawActor and drawFrame read them.
    */
   public final int[] getFrame(final int dx, final int dy) {
      final int index = GameData.actionTable[this.table][this.action << 1] + this.frame;
      return new int[] { this.table, GameData.actionFrames[this.table][index << 1], GameData.actionFrames[this.table][(index << 1) + 1], this.x + dx, this.y + dy, this.facing };
   }

   /**
    * World box of the current frame, from collisionBoxes or attackBoxes; a frame with no attack
    * box has width 0. The box is mirrored when the actor faces left.
    */
   public final int[] box(final short[][] boxes) {
      final int index = (GameData.actionTable[this.table][this.action << 1] + this.frame) << 2;
      final short[] b = boxes[this.table];
      final int left = (this.facing == 0) ? this.x + b[index] : this.x - b[index] - b[index + 2];
      return new int[] { left, this.y + b[index + 1], b[index + 2], b[index + 3] };
   }

   /**
    * True when this actor's attack box overlaps the other's body box.
    */
   public final boolean hits(final Actor other) {
      final int[] a = this.box(GameData.attackBoxes);
      final int[] c = other.box(GameData.collisionBoxes);
      return a[2] > 0 && a[0] < c[0] + c[2] && c[0] < a[0] + a[2] && a[1] < c[1] + c[3] && c[1] < a[1] + a[3];
   }

   public final boolean hasStatus(final int status) {
      return this.statusTimers[status] > 0;
   }

   public final void tickStatuses() {
      for (int i = 0; i < this.statusTimers.length; ++i) {
         if (this.statusTimers[i] > 0) {
            --this.statusTimers[i];
         }
      }
   }
}
