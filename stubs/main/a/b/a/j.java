// Stand-in for the obfuscated SOAP client's primitive response: the text of the <MethodResult>.
package a.b.a;

public class j {
    private final String value;

    j(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
