/*
 * Holds one certificate's trust data and renders it as TrustRequest and TrustResponse XML
 * fragments. The issuer name and serial number come from a key store, opened through
 * KeyStoreReader with the stored type, name, alias and password. buildTrustRequest reloads these
 * values and the certificate bytes on each call, while buildTrustResponse reads the store only for
 * values that are still empty. The serial is turned from hex into decimal, and short DN keys in
 * the issuer can be mapped to longer ones.
 */
package DalriZa;

import java.math.BigInteger;

public class TrustCertificate extends BaseItem {
    private Buffer issuerName;
    private Buffer serialNumber;
    private byte[] certBytes;
    private Buffer certPath;
    private Buffer respondByDate;
    private Buffer responseUrl;
    private int certUsage;
    private int certStatus;
    private Buffer rejectReason;
    private int storeType;
    private byte[] storeName;
    private String alias;
    private String password;

    public TrustCertificate() {
        this(true);
    }

    /**
     * checkForFile pre-fills certPath with the default file name plus ".p7b"; without it, certPath
     * stays empty until a load sets the default name without the extension.
     */
    public TrustCertificate(boolean checkForFile) {
        this.issuerName = new Buffer();
        this.serialNumber = new Buffer();
        this.certBytes = new byte[0];
        this.certPath = new Buffer();
        this.respondByDate = new Buffer();
        this.responseUrl = new Buffer();
        // 15 is 0x1|0x2|0x4|0x8, so by default all four CertUsage elements are written.
        this.certUsage = 15;
        this.certStatus = 0;
        this.rejectReason = new Buffer();
        this.storeType = 0;
        this.storeName = StringUtil.toBytes("MY");
        this.alias = "";
        this.password = "";
        if (checkForFile) {
            this.certPath.setValue(CertificateDefaults.defaultFileName() + ".p7b");
        }
    }

    public byte[] getCertificate() {
        return this.certBytes;
    }

    public String getCertPath() {
        return this.certPath.getValue();
    }

