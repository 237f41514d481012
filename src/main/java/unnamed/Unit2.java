package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base unit holding position, health, number popups and fired projectiles. takeDamage sets state
 * 5, or 8 once health reaches 0; handleKey sets 0, 3 and 4.
 */
public class Unit2 {
    public Sprite sprite;
    public Sprite bulletSprite;
    public Sprite fireballSprite;
    public int posX;
    public int posY;
    public int power = 45;
    public int health;
    public int maxHealth;
    public int shownHealth;

    public int drainTicks;
    private int moveSpeed;
    public int type;
    public int state = 0;
    private int idleTicks = 0;
    private int defaultMode = 1;
    private int mode;
    public int specialIndex;
    public int height;
    private Party party;
    public boolean primaryPopupShown;
    private boolean useSecondIcon;
    private boolean useFirstIcon;
    private int[] popupX;
    private int[] popupY;
    private int[] popupValue;
    private int[] popupLife;
    private int popupIndex;
    public boolean secondaryPopupShown;
    private int deathDone;
    public Sprite deathSprite;
    int[] projectileX;
    int[] projectileY;
    int projectileCount;
    public boolean projectilesActive;
    int projectileType;
    public boolean fireballsActive;

    /**
     * Needs GameManager.instance and its hud, since party is read from hud.party here.
     * There are ten projectile slots, and mode starts at defaultMode.
     */
    public Unit2() {
        this.mode = this.defaultMode;
        this.height = 60;
        this.projectileX = new int[10];
        this.projectileY = new int[10];
        this.party = GameManager.instance.hud.party;
    }

    /**
     * Codes 53, 54 and 52 are the 5, 6 and 4 number keys, each paired with a negative code. 5
     * stops and enters state 3. 6 and 4 set speed to +6 and -6. 1000 stops and returns to state 0.
     * 1001 enters state 4 and keeps the speed.
     */
    public final void handleKey(int key) {
        switch (key) {
            case -5:
            case 53:
            this.moveSpeed = 0;
            this.state = 3;
            break;
            case -4:
            case 54:
            this.moveSpeed = 6;
            break;
            case -3:
            case 52:
            this.moveSpeed = -6;
            break;
            case -2:
            case 56:
            break;
            case -1:
            case 50:
            break;
            case 1000:
            this.moveSpeed = 0;
            this.state = 0;
            break;
            case 1001:
            this.state = 4;
            return;
            default:
            return;
        }

    }

    /**
     * Net effect is posX += moveSpeed, stepped one pixel at a time. With moveSpeed -6, posX drops
     * by 6.
     */
    public final void move() {
        int speed = Math.abs(this.moveSpeed);

        while (speed != 0) {
            if (this.moveSpeed < 0 && speed > 0) {
                --this.posX;
            } else if (this.moveSpeed > 0 && speed > 0) {
                ++this.posX;
            }

            if (speed > 0) {
                --speed;
            }
        }

    }

    public void update() {
    }

    public final void takeDamage(int amount, int popupKind) {
        // State 5 is set first so the death check below can override it with 8.
        this.state = 5;
        // When this test holds, damage is doubled and shown as a secondary effect whatever
        // popupKind is: 30 removes 60 health and shows 60.
        if (GameManager.instance.battleScene.randomInt(100) < this.party.critChance[GameManager.instance.battleScene.units[GameManager.instance.battleScene.unitIndex].unitType]) {
            this.health -= amount << 1;
            // Amounts of 100000 or more still apply but show no number.
            if (amount < 100000) {
                this.spawnPopup(amount << 1, 1, 0);
            }

            GameManager.instance.battleScene.startShake();
        } else {
            this.health -= amount;
            if (amount < 100000) {
                this.spawnPopup(amount, popupKind, 0);
            }
        }

        if (this.health <= 0) {
            this.state = 8;
            GameManager.instance.battleScene.startShake();
        }

    }

