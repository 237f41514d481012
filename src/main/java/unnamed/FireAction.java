package unnamed;

public final class FireAction extends Unit2{

    public final void update() {
        switch(state) {
        case 0:
            sprite.setAnim(0);
            break;

        case 1:
            sprite.setAnim(0);
            applyScroll();
            break;

        case 2:
            return;

        case 3:
            sprite.setAnim(1);
            boolean drawContour = false;
            // Only frame 4 of anim 1 plays the sound.
            if(sprite.getAnim() == 1 && sprite.getFrame() == 4)
                drawContour = true;
            if(drawContour) 
                GameManager.instance.mapScreen.sounds[GameManager.instance.mapScreen.soundIndex].play(power + ((power * GameManager.instance.mapScreen.scrollVertical(5)) + 2) / 100, 0, 1);
            break;

        case 4:
            break;

        case 5:
            sprite.setAnim(0);
            // Goes back to state 0 once the last frame is reached.
            if(isAtLastFrame())
            state = 0;
            break;

        case 6:
            return;
        }
    }

   
}
