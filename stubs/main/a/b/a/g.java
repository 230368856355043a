// Stand-in for the obfuscated SOAP client's base64 marshalling: once registered on an envelope,
// byte[] parameters are written as base64 text; without it a byte[] parameter cannot be written.
package a.b.a;

public class g {
    public void a(k envelope) {
        envelope.base64 = true;
    }
}
