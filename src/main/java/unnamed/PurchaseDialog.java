/*
 * Runs the paid-unlock flow, in two parts: a paged list menu, and a full-screen dialog that shows
 * an item's offer and its result. The menu side is renderMenu, moveCursorUp and moveCursorDown;
 * purchase turns the cursor row into an item index through itemIds. In state 1, confirming in
 * onKey sets state 0 and starts PurchaseThread. applyPurchase checks the item's code with
 * TextCodec.matchCode, and on success raises GameManager.instance.hud.slotValues, grants rewards,
 * saves and moves to state 30. isUpgradable compares two slotValues entries; its answer decides
 * whether an item can be bought again, which labels appear and which screen Cancel returns to.
 */
package unnamed;

import java.util.Vector;

import app.midlet.GameScreen;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen dialog for paid unlocks. state picks both what render draws and which keys onKey
 * accepts: 0 shows "...", 1 shows the offer, 2 and 29 show the cancelled text, 27 the failure
 * text, and 30 the result of a successful purchase.
 */
public final class PurchaseDialog implements GameScreen {
   private TextCodec codec = new TextCodec();
   /**
    * Written by onKey and applyPurchase, and read by both switches. It starts at 1, so a new
    * dialog shows the offer for itemIndex 0 until selectItem changes it. Any value without a case
    * draws only the background and border and ignores keys.
    */
   private byte state = 1;
   /**
    * Raw key codes, compared directly with the value passed to onKey.
    */
   private int confirmKey = -6;
   private int cancelKey = -7;
   /**
    * Fixed layout size used for every fill and border, for the wrap width (width - 10 = 310,
    * leaving 5 px margins) and for the text clip (height - 40 = 200).
    */
   private int width = 320;
   private int height = 240;
   private Font font;
   /**
    * Wrapped text cache for the current state. Null means render rewraps on its next frame, so
    * every state change also clears it; otherwise the previous state's text would be drawn.
    */
   private Vector lines;
   private int lineCount;
   /**
    * Cached from the constructor's font; each drawn line advances by lineHeight + 1 pixels.
    */
   private int lineHeight;
   /**
    * Indexed by itemIndex and parallel to codes, both 21 entries long (indices 0 to 20). The
    * indices must stay aligned with itemIds and with the case labels in applyPurchase.
    */
   private static final String[] messages = new String[]{
           "正版激活",
           "Nhiều tình tiết hay đang ở phía trước! Bạn có muốn biết chuyện gì sẽ xảy ra với Walter? Nạp phí thành công để tiếp tục câu chuyện.",
           "Nhiều tình tiết hay đang ở phía trước! Được sự giúp đỡ của một người tốt, cuối cùng Walter cũng tới được thị trấn Auer. Kinh thành Rogge cách đó không xa.Liệu Walter có gặp được Kỵ sỹ bạc Derk? Nạp phí thành công để tiếp tục câu chuyện.",
           "Nhiều tình tiết hay đang ở phía trước!Chuyện gì xảy ra với Kỵ sỹ bạc Derk? Tại sao hắn ta lại giết người bạn tốt nhất Cellface? Bây giờ Walter có thể làm gì? Nạp phí thành công để tiếp tục câu chuyện.",
           "Nhiều tình tiết hay đang ở phía trước! Người đàn ông mới xuất hiện là ai? Liệu Walter và Lilina có thể xâm nhập vào Khu Thành cổ? Họ thấy gì ở đó? Nạp phí thành công để tiếp tục câu chuyện.",
           "Nhiều tình tiết hay đang ở phía trước! Con đường cuối cùng tới Tháp Vĩnh Hằng đã được mở. Liệu họ có thể chặn đứng được Turock? Nạp phí thành công để tiếp tục câu chuyện.",
           "Nạp phí thành công sẽ hồi sinh được tất cả các nhân vật với đầy đủ máu và công lực, và 3 túi độc miễn phí ",
           "Nạp phí thành công sẽ giết tất cả quân thù trong cuộc chiến. (Không thể sử dụng trong các cuộc chiến đặc biệt)",
           "Nạp phí thành công có 5000 vàng, và 20 điểm kinh nghiệm miễn phí.",
           "Nạp phí thành công sẽ có một tàu chiến, ấn phím đặc biệt để mở/đóng nó. Không thể sử dụng nó trong thành phố.",
           "Nạp phí thành công sẽ mở cửa chợ Mobile, và có thể mua đồ một vài lần.",
           "Nạp phí thành công sẽ tăng được 3 level cho tất cả các nhân vật và nhận được 2 lông phượng hoàng",
           "Nạp phí thành công sẽ nhân đôi điểm kinh nghiệm và Điểm Kĩ năng trong trận chiến.",
           "Nạp phí thành công có 300 điểm kĩ năng và 500 vàng miễn phí",
           "Nạp phí thành công  sẽ khôi phục cây kĩ năng. Từ đó mà điểm kĩ năng cũng quay lại với các nhân vật. (Đơn lẻ)",
           "Nạp phí thành công có Bộ đồ Thiên thần, bao gồm Kiếm Thiên thần, Mũ thiên thần, Giáp Thiên thần, Giày Thiên thần.",
           "Nạp phí thành công có Bộ đồ Linh hồn, bao gồm: Pháp bổng Linh hồn, Mũ Linh hồn, Giáp Linh hồn và giày Linh hồn.",
           "Nạp phí thành công có Bộ đồ Cổ trang, bao gồm Cung Cổ trang, Mũ Cổ trang, Giáp Cổ trang, và Giày Cổ trang.",
           "Có 5 Độc Phòng thủ, 5 Độc bóng tối, 5 Độc toàn năng và 1000 vàng",
           "Nạp phí thành công sẽ có Kiếm Thiên thần, Pháp bổng Linh hồn, Cung Cổ trang và 50 điểm kĩ năng",
           "Nạp phí thành công sẽ có 2000 vàng, 80 điểm kĩ năng, và 3 Đá quí, Cánh Thiên thần, Trái tim Linh hồn, và Sức mạnh Lâu năm"
   };
   /**
    * Selected item; it indexes messages, codes and hud.slotValues, both at itemIndex and at
    * itemIndex + hud.slotCount.
    */
   private int itemIndex;
   private int slotCount = 2;
   /**
    * Per-item argument to TextCodec.matchCode in applyPurchase, taken at itemIndex, so its length
    * must match messages.
    */
   private String[] codes = new String[]{
           "9579",
           "9579",
           "9579",
           "9579",
           "9579",
           "9579",
           "9379",
           "9379",
           "9379",
           "9579",
           "9579",
           "9379",
           "9379",
           "9379",
           "9379",
           "9379",
           "9379",
           "9379",
           "9579",
           "9679",
           "9779"
   };
   /**
    * Vertical shift added to each drawn line; it stays at or below 0 and moves by one pixel per
    * frame while scrolling.
    */
   private int scrollOffset = 0;
   /**
    * True while the offset climbs back toward 0, false while the text moves up toward its last
    * line.
    */
   private boolean scrollDown;
   /**
    * Frames counted by render; scrolling starts only after it passes 150, and it is reset to 0 at
    * each end of the scroll.
    */
   private int scrollTimer;
   /**
    * Selected menu row, kept within 0 to menuItems.length - 1 by the two cursor methods; purchase
    * uses it to index itemIds.
    */
   private int cursor;
   /**
    * Visible menu rows; it also sets the menu box height in renderMenu.
    */
   private int pageSize = 6;
   private String[] menuItems = new String[]{"Vàng", "Tàu chiến", "Chợ Mobile", "Lên Level", "Nhân đôi", "Bộ đồ Thiên thần", "Bộ đồ Linh hồn", "Bộ đồ Cổ trang", "Gói Độc dược", "Gói vũ khí", "Gói Đã quí"};
   /**
    * Item index for each menu row, parallel to menuItems (11 entries each); for example row 0
    * selects item 8 and row 5 selects item 15.
    */
   private int[] itemIds = new int[]{8, 9, 10, 11, 12, 15, 16, 17, 18, 19, 20};
   /**
    * First visible row. The cursor methods keep cursor between topIndex and topIndex + pageSize -
    * 1, which caps topIndex at 11 - 6 = 5 so renderMenu never reads past menuItems.
    */
   private int topIndex = 0;
   private int menuY = 50;

