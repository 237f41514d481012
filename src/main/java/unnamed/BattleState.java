/*
 * Holds the shared state of the battle and world screens, together with the hud code that draws
 * and drives it. slotCount, placeNames, captionY, slotValues and chapterIds have initializers, and the
 * constructor allocates the tables and sets the sizes that the draw and save methods read. Other
 * fields keep the Java default of zero, false or null until code assigns them. Most fields are
 * package-private or public, so other classes in the package read and write them directly, and
 * nothing here guards the order of those writes. Images come from the MIDP lcdui API, and
 * collections use the legacy Vector and Hashtable types.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleState {
    int slotCount = 21;
    // Display names of the world's places
    private String[] placeNames = {"N\u00fai l\u1eeda", "R\u1eebng", "L\u00e0ng Hayala", "Th\u1ecb tr\u1ea5n Auer",
            "Khu Th\u00e0nh c\u1ed5", "r\u1eebng H\u1eafc \u00e1m", "B\u00ecnh nguy\u00ean Rawlsk",
            "Kinh th\u00e0nh Rogge", "Th\u00e0nh ph\u1ed1", "th\u00e1p V\u0129nh H\u1eb1ng"};
    public int mapIndex;
    public int areaIndex;
    private Image[] tileImages;
    public Image backgroundImage;
    String[] textLines;
    /**
     * Raw Vector, as on CLDC, which has no generics. Elements come back as Object and must be cast
     * by callers, and the field stays null until assigned.
     */
    private Vector messageQueue;
    public boolean visible;
    public int state;
    private int offsetX;
    private int offsetY;
    int frame;
    private int timer;
    private String[] itemNames;
    int selection;
    int scroll;
    public boolean paused;
    private Vector projectiles;
    private int cursorX;
    private int cursorY;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private int[] layerOrder;
    private int targetX;
    private int targetY;
    private int moveStep;
    private int tick;
    private Vector enemies;
    private boolean blinking;
    private Image panelImage;
    public boolean finished;
    private int blinkTimer;
    private Image[] effectImages;
    private int shakeX;
    private int shakeY;
    private int shakeTimer;
    private int fadeLevel;
    int menuIndex;
    private int[] menuItems;
    private int menuTop;
    private int menuCount;
    Image[] faceImages;
    int faceIndex;
    private int textIndex;
    int textLength;
    private int textX;
    private int textY;
    private Image[] numberImages;
    private int numberWidth;
    private int numberHeight;
    private int barWidth;
    private int barValue;
    private int barMax;
    Vector dropItems;
    private Vector npcs;
    private int npcIndex;
    int[] itemCounts;
    int[] itemIds;
    int level;
    int experience;
    int score;
    private int comboCount;
    private int comboTimer;
    int hp;
    int maxHp;
    int mp;
    public boolean dialogOpen;
    private String[] optionLabels;
    int optionIndex;
    private int[][] spawnPoints;
    private int[] questFlags;
    private boolean questDone;
    public boolean loading;
    private int loadProgress;
    private int loadTotal;
    private int scrollX;
    private int scrollY;
    private int scrollSpeed;
    private Vector floatingTexts;
    private int[] floatOffsets;
    private int floatTimer;
    private int[] skillCooldowns;
    private int skillIndex;
    private int skillTimer;
    public boolean skillReady;
    public boolean autoMode;
    private int autoTimer;
    private int tipIndex;
    private int tipTimer;
    public boolean showTip;
    public boolean showMap;
    public boolean showMenu;
    private int mapCursorX;
    private int mapCursorY;
    private Image[] mapImages;
    public int selectedPlace;
    /**
     * Starts at zero and is not derived from placeNames, which holds ten entries, so the two agree
     * only if other code sets this field.
     */
    private int placeCount;
    boolean travelling;
    private int routeIndex;
    int day;
    private int clock;
    public boolean nightTime;
    int[] stats;
    private int partyIndex;
    private int partyX;
    private int partyY;
    String statusText;
    int statusX;
    int statusY;
    public int[] equipment;
    public int[] inventory;
    private Image[] buttonImages;
    private boolean buttonPressed;
    public int buttonIndex;
    private int pressTimer;
    boolean saved;
    private int saveSlot;
    private String[] saveNames;
    boolean confirmOpen;
    private int confirmIndex;
    int shopIndex;
    private int[] shopPrices;
    private int[][] shopStock;
    int shopScroll;
    private int tradeIndex;
    private int tradeCount;
    String hintText;
    public boolean hintVisible;
    public int zoneId;
    public boolean bossFight;
    public boolean victory;
    int rewardGold;
    int rewardExp;
    int rewardItem;
    boolean rewardShown;
    int arenaRound;
    int arenaScore;
    private String[] rankNames;
    private int[] rankScores;
    private int rankIndex;
    String[] creditLines;
    boolean creditsRolling;
    /**
     * Null until assigned, so it must be allocated before any key reads or writes.
     */
    int[] keyStates;

