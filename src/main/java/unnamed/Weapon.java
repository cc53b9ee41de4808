/*
 * Holds the state and helpers shared by weapon shots: per shot a position, facing, range and
 * owner, plus static image caches that are loaded per weapon type and freed together. AutoWeapon
 * overrides update and isValidTarget. findTargets combines isValidTarget and canHit to collect up
 * to five targets ahead of the owner, while findNearestTarget picks a single one. shoot and
 * hitEffect choose which Effect to spawn at an impact point. applyAreaDamage settles another
 * attacker's queued hits against victims near a point. Both target searches rely on canHit for the
 * team rule.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

public class Weapon
{
   /**
    * posX and posY are the world point that findTargets measures distance from and that isOnScreen
    * compares against the camera.
    */
   public int          posY;

   public int          posX;

   public byte         direction    = 1;

   public byte         level        = 1;

   /**
    * Inclusive upper bound on the distance from (posX, posY) at which findTargets accepts a
    * target.
    */
   public int          range;

   public short        weaponType   = 3;

   public boolean      done;

   public boolean      finished;

   public boolean      fromPlayer   = false;

   public int          delay        = 0;

   /**
    * The shooter: shoot and findTargets read its position, facing, attack type and team from here.
    */
   public Target       owner;

   /**
    * These static image caches are shared by all weapons; loadImages fills them per type and
    * releaseImages clears them.
    */
   public static Image bulletImage;

   public static Image skillImage;

   public static Image     bazokaImage;

   public static Image     danLuaImage;

   public static Image     nhotImage;

   public static Image     hieuung1Image;

   public static Image     hieuung2Image;

   public static Image     khoiBazokaImage;

   public static Image     shotgunImage;

   public static Image     sungtruongSkillImage;

   public static Image     bulletAngleImage;

   public static Image     extraImage;

   public static Image[]   rocketFrames;

   public static Image[]   sixNongFrames;

   public static Image[]   nhotFrames;

   public static Image[]   eff6nongFrames;

   /**
    * Sixteen entries, indexed 0 to 15 as the inline notes mark.
    */
   public static int[]     slotWeights  = { 0,     //index 0
                                          0, //1
                                          0, //2
                                          0, //3
                                          7, //4
                                          2,//5
                                          2, //6
                                          2, //7
                                          2, //8
                                          3, //9
                                          3, //10
                                          3, //11
                                          5, //12
                                          1,//13
                                          1,//14
                                          1//15
                                        };

   /**
    * Also sixteen entries, one for each index from 0 to 15.
    */
   public static int[]     slotCounts   = { 0, // index = 0
                                          1, // index = 1
                                          2, // index = 2
                                          3, // index = 3
                                          0, // index = 4
                                          3,  // index  = 5
                                          2, // index = 6
                                          1, // index = 7
                                          0, // index = 8
                                          1, // index = 9
                                         2, // index = 10
                                         3, // index = 11
                                         0, // index = 12
                                         3, // index = 13
                                         2, // index = 14
                                         1, // index = 15
                                        };
   /**
    * Sixteen ascending values running from 11 to 348.
    */
   public static int[] angleTable = {    11,  34,  56,  79, 101, 124, 146, 169, 191, 214, 236, 258, 281, 303, 326, 348 };

   public static Image[]   luudanFrames;

   /**
    * Nulling every cache, Flare's image included, makes the null guards in loadImages and in the
    * Flare constructor load the images again on next use.
    */
   public static void releaseImages()
   {
      bulletAngleImage = null;
      bulletImage = null;
      skillImage = null;
      bazokaImage = null;

      danLuaImage = null;
      nhotImage = null;
      hieuung1Image = null;
      hieuung2Image = null;
      khoiBazokaImage = null;
      rocketFrames = null;
      sixNongFrames = null;
      nhotFrames = null;
      eff6nongFrames = null;
      luudanFrames = null;

      shotgunImage = null;
      sungtruongSkillImage = null;

      Flare.flareImage = null;
      extraImage = null;
   }

   /**
    * Loads only the images the given weapon type needs. Each group sits behind a null check, so
    * repeat calls load nothing. For types 3 and 12, skill picks the skill image instead of the
    * bullet frames. Unlisted types load nothing.
    */
   public static void loadImages(int weaponType, boolean skill)
   {
      // Several types share images: types 3, 6 and 17 all fill sixNongFrames, types 3 and 12 share
      // the skill image, and types 5 and 7 both load hieuung2Image and khoiBazokaImage.
      switch(weaponType)
      {
        case 1:
           if(luudanFrames == null)
           {
              luudanFrames = new Image[6];
              for(int i = 0; i < 6; i++)
                 luudanFrames[i] = GameCanvas.loadImage("/bullet/luudan" + (i) + ".png");
           }
           break;
        case 3:
     
            // For type 3 the skill flag picks one group, and images loaded by an earlier call with
            // the other flag stay loaded.
            if(skill)
            {
               if(sungtruongSkillImage == null)
                  sungtruongSkillImage = GameCanvas.loadImage("/bullet/sungtruongSkill.png");
            }else
            {
               if(sixNongFrames == null)
               {
                  sixNongFrames = new Image[4];
                  for(int i = 0; i < 4; i++)
                     sixNongFrames[i] = GameCanvas.loadImage("/bullet/6nong" + (i) + ".png");
               }
            }
            break;
        case 6:
           if(eff6nongFrames == null)
           {
              eff6nongFrames = new Image[2];

              for(int i = 0; i < 2; i++)
                 eff6nongFrames[i] = GameCanvas.loadImage("/eff/eff6nong" + (i) + ".png");

              sixNongFrames = new Image[4];
              for(int i = 0; i < 4; i++)
                 sixNongFrames[i] = GameCanvas.loadImage("/bullet/6nong" + (i) + ".png");
           }
            break;
        case 7:
           // Only bazokaImage is tested, so the four images here load as one group.
           if(bazokaImage == null)
           {
              hieuung1Image = GameCanvas.loadImage("/eff/hieuung1.png");
              bazokaImage = GameCanvas.loadImage("/bullet/bazoka.png");
              hieuung2Image = GameCanvas.loadImage("/eff/hieuung2.png");
              khoiBazokaImage = GameCanvas.loadImage("/eff/khoiBazoka.png");
           }
           break;
        case 8:
           
            if(bulletImage == null)
            {
                bulletImage = GameCanvas.loadImage("/bullet/dan.png");
                skillImage = GameCanvas.loadImage("/bullet/skill-sung-ngam.png");
                if(weaponType == 4)
                {
                  sixNongFrames = new Image[4];
                  for(int i = 0; i < 4; i++)
                  {
                     sixNongFrames[i] = GameCanvas.loadImage("/bullet/6nong" + ( i ) + ".png");
                  }
                }
                
            }
            break;
        case 11:
          if(danLuaImage == null)
                danLuaImage = GameCanvas.loadImage("/bullet/danlua.png");
            break;
        case 12:
           if(skill)
            {
               if(sungtruongSkillImage == null)
                  sungtruongSkillImage = GameCanvas.loadImage("/bullet/sungtruongSkill.png");
            }else
            {
               // nhotImage guards both itself and the four nhotFrames.
               if(nhotImage == null)
               {
                  nhotImage = GameCanvas.loadImage("/eff/nhot.png");
                  nhotFrames = new Image[4];
                  for(int i = 0; i < 4; i++)
                     nhotFrames[i] = GameCanvas.loadImage("/bullet/dannhot" + (i) + ".png");
               }
            }
             break;
        case 4:
            if(shotgunImage == null)
            {
               shotgunImage = GameCanvas.loadImage("/bullet/shotgun.png");

               eff6nongFrames = new Image[2];
               for(int i = 0; i < 2; i++)
                  eff6nongFrames[i] = GameCanvas.loadImage("/eff/eff6nong" + (i) + ".png");

            }
            break;
        case 17:
           if(sixNongFrames == null)
           {
              sixNongFrames = new Image[4];
              for(int i = 0; i < 4; i++)
                 sixNongFrames[i] = GameCanvas.loadImage("/bullet/6nong" + (i) + ".png");
           }
            break;
        case 5:
            // rocketFrames guards this group, and the two effect images it loads are the same
            // fields type 7 fills, reassigned with fresh loads.
            if(rocketFrames == null)
            {
               rocketFrames = new Image[3];
               for(int i = 0; i < 3; i++)
                  rocketFrames[i] = GameCanvas.loadImage("/bullet/rocket" + (i) + ".png");

               hieuung2Image = GameCanvas.loadImage("/eff/hieuung2.png");
               khoiBazokaImage = GameCanvas.loadImage("/eff/khoiBazoka.png");
            }
            break;
         case 30:
            if(bulletAngleImage == null)
            {
               bulletAngleImage = GameCanvas.loadImage("/bullet/bulletAngle.png");
            }
            break;
         default:
            break;
      }
   }

   /**
    * Does nothing in the base class, and AutoWeapon overrides it with another empty body.
    */
   public void update()
   {
   }

   /**
    * Draws nothing in the base class.
    */
   public void render(ScaledGraphics graphics)
   {
      
   }

   /**
    * Bounds are inclusive: with cameraX 100 and screenWidth 240, posX 340 is on screen and 341 is
    * not.
    */
   public boolean isOnScreen()
   {
      if (posX < WorldScreen.cameraX) { return false; }
      if (posX > WorldScreen.cameraX + GameCanvas.screenWidth) { return false; }
      if (posY < WorldScreen.cameraY) { return false; }
      if (posY > WorldScreen.cameraY + GameCanvas.screenHeight) { return false; }
      return true;
   }

   /**
    * Applies the hits queued on attacker to heroes and mobs within 60 px of (posX, posY). It does
    * nothing for the local player or when attacker has no queue.
    */
   public static void applyAreaDamage(int posX, int posY, Target attacker, int direction)
   {
      if (attacker == Hero.getPlayer() || attacker.pendingHits == null) { return; }
      Target victim;
      Hit hit;
      // Walking backwards means removeElement only shifts entries that were already visited, so no
      // hit is skipped.
      for (int i = attacker.pendingHits.size() - 1; i >= 0; i--)
      {
         hit = (Hit) attacker.pendingHits.elementAt(i);
         // targetKind 0 looks up a hero, and any other kind looks up a mob.
         if (hit.targetKind == 0)
         {
            victim = WorldScreen.findHeroById(hit.targetId);
         } else
         {
            victim = WorldScreen.findMobById(hit.targetId);
         }
         if (victim != null)
         {
            // A hit outside 60 px stays queued for a later call, while a hit whose victim cannot
            // be found is dropped.
            if (Geometry.distance(victim.x, victim.y, posX, posY) <= 60)
            {
               victim.applyDamage(hit.hpLimit, hit.damage, hit.hitType);
               victim.onHit(direction);
               attacker.pendingHits.removeElement(hit);
            }
         } else attacker.pendingHits.removeElement(hit);
         
      }
   }

   /**
    * Returns the closest monster or hero strictly ahead of target on its facing side, or null if
    * there is none. A candidate must be on the same floor and at most 150 px away horizontally.
    * Distance is the x gap only. Direction -1 means left and every other value means right.
    */
   public static Target findNearestTarget(Target target, int maxRange)
   {
      Target nearest = null;
      Target monster;
      // Any candidate that passes the 150 px cut has a gap below this start value, so it can win.
      int minDistance = 1000;
      byte direction = target.getDirection();
      for (int i = 0; i < WorldScreen.monsters.size(); i++)
      {
         monster = (Target) WorldScreen.monsters.elementAt(i);
         if (monster == null || target == monster ||  
             monster.status != 0 || monster.state == 3 || 
             monster.state == 14 ||monster.state == 9 || 
         !canHit(target, monster)  || 
             target.getLane() != monster.getLane() || 
             Geometry.absDiff(monster.x, target.x) > 150) continue;
         // A gap of 0, meaning the same x as target, is rejected on either side. Example: target
         // at x 100 facing right, monster at 130 and hero at 120 gives the hero, with gap 20.
         if (direction != -1 && monster.x - target.x < minDistance && monster.x - target.x > 0)
         {
            nearest = monster;
            minDistance = monster.x - target.x;
         } else if (direction == -1 && target.x - monster.x < minDistance && target.x - monster.x > 0)
         {
            minDistance = target.x - monster.x;
            nearest = monster;
         }
      }
      Hero hero;
      for (int i = 0; i < WorldScreen.heroes.size(); i++)
      {
         hero = (Hero) WorldScreen.heroes.elementAt(i);
         if (hero == null || target == hero || hero.status != 0) continue;
         // Heroes skip states 3, 6 and 9 and any hero whose linkId is not -1, whereas monsters
         // skip states 3, 9 and 14.
         if (hero.state == 3 || hero.state == 6|| 
                 hero.state == 9 || hero.linkId != -1 || 
                 canHit(target, hero) == false|| target.getLane() != hero.getLane() || 
         Geometry.absDiff(hero.x, target.x) > 150) continue;
         // Heroes are checked after monsters with a strict less-than, so on an equal gap the
         // monster found first is kept.
         if (direction != -1 && hero.x - target.x < minDistance && hero.x - target.x > 0)
         {
            minDistance = hero.x - target.x;
            nearest = hero;
         } else if (direction == -1 && target.x - hero.x < minDistance && target.x - hero.x > 0)
         {
            minDistance = target.x - hero.x;
            nearest = hero;
         }
      }
      return nearest;
   }

   /**
    * For objectType 2 the hit point moves a quarter of the sprite width off centre toward the
    * owner. For example, width 40 with the owner to the left gives x - 10.
    */
   public void shoot(int posX, int posY, GameObject target, boolean special)
   {
      if(target.objectType == 2)
      {
          if(owner.x < target.x)
          {
             posX = target.x - target.template.width / 4;
          }else
          {
             posX = target.x + target.template.width / 4;
          }
      }
      switch (weaponType)
      {
      // With special set, type 3 spawns three type 2 effects stacked at posY - 5, posY and posY +
      // 15.
      case 3:
         if(special)
         {
             Effect.spawn(2, posX, posY, 0, 1);
             Effect.spawn(2, posX, posY - 5, 0, 1);
             Effect.spawn(2, posX, posY + 15, 0, 1);
         }else
         {
             hitEffect(target, posX, posY);
         }
         break;
      // Types 4, 6 and 8 use hitEffect at the possibly adjusted point, as does type 3 without
      // special.
      case 4:
      case 6:
          hitEffect(target, posX, posY);
          break;
      case 5:
      case 7:
            // Types 5 and 7 place their effect at the owner's y, not at posY.
            Effect.spawn(13, posX, owner.y, 0, 1);
             break;
      case 8:
           hitEffect(target, posX, posY);
           break;
      case 11:
         // Type 11 skips objectType 2 entirely and attaches its effect to the target itself rather
         // than to a point.
         if(target.objectType  != 2)
         {
            // && binds tighter than ||, so a null template always spawns the effect; otherwise it
            // spawns only when the template matches none of the excluded ids, types and subtype.
            if(target.template == null || target.template.templateId != 41 &&
                  target.template.templateId != 42 && 
                  target.template.templateId != 36 && 
                  target.template.templateId != 14 && target.template.templateId != 255 &&
                  target.template.type != 8  && target.template.type != 6 && 
                  target.template.subType != 1)
               Effect.spawnOnTarget(11, target, (byte) (1), false, 0);
         }
         break;
      case 12:
         // Type 12 places its effect 25 below the hit point.
         Effect.spawn(6, posX, posY + 25, 0, 1);
         break;
      // Types with no case here, such as 1, 17 and 30, spawn nothing.
      default:
         break;
      }
   }

   /**
    * Actors, objectType 3, get effect 46 only for the listed stages, for subtype 1 or for kinds
    * 41, 42 and 13, and nothing otherwise; every other object type gets effect 14.
    */
   public static void hitEffect(GameObject gameObject, int posX, int posY)
   {
      if(gameObject.objectType == 3)
      {
         Actor actor = (Actor)gameObject;
         if(actor.stage == 8 || actor.stage == 4 ||
            actor.stage == 5 ||actor.stage == 6 ||
            actor.template.subType == 1 ||
            actor.kind == 41 ||
            actor.kind == 42 || actor.kind == 13)
         {
            Effect.spawn(46, posX, posY, 0, 1);
         }
      }else
          Effect.spawn(14, posX, posY, 0, 1);
   }

   /**
    * Returns false for two type 0 or two type 3 objects with the same objectId. In pvp mode
    * between two type 0 objects, team 10 on either side allows the hit. After that, 7 on
    * either side or equal team forbids it. In all other cases a hit needs differing team.
    */
   public static boolean canHit(GameObject target, GameObject attack)
   {
      // The identity checks come first, so an object never hits itself whatever the teams.
      if (target.objectType == 0 && attack.objectType == 0 && 
          target.objectId == attack.objectId )
          return false;

      if (target.objectType == 3 && attack.objectType == 3 && 
          target.objectId == attack.objectId )
          return false;
      
      if (World.mode == World.pvpMode && 
          target.objectType == 0 && 
          attack.objectType == 0)
      {
         // Examples in pvp: teams 10 and 3 give true, 7 and 3 give false, 3 and 5 give true, and 3
         // and 3 pass the outer test, fail the inner one and reach the final false.
         if( target.team == 10 || attack.team == 10) 
             return true;
         else if(target.team == 7 || attack.team == 7 || target.team == attack.team)
         {
             if(target.team == 7 || attack.team == 7)
                 return false;
         }else
            return true;
      }else if(target.team != attack.team)
      {
          return true;
      }
      
      // Reached for equal teams outside pvp, and in pvp for equal teams or for team 7 on either
      // side.
      return false;
   }

   /**
    * lockedKind counts only while its state is 4. alwaysHitKind passes whatever its stage.
    */
   public boolean isValidTarget(Actor m)
   {
      if (m.kind == SpriteSheet.lockedKind && m.state != 4) { return false; }
      // The accepted stages are 19, 1, 9, 6, 8, 4 and 3.
      if (m.stage != 19 && m.stage != 1 && m.stage != 9 && m.stage != 6 && 
          m.stage != 8 && 
          m.kind != SpriteSheet.alwaysHitKind && 
          m.stage != 4 && 
          m.stage != 3) return false;
      return true;
   }
   
   /**
    * Collects up to five Cells: monsters first, tagged targetType 3, then other heroes and then
    * the local player, both tagged 0. Each target must lie strictly on the owner's facing side of
    * owner.x and within range of (posX, posY). A facing other than -1 or 1 matches nothing.
    */
   public final EntryList findTargets()
   { 
      EntryList list = new EntryList();
      Actor m;
      int distance;
      for (int i = 0; i < WorldScreen.monsters.size(); i++)
      {
         m = (Actor) WorldScreen.monsters.elementAt(i);
         if (m == null || m.status != 0 || m.state == 3 || m.state == 9 
                 || m.state == 14 || !isValidTarget(m)) continue;
         distance = Geometry.distance(m.x, m.y, posX, posY);
         // Side is judged from the owner's x, but distance from the weapon's own point. Example:
         // owner at x 100 facing 1, posX 110, range 80: a monster at x 150 with the same y is 40
         // away and kept, while one at x 95 is behind and skipped.
         if (owner.getDirection() == -1 && m.x < owner.x || owner.getDirection() == 1 && m.x > owner.x)
         {
             
            if (list.size() < 5 && distance <= range)
            {
               if(canHit(owner, m ))
               {
                  // The aim point sits half the template height above m.y, whereas heroes use
                  // their own height field instead.
                  Cell cell = new Cell(m.x, m.y - m.template.height / 2);
                  cell.targetId = m.objectId;
                  cell.targetType = 3;
                  list.addElement(cell);
               }
            }
         }
      }
      Hero hero;
      for (int i = 0; i < WorldScreen.heroes.size(); i++)
      {
         hero = (Hero) WorldScreen.heroes.elementAt(i);

            // The cap of five is tested first here, so once the list is full the loop only skips.
            if(list.size() >= 5 ||hero == null  || 
               hero.state == 9 ||hero.state == 3  || 
               !canHit(owner, hero) || hero.linkId != -1)  continue;

            distance = Geometry.distance(hero.x, hero.y, posX, posY);
             
            if (owner.getDirection() == -1 && hero.x < owner.x || owner.getDirection() == 1 && hero.x > owner.x)
            {

                // Other heroes count only when the owner's attackType is 0, 1, 10 or 11.
                if (owner.attackType == 0 ||  owner.attackType == 1 || owner.attackType == 10 || owner.attackType == 11)
                {
                   if (distance <= range)
                   {
                      Cell cell = new Cell(hero.x, hero.y - hero.height / 2);
                      cell.targetId = hero.objectId;
                      cell.targetType = 0;
                      list.addElement(cell);
                   }
                }
            }
      }
      // The local player is handled apart from the heroes list, with a stricter attackType pairing
      // and the same cap of five.
      if(Hero.getPlayer().state != 9 && canHit(owner, Hero.getPlayer()))
      {
         distance = Geometry.distance(Hero.getPlayer().x, Hero.getPlayer().y, posX, posY);
         if (list.size() < 5 && (owner.getDirection() == -1 && Hero.getPlayer().x < owner.x || owner.getDirection() == 1 && Hero.getPlayer().x > owner.x))
         {
            // The local player is added when both sides have attackType 0, or when the owner has 1
            // and the player has 0 or 1.
            if(owner.attackType == 0 || owner.attackType == 1)
            {
               if(distance <= range)
               {
                  if (owner.attackType == 0)
                  {
                     if(Hero.getPlayer().attackType == 0)
                     {
                         Cell cell = new Cell(Hero.getPlayer().x, Hero.getPlayer().y - Hero.getPlayer().height / 2);
                         cell.targetId = Hero.getPlayer().objectId;
                         cell.targetType = 0;
                         list.addElement(cell);
                     }
                  }else if(owner.attackType == 1)
                  {
                      if(Hero.getPlayer().attackType == 0 || Hero.getPlayer().attackType == 1)
                      {
                            Cell cell = new Cell(Hero.getPlayer().x, Hero.getPlayer().y - Hero.getPlayer().height / 2);
                            cell.targetId = Hero.getPlayer().objectId;
                            cell.targetType = 0;
                            list.addElement(cell);
                      }
                 }
               }
            }
         }
      }
       // The list may be empty, in which case AutoWeapon sends no attack packet.
       return list;
   }

}
