package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Party {

 /**
  * Read as 0 to 3 by moveCamera, where 0 lowers posY, 1 raises it, 2 lowers posX and 3 raises it.
  * At -1, paint and paintFollowers use the frameTable entry minus one instead of the entry itself.
  */
 public byte facing = -1;
 /**
  * Selects a frameTable column (0 to 3) for the leader and is stored in column 4 of each history
  * row, so followers replay the direction the leader had at that moment.
  */
 public int direction = 0;
 public int moveSpeed = 42;
 public int gold = 5000;
 /**
  * The per-member stat arrays are indexed by member id 0 to 4, the same order as names; changeHp
  * and the other change methods reach them through memberIds[slot].
  */
 public int[] level = new int[]{100, 100, 100, 100, 100};
 public int[] exp = new int[]{0, 0, 0 ,0 ,0};
 public int[] nextLevelExp = new int[]{50, 50, 50, 1000, 1000};
 public int[] hp = new int[]{4000, 3300, 3700, 5000, 400};
 public int[] maxHp = new int[]{4000, 3300, 3700, 5000, 400};
 public int[] mp = new int[]{1420, 1580, 1480, 1000, 1000};
 public int[] maxMp = new int[]{1420, 1580, 1480, 1000, 1000};
 public int skillPoints = 0;
 public int[] atk = new int[]{900, 500, 750, 100, 100};
 public int[] def = new int[]{550, 580, 570, 0, 0};
 public int[] positions = new int[]{-1, 1, 2, 0, 0};
 public String[][] skillNames = new String[][]{{"Lôi trảm", "Quỷ trảm", "Hỏa trảm"}, {"Hỏa thạch", "Phục hồi thuật", "Lôi long"}, {"Độc tiễn", " H\u00f4\u0300i sinh thuật", "Hỏa tiễn"}, {"Thiên thạch"}};
 public String[][] skillDescriptions = new String[][]
    {{" Kỹ năng tấn công đơn lẻ, được Cellface chỉ dạy, tấn công liên hoàn bằng phép thuật và kiếm",
            " Kỹ năng tấn công đơn lẻ, phóng xuất ánh sáng",
            " Kỹ năng tấn công tất cả mục tiêu, dùng ma pháp hệ hỏa, đầy sức mạnh."},
            {" Với kỹ năng tấn công đơn lẻ, triệu hồi thiên thạch để tấn công kẻ thù.",
                    " Phép thuật phụ trợ, dùng ma pháp quang hệ,hồi phục 30% máu cho tất cả thành viên.",
                    " Kỹ năng tấn công đơn lẻ, triệu hồi rồng sấm để phóng sấm sét."},
            {" Kỹ năng tấn công đơn lẻ, bắn mũi tên tẩm độc.",
                    " Hồi sinh, hồi sinh một thành viên trong nhóm, thành viên được hồi sinh chỉ còn một lượng máu thấp.",
                    " kỹ năng tấn công đơn lẻ, bắn mũi tên lửa."}};
 public int[][] skillUnlocks = new int[][]{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {0}, {0}};
 public int[][] skillDamage = new int[][]{{15, 17, 19}, {60, 0, 99}, {14, 0, 18}, {15, 15, 15}, {15, 15, 15, 15, 15, 15, 15, 15, 15}};
 public int[][] skillTargets = new int[][]{{0, 0, 1}, {0, 3, 0}, {0, 2, 0}, {0, 0, 0, 0, 0, 1, 1, 1, 1}};
 public int[][] skillMpCosts = new int[][]{{24, 32, 40}, {30, 65, 100}, {30, 55, 40}, {15, 30, 50, 80, 70, 100, 150, 130, 210}, {15, 30, 50, 80, 70, 100, 150, 130, 210}};
 public int[] critChance;
 public int[][] equipSlots;
 /**
  * Screen offsets past which moveCamera and the scroll methods move the map instead of the leader;
  * the constructor sets them to 144 and 120.
  */
 private int scrollThresholdX;
 private int scrollThresholdY;
 /**
  * scrollX and scrollY are the map's pixel offset, and posX and posY are the leader's screen
  * position, so scroll plus pos is the leader's place on the map; recordHistory stores both
  * halves.
  */
 public int scrollX;
 public int scrollY;
 public int scrollAdjust;
 public int posX;
 public int posY;
 /**
  * One sprite per party slot, indexed like memberIds; sprites[0] is the leader and paint uses it
  * without a null check.
  */
 public Sprite[] sprites;

 /**
  * Filled by the constructor per member id; an image that fails to load leaves its entry null.
  */
 public Image[] nameImages;
 public String[] names;
 public String[][] enemyNames;
 /**
  * Each id list is paired with the count list of the same category, matched by index. addItem
  * stores new counts as Integer and rewritten counts as String, so counts are only read through
  * toString.
  */
 public Vector weaponIds;
 public Vector weaponCounts;
 public Vector armorIds;
 public Vector armorCounts;
 public Vector helmetIds;
 public Vector helmetCounts;
 public Vector bootIds;
 public Vector bootCounts;
 public Vector ringIds;
 public Vector ringCounts;
 public Vector bagIds;
 public Vector bagCounts;
 /**
  * Rows are indexed by the member passed to equip and unequip, columns by slot; rows 3 and 4 have
  * one column.
  */
 public int[][] equippedIds;
 public int[][] slotLevels;
 public int[][] slotTimers;
 /**
  * vertical offset of sprite
  */
 public int spriteOffsetY;
 /**
  * Created on the first paint with warshipState non-zero and released when a landing reaches
  * offset 0.
  */
 private Sprite warshipSprite;
 /**
  * Lift above the leader in pixels, from 0 down to -50, changed by 2 per paint.
  */
 private int warshipOffsetY;
 private int idleCounter;
 /**
  * recorded leader positions, replayed by the followers
  */
 public int[][] positionHistory;
 /**
  * How many rows recordHistory shifts; capped at 23 so row 23 keeps the oldest entry.
  */
 private int historyCount;
 /**
  * Rows by member id, columns 0 to 3 by direction give the frames 1, 3, 5 and 7; columns 4 and 5
  * are reachable only through setPoseFrame.
  */
 private int[][] frameTable;
 /**
  * Rows between followers: the follower in slot n replays row n * historyStep, so 8 puts slot 1 on
  * row 8 and slot 2 on row 16, both inside the 24 rows.
  */
 public int historyStep;
 /**
  * 0 is no warship, 2 rising, 1 held and -1 landing. WorldScreen starts the rise from 0 and the
  * landing from 1; paint moves 2 to 1 and -1 to 0.
  */
 public int warshipState;
 /**
  * Set by paintFollowers modes 1, 3 and 4 once slot 2 reaches its place; nothing here clears it.
  */
 public boolean finished;
 /**
  * Party slots holding member ids, -1 for empty; slot 0 is the leader and followers sit in slots 1
  * and 2.
  */
 public int[] memberIds;
 /**
  * Rebuilt by buildMemberOrder, which lists member ids by ascending id rather than by slot.
  */
 public int[] memberOrder;
 private boolean hasMember1;
 private boolean hasMember2;
 private boolean hasMember3;
 private boolean hasMember4;
 /**
  * Amount to show per member id after an item heals it in battle, written by takeItem.
  */
 public int[] pendingHeal;

 /**
  * The stat arrays keep their field values; the constructor only sets view, inventory, history and
  * party state.
  */
 public Party() {
    critChance = new int[]{25, 25, 25, 0, 0};
    equipSlots = new int[3][7];
    scrollThresholdX = 144;
    scrollThresholdY = 120;
    scrollX = 0;
    scrollY = 0;
    scrollAdjust = 0;
    posX = 120;
    posY = 48;
    names = new String[]{"Walter", "Lilina", "Lenard", "Cellface", "Derk"};
    enemyNames = new String[][]{{"", "Thụ quái", "", "", "", "hắc ám thụ quái", "", "", "", ""},
            {"", "Quỷ hoa", "", "", "thảo quỷ", "", "", "", "", ""},
            {"", "Lang cung thủ", "", "", "", "", "Ma lang cung thủ,", "", "", ""},
            {"", "", "", "", "ma", "", "phù thủy đá", "", "", ""},
            {"", "", "", "", "ma binh", "quỷ binh", "", "", "", ""},
            {"phong tinh linh", "", "", "", "", "", "", "", "", "tinh linh cung thủ"},
            {"hỏa tinh linh", "", "", "", "", "", "", "", "", "hỏa quái"},
            {"ngưu vệ", "", "cường ngưu vệ", "", "", "ngưu binh", "", "", "", "ngưu quái"},
            {"", "", "", "", "", "", "chiến binh", "lính", "", ""},
            {"Turlock", "Turlock", "", "", "", "", "", "", "", ""}};
    weaponIds = new Vector();
    weaponCounts = new Vector();
    armorIds = new Vector();
    armorCounts = new Vector();
    helmetIds = new Vector();
    helmetCounts = new Vector();
    bootIds = new Vector();
    bootCounts = new Vector();
    ringIds = new Vector();
    ringCounts = new Vector();
    bagIds = new Vector();
    bagCounts = new Vector();
    // -1 marks an empty equipment slot.
    equippedIds = new int[][]{{-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {0}, {0}};
    slotLevels = new int[3][9];
    slotTimers = new int[3][9];
    this.spriteOffsetY = 16;
    this.idleCounter = 0;
    // Each row holds scrollX, scrollY, posX, posY and direction, newest in row 0.
    this.positionHistory = new int[24][5];
    // Every row is the same except member 0, whose column 5 is 2 instead of 1.
    frameTable = new int[][]
     {{1, 3, 5, 7, 0, 2}, {1, 3, 5, 7, 0, 1}, {1, 3, 5, 7, 0, 1}, {1, 3, 5, 7, 0, 1}, {1, 3, 5, 7, 0, 1}};
    historyStep = 8;
    // The party starts as member 0 alone in slot 0, with both follower slots empty.
    memberIds = new int[]{0, -1, -1};
    memberOrder = new int[]{0, -1, -1};
    pendingHeal = new int[5];
    sprites = new Sprite[3];
    nameImages = new Image[5];
    // addAttack and addDefense with 0 leave the stats unchanged. A missing name image is caught
    // and left null, so construction still finishes.
    for(int i = 0; i < this.hp.length; ++i) {
       this.addAttack(i, 0);
       addDefense(i, 0);
       try {
          nameImages[i] = Image.createImage("/game2/renming" + i + ".png");
       } catch (IOException e) {}
    }
 }

 /**
  * Indexes atk by member id directly with no living check, unlike changeAttack, which goes through
  * memberIds and skips members with 0 HP.
  */
 public final void addAttack(int i, int amount) {
    this.atk[i] += amount;
 }

 public final void addDefense(int i, int amount) {
    this.def[i] += amount;
 }

 /**
  * Any item already in the slot is taken off first, so its stat bonus and inventory count come back
  * before the new one is applied. Equipping takes one from the item's count; clearing returns one
  * through addItem.
  */
 public final void equip(int member, int slot, int itemId) {
    if(this.equippedIds[member][slot] >= 0) {
       this.unequip(member, slot);
    }

    // applyEffect is true, so an id above 43 raises the stats in takeItem. The party slot from
    // hud.indexOf(member) is the same index unequip uses to take the attack and defense back.
    this.takeItem(itemId, 1, GameManager.instance.hud.indexOf(member), true);
    this.equippedIds[member][slot] = itemId;
 }

 public final void unequip(int member, int slot) {
    // An empty slot skips the return and the stat changes, and the slot is still written as -1
    // below.
    if(this.equippedIds[member][slot] >= 0) {
       this.addItem(this.equippedIds[member][slot], 1);
       PlayerStats item;
       // Only ids above 43 carry stat bonuses: attack2 raises maximum HP, defense2 maximum MP,
       // speed2 attack and luck defense. Removing them lowers the maximum and pulls current HP and
       // MP down to it.
       if((item = (PlayerStats)GameManager.instance.hud.itemTable.get(new Integer(this.equippedIds[member][slot]))).id > 43) {
          this.maxHp[member] -= item.attack2;
          if(this.maxHp[member] < this.hp[member]) {
             this.hp[member] = this.maxHp[member];
          }

          this.maxMp[member] -= item.defense2;
          if(this.maxMp[member] < this.mp[member]) {
             this.mp[member] = this.maxMp[member];
          }

          this.changeAttack(GameManager.instance.hud.indexOf(member), -item.speed2);
          this.changeDefense(GameManager.instance.hud.indexOf(member), -item.luck);
       }
    }

    this.equippedIds[member][slot] = -1;
 }

 public final int getEquipped(int member, int slot) {
    return this.equippedIds[member][slot];
 }

 /**
  * Turns the leader sprite's screen y back into a map tile row: remove the spriteOffsetY added by
  * paint, add scrollY, and divide by 24. For example, y 136, offset 16 and scrollY 48 give (136 -
  * 16 + 48) / 24 = 7.
  */
 public final int getTileRow(int index) {
    return (this.sprites[0].getY() - this.spriteOffsetY + this.scrollY) / 24;
 }

 /**
  * Removes the 12 pixels paint adds to x and adds scrollX; x 156 with scrollX 24 gives (156 - 12 +
  * 24) / 24 = 7.
  */
 public final int getTileCol(int index) {
    return (this.sprites[0].getX() - 12 + this.scrollX) / 24;
 }

 /**
  * Places the leader on a tile row. Below the threshold the map stays at 0 and the leader moves.
  * Past it, the leader holds at 120 and the map scrolls, unless that would show past the map
  * bottom. Tile 10 gives 240 pixels: posY 120 and scrollY 120, but with mapHeight 300 scrollY is
  * clamped to 60 and posY becomes 180.
  */
 public final void scrollVertical(int tile) {
    int pixels;
    if((pixels = tile * 24) > this.scrollThresholdY) {
       this.posY = this.scrollThresholdY;
       this.scrollY = pixels - this.scrollThresholdY;
       // 240 is the view height; the scroll is clamped so the view ends at the map edge, never
       // below 0 for maps shorter than the view.
       if(240 + this.scrollY > GameManager.instance.hud.mapHeight) {
          this.scrollY = GameManager.instance.hud.mapHeight - 240;
          if(this.scrollY < 0) {
             this.scrollY = 0;
          }

          this.posY = pixels - this.scrollY;
          return;
       }
    } else {
       this.scrollY = 0;
       this.posY = pixels;
    }
 }

 /**
  * Same as scrollVertical for a 320-pixel-wide view. Tile 20 gives 480 pixels: posX 144 and
  * scrollX 336, and with mapWidth 600 scrollX is clamped to 280 and posX becomes 200.
  */
 public final void scrollHorizontal(int tile) {
    int pixels;
    if((pixels = tile * 24) > this.scrollThresholdX) {
       this.posX = this.scrollThresholdX;
       this.scrollX = pixels - this.scrollThresholdX;
       if(320 + this.scrollX > GameManager.instance.hud.mapWidth) {
          this.scrollX = GameManager.instance.hud.mapWidth - 320;
          if(this.scrollX < 0) {
             this.scrollX = 0;
          }

          this.posX = pixels - this.scrollX;
          return;
       }
    } else {
       this.scrollX = 0;
       this.posX = pixels;
    }
 }

 public final int getHp(int i) {
    return this.hp[i];
 }

 public final int getMaxHp(int i) {
    return this.maxHp[i];
 }

 public final int getMp(int i) {
    return this.mp[i];
 }

 public final int getMaxMp(int i) {
    return this.maxMp[i];
 }

 public final int getAttack(int i) {
    return this.atk[i];
 }

 public final int getDefense(int i) {
    return this.def[i];
 }

 /**
  * Uses the same minus-one frame as paint does with facing -1; i picks a column of the leader's
  * frameTable row.
  */
 public final void setPoseFrame(int i) {
    this.sprites[0].setFrame(this.frameTable[this.memberIds[0]][i] - 1);
 }

 public final void paint(Graphics g) {
    // With facing -1 the frame is the table entry minus one, otherwise the entry itself, so
    // direction 2 gives frame 4 or 5.
    if(this.facing == -1) {
       this.sprites[0].setFrame(this.frameTable[this.memberIds[0]][this.direction] - 1);
    } else {
       this.sprites[0].setFrame(this.frameTable[this.memberIds[0]][this.direction]);
    }

    // With the camera locked, the sprite is placed relative to the map by subtracting scrollY and
    // adding scrollAdjust.
    if(!GameManager.instance.hud.cameraLocked) {
       this.sprites[0].setPosition(this.posX + 12, this.posY + this.spriteOffsetY);
    } else {
       this.sprites[0].setPosition(this.posX + 12, this.posY + this.spriteOffsetY - this.scrollY + this.scrollAdjust);
    }

    // While the warship is out, the warship sprite is drawn in place of the leader. State 1 uses frames
    // from 0 at the leader's position; other states use frames from 4, shifted by warshipOffsetY.
    if(this.warshipState != 0) {
       if(this.warshipSprite == null) {
          this.warshipSprite = new Sprite("/zj/123.sprite", "/zj/123.png");
       }

       // Other states use frames from 4, so direction 3 shows frame 7 while rising or landing and
       // frame 3 while held.
       this.warshipSprite.setFrame(this.direction + (this.warshipState == 1?0:4));
       this.warshipSprite.paint(g, this.sprites[0].getX(), this.sprites[0].getY() + (this.warshipState == 1?0:this.warshipOffsetY));
       this.warshipSprite.update();
    } else {
       this.sprites[0].paint(g);
       this.sprites[0].update();
    }

    // State 2 lifts the warship 2 pixels per paint. At -50, after 25 paints, it becomes state 1.
    if(this.warshipState == 2 && this.warshipOffsetY > -50) {
       this.warshipOffsetY -= 2;
       if(this.warshipOffsetY <= -50) {
          this.warshipState = 1;
       }
    }

    // State -1 lowers it back. At 0 the warship sprite is released and the state returns to 0, so
    // the next rise loads it again.
    if(this.warshipState == -1 && this.warshipOffsetY < 0) {
       this.warshipOffsetY += 2;
       if(this.warshipOffsetY >= 0) {
          this.warshipSprite.release();
          this.warshipSprite = null;
          this.warshipOffsetY = 0;
          this.warshipState = 0;
       }
    }

 }

 /**
  * Does nothing while delay is above 0. Otherwise each facing moves the leader until the
  * threshold, then scrolls the map until its edge, then moves the leader again toward the screen
  * edge. It then records history so the followers trail the new position.
  */
 public final void moveCamera(int delay, int distance) {
    if(delay <= 0) {
       switch(this.facing) {
       case 0:
          // Moving up: above the threshold line the leader moves; otherwise the map scrolls back
          // toward 0, and once at 0 the leader moves on, clamped at the top.
          if(this.posY > this.scrollThresholdY) {
             this.posY -= distance;
          } else if(this.scrollY > 0) {
             this.scrollY -= distance;
             if(this.scrollY < 0) {
                this.scrollY = 0;
             }
          } else {
             this.posY -= distance;
             if(this.posY <= 0) {
                this.posY = 0;
             }
          }
          break;
       case 1:
          // Moving down: the map scrolls while the 240-pixel view has not reached mapHeight; after
          // that the leader walks until posY 216.
          if(this.posY < this.scrollThresholdY) {
             this.posY += distance;
          } else if(this.scrollY + 240 < GameManager.instance.hud.mapHeight) {
             this.scrollY += distance;
          } else if(this.posY < 216) {
             this.posY += distance;
          }
          break;
       case 2:
          // Moving left mirrors facing 0 on the x axis, clamping posX at 0.
          if(this.posX > this.scrollThresholdX) {
             this.posX -= distance;
          } else if(this.scrollX > 0) {
             this.scrollX -= distance;
             if(this.scrollX < 0) {
                this.scrollX = 0;
             }
          } else {
             if(this.posX > 0) {
                this.posX -= distance;
             }

             if(this.posX <= 0) {
                this.posX = 0;
             }
          }
          break;
       case 3:
          // Moving right mirrors facing 1, with a 320-pixel view and the leader stopping at posX
          // 288.
          if(this.posX < this.scrollThresholdX) {
             this.posX += distance;
          } else if(this.scrollX + 320 < GameManager.instance.hud.mapWidth) {
             this.scrollX += distance;
          } else if(this.posX < 288) {
             this.posX += distance;
          }
       }

       this.recordHistory();
    }
 }

 /**
  * Needs sprites[0]. Older rows move down one place before the newest is written to row 0. Because
  * followers read fixed rows, each one shows where the leader was historyStep calls ago times its
  * slot: with 8, slot 2 lags 16 moves.
  */
 public final void recordHistory() {
    if(this.sprites[0] != null) {
       for(int n = this.historyCount; n > 0; --n) {
          this.positionHistory[n][0] = this.positionHistory[n - 1][0];
          this.positionHistory[n][1] = this.positionHistory[n - 1][1];
          this.positionHistory[n][2] = this.positionHistory[n - 1][2];
          this.positionHistory[n][3] = this.positionHistory[n - 1][3];
          this.positionHistory[n][4] = this.positionHistory[n - 1][4];
       }

       this.positionHistory[0][0] = this.scrollX;
       this.positionHistory[0][1] = this.scrollY;
       this.positionHistory[0][2] = this.posX;
       this.positionHistory[0][3] = this.posY;
       this.positionHistory[0][4] = this.direction;
       if(this.historyCount < this.positionHistory.length - 1) {
          ++this.historyCount;
       }

    }
 }

 /**
  * Fills every row with the current position so followers stand on the leader, for example after a
  * jump; historyCount is kept as it is.
  */
 public final void resetHistory() {
    for(int n = 0; n < this.positionHistory.length; ++n) {
       this.positionHistory[n][0] = this.scrollX;
       this.positionHistory[n][1] = this.scrollY;
       this.positionHistory[n][2] = this.posX;
       this.positionHistory[n][3] = this.posY;
       this.positionHistory[n][4] = this.direction;
    }

    // The side offsets below are applied only when stage is 1 or subStage is 0.
    if(WorldScreen.stage != 1 && WorldScreen.subStage != 0) {
       return;
    }

    // Directions 0 and 1 spread the followers sideways, to posX - 24 on row 8 and posX + 24 on row
    // 16 with historyStep 8; directions 2 and 3 spread them vertically the same way.
    switch(this.direction) {
    case 0:
    case 1:
       this.positionHistory[this.historyStep][2] = this.posX - 24;
       this.positionHistory[this.historyStep << 1][2] = this.posX + 24;
       return;
    case 2:
    case 3:
       this.positionHistory[this.historyStep][3] = this.posY - 24;
       this.positionHistory[this.historyStep << 1][3] = this.posY + 24;
    default:
    }
 }

 /**
  * Called per screen row so sprites are drawn in row order. A follower is painted only when its
  * row matches, or always when showAll is 0. Mode 0 replays the history. Modes 1 to 4 walk the
  * followers 2 pixels per step into a formation around the leader, and modes 1, 3 and 4 set
  * finished once slot 2 is in place. Modes 1 to 4 use sprites[1] and sprites[2] directly, so both
  * must be loaded. Nothing is drawn while warshipState is non-zero.
  */
 public final void paintFollowers(int row, Graphics g, int mode) {
    if(this.warshipState != 0) {
       return;
    }

    // Starts at 1 because paint draws the leader; a follower whose sprite was dropped by
    // releaseSprites is reloaded here.
    for(int member = 1; member < this.memberIds.length; ++member) {
       if(this.memberIds[member] >= 0) {
          if(this.sprites[member] == null) {
             this.loadSprite(member, this.memberIds[member]);
          }

          // The follower's recorded map y (scroll plus pos) minus the current scrollY plus the
          // offset is its screen y, and dividing by 24 gives its row. Stored scrollY 48 and posY
          // 120, with current scrollY 72 and offset 16, give 112 / 24 = 4.
          if(row == (this.positionHistory[member * this.historyStep][1] + this.positionHistory[member * this.historyStep][3] - this.scrollY + this.spriteOffsetY) / 24 || GameManager.instance.hud.showAll == 0) {
             if(mode == 0) {
                if(this.facing == -1) {
                   this.sprites[member].setFrame(this.frameTable[this.memberIds[member]][this.positionHistory[member * this.historyStep][4]] - 1);
                } else {
                   this.sprites[member].setFrame(this.frameTable[this.memberIds[member]][this.positionHistory[member * this.historyStep][4]]);
                }

                // x is worked out the same way, with the 12-pixel shift that paint also uses for
                // the leader.
                this.sprites[member].setPosition(this.positionHistory[member * this.historyStep][0] + this.positionHistory[member * this.historyStep][2] - this.scrollX + 12, this.positionHistory[member * this.historyStep][1] + this.positionHistory[member * this.historyStep][3] - this.scrollY + this.spriteOffsetY);
             } else {
                // The switch moves both sprites 1 and 2 whenever either follower is painted, so
                // when both pass the row test in one call they step twice, 4 pixels.
                switch(mode) {
                // Mode 1: slot 1 walks left to 20 pixels left of the leader, then up to 20 below;
                // slot 2 walks right to 20 right, then up the same way.
                case 1:
                   if(this.sprites[1].getX() > this.sprites[0].getX() - 20) {
                      this.sprites[1].setX(this.sprites[1].getX() - 2);
                      this.sprites[1].setFrame(5);
                   } else if(this.sprites[1].getY() > this.sprites[0].getY() + 20) {
                      this.sprites[1].setY(this.sprites[1].getY() - 2);
                      this.sprites[1].setFrame(1);
                   } else {
                      this.sprites[1].setFrame(0);
                   }

                   if(this.sprites[2].getX() < this.sprites[0].getX() + 20) {
                      this.sprites[2].setX(this.sprites[2].getX() + 2);
                      this.sprites[2].setFrame(5);
                   } else if(this.sprites[2].getY() > this.sprites[0].getY() + 20) {
                      this.sprites[2].setY(this.sprites[2].getY() - 2);
                      this.sprites[2].setFrame(1);
                   } else {
                      this.finished = true;
                      this.sprites[2].setFrame(0);
                   }
                   break;
                // Mode 2: slot 1 goes down to 32 below the leader and then right to its x; slot 2
                // goes down to 64 below and then left. This mode never sets finished.
                case 2:
                   if(this.sprites[1].getY() < this.sprites[0].getY() + 32) {
                      this.sprites[1].setY(this.sprites[1].getY() + 2);
                      this.sprites[1].setFrame(3);
                   } else if(this.sprites[1].getX() < this.sprites[0].getX()) {
                      this.sprites[1].setX(this.sprites[1].getX() + 2);
                      this.sprites[1].setFrame(7);
                   } else {
                      this.sprites[1].setFrame(0);
                   }

                   if(this.sprites[2].getY() < this.sprites[0].getY() + 64) {
                      this.sprites[2].setY(this.sprites[2].getY() + 2);
                      this.sprites[2].setFrame(3);
                   } else if(this.sprites[2].getX() > this.sprites[0].getX()) {
                      this.sprites[2].setX(this.sprites[2].getX() - 2);
                      this.sprites[2].setFrame(5);
                   } else {
                      this.sprites[2].setFrame(0);
                   }
                   break;
                // Mode 3: both walk right to 20 right of the leader; slot 1 then goes down to 20
                // below, and slot 2 down to 20 above.
                case 3:
                   if(this.sprites[1].getX() < this.sprites[0].getX() + 20) {
                      this.sprites[1].setX(this.sprites[1].getX() + 2);
                      this.sprites[1].setFrame(7);
                   } else if(this.sprites[1].getY() < this.sprites[0].getY() + 20) {
                      this.sprites[1].setY(this.sprites[1].getY() + 2);
                      this.sprites[1].setFrame(3);
                   } else {
                      this.sprites[1].setFrame(4);
                   }

                   if(this.sprites[2].getX() < this.sprites[0].getX() + 20) {
                      this.sprites[2].setX(this.sprites[2].getX() + 2);
                      this.sprites[2].setFrame(7);
                   } else if(this.sprites[2].getY() < this.sprites[0].getY() - 20) {
                      this.sprites[2].setY(this.sprites[2].getY() + 2);
                      this.sprites[2].setFrame(3);
                   } else {
                      this.finished = true;
                      this.sprites[2].setFrame(4);
                   }
                   break;
                // Mode 4 mirrors mode 2 upward: slot 1 stops 32 above the leader and slot 2 stops
                // 64 above, both then moving left to its x.
                case 4:
                   if(this.sprites[1].getY() > this.sprites[0].getY() - 32) {
                      this.sprites[1].setY(this.sprites[1].getY() - 2);
                      this.sprites[1].setFrame(1);
                   } else if(this.sprites[1].getX() > this.sprites[0].getX()) {
                      this.sprites[1].setX(this.sprites[1].getX() - 2);
                      this.sprites[1].setFrame(5);
                   } else {
                      this.sprites[1].setFrame(2);
                   }

                   if(this.sprites[2].getY() > this.sprites[0].getY() - 64) {
                      this.sprites[2].setY(this.sprites[2].getY() - 2);
                      this.sprites[2].setFrame(1);
                   } else if(this.sprites[2].getX() > this.sprites[0].getX()) {
                      this.sprites[2].setX(this.sprites[2].getX() - 2);
                      this.sprites[2].setFrame(5);
                   } else {
                      this.finished = true;
                      this.sprites[2].setFrame(2);
                   }
                }
             }

             // Each follower that passed the row test is drawn and animated in every mode.
             this.sprites[member].paint(g);
             this.sprites[member].update();
          }
       }
    }

 }

 /**
  * Used by addMember and, lazily, by paintFollowers; the member id, not the slot, picks the
  * resource files.
  */
 public final void loadSprite(int slot, int memberId) {
    this.sprites[slot] = new Sprite("/zj/tb" + memberId + ".sprite", "/zj/tb" + memberId + ".png");
 }

 /**
  * For each filled slot this calls Sprite.releaseAll and drops the reference. paintFollowers
  * reloads followers on demand, but paint reads sprites[0] without a check, so the leader sprite
  * must be set again first.
  */
 public final void releaseSprites() {
    for(int n = 0; n < this.sprites.length; ++n) {
       if(this.memberIds[n] >= 0) {
          Sprite.releaseAll();
          this.sprites[n] = null;
       }
    }

 }

 /**
  * Nothing happens if the member is already present or both follower slots are full. Slot 0 is
  * never filled here; with {0, 2, -1}, adding 4 gives {0, 2, 4}.
  */
 public final void addMember(int memberId) {
    boolean present = false;
    for(int n = 0; n < this.memberIds.length; ++n) {
       if(this.memberIds[n] == memberId) {
          present = true;
          break;
       }
    }

    if(!present) {
       int freeSlot = -1;

       for(int n = 1; n < this.memberIds.length; ++n) {
          if(this.memberIds[n] == -1) {
             freeSlot = n;
             break;
          }
       }

       // The sprite is loaded before the id is stored, so paintFollowers finds it ready.
       if(freeSlot >= 0) {
          this.loadSprite(freeSlot, memberId);
          this.memberIds[freeSlot] = memberId;
       }

    }
 }

 /**
  * Counting starts at -1, so the result is the number of filled slots minus one: leader plus one
  * follower gives 1.
  */
 public final int countMembers() {
    int count = -1;

    for(int n = 0; n < this.memberIds.length; ++n) {
       if(this.memberIds[n] >= 0) {
          ++count;
       }
    }

    return count;
 }

 /**
  * Same count, limited to member ids 0 to 2.
  */
 public final int countFrontMembers() {
    int count = -1;

    for(int n = 0; n < this.memberIds.length; ++n) {
       if(this.memberIds[n] >= 0 && this.memberIds[n] < 3) {
          ++count;
       }
    }

    return count;
 }

 /**
  * The order depends on ids, not slots: 0 always comes first, even when memberIds lacks it, and
  * {0, 3, 1} gives {0, 1, 3}. Id 4 is written without advancing count, as it can only be last.
  */
 public final void buildMemberOrder() {
    this.memberOrder[0] = -1;
    this.memberOrder[1] = -1;
    this.memberOrder[2] = -1;
    this.hasMember1 = this.hasMember2 = this.hasMember3 = this.hasMember4 = false;
    int count = 0;
    this.memberOrder[count++] = 0;

    for(int n = 0; n < this.memberIds.length; ++n) {
       if(this.memberIds[n] == 1) {
          this.hasMember1 = true;
       }

       if(this.memberIds[n] == 2) {
          this.hasMember2 = true;
       }

       if(this.memberIds[n] == 3) {
          this.hasMember3 = true;
       }

       if(this.memberIds[n] == 4) {
          this.hasMember4 = true;
       }
    }

    if(this.hasMember1) {
       this.memberOrder[count++] = 1;
    }

    if(this.hasMember2) {
       this.memberOrder[count++] = 2;
    }

    if(this.hasMember3) {
       this.memberOrder[count++] = 3;
    }

    if(this.hasMember4) {
       this.memberOrder[count] = 4;
    }

 }

 /**
  * Only the first match is removed. Later slots shift down with their sprites and the last slot is
  * emptied, so {0, 2, 4} minus 2 becomes {0, 4, -1}; removing the leader promotes slot 1.
  */
 public final void removeMember(int memberId) {
    for(int n = 0; n < this.memberIds.length; ++n) {
       if(this.memberIds[n] == memberId) {
          this.sprites[n] = null;
          this.memberIds[n] = -1;

          for(int k = n; k < this.memberIds.length - 1; ++k) {
             this.memberIds[k] = this.memberIds[k + 1];
             this.sprites[k] = this.sprites[k + 1];
          }

          this.sprites[this.sprites.length - 1] = null;
          this.memberIds[this.sprites.length - 1] = -1;
          return;
       }
    }

 }

 /**
  * slot is a party slot, -1 meaning every filled slot. Members at 0 HP are left unchanged. The
  * result is capped at maxHp and a negative result becomes 1: 100 with -250 ends at 1.
  */
 private void changeHp(int slot, int amount) {
    if(slot == -1) {
       for(int n = 0; n < this.memberIds.length; ++n) {
          if(this.memberIds[n] >= 0 && this.hp[this.memberIds[n]] > 0) {
             this.hp[this.memberIds[n]] += amount;
             if(this.hp[this.memberIds[n]] > this.maxHp[this.memberIds[n]]) {
                this.hp[this.memberIds[n]] = this.maxHp[this.memberIds[n]];
             }

             if(this.hp[this.memberIds[n]] < 0) {
                this.hp[this.memberIds[n]] = 1;
             }
          }
       }

    } else {
       if(this.hp[this.memberIds[slot]] > 0) {
          this.hp[this.memberIds[slot]] += amount;
          if(this.hp[this.memberIds[slot]] > this.maxHp[this.memberIds[slot]]) {
             this.hp[this.memberIds[slot]] = this.maxHp[this.memberIds[slot]];
          }

          if(this.hp[this.memberIds[slot]] < 0) {
             this.hp[this.memberIds[slot]] = 1;
          }
       }

    }
 }

 /**
  * Gated on HP, not MP, so a fallen member's MP is untouched. The result is kept within 0 and
  * maxMp: 50 with -80 ends at 0.
  */
 private void changeMp(int slot, int amount) {
    if(slot == -1) {
       for(int n = 0; n < this.memberIds.length; ++n) {
          if(this.memberIds[n] >= 0 && this.hp[this.memberIds[n]] > 0) {
             this.mp[this.memberIds[n]] += amount;
             if(this.mp[this.memberIds[n]] > this.maxMp[this.memberIds[n]]) {
                this.mp[this.memberIds[n]] = this.maxMp[this.memberIds[n]];
             }

             if(this.mp[this.memberIds[n]] < 0) {
                this.mp[this.memberIds[n]] = 0;
             }
          }
       }

    } else {
       if(this.hp[this.memberIds[slot]] > 0) {
          this.mp[this.memberIds[slot]] += amount;
          if(this.mp[this.memberIds[slot]] > this.maxMp[this.memberIds[slot]]) {
             this.mp[this.memberIds[slot]] = this.maxMp[this.memberIds[slot]];
          }

          if(this.mp[this.memberIds[slot]] < 0) {
             this.mp[this.memberIds[slot]] = 0;
          }
       }

    }
 }

 /**
  * No cap is applied; members at 0 HP are skipped.
  */
 private void changeAttack(int slot, int amount) {
    if(slot == -1) {
       for(int n = 0; n < this.memberIds.length; ++n) {
          if(this.memberIds[n] >= 0 && this.hp[this.memberIds[n]] > 0) {
             this.atk[this.memberIds[n]] += amount;
          }
       }

    } else {
       if(this.hp[this.memberIds[slot]] > 0) {
          this.atk[this.memberIds[slot]] += amount;
       }

    }
 }

 private void changeDefense(int slot, int amount) {
    if(slot == -1) {
       for(int n = 0; n < this.memberIds.length; ++n) {
          if(this.memberIds[n] >= 0 && this.hp[this.memberIds[n]] > 0) {
             this.def[this.memberIds[n]] += amount;
          }
       }

    } else {
       if(this.hp[this.memberIds[slot]] > 0) {
          this.def[this.memberIds[slot]] += amount;
       }

    }
 }

 /**
  * Only items with useClass 0 and id below 19 are checked: defense2 restores HP and speed2 MP. An
  * item is refused when every stat it restores is already full; everything else returns true.
  */
 public final boolean canUseItem(PlayerStats item, int member) {
    boolean usable = true;
    switch(item.useClass) {
    case 0:
       if(item.id >= 19) {
          break;
       }

       if(item.defense2 != 0 && item.speed2 == 0 && this.hp[member] == this.maxHp[member]) {
          usable = false;
       }

       if(item.speed2 != 0 && item.defense2 == 0 && this.mp[member] == this.maxMp[member]) {
          usable = false;
       }

       if(item.defense2 != 0 && item.speed2 != 0 && this.hp[member] == this.maxHp[member] && this.mp[member] == this.maxMp[member]) {
          usable = false;
       }
    }

    return usable;
 }

 /**
  * The item's category picks the list. slot is a party slot, used for the effects below. An entry
  * is removed only when its count reaches exactly 0.
  */
 public final void takeItem(int id, int amount, int slot, boolean applyEffect) {
    PlayerStats item;
    int index;
    switch((item = (PlayerStats)GameManager.instance.hud.itemTable.get(new Integer(id))).category) {
    case 1:
       if((index = indexOfId(this.weaponIds, id)) >= 0) {
          // Counts may be held as Integer or String, so they are always read through toString and
          // parsed. This takes amount from the id's count in the list chosen by item.category. An id not
          // in the list is left alone, and the effect below still runs.
          int count = Integer.parseInt(this.weaponCounts.elementAt(index).toString());
          this.weaponCounts.setElementAt(String.valueOf(count - amount), index);
          if(count - amount == 0) {
             this.weaponIds.removeElementAt(index);
             this.weaponCounts.removeElementAt(index);
          }
       }
       break;
    case 2:
       if((index = indexOfId(this.armorIds, id)) >= 0) {
          int count = Integer.parseInt(this.armorCounts.elementAt(index).toString());
          this.armorCounts.setElementAt(String.valueOf(count - amount), index);
          if(count - amount == 0) {
             this.armorIds.removeElementAt(index);
             this.armorCounts.removeElementAt(index);
          }
       }
       break;
    case 3:
       if((index = indexOfId(this.helmetIds, id)) >= 0) {
          int count = Integer.parseInt(this.helmetCounts.elementAt(index).toString());
          this.helmetCounts.setElementAt(String.valueOf(count - amount), index);
          if(count - amount == 0) {
             this.helmetIds.removeElementAt(index);
             this.helmetCounts.removeElementAt(index);
          }
       }
       break;
    case 4:
       if((index = indexOfId(this.bootIds, id)) >= 0) {
          int count = Integer.parseInt(this.bootCounts.elementAt(index).toString());
          this.bootCounts.setElementAt(String.valueOf(count - amount), index);
          if(count - amount == 0) {
             this.bootIds.removeElementAt(index);
             this.bootCounts.removeElementAt(index);
          }
       }
       break;
    case 5:
       if((index = indexOfId(this.ringIds, id)) >= 0) {
          int count = Integer.parseInt(this.ringCounts.elementAt(index).toString());
          this.ringCounts.setElementAt(String.valueOf(count - amount), index);
          if(count - amount == 0) {
             this.ringIds.removeElementAt(index);
             this.ringCounts.removeElementAt(index);
          }
       }
       break;
    case 6:
       if((index = indexOfId(this.bagIds, id)) >= 0) {
          int count = Integer.parseInt(this.bagCounts.elementAt(index).toString());
          this.bagCounts.setElementAt(String.valueOf(count - amount), index);
          if(count - amount == 0) {
             this.bagIds.removeElementAt(index);
             this.bagCounts.removeElementAt(index);
          }
       }
    }

    if(applyEffect) {
       // Ids below 19 restore. With attack2 0 they heal the slot's member, otherwise the whole
       // party. defense2 is a percent of maxHp, with -1 meaning full, and speed2 the same for MP;
       // maxHp 4000 with defense2 25 heals 1000.
       if(item.id < 19) {
          if(item.attack2 == 0) {
             this.changeHp(slot, item.defense2 == -1?this.maxHp[this.memberIds[slot]]:this.maxHp[this.memberIds[slot]] * item.defense2 / 100);
             this.changeMp(slot, item.speed2 == -1?this.maxMp[this.memberIds[slot]]:item.speed2 * this.maxMp[this.memberIds[slot]] / 100);
             if(GameManager.instance.battleScene != null) {
                // pendingHeal holds the amount shown for the member. When the HP part is zero, the
                // MP amount is shown instead.
                this.pendingHeal[this.memberIds[slot]] = item.defense2 == -1?this.maxHp[this.memberIds[slot]]:item.defense2 * this.maxHp[this.memberIds[slot]] / 100;
                if(this.pendingHeal[this.memberIds[slot]] == 0) {
                   this.pendingHeal[this.memberIds[slot]] = item.speed2 == -1?this.maxMp[this.memberIds[slot]]:item.speed2 * this.maxMp[this.memberIds[slot]] / 100;
                }
             }
          } else {
             // The party-wide amounts are computed from the using slot's maxima and applied
             // unchanged to every living member.
             this.changeHp(-1, item.defense2 == -1?this.maxHp[this.memberIds[slot]]:item.defense2 * this.maxHp[this.memberIds[slot]] / 100);
             this.changeMp(-1, item.speed2 == -1?this.maxMp[this.memberIds[slot]]:item.speed2 * this.maxMp[this.memberIds[slot]] / 100);
             if(GameManager.instance.battleScene != null) {
                boolean anyHp = false;

                // Entries are written by each battle unit's unitType, the same index as member id.
                for(int n = 0; n < GameManager.instance.battleScene.units.length; ++n) {
                   this.pendingHeal[GameManager.instance.battleScene.units[n].unitType] = item.defense2 == -1?this.maxHp[this.memberIds[slot]]:item.defense2 * this.maxHp[this.memberIds[slot]] / 100;
                   if(this.pendingHeal[GameManager.instance.battleScene.units[n].unitType] > 0) {
                      anyHp = true;
                   }
                }

                // nothing healed on hp: show the mp amount instead
                if(!anyHp) {
                   for(int n = 0; n < GameManager.instance.battleScene.units.length; ++n) {
                      this.pendingHeal[GameManager.instance.battleScene.units[n].unitType] = item.speed2 == -1?this.maxMp[this.memberIds[slot]]:item.speed2 * this.maxMp[this.memberIds[slot]] / 100;
                   }
                }
             }
          }
       } else {
          // Ids above 43 are equipment: attack2 raises maxHp, defense2 maxMp, each capped at 9999,
          // with current values pulled down to the new maxima. speed2 and luck go to attack and
          // defense, which unequip subtracts again.
          if(item.id > 43) {
             this.maxHp[this.memberIds[slot]] += item.attack2;
             if(this.maxHp[this.memberIds[slot]] > 9999) {
                this.maxHp[this.memberIds[slot]] = 9999;
             }

             this.maxMp[this.memberIds[slot]] += item.defense2;
             if(this.maxMp[this.memberIds[slot]] > 9999) {
                this.maxMp[this.memberIds[slot]] = 9999;
             }

             if(this.maxHp[this.memberIds[slot]] < this.hp[this.memberIds[slot]]) {
                this.hp[this.memberIds[slot]] = this.maxHp[this.memberIds[slot]];
             }

             if(this.maxMp[this.memberIds[slot]] < this.mp[this.memberIds[slot]]) {
                this.mp[this.memberIds[slot]] = this.maxMp[this.memberIds[slot]];
             }

             this.changeAttack(slot, item.speed2);
             this.changeDefense(slot, item.luck);
             return;
          }

          // Ids 33 to 36 are permanent raises: +50 maximum HP, +20 maximum MP, +3 attack or +3
          // defense. Ids 37 to 39 change no stat. When battleScene exists, all of 33 to 39 then
          // reach the code below, which calls units[slot].showHealEffect(-1, -1) and sets
          // pendingTurnEnd to 2.
          if(item.id > 32 && item.id < 40) {
             switch(item.id) {
             case 33:
                this.maxHp[this.memberIds[slot]] += 50;
                if(this.maxHp[this.memberIds[slot]] > 9999) {
                   this.maxHp[this.memberIds[slot]] = 9999;
                }
                break;
             case 34:
                this.maxMp[this.memberIds[slot]] += 20;
                if(this.maxMp[this.memberIds[slot]] > 9999) {
                   this.maxMp[this.memberIds[slot]] = 9999;
                }
                break;
             case 35:
                this.addAttack(this.memberIds[slot], 3);
                break;
             case 36:
                this.addDefense(this.memberIds[slot], 3);
             }

             // Outside battle, the permanent raise is the whole effect.
             if(GameManager.instance.battleScene == null) {
                return;
             }
          } else {
             // Ids 27 to 31 use battleScene without a null check, so they must only be applied
             // while it is set. Ids 19 to 26, 32 and 40 to 43 return with no effect.
             switch(item.id) {
             // Only shows the effect and ends the turn; no stat changes.
             case 27:
                GameManager.instance.battleScene.units[slot].showHealEffect(-1, -1);
                GameManager.instance.battleScene.pendingTurnEnd = 2;
                return;
             case 28:
                // Sets HP to 300 even from 0, the revive that changeHp refuses. Units in
                // battleScene.units of that member's unitType in state 7 go back to 0.
                this.hp[this.memberIds[slot]] = 300;
                this.pendingHeal[this.memberIds[slot]] = 300;

                for(int n = 0; n < GameManager.instance.battleScene.units.length; ++n) {
                   if(GameManager.instance.battleScene.units[n].unitType == this.memberIds[slot] && GameManager.instance.battleScene.units[n].state == 7) {
                      GameManager.instance.battleScene.units[n].state = 0;
                   }
                }
                return;
             // Restores full HP the same way as 28, including from 0, and clears state 7 on
             // matching units.
             case 29:
                this.hp[this.memberIds[slot]] = this.maxHp[this.memberIds[slot]];
                this.pendingHeal[this.memberIds[slot]] = this.maxHp[this.memberIds[slot]];

                for(int n = 0; n < GameManager.instance.battleScene.units.length; ++n) {
                   if(GameManager.instance.battleScene.units[n].unitType == this.memberIds[slot] && GameManager.instance.battleScene.units[n].state == 7) {
                      GameManager.instance.battleScene.units[n].state = 0;
                   }
                }
                return;
             case 30:
                // Adds 300 to member ids 0 to 2 whatever their HP, so dead members revive, then
                // clears state 7 on the units in battleScene.units with unitType below 3.
                for(int n = 0; n < 3; ++n) {
                   this.hp[n] += 300;
                   if(this.hp[n] > this.maxHp[n]) {
                      this.hp[n] = this.maxHp[n];
                   }

                   this.pendingHeal[n] = 300;
                }

                for(int n = 0; n < GameManager.instance.battleScene.units.length; ++n) {
                   if(GameManager.instance.battleScene.units[n].unitType < 3 && GameManager.instance.battleScene.units[n].state == 7) {
                      GameManager.instance.battleScene.units[n].state = 0;
                   }
                }
                return;
             case 31:
                break;
             default:
                return;
             }
          }

          // Reached by ids 31 and 33 to 39.
          GameManager.instance.battleScene.units[slot].showHealEffect(-1, -1);
          GameManager.instance.battleScene.pendingTurnEnd = 2;
       }
    }

 }

 /**
  * A new id is appended with an Integer count; an existing count is rewritten as a String, so
  * adding 3 to 2 stores "5". Categories outside 1 to 6 change nothing.
  */
 public final void addItem(int id, int amount) {
    PlayerStats item;
    int index;
    switch((item = (PlayerStats)GameManager.instance.hud.itemTable.get(new Integer(id))).category) {
    case 1:
       if((index = indexOfId(this.weaponIds, id)) >= 0) {
          this.weaponCounts.setElementAt(String.valueOf(Integer.parseInt(this.weaponCounts.elementAt(index).toString()) + amount), index);
       } else {
          this.weaponIds.addElement(new Integer(id));
          this.weaponCounts.addElement(new Integer(amount));
       }
       break;
    case 2:
       if((index = indexOfId(this.armorIds, id)) >= 0) {
          this.armorCounts.setElementAt(String.valueOf(Integer.parseInt(this.armorCounts.elementAt(index).toString()) + amount), index);
       } else {
          this.armorIds.addElement(new Integer(id));
          this.armorCounts.addElement(new Integer(amount));
       }
       break;
    case 3:
       if((index = indexOfId(this.helmetIds, id)) >= 0) {
          this.helmetCounts.setElementAt(String.valueOf(Integer.parseInt(this.helmetCounts.elementAt(index).toString()) + amount), index);
       } else {
          this.helmetIds.addElement(new Integer(id));
          this.helmetCounts.addElement(new Integer(amount));
       }
       break;
    case 4:
       if((index = indexOfId(this.bootIds, id)) >= 0) {
          this.bootCounts.setElementAt(String.valueOf(Integer.parseInt(this.bootCounts.elementAt(index).toString()) + amount), index);
       } else {
          this.bootIds.addElement(new Integer(id));
          this.bootCounts.addElement(new Integer(amount));
       }
       break;
    case 5:
       if((index = indexOfId(this.ringIds, id)) >= 0) {
          this.ringCounts.setElementAt(String.valueOf(Integer.parseInt(this.ringCounts.elementAt(index).toString()) + amount), index);
       } else {
          this.ringIds.addElement(new Integer(id));
          this.ringCounts.addElement(new Integer(amount));
       }
       break;
    case 6:
       if((index = indexOfId(this.bagIds, id)) >= 0) {
          this.bagCounts.setElementAt(String.valueOf(Integer.parseInt(this.bagCounts.elementAt(index).toString()) + amount), index);
       } else {
          this.bagIds.addElement(new Integer(id));
          this.bagCounts.addElement(new Integer(amount));
       }
    }

 }

 /**
  * Parses each element through toString so Integer and String entries both match. Returns the
  * first matching index, or -1 when none match.
  */
 private static int indexOfId(Vector v, int id) {
    for(int n = 0; n < v.size(); ++n) {
       if(Integer.parseInt(v.elementAt(n).toString()) == id) {
          return n;
       }
    }

    return -1;
 }
}
