package mobi.lorvirio.tomato.restclient.config;

public class Constants {
	/** 注册短信的随机串，Utils.getRandomStr()生成一次 */
	public static String RAD_NUMBER = "";
}
