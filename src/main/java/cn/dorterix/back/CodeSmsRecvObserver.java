/*
 * Observer that is handed a code string when one is received.
 */
package cn.dorterix.back;

public interface CodeSmsRecvObserver {
	public void onRecvCode(String code);
}