   static {
      // Unused prompt strings
      String[] smsPrompts = new String[]{"您已经发送", "条短信，还需发送", "条短信。", "条短信，第一条免费短信是用来接收免费游戏信息。"};
   }

   public PurchaseDialog() {
      // MIDP constants: face 64 is FACE_PROPORTIONAL, style 0 is STYLE_PLAIN, size 8 is
      // SIZE_SMALL.
      this.font = Font.getFont(64, 0, 8);
      this.lineHeight = this.font.getHeight();
   }

   /**
    * Stores the item index. If the item is already at its limit (isUpgradable false), its index is
    * 6 or more, and it is not 9, 10, 12 or 14, its slot value is reset to 0 so a new purchase can
    * start. For example, with item 8 bought once, the reset makes isUpgradable true again as long
    * as the stored limit is above 0. Items below 6 and items 9, 10, 12 and 14 keep their reached
    * value.
    */
   public final void selectItem(int index) {
      this.itemIndex = index;
      if (!this.isUpgradable() && !this.isUpgradable() && this.itemIndex >= 6 && this.itemIndex != 9 && this.itemIndex != 10 && this.itemIndex != 12 && this.itemIndex != 14) {
         GameManager.instance.hud.slotValues[this.itemIndex] = 0;
      }
   }

