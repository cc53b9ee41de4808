package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import main.GameCanvas;

/**
 * Loads the sprite sheets of mobs and buildings. Each kind is read once from the data file
 * /mob/&lt;kind&gt; and its image /mob/&lt;kind&gt;.png, then kept in SpriteSheet.cache.
 *
 * Data file, in DataInputStream order: UTF name; byte type, subType, speed, category; short width,
 * height, hpBarOffset, labelOffset, viewRadius, animType; byte n x frame (short x, y, w, h);
 * byte n x pose (byte k x (byte partId, short dx, short dy)); idle, walk, skill and death
 * sequences (byte n x byte); byte n x attack sequence (byte k x byte); byte n x attack offset
 * (byte x, byte y).
 */
public final class MobTemplate {

	/**
	 * Returns the loaded sheet of this kind, or null while it is not (yet) available.
	 */
	public static SpriteSheet findTemplate(int kind) {
		SpriteSheet sheet = null;
		for (int i = 0; i < SpriteSheet.cache.size(); i++) {
			SpriteSheet s = (SpriteSheet) SpriteSheet.cache.elementAt(i);
			if (s.templateId == kind) {
				sheet = s;
				break;
			}
		}
		if (sheet == null) {
			sheet = new SpriteSheet();
			sheet.templateId = (short) kind;
			SpriteSheet.cache.addElement(sheet);
			load(sheet);
		}
		return sheet.loaded ? sheet : null;
	}

	private static void load(SpriteSheet sheet) {
		InputStream in = GameCanvas.class.getResourceAsStream("/mob/" + sheet.templateId);
		if (in == null) {
			Logger.log("no mob data " + sheet.templateId);
			return;
		}
		try {
			DataInputStream data = new DataInputStream(in);
			sheet.name = data.readUTF();
			if (sheet.name.length() == 0) {
				sheet.name = null;
			}
			sheet.type = data.readByte();
			sheet.subType = data.readByte();
			sheet.speed = data.readByte();
			sheet.category = data.readByte();
			sheet.width = data.readShort();
			sheet.height = data.readShort();
			sheet.hpBarOffset = data.readShort();
			sheet.labelOffset = data.readShort();
			sheet.viewRadius = data.readShort();
			sheet.animType = data.readShort();
			sheet.frames = new FrameRect[data.readByte()];
			for (int i = 0; i < sheet.frames.length; i++) {
				sheet.frames[i] = new FrameRect(data.readShort(), data.readShort(), data.readShort(), data.readShort());
			}
			sheet.parts = new SpritePart[data.readByte()];
			for (int i = 0; i < sheet.parts.length; i++) {
				SpritePart pose = new SpritePart();
				int n = data.readByte();
				pose.partIds = new byte[n];
				pose.dx = new short[n];
				pose.dy = new short[n];
				for (int j = 0; j < n; j++) {
					pose.partIds[j] = data.readByte();
					pose.dx[j] = data.readShort();
					pose.dy[j] = data.readShort();
				}
				sheet.parts[i] = pose;
			}
			sheet.idleFrames = readBytes(data);
			sheet.walkFrames = readBytes(data);
			sheet.skillFrames = readBytes(data);
			sheet.deathFrames = readBytes(data);
			sheet.attackFrames = new byte[data.readByte()][];
			for (int i = 0; i < sheet.attackFrames.length; i++) {
				sheet.attackFrames[i] = readBytes(data);
			}
			sheet.attackOffsets = new byte[data.readByte()][2];
			for (int i = 0; i < sheet.attackOffsets.length; i++) {
				sheet.attackOffsets[i][0] = data.readByte();
				sheet.attackOffsets[i][1] = data.readByte();
			}
			data.close();
			sheet.image = GameCanvas.loadImage("/mob/" + sheet.templateId + ".png");
			sheet.loaded = true;
		} catch (Exception e) {
			Logger.log("bad mob data " + sheet.templateId);
		}
	}

	private static byte[] readBytes(DataInputStream data) throws java.io.IOException {
		byte[] b = new byte[data.readByte()];
		data.readFully(b);
		return b;
	}
}
