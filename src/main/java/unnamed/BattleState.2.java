/*
 * Draws the battle screen's overlay each frame: digit, command and glow icons, a popup dialog that
 * widens, holds and narrows, a caption that scrolls upward and brightens through mid-screen, and a
 * letterboxed bottom text panel fed from a queue. The draw methods animate by changing fields such
 * as dialogSlide, cols, barHeight and hintCharX, so each must be called once per frame to advance.
 * queueText fills the queue and nextText pops and parses an entry into the bars and title. onKey
 * reveals, pages or advances that text. setStage, drawStage and pollPhase share phase, and
 * updateDialog picks its wrap width through pollPhase.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleState {
	boolean active = false;
	int slotCount = 21;
	/**
	 * Holds slotCount << 1 entries, 42 with the default of 21; the size is fixed at construction,
	 * so later changes to slotCount don't resize it.
	 */
	public int[] slotValues = new int[slotCount << 1];
	public int selectedIndex;
	public int baseY3;
	public Player currentMenu;
	private Image[] borderImages;         // 底部命令图标数组
	public Image background;              // 背景图片
	String[] labels;                      // 对话文本数组
	private Vector dialogLines;           // 对话框行列表
	public boolean dialogVisible;         // 对话框是否可见
	public int dialogIndex;               // 当前对话索引
	private int lastDialogIndex;          // 上一次对话索引
	private int colOffset;                // 对话框高度
	int counter2;                         // 显示计数器
	private int dialogSlide;              // 对话框展开宽度（半宽）
	private Image[] iconImages;           // 数字图标图片数组
	private String[] hints;               // 滚屏文字数组
	int labelIndex;                       // 当前滚屏文字索引
	int cols;                             // 滚屏文字的Y坐标
	private int[][] grid;                 // 每行滚屏文字的 RGB 颜色
	public boolean exitRequested;         // 滚屏文字是否显示
	private Vector choices;               // 滚屏文字行列表
	private Vector effects;               // 底部对话文字行列表
	private int health;                   // 底部对话文字行数
	private int ammo;                     // 已翻过的行数
	private int cursorStep;               // 每页行数
	private int gold;                     // 当前页首行索引
	private int hintCharX;                // 当前行已显示的宽度
	private int hintLineInPage;           // 当前显示的行索引
	private int[] animFrames;             // 动画帧数组
	private int blinkCounter;             // 动画帧计数器
	private int blinkX;                   // 动画X位置
	private int blinkY;                   // 动画Y位置
	private int barHeight;                // 上下黑条高度
	private int bandState;                // 黑条状态 (0=无,1=展开,2=收起)
	Sprite arrowSprite;                   // 箭头精灵动画
	private Vector dialogQueue;           // 对话队列
	String title;                         // 当前显示的对话文本
	private int blinkMode;                // 动画模式
	private int spawnDelay;
	private boolean isDone;
	private Image background2;
	public boolean busy;                  // 是否正在显示对话
	private int phase;  // 状态阶段（0=淡入,1=稳定,2=淡出,3=结束）
	private Sprite cursor;
	private int baseY;
	private Image[] frameImages;
	private int limitLeft;
	private int[] offsets;
	private int angle;
	Image[] icons;
	private Image[] explosionImages;
	private int fadeStep;
	private int fadeTarget;
	int chapter;
	public boolean isLocked;
	private int animFrame;
	public int animState;
	boolean focused;
	int[] actionCodes;
	private Image[] glowImages;
	private boolean isReady;
	int bottomY;
	int dialogY;
	public int alpha;
	public boolean gameOver;
	public boolean inputLocked;
	boolean hasMorePrompts;               // 是否有待显示的升级提示
	int[] counters;                       // 升级提示计数器数组

	// ===== drawcommand =====
	// 功能: 绘制底部命令按钮图标（左侧、右侧按钮）
	//   index<0 表示不绘制该侧按钮。
	public final void drawCommandIcons(Graphics g, int idxLeft, int idxRight) {
		// Anchor 36 pins the icon's bottom-left corner to the screen's bottom-left, and anchor 40
		// pins the right icon's bottom-right; a negative index skips that side.
		if (idxLeft >= 0) g.drawImage(borderImages[idxLeft], 0,   240, 36); // 锚点 BOTTOM | LEFT
		g.setClip(0, 0, 320, 240);
		if (idxRight >= 0) g.drawImage(borderImages[idxRight], 320, 240, 40); // 锚点 BOTTOM | RIGHT
		g.setClip(0, 0, 320, 240);
	}

	/**
	 * 功能: 加载界面所需的图片资源（背景 yh.png、箭头精灵、指令图标数组）
	 */
	public final void loadImages() {
		try {
			background = Image.createImage("/game2/yh.png"); // 加载背景图
			arrowSprite = new Sprite("/spx/jiantou.sprite", "/spx/jiantou.png"); // 加载箭头精灵
			borderImages = new Image[18]; 
			// The 18 entries come from successive loads of one resource, and only the last passes
			// true; any exception is swallowed and leaves the remaining entries null.
			for (int i = 0; i < 17; i++) borderImages[i] = ResourceLoader.loadImage("/data/command.bin", false); // 图标
			borderImages[17] = ResourceLoader.loadImage("/data/command.bin", true); // 指令图标
		} catch (Exception e) {}
	}

	/**
	 * 功能: 重置战斗界面
	 */
	public final void reset() {
		currentMenu = new Player();
		alpha = 0;
		int[][] traitEffects = new int[][]{
			{59,68,50,77,131},
			{95,104,86,113,129},
			{59,68,122,77,130},
			{0},{0}
		};
		currentMenu.traitEffects = traitEffects;
		gameOver = false;
		inputLocked = false;
		dialogY = 3;
		GameData.firstCounter = 0;
		GameData.secondCounter = 0;
		chapter = -1;
		// actionCodes is not allocated here, so it must already exist when reset runs, or this
		// throws NullPointerException.
		actionCodes[0] = -1;
		currentMenu.reset();
	}

	/**
	 * 功能: 绘制加载进度百分比
	 */
	public final void drawProgress(Graphics g, int pct) {
		try {
			// Glow icons load only when the value passed is exactly 4, and the null check keeps
			// them from loading twice.
			if (pct == 4) {
				if (glowImages == null) {
					glowImages = new Image[8];
					for (int i = 0; i < 7; i++) glowImages[i] = ResourceLoader.loadImage("/data/djtb.bin", false);
					glowImages[7] = ResourceLoader.loadImage("/data/djtb.bin", true);
				}
			}
		} catch (Exception e) {}
		g.setColor(0); // 黑色背景
		g.fillRect(0, 0, 320, 240);
		g.setColor(0xFFFFFF); // 白色文字
		g.drawString(pct + "%", 160, 200, 17);
	}

	/**
	 * 功能: 在指定位置向左绘制数字图标（右对齐显示）
	 * @param g 图形上下文
	 * @param x 右端X坐标
	 * @param y Y坐标
	 * @param num 要绘制的数值
	 */
	public final void drawNumberRight(Graphics g, int x, int y, int num) {
		if (num < 0) num = 0;
		if (iconImages == null) loadDigitImages(); // 延迟加载数字图片
		int multiplier = 1;
		String str = num + "";
		// Digits are drawn right to left, 5 px apart, with anchor 24 right-aligning each on x: for
		// 305, multiplier 1 draws 5 at x, 10 draws 0 at x-5 and 100 draws 3 at x-10.
		for (int i = str.length(); i > 0; i--) {
			g.drawImage(iconImages[(num / multiplier) % 10], x, y, 24);
			x -= 5; // 向左偏移
			multiplier *= 10;
		}
	}

	/**
	 * 功能: 在指定位置向右绘制数字图标（左对齐显示）
	 */
	public final void drawNumberLeft(Graphics g, int x, int y, int num) {
		if (num < 0) num = 0;
		if (iconImages == null) loadDigitImages(); // 延迟加载数字图片
		String str = num + "";
		// Each character of the decimal string is parsed as an image index, and anchor 20 places
		// it top-left, so 305 draws 3, 0 and 5 at x, x+5 and x+10.
		for (int i = 0; i < str.length(); i++) {
			g.drawImage(iconImages[Integer.parseInt(str.substring(i, i + 1))], x, y, 20);
			x += 5; // 向右偏移
		}
	}

	/**
	 * 功能: 绘制对话框背景（暗紫色 #4C2936 填充矩形）
	 * @param g 图形上下文
	 * @param x,y 位置
	 * @param w,h 宽高
	 */
	private static void fillPanel(Graphics g, int x, int y, int w, int h, int paddingX, int paddingY) {
		g.setColor(0x4C2936);
		g.fillRect(x, y, w, h);
	}

	/**
	 * 功能: 绘制和管理对话框动画
	 *   - 展开: dialogVisible=true 时从中心向两侧扩展
	 *   - 显示: dialogLines.size()==1 居中对话, >1 左对齐多行
	 *   - 收缩: 对话框结束后逐渐收缩消失
	 *   - 自动检测: 检查 counters[] 是否有升级提示
	 */
	public final void updateDialog(Graphics g) {
		// counter2 rises only on the wrap frame and on frames drawn at full width, so the text
		// stays up for about 50 frames after widening ends before the else branch narrows the
		// panel.
		if (dialogVisible && counter2 < 50) { // 对话框显示中且计数器未超过50
			if (lastDialogIndex != dialogIndex) { // 对话索引变化 → 重置
				lastDialogIndex = dialogIndex;
				dialogLines = null;
			}
			// Nothing is drawn on the wrap frame; only the lines and colOffset, the line count
			// times lineHeight plus 6, are set.
			if (dialogLines == null) { // 首次: 对话文本换行解析
				// pollPhase is used rather than phase, so a finished stage is consumed here. Stage
				// phase 1 wraps at 280 px for the 142 px half width, a 284 px panel, and any other
				// phase wraps at 290 px for the full 320 px panel.
				if (pollPhase() == 1) { // 根据阶段状态选择不同换行宽度
					dialogLines = ResourceLoader.wrapText(labels[dialogIndex], Layout.font, 280, "~"); // 窄版
				} else {
					dialogLines = ResourceLoader.wrapText(labels[dialogIndex], Layout.font, 290, "~"); // 宽版
				}
				// 计算对话框总高度
				colOffset = dialogLines.size() * Layout.lineHeight + 6;
			} else {
				// The panel is centred on (160, 90): with two lines and a lineHeight of 14,
				// colOffset is 34, so the panel spans y 73 to 107.
				fillPanel(g, 160 - dialogSlide, 90 - (colOffset / 2),
						dialogSlide << 1, colOffset, 0, 0); // 绘制对话框背景
				if (pollPhase() == 1) { // 窄版对话框展开到 142px
					// Widening adds 20 to the half width per frame and returns before any text is
					// drawn; from 0 it reaches 140 after 7 frames and clamps at 142 on the 8th.
					if (dialogSlide < 142) {
						dialogSlide += 20;
						if (dialogSlide > 142) dialogSlide = 142;
						return;
					}
				} else { // 宽版展开到 160
					if (dialogSlide < 160) {
						dialogSlide += 20;
						if (dialogSlide > 160) dialogSlide = 160;
						return;
					}
				}
				// 对话框完全展开 → 绘制文字
				g.setColor(0xFFFFFF);
				// A single line is centred with anchor 17, while several lines are left-aligned at
				// x 20; either way the first line starts 3 px inside the panel top.
				if (dialogLines.size() == 1) { // 单行: 居中对齐
					for (int i = 0; i < dialogLines.size(); i++) {
						g.drawString((String) dialogLines.elementAt(i), 160,
								90 - (colOffset / 2) + 3 + i * Layout.lineHeight, 17); // 居中锚点
					}
				} else { // 多行: 左对齐
					for (int i = 0; i < dialogLines.size(); i++) {
						g.drawString((String) dialogLines.elementAt(i), 20,
								90 - (colOffset / 2) + 3 + i * Layout.lineHeight, 20); // 左对齐锚点
					}
				}

			}
			counter2++; // 计数器递增
		} else {
			// 检测是否有升级事件待显示
			if (hasMorePrompts) {
				// Each pass shows one message for the first positive counter. hasMorePrompts is
				// cleared once index 2 is passed without one.
				for (int i = 0; i < counters.length; i++) { // 遍历检查升级事件
					if (counters[i] > 0) {
						// 有升级事件 → 显示升级消息
						dialogIndex = 27;
						dialogLines = null;
						// The level shown counts up as the counter drains: with levels[i] 5 and
						// counters[i] 2, the first message uses 4 and the next uses 5.
						labels[27] = currentMenu.names[i] + "\u0110\u1ea1t t\u1edbi" + (currentMenu.levels[i] - counters[i] + 1) + "C\u1ea5p \u0111\u1ed9"; // 拼接升级消息
						counters[i]--; // 计数器递减
						dialogVisible = true;
						counter2 = 0;
						break;
					}
					if (i == 2) hasMorePrompts = false; // 检查完毕，无待显示升级事件
				}
			}
			// Narrowing takes 20 px per frame, and at 0 every dialog field is reset so the next
			// dialog opens from a closed panel.
			if (dialogSlide > 0) { // 对话框还有展开痕迹 → 收缩
				fillPanel(g, 160 - dialogSlide, 90 - (colOffset / 2),
						dialogSlide << 1, colOffset, 0, 0); // 绘制收缩中的背景
				dialogSlide -= 20;
				if (dialogSlide <= 0) { // 完全收缩 → 重置
					lastDialogIndex = -1;
					dialogLines = null;
					counter2 = 0;
					dialogSlide = 0;
					dialogVisible = false;
				}
			}
		}
	}

	/**
	 * 加载数字图片数组（共13张）
	 */
	private void loadDigitImages() {
		try {
			if (iconImages == null) iconImages = new Image[13]; // 创建13张图片的容器
			for (int i = 0; i < 12; i++) iconImages[i] = ResourceLoader.loadImage("/data/num.bin", false); // 加载0-11
			iconImages[12] = ResourceLoader.loadImage("/data/num.bin", true); // 加载12
		} catch (Exception e) {}
	}

	/**
	 * 功能: 绘制向上滚动的滚屏文字（经过屏幕中部时渐亮，之后渐暗）
	 */
	public final void drawLabels(Graphics g) {
		// The screen is filled black first, so this caption covers whatever was drawn before it.
		if (exitRequested) { // 滚动文字可见
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			// The first visible frame only wraps the text at 260 px and gives each line a zeroed
			// RGB triple.
			if (choices == null) { // 首次: 文字换行
				choices = ResourceLoader.wrapText(hints[labelIndex], Layout.font, 260, "~"); // 用指定换行符
				grid = new int[choices.size()][3]; // 每行文字一个[r,g,b]渐变状态
			} else {
				for (int i = 0; i < choices.size(); i++) {
					// A line brightens while its y is in (80, 180] and fades once at or above y
					// 80. Steps of 5, 4 and 2 stop at 245, 184 and 68, all exact multiples, so
					// fading returns each channel exactly to 0 and setColor never gets a negative
					// value.
					if (cols + i * Layout.lineHeight <= 180 && cols + i * Layout.lineHeight > 80) { // 正在经过屏幕中部
						// 逐渐变亮
						if (grid[i][0] < 242) grid[i][0] += 5; // R通道递增
						if (grid[i][1] < 182) grid[i][1] += 4; // G通道递增
						if (grid[i][2] < 68)  grid[i][2] += 2; // B通道递增
					} else if (cols + i * Layout.lineHeight <= 80) { // 已经过中部
						// 逐渐变暗到黑色
						if (grid[i][0] > 0) grid[i][0] -= 5;
						if (grid[i][1] > 0) grid[i][1] -= 4;
						if (grid[i][2] > 0) grid[i][2] -= 2;
					}
					g.setColor(grid[i][0], grid[i][1], grid[i][2]); // 当前颜色
					g.drawString((String) choices.elementAt(i), 30, cols + i * Layout.lineHeight, 20); // 左对齐
				}
				// The block rises 1 px per frame until cols reaches minus its height, which puts
				// every line above the top edge; it then restarts at y 190.
				if (cols > -choices.size() * Layout.lineHeight) { // 向上滚动
					cols--;
				} else { // 滚动完成
					exitRequested = false;
					choices = null;
					cols = 190; // 重置起始位置
					// Only the caption at index 3 switches HandwritingView to state 3 when it
					// ends.
					if (labelIndex == 3) HandwritingView.instance.changeState(3); // 第3段文字结束 → 切换状态
				}
			}
			if (labelIndex == 0) { // 绘制按钮图标
				drawCommandIcons(g, -1, 9);
			}
		}
	}

	/**
	 * 功能: 绘制黑色上下条和底部对话文字
	 * 对话文字只在 title != null 时绘制
	 */
	public final void drawHints(Graphics g) {
		// The bars grow 10 px per frame up to 60 and return early while growing, so text waits
		// until they are open; in state 2 they shrink by 10 per frame and switch to state 0 at 0.
		if (bandState != 0) {
			g.setColor(0);
			g.fillRect(0, 0, 320, barHeight); // 上方黑条
			g.fillRect(0, 240 - barHeight, 320, barHeight); // 下方黑条
			if (bandState == 1) { // 状态1: 增长到60
				if (barHeight < 60) {
					barHeight += 10;
					return;
				}
			} else if (barHeight >= 0) { // 状态2: 缩小到0
				barHeight -= 10;
				if (barHeight <= 0) { bandState = 0; barHeight = 0; } // 完全关闭
			}
		}
		// 只在有对话文本时执行
		if (title != null) {
			// A positive blinkMode steps through animFrames and holds back the text, but modes
			// parsed by nextText are never positive.
			if (blinkMode > 0) { // 动画播放中
				g.drawImage(null, blinkX, blinkY, 33);
				blinkCounter++;
				if (blinkCounter > animFrames.length - 1) { blinkCounter = 0; blinkMode = 0; }
			}
			if (blinkMode > 0) return;
			// 文字换行
			if (effects == null) {
				effects = ResourceLoader.wrapText(title, Layout.font, 280, "^"); // 换行
				health = effects.size();
			}
			g.setColor(0);
			g.fillRect(0, 240 - barHeight, 320, barHeight); // 下方条填充黑色
			g.setColor(0xFFFFFF);
			// hintCharX is the clip width that reveals the current line, growing 16 px per frame
			// up to 320. When the page's first line is also the entry's last and the reveal has
			// passed its width, it jumps to 320.
			if (hintCharX < 320) { // 横向逐步显示文字
				hintCharX += 16; // 每次16px
				if (gold < effects.size()
						&& hintCharX > Layout.font
								.stringWidth(effects.elementAt(gold) + "") &&
						gold + 1 >= effects.size()) {
					hintLineInPage++; // 切换到下一行
					hintCharX = 320;
				}
			} else if (hintLineInPage < cursorStep - 1) { // 切换到下一行
				hintCharX = 0; hintLineInPage++;
			}
			// 箭头提示
			arrowSprite.setAction(4);
			arrowSprite.paint(g, 303, 235);
			arrowSprite.nextFrame();
			for (int i = gold; i < health; i++) {
				if (i < effects.size()) {
					// Only the line being revealed gets a clip of width hintCharX. Lines are
					// placed bottom-up, so the page's first line, at index gold, sits cursorStep
					// rows above the bottom edge.
					if (hintLineInPage == i % cursorStep) { // 设置剪切区域显示正在展开的行
						g.setClip(0, 240 - ((Layout.lineHeight - 4) / 2) - (Layout.lineHeight + 2) * (cursorStep - hintLineInPage), hintCharX, Layout.lineHeight + 2);
					}
					// Mode -2 draws the entry yellow and skips the green prefix; other modes draw
					// white and redraw the first line green up to and including its first colon.
					if (blinkMode == -2) {
						g.setColor(0xFFFF00); // 黄色
					} else {
						g.setColor(255,255,255); // 白色
					}
					if (i == 0) {
						String s = effects.elementAt(i) + "";
						g.drawString(s, 5, 240 - (Layout.lineHeight + 2) * (cursorStep - i + gold) - ((Layout.lineHeight - 4) / 2), 20);
						// 冒号及其之前的部分用绿色绘制
						if (blinkMode >= -1) {
							g.setColor(0x00FF00); // 绿色
							// With no colon, indexOf gives -1, so the green overlay is an empty
							// string.
							g.drawString(s.substring(0, s.indexOf(":") + 1), 5, 240 - (Layout.lineHeight + 2) * (cursorStep - i + gold) - ((Layout.lineHeight - 4) / 2), 20);
						}
					} else {
						g.drawString(effects.elementAt(i) + "", 5, 240 - (Layout.lineHeight + 2) * (cursorStep - i + gold) - ((Layout.lineHeight - 4) / 2), 20);
					}
				}
			}
		}
	}

	/**
	 * 功能: 添加文字到显示队列
	 * 队列为null时新建
	 */
	public final void queueText(String text) {
		if (dialogQueue == null) dialogQueue = new Vector();
		if (text != null && text.trim().length() > 0)
			dialogQueue.addElement(text);
	}

	/**
	 * 功能: 取出并处理下一条显示文字
	 * 处理流程：
	 *   1. 从队列取出第一条
	 *   2. 按"~"分割至少5段时，解析动画模式、坐标和文字内容
	 *   3. 有文字 → 黑条展开；没有 → 黑条收起
	 */
	public final String nextText() {
		String tmp = null;
		isDone = false;
		if (dialogQueue != null && dialogQueue.size() > 0) {
			tmp = (String) dialogQueue.elementAt(0);
			// An entry with at least five '~' parts carries a leading integer, a mode, x and y
			// before the text. A non-integer in parts 0 to 3 throws NumberFormatException before
			// removal, so the entry stays queued.
			String[] parts = ResourceLoader.split(tmp, "~");
			if (parts.length > 4) { // 至少5段
				Integer.parseInt(parts[0]);
				blinkMode = Integer.parseInt(parts[1]); // 动画模式
				// Non-negative modes become -1; a value such as -2 is kept and turns the text
				// yellow.
				if (blinkMode >= 0) blinkMode = -1;
				blinkX = Integer.parseInt(parts[2]);   // X坐标
				blinkY = Integer.parseInt(parts[3]);   // Y坐标
				tmp = parts[4];                        // 文字内容
			}
			dialogQueue.removeElementAt(0);
		}
		// A null result still sets busy and starts closing the bars with bandState 2; onKey clears
		// busy when it receives the null.
		if (tmp != null) {
			spawnDelay = 0;
			bandState = 1; // 条形状态: 展开
		} else {
			bandState = 2; // 条形状态: 收起
		}
		gold = 0;
		busy = true;
		return tmp;
	}

	/**
	 * 功能: 按键交互（确认键 -5 或数字键5）
	 */
	public final void onKey(int key) {
		// Key -5 or 53, the '5' character code, advances in three steps: finish revealing the
		// page, then turn the page, then fetch the next queued entry.
		if (busy && (key == -5 || key == 53)) {
			if (blinkMode > 0) return;
			if (hintCharX < 320) {
				hintLineInPage = cursorStep - 1;
				hintCharX = 320;
			} else if (ammo < health - 2) {
				ammo += 2; gold += cursorStep; hintCharX = 0; hintLineInPage = 0;
			} else {
				// Paging state is cleared before nextText, so the new entry is wrapped again from
				// its first line.
				effects = null; gold = 0; hintCharX = 0; hintLineInPage = 0; ammo = 0;
				title = nextText();
				if (title == null) { busy = false; background2 = null; }
			}
		}
	}

	/**
	 * 获取动画阶段值
	 * @return 阶段值，3=已完成
	 */
	public final int pollPhase() {
		// A finished stage is reported as 3 only once, because resetStage sets phase to -1 and
		// later polls return -1 until setStage runs again.
		if (phase == 3) {
			resetStage();
			animState = 0;
			onStageFinished();
			return 3;
		}
		return phase;
	}

	/**
	 * 重置动画资源
	 */
	public final void resetStage() {
		frameImages = null; focused = false; fadeStep = 0; icons = null; explosionImages = null; cursor = null; isReady = false; angle = -1; animState = 0; phase = -1;
	}

	/**
	 * 设置动画阶段
	 */
	public final void setStage(int phase) {
		this.phase = phase;
		// Only phase 0 resets limitLeft to -170 and baseY to 0; other phases keep the earlier
		// positions.
		if (phase == 0) {
			limitLeft = -170; // 左限制初始位置
			baseY = 0;
		}
	}

	/**
	 * 绘制动画阶段
	 */
	public final void drawStage(Graphics g, int x1, int x2) {
		// The right icon is always index 1, while x1 picks the left icon or skips it when
		// negative.
		drawCommandIcons(g, x1, 1);
		switch (phase) {
			case 0: // 淡入
				baseY += 3;
				if (baseY >= 18) phase = 1;
				baseY = 18;
				phase = 1;
				return;
			case 2: // 淡出
				// Phase 2 lowers baseY by 3 per frame; from 18 it reaches 0 on the sixth call and
				// sets phase 3, which pollPhase then reports and clears.
				baseY -= 3;
				if (baseY <= 0) phase = 3;
				break;
			default:
				break;
		}
	}

}
