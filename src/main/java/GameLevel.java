/*
 * Runs the player's sprite. It holds facing, state, weapon, lane, health, lives and ammo, and
 * turns them into a choice of animation and into bullets. Every setter that really changes one of
 * these inputs calls refreshFrame, which runs selectFrame to pick the matching entry of
 * animations.sprites and restart it. Each tick, isDone tracks the camera offset, moves or parks
 * the hurt markers, and handles death, respawn and the return from state 5. It then fires from the
 * bullets pool through tryFire and the placement helpers, clears the hurt flag and hands over to
 * the SpriteMover update. bullets must be assigned and createHurtMarkers run before the first
 * isDone call, while paint and drawOverlayText use the two timers to blink the sprite and flash
 * the out-of-ammo text.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Final subclass of SpriteMover that reuses the base x, y, sprite, setSprite, paint and per-tick
 * isDone, and adds the player rules on top of them.
 */
public final class GameLevel extends SpriteMover {
    public int attackPower = 5;

    /**
     * lane is also the firing direction: tryFire copies it into each bullet's direction, and the
     * placement helpers only handle lanes 0 and 4. bulletIndex and secondBulletIndex carry the
     * slots chosen by the scans in isDone and tryFire into the placement helpers, so each must be
     * set right before its helper runs.
     */
    private int lane, bulletIndex, secondBulletIndex;
    /**
     * In this declaration only lives gets a starting value (3); the other ints start at 0 until
     * the constructor's setters run. isDone writes -1 into state directly to leave the locked
     * state 4. offsetX and offsetY are recomputed on every tick.
     */
    public int facing, state, maxHealth, health, lastWeapon, weapon, offsetX, offsetY, lastShotFrame, lives = 3;
    /**
     * Only gravity starts at 2 here; jumpSpeed starts at 0, and setFalling sets it back to 2
     * whenever falling changes in either direction.
     */
    public int jumpSpeed, gravity = 2;
    /**
     * Holds what levelView.copy() returned. selectFrame indexes its sprites array from 0 up to 98,
     * so it needs at least 99 entries.
     */
    public LevelData animations;
    /**
     * airborne is read by selectFrame to pick the moving state 3 sprite but is not written by this
     * class, so other code must keep it current. ready, crouched and falling have setters that
     * refresh the frame; hurt, hurtMarkersShown, spawning, shotArmed and shotFired are written
     * directly by the tick and fire code.
     */
    public boolean falling, crouched, spawning, ready, hurt, hurtMarkersShown, firing, crouching, airborne, shotFired, visible, shotArmed, blockedByAll;

    /**
     * Taken from SMIDlet.instance.gameScreen in the constructor and used for the camera offsets,
     * the hurt marker sprites and image, and the map the markers are added to.
     */
    private LevelScreen game;
    /**
     * hurtTimer runs both the 500 ms hurt period from takeDamage and the 4999 ms respawn period
     * from isDone. paint tells the two apart by durationMs, so the value 4999 must match in the
     * constructor, isDone and paint. noAmmoTimer controls how long drawOverlayText shows its text.
     */
    private Timer hurtTimer, noAmmoTimer;
    /**
     * Switches between 0 and 1 on each drawOverlayText call and picks which drawing routine that
     * call uses.
     */
    private int flashPhase;
    /**
     * Per-weapon ammo for weapons 0 to 5, where -1 means unlimited. ammo counts down
     * in tryFire. This class never changes maxAmmo.
     */
    public final int[] maxAmmo = { -1, -1, 300, 15, 12, 10 }, ammo = { -1, -1, 300, 15, 12, 10 };

    /**
     * Must run before isDone first sees hurtMarkersShown, because isDone reads both markers.
     * game.hurtAnim.sprites needs at least two entries, one per marker. Markers start off screen
     * at -100,-100.
     */
    public final void createHurtMarkers() {
        for (int index = 0; index < hurtMarkers.length; ++index) {
            hurtMarkers[index] = new SpriteObject(game.hurtAnim.sprites[index], -100, -100);
            hurtMarkers[index].setImage(game.hurtImage);
            // Each marker is registered with parts[1] of the game's current map. After this, this
            // class only changes the markers' x and y, in isDone.
            game.getMap().parts[1].addSprite(hurtMarkers[index]);
        }
    }

