/*
 * Wraps AES/GCM/NoPadding keys held in the Android keystore behind one shared instance. Named keys
 * are looked up, or created on first use, with user authentication required. The keystore
 * therefore lets a cipher built on them work only after the user authenticates. A caller gets an
 * encrypt cipher, and encryptedData records its ciphertext and IV on the singleton. To decrypt,
 * the caller builds a cipher from the same key name and IV and passes it to decryptData.
 */
package com.bralavio.lemp.core.plugin;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 인증 관련 라이브러리
 *
 */
class CryptographyManager {

    /**
     * A single instance shared by all callers, so ciphertext and initializationVector hold only
     * the result of the latest encryptedData call.
     */
    private static CryptographyManager instance;

    private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Builds "AES/GCM/NoPadding" from the three fields below.
        return Cipher.getInstance(ENCRYPTION_ALGORITHM + "/" + ENCRYPTION_BLOCK_MODE + "/" + ENCRYPTION_PADDING);
    }

    public static synchronized CryptographyManager getInstance() {
        if (instance == null) instance = new CryptographyManager();

        return instance;
    }

    private int KEY_SIZE = 256;
    private String ANDROID_KEYSTORE = "AndroidKeyStore";
    private String ENCRYPTION_BLOCK_MODE = KeyProperties.BLOCK_MODE_GCM;
    private String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_NONE;
    private String ENCRYPTION_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;

    private byte[] ciphertext;
    private byte[] initializationVector;

    private CryptographyManager() {
    }

    private SecretKey getOrCreateSecretKey(String keyName) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
                                                                  IOException, UnrecoverableKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // If Secretkey was previously created for that keyName, then grab and return it.
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        // An AndroidKeyStore must be loaded, with a null parameter, before getKey can be called.
        keyStore.load(null);
        Key key = keyStore.getKey(keyName, null);
        if (key != null) return (SecretKey) key;

        // if you reach here, then a new SecretKey must be generated for that keyName
        KeyGenParameterSpec.Builder paramsBuilder = new KeyGenParameterSpec.Builder(
                keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        paramsBuilder.setBlockModes(ENCRYPTION_BLOCK_MODE);
        paramsBuilder.setEncryptionPaddings(ENCRYPTION_PADDING);
        paramsBuilder.setKeySize(KEY_SIZE);
        // No validity duration is set, so each use of the key needs a fresh user authentication.
        paramsBuilder.setUserAuthenticationRequired(true);

        KeyGenParameterSpec keyGenParams = paramsBuilder.build();
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
        keyGenerator.init(keyGenParams);
        return keyGenerator.generateKey();
    }

    public String decryptData(byte[] ciphertext, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        // doFinal checks the GCM tag. A wrong IV, another key or changed bytes fail with
        // AEADBadTagException, a BadPaddingException.
        byte[] plaintext = cipher.doFinal(ciphertext);
        return new String(plaintext, Charset.forName("UTF-8"));
    }

    public String encryptedData(String plaintext, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        byte[] encryptedBytes = cipher.doFinal(plaintext.getBytes(Charset.forName("UTF-8")));
        // The IV is generated when the cipher is initialized for encryption. It must be kept with
        // the ciphertext, because decryption cannot work without it.
        setCiphertext(encryptedBytes);
        setInitializationVector(cipher.getIV());

        return new String(encryptedBytes, Charset.forName("UTF-8"));
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public byte[] getInitializationVector() {
        return initializationVector;
    }

    /**
     * @param secretKeyName secretKey name
     * @param initializationVector 암호화된 데이터를 복호화시키기 위한 데이터
     * @return 복호화를 위한 Chiper
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws CertificateException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     */
    public Cipher getInitializedCipherForDecryption(String secretKeyName, byte[] initializationVector) throws NoSuchAlgorithmException,
                                                                                                             NoSuchPaddingException, CertificateException, UnrecoverableKeyException, KeyStoreException, NoSuchProviderException,
                                                                                                             InvalidAlgorithmParameterException, IOException {
        Cipher cipher = getCipher();
        SecretKey secretKey = getOrCreateSecretKey(secretKeyName);
        try {
            // A 128-bit tag length and the IV from encryption. An invalidated key raises
            // KeyPermanentlyInvalidatedException, an InvalidKeyException, so here it surfaces as
            // KeyStoreException and no new key is made.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, initializationVector));
        } catch (InvalidKeyException e) {
            throw new KeyStoreException(e);
        }

        return cipher;
    }

    /**
     * 암호화를 위한 Chiper 생성
     * @param keyName private key name
     * @return Cipher
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws CertificateException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException
     */
    public Cipher getInitializedCipherForEncryption(String keyName) throws NoSuchAlgorithmException, NoSuchPaddingException, CertificateException,
                                                                           UnrecoverableKeyException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException {
        Cipher cipher = getCipher();
        SecretKey secretKey = getOrCreateSecretKey(keyName);
        try {
            // No IV is passed, so the provider picks a random one, which getIV later returns.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } catch (KeyPermanentlyInvalidatedException e) {
            // A permanently invalidated key can never be used again, so it is replaced with a new one.
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            keyStore.load(null);
            // After the entry is deleted, anything encrypted under the old key can no longer be
            // decrypted.
            keyStore.deleteEntry(keyName);
            try {
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey(keyName));
            } catch (InvalidKeyException e2) {
                throw new KeyStoreException(e2);
            }
        } catch (InvalidKeyException e) {
            // This catch must follow KeyPermanentlyInvalidatedException, because that exception is
            // a subclass of InvalidKeyException.
            throw new KeyStoreException(e);
        }

        return cipher;
    }

    public void setCiphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
    }

    public void setInitializationVector(byte[] initializationVector) {
        this.initializationVector = initializationVector;
    }
}
