package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * The loaded map: its size, the four lanes objects stand in (floorY is the top of lane 0,
 * floorOffset the height of a lane), the battle mode and phase, and how the ground is drawn.
 * The draw methods work in screen space from the camera; they reset the graphics translation.
 */
public final class World {
	public static final int LANE_COUNT = 4;

	public static byte mapId;
	public static int mapWidth = 720;
	public static int mapHeight = 320;
	public static int floorY = 130;
	public static int floorOffset = 40;

	/** 0 on the home world; pvpMode in a player-versus-player battle; other values PvE battles. */
	public static byte mode;
	public static final byte pvpMode = 2;

	/** Battle phase. */
	public static byte state;
	public static final byte STATE_PLAY = 0;
	/** The camera scrolls over the field before the fight starts; nobody talks. */
	public static final byte STATE_SCROLL = 1;
	/** The result is in; the camera stays on dying enemies. */
	public static final byte STATE_FINISH = 2;
	/** Offline or tutorial play: no notices to the server. */
	public static boolean localMode;

	/** Buildings that can be hit. */
	public static EntryList hitList = new EntryList();
	/** 0 while no map is loaded. */
	public static int loadStep;

	private static Image backImage;
	private static Image tileImage;

	/**
	 * Prepares map id with its default size and art.
	 */
	public static void load(int id) {
		mapId = (byte) id;
		mapWidth = GameCanvas.screenWidth * 3;
		mapHeight = GameCanvas.screenHeight < 320 ? 320 : GameCanvas.screenHeight;
		floorOffset = 40;
		floorY = mapHeight - LANE_COUNT * floorOffset - 30;
		backImage = GameCanvas.loadImageQuiet("/map/bg" + id + ".png");
		tileImage = GameCanvas.loadImageQuiet("/map/tile" + id + ".png");
		loadStep = 1;
	}

	public static boolean isLoaded() {
		return loadStep > 0;
	}

	public static void register(MonsterSprite building) {
		hitList.addElement(building);
	}

	/**
	 * Reads the map message after its map id and enters it. Body: byte mode, short width, short
	 * height, short floorY, short floorOffset, byte weather (-1 none, 0 snow, 1 fireflies),
	 * short playerX, byte playerLane, byte side, int team, int hp, int maxHp, then short n x
	 * building (int id, short kind, short x, short y, UTF name, int hp, int maxHp).
	 */
	public static void loadMap(Packet packet) throws java.io.IOException {
		DataInputStream in = packet.getInput();
		byte newMode = in.readByte();
		int width = in.readShort();
		int height = in.readShort();
		int top = in.readShort();
		int laneHeight = in.readShort();
		byte weather = in.readByte();
		int playerX = in.readShort();
		int playerLane = in.readByte();
		byte side = in.readByte();
		int team = in.readInt();
		int hp = in.readInt();
		int maxHp = in.readInt();
		EntryList newBuildings = new EntryList();
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			MonsterSprite building = new MonsterSprite();
			building.objectId = in.readInt();
			building.monsterId = in.readShort();
			building.x = in.readShort();
			building.y = in.readShort();
			building.setName(in.readUTF());
			building.hp = in.readInt();
			building.maxHp = in.readInt();
			newBuildings.addElement(building);
		}

		synchronized (WorldScreen.lock) {
			load(mapId);
			mode = newMode;
			mapWidth = width;
			mapHeight = height;
			floorY = top;
			floorOffset = laneHeight;
			hitList.removeAllElements();
			WorldScreen.clearObjects();
			for (int i = 0; i < newBuildings.size(); i++) {
				WorldScreen.buildings.addElement(newBuildings.elementAt(i));
			}
			WorldScreen.battleBanner = weather >= 0 ? new Weather(0, weather) : null;

			Hero player = Hero.getPlayer();
			player.x = playerX;
			player.y = laneY(playerLane);
			player.side = side;
			player.team = team;
			player.hp = player.displayHp = hp;
			player.maxHp = maxHp;
			player.state = 0;
			player.destination = null;
			player.waypoints.removeAllElements();
			player.pendingHits.removeAllElements();
			player.facing = 1;

			state = mode == 0 ? STATE_PLAY : STATE_SCROLL;
			WorldScreen.getInstance().enter();
		}
	}

	/**
	 * The y of the middle of a lane.
	 */
	public static int laneY(int lane) {
		return floorY + floorOffset / 2 + lane * floorOffset;
	}

	/**
	 * Sky and the backdrop, scrolling at half the camera speed.
	 */
	public static void drawBackground(ScaledGraphics g) {
		GameCanvas.centerCamera(g);
		g.setColor(0xFF6FA8DC);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (backImage != null) {
			int w = ScaledGraphics.getImageWidth(backImage);
			int bottom = floorY - WorldScreen.cameraY;
			for (int x = -((WorldScreen.cameraX / 2) % w); x < GameCanvas.screenWidth; x += w) {
				g.drawImage(backImage, x, bottom, 36);
			}
		}
	}

	/**
	 * Layers 0 to 3 are the lanes' ground, 4 the lines between lanes, 5 the strip in front of
	 * the last lane.
	 */
	public static void drawLayer(ScaledGraphics g, int layer) {
		GameCanvas.centerCamera(g);
		int left = -WorldScreen.cameraX;
		if (layer < LANE_COUNT) {
			int top = floorY + layer * floorOffset - WorldScreen.cameraY;
			g.setColor(layer % 2 == 0 ? 0xFF8A7A52 : 0xFF7E6F4A);
			g.fillRect(left, top, mapWidth, floorOffset);
			if (tileImage != null) {
				int w = ScaledGraphics.getImageWidth(tileImage);
				for (int x = left + ((-left) / w) * w; x < GameCanvas.screenWidth && x < left + mapWidth; x += w) {
					g.drawImage(tileImage, x, top, 20);
				}
			}
		} else if (layer == LANE_COUNT) {
			g.setColor(0xFF5B4E33);
			for (int i = 0; i <= LANE_COUNT; i++) {
				g.fillRect(left, floorY + i * floorOffset - WorldScreen.cameraY, mapWidth, 1);
			}
		} else {
			int top = floorY + LANE_COUNT * floorOffset - WorldScreen.cameraY;
			g.setColor(0xFF4A3F2A);
			g.fillRect(left, top, mapWidth, mapHeight - (floorY + LANE_COUNT * floorOffset));
		}
	}

	/**
	 * Blacks out the view beyond the ends of the map.
	 */
	public static void drawForeground(ScaledGraphics g) {
		GameCanvas.centerCamera(g);
		g.setColor(0xFF000000);
		if (WorldScreen.cameraX < 0) {
			g.fillRect(0, 0, -WorldScreen.cameraX, GameCanvas.screenHeight);
		}
		int right = mapWidth - WorldScreen.cameraX;
		if (right < GameCanvas.screenWidth) {
			g.fillRect(right, 0, GameCanvas.screenWidth - right, GameCanvas.screenHeight);
		}
	}
}
