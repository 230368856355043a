// Stand-in for ksoap2's SoapSerializationEnvelope (SOAP 1.1): writes the request of its bodyOut (a
// SoapObject) and reads the response, giving getResponse() = the <MethodResult> text as a
// SoapPrimitive, or null when the response has none. Wire format: see org.ksoap2.transport.HttpTransportSE.
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Writes a SOAP 1.1 request from the SoapObject in bodyOut, then reads the reply into getResponse;
 * call writeRequest before readResponse. Unlike ksoap2, this stub keeps only the reply's first
 * result element, and always as its text in a SoapPrimitive (or null). ksoap2 gives a SoapObject
 * for a complex result, and a Vector when the reply holds several.
 */
public class SoapSerializationEnvelope {
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the parameters are in the method's namespace; otherwise they are unqualified. */
    public boolean dotNet;
    /** The request, a SoapObject. */
    public Object bodyOut;
    boolean base64;
    private Object response;

    public Object getResponse() {
        return response;
    }

    public void writeRequest(OutputStream out) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
           .append("\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(SOAP)
           .append("\"><soap:Body>");
        String method = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
           .append(escape(request.namespace)).append("\">");
        for (int n = 0; n < request.propertyNames.size(); n++) {
            String name = request.propertyNames.get(n);
            Object value = request.propertyValues.get(n);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\" />");
                continue;
            }
            String text;
            if (value instanceof byte[]) {
                if (!base64)
                    throw new IOException("No marshalling registered for byte[] (" + name + ")");
                text = Base64.getEncoder().encodeToString((byte[]) value);
            } else {
                text = escape(value.toString());
            }
            xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
        }
        xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
        out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Reads a response envelope; a soap:Fault is thrown as an IOException with its faultstring. */
    public void readResponse(InputStream in) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable SOAP response", e);
        }
        Element body = firstChild(root);
        while (body != null && !"Body".equals(body.getLocalName()))
            body = nextSibling(body);
        Element methodResponse = body == null ? null : firstChild(body);
        if (methodResponse != null && "Fault".equals(methodResponse.getLocalName())) {
            Element part = firstChild(methodResponse);
            while (part != null && !"faultstring".equals(part.getLocalName()))
                part = nextSibling(part);
            throw new IOException(part != null ? part.getTextContent() : "SOAP fault");
        }
        Element result = methodResponse == null ? null : firstChild(methodResponse);
        if (result == null || "true".equals(result.getAttributeNS(XSI, "nil")))
            response = null;
        else
            response = new SoapPrimitive(result.getTextContent());
    }

    private static Element firstChild(Element parent) {
        Node node = parent.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    private static Element nextSibling(Element element) {
        Node node = element.getNextSibling();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
            node = node.getNextSibling();
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
