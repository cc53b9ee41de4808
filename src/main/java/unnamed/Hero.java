package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A hero on the map: the local player (current) or another player. Heroes are drawn from four
 * parts (legs, body, head, weapon) whose frames come from partSprites, posed by poseTable.
 * The local player's profile (money, limits, clan) lives on its object.
 */
public class Hero extends Target {
	/** The local player; null before login. */
	public static Hero current;

	/** [pose][part 0..3][frame, dx, raise]. */
	public static byte[][][] poseTable;
	/** Idle pose sequence. */
	public static byte[] idleFrames;
	/** Walking pose sequence. */
	public static byte[] walkFrames;
	public static PartSprite[] partSprites;
	/** Item catalogue; WorldScreen.findItemById searches it. */
	public static ItemDef[] itemDefs = new ItemDef[0];
	/** Gem balance (the shop's second currency on touch). */
	public static int gemBalance;
	/** Auto-lock on WorldScreen.target; cleared when that target dies. */
	public static boolean aggro;

	public String characterName = "";
	/** Look worn in the card preview (an item id). */
	public short selectedId = -1;
	/** Gold. */
	public int gold;
	public int gems;
	public int levelLimit;
	public short[] statLimits = new short[0];
	public byte pendingFlag;
	public int groupKey = -1;
	public int clanId = -1;
	public int rank;
	public int level;
	/** -1 when not linked; a linked hero cannot be targeted. */
	public int linkId = -1;
	/** Held by a warrior. */
	public boolean engaged;
	public boolean immune;
	public byte[] eventSlots = new byte[4];
	public EntryList dropItems = new EntryList();
	public int activeItemId = -1;
	public SpriteSheet activeItem;
	/** Item ids worn on the four parts; -1 for the default part. */
	public short[] equipment = { -1, -1, -1, -1 };

	static {
		loadArt();
	}

	public Hero() {
		objectType = 0;
		height = 40;
		hp = maxHp = displayHp = 100;
	}

	public static Hero getPlayer() {
		if (current == null) {
			current = new Hero();
		}
		return current;
	}

	/**
	 * The local player's grenade hit t: lock on it.
	 */
	public static void reportHit(Target t) {
		WorldScreen.target = t;
		aggro = true;
	}

	/**
	 * Reads the hero art tables from /data/hero: byte n x pose (4 x (byte frame, dx, raise)),
	 * byte n x idle pose, byte n x walk pose, byte n x part sprite (byte k x (short icon,
	 * byte offsetX, byte offsetY)).
	 */
	private static void loadArt() {
		try {
			InputStream in = Hero.class.getResourceAsStream("/data/hero");
			DataInputStream data = new DataInputStream(in);
			poseTable = new byte[data.readByte()][4][3];
			for (int i = 0; i < poseTable.length; i++) {
				for (int p = 0; p < 4; p++) {
					data.readFully(poseTable[i][p]);
				}
			}
			idleFrames = new byte[data.readByte()];
			data.readFully(idleFrames);
			walkFrames = new byte[data.readByte()];
			data.readFully(walkFrames);
			partSprites = new PartSprite[data.readByte()];
			for (int i = 0; i < partSprites.length; i++) {
				PartSprite part = new PartSprite();
				part.frames = new PartSprite.Frame[data.readByte()];
				for (int f = 0; f < part.frames.length; f++) {
					part.frames[f] = new PartSprite.Frame();
					part.frames[f].image = data.readShort();
					part.frames[f].offsetX = data.readByte();
					part.frames[f].offsetY = data.readByte();
				}
				partSprites[i] = part;
			}
			data.close();
		} catch (Exception e) {
			Logger.log("no hero data");
			poseTable = new byte[1][4][3];
			idleFrames = new byte[1];
			walkFrames = new byte[1];
			partSprites = new PartSprite[0];
		}
	}

	public int getWidth() {
		return 20;
	}

	/**
	 * Pushed 8 px toward dir, kept on the map.
	 */
	public void pushBack(int dir) {
		x += dir * 8;
		if (x < 0) {
			x = 0;
		} else if (x > World.mapWidth) {
			x = World.mapWidth;
		}
	}

