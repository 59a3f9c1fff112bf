/*
 * Plain holder, with no ORMLite fields, for the latest client version, download URL, change notes
 * and force flag.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

/**
 * 最新客户的版本信息
 * 
 */
public class UpdateData {

  /** 最近版本号 **/
  public String latestVersion;

  /** 是否为强制更新,true强制 false,不强制 **/
  public boolean isForce;

  /** 下载地址 **/
  public String appUrl;

  /** 更新内容 **/
  public String updateContent;

  public boolean isUpdateAvalable;

  /**
   * Starts with no update, not forced and empty strings; latestVersion stays null.
   */
  public UpdateData() {
    isUpdateAvalable = false;
    isForce = false;
    appUrl = "";
    updateContent = "";
  }

}