   /**
    * Only the keys listed for the current state have an effect. States 2, 27 and 29 return to the
    * offer on the cancel key, even though the label they draw is on the right soft key.
    */
   public final void onKey(int key) {
      switch(this.state) {
         case 1:
            if (key == this.confirmKey) {
               // State 0 is set before the thread starts, so render shows "..." at once and every
               // key falls to default while the purchase runs.
               this.state = 0;
               (new PurchaseThread(this)).start();
               this.lines = null;
            } else if (key == this.cancelKey) {
               this.lines = null;
               // Cancel picks the return screen. An item below 6 that can still be bought goes to
               // screen 3; otherwise current screen 2 leads to 8, current screen 0 leads to 3, and
               // anything else leads to 7.
               if (this.itemIndex < 6 && this.isUpgradable()) {
                  GameManager.instance.switchScreen(3);
               } else if (GameManager.instance.screenId == 2) {
                  GameManager.instance.switchScreen(8);
               } else if (GameManager.instance.screenId == 0) {
                  GameManager.instance.switchScreen(3);
               } else {
                  GameManager.instance.switchScreen(7);
               }
            }
            break;
         case 2:
            if (key == this.cancelKey) {
               this.state = 1;
               this.lines = null;
            }
            break;
         case 27:
            if (key == this.cancelKey) {
               this.state = 1;
               this.lines = null;
            }
            break;
         case 29:
            if (key == this.cancelKey) {
               this.state = 1;
               this.lines = null;
            }
            break;
         case 30:
            // Confirm is honoured only while the item can still be bought, which matches the "Đồng
            // ý" label that render draws only in that case; it starts HealThread instead of
            // PurchaseThread.
            if (key == this.confirmKey && this.isUpgradable()) {
               this.state = 0;
               (new HealThread(this)).start();
               this.lines = null;
            }

            // A confirm key also ends here, because it is not the cancel key; only cancel goes on
            // to leave the dialog.
            if (key != this.cancelKey) {
               break;
            }

            this.lines = null;
            if (this.itemIndex < 6 && this.isUpgradable()) {
               GameManager.instance.switchScreen(3);
            } else if (GameManager.instance.screenId == 2) {
               GameManager.instance.switchScreen(8);
            } else if (GameManager.instance.screenId == 0 && this.isUpgradable()) {
               GameManager.instance.switchScreen(3);
            } else {
               GameManager.instance.switchScreen(7);
            }
            break;
         default:
            break;
      }

   }

