/*
 * ORMLite-persisted call from one number to another at a date, with a read flag; sId defaults to
 * an empty string.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class MissingCallData {
  @DatabaseField(generatedId = true)
  public int id;

  @DatabaseField
  public String sId = "";

  @DatabaseField
  public String fromNumber;

  @DatabaseField
  public String toNumber;

  @DatabaseField
  public Date date;

  @DatabaseField
  public boolean isRead;
}
