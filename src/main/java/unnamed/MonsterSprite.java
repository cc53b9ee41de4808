package unnamed;

public final class MonsterSprite extends GameObject
{
    public MonsterSprite()
    {
        objectType = 2;
    }

    // horizontal bounds of the sprite in world space, widened by `margin` on each side
    private int minX(int margin)
    {
        // Without a definition the bounds collapse to x, so only that exact x counts as within.
        if(def == null) return x;
        else return x - def.halfWidth - margin;
    }

    private int maxX(int margin)
    {
        if(def == null) return x;
        else return x + def.halfWidth + margin;
    }

    public final boolean isWithinX(int x)
    {
        if(x >= minX(0) && x <= maxX(0)) return true;
        return false;
    }

    // same as isWithinX but with an outward expansion of `margin` pixels each side
    public final boolean isWithinRange(int x, int margin)
    {
        // Example: x 100, halfWidth 12, margin 4 accept 84 to 116 inclusive.
        if(x >= minX(margin) && x <= maxX(margin)) return true;
        return false;
    }

    public final void update()
    {
        // Cycles 0 to 5; drawMarker uses it to bob the marker.
        bobOffset++;
        if(bobOffset > 5) bobOffset = 0;

        updateDecoration();

        if(def != null && def.image != null)
        {
            // type-0 monsters advance their animation every third tick
            if(def.animType == 0 && main.instance.idleTicks % 3 == 0 && def.animations != null)
            {
                state++;
                if(state >= def.animations.length) state = 0;
            }

            // register with the world once, as soon as its list exists
            if(!m_registered && World.hitList != null)
            {
                m_registered = true;
                World.register(this);
            }

            // keep the overhead effect above the sprite; drop it once it has finished
            if(overheadEffect != null)
            {
                OverheadEffect effect = overheadEffect;
                int x = this.x;
                int y = this.y;
                effect.setPosition(x, y + def.labelOffset - 5);

                // The position is set before the finish check, so a finishing effect still gets
                // its last position.
                if(overheadEffect.isFinished()) overheadEffect = null;
            }
        }
        else
        {
            // definition not loaded yet - look it up again and pick a random starting frame
            def = MonsterDefs.get(monsterId);

            if(def != null && def.animations != null) state = (byte)Rand.nextInt(def.animations.length);
        }
    }

    public final void paintNothing(Config gfx)
    {
        // cheap visibility gate: skip drawing monsters that aren't currently in view
        if((def != null) && (def.image != null) && main.instance.isInsideViewWide(x, y, def.viewRadius)) {}
        else
            return;

        drawAt(gfx, x, y);

        // The name sits 2 px above the top of the sprite.
        if(def.name != null) BitmapFont.labelFont.drawString(gfx, def.name, x, (y - def.height - BitmapFont.labelFont.getHeight()) - 2, 2);

        paintLayers(gfx);
    }

    // Draws the monster at (x, y). Type-0 monsters are assembled from the parts of the
    // current animation frame, mirrored by direction. Other types draw as one sprite,
    // with a bar when maxTimer is set.
    public final void drawAt(Config gfx, int x, int y)
    {
        if(def.animType == 0)
        {
            gfx.drawImage(UiImages.shadowImages[0][0], x, y, 3);
            AnimFrame anim = def.animations[state];

            for(int i = 0; i < anim.offsetsX.length; i++)
            {
                SpritePart spritePart = def.getPart(anim.partIds[i]);
                // Offsets are subtracted times direction. Direction -1 uses transform 0 with the
                // left anchor; any other value uses transform 2 with the right anchor.
                def.drawPart(gfx, spritePart, direction == -1 ? 0 : 2, x - direction * anim.offsetsX[i], y + anim.offsetsY[i] + 1, 16 | (direction == -1 ? 4 : 8));
            }
        }
        else
        {
            def.draw(gfx, x, y);

            // bar drawn just above the monster, showing timer against maxTimer
            if(maxTimer > 0)
            {
                gfx.setColor(0xff000000);
                // A 32x6 backing with a 1 px border around the 30x4 fill.
                gfx.fillRect((x - 16), (y - def.height) - 16, 32, 6);
                gfx.setColor(0xffff0000);
                // Percent first, then scaled to 30 px. Example: timer 50 of 100 gives 50, then 15
                // px.
                int l = timer * 100 / maxTimer * 30 / 100;
                gfx.fillRect((x - 15), (y - def.height) - 15, l, 4);
            }

        }

        // For monsterId 148 only, the player's active item part is drawn 20 px left of and 22 px
        // above the monster.
        if(monsterId == 148)
        {
            if(Battle.getPlayer().activeItemId != -1)
            {
                if(Battle.getPlayer().activeItem != null && Battle.getPlayer().activeItem.frames != null)
                {
                    byte partNo = Battle.getPlayer().activeItem.frames[Battle.getPlayer().frameIndex][0];
                    Battle.getPlayer().drawItemPart(gfx, x + -20, y - 22, 1, partNo);
                }
            }
        }
    }

    public final void drawMarker(Config gfx, int w, int h)
    {
        gfx.drawImage(UiImages.markerImage, x, y + bobOffset + def.labelOffset - BitmapFont.nameFont.getHeight() - 5, 33);
    }

    public final void onDamage(int dmg)
    {
        // Clamped at 0. The damage number starts at the top of the sprite.
        timer -= dmg;
        if(timer < 0) timer = 0;
        effects.addElement(new TextEffect(x, y - def.height, Rand.range(1,  - 1), Rand.range(-1,  - 2), dmg, 5));
    }

    public final int getX()
    {
        return x;
    }

    public int monsterId;
    public static ItemList allMonsters = new ItemList();

    private boolean m_registered = false;
}
