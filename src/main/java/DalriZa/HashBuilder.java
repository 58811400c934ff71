package DalriZa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A SHA-256 digest of the texts appended, in hex.
 */
public class HashBuilder {

  private final MessageDigest digest;

  public HashBuilder() {
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public void append(String text) {
    digest.update(text.getBytes(StandardCharsets.UTF_8));
    // a separator keeps "ab"+"c" apart from "a"+"bc"
    digest.update((byte) 0);
  }

  public String digest() {
    StringBuilder hex = new StringBuilder();
    for (byte b : digest.digest()) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