    /**
     * Pool of bullets assigned from outside. isDone reads its length on every tick, so it must be
     * set before the first tick. A slot counts as free while alive is false; tryFire sets alive
     * and this class never clears it.
     */
    public MovingSprite[] bullets;
    /**
     * Two markers shown after a hit, created by createHurtMarkers in a two-slot array made by the
     * constructor.
     */
    public SpriteObject[] hurtMarkers;

    /**
     * animations must be set before setFacing, because every setter refreshes the frame from
     * animations.sprites. facing starts at 0, so setFacing(8) does refresh. setState(0) changes nothing,
     * since state already starts at 0. setWeapon(1) changes weapon and leaves lastWeapon at 0.
     */
    public GameLevel(final LevelData levelView, final int x, final int y) {
        // The base class starts on sprites[0], the state 5 sprite, because animations can only be
        // assigned after the super call; the setters below then replace it.
        super(levelView.sprites[0], x, y);
        animations = levelView.copy();

        // Read through the static SMIDlet.instance, so that instance and its gameScreen must
        // already exist when a GameLevel is built.
        game = SMIDlet.instance.gameScreen;

        setFacing(8);
        setState(0);
        maxHealth = 100;
        health = maxHealth;
        // 4999 is the respawn length that paint checks for. takeDamage later overwrites durationMs
        // with 500, and the respawn code in isDone writes 4999 back.
        hurtTimer = new Timer(4999L);
        // Out-of-ammo text lasts 3000 ms; both setState(3) with no ammo and the empty-ammo check
        // in isDone start this timer.
        noAmmoTimer = new Timer(3000L);
        noAmmoTimer.reset();
        hurtMarkers = new SpriteObject[2];
        // The player leaves the constructor on sprites[4]: setFacing(8) picks sprites[3] for
        // weapon 0 in state 0, and setWeapon(1) then moves to sprites[4].
        setWeapon(1);
    }

    /**
     * Only 4 and 8 are accepted and any other value is ignored, as is every call while state is 4.
     * So once the constructor has set facing, it stays 4 or 8.
     */
    public final void setFacing(final int value) {
        if (state != 4 && facing != value) {
            switch (value) {
            case 4:
            case 8:
                facing = value;
                refreshFrame();
            }
        }
    }

