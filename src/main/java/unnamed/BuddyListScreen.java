package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import main.GameCanvas;

// Horizontally scrolling list of buddies / clan members.
// Each entry shows the buddy's avatar, name and online status. Selecting an entry
// opens the action menu (remove, chat, invite...).
public final class BuddyListScreen extends GameScene implements CommandListener
{
    // ---- what kind of list we are looking at ----
    public static byte MODE_SELF   = 0;
    /**
     * Values are compared with m_mode.
     */
    public static byte MODE_FRIEND = 1;
    public static byte MODE_GUEST  = 2;
    public static byte MODE_CLAN   = 3;

    /**
     * Lazily created on first call; every later call returns the same object.
     */
    public static BuddyListScreen getInstance()
    {
        if(s_instance == null) return s_instance = new BuddyListScreen();
        return s_instance;
    }

    public static BuddyListScreen s_instance;

    public BuddyListScreen()
    {
        // ---- pick an entry size that fits the screen ----
        m_screenWidth = GameCanvas.screenWidth;
        // Default only: openMode replaces the entry size with the popup image width.
        m_itemSize = 100;
        m_frame = 0;

        // Screens under 300 px tall pull the list 6 px up and start with 70 px entries.
        if(GameCanvas.screenHeight < 300) // short screen
        {
            m_listTop = (short)(Layer.headerHeight - 6);
            m_itemSize = 70;
        }
        else
            m_listTop = (short)Layer.headerHeight;

        // Command 1001 is the back case in onCommand; this one stage is appended last to every
        // entry menu.
        m_backStage = new MenuCommand(Texts.back, this, 1001);
    }

