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
        if(template == null) return x;
        else return x - template.width / 2 - margin;
    }

    private int maxX(int margin)
    {
        if(template == null) return x;
        else return x + template.width / 2 + margin;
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

        if(template != null && template.image != null)
        {
            // type-0 monsters advance their animation every third tick
            if(template.animType == 0 && main.GameCanvas.frameTicks % 3 == 0 && template.parts != null)
            {
                state++;
                if(state >= template.parts.length) state = 0;
            }

            // register with the world once, as soon as its list exists
            if(!registered && World.hitList != null)
            {
                registered = true;
                World.register(this);
            }

            // keep the overhead effect above the sprite; drop it once it has finished
            if(overheadEffect != null)
            {
                overheadEffect.setPosition(x, y + template.labelOffset - 5);

                // The position is set before the finish check, so a finishing effect still gets
                // its last position.
                if(overheadEffect.isFinished()) overheadEffect = null;
            }
        }
        else
        {
            // definition not loaded yet - look it up again and pick a random starting frame
            template = MobTemplate.findTemplate(monsterId);

            if(template != null && template.parts != null) state = (byte)Geometry.nextInt(template.parts.length);
        }
    }

    public final void paint(ScaledGraphics gfx)
    {
        // cheap visibility gate: skip drawing monsters that aren't currently in view
        if((template != null) && (template.image != null) && main.GameCanvas.isInsideViewWide(x, y, template.viewRadius)) {}
        else
            return;

        drawAt(gfx, x, y);

        // The name sits 2 px above the top of the sprite.
        if(template.name != null) Fonts.labelFont.drawString(gfx, template.name, x, (y - template.height - Fonts.labelFont.getHeight()) - 2, 2);

        paintLayers(gfx);
    }

    // Draws the monster at (x, y). Type-0 monsters are assembled from the parts of the
    // current animation frame, mirrored by direction. Other types draw as one sprite,
    // with a bar when maxHp is set.
    public final void drawAt(ScaledGraphics gfx, int x, int y)
    {
        if(template.animType == 0)
        {
            gfx.drawImage(Resources.shadowImages[0][0], x, y, 3);
            SpritePart anim = template.parts[state];

            for(int i = 0; i < anim.dx.length; i++)
            {
                FrameRect spritePart = template.getFrame(anim.partIds[i]);
                // Offsets are subtracted times direction. Direction -1 uses transform 0 with the
                // left anchor; any other value uses transform 2 with the right anchor.
                template.drawFrame(gfx, spritePart, direction == -1 ? 0 : 2, x - direction * anim.dx[i], y + anim.dy[i] + 1, 16 | (direction == -1 ? 4 : 8));
            }
        }
        else
        {
            template.drawAt(gfx, x, y);

            // bar drawn just above the monster, showing hp against maxHp
            if(maxHp > 0)
            {
                gfx.setColor(0xff000000);
                // A 32x6 backing with a 1 px border around the 30x4 fill.
                gfx.fillRect((x - 16), (y - template.height) - 16, 32, 6);
                gfx.setColor(0xffff0000);
                // Percent first, then scaled to 30 px. Example: hp 50 of 100 gives 50, then 15
                // px.
                int barLength = hp * 100 / maxHp * 30 / 100;
                gfx.fillRect((x - 15), (y - template.height) - 15, barLength, 4);
            }

        }

        // For monsterId 148 only, the player's active item part is drawn 20 px left of and 22 px
        // above the monster.
        if(monsterId == 148)
        {
            if(Hero.getPlayer().activeItemId != -1)
            {
                if(Hero.getPlayer().activeItem != null && Hero.getPlayer().activeItem.frames != null)
                {
                    byte partNo = Hero.getPlayer().activeItem.attackFrames[Hero.getPlayer().frameIndex][0];
                    Hero.getPlayer().drawItemPart(gfx, x + -20, y - 22, 1, partNo);
                }
            }
        }
    }

    public final void drawMarker(ScaledGraphics gfx, int px, int py)
    {
        gfx.drawImage(Resources.targetMarker, x, y + bobOffset + template.labelOffset - Fonts.nameFont.getHeight() - 5, 33);
    }

    public final void onDamage(int dmg)
    {
        // Clamped at 0. The damage number starts at the top of the sprite.
        hp -= dmg;
        if(hp < 0) hp = 0;
        effects.addElement(new FloatingText(x, y - template.height, Geometry.between(1,  - 1), Geometry.between(-1,  - 2), dmg, 5));
    }

    public final int getX()
    {
        return x;
    }

    public int monsterId;
    public static EntryList allMonsters = new EntryList();
    public byte bobOffset;
    public Decoration overheadEffect;

    private boolean registered = false;
}
