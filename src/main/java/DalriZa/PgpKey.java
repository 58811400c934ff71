package DalriZa;

import java.util.Vector;

/**
 * Public API object representing a PGP key pair.
 * Wraps a {@link PgpKeyData} secret key instance and its optional public key,
 * providing high-level APIs for sign, encrypt, verify, and serialization.
 */
public class PgpKey extends BaseItem {

	private PgpKeyData publicKey;
	private PgpKeyData secretKey;
	private KeyringStore keyring;

	private Buffer userId = new Buffer();
	private KeyCallback keyCallback; // receives key name changes and load error reports
	private SessionKeyHandler sessionKeyHandler;

	private Buffer keyringBuffer = new Buffer();
	private Buffer armorBuffer = new Buffer();
	private Buffer passphraseBuffer = new Buffer();
	// 0: nothing to load, 1: not tried yet, 2: loaded, 4: invalid key, 8: load failed
	private int keyStatus;
	
	public PgpKey() {
		publicKey = null;
		secretKey = null;
		keyring = null;
		keyCallback = null;
		sessionKeyHandler = null;
		keyStatus = 0;
	}
	
	public PgpKey(String userId) {
		// "*" is used as the passphrase when none is given.
		this(userId, "*");
	}

	public PgpKey(String userId, String passphrase) {
		// Throws PgpException 114 when the new keyring holds no key matching the passphrase.
		load(userId, null, null, passphrase);
	}

	public PgpKey(byte[] publicKey, byte[] secretKey, String passphrase) {
		// A null array is passed on with a length of 0.
		load(publicKey, publicKey != null ? publicKey.length : 0, secretKey, secretKey != null ? secretKey.length : 0, passphrase);
	}

	/**
	 * Creates a new keyring from the given key data and takes the key
	 * matching {@code passphrase} from it.
	 */
	public void load(String userId, String binPublicKey, String binSecretKey, String passphrase) {

		// Stores the passphrase in keyringBuffer, which getUserIdString returns later.
		keyringBuffer.setText(passphrase);
		createKeyring();
		addToKeyring(userId, binPublicKey, binSecretKey);
		// The lookup runs on the passphrase, not on the user id.
		PgpKey key = findKey(passphrase);
		if (null == key) {
			throw new PgpException(114, PgpErrors.message(114));
		}
		// After this, secretKey, publicKey, keyStatus and the passphrase text all come from the
		// found key.
		copyFrom(key);
	}

	/**
	 * Creates a new keyring from the given key bytes and takes the key
	 * matching {@code passphrase} from it.
	 */
	public void load(byte[] binKey, int keyLen, byte[] binSecretKey, int secretLen, String passphrase) {
		keyringBuffer.setText(passphrase);
        createKeyring();
        addBytesToKeyring(binKey, keyLen, binSecretKey, secretLen);
        PgpKey key = findKey(passphrase);
        if (null == key) {
			throw new PgpException(114, PgpErrors.message(114));
        }
        copyFrom(key);
    }

	public String getUserIdString() {
		return keyringBuffer.getText();
	}

	public Vector getUserIds() {
		if (isEmpty()) {
			return new Vector();
		}
		// Prefers the secret key when there is one, and otherwise falls back to the public key.
		return getKeyOrThrow(true).getUserIds();
	}
	
	public void writeUserIds(Buffer buf) {
		if (isEmpty()) {
			return;
		}
		getKeyOrThrow(true).writeUserIds(buf);
	}

	public void writeKeyBytes(Buffer keyid) {
		if (isEmpty()) {
			return;
		}
		Buffer buf = new Buffer();
		PgpKeyData key = getKeyOrThrow(true);
		key.writeKey(buf, true);
		PgpErrors.writeKeyId(buf, key.getAlgorithm());
		keyid.append(buf.getText(), buf.size());
	}

	public String getUserIdBuffer() {
		return userId.getText();
	}
	
	public void setUserId(String id) {
		userId.setText(id);
	}

	public String getComment() {
		if (isEmpty()) {
			return "";
		}
		return getKeyOrThrow(true).getComment();
	}

	public int getKeyBits() {
		if (isEmpty()) {
			return 0;
		}
		return getKeyOrThrow(true).getKeyBits();
	}

	public boolean hasSecretKey() {
		return getSecretKeyOrLoad() != null;
	}
	public boolean hasPublicKey() {
		return publicKey != null;
	}

	public int getAlgorithm() {
		if (isEmpty()) {
			// Returns 4 when neither key is available.
			return 4;
		}
		return getKeyOrThrow(true).getAlgorithm();
	}
	
