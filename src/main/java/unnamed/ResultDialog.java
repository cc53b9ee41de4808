package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * End-of-match dialog that slides in and counts six stats up from zero. When a bonus is given, it
 * also offers three cells; the one picked reveals the bonus.
 */
public final class ResultDialog extends BaseDialog implements CommandListener
{

    public ResultDialog(byte type, int spValue, int defValue, int intValue, int attrValue, int kawValue, int awaysValue, String labels[], 
            boolean apps[], int bonusGold, int bonusItem, int bonusItemQuantity)
    {
        dialogType = BaseDialog.TYPE_RESULT;
        bonusItem1 = (short)bonusItem;
        bonusItemQuantity1 = bonusItemQuantity;
        bonusGold1 = bonusGold;
        // Both values at -1 means no bonus, so the cell row and its images are never loaded. Later
        // code tests spinSheet for null to know this.
        if(bonusGold != -1 || bonusItem != -1)
        {
            spinSheet = GameCanvas.loadImage("/dialucky/celldialucky.png");
            cellSheet = GameCanvas.loadImage("/dialucky/hopqua.png");
            hopSheet = GameCanvas.loadImage("/dialucky/hop.png");
            // Cell pitch is the sheet height plus an 8 px gap.
            spinW = (byte)(ScaledGraphics.getImageHeight(spinSheet) + 8);
        }
        // each shown value counts up to its real value in about 20 steps
        realAways = awaysValue;
        // For example, 100 gives a step of 5 and is reached in 20 updates. 7 gives 0, which is
        // raised to 1 so the count still ends, after 7 updates.
        awayStep = (awaysValue / 20);
        if(awayStep <= 0)
            awayStep = 1;
        realKaw = kawValue;
        kawStep = (kawValue / 20);
        if(kawStep <= 0)
            kawStep = 1;
        realSp = spValue;
        speedStep = (spValue / 20);
        if(speedStep <= 0)
            speedStep = 1;
        realAttr = attrValue;
        attrStep = (attrValue / 20);
        if(attrStep <= 0)
            attrStep = 1;
        realDef = defValue;
        defStep = (defValue / 20);
        if(defStep <= 0)
            defStep = 1;
        realInt = intValue;
        intStep = (intValue / 20);
        if(intStep <= 0)
            intStep = 1;
        attrPts = apps;
        mainW = 190;
        rowLabels = labels;
        // labelW ends as the widest label, so the check-box column can be centred on it.
        for(int p = 0; p < labels.length; p++)
            if(Fonts.regular.stringWidth(labels[p]) > labelW)
                labelW = Fonts.regular.stringWidth(labels[p]);

        // With RH 18 and two labels this is 54 + 10 + 36 = 100.
        mainH = 3 * RH + 10 + (rowLabels.length * RH);
        mainX = (GameCanvas.screenWidth - mainW) / 2;
        mainY = ((GameCanvas.screenHeight - Sprite.headerHeight - mainH) / 2 + 22);
        // Lifts the panel by half a cell so the panel and the cell row stay centred together.
        if(spinSheet != null)
            mainY -= spinW / 2;
        closeBtn = new Stage(Texts.close, this, 1001);
        String s;
        if(type == 1)
            s = "win";
        else
        if(type == -1)
            s = "thatbai";
        else
            s = "ketthuc";
        if(GameCanvas.language == 0)
            if(GameCanvas.stateDefault == GameCanvas.stateGame)
                s = (new StringBuffer()).append(s).append("EL").toString();
        titleImg = GameCanvas.loadImageQuiet((new StringBuffer()).append("/game/").append(s).append(".png").toString());
        if(!GameCanvas.lowMemory)
            bgRibbon = GameCanvas.loadImageQuiet((new StringBuffer()).append("/game/").append("bgKetThuc").append(".png").toString());
        statIcons = GameCanvas.loadImageQuiet((new StringBuffer()).append("/game/").append("iconKetThuc").append(".png").toString());
        // The panel starts twice its height above its place. Each update halves the gap, e.g.
        // -200, -100, -50.
        mainY1 = slideTarget = -mainH << 1;
        slideTarget = 0;
        closeBtn.x = GameCanvas.screenWidth / 2;
        // Placed below the panel, and also below the cell row when that row is shown.
        closeBtn.y = mainY + mainH + Sprite.buttonHeight / 2 + (spinSheet != null ? spinW : 0);
        effects = new EntryList();
    }

