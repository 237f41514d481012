/*
 * Runs one battle as a single screen object that the game loop drives through onKey, update and
 * render, which pass nearly all state to each other through fields rather than return values. A
 * command chosen in onKey raises a flag such as unitMoving or skillAttacking, and advanceTurn
 * raises enemyAttacking or enemySpecialAttack. update or render then moves that animation one
 * stage per frame, using one shared set of saved positions and step deltas, and at its end calls
 * checkDefeat, checkVictory and advanceTurn to pass the turn. Many branches compare
 * GameManager.instance.hud.storyStep with fixed values to pause for a hud scene in phase 5 and
 * resume at a set point. A win or loss goes through a flash and then a fade that grants rewards or
 * opens the intro screens, and each way out to screen 3 or 7 calls endBattle first.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import app.midlet.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen. It builds the fighters, runs the turn loop, plays the attack animations and
 * hands out rewards after a win. phase drives everything: 0 loads resources from render, 1 plays
 * animations and ignores keys, 2 shows the command wheel, 3 waits for hud.blackoutPhase to reach
 * 240, 4 walks a target arrow, 5 lets the hud run a dialog and resume afterwards, and 6 is a
 * three-frame check before the first command.
 */
public final class BattleScene implements GameScreen {

	/**
	 * Party record taken from the hud and read and written in place; hp, mp, level, exp and the
	 * skill arrays are indexed by a member's unitType, not by its slot in units.
	 */
	private Party party;
	/**
	 * Used only through randomInt.
	 */
	private Random random;
	public int phase = 0;
	/**
	 * 0 while party members take turns, 1 while enemies do; advanceTurn switches it when one side
	 * runs out of fighters, and drawUnitHud only bounces portraits while it is 0.
	 */
	private int turnSide;
	/**
	 * Slot in units of the member whose turn it is. It also picks the portrait that bounces and
	 * the skill caster; drawFlee sets it to units.length to end the party's side at once.
	 */
	public int unitIndex;
	/**
	 * Slot in enemies of the enemy that is acting during the enemy side.
	 */
	private int enemyIndex;
	/**
	 * Package-visible command flag. It is set to 1 before menu item 4 opens screen 10; update
	 * reads 2 as an order to deal 100000 damage to each living enemy, then clears it to 0.
	 */
	int pendingAction;
	/**
	 * Counted only while hud.storyStep is 115, once per finished party side; when it reaches 2 the
	 * enemy side ends in a hud scene.
	 */
	private int turnCount;
	/**
	 * Number of party sides finished in this battle, read by hasSurvivedRounds.
	 */
	private int roundCount;
	/**
	 * Trailing members of units that the party loop in advanceTurn never reaches; render sets it
	 * to 1 when member 3 is loaded under hud.storyStep 45 to 49.
	 */
	private int skipCount;
	/**
	 * True during a member's basic attack walk, which update runs; onKey drops every key while it
	 * is set.
	 */
	private boolean unitMoving;
	/**
	 * 0 approach, 1 strike, 2 walk back. The member walk and the enemy attack in update both use
	 * this field and the saved positions below, so only one of them can run at a time.
	 */
	private int moveStage;
	/**
	 * Frames done in the current approach or return; compared with animFrames.
	 */
	private int frameCounter;
	/**
	 * Frames for each approach and each return. Step deltas are the distance divided by this with
	 * integer division, so the last frame snaps to the exact spot. Example: from x 288 to 256 the
	 * step is -32 / 5 = -6, reaching 258 after five frames before the snap to 256.
	 */
	private int animFrames = 5;
	/**
	 * Start position of the moving fighter. A savedX of 0 means it has not been captured yet; each
	 * animation captures it on its first frame and sets it back to 0 when done.
	 */
	private int savedX;
	private int savedY;
	/**
	 * Start of the fighter in the front slot and its step deltas, for the swap in which the front
	 * fighter steps into the mover's old place.
	 */
	private int savedFrontX;
	private int savedFrontY;
	/**
	 * Start of the fighter on the other side that is pulled to the front, with step deltas like
	 * the mover's.
	 */
	private int savedTargetX;
	private int savedTargetY;
	private int savedTargetFrontX;
	private int savedTargetFrontY;
	private int stepDX;
	private int stepDY;
	private int frontStepDX;
	private int frontStepDY;
	private int targetStepDX;
	private int targetStepDY;
	private int targetFrontStepDX;
	private int targetFrontStepDY;
	/**
	 * Frames the member waits beside the target before its strike starts; the strike begins once
	 * it passes 5.
	 */
	private int unitPauseTicks;
	/**
	 * True while render plays a skill animation; update skips its own checkVictory meanwhile, and
	 * the skill's end step runs the checks itself.
	 */
	private boolean skillAttacking;
	/**
	 * 0 slide to the front, 1 effect, 2 slide back; shared by skill animations and enemy specials.
	 */
	private int attackStage;
	private boolean enemyAttacking;
	/**
	 * Frames an attacking enemy waits beside its target before it strikes.
	 */
	private int enemyPauseTicks;
	/**
	 * Keeps a type 9 enemy from restarting its cast each frame while it waits for the cast
	 * animation and its fireballs to finish.
	 */
	private boolean fireballCast;
	/**
	 * True while drawEnemySpecialAttack runs an enemy special.
	 */
	private boolean enemySpecialAttack;
	/**
	 * Shake offset subtracted from each map and sprite draw position; update sets it from
	 * shakeOffsets.
	 */
	public int cameraX;
	public int cameraY;
	/**
	 * Multiplier for each shakeOffsets entry; 0 selects the vertical jitter branch in update.
	 */
	private int shakeScale = 2;
	private int shakeIndex;
	/**
	 * Extra passes over shakeOffsets after the first; startShake sets 0 for a single pass.
	 */
	private int repeatCount;
	/**
	 * Static, so every instance shares it. It counts down the shake and is reset by
	 * startShake.
	 */
	private static int shakeTicks;
	/**
	 * Eight offsets tracing a loop of radius 4 around the centre, applied one per frame in this
	 * order.
	 */
	private int[][] shakeOffsets = {
		{2, -2},
		{4, 0},
		{2, 2},
		{0, 4},
		{-2, 2},
		{-4, 0},
		{-2, -2},
		{0, -4}
	};
	/**
	 * 2 asks update to pass the turn once every heal effect and popup on the units has finished.
	 */
	public int pendingTurnEnd;
	/**
	 * True during the fade that follows the victory flash; update steps it and drawFadeOverlay
	 * blacks out the screen, while keys reach only a phase 5 hud.
	 */
	private boolean fading;
	/**
	 * Row of 320 colours refilled with fadeColor each fade step; allocated on demand and set to
	 * null when a fade ends.
	 */
	private int[] fadeBuffer;
	/**
	 * Fade colour whose top byte update changes by 0x0F000000 or 0xF0000000 per step.
	 */
	private int fadeColor = 0xFFFFFF;
	/**
	 * Fade progress, raised by 2 per frame and clamped at 31; 31 means fully faded and starts the
	 * hold.
	 */
	private int fadeStep;
	/**
	 * Hold counter at full fade, raised by 2 up to 30; once it is non-zero the next pass fades
	 * back.
	 */
	private int fadeHold;
	/**
	 * 0 subtracts 0xF0000000 from fadeColor each step, 1 adds 0x0F000000.
	 */
	private int fadeDirection;
	/**
	 * Closing fade. render blacks the screen while it is set and, at full fade, moves the intro to
	 * stage 3 or ends the battle.
	 */
	private boolean ending;
	/**
	 * Enemy that the arrow and the acting member's attack or skill aim at.
	 */
	public int targetIndex;
	/**
	 * Member that the current enemy attack or special is aimed at.
	 */
	public int targetUnitIndex;
	/**
	 * Arrow bob direction, 0 rising and 1 falling; bobOffset runs between 0 and 4.
	 */
	private int bobState;
	private int bobOffset;
	/**
	 * Reward totals summed over the defeated enemies when the victory fade ends.
	 */
	private int skillPointReward;
	private int goldReward;
	/**
	 * Reward rows built at the end of the victory fade and drawn by drawLoot; null until then.
	 */
	private int[][] lootTable;
	/**
	 * Indexed [enemy type][stageIndex]. For each dropped type, one entry is picked at random,
	 * passed to addItem and shown as a loot row.
	 */
	private int[][][] itemDropTable = {
		{{0}, {0}, {0}, {0}, {0}, {19, 2}},
		{{0}, {4}, {0}, {0}, {12, 24}},
		{{0}, {0, 19}, {0}, {0}, {0}, {0}, {2, 5}},
		{{0}, {0}, {0}, {0}, {5, 25}, {0}, {28, 26}},
		{{0}, {0}, {0}, {0}, {1, 8}, {2, 8}},
		{{11, 19}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {6, 20}},
		{{3, 30}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}, {2}},
		{{13, 10}, {0}, {0}, {0}, {0}, {1, 6}, {0}, {0}, {0}, {29, 6}},
		{{0}, {0}, {0}, {0}, {0}, {0}, {13, 27}, {1, 5}},
		{{0}}
	};
	/**
	 * Dropped count per enemy type for this battle.
	 */
	private int[] dropCounts;
	/**
	 * Experience total that is split between the members when rewards are handed out.
	 */
	private int expReward;
	/**
	 * Number of units with unitType below 3, counted when rewards are shared out.
	 */
	private int sharerCount;
	/**
	 * Pending level-up banners per member type 0 to 2; onKey counts them down one per confirm and
	 * writes -1 into earlier entries.
	 */
	private int[] levelUps;
	/**
	 * True when any member gained a level; the reward screen then steps through the banners
	 * instead of leaving on the first key.
	 */
	private boolean leveledUp;
	/**
	 * Set by the first confirm on the reward screen, after which render draws the level banner.
	 */
	private boolean levelBannerShown;
	/**
	 * True from the end of the victory flash until the battle ends; onKey then treats keys as
	 * reward screen input.
	 */
	private boolean showingRewards;
	/**
	 * Upward scroll of the loot rows, one pixel per frame up to 90.
	 */
	private int lootScroll;
	private boolean victoryFlash;
	/**
	 * Frame count for the victory or defeat flash, which ends after 10 frames.
	 */
	private int flashCount;
	private boolean defeatFlash;
	/**
	 * Arrow anchor, copied from the chosen enemy or ally position.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Ally slot picked for skills with skillTargets 2; the revive branch in render reads it.
	 */
	private int allyIndex;
	private boolean showingMessage;
	/**
	 * Banner stage: 0 opening, 1 text shown, 2 closing.
	 */
	private int messageState;
	/**
	 * Half-width and half-height of the banner, grown and shrunk by drawMessage.
	 */
	private int bannerWidth;
	private int bannerHeight;
	private String message;
	private int messageTimer;
	/**
	 * Particle effect created on the first burst and reused; clear empties it between bursts.
	 */
	private ParticleSystem burstEffect;
	private boolean bursting;
	private int burstTimer;
	/**
	 * Set when a burst finishes; render keeps the background black until the animation clears it.
	 */
	private boolean burstDone;
	/**
	 * Left edge of each portrait slot, 58 px apart across the bottom of the screen.
	 */
	private int[] slotX = {0, 58, 116};
	/**
	 * Lift in pixels of each portrait slot; the acting member's slot moves between 10 and 15.
	 */
	private int[] slotBounce = {0, 0, 0};
	/**
	 * 0 while the active slot rises, 1 while it sinks.
	 */
	private int bounceDirection;
	/**
	 * How far the portrait strip sits below its resting place; 50 pushes it past the screen edge
	 * and 0 shows it fully.
	 */
	private int hudOffset;
	private boolean fleeing;
	/**
	 * -1 before the escape roll, 0 for success, 1 for failure.
	 */
	private int fleeOutcome;
	private int fleeTimer;
	/**
	 * True while the command wheel turns one step; keys are dropped until it settles.
	 */
	private boolean scrolling;
	private int scrollTick;
	/**
	 * Frames for one wheel turn.
	 */
	private int scrollSteps;
	/**
	 * 0 turns toward the next command (menuIndex up), 1 toward the previous one.
	 */
	private int scrollDirection;
	/**
	 * Submenu kind passed to hud.drawMenu: 4 after the skill command, 3 after the item command.
	 */
	int menuStage;
	/**
	 * Wheel command: 0 attack, 1 skills, 2 escape, 3 items, 4 opens screen 10 after
	 * mainMenu.selectItem(7).
	 */
	int menuIndex;
	/**
	 * Five card offsets from the screen centre (160, 120); slot 0 is the top slot, where the
	 * selected command's card is drawn.
	 */
	private int[][] menuOffsets;
	/**
	 * 0 shows the wheel, 1 the hud submenu for skills or items.
	 */
	int subMenu;
	/**
	 * Swallows one frame: drawMenu skips drawing once and clears it, and onKey drops keys while it
	 * is set.
	 */
	private boolean skipRedraw;
	boolean itemSelected;
	/**
	 * Set by endBattle; onKey, update and render return at once afterwards.
	 */
	private boolean disposed;
	/**
	 * Step of the three-frame check run in phase 6.
	 */
	private int openingStage;
	/**
	 * Frame counter advanced by tickBlink; drawIntro types the ending text on every third value.
	 */
	private int blinkTimer;
	/**
	 * Set by the defeat flash or the storyStep 20 special; onKey then routes keys to the intro
	 * screens or the hud.
	 */
	private boolean introMode;
	/**
	 * 0 fade in, 1 hold, 2 load prompt or typed story text, 3 save menu or typed ending.
	 */
	private int introStage;
	/**
	 * Page counter for the typed intro text; starting at 1, the first text ends with the closing
	 * fade.
	 */
	private int textPage;
	private String[] introTexts;
	private String endingText;
	/**
	 * Characters of endingText shown so far.
	 */
	private int typedChars;
	/**
	 * Index into introTexts of the text being typed.
	 */
	private int textIndex;
	/**
	 * Characters shown so far on each wrapped line of introLines.
	 */
	private int[] charsShown;
	private Vector introLines;
	/**
	 * Frames since the last typed character; a character is added when it is a multiple of 3.
	 */
	private int typeTimer;
	/**
	 * 0 normally; drawIntro sets 1 when it offers screen 10, and update treats 2 as a continue
	 * that refills the party and returns to the commands.
	 */
	int loadState;
	/**
	 * Loading progress raised by 2 in each phase 0 render call; update leaves phase 0 once it
	 * reaches 100.
	 */
	private int loadProgress;
	private int tileSize;
	/**
	 * Three member slots, the front slot 0 and two slots behind it. With tileSize 32 they are (64,
	 * 149), (32, 106) and (32, 192).
	 */
	private int[][] unitPositions;
	/**
	 * Row memberCount - 1 lists the slot each unit takes: one member stands in slot 0, two take
	 * slots 1 and 2, three take 0, 1 and 2.
	 */
	private int[][] unitOrder;
	/**
	 * Where the units stand behind the reward screen: (160, 176), (112, 144) and (208, 144) with
	 * tileSize 32.
	 */
	private int[][] victoryPositions;
	/**
	 * Mirror of unitPositions about x 160, e.g. (256, 149) for the front slot.
	 */
	private int[][] enemyPositions;
	/**
	 * With three enemies, enemy 1 takes front slot 0, which is why the animations treat enemies[1]
	 * as the one in front.
	 */
	private int[][] enemyOrder;
	/**
	 * Row used in every spawn, stat and reward table; render overrides it for some hud.storyStep
	 * values while loading.
	 */
	public int stageIndex;
	public int variantIndex;
	/**
	 * Sprite path stems by enemy type; spawnEnemies appends .sprite and .png.
	 */
	private String[] spritePaths;
	/**
	 * Per [stage][variant] level threshold for full rewards: they are granted while party level[0]
	 * is below it plus 3.
	 */
	private int[][] levelRequirements;
	/**
	 * Per [stage][variant], the smallest count and the roll range for the random enemy count in
	 * spawnEnemies.
	 */
	private int[][] enemyCountMin;
	private int[][] enemyCountRange;
	/**
	 * Per [stage][variant], the enemy types to draw from.
	 */
	private int[][][] enemyTypeTable;
	/**
	 * Per-type stats indexed [type][stage][variant], the opposite order from enemyTypeTable.
	 * Example: enemyMaxHp[0][1][3] is 290.
	 */
	private int[][][] enemyMaxHp;
	private int[][][] enemyPowerTable;
	private int[][][] skillPointTable;
	private int[][][] expTable;
	private int[][][] goldRewardTable;
	/**
	 * Height per enemy type, used to place the hp bar above the sprite.
	 */
	private int[] enemyHeights;
	private int[] enemyTypes;
	/**
	 * Sub-steps inside attackStage 1 for damage skills and specials, the group heal and the
	 * revive; each returns to 0 when its effect is done.
	 */
	private int attackPhase;
	private int healPhase;
	private int revivePhase;
	/**
	 * Rise of the no-effect image when revive targets a member that is not down.
	 */
	private int noEffectOffset;
	/**
	 * Names announced for the weather specials, chosen by specialIndex.
	 */
	private String[] weatherNames;
	private Image mapImage;
	Image arrowImage;
	public Image gaugeImage;
	private Sprite deathSprite;
	private Image[] cardImages;
	private Sprite healSprite;
	private Image[] nameImages;
	private Image portraitFrame;
	private Image[] menuIcons;
	public Image[] plusIcons;
	public Image[] minusIcons;
	private String[] lootLabels;
	public Image noEffectImage;
	public Image projectileImage;
	public Image projectileImage2;
	public Image projectileImage3;
	/**
	 * Enemies and members in battle, built while loading; their slots follow enemyOrder and
	 * unitOrder.
	 */
	public Unit2[] enemies;
	public Unit[] units;
	public int[] savedAtk;
	public int[][] savedSkillDamage;
	private boolean statsRestored;

	/**
	 * The position tables are built from tileSize, so tileSize is set before them.
	 */
	public BattleScene() {
		this.stageIndex = 2;
		this.variantIndex = 0;
		this.allyIndex = 0;
		this.tileSize = 32;
		this.phase = 0;
		this.turnSide = 0;
		this.unitIndex = 0;
		this.enemyIndex = 0;
		this.targetIndex = 0;
		// Front slot x is 320 - 64 = 256 and y 240 - 96 + 5 = 149; the two back slots sit at x
		// 288, y 106 and 192.
		this.enemyPositions = new int[][]{{320 - (this.tileSize << 1), 240 - this.tileSize * 3 + 5},
				{320 - this.tileSize, 240 - this.tileSize * 5 + this.tileSize / 2 + 10},
				{320 - this.tileSize, 240 - this.tileSize - this.tileSize / 2}};
		this.unitPositions = new int[][]{{this.tileSize << 1, 240 - this.tileSize * 3 + 5},
				{this.tileSize, 240 - this.tileSize * 5 + this.tileSize / 2 + 10},
				{this.tileSize, 240 - this.tileSize - this.tileSize / 2}};
		this.unitOrder = new int[][]{{0}, {1, 2}, {0, 1, 2}};
		this.victoryPositions = new int[][]{{160, 240 - (this.tileSize << 1)},
				{160 - this.tileSize - 16, 240 - this.tileSize * 3},
				{160 + this.tileSize + 16, 240 - this.tileSize * 3}};
		this.enemyOrder = new int[][]{{0}, {1, 2}, {1, 0, 2}};
		this.spritePaths = new String[]{"/zj/shuyao", "/zj/shirenhua", "/zj/gongshou", "/zj/sishen",
				"/zj/youlingzhanshi", "/zj/fengjingling", "/zj/huojingling", "/zj/niutoujushou", "/zj/deke", "/zj/teluoke"};
		this.menuIndex = 0;
		this.menuStage = 0;
		this.menuOffsets = new int[][]{{0, -35}, {40, 0}, {30, 35}, {-30, 35}, {-40, 0}};
		this.subMenu = 0;
		this.levelRequirements = new int[][]{{50}, {5, 5, 5, 10, 15, 15, 10, 10}, {50}, {50}, {25}, {30}, {35}, {20}, new int[0], {40}};
		this.enemyCountMin = new int[][]{{1}, {1, 1, 1, 1, 1, 1, 2, 2}, {1}, {1}, {1}, {1}, {1}, {1}, {1}, {1}};
		this.enemyCountRange = new int[][]{{3}, {2, 3, 3, 2, 3, 3, 3, 3}, {1}, {1}, {3}, {3}, {3}, {3}, {3}, {3}};
		// Every variant of stage 1 draws type 0; each other stage has one variant with one type.
		this.enemyTypeTable = new int[][][]{{{6}}, {{0}, {0}, {0}, {0}, {0}, {0}, {0}, {0}}, {{9}}, {{8}}, {{3}}, {{7}}, {{3}}, {{8}}, {{0}}, {{6}}};
		this.enemyMaxHp = new int[][][]{
				{new int[0], {125, 125, 125, 290, 325, 325, 290, 290}, new int[0], new int[0], new int[0],
						{1350}, new int[0], new int[0], new int[0],
						new int[0]},
				{new int[0], {0, 140, 140, 0, 350, 350, 300, 300}, new int[0], new int[0], {1150},
						new int[0], new int[0], new int[0],
						new int[0], new int[0]},
				{new int[0], {0, 0, 0, 0, 0, 0, 170, 170}, new int[0], new int[0], new int[0],
						new int[0], {1800}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {960}, new int[0], {1900}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {1050}, {1550}, new int[0], new int[0],
						new int[0], new int[0]},
				{{2700}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {2200}},
				{{3200}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {2400}},
				{{3500}, new int[0], {5000}, new int[0], new int[0], {1500}, new int[0], new int[0],
						new int[0], new int[0]},
				{{0}, new int[0], {99999}, {99999}, new int[0], new int[0], {1950}, {750},
						new int[0], new int[0]},
				{{99999}, {0}, {99999}, new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], new int[0]}
		};
		this.enemyPowerTable = new int[][][]{
				{new int[0], {40, 40, 40, 65, 120, 120, 65, 65}, new int[0], new int[0], new int[0], {205},
						new int[0], new int[0],
						new int[0], new int[0]},
				{new int[0], {0, 43, 43, 0, 110, 110, 60, 60}, new int[0], new int[0], {160},
						new int[0], new int[0], new int[0],
						new int[0], new int[0]},
				{new int[0], {0, 0, 0, 0, 0, 0, 80, 80}, new int[0], new int[0], new int[0],
						new int[0], {220}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {180}, new int[0], {225}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {175}, {195}, new int[0], new int[0],
						new int[0], new int[0]},
				{{700}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {270}},
				{{730}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {280}},
				{{780}, {0}, {300}, new int[0], new int[0], {230}, new int[0], new int[0],
						new int[0], new int[0]},
				{{0}, new int[0], {150}, {150}, new int[0], new int[0], {195}, {110},
						new int[0], new int[0]},
				{{1200}, {0}, {1200}, new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], new int[0]}
		};
		this.skillPointTable = new int[][][]{
				{new int[0], {2, 2, 2, 3, 4, 4, 3, 3}, new int[0], new int[0], new int[0], {24},
						new int[0], new int[0], new int[0],
						new int[0]},
				{new int[0], {0, 3, 3, 0, 3, 3, 3, 3}, new int[0], new int[0], {15}, new int[0],
						new int[0], new int[0], new int[0], new int[0]},
				{new int[0], {0, 0, 0, 0, 0, 0, 2, 2}, new int[0], new int[0], new int[0], new int[0],
						{32}, new int[0], new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {18}, new int[0], {34}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {16}, {26}, new int[0], new int[0],
						new int[0], new int[0]},
				{{100}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {40}},
				{{120}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {38}},
				{{140}, {0}, {200}, new int[0], new int[0], {28}, new int[0], new int[0],
						new int[0], new int[0]},
				{{0}, {0}, {100}, {100}, new int[0], new int[0], {35}, {12},
						new int[0], new int[0]},
				{{500}, {0}, {500}, new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], new int[0]}
		};
		this.expTable = new int[][][]{
				{new int[0], {15, 15, 15, 20, 25, 25, 20, 20}, new int[0], new int[0], new int[0], {140},
						new int[0], new int[0], new int[0],
						new int[0]},
				{new int[0], {0, 20, 20, 0, 25, 25, 20, 20}, new int[0], new int[0], {120},
						new int[0], new int[0], new int[0],
						new int[0], new int[0]},
				{new int[0], {0, 0, 0, 0, 0, 0, 20, 20}, new int[0], new int[0], new int[0],
						new int[0], {200}, new int[0], new int[0],
						new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {130}, new int[0], {180}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {125}, {155}, new int[0], new int[0],
						new int[0], new int[0]},
				{{300}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {230}},
				{{350}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {250}},
				{{420}, {0}, {800}, new int[0], new int[0], {160}, new int[0], new int[0],
						new int[0], new int[0]},
				{{0}, new int[0], {100}, {100}, new int[0], new int[0], {190}, {70},
						new int[0], new int[0]},
				{{2000}, {0}, {2000}, new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], new int[0]}
		};
		this.goldRewardTable = new int[][][]{
				{new int[0], {25, 25, 25, 40, 50, 50, 40, 40}, new int[0], new int[0], new int[0], {350},
						new int[0], new int[0], new int[0],
						new int[0]},
				{new int[0], {0, 30, 30, 0, 45, 45, 45, 45}, new int[0], new int[0], {260},
						new int[0], new int[0], new int[0], new int[0],
						new int[0]},
				{new int[0], {0, 0, 0, 0, 0, 0, 40, 40}, new int[0], new int[0], new int[0],
						new int[0], {420}, new int[0], new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {320}, new int[0], {455}, new int[0],
						new int[0], new int[0]},
				{new int[0], new int[0], new int[0], new int[0], {290}, {380}, new int[0], new int[0],
						new int[0], new int[0]},
				{{300}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {510}},
				{{420}, {0}, new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], {520}},
				{{540}, {0}, {2000}, new int[0], new int[0], {400}, new int[0], new int[0],
						new int[0], new int[0]},
				{{0}, {0}, {1000}, {1000}, new int[0], new int[0], {470}, {200},
						new int[0], new int[0]},
				{{5000}, {0}, {5000}, new int[0], new int[0], new int[0], new int[0], new int[0],
						new int[0], new int[0]}
		};
		this.enemyHeights = new int[]{60, 55, 55, 60, 60, 60, 60, 70, 60, 75};
		this.noEffectOffset = 0;
		this.weatherNames = new String[]{" Mưa sao băng ", " Sấm sét ", " Băng tiêm hỏa vũ ", " Mưa axit "};
		this.lootScroll = 0;
		this.showingRewards = false;
		this.levelBannerShown = false;
		this.leveledUp = false;
		this.levelUps = new int[3];
		this.sharerCount = 0;
		this.expReward = 0;
		this.dropCounts = new int[28];
		this.lootLabels = new String[]{"đồ vật:", "kỹ năng:", "kinh nghiệm:", "vàng:"};
		this.introMode = false;
		this.introStage = 0;
		this.textPage = 1;
		this.introTexts = new String[]{" Đây là đâu? Trách nhiệm!! Niềm vinh dự!! Tất cả đặt trên đôi vai tôi. Liệu nó đã kết thúc??? ",
				" Ba tháng trước…"};
		this.endingText = "Ahhhhhhh!!!!";
		this.typedChars = 0;
		this.textIndex = 0;
		this.typeTimer = 0;
		this.loadProgress = 0;
		this.random = new Random();
		this.blinkTimer = 0;
		this.disposed = false;
		this.itemSelected = false;
		this.skipRedraw = false;
		this.pendingTurnEnd = 0;
		this.hudOffset = 50;
		// No escape rolled yet.
		this.fleeOutcome = -1;
		this.scrollSteps = 8;
		// The hud must exist before a battle is constructed, as its party is read here.
		this.party = GameManager.instance.hud.party;
	}

	/**
	 * Dispatches one key. Guards run in a fixed order: disposed, running animations, the storyStep
	 * 20 intro, transitions, the intro screens, the hud dialog, the reward screen, and only then
	 * the phase.
	 */
	public final void onKey(int key) {
		if (this.disposed) {
			return;
		}
		// Keys pressed during the banner, a walk or an escape are dropped, not queued.
		if (this.showingMessage || this.unitMoving || this.fleeing) {
			return;
		}
		// During the storyStep 20 ending the text types itself and every key is dropped.
		if (this.introMode && GameManager.instance.hud.storyStep == 20) {
			return;
		}
		// While a fade, a wheel turn or the one-frame swallow runs, only a phase 5 hud still
		// receives keys.
		if (this.fading || this.scrolling || this.skipRedraw) {
			if (this.phase == 5) {
				GameManager.instance.hud.onKey(key);
			}
			return;
		}

		if (this.introMode) {
			// The intro screens handle keys themselves before phase 5, while hud.storyStep is
			// non-negative. In every other case the hud gets the key.
			if (this.phase != 5 && GameManager.instance.hud.storyStep >= 0) {
				switch (key) {
				// -7 leaves the battle for screen 3.
				case -7:
					this.endBattle();
					GameManager.instance.switchScreen(3);
					return;
				case -5:
				case -6:
				case 53:
					// From stage 2, confirm moves to stage 3, the save menu.
					if (this.introStage == 2) {
						this.introStage = 3;
						GameManager.instance.hud.setStage(0);
						return;
					}
					if (this.introStage == 3) {
						// Loading happens only when the flag at hud.saveCursor + 2 is set;
						// otherwise confirm does nothing.
						if (GameManager.instance.isFlagSet(GameManager.instance.hud.saveCursor + 2)) {
							GameManager.instance.hud.reset();
							GameManager.instance.hud.loadRequested = true;
							this.endBattle();
							GameManager.instance.switchScreen(7);
							return;
						}
					}
					break;
				case -2:
				case 56:
					if (this.introStage == 3) {
						GameManager.instance.hud.moveCursorDown();
						return;
					}
					break;
				case -1:
				case 50:
					if (this.introStage == 3) {
						GameManager.instance.hud.moveCursorUp();
						return;
					}
					break;
				}
				return;
			}
			GameManager.instance.hud.onKey(key);
			return;
		}

		if (GameManager.instance.hud.dialogVisible) {
			switch (key) {
			case -5:
			case -6:
			case 53:
				// Confirm closes the hud dialog; every other key is swallowed while it is open.
				GameManager.instance.hud.dialogVisible = false;
				return;
			case -7:
				return;
			default:
				return;
			}
		}

		// showingRewards is set when the victory flash ends, so this is the reward screen. Without a
		// level-up any key leaves the battle.
		if (this.showingRewards && !this.fading) {
			// Example with levelUps {1, 2, 0}: the first confirm shows the banner, the next
			// consumes member 0's level, the next lowers member 1 to 1 and marks member 0 with -1,
			// and the fourth lowers member 1 to 0 and ends the battle.
			if (this.leveledUp) {
				switch (key) {
				case -5:
				case -6:
				case 53:
					if (!this.levelBannerShown) {
						this.levelBannerShown = true;
						return;
					}
					if (this.levelUps[0] > 0) {
						this.levelUps[0]--;
						// Each consumed level also refills that member's hp and mp.
						this.party.hp[0] = this.party.maxHp[0];
						this.party.mp[0] = this.party.maxMp[0];
						if (this.levelUps[0] == 0 && this.levelUps[1] == 0 && this.levelUps[2] == 0) {
							this.endBattle();
							GameManager.instance.switchScreen(7);
							GameManager.instance.hud.applySceneSettings();
							return;
						}
					} else if (this.levelUps[1] > 0) {
						this.levelUps[0] = -1;
						this.levelUps[1]--;
						this.party.hp[1] = this.party.maxHp[1];
						this.party.mp[1] = this.party.maxMp[1];
						if (this.levelUps[1] == 0 && this.levelUps[2] == 0) {
							this.endBattle();
							GameManager.instance.switchScreen(7);
							GameManager.instance.hud.applySceneSettings();
							return;
						}
					} else if (this.levelUps[2] > 0) {
						this.levelUps[0] = -1;
						this.levelUps[1] = -1;
						this.levelUps[2]--;
						this.party.hp[2] = this.party.maxHp[2];
						this.party.mp[2] = this.party.maxMp[2];
						if (this.levelUps[2] == 0) {
							this.endBattle();
							GameManager.instance.switchScreen(7);
							GameManager.instance.hud.applySceneSettings();
							return;
						}
					}
					break;
				default:
					break;
				}
				return;
			}
			// Without a level-up the first key ends the battle.
			this.endBattle();
			GameManager.instance.switchScreen(7);
			GameManager.instance.hud.applySceneSettings();
			return;
		}

		switch (this.phase) {
		case 1:
			return;
		case 2:
			switch (key) {
			case -5:
			case -6:
			case 53:
				// From targetIndex 0, where advanceTurn leaves it, the forward-then-back pair
				// lands on the lowest-index living enemy and sets the arrow position. Example with
				// enemies 0 and 2 alive and 1 dead: -4 goes to 2, then -3 back to 0.
				if (this.menuIndex == 0) {
					this.phase = 4;
					this.selectEnemyTarget(-4);
					this.selectEnemyTarget(-3);
					return;
				}
				// Skills and items set menuStage and fall through to the submenu code below, as
				// later confirms do too.
				if (this.menuIndex == 1) {
					this.menuStage = 4;
				} else if (this.menuIndex == 2) {
					// Escape is refused for these hud.storyStep ranges. Otherwise fleeOutcome 0
					// means the escape works and 1 means it fails; drawFlee plays either result.
					if ((GameManager.instance.hud.storyStep > 13 && GameManager.instance.hud.storyStep < 21)
							|| (GameManager.instance.hud.storyStep > 114 && GameManager.instance.hud.storyStep < 118)
							|| (GameManager.instance.hud.storyStep > 163 && GameManager.instance.hud.storyStep < 167)
							|| (GameManager.instance.hud.storyStep > 192)) {
						GameManager.instance.hud.dialogVisible = true;
						GameManager.instance.hud.dialogIndex = 39;
					} else {
						this.fleeing = true;
						// The roll is 0 or 1, so an allowed escape works half the time.
						this.fleeOutcome = this.randomInt(2);
					}
					return;
				} else if (this.menuIndex == 3) {
					// An empty bag shows hud dialog 22 instead of the item list.
					if (this.party.bagIds.size() < 1) {
						GameManager.instance.hud.dialogVisible = true;
						GameManager.instance.hud.dialogIndex = 22;
						return;
					}
					this.menuStage = 3;
				} else if (this.menuIndex == 4) {
					// Item 4 is refused for these storyStep ranges; otherwise pendingAction 1 is
					// left set for the return from screen 10.
					if ((GameManager.instance.hud.storyStep > 12 && GameManager.instance.hud.storyStep < 21)
							|| (GameManager.instance.hud.storyStep > 113 && GameManager.instance.hud.storyStep < 117)
							|| (GameManager.instance.hud.storyStep > 163 && GameManager.instance.hud.storyStep < 168)) {
						GameManager.instance.hud.dialogVisible = true;
						GameManager.instance.hud.dialogIndex = 50;
						return;
					}
					this.pendingAction = 1;
					GameManager.instance.mainMenu.selectItem(7);
					GameManager.instance.switchScreen(10);
					return;
				}
				// The first confirm opens the submenu, resetting every member's skillIndex and the
				// hud skill cursor so it starts at the first entry.
				if (this.subMenu == 0) {
					this.subMenu = 1;
					GameManager.instance.hud.resetScrollText();
					GameManager.instance.hud.setStage(0);
					for (int i = 0; i < this.units.length; i++) {
						this.units[i].skillIndex = 0;
					}
					GameManager.instance.hud.skillCursor = 0;
					return;
				}
				// Later confirms act only when pollPhase reports 1.
				if (GameManager.instance.hud.pollPhase() == 1) {
					GameManager.instance.hud.confirmMenu();
					if (this.menuStage == 4) {
						// Only the skill menu (menuStage 4) goes further here; buildMemberOrder
						// runs before the caster's hp check.
						this.party.buildMemberOrder();
						if (this.party.hp[this.units[this.unitIndex].unitType] < 1) {
							GameManager.instance.hud.dialogVisible = true;
							GameManager.instance.hud.dialogIndex = 23;
							return;
						}
						this.units[this.unitIndex].skillIndex = GameManager.instance.hud.skillCursor;
						// A locked skill, with an unlock value of 0 or less, ignores the confirm
						// without a message.
						if (this.party.skillUnlocks[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] > 0) {
							// The mp cost is the skill's base cost plus the caster's level. Example:
							// a base 10 at level 5 needs 15 mp. The mp is only paid when the
							// animation starts in render.
							if (this.party.mp[this.units[this.unitIndex].unitType] < this.party.skillMpCosts[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex]
									+ this.party.level[this.units[this.unitIndex].unitType]) {
								GameManager.instance.hud.dialogVisible = true;
								GameManager.instance.hud.dialogIndex = 0;
								return;
							}
							// 0 targets one enemy, 2 targets one ally, anything else needs no target
							if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 0) {
								this.phase = 4;
								this.selectEnemyTarget(-4);
								this.selectEnemyTarget(-3);
							} else if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 2) {
								this.phase = 4;
								this.allyIndex = 0;
								this.selectAllyTarget(-4);
								this.selectAllyTarget(-3);
							} else {
								// Skills that need no target start at once: the banner first, then
								// render's skill animation in phase 1.
								this.showingMessage = true;
								this.message = this.party.skillNames[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex];
								this.skillAttacking = true;
								this.phase = 1;
								this.subMenu = 0;
								this.menuStage = 0;
								this.menuIndex = 0;
								this.itemSelected = false;
								// While hud.storyStep is 9 the wheel cannot turn and cancel is
								// ignored. Committing a command moves it to 10.
								if (GameManager.instance.hud.storyStep == 9) {
									GameManager.instance.hud.storyStep = 10;
								}
								if (!this.statsRestored && GameManager.instance.hud.storyStep == 166) {
									// Runs at most once per scene. It copies back the atk and
									// skillDamage values stashed while loading.
									this.statsRestored = true;
									for (int i = 0; i < this.party.hp.length; i++) {
										this.party.atk[i] = this.savedAtk[i];
									}
									for (int i = 0; i < this.party.hp.length; i++) {
										for (int j = 0; j < this.party.skillDamage[i].length; j++) {
											this.party.skillDamage[i][j] = this.savedSkillDamage[i][j];
										}
									}
								}
							}
						}
					}
				}
				return;
			// On the wheel, left and up turn toward the previous command and right and down toward
			// the next; inside a submenu the same keys move the hud cursor instead.
			case -3:
			case 52:
				if (this.subMenu == 0) {
					if (GameManager.instance.hud.storyStep == 9) {
						return;
					}
					this.scrolling = true;
					this.scrollDirection = 1;
				} else {
					GameManager.instance.hud.moveLeft();
				}
				return;
			case -4:
			case 54:
				if (this.subMenu == 0) {
					if (GameManager.instance.hud.storyStep == 9) {
						return;
					}
					this.scrolling = true;
					this.scrollDirection = 0;
				} else {
					GameManager.instance.hud.moveRight();
				}
				return;
			case -2:
			case 56:
				if (this.subMenu == 0) {
					if (GameManager.instance.hud.storyStep == 9) {
						return;
					}
					this.scrolling = true;
					this.scrollDirection = 0;
				} else {
					GameManager.instance.hud.moveMenuDown();
				}
				return;
			case -7:
				if (GameManager.instance.hud.storyStep == 9) {
					return;
				}
				// -7 first closes an open hud card, detail view or confirm prompt; with none open
				// it calls hud.setStage(2).
				if (GameManager.instance.hud.confirmPending || GameManager.instance.hud.cardView || GameManager.instance.hud.detailOpen) {
					GameManager.instance.hud.cardView = false;
					GameManager.instance.hud.confirmPending = false;
					GameManager.instance.hud.detailOpen = false;
				} else {
					GameManager.instance.hud.setStage(2);
				}
				return;
			case -1:
			case 50:
				if (this.subMenu == 0) {
					if (GameManager.instance.hud.storyStep == 9) {
						return;
					}
					this.scrolling = true;
					this.scrollDirection = 1;
				} else {
					GameManager.instance.hud.moveMenuUp();
				}
				return;
			// Keys 49 and 51 page the item list and do nothing under other commands.
			case 49:
				if (this.menuIndex == 3) {
					GameManager.instance.hud.movePrevious();
				}
				return;
			case 51:
				if (this.menuIndex == 3) {
					GameManager.instance.hud.moveNext();
				}
				return;
			// 1000 is the code the animations send through handleKey; here it is ignored.
			case 1000:
				return;
			default:
				return;
			}
		// Phase 4 moves the target arrow. Skills with skillTargets 2 walk over allies, everything
		// else over enemies.
		case 4:
			switch (key) {
			case -4:
			case -2:
			case 54:
			case 56:
				if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 2) {
					this.selectAllyTarget(-4);
				} else {
					this.selectEnemyTarget(-4);
				}
				return;
			case -3:
			case -1:
			case 50:
			case 52:
				if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 2) {
					this.selectAllyTarget(-3);
				} else {
					this.selectEnemyTarget(-3);
				}
				return;
			// Cancel returns to the wheel or submenu as it was, since subMenu and menuStage are
			// left unchanged.
			case -7:
				this.phase = 2;
				return;
			case -5:
			case -6:
			case 53:
				// menuIndex is read before it is reset below: 0 starts the walk attack in update,
				// any other value a targeted skill in render.
				if (this.menuIndex == 0) {
					this.unitMoving = true;
				} else {
					this.skillAttacking = true;
					this.showingMessage = true;
					this.message = this.party.skillNames[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex];
					if (!this.statsRestored && GameManager.instance.hud.storyStep == 166) {
						this.statsRestored = true;
						for (int i = 0; i < this.party.hp.length; i++) {
							this.party.atk[i] = this.savedAtk[i];
						}
						for (int i = 0; i < this.party.hp.length; i++) {
							for (int j = 0; j < this.party.skillDamage[i].length; j++) {
								this.party.skillDamage[i][j] = this.savedSkillDamage[i][j];
							}
						}
					}
				}
				this.phase = 1;
				this.subMenu = 0;
				this.menuStage = 0;
				this.menuIndex = 0;
				this.itemSelected = false;
				if (GameManager.instance.hud.storyStep == 9) {
					GameManager.instance.hud.storyStep = 10;
				}
				return;
			}
			return;
		case 5:
			GameManager.instance.hud.onKey(key);
			return;
		}
	}

	/**
	 * 0 asks for at least 2 finished party sides, 1 for at least 4; any other value gives false.
	 */
	private boolean hasSurvivedRounds(int rounds) {
		if (rounds == 0 && this.roundCount >= 2) {
			return true;
		}
		if (rounds == 1 && this.roundCount >= 4) {
			return true;
		}
		return false;
	}

	/**
	 * Hands the turn to the next fighter. turnSide 0 walks the units in list order, skipping the
	 * dead. When they are done, turnSide 1 walks the enemies, then a new round starts from unit 0.
	 */
	private void advanceTurn() {
		// Each guard leaves the turn where it is while a dialog, a hud scene, a flash, the reward
		// screen or the intro owns the screen.
		if (GameManager.instance.hud.dialogVisible) {
			return;
		}
		if (this.phase == 5) {
			return;
		}
		if (this.victoryFlash || this.defeatFlash) {
			return;
		}
		if (this.showingRewards || this.introMode) {
			return;
		}
		if (this.turnSide == 0) {
			// The last skipCount units never get a player turn. Loading sets it to 1 for member 3
			// under some hud.storyStep values.
			while (this.unitIndex < this.units.length - 1 - this.skipCount) {
				this.unitIndex++;
				// Dead members are skipped but still count toward the loop bound.
				if (this.party.hp[this.units[this.unitIndex].unitType] <= 0) {
					continue;
				}
				// These hud.storyStep cases stop the battle for a hud dialog at this exact point.
				if (GameManager.instance.hud.storyStep == 17 || (GameManager.instance.hud.storyStep == 166 && this.enemies[0].health <= this.enemies[0].maxHealth / 2)) {
					GameManager.instance.hud.scenePending = true;
					this.phase = 5;
					return;
				}
				// Under hud.storyStep 150, member type 2 attacks the first living enemy without a
				// menu.
				if (GameManager.instance.hud.storyStep == 150 && this.units[this.unitIndex].unitType == 2) {
					for (int i = 0; i < this.enemies.length; i++) {
						if (this.enemies[i].health > 0) {
							this.targetIndex = i;
							break;
						}
					}
					this.unitMoving = true;
					return;
				}
				// Types 0 to 2 get the command wheel; any other member type attacks the first
				// living enemy automatically.
				if (this.units[this.unitIndex].unitType < 3) {
					this.skipRedraw = true;
					this.phase = 2;
					this.targetIndex = 0;
					return;
				}
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemies[i].health > 0) {
						this.targetIndex = i;
						break;
					}
				}
				this.unitMoving = true;
				return;
			}
			if (GameManager.instance.hud.storyStep == 115) {
				this.turnCount++;
			}
			// Party side done. The enemy scan below starts from enemyIndex, which the end of the
			// last enemy side set back to 0.
			this.roundCount++;
			this.unitIndex = 0;
			this.turnSide = 1;
			// This scan has no upper bound, so it needs at least one living enemy. The usual
			// callers run checkVictory just before this. When no enemy is left, checkVictory sets
			// victoryFlash, and the guard near the top of this method returns before control gets
			// here.
			while (this.enemies[this.enemyIndex].health <= 0) {
				this.enemyIndex++;
			}
			// Fixed hud.storyStep values force a weather special with a set name; 18 and 23 stop
			// for a hud scene instead of acting.
			if (GameManager.instance.hud.storyStep == 24) {
				this.enemySpecialAttack = true;
				this.enemies[this.enemyIndex].specialIndex = 2;
				this.showingMessage = true;
				// Each weather special sets specialIndex to the weatherNames index it announces.
				this.message = this.weatherNames[2];
			} else if (GameManager.instance.hud.storyStep == 15 || GameManager.instance.hud.storyStep == 20) {
				this.enemySpecialAttack = true;
				this.enemies[this.enemyIndex].specialIndex = 0;
				this.showingMessage = true;
				this.message = this.weatherNames[0];
			} else if (GameManager.instance.hud.storyStep == 22) {
				this.enemySpecialAttack = true;
				this.enemies[this.enemyIndex].specialIndex = 1;
				this.showingMessage = true;
				this.message = this.weatherNames[1];
			} else if (GameManager.instance.hud.storyStep == 18 || GameManager.instance.hud.storyStep == 23) {
				GameManager.instance.hud.scenePending = true;
				this.phase = 5;
			} else if (this.enemies[this.enemyIndex].type == 9 && this.randomInt(100) < 30) {
				this.enemySpecialAttack = true;
				this.enemies[this.enemyIndex].specialIndex = this.randomInt(4);
				this.showingMessage = true;
				this.message = this.weatherNames[this.enemies[this.enemyIndex].specialIndex];
			} else if (this.enemies[this.enemyIndex].type == 8 && this.randomInt(100) < 40) {
				this.enemySpecialAttack = true;
				this.showingMessage = true;
				this.message = "Mãnh trảm";
			} else {
				this.enemyAttacking = true;
			}
		} else if (this.turnSide == 1) {
			// Each further living enemy acts in index order. Type 9 takes its special on a roll
			// below 30, and type 8 on a separate roll below 40; all others make a plain attack.
			while (this.enemyIndex < this.enemies.length - 1) {
				this.enemyIndex++;
				if (this.enemies[this.enemyIndex].health > 0) {
					if (this.enemies[this.enemyIndex].type != 9 || this.randomInt(100) >= 30) {
						if (this.enemies[this.enemyIndex].type == 8 && this.randomInt(100) < 40) {
							this.enemySpecialAttack = true;
							this.showingMessage = true;
							this.message = "Mãnh trảm";
							return;
						}
						this.enemyAttacking = true;
						return;
					}
					// A type 9 special from this loop sets specialIndex but shows no banner.
					this.enemySpecialAttack = true;
					this.enemies[this.enemyIndex].specialIndex = this.randomInt(4);
					return;
				}
			}
			// Once every enemy has acted, storyStep 109 ends the battle and the listed values stop
			// for a hud scene before the new round.
			if (GameManager.instance.hud.storyStep == 109) {
				this.endBattle();
				GameManager.instance.switchScreen(7);
				GameManager.instance.hud.applySceneSettings();
				return;
			}
			if (GameManager.instance.hud.storyStep == 22 || GameManager.instance.hud.storyStep == 108
					|| (GameManager.instance.hud.storyStep == 115 && this.turnCount == 2) || GameManager.instance.hud.storyStep == 116
					|| GameManager.instance.hud.storyStep == 165) {
				GameManager.instance.hud.scenePending = true;
				this.phase = 5;
				return;
			}
			// New round: the party side restarts from the first living member.
			this.enemyIndex = 0;
			this.turnSide = 0;
			this.targetIndex = 0;
			// This scan needs a living member. Outside hud.storyStep 45..46 and 90..100,
			// checkDefeat, run before this in the usual callers, sets defeatFlash when none is
			// left, and the guard at the top then returns.
			while (this.party.hp[this.units[this.unitIndex].unitType] <= 0) {
				this.unitIndex++;
			}

			// These storyStep stops come after the first member is chosen, so unitIndex already
			// points at that member when the scene starts.
			if (GameManager.instance.hud.storyStep == 15) {
				GameManager.instance.hud.scenePending = true;
				this.phase = 5;
				return;
			}
			if (GameManager.instance.hud.storyStep == 16 && this.hasSurvivedRounds(0)) {
				GameManager.instance.hud.scenePending = true;
				this.phase = 5;
				return;
			}
			if (GameManager.instance.hud.storyStep == 19 && this.hasSurvivedRounds(1)) {
				GameManager.instance.hud.scenePending = true;
				this.phase = 5;
				return;
			}

			if (this.units[this.unitIndex].unitType < 3) {
				this.skipRedraw = true;
				this.phase = 2;
				return;
			}
			for (int i = 0; i < this.enemies.length; i++) {
				if (this.enemies[i].health > 0) {
					this.targetIndex = i;
					break;
				}
			}
			this.unitMoving = true;
		}
	}

	/**
	 * Called from render each frame. It lets the banner finish, runs the special through
	 * attackStage 0 to 2 with the same saved fields as the skill animation, and ends by passing
	 * the turn.
	 */
	private void drawEnemySpecialAttack(Graphics g) {
		this.drawMessage(g);
		if (this.showingMessage) {
			return;
		}
		if (this.enemySpecialAttack) {
			if (this.attackStage == 0) {
				if (this.savedX == 0) {
					// Type 8 aims at a random living member, or member 1 under storyStep 116; the
					// weather of type 9 always records member 0, since it hits every member. The
					// do-while needs a living member to end.
					if (this.enemies[this.enemyIndex].type != 9) {
						do {
							this.targetUnitIndex = this.randomInt(this.units.length);
							if (GameManager.instance.hud.storyStep == 116) {
								this.targetUnitIndex = 1;
							}
						} while (this.party.hp[this.units[this.targetUnitIndex].unitType] <= 0);
					} else {
						this.targetUnitIndex = 0;
					}
					this.savedX = this.enemies[this.enemyIndex].posX;
					this.savedY = this.enemies[this.enemyIndex].posY;
					// Example: an enemy at (288, 106) heading for (256, 149) steps by -6 and 8,
					// reaching (258, 146) after five frames before the snap.
					this.stepDX = (this.enemyPositions[0][0] - this.savedX) / this.animFrames;
					this.stepDY = (this.enemyPositions[0][1] - this.savedY) / this.animFrames;
					// With three enemies and any mover other than enemy 1, enemy 1 in the front
					// slot steps back into the mover's start so the two swap places.
					if (this.enemies.length > 2 && this.enemyIndex != 1) {
						this.savedFrontX = this.enemies[1].posX;
						this.savedFrontY = this.enemies[1].posY;
						this.frontStepDX = (this.savedX - this.savedFrontX) / this.animFrames;
						this.frontStepDY = (this.savedY - this.savedFrontY) / this.animFrames;
					}
					this.savedTargetX = this.units[this.targetUnitIndex].posX;
					this.savedTargetY = this.units[this.targetUnitIndex].posY;
					this.targetStepDX = (this.unitPositions[0][0] - this.savedTargetX) / this.animFrames;
					this.targetStepDY = (this.unitPositions[0][1] - this.savedTargetY) / this.animFrames;
					// On the party side unit 0 holds the front slot when there are three members,
					// so it swaps with any target other than itself.
					if (this.units.length > 2 && this.targetUnitIndex != 0) {
						this.savedTargetFrontX = this.units[0].posX;
						this.savedTargetFrontY = this.units[0].posY;
						this.targetFrontStepDX = (this.savedTargetX - this.savedTargetFrontX) / this.animFrames;
						this.targetFrontStepDY = (this.savedTargetY - this.savedTargetFrontY) / this.animFrames;
					}
				}
				this.frameCounter++;
				this.enemies[this.enemyIndex].posX += this.stepDX;
				this.enemies[this.enemyIndex].posY += this.stepDY;
				if (this.enemies.length > 2 && this.enemyIndex != 1) {
					this.enemies[1].posX += this.frontStepDX;
					this.enemies[1].posY += this.frontStepDY;
				}
				this.units[this.targetUnitIndex].posX += this.targetStepDX;
				this.units[this.targetUnitIndex].posY += this.targetStepDY;
				if (this.units.length > 2 && this.targetUnitIndex != 0) {
					this.units[0].posX += this.targetFrontStepDX;
					this.units[0].posY += this.targetFrontStepDY;
				}
				// The snap removes the rounding left by the integer steps.
				if (this.frameCounter == this.animFrames) {
					this.enemies[this.enemyIndex].posX = this.enemyPositions[0][0];
					this.enemies[this.enemyIndex].posY = this.enemyPositions[0][1];
					if (this.enemies.length > 2 && this.enemyIndex != 1) {
						this.enemies[1].posX = this.savedX;
						this.enemies[1].posY = this.savedY;
					}
					this.units[this.targetUnitIndex].posX = this.unitPositions[0][0];
					this.units[this.targetUnitIndex].posY = this.unitPositions[0][1];
					if (this.units.length > 2 && this.targetUnitIndex != 0) {
						this.units[0].posX = this.savedTargetX;
						this.units[0].posY = this.savedTargetY;
					}
					this.attackStage = 1;
					this.frameCounter = 0;
				}
			} else if (this.attackStage == 1) {
				if (this.fading) {
					return;
				}
				// Type 8 hits one member.
				if (this.enemies[this.enemyIndex].type == 8) {
					if (this.attackPhase == 0) {
						this.attackPhase = 1;
						this.enemies[this.enemyIndex].state = 4;
						this.bursting = true;
					}
					// drawBurst has to be called every frame until it clears bursting.
					// The damage step follows after that.
					this.drawBurst(g, this.enemies[this.enemyIndex].posX, this.enemies[this.enemyIndex].posY - 30);
					if (this.bursting) {
						return;
					}

					if (this.attackPhase == 1) {
						this.startShake();
						if (GameManager.instance.hud.storyStep == 116) {
							this.units[this.targetUnitIndex].receiveHit(9999, 1, 1);
						} else {
							// Damage is the enemy's power plus 0..19 and is skipped if the target
							// is already down. Example: power 230 and a roll of 7 give 237.
							int randomDamage = this.randomInt(20);
							if (this.party.hp[this.units[this.targetUnitIndex].unitType] > 0) {
								this.units[this.targetUnitIndex].receiveHit(this.enemies[this.enemyIndex].power + randomDamage, 1, 1);
							}
						}
						this.attackPhase = 2;
					} else if (this.attackPhase == 2) {
						// Only unit 0's popups are waited on before the slide back.
						if (!this.units[0].primaryPopupShown && !this.units[0].secondaryPopupShown) {
							this.enemies[this.enemyIndex].handleKey(1000);
							this.attackPhase = 0;
							this.burstDone = false;
							this.attackStage = 2;
						}
					}
				} else if (this.enemies[this.enemyIndex].type == 9) {
					// Type 9 hits every living member with one shared roll.
					if (this.attackPhase == 0) {
						this.attackPhase = 1;
						this.enemies[this.enemyIndex].state = 4;
						this.bursting = true;
					}
					this.drawBurst(g, this.enemies[this.enemyIndex].posX, this.enemies[this.enemyIndex].posY - 50);
					if (this.bursting) {
						return;
					}

					if (this.attackPhase == 1) {
						this.startShake();
						// hud.storyStep 20 knocks out the whole party and then opens the intro
						// screens.
						if (GameManager.instance.hud.storyStep == 20) {
							for (int i = 0; i < this.units.length; i++) {
								this.units[i].receiveHit(9999, 1, 1);
							}
						} else {
							int randomDamage = this.randomInt(20);
							for (int i = 0; i < this.units.length; i++) {
								if (this.party.hp[this.units[i].unitType] > 0) {
									this.units[i].receiveHit(this.enemies[this.enemyIndex].power + randomDamage, 1, 1);
								}
							}
						}
						this.attackPhase = 2;
					} else if (this.attackPhase == 2) {
						if (!this.units[0].primaryPopupShown && !this.units[0].secondaryPopupShown) {
							if (GameManager.instance.hud.storyStep == 20) {
								this.introMode = true;
								this.phase = 1;
								this.subMenu = 0;
							}
							this.enemies[this.enemyIndex].handleKey(1000);
							this.attackPhase = 0;
							this.burstDone = false;
							this.attackStage = 2;
						}
					}
				}
			} else if (this.attackStage == 2) {
				// hud.storyStep 24 stops here for a hud dialog and leaves the fighters at the front.
				if (GameManager.instance.hud.storyStep == 24) {
					GameManager.instance.hud.scenePending = true;
					this.phase = 5;
					this.enemySpecialAttack = false;
					return;
				}
				// The slide back subtracts the same steps, then snaps everyone to the saved
				// starts.
				this.frameCounter++;
				this.enemies[this.enemyIndex].posX -= this.stepDX;
				this.enemies[this.enemyIndex].posY -= this.stepDY;
				if (this.enemies.length > 2 && this.enemyIndex != 1) {
					this.enemies[1].posX -= this.frontStepDX;
					this.enemies[1].posY -= this.frontStepDY;
				}
				this.units[this.targetUnitIndex].posX -= this.targetStepDX;
				this.units[this.targetUnitIndex].posY -= this.targetStepDY;
				if (this.units.length > 2 && this.targetUnitIndex != 0) {
					this.units[0].posX -= this.targetFrontStepDX;
					this.units[0].posY -= this.targetFrontStepDY;
				}
				if (this.frameCounter == this.animFrames) {
					this.enemies[this.enemyIndex].posX = this.savedX;
					this.enemies[this.enemyIndex].posY = this.savedY;
					if (this.enemies.length > 2 && this.enemyIndex != 1) {
						this.enemies[1].posX = this.savedFrontX;
						this.enemies[1].posY = this.savedFrontY;
					}
					this.units[this.targetUnitIndex].posX = this.savedTargetX;
					this.units[this.targetUnitIndex].posY = this.savedTargetY;
					if (this.units.length > 2 && this.targetUnitIndex != 0) {
						this.units[0].posX = this.savedTargetFrontX;
						this.units[0].posY = this.savedTargetFrontY;
					}
					// savedX back at 0 lets the next animation capture fresh starts.
					this.attackStage = 0;
					this.frameCounter = 0;
					this.savedX = 0;
					this.savedY = 0;
					this.savedFrontX = 0;
					this.savedFrontY = 0;
					this.stepDX = 0;
					this.stepDY = 0;
					this.enemyPauseTicks = 0;
					this.enemySpecialAttack = false;
					// These calls set the flags that the guards at the top of advanceTurn read, so
					// they run first.
					this.checkDefeat();
					this.checkVictory();
					this.advanceTurn();
				}
			}
		}
	}

	/**
	 * Starts a camera shake. shakeScale 2 doubles each offset, and repeatCount 0 plays the circle
	 * once.
	 */
	public final void startShake() {
		// Any non-zero value turns the shake on; with shakeScale above 0 it lasts one pass of the
		// eight offsets rather than six frames.
		BattleScene.shakeTicks = 6;
		this.shakeScale = 2;
		this.cameraX = 0;
		this.cameraY = 0;
		this.shakeIndex = 0;
		this.repeatCount = 0;
	}

	/**
	 * Per-frame logic. Drawing and part of the animation state live in render.
	 */
	public final void update() {
		// After endBattle no logic runs, since the sprites have been released.
		if (this.disposed) {
			return;
		}
		// loadState 2 is a continue: every member is set to state 0 and refilled to full hp and
		// mp, and the command wheel opens for unit 0.
		if (this.loadState == 2) {
			for (int i = 0; i < this.units.length; i++) {
				this.units[i].state = 0;
				this.units[i].heal(this.party.maxHp[this.units[i].unitType]);
				this.units[i].addEnergy(this.party.maxMp[this.units[i].unitType]);
			}
			this.loadState = 0;
			this.introMode = false;
			this.introStage = 0;
			this.enemyIndex = 0;
			this.turnSide = 0;
			this.targetIndex = 0;
			this.unitIndex = 0;
			this.skipRedraw = true;
			this.subMenu = 0;
			this.phase = 2;
		}

		// pendingAction 2 ends the fight: each living enemy takes 100000 damage and phase 1 lets
		// the per-frame victory check run.
		if (this.pendingAction == 2) {
			for (int i = 0; i < this.enemies.length; i++) {
				if (this.enemies[i].health > 0) {
					this.enemies[i].takeDamage(100000, 1);
				}
			}
			this.phase = 1;
			this.pendingAction = 0;
		}

		// While pendingTurnEnd is 2, waits until no unit is showing its heal effect or a popup,
		// then passes the turn on.
		if (this.pendingTurnEnd == 2) {
			boolean busy = false;
			for (int i = 0; i < this.units.length; i++) {
				if (this.units[i].healEffectShown || this.units[i].primaryPopupShown || this.units[i].secondaryPopupShown) {
					busy = true;
					break;
				}
			}
			if (!busy) {
				this.advanceTurn();
				this.pendingTurnEnd = 0;
			}
		}

		// All phase logic waits while the banner is up; the shake and fade below still run.
		if (!this.showingMessage) {
			switch (this.phase) {
			case 0:
				GameManager.instance.hud.stepBlackout(-20);
				// render raises loadProgress while loading, so this only leaves phase 0 after the
				// last load step at 36 has run.
				if (this.loadProgress >= 100) {
					// The music track depends on hud.storyStep; background play starts only when
					// sound is on.
					if (GameManager.instance.hud.storyStep == 14 || GameManager.instance.hud.storyStep == 21 || GameManager.instance.hud.storyStep == 107) {
						GameManager.instance.sound.select(6);
					} else {
						GameManager.instance.sound.select(7);
					}
					if (GameManager.instance.soundOn) {
						GameManager.instance.sound.playBackground();
					}
					this.phase = 3;
				}
				break;
			case 1:
			case 2:
				GameManager.instance.hud.update();
				// Wheel turn: each of the 8 ticks moves every card by its share of the path to the
				// next slot. Integer division gives 40 / 8 = 5 and 35 / 8 = 4, so the last tick
				// snaps back to the rest offsets and menuIndex moves on; drawMenu then draws the
				// cards one slot further round.
				if (this.phase == 2 && this.scrolling) {
					if (this.scrollDirection == 0) {
						if (this.scrollTick < this.scrollSteps) {
							this.scrollTick++;
							this.menuOffsets[0][0] += -40 / this.scrollSteps;
							this.menuOffsets[0][1] += 35 / this.scrollSteps;
							this.menuOffsets[1][0] += -40 / this.scrollSteps;
							this.menuOffsets[1][1] += -35 / this.scrollSteps;
							this.menuOffsets[2][0] += 10 / this.scrollSteps;
							this.menuOffsets[2][1] += -35 / this.scrollSteps;
							this.menuOffsets[3][0] += 60 / this.scrollSteps;
							this.menuOffsets[3][1] += 0 / this.scrollSteps;
							this.menuOffsets[4][0] += 10 / this.scrollSteps;
							this.menuOffsets[4][1] += 35 / this.scrollSteps;
							if (this.scrollTick == this.scrollSteps) {
								this.menuOffsets[0][0] = 0;
								this.menuOffsets[0][1] = -35;
								this.menuOffsets[1][0] = 40;
								this.menuOffsets[1][1] = 0;
								this.menuOffsets[2][0] = 30;
								this.menuOffsets[2][1] = 35;
								this.menuOffsets[3][0] = -30;
								this.menuOffsets[3][1] = 35;
								this.menuOffsets[4][0] = -40;
								this.menuOffsets[4][1] = 0;
								this.scrolling = false;
								this.scrollTick = 0;
								// menuIndex wraps from 4 to 0.
								if (this.menuIndex < this.menuOffsets.length - 1) {
									this.menuIndex++;
								} else {
									this.menuIndex = 0;
								}
							}
						}
					} else if (this.scrollDirection == 1) {
						if (this.scrollTick < this.scrollSteps) {
							this.scrollTick++;
							this.menuOffsets[0][0] += 40 / this.scrollSteps;
							this.menuOffsets[0][1] += 35 / this.scrollSteps;
							this.menuOffsets[1][0] += -10 / this.scrollSteps;
							this.menuOffsets[1][1] += 35 / this.scrollSteps;
							this.menuOffsets[2][0] += -60 / this.scrollSteps;
							this.menuOffsets[2][1] += 0 / this.scrollSteps;
							this.menuOffsets[3][0] += -10 / this.scrollSteps;
							this.menuOffsets[3][1] += -35 / this.scrollSteps;
							this.menuOffsets[4][0] += 40 / this.scrollSteps;
							this.menuOffsets[4][1] += -35 / this.scrollSteps;
							if (this.scrollTick == this.scrollSteps) {
								this.menuOffsets[0][0] = 0;
								this.menuOffsets[0][1] = -35;
								this.menuOffsets[1][0] = 40;
								this.menuOffsets[1][1] = 0;
								this.menuOffsets[2][0] = 30;
								this.menuOffsets[2][1] = 35;
								this.menuOffsets[3][0] = -30;
								this.menuOffsets[3][1] = 35;
								this.menuOffsets[4][0] = -40;
								this.menuOffsets[4][1] = 0;
								this.scrolling = false;
								this.scrollTick = 0;
								// menuIndex wraps from 0 to 4.
								if (this.menuIndex > 0) {
									this.menuIndex--;
								} else {
									this.menuIndex = this.menuOffsets.length - 1;
								}
							}
						}
					}
				}
				// Every fighter's own update runs each frame in phases 1 and 2, before any walk
				// moves it.
				for (int i = 0; i < this.enemies.length; i++) {
					this.enemies[i].update();
				}
				for (int i = 0; i < this.units.length; i++) {
					this.units[i].update();
				}
				if (this.unitMoving) {
					if (this.moveStage == 0) {
						if (this.savedX == 0) {
							this.savedX = this.units[this.unitIndex].posX;
							this.savedY = this.units[this.unitIndex].posY;
							// Member type 2 stops at x 140 in line with the target row; the others
							// stop 50 px left of the target enemy.
							if (this.units[this.unitIndex].unitType == 2) {
								this.stepDX = (140 - this.savedX) / this.animFrames;
							} else {
								this.stepDX = (this.enemies[this.targetIndex].posX - 50 - this.savedX) / this.animFrames;
							}
							this.stepDY = (this.enemies[this.targetIndex].posY - this.savedY) / this.animFrames;
						}
						this.frameCounter++;
						this.units[this.unitIndex].posX += this.stepDX;
						this.units[this.unitIndex].posY += this.stepDY;
						if (this.frameCounter == this.animFrames) {
							if (this.units[this.unitIndex].unitType == 2) {
								this.units[this.unitIndex].posX = 140;
							} else {
								this.units[this.unitIndex].posX = this.enemies[this.targetIndex].posX - 50;
							}
							this.units[this.unitIndex].posY = this.enemies[this.targetIndex].posY;
							this.moveStage = 1;
							this.frameCounter = 0;
						}
					} else if (this.moveStage == 1) {
						// After a 5-frame pause the unit gets key -5 every frame until its
						// animation has left 0 and finished; key 1000 then closes the strike.
						if (this.unitPauseTicks < 5) {
							this.unitPauseTicks++;
						} else {
							this.units[this.unitIndex].handleKey(-5);
							if (this.units[this.unitIndex].sprite.getAnimation() != 0 && this.units[this.unitIndex].isAnimationFinished()) {
								this.units[this.unitIndex].handleKey(1000);
								this.moveStage = 2;
							}
						}
					} else if (this.moveStage == 2) {
						this.frameCounter++;
						this.units[this.unitIndex].posX -= this.stepDX;
						this.units[this.unitIndex].posY -= this.stepDY;
						if (this.frameCounter == this.animFrames) {
							this.units[this.unitIndex].posX = this.savedX;
							this.units[this.unitIndex].posY = this.savedY;
							this.moveStage = 0;
							this.frameCounter = 0;
							this.savedX = 0;
							this.savedY = 0;
							this.stepDX = 0;
							this.stepDY = 0;
							this.unitPauseTicks = 0;
							this.unitMoving = false;
							// The walk ends with checkDefeat and advanceTurn; the victory check
							// follows later in this same frame.
							this.checkDefeat();
							this.advanceTurn();
						}
					}
				}
				if (this.enemyAttacking) {
					if (this.moveStage == 0) {
						if (this.savedX == 0) {
							// Each attack picks a random living member, or member 1 under
							// hud.storyStep 116; the loop repeats until the roll hits a living
							// member.
							do {
								this.targetUnitIndex = this.randomInt(this.units.length);
								if (GameManager.instance.hud.storyStep == 116) {
									this.targetUnitIndex = 1;
								}
							} while (this.party.hp[this.units[this.targetUnitIndex].unitType] <= 0);
							this.savedX = this.enemies[this.enemyIndex].posX;
							this.savedY = this.enemies[this.enemyIndex].posY;
							// Types 2, 3, 5 and 7 step to x 180; type 9 leaves stepDX as the last
							// animation reset it, 0, and only moves vertically; the others stop 50
							// px right of the target member. Every attacker moves to the target's
							// row.
							if (this.enemies[this.enemyIndex].type != 2 && this.enemies[this.enemyIndex].type != 3
									&& this.enemies[this.enemyIndex].type != 5 && this.enemies[this.enemyIndex].type != 7) {
								if (this.enemies[this.enemyIndex].type != 9) {
									this.stepDX = (this.units[this.targetUnitIndex].posX + 50 - this.savedX) / this.animFrames;
								}
							} else {
								this.stepDX = (180 - this.savedX) / this.animFrames;
							}
							this.stepDY = (this.units[this.targetUnitIndex].posY - this.savedY) / this.animFrames;
						}
						this.frameCounter++;
						this.enemies[this.enemyIndex].posX += this.stepDX;
						this.enemies[this.enemyIndex].posY += this.stepDY;
						if (this.frameCounter == this.animFrames) {
							if (this.enemies[this.enemyIndex].type != 2 && this.enemies[this.enemyIndex].type != 3
									&& this.enemies[this.enemyIndex].type != 5 && this.enemies[this.enemyIndex].type != 7) {
								if (this.enemies[this.enemyIndex].type != 9) {
									this.enemies[this.enemyIndex].posX = this.units[this.targetUnitIndex].posX + 50;
								}
							} else {
								this.enemies[this.enemyIndex].posX = 180;
							}
							this.enemies[this.enemyIndex].posY = this.units[this.targetUnitIndex].posY;
							this.moveStage = 1;
							this.frameCounter = 0;
						}
					} else if (this.moveStage == 1) {
						if (this.enemyPauseTicks < 5) {
							this.enemyPauseTicks++;
						} else {
							// Type 9 starts its cast once, then waits for its sprite to return to
							// animation 0 with no fireballs left; other types finish when a
							// non-zero animation ends.
							if (this.enemies[this.enemyIndex].type == 9) {
								if (!this.fireballCast) {
									this.enemies[this.enemyIndex].handleKey(-5);
									this.enemies[this.enemyIndex].sprite.setAnimation(3);
									this.fireballCast = true;
								}
							} else {
								this.enemies[this.enemyIndex].handleKey(-5);
							}
							if (this.enemies[this.enemyIndex].sprite.getAnimation() != 0 && this.enemies[this.enemyIndex].isAnimationFinished()
									&& this.enemies[this.enemyIndex].type != 9) {
								this.enemies[this.enemyIndex].handleKey(1000);
								this.moveStage = 2;
							} else if (this.enemies[this.enemyIndex].type == 9 && this.enemies[this.enemyIndex].sprite.getAnimation() == 0
									&& !this.enemies[this.enemyIndex].fireballsActive) {
								this.enemies[this.enemyIndex].handleKey(1000);
								this.moveStage = 2;
								this.fireballCast = false;
							}
						}
					} else if (this.moveStage == 2) {
						this.frameCounter++;
						this.enemies[this.enemyIndex].posX -= this.stepDX;
						this.enemies[this.enemyIndex].posY -= this.stepDY;
						if (this.frameCounter == this.animFrames) {
							this.enemies[this.enemyIndex].posX = this.savedX;
							this.enemies[this.enemyIndex].posY = this.savedY;
							this.moveStage = 0;
							this.frameCounter = 0;
							this.savedX = 0;
							this.savedY = 0;
							this.stepDX = 0;
							this.stepDY = 0;
							this.enemyPauseTicks = 0;
							this.enemyAttacking = false;
							this.checkDefeat();
							this.checkVictory();
							this.advanceTurn();
						}
					}
				}
				// State 8 stops render from drawing the enemy's sprite.
				for (int i = 0; i < this.enemies.length; i++) {
					if (this.enemies[i].state != 8 && this.enemies[i].health <= 0) {
						this.enemies[i].state = 8;
					}
				}
				if (!this.skillAttacking) {
					this.checkVictory();
				}
				GameManager.instance.hud.stepBlackout(-20);
				// Queued heals in party.pendingHeal, indexed by member type, are shown on the
				// matching unit and cleared; pendingTurnEnd 2 then passes the turn once the effect
				// ends.
				for (int i = 0; i < this.party.pendingHeal.length; i++) {
					if (this.party.pendingHeal[i] > 0) {
						for (int j = 0; j < this.units.length; j++) {
							if (this.units[j].unitType == i) {
								this.units[j].showHealEffect(this.party.pendingHeal[i], 0);
								this.party.pendingHeal[i] = 0;
								this.pendingTurnEnd = 2;
								break;
							}
						}
					}
				}
				break;
			case 3:
				// Phase 3 raises the blackout by 20 per frame; at 240 the phase 6 opening check
				// starts.
				if (GameManager.instance.hud.blackoutPhase < 240) {
					GameManager.instance.hud.stepBlackout(20);
				}
				if (GameManager.instance.hud.blackoutPhase >= 240) {
					this.phase = 6;
				}
				break;
			// Phase 5 lets the hud play its scene while the fighters keep animating; the battle
			// resumes when hud.busy clears.
			case 5:
				GameManager.instance.hud.update();
				for (int i = 0; i < this.enemies.length; i++) {
					this.enemies[i].update();
				}
				for (int i = 0; i < this.units.length; i++) {
					this.units[i].update();
				}
				if (!GameManager.instance.hud.busy) {
					this.phase = 1;
				}
				if (!GameManager.instance.hud.busy) {
					this.phase = 1;
					// Each listed hud.storyStep value resumes the battle at a fixed point once the hud
					// is done. Any other value returns to the command menu.
					if (GameManager.instance.hud.storyStep == 9) {
						this.phase = 2;
						this.menuIndex = 1;
						this.menuStage = 4;
						this.subMenu = 1;
						GameManager.instance.hud.setStage(0);
					} else if (GameManager.instance.hud.storyStep == 15) {
						this.unitIndex = 2;
						this.advanceTurn();
					} else if (GameManager.instance.hud.storyStep == 17) {
						this.unitIndex = 1;
						this.advanceTurn();
					} else if (GameManager.instance.hud.storyStep == 18) {
						this.skillAttacking = true;
						this.units[this.unitIndex].skillIndex = 2;
					} else if (GameManager.instance.hud.storyStep == 19) {
						this.turnSide = 0;
						this.phase = 2;
						this.skipRedraw = true;
					} else if (GameManager.instance.hud.storyStep == 20) {
						this.unitIndex = 2;
						this.advanceTurn();
					} else if (GameManager.instance.hud.storyStep == 22) {
						this.unitIndex = 1;
						this.advanceTurn();
					} else if (GameManager.instance.hud.storyStep == 23) {
						this.showingMessage = true;
						this.message = this.party.skillNames[3][0];
						this.skillAttacking = true;
						this.turnSide = 0;
					} else if (GameManager.instance.hud.storyStep == 24) {
						this.turnSide = 0;
						this.unitIndex = 1;
						this.advanceTurn();
					} else if (GameManager.instance.hud.storyStep == 25) {
						this.ending = true;
						this.fadeDirection = 1;
						this.fadeBuffer = null;
						this.fadeColor = 0;
						this.introStage = 3;
					} else if (GameManager.instance.hud.storyStep == 108 || GameManager.instance.hud.storyStep == 109
							|| GameManager.instance.hud.storyStep == 116) {
						this.turnSide = 0;
						this.unitIndex = 1;
						this.advanceTurn();
					} else if (GameManager.instance.hud.storyStep == 117) {
						this.endBattle();
						GameManager.instance.switchScreen(7);
						GameManager.instance.hud.applySceneSettings();
					} else {
						this.phase = 2;
						this.skipRedraw = true;
					}
				}
				break;
			case 6:
				GameManager.instance.hud.stepBlackout(-20);
				break;
			}
		}
		// Each offset is scaled by shakeScale, which is 2 after startShake. Example: {4, 0}
		// moves the camera 8 px.
		if (BattleScene.shakeTicks > 0) {
			// Example: offset {-2, 2} with scale 2 puts the camera at (-4, 4). After the eighth
			// offset, repeatCount 0 ends the shake by zeroing shakeTicks.
			if (this.shakeScale > 0) {
				this.cameraX = this.shakeOffsets[this.shakeIndex][0] * this.shakeScale;
				this.cameraY = this.shakeOffsets[this.shakeIndex][1] * this.shakeScale;
				this.shakeIndex++;
				if (this.shakeIndex > this.shakeOffsets.length - 1) {
					if (this.repeatCount == 0) {
						BattleScene.shakeTicks = 0;
						this.shakeIndex = 0;
					} else {
						this.repeatCount--;
						this.shakeIndex = 0;
					}
				}
			} else {
				// Without a scale the camera jitters vertically between -2 and 2, once per
				// remaining tick.
				BattleScene.shakeTicks--;
				if (this.cameraY >= 0) {
					this.cameraY = -2;
				} else {
					this.cameraY = 2;
				}
			}
			// cameraY is reset as the shake ends; the last loop offset {0, -4} already leaves
			// cameraX at 0.
			if (BattleScene.shakeTicks == 0) {
				this.cameraY = 0;
			}
		}
		// Fade out and back in; at the end of a won battle the rewards are handed out.
		fade: {
			// Idle: the counters are reset each frame, except during the defeat flash or the
			// intro, which reuse fadeBuffer, fadeStep and fadeHold themselves.
			if (!this.fading && !this.ending) {
				if (!this.defeatFlash && !this.introMode) {
					this.fadeBuffer = null;
					this.fadeStep = 0;
					this.fadeHold = 0;
				}
			} else if (this.fadeStep < 31) {
				if (this.fadeHold == 0) {
					if (this.fadeDirection == 0) {
						this.fadeColor -= 0xF0000000;
						if (this.fadeStep == 30) {
							this.fadeColor = 0xFFFFFFFF;
						}
					} else if (this.fadeDirection == 1) {
						this.fadeColor += 0x0F000000;
						if (this.fadeStep == 30) {
							this.fadeColor = 0xFF000000;
						}
					}
				} else {
					// The last clearing step finishes the fade; after a win it also plays track 3
					// and hands out the rewards once, since fading is cleared here.
					this.fadeColor -= 0x0F000000;
					if (this.fadeStep == 30) {
						this.fading = false;
						this.ending = false;
						this.fadeStep = 0;
						this.fadeHold = 0;
						this.fadeBuffer = null;
						if (this.showingRewards) {
							GameManager.instance.sound.select(3);
							if (GameManager.instance.soundOn) {
								GameManager.instance.sound.playBackground();
							}
							// Units are hidden with state 8 behind the reward screen, and downed
							// members are left at 1 hp.
							for (int i = 0; i < this.units.length; i++) {
								this.units[i].state = 8;
								if (this.party.hp[this.units[i].unitType] < 1) {
									this.party.hp[this.units[i].unitType] = 1;
								}
							}
							for (int i = 0; i < this.enemies.length; i++) {
								if (this.randomInt(100) < 0) {
									this.dropCounts[this.enemies[i].type]++;
								}
								// Full table rewards apply while level[0] is below the stage
								// threshold plus 3; stage 1 variant 3 has threshold 10, so up to
								// level 12. Above that the totals are set, not added, to 1 skill
								// point and 1 exp, or 4 exp when not upgradable.
								if (this.party.level[0] < this.levelRequirements[this.stageIndex][this.variantIndex] + 3) {
									this.skillPointReward += this.skillPointTable[this.enemies[i].type][this.stageIndex][this.variantIndex];
									GameManager.instance.mainMenu.selectItem(12);
									if (!GameManager.instance.mainMenu.isUpgradable()) {
										// The exp-table value is quadrupled while
										// mainMenu.isUpgradable() is false after selectItem(12). Example:
										// type 0 at stage 1, variant 3 gives 20, or 80 when
										// quadrupled.
										this.expReward += this.expTable[this.enemies[i].type][this.stageIndex][this.variantIndex] << 2;
									} else {
										this.expReward += this.expTable[this.enemies[i].type][this.stageIndex][this.variantIndex];
									}
								} else {
									this.skillPointReward = 1;
									GameManager.instance.mainMenu.selectItem(12);
									if (!GameManager.instance.mainMenu.isUpgradable()) {
										this.expReward = 4;
									} else {
										this.expReward = 1;
									}
								}
								// Gold from the table is added at any level.
								this.goldReward += this.goldRewardTable[this.enemies[i].type][this.stageIndex][this.variantIndex];
							}
							int count = 0;
							for (int i = 0; i < this.dropCounts.length; i++) {
								if (this.dropCounts[i] > 0) {
									count++;
								}
							}
							if (count > 0) {
								int index = 0;
								// The layout is one row per dropped type (item id, count), then
								// three rows: skillPointReward, expReward and goldReward. drawLoot relies
								// on this order to pick labels from the end.
								this.lootTable = new int[count + 3][2];
								for (int i = 0; i < this.dropCounts.length; i++) {
									if (this.dropCounts[i] > 0) {
										// The drop pick uses only the type and stageIndex;
										// variantIndex plays no part.
										int randomIndex = this.randomInt(this.itemDropTable[i][this.stageIndex].length);
										this.lootTable[index][0] = this.itemDropTable[i][this.stageIndex][randomIndex];
										this.lootTable[index][1] = this.dropCounts[i];
										this.party.addItem(this.itemDropTable[i][this.stageIndex][randomIndex], this.dropCounts[i]);
										index++;
									}
								}
								this.lootTable[index][0] = this.skillPointReward;
								this.party.skillPoints += this.skillPointReward;
								index++;
								this.lootTable[index][0] = this.expReward;
								index++;
								this.lootTable[index][0] = this.goldReward;
								this.party.gold += this.goldReward;
							} else {
								this.lootTable = new int[3][2];
								this.lootTable[0][0] = this.skillPointReward;
								this.lootTable[1][0] = this.expReward;
								this.lootTable[2][0] = this.goldReward;
								this.party.skillPoints += this.skillPointReward;
								this.party.gold += this.goldReward;
							}
							// sharerCount is the divisor for the experience share below.
							for (int i = 0; i < this.units.length; i++) {
								if (this.units[i].unitType < 3) {
									this.sharerCount++;
								}
							}
							// Each member of types 0 to 2 below level 100 gets expReward /
							// sharerCount, rounded down; 80 exp among 3 members gives 26 each.
							for (int i = 0; i < this.units.length; i++) {
								if (this.units[i].unitType < 3) {
									if (this.party.level[this.units[i].unitType] < 100) {
										this.party.exp[this.units[i].unitType] += this.expReward / this.sharerCount;
									}
									// The loop allows several levels from one battle. The next
									// threshold is (level / 5 + 1) * 50: reaching level 5 sets
									// 100, reaching level 10 sets 150.
									while (this.party.level[this.units[i].unitType] < 100
											&& this.party.exp[this.units[i].unitType] >= this.party.nextLevelExp[this.units[i].unitType]) {
										this.party.exp[this.units[i].unitType] -= this.party.nextLevelExp[this.units[i].unitType];
										this.party.level[this.units[i].unitType]++;
										this.party.nextLevelExp[this.units[i].unitType] = (this.party.level[this.units[i].unitType] / 5 + 1) * 50;
										// Per-level gains differ by member type: type 0 gets +20
										// hp, +5 mp, +3 attack, +2 defence; type 1 +10, +15, +1,
										// +2; type 2 +15, +10, +2, +3.
										if (this.units[i].unitType == 0) {
											this.party.maxHp[this.units[i].unitType] += 20;
											this.party.maxMp[this.units[i].unitType] += 5;
											this.party.addAttack(0, 3);
											this.party.addDefense(0, 2);
										} else if (this.units[i].unitType == 1) {
											this.party.maxHp[this.units[i].unitType] += 10;
											this.party.maxMp[this.units[i].unitType] += 15;
											this.party.addAttack(1, 1);
											this.party.addDefense(1, 2);
										} else if (this.units[i].unitType == 2) {
											this.party.maxHp[this.units[i].unitType] += 15;
											this.party.maxMp[this.units[i].unitType] += 10;
											this.party.addAttack(2, 2);
											this.party.addDefense(2, 3);
										}
										this.levelUps[this.units[i].unitType]++;
										this.leveledUp = true;
									}
								}
							}
						}
						// Under hud.storyStep 25 in phase 1 the battle ends here and the rest of
						// the fade block is skipped.
						if (GameManager.instance.hud.storyStep == 25 && this.phase == 1) {
							this.endBattle();
							GameManager.instance.switchScreen(7);
							GameManager.instance.hud.applySceneSettings();
							break fade;
						}
					}
				}
				this.fadeStep += 2;
				if (this.fadeStep > 31) {
					this.fadeStep = 31;
				}
				// fadeBuffer is allocated on the first step and refilled on later ones.
				if (this.fadeBuffer == null) {
					this.fadeBuffer = new int[320];
				} else {
					for (int i = 0; i < 320; i++) {
						this.fadeBuffer[i] = this.fadeColor;
					}
				}
			} else if (this.fadeStep == 31) {
				// Hold at full fade; once fadeHold reaches 30, fadeStep returns to 0 and the
				// clearing pass starts.
				if (this.fadeHold < 30) {
					this.fadeHold += 2;
				} else {
					this.fadeStep = 0;
				}
			}
		}
		// hud.storyStep 25 starts the closing fade to black once phase 1 is reached.
		if (GameManager.instance.hud.storyStep == 25 && this.phase == 1 && !this.ending) {
			this.ending = true;
			this.fadeDirection = 1;
			this.fadeColor = 0;
			this.introStage = 3;
		}
	}

	/**
	 * Called near the end of render so the black fill covers the scene; any drawing exception is
	 * ignored.
	 */
	private void drawFadeOverlay(Graphics g) {
		if (!this.fading) {
			return;
		}
		if (this.fadeBuffer == null) {
			this.fadeBuffer = new int[320];
		}
		if (this.fadeBuffer != null) {
			try {
				g.setColor(0);
				g.fillRect(0, 0, 320, 240);
			} catch (Exception ex) {
			}
		}
		// At full darkness, after a win, the units are moved to victoryPositions so the change
		// happens unseen.
		if (this.fadeStep == 31 && this.fadeHold == 0) {
			if (this.showingRewards) {
				for (int i = 0; i < this.units.length; i++) {
					this.units[i].posX = this.victoryPositions[i][0];
					this.units[i].posY = this.victoryPositions[i][1];
				}
			}
		}
	}

	/**
	 * Only enemy health counts. The flash starts once per win, since showingRewards blocks a
	 * repeat after it ends.
	 */
	private void checkVictory() {
		boolean alive = false;
		for (int i = 0; i < this.enemies.length; i++) {
			if (this.enemies[i].health > 0) {
				alive = true;
				break;
			}
		}
		if (!alive && !this.showingRewards) {
			this.victoryFlash = true;
			// Slows frames to 150 for the victory flash. render puts it back to 40 when the flash
			// ends.
			GameConfig.frameDelay = 150;
		}
	}

	private void drawLoot(Graphics g) {
		// Skipped during the fade, so the rows appear once it clears.
		if (this.fading) {
			return;
		}
		if (!this.showingRewards) {
			return;
		}
		if (this.lootTable == null) {
			return;
		}
		g.setColor(0xFFFFFF);
		// Rows sit one font height apart from y 120, moving up with lootScroll. Anchor 24 (TOP |
		// RIGHT) ends each label at x 160 and anchor 20 (TOP | LEFT) starts each value at x 162;
		// item rows add the count after the item name.
		for (int i = 0; i < this.lootTable.length; i++) {
			// Labels are picked by position from the end of the list: gold last, then expReward,
			// then skillPointReward, with drop rows above.
			if (i == this.lootTable.length - 1) {
				g.drawString(this.lootLabels[3], 160, 120 + i * GameConfig.fontHeight - this.lootScroll, 24);
				g.drawString(this.lootTable[i][0] + "", 162, 120 + i * GameConfig.fontHeight - this.lootScroll, 20);
			} else if (i == this.lootTable.length - 2) {
				g.drawString(this.lootLabels[2], 160, 120 + i * GameConfig.fontHeight - this.lootScroll, 24);
				g.drawString(this.lootTable[i][0] + "", 162, 120 + i * GameConfig.fontHeight - this.lootScroll, 20);
			} else if (i == this.lootTable.length - 3) {
				g.drawString(this.lootLabels[1], 160, 120 + i * GameConfig.fontHeight - this.lootScroll, 24);
				g.drawString(this.lootTable[i][0] + "", 162, 120 + i * GameConfig.fontHeight - this.lootScroll, 20);
			} else {
				g.drawString(this.lootLabels[0], 160, 120 + i * GameConfig.fontHeight - this.lootScroll, 24);
				g.drawString(GameManager.instance.hud.getItemName(this.lootTable[i][0]), 162, 120 + i * GameConfig.fontHeight - this.lootScroll, 20);
				g.drawString("x" + this.lootTable[i][1], 164 + GameConfig.font.stringWidth(GameManager.instance.hud.getItemName(this.lootTable[i][0])), 120 + i * GameConfig.fontHeight - this.lootScroll, 20);
			}
		}
		if (this.lootScroll < 90) {
			this.lootScroll++;
		}
	}

	/**
	 * -3 moves to the nearest living enemy with a lower index, -4 to the nearest living one with a
	 * higher index; with none the target stays. Both refresh the arrow position.
	 */
	private void selectEnemyTarget(int direction) {
		if (direction == -3) {
			for (int i = this.targetIndex; i > 0; i--) {
				if (this.enemies[i - 1].health > 0) {
					this.targetIndex = i - 1;
					break;
				}
			}
			this.targetX = this.enemies[this.targetIndex].posX;
			this.targetY = this.enemies[this.targetIndex].posY;
		}
		if (direction == -4) {
			for (int i = this.targetIndex; i < this.enemies.length - 1; i++) {
				if (this.enemies[i + 1].health > 0) {
					this.targetIndex = i + 1;
					break;
				}
			}
			this.targetX = this.enemies[this.targetIndex].posX;
			this.targetY = this.enemies[this.targetIndex].posY;
		}
	}

	/**
	 * Moves one slot and steps back if it lands on a member of unitType 2; hp is not checked, so
	 * downed members can be picked. Example: units of types {0, 2, 1} with allyIndex 0: -4 tries
	 * 1, finds type 2 and stays at 0.
	 */
	private void selectAllyTarget(int direction) {
		if (direction == -3) {
			if (this.allyIndex > 0) {
				this.allyIndex--;
				if (this.units[this.allyIndex].unitType == 2) {
					this.allyIndex++;
				}
			}
			this.targetX = this.units[this.allyIndex].posX;
			this.targetY = this.units[this.allyIndex].posY;
		}
		if (direction == -4) {
			if (this.allyIndex < this.units.length - 1) {
				this.allyIndex++;
				if (this.units[this.allyIndex].unitType == 2) {
					this.allyIndex--;
				}
			}
			this.targetX = this.units[this.allyIndex].posX;
			this.targetY = this.units[this.allyIndex].posY;
		}
	}

	/**
	 * Banner for skill and attack names. It opens, shows the text for 40 frames, then closes. Each
	 * call advances it one step, and render reaches it from several places in one frame.
	 */
	private void drawMessage(Graphics g) {
		if (this.showingMessage) {
			// The banner is two rectangles that grow outwards from x 160, centred on y 60 plus
			// half the text box.
			g.setColor(76, 41, 54);
			g.fillRect(160 - this.bannerWidth, 60 + (GameConfig.fontHeight + 10) / 2 - this.bannerHeight, this.bannerWidth, this.bannerHeight << 1);
			g.fillRect(160, 60 + (GameConfig.fontHeight + 10) / 2 - this.bannerHeight, this.bannerWidth, this.bannerHeight << 1);
			if (this.messageState == 0) {
				// Opening: height grows 2 px and width 10 px per call until the half height is
				// (fontHeight + 10) / 2 and the half width passes half the text width plus 5; only
				// then does the text show. With fontHeight 16 the height is reached after 7 calls:
				// 2, 4, ..., 12, then 14 clamped to 13.
				if (this.bannerHeight < (GameConfig.fontHeight + 10) / 2) {
					this.bannerHeight += 2;
					if (this.bannerHeight > (GameConfig.fontHeight + 10) / 2) {
						this.bannerHeight = (GameConfig.fontHeight + 10) / 2;
					}
				}
				if (this.bannerWidth < GameConfig.font.stringWidth(this.message) / 2 + 5) {
					this.bannerWidth += 10;
				} else if (this.bannerHeight == (GameConfig.fontHeight + 10) / 2) {
					this.messageState = 1;
				}
			} else if (this.messageState == 1) {
				g.setColor(16777215);
				// Anchor 17 (TOP | HCENTER) centres the text on x 160.
				g.drawString(this.message, 160, 65, 17);
				if (this.messageTimer < 40) {
					this.messageTimer++;
				} else {
					this.messageState = 2;
				}
			} else if (this.messageState == 2) {
				// Closing mirrors opening; the banner clears once width and height reach 0, which
				// releases the animations waiting on showingMessage.
				if (this.bannerHeight > 0) {
					this.bannerHeight -= 2;
					if (this.bannerHeight < 0) {
						this.bannerHeight = 0;
					}
				}
				if (this.bannerWidth > 0) {
					this.bannerWidth -= 10;
				} else if (this.bannerHeight == 0) {
					this.showingMessage = false;
					this.messageState = 0;
					this.messageTimer = 0;
					this.bannerWidth = 0;
				}
			}
		}
	}

	/**
	 * Particle burst at (x, y) for 35 frames, with 8 particle updates per frame. burstDone
	 * stays set until the caller clears it.
	 */
	private void drawBurst(Graphics g, int x, int y) {
		if (this.bursting) {
			if (this.burstEffect == null) {
				// The system covers the whole 320 × 240 screen; each call only moves its origin.
				this.burstEffect = new ParticleSystem(0, 0, 320, 240);
			}
			this.burstEffect.setOrigin(x, y);
			for (int i = 0; i < 8; i++) {
				this.burstEffect.update();
			}
			this.burstTimer++;
			this.burstEffect.render(g);
			// On the 35th call the burst stops and empties its particles.
			if (this.burstTimer == 35) {
				this.burstTimer = 0;
				this.bursting = false;
				this.burstDone = true;
				this.burstEffect.clear();
			}
		}
	}

	/**
	 * Draws the portrait strip at the bottom and slides it: hudMode 0 brings it in 5 px per frame,
	 * any other value pushes it out to 50 px.
	 */
	private void drawUnitHud(Graphics g, int hudMode) {
		if (this.turnSide == 0 && !this.showingRewards && !this.introMode && !this.victoryFlash && !this.defeatFlash) {
			// While the party acts, the active slot rises to 15 px, then bobs between 10 and 15;
			// other slots sink back 1 px per frame.
			if (this.bounceDirection == 0) {
				for (int i = 0; i < this.units.length; i++) {
					if (i == this.unitIndex) {
						if (this.slotBounce[this.unitIndex] < 15) {
							this.slotBounce[this.unitIndex]++;
						} else {
							this.bounceDirection = 1;
						}
					}
				}
			} else if (this.bounceDirection == 1) {
				for (int i = 0; i < this.units.length; i++) {
					if (i == this.unitIndex) {
						if (this.slotBounce[this.unitIndex] > 10) {
							this.slotBounce[this.unitIndex]--;
						} else {
							this.bounceDirection = 0;
						}
					}
				}
			}
			for (int i = 0; i < this.units.length; i++) {
				if (i != this.unitIndex) {
					if (this.slotBounce[i] > 0) {
						this.slotBounce[i]--;
					}
				}
			}
		} else {
			for (int i = 0; i < this.units.length; i++) {
				this.slotBounce[i] = 0;
			}
		}

		for (int i = 0; i < this.units.length; i++) {
			// Only types 0 to 2 have a portrait; each slot draws the name, three 2 px hp stripes
			// and three mp stripes.
			if (this.units[i].unitType < 3) {
				g.drawImage(this.portraitFrame, this.slotX[i], 240 + this.hudOffset - this.slotBounce[i], 36);
				g.drawImage(this.nameImages[this.units[i].unitType], this.slotX[i] + 9, 203 + this.hudOffset - this.slotBounce[i], 20);
				g.setColor(16768512);
				// Bars are 45 px at full value: 60 of 120 hp draws 22 px. maxHp and maxMp must be
				// non-zero.
				g.fillRect(this.slotX[i] + 4, 220 + this.hudOffset - this.slotBounce[i], this.party.hp[this.units[i].unitType] * 45 / this.party.maxHp[this.units[i].unitType], 2);
				g.setColor(16757760);
				g.fillRect(this.slotX[i] + 4, 222 + this.hudOffset - this.slotBounce[i], this.party.hp[this.units[i].unitType] * 45 / this.party.maxHp[this.units[i].unitType], 2);
				g.setColor(16740864);
				g.fillRect(this.slotX[i] + 4, 224 + this.hudOffset - this.slotBounce[i], this.party.hp[this.units[i].unitType] * 45 / this.party.maxHp[this.units[i].unitType], 2);
				GameManager.instance.hud.drawIcon(g, this.slotX[i] + 20, 223 + this.hudOffset - this.slotBounce[i], 2);
				GameManager.instance.hud.drawNumberLeft(g, this.slotX[i] + 27, 223 + this.hudOffset - this.slotBounce[i], this.party.maxHp[this.units[i].unitType]);
				GameManager.instance.hud.drawNumberRight(g, this.slotX[i] + 20, 223 + this.hudOffset - this.slotBounce[i], this.party.hp[this.units[i].unitType]);
				g.setColor(12976383);
				g.fillRect(this.slotX[i] + 8, 230 + this.hudOffset - this.slotBounce[i], this.party.mp[this.units[i].unitType] * 45 / this.party.maxMp[this.units[i].unitType], 2);
				g.setColor(10490581);
				g.fillRect(this.slotX[i] + 8, 232 + this.hudOffset - this.slotBounce[i], this.party.mp[this.units[i].unitType] * 45 / this.party.maxMp[this.units[i].unitType], 2);
				g.setColor(6427308);
				g.fillRect(this.slotX[i] + 8, 234 + this.hudOffset - this.slotBounce[i], this.party.mp[this.units[i].unitType] * 45 / this.party.maxMp[this.units[i].unitType], 2);
				GameManager.instance.hud.drawIcon(g, this.slotX[i] + 24, 233 + this.hudOffset - this.slotBounce[i], 2);
				GameManager.instance.hud.drawNumberLeft(g, this.slotX[i] + 31, 233 + this.hudOffset - this.slotBounce[i], this.party.maxMp[this.units[i].unitType]);
				GameManager.instance.hud.drawNumberRight(g, this.slotX[i] + 24, 233 + this.hudOffset - this.slotBounce[i], this.party.mp[this.units[i].unitType]);
			}
		}
		if (hudMode == 0) {
			if (this.hudOffset > 0) {
				this.hudOffset -= 5;
			}
		} else if (this.hudOffset < 50) {
			this.hudOffset += 5;
		}
	}

	private void drawFlee(Graphics g) {
		if (this.fleeing) {
			// The roll is normally made in onKey; this covers a flee started without one.
			if (this.fleeOutcome < 0) {
				this.fleeOutcome = this.randomInt(2);
			}
			// Success: every unit walks left 6 px per frame; after 21 frames, 126 px, the battle
			// ends.
			if (this.fleeOutcome == 0) {
				this.fleeTimer++;
				for (int i = 0; i < this.units.length; i++) {
					this.units[i].posX -= 6;
				}
				if (this.fleeTimer > 20) {
					this.fleeing = false;
					this.fleeTimer = 0;
					this.fleeOutcome = -1;
					this.endBattle();
					GameManager.instance.switchScreen(7);
					GameManager.instance.hud.applySceneSettings();
				}
			} else {
				// Failure: the text is drawn four times one pixel off in black as an outline, then
				// in white on top; anchor 33 is BOTTOM | HCENTER.
				g.setColor(0);
				g.drawString("Chạy trốn thất bại!", 159, 60, 33);
				g.drawString("Chạy trốn thất bại!", 161, 60, 33);
				g.drawString("Chạy trốn thất bại!", 160, 59, 33);
				g.drawString("Chạy trốn thất bại!", 160, 61, 33);
				g.setColor(16777215);
				g.drawString("Chạy trốn thất bại!", 160, 60, 33);
				this.fleeTimer++;
				if (this.fleeTimer > 20) {
					this.fleeing = false;
					this.fleeTimer = 0;
					this.fleeOutcome = -1;
					this.phase = 1;
					this.subMenu = 0;
					this.menuStage = 0;
					this.menuIndex = 0;
					this.itemSelected = false;
					// Setting unitIndex past the last member makes advanceTurn skip the rest of
					// the party and start the enemy side.
					this.unitIndex = this.units.length;
					this.advanceTurn();
				}
			}
		}
	}

	private void drawMenu(Graphics g) {
		// Draws only in phase 2.
		if (this.phase == 2) {
			if (this.menuIndex == 1) {
				// The skill panel shows the member at memberOrder[memberCursor].
				for (int i = 0; i < this.party.memberOrder.length; i++) {
					if (this.party.memberOrder[i] == this.units[this.unitIndex].unitType) {
						GameManager.instance.hud.memberCursor = i;
					}
				}
			}
			if (this.skipRedraw) {
				this.skipRedraw = false;
				return;
			}
			// Each card i sits at slot i - menuIndex, wrapped by adding 5; the selected card uses
			// the highlighted image i + 5 in slot 0. Example with menuIndex 2: cards 3, 4, 0 and 1
			// take slots 1 to 4. Anchor 3 centres the images.
			if (this.subMenu == 0) {
				for (int i = 0; i < this.menuOffsets.length; i++) {
					if (i == this.menuIndex) {
						g.drawImage(this.cardImages[i + 5], 160 + this.menuOffsets[0][0], 120 + this.menuOffsets[0][1], 3);
					} else if (i - this.menuIndex < 0) {
						g.drawImage(this.cardImages[i], 160 + this.menuOffsets[i - this.menuIndex + 5][0], 120 + this.menuOffsets[i - this.menuIndex + 5][1], 3);
					} else {
						g.drawImage(this.cardImages[i], 160 + this.menuOffsets[i - this.menuIndex][0], 120 + this.menuOffsets[i - this.menuIndex][1], 3);
					}
				}
				g.drawImage(this.menuIcons[this.menuIndex], 160, 120, 3);
			} else if (this.subMenu == 1) {
				// The hud draws the submenu; drawStage gets -1 for skills and 0 for items.
				GameManager.instance.hud.drawMenu(g, this.menuStage, true);
				GameManager.instance.hud.focused = true;
				GameManager.instance.hud.drawStage(g, this.menuIndex == 1 ? -1 : 0, 1);
				// pollPhase returning 3 closes the submenu.
				if (GameManager.instance.hud.pollPhase() == 3) {
					this.menuStage = 0;
					this.subMenu = 0;
				}
			}
		}
	}

	private void endBattle() {
		// Set first so update, render and onKey stop, since the sprites and card images are
		// released below.
		this.disposed = true;
		Sprite.releaseAll();
		this.cardImages = null;
		Sprite.releaseAll();
		for (int i = 0; i < this.units.length; i++) {
			Sprite.releaseAll();
		}
		for (int i = 0; i < this.enemies.length; i++) {
			Sprite.releaseAll();
		}
		if (GameManager.instance.hud.storyStep == 45 || GameManager.instance.hud.storyStep == 46) {
			// Undoes the load step that sets memberIds[1] to 3 for hud.storyStep 45 and 46.
			this.party.memberIds[1] = -1;
		}
		// Puts back the enemy name that loading replaces for hud.storyStep 164.
		this.party.enemyNames[7][2] = "Ngưu quái";
	}

	/**
	 * Advances blinkTimer once per render in phases 1, 2, 4 and 5; drawIntro reads it to pace the
	 * ending text.
	 */
	private void tickBlink() {
		this.blinkTimer++;
	}

	private void drawIntro(Graphics g) {
		// Runs only while introMode is set and no victory fade is active; each stage paints a
		// black screen over the battle.
		if (!this.introMode || this.fading) {
			return;
		}
		// Stage 0 starts fadeColor at 0xFF0000 and steps it like the battle fade until fadeStep
		// reaches 31.
		if (this.introStage == 0) {
			if (this.fadeBuffer == null) {
				this.fadeBuffer = new int[320];
				this.fadeColor = 0xFF0000;
			}
			if (this.fadeStep < 31) {
				if (this.fadeHold == 0) {
					this.fadeColor -= 0xF0000000;
					if (this.fadeStep == 30) {
						this.fadeColor = 0xFFFF0000;
					}
				}
				this.fadeStep += 2;
				if (this.fadeStep > 31) {
					this.fadeStep = 31;
				}
			}
			for (int i = 0; i < 320; i++) {
				this.fadeBuffer[i] = this.fadeColor;
			}
			try {
				g.setColor(0);
				g.fillRect(0, 0, 320, 240);
			} catch (Exception ex) {
			}
			if (this.fadeStep == 31 && this.fadeHold == 0) {
				this.introStage = 1;
			}
		} else if (this.introStage == 1) {
			for (int i = 0; i < 320; i++) {
				this.fadeBuffer[i] = this.fadeColor;
			}
			try {
				g.setColor(0);
				g.fillRect(0, 0, 320, 240);
			} catch (Exception ex) {
			}
			// Under storyStep 20 the ending text types out one character each third blinkTimer
			// tick.
			if (GameManager.instance.hud.storyStep == 20) {
				g.setColor(16777215);
				g.drawString(this.endingText.substring(0, this.typedChars), 20, 120, 20);
				if (this.blinkTimer % 3 == 0) {
					if (this.typedChars < this.endingText.length() - 1) {
						this.typedChars++;
					}
				}
			}
			// Stage 1 holds for 60 frames, lowering the colour during the first 30, then clears
			// the fade fields and starts music track 1 for stage 2.
			if (this.fadeHold < 60) {
				this.fadeHold++;
				if (this.fadeHold < 31) {
					this.fadeColor -= 524288;
				}
			} else {
				this.fadeStep = 0;
				this.fadeHold = 0;
				this.fadeBuffer = null;
				this.introStage = 2;
				GameManager.instance.sound.select(1);
				if (GameManager.instance.soundOn) {
					GameManager.instance.sound.playBackground();
				}
			}
		} else if (this.introStage == 2) {
			// Outside hud.storyStep 20 this stage first offers the paid continue once (loadState 1, screen
			// 10), then asks whether to load a save.
			if (GameManager.instance.hud.storyStep != 20) {
				if (this.loadState == 0) {
					this.loadState = 1;
					GameManager.instance.mainMenu.selectItem(6);
					GameManager.instance.switchScreen(10);
				}
				g.setColor(0);
				g.fillRect(0, 0, 320, 240);
				g.setColor(16777215);
				g.drawString("Tải bản ghi?", 160, 120, 33);
				// Anchor 36 (BOTTOM | LEFT) puts the first option at the bottom left and 40
				// (BOTTOM | RIGHT) the second at the bottom right.
				g.drawString("Có", 0, 240, 36);
				g.drawString("Không", 320, 240, 40);
				return;
			}
			// The story text is wrapped at 300 px, with ~ passed to wrapText as the separator.
			if (this.introLines == null) {
				this.introLines = ResourceUtils.wrapText(this.introTexts[this.textIndex], GameConfig.font, 300, "~");
				this.charsShown = new int[this.introLines.size()];
			}
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			g.setColor(16777215);
			// Lines type out in order, one character per three frames, and line i starts only once
			// line i - 1 is complete. After the last character the page waits until typeTimer
			// reaches 72, the first multiple of 3 above 70. With textPage at 1 that starts the
			// closing fade, and render's ending block then opens stage 3 with the next text.
			if (this.textPage < 2) {
				for (int i = 0; i < this.introLines.size(); i++) {
					if (this.textPage == 1) {
						g.drawString(((String) this.introLines.elementAt(i)).substring(0, this.charsShown[i]), 10, 40 + i * GameConfig.fontHeight, 36);
					}
					if (i < this.introLines.size()) {
						if (i == 0) {
							this.typeTimer++;
						}
						if (this.typeTimer % 3 == 0) {
							if (i == 0) {
								if (this.charsShown[i] < ((String) this.introLines.elementAt(i)).length()) {
									this.charsShown[i]++;
									this.typeTimer = 0;
								} else if (this.introLines.size() == 1) {
									if (this.typeTimer > 70) {
										this.typeTimer = 0;
										if (this.textPage < 1) {
											this.textIndex++;
											this.introLines = ResourceUtils.wrapText(this.introTexts[this.textIndex], GameConfig.font, 300, "~");
											this.charsShown = new int[this.introLines.size()];
											this.textPage++;
										} else {
											this.ending = true;
											this.fadeDirection = 1;
										}
									}
								}
							} else if (this.charsShown[i - 1] >= ((String) this.introLines.elementAt(i - 1)).length()) {
								if (this.charsShown[i] < ((String) this.introLines.elementAt(i)).length()) {
									this.charsShown[i]++;
									this.typeTimer = 0;
								} else if (i == this.introLines.size() - 1) {
									if (this.typeTimer > 70) {
										this.typeTimer = 0;
										if (this.textPage < 1) {
											this.textIndex++;
											this.introLines = ResourceUtils.wrapText(this.introTexts[this.textIndex], GameConfig.font, 300, "~");
											this.charsShown = new int[this.introLines.size()];
											this.textPage++;
										} else {
											this.ending = true;
											this.fadeDirection = 1;
										}
									}
								}
							}
						}
					}
				}
			}
		} else if (this.introStage == 3) {
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			// For storyStep 20, stage 3 offers screen 10 when mainMenu allows it, then types the
			// next text and starts the closing fade after a pause of over 60 ticks.
			if (GameManager.instance.hud.storyStep == 20) {
				GameManager.instance.mainMenu.selectItem(1);
				if (GameManager.instance.mainMenu.isUpgradable()) {
					GameManager.instance.switchScreen(10);
				}
				g.setColor(16777215);
				for (int i = 0; i < this.introLines.size(); i++) {
					g.drawString(((String) this.introLines.elementAt(i)).substring(0, this.charsShown[i]), 10, 120 + i * GameConfig.fontHeight, 36);
					if (i < this.introLines.size()) {
						this.typeTimer++;
						if (this.typeTimer % 3 == 0) {
							if (this.charsShown[i] < ((String) this.introLines.elementAt(i)).length()) {
								this.charsShown[i]++;
								this.typeTimer = 0;
							} else if (this.typeTimer > 60) {
								this.typeTimer = 0;
								this.ending = true;
								this.fadeDirection = 1;
								this.fadeBuffer = null;
								this.fadeColor = 0;
							}
						}
					}
				}
				return;
			}
			// Otherwise stage 3 is the save menu, whose keys onKey handles.
			GameManager.instance.hud.drawSaveMenu(g);
			GameManager.instance.hud.drawStage(g, 0, 1);
		}
	}

	/**
	 * Phase 0 loads resources over several calls; phases 1, 2, 4, 5 and 6 draw the battle and run
	 * the skill animation and the flashes; phase 3 draws only the blackout. The banner, hud
	 * dialog, fade overlay and closing fade are drawn last so they cover everything.
	 */
	public final void render(Graphics g) {
		int i;
		if (this.disposed) {
			return;
		}
		switch (this.phase) {
		case 0:
			GameManager.instance.hud.drawProgress(g, this.loadProgress);
			this.loadProgress += 2;
			try {
				// render raises loadProgress by 2 before these checks, so it passes exactly through
				// 30, 32, 34 and 36, each loading one batch. A step that skips any of these values
				// would skip that batch.
				if (this.loadProgress == 30) {
					this.deathSprite = new Sprite("/spx/siwang.sprite", "/spx/siwang.png");
					this.healSprite = new Sprite("/spx/huifuxiaoguo.sprite", "/spx/huifuxiaoguo.png");
					if (GameManager.instance.hud.storyStep == 45 || GameManager.instance.hud.storyStep == 46) {
						this.party.memberIds[1] = 3;
					}
					// unitOrder[memberCount - 1] gives each unit its slot, so memberCount must be
					// 1 to 3.
					int memberCount = this.party.countMembers() + 1;
					this.units = new Unit[memberCount];
					for (i = 0; i < memberCount; i++) {
						// memberIds picks each unit's class and sprite; the same value becomes
						// unitType, the index into the party arrays.
						if (this.party.memberIds[i] == 0) {
							this.units[i] = new Warrior();
							this.units[i].sprite = new Sprite("/zj/waerte.sprite", "/zj/waerte.png");
						} else if (this.party.memberIds[i] == 1) {
							this.units[i] = new Mage();
							this.units[i].sprite = new Sprite("/zj/lilina.sprite", "/zj/lilina.png");
						} else if (this.party.memberIds[i] == 2) {
							this.units[i] = new AttackAction();
							this.units[i].sprite = new Sprite("/zj/leinade.sprite", "/zj/leinade.png");
						} else if (this.party.memberIds[i] == 3) {
							this.units[i] = new WaitAction();
							this.units[i].sprite = new Sprite("/zj/xilufeisi.sprite", "/zj/xilufeisi.png");
							if (GameManager.instance.hud.storyStep >= 45 && GameManager.instance.hud.storyStep < 50) {
								this.units[i].state = 9;
								this.units[i].update();
								this.skipCount = 1;
							}
						} else if (this.party.memberIds[i] == 4) {
							this.units[i] = new DekeUnit();
							this.units[i].sprite = new Sprite("/zj/deke.sprite", "/zj/deke.png");
						}
						// Each unit gets its own Sprite built from healSprite.
						this.units[i].healEffect = new Sprite(this.healSprite);
						this.units[i].unitType = this.party.memberIds[i];
						this.units[i].posX = this.unitPositions[this.unitOrder[memberCount - 1][i]][0];
						this.units[i].posY = this.unitPositions[this.unitOrder[memberCount - 1][i]][1];
					}
				} else if (this.loadProgress == 32) {
					this.mapImage = Image.createImage("/game2/map.png");
					// Scripted battles fix the stage and the count by hud.storyStep; for 164 and
					// 195 the stage 2 type is first set to 7.
					if (GameManager.instance.hud.storyStep == 164 || GameManager.instance.hud.storyStep == 195) {
						this.enemyTypeTable[2][0][0] = 7;
						this.stageIndex = 2;
						this.variantIndex = 0;
						if (GameManager.instance.hud.storyStep == 164) {
							this.spawnEnemies(1);
						} else {
							// For hud.storyStep 195 the stage 2 enemy gets power 550 and three copies.
							this.enemyPowerTable[7][2][0] = 550;
							this.spawnEnemies(3);
						}
					} else if (GameManager.instance.hud.storyStep == 14 || GameManager.instance.hud.storyStep == 21) {
						this.stageIndex = 2;
						this.variantIndex = 0;
						this.spawnEnemies(1);
					} else if (GameManager.instance.hud.storyStep == 107 || GameManager.instance.hud.storyStep == 114) {
						this.stageIndex = 3;
						this.variantIndex = 0;
						this.spawnEnemies(1);
					} else {
						// -1 asks spawnEnemies for a random count from the stage tables.
						this.spawnEnemies(-1);
					}
					if (GameManager.instance.hud.storyStep == 14 || GameManager.instance.hud.storyStep == 164) {
						// For hud.storyStep 14 and 164, atk and skillDamage are stashed (in savedAtk and
						// savedSkillDamage) and replaced with zeroed arrays. They are copied back on the
						// first skill used under hud.storyStep 166, guarded by statsRestored.
						this.savedAtk = new int[this.party.hp.length];
						for (i = 0; i < this.savedAtk.length; i++) {
							this.savedAtk[i] = this.party.atk[i];
						}
						this.party.atk = new int[this.party.hp.length];
						this.savedSkillDamage = new int[this.party.hp.length][3];
						for (i = 0; i < this.savedSkillDamage.length; i++) {
							for (int j = 0; j < this.savedSkillDamage[i].length; j++) {
								this.savedSkillDamage[i][j] = this.party.skillDamage[i][j];
							}
						}
						this.party.skillDamage = new int[this.party.hp.length][3];
						// hud.storyStep 14 also starts the battle at full hp.
						if (GameManager.instance.hud.storyStep == 14) {
							for (i = 0; i < this.party.hp.length; i++) {
								this.party.hp[i] = this.party.maxHp[i];
							}
						}
						if (GameManager.instance.hud.storyStep == 164) {
							this.party.enemyNames[7][2] = "Quái vật";
						}
					}
				} else if (this.loadProgress == 34) {
					this.arrowImage = Image.createImage("/game2/jiantou.png");
					this.gaugeImage = Image.createImage("/game2/tilitiao.png");
					this.portraitFrame = Image.createImage("/game2/touxiangkuang.png");
					Image.createImage("/game2/tiaoguo.png");
					this.noEffectImage = Image.createImage("/game2/wuxiao.png");
					// k1 to k5 are the normal wheel cards and k6 to k10 the highlighted ones,
					// matching the i + 5 in drawMenu.
					this.cardImages = new Image[10];
					for (i = 0; i < this.cardImages.length; i++) {
						this.cardImages[i] = Image.createImage("/game2/k" + (i + 1) + ".png");
					}
				} else if (this.loadProgress == 36) {
					this.nameImages = new Image[3];
					for (i = 0; i < this.nameImages.length; i++) {
						this.nameImages[i] = Image.createImage("/game2/renming" + i + ".png");
					}
					this.menuIcons = new Image[5];
					for (i = 0; i < this.menuIcons.length - 1; i++) {
						this.menuIcons[i] = ResourceUtils.loadImageStream("/data/caidanstr.bin", false);
					}
					this.menuIcons[this.menuIcons.length - 1] = ResourceUtils.loadImageStream("/data/caidanstr.bin", true);
					this.plusIcons = new Image[2];
					for (i = 0; i < this.plusIcons.length; i++) {
						this.plusIcons[i] = ResourceUtils.loadImageStream("/data/jiahao.bin", false);
					}
					this.minusIcons = new Image[2];
					this.minusIcons[0] = ResourceUtils.loadImageStream("/data/jiahao.bin", false);
					this.minusIcons[1] = ResourceUtils.loadImageStream("/data/jiahao.bin", true);
					this.projectileImage2 = ResourceUtils.loadImageStream("/data/jian.bin", false);
					this.projectileImage = ResourceUtils.loadImageStream("/data/jian.bin", false);
					this.projectileImage3 = ResourceUtils.loadImageStream("/data/jian.bin", false);
					ResourceUtils.loadImageStream("/data/jian.bin", true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			GameManager.instance.hud.drawBlackout(g);
			break;
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
			// The map is drawn three times across the strip with anchor 6 (VCENTER | LEFT),
			// shifted by the shake.
			g.setColor(8, 36, 56);
			g.fillRect(0, 0, 320, 240);
			g.drawImage(this.mapImage, 0 - this.cameraX, 120 - this.cameraY, 6);
			g.drawImage(this.mapImage, 120 - this.cameraX, 120 - this.cameraY, 6);
			g.drawImage(this.mapImage, 240 - this.cameraX, 120 - this.cameraY, 6);
			// Victory flash: 10 frames alternating red and white; showingRewards and fading then
			// start the reward fade in update.
			if (this.victoryFlash) {
				this.flashCount++;
				if (this.flashCount % 2 == 0) {
					g.setColor(16711680);
				} else {
					g.setColor(16777215);
				}
				g.fillRect(0, 0, 320, 240);
				if (this.flashCount >= 10) {
					this.flashCount = 0;
					GameConfig.frameDelay = 40;
					this.victoryFlash = false;
					this.showingRewards = true;
					this.fading = true;
				}
			}
			// The defeat flash runs the same way, then hands over to the intro screens through
			// introMode.
			if (this.defeatFlash) {
				this.flashCount++;
				GameConfig.frameDelay = 150;
				if (this.flashCount % 2 == 0) {
					g.setColor(16711680);
				} else {
					g.setColor(16777215);
				}
				g.fillRect(0, 0, 320, 240);
				if (this.flashCount >= 10) {
					this.flashCount = 0;
					GameConfig.frameDelay = 40;
					this.defeatFlash = false;
					this.introMode = true;
				}
			}
			// The background stays black for the whole particle effect and until the caller clears
			// burstDone.
			if (this.bursting || this.burstDone) {
				g.setColor(0);
				g.fillRect(0, 0, 320, 240);
			}
			// Draw enemies and units row by row so lower sprites overlap higher ones.
			for (i = 0; i < 30; i++) {
				int j;
				for (j = 0; j < this.enemies.length; j++) {
					// posY / 8 gives the row; enemy sprites are drawn 10 px below their position.
					if (this.enemies[j].posY / 8 == i) {
						Unit2 enemy = this.enemies[j];
						if (enemy.state != 8) {
							enemy.sprite.setX(enemy.posX - this.cameraX);
							enemy.sprite.setY(enemy.posY + 10 - this.cameraY);
							enemy.sprite.paint(g);
							enemy.sprite.update();
						}
						if (enemy.health > 0) {
							// Enemy hp bars are hidden for these hud.storyStep ranges.
							if (GameManager.instance.hud.storyStep < 14 || GameManager.instance.hud.storyStep > 25) {
								if (GameManager.instance.hud.storyStep < 107 || GameManager.instance.hud.storyStep > 110) {
									if (GameManager.instance.hud.storyStep < 114 || GameManager.instance.hud.storyStep > 116) {
										g.drawImage(this.gaugeImage, enemy.sprite.getX() - 28, enemy.sprite.getY() - enemy.height - 7 - 4, 20);
										if (enemy.shownHealth != enemy.health) {
											g.setColor(248, 17, 76);
											// The red bar is the older hp value (shownHealth) being
											// drawn down by drainTicks. After 30 frames shownHealth
											// catches up with health and the red bar disappears.
											g.fillRect(enemy.sprite.getX() - 24, enemy.sprite.getY() - enemy.height - 8, (enemy.shownHealth - enemy.drainTicks) * 50 / enemy.maxHealth, 4);
											enemy.drainTicks++;
											if (enemy.drainTicks > 30) {
												enemy.shownHealth = enemy.health;
												enemy.drainTicks = 0;
											}
										}
										g.setColor(156, 255, 0);
										// The bar is 50 px wide at full hp. Example: 145 of 290 hp
										// draws 25 px. maxHealth must not be 0.
										g.fillRect(enemy.sprite.getX() - 24, enemy.sprite.getY() - enemy.height - 8, enemy.health * 50 / enemy.maxHealth, 4);
										if (enemy.health == enemy.maxHealth) {
											g.fillRect(enemy.sprite.getX() - 24 + 50, enemy.sprite.getY() - enemy.height - 7, 1, 3);
											g.fillRect(enemy.sprite.getX() - 24 + 51, enemy.sprite.getY() - enemy.height - 6, 1, 2);
											g.fillRect(enemy.sprite.getX() - 24 + 52, enemy.sprite.getY() - enemy.height - 5, 1, 1);
										}
										GameManager.instance.hud.drawNumberLeft(g, enemy.sprite.getX() + 1, enemy.sprite.getY() - enemy.height - 19, enemy.maxHealth);
										GameManager.instance.hud.drawNumberRight(g, enemy.sprite.getX() - 8, enemy.sprite.getY() - enemy.height - 19, enemy.health);
										GameManager.instance.hud.drawIcon(g, enemy.sprite.getX() - 7, enemy.sprite.getY() - enemy.height - 19, 2);
									}
								}
							}
						}
						// Each enemy's projectiles, fireballs, death effect and popups are drawn
						// in its row pass, whatever its state.
						enemy.drawProjectiles(g);
						enemy.drawFireballs(g);
						enemy.drawDeath(g);
						enemy.drawPrimaryPopups(g);
						enemy.drawSecondaryPopups(g);
					}
				}
				for (j = 0; j < this.units.length; j++) {
					if (this.units[j].posY / 8 == i) {
						this.units[j].draw(g, this.cameraX, this.cameraY);
					}
				}
			}
			if (!this.fleeing) {
				this.drawMenu(g);
			}

			// Opening check, one step per frame: the first frame only advances; the second stops
			// for a hud scene on the listed storyStep values or moves on, with storyStep 6 also
			// raising scenePending; the third opens the command wheel.
			if (this.phase == 6) {
				if (this.openingStage == 0) {
					this.openingStage = 1;
				} else if (this.openingStage == 1) {
					if (GameManager.instance.hud.storyStep == 8 || GameManager.instance.hud.storyStep == 14 || GameManager.instance.hud.storyStep == 21
							|| GameManager.instance.hud.storyStep == 107 || GameManager.instance.hud.storyStep == 114 || GameManager.instance.hud.storyStep == 164
							|| GameManager.instance.hud.storyStep == 195) {
						GameManager.instance.hud.scenePending = true;
						this.phase = 5;
					} else {
						if (GameManager.instance.hud.storyStep == 6) {
							GameManager.instance.hud.scenePending = true;
						}
						this.openingStage = 2;
					}
				} else if (this.openingStage == 2) {
					this.phase = 2;
					this.skipRedraw = true;
					this.openingStage = 0;
				}
				GameManager.instance.hud.drawBlackout(g);
			} else {
				// Phase 5 pushes the portrait strip out and draws letterbox bars 60 px tall at top
				// and bottom.
				if (this.phase == 5) {
					this.tickBlink();
					this.drawUnitHud(g, 1);
					g.setColor(0);
					g.fillRect(0, 0, 320, 60);
					g.fillRect(0, 180, 320, 60);
				} else {
					this.tickBlink();
					this.drawUnitHud(g, 0);
				}
			}
			// The target arrow floats 70 px above the target and bobs 4 px, with anchor 33 (BOTTOM
			// | HCENTER).
			if (this.phase == 4) {
				g.drawImage(this.arrowImage, this.targetX, this.targetY - 70 - this.bobOffset, 33);
				if (this.bobState == 0) {
					if (this.bobOffset < 4) {
						this.bobOffset++;
					} else {
						this.bobState = 1;
					}
				} else if (this.bobState == 1) {
					if (this.bobOffset > 0) {
						this.bobOffset--;
					} else {
						this.bobState = 0;
					}
				}
			}
			this.drawMessage(g);
			// Skill animation once the banner is gone: attackStage 0 pulls the caster and, for
			// single-target skills, the target to the front; stage 1 plays the effect by member
			// type; stage 2 slides back and passes the turn.
			if (!this.showingMessage && this.skillAttacking) {
				if (this.attackStage == 0) {
					if (this.savedX == 0) {
						// Here the front fields hold unit 0's position rather than enemy 1's,
						// and the target fields hold the target enemy's.
						this.savedX = this.units[this.unitIndex].posX;
						this.savedY = this.units[this.unitIndex].posY;
						this.stepDX = (this.unitPositions[0][0] - this.savedX) / this.animFrames;
						this.stepDY = (this.unitPositions[0][1] - this.savedY) / this.animFrames;
						if (this.units.length > 2 && this.unitIndex > 0) {
							this.savedFrontX = this.units[0].posX;
							this.savedFrontY = this.units[0].posY;
							this.frontStepDX = (this.savedX - this.savedFrontX) / this.animFrames;
							this.frontStepDY = (this.savedY - this.savedFrontY) / this.animFrames;
						}
						// Only skills with skillTargets 0 pull the target enemy forward.
						if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 0) {
							this.savedTargetX = this.enemies[this.targetIndex].posX;
							this.savedTargetY = this.enemies[this.targetIndex].posY;
							this.targetStepDX = (this.enemyPositions[0][0] - this.savedTargetX) / this.animFrames;
							this.targetStepDY = (this.enemyPositions[0][1] - this.savedTargetY) / this.animFrames;
							if (this.enemies.length > 2 && this.targetIndex != 1) {
								this.savedTargetFrontX = this.enemies[1].posX;
								this.savedTargetFrontY = this.enemies[1].posY;
								this.targetFrontStepDX = (this.savedTargetX - this.savedTargetFrontX) / this.animFrames;
								this.targetFrontStepDY = (this.savedTargetY - this.savedTargetFrontY) / this.animFrames;
							}
						}
					}
					this.frameCounter++;
					this.units[this.unitIndex].posX += this.stepDX;
					this.units[this.unitIndex].posY += this.stepDY;
					if (this.units.length > 2 && this.unitIndex > 0) {
						this.units[0].posX += this.frontStepDX;
						this.units[0].posY += this.frontStepDY;
					}
					if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 0) {
						this.enemies[this.targetIndex].posX += this.targetStepDX;
						this.enemies[this.targetIndex].posY += this.targetStepDY;
						if (this.enemies.length > 2 && this.targetIndex != 1) {
							this.enemies[1].posX += this.targetFrontStepDX;
							this.enemies[1].posY += this.targetFrontStepDY;
						}
					}
					if (this.frameCounter == this.animFrames) {
						this.units[this.unitIndex].posX = this.unitPositions[0][0];
						this.units[this.unitIndex].posY = this.unitPositions[0][1];
						if (this.units.length > 2 && this.unitIndex > 0) {
							this.units[0].posX = this.savedX;
							this.units[0].posY = this.savedY;
						}
						if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 0) {
							this.enemies[this.targetIndex].posX = this.enemyPositions[0][0];
							this.enemies[this.targetIndex].posY = this.enemyPositions[0][1];
							if (this.enemies.length > 2 && this.targetIndex != 1) {
								this.enemies[1].posX = this.savedTargetX;
								this.enemies[1].posY = this.savedTargetY;
							}
						}
						this.attackStage = 1;
						this.frameCounter = 0;
					}
				} else if (this.attackStage == 1) {
					if (!this.fading) {
						// mp is paid once, on the first frame of the effect; type 0 pays
						// skillMpCosts[0][0] plus its level.
						if (this.units[this.unitIndex].unitType == 0) {
							if (this.attackPhase == 0) {
								this.attackPhase = 1;
								this.units[this.unitIndex].state = 4;
								this.units[this.unitIndex].sprite.setAnimation(11);
								this.party.mp[0] -= this.party.skillMpCosts[0][0] + this.party.level[0];
								this.bursting = true;
							}
							this.drawBurst(g, this.units[this.unitIndex].posX, this.units[this.unitIndex].posY - 30);
							if (!this.bursting) {
								if (this.attackPhase == 1) {
									int multiplier = this.randomInt(4) + 10;
									if (GameManager.instance.hud.storyStep == 16) {
										multiplier = 0;
									}
									if (this.enemies[this.targetIndex].health > 0) {
										// The multiplier is 10..13, so damage is 100-130% of
										// skillDamage × atk / 10. Example: 5 × 40 × 12 / 100 = 24.
										// hud.storyStep 16 makes it 0.
										this.enemies[this.targetIndex].takeDamage(this.party.skillDamage[0][0] * this.party.atk[0] * multiplier / 100, 1);
									}
									this.startShake();
									this.units[this.unitIndex].handleKey(1000);
									this.attackPhase = 2;
								} else if (this.attackPhase == 2) {
									if (!this.enemies[this.targetIndex].primaryPopupShown && !this.enemies[this.targetIndex].secondaryPopupShown) {
										this.attackPhase = 0;
										this.burstDone = false;
										this.attackStage = 2;
									}
								}
							}
						} else if (this.units[this.unitIndex].unitType == 1) {
							// Type 1 skills 0 and 2 pay the cost of skill 0.
							switch (this.units[this.unitIndex].skillIndex) {
							// skillIndex 0 and 2 both deal single-target damage from
							// skillDamage[1][0].
							case 0:
							case 2:
								if (this.attackPhase == 0) {
									this.attackPhase = 1;
									this.units[this.unitIndex].state = 4;
									this.party.mp[1] -= this.party.skillMpCosts[1][0] + this.party.level[1];
									this.bursting = true;
								}
								this.drawBurst(g, this.units[this.unitIndex].posX, this.units[this.unitIndex].posY - 30);
								if (!this.bursting) {
									if (this.attackPhase == 1) {
										this.startShake();
										int multiplier = this.randomInt(4) + 10;
										if (GameManager.instance.hud.storyStep == 16) {
											multiplier = 0;
										}
										if (this.enemies[this.targetIndex].health > 0) {
											this.enemies[this.targetIndex].takeDamage(this.party.skillDamage[1][0] * this.party.atk[1] * multiplier / 100, 1);
										}
										this.attackPhase = 2;
									} else if (!this.enemies[this.targetIndex].primaryPopupShown && !this.enemies[this.targetIndex].secondaryPopupShown) {
										this.attackPhase = 0;
										this.units[this.unitIndex].handleKey(1000);
										this.burstDone = false;
										this.attackStage = 2;
									}
								}
								break;
							case 1:
								// Group heal: the caster runs animation 1, then 2, then a burst,
								// then 3 and 4; every living member is healed by 30% of its maxHp,
								// 60 for a maxHp of 200.
								if (this.healPhase == 0) {
									this.units[this.unitIndex].state = 4;
									this.units[this.unitIndex].sprite.setAnimation(11);
									this.party.mp[1] -= this.party.skillMpCosts[1][1] + this.party.level[1];
									this.healPhase = 1;
								}
								if (this.healPhase == 1) {
									if (this.units[this.unitIndex].sprite.getAnimation() != 1 && this.units[this.unitIndex].sprite.getAnimation() != 2) {
										this.units[this.unitIndex].sprite.setAnimation(1);
									}
									if (this.units[this.unitIndex].isAnimationFinished()) {
										if (this.units[this.unitIndex].sprite.getAnimation() == 1) {
											this.units[this.unitIndex].sprite.setAnimation(2);
										} else if (this.units[this.unitIndex].sprite.getAnimation() == 2) {
											this.bursting = true;
											this.healPhase = 2;
										}
									}
								}
								this.drawBurst(g, this.units[this.unitIndex].posX, this.units[this.unitIndex].posY - 30);
								if (!this.bursting) {
									if (this.units[this.unitIndex].sprite.getAnimation() == 2 && this.units[this.unitIndex].isAnimationFinished()) {
										this.units[this.unitIndex].sprite.setAnimation(3);
									}
									if (this.units[this.unitIndex].isAnimationFinished() && this.units[this.unitIndex].sprite.getAnimation() == 3) {
										this.units[this.unitIndex].sprite.setAnimation(4);
										this.healPhase = 3;
									}
									if (this.healPhase == 3) {
										for (i = 0; i < this.units.length; i++) {
											if (this.party.hp[this.units[i].unitType] > 0) {
												this.units[i].showHealEffect(this.party.maxHp[this.units[i].unitType] * 30 / 100, 0);
											}
										}
										// showHealEffect is called each frame of healPhase 3 until
										// unit 0's effect is two frames from its end; the hp is
										// then added.
										if (this.units[0].healEffect.getFrame() == this.units[0].healEffect.getFrameCount() - 2) {
											this.healPhase = 4;
										}
									}
									if (this.healPhase == 4) {
										for (i = 0; i < this.units.length; i++) {
											if (this.party.hp[this.units[i].unitType] > 0) {
												this.units[i].heal(this.party.maxHp[this.units[i].unitType] * 30 / 100);
											}
										}
										this.healPhase = 5;
									}
									if (this.healPhase == 5) {
										if (!this.units[0].primaryPopupShown && !this.units[0].secondaryPopupShown && !this.units[0].healEffectShown) {
											this.units[this.unitIndex].handleKey(1000);
											this.healPhase = 0;
											this.burstDone = false;
											this.attackStage = 2;
										}
									}
								}
								break;
							default:
								break;
							}
						} else if (this.units[this.unitIndex].unitType == 2) {
							// Type 2 skills 0 and 2 hit every living enemy with skillDamage[2][2],
							// but only the target's popups are waited on.
							switch (this.units[this.unitIndex].skillIndex) {
							case 0:
							case 2:
								if (this.attackPhase == 0) {
									this.attackPhase = 1;
									this.units[this.unitIndex].state = 4;
									this.party.mp[2] -= this.party.skillMpCosts[2][0] + this.party.level[2];
									this.bursting = true;
								}
								this.drawBurst(g, this.units[this.unitIndex].posX, this.units[this.unitIndex].posY - 30);
								if (!this.bursting) {
									if (this.attackPhase == 1) {
										this.startShake();
										int multiplier = this.randomInt(4) + 10;
										if (GameManager.instance.hud.storyStep == 16) {
											multiplier = 0;
										}
										for (int j = 0; j < this.enemies.length; j++) {
											if (this.enemies[j].health > 0) {
												this.enemies[j].takeDamage(this.party.skillDamage[2][2] * this.party.atk[2] * multiplier / 100, 1);
											}
										}
										this.attackPhase = 2;
									} else if (this.attackPhase == 2) {
										if (!this.enemies[this.targetIndex].primaryPopupShown && !this.enemies[this.targetIndex].secondaryPopupShown) {
											this.units[this.unitIndex].handleKey(1000);
											this.attackPhase = 0;
											this.burstDone = false;
											this.attackStage = 2;
										}
									}
								}
								break;
							case 1:
								// Revive: a downed ally in state 7 gets back 30% of its maxHp and
								// 20% of its maxMp after the heal effect; any other ally shows the
								// no-effect image instead.
								if (this.revivePhase == 0) {
									this.revivePhase = 1;
									this.units[this.unitIndex].state = 4;
									this.units[this.unitIndex].sprite.setAnimation(3);
									this.party.mp[2] -= this.party.skillMpCosts[2][1] + this.party.level[2];
									this.bursting = true;
								}
								this.drawBurst(g, this.units[this.unitIndex].posX, this.units[this.unitIndex].posY - 30);
								if (!this.bursting) {
									if (this.revivePhase == 1) {
										if (this.units[this.allyIndex].state == 7) {
											this.units[this.allyIndex].showHealEffect(this.party.maxHp[this.units[this.allyIndex].unitType] * 30 / 100, 0);
										} else {
											this.units[this.allyIndex].showHealEffect(this.party.maxHp[this.units[this.allyIndex].unitType] * 30 / 100, 1);
										}
										this.revivePhase = 2;
									} else if (this.revivePhase == 2) {
										if (!this.units[this.allyIndex].healEffectShown) {
											if (this.units[this.allyIndex].state == 7) {
												this.units[this.allyIndex].state = 0;
												this.units[this.allyIndex].heal(this.party.maxHp[this.units[this.allyIndex].unitType] * 30 / 100);
												this.units[this.allyIndex].addEnergy(this.party.maxMp[this.units[this.allyIndex].unitType] * 20 / 100);
												this.revivePhase = 3;
											} else {
												g.drawImage(this.noEffectImage, this.units[this.allyIndex].posX, this.units[this.allyIndex].posY - 30 - this.noEffectOffset, 17);
												// The image jumps 18 px a frame to 72, then creeps 1
												// px a frame to 90 before the revive ends.
												if (this.noEffectOffset < 60) {
													this.noEffectOffset += 18;
												} else if (this.noEffectOffset < 90) {
													this.noEffectOffset++;
												} else {
													this.noEffectOffset = 0;
													this.revivePhase = 3;
												}
											}
										}
									} else if (this.revivePhase == 3) {
										if (!this.enemies[this.targetIndex].primaryPopupShown && !this.enemies[this.targetIndex].secondaryPopupShown) {
											this.revivePhase = 0;
											this.units[this.unitIndex].handleKey(1000);
											this.burstDone = false;
											this.attackStage = 2;
										}
									}
								}
								break;
							default:
								break;
							}
						} else if (this.units[this.unitIndex].unitType == 3) {
							if (this.attackPhase == 0) {
								this.attackPhase = 1;
								this.units[this.unitIndex].state = 4;
								this.units[this.unitIndex].sprite.setAnimation(0);
								this.bursting = true;
							}
							this.drawBurst(g, this.units[this.unitIndex].posX, this.units[this.unitIndex].posY - 30);
							if (!this.bursting) {
								if (this.attackPhase == 1) {
									// Above hud.storyStep 25 this member hits every living enemy for
									// skillDamage[0][0] + 0..19. Otherwise the target holds state 9
									// for one frame.
									if (GameManager.instance.hud.storyStep > 25) {
										for (i = 0; i < this.enemies.length; i++) {
											this.startShake();
											int randomDamage = this.randomInt(20);
											if (this.enemies[i].health > 0) {
												this.enemies[i].takeDamage(this.party.skillDamage[0][0] + randomDamage, 1);
											}
										}
									} else {
										this.enemies[this.targetIndex].state = 9;
									}
									this.attackPhase = 2;
								} else if (this.attackPhase == 2) {
									this.enemies[this.targetIndex].state = 0;
									this.units[this.unitIndex].handleKey(1000);
									this.attackPhase = 0;
									this.burstDone = false;
									this.attackStage = 2;
								}
							}
						}
					}
				} else if (this.attackStage == 2) {
					// Stage 2 slides everyone back by the same steps and snaps them to the saved
					// starts.
					this.frameCounter++;
					this.units[this.unitIndex].posX -= this.stepDX;
					this.units[this.unitIndex].posY -= this.stepDY;
					if (this.units.length > 2 && this.unitIndex > 0) {
						this.units[0].posX -= this.frontStepDX;
						this.units[0].posY -= this.frontStepDY;
					}
					if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 0) {
						this.enemies[this.targetIndex].posX -= this.targetStepDX;
						this.enemies[this.targetIndex].posY -= this.targetStepDY;
						if (this.enemies.length > 2 && this.targetIndex != 1) {
							this.enemies[1].posX -= this.targetFrontStepDX;
							this.enemies[1].posY -= this.targetFrontStepDY;
						}
					}
					if (this.frameCounter == this.animFrames) {
						this.units[this.unitIndex].posX = this.savedX;
						this.units[this.unitIndex].posY = this.savedY;
						if (this.units.length > 2 && this.unitIndex > 0) {
							this.units[0].posX = this.savedFrontX;
							this.units[0].posY = this.savedFrontY;
						}
						if (this.party.skillTargets[this.units[this.unitIndex].unitType][this.units[this.unitIndex].skillIndex] == 0) {
							this.enemies[this.targetIndex].posX = this.savedTargetX;
							this.enemies[this.targetIndex].posY = this.savedTargetY;
							if (this.enemies.length > 2 && this.targetIndex != 1) {
								this.enemies[1].posX = this.savedTargetFrontX;
								this.enemies[1].posY = this.savedTargetFrontY;
							}
						}
						this.attackStage = 0;
						this.frameCounter = 0;
						this.savedX = 0;
						this.savedY = 0;
						this.savedFrontX = 0;
						this.savedFrontY = 0;
						this.stepDX = 0;
						this.stepDY = 0;
						this.unitPauseTicks = 0;
						this.skillAttacking = false;
						// The checks run before advanceTurn so its guards see the new flags.
						this.checkDefeat();
						this.checkVictory();
						this.advanceTurn();
					}
				}
			}
			// The enemy special and the escape are stepped every frame; each returns at once when
			// it is not running.
			this.drawEnemySpecialAttack(g);
			this.drawFlee(g);
			// Letterbox bars for scripted storyStep ranges.
			if ((GameManager.instance.hud.storyStep > 20 && GameManager.instance.hud.storyStep < 26)
					|| (GameManager.instance.hud.storyStep > 106 && GameManager.instance.hud.storyStep < 111)
					|| (GameManager.instance.hud.storyStep > 113 && GameManager.instance.hud.storyStep < 117)) {
				g.setColor(0);
				g.fillRect(0, 0, 320, 60);
				g.fillRect(0, 180, 320, 60);
			}
			GameManager.instance.hud.drawTextPanel(g);
			this.drawLoot(g);
			// The banner shows the first member with levels pending, at the level the next confirm
			// passes: level - levelUps + 1. Level 7 with 2 pending shows 6, then 7. That member's
			// hp and mp are refilled each frame it shows.
			if (this.levelBannerShown) {
				g.setColor(76, 41, 54);
				g.fillRect(0, 100, 320, GameConfig.fontHeight + 20);
				if (this.levelUps[0] > 0) {
					g.setColor(16777215);
					g.drawString(this.party.names[0] + "Đạt tới" + (this.party.level[0] - this.levelUps[0] + 1) + "Cấp độ", 160, 110, 17);
					this.party.hp[0] = this.party.maxHp[0];
					this.party.mp[0] = this.party.maxMp[0];
				} else if (this.levelUps[1] > 0) {
					g.setColor(16777215);
					g.drawString(this.party.names[1] + "Đạt tới" + (this.party.level[1] - this.levelUps[1] + 1) + "Cấp độ", 160, 110, 17);
					this.party.hp[1] = this.party.maxHp[1];
					this.party.mp[1] = this.party.maxMp[1];
				} else if (this.levelUps[2] > 0) {
					g.setColor(16777215);
					g.drawString(this.party.names[2] + "Đạt tới" + (this.party.level[2] - this.levelUps[2] + 1) + "Cấp độ", 160, 110, 17);
					this.party.hp[2] = this.party.maxHp[2];
					this.party.mp[2] = this.party.maxMp[2];
				}
			}
			this.drawIntro(g);
			GameManager.instance.hud.drawFade(g);
			break;
		case 3:
			GameManager.instance.hud.drawBlackout(g);
			break;
		}
		// These run in every phase, loading and the blackout included.
		this.drawMessage(g);
		GameManager.instance.hud.updateDialog(g);
		this.drawFadeOverlay(g);
		if (this.ending) {
			if (this.fadeBuffer == null) {
				this.fadeBuffer = new int[320];
			}
			try {
				g.setColor(0);
				g.fillRect(0, 0, 320, 240);
			} catch (Exception ex) {
			}
			// At full fade the closing fade either opens stage 3 with the next text, wrapped at
			// 260 px, or ends the battle.
			if (this.fadeStep == 31 && this.fadeHold == 0) {
				if (this.introStage == 2) {
					this.introStage = 3;
					++this.textIndex;
					this.introLines = ResourceUtils.wrapText(this.introTexts[this.textIndex], GameConfig.font, 260, "~");
					this.charsShown = new int[this.introLines.size()];
					return;
				}
				if (this.introStage == 3) {
					this.endBattle();
					GameManager.instance.switchScreen(7);
					GameManager.instance.hud.applySceneSettings();
				}
			}
		}
	}

	private void checkDefeat() {
		boolean playerAlive;
		// For hud.storyStep 45 and 46 the battle is lost as soon as hp[0] or hp[3] is depleted,
		// whatever the others have.
		if (GameManager.instance.hud.storyStep > 44 && GameManager.instance.hud.storyStep < 47) {
			if (this.party.hp[0] <= 0 || this.party.hp[3] <= 0) {
				playerAlive = false;
			} else {
				playerAlive = true;
			}
		} else if (GameManager.instance.hud.storyStep <= 89 || GameManager.instance.hud.storyStep >= 101) {
			playerAlive = false;
			for (int i = 0; i < this.units.length; i++) {
				if (this.party.hp[this.units[i].unitType] > 0) {
					playerAlive = true;
					break;
				}
			}
		} else if (this.party.hp[0] <= 0 || this.party.hp[4] <= 0) {
			playerAlive = false;
		} else {
			playerAlive = true;
		}
		// Only the flag is set; render plays the flash, and the guard in advanceTurn holds the
		// turns meanwhile.
		if (!playerAlive) {
			this.defeatFlash = true;
		}

	}

	private void spawnEnemies(int count) {
		if (count == -1) {
			// Random count: 1 to the range, raised to the stage minimum. Stage 1 variant 6 has
			// range 3 and minimum 2, so a roll of 1 becomes 2. Stage 7 caps it at 2 below level 18
			// and raises it to at least 2 from level 18.
			count = this.randomInt(this.enemyCountRange[this.stageIndex][this.variantIndex]) + 1;
			if (count < this.enemyCountMin[this.stageIndex][this.variantIndex]) {
				count = this.enemyCountMin[this.stageIndex][this.variantIndex];
			}
			if (this.stageIndex == 7) {
				if (this.party.level[0] < 18) {
					if (count > 2) {
						count = 2;
					}
				} else if (count < 2) {
					count = 2;
				}
			}
		}
		// Counts above 3 are capped, since there are three slots.
		if (count > 3) {
			count = 3;
		}
		// Per enemy type: how many were created and which one owns the loaded sprite.
		int[][] spawnedByType = new int[10][2];
		this.enemies = new Unit2[count];
		this.enemyTypes = new int[count];
		int i;
		for (i = 0; i < count; i++) {
			this.enemyTypes[i] = this.enemyTypeTable[this.stageIndex][this.variantIndex][this.randomInt(this.enemyTypeTable[this.stageIndex][this.variantIndex].length)];
		}
		// With three enemies, enemy 0's type always appears at least twice: if neither other enemy
		// shares it, enemy 2 copies it. Example: types {6, 7, 8} become {6, 7, 6}.
		if (count > 2) {
			if (this.enemyTypes[0] != this.enemyTypes[1] && this.enemyTypes[0] != this.enemyTypes[2]) {
				this.enemyTypes[2] = this.enemyTypes[0];
			}
		}
		for (i = 0; i < count; i++) {
			switch (this.enemyTypes[i]) {
			case 0:
				this.enemies[i] = new FireAction();
				break;
			case 3:
				this.enemies[i] = new SpecialUnit();
				break;
			case 6:
				this.enemies[i] = new FightState();
				break;
			case 7:
				this.enemies[i] = new NormalUnit();
				break;
			case 8:
				this.enemies[i] = new AttackState();
				break;
			case 9:
				this.enemies[i] = new TutorialState();
				this.enemies[i].fireballSprite = new Sprite("/spx/dahuoqiu.sprite", "/spx/dahuoqiu.png");
				break;
			default:
				break;
			}
			// Only the first enemy of each type loads the sprite files. Later enemies of that type
			// copy that enemy's sprite, whose index spawnedByType[type][1] records.
			if (spawnedByType[this.enemyTypes[i]][0] == 0) {
				this.enemies[i].sprite = new Sprite(this.spritePaths[this.enemyTypes[i]] + ".sprite", this.spritePaths[this.enemyTypes[i]] + ".png");
				spawnedByType[this.enemyTypes[i]][1] = i;
			} else {
				this.enemies[i].sprite = new Sprite(this.enemies[spawnedByType[this.enemyTypes[i]][1]].sprite);
			}
			this.enemies[i].deathSprite = new Sprite(this.deathSprite);
			new Sprite(this.healSprite);
			// Stats come from the [type][stage][variant] tables, and health starts full.
			this.enemies[i].maxHealth = this.enemyMaxHp[this.enemyTypes[i]][this.stageIndex][this.variantIndex];
			this.enemies[i].health = this.enemies[i].maxHealth;
			this.enemies[i].power = this.enemyPowerTable[this.enemyTypes[i]][this.stageIndex][this.variantIndex];
			this.enemies[i].height = this.enemyHeights[this.enemyTypes[i]];
			spawnedByType[this.enemyTypes[i]][0]++;
			this.enemies[i].type = this.enemyTypes[i];
			// enemyOrder row count - 1 gives each enemy its slot.
			this.enemies[i].posX = this.enemyPositions[this.enemyOrder[count - 1][i]][0];
			this.enemies[i].posY = this.enemyPositions[this.enemyOrder[count - 1][i]][1];
			this.enemies[i].toggleMode();
		}
	}

	/**
	 * The unsigned shift clears the sign bit, so the result is 0 to bound - 1; bound must be
	 * positive. Example: bound 4 gives 0 to 3.
	 */
	public final int randomInt(int bound) {
		return (this.random.nextInt() >>> 1) % bound;
	}
}
