/*
 * Result callback: success carries a string parameter and failure a message.
 */
package cn.dorterix.adapter.callback;

public interface DorteRixCallback {
    void excuteSuccess(String param);
    void excuteFail(String message);
}