    public final void tick()
    {
        if(effects != null)
        {
            for(int p = 0; p < effects.size(); p++)
            {
                Particle pt = (Particle)effects.elementAt(p);
                pt.update();
            }

        }
        if(spinSheet != null && spinOn1 != -1)
        {
            spinPhase++;
            // Phase stops at 29, so the hop frame index spinPhase / 5 never passes 5.
            if(spinPhase >= 30)
                spinPhase = 29;
            if(spinPhase >= 20)
            {
                // The burst fires once, on the update where the phase reaches 20.
                if(spinPhase == 20)
                {
                    for(int p = 0; p < 20; p++)
                        effects.addElement(new Particle((mainX + mainW / 2 + spinW / 2 - (spinW * 3) / 2) + spinW * spinOn1, mainY + mainH + spinW / 2, Geometry.nextInt(8) + 5, Geometry.nextInt(180), 0));

                }
                shakeP++;
                // The reward rises one pixel per update. Past 40 it is cleared and no longer
                // drawn.
                if(shakeP > 40)
                {
                    bonusItem1 = -1;
                    bonusGold1 = -1;
                }
            }
        }
        fireAngle += 10;
        fireAngle = Geometry.normalizeAngle(fireAngle);
        if(mainY1 != slideTarget)
            mainY1 += (slideTarget - mainY1) / 2;
        if(realAways1 < realAways)
            realAways1 += awayStep;
        if(realAways1 > realAways)
            realAways1 = realAways;
        if(realKaw1 < realKaw)
            realKaw1 += kawStep;
        if(realKaw1 > realKaw)
            realKaw1 = realKaw;
        if(realSp1 < realSp)
            realSp1 += speedStep;
        if(realSp1 > realSp)
            realSp1 = realSp;
        if(realAttr1 < realAttr)
            realAttr1 += attrStep;
        if(realAttr1 > realAttr)
            realAttr1 = realAttr;
        if(realDef1 < realDef)
            realDef1 += defStep;
        if(realDef1 > realDef)
            realDef1 = realDef;
        if(realInt1 < realInt)
            realInt1 += intStep;
        if(realInt1 > realInt)
            realInt1 = realInt;
        // A tick of -1 turns the countdown off; otherwise it falls by one each second.
        if(tick != -1 && GameCanvas.currentTimeMillis() - lastTick >= 1000L)
        {
            lastTick = GameCanvas.currentTimeMillis();
            tick--;
            // While no cell is locked in yet, a random cell is locked in with two seconds
            // left.
            if(tick == 2 && spinOn1 == -1)
            {
                spinOn = (byte)Geometry.nextInt(3);
                doSpin();
            }
            // Reaching zero closes the dialog the same way the close button does.
            if(tick == 0)
            {
                GameCanvas.popupScreen = null;
                PacketSender.getInstance().sendRequestC();
            }
        }
    }

    public final void update()
    {
        // Selection only changes until a cell is locked in.
        if(spinOn1 == -1)
        {
            if(GameCanvas.keyPressedNow[4])
            {
                GameCanvas.keyPressedNow[4] = false;
                spinOn--;
                // Left and right keys are clamped to cells 0 to 2.
                if(spinOn < 0)
                    spinOn = 0;
            } else
            if(GameCanvas.keyPressedNow[6])
            {
                GameCanvas.keyPressedNow[6] = false;
                spinOn++;
                if(spinOn > 2)
                    spinOn = 2;
            } else
            if(GameCanvas.keyPressedNow[2] || GameCanvas.keyPressedNow[8])
            {
                GameCanvas.keyPressedNow[2] = false;
                GameCanvas.keyPressedNow[8] = false;
                // Up or down toggles between the cell row and the close button. Leaving the button
                // lands on the middle cell.
                if(spinOn == 0 || spinOn == 1 || spinOn == 2)
                    spinOn = 3;
                else
                    spinOn = 1;
                if(spinOn == 3)
                    focusIndex = 1;
                else
                    focusIndex = 0;
            } else
            if(GameCanvas.keyPressedNow[5])
                if(spinOn != 3)
                {
                    GameCanvas.keyPressedNow[5] = false;
                    doSpin();
                }
            if(GameCanvas.pointerActive[0])
            {
                for(int p = 0; p < 3; p++)
                {
                    // The hit box starts at the cell's left edge and top, matching the centred
                    // drawing in paint.
                    int x = (mainX + mainW / 2) - (spinW * 3) / 2 + spinW * p;
                    int y = mainY + mainH;
                    if(!GameCanvas.isPointerOver(x, y, spinW, spinW))
                        continue;
                    cellPressed = true;
                    GameCanvas.pointerActive[0] = false;
                    spinOn = (byte)p;
                }

            }
        }
        // A press only picks the cell; the spin happens on release.
        if(cellPressed && GameCanvas.pointerReleasedNow[0])
        {
            GameCanvas.pointerReleasedNow[0] = false;
            cellPressed = false;
            doSpin();
        }
        super.update();
    }

