/*
 * Runs a battle unit's state machine once per frame. Idle and moving states show animation 0.
 * State 3 plays animation 1 and hits the battle scene's target unit on frame 4. State 5 returns to
 * idle when its animation ends.
 */
package unnamed;

public final class AttackState extends Unit2 {

    public final void update() {
        switch (state) {
            case 0:
                sprite.setAnimation(0);
                break;
            case 1:
                sprite.setAnimation(0);
                move();
                break;
            case 2:
                break;
            case 3:
                sprite.setAnimation(1);
                if (sprite.getAnimation() == 1 && sprite.getFrame() == 4) {
                    // A hud storyStep of exactly 116 turns the hit into a fixed 9999.
                    if (GameManager.instance.hud.storyStep == 116) {
                        GameManager.instance.battleScene.units[GameManager.instance.battleScene .targetUnitIndex].receiveHit(9999, 0, 1);
                    } else {
                        int damage = power;
                        // A randomInt(100) result below 10 doubles the damage.
                        if (GameManager.instance.battleScene.randomInt(100) < 10) {
                            damage = damage << 1;
                        }
                        // The bonus is (damage*r+2)/100 in integer division with r = randomInt(5):
                        // damage 50 and r 4 give 50 + 202/100 = 52.
                        GameManager.instance.battleScene.units[GameManager.instance.battleScene .targetUnitIndex].receiveHit(damage + (damage * GameManager.instance.battleScene.randomInt(5) + 2)/100, 0, 1);
                    }
                }
                break;
            case 4:
                break;
            case 5:
                sprite.setAnimation(0);
                if (isAnimationFinished()) {
                    state = 0;
                }
                break;
            case 6:
                break;
        }

    }
}
