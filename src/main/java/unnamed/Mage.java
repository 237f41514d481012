/*
 * Runs the mage's behaviour once per tick by turning the inherited state field into a sprite
 * animation, movement or an attack. States 1 and 4 call move, and states 2 and 6 do nothing. State
 * 3 deals damage through isHitFrame. State 5 plays a hit reaction and then returns to idle. States
 * 7 and 8 each play a two-part animation, and both parts must be different from the one before.
 */
package unnamed;

public final class Mage extends Unit {
    private Party party;

    public Mage() {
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
                // Animation 6 should match isHitFrame's (6,4) check for unitType 1. setAnimation
                // is called every tick, so the frame must survive repeated calls for the trigger
                // to be reached.
                this.sprite.setAnimation(6);
                if (this.isHitFrame()) {
                    // Damage goes to the enemy chosen by battleScene.targetIndex, using the mage's
                    // attack slot atk[1] and popup kind 0.
                    GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].takeDamage(this.party.atk[1], 0);
                    break;
                }
                break;
            }
            case 4: {
                this.move();
                break;
            }
            case 5: {
                this.sprite.setAnimation(7);
                // State 5 ends on the last frame of animation 7 and drops back to idle state 0.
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
                // Animation 8 starts only when neither 8 nor 9 is playing. Once 9 has been set, it
                // stays, and 8 is not restarted on later ticks.
                if (this.sprite.getAnimation() != 8 && this.sprite.getAnimation() != 9) {
                    this.sprite.setAnimation(8);
                }
                // The switch to 9 needs animation 8 to be the current one, so a finished animation
                // 9 is left alone.
                if (this.sprite.getAnimation() == 8 && this.isAnimationFinished()) {
                    this.sprite.setAnimation(9);
                    break;
                }
                break;
            }
            case 8: {
                if (this.sprite.getAnimation() != 10 && this.sprite.getAnimation() != 11) {
                    this.sprite.setAnimation(10);
                }
                // This check does not test which of 10 or 11 is playing, so a finished animation
                // 11 also leads to setAnimation(11) again.
                if (this.isAnimationFinished()) {
                    this.sprite.setAnimation(11);
                    break;
                }
                break;
            }
        }
    }
}
