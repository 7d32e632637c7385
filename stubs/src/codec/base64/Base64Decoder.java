// Stand-in for the codec.base64 library's Base64Decoder: hands on to android.util.Base64, which
// throws IllegalArgumentException on text that is not Base64.
package codec.base64;

import android.util.Base64;

public class Base64Decoder {

    public byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
