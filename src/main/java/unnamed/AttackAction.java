package unnamed;

public final class AttackAction extends Unit{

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
            break;

        case 3:
            sprite.setAnimation(1);
            // A shot is spawned while the attack animation is on frame 15.
            if(sprite.getFrame() == 15) {
                projectileType = 0;
                // slots are used in turn; after the last one it starts over at the first
                if(projectileCount < projectileX.length)
                projectileCount++;
                else
                projectileCount = 1;
                // projectileCount is one above the slot written. With length 4 it runs 1, 2, 3, 4,
                // 1, ... so slots 0 to 3 are written in turn.
                projectileX[projectileCount - 1] = posX + 20;
                // The shot starts offset by 20 in x and -35 in y from the unit.
                projectileY[projectileCount - 1] = posY - 35;
                projectilesActive = true;
            }
            break;

        case 4:
            move();
            break;

        case 5:
            sprite.setAnimation(4);
            if(isAnimationFinished())
            state = 0;
            break;

        case 6:
            break;

        case 7:
            if(sprite.getAnimation() != 5 && sprite.getAnimation() != 6)
            sprite.setAnimation(5);
            // Anim 6 follows only once anim 5 has finished, and then stays.
            if(sprite.getAnimation() == 5 && isAnimationFinished())
            sprite.setAnimation(6);
            break;

        case 8:
            if(sprite.getAnimation() != 2 && sprite.getAnimation() != 3)
            sprite.setAnimation(2);
            if(isAnimationFinished())
            sprite.setAnimation(3);
            break;
        }
    }

}
