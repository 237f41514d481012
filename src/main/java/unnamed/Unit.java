/*
 * Holds what subclasses share and override through update. handleKey sets velocity and state, and
 * move shifts posX. receiveHit, heal and addEnergy change the hp and mp arrays of the hud's Party,
 * indexed by unitType. draw must run every frame because it also advances the state: it steps the
 * sprite, finishes a pending heal effect, moves projectiles and applies their hits to the targeted
 * enemy, and ages the damage popups. Popups live in four parallel 10-slot arrays, created on the
 * first spawnPopup call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A battle unit: sprite position, state set by keys and by hits, a health bar, a heal effect,
 * rising damage popups and up to 10 projectiles. State 7 is set when hp drops to 0 or below, and
 * receiveHit leaves state 9 in place.
 */
public class Unit {
    public Sprite sprite;
    public Sprite healEffect;
    public int posX;
    public int posY;
    /**
     * Signed pixel count that move applies per call. The arrow keys set it to ±10.
     */
    public int velocity;
    public int unitType;
    public int state;
    private int stepSize;
    public int skillIndex;
    /**
     * Distance in pixels above the sprite's y where the health bar is drawn.
     */
    private int barOffset;
    private Party party;
    public boolean healEffectShown;
    private int pendingValue;
    private int pendingType;
    public boolean primaryPopupShown;
    /**
     * One flag pair covers every live popup, so the latest spawnPopup call decides the icon for
     * all of them.
     */
    private boolean useSecondIcon;
    private boolean useFirstIcon;
    private int[] popupX;
    private int[] popupY;
    private int[] popupValue;
    /**
     * 0 marks a free slot. Live popups count 1 to 19, and reaching 20 frees the slot.
     */
    private int[] popupLife;
    private int popupIndex;
    public boolean secondaryPopupShown;
    int[] projectileX;
    int[] projectileY;
    /**
     * Number of used slots in projectileX and projectileY, at most 10.
     */
    int projectileCount;
    public boolean projectilesActive;
    int projectileType;

    public Unit() {
        this.projectileX = new int[10];
        this.projectileY = new int[10];
        this.state = 0;
        this.stepSize = 1;
        this.barOffset = 80;
        this.party = GameManager.instance.hud.party;
    }

    /**
     * Besides device key codes, 1000 stops and idles the unit and 1001 sets state 4. Left and
     * right change only velocity, not state.
     */
    public final void handleKey(final int keyCode) {
        switch (keyCode) {
            case -4:
            case 54: {
                this.velocity = 10;
                break;
            }
            case -3:
            case 52: {
                this.velocity = -10;
                break;
            }
            case 1000: {
                this.velocity = 0;
                this.state = 0;
                break;
            }
            case -5:
            case 53: {
                this.velocity = 0;
                this.state = 3;
                break;
            }
            case -2:
            case 56: {
                break;
            }
            case -1:
            case 50: {
                break;
            }
            case 1001: {
                this.state = 4;
                break;
            }
        }
    }

