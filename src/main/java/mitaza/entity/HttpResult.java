/*
 * Holds a server result as an int code and an info string, which can be set directly or through
 * the setters.
 */
package mitaza.entity;

/**
 * 服务器返回结果
 */
public class HttpResult {
	public int resultCode;
	public String resultInfo;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
}
