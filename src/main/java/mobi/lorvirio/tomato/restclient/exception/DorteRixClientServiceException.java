/*
 * Exception that pairs a two-character error code with a message and hands both to the framework
 * base exception; the constants below are the codes in use.
 */
package mobi.lorvirio.tomato.restclient.exception;

import mobi.lorvirio.frameowrk.core.exception.DboxFrameworkException;

/**
 * 自定义异常类
 * 
 * 
 */
public class DorteRixClientServiceException extends DboxFrameworkException {

	private static final long serialVersionUID = 673465458558906698L;
	// 自定义铃声错误
	public static final String ERROR_CODE_CUSTOM_RING_ERROR = "01";
	// 客户端错误
	public static final String ERROR_CODE_CLIENT_SERVICE = "02";
	// 通信录错误
	public static final String ERROR_CODE_CONTACT_ERROR = "03";
	// 通信录服务错误
	public static final String ERROR_CODE_CONTACT_SERVICE = "04";
	public static final String ERROR_CODE_CRASH_ERROR = "05";
	public static final String ERROR_CODE_CRASH_SERVICE = "06";

	/**
	 * Any string is accepted as errCode; nothing checks it against the ERROR_CODE constants.
	 */
	public DorteRixClientServiceException(String errCode, String errMsg) {
		super(errCode, errMsg);
	}
}
