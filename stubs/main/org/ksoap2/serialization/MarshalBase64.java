// Stand-in for ksoap2's MarshalBase64, the base64 marshalling: once registered on an envelope,
// byte[] parameters are written as base64 text; without it a byte[] parameter cannot be written.
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
