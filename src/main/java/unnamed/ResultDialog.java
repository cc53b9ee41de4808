/*
 * Shows the end-of-match result box, counts its six values up from zero, and optionally offers
 * three reward cells of which one is locked in. The constructor stores the final values, derives
 * step sizes, loads images and lays out the box and close button. tick advances particles,
 * counters, the slide-in, the reward animation and a once-per-second countdown. update turns keys
 * and pointer input into a focused cell, and doSpin locks it. paint draws everything offset by
 * slideY. Both the close command and the countdown reaching zero clear GameCanvas.popupScreen and
 * call sendResultClosed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class ResultDialog extends BaseDialog implements CommandListener
{

    /**
     * A bonusGold or bonusItem other than -1 turns on the reward row; labels and checked are read
     * in parallel, so checked needs at least as many entries as labels.
     */
    public ResultDialog(byte type, int spValue, int defValue, int intValue, int attrValue, int kawValue, int awaysValue, String labels[], 
            boolean checked[], int bonusGold, int bonusItem, int bonusItemQuantity)
    {
        dialogType = BaseDialog.TYPE_RESULT;
        rewardItem = (short)bonusItem;
        rewardQuantity = bonusItemQuantity;
        rewardGold = bonusGold;
        if(bonusGold != -1 || bonusItem != -1)
        {
            // A non-null spinSheet is the flag that tick, paint and the layout below use to
            // include the reward row.
            spinSheet = GameCanvas.loadImage("/dialucky/celldialucky.png");
            cellSheet = GameCanvas.loadImage("/dialucky/hopqua.png");
            hopSheet = GameCanvas.loadImage("/dialucky/hop.png");
            // spinW is both the cell size and the cell pitch: the sheet height plus an 8 px gap,
            // used for the hit boxes, drawing and particle origins.
            spinW = (byte)(ScaledGraphics.getImageHeight(spinSheet) + 8);
        }
        // each shown value counts up to its real value in about 20 steps
        realAways = awaysValue;
        // Example: 45 gives a step of 2, so with the clamp in tick the shown value reaches 45
        // after 23 ticks; 7 gives 0, raised to 1, so 7 ticks. A negative value is clamped to its
        // real value on the first tick.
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
        rowChecked = checked;
        mainW = 190;
        rowLabels = labels;
        // labelW is the widest label, used in paint to centre the checkbox and label column.
        for(int p = 0; p < labels.length; p++)
            if(Fonts.regular.stringWidth(labels[p]) > labelW)
                labelW = Fonts.regular.stringWidth(labels[p]);

        // With rowHeight 18 and two labels this is 54 + 10 + 36 = 100.
        mainH = 3 * rowHeight + 10 + (rowLabels.length * rowHeight);
        mainX = (GameCanvas.screenWidth - mainW) / 2;
        // Centred in the space below the header, then moved down by 22 px.
        mainY = ((GameCanvas.screenHeight - Layer.headerHeight - mainH) / 2 + 22);
        // With a reward row, the box moves up half a cell so the box and row stay centred
        // together.
        if(spinSheet != null)
            mainY -= spinW / 2;
        closeBtn = new MenuCommand(Texts.close, this, 1001);
        String titleName;
        // type 1 selects the "win" image, -1 a second image, and any other value a third.
        if(type == 1)
            titleName = "win";
        else
        if(type == -1)
            titleName = "thatbai";
        else
            titleName = "ketthuc";
        // The "EL" variant is only used when the language is English and the default state is the
        // game state.
        if(GameCanvas.language == GameCanvas.languageEnglish)
            if(GameCanvas.stateDefault == GameCanvas.stateGame)
                titleName = (new StringBuffer()).append(titleName).append("EL").toString();
        titleImg = GameCanvas.loadImageQuiet((new StringBuffer()).append("/game/").append(titleName).append(".png").toString());
        // paint checks the same lowMemory flag, so bgRibbon is never drawn when it was not loaded.
        if(!GameCanvas.lowMemory)
            bgRibbon = GameCanvas.loadImageQuiet((new StringBuffer()).append("/game/").append("bgKetThuc").append(".png").toString());
        statIcons = GameCanvas.loadImageQuiet((new StringBuffer()).append("/game/").append("iconKetThuc").append(".png").toString());
        // The box starts twice its height above its place; tick halves the gap each frame, e.g.
        // mainH 100 gives -200, -100, -50, -25.
        slideY = slideTarget = -mainH << 1;
        slideTarget = 0;
        closeBtn.x = GameCanvas.screenWidth / 2;
        // The close button sits below the box and below the reward row when one exists.
        closeBtn.y = mainY + mainH + Layer.buttonHeight / 2 + (spinSheet != null ? spinW : 0);
        // effects is created here every time, so the null checks in tick and paint pass for every
        // dialog built by this constructor.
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
        // The reward animation only runs once a cell is locked; spinPhase is capped at 29 so the
        // hop frame in paint stays within six frames.
        if(spinSheet != null && lockedCell != -1)
        {
            spinPhase++;
            if(spinPhase >= 30)
                spinPhase = 29;
            if(spinPhase >= 20)
            {
                if(spinPhase == 20)
                {
                    // Twenty particles burst from the centre of the locked cell; with spinW 40 and
                    // cell 1 the x is mainX + 95 + 20 - 60 + 40, i.e. mainX + 95, the middle of
                    // the box.
                    for(int p = 0; p < 20; p++)
                        effects.addElement(new Particle((mainX + mainW / 2 + spinW / 2 - (spinW * 3) / 2) + spinW * lockedCell, mainY + mainH + spinW / 2, Geometry.nextInt(8) + 5, Geometry.nextInt(180), 0));

                }
                // rewardRise lifts the reward label in paint one pixel per tick; after 40 ticks
                // both rewards are set to -1 so the label stops drawing.
                rewardRise++;
                if(rewardRise > 40)
                {
                    rewardItem = -1;
                    rewardGold = -1;
                }
            }
        }
        // The title ribbon turns 10 units per tick, wrapped by normalizeAngle.
        ribbonAngle += 10;
        ribbonAngle = Geometry.normalizeAngle(ribbonAngle);
        if(slideY != slideTarget)
            slideY += (slideTarget - slideY) / 2;
        // Each shown value rises by its step and is clamped so the last step never overshoots the
        // real value.
        if(shownAways < realAways)
            shownAways += awayStep;
        if(shownAways > realAways)
            shownAways = realAways;
        if(shownKaw < realKaw)
            shownKaw += kawStep;
        if(shownKaw > realKaw)
            shownKaw = realKaw;
        if(shownSp < realSp)
            shownSp += speedStep;
        if(shownSp > realSp)
            shownSp = realSp;
        if(shownAttr < realAttr)
            shownAttr += attrStep;
        if(shownAttr > realAttr)
            shownAttr = realAttr;
        if(shownDef < realDef)
            shownDef += defStep;
        if(shownDef > realDef)
            shownDef = realDef;
        if(shownInt < realInt)
            shownInt += intStep;
        if(shownInt > realInt)
            shownInt = realInt;
        // A secondsLeft of -1 turns the countdown off; otherwise it falls by one each second.
        if(secondsLeft != -1 && GameCanvas.currentTimeMillis() - lastTick >= 1000L)
        {
            // lastTick is reset to the current time rather than advanced by 1000, so a late tick
            // costs at most one second of countdown.
            lastTick = GameCanvas.currentTimeMillis();
            secondsLeft--;
            // While no cell is locked in yet, a random cell is locked in with two seconds
            // left.
            if(secondsLeft == 2 && lockedCell == -1)
            {
                // Without a reward row this lock has no visible effect, because tick and paint
                // only use lockedCell when spinSheet is set.
                focusedCell = (byte)Geometry.nextInt(3);
                doSpin();
            }
            if(secondsLeft == 0)
            {
                // Same close path as command 1001.
                GameCanvas.popupScreen = null;
                PacketSender.getInstance().sendResultClosed();
            }
        }
    }

    public final void update()
    {
        // Cell selection only responds while no cell is locked; after doSpin these keys are left
        // for super.update().
        if(lockedCell == -1)
        {
            if(GameCanvas.keyPressedNow[4])
            {
                GameCanvas.keyPressedNow[4] = false;
                // Keys 4 and 6 move between cells 0 and 2 and stop at the ends.
                focusedCell--;
                if(focusedCell < 0)
                    focusedCell = 0;
            } else
            if(GameCanvas.keyPressedNow[6])
            {
                GameCanvas.keyPressedNow[6] = false;
                focusedCell++;
                if(focusedCell > 2)
                    focusedCell = 2;
            } else
            if(GameCanvas.keyPressedNow[2] || GameCanvas.keyPressedNow[8])
            {
                GameCanvas.keyPressedNow[2] = false;
                GameCanvas.keyPressedNow[8] = false;
                // Keys 2 and 8 toggle focus between the cells and the close button (3), landing on
                // the middle cell when leaving the button; focusIndex is 1 for the button and 0
                // otherwise.
                if(focusedCell == 0 || focusedCell == 1 || focusedCell == 2)
                    focusedCell = 3;
                else
                    focusedCell = 1;
                if(focusedCell == 3)
                    focusIndex = 1;
                else
                    focusIndex = 0;
            } else
            if(GameCanvas.keyPressedNow[5])
                if(focusedCell != 3)
                {
                    GameCanvas.keyPressedNow[5] = false;
                    doSpin();
                }
            if(GameCanvas.pointerActive[0])
            {
                for(int p = 0; p < 3; p++)
                {
                    // The hit box is the spinW square in which paint centres cell p, taken from
                    // the box's left edge rather than the cell centre.
                    int x = (mainX + mainW / 2) - (spinW * 3) / 2 + spinW * p;
                    int y = mainY + mainH;
                    if(!GameCanvas.isPointerOver(x, y, spinW, spinW))
                        continue;
                    cellPressed = true;
                    GameCanvas.pointerActive[0] = false;
                    focusedCell = (byte)p;
                }

            }
        }
        // The lock happens on the next release of pointer 0 wherever it is released, not only over
        // the pressed cell.
        if(cellPressed && GameCanvas.pointerReleasedNow[0])
        {
            GameCanvas.pointerReleasedNow[0] = false;
            cellPressed = false;
            doSpin();
        }
        // Runs last, so keys cleared above are not seen by the base dialog.
        super.update();
    }

    // locks in the selected cell; selection 3 means the close button has focus
    private void doSpin()
    {
        lockedCell = focusedCell;
        // Focus moves to the close button, and because update reads cell keys only while
        // lockedCell is -1, the choice is final.
        focusedCell = 3;
        focusIndex = 1;
    }

    public final void paint(ScaledGraphics g)
    {
        // The box is drawn with the slide offset; after centerCamera the offset is applied again
        // so the title and contents slide with it.
        g.translate(0, slideY);
        BoxPainter.drawBox(mainX, mainY, mainW, mainH, g);
        GameCanvas.centerCamera(g);
        g.translate(0, slideY);
        if(!GameCanvas.lowMemory)
            g.drawImageVariant(bgRibbon, mainX + mainW / 2, Layer.headerHeight + (mainY - Layer.headerHeight) / 2, ribbonAngle, 3);
        g.drawImage(titleImg, mainX + mainW / 2, Layer.headerHeight + (mainY - Layer.headerHeight) / 2, 3);
        // From here coordinates are relative to the box's top-left corner.
        g.translate(mainX, mainY);
        if(!GameCanvas.lowMemory)
        {
            int ty0 = 5 + rowHeight / 2;
            for(int i = 0; i < rowLabels.length; i++)
            {
                Fonts.regular.drawString(g, rowLabels[i], (mainW / 2 - labelW / 2 - 4) + 8, ty0 - Fonts.regular.getHeight() / 2, 0);
                // The empty box is drawn for every row and the tick image is laid over it only for
                // checked rows.
                g.drawImage(CheckBoxImages.checkImages[0], mainW / 2 - labelW / 2 - 4, ty0, 3);
                if(rowChecked[i])
                    g.drawImage(CheckBoxImages.checkImages[1], mainW / 2 - labelW / 2 - 4, ty0, 3);
                ty0 += rowHeight;
            }

            // values still counting up shake by one pixel
            int ty = ty0;
            g.drawRegion(statIcons, 0, 32, 32, 32, 0, 20 + (shownSp == realSp ? 0 : Geometry.nextInt(2) - 1), ty + (shownSp == realSp ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownSp).toString(), 50, ty - Fonts.regular.getHeight() / 2, 0);
            // The right column's icon is placed using the width of the final value's text, not the
            // shown one, so the icon does not drift as digits are added.
            g.drawRegion(statIcons, 0, 96, 32, 32, 0, mainW - 20 + 5 - 30 - Fonts.regular.stringWidth((new StringBuffer()).append(realDef).toString()) + (shownDef == realDef ? 0 : Geometry.nextInt(2) - 1), ty + (shownDef == realDef ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownDef).toString(), mainW - 20 + 5, ty - Fonts.regular.getHeight() / 2 + 1, 1);
            ty += rowHeight;
            g.drawRegion(statIcons, 0, 64, 32, 32, 0, 20 + (shownInt == realInt ? 0 : Geometry.nextInt(2) - 1), ty + (shownInt == realInt ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownInt).toString(), 50, ty - Fonts.regular.getHeight() / 2, 0);
            g.drawImage(Icons.currencyIcons[1], mainW - 20 + 5 - 30 - Fonts.regular.stringWidth((new StringBuffer()).append(realKaw).toString()) + (shownKaw == realKaw ? 0 : Geometry.nextInt(2) - 1), ty + (shownKaw == realKaw ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownKaw).toString(), mainW - 20 + 5, ty - Fonts.regular.getHeight() / 2, 1);
            ty += rowHeight;
            // The attribute icon is a frame of the player's first equipped part sprite rather than
            // a region of statIcons.
            ImageCache.drawIcon(g, Hero.partSprites[Hero.getPlayer().partOf(0, Hero.getPlayer().equipment[0])].frames[Hero.poseTable[0][0][0]].image, 20 + (shownAttr == realAttr ? 0 : Geometry.nextInt(2) - 1), (ty - Fonts.regular.getHeight() / 2 + 4) + (shownAttr == realAttr ? 0 : Geometry.nextInt(2) - 1), 0, 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownAttr).toString(), 50, ty - Fonts.regular.getHeight() / 2, 0);
            g.drawImage(Icons.rewardIcons[1], mainW - 20 + 5 - 30 - Fonts.regular.stringWidth((new StringBuffer()).append(realAways).toString()) + (shownAways == realAways ? 0 : Geometry.nextInt(2) - 1), ty + (shownAways == realAways ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownAways).toString(), mainW - 20 + 5, ty - Fonts.regular.getHeight() / 2, 1);
        } else
        {
            // The low-memory layout is a two-by-two grid at thirds of mainH, e.g. rows at 33 and
            // 66 for mainH 100, with no labels and without the kaw and aways values.
            int ty = mainH / 3;
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownDef).toString(), mainW / 3 + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
            g.drawRegion(statIcons, 0, 96, 32, 32, 0, mainW / 3 - 10 + (shownDef == realDef ? 0 : Geometry.nextInt(2) - 1), ty + (shownDef == realDef ? 0 : Geometry.nextInt(2) - 1), 3);
            ty += mainH / 3;
            g.drawRegion(statIcons, 0, 64, 32, 32, 0, mainW / 3 - 10 + (shownInt == realInt ? 0 : Geometry.nextInt(2) - 1), ty + (shownInt == realInt ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownInt).toString(), mainW / 3 + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
            ty = mainH / 3;
            g.drawRegion(statIcons, 0, 0, 32, 32, 0, (mainW - mainW / 3) - 10 + (shownAttr == realAttr ? 0 : Geometry.nextInt(2) - 1), ty + (shownAttr == realAttr ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownAttr).toString(), (mainW - mainW / 3) + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
            ty += mainH / 3;
            g.drawRegion(statIcons, 0, 128, 32, 32, 0, (mainW - mainW / 3) - 10 + (shownSp == realSp ? 0 : Geometry.nextInt(2) - 1), ty + (shownSp == realSp ? 0 : Geometry.nextInt(2) - 1), 3);
            Fonts.regular.drawString(g, (new StringBuffer()).append(shownSp).toString(), (mainW - mainW / 3) + 12 - 10, ty - Fonts.regular.getHeight() / 2, 0);
        }
        if(spinSheet != null)
        {
            for(int i = 0; i < 3; i++)
            {
                // Cell centres are mainW/2 + spinW/2 - 3*spinW/2 + spinW*i; with mainW 190 and
                // spinW 40 that gives 55, 95 and 135, half a cell below the box.
                g.drawImage(spinSheet, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, mainH + spinW / 2, 3);
                if(i == lockedCell)
                {
                    // spinPhase / 5 picks a 32 px frame row of hopSheet, rows 0 to 5 since the
                    // phase stops at 29.
                    g.drawRegion(hopSheet, 0, (spinPhase / 5) << 5, 32, 32, 0, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, mainH + spinW / 2, 3);
                    if(spinPhase > 20)
                    {
                        // A rewardQuantity other than -1 means an item reward; the gold text is
                        // only drawn when the quantity is -1.
                        if(rewardQuantity != -1)
                        {
                            if(rewardItem != -1)
                            {
                                ItemDef item = WorldScreen.findItemById(rewardItem);
                                if(item != null)
                                    ImageCache.drawIcon(g, item.iconId, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, (mainH + spinW / 2 - rewardRise) + 0, 2, 3);
                                Fonts.popup.drawString(g, (new StringBuffer()).append("+").append(rewardQuantity).toString(), (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, (mainH + spinW / 2 - rewardRise) + 10, 2);
                            }
                        } else
                        if(rewardGold != -1)
                        {
                            Fonts.popup.drawString(g, (new StringBuffer()).append("+").append(rewardGold).toString(), (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i, (mainH + spinW / 2 - rewardRise) + 10, 2);
                        }
                    }
                } else
                {
                    // Unlocked cells show the closed image; the focused one jitters by up to one
                    // pixel each frame.
                    g.drawImage(cellSheet, (mainW / 2 + spinW / 2) - (spinW * 3) / 2 + spinW * i + (focusedCell == i ? -1 + Geometry.nextInt(2) : 0), mainH + spinW / 2 + (focusedCell == i ? -1 + Geometry.nextInt(2) : 0), 3);
                }
            }

        }
        GameCanvas.centerCamera(g);
        super.paint(g);
        // Particles are drawn last, after centerCamera, and do not take the slideY offset.
        if(effects != null)
        {
            for(int p = 0; p < effects.size(); p++)
            {
                Particle pt = (Particle)effects.elementAt(p);
                pt.render(g);
            }

        }
    }

    /**
     * Only 1001, the close button's id set in the constructor, is handled; other ids do nothing.
     */
    public final void onCommand(int idAction)
    {
        switch(idAction)
        {
        case 1001:
            GameCanvas.popupScreen = null;
            PacketSender.getInstance().sendResultClosed();
            break;
        }
    }

    private int mainX;
    private int mainY;
    private int mainW;
    private int mainH;
    private int slideY;
    private int slideTarget;
    private int realSp;
    private int realDef;
    private int realInt;
    private int realAttr;
    private int realKaw;
    private int realAways;
    /**
     * Vertical spacing for label rows and stat rows; also feeds mainH.
     */
    private int rowHeight = 18;
    private int shownSp;
    private int shownDef;
    private int shownInt;
    private int shownAttr;
    private int shownKaw;
    private int shownAways;
    private int speedStep;
    private int defStep;
    private int intStep;
    private int attrStep;
    private int kawStep;
    private int awayStep;
    /**
     * -1 keeps the countdown off; tick only counts down while it holds another value.
     */
    public byte secondsLeft = -1;
    private String rowLabels[];
    private Image titleImg;
    private Image bgRibbon;
    private Image statIcons;
    private boolean rowChecked[];
    /**
     * Time of the last countdown step, compared with GameCanvas.currentTimeMillis() in tick.
     */
    public long lastTick;
    private int labelW;
    private Image spinSheet;
    private Image cellSheet;
    private Image hopSheet;
    /**
     * -1 while no cell is locked; otherwise the index doSpin copied from focusedCell.
     */
    private byte lockedCell = -1;
    private byte spinPhase;
    private byte rewardRise;
    /**
     * 0 to 2 select a reward cell, 3 selects the close button.
     */
    private byte focusedCell;
    private short rewardItem;
    private int rewardQuantity;
    private int rewardGold;
    private int spinW;
    private EntryList effects;
    private boolean cellPressed;
    private int ribbonAngle;

}
