// Stand-in for the BASE64Encoder of the "Decoder" Base64 library: hands on to java.util.Base64's MIME
// encoder (lines of 76 characters).
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}
}
