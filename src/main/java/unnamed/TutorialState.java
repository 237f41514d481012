package unnamed;

public final class TutorialState extends Unit2 {

    public TutorialState() {
    }

    /**
     * States 3 and 5 play a clip and fall back to idle state 0 on its last frame. In state 3,
     * spawnFireball gets kinds 0 and 1 on frames 6 and 24.
     */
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
                sprite.setAnimation(3);
                if (sprite.getFrame() == 6) {
                    spawnFireball(0);
                }
                if (sprite.getFrame() == 24) {
                    spawnFireball(1);
                }
                if (isAnimationFinished()) {
                    state = 0;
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
