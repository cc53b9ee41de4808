/*
 * Drives the pre-game login screen: a background map scrolls behind two header panels, one for the
 * server and one for the account, while DialogPanel menus and two small forms collect credentials
 * or a character name. Each menu entry carries a numeric id that comes back to onCommand, which
 * opens the next menu, sends a request through PacketSender, or toggles loginFormVisible and
 * nameFormVisible. Credentials are kept in the record "avlogin": onEnter reads it and saveAccount
 * writes it in the same field order. tick, update and renderScene run every frame and share the
 * form flags, camera fields and animation counter. loadImages must run before the panels, loading
 * dots and logo can appear.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class LoginMenu extends BaseScreen implements CommandListener
{
    /**
     * Lazily filled by getInstance; the public constructor does not assign it, so a LoginMenu
     * built with new is a different object from the one getInstance returns.
     */
    public static LoginMenu instance;
    /**
     * Index into serverHosts, serverPorts and serverNames; restored from the saved record and
     * changed only through setServerIndex.
     */
    private int serverIndex;
    /**
     * 0 is the left (server) panel and 1 the right (account) panel; -1 while a touch has slid off
     * the pressed panel, so that releasing there does nothing.
     */
    private int selectedPanel;
    /**
     * Cycles 0..19 while isLoadingGame and 0..12 while connecting; renderScene passes it as the
     * left panel's dot count only while connecting.
     */
    private int animFrame;
    private static String[] serverNames = {"Server 1", "Server 2"};
    /**
     * Parallel to serverPorts and indexed by serverIndex; onEnter swaps in a one-entry array when
     * a host is saved under "xforceIP".
     */
    public static String[] serverHosts = {"sv.gameserver.example"};
    public static int[] serverPorts = {12000};
    private static Image[] panelImages;
    /**
     * Set when a connection starts (onEnter or command 1011) and cleared by showServerMenu or
     * showLoginError; while true, update skips super.update, so menu input is ignored.
     */
    public boolean connecting;
    public boolean isLoadingGame = false;
    /**
     * True after a login or logout request has been sent; it blocks command 1001 and lets key
     * index 13 fire focusItem.
     */
    public boolean wait = false;
    /**
     * True when setCredentials received account type 0, so the credentials sit in userName and
     * userPass rather than the visible fields; it suppresses the returning-player greeting.
     */
    private boolean quickAccount;
    /**
     * While true, the map is not drawn (renderScene fills black) and actors are not updated; tick
     * clears it when it requests a map.
     */
    public boolean connectionMode = true;
    private int panelWidth;
    private int panelHeight;
    /**
     * Only one form is drawn and fed keys at a time; renderScene tests nameFormVisible first.
     */
    private boolean loginFormVisible;
    private boolean nameFormVisible;
    private int formX;
    private int formY;
    private int formWidth;
    private int formHeight;
    private int nameFormHeight;
    /**
     * Static, so it outlives any one instance; storeCredentials writes to it without going through
     * getInstance.
     */
    private static InputField accountField;
    private static InputField nameField;
    private InputField passwordField;
    /**
     * Quick-account credentials; the empty string means there are none, which decides the branches
     * in showServerMenu and commands 1013, 1017 and 1018.
     */
    private static String userName = "";
    private static String userPass = "";
    /**
     * 0 is the account field and 1 the password field; update wraps it in both directions.
     */
    private int focusedField;
    /**
     * logoY moves halfway toward logoTargetY on every tick; the target is either the centre of the
     * space between header and footer minus 20, or 25 px above the login form.
     */
    private int logoY;
    private int logoTargetY;
    /**
     * True when the header panels have focus; setFocus writes the opposite value into
     * DialogPanel.isActive, so either the panels or the dialog take input, never both.
     */
    private boolean isFocus = true;
    private Image loadingImage;
    private Image logo;
    /**
     * Fired by key index 13 while wait is set; it always points at the clearCommand of whichever
     * field was last focused.
     */
    private MenuCommand focusItem;

    /**
     * Stays -1 until setLoginType is called; it is saved and restored as one byte.
     */
    private byte loginType = -1;
    /**
     * Either 1 or -1; tick moves the camera 2 px per tick in this direction.
     */
    private byte scrollDir = 1;
    public static boolean gameStart;
    /**
     * tick consumes this flag once per setting: it resets it, then either rebuilds the background
     * scene or reopens the server menu.
     */
    public static boolean answered;
    /**
     * Latches true the first time World.isLoaded() reports true; renderScene draws the map only
     * after that.
     */
    private static boolean sceneLoaded;
    /**
     * One row of six colours per panel style (0 normal, 1 highlighted); drawServerPanel uses
     * indices 0..5 for the one-pixel stripes at the top and bottom edges.
     */
    private int[][] panelColors;
    /**
     * Set by a touch press on a header panel and cleared when the pointer is released.
     */
    private boolean panelPressed = false;

    public static LoginMenu getInstance()
    {
        // Creates the shared instance on the first call and returns that same object afterwards.
        if (instance == null)
        {
            return instance = new LoginMenu();
        }

        return instance;
    }

    /**
     * Sizes the panels and the login-form fields. Panel width is half the screen but at least 120:
     * a 176 px screen gives 88, raised to 120, while a 320 px screen gives 160. Fields are
     * formWidth - 20 = 140 px wide, leaving the 10 px margin on each side that showSetupMenu uses
     * when it sets x = formX + 10.
     */
    public LoginMenu()
    {
        panelColors = new int[2][];
        panelColors[0] = new int[] {-15198184, -4410711, -7042168, -10987432, -7042168, -14145496};
        panelColors[1] = new int[] {-15198184, -4745067, -9422797, -10987432, -9422797, -14145496};
        formWidth = 160;
        formHeight = 100;
        nameFormHeight = 70;
        panelWidth = main.GameCanvas.screenWidth / 2;

        if (panelWidth < 120)
        {
            panelWidth = 120;
        }

        // Soft-key commands inherited from BaseScreen; ids 1001 and 1002 come back to onCommand.
        leftCommand = new MenuCommand(Texts.select, this, 1001);
        rightCommand = new MenuCommand(Texts.loginLabel, this, 1002);
        accountField = new InputField();
        accountField.label = Texts.emailOrPhone;
        accountField.setWidth(formWidth - 20);
        accountField.height = Layer.lineHeight + 2;
        accountField.setMode(0);
        passwordField = new InputField();
        passwordField.label = Texts.password;
        passwordField.setWidth(formWidth - 20);
        passwordField.height = Layer.lineHeight + 2;
        passwordField.setMode(2);
    }

    /**
     * Does nothing when panelImages is already null; because loadImages tests the same array,
     * images released here are loaded again on the next loadImages call.
     */
    public final void releaseImages()
    {
        if (panelImages == null)
        {
            return;
        }

        panelImages = null;
        loadingImage = null;
        logo = null;
    }

    /**
     * Loads only when panelImages is null, so repeated calls are cheap. panelHeight comes from the
     * first panel image and sizes both the header layout and the stripes. The logo is chosen by
     * language and loaded with loadImageSilent; renderScene skips it when it is null.
     */
    public final void loadImages()
    {
        if (panelImages != null)
        {
            return;
        }

        panelImages = new Image[2];

        for (int i = 0; i < 2; i++)
        {
            panelImages[i] = main.GameCanvas.loadImage("/selectedServer/khung" + i + ".png");
        }

        loadingImage = main.GameCanvas.loadImage("/selectedServer/loading.png");
        panelHeight = ScaledGraphics.getImageHeight(panelImages[0]);

        if (main.GameCanvas.language != main.GameCanvas.languageEnglish)
        {
            logo = main.GameCanvas.loadImageSilent("/img/xforce.png");
        }
        else
        {
            logo = main.GameCanvas.loadImageSilent("/img/xforceEL.png");
        }
    }

    /**
     * Runs in this order: base enter, DialogPanel as overlay, optional saved host, then either
     * restoring the saved account and optionally connecting, or showing the connect menu when
     * already connected. The form and logo positions are computed last and read
     * DialogPanel.footerHeight.
     */
    public final void onEnter(boolean connect)
    {
        byte record[] = null;
        ByteArrayInputStream bytes = null;
        DataInputStream in = null;
        super.enter();
        main.GameCanvas.overlayScreen = DialogPanel.getInstance();
        WorldScreen.pendingDialogId = 1;
        String savedHost;

        // A saved host that is neither null nor empty replaces the whole host list with one entry,
        // so the serverIndex read below reduces to 0.
        if (!((savedHost = RecordStorage.readString("xforceIP")) == null || savedHost.equals("")))
        {
            serverHosts = new String[] {savedHost};
        }

        if (!NetworkFactory.getInstance().isConnected())
        {
            // Restore the saved account
            if ((record = RecordStorage.readRecord("avlogin")) != null)
            {
                bytes = new ByteArrayInputStream(record);
                in = new DataInputStream(bytes);

                // The fields must be read in the order saveAccount writes them: account, password,
                // userName, userPass, server byte, login-type byte, character name, quickAccount.
                // If a read fails, the exception is printed and the values read before it are
                // kept.
                try
                {
                    accountField.setText(in.readUTF());
                    passwordField.setText(in.readUTF());
                    userName = in.readUTF();
                    userPass = in.readUTF();
                    // The modulo maps the stored index onto the current host list: a saved 1 with
                    // a single host becomes 0.
                    serverIndex = in.readByte() % serverHosts.length;
                    loginType = in.readByte();
                    // Read even when there is no player, so that the stream stays positioned for
                    // the quickAccount flag that follows.
                    String characterName = in.readUTF();

                    if (Hero.getPlayer() != null)
                    {
                        Hero.getPlayer().characterName = characterName;
                    }

                    quickAccount = in.readBoolean();
                    in.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            if (connect)
            {
                // Starts the connection and shows a dialog with no entries and the connecting text
                // until a later menu replaces it.
                main.GameCanvas.connectTo(serverHosts[serverIndex], serverPorts[serverIndex]);
                connecting = true;
                DialogPanel.getInstance().open(new EntryList(), Texts.connecting, true);
            }
        }
        else
        {
            showConnectMenu();
        }

        // Centres the form horizontally: a centerX of 120 and a width of 160 give formX = 40.
        formX = main.GameCanvas.centerX - (formWidth / 2);
        formY = Layer.headerHeight
                + (main.GameCanvas.screenHeight - DialogPanel.getInstance().footerHeight) / 2;
        // Centres the form in the space between header and footer. With screenHeight 320, header
        // 40 and footer 40: (320 - 40 - 40) / 2 = 120, plus 40 is 160, minus 50 gives formY = 110.
        formY = (Layer.headerHeight
                 + ((main.GameCanvas.screenHeight - DialogPanel.getInstance().footerHeight)
                    - Layer.headerHeight) / 2
                 - (formHeight / 2));
        // With the same numbers, 40 + 120 - 20 = 140, so the logo rests 20 px above the centre of
        // that space.
        logoTargetY = (Layer.headerHeight + ((main.GameCanvas.screenHeight - Layer.headerHeight - DialogPanel.getInstance().footerHeight) / 2 - 20));
    }

    /**
     * When ImageCache still lists big images, offers command 1005 to download them. Otherwise it
     * adds a 1005 entry with an empty label and state 2, makes it the left soft key, and greets
     * the returning account unless the field is empty or quickAccount is set.
     */
    public final void showConnectMenu()
    {
        EntryList itemlist = new EntryList();
        MenuCommand command;

        if (ImageCache.bigImages.size() > 0)
        {
            command = new MenuCommand(Texts.download, this, 1005);
            itemlist.addElement(command);
            DialogPanel.getInstance().open(itemlist, Texts.downloadNeeded, true);
        }
        else
        {
            command = new MenuCommand("", this, 1005);
            command.state = 2;
            itemlist.addElement(command);
            leftCommand = command;
            DialogPanel.getInstance().open(itemlist,
                                             ((!accountField.getText().equals("") && !quickAccount)
                                              ? Texts.hello + " " + accountField.getText() + Texts.returnedSuffix : ""),
                                             true);
        }
    }

    /**
     * Resets wait and the left soft key, then offers a download if images are pending. Otherwise,
     * unless the login form is open, it builds the main menu: new game (1017), continue (1018)
     * only when saved credentials or an account exist, and account (1013), with continue
     * preselected when present. connecting is cleared on every path.
     */
    public final void showServerMenu()
    {
        String accountLine;
        wait = false;
        leftCommand = new MenuCommand(Texts.select, this, 1001);
        EntryList itemlist = new EntryList();
        MenuCommand command;

        if (ImageCache.bigImages.size() > 0)
        {
            command = new MenuCommand(Texts.download, this, 1005);
            itemlist.addElement(command);
            leftCommand = command;
            DialogPanel.getInstance().open(itemlist, Texts.downloadNeeded, true);
        }
        else if (!loginFormVisible)
        {
            int selected = 0;

            if (userName.equals("") && accountField.getText().equals(""))
            {
                itemlist.addElement(new MenuCommand(Texts.newGame, this, 1017));
                itemlist.addElement(new MenuCommand(Texts.accountTab, this, 1013));
                DialogPanel.getInstance().selectedIndex = 0;
            }
            else
            {
                itemlist.addElement(new MenuCommand(Texts.newGame, this, 1017));
                // The leading "\n" counts toward the seven characters, so "\nplayer123" becomes
                // "\nplayer.." with six visible characters.
                accountLine = !accountField.getText().equals("") ? "\n" + accountField.getText() : "";

                if (accountLine.length() > 7)
                {
                    accountLine = accountLine.substring(0, 7) + "..";
                }

                itemlist.addElement(new MenuCommand(Texts.continueTab + accountLine, this, 1018));
                itemlist.addElement(new MenuCommand(Texts.accountTab, this, 1013));
                DialogPanel.getInstance().selectedIndex = 1;
                selected = 1;
            }

            DialogPanel.getInstance().open(itemlist,
                                             (!accountField.getText().equals("") && !quickAccount)
                                             ? Texts.hello + " " + accountField.getText() + Texts.returnedSuffix : Texts.useOldAccount,
                                             true);
            // Written again after open, so the preselection in effect is the one chosen above.
            DialogPanel.getInstance().selectedIndex = selected;
            // Moves input from the header panels to the dialog.
            setFocus(false);
        }

        connecting = false;
    }

    /**
     * Per-frame logic: restores the dialog when no overlay or transition screen is shown, latches
     * sceneLoaded, consumes answered, animates actors outside connection mode, scrolls the camera,
     * updates the visible form's fields, advances animFrame and eases the logo.
     */
    public final void tick()
    {
        if (main.GameCanvas.overlayScreen == null && main.GameCanvas.transitionScreen == null)
        {
            main.GameCanvas.overlayScreen = DialogPanel.getInstance();
            showServerMenu();
        }

        if (!sceneLoaded && World.isLoaded())
        {
            sceneLoaded = true;
        }

        if (answered)
        {
            answered = false;

            // When ImageCache is not ready, the background scene is rebuilt: map 0 is loaded, the
            // camera is placed at x 0 and y screenHeight, fresh render layers are created,
            // connection mode ends and a map is requested from the server.
            if (!ImageCache.ready)
            {
                // Reset the background scene and request a new map
                getInstance();
                sceneLoaded = false;
                World.load(0);
                WorldScreen.updateCamera();
                WorldScreen.targetX = 0;
                WorldScreen.cameraX = 0;
                WorldScreen.cameraY = WorldScreen.targetY = main.GameCanvas.screenHeight;

                for (int i = 0; i < WorldScreen.layerCount; i++)
                    WorldScreen.renderLayers[i] = new EntryList();

                connectionMode = false;
                PacketSender.getInstance().sendMapRequest();
            }
            else
            {
                getInstance().showServerMenu();
            }
        }

        // The render layers are rebuilt on every tick: cleared, then refilled with monsters and,
        // when connected with no pending answer, buildings, each in the lane reported by getLane.
        if (!connectionMode)
        {
            for (int i = 0; i < WorldScreen.layerCount; i++)
                WorldScreen.renderLayers[i].removeAllElements();

            for (int j = 0; j < WorldScreen.monsters.size(); j++)
            {
                Actor mon;
                if ((mon = (Actor)WorldScreen.monsters.elementAt(j)) != null)
                {
                    // Idle monsters (state 0, kind other than 41) start a wander step when
                    // Geometry.nextInt(5) returns 1; the step is Geometry.nextInt(50) times the
                    // facing of +1 or -1.
                    if (mon.state == 0 && mon.kind != 41 && Geometry.nextInt(5) == 1)
                    {
                        byte facing = (byte)Geometry.choose(1, -1);
                        mon.stepBy(Geometry.nextInt(50) * facing, facing);
                    }

                    mon.update();
                    WorldScreen.renderLayers[mon.getLane()].addElement(mon);
                }
            }

            if (NetworkFactory.getInstance().isConnected() && !answered)
            {
                for (int i = 0; i < WorldScreen.buildings.size(); i++)
                {
                    MonsterSprite monsterSprite;
                    if ((monsterSprite = (MonsterSprite)WorldScreen.buildings.elementAt(i)) != null)
                    {
                        monsterSprite.update();
                        WorldScreen.renderLayers[monsterSprite.getLane()].addElement(monsterSprite);
                    }
                }
            }
        }

        // Scroll the background map back and forth
        WorldScreen.cameraX += 2 * scrollDir;
        // Pins the bottom of the map just above the footer: a map 480 high, a screen of 320 and a
        // footer of 40 give cameraY = 200.
        WorldScreen.cameraY = World.mapHeight - main.GameCanvas.screenHeight + DialogPanel.getInstance().footerHeight;

        // Reverses at the ends; the camera can pass the limit by up to 2 px before turning. With a
        // map 600 wide and a screen of 240 the limit is 360, so cameraX 362 turns it back.
        if (WorldScreen.cameraX > World.mapWidth - main.GameCanvas.screenWidth)
        {
            scrollDir = -1;
        }
        else if (WorldScreen.cameraX <= 0)
        {
            scrollDir = 1;
        }

        if (loginFormVisible)
        {
            accountField.update();
            passwordField.update();
        }
        else if (nameFormVisible)
        {
            nameField.update();
        }

        // The connecting cycle of 13 frames yields 0..12 dots, matching the 12 dots shown once
        // connected.
        if (this.isLoadingGame)
        {
            animFrame++;

            if (animFrame >= 20)
            {
                animFrame = 0;
            }
        }
        else if (connecting)
        {
            animFrame++;

            if (animFrame >= 13)
            {
                animFrame = 0;
            }
        }

        if (logoY != logoTargetY)
        {
            // Integer halving: moving from 0 toward 140 gives 70, 105, 122, 131, 135, 137, 138,
            // 139, after which a gap of 1 halves to 0 and the logo stays put.
            logoY += (logoTargetY - logoY) / 2;
        }
    }

    /**
     * Sends the key to the focused field of the visible form, then always on to the base handling.
     */
    public final void onKey(int key)
    {
        if (loginFormVisible)
        {
            if (accountField.focused)
            {
                accountField.handleKey(key);
            }
            else if (passwordField.focused)
            {
                passwordField.handleKey(key);
            }
        }
        else if (nameFormVisible && nameField.focused)
        {
            nameField.handleKey(key);
        }

        super.onKey(key);
    }

    /**
     * Gives input either to the header panels (true) or to the dialog (false).
     */
    private void setFocus(boolean focus)
    {
        isFocus = focus;
        DialogPanel.getInstance().isActive = !focus;
    }

    /**
     * Reads key flags by index and clears each one it handles, so it is not acted on twice. Index
     * 2 moves to the previous field in the login form (0 wraps to 1), or else gives focus to the
     * panels; index 8 moves to the next field, or else gives focus to the dialog. Index 13 fires
     * focusItem while waiting, and 4 or 6 toggle the selected panel while the panels have focus.
     * Touch handling follows.
     */
    public final void update()
    {
        if (!(connecting || isLoadingGame))
        {
            super.update();
        }

        if (main.GameCanvas.keyPressedNow[2])
        {
            main.GameCanvas.keyPressedNow[2] = false;

            if (loginFormVisible)
            {
                focusedField--;

                if (focusedField < 0)
                {
                    focusedField = 1;
                }

                updateFieldFocus();
            }
            else
            {
                setFocus(true);
            }
        }
        else if (main.GameCanvas.keyPressedNow[8])
        {
            main.GameCanvas.keyPressedNow[8] = false;

            if (loginFormVisible)
            {
                focusedField++;

                if (focusedField > 1)
                {
                    focusedField = 0;
                }

                updateFieldFocus();
            }
            else
            {
                setFocus(false);
            }
        }
        else if (!main.GameCanvas.keyPressedNow[4] && !main.GameCanvas.keyPressedNow[6])
        {
            if (main.GameCanvas.keyPressedNow[13] && this.wait)
            {
                focusItem.activate();
            }
        }
        else if (this.isFocus)
        {
            main.GameCanvas.keyPressedNow[4] = main.GameCanvas.keyPressedNow[6] = false;

            if (selectedPanel == 0)
            {
                selectedPanel = 1;
            }
            else
            {
                selectedPanel = 0;
            }
        }

        // Touch press on one of the two header panels
        if (main.GameCanvas.pointerActive[0])
        {
            // The left panel's hit box is centred at a quarter of the screen and the right one at
            // three quarters, each as tall as the header: on a 240 px screen with panelWidth 120
            // they start at x 0 and x 120.
            if (main.GameCanvas.isPointerOver(main.GameCanvas.screenWidth / 4 - panelWidth / 2, 0, panelWidth, Layer.headerHeight))
            {
                panelPressed = true;
                main.GameCanvas.pointerActive[0] = false;
                selectedPanel = 0;
            }

            if (main.GameCanvas.isPointerOver(main.GameCanvas.screenWidth / 4 * 3 - panelWidth / 2, 0, panelWidth, Layer.headerHeight))
            {
                panelPressed = true;
                main.GameCanvas.pointerActive[0] = false;
                selectedPanel = 1;
            }
        }

        // Touch move
        if (panelPressed)
        {
            // While the pointer is held, leaving the pressed panel sets -1 so that the release
            // does nothing; on release the pointer flags are cleared and command 1001 runs when a
            // panel is still selected.
            if (main.GameCanvas.pointerDownNow[0]
                    && (selectedPanel == 0 && !main.GameCanvas.isPointerOver(main.GameCanvas.screenWidth / 4 - panelWidth / 2, 0, panelWidth, Layer.headerHeight)
                        || selectedPanel == 1 && !main.GameCanvas.isPointerOver(main.GameCanvas.screenWidth / 4 * 3 - panelWidth / 2, 0, panelWidth, Layer.headerHeight)))
            {
                selectedPanel = -1;
            }

            if (main.GameCanvas.pointerReleasedNow[0])
            {
                main.GameCanvas.pointerReleasedNow[0] = false;
                main.GameCanvas.pointerDownNow[0] = false;
                panelPressed = false;

                if (selectedPanel != -1)
                {
                    onCommand(1001);
                }
            }
        }
    }

    /**
     * Focuses one field and points focusItem at its clear command; any focusedField other than 0
     * or 1 unfocuses both fields and leaves focusItem unchanged.
     */
    private void updateFieldFocus()
    {
        if (focusedField == 1)
        {
            accountField.focused = false;
            passwordField.focused = true;
            focusItem = passwordField.clearCommand;
        }
        else if (focusedField == 0)
        {
            accountField.focused = true;
            passwordField.focused = false;
            focusItem = accountField.clearCommand;
        }
        else
        {
            accountField.focused = false;
            passwordField.focused = false;
        }
    }

    /**
     * Draws the cap image at the left end, then the first 10x24 of it with MIDP transform 2
     * (mirror) at the right end, and fills the middle, which is width minus two cap widths, with
     * one-pixel stripes and a 16 px black band from y + 4. Width 120 with a 10 px cap gives a 100
     * px middle starting at x + 10. Colour 0 goes on rows 0 and 3 and the last row, 1 and 2 on
     * rows 1 and 2, and 3, 4, 5 on the second, third and fourth rows from the bottom.
     */
    private void drawServerPanel(ScaledGraphics g, int x, int y, int width, int style)
    {
        if ((panelImages == null) || (panelImages[style] == null) || (panelImages[0] == null))
        {
            return;
        }

        int capWidth = 0;

        if (!(panelImages[0] == null))
        {
            capWidth = ScaledGraphics.getImageWidth(panelImages[0]);
        }

        if (!(panelImages[style] == null))
        {
            g.drawImage(panelImages[style], x, y, 0);
        }

        if (!(panelImages[style] == null))
        {
            g.drawRegion(panelImages[style], 0, 0, 10, 24, 2, x + width - 10, y, 0);
        }

        g.setColor(panelColors[style][0]);
        g.fillRect(x + capWidth, y, width - (capWidth << 1), 1);
        g.fillRect(x + capWidth, y + panelHeight - 1, width - (capWidth << 1), 1);
        g.setColor(panelColors[style][1]);
        g.fillRect(x + capWidth, y + 1, width - (capWidth << 1), 1);
        g.setColor(panelColors[style][2]);
        g.fillRect(x + capWidth, y + 2, width - (capWidth << 1), 1);
        g.setColor(panelColors[style][0]);
        g.fillRect(x + capWidth, y + 3, width - (capWidth << 1), 1);
        g.setColor(panelColors[style][3]);
        g.fillRect(x + capWidth, y + panelHeight - 2, width - (capWidth << 1), 1);
        g.setColor(panelColors[style][4]);
        g.fillRect(x + capWidth, y + panelHeight - 3, width - (capWidth << 1), 1);
        g.setColor(panelColors[style][5]);
        g.fillRect(x + capWidth, y + panelHeight - 4, width - (capWidth << 1), 1);
        g.setColor(0);
        g.fillRect(x + capWidth, y + 4, width - (capWidth << 1), 16);
    }

    /**
     * Returns at once for a layer past the end of renderLayers, and otherwise paints each entry of
     * that layer in list order as a GameObject.
     */
    private static void drawEntries(ScaledGraphics g, int layer)
    {
        if (layer >= WorldScreen.renderLayers.length)
        {
            return;
        }

        for (int i = 0; i < WorldScreen.renderLayers[layer].size(); i++)
            ((GameObject)(WorldScreen.renderLayers[layer].elementAt(i))).paint(g);
    }

    /**
     * Paints back to front: the map layers 0–4 (or black until the scene is ready), entry lanes
     * 0–3 offset by the negated camera, map layer 5 and the foreground, then the backdrop, both
     * header panels with their dots and labels, the open form or the logo, and the version text.
     */
    public final void renderScene(ScaledGraphics g)
    {
        main.GameCanvas.centerCamera(g);

        if (!connectionMode && sceneLoaded)
        {
            World.drawBackground(g);
            World.drawLayer(g, 0);
            World.drawLayer(g, 1);
            World.drawLayer(g, 2);
            World.drawLayer(g, 3);
            World.drawLayer(g, 4);
            main.GameCanvas.centerCamera(g);
            g.translate(-WorldScreen.cameraX, -WorldScreen.cameraY);
            drawEntries(g, 0);

            drawEntries(g, 1);

            drawEntries(g, 2);

            drawEntries(g, 3);

            World.drawLayer(g, 5);
            World.drawForeground(g);
        }
        else
        {
            g.setColor(0);
            g.fillRect(0, 0, main.GameCanvas.screenWidth,
                       main.GameCanvas.screenHeight);
        }

        main.GameCanvas.centerCamera(g);
        UiAssets.drawBackdrop(g, 0);
        main.GameCanvas.centerCamera(g);
        // The highlighted style appears only while this panel is selected and the panels have
        // focus, and only when frameTicks % 6 is 3, 4 or 5, so it blinks on 3 frames out of 6.
        drawServerPanel(g, main.GameCanvas.screenWidth / 4 - panelWidth / 2,
                        (Layer.headerHeight - panelHeight) / 2,
                        panelWidth,
                        (selectedPanel == 0 && isFocus && main.GameCanvas.frameTicks % 6 > 2) ? 1 : 0);
        // The server panel shows animFrame dots while connecting, 12 once connected, and none
        // otherwise; the account panel shows 12 once an account is entered.
        drawLoading(g,
                    main.GameCanvas.screenWidth / 4,
                    Layer.headerHeight / 2 + panelHeight / 2,
                    connecting ? animFrame : (NetworkFactory.getInstance().isConnected() ? 12 : 0));
        drawServerPanel(g,
                        main.GameCanvas.screenWidth / 4 * 3 - panelWidth / 2,
                        (Layer.headerHeight - panelHeight) / 2,
                        panelWidth,
                        (selectedPanel == 1 && isFocus && main.GameCanvas.frameTicks % 6 > 2) ? 1 : 0);
        drawLoading(g,
                    main.GameCanvas.screenWidth / 4 * 3,
                    Layer.headerHeight / 2 + panelHeight / 2, accountField.getText().equals("") ? 0 : 12);
        // The x expression reduces to the panel centre, screenWidth / 4; y places the text's
        // middle on the panel's middle, one pixel higher.
        Fonts.regular.drawString(g, Texts.serverLabel + serverNames[serverIndex],
                                         main.GameCanvas.screenWidth / 4 - panelWidth / 2 + panelWidth / 2,
                                         (Layer.headerHeight - panelHeight) / 2 + panelHeight / 2 - Fonts.regular.getHeight() / 2 - 1,
                                         2);
        String account = accountField.getText();

        // Accounts longer than 10 characters are shortened to the first 9 plus "..":
        // "longaccount1" becomes "longaccou..".
        if (account.length() > 10)
        {
            account = account.substring(0, 9) + "..";
        }

        Fonts.regular.drawString(g, Texts.accountTab + ": " + (account.equals("") ? Texts.notYet : account),
                                         main.GameCanvas.screenWidth / 4 * 3 - panelWidth / 2 + panelWidth / 2,
                                         (Layer.headerHeight - panelHeight) / 2 + panelHeight / 2 - Fonts.regular.getHeight() / 2 - 1,
                                         2);

        if (nameFormVisible)
        {
            UiPainter.paintPanel(g, formX, formY, formWidth, nameFormHeight);
            main.GameCanvas.centerCamera(g);
            Fonts.regular.drawString(g, Texts.askName, formX + formWidth / 2,
                                             formY + 10, 2);
            nameField.paint(g);
        }
        else if (loginFormVisible)
        {
            UiPainter.paintPanel(g, formX, formY, formWidth, formHeight);
            main.GameCanvas.centerCamera(g);
            accountField.paint(g);
            passwordField.paint(g);
        }

        // The logo shares the space with the forms, so it is drawn only while neither form is
        // open.
        if (!loginFormVisible && !nameFormVisible && logo != null)
        {
            g.drawImageAt(logo, main.GameCanvas.centerX - ScaledGraphics.getScaledWidth(logo) / 2,
                          logoY - ScaledGraphics.getScaledHeight(logo) / 2, 0, false);
        }

        main.GameCanvas.centerCamera(g);

        Fonts.smallFont.drawString(g, "" + main.GameCanvas.getVersion(),
                                        main.GameCanvas.screenWidth - 2,
                                        Layer.headerHeight + 1,
                                        1);

        if (main.GameCanvas.mode == 0)
        {
            Fonts.smallFont.drawString(g, "In house test",
                                            main.GameCanvas.screenWidth - 2,
                                            Layer.headerHeight + Fonts.smallFont.getHeight(),
                                            1);
        }
    }

    /**
     * Draws the loading image with anchor 3 (MIDP horizontal and vertical centre), then 2x2 dots
     * every 3 px starting at x - 17: twelve dots reach from x - 17 to x + 17.
     */
    private void drawLoading(ScaledGraphics g, int x, int y, int dots)
    {
        if (loadingImage == null)
        {
            return;
        }

        g.drawImage(loadingImage, x, y, 3);
        g.setColor(-131840);

        for (int i = 0; i < dots; i++)
            g.fillRect(x - 28 + 22 / 2 + i * 3, y - 1, 2, 2);
    }

    /**
     * Dispatches the menu and soft-key ids; some cases return early, so they skip the break.
     */
    public final void onCommand(int command)
    {
        switch (command)
        {
                case 1001:
                    // While a request is pending the panels do nothing. The server panel opens the
                    // chooser, built from TabAction entries, only when more than one host exists;
                    // the account panel opens the login form.
                    if (!wait)
                    {
                        setFocus(false);

                        if (selectedPanel == 0)
                        {
                            if (serverHosts.length > 1)
                            {
                                EntryList servers = new EntryList();
                                MenuCommand firstServer = new MenuCommand(serverNames[0], new TabAction(this, 0));
                                MenuCommand secondServer = new MenuCommand(serverNames[1], new TabAction(this, 1));
                                servers.addElement(firstServer);
                                servers.addElement(secondServer);
                                DialogPanel.getInstance().open(servers, Texts.askServer, true);
                                return;
                            }
                        }
                        else
                        {
                            showSetupMenu();
                            return;
                        }
                    }

                    break;

                case 1002:
                    // Sends a login only when both fields are filled; the credentials are saved
                    // right away and the logo returns to its resting target.
                    if (!accountField.getText().equals("") && !passwordField.getText().equals(""))
                    {
                        PacketSender.getInstance().sendLogin(accountField.getText(), passwordField.getText());
                        saveAccount();
                        wait = true;
                        logoTargetY = (Layer.headerHeight + ((main.GameCanvas.screenHeight - Layer.headerHeight - DialogPanel.getInstance().footerHeight) / 2 - 20));
                        DialogPanel.getInstance().open(new EntryList(), Texts.loggingIn, true);
                        return;
                    }

                    break;

                case 1005:
                    // Clears ImageCache and shows a loading-data dialog with no entries.
                    ImageCache.clear();
                    DialogPanel.getInstance().open(new EntryList(), Texts.loadingData, true);
                    break;

                case 1010:
                    // Drops the popup screen and the monster, hero and building lists before
                    // entering the screen again through the base enter.
                    main.GameCanvas.popupScreen = null;
                    WorldScreen.monsters.removeAllElements();
                    WorldScreen.heroes.removeAllElements();
                    WorldScreen.buildings.removeAllElements();
                    enter();
                    break;

                case 1011:
                    main.GameCanvas.connectTo(serverHosts[serverIndex], serverPorts[serverIndex]);
                    connecting = true;
                    DialogPanel.getInstance().open(new EntryList(), Texts.connecting, true);
                    break;

                // Always offers both serverNames entries, whatever the length of serverHosts.
                case 1012:
                    EntryList servers = new EntryList();
                    MenuCommand firstServer = new MenuCommand(serverNames[0], new TabAction(this, 0));
                    MenuCommand secondServer = new MenuCommand(serverNames[1], new TabAction(this, 1));
                    servers.addElement(firstServer);
                    servers.addElement(secondServer);
                    DialogPanel.getInstance().open(servers, Texts.askServer, true);
                    return;

                case 1013:
                    // With quick-account credentials, the player must confirm before the login
                    // form opens: OK leads to 1020 and Cancel to 1016. When the player has no
                    // character name, OK fires at once without asking.
                    if (!userName.equals(""))
                    {
                        EntryList confirm = new EntryList();
                        MenuCommand okCommand = new MenuCommand(Texts.ok, this, 1020);
                        confirm.addElement(okCommand);
                        confirm.addElement(new MenuCommand(Texts.cancel, this, 1016));

                        if (!Hero.getPlayer().characterName.equals(""))
                            DialogPanel.getInstance().open(confirm,
                                                             Texts.characterPrefix + Hero.getPlayer().characterName + Texts.notRegisteredWarning, true);
                        else
                        {
                            okCommand.activate();
                        }

                        return;
                    }

                    showSetupMenu();
                    break;

                case 1014:
                    // Closes the login form, returns to the main menu and tells the server the
                    // form was closed.
                    loginFormVisible = false;
                    logoTargetY = (Layer.headerHeight + ((main.GameCanvas.screenHeight - Layer.headerHeight - DialogPanel.getInstance().footerHeight) / 2 - 20));
                    showServerMenu();
                    PacketSender.getInstance().sendLoginFormClosed();
                    return;

                case 1015:
                    // Sends the name with index 0 only when it is not blank after trimming, and
                    // closes the name form.
                    if (!nameField.getText().trim().equals(""))
                    {
                        PacketSender.getInstance().sendNameAndIndex(nameField.getText(), 0);
                        DialogPanel.getInstance().open(new EntryList(), Texts.creatingCharacter, true);
                        nameFormVisible = false;
                        return;
                    }

                    break;

                case 1016:
                    // Deletes from the name field while it holds text; once it is empty, or when
                    // no name field exists yet, it closes the name form and returns to the main
                    // menu.
                    if (nameField != null)
                    {
                        if (nameField.getText().equals(""))
                        {
                            nameFormVisible = false;
                            showServerMenu();
                        }
                        else
                        {
                            nameField.clearCommand.activate();
                        }
                    }
                    else
                    {
                        nameFormVisible = false;
                        showServerMenu();
                    }

                    return;

                case 1017:
                    // Starting a new game with quick-account credentials asks for the same
                    // confirmation as 1013, with OK leading to 1019; without them the logout
                    // request is sent at once.
                    if (!userName.equals(""))
                    {
                        EntryList confirm = new EntryList();
                        MenuCommand okCommand = new MenuCommand(Texts.ok, this, 1019);
                        confirm.addElement(okCommand);
                        confirm.addElement(new MenuCommand(Texts.cancel, this, 1016));

                        if (!Hero.getPlayer().characterName.equals(""))
                            DialogPanel.getInstance().open(confirm,
                                                             Texts.characterPrefix + Hero.getPlayer().characterName + Texts.notRegisteredWarning, true);
                        else
                        {
                            okCommand.activate();
                        }

                        return;
                    }

                    requestLogout();
                    break;

                case 1018:
                    // Continues with the quick-account credentials when they exist, otherwise with
                    // the field contents.
                    if (!userName.equals(""))
                        PacketSender.getInstance().sendLogin(userName, userPass);
                    else
                        PacketSender.getInstance().sendLogin(accountField.getText(), passwordField.getText());

                    wait = true;
                    DialogPanel.getInstance().open(new EntryList(), Texts.loggingIn, true);

                    return;

                case 1019:
                    requestLogout();
                    break;

                case 1020:
                    showSetupMenu();
                    break;

                case 1021:
                    // Without a pointer this deletes from the focused field before closing the form
                    if (!main.GameCanvas.pointerSupported && accountField.focused
                            && !accountField.getText().equals(""))
                    {
                        accountField.clearCommand.activate();
                        return;
                    }

                    // Only when the focused field is already empty, or touch input is available,
                    // does the form close with both fields wiped.
                    if (!main.GameCanvas.pointerSupported && passwordField.focused
                            && !passwordField.getText().equals(""))
                    {
                        passwordField.clearCommand.activate();
                        return;
                    }

                    loginFormVisible = false;
                    logoTargetY = (Layer.headerHeight + ((main.GameCanvas.screenHeight - Layer.headerHeight - DialogPanel.getInstance().footerHeight) / 2 - 20));
                    accountField.setText("");
                    passwordField.setText("");
                    showServerMenu();
                    break;

                case 1022:
                    // Closes the form, discards the quick-account credentials and saves, so the
                    // record keeps only the visible fields.
                    loginFormVisible = false;
                    logoTargetY = (Layer.headerHeight + ((main.GameCanvas.screenHeight - Layer.headerHeight - DialogPanel.getInstance().footerHeight) / 2 - 20));
                    showServerMenu();
                    userPass = "";
                    userName = "";
                    saveAccount();
                    break;

                case 1003:
                    // Writes the fields back with their own text, asks the server for the name of
                    // a non-empty account, then re-enters and closes the form.
                    String user = accountField.getText();
                    String pass = passwordField.getText();
                    accountField.setText(user);
                    passwordField.setText(pass);

                    if (!user.equals(""))
                        PacketSender.getInstance().sendNameRequest(user);

                    quickAccount = false;
                    enter();
                    loginFormVisible = false;
                    logoTargetY = (Layer.headerHeight + ((main.GameCanvas.screenHeight - Layer.headerHeight - DialogPanel.getInstance().footerHeight) / 2 - 20));
                    showServerMenu();
                    break;

                case 1004:
                    // Deletes from whichever field has focus; with neither focused it does
                    // nothing.
                    if (accountField.focused)
                    {
                        accountField.clearCommand.activate();
                        return;
                    }

                    if (passwordField.focused)
                    {
                        passwordField.clearCommand.activate();
                        return;
                    }

                    break;

                default:
                    break;
        }
    }

    /**
     * Sends the logout and shows the same waiting dialog as a login, setting wait so the panels
     * stay inactive.
     */
    private void requestLogout()
    {
        PacketSender.getInstance().sendLogout();
        wait = true;
        DialogPanel.getInstance().open(new EntryList(), Texts.loggingIn, true);
    }

    /**
     * Returns to a clean starting state after a lost connection: images loaded, world loading
     * reset, player and other screens cleared, both forms closed, and a single connect entry
     * (1011) offered.
     */
    public final void showStartMenu()
    {
        loadImages();
        main.GameCanvas.transitionScreen = null;
        World.loadStep = 0;
        WorldScreen.pendingDialogId = 1;
        Hero.current = null;
        main.GameCanvas.dialogScreen = null;
        main.GameCanvas.popupScreen = null;
        EntryList items = new EntryList();
        items.addElement(new MenuCommand(Texts.connect, this, 1011));
        loginFormVisible = false;
        nameFormVisible = false;
        DialogPanel.getInstance().open(items, Texts.reconnectNeeded, true);
    }

    /**
     * Opens the login form on the account field. The free height is split into three equal gaps:
     * with field height 14, (100 - 28) / 3 = 24, so the account field sits at formY + 24 and the
     * password field at formY + 48 + 14 = formY + 62, leaving 24 px below it. Entry 1 (1022) is
     * preselected, and the logo rises to 25 px above the form.
     */
    private void showSetupMenu()
    {
        loginFormVisible = true;
        focusedField = 0;
        accountField.focused = true;
        passwordField.focused = false;
        accountField.x = formX + 10;
        accountField.y = formY + (formHeight - (passwordField.height << 1)) / 3;
        passwordField.x = formX + 10;
        passwordField.y = formY + ((formHeight - (passwordField.height << 1)) / 3 << 1) + passwordField.height;
        EntryList items = new EntryList();
        items.addElement(new MenuCommand(Texts.close, this, 1014));
        items.addElement(new MenuCommand(Texts.select, this, 1022));
        items.addElement(new MenuCommand(Texts.delete, this, 1021));
        focusItem = accountField.clearCommand;
        DialogPanel.getInstance().open(items, Texts.enterEmailPhone, true);
        DialogPanel.getInstance().selectedIndex = 1;
        logoTargetY = formY - 25;
    }

    /**
     * Writes the fields in the order onEnter reads them; an empty character name is written when
     * there is no player, so the layout never changes. If an exception occurs, it is printed and
     * nothing is stored.
     */
    public final void saveAccount()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            out.writeUTF(accountField.getText());
            out.writeUTF(passwordField.getText());
            out.writeUTF(userName);
            out.writeUTF(userPass);
            out.writeByte((byte)serverIndex);
            out.writeByte(loginType);

            if (Hero.getPlayer() != null)
            {
                out.writeUTF(Hero.getPlayer().characterName);
            }
            else
            {
                out.writeUTF("");
            }

            out.writeBoolean(quickAccount);
            RecordStorage.writeRecord("avlogin", bytes.toByteArray());
            out.close();
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return;
    }

    public final void setLoginType(short type)
    {
        // The short is narrowed to a byte, the width in which saveAccount stores it.
        loginType = (byte)type;
    }

    /**
     * Account type 0 keeps the credentials as a quick account and empties the visible fields; any
     * other value shows them in the fields and drops the quick account. Both paths log in at once,
     * save, and wait.
     */
    public final void setCredentials(String user, String pass, byte account)
    {
        if (account == 0)
        {
            userName = user;
            userPass = pass;
            accountField.setText("");
            passwordField.setText("");
            quickAccount = true;
            PacketSender.getInstance().sendLogin(userName, userPass);
        }
        else
        {
            userName = "";
            userPass = "";
            accountField.setText(user);
            passwordField.setText(pass);
            quickAccount = false;
            PacketSender.getInstance().sendLogin(user, pass);
        }

        saveAccount();
        DialogPanel.getInstance().open(new EntryList(), Texts.loggingIn, true);
        wait = true;
    }

    /**
     * Makes the given credentials the visible account, clears the quick account and saves through
     * the shared instance.
     */
    public static void storeCredentials(String user, String pass)
    {
        userName = "";
        userPass = "";
        accountField.setText(user);
        getInstance().passwordField.setText(pass);
        getInstance().quickAccount = false;
        getInstance().saveAccount();
    }

    /**
     * Shows any non-empty message as a toast for 1500. Outside stateGame it opens the name form
     * with a fresh field centred in it: with nameFormHeight 70 the field's middle sits at formY +
     * 45. Otherwise it hands over to GameLoader and the two Stub objects.
     */
    public final void showNameForm(String message)
    {
        if (!message.equals(""))
        {
            main.GameCanvas.addToastDuration(message, 1500);
        }

        if (main.GameCanvas.stateDefault != main.GameCanvas.stateGame)
        {
            EntryList items = new EntryList();
            items.addElement(new MenuCommand(Texts.ok, this, 1015));
            items.addElement(new MenuCommand(Texts.delete, this, 1016));
            DialogPanel.getInstance().open(items, Texts.welcomeNewPlayer, true);
            nameField = new InputField();
            nameField.label = "";
            nameField.setWidth(formWidth - 20);
            nameField.height = Layer.lineHeight + 2;
            nameField.focused = true;
            nameField.setMode(3);
            nameField.setText("");
            nameField.x = formX + 10;
            nameField.y = formY + nameFormHeight / 2 - nameField.height / 2 + 10;
            focusItem = nameField.clearCommand;

            if (main.GameCanvas.pointerSupported)
            {
                nameField.touchInput = true;
            }

            nameFormVisible = true;
            return;
        }

        GameLoader.prepare();
        new Stub(this, false);
        new Stub(this, true);
    }

    /**
     * Clears both busy flags so that input is accepted again, then reopens the login form and
     * shows the message.
     */
    public final void showLoginError(String message)
    {
        wait = false;
        connecting = false;
        showSetupMenu();
        main.GameCanvas.addToast(message);
    }

    /**
     * Static access to the private index; setServerIndex does no range check, so callers must pass
     * an index that is valid for serverHosts.
     */
    static int getServerIndex(LoginMenu menu)
    {
        return menu.serverIndex;
    }

    static void setServerIndex(LoginMenu menu, int index)
    {
        menu.serverIndex = index;
    }

}
