/*
 * Per-frame state machine for a battle Unit. States 0 and 1 idle or walk. State 3 strikes the
 * battle scene's current enemy with the party's atk[3] on the hit frame. State 5 plays animation
 * 4, then returns to state 0. State 7 walks or plays a two-step animation depending on
 * hud.storyStep.
 */
package unnamed;

public final class WaitAction extends Unit{

    /**
     * Set once when the unit is constructed, so it keeps the party the hud held at that moment.
     */
    private Party party = GameManager.instance.hud.party;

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
        default:
            break;

        case 3:
            sprite.setAnimation(1);
            if(isHitFrame()) 
                GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].takeDamage(party.atk[3], 0);
            break;

        case 4:
            break;

        case 5:
            sprite.setAnimation(4);
            if(isAnimationFinished())
            state = 0;
            break;

        case 6:
            return;

        case 7:
            if(sprite.getAnimation() != 5 && sprite.getAnimation() != 6)
            sprite.setAnimation(5);
            // While hud.storyStep is below 30 the unit moves at velocity -10. Otherwise anim 5 runs
            // and then holds on 6.
            if(GameManager.instance.hud.storyStep < 30) {
                velocity = -10;
                move();
            } else
            if(isAnimationFinished())
            sprite.setAnimation(6);
            break;

        case 8:
            break;

        case 9:
            sprite.setAnimation(3);
            break;
        }
    }

   
}
