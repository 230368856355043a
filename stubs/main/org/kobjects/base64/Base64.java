// Stand-in for kobjects' Base64 codec used with the SOAP client: decode(String) decodes base64
// text (whitespace and line breaks ignored) to bytes.
package org.kobjects.base64;

public class Base64 {
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
