// Stand-in for ksoap2's SoapObject, the request (a SOAP call: namespace, method name and named
// parameters, in the order they are added). Wire format: see org.ksoap2.transport.HttpTransportSE.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    final String namespace;
    final String name;
    final ArrayList<String> propertyNames = new ArrayList<String>();
    final ArrayList<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a parameter: a String, a number, or a byte[] (needs MarshalBase64 registered). */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
