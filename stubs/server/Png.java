// Stand-in for the community's server: plain placeholder pictures, one solid colour per name.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

final class Png {

	private Png() {
	}

	/** GET /img/NAME.png?w=W&h=H: a W x H picture in a colour taken from NAME. */
	static Resp placeholder(String name, int w, int h) throws Exception {
		w = Math.max(1, Math.min(w, 2000));
		h = Math.max(1, Math.min(h, 2000));
		int hash = name.hashCode();
		// Mid-light colours, so the pictures are visible on white and on dark backgrounds.
		int red = 90 + (hash & 0x7f);
		int green = 90 + ((hash >> 8) & 0x7f);
		int blue = 90 + ((hash >> 16) & 0x7f);
		return new Resp(200, "image/png", solid(w, h, red, green, blue));
	}

	static byte[] solid(int w, int h, int red, int green, int blue) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_COMPRESSION));
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) red;
			row[2 + x * 3] = (byte) green;
			row[3 + x * 3] = (byte) blue;
		}
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.writeByte(8); // bits per sample
		hd.writeByte(2); // RGB
		hd.writeByte(0);
		hd.writeByte(0);
		hd.writeByte(0);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