    public final boolean isAnimationFinished() {
        // Finished means the sprite is on its last frame and remaining() has reached 0; a
        // one-frame sprite is finished as soon as its remaining time runs out. isDone uses this to
        // end the dying and state 5 animations.
        if (getFrameIndex() != sprite.frames.length - 1 || sprite.remaining() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Same end-of-animation test as isAnimationFinished, applied to another sprite's animation.
     */
    private static boolean animationFinished(final SpriteObject obj) {
        // Lets isDone test the hurt markers' animations, which are separate from this sprite's own
        // animation.
        if (obj.sprite.getFrameIndex() != obj.sprite.frames.length - 1 || obj.sprite.remaining() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Only values 0 to 5 are handled and others are ignored. While state is 4 no call changes it,
     * so isDone first writes -1 into state before calling setState(0) on respawn.
     */
    public final void setState(final int value) {
        if (state != 4 && state != value) {
            switch (value) {
            case 3:
                // out of ammo: only start the overlay text timer, keep the current state
                if (ammo[weapon] <= 0 && ammo[weapon] != -1) {
                    noAmmoTimer.start();
                    noAmmoTimer.countDown();
                    break;
                }
            // When ammo is left, a request for state 3 falls through and is stored
            // like the other values.
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
                // state is stored before refreshFrame because selectFrame reads it, and state 2
                // also clears crouched there.
                state = value;
                refreshFrame();
            }
        }
    }

    /**
     * Unlike setFacing, setState, setWeapon and setTransform, this is not blocked in state 4. On
     * the next refresh a crouched player's lane snaps to the facing side.
     */
    public final void setCrouched(final boolean value) {
        if (crouched != value) {
            crouched = value;
            refreshFrame();
        }
    }

    /**
     * lastWeapon records the previous weapon only on a real change.
     */
    public final void setWeapon(final int value) {
        // Blocked while dying. Example: after the constructor's setWeapon(1), a second
        // setWeapon(1) changes nothing and does not refresh.
        if (state != 4 && weapon != value) {
            lastWeapon = weapon;
            weapon = value;
            refreshFrame();
        }
    }

    /**
     * Refreshes because falling picks between the standing and moving state 3 sprites.
     */
    public final void setFalling(final boolean value) {
        // Not blocked in state 4. jumpSpeed goes back to 2 on every real change, whether falling
        // starts or stops.
        if (falling != value) {
            falling = value;
            jumpSpeed = 2;
            refreshFrame();
        }
    }

    /**
     * Wraps 5 to 0. Unlike setWeapon, it skips the state 4 check and does not update lastWeapon.
     */
    public final void nextWeapon() {
        // No ammo check: an empty weapon can be selected, and isDone then refuses to fire it until
        // ammo is above 0.
        weapon = weapon == 5 ? 0 : weapon + 1;
        refreshFrame();
    }

    /**
     * Wraps 0 to 5, with the same differences from setWeapon as nextWeapon.
     */
    public final void previousWeapon() {
        weapon = weapon == 0 ? 5 : weapon - 1;
        refreshFrame();
    }

    public final int getAmmo(final int value) {
        // No range check: value must be 0 to 5. A result of -1 means unlimited.
        return ammo[value];
    }

    public final int getFrameIndex() {
        return sprite.getFrameIndex();
    }

    /**
     * Health at or below 0 enters state 4 and costs a life, once: a hit while already dying costs
     * none. The respawn happens in isDone after the death animation. A hit the player survives
     * starts a 500 ms hurt period. Both cases show the hit markers through hurtMarkersShown.
     */
    public final void takeDamage(final int value) {
        // health is not clamped here, so it can go below 0, and a later heal adds to that negative
        // value. Example: health 3 and damage 5 leave -2 and start dying.
        health -= value;

        if (health <= 0) {
            if (state != 4) {
                --lives;
            }
            // setState(4) does nothing when state is already 4, so a hit during the death
            // animation does not restart it.
            setState(4);
            hurt = true;
        } else {
            hurt = true;

            // Setting durationMs to 500 also turns off paint's blinking, which only happens while
            // durationMs is 4999. So a player who survives a hit stays drawn during this period.
            hurtTimer.durationMs = 500L;
            hurtTimer.start();
            hurtTimer.countDown();
        }

        hurtMarkersShown = true;
        // Writes a trace line to standard output on every hit.
        System.out.println("hurtMarkersShown");
    }

    public final void heal(final int value) {
        // Math.min caps the result at maxHealth. Example: health 80 and heal(30) give 100, not
        // 110.
        health = Math.min(maxHealth, health + value);
    }

    /**
     * Blocked while dying. Only lane 0 with facing 4 and lane 4 with facing 8 have state 3 and
     * ready sprites; only lanes 0 and 4 have bullet placement.
     */
    public final void setTransform(final int value) {
        if (state != 4 && lane != value) {
            lane = value;
            refreshFrame();
        }
    }

    /**
     * ready picks the 63-based sprite block in state 1, and in tryFire it lets a shot go without
     * waiting for the weapon's fire frame.
     */
    public final void setReady(final boolean value) {
        if (ready != value) {
            ready = value;
            refreshFrame();
        }
    }

    /**
     * Picks the animation from state, facing, weapon, lane and the crouched, ready, airborne and falling
     * flags. In animations.sprites, 1 and 2 are dying and 0 is state 5. For facing 8 and weapon s: idle
     * is 3+s, state 1 is 15+s, state 2 is 27+s, state 3 standing is 39+s, state 3 airborne or falling
     * is 51+s, ready is 63+s, crouched idle is 75+2s and crouched state 3 is 76+2s. Facing 4 uses the
     * same blocks shifted by six, and 87+2s and 88+2s for crouched. Example: facing 8, weapon 2, state
     * 0, not crouched gives sprites[5].
     */
    private void selectFrame() {
        Animation current;

        // State 2 always clears crouched. Crouching snaps lane to the edge on the facing side (0 for
        // facing 4, 4 for facing 8), so the crouched sprites and shot offsets always use that lane.
        if (state == 2) {
            // crouched is cleared directly rather than through setCrouched, so no second refresh
            // runs.
            crouched = false;
        } else if (crouched) {
            if (facing == 4) {
                lane = 0;
            } else if (facing == 8) {
                lane = 4;
            }
        }

        // Dying and state 5 ignore weapon, lane and crouched: facing 4 dies with sprites[2], any
        // other facing with sprites[1].
        if (state == 4) {
            if (facing == 4) {
                setSprite(animations.sprites[2]);
            } else {
                setSprite(animations.sprites[1]);
            }
        } else if (state == 5) {
            setSprite(animations.sprites[0]);
        } else {
            // facing can only be 4 or 8 here, since setFacing accepts nothing else. A weapon
            // outside 0 to 5 matches no case and keeps the current sprite.
            switch (facing) {
            case 4:
                switch (weapon) {
                case 0:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[87]);
                        } else {
                            setSprite(animations.sprites[9]);
                        }
                        break;

                    case 3:
                        // For facing 4 only lane 0 is handled, so state 3 with another lane keeps
                        // the previous sprite. Crouching forces lane 0 above, so the crouched
                        // state 3 sprite is always reached.
                        switch (lane) {
                        case 0:
                            if (crouched) {
                                setSprite(animations.sprites[88]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[45]);
                                } else {
                                    setSprite(animations.sprites[57]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[33]);
                        break;

                    // With ready, a lane other than 0 breaks out and leaves the sprite unchanged.
                    // Without ready the case goes on to the plain state 1 sprite, 21 for weapon 0.
                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(animations.sprites[69]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[21]);
                    }
                    break;

                case 1:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[89]);
                        } else {
                            setSprite(animations.sprites[10]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (crouched) {
                                setSprite(animations.sprites[90]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[46]);
                                } else {
                                    setSprite(animations.sprites[58]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[34]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(animations.sprites[70]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[22]);
                    }
                    break;

                case 2:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[91]);
                        } else {
                            setSprite(animations.sprites[11]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (crouched) {
                                setSprite(animations.sprites[92]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[47]);
                                } else {
                                    setSprite(animations.sprites[59]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[35]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(animations.sprites[71]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[23]);
                    }
                    break;

                case 3:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[93]);
                        } else {
                            setSprite(animations.sprites[12]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (crouched) {
                                setSprite(animations.sprites[94]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[48]);
                                } else {
                                    setSprite(animations.sprites[60]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[36]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(animations.sprites[72]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[24]);
                    }
                    break;

                case 4:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[95]);
                        } else {
                            setSprite(animations.sprites[13]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (crouched) {
                                setSprite(animations.sprites[96]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[49]);
                                } else {
                                    setSprite(animations.sprites[61]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[37]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(animations.sprites[73]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[25]);
                    }
                    break;

                case 5:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[97]);
                        } else {
                            setSprite(animations.sprites[14]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (crouched) {
                                setSprite(animations.sprites[98]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[50]);
                                } else {
                                    setSprite(animations.sprites[62]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[38]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(animations.sprites[74]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[26]);
                    }
                    break;
                }
                break;

            // Facing 8 repeats the facing 4 blocks with lane 4 in place of lane 0 and indexes six
            // lower; the crouched pairs start at 75 instead of 87.
            case 8:
                switch (weapon) {
                case 0:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[75]);
                        } else {
                            setSprite(animations.sprites[3]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (crouched) {
                                setSprite(animations.sprites[76]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[39]);
                                } else {
                                    setSprite(animations.sprites[51]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[27]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(animations.sprites[63]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[15]);
                    }
                    break;

                case 1:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[77]);
                        } else {
                            setSprite(animations.sprites[4]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (crouched) {
                                setSprite(animations.sprites[78]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[40]);
                                } else {
                                    setSprite(animations.sprites[52]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[28]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(animations.sprites[64]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[16]);
                    }
                    break;

                case 2:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[79]);
                        } else {
                            setSprite(animations.sprites[5]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (crouched) {
                                setSprite(animations.sprites[80]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[41]);
                                } else {
                                    setSprite(animations.sprites[53]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[29]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(animations.sprites[65]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[17]);
                    }
                    break;

                case 3:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[81]);
                        } else {
                            setSprite(animations.sprites[6]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (crouched) {
                                setSprite(animations.sprites[82]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[42]);
                                } else {
                                    setSprite(animations.sprites[54]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[30]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(animations.sprites[66]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[18]);
                    }
                    break;

                case 4:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[83]);
                        } else {
                            setSprite(animations.sprites[7]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (crouched) {
                                setSprite(animations.sprites[84]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[43]);
                                } else {
                                    setSprite(animations.sprites[55]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[31]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(animations.sprites[67]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[19]);
                    }
                    break;

                case 5:
                    switch (state) {
                    case 0:
                        if (crouched) {
                            setSprite(animations.sprites[85]);
                        } else {
                            setSprite(animations.sprites[8]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (crouched) {
                                setSprite(animations.sprites[86]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(animations.sprites[44]);
                                } else {
                                    setSprite(animations.sprites[56]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(animations.sprites[32]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(animations.sprites[68]);
                                break;
                            }

                            break;
                        }

                        setSprite(animations.sprites[20]);
                    }
                    break;
                }
                break;
            }
        }

        // Only multi-frame animations are rewound to frame 0 and restarted with countDown; a
        // one-frame sprite is left as set. Every real change through a setter lands here, so a
        // change mid-animation restarts it, and tryFire re-arms when it sees that frame 0.
        current = sprite;
        if (current.frames.length > 1) {
            current.setFrame(0);
            current.countDown();
        }
    }

    /**
     * The single entry point every setter uses to update the sprite; it just runs selectFrame.
     */
    private void refreshFrame() {
        selectFrame();
    }

    public final void paint(final Graphics g, final int originX, final int originY, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
        // The sprite is skipped only when visible is false, or when it is hurt in the 4999 ms
        // respawn period, not dying, and remaining() is odd. Example: after a respawn, remaining
        // 4998 draws and 4997 does not, which makes it blink; during a 500 ms hurt period it
        // always draws.
        if (visible && (!hurt || hurtTimer.durationMs != 4999L || state == 4 || hurtTimer.remaining() % 2L == 0L))
            super.paint(g, originX, originY, clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawOverlayText(final Graphics g, final String text, final int x, final int y, final int flags) {
        // Draws nothing once noAmmoTimer has run out. The clip is first widened to the whole
        // screen, so the text is not limited by the clip the caller set.
        if (noAmmoTimer.remaining() > 0L) {
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);

            // Calls take turns: with flashPhase 0 the text goes through Draw.drawText and
            // flashPhase becomes 1, and the next call uses g.drawString and goes back to 0.
            // Example: three calls in a row use drawText, drawString, drawText.
            if (flashPhase == 0) {
                Draw.drawText(g, text, x, y, flags);
                ++flashPhase;
                return;
            }

            g.drawString(text, x, y, flags);
            flashPhase = 0;
        }
    }

    /**
     * Moving sprites and projectiles are stopped. Every other mover passes, whether or not crouched
     * is set.
     */
    public final boolean letsPass(final SpriteObject other) {
             if (other instanceof MovingSprite || other instanceof Projectile) {
                 return false;
             }

        if (crouched)
            return true;

        return true;
    }

    public final boolean blocksPassage(final SpriteObject other) {
        // Returns false for every input.
        if (other instanceof MovingSprite || other instanceof Projectile) {
            return false;
        }

        return false;
    }

    /**
     * Per-tick update that always returns true. It needs bullets filled and createHurtMarkers already
     * run. offsetX and offsetY are the position minus the absolute camera offset. Example: x 120
     * with cameraX -40 gives 80.
     */
    public final boolean isDone() {
        offsetX = super.x - Math.abs(game.cameraX);
        offsetY = super.y - Math.abs(game.cameraY);

        // While hurtMarkersShown is set, both markers follow this sprite. The first sits 15 above while
        // crouched and 30 above otherwise; the second is always 15 above. When the first marker's
        // animation ends, both are parked at -100,-100 off screen and hurtMarkersShown clears.
        if (hurtMarkersShown) {
            if (animationFinished(hurtMarkers[0])) {
                hurtMarkers[0].x = -100;
                hurtMarkers[0].y = -100;
                hurtMarkersShown = false;
                hurtMarkers[1].x = -100;
                hurtMarkers[1].y = -100;
            } else {
                hurtMarkers[0].x = super.x;
                if (crouched) {
                    hurtMarkers[0].y = super.y - 15;
                } else {
                    hurtMarkers[0].y = super.y - 30;
                }
                hurtMarkers[1].x = super.x;
                hurtMarkers[1].y = super.y - 15;
            }
        }

        // The respawn or game-over step waits until the dying animation's last frame has run out,
        // checked once per tick.
        if (state == 4) {
            if (isAnimationFinished()) {
                // lives starts at 3 and takeDamage decrements it on every death. The player
                // respawns after deaths that leave 2, 1 and 0, and the fourth death (lives -1)
                // ends the level through checkGameOver.
                if (lives >= 0) {
                    // state is forced to -1 because setState ignores every call while state is 4.
                    // Since -1 differs from 0, setState(0) then stores 0 and refreshes the frame.
                    state = -1;
                    setState(0);
                    // On respawn the player moves 100 up and gets full health. falling is set
                    // directly, while ready, crouched, facing and lane go through their setters, so
                    // the frame ends on facing 8, lane 4.
                    super.y -= 100;
                    falling = true;
                    health = maxHealth;
                    // hurt is set together with the 4999 ms timer below, so paint blinks the
                    // sprite for that period and the check further down clears hurt when it ends.
                    hurt = true;
                    spawning = false;
                    setReady(false);
                    setCrouched(false);
                    setFacing(8);
                    // setFacing and setTransform pass their state 4 guard here because state is
                    // already 0.
                    setTransform(4);
                    // Writing 4999 back marks this as the respawn period for paint's blinking
                    // test.
                    hurtTimer.durationMs = 4999L;
                    hurtTimer.start();
                    hurtTimer.countDown();
                } else {
                    // Nothing here changes state or lives, so this branch is taken again on any
                    // later tick that finds the animation finished.
                    SMIDlet.instance.gameScreen.checkGameOver();
                }
            }
        } else if (state == 5) {
            // State 5 plays sprites[0] once and then returns to state 0 on its own.
            if (isAnimationFinished()) {
                setState(0);
            }
        } else if (spawning) {
            // While spawning, crouching requests state 3. Once the ammo is used up, setState only
            // restarts the overlay timer instead of changing state.
            if (crouched)
                setState(3);
        }

        // Firing needs three things: a fire frame other than -1 for the weapon, state 3 or state
        // 1 with ready, and ammo left (or -1). Only the first dead slot in bullets is tried. If
        // every slot is alive, nothing fires this tick.
        if (Draw.fireFrames[weapon] != -1 && (state == 3 || state == 1 && ready)
                && (ammo[weapon] > 0 || ammo[weapon] == -1)) {
            // The scan stops at the first free slot whether or not tryFire fires there, since
            // frame-driven firing waits for the fire frame.
            for (int index = 0; index < bullets.length; ++index) {
                if (!bullets[index].alive) {
                    bulletIndex = index;
                    tryFire();
                    break;
                }
            }

            // Reaching exactly 0 arms the overlay text timer and returns to state 0, so the last
            // shot ends the wave. Unlimited ammo of -1 never reaches 0.
            if (ammo[weapon] == 0) {
                noAmmoTimer.start();
                noAmmoTimer.countDown();
                setState(0);
            }
        } else if (ammo[weapon] == 0) {
            // When firing is not possible and the current weapon's ammo is 0, spawning ends, so
            // crouching no longer requests state 3.
            spawning = false;
        }

        if (hurt) {
            // hurt clears once hurtTimer runs out, for both the 500 ms hit period and the 4999 ms
            // respawn period.
            if (hurtTimer.remaining() == 0L) {
                hurt = false;
            }
        }

        // The base update runs after every player change for this tick; its return value is
        // ignored, and this method always reports true.
        super.isDone();

        return true;
    }

    private void tryFire() {
        // In ready mode the shot does not wait for a frame. It fires only if shotArmed is already
        // set, and this method sets shotArmed only in the frame-driven branch below.
        if (state == 1 && ready) {
            if (shotArmed) {
                // lastShotFrame keeps the animation frame on which the bullet was fired.
                lastShotFrame = getFrameIndex();
                shotArmed = false;
                // The slot is claimed by setting alive, direction is copied from lane, and the
                // animation is chosen before placeBullet sets position and velocity.
                bullets[bulletIndex].side = 0;
                bullets[bulletIndex].alive = true;
                bullets[bulletIndex].direction = lane;
                // setAnimation gets the weapon index; the second bullet gets setAttackAnimation
                // with the same index instead.
                bullets[bulletIndex].setAnimation(weapon);
                // Only positive ammo counts are decremented, so -1 stays unlimited.
                if (ammo[weapon] > 0)
                    --ammo[weapon];
                // Ammo is taken before placement, so it is spent even when lane is neither 0 nor 4
                // and placeBullet moves nothing.
                placeBullet(lane, weapon);

                // Weapons 0, 1 and 4 fire one bullet. Weapons 2, 3 and 5 also place a second,
                // standing bullet in the next dead slot, and that one does not count against the
                // ammo. If no slot is free, only the first bullet appears.
                if (weapon == 0 || weapon == 1 || weapon == 4) {
                    // Single-shot weapons stop here and use one pool slot per shot.
                    return;
                }

                // The first bullet is already marked alive, so this scan cannot pick the same slot
                // again.
                for (int index1 = 0; index1 < bullets.length; ++index1) {
                    if (!bullets[index1].alive) {
                        secondBulletIndex = index1;
                        fireSecondBullet();
                        break;
                    }
                }
            }
        } else {
            // Arming is checked first, so with a fire frame of 0 a shot fires on the same tick it
            // arms.
            if (getFrameIndex() == 0)
                shotArmed = true;

            // In frame-driven mode, shotArmed is set when the animation is on frame 0 and consumed
            // when it reaches the weapon's fire frame. So at most one bullet fires per pass through
            // the animation. Example: with a fire frame of 3, a shot fires at frame 3 and the next one
            // waits for frame 0 again.
            if (shotArmed && getFrameIndex() == Draw.fireFrames[weapon]) {
                // shotFired is set only on this path and cleared by the else branch below, so it
                // reports whether the last frame-driven call fired.
                lastShotFrame = getFrameIndex();
                shotFired = true;
                shotArmed = false;
                bullets[bulletIndex].side = 0;
                bullets[bulletIndex].alive = true;
                bullets[bulletIndex].direction = lane;
                bullets[bulletIndex].setAnimation(weapon);
                if (ammo[weapon] > 0)
                    --ammo[weapon];
                placeBullet(lane, weapon);

                if (weapon == 0 || weapon == 1 || weapon == 4) {
                    return;
                }

                for (int index1 = 0; index1 < bullets.length; ++index1) {
                    if (!bullets[index1].alive) {
                        secondBulletIndex = index1;
                        fireSecondBullet();
                        break;
                    }
                }
            } else {
                shotFired = false;
            }
        }
    }

    /**
     * Only lanes 0 and 4 set velocity and position: lane 0 moves left at -20 and lane 4 moves
     * right at 20. Weapon 0 has no offset case, so the bullet keeps its previous x and y. Offsets
     * are relative to this sprite, with a smaller upward offset while crouched.
     */
    private void placeBullet(final int lane, final int weapon) {
        // Example: facing 8 gives lane 4. With weapon 2, standing at x 100, y 200, the bullet
        // starts at 125,182 with velocity 20,0; crouched, it starts at 125,192. For lanes other
        // than 0 and 4 the bullet is alive but keeps its old velocity and position.
        switch (lane) {
        case 0:
            bullets[bulletIndex].setVelocity(-20, 0);
            switch (weapon) {
            case 1:
                bullets[bulletIndex].x = super.x - 30;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 5;
                } else {
                    bullets[bulletIndex].y = super.y - 25;
                }
                break;

            case 2:
                bullets[bulletIndex].x = super.x - 25;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 8;
                } else {
                    bullets[bulletIndex].y = super.y - 18;
                }
                break;

            case 3:
                bullets[bulletIndex].x = super.x - 30;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 8;
                } else {
                    bullets[bulletIndex].y = super.y - 17;
                }
                break;

            case 4:
                // Weapon 4 is the only weapon here whose x offset also changes when crouched, 38
                // instead of 30.
                if (crouched) {
                    bullets[bulletIndex].x = super.x - 38;
                    bullets[bulletIndex].y = super.y - 8;
                } else {
                    bullets[bulletIndex].x = super.x - 30;
                    bullets[bulletIndex].y = super.y - 18;
                }
                break;

            case 5:
                bullets[bulletIndex].x = super.x - 40;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 7;
                } else {
                    bullets[bulletIndex].y = super.y - 25;
                }
                break;
            }
            break;

        case 4:
            bullets[bulletIndex].setVelocity(20, 0);
            switch (weapon) {
            case 1:
                bullets[bulletIndex].x = super.x + 30;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 5;
                } else {
                    bullets[bulletIndex].y = super.y - 25;
                }
                break;

            case 2:
                bullets[bulletIndex].x = super.x + 25;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 8;
                } else {
                    bullets[bulletIndex].y = super.y - 18;
                }
                break;

            case 3:
                bullets[bulletIndex].x = super.x + 30;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 8;
                } else {
                    bullets[bulletIndex].y = super.y - 17;
                }
                break;

            case 4:
                if (crouched) {
                    bullets[bulletIndex].x = super.x + 38;
                    bullets[bulletIndex].y = super.y - 8;
                } else {
                    bullets[bulletIndex].x = super.x + 30;
                    bullets[bulletIndex].y = super.y - 18;
                }
                break;

            case 5:
                bullets[bulletIndex].x = super.x + 30;
                if (crouched) {
                    bullets[bulletIndex].y = super.y - 7;
                } else {
                    bullets[bulletIndex].y = super.y - 25;
                }
                break;
            }
            break;
        }
    }

    /**
     * The second bullet gets the attack animation for the weapon and is not counted in ammo.
     */
    private void fireSecondBullet() {
        // Uses secondBulletIndex, set by the scan in tryFire just before this call; side and
        // direction are set the same way as for the first bullet.
        bullets[secondBulletIndex].side = 0;
        bullets[secondBulletIndex].alive = true;
        bullets[secondBulletIndex].direction = lane;
        bullets[secondBulletIndex].setAttackAnimation(weapon);
        placeSecondBullet(lane, weapon);
    }

    /**
     * Places the bullet like placeBullet but with zero velocity, so the second bullet stays where it
     * is put.
     */
    private void placeSecondBullet(final int lane, final int weapon) {
        // Example: lane 0, weapon 3, standing at x 100, y 200: the second bullet stays at 80,183
        // while the first starts at 70,183 with velocity -20,0. Weapons 2 and 3 use their own x
        // offsets here and move further out when crouched.
        switch (lane) {
        case 0:
            // Velocity is set before position in both lanes; for lanes other than 0 and 4 the
            // second bullet is alive but keeps its old velocity and position.
            bullets[secondBulletIndex].setVelocity(0, 0);
            switch (weapon) {
            case 1:
                bullets[secondBulletIndex].x = super.x - 30;
                if (crouched) {
                    bullets[secondBulletIndex].y = super.y - 5;
                } else {
                    bullets[secondBulletIndex].y = super.y - 25;
                }
                break;

            case 2:
                if (crouched) {
                    bullets[secondBulletIndex].x = super.x - 32;
                    bullets[secondBulletIndex].y = super.y - 8;
                } else {
                    bullets[secondBulletIndex].x = super.x - 24;
                    bullets[secondBulletIndex].y = super.y - 18;
                }
                break;

            case 3:
                if (crouched) {
                    bullets[secondBulletIndex].x = super.x - 30;
                    bullets[secondBulletIndex].y = super.y - 8;
                } else {
                    bullets[secondBulletIndex].x = super.x - 20;
                    bullets[secondBulletIndex].y = super.y - 17;
                }
                break;

            case 4:
                if (crouched) {
                    bullets[secondBulletIndex].x = super.x - 38;
                    bullets[secondBulletIndex].y = super.y - 8;
                } else {
                    bullets[secondBulletIndex].x = super.x - 30;
                    bullets[secondBulletIndex].y = super.y - 18;
                }
                break;

            case 5:
                bullets[secondBulletIndex].x = super.x - 30;
                if (crouched) {
                    bullets[secondBulletIndex].y = super.y - 7;
                } else {
                    bullets[secondBulletIndex].y = super.y - 25;
                }
                break;
            }
            break;

        case 4:
            bullets[secondBulletIndex].setVelocity(0, 0);
            switch (weapon) {
            case 1:
                bullets[secondBulletIndex].x = super.x + 30;
                if (crouched) {
                    bullets[secondBulletIndex].y = super.y - 5;
                } else {
                    bullets[secondBulletIndex].y = super.y - 25;
                }
                break;

            case 2:
                if (crouched) {
                    bullets[secondBulletIndex].x = super.x + 32;
                    bullets[secondBulletIndex].y = super.y - 8;
                } else {
                    bullets[secondBulletIndex].x = super.x + 24;
                    bullets[secondBulletIndex].y = super.y - 18;
                }
                break;

            case 3:
                bullets[secondBulletIndex].x = super.x + 20;
                if (crouched) {
                    bullets[secondBulletIndex].x = super.x + 30;
                    bullets[secondBulletIndex].y = super.y - 8;
                } else {
                    bullets[secondBulletIndex].x = super.x + 20;
                    bullets[secondBulletIndex].y = super.y - 17;
                }
                break;

            case 4:
                if (crouched) {
                    bullets[secondBulletIndex].x = super.x + 38;
                    bullets[secondBulletIndex].y = super.y - 8;
                } else {
                    bullets[secondBulletIndex].x = super.x + 30;
                    bullets[secondBulletIndex].y = super.y - 18;
                }
                break;

            case 5:
                bullets[secondBulletIndex].x = super.x + 30;
                if (crouched) {
                    bullets[secondBulletIndex].y = super.y - 7;
                } else {
                    bullets[secondBulletIndex].y = super.y - 25;
                }
                break;
            }
            break;
        }
    }
}
