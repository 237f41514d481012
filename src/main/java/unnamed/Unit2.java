package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base unit holding position, health, number effects and popup projectiles. takeDamage sets state
 * 5, or 8 once health reaches 0; handleKey sets 0, 3 and 4.
 */
public class Unit2 {
    public Sprite headSprite;
    public Sprite bulletSprite;
    public Sprite smokeSprite;
    public int posX;
    public int posY;
    public int power = 45;
    public int health;
    public int bonusValue;
    public int shotCount;

    public int burstCount;
    private int moveSpeed;
    public int type;
    public int state = 0;
    private int idleTicks = 0;
    private int defaultMode = 1;
    private int mode;
    public int reserve;
    public int height;
    private Party config;
    public boolean primaryFxActive;
    private boolean useSmallFx;
    private boolean useLargeFx;
    private int[] fxX;
    private int[] fxY;
    private int[] fxValue;
    private int[] fxTimer;
    private int fxIndex;
    public boolean secondaryFxActive;
    private int explosionDone;
    public Sprite explosionSprite;
    int[] popupX;
    int[] popupY;
    int popupCount;
    public boolean popupActive;
    int popupKind;
    public boolean floatingActive;

    /**
     * Needs GameManager.instance and its hud, since config is read from hud.currentMenu here.
     * There are ten popup slots, and mode starts at defaultMode.
     */
    public Unit2() {
        this.mode = this.defaultMode;
        this.height = 60;
        this.popupX = new int[10];
        this.popupY = new int[10];
        this.config = GameManager.instance.hud.currentMenu;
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
    public final void applyScroll() {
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

    public final void takeDamage(int amount, int targetIdx) {
        // State 5 is set first so the death check below can override it with 8.
        this.state = 5;
        // When this test holds, damage is doubled and shown as a secondary effect whatever
        // targetIdx is: 30 removes 60 health and shows 60.
        if (GameManager.instance.mapScreen.randomInt(100) < this.config.energyCost[GameManager.instance.mapScreen.units[GameManager.instance.mapScreen.unitIndex].unitType]) {
            this.health -= amount << 1;
            // Amounts of 100000 or more still apply but show no number.
            if (amount < 100000) {
                this.spawnFx(amount << 1, 1, 0);
            }

            GameManager.instance.mapScreen.resetBattleState();
        } else {
            this.health -= amount;
            if (amount < 100000) {
                this.spawnFx(amount, targetIdx, 0);
            }
        }

        if (this.health <= 0) {
            this.state = 8;
            GameManager.instance.mapScreen.resetBattleState();
        }

    }

    public final boolean isAtLastFrame() {
        if (this.headSprite.getFrame() == this.headSprite.getFrameCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each slot lives for 20 draws. It rises 10 pixels on each of the first two, 1 pixel on each
     * of the next 17, and is cleared on the twentieth, 37 pixels in all. Value 0 draws the miss
     * image; negative values draw no number. spawnFx allocates the arrays before setting the flag.
     */
    public final void drawHitEffects(Graphics g) {
        if (this.primaryFxActive) {
            boolean stillActive = false;
            int index = 0;

            // Slots and timers are shared with drawMissEffects, so a frame that calls both
            // advances each live slot twice.
            while (true) {
                while (index < this.fxTimer.length) {
                    if (this.fxTimer[index] > 0) {
                        if (this.useLargeFx) {
                            if (this.fxValue[index] > 0) {
                                g.drawImage(GameManager.instance.mapScreen.minusIcons[0], this.fxX[index] - 10, this.fxY[index] - 20, 20);
                            }
                        } else if (this.useSmallFx) {
                            g.drawImage(GameManager.instance.mapScreen.plusIcons[0], this.fxX[index] - 10, this.fxY[index] - 20, 20);
                        }

                        if (this.fxValue[index] > 0) {
                            GameManager.instance.hud.drawNumberLeft(g, this.fxX[index], this.fxY[index] - 20, this.fxValue[index]);
                        } else if (this.fxValue[index] == 0) {
                            g.drawImage(GameManager.instance.mapScreen.wuxiaoImage, this.fxX[index], this.fxY[index] - 20, 20);
                        }

                        if (this.fxTimer[index] < 3) {
                            this.fxY[index] -= 10;
                            ++this.fxTimer[index];
                        } else if (this.fxTimer[index] < 20) {
                            --this.fxY[index];
                            ++this.fxTimer[index];
                        } else {
                            this.fxTimer[index] = 0;
                        }
                    }

                    ++index;
                }

                for (index = 0; index < this.fxTimer.length; ++index) {
                    if (this.fxTimer[index] > 0) {
                        stillActive = true;
                    }
                }

                if (!stillActive) {
                    this.primaryFxActive = false;
                }

                return;
            }
        }
    }

    /**
     * Same lifecycle as drawHitEffects, using the second image of each effect set and the
     * secondaryFxActive flag.
     */
    public final void drawMissEffects(Graphics g) {
        if (this.secondaryFxActive) {
            boolean stillActive = false;
            int index = 0;

            while (true) {
                while (index < this.fxTimer.length) {
                    if (this.fxTimer[index] > 0) {
                        if (this.useLargeFx) {
                            if (this.fxValue[index] > 0) {
                                g.drawImage(GameManager.instance.mapScreen.minusIcons[1], this.fxX[index] - 10, this.fxY[index] - 20, 20);
                            }
                        } else if (this.useSmallFx) {
                            g.drawImage(GameManager.instance.mapScreen.plusIcons[1], this.fxX[index] - 10, this.fxY[index] - 20, 20);
                        }

                        if (this.fxValue[index] > 0) {
                            GameManager.instance.hud.drawNumberLeft(g, this.fxX[index], this.fxY[index] - 20, this.fxValue[index]);
                        } else if (this.fxValue[index] == 0) {
                            g.drawImage(GameManager.instance.mapScreen.wuxiaoImage, this.fxX[index], this.fxY[index] - 20, 20);
                        }

                        if (this.fxTimer[index] < 3) {
                            this.fxY[index] -= 10;
                            ++this.fxTimer[index];
                        } else if (this.fxTimer[index] < 20) {
                            --this.fxY[index];
                            ++this.fxTimer[index];
                        } else {
                            this.fxTimer[index] = 0;
                        }
                    }

                    ++index;
                }

                for (index = 0; index < this.fxTimer.length; ++index) {
                    if (this.fxTimer[index] > 0) {
                        stillActive = true;
                    }
                }

                if (!stillActive) {
                    this.secondaryFxActive = false;
                }

                return;
            }
        }
    }

    /**
     * Ten-slot ring, so the eleventh effect overwrites the first. Type 0 raises primaryFxActive;
     * any other type raises secondaryFxActive.
     */
    private void spawnFx(int value, int type, int particleCount) {
        if (type == 0) {
            this.primaryFxActive = true;
        } else {
            this.secondaryFxActive = true;
        }

        this.useLargeFx = true;
        this.useSmallFx = false;
        if (this.fxTimer == null) {
            this.fxTimer = new int[10];
            this.fxX = new int[10];
            this.fxY = new int[10];
            this.fxValue = new int[10];
        }

        this.fxTimer[this.fxIndex] = 1;
        this.fxX[this.fxIndex] = this.posX - 10;
        this.fxY[this.fxIndex] = this.posY - 30;
        this.fxValue[this.fxIndex] = value;
        if (this.fxIndex < 9) {
            ++this.fxIndex;
        } else {
            this.fxIndex = 0;
        }

    }

    /**
     * Plays once while state is 8. After the last frame explosionDone stays 1 and the sprite
     * rewinds to frame 0. Position is offset by mapScreen.cameraX and cameraY.
     */
    public final void drawExplosion(Graphics g) {
        if (this.explosionDone == 0 && this.state == 8) {
            this.explosionSprite.setX(this.posX - GameManager.instance.mapScreen.cameraX);
            this.explosionSprite.setY(this.posY + 10 - GameManager.instance.mapScreen.cameraY);
            this.explosionSprite.paint(g);
            this.explosionSprite.update();
            if (this.explosionSprite.getFrame() == this.explosionSprite.getFrameCount() - 1) {
                this.explosionDone = 1;
                this.explosionSprite.setFrame(0);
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

            for (animIdx = 0; animIdx < this.headSprite.getAnimationCount(); ++animIdx) {
                this.headSprite.setAnimation(animIdx);
                this.headSprite.setMode(2);
            }

            this.headSprite.setAnimation(0);
        } else {
            this.mode = this.defaultMode;

            for (animIdx = 0; animIdx < this.headSprite.getAnimationCount(); ++animIdx) {
                this.headSprite.setAnimation(animIdx);
                this.headSprite.setMode(0);
            }

            this.headSprite.setAnimation(0);
        }

    }

    /**
     * Needs popupCount of at least 1 while popupActive, since the newest slot is read at
     * popupCount - 1. Type 3 also needs bulletSprite. Popups move 15 left per frame until they
     * reach -20.
     */
    public final void drawPopups(Graphics g) {
        if (this.popupActive) {
            int index = 0;

            while (true) {
                while (true) {
                    if (index >= this.popupCount) {
                        // The whole set is cleared once the newest popup is at -20 or less, or at
                        // 340 or more.
                        if (this.popupX[this.popupCount - 1] <= -20 || this.popupX[this.popupCount - 1] >= 340) {
                            this.popupActive = false;
                            this.popupCount = 0;
                        }

                        this.checkPopupHits();
                        return;
                    }

                    if (this.type == 3) {
                        this.bulletSprite.setAnimation(3);
                        this.bulletSprite.setX(this.popupX[index]);
                        this.bulletSprite.setY(this.popupY[index]);
                        this.bulletSprite.paint(g);
                        this.bulletSprite.update();
                    } else if (this.popupKind == 0) {
                        // Anchor 24 places the image's top-right corner at the point.
                        g.drawImage(GameManager.instance.mapScreen.jianImage2, this.popupX[index], this.popupY[index], 24);
                    } else if (this.popupKind == 1) {
                        g.drawImage(GameManager.instance.mapScreen.jianImage3, this.popupX[index], this.popupY[index], 24);
                    }

                    if (this.popupX[index] > -20) {
                        this.popupX[index] -= 15;
                    }

                    ++index;
                }
            }
        }
    }

    /**
     * A popup with positive Y that is left of the target's posX hits once. Its Y then becomes
     * -1000 so it never counts again.
     */
    private void checkPopupHits() {
        for (int index = 0; index < this.popupCount; ++index) {
            if (this.popupY[index] > 0 && this.popupX[index] < GameManager.instance.mapScreen.units[GameManager.instance.mapScreen.chosenIndex].posX) {
                this.popupY[index] = -1000;
                if (this.type == 5 && this.state == 4) {
                    GameManager.instance.mapScreen.units[GameManager.instance.mapScreen.chosenIndex].receiveHit(this.power / 5, 0, 5);
                } else {
                    // Damage is power plus (power * randomInt(5) + 2) / 100, and randomInt(5)
                    // gives 0 to 4. Power 45 with a result of 4 gives 45 + 182/100 = 46.
                    GameManager.instance.mapScreen.units[GameManager.instance.mapScreen.chosenIndex].receiveHit(this.power + (this.power * GameManager.instance.mapScreen.randomInt(5) + 2) / 100, 0, 1);
                    if (this.type == 9) {
                        this.floatingActive = false;
                    }
                }
            }
        }

    }

    /**
     * Only kind 0 spawns a popup, 100 above the unit. Other kinds just set popupKind, which
     * drawFloatingPopups reads for movement.
     */
    public final void spawnPopup(int kindIdx) {
        this.popupKind = kindIdx;
        if (this.popupKind == 0) {
            if (this.popupCount < this.popupX.length) {
                ++this.popupCount;
            } else {
                this.popupCount = 1;
            }

            this.popupX[this.popupCount - 1] = this.posX;
            this.popupY[this.popupCount - 1] = this.posY - 100;
            this.floatingActive = true;
        }

    }

    /**
     * Needs smokeSprite, and popupCount of at least 1 while floatingActive.
     */
    public final void drawFloatingPopups(Graphics g) {
        if (this.floatingActive) {
            for (int index = 0; index < this.popupCount; ++index) {
                this.smokeSprite.setX(this.popupX[index]);
                this.smokeSprite.setY(this.popupY[index]);
                this.smokeSprite.paint(g);
                this.smokeSprite.update();
                if (this.popupKind == 1) {
                    if (this.popupX[index] > -20) {
                        this.popupX[index] -= 10;
                    }

                    // Kind 1 popups drift left 10 and down 10 per frame, stopping at mid-height:
                    // with posY 200 and height 60 they stop at 170.
                    if (this.popupY[index] < this.posY - this.height / 2) {
                        this.popupY[index] += 10;
                        if (this.popupY[index] > this.posY - this.height / 2) {
                            this.popupY[index] = this.posY - this.height / 2;
                        }
                    }
                }
            }

            if (this.popupX[this.popupCount - 1] <= -20 || this.popupX[this.popupCount - 1] >= 340) {
                this.floatingActive = false;
                this.popupCount = 0;
            }

            this.checkPopupHits();
        }
    }
}
