// Stand-in for ksoap2's HttpTransportSE, the HTTP transport: call(action, envelope) POSTs the
// envelope's request to the URL given to the constructor and reads the answer into the envelope.
//
// Wire format (SOAP 1.1, .NET asmx style), e.g. for Login:
//   POST <url>   Content-Type: text/xml; charset=utf-8   SOAPAction: "http://www.inputservice.example/Login"
//   <?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
//     xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
//     <soap:Body><Login xmlns="http://www.inputservice.example/"><UserName>u</UserName><Password>p</Password>
//     </Login></soap:Body></soap:Envelope>
// (written without line breaks or indentation; parameters in the order added, text XML-escaped,
// byte[] as base64, null as <name xsi:nil="true" />, numbers in decimal.)
// The answer is read from the response body whatever the HTTP status:
//   <soap:Envelope xmlns:soap="..."><soap:Body><LoginResponse xmlns="..."><LoginResult>u</LoginResult>
//     </LoginResponse></soap:Body></soap:Envelope>
// The first element inside the Body is the response and its first child element the result; the
// result's text (base64 for byte[] results) is what envelope.getResponse() gives, as a SoapPrimitive.
// No result element, or xsi:nil="true", gives null.
// A <soap:Fault> in the Body (its <faultstring>), an unreadable body, or an HTTP status >= 400 makes
// call(...) throw an IOException.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = connection.getOutputStream();
            envelope.writeRequest(out);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + status);
            try {
                envelope.readResponse(in);
            } finally {
                in.close();
            }
            if (status >= 400)
                throw new IOException("HTTP " + status);
        } finally {
            connection.disconnect();
        }
    }
}
