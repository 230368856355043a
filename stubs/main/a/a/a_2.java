// Stand-in for the obfuscated base64 codec used with the SOAP client: a(String) decodes base64
// text (whitespace and line breaks ignored) to bytes.
package a.a.a;

import java.util.Base64;

public class a_2 {
    public static byte[] a(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
