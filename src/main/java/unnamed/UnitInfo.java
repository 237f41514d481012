/*
 * Holds a unit's stats, name, label, sprite and animation timing as public fields. The constructor
 * sets only bonus, to 0.
 */
package unnamed;

public class UnitInfo {
    public String name;
    public String label;
    public int hp;
    public int attack;
    public int defense;
    public int speed;
    public int range;
    public int cost;
    public Sprite sprite;
    public int frames;
    public int frameDelay;
    public int bonus;

    public UnitInfo() {
        this.bonus = 0;
    }
}
