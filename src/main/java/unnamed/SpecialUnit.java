package unnamed;

public final class SpecialUnit extends Unit2 {
    public final void update() {
        switch (this.state) {
            case 0:
            this.headSprite.setAnimation(0);
            break;
            case 1:
            this.headSprite.setAnimation(0);
            this.applyScroll();
            break;
            case 2:
            break;
            case 3:
            this.headSprite.setAnimation(1);
            // On frame 4 of the attack animation a popup fires from 20 left of the unit, at a
            // height that depends on type.
            if (this.headSprite.getFrame() == 4) {
                Unit2 unit = this;
                this.popupKind = 0;
                // Slots cycle 1..9, so index 9 of the 10-entry arrays stays unused here.
                if (unit.popupCount < unit.popupX.length - 1) {
                    ++unit.popupCount;
                } else {
                    unit.popupCount = 1;
                }

                unit.popupX[unit.popupCount - 1] = unit.posX - 20;
                if (unit.type == 3) {
                    unit.popupY[unit.popupCount - 1] = unit.posY - 20;
                } else if (unit.type == 5) {
                    unit.popupY[unit.popupCount - 1] = unit.posY - 55;
                } else {
                    unit.popupY[unit.popupCount - 1] = unit.posY - 35;
                }

                unit.popupActive = true;
                // Type 3 draws its popups with bulletSprite, which is built from headSprite on the
                // first shot.
                if (unit.type == 3 && unit.bulletSprite == null) {
                    unit.bulletSprite = new Sprite(unit.headSprite);
                    break;
                }
            }
            break;
            case 4:
            break;
            case 5:
            this.headSprite.setAnimation(4);
            if (this.isAtLastFrame()) {
                this.state = 0;
                return;
            }
            break;
            default:
            return;
        }

    }
}
