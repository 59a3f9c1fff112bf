/*
 * Holds paging state for a list request and its reply. toXmlString writes the request side (size,
 * number, reqContent) as a pageInfo XML document. fromDesString decrypts a 3DES string,
 * pull-parses the XML into the totals and flags, and builds each content item by reflection from
 * className, decoding every item from its own encrypted text. Content items are built only after
 * the public constructor has set className.
 */
package mobi.lorvirio.tomato.restclient.po;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import mobi.lorvirio.frameowrk.core.util.EncryptUtil;
import mobi.lorvirio.frameowrk.core.util.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PageInfo extends AbstractTomatoXmlEntity {
	/**
	 * Fully qualified name of a concrete AbstractTomatoXmlEntity subclass with an accessible
	 * no-arg constructor; fromDesString loads it with Class.forName for every objContent element.
	 */
	private String			className;

	private PageInfo() {
	}

	public PageInfo(String className) {
		this.className = className;
	}

	/**
	 * 第几页
	 */
	private int							number;
	/**
	 * 总页数
	 */
	private int							totalPageSize;
	/**
	 * 第一页
	 */
	private boolean						firstPage;
	/**
	 * 最后一页
	 */
	private boolean						lastPage;
	/**
	 * 该页的内容list
	 */
	private List<AbstractTomatoXmlEntity>	content;
	/**
	 * 每页大小 -1表示全部
	 */
	private int							size;
	/**
	 * 总大小
	 */
	private Long						totalSize;
	/**
	 * 请求的请求内容参数
	 */
	private String						reqContent;

	public List<AbstractTomatoXmlEntity> getContent() {
		return content;
	}

	public void setContent(List<AbstractTomatoXmlEntity> content) {
		this.content = content;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public boolean isFirstPage() {
		return firstPage;
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public int getTotalPageSize() {
		return totalPageSize;
	}

	public void setTotalPageSize(int totalPageSize) {
		this.totalPageSize = totalPageSize;
	}

	// ---------------------------------------------- methods getter and
	// setter ~~~

	public String getReqContent() {
		return reqContent;
	}

	public void setReqContent(String reqContent) {
		this.reqContent = reqContent;
	}

	@Override
	public String toXmlString() {
		StringWriter stringWriter = new StringWriter();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(stringWriter);
			// A null encoding leaves the encoding out of the XML declaration, and true marks the
			// document standalone.
			serializer.startDocument(null, true);
			serializer.startTag(null, "pageInfo");

			// A size of -1 omits the tag. A new instance holds 0, not -1, so it writes size 0
			// unless set to -1 first.
			if (this.size != -1) {
				serializer.startTag(null, "size");
				serializer.text(StringUtil.toString(this.size));
				serializer.endTag(null, "size");
			}

			// number follows the same -1 rule, so a fresh object sends number 0.
			if (this.number != -1) {
				serializer.startTag(null, "number");
				serializer.text(StringUtil.toString(this.number));
				serializer.endTag(null, "number");
			}

			// A null reqContent omits the tag rather than writing an empty element.
			if (this.reqContent != null) {
				serializer.startTag(null, "reqContent");
				serializer.text(StringUtil.toString(this.reqContent));
				serializer.endTag(null, "reqContent");
			}

			serializer.endTag(null, "pageInfo");
			serializer.endDocument();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// A serializer failure is only printed, so the caller gets whatever was written so far,
		// possibly an empty or unterminated document.
		return stringWriter.toString();
	}

	@Override
	public void fromDesString(String objString) {
		// A null input leaves every field as it was.
		if (objString != null) {
			// The input is ciphertext, so it is decrypted to XML text before parsing.
			String xmlString = EncryptUtil.decryptBy3des(objString);
			InputStream in = new ByteArrayInputStream(xmlString.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			// Malformed XML or a read error ends parsing silently and keeps the fields assigned so
			// far. A bad number throws NumberFormatException, which is not caught here.
			try {
				parser.setInput(in, "utf-8");
				int event = parser.getEventType();
				// Stays null until a content start tag creates the list.
				List<AbstractTomatoXmlEntity> entitys = null;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
						case XmlPullParser.START_TAG :
							String tagName = parser.getName();
							if (tagName.equalsIgnoreCase("size")) {
								// nextText moves the parser to the matching end tag, so the next()
								// at the loop's end continues after this element.
								this.size = Integer.parseInt(parser.nextText());
							} else if (tagName.equalsIgnoreCase("number")) {
								this.number = Integer.parseInt(parser.nextText());
							} else if (tagName.equalsIgnoreCase("totalPageSize")) {
								this.totalPageSize = Integer.parseInt(parser.nextText());
							} else if (tagName.equalsIgnoreCase("totalSize")) {
								this.totalSize = Long.parseLong(parser.nextText());
							} else if (tagName.equalsIgnoreCase("firstPage")) {
								this.firstPage = Boolean.parseBoolean(parser.nextText());
							} else if (tagName.equalsIgnoreCase("lastPage")) {
								this.lastPage = Boolean.parseBoolean(parser.nextText());
							} else if (tagName.equalsIgnoreCase("objContent")) {
								// One new instance per objContent element. That element's text is
								// itself an encrypted entity string, which the instance decodes
								// through its own fromDesString.
								AbstractTomatoXmlEntity entity = (AbstractTomatoXmlEntity) Class.forName(this.className)
										.newInstance();
								entity.fromDesString(parser.nextText());
								entitys.add(entity);
							} else if (tagName.equalsIgnoreCase("content")) {
								// Each content start tag begins a fresh list, so a later content
								// element replaces the items gathered before it.
								entitys = new ArrayList<AbstractTomatoXmlEntity>();
							}
							break;
						case XmlPullParser.END_TAG :
							tagName = parser.getName();
							// The list reaches this.content only at the closing content tag, so if
							// parsing stops earlier, content keeps its previous value.
							if (tagName.equalsIgnoreCase("content")) {
								this.content = entitys;
							}
							break;
					}
					event = parser.next();
				}
			} catch (XmlPullParserException e) {

			} catch (IOException e) {

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
