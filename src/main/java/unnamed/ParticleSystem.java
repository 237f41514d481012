/*
 * Draws firework-style bursts of coloured particles over the full screen. update does its work
 * only on every 6th call: it ticks each particle and, once the list is empty and the burst limit
 * allows, spawns a 10 by 10 grid of particles at the origin in one random colour. Positions use
 * 8.8 fixed point, and velocities come from a 10-degree sine table. update and drawParticles are
 * synchronized on the system, so drawing never walks the list while a tick changes it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem {
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int originX;
    private int originY;
    /**
     * A value of -1 allows an unlimited number of bursts.
     */
    private int burstLimit = -1;
    private int burstCount = 0;
    private int frameCounter;
    private static final int[] colors;
    private final Random random;
    private final ParticleList particles;
    private static final int[] sineTable;

    // The arguments are ignored; the whole 320x240 screen is used
    public ParticleSystem(final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
        this.random = new Random();
        this.particles = new ParticleList();
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = 320;
        this.clipHeight = 240;
        this.burstCount = 0;
        this.burstLimit = -1;
    }

    public final void setOrigin(final int originX, final int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public final void render(final Graphics graphics) {
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        this.drawParticles(graphics);
    }

    /**
     * The next particle is read before unlink(), so the walk does not use an unlinked particle's
     * links, which unlink() clears.
     */
    public final void clear() {
        Particle nextParticle;
        for (Particle current = (Particle) this.particles.first(); current != null; current = nextParticle) {
            nextParticle = (Particle) ParticleList.next(current);
            current.unlink();
        }
    }

    public final synchronized void update() {
        ++this.frameCounter;
        // Six calls make one tick, so particles move only every sixth update.
        if (this.frameCounter >= 6) {
            this.frameCounter = 0;
            Particle nextParticle;
            for (Particle current = (Particle) this.particles.first(); current != null; current = nextParticle) {
                nextParticle = (Particle) ParticleList.next(current);
                current.tick();
            }
            // Start a new burst once the previous one has died out
            if (this.particles.isEmpty() && (this.burstLimit == -1 || this.burstCount < this.burstLimit)) {
                ++this.burstCount;
                final int color = ParticleSystem.colors[this.randomInt(ParticleSystem.colors.length)];
                // The origin is converted to 8.8 fixed point, so x = 100 becomes 25600.
                final int startX = this.originX << 8;
                final int startY = this.originY << 8;
                for (int j = 0; j < 10; ++j) {
                    for (int k = 0; k < 10; ++k) {
                        // Angles are in 10-degree steps: j picks one of 10 sectors of 3 steps
                        // each, and randomInt(3) adds jitter inside the sector.
                        final int theta = j * 3 + this.randomInt(3);
                        final int phi = k * 3 + this.randomInt(3);
                        // sine(phi + 9) is the cosine of phi, so the radius ranges from -512 to
                        // 512.
                        final int radius = 2 * sine(phi + 9);
                        // The product of two 256-scaled values is shifted back to 8.8. For
                        // example, theta 0 and phi 0 give 256 × 512 << 8 >> 16 = 512, which is 2
                        // px per tick.
                        final int velX = sine(theta + 9) * radius << 8 >> 16;
                        final int velY = sine(theta) * radius << 8 >> 16;
                        final int life = 20 + this.randomInt(20);
                        // The last argument is the bottom edge of the clip, 240.
                        this.particles.add(new Particle(startX, startY, velX, velY, color, life, this.clipY + this.clipHeight));
                    }
                }
            }
        }
    }

    private synchronized void drawParticles(final Graphics graphics) {
        Particle nextParticle;
        for (Particle current = (Particle) this.particles.first(); current != null; current = nextParticle) {
            nextParticle = (Particle) ParticleList.next(current);
            current.draw(graphics);
        }
    }

    private int randomInt(final int bound) {
        // Clearing the sign bit keeps the modulo non-negative, so the result lies in 0 to bound -
        // 1.
        return (this.random.nextInt() << 1 >>> 1) % bound;
    }

    // Fixed-point sine (256 = 1.0) in 10-degree steps, from a quarter-wave table
    private static int sine(final int angle) {
        final int i;
        // Folds the angle into the first quarter-wave. For example, 40 gives index 4 and 165, and
        // 20 falls in the third quarter as -sineTable[2] = -88. The callers here pass only
        // non-negative angles.
        if ((i = angle % 36) <= 9) {
            return ParticleSystem.sineTable[i];
        }
        if (i <= 18) {
            return ParticleSystem.sineTable[18 - i];
        }
        if (i <= 27) {
            return -ParticleSystem.sineTable[i - 18];
        }
        return -ParticleSystem.sineTable[36 - i];
    }

    static {
        colors = new int[]{16711680, 65280, 16776960, 16711935, 65535};
        sineTable = new int[]{0, 44, 88, 128, 165, 196, 222, 241, 252, 256};
    }
}
