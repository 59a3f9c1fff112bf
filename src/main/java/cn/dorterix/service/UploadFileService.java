/*
 * Uploads local files to a server with an HTTP PUT and reads back an XML reply. Each of the three
 * public upload methods reads the phone number and token from AppSetting and passes them to
 * upload. That method rejects a missing file, sends it through uploadFile and parses the returned
 * XML into a DorteRixRestResponse. A reply code of "00" counts as success, and the contact and
 * crash uploads also need the local file to be deleted before they return true. One shared
 * instance keeps the Context it received on first creation.
 */
package cn.dorterix.service;

import android.content.Context;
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
import mobi.lorvirio.tomato.restclient.androidpo.RecordData;
import mobi.lorvirio.tomato.restclient.config.AppSetting;
import mobi.lorvirio.tomato.restclient.exception.DorteRixClientServiceException;
import mobi.lorvirio.tomato.restclient.po.DorteRixCustomRing;
import mobi.lorvirio.tomato.restclient.po.DorteRixRestResponse;
import mobi.lorvirio.tomato.restclient.service.BaseService;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 上传数据文件服务
 * 
 */
public class UploadFileService extends BaseService {
    /**
     * 单例模式
     */
    private static UploadFileService instance;

    /**
     * Assigned only when the singleton is first created and used for every AppSetting lookup, so
     * it stays the Context of the first caller.
     */
    private Context context;

    /**
     * 获取单例
     * 
     * @return UploadFileService 上传服务
     */
    public static UploadFileService getInstance(Context cont) {
        // Only the first call builds the instance; later calls return it unchanged and ignore
        // their Context argument.
        if (instance == null) {
            instance = new UploadFileService(cont);
            instance.context = cont;
        }
        return instance;
    }

    private UploadFileService(Context context) {
        super(context);
    }

    /**
     * 上传文件
     */
    public boolean uploadCustomRecordFile(RecordData file, String url, boolean isHaveRegTwoNumber) {
        // A null record returns false before any settings are read or any request is made.
        if (file == null)
            return false;

        boolean isUploadSuccess = false;
        String phoneNumber = AppSetting.getInstance(context).getPhoneNumber();

        String token = AppSetting.getInstance(context).getToken();
        DorteRixCustomRing customRing = new DorteRixCustomRing();
        customRing.setPhoneNum(phoneNumber);
        File ringFile = new File(file.getSoundPath());
        customRing.setRingFile(ringFile);
        customRing.setLength(file.soundLength);
        customRing.setRingName(file.getTitle());

        DorteRixRestResponse resp;
        try {

            resp = upload(ringFile, url, phoneNumber, token, isHaveRegTwoNumber);

            // True only when a response came back and its code is exactly "00". A null response,
            // any other code, or a DorteRixClientServiceException (printed here) all leave false.
            if (resp != null && "00".equals(resp.getResponseCode())) {
                customRing.fromDesString(resp.getContent());
                isUploadSuccess = true;
            }
        } catch (DorteRixClientServiceException e) {
            e.printStackTrace();
        }

        return isUploadSuccess;
    }

