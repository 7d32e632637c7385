// Stand-in for the codec.base64 library's Base64Decoder: hands on to android.util.Base64. Text that
// is not Base64 throws IllegalArgumentException (android.util.Base64 alone would skip such
// characters), so AesCipher.decrypt answers null for it.
package codec.base64;

import android.util.Base64;

public class Base64Decoder {

    public byte[] decode(String data) {
        if (!data.matches("[A-Za-z0-9+/=\\s]*")) {
            throw new IllegalArgumentException("not Base64: " + data);
        }
        return Base64.decode(data, Base64.DEFAULT);
    }
}
