// Stand-in for the obfuscated SOAP client's request object (a SOAP call: namespace, method name and
// named parameters, in the order they are added). Wire format: see a.b.b.a_2.
package a.b.a;

import java.util.ArrayList;

public class i {
    final String namespace;
    final String name;
    final ArrayList<String> propertyNames = new ArrayList<String>();
    final ArrayList<Object> propertyValues = new ArrayList<Object>();

    public i(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a parameter: a String, a number, or a byte[] (needs g's base64 marshalling). */
    public i b(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
