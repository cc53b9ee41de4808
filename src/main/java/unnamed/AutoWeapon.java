package unnamed;

public final class AutoWeapon extends Weapon
{

    private Trail trail;

    /**
     * level becomes the range that findTargets uses, so posX, posY, owner and range must be set
     * before it runs.
     */
    public AutoWeapon(int x, int y, Target m, byte dir, short level, boolean player, int num)
    {
        super();
        posX = x;
        posY = y;
        direction = dir;
        range = level;
        fromPlayer = player;
        owner = m;
        if (trail == null)
        {
            trail = new Trail();
        }
        trail.reset();
        EntryList arr = null;
        // Another owner's queued hits become cells with damage floored at 0. The queue is then
        // emptied so they are not applied twice.
        if (owner.objectId != Battle.getPlayer().objectId)
        {
            arr = new EntryList();
            Hit pj;
            for (int i = 0; i < owner.pendingHits.size(); i++)
            {
                pj = (Hit) owner.pendingHits.elementAt(i);
                Cell sp = new Cell();
                sp.parentCol = pj.targetId;
                sp.state = pj.targetKind;
                sp.parentRow = pj.hpLimit;
                if(sp.parentRow < 0)
                  sp.parentRow = 0;
                sp.cost = pj.damage;
                arr.addElement(sp);
            }
            owner.pendingHits.removeAllElements();
        } else
        {
            arr = findTargets();
            if(arr.size() > 0)
            {
                byte attackType = Battle.getPlayer().attackType;
                // Attack types 6 and 7 are sent as 0.
                if(Battle.getPlayer().attackType == 6 || Battle.getPlayer().attackType == 7)
                    attackType = 0;
                PacketSender.getInstance().sendItemList(attackType, Battle.getPlayer().getDirection(), arr);
            }
        }

        if (arr != null)
            trail.launch(x, y + num, owner, arr, true, true);
    }

    /**
     * Filters on sprite typeId instead of stage, and findTargets calls this override.
     */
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
