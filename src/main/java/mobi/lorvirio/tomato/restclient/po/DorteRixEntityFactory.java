/*
 * Builds an entity from a 3DES string by exact class-name match. Only the DorteRixUser name is
 * recognised and gets a new DorteRixUser filled through fromDesString; any other name returns
 * null.
 */
package mobi.lorvirio.tomato.restclient.po;

public class DorteRixEntityFactory {

	/**
	 * Tomato XMl对象生产工厂
	 * 
	 */
	public static ITomatoXmlEntity getTomatoEntity(String serString, String contentClass) {

		ITomatoXmlEntity resp = null;

		if (contentClass.equals("mobi.lorvirio.tomato.po.DorteRixUser")) {
			resp = new DorteRixUser();
			resp.fromDesString(serString);
		} 

		return resp;
	}
}
