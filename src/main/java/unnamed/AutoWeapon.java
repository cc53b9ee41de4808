/*
 * Builds a shot whose hit list comes from one of two sources, then hands that list to a Trail to
 * draw. For another shooter the list is copied from that shooter's queued hits. For the local
 * player it comes from findTargets and is reported in an attack packet.
 */
package unnamed;

public final class AutoWeapon extends Weapon
{

    private Trail trail;

    /**
     * owner, posX, posY and range must all be set before findTargets runs, because it reads each
     * of them.
     */
    public AutoWeapon(int x, int y, Target shooter, byte dir, short level, boolean player, int offsetY)
    {
        super();
        posX = x;
        posY = y;
        direction = dir;
        // The level argument goes into range, the distance cap findTargets uses, while the
        // inherited level field keeps its default of 1.
        range = level;
        fromPlayer = player;
        owner = shooter;
        if (trail == null)
        {
            trail = new Trail();
        }
        trail.reset();
        EntryList targets = null;
        if (owner.objectId != Hero.getPlayer().objectId)
        {
            targets = new EntryList();
            Hit hit;
            for (int i = 0; i < owner.pendingHits.size(); i++)
            {
                hit = (Hit) owner.pendingHits.elementAt(i);
                Cell cell = new Cell();
                cell.targetId = hit.targetId;
                cell.targetType = hit.targetKind;
                cell.hpLimit = hit.hpLimit;
                if(cell.hpLimit < 0)
                  cell.hpLimit = 0;
                cell.damage = hit.damage;
                targets.addElement(cell);
            }
            // The queue is emptied once copied, so a later shot or applyAreaDamage does not see
            // these hits again.
            owner.pendingHits.removeAllElements();
        } else
        {
            targets = findTargets();
            if(targets.size() > 0)
            {
                byte attackType = Hero.getPlayer().attackType;
                if(Hero.getPlayer().attackType == 6 || Hero.getPlayer().attackType == 7)
                    attackType = 0;
                PacketSender.getInstance().sendAttack(attackType, Hero.getPlayer().getDirection(), targets);
            }
        }

        if (targets != null)
            trail.launch(x, y + offsetY, owner, targets, true, true);
    }

    public final boolean isValidTarget(Actor m)
    {

        if (m.kind == SpriteSheet.lockedKind && m.state != 4) return false;

        if (m.template.type != 19
            && m.template.type != 1 && m.template.type != 9 
            && m.template.type != 4) 
                return false;

        return true;
    }

    public final void update()
    {
    }

}