    public final void draw(final Graphics graphics, final int offsetX, final int offsetY) {
        this.sprite.setX(this.posX - offsetX);
        // The sprite is drawn 10 px below posY, shifted by the camera offset.
        this.sprite.setY(this.posY + 10 - offsetY);
        this.sprite.paint(graphics);
        this.sprite.update();
        // Health bar is hidden on story steps 21..25
        if (this.unitType > 2 && (GameManager.instance.hud.storyStep < 21 || GameManager.instance.hud.storyStep > 25)) {
            graphics.drawImage(GameManager.instance.battleScene.gaugeImage, this.sprite.getX() - 28, this.sprite.getY() - this.barOffset - 7 - 4, 20);
            graphics.setColor(156, 255, 0);
            // Bar width is hp * 50 / maxHp, so 30 of 120 gives 12 px.
            graphics.fillRect(this.sprite.getX() - 24, this.sprite.getY() - this.barOffset - 8, this.party.hp[this.unitType] * 50 / this.party.maxHp[this.unitType], 4);
            // At full hp a three-column tapered tip is added past the 50 px bar.
            if (this.party.hp[this.unitType] == this.party.maxHp[this.unitType]) {
                graphics.fillRect(this.sprite.getX() - 24 + 50, this.sprite.getY() - this.barOffset - 7, 1, 3);
                graphics.fillRect(this.sprite.getX() - 24 + 51, this.sprite.getY() - this.barOffset - 6, 1, 2);
                graphics.fillRect(this.sprite.getX() - 24 + 52, this.sprite.getY() - this.barOffset - 5, 1, 1);
            }
            GameManager.instance.hud.drawNumberLeft(graphics, this.sprite.getX() + 1, this.sprite.getY() - this.barOffset - 19, this.party.maxHp[this.unitType]);
            GameManager.instance.hud.drawNumberRight(graphics, this.sprite.getX() - 8, this.sprite.getY() - this.barOffset - 19, this.party.hp[this.unitType]);
            GameManager.instance.hud.drawIcon(graphics, this.sprite.getX() - 7, this.sprite.getY() - this.barOffset - 19, 2);
        }
        if (this.healEffectShown) {
            this.healEffect.setX(this.posX);
            this.healEffect.setY(this.posY - 30);
            this.healEffect.paint(graphics);
            this.healEffect.update();
            // The heal effect is rewound and hidden on its last frame. Only pending type 0 spawns a
            // popup then, as kind 1 with the second icon. The pending value is only shown here and
            // is not taken from hp.
            if (this.healEffect.getFrame() == this.healEffect.getFrameCount() - 1) {
                this.healEffect.setFrame(0);
                this.healEffectShown = false;
                if (this.pendingType == 0) {
                    this.spawnPopup(this.pendingValue, 1, 1);
                }
                this.pendingValue = 0;
            }
        }
        if (this.projectilesActive) {
            for (int i = 0; i < this.projectileCount; ++i) {
                if (this.projectileType == 0) {
                    graphics.drawImage(GameManager.instance.battleScene.projectileImage, this.projectileX[i], this.projectileY[i], 24);
                } else if (this.projectileType == 1) {
                    graphics.drawImage(GameManager.instance.battleScene.arrowImage, this.projectileX[i], this.projectileY[i], 24);
                }
                // Projectiles advance 15 px per frame and stop moving at x = 340.
                if (this.projectileX[i] < 340) {
                    this.projectileX[i] += 15;
                }
            }
            // Only the last projectile's x is checked. Once it is past either edge, the whole
            // volley is dropped.
            if (this.projectileX[this.projectileCount - 1] <= -20 || this.projectileX[this.projectileCount - 1] >= 340) {
                this.projectilesActive = false;
                this.projectileCount = 0;
            }
            for (int j = 0; j < this.projectileCount; ++j) {
                // Hits are tested only against the selected enemy, and only when its health is
                // above 0. A projectile hits once its x passes the enemy's posX. The y > 0 test
                // skips projectiles already spent.
                if (GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].health > 0 && this.projectileY[j] > 0 && this.projectileX[j] > GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].posX) {
                    // Move the projectile off screen so it hits only once
                    this.projectileY[j] = -1000;
                    if (this.projectileType == 0) {
                        GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].takeDamage(this.party.atk[2], 0);
                    } else if (this.projectileType == 1) {
                        GameManager.instance.battleScene.startShake();
                        // startShake runs before the roll. For example, skillDamage 20, atk 50
                        // and a roll term of 12 give 20*50*12/500 = 24.
                        GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].takeDamage(this.party.skillDamage[2][0] * this.party.atk[2] * (GameManager.instance.battleScene.randomInt(4) + 10) / 500, 1);
                    }
                }
            }
        }
        if (this.primaryPopupShown) {
            // The primary popups use minusIcons[0] and plusIcons[0], and the secondary block below
            // uses index 1.
            for (int k = 0; k < this.popupLife.length; ++k) {
                if (this.popupLife[k] > 0) {
                    if (this.popupValue[k] > 0) {
                        if (this.useFirstIcon) {
                            graphics.drawImage(GameManager.instance.battleScene.minusIcons[0], this.popupX[k] - 10, this.popupY[k] - 20, 20);
                        } else if (this.useSecondIcon) {
                            graphics.drawImage(GameManager.instance.battleScene.plusIcons[0], this.popupX[k] - 10, this.popupY[k] - 20, 20);
                        }
                        if (this.popupValue[k] > 0) {
                            GameManager.instance.hud.drawNumberLeft(graphics, this.popupX[k], this.popupY[k] - 20, this.popupValue[k]);
                        }
                    }
                    // Rise fast for the first frames, then drift up slowly until expired
                    if (this.popupLife[k] < 3) {
                        this.popupY[k] -= 10;
                        ++this.popupLife[k];
                    } else if (this.popupLife[k] < 20) {
                        --this.popupY[k];
                        ++this.popupLife[k];
                    } else {
                        this.popupLife[k] = 0;
                    }
                }
            }
            // The primary flag clears only when no slot is live.
            int anyAlive = 0;
            for (int l = 0; l < this.popupLife.length; ++l) {
                if (this.popupLife[l] > 0) {
                    anyAlive = 1;
                }
            }
            if (anyAlive == 0) {
                this.primaryPopupShown = false;
            }
        }
        // Reads and ages the same arrays as the primary block.
        if (this.secondaryPopupShown) {
            for (int k = 0; k < this.popupLife.length; ++k) {
                if (this.popupLife[k] > 0) {
                    if (this.popupValue[k] > 0) {
                        if (this.useFirstIcon) {
                            graphics.drawImage(GameManager.instance.battleScene.minusIcons[1], this.popupX[k] - 10, this.popupY[k] - 20, 20);
                        } else if (this.useSecondIcon) {
                            graphics.drawImage(GameManager.instance.battleScene.plusIcons[1], this.popupX[k] - 10, this.popupY[k] - 20, 20);
                        }
                        GameManager.instance.hud.drawNumberLeft(graphics, this.popupX[k], this.popupY[k] - 20, this.popupValue[k]);
                    }
                    // From life 1, two frames of 10 px and 17 frames of 1 px lift a popup 37 px
                    // before it is freed at 20.
                    if (this.popupLife[k] < 3) {
                        this.popupY[k] -= 10;
                        ++this.popupLife[k];
                    } else if (this.popupLife[k] < 20) {
                        --this.popupY[k];
                        ++this.popupLife[k];
                    } else {
                        this.popupLife[k] = 0;
                    }
                }
            }
            int anyAlive = 0;
            for (int l = 0; l < this.popupLife.length; ++l) {
                if (this.popupLife[l] > 0) {
                    anyAlive = 1;
                }
            }
            if (anyAlive == 0) {
                this.secondaryPopupShown = false;
            }
        }
    }

    public void update() {
    }

    /**
     * Damage dealt is damage - def / defenseDivisor, at least 1. For example, damage 30, def 40
     * and divisor 2 deal 10, and def 80 would still deal 1.
     */
    public final void receiveHit(final int damage, final int popupKind, final int defenseDivisor) {
        if (this.state != 9) {
            this.state = 5;
        }
        int dealt;
        if ((dealt = damage - this.party.def[this.unitType] / defenseDivisor) < 1) {
            dealt = 1;
        }
        // hp is not clamped at 0. A hit that reaches 0 or below sets state 7, overriding the 5 set
        // above.
        this.party.hp[this.unitType] -= dealt;
        this.spawnPopup(dealt, popupKind, 0);
        if (this.party.hp[this.unitType] <= 0) {
            this.state = 7;
        }
    }

    /**
     * Caps hp at maxHp. It spawns no popup and leaves state unchanged.
     */
    public final void heal(final int amount) {
        this.party.hp[this.unitType] += amount;
        if (this.party.hp[this.unitType] > this.party.maxHp[this.unitType]) {
            this.party.hp[this.unitType] = this.party.maxHp[this.unitType];
        }
    }

    /**
     * Caps mp at maxMp, in the same way as heal.
     */
    public final void addEnergy(final int amount) {
        this.party.mp[this.unitType] += amount;
        if (this.party.mp[this.unitType] > this.party.maxMp[this.unitType]) {
            this.party.mp[this.unitType] = this.party.maxMp[this.unitType];
        }
    }

    /**
     * Steps posX one pixel at a time for |velocity| steps, so velocity -10 moves it 10 px left.
     * Zero velocity does nothing.
     */
    public final void move() {
        int steps = Math.abs(this.velocity);
        while (steps != 0) {
            if (this.velocity < 0 && steps > 0) {
                --this.posX;
            } else if (this.velocity > 0 && steps > 0) {
                ++this.posX;
            }
            if (steps > 0) {
                --steps;
            }
        }
    }

    /**
     * True only while the sprite shows its last frame.
     */
    public final boolean isAnimationFinished() {
        if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
            return true;
        }
        return false;
    }

    /**
     * The value is applied when the heal effect animation ends in draw. A second call before then
     * replaces the pending value and type.
     */
    public final void showHealEffect(final int pendingValue, final int pendingType) {
        this.healEffectShown = true;
        this.pendingValue = pendingValue;
        this.pendingType = pendingType;
    }

    /**
     * kind 0 turns on the primary popup block and any other kind the secondary. iconType 0 picks
     * the first icons (minusIcons), and any other iconType the second (plusIcons).
     */
    private void spawnPopup(final int value, final int kind, final int iconType) {
        if (kind == 0) {
            this.primaryPopupShown = true;
        } else {
            this.secondaryPopupShown = true;
        }
        if (iconType == 0) {
            this.useFirstIcon = true;
            this.useSecondIcon = false;
        } else {
            this.useSecondIcon = true;
            this.useFirstIcon = false;
        }
        if (this.popupLife == null) {
            this.popupLife = new int[10];
            this.popupX = new int[10];
            this.popupY = new int[10];
            this.popupValue = new int[10];
        }
        this.popupLife[this.popupIndex] = 1;
        // The popup starts at the unit's x, 30 px above posY.
        this.popupX[this.popupIndex] = this.posX;
        this.popupY[this.popupIndex] = this.posY - 30;
        this.popupValue[this.popupIndex] = value;
        // Ring buffer of 10 popups
        if (this.popupIndex < 9) {
            ++this.popupIndex;
        } else {
            this.popupIndex = 0;
        }
    }

    /**
     * Each unit type has fixed animation and frame pairs that mark the hit. Type 0 has four:
     * (2,2), (3,5), (4,3) and (5,7). Type 3 uses (1,4), and any type other than 0, 1 and 3 never
     * hits.
     */
    public boolean isHitFrame() {
        if (this.unitType == 0) {
            if ((this.sprite.getAnimation() != 2 || this.sprite.getFrame() != 2) && (this.sprite.getAnimation() != 3 || this.sprite.getFrame() != 5) && (this.sprite.getAnimation() != 4 || this.sprite.getFrame() != 3) && (this.sprite.getAnimation() != 5 || this.sprite.getFrame() != 7)) {
                return false;
            }
            return true;
        } else if (this.unitType == 1) {
            if (this.sprite.getAnimation() != 6 || this.sprite.getFrame() != 4) {
                return false;
            }
            return true;
        } else if (this.unitType == 3) {
            if (this.sprite.getAnimation() != 1 || this.sprite.getFrame() != 4) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