    /**
     * 上传文件，成功后删除本地文件
     */
    public boolean uploadContactInfoFile(File file, String url, boolean isHaveRegTwoNumber) {

        // A file that does not exist returns false without contacting the server.
        if (!file.exists())
            return false;

        boolean isUploadSuccess = false;
        String phoneNumber = AppSetting.getInstance(context).getPhoneNumber();

        String token = AppSetting.getInstance(context).getToken();

        DorteRixRestResponse resp;
        try {

            resp = upload(file, url, phoneNumber, token, isHaveRegTwoNumber);

            if (resp != null && "00".equals(resp.getResponseCode())) {

                try {
                    // The result needs both the server's "00" and a successful local delete. If
                    // the delete fails, false is returned even though the server already holds the
                    // file, so a retry uploads it again.
                    boolean flag = file.delete();

                    if (flag) {
                        isUploadSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (DorteRixClientServiceException e) {
            e.printStackTrace();
        }

        return isUploadSuccess;
    }

    /**
     * 上传Crash文件，成功后删除本地文件
     */
    public boolean uploadCrashFile(File file, String url, boolean isHaveRegTwoNumber) {

        // Same flow as the contact upload: a missing file gives false at once, and success needs
        // code "00" and a successful delete.
        if (!file.exists())
            return false;

        boolean isUploadSuccess = false;
        String phoneNumber = AppSetting.getInstance(context).getPhoneNumber();

        String token = AppSetting.getInstance(context).getToken();
        DorteRixRestResponse resp;
        try {
            resp = upload(file, url, phoneNumber, token, isHaveRegTwoNumber);

            if (resp != null && "00".equals(resp.getResponseCode())) {

                try {
                    boolean flag = file.delete();

                    if (flag) {
                        isUploadSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (DorteRixClientServiceException e) {
            e.printStackTrace();
        }

        return isUploadSuccess;
    }

    /**
     * 调用上传逻辑，解析返回的XML
     */
    public DorteRixRestResponse upload(File file, String url, String phoneNumber, String token, boolean isHaveRegTwoNumber) throws DorteRixClientServiceException {
        DorteRixRestResponse dorteRixRestResponse = null;

        // A null or missing file is reported as an exception with code "05" rather than as a null
        // response, so callers reach their catch block.
        if (file == null || !file.exists()) {
            throw new DorteRixClientServiceException("05", "传入对象为空!");
        }
        String returnString = uploadFile(file, url, phoneNumber, token, isHaveRegTwoNumber);

        // When uploadFile gives no text, null is returned and callers treat the upload as failed.
        if (returnString != null) {
            dorteRixRestResponse = new DorteRixRestResponse();

            InputStream input = new ByteArrayInputStream(returnString.getBytes());
            XmlPullParser parser = Xml.newPullParser(); // 得到pull解析器
            try {
                parser.setInput(input, "utf-8"); // 设置解析的数据源
                int event = parser.getEventType(); // 得到第一个事件类型
                // Tags are matched without regard to case, and unknown tags are skipped. The code
                // may come from a responseCode attribute on the root element or from a
                // responseCode child element, and whichever is read later wins. For example,
                // <dorteRixRestResponse responseCode="01"><responseCode>00</responseCode> ends
                // with "00". Each nextText call moves the parser to the matching end tag before
                // next() runs.
                while (event != XmlPullParser.END_DOCUMENT) {

                    switch (event) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if (nodeName.equalsIgnoreCase("dorteRixRestResponse")) {
                            dorteRixRestResponse.setResponseCode(parser.getAttributeValue(null, "responseCode"));
                        }
                        else if (nodeName.equalsIgnoreCase("content")) {
                            dorteRixRestResponse.setContent(parser.nextText());
                        }
                        else if (nodeName.equalsIgnoreCase("responseCode")) {
                            dorteRixRestResponse.setResponseCode(parser.nextText());
                        }
                        else if (nodeName.equalsIgnoreCase("responseMsg")) {
                            dorteRixRestResponse.setResponseMsg(parser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                    }

                    event = parser.next();

                }
            } catch (XmlPullParserException e) {
                // A parse error is only printed, so the response is returned with whatever fields
                // were set before the error.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return dorteRixRestResponse;

    }

    /**
     * 以PUT方式上传文件，返回服务端的XML
     */
    private String uploadFile(File uploadFile, String strUrl, String phoneNumber, String token, boolean isHaveRegTwoNumber) throws DorteRixClientServiceException {
        String returnString = null;
        URL url = null;
        HttpURLConnection conn = null;
        BufferedInputStream is = null;
        BufferedOutputStream out = null;
        try {
            url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting is limited to 60 * 1000 = 60000 ms, and each read of the reply to 30000 ms,
            // as the app's HTTP client reads.
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(30 * 1000);
            // The body is the raw file bytes. Phone number, token and file name travel as request
            // headers rather than as form fields.
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The phonenum2 header is sent only when the flag is set, and its value comes from the
            // second phone number in AppSetting.
            if (isHaveRegTwoNumber) {
                String phoneNumber2 = AppSetting.getInstance(context).getPhoneNumber2();
                conn.setRequestProperty("phonenum2", phoneNumber2);
            }

            conn.setRequestProperty("phonenum", phoneNumber);
            conn.setRequestProperty("token", token);
            conn.setRequestProperty("filename", uploadFile.getName());
            conn.setDoOutput(true);
            conn.setDoInput(true);

            out = new BufferedOutputStream(conn.getOutputStream());
            is = new BufferedInputStream(new FileInputStream(uploadFile));

            // The file is copied in 128 * 1024 = 131072 byte chunks, and each chunk is flushed
            // right after it is written.
            byte[] buffer = new byte[128 * 1024];
            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
            }

            // Reading the input stream completes the request and waits for the server's reply
            // body, which is subject to the read timeout.
            returnString = StringUtil.toString(conn.getInputStream());

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // SocketTimeoutException is a subclass of IOException, so this catch must come first.
            // Both map to code "05" but with different messages.
            throw new DorteRixClientServiceException("05", "与服务端连接发生异常!");
        } catch (IOException e) {
            e.printStackTrace();
            throw new DorteRixClientServiceException("05", "文件上传时发生异常!");
        } finally {
            // The file stream is closed and the connection dropped on every path, and a failure
            // while closing is rethrown unchecked.
            try {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                throw new RuntimeException("Release resource failed.");
            }
        }

        return returnString;
    }

}
