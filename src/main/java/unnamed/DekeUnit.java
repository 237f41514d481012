package unnamed;

/**
 * Derk, the ally with member id 4. He is never steered through the command wheel: in his turn the
 * scene walks him to the target, and the attack animation 1 hits enemies[targetIndex] with atk[4]
 * on frame 4. His art is enemy type 8's, so animation 0 serves for idle, hit and a fall.
 */
public final class DekeUnit extends Unit {
    private Party party = GameManager.instance.hud.party;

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
            case 3: {
                this.sprite.setAnimation(1);
                if (this.sprite.getAnimation() == 1 && this.sprite.getFrame() == 4) {
                    GameManager.instance.battleScene.enemies[GameManager.instance.battleScene.targetIndex].takeDamage(this.party.atk[4], 0);
                }
                break;
            }
            case 4: {
                this.move();
                break;
            }
            case 5: {
                this.sprite.setAnimation(0);
                if (this.isAnimationFinished()) {
                    this.state = 0;
                }
                break;
            }
            case 7:
            case 8: {
                this.sprite.setAnimation(0);
                break;
            }
        }
    }
}
