package mobi.lorvirio.frameowrk.core.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64编码
 */
public class EncodeUtil {

	public static String base64Encode(String str) {
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