	public int getEncryptionSubkeyCount() {
		if (isEmpty()) {
			return 0;
		}
		return getKeyOrThrow(true).getEncryptionSubkeyCount(false);
	}
	
	public int getSubkeyCount() {
		if (isEmpty()) {
			return 0;
		}
		// Unlike most accessors here, this one prefers the public key.
		return getKeyOrThrow(false).getSubkeyCount();
	}
	
	public void writeSubkeys(Buffer buf) {
		if (isEmpty()) {
			return;
		}
		getKeyOrThrow(true).writeSubkeys(buf);
	}

	public void setKeyName(String keyName) {
		applyKeyName(keyName);
	}

	public void writeSignatures(Buffer sign) {
		// There is no isEmpty check here. An empty key throws PgpException 508.
		getKeyOrThrow(true).writeSignatures(sign);
	}

	public void writeSecretKeyBytes(Buffer secretKey) {
		getKeyOrThrow(true).writeSecretKeyBytes(secretKey);
	}
	public void writeSubkeyIds(Buffer buf) {
		getKeyOrThrow(true).writeSubkeyIds(buf);
	}
	public void writeTrustInfo(Buffer trustInfo) {
		getKeyOrThrow(true).writeTrustInfo(trustInfo);
	}
	public String exportArmored() {
		Buffer buffer = new Buffer();
		writeArmored(buffer);
		return buffer.getText();
	}
	
	public void writeArmored(Buffer binKey) {
		if (isEmpty()) {
			return;
		}
		// Writes from the public key when there is one.
		getKeyOrThrow(false).writeArmored(binKey);
	}
	
	public int getRevocationCount() {
		if (isEmpty()) {
			return 0;
		}
		return getKeyOrThrow(false).getRevocationCount();
	}

	public String exportPublicArmored() {
		Buffer buffer = new Buffer();
		writePublicArmored(buffer);
		return buffer.getText();
	}

	public void writePublicArmored(Buffer binPublic) {
		if (isEmpty()) {
			return;
		}
		getKeyOrThrow(false).writePublicArmored(binPublic);
	}

	/**
	 * Returns true when neither a secret key nor a public key is available.
	 */
	public boolean isEmpty() {
		// Calls getSecretKeyOrLoad, so merely asking this question may attempt a deferred secret
		// key load.
		return getSecretKeyOrLoad() == null && publicKey == null;
	}

	/**
	 * Signs data with the secret key.
	 * @param md          hash algorithm context
	 * @param keySN       selects the user id passed on with the key (99: this key's user id, otherwise "*")
	 */
	public void signData(byte signAlgo, HashAlgorithm md, int keySN, PacketFormat format)  {
		// Resets both keys before every operation, so no state carries over from an earlier call.
		resetKeys();
		if (!hasSecretKey()) {
			//there are no secret keys in the keyring to sign the data
			throw new PgpException(114, "The secret key is not available in the current key.");
		}

		// keySN 99 passes this key's user id string. Any other value passes "*".
		getSecretKeyOrLoad().sign(signAlgo, md, getUserIdFor(keySN), keySN, format);
	}

	/**
	 * Encrypts data using the secret key.
	 * @param eData       the object to add encrypted data
	 * @param keySN       selects the user id passed on with the key (99: this key's user id, otherwise "*")
	 */
	public void encryptData(EncryptionKey eData, byte encAlgo, PacketFormat format, 
			VerifyRequest sData, int keySN, boolean cdh) {
		resetKeys();
		// A null target is silently ignored, and this check happens before the secret key is
		// checked.
		if (null == eData) {
			return;
		}

		if (!hasSecretKey()) {
			// there are no secret keys in the keyring to sign the data
			throw new PgpException(114, "The secret key is not available in the current key.");
		}

		Buffer buffer = new Buffer();
		// Sets the secret key's passphrase, and passes the resulting text to encrypt.
		this.writeSecretKey(buffer);
		getSecretKeyOrLoad().encrypt(eData, encAlgo, format, buffer.getText(), sData, getUserIdFor(keySN), keySN, cdh);
	}

	/**
	 * Verifies data with the public key. Returns false when either object is null.
	 */
	public boolean verifyData(VerifyRequest request, String signedText, EncryptionKey decryptSession) {
		resetKeys();
		if (request == null || decryptSession == null) {
			return false;
		}

		// A secret key alone is enough here, because getPublicKeyOrCreate derives the public part
		// from it.
		if (!hasPublicKey() && !hasSecretKey()) {
			throw new PgpException(114, "The public key is not available in the current key.");

		}

		return getPublicKeyOrCreate().verify(request, signedText, decryptSession);
	}