    public final boolean isAnimationFinished() {
        if (this.sprite.getFrame() == this.sprite.getFrameCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each slot lives for 20 draws. It rises 10 pixels on each of the first two, 1 pixel on each
     * of the next 17, and is cleared on the twentieth, 37 pixels in all. Value 0 draws the miss
     * image; negative values draw no number. spawnPopup allocates the arrays when setting the flag.
     */
    public final void drawPrimaryPopups(Graphics g) {
        if (this.primaryPopupShown) {
            boolean stillActive = false;
            int index = 0;

            // Slots and timers are shared with drawSecondaryPopups, so a frame that calls both
            // advances each live slot twice.
            while (index < this.popupLife.length) {
                if (this.popupLife[index] > 0) {
                    if (this.useFirstIcon) {
                        if (this.popupValue[index] > 0) {
                            g.drawImage(GameManager.instance.battleScene.minusIcons[0], this.popupX[index] - 10, this.popupY[index] - 20, 20);
                        }
                    } else if (this.useSecondIcon) {
                        g.drawImage(GameManager.instance.battleScene.plusIcons[0], this.popupX[index] - 10, this.popupY[index] - 20, 20);
                    }

                    if (this.popupValue[index] > 0) {
                        GameManager.instance.hud.drawNumberLeft(g, this.popupX[index], this.popupY[index] - 20, this.popupValue[index]);
                    } else if (this.popupValue[index] == 0) {
                        g.drawImage(GameManager.instance.battleScene.noEffectImage, this.popupX[index], this.popupY[index] - 20, 20);
                    }

                    if (this.popupLife[index] < 3) {
                        this.popupY[index] -= 10;
                        ++this.popupLife[index];
                    } else if (this.popupLife[index] < 20) {
                        --this.popupY[index];
                        ++this.popupLife[index];
                    } else {
                        this.popupLife[index] = 0;
                    }
                }

                ++index;
            }

            for (index = 0; index < this.popupLife.length; ++index) {
                if (this.popupLife[index] > 0) {
                    stillActive = true;
                }
            }

            if (!stillActive) {
                this.primaryPopupShown = false;
            }
        }
    }

    /**
     * Same lifecycle as drawPrimaryPopups, using the second image of each effect set and the
     * secondaryPopupShown flag.
     */
    public final void drawSecondaryPopups(Graphics g) {
        if (this.secondaryPopupShown) {
            boolean stillActive = false;
            int index = 0;

            while (index < this.popupLife.length) {
                if (this.popupLife[index] > 0) {
                    if (this.useFirstIcon) {
                        if (this.popupValue[index] > 0) {
                            g.drawImage(GameManager.instance.battleScene.minusIcons[1], this.popupX[index] - 10, this.popupY[index] - 20, 20);
                        }
                    } else if (this.useSecondIcon) {
                        g.drawImage(GameManager.instance.battleScene.plusIcons[1], this.popupX[index] - 10, this.popupY[index] - 20, 20);
                    }

                    if (this.popupValue[index] > 0) {
                        GameManager.instance.hud.drawNumberLeft(g, this.popupX[index], this.popupY[index] - 20, this.popupValue[index]);
                    } else if (this.popupValue[index] == 0) {
                        g.drawImage(GameManager.instance.battleScene.noEffectImage, this.popupX[index], this.popupY[index] - 20, 20);
                    }

                    if (this.popupLife[index] < 3) {
                        this.popupY[index] -= 10;
                        ++this.popupLife[index];
                    } else if (this.popupLife[index] < 20) {
                        --this.popupY[index];
                        ++this.popupLife[index];
                    } else {
                        this.popupLife[index] = 0;
                    }
                }

                ++index;
            }

            for (index = 0; index < this.popupLife.length; ++index) {
                if (this.popupLife[index] > 0) {
                    stillActive = true;
                }
            }

            if (!stillActive) {
                this.secondaryPopupShown = false;
            }
        }
    }

    /**
     * Ten-slot ring, so the eleventh effect overwrites the first. Kind 0 raises primaryPopupShown;
     * any other kind raises secondaryPopupShown.
     */
    private void spawnPopup(int value, int kind, int iconType) {
        if (kind == 0) {
            this.primaryPopupShown = true;
        } else {
            this.secondaryPopupShown = true;
        }

        this.useFirstIcon = true;
        this.useSecondIcon = false;
        if (this.popupLife == null) {
            this.popupLife = new int[10];
            this.popupX = new int[10];
            this.popupY = new int[10];
            this.popupValue = new int[10];
        }

        this.popupLife[this.popupIndex] = 1;
        this.popupX[this.popupIndex] = this.posX - 10;
        this.popupY[this.popupIndex] = this.posY - 30;
        this.popupValue[this.popupIndex] = value;
        if (this.popupIndex < 9) {
            ++this.popupIndex;
        } else {
            this.popupIndex = 0;
        }

    }

    /**
     * Plays once while state is 8. After the last frame deathDone stays 1 and the sprite
     * rewinds to frame 0. Position is offset by battleScene.cameraX and cameraY.
     */
    public final void drawDeath(Graphics g) {
        if (this.deathDone == 0 && this.state == 8) {
            this.deathSprite.setX(this.posX - GameManager.instance.battleScene.cameraX);
            this.deathSprite.setY(this.posY + 10 - GameManager.instance.battleScene.cameraY);
            this.deathSprite.paint(g);
            this.deathSprite.update();
            if (this.deathSprite.getFrame() == this.deathSprite.getFrameCount() - 1) {
                this.deathDone = 1;
                this.deathSprite.setFrame(0);
            }

        }
    }

    /**
     * Flips between mode 0 and defaultMode, giving each animation sprite mode 2 or 0 in turn. It
     * then leaves animation 0 selected, so the current animation is reset.
     */
    public final void toggleMode() {
        int animIdx;
        if (this.mode == this.defaultMode) {
            this.mode = 0;

            for (animIdx = 0; animIdx < this.sprite.getAnimationCount(); ++animIdx) {
                this.sprite.setAnimation(animIdx);
                this.sprite.setMode(2);
            }

            this.sprite.setAnimation(0);
        } else {
            this.mode = this.defaultMode;

            for (animIdx = 0; animIdx < this.sprite.getAnimationCount(); ++animIdx) {
                this.sprite.setAnimation(animIdx);
                this.sprite.setMode(0);
            }

            this.sprite.setAnimation(0);
        }

    }

    /**
     * Needs projectileCount of at least 1 while projectilesActive, since the newest slot is read at
     * projectileCount - 1. Type 3 also needs bulletSprite. Projectiles move 15 left per frame until they
     * reach -20.
     */
    public final void drawProjectiles(Graphics g) {
        if (this.projectilesActive) {
            int index = 0;

            while (true) {
                while (true) {
                    if (index >= this.projectileCount) {
                        // The whole set is cleared once the newest projectile is at -20 or less, or at
                        // 340 or more.
                        if (this.projectileX[this.projectileCount - 1] <= -20 || this.projectileX[this.projectileCount - 1] >= 340) {
                            this.projectilesActive = false;
                            this.projectileCount = 0;
                        }

                        this.checkProjectileHits();
                        return;
                    }

                    if (this.type == 3) {
                        this.bulletSprite.setAnimation(3);
                        this.bulletSprite.setX(this.projectileX[index]);
                        this.bulletSprite.setY(this.projectileY[index]);
                        this.bulletSprite.paint(g);
                        this.bulletSprite.update();
                    } else if (this.projectileType == 0) {
                        // Anchor 24 places the image's top-right corner at the point.
                        g.drawImage(GameManager.instance.battleScene.projectileImage2, this.projectileX[index], this.projectileY[index], 24);
                    } else if (this.projectileType == 1) {
                        g.drawImage(GameManager.instance.battleScene.projectileImage3, this.projectileX[index], this.projectileY[index], 24);
                    }

                    if (this.projectileX[index] > -20) {
                        this.projectileX[index] -= 15;
                    }

                    ++index;
                }
            }
        }
    }

    /**
     * A projectile with positive Y that is left of the target's posX hits once. Its Y then becomes
     * -1000 so it never counts again.
     */
    private void checkProjectileHits() {
        for (int index = 0; index < this.projectileCount; ++index) {
            if (this.projectileY[index] > 0 && this.projectileX[index] < GameManager.instance.battleScene.units[GameManager.instance.battleScene.targetUnitIndex].posX) {
                this.projectileY[index] = -1000;
                if (this.type == 5 && this.state == 4) {
                    GameManager.instance.battleScene.units[GameManager.instance.battleScene.targetUnitIndex].receiveHit(this.power / 5, 0, 5);
                } else {
                    // Damage is power plus (power * randomInt(5) + 2) / 100, and randomInt(5)
                    // gives 0 to 4. Power 45 with a result of 4 gives 45 + 182/100 = 46.
                    GameManager.instance.battleScene.units[GameManager.instance.battleScene.targetUnitIndex].receiveHit(this.power + (this.power * GameManager.instance.battleScene.randomInt(5) + 2) / 100, 0, 1);
                    if (this.type == 9) {
                        this.fireballsActive = false;
                    }
                }
            }
        }

    }

    /**
     * Only kind 0 spawns a fireball, 100 above the unit. Other kinds just set projectileType, which
     * drawFireballs reads for movement.
     */
    public final void spawnFireball(int kind) {
        this.projectileType = kind;
        if (this.projectileType == 0) {
            if (this.projectileCount < this.projectileX.length) {
                ++this.projectileCount;
            } else {
                this.projectileCount = 1;
            }

            this.projectileX[this.projectileCount - 1] = this.posX;
            this.projectileY[this.projectileCount - 1] = this.posY - 100;
            this.fireballsActive = true;
        }

    }

    /**
     * Needs fireballSprite, and projectileCount of at least 1 while fireballsActive.
     */
    public final void drawFireballs(Graphics g) {
        if (this.fireballsActive) {
            for (int index = 0; index < this.projectileCount; ++index) {
                this.fireballSprite.setX(this.projectileX[index]);
                this.fireballSprite.setY(this.projectileY[index]);
                this.fireballSprite.paint(g);
                this.fireballSprite.update();
                if (this.projectileType == 1) {
                    if (this.projectileX[index] > -20) {
                        this.projectileX[index] -= 10;
                    }

                    // Kind 1 fireballs drift left 10 and down 10 per frame, stopping at mid-height:
                    // with posY 200 and height 60 they stop at 170.
                    if (this.projectileY[index] < this.posY - this.height / 2) {
                        this.projectileY[index] += 10;
                        if (this.projectileY[index] > this.posY - this.height / 2) {
                            this.projectileY[index] = this.posY - this.height / 2;
                        }
                    }
                }
            }

            if (this.projectileX[this.projectileCount - 1] <= -20 || this.projectileX[this.projectileCount - 1] >= 340) {
                this.fireballsActive = false;
                this.projectileCount = 0;
            }

            this.checkProjectileHits();
        }
    }
}
