// Stand-in for the host platform: reads the content type of a WAP push PDU (WSP, WAP-230): the
// transaction id (connectionless only), the PDU type, the headers' length and the content type,
// a well-known value (WSP's assigned numbers) or a text.
package danger.parsing;

public class WSPBinaryPDUParser {
    static final String[] kContentTypes = {
        "*/*", "text/*", "text/html", "text/plain", "text/x-hdml", "text/x-ttml", "text/x-vCalendar",
        "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript", "text/vnd.wap.wta-event",
        "multipart/*", "multipart/mixed", "multipart/form-data", "multipart/byterantes",
        "multipart/alternative", "application/*", "application/java-vm",
        "application/x-www-form-urlencoded", "application/x-hdmlc", "application/vnd.wap.wmlc",
        "application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
        "application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate",
        "application/x-x509-ca-cert", "application/x-x509-user-cert", "image/*", "image/gif",
        "image/jpeg", "image/tiff", "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
        "application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.form-data",
        "application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative",
        "application/xml", "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
        "application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
        "application/vnd.wap.sic", "text/vnd.wap.sl", "application/vnd.wap.slc", "text/vnd.wap.co",
        "application/vnd.wap.coc", "application/vnd.wap.multipart.related", "application/vnd.wap.sia",
        "text/vnd.wap.connectivity-xml", "application/vnd.wap.connectivity-wbxml",
        "application/pkcs7-mime", "application/vnd.wap.hashed-certificate",
        "application/vnd.wap.signed-certificate", "application/vnd.wap.cert-response",
        "application/xhtml+xml", "application/wml+xml", "text/css", "application/vnd.wap.mms-message",
    };

    private final byte[] mData;
    private final boolean mConnectionless;
    private String mContentType;

    /** hex is the PDU as hex digits. */
    public WSPBinaryPDUParser(String hex, boolean connectionless) {
        mData = SMSPDUParser.hexToBytes(hex == null ? "" : hex);
        mConnectionless = connectionless;
    }

    public void parse() {
        int i = mConnectionless ? 1 : 0;
        i++;                                    // PDU type
        while (i < mData.length && (mData[i] & 0x80) != 0) {
            i++;                                // headers length, a uintvar
        }
        i++;
        if (i >= mData.length) {
            return;
        }
        int b = mData[i] & 0xFF;
        if (b < 0x20) {
            // a value length (31 = a uintvar follows), then a well-known value or a text
            i += b == 31 ? 2 : 1;
            b = i < mData.length ? mData[i] & 0xFF : 0;
        }
        if (b >= 0x80) {
            int n = b & 0x7F;
            mContentType = n < kContentTypes.length ? kContentTypes[n] : null;
        } else {
            StringBuffer sb = new StringBuffer();
            while (i < mData.length && mData[i] != 0) {
                sb.append((char) (mData[i++] & 0xFF));
            }
            mContentType = sb.toString();
        }
    }

    public String getHeaderContentType() {
        return mContentType;
    }
}
