/*
 * Shows a clan panel with two horizontally scrolling card rows: member cards on top, and
 * chat-message and join-request cards below. Each frame, update reads keys and the first pointer.
 * It moves the selection, starts and ends drags, and sets flags that recentre the selected card.
 * tick then decays any fling and eases scrollPos toward scrollTarget for each row, and paint draws
 * only the cards in view, shifted by scrollPos. buildMenu rebuilds the buttons whenever the active
 * row or the selected message changes, and onCommand dispatches their ids by sending packets and
 * editing the lists. open sets entries and cardSize, which paint reads, so it has to run before
 * the panel is drawn.
 */
package unnamed;

import main.GameCanvas;

/**
 * Two horizontal card lists share one screen: members in entries at listY, and chatMessages at
 * listY2 below it. isFirstTab picks which list takes the arrow keys and owns the menu.
 */
public final class ChatPanel extends BaseScreen implements CommandListener
{
	/**
	 * The one panel object, created by getInstance; the network callbacks only add cards while
	 * GameCanvas.dialogScreen is this object.
	 */
	private static ChatPanel instance;
	/**
	 * Each MenuCommand built in buildMenu or onCommand carries one of these ids, and onCommand
	 * switches on it.
	 */
	private static final int ACTION_LEAVE_CLAN = 1001;
	private static final int ACTION_CANCEL = 1002;
	private static final int ACTION_KICK = 1003;
	private static final int ACTION_WRITE = 1004;
	private static final int ACTION_SEND_CHAT = 1005;
	private static final int ACTION_REFUSE = 1006;
	private static final int ACTION_ACCEPT = 1007;
	
