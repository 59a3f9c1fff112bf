package cn.dorterix.media;

/**
 * G.711 A律编码（ITU-T G.711），16位线性PCM → 每个样本一个字节
 */
public class G711 {

	/** 16位线性值（按无符号下标）到A律字节的查表 */
	private static byte[] linearToAlawTable;

	/** 各段的上限（13位幅值） */
	private static final int[] SEG_AEND = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

	/**
	 * 建立查表，编码前调用一次
	 */
	public static synchronized void init() {
		if (linearToAlawTable != null) {
			return;
		}
		byte[] table = new byte[65536];
		for (int i = 0; i < 65536; i++) {
			table[i] = linear2alaw((short) i);
		}
		linearToAlawTable = table;
	}

	/**
	 * A律编码
	 * 
	 * @param lin 16位线性样本
	 * @param offset 样本起始位置
	 * @param enc 编码输出，从0开始，每个样本一个字节
	 * @param frames 样本数
	 */
	public static void linear2alaw(short[] lin, int offset, byte[] enc, int frames) {
		if (linearToAlawTable == null) {
			init();
		}
		for (int i = 0; i < frames; i++) {
			enc[i] = linearToAlawTable[lin[offset + i] & 0xFFFF];
		}
	}

	/** 单个样本：取高13位，分8段，每段16级，偶数位取反（异或0x55），正数符号位为1 */
	private static byte linear2alaw(short pcm) {
		int value = pcm >> 3;
		int mask;
		if (value >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			value = -value - 1;
		}
		// 13位幅值最大0xFFF，必落在8段之内
		int seg = 0;
		while (value > SEG_AEND[seg]) {
			seg++;
		}
		int aval = seg << 4;
		if (seg < 2) {
			aval |= (value >> 1) & 0x0F;
		} else {
			aval |= (value >> seg) & 0x0F;
		}
		return (byte) (aval ^ mask);
	}
}
