import javax.microedition.lcdui.Graphics;

public final class GameLevel extends SpriteMover {
    public int attackPower = 5;

    private int lane, spawnIndex, spawnIndexAlt;
    public int facing, state, maxHealth, health, lastStage, stage, offsetX, offsetY, lastSpawnCount, lives = 3;
    public int jumpTimer, jumpStep = 2;
    public LevelData view;
    public boolean falling, alert, spawning, ready, hurt, hurtLeading, firing, crouching, airborne, spawned, stageActive, primed, blockedByAll;

    private LevelScreen game;
    private Timer hurtTimer, waveTimer;
    private int textCount;
    /**
     * Per-stage spawn quotas for stages 0 to 5, where -1 means unlimited. spawnsLeft counts down
     * in trySpawn. This class never changes initialQuotas.
     */
    public final int[] initialQuotas = { -1, -1, 300, 15, 12, 10 }, spawnsLeft = { -1, -1, 300, 15, 12, 10 };

    /**
     * Must run before isDone first sees hurtLeading, because isDone reads both markers.
     * game.hurtAnim.sprites needs at least two entries, one per marker. Markers start off screen
     * at -100,-100.
     */
    public final void createMarkers() {
        for (int index = 0; index < markers.length; ++index) {
            markers[index] = new SpriteObject(game.hurtAnim.sprites[index], -100, -100);
            markers[index].setImage(game.hurtImage);
            game.getMap().parts[1].addSprite(markers[index]);
        }
    }

    public MovingSprite[] enemies;
    public SpriteObject[] markers;

    /**
     * view must be set before setFacing, because every setter refreshes the frame from
     * view.sprites. facing starts at 0, so setFacing(8) does refresh. setState(0) changes nothing,
     * since state already starts at 0. setStage(1) changes stage and leaves lastStage at 0.
     */
    public GameLevel(final LevelData levelView, final int x, final int y) {
        super(levelView.sprites[0], x, y);
        view = levelView.copy();

        game = SMIDlet.instance.gameScreen;

        setFacing(8);
        setState(0);
        maxHealth = 100;
        health = maxHealth;
        hurtTimer = new Timer(4999L);
        waveTimer = new Timer(3000L);
        waveTimer.reset();
        markers = new SpriteObject[2];
        setStage(1);
    }

    public final void setFacing(final int value) {
        // Only facings 4 and 8 are accepted. Other values, and any change after death (state 4),
        // are ignored.
        if (state != 4 && facing != value) {
            switch (value) {
            case 4:
            case 8:
                facing = value;
                refreshFrame();
            }
        }
    }