    // locks in the selected cell; selection 3 means the close button has focus
    private void doSpin()
    {
        spinOn1 = spinOn;
        spinOn = 3;
        focusIndex = 1;
    }

    public final void paint(ScaledGraphics g)
    {
        // The slide offset is applied to the panel and applied again after centerCamera for the
        // title and contents.
        g.translate(0, mainY1);
        BoxPainter.drawBox(mainX, mainY, mainW, mainH, g);
        GameCanvas.centerCamera(g);
        g.translate(0, mainY1);
        if(!GameCanvas.lowMemory)
            g.drawImageVariant(bgRibbon, mainX + mainW / 2, Sprite.headerHeight + (mainY - Sprite.headerHeight) / 2, fireAngle, 3);
        // The title sits midway between the header bottom and the panel top.
        g.drawImage(titleImg, mainX + mainW / 2, Sprite.headerHeight + (mainY - Sprite.headerHeight) / 2, 3);
        g.translate(mainX, mainY);
        if(!GameCanvas.lowMemory)
        {
            int ty0 = 5 + RH / 2;
            for(int i = 0; i < rowLabels.length; i++)
            {
                Fonts.regular.drawString(g, rowLabels[i], (mainW / 2 - labelW / 2 - 4) + 8, ty0 - Fonts.regular.getHeight() / 2, 0);
                g.drawImage(CheckBoxImages.checkImages[0], mainW / 2 - labelW / 2 - 4, ty0, 3);
                if(attrPts[i])
                    g.drawImage(CheckBoxImages.checkImages[1], mainW / 2 - labelW / 2 - 4, ty0, 3);
                ty0 += RH;
            }

            // values still counting up shake by one pixel
            int ty = ty0;
            g.drawRegion(statIcons, 0, 32, 32, 32, 0, 20 + (realSp1 == realSp ? 0 : Geometry.nextInt(2) - 1), ty + (realSp1 == realSp ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realSp1).toString(), 50, ty - Fonts.regular.getHeight() / 2, 0);
            // Icon x uses the width of the final value, not the counting one, so the icon stays
            // still while the digits grow.
            g.drawRegion(statIcons, 0, 96, 32, 32, 0, mainW - 20 + 5 - 30 - Fonts.regular.stringWidth((new StringBuffer()).append(realDef).toString()) + (realDef1 == realDef ? 0 : Geometry.nextInt(2) - 1), ty + (realDef1 == realDef ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realDef1).toString(), mainW - 20 + 5, ty - Fonts.regular.getHeight() / 2 + 1, 1);
            ty += RH;
            g.drawRegion(statIcons, 0, 64, 32, 32, 0, 20 + (realInt1 == realInt ? 0 : Geometry.nextInt(2) - 1), ty + (realInt1 == realInt ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realInt1).toString(), 50, ty - Fonts.regular.getHeight() / 2, 0);
            g.drawImage(Icons.currencyIcons[1], mainW - 20 + 5 - 30 - Fonts.regular.stringWidth((new StringBuffer()).append(realKaw).toString()) + (realKaw1 == realKaw ? 0 : Geometry.nextInt(2) - 1), ty + (realKaw1 == realKaw ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realKaw1).toString(), mainW - 20 + 5, ty - Fonts.regular.getHeight() / 2, 1);
            ty += RH;
            // This icon is the current avatar's part image, not a statIcons region.
            ImageCache.drawIcon(g, Battle.partSprites[Battle.getPlayer().partOf(0, Battle.getPlayer().equipment[0])].frames[Battle.poseTable[0][0][0]].image, 20 + (realAttr1 == realAttr ? 0 : Geometry.nextInt(2) - 1), (ty - Fonts.regular.getHeight() / 2 + 4) + (realAttr1 == realAttr ? 0 : Geometry.nextInt(2) - 1), 0, 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realAttr1).toString(), 50, ty - Fonts.regular.getHeight() / 2, 0);
            g.drawImage(Icons.rewardIcons[1], mainW - 20 + 5 - 30 - Fonts.regular.stringWidth((new StringBuffer()).append(realAways).toString()) + (realAways1 == realAways ? 0 : Geometry.nextInt(2) - 1), ty + (realAways1 == realAways ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realAways1).toString(), mainW - 20 + 5, ty - Fonts.regular.getHeight() / 2, 1);
        } else
        {
            // Simple mode draws four values in a two-by-two grid at thirds of the panel.
            int ty = mainH / 3;
            Fonts.regular.drawString(g, (new StringBuffer()).append(realDef1).toString(), mainW / 3 + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
            g.drawRegion(statIcons, 0, 96, 32, 32, 0, mainW / 3 - 10 + (realDef1 == realDef ? 0 : Geometry.nextInt(2) - 1), ty + (realDef1 == realDef ? 0 : Geometry.nextInt(2) - 1), 3);
            ty += mainH / 3;
            g.drawRegion(statIcons, 0, 64, 32, 32, 0, mainW / 3 - 10 + (realInt1 == realInt ? 0 : Geometry.nextInt(2) - 1), ty + (realInt1 == realInt ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realInt1).toString(), mainW / 3 + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
            ty = mainH / 3;
            g.drawRegion(statIcons, 0, 0, 32, 32, 0, (mainW - mainW / 3) - 10 + (realAttr1 == realAttr ? 0 : Geometry.nextInt(2) - 1), ty + (realAttr1 == realAttr ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realAttr1).toString(), (mainW - mainW / 3) + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
            ty += mainH / 3;
            g.drawRegion(statIcons, 0, 128, 32, 32, 0, (mainW - mainW / 3) - 10 + (realSp1 == realSp ? 0 : Geometry.nextInt(2) - 1), ty + (realSp1 == realSp ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(realSp1).toString(), (mainW - mainW / 3) + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
        }
        if(spinSheet != null)
        {
            for(int i = 0; i < 3; i++)
            {
                g.drawImage(spinSheet, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, mainH + spinW / 2, 3);
                if(i == spinOn1)
                {
                    // Frame row is (spinPhase / 5) * 32; phase 23 gives frame 4 at y 128.
                    g.drawRegion(hopSheet, 0, (spinPhase / 5) << 5, 32, 32, 0, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, mainH + spinW / 2, 3);
                    if(spinPhase > 20)
                    {
                        // A quantity other than -1 shows an item reward; otherwise gold is shown.
                        if(bonusItemQuantity1 != -1)
                        {
                            if(bonusItem1 != -1)
                            {
                                ItemDef item = MapScreen2.findItemById(bonusItem1);
                                if(item != null)
                                    ImageCache.drawIcon(g, item.iconId, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, (mainH + spinW / 2 - shakeP) + 0, 2, 3);
                                Fonts.popup.drawString(g, (new StringBuffer()).append("+").append(bonusItemQuantity1).toString(), (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, (mainH + spinW / 2 - shakeP) + 10, 2);
                            }
                        } else
                        if(bonusGold1 != -1)
                        {
                            Fonts.popup.drawString(g, (new StringBuffer()).append("+").append(bonusGold1).toString(), (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, (mainH + spinW / 2 - shakeP) + 10, 2);
                        }
                    }
                } else
                {
                    // Unchosen cells jitter by a pixel while focused.
                    g.drawImage(cellSheet, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i + (spinOn == i ? -1 + Geometry.nextInt(2) : 0), mainH + spinW / 2 + (spinOn == i ? -1 + Geometry.nextInt(2) : 0), 3);
                }
            }

        }
        GameCanvas.centerCamera(g);
        super.paint(g);
        // Particles are drawn last, after centerCamera, and do not take the mainY1 offset.
        if(effects != null)
        {
            for(int p = 0; p < effects.size(); p++)
            {
                Particle pt = (Particle)effects.elementAt(p);
                pt.render(g);
            }

        }
    }

    public final void onCommand(int idAction)
    {
        switch(idAction)
        {
        // 1001 is the id given to closeBtn.
        case 1001:
            GameCanvas.popupScreen = null;
            PacketSender.getInstance().sendRequestC();
            break;
        }
    }

    private int mainX;
    private int mainY;
    private int mainW;
    private int mainH;
    private int mainY1;
    private int slideTarget;
    private int realSp;
    private int realDef;
    private int realInt;
    private int realAttr;
    private int realKaw;
    private int realAways;
    /**
     * Row height in pixels.
     */
    private int RH = 18;
    private int realSp1;
    private int realDef1;
    private int realInt1;
    private int realAttr1;
    private int realKaw1;
    private int realAways1;
    private int speedStep;
    private int defStep;
    private int intStep;
    private int attrStep;
    private int kawStep;
    private int awayStep;
    /**
     * Seconds left before auto-close; -1 means no countdown.
     */
    public byte tick = -1;
    private String rowLabels[];
    private Image titleImg;
    private Image bgRibbon;
    private Image statIcons;
    private boolean attrPts[];
    public long lastTick;
    private int labelW;
    private Image spinSheet;
    private Image cellSheet;
    private Image hopSheet;
    /**
     * Locked cell index; -1 while none is chosen.
     */
    private byte spinOn1 = -1;
    private byte spinPhase;
    private byte shakeP;
    /**
     * Focused cell 0 to 2, or 3 for the close button.
     */
    private byte spinOn;
    private short bonusItem1;
    private int bonusItemQuantity1;
    private int bonusGold1;
    private int spinW;
    private EntryList effects;
    private boolean cellPressed;
    private int fireAngle;

}
