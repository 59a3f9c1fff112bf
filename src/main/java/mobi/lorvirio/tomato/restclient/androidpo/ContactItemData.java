/*
 * ORMLite-persisted contact with name, number and black and white list flags, plus unsaved fields
 * for a sort letter and a selection state.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

public class ContactItemData {
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public int contactId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String number;

    /**
     * Not a DatabaseField, so ORMLite never stores it.
     */
    public String pinyin;

    @DatabaseField
    public String belognNumber;

    @DatabaseField
    public boolean isBlack = false;

    @DatabaseField
    public boolean isWhite = false;

    public boolean isSelected;

    /**
     * Returns pinyin as is, so it can be null.
     */
    public String getLetter() {
        return pinyin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
