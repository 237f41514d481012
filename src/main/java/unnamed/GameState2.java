/*
 * Keeps the selection state for a party menu, takes direction and confirm input, and draws the
 * summon list, card view and skill-slot panel. The int field angle chooses the mode each input
 * method handles. The move methods only change indices such as endTime, cursorIndex2, animFrame,
 * popupRow and animState, wrapping or clamping them per mode. confirm2 acts on those indices
 * through currentMenu and reports results by setting dialogVisible and dialogIndex. The draw
 * methods read the same fields each frame, so an input shows on the next draw. drawList2 also
 * refreshes listSize from currentMenu.summonKeys and steps the detail panel's slide animation.
 */
package unnamed;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState2
{
    boolean active;
    /**
     * Holds two ints for each slot, slotCount << 1 entries in all.
     */
    public int slotValues[] = new int [slotCount << 1];
    public int selectedIndex;
    public Party currentMenu;
    private Image[] borderImages;
    public boolean dialogVisible;
    public int dialogIndex;
    int state;
    private int[] positions;
    private int baseX;
    private Sprite cursor;
    private int contentY;
    private int panelWidth;
    private int panelHeight;
    private int limitLeft;
    private int[] offsets;
    /**
     * Index into offsets; the chosen value pushes the two side arrows apart by the same amount on
     * each side.
     */
    private int bobIndex;
    /**
     * Mode selector that every input method switches on; 2 is the slot/category screen, 3 the
     * summon list and card view, 4 the skill row, 6 a plain wrapping list.
     */
    private int angle;
    Image[] icons;
    /**
     * Selected member position, used to index currentMenu.actionQueue and currentMenu.hp.
     */
    int cursorIndex2;
    /**
     * Wrap bound for cursorIndex2, recomputed in the draw methods as a member count plus one.
     */
    private int heroCount;
    /**
     * Selected row in the summon list; also indexes summonKeys and summonCounts in confirm2.
     */
    int endTime;
    private int listSize;
    /**
     * First visible list row; rows cursorIndex up to cursorIndex + visibleRows - 2 are drawn.
     */
    private int cursorIndex;
    private Image[] explosionImages;
    int entryCount;
    int category;
    int page;
    int cols;
    public boolean confirmed;
    /**
     * True while the entry popup is open; the category grid then ignores left/right and up/down
     * move popupRow instead.
     */
    private boolean isBlocked;
    public boolean isLocked;
    private int fadeAlpha;
    /**
     * Selected cell of a five-cell grid: cells 0 and 1 on the top row, 2 and 3 on the middle row,
     * 4 alone below. It also picks which key list confirm2 opens.
     */
    private int animFrame;
    private int popupRow;
    private int popupCount;
    /**
     * Scroll offset of the popup, which shows four rows starting at this index.
     */
    private int hoverIndex;
    private Vector items;
    private int lastKey;
    public boolean animating;
    /**
     * Cycles through 0 to 3 while animating is set, stepped by up and down.
     */
    private int animTimer;
    private int visibleRows;
    public boolean detailOpen;
    public boolean detailFadeIn;
    public boolean cardView;
    /**
     * Vertical slide of the detail panel, which is drawn at y = -133 + detailOffset.
     */
    private int detailOffset;
    private int detailChoice;
    /**
     * Card-view images, loaded when the card view first draws and dropped when it closes.
     */
    private Image[] popImages;
    /**
     * Selected skill icon; column animState % 3, row animState / 3.
     */
    public int animState;
    private int menuOffset;
    boolean focused;
    public Hashtable cache;
    private Image[] glowImages;
    /**
     * First half of a two-press confirmation; the second confirm2 carries out the action.
     */
    boolean confirmPending;
    public int alpha;

  /**
   * Draws the scrolling summon list, the sliding detail panel and, when cardView is set, the stat
   * card of the selected member. listSize is refreshed here first, so the move methods bound
   * endTime by the count from the last draw.
   */
  private void drawList2(Graphics g)
  {
    listSize = currentMenu.summonKeys.size();
    for (int i = 0; i < 4; i++)
    {
      g.drawImage(icons[1], (320 - panelWidth) / 2 + 11, contentY + 30 + i * 22, 20);
    }
    g.drawImage(icons[5], (320 - panelWidth) / 2 + 49, contentY + 15, 17);
    g.drawImage(icons[6], (320 - panelWidth) / 2 + 122, contentY + 15, 17);
    if (!cardView)
    {
      // With visibleRows 4 and cursorIndex 2 this draws rows 2, 3 and 4; the i < listSize test
      // skips the empty rows near the end.
      for (int i = cursorIndex; i < cursorIndex + (visibleRows - 1); i++)
      {
        if (i < listSize)
        {
          Integer key = new Integer(Integer.parseInt(currentMenu.summonKeys.elementAt(i).toString()));
          PlayerStats ms = (PlayerStats)cache.get(key);
          // The highlight bar and the name text are drawn only for the row at endTime, and only
          // once the menu has focus.
          if ((focused) && (i == endTime))
          {
            g.setColor(87, 44, 34);
            g.fillRect((320 - panelWidth) / 2 + 10, contentY + 30 + 3 + 22 * (i - cursorIndex), panelWidth - 20, 19);
            drawText(g, ms.name, (320 - panelWidth) / 2 + 13, contentY + 20 + 22 * visibleRows + 18 - 26, panelWidth - 26, 33);
          }
          g.setColor(16777215);
          g.drawImage(glowImages[ms.iconIndex], (320 - panelWidth) / 2 + 20, contentY + 28 + 22 * (i - cursorIndex) + 4 + 14, 33);
          g.drawString(ms.label, (320 - panelWidth) / 2 + 30, contentY + 26 + 22 * (i - cursorIndex) + 26, 36);
          drawNumber(g, (320 - panelWidth) / 2 + 135, contentY + 28 + 22 * (i - cursorIndex) + 10, Integer.parseInt(currentMenu.summonCounts.elementAt(i).toString()));
        }
      }
      if (detailOpen)
      {
        g.setColor(42, 8, 30);
        g.fillRect((320 - panelWidth) / 2 + 52 + 4, -133 + detailOffset + 4, 61, 63);
        g.setColor(87, 44, 34);
        g.fillRect((320 - panelWidth) / 2 + 52 + 4, -133 + detailOffset + 20 + 16 * detailChoice, 61, 15);
        g.drawImage(icons[8], (320 - panelWidth) / 2 + 52, -133 + detailOffset, 20);
        // Opening adds 20 per frame and stops at 240, so after 12 frames the panel sits at y 107.
        // Closing subtracts 20 per frame, and at 0 detailOpen is cleared so the panel stops
        // drawing.
        if (detailFadeIn)
        {
          if (detailOffset < 240) detailOffset += 20;
        }
        else if (detailOffset > 0) detailOffset -= 20; else
        {
          detailOffset = 0;
          detailOpen = false;
        }
      }
    }
    if (confirmPending)
    {
      drawPopup(g, 2);
    }
    if (cardView)
    {
      // The images load once per card view, since the else branch below sets popImages back to
      // null whenever cardView is off.
      if (popImages == null)
      {
        reset2();
        try
        {
          popImages = new Image[19];
          for (int i = 1; i < 8; i++)
            popImages[i] = Image.createImage("/popName/all/name" + i + ".png");
          popImages[8] = Image.createImage("/popName/all/name12.png");
          popImages[9] = Image.createImage("/popName/all/name13.png");
        }
        catch (IOException ex) {}
      }
      g.setColor(42, 8, 30);
      g.fillRect((320 - panelWidth) / 2 + 10, limitLeft + 10, panelWidth - 20, panelHeight - 20);
      g.setColor(72, 15, 15);

      g.fillRect((320 - panelWidth) / 2 + 10, contentY + 58, panelWidth - 20, 3);

      g.fillRect((320 - panelWidth) / 2 + 39, contentY + 76, 3, 39);
      g.fillRect((320 - panelWidth) / 2 + 89, contentY + 76, 3, 39);
      g.fillRect((320 - panelWidth) / 2 + 119, contentY + 76, 3, 39);
      g.drawImage(popImages[5], (320 - panelWidth) / 2 + 11, contentY + 76, 20);
      g.drawImage(popImages[5], (320 - panelWidth) / 2 + 11, contentY + 94, 20);
      g.drawImage(popImages[5], (320 - panelWidth) / 2 + 11, contentY + 112, 20);

      // Wrap bound used by moveLeft when it steps back past the first member.
      heroCount = currentMenu.countMembers() + 1;
      for (int i = 0; i < currentMenu.memberIds.length; i++)
      {
        if (cursorIndex2 == i)
        {
          g.setColor(16777215);
          g.drawImage(currentMenu.images[currentMenu.actionQueue[i]], 160, contentY + 62, 17);
          if (currentMenu.countMembers() > 0)
          {
            g.drawImage(popImages[8], 120 - offsets[bobIndex], contentY + 69, 3);
            g.drawImage(popImages[9], 200 + offsets[bobIndex], contentY + 69, 3);
          }

          // The name shown comes from the list row at endTime, not from the member position i.
          Integer key = new Integer(Integer.parseInt(currentMenu.summonKeys.elementAt(endTime).toString()));
          PlayerStats ms = (PlayerStats)cache.get(key);
          drawText(g, ms.name, (320 - panelWidth) / 2 + 13, contentY + 116 - 106, panelWidth - 26, 46);
          g.drawImage(popImages[1], (320 - panelWidth) / 2 + 13, contentY + 80, 20);
          drawNumber(g, (320 - panelWidth) / 2 + 62, contentY + 84, currentMenu.getHp(currentMenu.actionQueue[i]));
          drawSymbol(g, (320 - panelWidth) / 2 + 62, contentY + 84, 2);
          drawNumberRight(g, (320 - panelWidth) / 2 + 69, contentY + 84, currentMenu.getMaxHp(currentMenu.actionQueue[i]));
          g.drawImage(popImages[2], (320 - panelWidth) / 2 + 13, contentY + 98, 20);
          drawNumber(g, (320 - panelWidth) / 2 + 62, contentY + 102, currentMenu.getMp(currentMenu.actionQueue[i]));
          drawSymbol(g, (320 - panelWidth) / 2 + 62, contentY + 102, 2);
          drawNumberRight(g, (320 - panelWidth) / 2 + 69, contentY + 102, currentMenu.getMaxMp(currentMenu.actionQueue[i]));
          g.drawImage(popImages[3], (320 - panelWidth) / 2 + 93, contentY + 80, 20);
          drawNumber(g, (320 - panelWidth) / 2 + 145, contentY + 84, currentMenu.getAttack(currentMenu.actionQueue[i]));
          g.drawImage(popImages[4], (320 - panelWidth) / 2 + 93, contentY + 98, 20);
          drawNumber(g, (320 - panelWidth) / 2 + 145, contentY + 102, currentMenu.getDefense(currentMenu.actionQueue[i]));
        }
      }
    }
    else
    {
      popImages = null;
    }
  }

  /**
   * Draws the selected member, the side arrows when the menu has focus and no map screen is open,
   * and a row of three skill slots. Every y coordinate is shifted by menuOffset.
   */
  private void drawSlots(Graphics g)
  {
    heroCount = currentMenu.countFrontMembers() + 1;
    for (int i = 0; i < currentMenu.memberIds.length; i++)
    {
      if (cursorIndex2 == i)
      {
        g.setColor(16777215);
        g.drawImage(currentMenu.images[currentMenu.actionQueue[i]], 160, contentY + 62 + menuOffset, 17);
        if ((focused) && (currentMenu.countFrontMembers() > 0) && (GameManager.instance.mapScreen == null))
        {
          g.drawImage(icons[8], 120 - offsets[bobIndex], contentY + 69 + menuOffset, 3);
          g.drawImage(icons[9], 200 + offsets[bobIndex], contentY + 69 + menuOffset, 3);
        }
        // Only one row is drawn, so slot indices run 0 to 2 and match the range that moveLeft and
        // moveRight keep animState in.
        for (int y = 0; y < 1; y++)
        {
          for (int x = 0; x < 3; x++)
          {
            g.drawImage(icons[10], (320 - panelWidth) / 2 + 11 + x * 20, contentY + 20 + 84 + y * 20 + menuOffset, 20);
            if (currentMenu.skillUnlocks[currentMenu.actionQueue[i]][(y * 3 + x)] == 1)
            {
              // The icon index is actionQueue[i] * 3 + x, so member type 1 uses icons 3 to 5.
              g.drawImage(explosionImages[(currentMenu.actionQueue[i] * 3 + y * 3 + x)], (320 - panelWidth) / 2 + 11 + x * 20 + 3, contentY + 20 + 84 + y * 20 + 3 + menuOffset, 20);
              if (animState == y * 3 + x)
              {
                g.setColor(16777215);
                drawText(g, currentMenu.skillNames[currentMenu.actionQueue[i]][animState] + ":" + currentMenu.skillDescriptions[currentMenu.actionQueue[i]][animState], (320 - panelWidth) / 2 + 13, contentY + 76 + 75 + menuOffset, panelWidth - 26, 30);
              }
            }
          }
        }
      }
    }
    if (focused)
    {
      // Places the cursor at the centre of slot animState, 20 pixels per column from the row's
      // left edge.
      cursor.draw(g, (320 - panelWidth) / 2 + 11 + 20 * (animState % 3) + 9, contentY + 20 + 84 + 20 * (animState / 3) + 10 + menuOffset);
      cursor.nextFrame();
    }
    g.drawImage(icons[7], (320 - panelWidth) / 2 + 11, contentY + 76 + menuOffset, 20);
    g.drawImage(icons[7], (320 - panelWidth) / 2 + 11, contentY + 76 + 72 + menuOffset, 20);
  }
  /**
   * Moves the selection up in the current mode, wrapping in some modes and clamping in others.
   * While animating is set it only steps animTimer down, wrapping from 0 to 3.
   */
  public final void moveUp2()
  {
    if (this.animating)
    {
      if (this.animTimer > 0)
        this.animTimer -= 1;
      else {
        this.animTimer = 3;
      }
    }
    else
      switch (this.angle)
      {
      // With the popup open, the row wraps from 0 to the last row. With popupCount 6 it lands on
      // row 5 with hoverIndex 2, so rows 2 to 5 are visible.
      case 2:
        if (this.isBlocked)
        {
          if (this.popupRow > 0)
          {
            this.popupRow -= 1;

            if (this.hoverIndex > 0)
              this.hoverIndex -= 1;
          }
          else
          {
            this.popupRow = (this.popupCount - 1);
            if (this.popupRow > 3)
              this.hoverIndex = (this.popupRow - 3);
          }
        }
        else if (this.animFrame > 1)
        {
          // Moves up one grid row: 2 to 0, 3 to 1, 4 to 3. Cells 0 and 1 wrap to 4.
          if (this.animFrame == 2)
            this.animFrame = 0;
          else if (this.animFrame == 3)
            this.animFrame = 1;
          else if (this.animFrame == 4)
            this.animFrame = 3; 
        }
        else {
          this.animFrame = 4;
        }
        break;
      case 1:
      case 4:
      case 5:
      default:
        break;
      // Wraps from the first row to listSize - 1.
      case 6:
        if (this.endTime > 0)
          this.endTime -= 1;
        else {
          this.endTime = (this.listSize - 1);
        }
        break;case 3:
        if (this.cardView)
          return;
        if (this.detailOpen)
        {
          if (this.detailChoice > 0)
            this.detailChoice -= 1;
          else
            this.detailChoice = 1;
        }
        else {
          // endTime and cursorIndex are each decreased on their own, each stopping at 0.
          if (this.endTime > 0)
          {
            this.endTime -= 1;
            reset2();
          }
          if (this.cursorIndex > 0)
            this.cursorIndex -= 1;
        }
        break;
      }
  }

  /**
   * Mirror of moveUp2; while animating it steps animTimer up, wrapping from 3 to 0.
   */
  public final void moveDown2() {
    if (this.animating)
    {
      if (this.animTimer < 3)
        this.animTimer += 1;
      else
        this.animTimer = 0;
    }
    else
      switch (this.angle)
      {
      case 1:
      case 4:
      case 5:
      default:
        return;
      case 6:
        // Wraps from the last row back to 0.
        if (this.endTime < this.listSize - 1)
          this.endTime += 1;
        else {
          this.endTime = 0;
        }
        return;
      case 2:
        if (this.isBlocked)
        {
          if (this.popupRow < this.popupCount - 1)
          {
            this.popupRow += 1;

            // After row 3 every step down also scrolls, so the selected row stays the bottom one
            // of four; wrapping to 0 resets the scroll.
            if (this.popupRow > 3)
              this.hoverIndex += 1;
          }
          else
          {
            this.popupRow = 0;
            this.hoverIndex = 0;
          }
        }
        else if (this.animFrame < 4)
        {
          // Moves down one grid row: 0 to 2, 1 to 3, 2 and 3 to 4. Cell 4 wraps to 0.
          if (this.animFrame == 0)
            this.animFrame = 2;
          else if (this.animFrame == 1) {
            this.animFrame = 3;
          }
          else if ((this.animFrame == 2) || (this.animFrame == 3))
            this.animFrame = 4;
        }
        else {
          this.animFrame = 0;
        }
        return;
      case 3:
        if (this.cardView) {
          return;
        }
        if (this.detailOpen)
        {
          if (this.detailChoice < 1)
            this.detailChoice += 1;
          else {
            this.detailChoice = 0;
          }
        }
        else if (this.endTime < this.listSize - 1)
        {
          this.endTime += 1;
          // Scrolling starts after row 2; moving to row 3 makes cursorIndex 1. There is no wrap at
          // the end of the list.
          if (this.endTime > 2)
            this.cursorIndex += 1;
          reset2();
        }
        break;
      }
  }

  /**
   * Ignored while animating. In the grid it swaps between 0 and 1 or between 2 and 3, and moves
   * from 0 to 1. In the card view it wraps the member, and in the skill row it stops at 0.
   */
  public final void moveLeft()
  {
    if (this.animating) {
      return;
    }
    switch (this.angle)
    {
    case 2:
      if (this.isBlocked) {
        return;
      }
      if (this.animFrame > 0)
      {
        if (this.animFrame == 1)
          this.animFrame = 0;
        else if (this.animFrame == 2)
          this.animFrame = 3;
        else if (this.animFrame == 3)
          this.animFrame = 2;
      }
      else {
        this.animFrame = 1;
      }
      return;
    case 3:
      if (this.cardView)
      {
        if (this.cursorIndex2 > 0)
          this.cursorIndex2 -= 1;
        else {
          this.cursorIndex2 = (this.heroCount - 1);
        }
        reset2();
      }
      return;
    case 4:
      if (this.animState > 0)
      {
        this.animState -= 1;
        reset2();
      }
      return;
    }
  }

  /**
   * The first press only gives the menu focus. Later presses act only when baseX is 1, and their
   * effect depends on angle and on which popup or panel is open.
   */
  public final void confirm2()
  {
    if (!this.focused)
    {
      this.focused = true;
      return;
    }
    if (this.baseX != 1) {
      return;
    }
    switch (this.angle)
    {
    case 2:
      if (this.isBlocked)
      {
        // Popup row 0 clears the slot; the other rows assign an entry.
        if (this.popupRow == 0)
        {
          this.currentMenu.clearSlotSkill(this.currentMenu.actionQueue[this.cursorIndex2], this.animFrame);
          this.dialogVisible = true;
          this.dialogIndex = 19;
        }
        else {
          // The entry is found in cache by lastKey, turned into an Integer through its string
          // form.
          PlayerStats ms = (PlayerStats)this.cache.get(Integer.valueOf(this.lastKey + ""));
          int id = ms.id;

          // whether the chosen entry fits the current member
          boolean btl = false;
          // The id ranges accepted differ by member type. For example, id 50 fits type 0 only, id
          // 100 fits type 1 only, and any id above 124 fits all three.
          switch (this.currentMenu.actionQueue[this.cursorIndex2])
          {
          case 0:
            btl = ((id > 43) && (id < 80)) || (id > 124);
            break;
          case 1:
            btl = ((id > 79) && (id < 116)) || (id > 124);
            break;
          case 2:
            btl = (id > 115) || ((id > 52) && (id < 80));
          }

          if (btl)
          {
            this.currentMenu.setSlotSkill(this.currentMenu.actionQueue[this.cursorIndex2], this.animFrame, this.lastKey);
            this.dialogVisible = true;
            this.dialogIndex = 18;
          }
          else
          {
            this.dialogVisible = true;
            this.dialogIndex = 6;
            // Returning here leaves isLocked set, so the popup stays open after a mismatch.
            return;
          }
        }
        this.isLocked = false;
      }
      else
      {
        // The cell index picks the key list to show: cells 0 to 4 map to debuff, status, buff,
        // item and effect keys.
        switch (this.animFrame)
        {
        case 0:
          this.items = this.currentMenu.debuffKeys;
          break;
        case 1:
          this.items = this.currentMenu.statusKeys;
          break;
        case 2:
          this.items = this.currentMenu.buffKeys;
          break;
        case 3:
          this.items = this.currentMenu.itemKeys;
          break;
        case 4:
          this.items = this.currentMenu.effectKeys;
        }

        // One row is added for row 0, which clears the slot, so popupCount is never 0.
        this.popupCount = (this.items.size() + 1);
        // If the list is empty and the slot holds nothing (getSlotSkill is negative), a dialog is
        // shown instead of a popup offering only the clear row.
        if ((this.popupCount == 1) && (this.currentMenu.getSlotSkill(this.cursorIndex2, this.animFrame) < 0))
        {
          this.dialogVisible = true;
          this.dialogIndex = 5;
        }
        else
        {
          this.hoverIndex = 0;
          this.popupRow = 0;
          this.isBlocked = true;
          this.isLocked = true;
          this.fadeAlpha = 0;
        }
      }
      break;
    case 3:
      if (this.cardView)
      {
        Integer key = new Integer(Integer.parseInt(this.currentMenu.summonKeys.elementAt(this.endTime).toString()));
        PlayerStats ms = (PlayerStats)this.cache.get(key);

        // cardView is cleared before moveUp2 runs below. Otherwise moveUp2 would return early in
        // mode 3 and endTime would not step back.
        this.cardView = false;
        this.detailOpen = false;
        reset2();
        if (this.currentMenu.canUseSkill(ms, this.currentMenu.actionQueue[this.cursorIndex2]))
        {
          if (this.currentMenu.hp[this.cursorIndex2] <= 0)
          {
            this.dialogVisible = true;
            this.dialogIndex = 23;
        }
        else
        {
            // When the last unit of this entry is used, the list shrinks by one and the selection
            // moves up so endTime stays within range.
            if (Integer.parseInt(this.currentMenu.summonCounts.elementAt(this.endTime).toString()) == 1)
            {
              this.listSize -= 1;
              moveUp2();
            }

            this.currentMenu.applySkillEffect(ms.id, 1, this.cursorIndex2, true);
            // When a map screen exists, the stage is changed and the map screen's touch and swipe
            // fields are reset; otherwise a dialog is shown.
            if (GameManager.instance.mapScreen != null)
            {
              setStage(2);
              GameManager.instance.mapScreen.menuConfirmBlocked = 1;
              GameManager.instance.mapScreen.touchActive = 0;
              GameManager.instance.mapScreen.swipeDx = 0;
              GameManager.instance.mapScreen.swipeDy = 0;
              if (GameManager.instance.mapScreen.playerState == 0)
                GameManager.instance.mapScreen.playerState = 1;
            }
              else {
              this.dialogVisible = true;
              this.dialogIndex = 15;
            }
        }
        }
        else {
          this.dialogVisible = true;
          this.dialogIndex = 21;
        }
      }
      else if (this.detailOpen)
      {
        Integer key = new Integer(Integer.parseInt(this.currentMenu.summonKeys.elementAt(this.endTime).toString()));
        PlayerStats ms = (PlayerStats)this.cache.get(key);
        // Entries with a count above 2 only open a dialog, chosen by detailChoice.
        if (ms.count > 2)
        {
           this.dialogVisible = true;
           if (this.detailChoice == 0)
             this.dialogIndex = 4;
           else {
             this.dialogIndex = 34;
           }
         }

        else if (this.detailChoice == 0)
        {
          // Choice 0 opens the card view, except for an entry with a count above 1 while screenId
          // is 1.
          if ((ms.count > 1) && (GameManager.instance.screenId == 1))
           {
             this.dialogVisible = true;
             this.dialogIndex = 3;
          }
          else {
             this.cardView = true;
             this.detailOffset = 0;
             this.detailFadeIn = false;
             this.detailOpen = false;
          }
        }
        else if (this.confirmPending)
        {
           // Second press of the two-step choice: the whole count from summonCounts is passed to
           // applySkillEffect, then the row is removed from listSize and the selection moves up.
           resetConfirm(false);
           this.currentMenu.applySkillEffect(ms.id, Integer.parseInt(this.currentMenu.summonCounts.elementAt(this.endTime).toString()), 0, false);

           this.detailOpen = false;
           this.listSize -= 1;
           moveUp2();
        }
        else {
          this.confirmPending = true;
        }
      }
      else if (this.listSize > 0)
      {
        this.detailOpen = true;
        this.detailFadeIn = true;
        this.detailChoice = 0;
        this.detailOffset = 0;
      }
        break;
    case 1:
    case 4:
    case 5:
    default:
      break;
    case 6:
      // Row 2 needs a second confirmation. Any other row calls advanceStage, and only a result of
      // 1 moves to stage 2 and sets confirmed.
      if (this.endTime == 2)
      {
         this.confirmPending = true;
      }
      else if (advanceStage() == 1)
      {
         setStage(2);
        this.confirmed = true;
       }
        break;
    }
  }

  /**
   * Steps to the previous member, wrapping from 0 to heroCount - 1. In mode 2 it does nothing
   * while the popup is open, and in mode 3 it does nothing.
   */
  public final void movePrevious()
  {
    switch (this.angle)
    {
    case 4:
    case 0:
      if (this.cursorIndex2 > 0)
      {
        this.cursorIndex2 -= 1;
        reset2();
      }
      else
      {
        this.cursorIndex2 = (this.heroCount - 1);
        reset2();
      }
      return;
    case 2:
      if (this.isBlocked) {
        return;
      }
      if (this.cursorIndex2 > 0)
        this.cursorIndex2 -= 1;
      else {
        this.cursorIndex2 = (this.heroCount - 1);
      }
      reset2();
      return;
    case 3:
      return;
    case 1:
    }
  }

  /**
   * Steps to the next member, wrapping from heroCount - 1 to 0, under the same mode rules as
   * movePrevious.
   */
  public final void moveNext()
  {
    switch (this.angle)
    {
    case 4:
    case 0:
      if (this.cursorIndex2 < this.heroCount - 1)
      {
        this.cursorIndex2 += 1;
        reset2();
      }
      else
      {
        this.cursorIndex2 = 0;
        reset2();
      }
      return;
    case 2:
      if (this.isBlocked)
        return;
      if (this.cursorIndex2 < this.heroCount - 1)
      {
        this.cursorIndex2 += 1;
        reset2();
      }
      else
      {
        this.cursorIndex2 = 0;
      }
      reset2();
      return;
    case 3:
      return;
    case 1:
    }
  }

  /**
   * Ignored while animating. In the skill row it stops at 2. In the card view it steps to the next
   * member without wrapping.
   */
  public final void moveRight()
  {
    if (this.animating)
      return;
    switch (this.angle)
    {
    case 2:
      if (!this.isBlocked)
      {
        if (this.animFrame > 0)
        {
          if (this.animFrame == 1)
            this.animFrame = 0;
          else if (this.animFrame == 2)
            this.animFrame = 3;
          else if (this.animFrame == 3)
            this.animFrame = 2; 
        }
        else {
          this.animFrame = 1;
        }
      }
    case 3:
      if ((!this.cardView) || (this.cursorIndex2 >= this.heroCount - 1))
        break;
      this.cursorIndex2 += 1;
      reset2();
      reset2();

      break;
    case 4:
      // reset2 runs before the index changes, unlike moveLeft, where it runs after.
      if (this.animState < 2)
      {
        reset2();
        this.animState += 1;
      }
      break;
    case 1: }
  }

  /**
   * Counts digits by repeatedly dividing by ten.
   */
  private static int countDigits(int num)
  {
    int digits = 1;
    int rest = num;
    // Zero and negative values return 1 without entering the loop.
    if (num <= 0) {
      return 1;
    }
    do
    {
      digits++;
    } while ((rest /= 10) >= 10);
    return digits;
  }
}
