/*
 * Uploads a custom ring file and turns the server's XML reply into a DorteRixRestResponse. upload
 * first checks the ring and its file. uploadFile then sends the file bytes as the body of an HTTP
 * PUT, with the entity's encrypted form and the token as headers, and returns the reply text.
 * upload pull-parses that text. Validation and transport failures surface as
 * DorteRixClientServiceException, while a malformed reply yields a response holding whatever
 * fields were parsed.
 */
package mobi.lorvirio.tomato.restclient.service;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import mobi.lorvirio.frameowrk.core.util.StringUtil;
import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.po.DorteRixCustomRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DorteRixCustomRingService {

	/**
	 * The size of each block read from the ring file and written to the connection.
	 */
	private int	bufferSizeUpload	= 64 * 1024;

	public DorteRixRestResponse upload(DorteRixCustomRing customRing, String token) throws DorteRixClientServiceException {
		DorteRixRestResponse restResponse = null;
		if (customRing == null) {
			throw new DorteRixClientServiceException("01", "传入对象为空!");
		}

		File file = customRing.getRingFile();
		// Both checks happen before any network work, so a missing file never opens a connection.
		if (file == null || !file.exists()) {
			throw new DorteRixClientServiceException("01", "铃音文件不能为空!");

		}

		String respString = uploadFile(customRing, token);
		System.out.println("respString==" + respString);
		// When uploadFile yields null text, the method returns null instead of an empty response.
		if (respString != null) {
			restResponse = new DorteRixRestResponse();
			InputStream in = new ByteArrayInputStream(respString.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(in, "utf-8");
				int event = parser.getEventType();
				// Parse errors are swallowed: the loop stops and the partly filled response is
				// returned.
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_TAG :
							String tagName = parser.getName();

							// The response code may come from the root element's attribute or from
							// a responseCode child. Because parsing follows document order, a
							// child read later overwrites the attribute value.
							if (tagName.equalsIgnoreCase("dorteRixRestResponse")) {
								String responseCode = parser.getAttributeValue(null, "responseCode");
								restResponse.setResponseCode(responseCode);
							} else if (tagName.equalsIgnoreCase("content")) {
								String content = parser.nextText();
								restResponse.setContent(content);
							} else if (tagName.equalsIgnoreCase("responseCode")) {
								String responseCode = parser.nextText();
								restResponse.setResponseCode(responseCode);
							} else if (tagName.equalsIgnoreCase("responseMsg")) {
								String responseMsg = parser.nextText();
								restResponse.setResponseMsg(responseMsg);
							}
							break;
					}
					event = parser.next();
				}
			} catch (XmlPullParserException e) {

			} catch (IOException e) {

			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return restResponse;
	}

	private String uploadFile(DorteRixCustomRing customRing, String token) throws DorteRixClientServiceException {
		String respString = null;
		HttpURLConnection conn = null;
		BufferedInputStream ringInputStream = null;
		BufferedOutputStream out = null;
		try {
			URL url = new URL("http://mobile.ringsvc.example:8081/tomato/api/v1/customringupload");
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is limited, to 3000 ms. Reading the reply has no timeout set
			// here.
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("PUT");
			conn.setRequestProperty("Content-Type", "binary/octet-stream");
			// The ring metadata travels as its encrypted string in a header, and the body carries
			// only the raw file bytes.
			conn.setRequestProperty("customring", customRing.toDesString());
			conn.setRequestProperty("token", token);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Chunked streaming sends the body without a Content-Length and without buffering the
			// whole file in memory, using chunks of 1 MiB.
			conn.setChunkedStreamingMode(1 * 1024 * 1024);
			out = new BufferedOutputStream(conn.getOutputStream());
			ringInputStream = new BufferedInputStream(new FileInputStream(customRing.getRingFile()));
			byte[] buffer = new byte[this.bufferSizeUpload];
			int length = 0;
			while ((length = ringInputStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				// Flushing after each 64 KiB block pushes it straight to the connection stream.
				out.flush();
			}
			// getInputStream completes the request and reads the reply. An error status raises
			// IOException here, which is mapped to the upload-failure message.
			respString = StringUtil.toString(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of IOException, so this catch must come before
			// the general one for timeouts to get the connection message.
			throw new DorteRixClientServiceException("01", "与服务端连接发生异常!");
		} catch (IOException e) {
			throw new DorteRixClientServiceException("01", "铃音文件上传时发生异常!");
		} finally {
			try {
				if (ringInputStream != null) {
					ringInputStream.close();
				}

				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				// A failure closing the file stream becomes a RuntimeException, which also
				// replaces any DorteRixClientServiceException already thrown above.
				throw new RuntimeException("Release resource failed.");
			}
		}

		return respString;
	}

}
