/*
 * Controls one enemy. Each isDone call chooses a mode, direction, pose and weapon from the
 * target's position and a 10 s decision timer, then walks or shoots. The setters call selectFrame
 * only when a value really changes. selectFrame maps those four values plus alternate to a sprite
 * from animations and restarts it. Because of this, the animation keeps playing while isDone
 * repeats the same choice. Shots go through launchShot on a free bullets or rockets slot, released
 * on the weapon's fire frame. takeDamage, the hurt markers and deactivate share the hit points and
 * position, and deactivate parks the object so spawn can reuse it.
 */
import javax.microedition.lcdui.Graphics;

public class Monster
extends SpriteMover {
   /**
    * Two hurt-effect sprites shown above the monster after a hit, parked at (-100, -100) while
    * hidden. Only createHurtMarkers fills them, and it must run before takeDamage,
    * updateHurtMarkers or deactivate touch them.
    */
   public SpriteObject[] hurtMarkers;
   /**
    * Map whose part 1 the walk methods move the monster across; isDone passes it to walk.
    */
   public LevelLoader view;
   /**
    * Shared game screen taken from SMIDlet.instance.gameScreen; it supplies camera position,
    * groundY, score, sounds, drops and the hurt-marker art.
    */
   public LevelScreen world;
   /**
    * Object the monster reacts to: isDone reads its x, y, state, weapon and shotFired, and weapon
    * 8 shots are aimed at its x.
    */
   public GameLevel target;
   /**
    * Sprite table for selectFrame: indices 0 to 11 while direction is 4, and the same layout 12
    * higher (12 to 23) while it is 8.
    */
   public LevelData animations;
   /**
    * Slots for every weapon except 7; a slot is free while its alive flag is false. The
    * constructor leaves this and rockets null, so both must be set before isDone runs in mode 2.
    */
   public Projectile[] bullets;
   /**
    * Slots used only by weapon 7, each launched with animation 1.
    */
   public MovingSprite[] rockets;
   /**
    * Indexes Draw.fireFrames and picks the projectile kind; isDone only chooses it from 6 to 8.
    */
   public int weaponType;
   /**
    * Added to world.score by takeDamage whenever a hit leaves hitPoints at or below 0.
    */
   public int scoreValue;
   /**
    * The value hitPoints is restored to by deactivate.
    */
   public int maxHitPoints;
   public int hitPoints;
   /**
    * Pixels moved per walk call; isDone sets it to 3 when alternate and to 5 otherwise before
    * walking.
    */
   public int walkStep;
   public int touchDamage;
   /**
    * Starts at -1, which no case matches, so the first setMode always runs selectFrame. In isDone,
    * 0 walks, 2 attacks, 3 plays the death animation and then deactivates, and 8 waits for its
    * animation to end before attacking; 4, 5 and 6 switch to 8 when their checks pass.
    */
   public int mode;
   /**
    * Aim of the shot, also copied to the projectile as its direction: 0 and 2 go with direction 4,
    * 4 and 6 with direction 8, and 2 and 6 fire diagonally upward.
    */
   public int pose;
   /**
    * 4 faces toward smaller x and 8 toward larger x, as the rocket speeds in launchShot show;
    * selectFrame handles no other value.
    */
   public int direction;
   /**
    * x minus |cameraX|, refreshed at the start of each active isDone; isOnScreen and the edge
    * checks read it.
    */
   public int screenX;
   /**
    * Set on frame 0 and cleared when a shot leaves, so a fire frame that lasts several calls fires
    * only once.
    */
   public boolean armed;
   /**
    * True from a hit until isDone sees recoilTimer's window run out.
    */
   public boolean recoiling;
   /**
    * Set when the current animation finishes; mode 8 waits for it before attacking, and isDone
    * clears it when it enters modes 3 and 8.
    */
   public boolean ready;
   /**
    * Selects the alternate sprites, a walk step of 3 instead of 5, weapon 7, and a rocket start 5
    * px rather than 20 px above y for level shots.
    */
   public boolean alternate;
   /**
    * True from a hit until updateHurtMarkers sees the marker animation end; deactivate also clears
    * it.
    */
   public boolean hurtMarkersShown;
   /**
    * Turret's patrol sets this while alive and uses it to explode once after landing.
    */
   public boolean triggered;
   /**
    * False while parked: spawn works only on an inactive monster, and paint and isDone do nothing
    * for it.
    */
   public boolean active;
   /**
    * Index of the free bullets or rockets slot, chosen just before each launchShot call.
    */
   public int slotIndex;
   /**
    * Each timer is armed with start() and then countDown(). With this Timer, remaining() counts down
    * only while it is not held.
    */
   public Timer decisionTimer;
   public Timer recoilTimer;
   /**
    * Started whenever mode 8 begins.
    */
   public Timer cooldownTimer;

   /**
    * Starts on the first sprite of levelData. The caller must still run createHurtMarkers, and
    * assign bullets and rockets, before the monster is hit or attacks.
    */
   public Monster(LevelData levelData, GameLevel player2, LevelLoader view, int spawnX, int spawnY) {
      super(levelData.sprites[0], spawnX, spawnY);
      this.touchDamage = 10;
      this.mode = -1;
      this.animations = levelData;
      this.world = SMIDlet.instance.gameScreen;
      this.target = player2;
      this.view = view;
      // The decision countdown of 10 s begins at the countDown below. The cooldown is 300 ms and the
      // recoil 100 ms.
      this.decisionTimer = new Timer(10000);
      this.cooldownTimer = new Timer(300);
      this.recoilTimer = new Timer(100);
      this.decisionTimer.start();
      this.decisionTimer.countDown();
      // hitPoints starts equal to maxHitPoints (5), so five 1-point hits or one 5-point hit kill
      // it.
      this.walkStep = 5;
      this.maxHitPoints = 5;
      this.hitPoints = this.maxHitPoints;
      this.scoreValue = 100;
      // Only the array is allocated here; its elements stay null until createHurtMarkers.
      this.hurtMarkers = new SpriteObject[2];
   }

   /**
    * Builds both markers from world.hurtAnim sprites 0 and 1 with world.hurtImage, parked
    * off-screen, and adds them to map part 1.
    */
   public final void createHurtMarkers() {
      for (int i = 0; i < this.hurtMarkers.length; i++) {
         this.hurtMarkers[i] = new SpriteObject(this.world.hurtAnim.sprites[i], -100, -100);
         this.hurtMarkers[i].setImage(this.world.hurtImage);
         this.world.getMap().parts[1].addSprite(this.hurtMarkers[i]);
      }
   }

   /**
    * Returns the current animation frame index, which is compared against Draw.fireFrames to
    * time shots.
    */
   public final int getFrameIndex() {
      return this.sprite.getFrameIndex();
   }

   /**
    * True only on the last frame once its display time has run out; for a 4-frame animation that
    * is frame 3 with sprite.remaining() at 0.
    */
   public final boolean isAnimationFinished() {
      return this.getFrameIndex() == this.sprite.frames.length - 1 && this.sprite.remaining() == 0;
   }

   /**
    * The same check for any SpriteObject; updateHurtMarkers uses it on hurtMarkers[0].
    */
   public static boolean isAnimationFinished(SpriteObject part) {
      return part.sprite.getFrameIndex() == part.sprite.frames.length - 1 && part.sprite.remaining() == 0;
   }

   /**
    * These setters reselect the sprite only on a real change, because selectFrame restarts
    * multi-frame animations. isDone calls them on every pass, and restarting each time would keep
    * an animation from ever finishing.
    */
   public final void setDirection(int direction) {
      if (this.direction != direction) {
         this.direction = direction;
         this.selectFrame();
      }
   }

   public final void setPose(int pose) {
      if (this.pose != pose) {
         this.pose = pose;
         this.selectFrame();
      }
   }

   public final void setMode(int mode) {
      if (this.mode != mode) {
         this.mode = mode;
         this.selectFrame();
      }
   }

   public final void setWeaponType(int animIndex) {
      if (this.weaponType != animIndex) {
         this.weaponType = animIndex;
         this.selectFrame();
      }
   }

   public final void setAlternate(boolean alternate) {
      if (this.alternate != alternate) {
         this.alternate = alternate;
         this.selectFrame();
      }
   }

   /**
    * Hit points may go negative. Entering mode 3 is left to isDone, which checks for 0 or below.
    */
   public final void takeDamage(int damage) {
      this.hitPoints -= damage;
      if (this.hitPoints <= 0) {
         this.onKilled();
         this.world.score += this.scoreValue;
      }

      // Calling start and then countDown restarts the 100 ms recoil window from now.
      this.recoilTimer.start();
      this.recoilTimer.countDown();
      this.recoiling = true;
      this.hurtMarkersShown = true;
      // The upper part sits 30 px and the lower part 15 px above the monster, and updateHurtMarkers
      // keeps them following.
      this.hurtMarkers[0].x = this.x;
      this.hurtMarkers[0].y = this.y - 30;
      this.hurtMarkers[1].x = this.x;
      this.hurtMarkers[1].y = this.y - 15;
   }

   /**
    * Plays one of roleSounds, picked by randomInt(0, 3), only when world.soundsIdle() reports true.
    */
   public void onKilled() {
      if (this.world.soundsIdle()) {
         this.world.roleSounds[GameUtils.randomInt(0, 3)].play(1);
      }
   }

   /**
    * Moves in the given direction with walkStep as the step; the overload below takes the step
    * explicitly. It differs from Turret's walk only in the sixth moveBy argument.
    */
   public void walk(LevelLoader view, int direction) {
      this.moveBy(view.map.parts[1], direction, this.walkStep, 0, 0, false, false, true);
   }

   public void walk(LevelLoader view, int direction, int step) {
      this.moveBy(view.map.parts[1], direction, step, 0, 0, false, false, true);
   }

   /**
    * Poses 0 and 2 on direction 4 match poses 4 and 6 on direction 8, 12 sprites higher; for
    * example, mode 2 with weapon 7, pose 4 and alternate gives 17 = 5 + 12. Modes 1 and 7, unknown
    * values and unlisted combinations keep the current sprite, yet the restart below still runs.
    */
   public void selectFrame() {
      switch (this.direction) {
         case 4:
            switch (this.mode) {
               case 0:
                  if (this.alternate) {
                     this.setSprite(this.animations.sprites[4]);
                  } else {
                     this.setSprite(this.animations.sprites[0]);
                  }
                  break;
               case 1:
               case 7:
               default:
                  break;
               case 2:
                  switch (this.weaponType) {
                     case 6:
                        switch (this.pose) {
                           case 0:
                           case 2:
                              this.setSprite(this.animations.sprites[3]);
                           case 3:
                           case 4:
                           case 5:
                           case 6:
                           default:
                              break;
                        }

                        break;
                     case 7:
                        switch (this.pose) {
                           case 0:
                              if (this.alternate) {
                                 this.setSprite(this.animations.sprites[5]);
                              } else {
                                 this.setSprite(this.animations.sprites[1]);
                              }
                              break;
                           case 2:
                              if (this.alternate) {
                                 this.setSprite(this.animations.sprites[2]);
                              } else {
                                 this.setSprite(this.animations.sprites[2]);
                              }
                           case 1:
                           default:
                              break;
                        }

                        break;
                     case 8:
                        switch (this.pose) {
                           case 0:
                           case 2:
                              this.setSprite(this.animations.sprites[7]);
                           case 3:
                           case 4:
                           case 5:
                           case 6:
                           default:
                              break;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 3:
                  this.setSprite(this.animations.sprites[11]);
                  break;
               case 4:
                  this.setSprite(this.animations.sprites[8]);
                  break;
               case 5:
                  this.setSprite(this.animations.sprites[9]);
                  break;
               case 6:
                  this.setSprite(this.animations.sprites[10]);
                  break;
               case 8:
                  this.setSprite(this.animations.sprites[6]);
            }
            break;
         case 8:
            switch (this.mode) {
               case 0:
                  if (this.alternate) {
                     this.setSprite(this.animations.sprites[16]);
                  } else {
                     this.setSprite(this.animations.sprites[12]);
                  }
                  break;
               case 1:
               case 7:
               default:
                  break;
               case 2:
                  switch (this.weaponType) {
                     case 6:
                        switch (this.pose) {
                           case 0:
                           case 1:
                           case 2:
                           case 3:
                           default:
                              break;
                           case 4:
                           case 6:
                              this.setSprite(this.animations.sprites[15]);
                        }
                        break;
                     case 7:
                        switch (this.pose) {
                           case 0:
                           case 1:
                           case 2:
                           case 3:
                           default:
                              break;
                           case 4:
                              if (this.alternate) {
                                 this.setSprite(this.animations.sprites[17]);
                              } else {
                                 this.setSprite(this.animations.sprites[13]);
                              }
                              break;
                           case 6:
                              this.setSprite(this.animations.sprites[14]);
                        }
                        break;
                     case 8:
                        switch (this.pose) {
                           case 0:
                           case 1:
                           case 2:
                           case 3:
                           default:
                              break;
                           case 4:
                           case 6:
                              this.setSprite(this.animations.sprites[19]);
                        }
                  }
                  break;
               case 3:
                  this.setSprite(this.animations.sprites[23]);
                  break;
               case 4:
                  this.setSprite(this.animations.sprites[20]);
                  break;
               case 5:
                  this.setSprite(this.animations.sprites[21]);
                  break;
               case 6:
                  this.setSprite(this.animations.sprites[22]);
                  break;
               case 8:
                  this.setSprite(this.animations.sprites[18]);
            }
      }

      // Any multi-frame sprite, new or kept, starts over at frame 0. This is why the setters only
      // reach here on a change.
      Animation anim;
      if ((anim = this.sprite).frames.length > 1) {
         anim.setFrame(0);
         anim.reset();
      }

   }

   /**
    * Returns false and changes nothing if the monster is already active. Pose then follows the
    * facing: 0 for direction 4 and 4 for direction 8, while any other direction keeps the old
    * pose.
    */
   public final boolean spawn(int mode, int direction, int x, int y) {
      if (!this.active) {
         this.active = true;
         this.x = x;
         this.y = y;
         this.setDirection(direction);
         this.setMode(mode);
         if (direction == 4) {
            this.setPose(0);
         } else if (direction == 8) {
            this.setPose(4);
         }

         return true;
      }
      return false;
   }

   /**
    * Parks the monster and its hurt markers at (-100, -100) and restores full hit points so the
    * object can be reused.
    */
   public final void deactivate() {
      this.active = false;
      this.x = -100;
      this.y = -100;
      this.hitPoints = this.maxHitPoints;
      this.hurtMarkers[0].x = -100;
      this.hurtMarkers[0].y = -100;
      this.hurtMarkers[1].x = -100;
      this.hurtMarkers[1].y = -100;
      this.hurtMarkersShown = false;
   }

   /**
    * Drops only once the current animation has ended. The random effect index is kept unless it is
    * 6, 10 or 11, which become 3; for example, a roll of 6 spawns drop 3 at the monster's
    * position.
    */
   public void spawnRandomDrop() {
      if (this.isAnimationFinished()) {
         int effectIndex = GameUtils.randomInt(0, 9);
         if (effectIndex == 6 || effectIndex == 11 || effectIndex == 10) {
            effectIndex = 3;
         }

         this.world.spawnDrop(effectIndex, this.x, this.y);
      }

   }

   /**
    * A MovingSprite mover, Projectile among them, is stopped; every other mover passes.
    */
   public boolean letsPass(SpriteObject mover) {
      if (mover instanceof MovingSprite) {
         return false;
      } else {
         return true;
      }
   }

   public boolean blocksPassage(SpriteObject player) {
      return false;
   }

   /**
    * The hurt markers follow the monster until the animation of hurtMarkers[0] has played
    * through, then they are parked and hurtMarkersShown is cleared.
    */
   public final void updateHurtMarkers() {
      if (this.active && this.hurtMarkersShown) {
         if (isAnimationFinished(this.hurtMarkers[0])) {
            this.hurtMarkersShown = false;
            this.hurtMarkers[0].x = -100;
            this.hurtMarkers[0].y = -100;
            this.hurtMarkers[1].x = -100;
            this.hurtMarkers[1].y = -100;
         } else {
            this.hurtMarkers[0].x = this.x;
            // With the alternate sprites, both markers sit 15 px above y instead of 30 and 15.
            if (this.alternate) {
               this.hurtMarkers[0].y = this.y - 15;
            } else {
               this.hurtMarkers[0].y = this.y - 30;
            }

            this.hurtMarkers[1].x = this.x;
            this.hurtMarkers[1].y = this.y - 15;
         }
      }

      // This calls super rather than this because isDone calls updateHurtMarkers, and dispatching to it
      // here would recurse without end.
      super.isDone();
   }

   /**
    * Parked monsters are skipped, so nothing is drawn at their (-100, -100) position.
    */
   public final void paint(Graphics dest, int x, int y, int startRow, int endRow, int startCol, int endCol) {
      if (this.active) {
         super.paint(dest, x, y, startRow, endRow, startCol, endCol);
      }

   }

   /**
    * Both ends are inclusive and screenX comes from the last isDone; with a 240 px screen, screenX
    * 0 through 240 counts as on screen.
    */
   public final boolean isOnScreen() {
      return this.screenX >= 0 && this.screenX <= Draw.screenWidth;
   }

   /**
    * Runs one behaviour step and returns true on every path. screenX is refreshed first because
    * the attack, edge and off-screen checks read it. Next, finished animations set ready or end a
    * death, and mode 2 offers launchShot a free slot. Hit points, the mode-specific choices,
    * movement and the off-screen test follow in that order.
    */
   public boolean isDone() {
      if (!this.active) {
         return true;
      } else {
         this.screenX = this.x - Math.abs(this.world.cameraX);
         Math.abs(this.world.cameraY);
         // A finished mode 3 animation means the death has played out, so the drop spawns before
         // deactivate parks the monster.
         if (this.isAnimationFinished()) {
            if (this.mode == 3) {
               this.spawnRandomDrop();
               this.deactivate();
            }

            this.ready = true;
         }

         this.updateHurtMarkers();
         // launchShot is offered the first free slot on every pass in mode 2 and fires only on the
         // weapon's fire frame; with no free slot, nothing fires on this pass.
         if (this.mode == 2) {
            if (this.weaponType == 7) {
               for (int m = 0; m < this.rockets.length; m++) {
                  if (!this.rockets[m].alive) {
                     this.slotIndex = m;
                     this.launchShot();
                     break;
                  }
               }
            } else {
               for (int m = 0; m < this.bullets.length; m++) {
                  if (!this.bullets[m].alive) {
                     this.slotIndex = m;
                     this.launchShot();
                     break;
                  }
               }
            }
         }

         // A dead monster only switches to mode 3 here and returns early, skipping movement and
         // the off-screen test until its death animation ends.
         if (this.hitPoints <= 0) {
            this.setMode(3);
            this.ready = false;
            return true;
         } else {
            // On screen, modes 4, 5 and 6 react in three cases: the target is within 10 px
            // horizontally, it is in state 3 with a nonzero weapon, or shotFired is set. They then
            // enter mode 8 and clear ready, so mode 8 waits for its own animation.
            if (this.mode == 4 || this.mode == 6 || this.mode == 5) {
               if (this.isOnScreen() && (this.mode != 8 && (Math.abs(this.target.x - this.x) < 10 || this.target.state == 3 && this.target.weapon != 0) || this.target.shotFired)) {
                  this.setMode(8);
                  this.ready = false;
                  this.cooldownTimer.start();
                  this.cooldownTimer.countDown();
               }
            } else if (this.mode == 8) {
               if (this.ready) {
                  this.setDirection(4);
                  this.setPose(0);
                  this.setWeaponType(GameUtils.randomInt(6, 8));
                  this.setAlternate(false);
                  this.setMode(2);
                  this.ready = false;
               }
            } else if (this.y < this.world.groundY - 25) {
               if (this.target.x > this.x) {
                  this.setDirection(8);
                  this.setPose(4);
               } else if (this.target.x < this.x) {
                  this.setDirection(4);
                  this.setPose(0);
               }

               this.setWeaponType(8);
               this.setAlternate(false);
               this.setMode(2);
            } else {
               // On the ground it turns toward the target and aims upward when the target is more
               // than 40 px higher. For example, y 200 against target y 150 gives 50, so pose 6
               // when facing right.
               if (this.target.x > this.x) {
                  this.setDirection(8);
                  if (this.y - this.target.y > 40) {
                     this.setPose(6);
                  } else {
                     this.setPose(4);
                  }
               } else if (this.target.x < this.x) {
                  this.setDirection(4);
                  if (this.y - this.target.y > 40) {
                     this.setPose(2);
                  } else {
                     this.setPose(0);
                  }
               }

               // Within 30 px weapon 6 is chosen. Its Draw.fireFrames entry is -1, so
               // launchShot releases nothing for it.
               if (Math.abs(this.target.x - this.x) <= 30) {
                  this.setAlternate(false);
                  this.setWeaponType(6);
                  this.setMode(2);
               } else {
                  // Each time the decision timer has run out, alternate is rerolled, and it
                  // becomes true only when randomInt(0, 9) returns more than 8.
                  if (this.decisionTimer.remaining() == 0L) {
                     this.setAlternate(GameUtils.randomInt(0, 9) > 8);
                  }

                  if (this.alternate) {
                     this.setWeaponType(7);
                  } else if (this.decisionTimer.remaining() % 1000L == 0L) {
                     this.setWeaponType(GameUtils.randomInt(0, 1) > 0 ? 8 : 7);
                  }
               }

               // Each expiry picks the mode for the next 10 s. On screen it attacks unless
               // randomInt(0, 9) returns 0, which means walk; off screen it always walks.
               if (this.decisionTimer.remaining() == 0L) {
                  if (this.isOnScreen()) {
                     this.setMode(GameUtils.randomInt(0, 9) > 0 ? 2 : 0);
                  } else {
                     this.setMode(0);
                  }

                  this.decisionTimer.start();
                  this.decisionTimer.countDown();
               }

               // Walking follows the facing chosen above, and alternate walks more slowly.
               if (this.mode == 0) {
                  if (this.alternate) {
                     this.walkStep = 3;
                  } else {
                     this.walkStep = 5;
                  }

                  if (this.direction == 4) {
                     this.walk(this.view, 4);
                  } else if (this.direction == 8) {
                     this.walk(this.view, 8);
                  }
               }

               // From 30 px past the left edge up to 10 px inside it, the monster is turned right
               // and walked back in. The method then returns before the off-screen test and the
               // recoil check; for example, screenX -20 moves right by walkStep.
               if (this.screenX >= -30 && this.screenX < 10) {
                  this.setDirection(8);
                  this.setMode(0);
                  this.walk(this.view, 8);
                  return true;
               }
            }

            // The kept range is -screenWidth to 2 × screenWidth. With a 240 px view, screenX below
            // -240 or above 480 deactivates the monster.
            if (this.screenX < -Draw.screenWidth) {
               this.deactivate();
               return true;
            } else if (this.screenX > Draw.screenWidth << 1) {
               this.deactivate();
               return true;
            } else {
               // Recoil ends once the 100 ms window from the last hit has passed.
               if (this.recoiling && this.recoilTimer.remaining() == 0L) {
                  this.recoiling = false;
               }

               return true;
            }
         }
      }
   }

   /**
    * Releases one projectile per animation cycle. armed is set on frame 0 and used up on the frame
    * given by Draw.fireFrames[weaponType], which is frame 1 for weapon 7 and frame 2 for
    * weapon 8. The caller must set slotIndex to a free slot first, and weaponType must stay within
    * the 17-entry table.
    */
   public void launchShot() {
      // Nothing fires outside mode 2, or for a weapon whose fire frame is -1, such as 6.
      if (Draw.fireFrames[this.weaponType] != -1 && this.mode == 2) {
         if (this.getFrameIndex() == 0) {
            this.armed = true;
         }

         if (this.armed && this.getFrameIndex() == Draw.fireFrames[this.weaponType]) {
            this.armed = false;
            // Weapon 7 launches from rockets with animation 1. Any other weapon launches from
            // bullets with its weapon number as the Projectile animation, so weapon 8 shows
            // Projectile sprite 8.
            if (this.weaponType == 7) {
               this.rockets[this.slotIndex].side = 1;
               this.rockets[this.slotIndex].alive = true;
               this.rockets[this.slotIndex].direction = this.pose;
               this.rockets[this.slotIndex].setAnimation(1);
            } else {
               this.bullets[this.slotIndex].side = 1;
               this.bullets[this.slotIndex].alive = true;
               this.bullets[this.slotIndex].direction = this.pose;
               this.bullets[this.slotIndex].setAnimation(this.weaponType);
            }

            // Speed and start point depend on pose: 0 and 4 shoot level, and 2 and 6 diagonally
            // upward. Poses 1, 3 and 5 leave the projectile's speed and position as they were.
            switch (this.pose) {
               case 0:
                  switch (this.weaponType) {
                     case 7:
                        this.rockets[this.slotIndex].setVelocity(-10, 0);
                        if (this.alternate) {
                           this.rockets[this.slotIndex].x = this.x - 30;
                           this.rockets[this.slotIndex].y = this.y - 5;
                        } else {
                           this.rockets[this.slotIndex].x = this.x - 30;
                           this.rockets[this.slotIndex].y = this.y - 20;
                        }
                        break;
                     case 8:
                        // Weapon 8 is lobbed with vertical speed -10 and a horizontal speed of one
                        // twentieth of the gap to the target, truncated. A target 200 px to the
                        // left gives -10, and one 15 px away gives 0.
                        this.bullets[this.slotIndex].setVelocity((this.target.x - this.x) / 20, -10);
                        this.bullets[this.slotIndex].x = this.x - 30;
                        this.bullets[this.slotIndex].y = this.y - 30;
                  }
                  break;
               case 1:
               case 3:
               case 5:
               default:
                  break;
               case 2:
                  switch (this.weaponType) {
                     case 7:
                        this.rockets[this.slotIndex].setVelocity(-10, -10);
                        if (this.alternate) {
                           this.rockets[this.slotIndex].x = this.x;
                           this.rockets[this.slotIndex].y = this.y - 30;
                        } else {
                           this.rockets[this.slotIndex].x = this.x;
                           this.rockets[this.slotIndex].y = this.y - 30;
                        }
                        break;
                     case 8:
                        this.bullets[this.slotIndex].setVelocity((this.target.x - this.x) / 20, -10);
                        this.bullets[this.slotIndex].x = this.x - 30;
                        this.bullets[this.slotIndex].y = this.y - 30;
                  }
                  break;
               case 4:
                  switch (this.weaponType) {
                     case 7:
                        this.rockets[this.slotIndex].setVelocity(10, 0);
                        if (this.alternate) {
                           this.rockets[this.slotIndex].x = this.x + 30;
                           this.rockets[this.slotIndex].y = this.y - 5;
                        } else {
                           this.rockets[this.slotIndex].x = this.x + 30;
                           this.rockets[this.slotIndex].y = this.y - 20;
                        }
                        break;
                     case 8:
                        this.bullets[this.slotIndex].setVelocity((this.target.x - this.x) / 20, -10);
                        this.bullets[this.slotIndex].x = this.x + 30;
                        this.bullets[this.slotIndex].y = this.y - 30;
                  }
                  break;
               case 6:
                  switch (this.weaponType) {
                     case 7:
                        this.rockets[this.slotIndex].setVelocity(10, -10);
                        if (this.alternate) {
                           this.rockets[this.slotIndex].x = this.x;
                           this.rockets[this.slotIndex].y = this.y - 30;
                        } else {
                           this.rockets[this.slotIndex].x = this.x;
                           this.rockets[this.slotIndex].y = this.y - 30;
                        }
                        break;
                     case 8:
                        this.bullets[this.slotIndex].setVelocity((this.target.x - this.x) / 20, -10);
                        this.bullets[this.slotIndex].x = this.x + 30;
                        this.bullets[this.slotIndex].y = this.y - 30;
                  }
            }

         }
      }
   }
}
