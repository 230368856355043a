// Stand-in for ksoap2's SoapPrimitive, the primitive response: the text of the <MethodResult>.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
