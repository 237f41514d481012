/*
 * A particle waits until a downward-stepping sweep reaches its row, then draws a spark each frame
 * while tick moves it, slows it and counts down its life, unlinking it from its list when that
 * runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Positions and speeds carry 8 fractional bits. Nothing moves or ages until draw has lowered
 * sweepY, by 28 per frame, to the particle's row.
 */
final class Particle extends ListNode {
    private int sweepY;
    private boolean started;
    private int worldX;
    private int worldY;
    private int speedX;
    private int speedY;
    private final int color;
    private int lifeFrames;

    Particle(int worldX, int worldY, int speedX, int speedY, int color, int lifeFrames, int sweepStartY) {
        this.sweepY = sweepStartY;
        this.worldX = worldX;
        this.worldY = worldY;
        this.speedX = speedX;
        this.speedY = speedY;
        this.color = color;
        this.lifeFrames = lifeFrames;
    }

    final void tick() {
        if (this.started) {
            // A life of 1 unlinks on the first tick after starting, before any movement.
            if (--this.lifeFrames <= 0) {
                this.unlink();
                return;
            }

            this.worldX += this.speedX * 6;
            this.worldY += this.speedY * 6;
            // Each tick keeps about 90 percent of the speed: 256 loses 256*25>>8 = 25 and becomes
            // 231.
            this.speedX -= this.speedX * 25 >> 8;
            this.speedY -= this.speedY * 25 >> 8;
        }

    }

    final void draw(Graphics g) {
        g.setColor(this.color);
        // With start 100 and row 30 the sweep goes 100, 72, 44, 16, so drawing begins on the
        // fourth call.
        if (this.sweepY > this.worldY >> 8 && !this.started) {
            this.sweepY -= 28;
        } else {
            this.started = true;
            g.drawImage(GameManager.instance.hud.sparkImage, this.worldX >> 8, this.worldY >> 8, 20);
        }

    }
}
