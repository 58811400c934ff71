/*
 * Builds an OAuth 1.0 Authorization header for a single request. It gathers the oauth_ parameters
 * and merges in the URL's query parameters to form the signature base string. That string is
 * signed with SHA1withRSA using a private key read from PEM, and the result is written into the
 * header with the oauth_ parameters. TreeMaps keep the parameter names sorted throughout.
 */
package DalriZa;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.TreeMap;

/**
 * Signs requests with OAuth 1.0 (RSA-SHA1), the scheme of Confluence application links. The
 * private key is a PKCS#8 PEM key, in a file (PEMKEY_FILE) or given inline (PEMKEY_BLOB).
 */
public final class OAuthSigner {

  private OAuthSigner() {
  }

  /** The Authorization header for one request. */
  public static String sign(OAuthRequest request, String method, String url) throws ItemException {
    TreeMap<String, String> params = new TreeMap<>();
    params.put("oauth_consumer_key", StringUtils.trimToEmpty(request.getClientId()));
    // A fresh random nonce and the current time in seconds make each signature different.
    params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
    params.put("oauth_signature_method", "RSA-SHA1");
    params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    params.put("oauth_version", "1.0");
    if (!StringUtils.isEmpty(request.getAccessToken())) {
      params.put("oauth_token", request.getAccessToken());
    }
    String base = url == null ? "" : url;
    int q = base.indexOf('?');
    // Query parameters join only the signed set; the header lists just the oauth_ entries in
    // params.
    TreeMap<String, String> all = new TreeMap<>(params);
    if (q >= 0) {
      for (String pair : base.substring(q + 1).split("&")) {
        String[] kv = pair.split("=", 2);
        // The URL holds them percent-encoded already; the base string encodes them once.
        all.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
      }
      base = base.substring(0, q);
    }
    StringBuilder normalized = new StringBuilder();
    all.forEach((k, v) -> normalized.append(normalized.length() > 0 ? "&" : "").append(encode(k)).append('=').append(encode(v)));
    // The method, the base URL and the parameter string are each encoded and joined by &, so the
    // parameter string's own & and = characters are encoded a second time.
    String baseString = method.toUpperCase() + "&" + encode(base) + "&" + encode(normalized.toString());
    try {
      Signature signer = Signature.getInstance("SHA1withRSA");
      signer.initSign(privateKey(request));
      signer.update(baseString.getBytes(StandardCharsets.UTF_8));
      params.put("oauth_signature", Base64.getEncoder().encodeToString(signer.sign()));
    } catch (ItemException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorFactory.authError("The OAuth 1.0 request could not be signed: " + e.getMessage());
    }
    StringBuilder header = new StringBuilder("OAuth ");
    // The check header.length() > 6 is true after the first pair, because "OAuth " is six
    // characters long.
    params.forEach((k, v) -> header.append(header.length() > 6 ? ", " : "").append(k).append("=\"").append(encode(v)).append('"'));
    return header.toString();
  }

  private static PrivateKey privateKey(OAuthRequest request) throws Exception {
    String type = StringUtils.firstNonEmpty(request.getCertificateStoreType(), "PEMKEY_FILE");
    String pem;
    if (StringUtils.equalsIgnoreCase(type, "PEMKEY_FILE")) {
      pem = Files.readString(Paths.get(request.getCertificateStore()));
    } else if (StringUtils.equalsIgnoreCase(type, "PEMKEY_BLOB")) {
      pem = request.getCertificateStore();
    } else {
      throw ErrorFactory.authError(StringUtils.format("CertificateStoreType {0} is not supported for OAuth 1.0; use PEMKEY_FILE or PEMKEY_BLOB.", type));
    }
    // Removes the BEGIN/END lines and all whitespace, leaving the Base64 body of the PKCS#8 key.
    String key = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
  }

  private static String decode(String value) {
    return URLDecoder.decode(value, StandardCharsets.UTF_8);
  }

  private static String encode(String value) {
    // URLEncoder uses form encoding; these replacements turn a space into %20 and * into %2A, and
    // leave ~ as it is, as OAuth requires.
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }
}
