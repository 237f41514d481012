/*
 * Per-frame state machine for a melee unit: each update picks the sprite animation for the current
 * state and, in states 1 and 4, moves by the speed handleKey set. State 5 plays its reaction
 * animation and then falls back to idle state 0; states 2, 6 and any unlisted value do nothing.
 */
package unnamed;

public final class NormalUnit extends Unit2 {
    public final void update() {
        switch (state) {
            case 0:
            this.sprite.setAnimation(0);
            return;
            case 1:
            this.sprite.setAnimation(0);
            this.move();
            return;
            case 2:
            return;
            case 3:
            // Attack uses animation 4. Frame 6 delivers the hit with the same damage formula as
            // Unit2.checkProjectileHits, on every update that finds the sprite there.
            this.sprite.setAnimation(4);
            if(this.sprite.getAnimation() == 4 && this.sprite.getFrame() == 6){
                GameManager.instance.battleScene.units[GameManager.instance.battleScene.targetUnitIndex].receiveHit(this.power + (this.power * GameManager.instance.battleScene.randomInt(5) + 2) / 100, 0, 1);
                return;
            }
            break;
            // Unlike state 1, no animation is set here, so the sprite keeps whichever one was last
            // chosen.
            case 4:
            this.move();
            return;
            case 5:
            this.sprite.setAnimation(5);
            if (this.isAnimationFinished()) {
                this.state = 0;
            }
            break;
            case 6:
            return;
        }
    }
}
