/*
 * Per-frame state machine for a Unit2 battle unit. States 0 and 1 idle or walk on animation 0.
 * State 3 attacks on animation 1 and hits the battle scene's target unit. State 5 returns to state
 * 0 once its animation ends.
 */
package unnamed;

public final class FireAction extends Unit2{

    public final void update() {
        switch(state) {
        case 0:
            sprite.setAnimation(0);
            break;

        case 1:
            sprite.setAnimation(0);
            move();
            break;

        case 2:
            return;

        case 3:
            // With power 100 and a random value of 3 the hit is 100 + 302 / 100 = 103, because the
            // bonus is integer-divided.
            sprite.setAnimation(1);
            // Only frame 4 of anim 1 deals the hit.
            if(sprite.getAnimation() == 1 && sprite.getFrame() == 4)
                GameManager.instance.battleScene.units[GameManager.instance.battleScene.targetUnitIndex].receiveHit(power + ((power * GameManager.instance.battleScene.randomInt(5)) + 2) / 100, 0, 1);
            break;

        case 4:
            break;

        case 5:
            sprite.setAnimation(0);
            if(isAnimationFinished())
            state = 0;
            break;

        case 6:
            return;
        }
    }

   
}