	/**
	 * The first call creates the panel, so viewWidth is taken from screenWidth at that call only;
	 * later calls return the same object.
	 */
	public static ChatPanel getInstance()
	{
		if (instance == null)
		{
			instance = new ChatPanel();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	/**
	 * The shared exit path for cancel and leave: it empties both canvas screen slots, then reports
	 * the close with sendPanelClosed.
	 */
	private static void resetState()
	{
		GameCanvas.dialogScreen = null;
		GameCanvas.overlayScreen = null;
		
		PacketSender.getInstance().sendPanelClosed();
	}
	/**
	 * Held by reference from open, so a kick removes the member from the caller's list as well.
	 */
	private EntryList entries;
	/**
	 * Created once with the panel and never cleared here, so messages outlive a close and reopen;
	 * open requests messages only while this is empty.
	 */
	private EntryList chatMessages = new EntryList();
	private String title;
	/**
	 * Member-row scroll state in pixels. scrollPos is the drawn offset and scrollTarget is where
	 * it eases to. scrollVel is a fixed-point accumulator with four fractional bits, and maxScroll
	 * is the largest in-range offset.
	 */
	private int scrollTarget;
	private int scrollPos;
	private int scrollVel;
	private int scrollForce;
	private int maxScroll;

	/**
	 * The same scroll state for the chat row. maxScroll2 is computed only when messages are added
	 * or removed, not in open.
	 */
	private int scrollTarget2;
	private int scrollPos2;
	private int scrollVel2;
	private int scrollForce2;
	private int maxScroll2;

	/**
	 * Top edges of the two rows, used both to translate drawing and for pointer hit tests.
	 */
	private int listY;
	private int listY2;

	
	private int viewWidth;
	/**
	 * Serves as both card width and card height. It is used for layout, for visible-range maths
	 * and for turning a tap x into an index.
	 */
	private int cardSize;
	private int selectedIndex;
	private int selectedIndex2;
	/**
	 * True while the member row is active: it owns keys 4 and 6, shows the focus frame, and gets
	 * the member menu.
	 */
	private boolean isFirstTab;
	private short clanKey;
	private int leaderId;
	/**
	 * Member-row drag state. dragStartPos is scrollPos at press time. pointerSample and sampleTime
	 * record the pointer x every third frame tick for the fling estimate. cooldown is set to 5 by
	 * a quick tap and counts down in tick.
	 */
	private int dragStartPos = 0;
	private int pointerSample;
	private int cooldown;
	private int flingVel;
	private boolean dragging;
	private boolean moved;
	private boolean needsClamp;
	private long pressTime;
	private long frameCount;
	private long sampleTime;
	
	/**
	 * Chat-row copies of the drag fields; frameCount is shared by both rows.
	 */
	private int dragStartPos2 = 0;
	private int pointerSample2;
	private int cooldown2;
	private int flingVel2;
	private boolean dragging2;
	private boolean moved2;
	private boolean needsClamp2;
	private long pressTime2;
	private long sampleTime2;
	private MenuCommand confirmCommand;
	public ChatPanel()
	{
		viewWidth = GameCanvas.screenWidth;
	}

	/**
	 * Each card's width is cardSize, the width of the popup image. maxScroll is total list width
	 * minus view width, floored at 0: 10 cards of 80 in a 240 view give 560. A list that fits
	 * never scrolls.
	 */
	public final void open(String panelTitle, int clanLeaderId,short key, EntryList entries)
	{
		ShopScreen.loadShopImages();

		// Must follow loadShopImages so popupImage exists when its width is read.
		cardSize = ScaledGraphics.getImageWidth(ShopScreen.popupImage);
		if (GameCanvas.screenHeight < 300)
		{
			// Screens under 300 px tall pull the member row 6 px up into the header.
			listY = (short) (Layer.headerHeight - 6);
		}
		else
		{
			listY = (short) Layer.headerHeight;
		}
		// The chat row begins one card height plus a 6 px gap below the member row.
		listY2 = listY + cardSize + 6;
		this.entries = entries;
		title = panelTitle.toUpperCase();
		clanKey = key;
		leaderId = clanLeaderId;

		maxScroll = entries.size() * cardSize - viewWidth;
		if (maxScroll < 0)
		{
			maxScroll = 0;
		}
		// Only the member row is reset here; the chat row keeps its previous offset and selection
		// is put back to the first card of each row.
		scrollTarget = 0;
		scrollPos = 0;
		selectedIndex = selectedIndex2 = 0;
		isFirstTab = true;
		
		// DialogPanel is installed as the overlay only when the slot is empty, so an existing
		// overlay is left in place.
		if (GameCanvas.overlayScreen == null)
		{
			GameCanvas.overlayScreen = DialogPanel.getInstance();
		}
		buildMenu();
		show();
		
		PacketSender.getInstance().sendPanelOpened();
		
		// Messages are requested only when the player leads the clan, and only while none are
		// held yet.
		if(Hero.getPlayer().objectId == clanLeaderId)
		{
			if(chatMessages.size() == 0)
			{
				PacketSender.getInstance().requestMessages();
			}
		}
	}

	/**
	 * Cancel always comes last. On the second tab the selected card decides: a request (isMessage
	 * false) gets refuse and accept, anything else gets write.
	 */
	private void buildMenu()
	{
		MenuCommand button;
		EntryList buttons = new EntryList();
		if (isFirstTab)
		{
			button = new MenuCommand(Texts.chat, this, ACTION_WRITE);
			buttons.addElement(button);
			// A groupKey of -1 gets no clan button. Otherwise the button appears only when
			// groupKey equals this panel's clanKey: the leader gets kick and any other member gets
			// leave.
			if (Hero.getPlayer().groupKey != -1)
			{
				if (Hero.getPlayer().groupKey == clanKey)
				{
					if (Hero.getPlayer().objectId != leaderId)
					{
						button = new MenuCommand(Texts.leaveClan, this, ACTION_LEAVE_CLAN);
					}
					else
					{
						button = new MenuCommand(Texts.kickOut, this, ACTION_KICK);
					}
					buttons.addElement(button);
				}
			}
		}
		else
		{
			ChatEntry msg = null;
			// The bounds check lets an empty chat list or an index that is out of range fall
			// through to the write button.
			if (selectedIndex2 >= 0 && selectedIndex2 < chatMessages.size())
			{
				msg = (ChatEntry) chatMessages.elementAt(selectedIndex2);
			}
			
			// The accept button is assigned here but added by the shared addElement after the
			// else, just as the write button is.
			if (msg != null && !msg.isMessage)
			{
				button = new MenuCommand(Texts.refuse, this, ACTION_REFUSE);
				buttons.addElement(button);
				button = new MenuCommand(Texts.accept, this, ACTION_ACCEPT);
			}
			else
			{
				button = new MenuCommand(Texts.chat, this, ACTION_WRITE);
			}
			buttons.addElement(button);
		}
		button = new MenuCommand(Texts.cancel, this, ACTION_CANCEL);
		buttons.addElement(button);
		// Replaces the dialog's buttons each time, with an empty title.
		DialogPanel.getInstance().open(buttons, "", false);

	}

	public final void update()
	{
		// Wraps back to 0 if the long ever overflows, so frame differences stay non-negative
		// except right at the wrap.
		frameCount++;
		if (frameCount < 0)
		{
			frameCount = 0;
		}
		// Cleared every frame, so the row recentres only on frames where its selection or tab has
		// just changed.
		this.needsClamp2 = false;
		this.needsClamp = false;
		
		// Either key state 2 or 8 flips the active row; both are cleared so one press toggles only
		// once.
		if (GameCanvas.keyDownState[2] || GameCanvas.keyDownState[8])
		{
			GameCanvas.keyDownState[2] = false;
			GameCanvas.keyDownState[8] = false;
			isFirstTab = !isFirstTab;
			if (isFirstTab)
			{
				needsClamp = true;
			}
			else
			{
				needsClamp2 = true;
			}
			buildMenu();
		}

		if (isFirstTab)
		{
			if (GameCanvas.keyDownState[4])
			{
				GameCanvas.keyDownState[4] = false;
				// Wraps around: with 5 members, stepping back from 0 lands on 4. No buildMenu call
				// is needed because the member menu does not depend on which card is selected.
				selectedIndex--;
				if (selectedIndex < 0)
				{
					selectedIndex = entries.size() - 1;
				}
				this.needsClamp = true;
			}
			else if (GameCanvas.keyDownState[6])
			{
				GameCanvas.keyDownState[6] = false;
				selectedIndex++;
				if (selectedIndex >= entries.size())
				{
					selectedIndex = 0;
				}
				needsClamp = true;
			}
		}
		
		boolean changedTab = false;
		
		if (GameCanvas.pointerActive[0] && GameCanvas.isPointerOver(0, listY, viewWidth, cardSize))
		{
			// Consuming the press keeps the chat-row check below from claiming the same touch.
			GameCanvas.pointerActive[0] = false;
			dragStartPos = scrollPos;
			pressTime = frameCount;
			dragging = true;
			changedTab = !isFirstTab;
			isFirstTab = true;
			if (changedTab)
			{
				// The menu is rebuilt only when the touch actually moved focus from the chat row.
				buildMenu();
			}
		}
		if (dragging)
		{
			int pointerDelta = GameCanvas.pointerDeltaX();
			long deltaFrames = frameCount - pressTime;
			if (GameCanvas.pointerDownNow[0])
			{
				// Samples the pointer on every third frame tick, giving the release code a recent
				// x and frame to measure speed against.
				if (GameCanvas.frameTicks % 3 == 0)
				{
					pointerSample = GameCanvas.pointerX[0];
					sampleTime = frameCount;
				}
				flingVel = 0;
				// Under 20 px of travel counts as a tap, and the card under the pointer is
				// selected. With scrollTarget 100, pointerX 130 and cardSize 80, card 2 is
				// picked.
				if (Math.abs(pointerDelta) < 20)
				{
					int sel = (scrollTarget + GameCanvas.pointerX[0]) / cardSize;
					if (sel >= 0 && sel < entries.size())
					{
						selectedIndex = sel;
					}
				}
				// moved is set by 20 px of travel and is cleared only while travel stays under 20
				// px during frames 4 to 7 after the press.
				if (Geometry.abs(pointerDelta) >= 20)
				{
					moved = true;
				}
				else if (deltaFrames > 3 && deltaFrames < 8)
				{
					moved = false;
				}
				// Inside the bounds the row follows the pointer one to one; past an edge only a
				// third of the travel applies. With dragStartPos 0 and delta -60, the target
				// becomes -20, not -60.
				scrollTarget = dragStartPos + pointerDelta;
				if (scrollTarget < 0 || scrollTarget > maxScroll)
				{
					scrollTarget = dragStartPos + pointerDelta / 3;
				}
				// Setting scrollPos directly means a drag has no easing lag.
				scrollPos = scrollTarget;
			}
			if (GameCanvas.pointerReleasedNow[0])
			{
				dragging = false;
				int elapsed = (int) (frameCount - sampleTime);
				int delta = pointerSample - GameCanvas.pointerX[0];
				// A fling needs more than 40 px of travel since the last sample, an elapsed time
				// of 1 to 9 frames, and a row strictly inside its bounds.
				if (Geometry.abs(delta) > 40 && elapsed < 10 && elapsed > 0 && scrollTarget > 0 && (scrollTarget < maxScroll))
				{
					// Integer division happens before scaling: 90 px over 3 frames gives 30 * 10 =
					// 300.
					flingVel = delta / elapsed * 10;
				}
				sampleTime = -1;
				// A release under 20 px and within 4 frames of the press counts as a quick tap and
				// starts a 5-tick cooldown.
				if (Math.abs(pointerDelta) < 20 && deltaFrames <= 4)
				{
					moved = false;
					cooldown = 5;
				}
				// Clearing the pointer flags keeps the chat-row block from handling this same
				// release.
				GameCanvas.pointerDownNow[0] = false;
				GameCanvas.pointerReleasedNow[0] = false;
			}
		}
		if (needsClamp)
		{
			// Centres the selected card and then clamps the result. With index 3, cardSize 80 and
			// viewWidth 240, this gives 240 - 120 + 40 = 160.
			scrollTarget = selectedIndex * cardSize - viewWidth / 2 + cardSize / 2;
			if (scrollTarget > maxScroll)
			{
				scrollTarget = maxScroll;
			}
			else if (scrollTarget < 0)
			{
				scrollTarget = 0;
			}
		}
		
		// Runs after the member-row block, so key 4 or 6 has already been consumed if that row was
		// active. buildMenu follows each step because refuse and accept depend on which card is
		// selected.
		if (!isFirstTab)
		{
			if (GameCanvas.keyDownState[4])
			{
				GameCanvas.keyDownState[4] = false;
				selectedIndex2--;
				if (selectedIndex2 < 0)
				{
					selectedIndex2 = chatMessages.size() - 1;
				}
				needsClamp2 = true;
				buildMenu();
			}
			else if (GameCanvas.keyDownState[6])
			{
				GameCanvas.keyDownState[6] = false;
				selectedIndex2++;
				if (selectedIndex2 >= chatMessages.size())
				{
					selectedIndex2 = 0;
				}
				needsClamp2 = true;
				buildMenu();
			}
		}
		boolean changedTab2 = false;
		
		// Hit test for the chat row; it only sees a press the member-row test above did not take.
		if (GameCanvas.pointerActive[0] && GameCanvas.isPointerOver(0, listY2, viewWidth, cardSize))
		{
			GameCanvas.pointerActive[0] = false;
			dragStartPos2 = scrollPos2;
			pressTime2 = frameCount;
			dragging2 = true;
			changedTab2 = isFirstTab;
			isFirstTab = false;
			if (changedTab2)
			{
				buildMenu();
			}
		}
		if (dragging2)
		{
			int pointerDelta = GameCanvas.pointerDeltaX();
			long deltaFrames = frameCount - pressTime2;
			if (GameCanvas.pointerDownNow[0])
			{
				if (GameCanvas.frameTicks % 3 == 0)
				{
					pointerSample2 = GameCanvas.pointerX[0];
					sampleTime2 = frameCount;
				}
				flingVel2 = 0;
				if (Math.abs(pointerDelta) < 20)
				{
					int sel = (scrollTarget2 + GameCanvas.pointerX[0]) / cardSize;
					if (sel >= 0 && sel < chatMessages.size())
					{
						selectedIndex2 = sel;
					}
				}
				if (Geometry.abs(pointerDelta) >= 20)
				{
					moved2 = true;
				}
				else if (deltaFrames > 3 && deltaFrames < 8)
				{
					moved2 = false;
				}
				scrollTarget2 = dragStartPos2 + pointerDelta;
				if (scrollTarget2 < 0 || scrollTarget2 > maxScroll2)
				{
					scrollTarget2 = dragStartPos2 + pointerDelta / 3;
				}
				scrollPos2 = scrollTarget2;
			}
			if (GameCanvas.pointerReleasedNow[0])
			{
				dragging2 = false;
				Logger.log("pppppppppppppppp");
				int elapsed = (int) (frameCount - sampleTime2);
				int delta = pointerSample2 - GameCanvas.pointerX[0];
				if (Geometry.abs(delta) > 40 && elapsed < 10 && elapsed > 0 && scrollTarget2 > 0 && (scrollTarget2 < maxScroll2))
				{
					flingVel2 = delta / elapsed * 10;
				}
				sampleTime2 = -1;
				if (Math.abs(pointerDelta) < 20 && deltaFrames <= 4)
				{
					moved2 = false;
					cooldown2 = 5;
				}
				// Rebuilt on every release, since a tap during the drag may have changed
				// selectedIndex2 and with it the buttons.
				buildMenu();
				GameCanvas.pointerDownNow[0] = false;
				GameCanvas.pointerReleasedNow[0] = false;
			}
		}
		if (needsClamp2)
		{
			// The same centring formula, clamped against maxScroll2.
			scrollTarget2 = selectedIndex2 * cardSize - viewWidth / 2 + cardSize / 2;
			if (scrollTarget2 > maxScroll2)
			{
				scrollTarget2 = maxScroll2;
			}
			else if (scrollTarget2 < 0)
			{
				scrollTarget2 = 0;
			}
		}
	}

	public final void tick()
	{
		if (cooldown > 0)
		{
			cooldown--;
		}
		// Past an edge, the fling loses a quarter of its speed each tick and moves at half rate
		// (/20 instead of /10). It stops once |flingVel / 10| is at most 1.
		if (flingVel != 0)
		{
			if (scrollPos < 0 || scrollPos > maxScroll)
			{
				flingVel = flingVel - flingVel / 4;
				scrollPos = scrollPos + flingVel / 20;
				if (Geometry.abs(flingVel / 10) <= 1)
				{
					flingVel = 0;
				}
			}
			if (scrollPos < 0)
			{
				// Overshoot is capped at half a view width past either end; at the cap the fling
				// stops and the target snaps to the edge.
				if (scrollPos < -viewWidth / 2)
				{
					scrollPos = -viewWidth / 2;
					scrollTarget = 0;
					flingVel = 0;
				}
			}
			else if (scrollPos > maxScroll)
			{
				if (scrollPos > maxScroll + viewWidth / 2)
				{
					scrollPos = maxScroll + viewWidth / 2;
					scrollTarget = maxScroll;
					flingVel = 0;
				}
			}
			else
			{
				// In range the fling moves flingVel / 10 px per tick, so 300 moves 30 px.
				scrollPos = scrollPos + flingVel / 10;
			}
			// The target tracks the position during a fling, so the easing below does nothing
			// until the fling ends.
			scrollTarget = scrollPos;
			// Loses a tenth each tick (300, 270, 243, …) and stops once its magnitude drops under
			// 10.
			flingVel = flingVel - flingVel / 10;
			if (flingVel / 10 == 0)
			{
				flingVel = 0;
			}
		}
		else if (scrollPos < 0)
		{
			// With no fling, a row left past an edge gets that edge as its target, and the easing
			// pulls it back.
			scrollTarget = 0;
		}
		else if (scrollPos > maxScroll)
		{
			scrollTarget = maxScroll;
		}
		// ease the position toward the target in 1/16 steps
		if (scrollPos != scrollTarget)
		{
			// Subtraction binds before the shift, so the force is the gap times 4, and the
			// position moves by vel >> 4. A 64 px gap therefore moves 16 px, a quarter of it. The
			// & 15 keeps the low four bits, so small gaps still close over several ticks.
			scrollForce = scrollTarget - scrollPos << 2;
			scrollVel = scrollVel + scrollForce;
			scrollPos += scrollVel >> 4;
			scrollVel &= 15;
		}
		
		
		if (cooldown2 > 0)
		{
			cooldown2--;
		}
		// The same fling and easing steps for the chat row.
		if (flingVel2 != 0)
		{
			if (scrollPos2 < 0 || scrollPos2 > maxScroll2)
			{
				flingVel2 = flingVel2 - flingVel2 / 4;
				scrollPos2 = scrollPos2 + flingVel2 / 20;
				if (Geometry.abs(flingVel2 / 10) <= 1)
				{
					flingVel2 = 0;
				}
			}
			if (scrollPos2 < 0)
			{
				if (scrollPos2 < -viewWidth / 2)
				{
					scrollPos2 = -viewWidth / 2;
					scrollTarget2 = 0;
					flingVel2 = 0;
				}
			}
			else if (scrollPos2 > maxScroll2)
			{
				if (scrollPos2 > maxScroll2 + viewWidth / 2)
				{
					scrollPos2 = maxScroll2 + viewWidth / 2;
					scrollTarget2 = maxScroll2;
					flingVel2 = 0;
				}
			}
			else
			{
				scrollPos2 = scrollPos2 + flingVel2 / 10;
			}
			scrollTarget2 = scrollPos2;
			flingVel2 = flingVel2 - flingVel2 / 10;
			if (flingVel2 / 10 == 0)
			{
				flingVel2 = 0;
			}
		}
		else if (scrollPos2 < 0)
		{
			scrollTarget2 = 0;
		}
		else if (scrollPos2 > maxScroll2)
		{
			scrollTarget2 = maxScroll2;
		}
		if (scrollPos2 != scrollTarget2)
		{
			scrollForce2 = scrollTarget2 - scrollPos2 << 2;
			scrollVel2 = scrollVel2 + scrollForce2;
			scrollPos2 += scrollVel2 >> 4;
			scrollVel2 &= 15;
		}
		
		
	}

	public final void paint(ScaledGraphics g)
	{
		String text;
		// Resets the translation before the header is drawn; paint calls it again between rows so
		// the offsets do not stack.
		GameCanvas.centerCamera(g);
		GameScene.drawBackground(g);
		UiAssets.drawBackdrop(g, 0);

		UiAssets.drawBanner(g, GameCanvas.screenWidth - 5, Layer.headerHeight / 2, true, false, true);
		int titleX = (Layer.headerHeight - Fonts.titleFont.getHeight()) / 2;
		Fonts.titleFont.drawString(g, title, titleX, Layer.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);

		g.translate(0, listY);
		// Cards are drawn at their list x, index * cardSize; this translation shifts them into
		// view.
		g.translate(-scrollPos, 0);
		
		int first;
		// The first visible index is scrollPos / cardSize, floored at 0 when overscrolled left.
		// The last adds one screen of cards plus one partial card, capped at the list size. With
		// scrollPos 100, cardSize 80 and width 240, the loop draws indexes 1 to 4.
		if ((first = scrollPos / cardSize) < 0)
		{
			first = 0;
		}
		int last;
		if ((last = first + GameCanvas.screenWidth / cardSize + 1) > entries.size())
		{
			last = entries.size();
		}
		for (int index = first; index < last; ++index)
		{
			MemberInfo entry = (MemberInfo) entries.elementAt(index);
			// The card centre is at index * cardSize + 1 + cardSize / 2.
			g.drawImage(ShopScreen.popupImage, index * cardSize + 1 + cardSize / 2, 3 + cardSize / 2, 3);
			if (selectedIndex == index && isFirstTab)
			{
				g.drawImage(ShopScreen.buttonFocusImages[0], index * cardSize + 1 + cardSize / 2, 3 + cardSize / 2, 3);
			}
			// An avatarId of -1 draws no avatar; any other id is looked up through findItemById to
			// pick its part sprite.
			if (entry.avatarId != -1)
			{
				ImageCache.drawIcon(g, Hero.partSprites[WorldScreen.findItemById(entry.avatarId).spriteIndex].frames[0].image, index * cardSize + 1 + cardSize / 2, cardSize / 2 - Fonts.smallFont.getHeight() + 3,
						0, 3);
			}
			Fonts.smallFont.drawString(g, entry.name, index * cardSize + 1 + cardSize / 2, 10, 2);
			text = new StringBuffer(String.valueOf(Texts.firstStatLabel)).append(": ").append(entry.firstStat).toString();
			Fonts.smallFont.drawString(g, text, index * cardSize + 1 + cardSize / 2, cardSize - 3
					- Fonts.smallFont.getHeight() * 3, 2);
			text = new StringBuffer(String.valueOf(Texts.secondStatLabel)).append(" ").append(entry.secondStat).toString();
			Fonts.smallFont.drawString(g, text, index * cardSize + 1 + cardSize / 2, cardSize - 3
					- (Fonts.smallFont.getHeight() << 1), 2);
			text = new StringBuffer(String.valueOf(entry.points)).append(Fonts.pointsSuffix).toString();
			Fonts.boldFont.drawString(g, text, index * cardSize + 1 + cardSize / 2, cardSize - 3
					- Fonts.boldFont.getHeight(), 2);
		}
		GameCanvas.centerCamera(g);
		g.translate(0, listY2);
		g.translate(-scrollPos2, 0);
		paintChatMessages(g);
		GameCanvas.centerCamera(g);
	}

	private void paintChatMessages(ScaledGraphics g)
	{
		int first;
		if ((first = scrollPos2 / cardSize) < 0)
		{
			first = 0;
		}
		int last;
		if ((last = first + GameCanvas.screenWidth / cardSize + 1) > chatMessages.size())
		{
			last = chatMessages.size();
		}
		for (int index = first; index < last; ++index)
		{
			ChatEntry message = (ChatEntry) chatMessages.elementAt(index);
			g.drawImage(ShopScreen.popupImage, index * cardSize + 1 + cardSize / 2, 3 + cardSize / 2, 3);
			if (selectedIndex2 == index && !isFirstTab)
			{
				g.drawImage(ShopScreen.buttonFocusImages[0], index * cardSize + 1 + cardSize / 2, 3 + cardSize / 2, 3);
			}
			if (message.isMessage)
			{
				Fonts.boldFont.drawString(g, message.sender, index * cardSize + 1 + cardSize / 2, 10, 2);
				// Lines are drawn from the last upward, one font height apart, so the last line
				// sits 8 px above the card bottom.
				for (int i = message.lines.length - 1; i >= 0; i--)
				{
					Fonts.smallFont.drawString(g, message.lines[i], index * cardSize + 1 + cardSize / 2, cardSize - 8 - Fonts.smallFont.getHeight()
							* (message.lines.length - i), 2);
				}
			}
			else
			{
				// A request card shows the sender, the request label, and the level and points in
				// place of text lines.
				Fonts.smallFont.drawString(g, message.sender, index * cardSize + 1 + cardSize / 2, cardSize / 2 - Fonts.smallFont.getHeight() + 1, 2);
				Fonts.smallFont.drawString(g, Texts.request, index * cardSize + 1 + cardSize / 2, cardSize / 2 + 1, 2);
				String text = new StringBuffer("Lv").append(message.level).append(" - ").append(message.points).append(Fonts.pointsSuffix).toString();
				Fonts.boldFont.drawString(g, text, index * cardSize + 1 + cardSize / 2, cardSize - 8
						- Fonts.smallFont.getHeight(), 2);
			}
		}
	}

	public final void onCommand(int actionId)
	{
		MemberInfo entry;
		System.out.println(new StringBuffer("perform: ").append(actionId).toString());
		
		switch (actionId)
		{
			case ACTION_LEAVE_CLAN:
			{
				// Sends sendOtherOptions, shows a toast, then closes through resetState.
				PacketSender.getInstance().sendOtherOptions();
				GameCanvas.addToast(Texts.actionDoneMessage);
				resetState();
				break;
			}
			
			case ACTION_CANCEL:
				resetState();
				break;

			// Sends removal of the selected member, then drops it locally. The entry whose id is
			// leaderId is never removed.
			case ACTION_KICK:
			{
				// Acts on the member at selectedIndex.
				entry = (MemberInfo) entries.elementAt(selectedIndex);
				if (entry.id == leaderId)
				{
					break;
				}

				PacketSender.getInstance().sendRemoveEntry(entry.id);
				entries.removeElement(entry);
				// Keeps the selection inside the shortened list; if the list becomes empty it
				// becomes -1.
				if (selectedIndex >= entries.size())
				{
					selectedIndex = entries.size() - 1;
				}

				// Recomputed so the member row cannot scroll past its new end.
				maxScroll = entries.size() * cardSize - viewWidth;
				if (maxScroll < 0)
				{
					maxScroll = 0;
				}
				GameCanvas.addToast(Texts.actionDoneMessage);
				break;
			}

			// Opens text input whose confirm fires ACTION_SEND_CHAT.
			case ACTION_WRITE:
			{
				confirmCommand = new MenuCommand("", this, ACTION_SEND_CHAT);
				DialogPanel.getInstance().init(confirmCommand);
				DialogPanel.getInstance().setLines((String[]) null);
				if (GameCanvas.pointerSupported)
				{
					DialogPanel.popup.touchInput = true;
				}

				// closeAction is set on the popup that init has just created.
				DialogPanel.popup.closeAction = new ClanChatCloseAction(this);
				break;
			}

			case ACTION_SEND_CHAT:
				// Empty input is ignored, so no card or packet is produced.
				if (!DialogPanel.popup.getText().equals(""))
				{
					ChatEntry message = new ChatEntry(this);
					// Wrapped 10 px narrower than a card so the text fits inside it.
					message.lines = Fonts.smallFont.wrap(DialogPanel.popup.getText(), cardSize - 10);
					PacketSender.getInstance().sendClanChat(DialogPanel.popup.getText());
					DialogPanel.popup.setText("");
					message.sender = Hero.getPlayer().name;
					message.isMessage = true;
					chatMessages.addElement(message);
					updateScrollBounds();
					// Points the chat row at its end, where the new card sits; tick eases
					// scrollPos there.
					scrollTarget2 = maxScroll2;
					this.buildMenu();
				}
				break;

				case ACTION_REFUSE:
				{
					// Takes the card at selectedIndex2, sends its senderId with sendDeleteMessage,
					// then removes it and rebuilds the bounds and menu.
					ChatEntry msg = (ChatEntry) this.chatMessages.elementAt(selectedIndex2);
					PacketSender.getInstance().sendDeleteMessage(msg.senderId);
					this.chatMessages.removeElement(msg);
					updateScrollBounds();
					buildMenu();
				}
				break;

			case ACTION_ACCEPT:
			{
				// The same steps as refuse, but the senderId goes out through sendReportMessage.
				ChatEntry msg = (ChatEntry) this.chatMessages.elementAt(selectedIndex2);
				PacketSender.getInstance().sendReportMessage(msg.senderId);
				this.chatMessages.removeElement(msg);
				updateScrollBounds();
				buildMenu();
				break;
			}
				
			default:
				break;
		}
	}
	/**
	 * Recomputes maxScroll2 from the current message count, floored at 0 when every card fits.
	 */
	private void updateScrollBounds()
	{
		this.maxScroll2 = chatMessages.size() * cardSize - viewWidth;
		if (maxScroll2 < 0)
		{
			maxScroll2 = 0;
		}
	}

	/**
	 * Unlike onChat and a sent message, this resets the chat row to its start instead of its end.
	 */
	private void addChatMessage(String sender, String text)
	{
		ChatEntry message = new ChatEntry(this);
		message.lines = Fonts.smallFont.wrap(text, cardSize - 10);
		message.sender = sender;
		message.isMessage = true;
		chatMessages.addElement(message);
		this.maxScroll2 = chatMessages.size() * cardSize - viewWidth;
		if (maxScroll2 < 0)
		{
			maxScroll2 = 0;
		}
		scrollTarget2 = 0;
		scrollPos2 = 0;
	}

	/**
	 * Adds a card only while this panel is the dialog screen, only for another player's id, and
	 * only when that id is found in entries. onUserLeaveChat below applies the same filter and
	 * posts the same presenceNotice text.
	 */
	public final void onUserChat(int peerId)
	{
		Logger.log(new StringBuffer("idUserChat: ").append(peerId).toString());
		MemberInfo entry;
		if (GameCanvas.dialogScreen == instance && peerId != Hero.getPlayer().objectId && (entry = findEntryById(peerId)) != null)
		{
			addChatMessage(entry.name, Texts.presenceNotice);
		}
	}
	
	public final void onUserLeaveChat(int peerId)
	{
		Logger.log(new StringBuffer("onLeaveChat: ").append(peerId).toString());
		MemberInfo entry;
		if (GameCanvas.dialogScreen == instance && peerId != Hero.getPlayer().objectId && (entry = findEntryById(peerId)) != null)
		{
			addChatMessage(entry.name, Texts.presenceNotice);
		}
	}
	
	/**
	 * Same filter as onUserChat, but the card holds the sender's wrapped text and the row scrolls
	 * to its end. The menu is rebuilt only while DialogPanel.popup is null.
	 */
	public final void onChat(int senderId, String messageText)
	{
		Logger.log(new StringBuffer("onChat: ").append(senderId).append("   ").append(messageText).toString());
		MemberInfo player = findEntryById(senderId);
		if (GameCanvas.dialogScreen == instance)
		{
			if (player != null && player.id != Hero.getPlayer().objectId)
			{
				ChatEntry message = new ChatEntry(this);
				message.lines = Fonts.smallFont.wrap(messageText, cardSize - 10);
				message.sender = player.name;
				message.isMessage = true;
				chatMessages.addElement(message);
				updateScrollBounds();
				scrollTarget2 = maxScroll2;
				if (DialogPanel.popup == null) this.buildMenu();
			}
		}
	}

	/**
	 * Linear scan of entries that returns the first member with this id, or null if there is none.
	 */
	private MemberInfo findEntryById(int id)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			MemberInfo entry = (MemberInfo) entries.elementAt(i);
			if (entry.id == id)
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * Each received entry becomes a request card carrying senderId, level and points. These are
	 * the cards that get the refuse and accept buttons.
	 */
	public final void onListReceived(EntryList remoteList)
	{
		Logger.log(new StringBuffer("onListRequest: ").append(remoteList.size()).toString());
		for (int i = 0; i < remoteList.size(); i++)
		{
			MemberInfo entry = (MemberInfo) remoteList.elementAt(i);
			ChatEntry message = new ChatEntry(this);
			message.lines = Fonts.smallFont.wrap(Texts.requestJoinClan, cardSize - 10);
			message.sender = entry.name;
			message.senderId = entry.id;
			message.level = entry.level;
			message.points = entry.points;
			message.isMessage = false;
			chatMessages.addElement(message);
			// The bounds are recomputed and the row is sent back to its start on every pass, so
			// after the loop it shows the start of the full list.
			this.maxScroll2 = chatMessages.size() * cardSize - viewWidth;
			if (maxScroll2 < 0)
			{
				maxScroll2 = 0;
			}
			scrollTarget2 = 0;
			scrollPos2 = 0;
		}
	}
}