/*
 * Draws the battle screen's overlay each frame: digit, command and type icons, a popup dialog that
 * widens, holds and narrows, a caption that scrolls upward and brightens through mid-screen, and a
 * letterboxed bottom text panel fed from a queue. The draw methods animate by changing fields such
 * as dialogHalfWidth, captionY, barHeight and revealWidth, so each must be called once per frame to advance.
 * queueText fills the queue and nextText pops and parses an entry into the bars and shownText. onKey
 * reveals, pages or advances that text. setStage, drawStage and pollPhase share phase, and
 * updateDialog picks its wrap width through pollPhase.
 */
	boolean loadRequested = false;
	public int selectedIndex;
	public int baseY3;
	private Image[] commandIcons;         // 底部命令图标数组
	public Image sparkImage;
	String[] dialogTexts;                      // 对话文本数组
	private Vector dialogLines;           // 对话框行列表
	private int lastDialogIndex;          // 上一次对话索引
	private int dialogHeight;                // 对话框高度
	int dialogTicks;                         // 显示计数器
	private int dialogHalfWidth;              // 对话框展开宽度（半宽）
	private Image[] digitImages;           // 数字图标图片数组
	private String[] captionTexts;               // 滚屏文字数组
	int captionTextIndex;                       // 当前滚屏文字索引
	int captionY = 190;                       // 滚屏文字的Y坐标
    /**
     * Null until assigned, and no row or column sizes are set here, so any indexing must wait
     * until other code builds the array.
     */
	private int[][] lineColors;                 // 每行滚屏文字的 RGB 颜色
	public boolean captionShowing;         // 滚屏文字是否显示
	private Vector captionLines;               // 滚屏文字行列表
	private Vector pageLines;               // 底部对话文字行列表
	private int textLineCount;                   // 底部对话文字行数
	private int linesPaged;                     // 已翻过的行数
	private int linesPerPage;               // 每页行数
	private int pageStart;                     // 当前页首行索引
	private int revealWidth;                // 当前行已显示的宽度
	private int revealLine;           // 当前显示的行索引
	private int[] animFrames;             // 动画帧数组
	private int animFrame;             // 动画帧计数器
	private int animX;                   // 动画X位置
	private int animY;                   // 动画Y位置
	private int barHeight;                // 上下黑条高度
	private int bandState;                // 黑条状态 (0=无,1=展开,2=收起)
	Sprite arrowSprite;                   // 箭头精灵动画
	private Vector dialogQueue;           // 对话队列
	String shownText;                         // 当前显示的对话文本
	private int animMode;                // 动画模式
	private int spawnDelay;
	private boolean isDone;
	private Image background2;
	public boolean busy;                  // 是否正在显示对话
	int chapter;
	int[] actionCodes;
    /**
     * Row icons, indexed by each entry's type.
     */
	private Image[] typeIcons;
	public boolean scenePending;
	public boolean inputLocked;
	boolean hasMorePrompts;               // 是否有待显示的升级提示
	int[] levelUpCounts;                       // 升级提示计数器数组

	// ===== drawCommandIcons =====
	// 功能: 绘制底部命令按钮图标（左侧、右侧按钮）
	//   index<0 表示不绘制该侧按钮。
	public final void drawCommandIcons(Graphics g, int leftIcon, int rightIcon) {
		// Anchor 36 pins the icon's bottom-left corner to the screen's bottom-left, and anchor 40
		// pins the right icon's bottom-right; a negative index skips that side.
		if (leftIcon >= 0) g.drawImage(commandIcons[leftIcon], 0,   240, 36); // 锚点 BOTTOM | LEFT
		g.setClip(0, 0, 320, 240);
		if (rightIcon >= 0) g.drawImage(commandIcons[rightIcon], 320, 240, 40); // 锚点 BOTTOM | RIGHT
		g.setClip(0, 0, 320, 240);
	}

	/**
	 * 功能: 加载界面所需的图片资源（粒子 yh.png、箭头精灵、指令图标数组）
	 */
	public final void loadImages() {
		try {
			sparkImage = Image.createImage("/game2/yh.png");
			arrowSprite = new Sprite("/spx/jiantou.sprite", "/spx/jiantou.png"); // 加载箭头精灵
			commandIcons = new Image[18]; 
			// The 18 entries come from successive loads of one resource, and only the last passes
			// true; any exception is swallowed and leaves the remaining entries null.
			for (int i = 0; i < 17; i++) commandIcons[i] = ResourceUtils.loadImageStream("/data/command.bin", false); // 图标
			commandIcons[17] = ResourceUtils.loadImageStream("/data/command.bin", true); // 指令图标
		} catch (Exception e) {}
	}

	/**
	 * 功能: 重置游戏进度
	 */
	public final void reset() {
		party = new Party();
		storyStep = 0;
		party.equippedIds = new int[][]{
			{59,68,50,77,131},
			{95,104,86,113,129},
			{59,68,122,77,130},
			{0},{0}
		};
		scenePending = false;
		inputLocked = false;
		fadeMode = 3;
		WorldScreen.stage = 0;
		WorldScreen.subStage = 0;
		chapter = -1;
		actionCodes[0] = -1;
		party.resetHistory();
	}

	/**
	 * 功能: 绘制加载进度百分比
	 */
	public final void drawProgress(Graphics g, int pct) {
		try {
			// Type icons load only when the value passed is exactly 4, and the null check keeps
			// them from loading twice.
			if (pct == 4) {
				if (typeIcons == null) {
					typeIcons = new Image[8];
					for (int i = 0; i < 7; i++) typeIcons[i] = ResourceUtils.loadImageStream("/data/djtb.bin", false);
					typeIcons[7] = ResourceUtils.loadImageStream("/data/djtb.bin", true);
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
		if (digitImages == null) loadDigitImages(); // 延迟加载数字图片
		int multiplier = 1;
		String str = num + "";
		// Digits are drawn right to left, 5 px apart, with anchor 24 right-aligning each on x: for
		// 305, multiplier 1 draws 5 at x, 10 draws 0 at x-5 and 100 draws 3 at x-10.
		for (int i = str.length(); i > 0; i--) {
			g.drawImage(digitImages[(num / multiplier) % 10], x, y, 24);
			x -= 5; // 向左偏移
			multiplier *= 10;
		}
	}

	/**
	 * 功能: 在指定位置向右绘制数字图标（左对齐显示）
	 */
	public final void drawNumberLeft(Graphics g, int x, int y, int num) {
		if (num < 0) num = 0;
		if (digitImages == null) loadDigitImages(); // 延迟加载数字图片
		String str = num + "";
		// Each character of the decimal string is parsed as an image index, and anchor 20 places
		// it top-left, so 305 draws 3, 0 and 5 at x, x+5 and x+10.
		for (int i = 0; i < str.length(); i++) {
			g.drawImage(digitImages[Integer.parseInt(str.substring(i, i + 1))], x, y, 20);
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
	 *   - 自动检测: 检查 levelUpCounts[] 是否有升级提示
	 */
	public final void updateDialog(Graphics g) {
		// dialogTicks rises only on the wrap frame and on frames drawn at full width, so the text
		// stays up for about 50 frames after widening ends before the else branch narrows the
		// panel.
		if (dialogVisible && dialogTicks < 50) { // 对话框显示中且计数器未超过50
			if (lastDialogIndex != dialogIndex) { // 对话索引变化 → 重置
				lastDialogIndex = dialogIndex;
				dialogLines = null;
			}
			// Nothing is drawn on the wrap frame; only the lines and dialogHeight, the line count
			// times GameConfig.fontHeight plus 6, are set.
			if (dialogLines == null) { // 首次: 对话文本换行解析
				// pollPhase is used rather than phase, so a finished stage is consumed here. Stage
				// phase 1 wraps at 280 px for the 142 px half width, a 284 px panel, and any other
				// phase wraps at 290 px for the full 320 px panel.
				if (pollPhase() == 1) { // 根据阶段状态选择不同换行宽度
					dialogLines = ResourceUtils.wrapText(dialogTexts[dialogIndex], GameConfig.font, 280, "~"); // 窄版
				} else {
					dialogLines = ResourceUtils.wrapText(dialogTexts[dialogIndex], GameConfig.font, 290, "~"); // 宽版
				}
				// 计算对话框总高度
				dialogHeight = dialogLines.size() * GameConfig.fontHeight + 6;
			} else {
				// The panel is centred on (160, 90): with two lines and a fontHeight of 14,
				// dialogHeight is 34, so the panel spans y 73 to 107.
				fillPanel(g, 160 - dialogHalfWidth, 90 - (dialogHeight / 2),
						dialogHalfWidth << 1, dialogHeight, 0, 0); // 绘制对话框背景
				if (pollPhase() == 1) { // 窄版对话框展开到 142px
					// Widening adds 20 to the half width per frame and returns before any text is
					// drawn; from 0 it reaches 140 after 7 frames and clamps at 142 on the 8th.
					if (dialogHalfWidth < 142) {
						dialogHalfWidth += 20;
						if (dialogHalfWidth > 142) dialogHalfWidth = 142;
						return;
					}
				} else { // 宽版展开到 160
					if (dialogHalfWidth < 160) {
						dialogHalfWidth += 20;
						if (dialogHalfWidth > 160) dialogHalfWidth = 160;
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
								90 - (dialogHeight / 2) + 3 + i * GameConfig.fontHeight, 17); // 居中锚点
					}
				} else { // 多行: 左对齐
					for (int i = 0; i < dialogLines.size(); i++) {
						g.drawString((String) dialogLines.elementAt(i), 20,
								90 - (dialogHeight / 2) + 3 + i * GameConfig.fontHeight, 20); // 左对齐锚点
					}
				}

			}
			dialogTicks++; // 计数器递增
		} else {
			// 检测是否有升级事件待显示
			if (hasMorePrompts) {
				// Each pass shows one message for the first positive counter. hasMorePrompts is
				// cleared once index 2 is passed without one.
				for (int i = 0; i < levelUpCounts.length; i++) { // 遍历检查升级事件
					if (levelUpCounts[i] > 0) {
						// 有升级事件 → 显示升级消息
						dialogIndex = 27;
						dialogLines = null;
						// The level shown counts up as the counter drains: with
						// party.level[i] 5 and levelUpCounts[i] 2, the first message
						// uses 4 and the next uses 5.
						dialogTexts[27] = party.names[i] + "\u0110\u1ea1t t\u1edbi" + (party.level[i] - levelUpCounts[i] + 1) + "C\u1ea5p \u0111\u1ed9"; // 拼接升级消息
						levelUpCounts[i]--; // 计数器递减
						dialogVisible = true;
						dialogTicks = 0;
						break;
					}
					if (i == 2) hasMorePrompts = false; // 检查完毕，无待显示升级事件
				}
			}
			// Narrowing takes 20 px per frame, and at 0 every dialog field is reset so the next
			// dialog opens from a closed panel.
			if (dialogHalfWidth > 0) { // 对话框还有展开痕迹 → 收缩
				fillPanel(g, 160 - dialogHalfWidth, 90 - (dialogHeight / 2),
						dialogHalfWidth << 1, dialogHeight, 0, 0); // 绘制收缩中的背景
				dialogHalfWidth -= 20;
				if (dialogHalfWidth <= 0) { // 完全收缩 → 重置
					lastDialogIndex = -1;
					dialogLines = null;
					dialogTicks = 0;
					dialogHalfWidth = 0;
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
			if (digitImages == null) digitImages = new Image[13]; // 创建13张图片的容器
			for (int i = 0; i < 12; i++) digitImages[i] = ResourceUtils.loadImageStream("/data/num.bin", false); // 加载0-11
			digitImages[12] = ResourceUtils.loadImageStream("/data/num.bin", true); // 加载12
		} catch (Exception e) {}
	}

	/**
	 * 功能: 绘制向上滚动的滚屏文字（经过屏幕中部时渐亮，之后渐暗）
	 */
	public final void drawCaption(Graphics g) {
		// The screen is filled black first, so this caption covers whatever was drawn before it.
		if (captionShowing) { // 滚动文字可见
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			// The first visible frame only wraps the text at 260 px and gives each line a zeroed
			// RGB triple.
			if (captionLines == null) { // 首次: 文字换行
				captionLines = ResourceUtils.wrapText(captionTexts[captionTextIndex], GameConfig.font, 260, "~"); // 用指定换行符
				lineColors = new int[captionLines.size()][3]; // 每行文字一个[r,g,b]渐变状态
			} else {
				for (int i = 0; i < captionLines.size(); i++) {
					// A line brightens while its y is in (80, 180] and fades once at or above y
					// 80. Steps of 5, 4 and 2 stop at 245, 184 and 68, all exact multiples, so
					// fading returns each channel exactly to 0 and setColor never gets a negative
					// value.
					if (captionY + i * GameConfig.fontHeight <= 180 && captionY + i * GameConfig.fontHeight > 80) { // 正在经过屏幕中部
						// 逐渐变亮
						if (lineColors[i][0] < 242) lineColors[i][0] += 5; // R通道递增
						if (lineColors[i][1] < 182) lineColors[i][1] += 4; // G通道递增
						if (lineColors[i][2] < 68)  lineColors[i][2] += 2; // B通道递增
					} else if (captionY + i * GameConfig.fontHeight <= 80) { // 已经过中部
						// 逐渐变暗到黑色
						if (lineColors[i][0] > 0) lineColors[i][0] -= 5;
						if (lineColors[i][1] > 0) lineColors[i][1] -= 4;
						if (lineColors[i][2] > 0) lineColors[i][2] -= 2;
					}
					g.setColor(lineColors[i][0], lineColors[i][1], lineColors[i][2]); // 当前颜色
					g.drawString((String) captionLines.elementAt(i), 30, captionY + i * GameConfig.fontHeight, 20); // 左对齐
				}
				// The block rises 1 px per frame until captionY reaches minus its height, which puts
				// every line above the top edge; it then restarts at y 190.
				if (captionY > -captionLines.size() * GameConfig.fontHeight) { // 向上滚动
					captionY--;
				} else { // 滚动完成
					endCaption();
					// Only the caption at index 3 switches the world screen to state 3 when it
					// ends.
					if (captionTextIndex == 3) WorldScreen.instance.changeState(WorldScreen.WALKING); // 第3段文字结束 → 切换状态
				}
			}
			if (captionTextIndex == 0) { // 绘制按钮图标
				drawCommandIcons(g, -1, 9);
			}
		}
	}

	/**
	 * Ends the caption as its last frame does; the next one starts again at y 190.
	 */
	final void endCaption() {
		captionShowing = false;
		captionLines = null;
		captionY = 190; // 重置起始位置
	}

	/**
	 * 功能: 绘制黑色上下条和底部对话文字
	 * 对话文字只在 shownText != null 时绘制
	 */
	public final void drawTextPanel(Graphics g) {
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
		if (shownText != null) {
			// A positive animMode steps through animFrames and holds back the text, but modes
			// parsed by nextText are never positive.
			if (animMode > 0) { // 动画播放中
				g.drawImage(null, animX, animY, 33);
				animFrame++;
				if (animFrame > animFrames.length - 1) { animFrame = 0; animMode = 0; }
			}
			if (animMode > 0) return;
			// 文字换行
			if (pageLines == null) {
				pageLines = ResourceUtils.wrapText(shownText, GameConfig.font, 280, "^"); // 换行
				textLineCount = pageLines.size();
			}
			g.setColor(0);
			g.fillRect(0, 240 - barHeight, 320, barHeight); // 下方条填充黑色
			g.setColor(0xFFFFFF);
			// revealWidth is the clip width that reveals the current line, growing 16 px per frame
			// up to 320. When the page's first line is also the entry's last and the reveal has
			// passed its width, it jumps to 320.
			if (revealWidth < 320) { // 横向逐步显示文字
				revealWidth += 16; // 每次16px
				if (pageStart < pageLines.size()
						&& revealWidth > GameConfig.font
								.stringWidth(pageLines.elementAt(pageStart) + "") &&
						pageStart + 1 >= pageLines.size()) {
					revealLine++; // 切换到下一行
					revealWidth = 320;
				}
			} else if (revealLine < linesPerPage - 1) { // 切换到下一行
				revealWidth = 0; revealLine++;
			}
			// 箭头提示
			arrowSprite.setAnimation(4);
			arrowSprite.paint(g, 303, 235);
			arrowSprite.update();
			for (int i = pageStart; i < textLineCount; i++) {
				if (i < pageLines.size()) {
					// Only the line being revealed gets a clip of width revealWidth. Lines are
					// placed bottom-up, so the page's first line, at index pageStart, sits linesPerPage
					// rows above the bottom edge.
					if (revealLine == i % linesPerPage) { // 设置剪切区域显示正在展开的行
						g.setClip(0, 240 - ((GameConfig.fontHeight - 4) / 2) - (GameConfig.fontHeight + 2) * (linesPerPage - revealLine), revealWidth, GameConfig.fontHeight + 2);
					}
					// Mode -2 draws the entry yellow and skips the green prefix; other modes draw
					// white and redraw the first line green up to and including its first colon.
					if (animMode == -2) {
						g.setColor(0xFFFF00); // 黄色
					} else {
						g.setColor(255,255,255); // 白色
					}
					if (i == 0) {
						String s = pageLines.elementAt(i) + "";
						g.drawString(s, 5, 240 - (GameConfig.fontHeight + 2) * (linesPerPage - i + pageStart) - ((GameConfig.fontHeight - 4) / 2), 20);
						// 冒号及其之前的部分用绿色绘制
						if (animMode >= -1) {
							g.setColor(0x00FF00); // 绿色
							// With no colon, indexOf gives -1, so the green overlay is an empty
							// string.
							g.drawString(s.substring(0, s.indexOf(":") + 1), 5, 240 - (GameConfig.fontHeight + 2) * (linesPerPage - i + pageStart) - ((GameConfig.fontHeight - 4) / 2), 20);
						}
					} else {
						g.drawString(pageLines.elementAt(i) + "", 5, 240 - (GameConfig.fontHeight + 2) * (linesPerPage - i + pageStart) - ((GameConfig.fontHeight - 4) / 2), 20);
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
		String text = null;
		isDone = false;
		if (dialogQueue != null && dialogQueue.size() > 0) {
			text = (String) dialogQueue.elementAt(0);
			// An entry with at least five '~' parts carries a leading integer, a mode, x and y
			// before the text. A non-integer in parts 0 to 3 throws NumberFormatException before
			// removal, so the entry stays queued.
			String[] parts = ResourceUtils.split(text, "~");
			if (parts.length > 4) { // 至少5段
				Integer.parseInt(parts[0]);
				animMode = Integer.parseInt(parts[1]); // 动画模式
				// Non-negative modes become -1; a value such as -2 is kept and turns the text
				// yellow.
				if (animMode >= 0) animMode = -1;
				animX = Integer.parseInt(parts[2]);   // X坐标
				animY = Integer.parseInt(parts[3]);   // Y坐标
				text = parts[4];                        // 文字内容
			}
			dialogQueue.removeElementAt(0);
		}
		// A null result still sets busy and starts closing the bars with bandState 2; onKey clears
		// busy when it receives the null.
		if (text != null) {
			spawnDelay = 0;
			bandState = 1; // 条形状态: 展开
		} else {
			bandState = 2; // 条形状态: 收起
		}
		pageStart = 0;
		busy = true;
		return text;
	}

	/**
	 * 功能: 按键交互（确认键 -5 或数字键5）
	 */
	public final void onKey(int key) {
		// Key -5 or 53, the '5' character code, advances in three steps: finish revealing the
		// page, then turn the page, then fetch the next queued entry.
		if (busy && (key == -5 || key == 53)) {
			if (animMode > 0) return;
			if (revealWidth < 320) {
				revealLine = linesPerPage - 1;
				revealWidth = 320;
			} else if (linesPaged < textLineCount - 2) {
				linesPaged += 2; pageStart += linesPerPage; revealWidth = 0; revealLine = 0;
			} else {
				// Paging state is cleared before nextText, so the new entry is wrapped again from
				// its first line.
				pageLines = null; pageStart = 0; revealWidth = 0; revealLine = 0; linesPaged = 0;
				shownText = nextText();
				if (shownText == null) { busy = false; background2 = null; }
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
			skillCursor = 0;
			resetSelection();
			return 3;
		}
		return phase;
	}

	/**
	 * 重置动画资源
	 */
	public final void resetStage() {
		frameImages = null; focused = false; fadeStep = 0; icons = null; skillImages = null; cursor = null; slotsLoaded = false; openMenuType = -1; skillCursor = 0; phase = -1;
	}

	/**
	 * 设置动画阶段
	 */
	public final void setStage(int phase) {
		this.phase = phase;
		// Only phase 0 resets panelY to -170 and slideProgress to 0; other phases keep the earlier
		// positions.
		if (phase == 0) {
			panelY = -170; // 面板初始位置
			slideProgress = 0;
		}
	}

	/**
	 * 绘制动画阶段
	 */
	public final void drawStage(Graphics g, int leftIcon, int unused) {
		// The right icon is always index 1, while leftIcon picks the left icon or skips it when
		// negative.
		drawCommandIcons(g, leftIcon, 1);
		switch (phase) {
			case 0: // 淡入
				slideProgress += 3;
				if (slideProgress >= 18) phase = 1;
				slideProgress = 18;
				phase = 1;
				return;
			case 2: // 淡出
				// Phase 2 lowers slideProgress by 3 per frame; from 18 it reaches 0 on the sixth call and
				// sets phase 3, which pollPhase then reports and clears.
				slideProgress -= 3;
				if (slideProgress <= 0) phase = 3;
				break;
			default:
				break;
		}
	}


/*
 * Draws the framed pop-up panels of the menus on a 320-pixel-wide screen: drawMenu renders one of
 * several menu pages chosen by a type number, and drawList renders a box holding either a list of
 * entries with per-entry counts, a total and a gold balance, or whatever drawPanelContent draws.
 * Both are called once per frame and share the lazily loaded frameImages border set, the offsets
 * table with its bobIndex, and the icons array, which each method fills for its own layout.
 * Resources load on the first call or when the menu type changes, and phase decides whether a call
 * places the panel, draws its contents or moves it away. Every step runs inside a try block, so a
 * failed load or draw ends only that frame's drawing.
 */
    private Image[] auxImages;
    public int result;
    /**
     * Selection sprite, loaded for menu types 2 and 4.
     */
    private Sprite cursor;
    /**
     * Border pieces shared by both panels: slot 0 top-left corner, 1 top edge tile, 2 top-right
     * corner, 3 left edge tile, 4 right edge tile, 5 bottom-left, 6 bottom edge tile, 7
     * bottom-right; slots 11 and 12 are the two bobbing images at the top corners. Whichever draw
     * method runs first loads them.
     */
    private Image[] frameImages;
    private int panelHeight;
    /**
     * Top y of the drawMenu panel: 20 while phase is 0, and minus panelHeight while phase is 2,
     * which puts the panel's bottom edge at the top of the screen.
     */
    private int panelY;
    /**
     * Index into offsets; the chosen value pushes the two side arrows apart by the same amount on
     * each side.
     */
    private int bobIndex;
    /**
     * Images of the current layout: drawMenu refills it on every menu change, while drawList
     * builds its own set only while this is null.
     */
    Image[] icons;
    int selectedRow;
    int selectedColumn;
    private int scrollTop;
    private Image[] skillImages;
    private int boxX;
    /**
     * In drawList, the y the entering box is compared with, and in state 1 the y base of the
     * content: 0 for the counted list, 20 otherwise.
     */
    private int boxContentY;
    /**
     * Size of the drawList box, whose top-left corner is boxX, boxY.
     */
    private int boxWidth;
    private int boxHeight;
    /**
     * Top y of the drawList box.
     */
    private int boxY;
    /**
     * Changed in steps of 20: raised while below 100 on entering and lowered while above 0 on
     * leaving.
     */
    private int fadeStep;
    /**
     * 1 selects the counted list layout in drawList and hides its top-corner images; any other
     * value hands the content to drawPanelContent.
     */
    private int listLayout;
    int count;
    /**
     * Rows shown at once; the total and gold lines are placed below them.
     */
    private int visibleRows;
    /**
     * Height in pixels of one list row.
     */
    private int rowHeight;
    /**
     * Running total of the tallied rows: buy() takes it from party.gold, while sell adds
     * it to gold; drawList shows it next to the resulting gold. costValue receives the price of the
     * highlighted row, halved outside the counted list.
     */
    int amount;
    int costValue;
    /**
     * Title and text pairs shown by menu type 5, picked by infoIndex; a negative infoIndex shows
     * neither.
     */
    private String[] infoTitles;
    private String[] infoTexts;
    int infoIndex;
    private int waitTicks;
    private int[] lookupTable;
    public int menuCounter;
    int markerX;
    public int layer;

    /**
     * Draws one frame of the menu of the given type, with noTitle suppressing the title image. It
     * has to run every frame: besides drawing, it advances the bob animation and, through phase,
     * places the panel.
     */
    public final void drawMenu(Graphics g, int menuType, boolean noTitle) {
        try {
            // frameImages is assigned before its loads, so if one throws, later calls skip loading
            // and the remaining slots stay null.
            if (frameImages == null) {
                focused = false;
                party.buildMemberOrder();
                frameImages = new Image[13];
                for (int i = 0; i < 7; i++) {
                    // Eight calls on the same file fill slots 0 to 7; only the last passes true.
                    frameImages[i] = ResourceUtils.loadImageStream("/data/xk.bin", false);
                }
                frameImages[7] = ResourceUtils.loadImageStream("/data/xk.bin", true);
                frameImages[11] = Image.createImage("/popName/all/name12.png");
                frameImages[12] = Image.createImage("/popName/all/name13.png");
            }
            // Load the resources of a newly opened menu
            if (this.openMenuType != menuType) {
                this.menuCounter = 0;
                resetSelection();
                // openMenuType is set before the images load, so a load that throws leaves this menu
                // partly loaded and is not retried on the next call.
                this.openMenuType = menuType;
                resetScrollText();
                // Selection and scroll restart at the top for every newly opened menu.
                this.selectedRow = 0;
                this.selectedColumn = 0;
                this.scrollTop = 0;
                // 170 is the height for types without their own case; the cases below override it.
                this.panelHeight = 170;
                switch (menuType) {
                    case 0:
                        this.panelHeight = 142;
                        this.icons = new Image[20];
                        for (int i = 1; i < 10; i++) {
                            this.icons[i] = Image.createImage("/popName/all/name" + i + ".png");
                        }
                        this.icons[19] = Image.createImage("/img/dengji.png");
                        break;
                    case 2:
                        this.listSize = 5;
                        this.panelHeight = 152;
                        this.icons = new Image[27];
                        this.icons[1] = Image.createImage("/popName/all/name5.png");
                        // zb/name01 to name06 fill slots 2 to 7, right after the name5 bar in slot
                        // 1.
                        for (int i = 1; i < 7; i++) {
                            this.icons[i + 1] = Image.createImage("/img/zb/name0" + i + ".png");
                        }
                        this.icons[9] = Image.createImage("/popName/all/name1.png");
                        this.icons[10] = Image.createImage("/popName/all/name2.png");
                        this.icons[11] = Image.createImage("/popName/all/name3.png");
                        this.icons[12] = Image.createImage("/popName/all/name4.png");
                        this.icons[13] = Image.createImage("/popName/all/name8.png");
                        this.icons[14] = Image.createImage("/popName/all/name9.png");
                        this.cursor = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
                        this.icons[18] = Image.createImage("/popName/all/name18.png");
                        this.icons[19] = Image.createImage("/popName/all/name19.png");
                        break;
                    case 3:
                        // The item page's option count is the item count at the moment the menu
                        // opens.
                        this.listSize = party.bagIds.size();
                        this.panelHeight = 146;
                        this.icons = new Image[9];
                        this.icons[1] = Image.createImage("/popName/all/name5.png");
                        // i from 1 to 3 fills slots 5 to 7; slot 8 takes the final call, which
                        // passes true.
                        for (int i = 1; i < 4; i++) {
                            this.icons[i + 4] = ResourceUtils.loadImageStream("/data/dj.bin", false);
                        }
                        this.icons[8] = ResourceUtils.loadImageStream("/data/dj.bin", true);
                        break;
                    case 4:
                        this.listSize = 5;
                        this.panelHeight = 142;
                        this.icons = new Image[12];
                        this.icons[7] = Image.createImage("/popName/all/name5.png");
                        this.icons[8] = Image.createImage("/popName/all/name8.png");
                        this.icons[9] = Image.createImage("/popName/all/name9.png");
                        this.icons[10] = ResourceUtils.loadImageStream("/data/jnjm.bin", false);
                        this.icons[11] = ResourceUtils.loadImageStream("/data/jnjm.bin", true);
                        // Nine calls on jn.bin fill skillImages 0 to 8.
                        this.skillImages = new Image[9];
                        for (int i = 0; i < 8; i++) {
                            this.skillImages[i] = ResourceUtils.loadImageStream("/data/jn.bin", false);
                        }
                        this.skillImages[8] = ResourceUtils.loadImageStream("/data/jn.bin", true);
                        this.cursor = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
                        break;
                    case 5:
                        this.panelHeight = 142;
                        this.icons = new Image[6];
                        this.icons[1] = Image.createImage("/img/name1.png");
                        this.icons[2] = Image.createImage("/img/name2.png");
                        this.icons[5] = Image.createImage("/popName/all/name5.png");
                        break;
                    case 6:
                        this.panelHeight = 120;
                        this.listSize = 3;
                        this.icons = new Image[9];
                        this.icons[1] = ResourceUtils.loadImageStream("/data/sys.bin", false);
                        this.icons[2] = ResourceUtils.loadImageStream("/data/sys.bin", false);
                        this.icons[3] = ResourceUtils.loadImageStream("/data/sys.bin", true);
                        this.icons[4] = Image.createImage("/popName/all/name5.png");
                        this.icons[5] = Image.createImage("/popName/all/name14.png");
                        this.icons[6] = Image.createImage("/popName/all/name15.png");
                        this.icons[7] = Image.createImage("/popName/all/name10.png");
                        this.icons[8] = Image.createImage("/popName/all/name11.png");
                        break;
                    default:
                        break;
                }
                // Every type gets its title at icons[0]; type 2, for example, loads bt3.png. Type
                // 1 has no case, so the previous icons array receives it.
                this.icons[0] = Image.createImage("/img/bt" + (menuType + 1) + ".png");
                party.buildMemberOrder();
            }
            // Advances every call and wraps past the last offset; with 4 offsets the index runs 0,
            // 1, 2, 3, 0.
            this.bobIndex++;
            if (this.bobIndex > this.offsets.length - 1) {
                this.bobIndex = 0;
            }
            g.setColor(42, 8, 30);
            // Centred on a 320-pixel-wide screen: a width of 200 starts at x 60.
            g.fillRect((320 - this.panelWidth) / 2, this.panelY, this.panelWidth, this.panelHeight);
            if (!noTitle) {
                g.drawImage(this.icons[0], 160, this.panelY - 13, 17);
            }
            // Edge tiles are 10 pixels apart and panelWidth / 10 of them are drawn, so width 200
            // gives 20 tiles from x 60 to 250; the bottom row is anchored BOTTOM|LEFT (36) so it
            // sits above panelY + panelHeight.
            for (int i = 0; i < this.panelWidth / 10; i++) {
                g.drawImage(frameImages[1], (320 - this.panelWidth) / 2 + i * 10, this.panelY, 20);
                g.drawImage(frameImages[6], (320 - this.panelWidth) / 2 + i * 10, this.panelY + this.panelHeight, 36);
            }
            // The right column is anchored TOP|RIGHT (24) at the right edge so it lies inside the
            // panel.
            for (int i = 0; i < this.panelHeight / 10; i++) {
                g.drawImage(frameImages[3], (320 - this.panelWidth) / 2, this.panelY + i * 10, 20);
                g.drawImage(frameImages[4], (320 - this.panelWidth) / 2 + this.panelWidth, this.panelY + i * 10, 24);
            }
            // Corners sit one pixel outside the rectangle, anchored toward it, so they cover the
            // ends of the edge rows.
            g.drawImage(frameImages[0], (320 - this.panelWidth) / 2 - 1, this.panelY - 1, 20);
            g.drawImage(frameImages[2], (320 - this.panelWidth) / 2 + this.panelWidth + 1, this.panelY - 1, 24);
            g.drawImage(frameImages[5], (320 - this.panelWidth) / 2 - 1, this.panelY + this.panelHeight + 1, 36);
            g.drawImage(frameImages[7], (320 - this.panelWidth) / 2 + this.panelWidth + 1,
                    this.panelY + this.panelHeight + 1, 40);
            // The two images sway in opposite directions by the same offset, the left subtracting
            // it and the right adding it.
            if (!this.focused) {
                g.drawImage(frameImages[11], (320 - this.panelWidth) / 2 + 9 - 15 - this.offsets[this.bobIndex],
                        this.panelY - 5, 36);
                g.drawImage(frameImages[12],
                        (320 - this.panelWidth) / 2 + 9 - 15 + this.panelWidth + this.offsets[this.bobIndex],
                        this.panelY - 5, 36);
            }
            // Only state 1 draws a page; states 0 and 2 just set panelY for this frame and leave
            // phase unchanged.
            switch (this.phase) {
                case 0:
                    this.panelY = 20;
                    break;
                case 1:
                    switch (menuType) {
                        case 0:
                            drawStatList(g);
                            return;
                        case 2:
                            drawDetail(g);
                            return;
                        case 3:
                            drawBagList(g);
                            return;
                        case 4:
                            drawSlots(g);
                            return;
                        case 5:
                            // Four name5 bars at 11, 29, 51 and 67 below contentY frame two
                            // headings and the text under them.
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 11, 20);
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 13 + 16, 20);
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 15 + 36, 20);
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 13 + 54, 20);
                            g.drawImage(this.icons[1], 160, this.contentY + 11 + 5, 17);
                            g.drawImage(this.icons[2], 160, this.contentY + 13 + 36 + 5, 17);
                            // The selected title is centred under the first heading; the body goes
                            // to drawScrollingText in a box inset 13 pixels each side, panelWidth
                            // - 26 wide and 60 high.
                            if (this.infoIndex >= 0) {
                                g.setColor(16777215);
                                g.drawString(this.infoTitles[this.infoIndex], 160, this.contentY + 13 + 19, 17);
                                drawScrollingText(g, this.infoTexts[this.infoIndex],
                                        (320 - this.panelWidth) / 2 + 13, this.contentY + 13 + 54 + 4,
                                        this.panelWidth - 26, 60);
                            }
                            return;
                        case 6:
                            drawFrame(g);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Moves the panel fully above the screen, its bottom edge landing at y 0.
                    this.panelY = -this.panelHeight;
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {}
    }

    /**
     * Draws one frame of the box at boxX, boxY; index only picks the list title. phase 0
     * places the box and moves on to state 1, state 1 draws the contents, and state 2 moves the
     * box up.
     */
    public final void drawList(Graphics g, int index) {
        try {
            // Shares frameImages with drawMenu; if drawMenu loaded it first, resetScrollText isn't called
            // here.
            if (frameImages == null) {
                resetScrollText();
                frameImages = new Image[13];
                for (int i = 0; i < 7; i++) {
                    frameImages[i] = ResourceUtils.loadImageStream("/data/xk.bin", false);
                }
                frameImages[7] = ResourceUtils.loadImageStream("/data/xk.bin", true);
                frameImages[11] = Image.createImage("/popName/all/name12.png");
                frameImages[12] = Image.createImage("/popName/all/name13.png");
            }
            g.setColor(42, 8, 30);
            g.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
            // Same border construction as drawMenu, but placed at boxX rather than centred.
            for (int i = 0; i < this.boxWidth / 10; i++) {
                g.drawImage(frameImages[1], this.boxX + i * 10, this.boxY, 20);
                g.drawImage(frameImages[6], this.boxX + i * 10, this.boxY + this.boxHeight, 36);
            }
            for (int i = 0; i < this.boxHeight / 10; i++) {
                g.drawImage(frameImages[3], this.boxX, this.boxY + i * 10, 20);
                g.drawImage(frameImages[4], this.boxX + this.boxWidth, this.boxY + i * 10, 24);
            }
            g.drawImage(frameImages[0], this.boxX - 1, this.boxY - 1, 20);
            g.drawImage(frameImages[2], this.boxX + this.boxWidth + 1, this.boxY - 1, 24);
            g.drawImage(frameImages[5], this.boxX - 1, this.boxY + this.boxHeight + 1, 36);
            g.drawImage(frameImages[7], this.boxX + this.boxWidth + 1, this.boxY + this.boxHeight + 1, 40);
            switch (this.phase) {
                case 0:
                    // The 50-pixel step and the boxContentY check are overridden later in this pass:
                    // whatever their outcome, the state ends at 1 with boxY 0 for the
                    // counted list or 20 otherwise.
                    this.boxY += 50;
                    if (this.boxY >= this.boxContentY) {
                        if (this.listLayout == 1) {
                            this.boxY = 0;
                        } else {
                            this.boxY = 20;
                        }
                    }
                    // Only one 20-point step is taken per entry, since the state moves to 1 right
                    // after.
                    if (this.fadeStep < 100) {
                        this.fadeStep += 20;
                    }
                    this.phase = 1;
                    if (this.listLayout == 1) {
                        this.boxY = 0;
                    } else {
                        this.boxY = 20;
                    }
                    break;
                case 1:
                    // Builds the list once, on the first state-1 frame with icons null; if entries
                    // is null, the entryCount already held is used.
                    if (this.icons == null) {
                        if (entries != null) {
                            entryCount = entries.size();
                        }
                        page = 0;
                        cursorRow = 0;
                        this.amount = 0;
                        // Counts and rowItemIds start at zero, one slot per entry.
                        tallies = new int[entryCount];
                        this.rowItemIds = new int[entryCount];
                        this.icons = new Image[18];
                        this.icons[0] = Image.createImage("/popName/all/name5.png");
                        this.icons[1] = Image.createImage("/popName/all/name10.png");
                        this.icons[2] = Image.createImage("/popName/all/name11.png");
                        this.icons[3] = Image.createImage("/popName/all/name7.png");
                        this.icons[4] = Image.createImage("/popName/all/name20.png");
                        this.icons[5] = Image.createImage("/popName/all/name21.png");
                        this.icons[6] = Image.createImage("/popName/all/name22.png");
                        // Slots 8 and 9 from the loop and slot 10 from the final call are the
                        // three column headers.
                        for (int i = 1; i < 3; i++) {
                            this.icons[i + 7] = ResourceUtils.loadImageStream("/data/dj.bin", false);
                        }
                        this.icons[10] = ResourceUtils.loadImageStream("/data/dj.bin", true);
                        // Index 7 selects bt4.png as the title, any other index bt3.png.
                        if (this.listLayout == 1) {
                            if (index == 7) {
                                this.icons[11] = Image.createImage("/img/bt4.png");
                            } else {
                                this.icons[11] = Image.createImage("/img/bt3.png");
                            }
                        } else {
                            this.icons[11] = Image.createImage("/img/pop1.png");
                            this.icons[12] = Image.createImage("/img/zb/name03.png");
                            this.icons[13] = Image.createImage("/img/zb/name01.png");
                            this.icons[14] = Image.createImage("/img/zb/name02.png");
                            this.icons[15] = Image.createImage("/img/zb/name04.png");
                            this.icons[16] = Image.createImage("/img/zb/name05.png");
                        }
                    }
                    if (this.listLayout == 1) {
                        // The counted list starts at y 0 instead of 20.
                        this.boxContentY = 0;
                        g.drawImage(this.icons[11], this.boxX + 35, this.boxY - 13, 17);
                        // Five row backgrounds, rowHeight apart, starting 28 pixels below the
                        // content top.
                        for (int i = 0; i < 5; i++) {
                            g.drawImage(this.icons[0], this.boxX + 11,
                                    this.boxContentY + 28 + this.rowHeight * i + (i == 5 ? 5 : 0), 20);
                        }
                        g.setColor(87, 44, 34);
                        // Highlight bar on the selected row relative to the first visible one:
                        // with rowHeight 20, cursorRow 3 and page 1 it is drawn at y 71, 19 pixels
                        // tall and inset 11 pixels each side.
                        g.fillRect(this.boxX + 11, this.boxContentY + 31 + this.rowHeight * (this.cursorRow - this.page),
                                this.boxWidth - 22, 19);
                        g.setColor(16777215);
                        // Draws rows page to page + visibleRows - 1 and skips positions past the
                        // last entry, so a short last page leaves empty rows.
                        for (int i = this.page; i < this.visibleRows + this.page; i++) {
                            if (i < this.entryCount) {
                                PlayerStats item = (PlayerStats) entries.elementAt(i);
                                // Icon anchored BOTTOM|HCENTER (33) 18 pixels below the row top;
                                // the count is left-aligned at x + 89 and the price
                                // right-aligned at x + 146.
                                g.drawImage(this.typeIcons[item.type], this.boxX + 20,
                                        this.boxContentY + 28 + this.rowHeight * (i - this.page) + 4 + 14, 33);
                                g.setColor(16777215);
                                g.drawString(item.name, this.boxX + 30,
                                        this.boxContentY + 24 + this.rowHeight * (i - this.page) + 4 + this.rowHeight, 36);
                                drawNumberLeft(g, this.boxX + 89,
                                        this.boxContentY + 28 + this.rowHeight * (i - this.page) + 10, this.tallies[i]);
                                drawNumberRight(g, this.boxX + 146,
                                        this.boxContentY + 28 + this.rowHeight * (i - this.page) + 10, item.price);
                                // rowItemIds fills in as rows are drawn, so only rows that have been
                                // visible hold their item id.
                                this.rowItemIds[i] = item.id;
                                if (this.cursorRow == i) {
                                    // The highlighted row publishes its price as costValue and gets
                                    // two arrows round its count that sway apart and together with
                                    // the bob offset.
                                    this.costValue = item.price;
                                    g.drawImage(this.icons[4],
                                            this.boxX + 89 - 2 - this.offsets[this.bobIndex],
                                            this.boxContentY + 28 + this.rowHeight * (this.cursorRow - this.page) + 10, 24);
                                    // The right arrow moves 8 pixels left for a one-digit count;
                                    // counts above 9 leave it at x + 104 plus the offset.
                                    g.drawImage(this.icons[5],
                                            this.boxX + 89 + 15 + this.offsets[this.bobIndex]
                                                    + (this.tallies[i] > 9 ? 0 : -8),
                                            this.boxContentY + 28 + this.rowHeight * (this.cursorRow - this.page) + 10, 20);
                                    // Below level 6 the text lists non-zero stat changes joined by
                                    // '~ ': HP shows attack2, MP defense2, the Tấn công label
                                    // speed2 and the Phòng thủ label luck; positives get a '+' and
                                    // negatives carry their own minus, so attack2 5 and speed2 -2
                                    // give 'HP+5~ Tấn công-2'. From level 6 the description is
                                    // shown.
                                    if (item.category < 6) {
                                        String str = "";
                                        if (item.attack2 != 0) {
                                            str = str + "HP" + (item.attack2 > 0 ? "+" : "") + item.attack2;
                                        }
                                        if (item.defense2 != 0) {
                                            str = str + "~ MP" + (item.defense2 > 0 ? "+" : "") + item.defense2;
                                        }
                                        if (item.speed2 != 0) {
                                            str = str + "~ T\u1ea5n c\u00f4ng" + (item.speed2 > 0 ? "+" : "") + item.speed2;
                                        }
                                        if (item.luck != 0) {
                                            str = str + "~ Ph\u00f2ng th\u1ee7" + (item.luck > 0 ? "+" : "") + item.luck;
                                        }
                                        drawScrollingText(g, str, this.boxX + 13,
                                                this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5 + 22,
                                                this.boxWidth - 26, 40);
                                    } else {
                                        drawScrollingText(g, item.description, this.boxX + 13,
                                                this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5 + 22,
                                                this.boxWidth - 26, 40);
                                    }
                                }
                            }
                        }
                        // Column headers above the rows, at y boxContentY + 15.
                        g.drawImage(this.icons[8], this.boxX + 49, this.boxContentY + 15, 17);
                        g.drawImage(this.icons[9], this.boxX + 89, this.boxContentY + 15, 17);
                        g.drawImage(this.icons[10], this.boxX + 132, this.boxContentY + 15, 17);
                        // Total line below the rows: a non-zero amount gets icon 1 in front,
                        // placed 5 pixels per digit plus 5 left of the right edge, so amount 120
                        // puts it 20 pixels left of that edge.
                        if (this.amount == 0) {
                            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6,
                                    this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5, this.amount);
                        } else {
                            drawIcon(g,
                                    (this.boxX + this.boxWidth - 13 - 6
                                            - countDigits(this.amount) * 5 - 5),
                                    this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5 + 2, 1);
                            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6,
                                    this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5, this.amount);
                        }
                        // icons[3] follows the number, one pixel right of its right edge.
                        g.drawImage(this.icons[3], this.boxX + this.boxWidth - 13 - 5,
                                this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5, 20);

                        // Remaining gold, or the shortfall when the total is too high
                        if (this.amount == 0) {
                            // Zero and affordable totals both show gold - amount; a total above
                            // gold shows amount - gold behind icon 1, so gold 100 and amount 130
                            // show 30.
                            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6,
                                    this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5,
                                    this.party.gold - this.amount);
                        } else if (this.amount <= this.party.gold) {
                            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6,
                                    this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5,
                                    this.party.gold - this.amount);
                        } else {
                            drawIcon(g,
                                    (this.boxX + this.boxWidth - 13 - 6
                                            - countDigits(this.amount - this.party.gold) * 5 - 5),
                                    this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5 + 2, 1);
                            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6,
                                    this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5,
                                    this.amount - this.party.gold);
                        }
                        g.drawImage(this.icons[3], this.boxX + this.boxWidth - 13 - 5,
                                this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5, 20);
                        // Drawn last so it covers the list.
                        if (this.confirmPending) {
                            drawSlide(g, 1);
                        }
                    } else {
                        // Everything inside the box for other layouts comes from drawPanelContent.
                        this.boxContentY = 20;
                        drawPanelContent(g);
                    }
                    // Here the bob index advances only while the box is shown.
                    this.bobIndex++;
                    if (this.bobIndex > this.offsets.length - 1) {
                        this.bobIndex = 0;
                    }
                    // Top-corner images appear only for the non-list layout while not focused,
                    // positioned from (320 - boxWidth) / 2.
                    if (!this.focused && this.listLayout != 1) {
                        g.drawImage(frameImages[11], (320 - this.boxWidth) / 2 + 9 - 15 - this.offsets[this.bobIndex],
                                this.boxY - 5, 36);
                        g.drawImage(frameImages[12],
                                (320 - this.boxWidth) / 2 + 9 - 15 + this.boxWidth + this.offsets[this.bobIndex],
                                this.boxY - 5, 36);
                    }
                    break;
                case 2:
                    // Slides up 50 pixels per frame until the box is fully above the screen: from
                    // 20 with boxHeight 170 it goes -30, -80, -130, then clamps at -170. The state
                    // stays 2 here.
                    this.boxY -= 50;
                    if (this.boxY <= -this.boxHeight) {
                        this.boxY = -this.boxHeight;
                    }
                    if (this.fadeStep > 0) {
                        this.fadeStep -= 20;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Unlike drawMenu, the error is printed before the frame ends.
            ex.printStackTrace();
        }
    }

/*
 * Draws and drives several menu panels on a 320-pixel-wide screen with MIDP Graphics: an item list
 * that tallies an amount against the party's gold, a three-option frame, a member detail view with
 * equipment slots and a picker popup, and a member stats sheet. All of them read from and write
 * back to the shared Party held in party, and they look up PlayerStats records in itemTable by
 * item id. The cursor methods (moveUp, moveDown, changeCount) only change fields. The draw methods
 * read those fields on the next paint and also record values for the highlighted row, such as
 * rowItemIds, highlightedCount, costValue and highlightedItemId, so a paint must happen before anything reads them.
 * selectCategory or setList must run before drawList or sell, because they fill entries,
 * entryCounts and the per-row arrays.
 */

    public boolean confirmed;
    int step;
    // Panel state: 0 slides in, 1 is shown, 2 slides out
    private int phase;  // 状态阶段（0=淡入,1=稳定,2=淡出,3=结束）
    private int[] rowValues;
    /**
     * Top y of the content drawn by menu type 5.
     */
    private int contentY;
    /**
     * Horizontal offsets cycled through by bobIndex, one step per frame, to sway the top-corner
     * images and the selection arrows; bobIndex stays within 0 to offsets.length - 1.
     * offsets[bobIndex] is added on one side and subtracted on the other when arrows are placed,
     * so paired arrows move apart and together as bobIndex changes.
     */
    private int[] offsets;
    private int spacing;
    /**
     * Item keys of the current list, or the PlayerStats rows listed by drawList; entryCounts holds
     * the matching counts at the same indices, and both are references to the party's own Vectors,
     * not copies. Its size is copied into entryCount when the list is built.
     */
    Vector entries;
    private Vector entryCounts;
    int category;
    /**
     * Per-row tallies indexed like entries, the count shown beside each row; rowItemIds[i] gets row i's
     * item id each time drawList paints that row, and sell reads it back. Both are sized to
     * entryCount when the list is built.
     */
    int[] tallies;
    int[] rowItemIds;
    /**
     * Index into entries of the highlighted row; page is the index of the first visible row.
     */
    int cursorRow;
    int page;
    int entryCount;
    int highlightedCount;
    public boolean menuOpen;
    private int[][] slotPositions;
    private int[] labelOffsets;
    private int popupSlide;
    /**
     * Scroll offset of the popup, which shows four rows starting at this index.
     */
    private int popupScroll;
    private int[] statTotals;
    private int[] statDeltas;
    private int detailShiftY;
    private int popupShiftY;
    private int statsShiftY;
    /**
     * While false the two bobbing top-corner images are drawn; drawMenu clears it on its first
     * load.
     */
    boolean focused;
    int x;
    public int z;

    /**
     * Draws digitImages[type + 10] with its top-left corner (anchor 20, TOP|LEFT) at (x, y);
     * the parameters act as the Graphics target and the coordinates.
     */
    public final void drawIcon(Graphics g, int x, int y, int type) {
        g.drawImage(this.digitImages[type + 10], x, y, 20);
    }

    private void drawPanelContent(Graphics g) {
        // Category title centred at x 160; anchor 17 is TOP|HCENTER.
        g.drawImage(this.icons[(11 + this.category)], 320 / 2, this.boxY - 12 - 1, 17);
        if (this.entries != null) {
            // Five row backgrounds are drawn whatever entryCount is.
            for (int i = 0; i < 5; ++i) {
                g.drawImage(this.icons[0], this.boxX + 11, this.boxContentY + 28 + this.rowHeight * i + ((i == 5) ? 5 : 0), 20);
            }
            // The highlight bar sits under the cursor row: row y is boxContentY + 28 + rowHeight *
            // (row - page), and the bar starts 3 pixels lower.
            if (this.focused) {
                g.setColor(87, 44, 34);
                g.fillRect(this.boxX + 11, this.boxContentY + 31 + this.rowHeight * (this.cursorRow - this.page), this.boxWidth - 22, 19);
            }
            g.setColor(0xffffff);
            // Only rows page to page + visibleRows - 1 are painted, and indices past entryCount
            // are skipped, so a short list leaves empty slots; page 3 with visibleRows 5 paints
            // rows 3 to 7 at screen rows 0 to 4.
            for (int i = this.page; i < this.visibleRows + this.page; ++i) {
                if (i < this.entryCount) {
                    // Builds the itemTable key from the row's entry text; a non-numeric entry throws
                    // NumberFormatException, and an id missing from itemTable gives null.
                    PlayerStats item = (PlayerStats) this.itemTable.get(new Integer(Integer.parseInt(this.entries.elementAt(i).toString())));
                    g.drawImage(this.typeIcons[item.type], this.boxX + 20, this.boxContentY + 28 + this.rowHeight * (i - this.page) + 4 + 14, 33);
                    g.setColor(0xffffff);
                    g.drawString(item.name, this.boxX + 20 + 10, this.boxContentY + 28 + this.rowHeight * (i - this.page) + 4, 20);
                    // Each row shows tallies[i], then digitImages[12], then the entryCounts count,
                    // meeting at boxX + 89, and half of the price right-aligned at boxX + 146.
                    drawNumberRight(g, this.boxX + 70 + 19, this.boxContentY + 28 + this.rowHeight * (i - this.page) + 10, this.tallies[i]);
                    drawIcon(g, this.boxX + 70 + 19, this.boxContentY + 28 + this.rowHeight * (i - this.page) + 10, 2);
                    drawNumberLeft(g, this.boxX + 70 + 26, this.boxContentY + 28 + this.rowHeight * (i - this.page) + 10, Integer.parseInt(this.entryCounts.elementAt(i).toString()));
                    drawNumberRight(g, this.boxX + 70 + 76, this.boxContentY + 28 + this.rowHeight * (i - this.page) + 10, item.price / 2);
                    this.rowItemIds[i] = item.id;
                    // For the highlighted row, the count and the half price are stored in
                    // highlightedCount and costValue for code that runs after this paint, and bobbing
                    // arrows are drawn on either side of the tally.
                    if (this.cursorRow == i && this.focused) {
                        this.highlightedCount = Integer.parseInt(this.entryCounts.elementAt(i).toString());
                        this.costValue = item.price / 2;
                        g.drawImage(this.icons[4], this.boxX + 70 + 8 - this.offsets[this.bobIndex], this.boxContentY + 28 + this.rowHeight * (this.cursorRow - this.page) + 10, 24);
                        g.drawImage(this.icons[5], this.boxX + 70 + 37 + this.offsets[this.bobIndex], this.boxContentY + 28 + this.rowHeight * (this.cursorRow - this.page) + 10, 20);
                        // Items below level 6 show their non-zero stat bonuses as one string:
                        // attack2 5, defense2 -3 and the rest 0 give "HP+5~MP-3", with the minus
                        // coming from the number itself. Higher levels show the description
                        // instead.
                        if (item.category < 6) {
                            String s = "";
                            if (item.attack2 != 0) {
                                s = s + "HP" + ((item.attack2 > 0) ? "+" : "") + item.attack2;
                            }
                            if (item.defense2 != 0) {
                                s = s + "~MP" + ((item.defense2 > 0) ? "+" : "") + item.defense2;
                            }
                            if (item.speed2 != 0) {
                                s = s + "~Tấn công" + ((item.speed2 > 0) ? "+" : "") + item.speed2;
                            }
                            if (item.luck != 0) {
                                s = s + "~Phòng thủ" + ((item.luck > 0) ? "+" : "") + item.luck;
                            }
                            drawScrollingText(g, s, this.boxX + 11 + 2, this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5 + 22, this.boxWidth - 26, 40);
                        } else {
                            drawScrollingText(g, item.description, this.boxX + 11 + 2, this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5 + 22, this.boxWidth - 26, 40);
                        }
                    }
                }
            }
            // Column headers are centred over the count, tally and value columns.
            g.drawImage(this.icons[8], this.boxX + 70 - 21, this.boxContentY + 15, 17);
            g.drawImage(this.icons[9], this.boxX + 70 + 19, this.boxContentY + 15, 17);
            g.drawImage(this.icons[10], this.boxX + 70 + 62, this.boxContentY + 15, 17);
            // The icon before the amount is drawn only when the amount is positive, pushed left 5
            // pixels per countDigits(amount) so it clears the right-aligned number.
            if (this.amount > 0) {
                drawIcon(g, this.boxX + this.boxWidth - 13 - 6 - countDigits(this.amount) * 5 - 5, this.boxContentY + 28 + this.rowHeight * this.visibleRows + 7, 0);
            }
            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6, this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5, this.amount);
            g.drawImage(this.icons[3], this.boxX + this.boxWidth - 13 - 5, this.boxContentY + 28 + this.rowHeight * this.visibleRows + 5, 20);
            // The second line previews gold after confirming: current gold plus amount, so 120 +
            // 30 shows 150.
            drawNumberRight(g, this.boxX + this.boxWidth - 13 - 6, this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5, this.party.gold + this.amount);
            g.drawImage(this.icons[3], this.boxX + this.boxWidth - 13 - 5, this.boxContentY + 38 + this.rowHeight * this.visibleRows + 5, 20);
        }
        // The confirmation overlay is drawn on top while sell waits for its second press.
        if (this.confirmPending) {
            drawSlide(g, 4);
        }
    }

    /**
     * Moves the cursor up one row and wraps from the top to the last entry. On a wrap the page is
     * set so the last row sits at the bottom: entryCount 8 with visibleRows 5 gives cursorRow 7 and
     * page 3.
     */
    public final void moveUp() {
        if (this.cursorRow > 0) {
            --this.cursorRow;
            if (this.page > 0) {
                --this.page;
            }
        } else {
            this.cursorRow = this.entryCount - 1;
            if (this.cursorRow > this.visibleRows - 1) {
                this.page = this.cursorRow - this.visibleRows + 1;
            }
        }
        resetScrollText();
    }

    /**
     * Moves down one row and wraps to the first entry and first page after the last one. Once the
     * cursor is past the last visible row, each step scrolls the page by one: with visibleRows 5,
     * moving the cursor from 4 to 5 moves the page from 0 to 1.
     */
    public final void moveDown() {
        if (this.cursorRow < this.entryCount - 1) {
            ++this.cursorRow;
            if (this.cursorRow > this.visibleRows - 1) {
                ++this.page;
            }
        } else {
            this.cursorRow = 0;
            this.page = 0;
        }
        resetScrollText();
    }

    /**
     * Sells in stages. The first press focuses the list. After that, with a positive amount, one
     * press raises confirmPending and the next press commits. With amount 0 a press only raises
     * confirmed with dialogIndex 20.
     */
    public final void sell() {
        if (!this.focused) {
            this.focused = true;
        } else if (this.amount > 0) {
            if (!this.confirmPending) {
                this.confirmPending = true;
            } else {
                resetConfirm(false);
                // Applies each row with a non-zero tally through party.takeItem,
                // using the item id that drawList stored in rowItemIds[i].
                for (int i = 0; i < this.tallies.length; ++i) {
                    if (this.tallies[i] > 0) {
                        PlayerStats item = (PlayerStats) this.itemTable.get(new Integer(this.rowItemIds[i]));
                        this.party.takeItem(item.id, this.tallies[i], 0, false);
                    }
                }
                // Adds the tally to gold, then clears cursor, page, amount and the per-row arrays
                // before the list is reloaded.
                this.party.gold += this.amount;
                this.page = 0;
                this.cursorRow = 0;
                this.amount = 0;
                this.tallies = new int[this.entryCount];
                this.rowItemIds = new int[this.entryCount];
                // Categories 0 to 5 map to selectCategory cases 2 to 7, so this reloads the list
                // just changed, with fresh counts.
                selectCategory(this.category + 2);
                this.confirmed = true;
                this.dialogIndex = 17;
            }
        } else {
            this.confirmed = true;
            this.dialogIndex = 20;
        }
    }

    /**
     * Left and right in the counted list: the highlighted row's count changes by step, never
     * below 0, and the total by the price that row publishes as costValue.
     */
    public final void changeCount(int step) {
        if (this.tallies[this.cursorRow] + step >= 0) {
            this.tallies[this.cursorRow] += step;
            this.amount += step * this.costValue;
        }
    }

    /**
     * Buys what the counted list holds, in the two presses of confirm: a total that the gold
     * covers is taken from gold and every counted row's item goes to the party; a total above gold
     * is refused.
     */
    public final void buy() {
        if (this.amount == 0 || this.amount > this.party.gold) {
            return;
        }
        if (!this.confirmPending) {
            this.confirmPending = true;
            return;
        }
        resetConfirm(false);
        for (int i = 0; i < this.tallies.length; i++) {
            if (this.tallies[i] > 0) {
                this.party.addItem(this.rowItemIds[i], this.tallies[i]);
            }
        }
        this.party.gold -= this.amount;
        this.amount = 0;
        this.tallies = new int[this.entryCount];
    }

    // Loads the item list and its counts for the given category (2..7).
    public final void selectCategory(int category) {
        // Each case points entries and entryCounts at a matching key Vector and count Vector of the
        // party; any other value leaves both unchanged.
        switch (category) {
            case 2:
                this.entries = this.party.bagIds;
                this.entryCounts = this.party.bagCounts;
                break;
            case 3:
                this.entries = this.party.weaponIds;
                this.entryCounts = this.party.weaponCounts;
                break;
            case 4:
                this.entries = this.party.armorIds;
                this.entryCounts = this.party.armorCounts;
                break;
            case 5:
                this.entries = this.party.helmetIds;
                this.entryCounts = this.party.helmetCounts;
                break;
            case 6:
                this.entries = this.party.bootIds;
                this.entryCounts = this.party.bootCounts;
                break;
            case 7:
                this.entries = this.party.ringIds;
                this.entryCounts = this.party.ringCounts;
                break;
            default:
                break;
        }
        // An empty list becomes null so drawList skips its rows; entryCount and the arrays then
        // keep their previous values.
        if (this.entries.size() > 0) {
            this.entryCount = this.entries.size();
            this.tallies = new int[this.entryCount];
            this.rowItemIds = new int[this.entryCount];
        } else {
            this.entries = null;
        }
        this.page = 0;
        this.cursorRow = 0;
        this.amount = 0;
    }

    /**
     * A layout of 1 shows the given items Vector directly; any other value resets to category
     * 0 and loads the first party list through selectCategory(2). listLayout keeps layout.
     */
    public final void setList(Vector items, int layout) {
        this.entries = null;
        this.listLayout = layout;
        if (this.listLayout == 1) {
            this.entries = items;
        } else {
            this.category = 0;
            selectCategory(2);
        }
    }

    /**
     * Draws a three-option frame in which row optionRow is highlighted; rows are 18 pixels apart,
     * starting at contentY + 32.
     */
    private void drawFrame(Graphics g) {
        g.setColor(87, 44, 34);
        g.fillRect((320 - this.panelWidth) / 2 + 10, this.contentY + 32 + 18 * this.optionRow, this.panelWidth - 20, 18);
        // The side arrows sit just outside the highlighted label, placed by that label image's
        // width from icons[1 + optionRow]; a 60-pixel label puts them at x 128 and x 192.
        if (this.focused) {
            g.drawImage(this.icons[5], 160 - this.icons[(1 + this.optionRow)].getWidth() / 2 - 2, this.contentY + 32 + 18 * this.optionRow + 4, 24);
            g.drawImage(this.icons[6], 160 + this.icons[(1 + this.optionRow)].getWidth() / 2 + 2, this.contentY + 32 + 18 * this.optionRow + 4, 20);
        }
        for (int i = 0; i < 4; ++i) {
            g.drawImage(this.icons[4], (320 - this.panelWidth) / 2 + 11, this.contentY + 32 + i * 18, 20);
            if (i < 3) {
                g.drawImage(this.icons[(1 + i)], 320 / 2, this.contentY + 32 + i * 18 + 4, 17);
            }
        }
        if (this.focused) {
            g.drawImage(this.icons[7], 320 / 2, this.contentY + 22 - this.offsets[this.bobIndex], 3);
            g.drawImage(this.icons[8], 320 / 2, this.contentY + 32 + 66 + this.offsets[this.bobIndex], 3);
        }
        // pollPhase returning 3 closes the menu by clearing menuOpen.
        if (pollPhase() == 3) {
            this.menuOpen = false;
        }
    }

    /**
     * Clears the slot cursor (selectedSlot) and the popup row, count and scroll, so the next detail
     * view starts at the first slot.
     */
    private void resetSelection() {
        this.selectedSlot = 0;
        this.popupRow = 0;
        this.popupCount = 0;
        this.popupScroll = 0;
    }

    // Position of the character id among the party members, 0 if absent.
    final int indexOf(int charId) {
        for (int i = 0; i < this.party.memberIds.length; ++i) {
            if (charId == this.party.memberIds[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Draws the detail view for the member at memberCursor: portrait, animated sprite, slot icons
     * with equipped items, and the item picker popup. The character id comes from
     * party.memberOrder[memberCursor], and the sprite is that member's, at its position.
     * detailShiftY shifts everything vertically.
     */
    private void drawDetail(Graphics g) {
        g.drawImage(this.party.nameImages[this.party.memberOrder[this.memberCursor]], 320 / 2, this.contentY + 62 + this.detailShiftY, 17);
        g.drawImage(this.icons[1], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + this.detailShiftY, 20);
        // The sprite is set to frame 2 before every paint.
        this.party.sprites[indexOf(this.party.memberOrder[this.memberCursor])].setFrame(2);
        this.party.sprites[indexOf(this.party.memberOrder[this.memberCursor])].paint(g, (320 - this.panelWidth) / 2 + 78, this.contentY + 140 + this.detailShiftY);
        this.party.sprites[indexOf(this.party.memberOrder[this.memberCursor])].update();
        if ((this.focused) && (this.party.countFrontMembers() > 0)) {
            g.drawImage(this.icons[13], 160 - 26 - this.offsets[this.bobIndex], this.contentY + 125 + this.detailShiftY, 3);
            g.drawImage(this.icons[14], 160 + 26 + this.offsets[this.bobIndex], this.contentY + 125 + this.detailShiftY, 3);
        }
        // statTotals gets the summed stat bonuses of all equipped slots, and statDeltas gets the
        // negated bonuses of the slot under selectedSlot; both are rebuilt from zero on every paint.
        addStats(null);
        this.statDeltas[0] = 0;
        this.statDeltas[1] = 0;
        this.statDeltas[2] = 0;
        this.statDeltas[3] = 0;
        g.drawImage(this.icons[2], (320 - this.panelWidth) / 2 + this.slotPositions[0][0] + 12, this.contentY + this.slotPositions[0][1] + this.labelOffsets[0] + this.detailShiftY, 3);
        g.drawImage(this.icons[3], (320 - this.panelWidth) / 2 + this.slotPositions[1][0] - 10, this.contentY + this.slotPositions[1][1] + this.labelOffsets[1] + this.detailShiftY, 3);
        // Each pass draws one hotspot: the slot frame, the equipped item's icon when getEquipped
        // returns a non-negative id, and, from index 2 on, a slot label icon offset by labelOffsets[i].
        for (int i = 0; i < this.slotPositions.length; ++i) {
            g.drawImage(this.icons[7], (320 - this.panelWidth) / 2 + this.slotPositions[i][0], this.contentY + this.slotPositions[i][1] + this.detailShiftY, 3);
            if (this.party.getEquipped(this.party.memberOrder[this.memberCursor], i) >= 0) {
                PlayerStats item = (PlayerStats) this.itemTable.get(new Integer(this.party.getEquipped(this.party.memberOrder[this.memberCursor], i)));
                g.drawImage(this.typeIcons[item.type], (320 - this.panelWidth) / 2 + this.slotPositions[i][0], this.contentY + this.slotPositions[i][1] + this.detailShiftY, 3);
                addStats(item);
                // The selected slot's bonuses are shown as the change if it were removed.
                if (this.selectedSlot == i) {
                    this.statDeltas[0] = -item.attack2;
                    this.statDeltas[1] = -item.defense2;
                    this.statDeltas[2] = -item.speed2;
                    this.statDeltas[3] = -item.luck;
                }
            }
            if (i > 1) {
                g.drawImage(this.icons[(2 + i)], (320 - this.panelWidth) / 2 + this.slotPositions[i][0], this.contentY + this.slotPositions[i][1] + this.labelOffsets[i] + this.detailShiftY, 3);
            }
        }
        if (this.focused) {
            // The slot cursor sits on slotPositions[selectedSlot], so selectedSlot must be a valid hotspot
            // index.
            this.cursor.paint(g, (320 - this.panelWidth) / 2 + this.slotPositions[this.selectedSlot][0], this.contentY + this.slotPositions[this.selectedSlot][1] + this.detailShiftY);
            this.cursor.update();
        }
        if (this.popupActive) {
            // The popup title images are loaded on first use; if loading throws, they stay null.
            if (this.icons[25] == null) {
                try {
                    this.icons[25] = Image.createImage("/popName/all/name10.png");
                    this.icons[26] = Image.createImage("/popName/all/name11.png");
                } catch (IOException ex1) {
                }
            }
            // The popup slides in and out in steps of 20 pixels.
            if (this.popupOpening) {
                // popupSlide climbs by 20 per frame, and the box is painted only once it reaches
                // 200, ten frames after opening, where its left edge is 35 + 200 - 200 = 35.
                if (this.popupSlide < 200) {
                    this.popupSlide += 20;
                } else {
                    g.setColor(42, 8, 30);
                    g.fillRect(35 + this.popupSlide - 200, 129 + this.popupShiftY, 89, 103);
                    g.setColor(197, 108, 48);
                    g.drawRect(35 + this.popupSlide - 200, 129 + this.popupShiftY, 89, 103);
                    g.setColor(87, 44, 34);
                    g.fillRect(35 + this.popupSlide - 200 + 4, 149 + 16 * (this.popupRow - this.popupScroll) + this.popupShiftY, 81, 15);
                    g.setColor(255, 255, 255);
                    g.drawImage(this.icons[25], 35 + this.popupSlide - 200 + 44, 141 - this.offsets[this.bobIndex] + this.popupShiftY, 3);
                    g.drawImage(this.icons[26], 35 + this.popupSlide - 200 + 44, 221 + this.offsets[this.bobIndex] + this.popupShiftY, 3);
                    // Shows four rows starting at popupScroll; row 0 is a fixed text label, and row i
                    // maps to popupItems[i - 1].
                    for (int i = this.popupScroll; i < this.popupScroll + 4; ++i) {
                        if (i < this.popupCount) {
                            if (i == 0) {
                                addStats(null);
                                g.drawString("Bỏ ra", 35 + this.popupSlide - 200 + 44, 164 + 16 * (i - this.popupScroll) + this.popupShiftY, 33);
                            } else {
                                PlayerStats item = (PlayerStats) this.itemTable.get(new Integer(Integer.parseInt(this.popupItems.elementAt(i - 1).toString())));
                                g.drawImage(this.typeIcons[item.type], 35 + this.popupSlide - 200 + 15, 164 + 16 * (i - this.popupScroll) + this.popupShiftY, 33);
                                g.drawString(item.name, 35 + this.popupSlide - 200 + 26, 164 + 16 * (i - this.popupScroll) + this.popupShiftY, 36);
                                // The highlighted item's id is kept in highlightedItemId; row 0 leaves
                                // highlightedItemId unchanged.
                                if (this.popupRow == i) {
                                    this.highlightedItemId = item.id;
                                }
                            }
                        }
                    }
                }
            } else if (this.popupSlide > 0) {
                // After popupOpening is cleared, popupSlide counts down by 20 per frame, and on
                // reaching 0 popupActive is cleared, which ends the popup.
                this.popupSlide -= 20;
            } else {
                this.popupSlide = 0;
                this.popupActive = false;
            }
        }
    }

    /**
     * Passing null clears the four totals. Otherwise the item's attack2, defense2, speed2 and luck
     * are added into statTotals[0..3], so callers reset with null before summing.
     */
    private void addStats(PlayerStats item) {
        if (item == null) {
            this.statTotals[0] = 0;
            this.statTotals[1] = 0;
            this.statTotals[2] = 0;
            this.statTotals[3] = 0;
        } else {
            this.statTotals[0] += item.attack2;
            this.statTotals[1] += item.defense2;
            this.statTotals[2] += item.speed2;
            this.statTotals[3] += item.luck;
        }
    }

    /**
     * Draws the stats sheet for the member at memberCursor: six row backgrounds 18 pixels apart,
     * then the values, then a footer with skillPoints and gold. statsShiftY shifts the whole
     * sheet vertically.
     */
    private void drawStatList(Graphics g) {
        // memberCount is refreshed from the party on every paint.
        this.memberCount = this.party.countMembers() + 1;
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + this.statsShiftY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + 18 + this.statsShiftY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + 36 + this.statsShiftY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + 54 + this.statsShiftY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + 72 + this.statsShiftY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 76 + 90 + this.statsShiftY, 20);
        // Only the member whose index equals memberCursor is drawn; the loop runs downward, but
        // the result is the same either way.
        for (int i = this.party.memberIds.length - 1; i>= 0; --i) {
            if (this.memberCursor == i) {
                g.setColor(0xffffff);
                g.drawImage(this.party.nameImages[this.party.memberOrder[i]], 320 / 2, this.contentY + 62 + this.statsShiftY, 17);
                if ((this.focused) && (this.party.countMembers() > 0)) {
                    g.drawImage(this.icons[8], 160 - 40 - this.offsets[this.bobIndex], this.contentY + 69 + this.statsShiftY, 3);
                    g.drawImage(this.icons[9], 160 + 40 + this.offsets[this.bobIndex], this.contentY + 69 + this.statsShiftY, 3);
                }
                g.drawImage(this.icons[19], (320 - this.panelWidth) / 2 + 13, this.contentY + 76 + 4 + this.statsShiftY, 20);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 38, this.contentY + 76 + 10 + this.statsShiftY, this.party.level[this.party.memberOrder[i]]);
                // Paired values are drawn as a right-aligned number, then digitImages[12], then a
                // left-aligned number, meeting at panel x + 107: exp with nextLevelExp, getHp
                // with getMaxHp, and getMp with getMaxMp.
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.contentY + 76 + 8 + this.statsShiftY, this.party.exp[this.party.memberOrder[i]]);
                drawIcon(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.contentY + 76 + 8 + this.statsShiftY, 2);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 75 + 44 - 5, this.contentY + 76 + 8 + this.statsShiftY, this.party.nextLevelExp[this.party.memberOrder[i]]);
                g.drawImage(this.icons[1], (320 - this.panelWidth) / 2 + 13, this.contentY + 76 + 18 + 4 + this.statsShiftY, 20);
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.contentY + 76 + 18 + 8 + this.statsShiftY, this.party.getHp(this.party.memberOrder[i]));
                drawIcon(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.contentY + 76 + 18 + 8 + this.statsShiftY, 2);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 75 + 44 - 5, this.contentY + 76 + 18 + 8 + this.statsShiftY, this.party.getMaxHp(this.party.memberOrder[i]));
                g.drawImage(this.icons[2], (320 - this.panelWidth) / 2 + 13, this.contentY + 76 + 36 + 4 + this.statsShiftY, 20);
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.contentY + 76 + 36 + 8 + this.statsShiftY, this.party.getMp(this.party.memberOrder[i]));
                drawIcon(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.contentY + 76 + 36 + 8 + this.statsShiftY, 2);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 75 + 44 - 5, this.contentY + 76 + 36 + 8 + this.statsShiftY, this.party.getMaxMp(this.party.memberOrder[i]));
                g.drawImage(this.icons[3], (320 - this.panelWidth) / 2 + 13, this.contentY + 76 + 54 + 4 + this.statsShiftY, 20);
                // Attack and defense are single right-aligned numbers ending at panel x + 120.
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 50 - 5, this.contentY + 76 + 54 + 8 + this.statsShiftY, this.party.getAttack(this.party.memberOrder[i]));
                g.drawImage(this.icons[4], (320 - this.panelWidth) / 2 + 13, this.contentY + 76 + 72 + 4 + this.statsShiftY, 20);
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 50 - 5, this.contentY + 76 + 72 + 8 + this.statsShiftY, this.party.getDefense(this.party.memberOrder[i]));
            }
        }
        g.drawImage(this.icons[6], (320 - this.panelWidth) / 2 + 13, this.contentY + 172 + this.statsShiftY, 20);
        drawNumberLeft(g, (320 - this.panelWidth) / 2 + 24, this.contentY + 172 + this.statsShiftY, this.party.skillPoints);
        // Gold is left-aligned from a start moved 5 pixels left per countDigits(gold), so it ends
        // near the panel's right edge. With panelWidth 260 and three digits it starts at 30 + 260
        // - 14 - 15 = 261, with icons[7] drawn 7 pixels before it.
        drawNumberLeft(g, (320 - this.panelWidth) / 2 + this.panelWidth - 14 - countDigits(this.party.gold) * 5, this.contentY + 172 + this.statsShiftY, this.party.gold);
        g.drawImage(this.icons[7], (320 - this.panelWidth) / 2 + this.panelWidth - 14 - countDigits(this.party.gold) * 5 - 7, this.contentY + 172 + this.statsShiftY, 20);
    }

