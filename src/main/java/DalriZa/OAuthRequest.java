/*
 * Carries what OAuthSigner reads to build an OAuth 1.0 RSA-SHA1 header: the consumer key, the
 * access token, and where the private key comes from. fromProperties fills it from a request's
 * property bag; the other members are plain accessors.
 */
package DalriZa;

/**
 * What an OAuth 1.0 signature needs: the consumer (client id and secret), the access token and
 * the private key's certificate store.
 */
public class OAuthRequest {

  /**
   * Starts at 1, and fromProperties leaves it there.
   */
  private int version = 1;
  private String clientId;
  private String clientSecret;
  /**
   * Either a file path or the PEM text itself, chosen by certificateStoreType; OAuthSigner treats
   * an empty type as a file path.
   */
  private String certificateStore;
  private String certificateStoreType;
  private String certificatePassword;
  private String certificateSubject;
  /**
   * When this is empty, the signed header carries no oauth_token.
   */
  private String accessToken;

  /**
   * Each field takes the first value of one bag property, whose name matches without regard to
   * case; an absent property leaves the field null. Note that the password comes from
   * CertificateStorePassword, not from a property named after the field.
   */
  public static OAuthRequest fromProperties(MutableProperties props) {
    OAuthRequest request = new OAuthRequest();
    request.setClientId(props.getProperty("OAuthClientId"));
    request.setClientSecret(props.getProperty("OAuthClientSecret"));
    request.setAccessToken(props.getProperty("OAuthAccessToken"));
    request.setCertificateStore(props.getProperty("CertificateStore"));
    request.setCertificateStoreType(props.getProperty("CertificateStoreType"));
    request.setCertificatePassword(props.getProperty("CertificateStorePassword"));
    request.setCertificateSubject(props.getProperty("CertificateSubject"));
    return request;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getCertificateStore() {
    return certificateStore;
  }

  public void setCertificateStore(String certificateStore) {
    this.certificateStore = certificateStore;
  }

  public String getCertificateStoreType() {
    return certificateStoreType;
  }

  public void setCertificateStoreType(String certificateStoreType) {
    this.certificateStoreType = certificateStoreType;
  }

  public String getCertificatePassword() {
    return certificatePassword;
  }

  public void setCertificatePassword(String certificatePassword) {
    this.certificatePassword = certificatePassword;
  }

  public String getCertificateSubject() {
    return certificateSubject;
  }

  public void setCertificateSubject(String certificateSubject) {
    this.certificateSubject = certificateSubject;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
}
