/*
 * ORMLite-persisted link from a scene name and type to a phone number and ringtone, with flags for
 * VIP and system scenes. The static constants are fixed strings, some unlike their names, such as
 * GYM as sport and AIRPLANE as flying.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

public class SceneNameData {

  public final static String SCENE_SYSTEM_SLEEP = "sleep";

  public final static String SCENE_SYSTEM_REST = "rest";

  public final static String SCENE_SYSTEM_BATH = "bath";

  public final static String SCENE_SYSTEM_GYM = "sport";

  public final static String SCENE_SYSTEM_TOILET = "toilet";

  public final static String SCENE_SYSTEM_AIRPLANE = "flying";

  public final static String SCENE_SYSTEM_SUBWAY = "subway";

  public final static String SCENE_SYSTEM_DRIVE = "driving";

  public final static String SCENE_SYSTEM_INCLASS = "inclass";

  public final static String SCENE_SYSTEM_BUSY = "busy";
  
  public final static String SCENE_SYSTEM_MEETING = "meeting";

  @DatabaseField(generatedId = true)
  public int id;

  @DatabaseField
  public String phoneNumber;

  @DatabaseField
  public boolean isVip;

  @DatabaseField
  public long ringId;

  @DatabaseField
  public String sId;

  @DatabaseField
  public boolean isSysScene;

  @DatabaseField
  public String sceneName;

  @DatabaseField
  public String sceneType;

  /**
   * Not a DatabaseField, so ORMLite never stores it.
   */
  public boolean isAdded;

}