	PgpKey findByUserId(String userId) {
		// Returns null when no keyring exists, where findKey would throw.
		if (null == keyring) {
			return null;
		}
		return findKey(userId);
	}

	/**
	 * Certify key
	 * @param keyToSign    key to sign
	 */
	void certifyKey(SignatureSpec keyToSign) {
		resetKeys();
		if (null == keyToSign) {
			return;
		}

		if (!hasSecretKey()) {
			//there are no secret keys in the keyring to sign the data
			throw new PgpException(114, "The secret key is not available in the current key.");
		}

		Buffer buffer = new Buffer();
		writeSecretKey(buffer);
		getSecretKeyOrLoad().certify(keyToSign, buffer.getText());
	}

	/**
	 * Verify key
	 * @param keyToVerify  signature packets for the key to verify
	 * @param keySN        selects the user id passed on with the key (99: this key's user id, otherwise "*")
	 * @param type         signature type of the signature packet
	 */
	void verifyKey(SignatureSpec keyToVerify, int keySN, int type) {
		resetKeys();
		if (null == keyToVerify) {
			return;
		}

		if (!hasPublicKey() && !hasSecretKey()) {
			throw new PgpException(114, "The public key is not available in the current key.");

		}
		getPublicKeyOrCreate().verify(keyToVerify, getUserIdFor(keySN), keySN, type);
	}

	// Sets the secret key's passphrase; a session key handler, when set, may replace it.
	void writeSecretKey(Buffer passphrase) throws PgpException {
		resetKeys();
		// When a handler is set, it sees the current passphrase in buf[0] together with the
		// subkeys, key id and user ids, and it may replace the passphrase before it is applied.
		if (null != sessionKeyHandler) {
			passphrase.setText(this.getUserIdBuffer());
			String[] buf = { passphrase.getText() };
			Buffer subkeys = new Buffer();
			Buffer keyId = new Buffer();
			Buffer userIds = new Buffer();
			writeUserIds(userIds);
			writeSubkeys(subkeys);
			writeKeyBytes(keyId);
			PgpErrors.writeKeyId(keyId, getAlgorithm());

			sessionKeyHandler.handle(subkeys.getText(), keyId.getText(), userIds.getText(), buf);
			getSecretKeyOrLoad().setPassphrase(buf[0]);
			passphrase.setText(buf[0]);
		} else {
			// Without a handler, the value held by setUserId is used as the passphrase.
			getSecretKeyOrLoad().setPassphrase(getUserIdBuffer());
			passphrase.setText(getUserIdBuffer());
		}
	}
	
	PgpKeyData getPublicKeyOrCreate() {
		//create public key if public is empty and it has private key.
        if (publicKey == null && hasSecretKey()) {
			publicKey = new PgpKeyData();
        	getSecretKeyOrLoad().attachPublic(publicKey);
        }
        return publicKey;
    }
	void setPublicKey(PgpKeyData key) {
        publicKey = key;
    }
	void setPassphrase(String passphrase) {
		passphraseBuffer.setText(passphrase);
		// A non-empty passphrase marks the key as not loaded yet (1), and an empty one as nothing
		// to load (0).
		if (passphraseBuffer.size() > 0) {
			keyStatus = 1;
		} else {
			keyStatus = 0;
		}
	}
	PgpKeyData getSecretKeyOrLoad() {
		loadSecretKey();
        return secretKey;
    }

	void setSecretKey(PgpKeyData key) {
        secretKey = key;
    }
	
	void setKeyCallback(KeyCallback callback) {
		keyCallback = callback;
	}
	
	void setSessionKeyHandler(SessionKeyHandler handler) {
		sessionKeyHandler = handler;
	}

	boolean hasUserId(String userName) {
		if (secretKey != null && secretKey.hasUserId(userName)) {
			return true;
		}
		if (publicKey != null && publicKey.hasUserId(userName)) {
			return true;
		}
		return false;
	}

	boolean hasKeyId(String keyId) {
		if (secretKey != null && secretKey.hasKeyId(keyId)) {
			return true;
		}
		if (publicKey != null && publicKey.hasKeyId(keyId)) {
			return true;
		}
		return false;
	}

