package mobi.lorvirio.frameowrk.core.exception;

/**
 * 框架异常，带错误码和错误信息
 */
public class DboxFrameworkException extends Exception {
	private static final long serialVersionUID = 1L;

	private String errCode;
	private String errMsg;

	public DboxFrameworkException(String errCode, String errMsg) {
		super(errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
