/*
 * Holds the shared state of a battle and world screen in one class with no methods. Only
 * slotCount, slotPositions and placeNames get values here. Every other field keeps the Java
 * default of zero, false or null until code elsewhere assigns it. Most fields are package-private
 * or public, so other classes in the package read and write them directly, and nothing here guards
 * the order of those writes. Images come from the MIDP lcdui API, and collections use the legacy
 * Vector and Hashtable types.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleState {
    boolean enabled;
    /**
     * Field initializers run in textual order, so slotCount is already 21 when slotPositions is
     * sized. That gives 21 << 1 = 42 ints, two per slot. Changing slotCount later does not resize
     * the array.
     */
    int slotCount = 21;
    // Two entries per slot
    public int[] slotPositions = new int[slotCount << 1];
    // Display names of the world's places
    private String[] placeNames = {"N\u00fai l\u1eeda", "R\u1eebng", "L\u00e0ng Hayala", "Th\u1ecb tr\u1ea5n Auer",
            "Khu Th\u00e0nh c\u1ed5", "r\u1eebng H\u1eafc \u00e1m", "B\u00ecnh nguy\u00ean Rawlsk",
            "Kinh th\u00e0nh Rogge", "Th\u00e0nh ph\u1ed1", "th\u00e1p V\u0129nh H\u1eb1ng"};
    public int mapIndex;
    public int areaIndex;
    public Scene scene;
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
    private Image[] iconImages;
    private String[] itemNames;
    int selection;
    int scroll;
    /**
     * Null until assigned, and no row or column sizes are set here, so any indexing must wait
     * until other code builds the array.
     */
    private int[][] grid;
    public boolean paused;
    private Vector effects;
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
    private int delay;
    /**
     * Actor references such as this one and target start as null, so any use before assignment
     * throws NullPointerException.
     */
    Actor player;
    private Vector enemies;
    String title;
    private int panelX;
    private int panelY;
    private boolean blinking;
    private Image panelImage;
    public boolean finished;
    private int blinkTimer;
    private Actor target;
    private int animFrame;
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
    private int barHeight;
    private int barValue;
    private int barMax;
    Vector dropItems;
    private Vector npcs;
    private int npcIndex;
    int gold;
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
    private String[] dialogLines;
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
    private Vector routes;
    private int routeIndex;
    int day;
    private int clock;
    public boolean nightTime;
    int[] stats;
    Vector party;
    private int partyIndex;
    private int partyX;
    private int partyY;
    String statusText;
    int statusX;
    int statusY;
    public int[] equipment;
    public int[] inventory;
    /**
     * Hashtable synchronizes each call and rejects null keys and values with NullPointerException.
     */
    public Hashtable cache;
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
}
