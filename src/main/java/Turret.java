/**
 * Enemy with three variants chosen by setVariant. Variant 0 only watches for death, variant 1
 * stands and fires level shots, and variant 2 patrols across the screen dropping shots, then falls
 * and explodes when killed. isDone parks it when it strays more than a screen width sideways or 50
 * px above or below the view. It then runs the variant's routine and updates the hurt markers.
 * Firing follows the same pattern as Monster, armed on frame 0 and launched into the first free
 * bullets slot.
 */
public class Turret
extends FlyingEnemy {
   public int variant;

   /**
    * The variant is applied after the superclass constructor, so its hit points replace any set
    * earlier; walkStep 10 and scoreValue 300 then replace the defaults.
    */
   public Turret(LevelData levelData, GameLevel player, LevelLoader view, int spawnX, int spawnY, int variant) {
      super(levelData, player, view, spawnX, spawnY);
      this.setVariant(variant);
      this.walkStep = 10;
      this.scoreValue = 300;
   }

   /**
    * Variants 0, 1 and 2 get 10, 40 and 60 hit points; any other variant keeps the current value.
    */
   public void setVariant(int variant) {
      this.variant = variant;
      this.selectFrame();
      switch (variant) {
         case 0:
            this.hitPoints = 10;
            break;
         case 1:
            this.hitPoints = 40;
            break;
         case 2:
            this.hitPoints = 60;
      }

   }

   /**
    * Variant 0 uses sprites 4 and 5 for directions 4 and 8, or 6 and 7 in mode 3. Variant 1 has
    * only direction 4, with sprite 1 in mode 3 and sprite 0 otherwise. Variant 2 uses sprites 2
    * and 3 whatever the mode. Other values keep the sprite but still restart it below.
    */
   public void selectFrame() {
      switch (this.variant) {
         case 0:
            switch (this.direction) {
               case 4:
                  switch (this.mode) {
                     case 3:
                        this.setSprite(this.animations.sprites[6]);
                        break;
                     default:
                        this.setSprite(this.animations.sprites[4]);
                  }
               case 5:
               case 6:
               case 7:
               default:
                  break;
               case 8:
                  switch (this.mode) {
                     case 3:
                        this.setSprite(this.animations.sprites[7]);
                        break;
                     default:
                        this.setSprite(this.animations.sprites[5]);
                  }
            }
            break;
         case 1:
            switch (this.direction) {
               case 4:
                  switch (this.mode) {
                     case 3:
                        this.setSprite(this.animations.sprites[1]);
                        break;
                     default:
                        this.setSprite(this.animations.sprites[0]);
                  }
               default:
                  break;
            }
            break;
         case 2:
            switch (this.direction) {
               case 4:
                  this.setSprite(this.animations.sprites[2]);
                  break;
               case 8:
                  this.setSprite(this.animations.sprites[3]);
            }
      }

      Animation anim;
      if ((anim = this.sprite).frames.length > 1) {
         anim.setFrame(0);
         anim.reset();
      }

   }

   /**
    * Turrets play no kill sound; takeDamage still adds their score.
    */
   public final void onKilled() {
   }

   /**
    * Variant 2 lets every mover pass. Other variants stop a MovingSprite, and stop a GameLevel
    * while alive.
    */
   public boolean letsPass(SpriteObject mover) {
      // For example, a GameLevel passes a variant 0 or 1 turret only once the turret's hit points
      // are 0 or less.
      if (this.variant == 2) {
         return true;
      } else {
         return (
            this.hitPoints <= 0 || !(mover instanceof GameLevel)
         ) && !(mover instanceof MovingSprite) ? true : false;
      }
   }

   public final boolean blocksPassage(SpriteObject player) {
      return false;
   }

   /**
    * Unlike Monster.isDone, this does not return early on death, and it always returns true.
    */
   public boolean isDone() {
      if (!this.active) {
         return true;
      } else {
         this.screenX = this.x - Math.abs(this.world.cameraX);
         Math.abs(this.world.cameraY);
         if (this.screenX < -Draw.screenWidth || this.screenX > Draw.screenWidth << 1) {
            this.deactivate();
         }

         if (this.variant == 0) {
            this.checkDeath();
         } else if (this.variant == 1) {
            this.shootWhenReady();
         } else if (this.variant == 2) {
            this.patrol();
         }

         if (this.recoiling && this.recoilTimer.remaining() == 0L) {
            this.recoiling = false;
         }

         // Repeats the sideways limits from x directly. The vertical limits then park it when y is
         // more than 50 px above cameraY, or more than 50 px below the bottom of the screen.
         if (this.x < Math.abs(this.world.cameraX) - Draw.screenWidth) {
            this.deactivate();
         } else if (this.x - Math.abs(this.world.cameraX) > Draw.screenWidth << 1) {
            this.deactivate();
         }

         if (this.y < Math.abs(this.world.cameraY) - 50) {
            this.deactivate();
         } else if (this.y - Math.abs(this.world.cameraY) > Draw.screenHeight + 50) {
            this.deactivate();
         }

         this.updateHurtMarkers();
         return true;
      }
   }

   /**
    * Fires at once, without Monster's fire-frame check, because shootWhenReady and patrol already
    * make it. Variant 1 sends a bullet left at speed 14 with action 11, from 50 px left and 23 px
    * up. Variant 2 drops one straight down at 14 with action 12, from 10 px below. Variant 0 fires
    * nothing.
    */
   public void launchShot() {
      if (this.variant == 1) {
         this.armed = false;
         this.bullets[this.slotIndex].side = 1;
         this.bullets[this.slotIndex].alive = true;
         this.bullets[this.slotIndex].direction = 4;
         this.bullets[this.slotIndex].setAction(11);
         this.bullets[this.slotIndex].setVelocity(-14, 0);
         this.bullets[this.slotIndex].x = this.x - 50;
         this.bullets[this.slotIndex].y = this.y - 23;
      } else if (this.variant == 2) {
         this.armed = false;
         this.bullets[this.slotIndex].side = 1;
         this.bullets[this.slotIndex].alive = true;
         this.bullets[this.slotIndex].direction = 8;
         this.bullets[this.slotIndex].setAction(12);
         this.bullets[this.slotIndex].setVelocity(0, 14);
         this.bullets[this.slotIndex].x = this.x;
         this.bullets[this.slotIndex].y = this.y + 10;
      }

   }

   /**
    * Unlike Monster's version, this does not wait for the animation, and 6, 10 and 11 are replaced
    * by 9.
    */
   public final void spawnRandomDrop() {
      int effect;
      if ((effect = GameUtils.randomInt(0, 9)) == 6 || effect == 11 || effect == 10) {
         effect = 9;
      }

      this.world.spawnDrop(effect, this.x, this.y);
   }

   /**
    * The drop happens once: only a negative value triggers it, and hit points are then set to 0,
    * so later calls just keep mode 3. Exactly 0 gives no drop. For example, 10 hit points and a
    * 15-point hit give -5, one drop, then 0.
    */
   public final void checkDeath() {
      if (this.hitPoints <= 0) {
         this.setMode(3);
         if (this.hitPoints < 0) {
            this.spawnRandomDrop();
            this.hitPoints = 0;
         }

      }
   }

   /**
    * While alive, the turret attacks continuously and releases one shot per animation cycle at
    * frame Draw.fireFrames[11], which is 1.
    */
   public void shootWhenReady() {
      // Death is handled the same way as in checkDeath.
      if (this.hitPoints <= 0) {
         this.setMode(3);
         if (this.hitPoints < 0) {
            this.spawnRandomDrop();
            this.hitPoints = 0;
         }

      } else {
         this.setPose(0);
         this.setMode(2);
         if (this.getFrameIndex() == 0) {
            this.armed = true;
         }

         if (this.armed) {
            if (this.getFrameIndex() == Draw.fireFrames[11]) {
               for (int i = 0; i < this.bullets.length; i++) {
                  if (!this.bullets[i].alive) {
                     this.slotIndex = i;
                     this.launchShot();
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * With no hit points left, it falls 10 px per call until within 10 px of groundY, drifting 5 px
    * sideways and turning at the screen edges. On landing, a turret that was triggered while alive
    * explodes once, enters mode 3 and may spawn a drop.
    */
   public final void patrol() {
      int relativeX = this.x - Math.abs(this.world.cameraX);
      if (this.hitPoints <= 0) {
         if (this.y < this.world.groundY - 10) {
            this.y += 10;
            if (relativeX <= 0) {
               this.setDirection(8);
            } else if (relativeX >= Draw.screenWidth) {
               this.setDirection(4);
            }

            if (this.direction == 4) {
               this.x -= 5;
            } else if (this.direction == 8) {
               this.x += 5;
            }
         } else if (this.triggered) {
            this.world.explode(6, 0, this.x, this.y);
            this.setMode(3);
            this.triggered = false;
            if (this.hitPoints < 0) {
               this.spawnRandomDrop();
               this.hitPoints = 0;
            }
         }
      } else {
         // Marks it as alive on patrol, so the landing explosion happens only for a turret that
         // was shot down, and only once.
         this.triggered = true;
         if (this.getFrameIndex() == 0) {
            this.armed = true;
         }

         if (this.armed) {
            // Drops a shot only when the target is within 20 px horizontally, at frame
            // Draw.fireFrames[12], which is 1.
            if (this.getFrameIndex() == Draw.fireFrames[12] && Math.abs(this.target.x - this.x) < 20) {
               for (int i = 0; i < this.bullets.length; i++) {
                  if (!this.bullets[i].alive) {
                     this.slotIndex = i;
                     this.launchShot();
                     break;
                  }
               }
            }
         }

         // It turns right once 40 px past the left edge, and is parked once 40 px past the right
         // edge.
         if (relativeX <= -40) {
            this.setDirection(8);
         } else if (relativeX >= Draw.screenWidth + 40) {
            this.setDirection(4);
            this.deactivate();
         }

         if (this.direction == 4) {
            this.walk(this.view, 4);
         } else if (this.direction == 8) {
            this.walk(this.view, 8);
         }
      }

   }

   /**
    * Same as Monster's walk except that the sixth moveBy argument is true.
    */
   public final void walk(LevelLoader view, int direction) {
      this.moveBy(view.map.parts[1], direction, this.walkStep, 0, 0, true, false, true);
   }

   public final void walk(LevelLoader view, int direction, int step) {
      this.moveBy(view.map.parts[1], direction, step, 0, 0, true, false, true);
   }
}