	private PgpKeyData getKeyOrThrow(boolean needPrivate) throws PgpException {
		// needPrivate selects the secret key first. Otherwise the public key comes first. If
		// neither key exists, this throws 508.
		if (needPrivate && secretKey != null) {
			return secretKey;
		}
		if (publicKey != null) {
			return publicKey;
		}
		if (secretKey != null) {
			return secretKey;
		}

		throw new PgpException(508, "No PGPKey.");
	}

	private String getUserIdFor(int keySN) {
		if (keySN != 99) {
			return "*";
		}
		return getUserIdString();
	}

	private void copyFrom(PgpKey key) {
		setSecretKey(key.secretKey);
		setPublicKey(key.publicKey);
		keyStatus = key.keyStatus;
		// Replaces the existing passphrase text with the found key's.
		passphraseBuffer.setText(key.passphraseBuffer.getText());
	}

	private void resetKeys() {
		if (null != publicKey) {
			publicKey.reset();
		}
		if (null != secretKey) {
			secretKey.reset();
		}
	}

	private void applyKeyName(String name) {
		// A callback, when present, takes over key selection completely, and the local keyring is
		// not consulted.
		if (keyCallback != null) {
			keyCallback.selectKey(name);
			return;
		}
		//load from the local keyring.
		if (null != keyring) {
			keyringBuffer.setText(name);
			PgpKey key = findKey(name);
			if (null == key) {
				throw new PgpException(114, PgpErrors.message(114));
			}
			copyFrom(key);
		}
	}
	private void loadSecretKey() {
		// A load is attempted only from status 1, so a key that has already failed or loaded is
		// not retried.
		if (keyStatus != 1) {
			return;
		}
		Buffer userid = new Buffer();
		try {
			// Relies on publicKey being set whenever keyStatus is 1.
			publicKey.loadKey(passphraseBuffer.getText(), userid);
			if (PgpErrors.isValidKey(userid.getText())) {
				secretKey = new PgpKeyData();
				secretKey.loadKey(publicKey, userid.getText(), passphraseBuffer.getText());
				keyStatus = 2;
			} else {
				keyStatus = 4;
			}
		} catch (PgpException e) {
			// The failure reaches the callback as code 117 and is otherwise recorded only as
			// status 8.
			if (null != keyCallback) {
				Buffer buffer = new Buffer();
				buffer.setText("Failed to load GPG2 private key \"");
				buffer.append(userid.getText());
				buffer.append("\". Error: ");
				buffer.append(PgpException.describe(e));
				keyCallback.report(117, buffer.getText());
			}
			keyStatus = 8;
		}
	}
	
	void createKeyring() {
		keyring = new KeyringStore();
		keyring.setCallback(keyCallback);
	}
	
	void addToKeyring(String key, String publicKey, String secretKey) {
		if (null == keyring) {
			throw new PgpException(508, "keyring is null.");
		}
		keyring.add(key, publicKey, secretKey);
	}
	
	void addBytesToKeyring(byte[] publicKey, int publicLen, byte[] secretKey, int secretLen) {
		if (null == keyring) {
			throw new PgpException(508, "keyring is null.");
		}
		keyring.add(publicKey, publicLen, secretKey, secretLen);
	}
	
	PgpKey findKey(String userIds) {
		if (null == keyring) {
			throw new PgpException(508, "keyring is null.");
		}
		return keyring.find(userIds);
	}
	
	@Override
	public String toString() {
		return this.describe(true, true, true);
	}
	
	public String describe(boolean attributes, boolean secret, boolean keys) {
		
		// Reuses the shared armorBuffer, so each call overwrites the text returned by the previous
		// one.
		armorBuffer.clear();
		final Buffer buffer = armorBuffer;
		buffer.append("[KeyId: ");
		writeKeyBytes(buffer);
		buffer.append("]\r\n");
		
		// The secret flag controls the secret key section.
		if (secret) {
			if (this.secretKey != null) {
				buffer.append(">Secret Key:\r\n");
				Vector keyChain = new Vector();
				PgpKeyData.collectKeys(this.secretKey, false, keyChain);
				KeyPrinter.print(buffer, keyChain, attributes);
			} else {
				buffer.append(">No Secret Key\r\n");
			}
		}

		// The keys flag controls the public key section.
		if (keys) {
			if (this.publicKey != null) {
				buffer.append(">Public Key:\r\n");
				Vector keyChain = new Vector();
				PgpKeyData.collectKeys(this.publicKey, false, keyChain);
				KeyPrinter.print(buffer, keyChain, attributes);
			} else {
				buffer.append(">No Public Key\r\n");
			}
		}
		return buffer.getText();
	}
}
