package mobi.lorvirio.tomato.restclient.po;

/**
 * 用户角色
 */
public class DorteRixUserRole {
}