    /**
     * True once the current animation sits on its last frame with no time left, that is, it has
     * played through. isDone uses this for the death and state 5 animations.
     */
    public final boolean isWaveComplete() {
        if (getCount() != sprite.frames.length - 1 || sprite.remaining() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Same end-of-animation test as isWaveComplete, applied to another sprite's animation.
     */
    private static boolean animationFinished(final SpriteObject obj) {
        if (obj.sprite.getFrameIndex() != obj.sprite.frames.length - 1 || obj.sprite.remaining() != 0) {
            return false;
        }
        return true;
    }

    public final void setState(final int value) {
        // Once state is 4, this setter accepts nothing; only the direct assignment in isDone
        // leaves that state. Values outside 0 to 5 are ignored.
        if (state != 4 && state != value) {
            switch (value) {
            case 3:
                // quota used up: only start the overlay text timer, keep the current state
                if (spawnsLeft[stage] <= 0 && spawnsLeft[stage] != -1) {
                    waveTimer.start();
                    waveTimer.countDown();
                    break;
                }
            // When the quota is not used up, a request for state 3 falls through and is stored
            // like the other values.
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
                state = value;
                refreshFrame();
            }
        }
    }

    public final void setAlert(final boolean value) {
        if (alert != value) {
            alert = value;
            refreshFrame();
        }
    }

    /**
     * lastStage records the previous stage only on a real change.
     */
    public final void setStage(final int value) {
        if (state != 4 && stage != value) {
            lastStage = stage;
            stage = value;
            refreshFrame();
        }
    }

    /**
     * Refreshes because falling picks between the standing and moving state 3 sprites.
     */
    public final void setFalling(final boolean value) {
        if (falling != value) {
            falling = value;
            jumpTimer = 2;
            refreshFrame();
        }
    }

    /**
     * Wraps 5 to 0. Unlike setStage, it skips the state 4 check and does not update lastStage.
     */
    public final void nextStage() {
        stage = stage == 5 ? 0 : stage + 1;
        refreshFrame();
    }

    /**
     * Wraps 0 to 5, with the same differences from setStage as nextStage.
     */
    public final void previousStage() {
        stage = stage == 0 ? 5 : stage - 1;
        refreshFrame();
    }

    public final int getQuota(final int value) {
        return spawnsLeft[value];
    }

    public final int getCount() {
        return sprite.getFrameIndex();
    }

    /**
     * Health at or below 0 enters state 4 and costs a life, once: a hit while already dying costs
     * none. The respawn happens in isDone after the death animation. A hit the player survives
     * starts a 500 ms hurt period. Both cases show the hit markers through hurtLeading.
     */
    public final void takeDamage(final int value) {
        health -= value;

        if (health <= 0) {
            if (state != 4) {
                --lives;
            }
            setState(4);
            hurt = true;
        } else {
            hurt = true;

            // Overwriting the duration here also ends a running 4999 ms respawn blink, since paint
            // blinks only at 4999.
            hurtTimer.durationMs = 500L;
            hurtTimer.start();
            hurtTimer.countDown();
        }

        hurtLeading = true;
        System.out.println("hurtLeading");
    }

    /**
     * Capped at maxHealth. Example: health 90 healed by 30 gives 100.
     */
    public final void heal(final int value) {
        health = Math.min(maxHealth, health + value);
    }

    public final void setTransform(final int value) {
        if (state != 4 && lane != value) {
            lane = value;
            refreshFrame();
        }
    }

    public final void setReady(final boolean value) {
        if (ready != value) {
            ready = value;
            refreshFrame();
        }
    }

    /**
     * Picks the animation from state, facing, stage, lane and the alert, ready, airborne and falling
     * flags. In view.sprites, 1 and 2 are dying and 0 is state 5. For facing 8 and stage s: idle
     * is 3+s, state 1 is 15+s, state 2 is 27+s, state 3 standing is 39+s, state 3 airborne or falling
     * is 51+s, ready is 63+s, alert idle is 75+2s and alert state 3 is 76+2s. Facing 4 uses the
     * same blocks shifted by six, and 87+2s and 88+2s for alert. Example: facing 8, stage 2, state
     * 0, no alert gives sprites[5].
     */
    private void selectFrame() {
        Animation current;

        // State 2 always clears alert. Alert snaps lane to the edge on the facing side (0 for
        // facing 4, 4 for facing 8), so the alert sprites and spawn offsets always use that lane.
        if (state == 2) {
            alert = false;
        } else if (alert) {
            if (facing == 4) {
                lane = 0;
            } else if (facing == 8) {
                lane = 4;
            }
        }

        if (state == 4) {
            if (facing == 4) {
                setSprite(view.sprites[2]);
            } else {
                setSprite(view.sprites[1]);
            }
        } else if (state == 5) {
            setSprite(view.sprites[0]);
        } else {
            switch (facing) {
            case 4:
                switch (stage) {
                case 0:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[87]);
                        } else {
                            setSprite(view.sprites[9]);
                        }
                        break;

                    case 3:
                        // State 3 only has sprites for the edge lane on the facing side. With any
                        // other lane the current sprite is kept.
                        switch (lane) {
                        case 0:
                            if (alert) {
                                setSprite(view.sprites[88]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[45]);
                                } else {
                                    setSprite(view.sprites[57]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[33]);
                        break;

                    case 1:
                        // When ready but not on the edge lane, nothing is set and the previous
                        // sprite stays. The plain state 1 sprite is reached only when ready is
                        // false.
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(view.sprites[69]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[21]);
                    }
                    break;

                case 1:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[89]);
                        } else {
                            setSprite(view.sprites[10]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (alert) {
                                setSprite(view.sprites[90]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[46]);
                                } else {
                                    setSprite(view.sprites[58]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[34]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(view.sprites[70]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[22]);
                    }
                    break;

                case 2:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[91]);
                        } else {
                            setSprite(view.sprites[11]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (alert) {
                                setSprite(view.sprites[92]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[47]);
                                } else {
                                    setSprite(view.sprites[59]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[35]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(view.sprites[71]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[23]);
                    }
                    break;

                case 3:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[93]);
                        } else {
                            setSprite(view.sprites[12]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (alert) {
                                setSprite(view.sprites[94]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[48]);
                                } else {
                                    setSprite(view.sprites[60]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[36]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(view.sprites[72]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[24]);
                    }
                    break;

                case 4:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[95]);
                        } else {
                            setSprite(view.sprites[13]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (alert) {
                                setSprite(view.sprites[96]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[49]);
                                } else {
                                    setSprite(view.sprites[61]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[37]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(view.sprites[73]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[25]);
                    }
                    break;

                case 5:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[97]);
                        } else {
                            setSprite(view.sprites[14]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 0:
                            if (alert) {
                                setSprite(view.sprites[98]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[50]);
                                } else {
                                    setSprite(view.sprites[62]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[38]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 0:
                                setSprite(view.sprites[74]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[26]);
                    }
                    break;
                }
                break;

            case 8:
                switch (stage) {
                case 0:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[75]);
                        } else {
                            setSprite(view.sprites[3]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (alert) {
                                setSprite(view.sprites[76]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[39]);
                                } else {
                                    setSprite(view.sprites[51]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[27]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(view.sprites[63]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[15]);
                    }
                    break;

                case 1:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[77]);
                        } else {
                            setSprite(view.sprites[4]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (alert) {
                                setSprite(view.sprites[78]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[40]);
                                } else {
                                    setSprite(view.sprites[52]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[28]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(view.sprites[64]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[16]);
                    }
                    break;

                case 2:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[79]);
                        } else {
                            setSprite(view.sprites[5]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (alert) {
                                setSprite(view.sprites[80]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[41]);
                                } else {
                                    setSprite(view.sprites[53]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[29]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(view.sprites[65]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[17]);
                    }
                    break;

                case 3:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[81]);
                        } else {
                            setSprite(view.sprites[6]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (alert) {
                                setSprite(view.sprites[82]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[42]);
                                } else {
                                    setSprite(view.sprites[54]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[30]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(view.sprites[66]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[18]);
                    }
                    break;

                case 4:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[83]);
                        } else {
                            setSprite(view.sprites[7]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (alert) {
                                setSprite(view.sprites[84]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[43]);
                                } else {
                                    setSprite(view.sprites[55]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[31]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(view.sprites[67]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[19]);
                    }
                    break;

                case 5:
                    switch (state) {
                    case 0:
                        if (alert) {
                            setSprite(view.sprites[85]);
                        } else {
                            setSprite(view.sprites[8]);
                        }
                        break;

                    case 3:
                        switch (lane) {
                        case 4:
                            if (alert) {
                                setSprite(view.sprites[86]);
                            } else {
                                if (!airborne && !falling) {
                                    setSprite(view.sprites[44]);
                                } else {
                                    setSprite(view.sprites[56]);
                                }
                            }
                            break;
                        }
                        break;

                    case 2:
                        setSprite(view.sprites[32]);
                        break;

                    case 1:
                        if (ready) {
                            switch (lane) {
                            case 4:
                                setSprite(view.sprites[68]);
                                break;
                            }

                            break;
                        }

                        setSprite(view.sprites[20]);
                    }
                    break;
                }
                break;
            }
        }

        // Every refresh restarts a multi-frame animation from frame 0, even when the same
        // animation is chosen again. That is why the setters refresh only when their value
        // actually changes. Single-frame sprites are left as they are.
        current = sprite;
        if (current.frames.length > 1) {
            current.setFrame(0);
            current.countDown();
        }
    }

    private void refreshFrame() {
        selectFrame();
    }

    public final void paint(final Graphics g, final int originX, final int originY, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
        // While hurt with the 4999 ms timer and not dying, the sprite is drawn only when
        // remaining() is even, which makes it flicker. In every other case it is drawn whenever
        // stageActive is set.
        if (stageActive && (!hurt || hurtTimer.durationMs != 4999L || state == 4 || hurtTimer.remaining() % 2L == 0L))
            super.paint(g, originX, originY, clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the text only while the wave timer has time left, and first resets the clip to the
     * full view. Calls alternate between outlined and plain text: the first outlined, the second
     * plain, the third outlined again.
     */
    public final void drawOverlayText(final Graphics g, final String text, final int x, final int y, final int flags) {
        if (waveTimer.remaining() > 0L) {
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);

            if (textCount == 0) {
                Draw.drawText(g, text, x, y, flags);
                ++textCount;
                return;
            }

            g.drawString(text, x, y, flags);
            textCount = 0;
        }
    }

    /**
     * Moving sprites and projectiles are stopped. Every other mover passes, whether or not alert
     * is set.
     */
    public final boolean letsPass(final SpriteObject other) {
             if (other instanceof MovingSprite || other instanceof Projectile) {
                 return false;
             }

        if (alert)
            return true;

        return true;
    }

    /**
     * Returns false for every sprite.
     */
    public final boolean blocksPassage(final SpriteObject other) {
        if (other instanceof MovingSprite || other instanceof Projectile) {
            return false;
        }

        return false;
    }

    /**
     * Per-tick update that always returns true. It needs enemies filled and createMarkers already
     * run. offsetX and offsetY are the position minus the absolute camera offset. Example: x 120
     * with cameraX -40 gives 80.
     */
    public final boolean isDone() {
        offsetX = super.x - Math.abs(game.cameraX);
        offsetY = super.y - Math.abs(game.cameraY);

        // While hurtLeading is set, both markers follow this sprite. The first sits 15 above while
        // alert and 30 above otherwise; the second is always 15 above. When the first marker's
        // animation ends, both are parked at -100,-100 off screen and hurtLeading clears.
        if (hurtLeading) {
            if (animationFinished(markers[0])) {
                markers[0].x = -100;
                markers[0].y = -100;
                hurtLeading = false;
                markers[1].x = -100;
                markers[1].y = -100;
            } else {
                markers[0].x = super.x;
                if (alert) {
                    markers[0].y = super.y - 15;
                } else {
                    markers[0].y = super.y - 30;
                }
                markers[1].x = super.x;
                markers[1].y = super.y - 15;
            }
        }

        if (state == 4) {
            if (isWaveComplete()) {
                // lives starts at 3 and takeDamage decrements it on every death. The player
                // respawns after deaths that leave 2, 1 and 0, and the fourth death (lives -1)
                // ends the level through checkGameOver.
                if (lives >= 0) {
                    // Assigning state directly is the only way out of state 4, because every
                    // setter ignores changes while state is 4. Going through -1 also makes the
                    // next setState(0) see a real change and refresh the frame.
                    state = -1;
                    setState(0);
                    // On respawn the player moves 100 up and gets full health. falling is set
                    // directly, while ready, alert, facing and lane go through their setters, so
                    // the frame ends on facing 8, lane 4.
                    super.y -= 100;
                    falling = true;
                    health = maxHealth;
                    hurt = true;
                    spawning = false;
                    setReady(false);
                    setAlert(false);
                    setFacing(8);
                    setTransform(4);
                    // paint blinks only when the duration is exactly 4999 ms, so this value marks
                    // the respawn period. The 500 ms set by takeDamage for a normal hit never
                    // blinks.
                    hurtTimer.durationMs = 4999L;
                    hurtTimer.start();
                    hurtTimer.countDown();
                } else {
                    SMIDlet.instance.gameScreen.checkGameOver();
                }
            }
        } else if (state == 5) {
            if (isWaveComplete()) {
                setState(0);
            }
        } else if (spawning) {
            // While spawning, alert requests state 3. Once the quota is used up, setState only
            // restarts the overlay timer instead of changing state.
            if (alert)
                setState(3);
        }

        // Spawning needs three things: a step entry other than -1 for the stage, state 3 or state
        // 1 with ready, and quota left (or -1). Only the first dead slot in enemies is tried. If
        // every slot is alive, nothing spawns this tick.
        if (Draw.fireFrames[stage] != -1 && (state == 3 || state == 1 && ready)
                && (spawnsLeft[stage] > 0 || spawnsLeft[stage] == -1)) {
            for (int index = 0; index < enemies.length; ++index) {
                if (!enemies[index].alive) {
                    spawnIndex = index;
                    trySpawn();
                    break;
                }
            }

            // Reaching exactly 0 arms the overlay text timer and returns to state 0, so the last
            // enemy of a quota ends the wave. An unlimited quota of -1 never reaches 0.
            if (spawnsLeft[stage] == 0) {
                waveTimer.start();
                waveTimer.countDown();
                setState(0);
            }
        } else if (spawnsLeft[stage] == 0) {
            spawning = false;
        }

        if (hurt) {
            if (hurtTimer.remaining() == 0L) {
                hurt = false;
            }
        }

        super.isDone();

        return true;
    }

    private void trySpawn() {
        // In ready mode the spawn does not wait for a frame. It fires only if primed is already
        // set, and this method sets primed only in the frame-driven branch below.
        if (state == 1 && ready) {
            if (primed) {
                // lastSpawnCount keeps the animation frame on which the enemy spawned.
                lastSpawnCount = getCount();
                primed = false;
                enemies[spawnIndex].side = 0;
                enemies[spawnIndex].alive = true;
                enemies[spawnIndex].direction = lane;
                enemies[spawnIndex].setAnimation(stage);
                // Only positive quotas are decremented, so -1 stays unlimited.
                if (spawnsLeft[stage] > 0)
                    --spawnsLeft[stage];
                placeEnemy(lane, stage);

                // Stages 0, 1 and 4 spawn one enemy. Stages 2, 3 and 5 also place a second,
                // standing enemy in the next dead slot, and that one does not count against the
                // quota. If no slot is free, only the first enemy appears.
                if (stage == 0 || stage == 1 || stage == 4) {
                    return;
                }

                for (int index1 = 0; index1 < enemies.length; ++index1) {
                    if (!enemies[index1].alive) {
                        spawnIndexAlt = index1;
                        spawnAlt();
                        break;
                    }
                }
            }
        } else {
            if (getCount() == 0)
                primed = true;

            // In frame-driven mode, primed is set when the animation is on frame 0 and consumed
            // when it reaches the stage's step frame. So at most one enemy spawns per pass through
            // the animation. Example: with a step of 3, a spawn fires at frame 3 and the next one
            // waits for frame 0 again.
            if (primed && getCount() == Draw.fireFrames[stage]) {
                lastSpawnCount = getCount();
                spawned = true;
                primed = false;
                enemies[spawnIndex].side = 0;
                enemies[spawnIndex].alive = true;
                enemies[spawnIndex].direction = lane;
                enemies[spawnIndex].setAnimation(stage);
                if (spawnsLeft[stage] > 0)
                    --spawnsLeft[stage];
                placeEnemy(lane, stage);

                if (stage == 0 || stage == 1 || stage == 4) {
                    return;
                }

                for (int index1 = 0; index1 < enemies.length; ++index1) {
                    if (!enemies[index1].alive) {
                        spawnIndexAlt = index1;
                        spawnAlt();
                        break;
                    }
                }
            } else {
                spawned = false;
            }
        }
    }

    /**
     * Only lanes 0 and 4 set velocity and position: lane 0 moves left at -20 and lane 4 moves
     * right at 20. Stage 0 has no offset case, so the enemy keeps its previous x and y. Offsets
     * are relative to this sprite, with a smaller upward offset while alert.
     */
    private void placeEnemy(final int lane, final int stage) {
        switch (lane) {
        case 0:
            enemies[spawnIndex].setVelocity(-20, 0);
            switch (stage) {
            case 1:
                enemies[spawnIndex].x = super.x - 30;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 5;
                } else {
                    enemies[spawnIndex].y = super.y - 25;
                }
                break;

            case 2:
                enemies[spawnIndex].x = super.x - 25;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 8;
                } else {
                    enemies[spawnIndex].y = super.y - 18;
                }
                break;

            case 3:
                enemies[spawnIndex].x = super.x - 30;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 8;
                } else {
                    enemies[spawnIndex].y = super.y - 17;
                }
                break;

            case 4:
                if (alert) {
                    enemies[spawnIndex].x = super.x - 38;
                    enemies[spawnIndex].y = super.y - 8;
                } else {
                    enemies[spawnIndex].x = super.x - 30;
                    enemies[spawnIndex].y = super.y - 18;
                }
                break;

            case 5:
                enemies[spawnIndex].x = super.x - 40;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 7;
                } else {
                    enemies[spawnIndex].y = super.y - 25;
                }
                break;
            }
            break;

        case 4:
            enemies[spawnIndex].setVelocity(20, 0);
            switch (stage) {
            case 1:
                enemies[spawnIndex].x = super.x + 30;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 5;
                } else {
                    enemies[spawnIndex].y = super.y - 25;
                }
                break;

            case 2:
                enemies[spawnIndex].x = super.x + 25;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 8;
                } else {
                    enemies[spawnIndex].y = super.y - 18;
                }
                break;

            case 3:
                enemies[spawnIndex].x = super.x + 30;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 8;
                } else {
                    enemies[spawnIndex].y = super.y - 17;
                }
                break;

            case 4:
                if (alert) {
                    enemies[spawnIndex].x = super.x + 38;
                    enemies[spawnIndex].y = super.y - 8;
                } else {
                    enemies[spawnIndex].x = super.x + 30;
                    enemies[spawnIndex].y = super.y - 18;
                }
                break;

            case 5:
                enemies[spawnIndex].x = super.x + 30;
                if (alert) {
                    enemies[spawnIndex].y = super.y - 7;
                } else {
                    enemies[spawnIndex].y = super.y - 25;
                }
                break;
            }
            break;
        }
    }

    /**
     * The second enemy gets the attack animation for the stage and is not counted in spawnsLeft.
     */
    private void spawnAlt() {
        enemies[spawnIndexAlt].side = 0;
        enemies[spawnIndexAlt].alive = true;
        enemies[spawnIndexAlt].direction = lane;
        enemies[spawnIndexAlt].setAttackAnimation(stage);
        placeEnemyAlt(lane, stage);
    }

    /**
     * Places the enemy like placeEnemy but with zero velocity, so the second enemy stays where it
     * is put.
     */
    private void placeEnemyAlt(final int lane, final int stage) {
        switch (lane) {
        case 0:
            enemies[spawnIndexAlt].setVelocity(0, 0);
            switch (stage) {
            case 1:
                enemies[spawnIndexAlt].x = super.x - 30;
                if (alert) {
                    enemies[spawnIndexAlt].y = super.y - 5;
                } else {
                    enemies[spawnIndexAlt].y = super.y - 25;
                }
                break;

            case 2:
                if (alert) {
                    enemies[spawnIndexAlt].x = super.x - 32;
                    enemies[spawnIndexAlt].y = super.y - 8;
                } else {
                    enemies[spawnIndexAlt].x = super.x - 24;
                    enemies[spawnIndexAlt].y = super.y - 18;
                }
                break;

            case 3:
                if (alert) {
                    enemies[spawnIndexAlt].x = super.x - 30;
                    enemies[spawnIndexAlt].y = super.y - 8;
                } else {
                    enemies[spawnIndexAlt].x = super.x - 20;
                    enemies[spawnIndexAlt].y = super.y - 17;
                }
                break;

            case 4:
                if (alert) {
                    enemies[spawnIndexAlt].x = super.x - 38;
                    enemies[spawnIndexAlt].y = super.y - 8;
                } else {
                    enemies[spawnIndexAlt].x = super.x - 30;
                    enemies[spawnIndexAlt].y = super.y - 18;
                }
                break;

            case 5:
                enemies[spawnIndexAlt].x = super.x - 30;
                if (alert) {
                    enemies[spawnIndexAlt].y = super.y - 7;
                } else {
                    enemies[spawnIndexAlt].y = super.y - 25;
                }
                break;
            }
            break;

        case 4:
            enemies[spawnIndexAlt].setVelocity(0, 0);
            switch (stage) {
            case 1:
                enemies[spawnIndexAlt].x = super.x + 30;
                if (alert) {
                    enemies[spawnIndexAlt].y = super.y - 5;
                } else {
                    enemies[spawnIndexAlt].y = super.y - 25;
                }
                break;

            case 2:
                if (alert) {
                    enemies[spawnIndexAlt].x = super.x + 32;
                    enemies[spawnIndexAlt].y = super.y - 8;
                } else {
                    enemies[spawnIndexAlt].x = super.x + 24;
                    enemies[spawnIndexAlt].y = super.y - 18;
                }
                break;

            case 3:
                enemies[spawnIndexAlt].x = super.x + 20;
                if (alert) {
                    enemies[spawnIndexAlt].x = super.x + 30;
                    enemies[spawnIndexAlt].y = super.y - 8;
                } else {
                    enemies[spawnIndexAlt].x = super.x + 20;
                    enemies[spawnIndexAlt].y = super.y - 17;
                }
                break;

            case 4:
                if (alert) {
                    enemies[spawnIndexAlt].x = super.x + 38;
                    enemies[spawnIndexAlt].y = super.y - 8;
                } else {
                    enemies[spawnIndexAlt].x = super.x + 30;
                    enemies[spawnIndexAlt].y = super.y - 18;
                }
                break;

            case 5:
                enemies[spawnIndexAlt].x = super.x + 30;
                if (alert) {
                    enemies[spawnIndexAlt].y = super.y - 7;
                } else {
                    enemies[spawnIndexAlt].y = super.y - 25;
                }
                break;
            }
            break;
        }
    }
}
