/*
 * Records how a hit happened, as a plain hit, a hit with laser or a hit with motion, through
 * chained setters and mutually exclusive checks.
 */
package com.obdadex.roxs2.model.game;

import java.io.Serializable;

public class GameInteraction implements Serializable {

    private static final long serialVersionUID = -1225237068298880812L;

    private boolean isHit;
    private boolean isLaser;
    private boolean isMotion;

    /**
     * Setters only set flags and never clear them, so calling two setters on one object can set
     * both laser and motion.
     */
    public GameInteraction setHit() {
        isHit = true;
        return this;
    }

    public GameInteraction setHitAndLaser() {
        isHit = true;
        isLaser = true;
        return this;
    }

    public GameInteraction setHitAndMotion() {
        isHit = true;
        isMotion = true;
        return this;
    }

    /**
     * Each combined check requires the other mode flag to be false. If both laser and motion are
     * set, all three combined checks return false, while isLaser and isMotion still return true.
     */
    public boolean isHit() {
        return isHit && !isLaser && !isMotion;
    }

    public boolean isHitAndLaser() {
        return isHit && isLaser && !isMotion;
    }

    public boolean isHitAndMotion() {
        return isHit && !isLaser && isMotion;
    }

    public boolean isLaser() {
        return isLaser;
    }

    public boolean isMotion() {
        return isMotion;
    }
}
