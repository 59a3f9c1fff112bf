package mobi.lorvirio.tomato.restclient.po;

import mobi.lorvirio.frameowrk.core.util.EncodeUtil;
import mobi.lorvirio.frameowrk.core.util.EncryptUtil;

public abstract class AbstractTomatoXmlEntity implements ITomatoXmlEntity {

	@Override
	public String toDesString() {
		return EncryptUtil.encryptBy3des(toXmlString());
	}

	@Override
	public String toBase64String() {
		return EncodeUtil.base64Encode(toXmlString());
	}
}