    // persist each buddy's id and the four avatar part ids under "partCharList"
    private void saveParts()
    {
        // Record layout: short count, then per entry int code and four shorts in the order
        // part0Id, part2Id, part1Id, part3Id. openMode reads the same order, so both must
        // change together. writeShort keeps only the low 16 bits of the count.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);

        try
        {
            out.writeShort(m_buddies.size());

            for(int i = 0; i < m_buddies.size(); i++)
            {
                BuddyEntry buddy = (BuddyEntry)m_buddies.elementAt(i);
                out.writeInt(buddy.code);
                out.writeShort(buddy.part0Id);
                out.writeShort(buddy.part2Id);
                out.writeShort(buddy.part1Id);
                out.writeShort(buddy.part3Id);
            }

            // The bytes are taken from buf before the stream closes. A failed write is only
            // printed, and the previous record stays.
            RecordStorage.writeRecord("partCharList", buf.toByteArray());
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // resets the selection; only rebuilds the screen when m_needsReload is set
    public final void openMode(int mode)
    {
        // The selection resets on every call, even when the rebuild below is skipped.
        m_selectedIndex = 0;
        // Returns before m_mode is stored, so a new mode takes effect only while m_needsReload is
        // set.
        if(!m_needsReload) return;
        m_mode = (byte)mode;

        // restore the saved avatar parts for entries whose mode is 0
        byte[] partsData = RecordStorage.readRecord("partCharList");
        if(partsData != null)
        {
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(partsData);
            DataInputStream dataIn = new DataInputStream(bytesIn);
            try
            {
                // All five fields are read even when no entry matches the id, so the stream stays
                // aligned with the next entry.
                short count = dataIn.readShort();
                for(int i = 0; i < count; i++)
                {
                    BuddyEntry buddy = findBuddy(dataIn.readInt());
                    short part0Id = dataIn.readShort();
                    short part2Id = dataIn.readShort();
                    short part1Id = dataIn.readShort();
                    short part3Id = dataIn.readShort();

                    // Only entries with mode 0 (drawn as "Offline") take the stored values. Other
                    // entries keep their current ones.
                    if(buddy != null && buddy.mode == 0)
                    {
                        buddy.part0Id = part0Id;
                        buddy.part2Id = part2Id;
                        buddy.part1Id = part1Id;
                        buddy.part3Id = part3Id;
                    }
                }
                dataIn.close();
            }
            catch(Exception e)
            {
                // A short or corrupt record stops restoring at the failed read. Entries already
                // restored keep their values.
                e.printStackTrace();
            }
        }

        // Rewrites the record from the current list, so ids no longer present are dropped from it.
        saveParts();
        ShopScreen.loadShopImages();
        // Must follow loadShopImages, since it measures the popup image.
        m_itemSize = ScaledGraphics.getImageWidth(ShopScreen.popupImage);
        // Example: 5 entries of 80 px on a 240 px screen give 400 - 240 = 160. A list narrower
        // than the screen goes negative and is clamped to 0.
        m_maxScroll = m_buddies.size() * m_itemSize - m_screenWidth;
        if(m_maxScroll < 0) m_maxScroll = 0;
        m_scrollTarget = 0;
        m_scrollOffset = 0;
        refreshMenu();
        enter();
        // Cleared last, so the rebuild runs once each time the flag is set.
        m_needsReload = false;
        hasUnread = false;
    }

    private void refreshMenu()
    {
        // Makes the shared selection menu the overlay before the entry menu is opened into it.
        if(GameCanvas.overlayScreen == null) GameCanvas.overlayScreen = DialogPanel.getInstance();
        showItemMenu();
        DialogPanel.getInstance().showStats = false;
    }

    public final void tick()
    {
        // Delayed tap: a short tap sets 5 ticks, and the menu opens when the count reaches 0.
        if(m_settleTimer > 0)
        {
            m_settleTimer--;
            if(m_settleTimer == 0) settle();
        }

        if(m_flingVelocity != 0)
        {
            // Past either end the fling loses a quarter each tick and moves at 1/20 of its value.
            // It stops once the value falls below 20.
            if(m_scrollOffset < 0 || m_scrollOffset > m_maxScroll)
            {
                m_flingVelocity = m_flingVelocity - m_flingVelocity / 4;
                m_scrollOffset += m_flingVelocity / 20;
                if(m_flingVelocity / 10 <= 1) m_flingVelocity = 0;
            }

            if(m_scrollOffset < 0)
            {
                // stop at the top overshoot limit once we pull past it
                if(m_scrollOffset < -(m_screenWidth / 2))
                {
                    m_scrollOffset = -(m_screenWidth / 2);
                    m_scrollTarget = 0;
                    m_flingVelocity = 0;
                }
            }
            else if(m_scrollOffset > m_maxScroll)
            {
                // stop at the bottom overshoot limit once we pull past it
                if(m_scrollOffset > m_maxScroll + m_screenWidth / 2)
                {
                    m_scrollOffset = m_maxScroll + m_screenWidth / 2;
                    m_scrollTarget = m_maxScroll;
                    m_flingVelocity = 0;
                }
            }
            else
                m_scrollOffset += m_flingVelocity / 10;

            // The target follows the offset during a fling, so the ease below doesn't fight it.
            m_scrollTarget = m_scrollOffset;
            // 10% decay per tick, e.g. 100, 90, 81 and so on. The fling stops once |velocity| <
            // 10.
            m_flingVelocity = m_flingVelocity - m_flingVelocity / 10;
            if(m_flingVelocity / 10 == 0) m_flingVelocity = 0;
        }
        else // idle - pull the target back inside the scroll range
        {
            // Only the target is clamped; the ease below performs the return.
            if(m_scrollOffset < 0) m_scrollTarget = 0;
            else if(m_scrollOffset > m_maxScroll) m_scrollTarget = m_maxScroll;
        }

        // ease toward m_scrollTarget so jumps glide instead of teleport
        if(m_scrollOffset != m_scrollTarget)
        {
            // Each tick moves about a quarter of the gap. Example: target 100, offset 0 gives
            // speed 400, offset += 25, and speed & 15 = 0. The low 4 bits carry the sub-pixel
            // remainder, including for negative gaps.
            m_scrollDelta = m_scrollTarget - m_scrollOffset << 2;
            m_scrollSpeed += m_scrollDelta;
            m_scrollOffset += m_scrollSpeed >> 4;
            m_scrollSpeed &= 15;
        }
    }

    public final void onResume()
    {
        // Rebuilds the entry menu only if a popup is still open on return.
        if(DialogPanel.popup != null) showItemMenu();
    }

    // keys 4/6 move the selection, touch drags scroll the list and a tap opens the menu
    public final void update()
    {
        super.update();
        m_tickCount += 1L;
        // Wraps to 0 on overflow so tick differences stay non-negative.
        if(m_tickCount < 0L) m_tickCount = 0L;

        // Valid for this tick only; it is set just by the key handling below.
        m_snapToItem = false;
        // Key flags are cleared so one press moves the selection once. The selection wraps at both
        // ends.
        if(GameCanvas.keyPressedNow[4])
        {
            GameCanvas.keyPressedNow[4] = false;
            m_selectedIndex--;
            if(m_selectedIndex < 0) m_selectedIndex = m_buddies.size() - 1;
            m_snapToItem = true;
            showItemMenu();
        }
        else if(GameCanvas.keyPressedNow[6])
        {
            GameCanvas.keyPressedNow[6] = false;
            m_selectedIndex++;
            if(m_selectedIndex >= m_buddies.size()) m_selectedIndex = 0;
            m_snapToItem = true;
            showItemMenu();
        }

        // A tap above the popup, with a 5 px margin, reopens the entry menu. The press is
        // consumed.
        if(GameCanvas.pointerActive[0] && DialogPanel.popup != null && GameCanvas.isPointerInRect(0, 0, GameCanvas.screenWidth, DialogPanel.panelY - 5))
        {
            GameCanvas.pointerActive[0] = false;
            showItemMenu();
        }

        // A press inside the list band starts a drag and is consumed, so nothing else reacts to
        // it.
        if(GameCanvas.pointerActive[0] && GameCanvas.isPointerInRect(0, m_listTop, m_screenWidth, m_itemSize))
        {
            GameCanvas.pointerActive[0] = false;
            m_dragStartOffset = m_scrollOffset;
            m_touchStartTime = m_tickCount;
            m_dragging = true;
        }

        if(m_dragging)
        {
            int dragDistance = GameCanvas.pointerDeltaX();
            long heldTicks = m_tickCount - m_touchStartTime;

            if(GameCanvas.pointerDownNow[0])
            {
                // Every third idle tick, x and time are sampled; the release uses them for the
                // fling speed.
                if(GameCanvas.frameTicks % 3 == 0)
                {
                    m_sampleX = GameCanvas.pointerX[0];
                    m_sampleTime = m_tickCount;
                }
                m_flingVelocity = 0;

                int touched;
                // While the drag is under 20 px, the entry under the finger is selected. Example:
                // scroll 150, x 70, entry 100 gives index 2.
                if(Math.abs(dragDistance) < 20 && (touched = (m_scrollTarget + GameCanvas.pointerX[0]) / m_itemSize) >= 0 && touched < m_buddies.size())
                    m_selectedIndex = touched;

                // A move of 20 px or more marks a swipe. A hold of 4 to 7 ticks clears the mark.
                if(Geometry.abs(dragDistance) >= 20) m_fastSwipe = true;
                else if(heldTicks > 3L && heldTicks < 8L) m_fastSwipe = false;

                m_scrollTarget = m_dragStartOffset + dragDistance;
                // Past either end the list follows the finger at a third. Example: start 0 and
                // drag -90 give -30.
                if(m_scrollTarget < 0 || m_scrollTarget > m_maxScroll) m_scrollTarget = m_dragStartOffset + dragDistance / 3;
                // The offset is set directly, so the list tracks the finger with no easing.
                m_scrollOffset = m_scrollTarget;
            }

            if(GameCanvas.pointerReleasedNow[0])
            {
                m_dragging = false;
                int elapsed = (int)(m_tickCount - m_sampleTime);
                int distance = m_sampleX - GameCanvas.pointerX[0];
                // A fling needs more than 40 px since the last sample, 1 to 9 ticks, and a
                // position strictly inside the range. Since elapsed > 0, the division is never by
                // zero. Example: 60 px over 3 ticks gives 60 / 3 * 10 = 200.
                if(Geometry.abs(distance) > 40 && elapsed < 10 && elapsed > 0 && m_scrollTarget > 0 && m_scrollTarget < m_maxScroll)
                    m_flingVelocity = distance / elapsed * 10;

                // -1 means no sample is pending.
                m_sampleTime = -1L;
                // A tap of 4 ticks or less opens the menu 5 ticks later. A longer hold without a
                // swipe opens it at once.
                if(Math.abs(dragDistance) < 20)
                {
                    if(heldTicks <= 4L)
                    {
                        m_fastSwipe = false;
                        m_settleTimer = 5;
                    }
                    else if(!m_fastSwipe) settle();
                }

                GameCanvas.pointerDownNow[0] = false;
                GameCanvas.pointerReleasedNow[0] = false;
            }
        }

        // keyboard selection: scroll so the selected entry is centered
        if(m_snapToItem)
        {
            // Centres the selected entry. Example: index 3, entry 100, width 240 gives 300 - 120 +
            // 50 = 230, then clamped to the range.
            m_scrollTarget = m_selectedIndex * m_itemSize - m_screenWidth / 2 + m_itemSize / 2;
            if(m_scrollTarget > m_maxScroll)
            {
                m_scrollTarget = m_maxScroll;
                return;
            }
            if(m_scrollTarget < 0) m_scrollTarget = 0;
        }
    }

    // a tap on an entry: open the action menu for the selected buddy
    private void settle()
    {
        // With the flag set, a later release held over 4 ticks doesn't open the menu again until a
        // short tap or a 4 to 7 tick hold clears it.
        m_fastSwipe = true;
        showItemMenu();
    }

    // draw order: background, panel, title bar, then each entry painted
    // translated by the scroll offset so content slides under the panel
    public final void renderScene(ScaledGraphics gfx)
    {
        GameCanvas.centerCamera(gfx);
        GameScene.drawBackground(gfx);
        UiAssets.drawBackdrop(gfx, 0);
        UiAssets.drawBanner(gfx, GameCanvas.screenWidth - 5, Layer.headerHeight / 2, true, false, true);
        Fonts.titleFont.drawString(gfx, m_mode == MODE_SELF ? Texts.friendTitle : (m_mode == MODE_CLAN ? Texts.clanListTitle : Texts.inviteUpper), (Layer.headerHeight - Fonts.titleFont.getHeight()) / 2, Layer.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
        // Translations add up. centerCamera at the end resets them for the next painter.
        gfx.translate(0, m_listTop);

        // empty state - just tell the user they have nobody on the list yet
        if(m_buddies.size() == 0 && m_mode == MODE_SELF)
        {
            Fonts.messageFont.drawString(gfx, Texts.friendHints[0], m_screenWidth / 2, 30, 2);
            Fonts.messageFont.drawString(gfx, Texts.friendHints[1], m_screenWidth / 2, 45, 2);
        }

        gfx.translate(-m_scrollOffset, 10);
        // Only the visible entries are drawn, plus one before and two after. Example: offset 250,
        // entry 100, width 240 gives entries 1 to 4. A negative overshoot clamps the start to 0.
        int startItem = m_scrollOffset / m_itemSize - 1;
        if(startItem < 0) startItem = 0;

        int endItem = startItem + GameCanvas.screenWidth / m_itemSize + 2;
        if(endItem > m_buddies.size()) endItem = m_buddies.size();

        for(int i = startItem; i < endItem; i++)
        {
            BuddyEntry item = (BuddyEntry)m_buddies.elementAt(i);
            // The entry centre x is i * size + 1 + size / 2. Anchor 3 centres the image on that
            // point.
            gfx.drawImage(ShopScreen.popupImage, i * m_itemSize + 1 + m_itemSize / 2, 3 + m_itemSize / 2, 3);

            // overlay for entries with the visible flag set
            if(item.visible) gfx.drawImage(ShopScreen.buttonFocusImages[2], i * m_itemSize + 1 + m_itemSize / 2, 3 + m_itemSize / 2, 3);

            // focus overlay on the currently selected entry
            if(m_selectedIndex == i) gfx.drawImage(ShopScreen.buttonFocusImages[0], i * m_itemSize + 1 + m_itemSize / 2, 3 + m_itemSize / 2, 3);

            if(item.part0Id != -1) // -1 means no avatar parts are stored for this entry
            {
                // draw the four avatar parts in the current idle pose, then the shadow below
                int x = i * m_itemSize + 1 + m_itemSize / 2;
                int y = 3 + m_itemSize / 2;
                // The pose used is the one after Hero.idleFrames[0], wrapping to 0 at the end of
                // the array.
                int animationIndex = Hero.idleFrames[0];
                animationIndex++;
                if(animationIndex >= Hero.idleFrames.length) animationIndex = 0;

                // Parts 0 to 3 come from part0Id, part1Id, part2Id and part3Id. That
                // differs from the order the record stores them in.
                PartSprite part0 = Hero.partSprites[WorldScreen.findItemById(item.part0Id).spriteIndex];
                PartSprite part1 = Hero.partSprites[WorldScreen.findItemById(item.part1Id).spriteIndex];
                PartSprite part2 = Hero.partSprites[WorldScreen.findItemById(item.part2Id).spriteIndex];
                PartSprite part3 = Hero.partSprites[WorldScreen.findItemById(item.part3Id).spriteIndex];

                // Each poseTable[pose][part] row holds a frame index, an x offset and an amount to
                // raise the part.
                ImageCache.drawIcon(gfx, part0.frames[Hero.poseTable[animationIndex][0][0]].image, x + 1 * (Hero.poseTable[animationIndex][0][1] + part0.frames[Hero.poseTable[animationIndex][0][0]].offsetX), y - Hero.poseTable[animationIndex][0][2] + part0.frames[Hero.poseTable[animationIndex][0][0]].offsetY - 1, 0, 0);
                ImageCache.drawIcon(gfx, part1.frames[Hero.poseTable[animationIndex][1][0]].image, x + 1 * (Hero.poseTable[animationIndex][1][1] + part1.frames[Hero.poseTable[animationIndex][1][0]].offsetX), y - Hero.poseTable[animationIndex][1][2] + part1.frames[Hero.poseTable[animationIndex][1][0]].offsetY - 1, 0, 0);
                ImageCache.drawIcon(gfx, part2.frames[Hero.poseTable[animationIndex][2][0]].image, x + 1 * (Hero.poseTable[animationIndex][2][1] + part2.frames[Hero.poseTable[animationIndex][2][0]].offsetX), y - Hero.poseTable[animationIndex][2][2] + part2.frames[Hero.poseTable[animationIndex][2][0]].offsetY - 1, 0, 0);
                ImageCache.drawIcon(gfx, part3.frames[Hero.poseTable[animationIndex][3][0]].image, x + 1 * (Hero.poseTable[animationIndex][3][1] + part3.frames[Hero.poseTable[animationIndex][3][0]].offsetX), y - Hero.poseTable[animationIndex][3][2] + part3.frames[Hero.poseTable[animationIndex][3][0]].offsetY - 1, 0, 0);
                // Anchor 33 puts the shadow's bottom centre 5 px below the entry centre.
                gfx.drawImage(Resources.shadowImages[0][0], x, y + 5, 33);
            }

            // top line: buddy's nickname
            Fonts.nameFont.drawString(gfx, item.caption, i * m_itemSize + 1 + m_itemSize / 2, 3 + m_itemSize - 12 - (Fonts.smallFont.getHeight() << 1), 2);

            // second line: the entry's number when timer is 1, otherwise the online / offline flag
            String statusText;
            if(item.timer == 1)
                statusText = "" + item.lastMessage;
            else
                statusText = item.mode == 1 ? "Online" : "Offline";

            Fonts.smallFont.drawString(gfx, statusText, i * m_itemSize + 1 + m_itemSize / 2, 3 + m_itemSize - 6 - 6 - Fonts.smallFont.getHeight(), 2);

            // little bubble = this buddy sent a message that hasn't been read yet
            if(item.dirty) gfx.drawImage(Resources.newMessageIcon, i * m_itemSize + 1 + 13, 14, 3);
        }

        GameCanvas.centerCamera(gfx);
    }

    public final void onCommand(int cmd)
    {
        switch(cmd)
        {
        case 1001: // back
            // While a popup is open, back first clears typed text, then returns to the entry menu.
            // The screen stays open either way.
            if(GameCanvas.overlayScreen != null && DialogPanel.popup != null)
            {
                if(!DialogPanel.popup.getText().equals("")) DialogPanel.popup.clearCommand.activate();
                else showItemMenu();
                return;
            }
            // no open popup -> leave this screen for the one it was opened from
            GameCanvas.overlayScreen = null;

            // A clan list returns to MapScreen with its menu. A list opened from the waiting room
            // returns there; all others return to WorldScreen.
            if(m_mode == MODE_CLAN)
            {
                GameCanvas.overlayScreen = DialogPanel.getInstance();
                MapScreen.getInstance().enter();
                MapScreen.getInstance().showMenu();
            }
            else if(m_readOnly) WaitingRoom.getInstance().enter();
            else WorldScreen.getInstance().enter();

            // Reset so the next open returns to WorldScreen unless the flag is set again.
            m_readOnly = false;
            return;

        case 1003: // open private chat with the currently selected buddy
            // The chat box submits through command 1005.
            m_actionStage = new MenuCommand("", this, 1005);

            DialogPanel.getInstance().init(m_actionStage);
            BuddyEntry chatBuddy = (BuddyEntry)m_buddies.elementAt(m_selectedIndex);
            DialogPanel.getInstance().setLines(chatBuddy.lines);
            // Opening the chat marks the buddy's messages as read.
            chatBuddy.dirty = false;
            if(GameCanvas.pointerSupported) DialogPanel.popup.touchInput = true;

            DialogPanel.popup.closeAction = new BuddyChatCloseAction(this);
            return;

        case 1004: // send request 1 with the selected buddy's timer value
            BuddyEntry joinBuddy = (BuddyEntry)m_buddies.elementAt(m_selectedIndex);
            PacketSender.getInstance().sendByteInt((byte)1, joinBuddy.timer);
            return;

        case 1005: // send the chat message typed in the open chat box
            if(GameCanvas.currentScreen == this)
            {
                String message = DialogPanel.popup.getText();
                // The input is cleared before sending. The line is echoed locally with the
                // player's name ahead of it.
                DialogPanel.popup.setText("");

                if(!message.equals(""))
                {
                    BuddyEntry recipient = (BuddyEntry)m_buddies.elementAt(m_selectedIndex);
                    recipient.addLine(new StringBuffer(String.valueOf(Hero.getPlayer().name)).append(": ").append(message).toString());
                    DialogPanel.popup.setText("");
                    PacketSender.getInstance().sendPrivateChat(1, message, recipient.code);
                    DialogPanel.getInstance().setLines(recipient.lines);
                }
            }
            return;

        case 1006: // invite the selected buddy; the packet depends on the mode
            BuddyEntry invitee = (BuddyEntry)m_buddies.elementAt(m_selectedIndex);
            // Clan invites show the clan toast and then the general invite toast.
            if(m_mode == MODE_CLAN)
            {
                PacketSender.getInstance().sendClanInvite(invitee.code);
                GameCanvas.addToast(Texts.requestSent);
            }
            else if(m_mode == MODE_GUEST) PacketSender.getInstance().sendPlayerInviteByte((byte)0, invitee.code);
            else PacketSender.getInstance().sendPlayerInvite((byte)0, invitee.code, (byte)0);

            GameCanvas.addToast(new StringBuffer(String.valueOf(Texts.sentInviteTo)).append(invitee.caption).toString());
            return;

        case 1007: // "remove" pressed -> ask to confirm
            EntryList confirmMenu = new EntryList();
            confirmMenu.addElement(new MenuCommand(Texts.yes, this, 1008));
            confirmMenu.addElement(new MenuCommand(Texts.no, this, 1009));
            DialogPanel.getInstance().open(confirmMenu, Texts.deleteFriendPrompt, false);
            return;

        case 1008: // confirmed: remove from list, send removal packet
            BuddyEntry removedBuddy = (BuddyEntry)m_buddies.elementAt(m_selectedIndex);
            m_buddies.removeElement(removedBuddy);
            // The selection is clamped to the new last entry, or to 0 when the list is now empty.
            if(m_selectedIndex >= m_buddies.size())
            {
                m_selectedIndex = m_buddies.size() - 1;
                if(m_selectedIndex < 0) m_selectedIndex = 0;
            }
            m_maxScroll = m_buddies.size() * m_itemSize - m_screenWidth;
            if(m_maxScroll < 0) m_maxScroll = 0;

            // The removal packet goes after the local removal.
            PacketSender.getInstance().sendRemoveFriend(removedBuddy.code);
        // 1008 falls through into 1009, so both answers rebuild the menu.
        case 1009:
            // both answers rebuild the menu
            refreshMenu();
            return;
        }
    }

    // Builds the menu for the selected entry. "Remove" unless opened from the waiting
    // room; for online entries either join/chat (own list) or invite.
    private void showItemMenu()
    {
        EntryList items = new EntryList();

        if(m_buddies.size() > 0)
        {
            // Relies on m_selectedIndex being a valid index whenever the list is non-empty.
            BuddyEntry buddy = (BuddyEntry)m_buddies.elementAt(m_selectedIndex);
            if(!m_readOnly)
            {
                m_removeStage = new MenuCommand(Texts.delete, this, 1007);
                items.addElement(m_removeStage);
            }

            // Mode 1 is the state drawn as "Online". At most one of invite, join or chat is
            // offered.
            if(buddy.mode == 1)
            {
                if(m_readOnly || m_mode == MODE_CLAN)
                {
                    // invite only buddies who aren't already in the waiting room
                    if(WaitingRoom.getInstance().findMemberById(buddy.code) == null)
                    {
                        m_actionStage = new MenuCommand(Texts.invite, this, 1006);
                        items.addElement(m_actionStage);
                    }
                }
                else if(buddy.phase == 1)
                {
                    m_actionStage = new MenuCommand(Texts.playTogether, this, 1004);
                    items.addElement(m_actionStage);
                }
                else if(buddy.visible)
                {
                    m_actionStage = new MenuCommand(Texts.message, this, 1003);
                    items.addElement(m_actionStage);
                }
            }
        }

        // When no action applies, a blank style-2 entry goes in ahead of back.
        if(items.size() == 0)
        {
            MenuCommand emptyCommand = new MenuCommand("", null);
            emptyCommand.state = 2;
            items.addElement(emptyCommand);
        }

        // Back is always the last entry.
        items.addElement(m_backStage);
        DialogPanel.getInstance().open(items, "", false);
    }

    // called when a private message from `buddyId` lands. If this screen is showing with
    // that buddy selected, the chat lines are refreshed live; if the screen isn't showing,
    // the global unread flag is raised.
    public final void addBuddyMessage(int buddyId, String message)
    {
        // Messages for ids not in the list are dropped.
        BuddyEntry buddy = findBuddy(buddyId);
        if(buddy != null)
        {
            buddy.addLine(new StringBuffer(String.valueOf(buddy.caption)).append(": ").append(message).toString());
            buddy.dirty = true;
            if(GameCanvas.currentScreen == this)
            {
                // The unread bubble clears only when the sender is the selected entry on the
                // showing screen.
                if(indexOfBuddy(buddyId) == m_selectedIndex)
                {
                    DialogPanel.getInstance().setLines(buddy.lines);
                    buddy.dirty = false;
                }
            }
            else
                hasUnread = true;
        }
    }

    // linear scans over the entries
    public final BuddyEntry findBuddy(int id)
    {
        // Returns the first match, so with duplicate codes later entries are never found. Returns
        // null when the list is null or nothing matches.
        if(m_buddies != null)
        {
            for(int i = 0; i < m_buddies.size(); i++)
            {
                BuddyEntry c = (BuddyEntry)m_buddies.elementAt(i);
                if(c.code == id) return c;
            }

            return null;
        }
        else
            return null;
    }

    /**
     * Same scan as findBuddy, returning -1 where it returns null.
     */
    private int indexOfBuddy(int id)
    {
        if(m_buddies != null)
        {
            for(int i = 0; i < m_buddies.size(); i++)
            {
                BuddyEntry c = (BuddyEntry)m_buddies.elementAt(i);
                if(c.code == id) return i;
            }

            return -1;
        }
        else
            return -1;
    }

    // Entries: each BuddyEntry is a single buddy row.
    public EntryList m_buddies;         // the row source of truth

    private int m_frame;
    private int m_screenWidth;          // cached screen width
    private int m_selectedIndex;        // which entry the action menu will operate on
    private int m_itemSize;             // size of one entry along the scroll axis
    private int m_listTop;              // y offset of the scrolling viewport below the title bar

    private int m_scrollTarget;         // target scroll position (what the ease moves *toward*)
    private int m_scrollOffset;         // current drawn scroll offset
    private int m_scrollSpeed;          // accumulator driving the ease
    private int m_scrollDelta;          // per-frame part of the ease
    private int m_maxScroll;            // furthest we can scroll
    private MenuCommand m_backStage;          // Back, the last entry of every entry menu
    private MenuCommand m_removeStage;        // Remove
    private MenuCommand m_actionStage;        // Invite, Join, Chat or the chat box's send command
    /**
     * openMode rebuilds only while this is set, and clears it afterwards.
     */
    public boolean m_needsReload;
    // set when this list was opened from the waiting room; back returns there
    public boolean m_readOnly;
    private byte m_mode;                // MODE_SELF / MODE_FRIEND / MODE_GUEST / MODE_CLAN

    private int m_dragStartOffset = 0;
    private int m_sampleX;              // pointer x sampled during a drag, for the fling speed
    private int m_settleTimer;          // ticks until a short tap opens the action menu

    private int m_flingVelocity;
    private boolean m_dragging = false;
    private boolean m_fastSwipe;        // set once the touch has moved far enough to count as a drag
    private boolean m_snapToItem;       // set when the keys moved the selection this tick

    private long m_touchStartTime;
    private long m_tickCount;
    private long m_sampleTime;          // tick of the last m_sampleX sample

    public static boolean hasUnread;    // set when a message arrives while this screen isn't showing
}