/*
 * Holds a large block of scene and UI state for one screen and draws several overlays from it:
 * scrolling text, a square-grid blackout, top and bottom letterbox bars, a sliding caption bar and
 * a three-slot save menu. Draw methods run once per frame and advance their own levelUpCounts as a side
 * effect, so the speed of every animation is tied to how often they are called. Saving goes
 * through drawSaveMenu. Once the confirm line has grown wide enough, saveSlot rewrites the slot
 * summaries in record 1, and saveProgress writes the full party and progress state to record 2, 3
 * or 4, depending on the cursor row.
 */
    public int fadeDirection;
    /**
     * Shared party data: the lists, counts, gold and member stats are all read from and written
     * back through this reference. As the data source of the panels, drawMenu calls its
     * buildMemberOrder() when it loads a menu, menu type 3 takes listSize from its
     * bagIds.size(), and its gold is the balance the list total is checked against.
     */
    public Party party;
    int mode;
    private String[] questTexts;
    int frameCount;
    private int[] indices;
    private int slideProgress;
    int columns;
    private int[] levels;
    int rows;
    int index;
    int total;
    int offset;
    int target;
    private int[] scores;
    private int[] rewards;
    public boolean locked;
    boolean loaded;
    /**
     * Cache of the wrapped lines from drawScrollingText; resetScrollText clears it so the next call wraps
     * the text again.
     */
    private Vector wrappedLines;
    /**
     * Scroll offset in pixels for drawScrollingText, subtracted from each line's y. It starts
     * negative so the text begins below the top of the clip.
     */
    private int textScrollY;
    int blackoutPhase;
    /**
     * Half the side of each blackout square, changed by one per stepBlackout call.
     */
    private int squareHalfSize;
    public boolean drawing;
    /**
     * savedOffsetX, savedOffsetY and savedOffsetZ hold the world panel offsets copied by saveSceneState and written back
     * by applySceneSettings for scenes 62 to 69.
     */
    private int savedOffsetX;
    private int savedOffsetY;
    private int savedOffsetZ;
    String message;
    int delay;
    int endIndex;
    public int[] flagTable;
    private boolean slotsLoaded;
    public int saveCursor;
    private int saveMenuBottom;
    boolean confirming;
    private int confirmWidth;
    private String[] captions;
    /**
     * First half of a two-press confirmation; the second confirmMenu carries out the action. When
     * set, drawSlide(g, 1) is drawn over the finished list.
     */
    boolean confirmPending;
    private int slideHeight;
    int placeIndex;
    /**
     * One summary per save slot; -1 marks an empty slot, and any other value is used as an index
     * into placeNames when drawing.
     */
    private int[] slotPlaceIds;
    /**
     * Three rows of six summary ints per slot, filled by saveSlot: lead member id,
     * level[0], gold, year, month (1 to 12) and day.
     */
    private int[][] slotSummaries;
    /**
     * Letterbox state for drawFade: 0 off, 1 growing, 2 held and 3 shrinking.
     */
    int fadeMode;
    private int fadeSize;
    private int fadeDuration;
    String caption;
    public int storyStep;           // scene/phase index
    int counter;

    public final void resetScrollText() {
        this.wrappedLines = null;
        this.textScrollY = -20;
    }

    /**
     * Draws the wrapped text inside the clip box and moves it up one pixel per call. Anchor 20 is
     * TOP|LEFT, so each line's y is its top edge.
     */
    private void drawScrollingText(Graphics graphics, String text, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(248, 182, 68);
        if (this.wrappedLines == null) {
            // Wraps only on the first call after resetScrollText, so a different text passed later is
            // ignored until wrappedLines is cleared again.
            this.wrappedLines = ResourceUtils.wrapText(text, GameConfig.font, width, "~");
        }
        int lineIndex = 0;
        while (lineIndex < this.wrappedLines.size()) {
            String line = (String) this.wrappedLines.elementAt(lineIndex);
            graphics.drawString(line, x, y + lineIndex * GameConfig.fontHeight - this.textScrollY, 20);
            lineIndex++;
        }
        this.textScrollY = this.textScrollY + 1;
        // restart from below once the last line has scrolled past the top
        if (y + this.wrappedLines.size() * GameConfig.fontHeight - this.textScrollY < y) {
            this.textScrollY = -height;
        }
        // Restores the full 320x240 clip so later drawing is not cut to the text box.
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * While blackoutPhase is positive, fills an 18 by 14 grid of black squares centred on 20-pixel
     * cells, each 2*squareHalfSize wide. At squareHalfSize 10 the squares are 20x20 and cover a 360x280
     * area, more than the full screen. The drawing flag reports whether the grid was drawn this
     * frame.
     */
    public final void drawBlackout(Graphics graphics) {
        this.drawing = true;
        if (this.blackoutPhase > 0) {
            int row = 0;
            while (row < 14) {
                int col = 0;
                do {
                    graphics.setColor(0);
                    graphics.fillRect(col * 20 + 10 - this.squareHalfSize, row * 20 + 10 - this.squareHalfSize, this.squareHalfSize << 1, this.squareHalfSize << 1);
                } while ((++col) < 18);
                ++row;
            }
        } else {
            this.drawing = false;
        }
    }

    /**
     * A positive dir grows the squares and a negative dir shrinks them; dir 0 does nothing.
     * Each step moves blackoutPhase by one along with squareHalfSize; growing beyond 10 sets
     * blackoutPhase to 720, and shrinking sets it to 0 once squareHalfSize falls below 0, so
     * blackoutPhase mainly acts as an on/off flag for drawBlackout.
     */
    public final void stepBlackout(int dir) {
        // The blackoutPhase > 0 guard means shrinking never starts from an idle state, so
        // squareHalfSize cannot be pushed below zero from rest.
        if (this.blackoutPhase > 0 && dir < 0) {
            this.blackoutPhase--;
            this.squareHalfSize--;
            if (this.squareHalfSize < 0) {
                this.blackoutPhase = 0;
            }
        }
        if (dir > 0) {
            this.blackoutPhase++;
            this.squareHalfSize++;
            if (this.squareHalfSize > 10) {
                this.blackoutPhase = 720;
            }
        }
    }

    /**
     * Applies fixed per-scene settings keyed on storyStep. Several listed scenes set scenePending, and
     * some also reconfigure the world screen panel and the party.
     */
    public final void applySceneSettings() {
        if (this.storyStep == 35 || this.storyStep == 45 || this.storyStep == 109 || this.storyStep == 117 || this.storyStep == 150 || this.storyStep == 167 || this.storyStep == 196) {
            this.scenePending = true;
        }
        if (this.storyStep == 117) {
            this.party.removeMember(3);
            GameManager.instance.worldScreen.panelX = 276;
            GameManager.instance.worldScreen.panelY = 216;
            GameManager.instance.worldScreen.panelMode = 2;
            GameManager.instance.worldScreen.panelVisible = true;
            GameManager.instance.worldScreen.panelWidth = 240;
            GameManager.instance.worldScreen.panelHeight = 240;
            GameManager.instance.worldScreen.panelFrames = 9;
        }
        if (this.storyStep == 109) {
            this.party.memberIds[0] = 0;
            this.party.direction = 2;
            this.party.spriteOffsetY = 200;
            GameManager.instance.worldScreen.bannerShown = true;
            GameManager.instance.worldScreen.panelX = 137;
            GameManager.instance.worldScreen.panelWidth = 168;
            GameManager.instance.worldScreen.panelHeight = 178;
            GameManager.instance.worldScreen.panelY = GameManager.instance.worldScreen.panelHeight;
            GameManager.instance.worldScreen.panelFrames = 4;
            GameManager.instance.worldScreen.panelMode = 6;
        }
        // Restores the offsets that saveSceneState stored.
        if (this.storyStep > 61 && this.storyStep < 70) {
            GameManager.instance.worldScreen.panelOffsetX = this.savedOffsetX;
            GameManager.instance.worldScreen.panelOffsetY = this.savedOffsetY;
            GameManager.instance.worldScreen.panelOffsetZ = this.savedOffsetZ;
        }
        if (this.storyStep == 45) {
            GameManager.instance.worldScreen.panelVisible = true;
            GameManager.instance.worldScreen.panelWidth = 108;
            GameManager.instance.worldScreen.panelHeight = 288;
            GameManager.instance.worldScreen.panelFrames = 9;
        }
    }

    public final void saveSceneState() {
        // Copies the current panel offsets only while the stage id lies strictly between 61 and
        // 70; otherwise the previously stored values are kept.
        if (storyStep > 61 && storyStep < 70) {
            this.savedOffsetX = GameManager.instance.worldScreen.panelOffsetX;
            this.savedOffsetY = GameManager.instance.worldScreen.panelOffsetY;
            this.savedOffsetZ = GameManager.instance.worldScreen.panelOffsetZ;
        }
    }

    /**
     * Moves every flag in state 1 to state 2 and leaves every other value unchanged, so calling it
     * twice has the same effect as calling it once.
     */
    public final void markFlagsRead() {
        int i = 0;
        while (i < this.flagTable.length) {
            if (this.flagTable[i] == 1) {
                this.flagTable[i] = 2;
            }
            i++;
        }
    }

    /**
     * The second argument is ignored. Each call restarts the message with a delay of 50 and
     * endIndex 0.
     */
    public final void setMessage(String msg, int unused) {
        this.message = msg;
        this.delay = 50;
        this.endIndex = 0;
    }

    // Serializes the scene, party and progress into the given record; false when it isn't written.
    private boolean saveProgress(int recordId) {
        // The record carries no tags or lengths for its fixed parts, so its layout is defined only
        // by the order of these writes; inserting, removing or reordering a field shifts every
        // later value.
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(this.storyStep);
            dataOut.writeInt(this.counter);
            dataOut.writeInt(this.chapter);
            dataOut.writeInt(WorldScreen.stage);
            dataOut.writeInt(WorldScreen.subStage);
            dataOut.writeInt(this.party.scrollX);
            dataOut.writeInt(this.party.scrollY);
            dataOut.writeInt(this.party.posX);
            dataOut.writeInt(this.party.posY);
            int i = 0;
            // Array lengths are not written, so a reader must already know the sizes of memberIds,
            // hp, skillUnlocks and the other arrays.
            while (i < this.party.memberIds.length) {
                dataOut.writeInt(this.party.memberIds[i]);
                i++;
            }
            dataOut.writeInt(this.party.gold);
            dataOut.writeInt(this.party.skillPoints);
            int j = 0;
            while (j < this.party.hp.length) {
                dataOut.writeInt(this.party.hp[j]);
                dataOut.writeInt(this.party.maxHp[j]);
                dataOut.writeInt(this.party.mp[j]);
                dataOut.writeInt(this.party.maxMp[j]);
                dataOut.writeInt(this.party.level[j]);
                dataOut.writeInt(this.party.exp[j]);
                dataOut.writeInt(this.party.nextLevelExp[j]);
                dataOut.writeInt(this.party.atk[j]);
                dataOut.writeInt(this.party.def[j]);
                dataOut.writeInt(this.party.positions[j]);
                dataOut.writeInt(this.party.critChance[j]);
                int k = 0;
                
                // skillUnlocks[j] and equippedIds[j] are read for each j below hp.length, so both
                // arrays need at least as many rows as hp.
                while (k < this.party.skillUnlocks[j].length) {
                    dataOut.writeInt(this.party.skillUnlocks[j][k]);
                    k++;
                }
                int l = 0;
                for (; l < this.party.equippedIds[j].length; ++l) {
                    dataOut.writeInt(this.party.equippedIds[j][l]);
                }
                j++;
            }
            int m = 0;
            while (m < this.party.equipSlots.length) {
                int n = 0;
                while (n < this.party.equipSlots[m].length) {
                    dataOut.writeInt(this.party.equipSlots[m][n]);
                    n++;
                }
                m++;
            }
            // Each key/count list is written as its size followed by key/count pairs. Keys and
            // counts are turned into ints through toString and parseInt, so every element must
            // print as a decimal integer.
            dataOut.writeInt(this.party.weaponIds.size());
            int o = 0;
            while (o < this.party.weaponIds.size()) {
                dataOut.writeInt(Integer.parseInt(this.party.weaponIds.elementAt(o).toString()));
                dataOut.writeInt(Integer.parseInt(this.party.weaponCounts.elementAt(o).toString()));
                o++;
            }
            dataOut.writeInt(this.party.armorIds.size());
            int p = 0;
            while (p < this.party.armorIds.size()) {
                dataOut.writeInt(Integer.parseInt(this.party.armorIds.elementAt(p).toString()));
                dataOut.writeInt(Integer.parseInt(this.party.armorCounts.elementAt(p).toString()));
                p++;
            }
            dataOut.writeInt(this.party.helmetIds.size());
            int q = 0;
            while (q < this.party.helmetIds.size()) {
                dataOut.writeInt(Integer.parseInt(this.party.helmetIds.elementAt(q).toString()));
                dataOut.writeInt(Integer.parseInt(this.party.helmetCounts.elementAt(q).toString()));
                q++;
            }
            dataOut.writeInt(this.party.bootIds.size());
            int r = 0;
            while (r < this.party.bootIds.size()) {
                dataOut.writeInt(Integer.parseInt(this.party.bootIds.elementAt(r).toString()));
                dataOut.writeInt(Integer.parseInt(this.party.bootCounts.elementAt(r).toString()));
                r++;
            }
            dataOut.writeInt(this.party.ringIds.size());
            int s = 0;
            while (s < this.party.ringIds.size()) {
                dataOut.writeInt(Integer.parseInt(this.party.ringIds.elementAt(s).toString()));
                dataOut.writeInt(Integer.parseInt(this.party.ringCounts.elementAt(s).toString()));
                s++;
            }
            dataOut.writeInt(this.party.bagIds.size());
            int t = 0;
            while (t < this.party.bagIds.size()) {
                dataOut.writeInt(Integer.parseInt(this.party.bagIds.elementAt(t).toString()));
                dataOut.writeInt(Integer.parseInt(this.party.bagCounts.elementAt(t).toString()));
                t++;
            }
            int u = 0;
            while (u < this.flagTable.length) {
                dataOut.writeInt(this.flagTable[u]);
                u++;
            }
            int v = 0;
            while (v < this.party.slotLevels.length) {
                int w = 0;
                while (w < this.party.slotLevels[v].length) {
                    dataOut.writeInt(this.party.slotLevels[v][w]);
                    w++;
                }
                v++;
            }
            int x = 0;
            while (x < this.party.slotTimers.length) {
                int y = 0;
                while (y < this.party.slotTimers[x].length) {
                    dataOut.writeInt(this.party.slotTimers[x][y]);
                    y++;
                }
                x++;
            }
            // Three trailing boolean/int pairs are always written as false and 0.
            dataOut.writeBoolean(false);
            dataOut.writeInt(0);
            dataOut.writeBoolean(false);
            dataOut.writeInt(0);
            dataOut.writeBoolean(false);
            dataOut.writeInt(0);
            byte[] data = byteOut.toByteArray();
            // The record is written only after the whole buffer is built. A parse failure or other
            // exception above leaves the record untouched.
            boolean written = GameManager.instance.recordFile.writeRecord(recordId, data, 0, data.length);
            dataOut.close();
            byteOut.close();
            return written;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The id is boxed as an Integer of the same value, matching Integer keys in itemTable. An id that
     * is not present makes get return null and the name access throw.
     */
    public final String getItemName(int itemId) {
        return ((PlayerStats) this.itemTable.get(new Integer(itemId))).name;
    }

    public final void drawSaveMenu(Graphics graphics) {
        // Runs once: it loads the slot summaries from record 1 when flag 1 is set and puts the
        // cursor on slot 0. An exception while reading leaves whatever summary values the arrays
        // already held.
        if (!this.slotsLoaded) {
            this.slotsLoaded = true;
            try {
                byte[] data = GameManager.instance.recordFile.getRecord(1);

                if (GameManager.instance.isFlagSet(1)) {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                    DataInputStream dataIn = new DataInputStream(byteIn);
                    int i = 0;
                    // Reads 3 slots of 7 ints each (84 bytes), in the exact order saveSlot writes
                    // them.
                    while (i < 3) {
                        this.slotPlaceIds[i] = dataIn.readInt();
                        int j = 0;
                        while (j < 6) {
                            this.slotSummaries[i][j] = dataIn.readInt();
                            j++;
                        }
                        i++;
                    }
                    dataIn.close();
                    byteIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.saveCursor = 0;
            this.slideProgress = 18;
        }
        
        // Drawing slots
        graphics.setColor(42, 8, 30);
        // Because slideProgress is fixed at 18 here, saveMenuBottom * slideProgress / 18 equals saveMenuBottom. For saveMenuBottom = 200,
        // the panel top is 41 and the slots start at 41, 91 and 141, each 47 pixels tall with a
        // 3-pixel gap.
        graphics.fillRect(81, this.saveMenuBottom * this.slideProgress / 18 - 159, 155, 158);
        
        graphics.setColor(87, 44, 34);
        graphics.fillRect(81, this.saveMenuBottom * this.slideProgress / 18 - 159 + 50 * this.saveCursor, 155, 47);

        int i = 0;
        do {
            if (this.slotPlaceIds[i] == -1) {
                if (this.saveCursor == i) {
                    graphics.setColor(87, 44, 34);
                } else {
                    graphics.setColor(42, 8, 30);
                }
                graphics.fillRect(81, this.saveMenuBottom * this.slideProgress / 18 - 159 + i * 50, 155, 47);
                graphics.setColor(16777215);
                // Anchor 17 is TOP|HCENTER, so these strings are centred on their x.
                graphics.drawString(String.valueOf(i + 1), 86, this.saveMenuBottom * this.slideProgress / 18 - 159 + i * 50 + 20, 17);
                graphics.drawString("Không ghi lại", 160, this.saveMenuBottom * this.slideProgress / 18 - 159 + i * 50 + 20, 17);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(String.valueOf(i + 1), 86, this.saveMenuBottom * this.slideProgress / 18 - 159 + i * 50 + 20, 17);

                graphics.setColor(65280);
                graphics.drawString(this.placeNames[this.slotPlaceIds[i]], 160, this.saveMenuBottom * this.slideProgress / 18 - 150 + i * 50, 17);

                // saved date: year, month (zero-padded) and day
                this.drawNumberRight(graphics, 160, this.saveMenuBottom * this.slideProgress / 18 - 165 + i * 50 + 21 + 18, this.slotSummaries[i][3]);

                // Zero-pads one-digit months: month 3 draws a 0 at x 172 and then the 3 at x 177.
                if (this.slotSummaries[i][4] < 10) {
                    this.drawNumberRight(graphics, 172, this.saveMenuBottom * this.slideProgress / 18 - 165 + i * 50 + 21 + 18, 0);
                }

                this.drawNumberRight(graphics, 177, this.saveMenuBottom * this.slideProgress / 18 - 165 + i * 50 + 21 + 18, this.slotSummaries[i][4]);
                this.drawNumberLeft(graphics, 184, this.saveMenuBottom * this.slideProgress / 18 - 165 + i * 50 + 21 + 18, this.slotSummaries[i][5]);
            }
        } while ((++i) < 3);

        if (!this.confirming) {
            if (this.confirmPending) {
                this.drawSlide(graphics, 0);
            }
        } else {
            // The confirm line grows 3 pixels per frame, so reaching 100 takes 34 frames (102
            // pixels), after which the save runs once.
            this.confirmWidth += 3;
            this.drawSlide(graphics, 5);
            graphics.fillRect(160 - this.confirmWidth / 2, 116, this.confirmWidth, 1);

            if (this.confirmWidth >= 100) {
                this.resetConfirm(false);
                // The summary is saved before the full record: placeIndex becomes this slot's
                // slotPlaceIds entry, and the cursor row 0 to 2 selects record 2 to 4.
                this.saveSlot(this.placeIndex);
                // The saved dialog shows only when the record was written.
                if (this.saveProgress(this.saveCursor + 2)) {
                    this.dialogVisible = true;
                    this.dialogIndex = 11;
                }
                this.confirming = false;
                this.confirmWidth = 0;
                this.resetConfirm(false);
            }
        }
    }

    /**
     * The argument is ignored. Resetting slideHeight makes the next drawSlide start its bar from zero
     * height.
     */
    public final void resetConfirm(boolean unused) {
        this.confirmPending = false;
        this.slideHeight = 0;
    }

    /**
     * Draws a bar centred on y = 120 - fontHeight that grows 5 pixels taller per call up to
     * 2*fontHeight, and shows captions[captionIndex] only once it is full. With fontHeight 16 it grows 0,
     * 5, ... 30, then is clamped to 32, and the text appears on the next call.
     */
    public final void drawSlide(Graphics graphics, int captionIndex) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(76, 41, 54);

        // pollPhase is called on every draw, and its result picks the full 320-pixel width or
        // an inset 284-pixel bar.
        if (this.pollPhase() != 1) {
            graphics.fillRect(0, 120 - GameConfig.fontHeight - this.slideHeight / 2, 320, this.slideHeight);
        } else {
            graphics.fillRect(18, 120 - GameConfig.fontHeight - this.slideHeight / 2, 284, this.slideHeight);
        }

        if (this.slideHeight < GameConfig.fontHeight << 1) {
            this.slideHeight += 5;
            if (this.slideHeight > GameConfig.fontHeight << 1) {
                this.slideHeight = GameConfig.fontHeight << 1;
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawString(this.captions[captionIndex], 160,
                    120 - GameConfig.fontHeight - this.slideHeight / 2 + GameConfig.fontHeight / 2, 17);
        }
    }

    /**
     * Moves the slot cursor up with wraparound (0 goes to 2) and ignores input while a
     * confirmation is pending or running.
     */
    public final void moveCursorUp() {
        if (this.confirming || this.confirmPending) {
            return;
        }
        if (this.saveCursor > 0) {
            this.saveCursor--;
        } else {
            this.saveCursor = 2;
        }
    }

    /**
     * Moves the slot cursor down with wraparound (2 goes to 0), under the same lock as
     * moveCursorUp.
     */
    public final void moveCursorDown() {
        if (this.confirming || this.confirmPending) {
            return;
        }
        if (this.saveCursor < 2) {
            this.saveCursor++;
        } else {
            this.saveCursor = 0;
        }
    }

    // Stores the selected slot's summary and writes all slot summaries to record 1.
    private void saveSlot(int placeId) {
        Calendar calendar = Calendar.getInstance();
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            // Only the cursor's slot changes, but all three slots are rewritten, so record 1
            // always holds the full 84-byte summary.
            this.slotPlaceIds[this.saveCursor] = placeId;

            this.slotSummaries[this.saveCursor][0] = this.party.memberIds[0];
            this.slotSummaries[this.saveCursor][1] = this.party.level[0];
            this.slotSummaries[this.saveCursor][2] = this.party.gold;
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based,
            // hence the + 1.
            this.slotSummaries[this.saveCursor][3] = calendar.get(1);
            this.slotSummaries[this.saveCursor][4] = calendar.get(2) + 1;
            this.slotSummaries[this.saveCursor][5] = calendar.get(5);

            int i = 0;
            while (i < 3) {
                dataOut.writeInt(this.slotPlaceIds[i]);
                int j = 0;
                while (j < 6) {
                    dataOut.writeInt(this.slotSummaries[i][j]);
                    j++;
                }
                i++;
            }
            byte[] data = byteOut.toByteArray();
            GameManager.instance.recordFile.writeRecord(1, data, 0, data.length);
            dataOut.close();
            byteOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws black bars at the top and bottom and steps their height by 3 per frame according to
     * fadeMode. With fadeDuration 40 the height grows 0, 3, ... 39, 42 and then switches to the
     * held state, so it can overshoot by up to 2.
     */
    public final void drawFade(Graphics graphics) {
        if (this.fadeMode != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, this.fadeSize);
            graphics.fillRect(0, 240 - this.fadeSize, 320, this.fadeSize);
            if (this.fadeMode == 1) {
                if (this.fadeSize < this.fadeDuration) {
                    this.fadeSize += 3;
                } else {
                    this.fadeMode = 2;
                }
            } else if (this.fadeMode == 3) {
                // Shrinking by 3 can step past zero (40 ends at -2). The reset to 0 when leaving
                // state 3 keeps the next fade starting from an empty bar.
                if (this.fadeSize > 0) {
                    this.fadeSize -= 3;
                } else {
                    this.fadeMode = 0;
                    this.fadeSize = 0;
                }
            }
        }
    }

    /**
     * Setting 1 starts the bars closing and 3 starts them opening; drawFade itself moves 1 to 2
     * and 3 to 0.
     */
    public final void setFadeMode(int mode) {
        this.fadeMode = mode;
    }

    public final int getFadeMode() {
        return this.fadeMode;
    }

    /**
     * In every case caption ends up equal to text, including null.
     */
    public final void setSubtitle(String text) {
        if (this.caption == null || text == null || !text.equals(this.caption)) {
            this.caption = text;
        }
    }

    /**
     * Resets gold, the bag and the party's stats to fixed starting values, a new game's. maxHp[0]
     * is set before the loop so member 0 starts at a full 300 hp.
     */
    final void resetLevelData() {
        this.party.gold = 0;
        this.party.bagIds.removeAllElements();
        this.party.bagCounts.removeAllElements();

        party.maxHp[0] = 300;
        party.maxMp[0] = 50;
        party.atk[0] = 55;
        party.def[0] = 25;

        this.party.skillPoints = 0;

        int i = 0;
        
        while (i < this.party.hp.length) {
            this.party.hp[i] = this.party.maxHp[i];
            this.party.level[i] = 1;
            this.party.exp[i] = 0;
            this.party.nextLevelExp[i] = 50;
            i++;
        }

        // Set after the loop, so member 3 starts at 2000 of 4500 hp instead of full.
        party.hp[3] = 2000;
        party.maxHp[3] = 4500;

        // Members 0 to 2 get five empty (-1) equipment slots, and members 3 and 4 get a single slot
        // holding 0.
        this.party.equippedIds = new int[][]{{-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {0}, {0}};

        i = 0;
        // Runs after maxMp[0] is set to 50, so every member's mp is refilled to its current
        // maximum.
        while (i < this.party.mp.length) {
            this.party.mp[i] = this.party.maxMp[i];
            i++;
        }
    }

/*
 * Keeps the battle-screen state built around a Party, reached through party. It formats log
 * entries for queueText, draws a flashing low-health border each frame, and derives the stats of
 * slots 1, 2 and 4 from slot 0. It also saves and loads slotValues as ints in record 5 of the
 * shared record store, and both methods walk the same array in the same order.
 */

	/**
	 * Holds two ints for each slot, slotCount << 1 entries in all (42 with the default of 21): the
	 * count bought, then the count needed. The size is fixed at construction, so later changes to
	 * slotCount don't resize it. Its length sets how many ints saveState writes and loadState reads,
	 * four bytes each.
	 */
	public int[] slotValues = new int[slotCount << 1];
	int subMode;
	private int[] markers;
	private boolean pending;
	private int[] counts;
	private String[] logLines;
	private int flashFrame;

	/**
	 * Queues a log entry of the form turn~round~type~actionId~name:line,
	 * where line is taken from logLines at the given index.
	 */
	public final void logEvent(int turn, int round, int type, int actionId, String name, int lineIndex) {
		// lineIndex must be a valid index into logLines, or the array access throws before
		// anything is queued.
		this.queueText(turn + "~" + round + "~" + type + "~" + actionId + "~" + name + ":" + this.logLines[lineIndex]);
	}

	/**
	 * Draws a flashing border around the screen when one of the first three
	 * party members is below half (yellow) or below 30% (red) of max HP.
	 */
	public final void drawLowHealthBorder(Graphics g) {
		// 0 means no warning, 1 yellow and 2 red; the red loop runs second so it overrides yellow.
		// Example: maxHp 200 and hp 50 gives 50 < 100, then 50 < 60, so red.
		int healthStatus = 0;
		
		// Resets the clip to the full 320x240 screen so an earlier clip cannot cut off the border.
		g.setClip(0, 0, 320, 240);
		
		for (int s = 0; s < 3; s++) {
			// Multiplying before dividing keeps integer precision; members at 0 HP never trigger a
			// warning.
			if (this.party.hp[s] < this.party.maxHp[s] * 50 / 100 &&
				this.party.hp[s] > 0) {
				healthStatus = 1;
				break;
			}
		}
		
		for (int s = 0; s < 3; s++) {
			if (this.party.hp[s] < this.party.maxHp[s] * 30 / 100 &&
				this.party.hp[s] > 0) {
				healthStatus = 2;
				break;
			}
		}
		
		if (healthStatus == 1) {
			// flashFrame only advances while a warning shows; yellow is drawn for 10 of every 20
			// frames.
			this.flashFrame++;
			g.setColor(0x00FFFF00); // Yellow
			if (this.flashFrame % 20 < 10) {
				// Four 3-pixel strips along the top, bottom, left and right edges.
				g.fillRect(0, 0, 320, 3);
				g.fillRect(0, 237, 320, 3);
				g.fillRect(0, 0, 3, 240);
				g.fillRect(317, 0, 3, 240);
			}
		}
		else if (healthStatus == 2) {
			this.flashFrame++;
			g.setColor(0x00FF0000); // Red
			// Red blinks twice as fast, drawn for 5 of every 10 frames.
			if (this.flashFrame % 10 < 5) {
				g.fillRect(0, 0, 320, 3);
				g.fillRect(0, 237, 320, 3);
				g.fillRect(0, 0, 3, 240);
				g.fillRect(317, 0, 3, 240);
			}
		}
		
		// Restarts the counter if incrementing wraps past the int maximum, keeping the modulo
		// tests non-negative.
		if (this.flashFrame < 0) {
			this.flashFrame = 0;
		}
	}

	/**
	 * Sets up the stats of the given slot, scaled from the value held for slot 0.
	 */
	private void scaleMemberStats(int slot) {
		// Example: slot 0 value 6 gives 5 here, so slot 1 gets hp 285, mp 270, atk 20, def 40 and
		// bonus 100.
		this.party.level[slot] = this.party.level[0] - 1;
		if (slot == 1) {
			this.party.hp[slot] = this.party.maxHp[slot] = 235 + 10 * this.party.level[slot];
			this.party.mp[slot] = this.party.maxMp[slot] = 195 + 15 * this.party.level[slot];
			this.party.atk[slot] = 15 + 1 * this.party.level[slot];
			this.party.def[slot] = 30 + 2 * this.party.level[slot];
			this.party.nextLevelExp[slot] = 50;
			this.party.nextLevelExp[slot] = (this.party.level[slot] / 5 + 1) * 50;
		}
		else if (slot == 2) {
			this.party.hp[slot] = this.party.maxHp[slot] = 275 + 15 * this.party.level[slot];
			this.party.mp[slot] = this.party.maxMp[slot] = 115 + 10 * this.party.level[slot];
			this.party.atk[slot] = 35 + 2 * this.party.level[slot];
			this.party.def[slot] = 35 + 3 * this.party.level[slot];
			this.party.nextLevelExp[slot] = 50;
			this.party.nextLevelExp[slot] = (this.party.level[slot] / 5 + 1) * 50;
		}
		else if (slot == 4) {
			// Slot 4 doubles slot 0's current values, not its maxima; any other slot only has
			// level set.
			this.party.hp[slot] = this.party.maxHp[slot] = this.party.hp[0] << 1;
			this.party.mp[slot] = this.party.maxMp[slot] = this.party.mp[0] << 1;
			this.party.atk[slot] = this.party.atk[0] << 1;
			this.party.def[slot] = this.party.def[0] << 1;
		}
	}

	/**
	 * Writes the slot values to record 5.
	 */
	public final void saveState() {
		try {
			byte[] data;
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(ba);
			
			for (int i = 0; i < this.slotValues.length; i++) {
				output.writeInt(this.slotValues[i]);
			}
			
			data = ba.toByteArray();
			GameManager.instance.recordFile.writeRecord(5, data, 0, data.length);
			output.close();
			ba.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the slot values from record 5 unless the record holds "0".
	 */
	public final void loadState() {
		try {
			byte[] data = GameManager.instance.recordFile.getRecord(5);
			// A record whose bytes decode to "0" marks no saved data and leaves slotValues
			// unchanged.
			if (!new String(data, 0, data.length).equals("0")) {
				ByteArrayInputStream ba = new ByteArrayInputStream(data);
				DataInputStream input = new DataInputStream(ba);
				
				// A record shorter than the array throws at end of stream, caught below, leaving
				// only the earlier entries replaced.
				for (int i = 0; i < this.slotValues.length; i++) {
					this.slotValues[i] = input.readInt();
				}
				
				input.close();
				ba.close();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

/*
 * Keeps the selection state for a party menu, takes direction and confirm input, and draws the
 * bag list, card view and equipment panel. The int field openMenuType chooses the mode each input
 * method handles. The move methods only change indices such as optionRow, memberCursor, selectedSlot,
 * popupRow and skillCursor, wrapping or clamping them per mode. confirmMenu acts on those indices
 * through party and reports results by setting dialogVisible and dialogIndex. The draw
 * methods read the same fields each frame, so an input shows on the next draw. drawBagList also
 * refreshes listSize from party.bagIds and steps the detail panel's slide animation.
 */
    public boolean dialogVisible;
    public int dialogIndex;
    private int[] positions;
    private int panelWidth;
    /**
     * Menu type whose resources are loaded, and the mode selector that every input method switches
     * on: 2 is the slot/category screen, 3 the bag list and card view, 4 the skill row, 6 a
     * plain wrapping list. drawMenu reloads everything when the requested type differs.
     */
    private int openMenuType;
    /**
     * Selected member position, used to index party.memberOrder and party.hp.
     */
    int memberCursor;
    /**
     * Wrap bound for memberCursor, recomputed in the draw methods as a member count plus one.
     */
    private int memberCount;
    /**
     * Selected row in the bag list; also indexes bagIds and bagCounts in confirmMenu.
     */
    int optionRow;
    /**
     * Number of options of the open menu: 5 for types 2 and 4, 3 for type 6, the item count for
     * type 3; other types keep the previous value.
     */
    private int listSize;
    /**
     * First visible list row; rows listScroll up to listScroll + visibleRows - 2 are drawn.
     */
    private int listScroll;
    /**
     * True while the entry popup is open; the category grid then ignores left/right and up/down
     * move popupRow instead.
     */
    private boolean popupActive;
    public boolean popupOpening;
    /**
     * Selected cell of a five-cell grid: cells 0 and 1 on the top row, 2 and 3 on the middle row,
     * 4 alone below. It also picks which key list confirmMenu opens.
     */
    private int selectedSlot;
    private int popupRow;
    private int popupCount;
    private Vector popupItems;
    private int highlightedItemId;
    public boolean animating;
    /**
     * Cycles through 0 to 3 while animating is set, stepped by up and down.
     */
    private int animTimer;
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
    private Image[] cardImages;
    /**
     * Selected skill icon; column skillCursor % 3, row skillCursor / 3.
     */
    public int skillCursor;
    private int menuOffset;
    /**
     * PlayerStats records keyed by Integer item id. Hashtable synchronizes each call and rejects
     * null keys and values with NullPointerException.
     */
    public Hashtable itemTable;

  /**
   * Draws the scrolling bag list, the sliding detail panel and, when cardView is set, the stat
   * card of the selected member. listSize is refreshed here first, so the move methods bound
   * optionRow by the count from the last draw.
   */
  private void drawBagList(Graphics g)
  {
    listSize = party.bagIds.size();
    for (int i = 0; i < 4; i++)
    {
      g.drawImage(icons[1], (320 - panelWidth) / 2 + 11, contentY + 30 + i * 22, 20);
    }
    g.drawImage(icons[5], (320 - panelWidth) / 2 + 49, contentY + 15, 17);
    g.drawImage(icons[6], (320 - panelWidth) / 2 + 122, contentY + 15, 17);
    if (!cardView)
    {
      // With visibleRows 4 and listScroll 2 this draws rows 2, 3 and 4; the i < listSize test
      // skips the empty rows near the end.
      for (int i = listScroll; i < listScroll + (visibleRows - 1); i++)
      {
        if (i < listSize)
        {
          Integer key = new Integer(Integer.parseInt(party.bagIds.elementAt(i).toString()));
          PlayerStats item = (PlayerStats)itemTable.get(key);
          // The highlight bar and the name text are drawn only for the row at optionRow, and only
          // once the menu has focus.
          if ((focused) && (i == optionRow))
          {
            g.setColor(87, 44, 34);
            g.fillRect((320 - panelWidth) / 2 + 10, contentY + 30 + 3 + 22 * (i - listScroll), panelWidth - 20, 19);
            drawScrollingText(g, item.name, (320 - panelWidth) / 2 + 13, contentY + 20 + 22 * visibleRows + 18 - 26, panelWidth - 26, 33);
          }
          g.setColor(16777215);
          g.drawImage(typeIcons[item.type], (320 - panelWidth) / 2 + 20, contentY + 28 + 22 * (i - listScroll) + 4 + 14, 33);
          g.drawString(item.name, (320 - panelWidth) / 2 + 30, contentY + 26 + 22 * (i - listScroll) + 26, 36);
          drawNumberRight(g, (320 - panelWidth) / 2 + 135, contentY + 28 + 22 * (i - listScroll) + 10, Integer.parseInt(party.bagCounts.elementAt(i).toString()));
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
      drawSlide(g, 2);
    }
    if (cardView)
    {
      // The images load once per card view, since the else branch below sets cardImages back to
      // null whenever cardView is off.
      if (cardImages == null)
      {
        resetScrollText();
        try
        {
          cardImages = new Image[19];
          for (int i = 1; i < 8; i++)
            cardImages[i] = Image.createImage("/popName/all/name" + i + ".png");
          cardImages[8] = Image.createImage("/popName/all/name12.png");
          cardImages[9] = Image.createImage("/popName/all/name13.png");
        }
        catch (IOException ex) {}
      }
      g.setColor(42, 8, 30);
      g.fillRect((320 - panelWidth) / 2 + 10, panelY + 10, panelWidth - 20, panelHeight - 20);
      g.setColor(72, 15, 15);

      g.fillRect((320 - panelWidth) / 2 + 10, contentY + 58, panelWidth - 20, 3);

      g.fillRect((320 - panelWidth) / 2 + 39, contentY + 76, 3, 39);
      g.fillRect((320 - panelWidth) / 2 + 89, contentY + 76, 3, 39);
      g.fillRect((320 - panelWidth) / 2 + 119, contentY + 76, 3, 39);
      g.drawImage(cardImages[5], (320 - panelWidth) / 2 + 11, contentY + 76, 20);
      g.drawImage(cardImages[5], (320 - panelWidth) / 2 + 11, contentY + 94, 20);
      g.drawImage(cardImages[5], (320 - panelWidth) / 2 + 11, contentY + 112, 20);

      // Wrap bound used by moveLeft when it steps back past the first member.
      memberCount = party.countMembers() + 1;
      for (int i = 0; i < party.memberIds.length; i++)
      {
        if (memberCursor == i)
        {
          g.setColor(16777215);
          g.drawImage(party.nameImages[party.memberOrder[i]], 160, contentY + 62, 17);
          if (party.countMembers() > 0)
          {
            g.drawImage(cardImages[8], 120 - offsets[bobIndex], contentY + 69, 3);
            g.drawImage(cardImages[9], 200 + offsets[bobIndex], contentY + 69, 3);
          }

          // The name shown comes from the list row at optionRow, not from the member position i.
          Integer key = new Integer(Integer.parseInt(party.bagIds.elementAt(optionRow).toString()));
          PlayerStats item = (PlayerStats)itemTable.get(key);
          drawScrollingText(g, item.name, (320 - panelWidth) / 2 + 13, contentY + 116 - 106, panelWidth - 26, 46);
          g.drawImage(cardImages[1], (320 - panelWidth) / 2 + 13, contentY + 80, 20);
          drawNumberRight(g, (320 - panelWidth) / 2 + 62, contentY + 84, party.getHp(party.memberOrder[i]));
          drawIcon(g, (320 - panelWidth) / 2 + 62, contentY + 84, 2);
          drawNumberLeft(g, (320 - panelWidth) / 2 + 69, contentY + 84, party.getMaxHp(party.memberOrder[i]));
          g.drawImage(cardImages[2], (320 - panelWidth) / 2 + 13, contentY + 98, 20);
          drawNumberRight(g, (320 - panelWidth) / 2 + 62, contentY + 102, party.getMp(party.memberOrder[i]));
          drawIcon(g, (320 - panelWidth) / 2 + 62, contentY + 102, 2);
          drawNumberLeft(g, (320 - panelWidth) / 2 + 69, contentY + 102, party.getMaxMp(party.memberOrder[i]));
          g.drawImage(cardImages[3], (320 - panelWidth) / 2 + 93, contentY + 80, 20);
          drawNumberRight(g, (320 - panelWidth) / 2 + 145, contentY + 84, party.getAttack(party.memberOrder[i]));
          g.drawImage(cardImages[4], (320 - panelWidth) / 2 + 93, contentY + 98, 20);
          drawNumberRight(g, (320 - panelWidth) / 2 + 145, contentY + 102, party.getDefense(party.memberOrder[i]));
        }
      }
    }
    else
    {
      cardImages = null;
    }
  }

  /**
   * Draws the selected member, the side arrows when the menu has focus and no map screen is open,
   * and a row of three skill slots. Every y coordinate is shifted by menuOffset.
   */
  private void drawSlots(Graphics g)
  {
    memberCount = party.countFrontMembers() + 1;
    for (int i = 0; i < party.memberIds.length; i++)
    {
      if (memberCursor == i)
      {
        g.setColor(16777215);
        g.drawImage(party.nameImages[party.memberOrder[i]], 160, contentY + 62 + menuOffset, 17);
        if ((focused) && (party.countFrontMembers() > 0) && (GameManager.instance.battleScene == null))
        {
          g.drawImage(icons[8], 120 - offsets[bobIndex], contentY + 69 + menuOffset, 3);
          g.drawImage(icons[9], 200 + offsets[bobIndex], contentY + 69 + menuOffset, 3);
        }
        // Only one row is drawn, so slot indices run 0 to 2 and match the range that moveLeft and
        // moveRight keep skillCursor in.
        for (int y = 0; y < 1; y++)
        {
          for (int x = 0; x < 3; x++)
          {
            g.drawImage(icons[10], (320 - panelWidth) / 2 + 11 + x * 20, contentY + 20 + 84 + y * 20 + menuOffset, 20);
            if (party.skillUnlocks[party.memberOrder[i]][(y * 3 + x)] == 1)
            {
              // The icon index is memberOrder[i] * 3 + x, so member type 1 uses icons 3 to 5.
              g.drawImage(skillImages[(party.memberOrder[i] * 3 + y * 3 + x)], (320 - panelWidth) / 2 + 11 + x * 20 + 3, contentY + 20 + 84 + y * 20 + 3 + menuOffset, 20);
              if (skillCursor == y * 3 + x)
              {
                g.setColor(16777215);
                drawScrollingText(g, party.skillNames[party.memberOrder[i]][skillCursor] + ":" + party.skillDescriptions[party.memberOrder[i]][skillCursor], (320 - panelWidth) / 2 + 13, contentY + 76 + 75 + menuOffset, panelWidth - 26, 30);
              }
            }
          }
        }
      }
    }
    if (focused)
    {
      // Places the cursor at the centre of slot skillCursor, 20 pixels per column from the row's
      // left edge.
      cursor.paint(g, (320 - panelWidth) / 2 + 11 + 20 * (skillCursor % 3) + 9, contentY + 20 + 84 + 20 * (skillCursor / 3) + 10 + menuOffset);
      cursor.update();
    }
    g.drawImage(icons[7], (320 - panelWidth) / 2 + 11, contentY + 76 + menuOffset, 20);
    g.drawImage(icons[7], (320 - panelWidth) / 2 + 11, contentY + 76 + 72 + menuOffset, 20);
  }
  /**
   * Moves the selection up in the current mode, wrapping in some modes and clamping in others.
   * While animating is set it only steps animTimer down, wrapping from 0 to 3.
   */
  public final void moveMenuUp()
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
      switch (this.openMenuType)
      {
      // With the popup open, the row wraps from 0 to the last row. With popupCount 6 it lands on
      // row 5 with popupScroll 2, so rows 2 to 5 are visible.
      case 2:
        if (this.popupActive)
        {
          if (this.popupRow > 0)
          {
            this.popupRow -= 1;

            if (this.popupScroll > 0)
              this.popupScroll -= 1;
          }
          else
          {
            this.popupRow = (this.popupCount - 1);
            if (this.popupRow > 3)
              this.popupScroll = (this.popupRow - 3);
          }
        }
        else if (this.selectedSlot > 1)
        {
          // Moves up one grid row: 2 to 0, 3 to 1, 4 to 3. Cells 0 and 1 wrap to 4.
          if (this.selectedSlot == 2)
            this.selectedSlot = 0;
          else if (this.selectedSlot == 3)
            this.selectedSlot = 1;
          else if (this.selectedSlot == 4)
            this.selectedSlot = 3; 
        }
        else {
          this.selectedSlot = 4;
        }
        break;
      case 1:
      case 4:
      case 5:
      default:
        break;
      // Wraps from the first row to listSize - 1.
      case 6:
        if (this.optionRow > 0)
          this.optionRow -= 1;
        else {
          this.optionRow = (this.listSize - 1);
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
          // optionRow and listScroll are each decreased on their own, each stopping at 0.
          if (this.optionRow > 0)
          {
            this.optionRow -= 1;
            resetScrollText();
          }
          if (this.listScroll > 0)
            this.listScroll -= 1;
        }
        break;
      }
  }

  /**
   * Mirror of moveMenuUp; while animating it steps animTimer up, wrapping from 3 to 0.
   */
  public final void moveMenuDown() {
    if (this.animating)
    {
      if (this.animTimer < 3)
        this.animTimer += 1;
      else
        this.animTimer = 0;
    }
    else
      switch (this.openMenuType)
      {
      case 1:
      case 4:
      case 5:
      default:
        return;
      case 6:
        // Wraps from the last row back to 0.
        if (this.optionRow < this.listSize - 1)
          this.optionRow += 1;
        else {
          this.optionRow = 0;
        }
        return;
      case 2:
        if (this.popupActive)
        {
          if (this.popupRow < this.popupCount - 1)
          {
            this.popupRow += 1;

            // After row 3 every step down also scrolls, so the selected row stays the bottom one
            // of four; wrapping to 0 resets the scroll.
            if (this.popupRow > 3)
              this.popupScroll += 1;
          }
          else
          {
            this.popupRow = 0;
            this.popupScroll = 0;
          }
        }
        else if (this.selectedSlot < 4)
        {
          // Moves down one grid row: 0 to 2, 1 to 3, 2 and 3 to 4. Cell 4 wraps to 0.
          if (this.selectedSlot == 0)
            this.selectedSlot = 2;
          else if (this.selectedSlot == 1) {
            this.selectedSlot = 3;
          }
          else if ((this.selectedSlot == 2) || (this.selectedSlot == 3))
            this.selectedSlot = 4;
        }
        else {
          this.selectedSlot = 0;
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
        else if (this.optionRow < this.listSize - 1)
        {
          this.optionRow += 1;
          // Scrolling starts after row 2; moving to row 3 makes listScroll 1. There is no wrap at
          // the end of the list.
          if (this.optionRow > 2)
            this.listScroll += 1;
          resetScrollText();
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
    switch (this.openMenuType)
    {
    case 2:
      if (this.popupActive) {
        return;
      }
      if (this.selectedSlot > 0)
      {
        if (this.selectedSlot == 1)
          this.selectedSlot = 0;
        else if (this.selectedSlot == 2)
          this.selectedSlot = 3;
        else if (this.selectedSlot == 3)
          this.selectedSlot = 2;
      }
      else {
        this.selectedSlot = 1;
      }
      return;
    case 3:
      if (this.cardView)
      {
        if (this.memberCursor > 0)
          this.memberCursor -= 1;
        else {
          this.memberCursor = (this.memberCount - 1);
        }
        resetScrollText();
      }
      return;
    case 4:
      if (this.skillCursor > 0)
      {
        this.skillCursor -= 1;
        resetScrollText();
      }
      return;
    }
  }

  /**
   * The first press only gives the menu focus. Later presses act only when phase is 1, and their
   * effect depends on openMenuType and on which popup or panel is open.
   */
  public final void confirmMenu()
  {
    if (!this.focused)
    {
      this.focused = true;
      return;
    }
    if (this.phase != 1) {
      return;
    }
    switch (this.openMenuType)
    {
    case 2:
      if (this.popupActive)
      {
        // Popup row 0 clears the slot; the other rows assign an entry.
        if (this.popupRow == 0)
        {
          this.party.unequip(this.party.memberOrder[this.memberCursor], this.selectedSlot);
          this.dialogVisible = true;
          this.dialogIndex = 19;
        }
        else {
          // The entry is found in itemTable by highlightedItemId, turned into an Integer through its string
          // form.
          PlayerStats item = (PlayerStats)this.itemTable.get(Integer.valueOf(this.highlightedItemId + ""));
          int id = item.id;

          // whether the chosen entry fits the current member
          boolean fits = false;
          // The id ranges accepted differ by member type. For example, id 50 fits type 0 only, id
          // 100 fits type 1 only, and any id above 124 fits all three.
          switch (this.party.memberOrder[this.memberCursor])
          {
          case 0:
            fits = ((id > 43) && (id < 80)) || (id > 124);
            break;
          case 1:
            fits = ((id > 79) && (id < 116)) || (id > 124);
            break;
          case 2:
            fits = (id > 115) || ((id > 52) && (id < 80));
          }

          if (fits)
          {
            this.party.equip(this.party.memberOrder[this.memberCursor], this.selectedSlot, this.highlightedItemId);
            this.dialogVisible = true;
            this.dialogIndex = 18;
          }
          else
          {
            this.dialogVisible = true;
            this.dialogIndex = 6;
            // Returning here leaves popupOpening set, so the popup stays open after a mismatch.
            return;
          }
        }
        this.popupOpening = false;
      }
      else
      {
        // The cell index picks the key list to show: cells 0 to 4 map to the armor, helmet, weapon,
        // boot and ring lists.
        switch (this.selectedSlot)
        {
        case 0:
          this.popupItems = this.party.armorIds;
          break;
        case 1:
          this.popupItems = this.party.helmetIds;
          break;
        case 2:
          this.popupItems = this.party.weaponIds;
          break;
        case 3:
          this.popupItems = this.party.bootIds;
          break;
        case 4:
          this.popupItems = this.party.ringIds;
        }

        // One row is added for row 0, which clears the slot, so popupCount is never 0.
        this.popupCount = (this.popupItems.size() + 1);
        // If the list is empty and the slot holds nothing (getEquipped is negative), a dialog is
        // shown instead of a popup offering only the clear row.
        if ((this.popupCount == 1) && (this.party.getEquipped(this.party.memberOrder[this.memberCursor], this.selectedSlot) < 0))
        {
          this.dialogVisible = true;
          this.dialogIndex = 5;
        }
        else
        {
          this.popupScroll = 0;
          this.popupRow = 0;
          this.popupActive = true;
          this.popupOpening = true;
          this.popupSlide = 0;
        }
      }
      break;
    case 3:
      if (this.cardView)
      {
        Integer key = new Integer(Integer.parseInt(this.party.bagIds.elementAt(this.optionRow).toString()));
        PlayerStats item = (PlayerStats)this.itemTable.get(key);

        // cardView is cleared before moveMenuUp runs below. Otherwise moveMenuUp would return early in
        // mode 3 and optionRow would not step back.
        this.cardView = false;
        this.detailOpen = false;
        resetScrollText();
        if (this.party.canUseItem(item, this.party.memberOrder[this.memberCursor]))
        {
          if (this.party.hp[this.party.memberOrder[this.memberCursor]] <= 0)
          {
            this.dialogVisible = true;
            this.dialogIndex = 23;
        }
        else
        {
            // When the last unit of this entry is used, the list shrinks by one and the selection
            // moves up so optionRow stays within range.
            if (Integer.parseInt(this.party.bagCounts.elementAt(this.optionRow).toString()) == 1)
            {
              this.listSize -= 1;
              moveMenuUp();
            }

            this.party.takeItem(item.id, 1, indexOf(this.party.memberOrder[this.memberCursor]), true);
            // When the battle scene (battleScene) exists, the stage is changed, the scene goes to
            // phase 1 and its command menu is closed; otherwise a dialog is shown.
            if (GameManager.instance.battleScene != null)
            {
              setStage(2);
              GameManager.instance.battleScene.phase = 1;
              GameManager.instance.battleScene.subMenu = 0;
              GameManager.instance.battleScene.menuStage = 0;
              GameManager.instance.battleScene.menuIndex = 0;
              if (!GameManager.instance.battleScene.itemSelected)
                GameManager.instance.battleScene.itemSelected = true;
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
        Integer key = new Integer(Integer.parseInt(this.party.bagIds.elementAt(this.optionRow).toString()));
        PlayerStats item = (PlayerStats)this.itemTable.get(key);
        // Entries with useClass above 2 only open a dialog, chosen by detailChoice.
        if (item.useClass > 2)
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
          // Choice 0 opens the card view, except for an entry with useClass above 1 while
          // screenId is 1.
          if ((item.useClass > 1) && (GameManager.instance.screenId == 1))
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
           // Second press of the two-step choice: the whole count from bagCounts is passed to
           // takeItem, then the row is removed from listSize and the selection moves up.
           resetConfirm(false);
           this.party.takeItem(item.id, Integer.parseInt(this.party.bagCounts.elementAt(this.optionRow).toString()), 0, false);

           this.detailOpen = false;
           this.listSize -= 1;
           moveMenuUp();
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
      // Row 2 needs a second confirmation. Any other row calls pollPhase, and only a result of
      // 1 moves to stage 2 and sets confirmed.
      if (this.optionRow == 2)
      {
         this.confirmPending = true;
      }
      else if (pollPhase() == 1)
      {
         setStage(2);
        this.confirmed = true;
       }
        break;
    }
  }

  /**
   * Steps to the previous member, wrapping from 0 to memberCount - 1. In mode 2 it does nothing
   * while the popup is open, and in mode 3 it does nothing.
   */
  public final void movePrevious()
  {
    switch (this.openMenuType)
    {
    case 4:
    case 0:
      if (this.memberCursor > 0)
      {
        this.memberCursor -= 1;
        resetScrollText();
      }
      else
      {
        this.memberCursor = (this.memberCount - 1);
        resetScrollText();
      }
      return;
    case 2:
      if (this.popupActive) {
        return;
      }
      if (this.memberCursor > 0)
        this.memberCursor -= 1;
      else {
        this.memberCursor = (this.memberCount - 1);
      }
      resetScrollText();
      return;
    case 3:
      return;
    case 1:
    }
  }

  /**
   * Steps to the next member, wrapping from memberCount - 1 to 0, under the same mode rules as
   * movePrevious.
   */
  public final void moveNext()
  {
    switch (this.openMenuType)
    {
    case 4:
    case 0:
      if (this.memberCursor < this.memberCount - 1)
      {
        this.memberCursor += 1;
        resetScrollText();
      }
      else
      {
        this.memberCursor = 0;
        resetScrollText();
      }
      return;
    case 2:
      if (this.popupActive)
        return;
      if (this.memberCursor < this.memberCount - 1)
      {
        this.memberCursor += 1;
        resetScrollText();
      }
      else
      {
        this.memberCursor = 0;
      }
      resetScrollText();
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
    switch (this.openMenuType)
    {
    case 2:
      if (!this.popupActive)
      {
        if (this.selectedSlot > 0)
        {
          if (this.selectedSlot == 1)
            this.selectedSlot = 0;
          else if (this.selectedSlot == 2)
            this.selectedSlot = 3;
          else if (this.selectedSlot == 3)
            this.selectedSlot = 2; 
        }
        else {
          this.selectedSlot = 1;
        }
      }
    case 3:
      if ((!this.cardView) || (this.memberCursor >= this.memberCount - 1))
        break;
      this.memberCursor += 1;
      resetScrollText();

      break;
    case 4:
      // resetScrollText runs before the index changes, unlike moveLeft, where it runs after.
      if (this.skillCursor < 2)
      {
        resetScrollText();
        this.skillCursor += 1;
      }
      break;
    case 1: }
  }

  /**
   * Counts digits by repeatedly dividing by ten.
   */
  private static int countDigits(int num)
  {
    int digits = 0;
    int rest = num;
    // Zero and negative values return 1 without entering the loop.
    if (num <= 0) {
      return 1;
    }
    do
    {
      digits++;
    } while ((rest /= 10) > 0);
    return digits;
  }

    /*
     * Members that the screens use on the hud and that other classes reach: the map size and camera
     * flags that Party's scrolling reads, the item ids of the special shop list, the hud's
     * constructor and the scene runner.
     */
    /** Width and height in pixels of the loaded world map. */
    public int mapWidth, mapHeight;
    /** While set, Party leaves the camera where it is. */
    public boolean cameraLocked;
    /** 0 draws every member; any other value only the members on the current row. */
    public int showAll;
    /**
     * Item ids of the list that PurchaseDialog's item 10 opens, looked up in itemTable: the ordinary
     * items of /map/all.map (level 6, last column 0) but for 11 and 18, which paid items grant.
     */
    int[] chapterIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15, 16, 17};

    /**
     * Allocates the tables and sets the sizes that the draw and save methods read; the texts,
     * whose contents this class never loads, are blank.
     */
    public BattleState() {
        actionCodes = new int[1];
        levelUpCounts = new int[5];
        offsets = new int[]{0, 1, 2, 1};
        slotPlaceIds = new int[]{-1, -1, -1};
        slotSummaries = new int[3][6];
        flagTable = new int[slotCount];
        slotPositions = new int[][]{{30, 95}, {126, 95}, {30, 135}, {126, 135}, {170, 115}};
        labelOffsets = new int[5];
        statTotals = new int[4];
        statDeltas = new int[4];
        animFrames = new int[1];
        dialogTexts = blank(51);
        captionTexts = blank(4);
        captions = blank(6);
        infoTitles = blank(1);
        infoTexts = blank(1);
        logLines = blank(1);
        panelWidth = 200;
        contentY = 20;
        boxWidth = 200;
        boxHeight = 200;
        boxX = (320 - boxWidth) / 2;
        visibleRows = 4;
        rowHeight = 22;
        linesPerPage = 2;
        saveMenuBottom = 200;
        fadeDuration = 40;
        // Every paid item starts unpaid: one payment adds its needed count to its own.
        for (int i = 0; i < slotCount; i++) {
            slotValues[i + slotCount] = 1;
        }
    }

    private static String[] blank(int n) {
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            texts[i] = "";
        }
        return texts;
    }

    /**
     * Runs the pending scene, once per frame while scenePending or busy is set. A raised scenePending
     * starts it by showing the first queued text, which sets busy; onKey then pages through the
     * queue, and busy is cleared when no text is left.
     */
    public final void update() {
        if (scenePending) {
            scenePending = false;
            pageLines = null;
            revealWidth = 0;
            revealLine = 0;
            linesPaged = 0;
            shownText = nextText();
        }
        if (busy && shownText == null) {
            busy = false;
        }
    }
}