   /**
    * All animation, including text scrolling, happens in render, so the scroll speed follows the
    * frame rate.
    */
   public final void update() {
   }

   public final void render(Graphics graphics) {
      // Colour 255 is pure blue (0x0000FF); the loop draws four nested rectangles, each one pixel
      // further inside, to make a 4 px frame.
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.setColor(255);

      for(int border = 0; border < 4; ++border) {
         graphics.drawRect(border, border, this.width - (border << 1), this.height - (border << 1));
      }

      graphics.setFont(this.font);
      int i;
      PurchaseDialog dialog;
      switch(this.state) {
         case 0:
            dialog = this;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(68, 69, 71);
            // Two 15 px bands at the bottom, from height - 30 to height - 15 and from height - 15
            // to the bottom, form the soft-key bar. Anchor 17 is HCENTER|TOP, 36 is BOTTOM|LEFT
            // and 40 is BOTTOM|RIGHT.
            graphics.fillRect(0, this.height - 30, this.width, 15);
            graphics.setColor(24, 25, 27);
            graphics.fillRect(0, this.height - 15, this.width, 15);
            graphics.setColor(255, 255, 255);
            i = dialog.width / 2;
            int y = dialog.height / 2;
            graphics.drawString("...", i, y, 17);
            break;
         case 1:
            dialog = this;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(68, 69, 71);
            graphics.fillRect(0, this.height - 30, this.width, 15);
            graphics.setColor(24, 25, 27);
            graphics.fillRect(0, this.height - 15, this.width, 15);
            // Wraps once per visit to the state, with GameConfig.font, to fit within 310 px;
            // lineCount is cached alongside it.
            if (dialog.lines == null) {
               dialog.lines = ResourceUtils.wrapText(messages[dialog.itemIndex], GameConfig.font, dialog.width - 10, "~");
               dialog.lineCount = dialog.lines.size();
            }

            graphics.setColor(255, 255, 255);
            graphics.drawString("Đồng ý", 5, this.height - 5, 36);
            graphics.drawString("Quay lại", this.width - 5, this.height - 5, 40);
            // Clipping to height - 40 keeps scrolled lines off the soft-key bar that starts at
            // height - 30.
            graphics.setClip(0, 0, this.width, this.height - 40);

            for(i = 0; i < dialog.lineCount; ++i) {
               graphics.drawString((String)dialog.lines.elementAt(i), 5, i * (dialog.lineHeight + 1) + 5 + dialog.scrollOffset, 20);
            }

            // After a pause, scroll the text up to its end and back again
            ++dialog.scrollTimer;
            // The text moves only when its bottom edge is below the clip. For example, 20 lines at
            // height 14 end at 20 * 15 + 5 = 305 > 200, so the offset drops one pixel per frame to
            // -105, pauses 150 frames and then climbs back to 0. Text that already fits just
            // toggles scrollDown every 150 frames without moving.
            if (dialog.scrollTimer > 150) {
               if (dialog.scrollDown) {
                  if (dialog.scrollOffset < 0) {
                     ++dialog.scrollOffset;
                  } else {
                     dialog.scrollDown = false;
                     dialog.scrollTimer = 0;
                  }
               } else if (dialog.lineCount * (dialog.lineHeight + 1) + 5 + dialog.scrollOffset > this.height - 40) {
                  --dialog.scrollOffset;
               } else {
                  dialog.scrollDown = true;
                  dialog.scrollTimer = 0;
               }
            }
            break;
         case 2:
            dialog = this;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(68, 69, 71);
            graphics.fillRect(0, this.height - 30, this.width, 15);
            graphics.setColor(24, 25, 27);
            graphics.fillRect(0, this.height - 15, this.width, 15);
            graphics.setColor(255, 255, 255);
            i = dialog.width / 2;
            graphics.drawString("hủy bỏ", i, dialog.height / 2, 17);
            graphics.drawString("Đồng ý", this.width - 5, this.height - 5, 40);
            break;
         case 27:
            dialog = this;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(68, 69, 71);
            graphics.fillRect(0, this.height - 30, this.width, 15);
            graphics.setColor(24, 25, 27);
            graphics.fillRect(0, this.height - 15, this.width, 15);
            graphics.setColor(255, 255, 255);
            if (dialog.lines == null) {
               // Wrapped with the dialog's own font; unlike states 1 and 30 it does not scroll, so
               // only lines that fit above the bar are visible.
               dialog.lines = ResourceUtils.wrapText("thất bại!", dialog.font, dialog.width - 10, " ");
               dialog.lineCount = dialog.lines.size();
            }

            for(i = 0; i < dialog.lineCount; ++i) {
               graphics.drawString((String)dialog.lines.elementAt(i), 5, i * (dialog.lineHeight + 1) + 5, 20);
            }

            graphics.drawString("Đồng ý", this.width - 5, this.height - 5, 40);
            break;
         case 29:
            dialog = this;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(68, 69, 71);
            graphics.fillRect(0, this.height - 30, this.width, 15);
            graphics.setColor(24, 25, 27);
            graphics.fillRect(0, this.height - 15, this.width, 15);
            graphics.setColor(255, 255, 255);
            i = dialog.width / 2;
            graphics.drawString("hủy bỏ", i, dialog.height / 2, 17);
            graphics.drawString("Đồng ý", this.width - 5, this.height - 5, 40);
            break;
         case 30:
            dialog = this;
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.width, this.height);
            graphics.setColor(68, 69, 71);
            graphics.fillRect(0, this.height - 30, this.width, 15);
            graphics.setColor(24, 25, 27);
            graphics.fillRect(0, this.height - 15, this.width, 15);
            graphics.setColor(255, 255, 255);
            // If the item can still be bought, its offer is shown again for a repeat purchase;
            // otherwise a fixed success line is shown. scrollOffset is reset so the new text
            // starts at the top.
            if (dialog.lines == null) {
               if (dialog.isUpgradable()) {
                  dialog.lines = ResourceUtils.wrapText(messages[dialog.itemIndex], GameConfig.font, dialog.width - 10, "~");
                  dialog.lineCount = dialog.lines.size();
               } else {
                  dialog.lines = ResourceUtils.wrapText("Nạp phí thành công", dialog.font, dialog.width - 10, "~");
               }

               dialog.scrollOffset = 0;
               dialog.lineCount = dialog.lines.size();
            }

            // The left label appears only when confirm will act, mirroring the isUpgradable check
            // in onKey state 30.
            if (dialog.isUpgradable()) {
               graphics.drawString("Đồng ý", 5, this.height - 5, 36);
            }

            graphics.drawString("Quay lại", this.width - 5, this.height - 5, 40);
            graphics.setClip(0, 0, this.width, this.height - 40);

            for(i = 0; i < dialog.lineCount; ++i) {
               graphics.drawString((String)dialog.lines.elementAt(i), 5, i * (dialog.lineHeight + 1) + 5 + dialog.scrollOffset, 20);
            }

            // Same timed scroll as state 1, using the same clip and the same 150-frame pause.
            ++dialog.scrollTimer;
            if (dialog.scrollTimer > 150) {
               if (dialog.scrollDown) {
                  if (dialog.scrollOffset < 0) {
                     ++dialog.scrollOffset;
                  } else {
                     dialog.scrollDown = false;
                     dialog.scrollTimer = 0;
                  }
               } else if (dialog.lineCount * (dialog.lineHeight + 1) + 5 + dialog.scrollOffset > this.height - 40) {
                  --dialog.scrollOffset;
               } else {
                  dialog.scrollDown = true;
                  dialog.scrollTimer = 0;
               }
            }
         default:
      }
   }

   public final void renderMenu(Graphics graphics) {
      graphics.setColor(40, 125, 106);
      // Box height is (fontHeight + 2) * (pageSize + 1) + 20; with a font height of 12 that is 14
      // * 7 + 20 = 118, covering x 90 to 230.
      graphics.fillRect(90, this.menuY, 140, (GameConfig.fontHeight + 2) * (this.pageSize + 1) + 20);
      graphics.setColor(211, 108, 6);
      graphics.drawRect(90, this.menuY, 140, (GameConfig.fontHeight + 2) * (this.pageSize + 1) + 20);
      graphics.setColor(134, 53, 0);
      graphics.drawRect(91, this.menuY + 1, 138, (GameConfig.fontHeight + 2) * (this.pageSize + 1) + 20 - 2);
      graphics.setColor(233, 226, 38);
      // Labels sit at menuY + (fontHeight + 2) * 7 + 17, which is 165 for the example above, just
      // inside the box bottom at 168.
      graphics.drawString("Đồng ý", 93, this.menuY + (GameConfig.fontHeight + 2) * (this.pageSize + 1) + 17, 36);
      graphics.drawString("Quay lại", 227, this.menuY + (GameConfig.fontHeight + 2) * (this.pageSize + 1) + 17, 40);
      // Shows a 1-based position, for example "3/11" when cursor is 2; anchor 33 is
      // BOTTOM|HCENTER.
      graphics.drawString((new StringBuffer()).append(this.cursor + 1).append("/").append(this.menuItems.length).toString(), 160, this.menuY + (GameConfig.fontHeight + 2) * (this.pageSize + 1) + 17, 33);

      // Draws exactly pageSize rows starting at topIndex, with the selected row in red (0xFF0000)
      // and the others in white.
      for(int row = this.topIndex; row < this.pageSize + this.topIndex; ++row) {
         if (this.cursor == row) {
            graphics.setColor(16711680);
         } else {
            graphics.setColor(16777215);
         }

         graphics.drawString(this.menuItems[row], 160, this.menuY + 10 + (GameConfig.fontHeight + 2) * (row - this.topIndex), 17);
      }

   }

   /**
    * Does nothing at row 0. When the cursor moves one above the first visible row, the window
    * scrolls by one; for example topIndex 3 with cursor 3 becomes cursor 2 with topIndex 2.
    */
   public final void moveCursorUp() {
      if (this.cursor > 0) {
         --this.cursor;
         if (this.cursor == this.topIndex - 1) {
            --this.topIndex;
         }
      }

   }

   /**
    * Does nothing on the last row. When the cursor passes the last visible row, topIndex advances
    * by one; for example topIndex 0 with cursor 5 becomes cursor 6 with topIndex 1.
    */
   public final void moveCursorDown() {
      if (this.cursor < this.menuItems.length - 1) {
         ++this.cursor;
         if (this.cursor >= this.topIndex + this.pageSize && this.cursor >= this.topIndex + this.pageSize) {
            if (this.cursor <= this.pageSize - 1) {
               return;
            }

            ++this.topIndex;
         } else {
            return;
         }
      }

   }

   /**
    * Compares the item's value with the value hud.slotCount entries later. With slotCount n, item
    * 8 compares slotValues[8] with slotValues[8 + n], and returns true only while the first is
    * smaller.
    */
   public final boolean isUpgradable() {
      if (GameManager.instance.hud.slotValues[this.itemIndex] >= GameManager.instance.hud.slotValues[this.itemIndex + GameManager.instance.hud.slotCount]) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * selectItem runs first, so a finished item that is eligible for reset becomes upgradable here
    * and opens screen 10. An item left at its limit shows hud dialog 49, except item 10, which
    * selectItem never resets and which opens a list instead.
    */
   public final void purchase() {
      this.selectItem(this.itemIds[this.cursor]);
      if (!this.isUpgradable()) {
         if (this.itemIndex != 10) {
            GameManager.instance.hud.dialogVisible = true;
            GameManager.instance.hud.dialogIndex = 49;
         } else {
            BattleState battle = GameManager.instance.hud;
            Vector list = new Vector();

            // One list entry per chapterIds value, looked up in battle.itemTable.
            for(int i = 0; i < battle.chapterIds.length; ++i) {
               list.addElement(battle.itemTable.get(Integer.valueOf(battle.chapterIds[i])));
            }

            GameManager.instance.worldScreen.listTitle = 7;
            GameManager.instance.worldScreen.state = 6;
            battle.setList(list, 1);
            GameManager.instance.hud.setStage(0);
         }
      } else {
         GameManager.instance.switchScreen(10);
      }

   }

   static void applyPurchase(PurchaseDialog dialog) {
      dialog.state = 0;
      byte result;
      // Result 0 applies the purchase, 1 leads to state 29 and 2 to state 27. Any other result
      // leaves state 0, so the dialog keeps showing "..." and ignores keys.
      switch (result = TextCodec.matchCode(dialog.codes[dialog.itemIndex], "KRA ")) {
         case 0:
            // Adds the comparison value to the item's value. For example, value 0 and compared
            // value 1 give 1, which meets the test below, grants the reward and makes isUpgradable
            // false.
            GameManager.instance.hud.slotValues[dialog.itemIndex] += GameManager.instance.hud.slotValues[dialog.itemIndex + GameManager.instance.hud.slotCount];
            if (GameManager.instance.hud.slotValues[dialog.itemIndex] >= GameManager.instance.hud.slotValues[dialog.itemIndex + GameManager.instance.hud.slotCount]) {
               // Only items 6, 7, 8, 11 and 15 to 20 have rewards here; the others only change
               // their slot value.
               switch (dialog.itemIndex) {
                  case 6:
                     GameManager.instance.battleScene.loadState = 2;
                     GameManager.instance.hud.party.addItem(18, 3);
                     break;
                  case 7:
                     GameManager.instance.battleScene.pendingAction = 2;
                     break;
                  case 8:
                     GameManager.instance.hud.party.gold += 5000;
                     GameManager.instance.hud.party.skillPoints += 20;
                     break;
                  case 11:
                     BattleState battle = GameManager.instance.hud;
                     byte levelCount = 3;
                     byte bonus = 0;
                     BattleState state = battle;
                     // buildMemberOrder runs first because both loops read memberOrder, over
                     // countMembers() + 1 slots.
                     battle.party.buildMemberOrder();
                     int heroCount = 0;

                     for(int slot = 0; slot < state.party.countMembers() + 1; ++slot) {
                        if (state.party.memberOrder[slot] < 3) {
                           ++heroCount;
                        }
                     }

                     // Clamped to 1 so that bonus / heroCount below never divides by zero when no
                     // member below 3 is present.
                     if (heroCount == 0) {
                        heroCount = 1;
                     }

                     // Each of the first three heroes gains three levels
                     for(int slot = 0; slot < state.party.countMembers() + 1; ++slot) {
                        int levelsLeft = 3;
                        if (state.party.memberOrder[slot] < 3) {
                           state.party.exp[state.party.memberOrder[slot]] += bonus / heroCount;

                           // The loop runs while levels remain or experience still covers the next
                           // threshold, and stops at level 100. Each pass subtracts the threshold
                           // and sets a new one of (level / 5 + 1) * 50; for example reaching
                           // level 10 gives (2 + 1) * 50 = 150.
                           while(state.party.exp[state.party.memberOrder[slot]] >= state.party.nextLevelExp[state.party.memberOrder[slot]] || levelsLeft > 0) {
                              if (state.party.level[state.party.memberOrder[slot]] >= 100) {
                                 break;
                              }

                              --levelsLeft;
                              // Each gain is counted per member, and hasMorePrompts is set, before
                              // the stats change.
                              ++state.levelUpCounts[state.party.memberOrder[slot]];
                              state.hasMorePrompts = true;
                              Party stats = state.party;
                              stats.level[stats.memberOrder[slot]] += 1;
                              Party pointStats = state.party;
                              pointStats.exp[pointStats.memberOrder[slot]] -= state.party.nextLevelExp[state.party.memberOrder[slot]];
                              state.party.nextLevelExp[state.party.memberOrder[slot]] = (state.party.level[state.party.memberOrder[slot]] / 5 + 1) * 50;
                              if (state.party.memberOrder[slot] == 0) {
                                 // Member 0 gains 20 HP, 5 MP, 3 attack and 2 defense per level;
                                 // members 1 and 2 follow with their own amounts. HP and MP are
                                 // refilled to the new maximum each time.
                                 state.party.maxHp[state.party.memberOrder[slot]] += 20;
                                 state.party.hp[state.party.memberOrder[slot]] = state.party.maxHp[state.party.memberOrder[slot]];
                                 state.party.maxMp[state.party.memberOrder[slot]] += 5;
                                 state.party.mp[state.party.memberOrder[slot]] = state.party.maxMp[state.party.memberOrder[slot]];
                                 state.party.addAttack(0, 3);
                                 state.party.addDefense(0, 2);
                              } else if (state.party.memberOrder[slot] == 1) {
                                 state.party.maxHp[state.party.memberOrder[slot]] += 10;
                                 state.party.hp[state.party.memberOrder[slot]] = state.party.maxHp[state.party.memberOrder[slot]];
                                 state.party.maxMp[state.party.memberOrder[slot]] += 15;
                                 state.party.mp[state.party.memberOrder[slot]] = state.party.maxMp[state.party.memberOrder[slot]];
                                 state.party.addAttack(1, 1);
                                 state.party.addDefense(1, 2);
                              } else if (state.party.memberOrder[slot] == 2) {
                                 state.party.maxHp[state.party.memberOrder[slot]] += 15;
                                 state.party.hp[state.party.memberOrder[slot]] = state.party.maxHp[state.party.memberOrder[slot]];
                                 state.party.maxMp[state.party.memberOrder[slot]] += 10;
                                 state.party.mp[state.party.memberOrder[slot]] = state.party.maxMp[state.party.memberOrder[slot]];
                                 state.party.addAttack(2, 2);
                                 state.party.addDefense(2, 3);
                              }
                           }
                        }
                     }

                     GameManager.instance.hud.party.addItem(29, 2);
                     break;
                  case 15:
                     GameManager.instance.hud.party.addItem(51, 1);
                     GameManager.instance.hud.party.addItem(59, 1);
                     GameManager.instance.hud.party.addItem(68, 1);
                     GameManager.instance.hud.party.addItem(77, 1);
                     break;
                  case 16:
                     GameManager.instance.hud.party.addItem(81, 1);
                     GameManager.instance.hud.party.addItem(99, 1);
                     GameManager.instance.hud.party.addItem(90, 1);
                     GameManager.instance.hud.party.addItem(108, 1);
                     break;
                  case 17:
                     GameManager.instance.hud.party.addItem(117, 1);
                     GameManager.instance.hud.party.addItem(67, 1);
                     GameManager.instance.hud.party.addItem(58, 1);
                     GameManager.instance.hud.party.addItem(76, 1);
                     break;
                  case 18:
                     GameManager.instance.hud.party.addItem(11, 5);
                     GameManager.instance.hud.party.addItem(18, 5);
                     GameManager.instance.hud.party.addItem(26, 5);
                     GameManager.instance.hud.party.gold += 1000;
                     break;
                  case 19:
                     GameManager.instance.hud.party.addItem(51, 5);
                     GameManager.instance.hud.party.addItem(81, 5);
                     GameManager.instance.hud.party.addItem(117, 5);
                     GameManager.instance.hud.party.skillPoints += 50;
                     break;
                  case 20:
                     GameManager.instance.hud.party.gold += 2000;
                     GameManager.instance.hud.party.skillPoints += 80;
                     GameManager.instance.hud.party.addItem(95, 5);
                     GameManager.instance.hud.party.addItem(96, 5);
                     GameManager.instance.hud.party.addItem(97, 5);
               }
            }

            // Saves after any result-0 purchase, with or without a reward, so the new slot value
            // persists; state 30 then shows the outcome.
            GameManager.instance.hud.saveState();
            dialog.state = 30;
            break;
         case 1:
            dialog.state = 29;
            break;
         case 2:
            dialog.state = 27;
      }

   }
}
