package mobi.lorvirio.tomato.restclient.po;

/**
 * Tomato XMl对象接口
 * 
 *
 */
public interface ITomatoXmlEntity {

	/**
	 * 生成XMl串
	 */
	public String toXmlString();

	/**
	 * 生成3DES加密后的XMl串
	 */
	public String toDesString();
	
	/**
	 * 生成Base64后的XMl串
	 */
	public String toBase64String();
	
	/**
	 * 创建对象
	 */
	public void fromDesString(String serString);
}
