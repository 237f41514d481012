/*
 * Battle-unit state machine like AttackState. Its state 3 hit on frame 4 uses plain power, with no
 * story override and no doubling.
 */
package unnamed;

public final class FightState extends Unit2 {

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
                    // Power 100 and r 3 give 100 + 302/100 = 103.
                    GameManager.instance.battleScene.units[GameManager.instance.battleScene .targetUnitIndex].receiveHit(power + (power * GameManager.instance.battleScene.randomInt(5) + 2)/100, 0, 1);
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