    public String buildTrustRequest(boolean isMapDomainToEmail) throws TrustException {
        // The load runs before any XML is built, so the fragment shows the key store's current
        // issuer and serial, and a load failure throws before output starts.
        this.loadCertificate(isMapDomainToEmail);
        StringBuffer buffer = new StringBuffer();
        buffer.append("  <TrustRequest>\r\n");
        buffer.append(this.buildCertUsage());
        buffer.append("    <RespondByDate>" + this.respondByDate.getValue() + "</RespondByDate>\r\n");
        buffer.append("    <ResponseURL>" + this.responseUrl.getValue() + "</ResponseURL>\r\n");
        buffer.append("    <EndEntity>\r\n");
        buffer.append("      <CertificateIdentifier>\r\n");
        buffer.append("        <ds:X509IssuerName>" + this.issuerName.getValue() + "</ds:X509IssuerName>\r\n");
        buffer.append("        <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
        buffer.append("      </CertificateIdentifier>\r\n");
        buffer.append("      <CertificateContentID>\r\n");
        buffer.append("        " + this.certPath.getValue() + "\r\n");
        buffer.append("      </CertificateContentID>\r\n");
        buffer.append("    </EndEntity>\r\n");
        buffer.append("  </TrustRequest>\r\n");
        return buffer.toString();
    }

    public String buildTrustResponse(boolean isMapDomainToEmail) throws TrustException {
        StringBuffer buffer = new StringBuffer();
        this.loadCertificateLazily(isMapDomainToEmail);
        buffer.append("  <TrustResponse>\r\n");
        buffer.append(this.buildCertStatus());
        buffer.append("    <CertificateReference>\r\n");
        buffer.append("      <ds:X509IssuerName>" + this.issuerName.getValue() + "</ds:X509IssuerName>\r\n");
        buffer.append("      <ds:X509SerialNumber>" + this.serialNumber.getValue() + "</ds:X509SerialNumber>\r\n");
        buffer.append("    </CertificateReference>\r\n");
        buffer.append("  </TrustResponse>\r\n");
        return buffer.toString();
    }

    private String buildCertUsage() {
        StringBuffer buffer = new StringBuffer();
        // Each set bit adds one element, in a fixed order: certUsage 9 (0x1|0x8) writes tlsClient
        // and then digitalSignature, and 0 writes none.
        if ((this.certUsage & 0x1) == 0x1) {
            buffer.append("    <CertUsage>tlsClient</CertUsage>\r\n");
        }
        if ((this.certUsage & 0x2) == 0x2) {
            buffer.append("    <CertUsage>tlsServer</CertUsage>\r\n");
        }
        if ((this.certUsage & 0x4) == 0x4) {
            buffer.append("    <CertUsage>keyEncipherment</CertUsage>\r\n");
        }
        if ((this.certUsage & 0x8) == 0x8) {
            buffer.append("    <CertUsage>digitalSignature</CertUsage>\r\n");
        }
        return buffer.toString();
    }

    private String buildCertStatus() {
        StringBuffer buffer = new StringBuffer();
        // Status 0 writes an empty CertStatus, 1 writes Accepted, and 2 writes Rejected plus the
        // reason when there is one; any other value writes no status element.
        if (this.certStatus == 0) {
            buffer.append("    <CertStatus></CertStatus>\r\n");
        }
        if (this.certStatus == 1) {
            buffer.append("    <CertStatus>Accepted</CertStatus>\r\n");
        }
        if (this.certStatus == 2) {
            buffer.append("    <CertStatus>Rejected</CertStatus>\r\n");
            if (this.rejectReason.length() > 0) {
                buffer.append("    <ReasonForRejection>" + this.rejectReason.getValue() + "</ReasonForRejection>\r\n");
            }
        }
        return buffer.toString();
    }

    private void loadCertificate(boolean isMapDomainToEmail) throws TrustException {
        try {
            KeyStoreReader keyStoreReader = new KeyStoreReader(this.storeType, this.storeName, this.alias, this.password);
            this.certBytes = keyStoreReader.getCertificateBytes();
            // The DN keys are remapped only when isMapDomainToEmail is true; otherwise the issuer
            // name from the store is kept as it is.
            this.issuerName.setValue(isMapDomainToEmail ? this.mapDnAttributes(keyStoreReader.getIssuerName()) : keyStoreReader.getIssuerName());
            this.serialNumber.setValue(hexToDecimal(keyStoreReader.getSerialNumber()));
        }
        catch (Exception exception) {
            throw new TrustException(508, "Failed to initialize certificate information: " + TrustException.describe(exception));
        }
        // certPath is filled only while it is empty, so a path set earlier, including the ".p7b"
        // default, is kept.
        if (this.certPath.length() == 0) {
            this.certPath.setValue(CertificateDefaults.defaultFileName());
        }
    }

    private void loadCertificateLazily(boolean isMapDomainToEmail) throws TrustException {
        try {
            KeyStoreReader keyStoreReader = null;
            // Each value is read only while it is still empty, and the store is opened at most
            // once per call; unlike loadCertificate, this leaves certBytes as it was.
            if (this.issuerName.length() == 0) {
                keyStoreReader = new KeyStoreReader(this.storeType, this.storeName, this.alias, this.password);
                this.issuerName.setValue(isMapDomainToEmail ? this.mapDnAttributes(keyStoreReader.getIssuerName()) : keyStoreReader.getIssuerName());
            }
            if (this.serialNumber.length() == 0) {
                if (keyStoreReader == null) {
                    keyStoreReader = new KeyStoreReader(this.storeType, this.storeName, this.alias, this.password);
                }
                this.serialNumber.setValue(hexToDecimal(keyStoreReader.getSerialNumber()));
            }
        }
        catch (Exception exception) {
            throw new TrustException(508, "Failed to initialize certificate information: " + TrustException.describe(exception));
        }
        if (this.certPath.length() == 0) {
            this.certPath.setValue(CertificateDefaults.defaultFileName());
        }
    }

    private String mapDnAttributes(String dn) {
        // The DN is split on commas and each part on "="; the keys E, S and T, compared trimmed
        // and upper-cased, become EMAIL, ST and TITLE, so a part E=a@b is written as EMAIL=a@b.
        String[] components = StringUtil.split(dn, ",", true, false);
        StringBuffer mapped = new StringBuffer();
        for (int i = 0; i < components.length; ++i) {
            if (i > 0) {
                mapped.append(",");
            }
            String[] keyValue = StringUtil.split(components[i], "=", true, false);
            // A part that does not split into exactly a key and a value adds no key=value text.
            if (keyValue.length == 2) {
                String key = keyValue[0].trim().toUpperCase();
                if (key.equals("E")) {
                    mapped.append("EMAIL");
                } else if (key.equals("S")) {
                    mapped.append("ST");
                } else if (key.equals("T")) {
                    mapped.append("TITLE");
                } else {
                    // Any other key keeps its original text and case.
                    mapped.append(keyValue[0]);
                }
                mapped.append("=");
                mapped.append(keyValue[1]);
            }
        }
        return mapped.toString();
    }

    public static String hexToDecimal(String serialIn) throws TrustException {
        try {
            // Strings shorter than 16 digits go through hexToNumber; those of 16 digits or more
            // take the byte-wise BigInteger path below.
            if (serialIn.length() < 16) {
                return "" + StringUtil.hexToNumber(serialIn);
            }
            // An odd length gets a leading zero so the string splits into whole two-digit bytes; a
            // 17-digit serial becomes 18 digits, or 9 bytes.
            if (serialIn.length() % 2 != 0) {
                serialIn = "0" + serialIn;
            }
            ByteSink bucket = new ByteSink();
            byte[] buffer = new byte[1];
            // Bytes are taken from the end of the string, so the sink holds them least significant
            // first.
            while (serialIn.length() > 0) {
                String hexByte = serialIn.substring(serialIn.length() - 2);
                serialIn = serialIn.substring(0, serialIn.length() - 2);
                buffer[0] = (byte) StringUtil.parseHex(hexByte);
                bucket.append(buffer);
            }
            // The bytes are copied back in big-endian order behind a zero byte, which keeps
            // BigInteger from reading the top bit as a sign: 8000000000000000 gives
            // 9223372036854775808, not a negative number.
            byte[] magnitude = new byte[bucket.size() + 1];
            magnitude[0] = 0;
            for (int i = 1; i < magnitude.length; ++i) {
                magnitude[i] = bucket.byteAt(bucket.size() - i);
            }
            return new BigInteger(magnitude).toString();
        }
        catch (Exception exception) {
            throw new TrustException(508, "Failed to convert hex string to decimal string (hex=" + serialIn + ").");
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // The no-argument constructor sets the ".p7b" default path, which the copied certPath
            // then overwrites.
            TrustCertificate cert = new TrustCertificate();
            cert.issuerName.setValue(this.issuerName.getValue());
            cert.serialNumber.setValue(this.serialNumber.getValue());
            cert.certPath.setValue(this.certPath.getValue());
            cert.respondByDate.setValue(this.respondByDate.getValue());
            cert.responseUrl.setValue(this.responseUrl.getValue());
            cert.rejectReason.setValue(this.rejectReason.getValue());
            cert.certUsage = this.certUsage;
            cert.certStatus = this.certStatus;
            cert.storeType = this.storeType;
            // storeName gets its own byte array, while alias and password point to the same String
            // objects as the original.
            cert.storeName = StringUtil.copy(this.storeName);
            cert.alias = this.alias;
            cert.password = this.password;
            return cert;
        }
        catch (Exception exception) {
            // Any failure while copying falls back to the superclass clone.
            return super.clone();
        }
    }
}
