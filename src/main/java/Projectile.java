/**
 * A shot slot that maps an entry index both to a sprite and to a damage value; the constructor
 * puts it on side 1 with accelerationY 2. setAnimation records the index with setState, picks a
 * sprite from the level's table and restarts multi-frame sprites. setDamageForState sets the
 * damage from the same indices.
 */
public class Projectile
extends MovingSprite {
   public Projectile(LevelData levelData) {
      super(levelData);
      this.side = 1;
      this.accelerationY = 2;
   }

   /**
    * Entry 15 depends on direction: 0, 2 and 3 use sprites 3 to 5, and 4, 6 and 7 use sprites 0 to
    * 2. Other directions, entries 9, 10 and 14, and unknown entries keep the current sprite.
    */
   public final void setAnimation(int entryIndex) {
      this.setState(entryIndex);
      switch (entryIndex) {
         case 8:
            this.setSprite(this.level.sprites[8]);
            break;
         case 11:
            this.setSprite(this.level.sprites[9]);
            break;
         case 12:
            this.setSprite(this.level.sprites[6]);
            break;
         case 13:
            this.setSprite(this.level.sprites[7]);
            break;
         case 15:
            switch (this.direction) {
               case 0:
                  this.setSprite(this.level.sprites[3]);
                  break;
               case 1:
               case 5:
               default:
                  break;
               case 2:
                  this.setSprite(this.level.sprites[4]);
                  break;
               case 3:
                  this.setSprite(this.level.sprites[5]);
                  break;
               case 4:
                  this.setSprite(this.level.sprites[0]);
                  break;
               case 6:
                  this.setSprite(this.level.sprites[1]);
                  break;
               case 7:
                  this.setSprite(this.level.sprites[2]);
            }
            break;
         case 9:
         case 10:
         case 14:
         default:
            break;
      }

      Animation anim;
      if ((anim = this.sprite).frames.length > 1) {
         anim.setFrame(0);
         anim.reset();
      }
   }

   /**
    * Unlisted indices leave damage unchanged.
    */
   public final void setDamageForState(int animIndex) {
      // Entries 11 and 12 hit hardest at 20, 8 and 15 deal 15, and 13 deals 10.
      switch (animIndex) {
         case 8:
            this.damage = 15;
            break;
         case 9:
         case 10:
         case 14:
         default:
            break;
         case 11:
            this.damage = 20;
            break;
         case 12:
            this.damage = 20;
            break;
         case 13:
            this.damage = 10;
            break;
         case 15:
            this.damage = 15;
      }

   }
}
