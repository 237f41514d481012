/*
 * Drives the warrior's sprite from the inherited state field once per tick. It moves in states 1
 * and 4 and does nothing in states 2 and 6. States 5, 7 and 8 follow the same pattern as the mage
 * but use animation numbers one lower.
 */
package unnamed;

/**
 * Warrior behaviour per state, run once per tick. In state 3 the animation is 2 plus randomInt(4),
 * which should match the frames isHitFrame checks for unitType 0. Hits use atk[0].
 */
public final class Warrior extends Unit {
    private Party party;

    public Warrior() {
        this.party = GameManager.instance.hud.party;
    }

    public final void update() {
        switch (this.state) {
            case 0: {
                this.sprite.setAnimation(0);
                break;
            }
            case 1: {
                this.sprite.setAnimation(0);
                this.move();
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                // The attack animation is picked only while the idle animation 0 shows, so it is
                // chosen once per attack and not again on every tick.
                if (this.sprite.getAnimation() == 0) {
                    this.sprite.setAnimation(GameManager.instance.battleScene.randomInt(4) + 2);
                }
                if (this.isHitFrame()) {
                    GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].takeDamage(this.party.atk[0], 0);
                    break;
                }
                break;
            }
            case 4: {
                this.move();
                break;
            }
            case 5: {
                // The hit reaction uses animation 6 and returns to idle state 0 on its last frame.
                this.sprite.setAnimation(6);
                if (this.isAnimationFinished()) {
                    this.state = 0;
                    break;
                }
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                // Animation 7 starts only when neither 7 nor 8 is playing, so a set animation 8 is
                // kept.
                if (this.sprite.getAnimation() != 7 && this.sprite.getAnimation() != 8) {
                    this.sprite.setAnimation(7);
                }
                if (this.sprite.getAnimation() == 7 && this.isAnimationFinished()) {
                    this.sprite.setAnimation(8);
                    break;
                }
                break;
            }
            case 8: {
                if (this.sprite.getAnimation() != 9 && this.sprite.getAnimation() != 10) {
                    this.sprite.setAnimation(9);
                }
                // This check does not test which of 9 or 10 is playing, so a finished animation 10
                // also leads to setAnimation(10) again.
                if (this.isAnimationFinished()) {
                    this.sprite.setAnimation(10);
                    break;
                }
                break;
            }
        }
    }
}
