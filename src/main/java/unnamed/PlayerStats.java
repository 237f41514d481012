package unnamed;

/**
 * Plain data holder whose fields are read and written directly.
 */
public final class PlayerStats extends Entity {

    public int category;
    public int price;
    public int attack2;
    public int defense2;
    public int speed2;
    public int luck;
    public int useClass;
}