	public void update() {
		if (state == 1 || state == 2) {
			frameIndex++;
			if (frameIndex >= walkFrames.length) {
				frameIndex = 0;
			}
			frame = walkFrames[frameIndex];
		} else if (main.GameCanvas.frameTicks % 3 == 0) {
			frameIndex++;
			if (frameIndex >= idleFrames.length) {
				frameIndex = 0;
			}
			frame = idleFrames[frameIndex];
		}
		if (state == 1 || state == 2) {
			move();
		}
		if (destination != null) {
			// Other heroes walk to the point the server sent.
			int dx = destination.x - x;
			int dy = destination.y - y;
			x += Geometry.abs(dx) < 4 ? dx : (dx < 0 ? -4 : 4);
			y += Geometry.abs(dy) < 4 ? dy : (dy < 0 ? -4 : 4);
			if (dx != 0) {
				facing = (byte) (dx < 0 ? -1 : 1);
			}
			state = 2;
			if (x == destination.x && y == destination.y) {
				destination = null;
			}
		}
		updateEffects();
		super.update();
	}

	public void paint(ScaledGraphics g) {
		if (!active || !main.GameCanvas.isInsideViewWide(drawX, drawY, 40)) {
			return;
		}
		if (blinkTimer == 0 || main.GameCanvas.frameTicks % 2 == 0) {
			paintAt(g, drawX, drawY, true);
		}
		if (name != null && name.length() > 0) {
			Fonts.nameFont.drawString(g, name, drawX, drawY - height - 12 - Fonts.nameFont.getHeight(), 2);
		}
		if (this != getPlayer() && hp < maxHp) {
			paintHpBar(g, drawX, drawY - height - 8);
		}
		paintExtras(g);
	}

	/**
	 * The part sprite worn on part p: the equipped item's, else the default set p.
	 */
	public int partOf(int p, short look) {
		ItemDef def;
		if (look >= 0 && (def = WorldScreen.findItemById(look)) != null && def.spriteIndex < partSprites.length) {
			return def.spriteIndex;
		}
		return p;
	}

	/**
	 * Draws the hero with its foot point at (x, y); the shadow too when asked.
	 */
	public void paintAt(ScaledGraphics g, int x, int y, boolean shadow) {
		if (shadow && Resources.shadowImages[0][0] != null) {
			g.drawImage(Resources.shadowImages[0][0], x, y, 3);
		}
		int pose = frame < poseTable.length ? frame : 0;
		for (int p = 0; p < 4; p++) {
			int part = partOf(p, equipment[p]);
			if (part >= partSprites.length) {
				continue;
			}
			byte[] row = poseTable[pose][p];
			PartSprite sprite = partSprites[part];
			if (row[0] >= sprite.frames.length) {
				continue;
			}
			PartSprite.Frame f = sprite.frames[row[0]];
			int dx = (row[1] + f.offsetX) * facing;
			ImageCache.drawIcon(g, f.image, x + dx, y - row[2] + f.offsetY,
					facing == -1 ? 2 : 0, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * The player card: the hero with the previewed item (selectedId) worn, and the name.
	 */
	public void drawCard(ScaledGraphics g, int x, int y) {
		short[] worn = equipment;
		ItemDef def;
		if (selectedId >= 0 && (def = WorldScreen.findItemById(selectedId)) != null && def.type >= 0 && def.type < 4) {
			equipment = new short[4];
			System.arraycopy(worn, 0, equipment, 0, 4);
			equipment[def.type] = selectedId;
		}
		paintAt(g, x, y, true);
		equipment = worn;
		Fonts.nameFont.drawString(g, characterName.length() > 0 ? characterName : name, x, y + 4, 2);
	}

	/**
	 * Draws frame partNo of the active item at (x, y) with the given transform.
	 */
	public void drawItemPart(ScaledGraphics g, int x, int y, int transform, byte partNo) {
		if (activeItem != null && activeItem.frames != null && partNo >= 0 && partNo < activeItem.frames.length) {
			activeItem.drawFrameIfPresent(g, activeItem.getFrame(partNo), transform, x, y, 20);
		}
	}
}
