/*
 * ORMLite-persisted ringtone catalog entry with ids, title, URL, length, current and original
 * price, sale type, expiry date and flags, where isFree and flag are strings rather than booleans.
 */
package mobi.lorvirio.tomato.restclient.androidpo;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class RingData {
    @DatabaseField(generatedId = true)
    public int id;

    //铃音ID
    @DatabaseField
    public long ringId;

    //目录ID
    @DatabaseField
    public long catalogId;

    //标题
    @DatabaseField
    public String title;

    @DatabaseField
    public String soundURL;

    //铃音时长（秒）
    @DatabaseField
    public int soundLength;

    //当前价格
    @DatabaseField
    public double currentPrice;

    //销售类型
    @DatabaseField
    public int ringType;

    //是否免费
    @DatabaseField
    public String isFree;

    //父目录（备份，用来做排行和彩铃操作的目录）
    @DatabaseField
    public long sId;

    //过期时间
    @DatabaseField
    public Date expDate;

    //原价
    @DatabaseField
    public double price;

    //是否推荐音乐
    @DatabaseField
    public String flag;

    /**
     * No defaults are set here, so unset numbers stay 0 and strings stay null.
     */
    @DatabaseField
    public String number;

}
