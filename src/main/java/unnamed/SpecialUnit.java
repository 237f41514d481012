package unnamed;

public final class SpecialUnit extends Unit2 {
    public final void update() {
        switch (this.state) {
            case 0:
            this.sprite.setAnimation(0);
            break;
            case 1:
            this.sprite.setAnimation(0);
            this.move();
            break;
            case 2:
            break;
            case 3:
            this.sprite.setAnimation(1);
            // On frame 4 of the attack animation a projectile fires from 20 left of the unit, at a
            // height that depends on type.
            if (this.sprite.getFrame() == 4) {
                this.projectileType = 0;
                // Slots cycle 1..9, so index 9 of the 10-entry arrays stays unused here.
                if (this.projectileCount < this.projectileX.length - 1) {
                    ++this.projectileCount;
                } else {
                    this.projectileCount = 1;
                }

                this.projectileX[this.projectileCount - 1] = this.posX - 20;
                if (this.type == 3) {
                    this.projectileY[this.projectileCount - 1] = this.posY - 20;
                } else if (this.type == 5) {
                    this.projectileY[this.projectileCount - 1] = this.posY - 55;
                } else {
                    this.projectileY[this.projectileCount - 1] = this.posY - 35;
                }

                this.projectilesActive = true;
                // Type 3 draws its projectiles with bulletSprite, which is built from sprite on the
                // first shot.
                if (this.type == 3 && this.bulletSprite == null) {
                    this.bulletSprite = new Sprite(this.sprite);
                    break;
                }
            }
            break;
            case 4:
            break;
            case 5:
            this.sprite.setAnimation(4);
            if (this.isAnimationFinished()) {
                this.state = 0;
                return;
            }
            break;
            default:
            return;
        }

    }
}
