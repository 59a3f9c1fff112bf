/*
 * Sends a request object to its URL as a Base64-encoded POST body and turns the XML reply into a
 * DorteRixRestResponse. Before sending, call adds fixed client headers taken from SystemContext.
 * It then copies the reply headers and HTTP status onto the response. Finally it scans the reply
 * body with a pull parser, and each recognised tag overwrites a response field in document order.
 * The Context given at construction is used only to reach SystemContext.
 */
package mobi.lorvirio.tomato.restclient.http;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mobi.lorvirio.frameowrk.core.http.DboxHTTPClientException;
import mobi.lorvirio.frameowrk.core.http.DboxHttpClient;
import mobi.lorvirio.frameowrk.core.http.DboxStringHttpResponse;
import mobi.lorvirio.frameowrk.core.util.StringUtil;
import mobi.lorvirio.tomato.restclient.context.SystemContext;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestRequest;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Http请求的Client类
 * 
 * 
 */
public class DorteRixHttpClient {
	private Context context;

	public DorteRixHttpClient(Context context) {
		this.context = context;
	}

	/**
	 * 发送Http请求并解析返回的XML
	 * 
	 */
	public DorteRixRestResponse call(DorteRixRestRequest request) {
		DorteRixRestResponse resp = new DorteRixRestResponse();
		DboxHttpClient dboxHttpClient = new DboxHttpClient(
				DboxStringHttpResponse.class);
		try {
			// The request's own map is reused and modified, so the four headers below replace any
			// same-named entries it already had; a missing map is created first.
			if(request.getHeaderMap() == null){
				request.setHeaderMap(new HashMap<String, String>());
			}
			request.getHeaderMap().put("appversion", SystemContext.getInstance(context).getAppVersion());
			// device type : device 1
			request.getHeaderMap().put("devicetype","1");
			request.getHeaderMap().put("imsiid", SystemContext.getInstance(context).getIMSI());
			request.getHeaderMap().put("channelid", SystemContext.getInstance(context).getChannelId());
			DboxStringHttpResponse callResp = dboxHttpClient
					.post(request.getUrl(), request.getHeaderMap(), 
							request.toBase64String(),
							"utf-8", 3000, 30000);
			
			// 返回的HTTP Header
			resp.setHeaderMap(callResp.getRespHeader());

			// httpCode evaluate
			resp.setResponseCode(StringUtil.toString(callResp.getHttpStatus()));

			// 获取返回的XML串进行解析
			String respXmlString = callResp.getResponseData();
			if (respXmlString != null) {
				InputStream in = new ByteArrayInputStream(
						respXmlString.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				// A malformed or truncated body ends parsing quietly, keeping whatever fields were
				// already set.
				try {
					parser.setInput(in, "utf-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							String name = parser.getName();
							// Tag names match case-insensitively at any depth. The response code
							// can be set up to three times: HTTP status first, then the root's
							// responseCode attribute (null when the attribute is absent), then any
							// responseCode element; e.g. status 200 followed by a responseCode
							// element with text 0 ends as "0".
							if (name.equalsIgnoreCase("dorteRixRestResponse")) {
								resp.setResponseCode(parser.getAttributeValue(
										null, "responseCode"));
							} else if (name.equalsIgnoreCase("content")) {
								// nextText leaves the parser on the matching end tag, so the
								// next() below moves past it.
								resp.setContent(parser.nextText());
							} else if (name.equalsIgnoreCase("responseCode")) {
								resp.setResponseCode(parser.nextText());
							} else if (name.equalsIgnoreCase("responseMsg")) {
								resp.setResponseMsg(parser.nextText());
							} else if (name.equalsIgnoreCase("respObj")) {
								resp.setRespObj(parser.nextText());
							}
							break;
						}
						eventType = parser.next();
					}
				} catch (XmlPullParserException e) {
				} catch (IOException e) {
				}
			}
		} catch (DboxHTTPClientException e) {
			// Only a transport failure from the HTTP client makes call return null, so callers
			// must check for null before reading the response.
			resp = null;
		}
		return resp;
	}
}
