/*
 * Static cryptographic helpers for RSA key pairs, PEM-protected private keys, symmetric and RSA
 * encryption chosen by algorithm name, Base64 and hex digests, HMAC signatures, and salted
 * password hashing with verification. String callers go through EncryptProcessorBase64, which
 * turns text and Base64 into bytes and hands them to EncryptProcessor; that method dispatches to
 * one private processor per algorithm. Password storage runs plain text through getPlainPassSHA1,
 * then getEncryptPassForSHA1 produces either a two-part "digest,salt" string or a three-part
 * PBKDF2 "hash,salt,iterations" string, and verifyPass tells the two apart by the number of
 * comma-separated parts. The only shared state is one Bouncy Castle provider instance and a
 * logger.
 */
package com.zaldefen.scdp.framework.util;

import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.helper.SysconfigHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;

/**
 * 加密解密工具类
 *
 */
public class SecurityUtil
{

    /**
     * PBKDF2算法名称
     */
    public static final String    PBKDF2_ALGORITHM   = "";

    /**
     * 盐以字节表示的大小
     */
    public static final int       SALT_BYTE_SIZE     = 32;

    /**
     * 生成的哈希以字节表示的大小
     */
    public static final int       HASH_BYTE_SIZE     = 64;

    /**
     * Single provider instance passed explicitly to the getInstance calls below, so those lookups
     * use Bouncy Castle regardless of which providers are installed in the JVM.
     */
    private final static Provider DEFAULT_PROVIDER   = new BouncyCastleProvider();

    /**
     * Receives errors from the methods that log a failure and return null or partial output
     * instead of throwing.
     */
    private static ILogTracer     tracer             = LogTracerFactory.getInstance(SecurityUtil.class);

    /**
     * 初始化RSA公钥BASE64编码和私钥BASE64编码
     * 
     * @param keyLength
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static Map<String, String> initRSAKeyBase64(int... keyLength) throws NoSuchAlgorithmException
    {
        // Only a call with exactly one argument that StringUtil.isNotEmpty accepts overrides the
        // size; calling with no arguments or with two or more gives a 2048-bit key.
        int keyLen = keyLength.length == 1 && StringUtil.isNotEmpty(keyLength[0]) ? keyLength[0] : 2048;
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA", DEFAULT_PROVIDER);
        keyPairGen.initialize(keyLen, new SecureRandom());
        KeyPair keyPair = keyPairGen.generateKeyPair();
        Map<String, String> keyMap = new HashMap<String, String>(2);
        // Java encodes RSA public keys as X.509 SubjectPublicKeyInfo and private keys as PKCS#8,
        // so these Base64 strings are the forms RSAProcessor decodes when it is reached through
        // EncryptProcessorBase64 with "RSA".
        keyMap.put("PUBLIC_KEY", base64ToStr(keyPair.getPublic().getEncoded()));
        keyMap.put("PRIVATE_KEY", base64ToStr(keyPair.getPrivate().getEncoded()));
        return keyMap;
    }

    /**
     * 初始化RSA公钥和私钥
     * 
     * @param keyLength
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static Map<String, byte[]> initRSAKey(int... keyLength) throws NoSuchAlgorithmException
    {
        // Same key-size rule as initRSAKeyBase64: one accepted argument sets the size, otherwise
        // 2048 bits.
        int keyLen = keyLength.length == 1 && StringUtil.isNotEmpty(keyLength[0]) ? keyLength[0] : 2048;
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA", DEFAULT_PROVIDER);
        keyPairGen.initialize(keyLen, new SecureRandom());
        KeyPair keyPair = keyPairGen.generateKeyPair();
        Map<String, byte[]> keyMap = new HashMap<String, byte[]>(2);
        // Raw X.509 and PKCS#8 bytes, suitable for EncryptProcessor with "RSA" or for
        // getPublicKeyFromByte.
        keyMap.put("PUBLIC_KEY", keyPair.getPublic().getEncoded());
        keyMap.put("PRIVATE_KEY", keyPair.getPrivate().getEncoded());
        return keyMap;
    }

    /**
     * 初始化RSA密钥对
     * 
     * @param keyLength
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair initRSAKeyPair(int... keyLength) throws NoSuchAlgorithmException
    {
        // Same key-size rule as the two map-returning methods, but the caller gets the key objects
        // themselves, which the modulus and exponent getters below can cast.
        int keyLen = keyLength.length == 1 && StringUtil.isNotEmpty(keyLength[0]) ? keyLength[0] : 2048;
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA", DEFAULT_PROVIDER);
        keyPairGen.initialize(keyLen, new SecureRandom());
        return keyPairGen.generateKeyPair();
    }

    /**
     * 获取PublicKey中的Modulus
     * 
     * @return
     */
    public static String getPublicKeyModule(PublicKey publicKey)
    {
        // The cast succeeds only for keys created by the Bouncy Castle provider, for example those
        // from initRSAKeyPair; other PublicKey implementations throw ClassCastException.
        BCRSAPublicKey jce = (BCRSAPublicKey)publicKey;
        return jce.getModulus().toString(16);
    }

    /**
     * 获取PublicKey中的Exponent
     * 
     * @return
     */
    public static String getPublicExponent(PublicKey publicKey)
    {
        // Lowercase hex with no prefix or leading zeros, so an exponent of 65537 comes back as
        // "10001".
        BCRSAPublicKey jce = (BCRSAPublicKey)publicKey;
        return jce.getPublicExponent().toString(16);
    }

    /**
     * 对私钥内容进行加密
     * 
     * @param priKey 私钥
     * @param password 要进行加密的密码
     * @return
     */
    public static byte[] encryptPrivateKey(PrivateKey priKey, String password)
    {
        // The PEM text builds up in this in-memory buffer, and its bytes become the return value.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedWriter out;
        out = new BufferedWriter(new OutputStreamWriter(baos));
        JcaPEMWriter pw = new JcaPEMWriter(out);
        try
        {

            SecureRandom random = new SecureRandom();
            // The private key is written as an encrypted PEM block using DES-EDE3-CBC, keyed from
            // the password, with a fresh random IV each call.
            PEMEncryptor encryptor = new JcePEMEncryptorBuilder("DES-EDE3-CBC").setSecureRandom(random)
                    .build(password.toCharArray());
            pw.writeObject(priKey, encryptor);
            pw.flush();
            pw.close();
        } catch (Exception e)
        {
            tracer.error(e);
        }
        // If writing fails, the error is only logged and whatever bytes were flushed so far are
        // returned, possibly none.
        return baos.toByteArray();
    }

    /**
     * 从PEM字节数组中解析私钥
     * 
     * @param privateKeyEnc
     * @param password
     * @return
     */
    public static PrivateKey decryptPrivateKey(byte[] privateKeyEnc, String password)
    {
        PrivateKey privateKey = null;
        InputStream is;
        try
        {
            is = new ByteArrayInputStream(privateKeyEnc);
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));
            @SuppressWarnings("resource")
            PEMParser keyReader = new PEMParser(bfReader);
            PrivateKeyInfo keyInfo;
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            PEMDecryptorProvider decryptionProv = new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
            // Only the first PEM object in the input is read. An encrypted key pair is decrypted
            // with the password, and anything else is cast to an unencrypted PEMKeyPair.
            Object keyPair = keyReader.readObject();
            if (keyPair instanceof PEMEncryptedKeyPair)
            {
                PEMKeyPair decryptedKeyPair = ((PEMEncryptedKeyPair)keyPair).decryptKeyPair(decryptionProv);
                keyInfo = decryptedKeyPair.getPrivateKeyInfo();
            } else
            {
                // Input that is neither kind of key pair fails this cast, and the catch below
                // turns that into a null result.
                PEMKeyPair unencryptedKeyPair = ((PEMKeyPair)keyPair);
                keyInfo = unencryptedKeyPair.getPrivateKeyInfo();
            }
            keyReader.close();
            privateKey = converter.getPrivateKey(keyInfo);
        } catch (Exception e)
        {
            tracer.error(e);
        }
        // Null means the bytes could not be parsed, decrypted or converted; the cause is only
        // logged.
        return privateKey;
    }

    /**
     * 将字节数组转换为公钥
     * 
     * @param pubKeyByte
     * @return
     */
    public static PublicKey getPublicKeyFromByte(byte[] pubKeyByte)
    {
        PublicKey pubKey = null;
        try
        {
            KeyFactory factory = KeyFactory.getInstance("RSA", DEFAULT_PROVIDER);
            // Expects X.509 SubjectPublicKeyInfo bytes, such as the PUBLIC_KEY entry from
            // initRSAKey, and returns null on any failure.
            pubKey = factory.generatePublic(new X509EncodedKeySpec(pubKeyByte));
        } catch (Exception e)
        {
            tracer.error(e);
        }
        return pubKey;
    }

    /**
     * 初始化HMAC密钥
     * 
     * @param algorithm
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static byte[] initHMACKey(String algorithm) throws NoSuchAlgorithmException
    {
        // Uses the JVM's default provider lookup with the caller's algorithm name, for example
        // "HmacSHA256", and the generator's default key size for that algorithm.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm);
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey.getEncoded();
    }

    public static String initHMACKeyBase64(String algorithm) throws NoSuchAlgorithmException
    {
        // HMACSign uses the bytes of its key string, so passing this Base64 text there makes the
        // Base64 characters themselves the key material.
        return base64ToStr(initHMACKey(algorithm));
    }

    /**
     * 根据加密算法对字节数组进行加密或者解密
     * 
     * @param algo
     * @param cipherMode 加密模式：DECRYPT_MODE，ENCRYPT_MODE
     * @param message 需要加密的字节数组
     * @param key 加密密钥
     * @return
     * @throws BizException
     * @throws SysException
     */
    public static byte[] EncryptProcessor(String algo, int cipherMode, byte[] message, byte[] key)
            throws BizException, SysException
    {
        // String switch on the exact, case-sensitive name. Each branch hands the same mode,
        // message and key to its processor, and each processor rejects an empty message or key.
        switch (algo)
        {
            case "AES":
                return AESProcessor(cipherMode, message, key);
            case "DES":
                return DESProcessor(cipherMode, message, key);
            case "RSA":
                return RSAProcessor(cipherMode, message, key);
            case "AES_256":
                return AES256Processor(cipherMode, message, key);
            default:
                throw new BizException("ILLEGAL_ENCRYPT_ALGORITHM");
        }
    }

    /**
     * 根据加密算法对BASE64字符串进行加密或者解密
     * 
     * @param algo
     * @param cipherMode 加密模式：DECRYPT_MODE，ENCRYPT_MODE
     * @param message 需要加密或者解密的字符串
     * @param key 加密密钥字符串
     * @return
     * @throws BizException
     * @throws SysException
     */
    public static String EncryptProcessorBase64(String algo, int cipherMode, String message, String key,
            String... charsets)
            throws BizException, SysException
    {
        if (hasOneNullOrEmpty(message, key))
        {
            throw new BizException("MESSAGE_OR_KEY_IS_NULL");
        } else
        {
            try
            {
                // Same optional-argument rule as elsewhere: exactly one non-empty charset name is
                // used, otherwise UTF-8, for both the message and the key text.
                String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";
                byte[] messageByte;
                // RSA keys arrive as Base64 DER (the initRSAKeyBase64 format) and are decoded,
                // while the symmetric algorithms use the key string's bytes directly.
                byte[] keyByte = algo.equals("RSA") ? base64StrToByte(key, charsetName) : key.getBytes(charsetName);
                switch (cipherMode)
                {
                    // Decryption reverses the encrypt branch: Base64 text becomes ciphertext
                    // bytes, and the plaintext bytes become a string in the chosen charset.
                    case Cipher.DECRYPT_MODE:
                        messageByte = base64StrToByte(message, charsetName);
                        return new String(EncryptProcessor(algo, cipherMode, messageByte, keyByte), charsetName);
                    case Cipher.ENCRYPT_MODE:
                        messageByte = message.getBytes(charsetName);
                        // For AES_256 the processor already returns the comma-joined
                        // "ciphertext,salt,iterations,iv" text as bytes, so the result here is
                        // that whole string wrapped in Base64 a second time.
                        return base64ToStr(EncryptProcessor(algo, cipherMode, messageByte, keyByte));
                    default:
                        throw new BizException("ILLEGAL_ENCRYPT_ALGORITHM");
                }
            } catch (UnsupportedEncodingException e)
            {
                // UnsupportedEncodingException is an IOException, so this first catch takes
                // unknown charsets and the second one takes other decoding failures. The
                // BizExceptions above are not caught and reach the caller unchanged.
                throw new SysException(e);
            } catch (IOException ei)
            {
                throw new SysException(ei);
            }
        }

    }

    /**
     * Returns Base64 text of the message bytes; an empty message is rejected with a BizException.
     */
    public static String BASE64Encode(String message, String... charsets)
    {
        if (StringUtil.isEmpty(message))
            throw new BizException("MESSAGE_IS_NULL");
        String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";
        try
        {
            return base64ToStr(message.getBytes(charsetName));
        } catch (UnsupportedEncodingException e)
        {
            // An unknown charset does not fail here: it is logged and the platform default
            // encoding is used instead, unlike BASE64Decode, which throws.
            tracer.warn(charsetName + " is not supported. Using default encoding for BASE64Encode");
            return base64ToStr(message.getBytes());
        }
    }

    /**
     * Inverse of BASE64Encode for the same charset; any decoding or charset failure is wrapped in
     * a SysException.
     */
    public static String BASE64Decode(String message, String... charsets) throws BizException, SysException
    {
        if (StringUtil.isEmpty(message))
            throw new BizException("MESSAGE_IS_NULL");
        String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";
        try
        {
            return new String(base64StrToByte(message, charsetName), charsetName);
        } catch (Exception e)
        {
            throw new SysException(e);
        }
    }

    public static String MD5Sign(String message, String... charsets) throws BizException, SysException
    {
        if (StringUtil.isEmpty(message))
            throw new BizException("message is null!");
        String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";

        try
        {
            // DigestUtils returns lowercase hex, 32 characters for MD5.
            return DigestUtils.md5Hex(message.getBytes(charsetName));
        } catch (Exception e)
        {
            throw new SysException(e);
        }
    }

    public static String SHA1Sign(String message, String... charsets) throws BizException, SysException
    {
        if (StringUtil.isEmpty(message))
            throw new BizException("message is null!");
        String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";
        try
        {
            // Lowercase hex, 40 characters for SHA-1; the password helpers below chain this method
            // and store its output.
            return DigestUtils.sha1Hex(message.getBytes(charsetName));
        } catch (Exception e)
        {
            throw new SysException(e);
        }
    }

    public static String SHA256Sign(String message, String... charsets) throws BizException, SysException
    {
        if (StringUtil.isEmpty(message))
            throw new BizException("MESSAGE_IS_NULL");
        String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";
        try
        {
            // Lowercase hex, 64 characters for SHA-256.
            return DigestUtils.sha256Hex(message.getBytes(charsetName));
        } catch (Exception e)
        {
            throw new SysException(e);
        }
    }

    /**
     * HMAC签名
     * 
     * @param message 需要签名的字符串
     * @param key 密钥
     * @param algorithm 加密算法
     * @return
     * @throws BizException
     * @throws SysException
     */
    public static String HMACSign(String message, String key, String algorithm, String... charsets)
            throws BizException, SysException
    {
        // A missing message or key is rejected before any MAC work, so the two failures stay
        // separate: a BizException for bad input and a SysException for algorithm or charset
        // errors.
        if (hasOneNullOrEmpty(message, key))
        {
            throw new BizException("MESSAGE_OR_KEY_IS_NULL");
        } else
        {
            try
            {
                String charsetName = charsets.length == 1 && StringUtil.isNotEmpty(charsets[0]) ? charsets[0] : "UTF-8";
                // The key string's bytes in the chosen charset are the raw HMAC key, and the MAC
                // algorithm is taken from the key spec, so an unknown algorithm name fails at
                // Mac.getInstance.
                SecretKey secretKey = new SecretKeySpec(key.getBytes(charsetName), algorithm);
                Mac mac = Mac.getInstance(secretKey.getAlgorithm());
                mac.init(secretKey);
                // The MAC output is turned into hex by StringUtil.bytesToHexString.
                return StringUtil.bytesToHexString(mac.doFinal(message.getBytes(charsetName)), false);
            } catch (Exception e)
            {
                throw new SysException(e);
            }
        }
    }

    /**
     * Fixed-algorithm shortcut; the next method is the same with HmacSHA256.
     */
    public static String HMACSHA1Sign(String message, String key, String... charsets)
    {
        return HMACSign(message, key, "HmacSHA1", charsets);
    }

    public static String HMACSHA256Sign(String message, String key, String... charsets)
    {
        return HMACSign(message, key, "HmacSHA256", charsets);
    }

    /**
     * DES对称加密处理
     * 
     * @param cipherMode
     * @param message
     * @param key
     * @return
     * @throws BizException
     * @throws SysException
     */
    private static byte[] DESProcessor(int cipherMode, byte[] message, byte[] key)
            throws BizException, SysException
    {
        // This check tests lengths only, so a null array throws NullPointerException rather than
        // BizException.
        if (message.length == 0 || key.length == 0)
        {
            // 参数为空
            throw new BizException("MESSAGE_OR_KEY_IS_NULL");
        } else
        {
            try
            {
                SecureRandom secureRandom = new SecureRandom();
                // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException when
                // fewer than 8 are given, which the catch turns into a SysException.
                DESKeySpec desKey = new DESKeySpec(key);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey secureKey = keyFactory.generateSecret(desKey);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(cipherMode, secureKey, secureRandom);
                return cipher.doFinal(message);
            } catch (Exception e)
            {
                throw new SysException(e);
            }
        }
    }

    /**
     * AES对称加密处理
     * 
     * @param cipherMode
     * @param message
     * @param key
     * @return
     * @throws BizException
     * @throws SysException
     */
    private static byte[] AESProcessor(int cipherMode, byte[] message, byte[] key)
            throws BizException, SysException
    {
        if (message.length == 0 || key.length == 0)
        {
            // 参数为空
            throw new BizException("MESSAGE_OR_KEY_IS_NULL");
        } else
        {
            try
            {
                // The AES key is not the caller's bytes themselves: a random generator seeded with
                // them drives a KeyGenerator that produces a 128-bit key.
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                SecureRandom secureRandom = SecureRandom.getInstance("");
                secureRandom.setSeed(key);
                kgen.init(128, secureRandom);
                SecretKey secureKey = kgen.generateKey();
                byte[] enCodeFormat = secureKey.getEncoded();
                SecretKeySpec securKeySpec = new SecretKeySpec(enCodeFormat, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(cipherMode, securKeySpec);
                return cipher.doFinal(message);
            } catch (Exception e)
            {
                throw new SysException(e);
            }
        }
    }

    private static byte[] AES256Processor(int cipherMode, byte[] message, byte[] key)
            throws BizException, SysException
    {
        // The 256-bit key length is fixed for both directions, while the iteration count is only
        // written on encryption; decryption reads the count back from the data.
        Integer KEY_LEN = 256;
        Integer KEY_ITERATIONS = 65536;
        if (message.length == 0 || key.length == 0)
        {
            // 参数为空
            throw new BizException("MESSAGE_OR_KEY_IS_NULL");
        } else
        {
            try
            {
                // The key bytes become password characters using the platform default charset.
                char[] keyChar = new String(key).toCharArray();
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", DEFAULT_PROVIDER);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("", DEFAULT_PROVIDER);
                switch (cipherMode)
                {
                    case Cipher.ENCRYPT_MODE:
                        byte[] encTextBytes = null;
                        // Each encryption draws a fresh 32-byte salt, so encrypting the same text
                        // twice gives different output.
                        byte[] saltBytes = getSalt();
                        PBEKeySpec spec = new PBEKeySpec(keyChar, saltBytes, KEY_ITERATIONS, KEY_LEN);
                        SecretKey secretKey = factory.generateSecret(spec);
                        SecretKeySpec secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
                        cipher.init(Cipher.ENCRYPT_MODE, secret);
                        // No IV is passed to init, so the cipher generates one, and it is read
                        // back here so that it can be stored with the ciphertext.
                        byte[] ivBytes = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
                        encTextBytes = cipher.doFinal(message);
                        // The output is four comma-separated fields: Base64 ciphertext, Base64
                        // salt, the iteration count (65536), and Base64 IV. Base64 uses no commas,
                        // so the split in the decrypt branch recovers exactly these four parts.
                        return (base64ToStr(encTextBytes) + "," + base64ToStr(saltBytes) + "," + KEY_ITERATIONS + ","
                                + base64ToStr(ivBytes)).getBytes();
                    case Cipher.DECRYPT_MODE:
                        String encStr = new String(message);
                        // Input with anything other than four parts is rejected. Because the outer
                        // catch takes every Exception, callers receive that BizException wrapped
                        // in a SysException.
                        if (encStr.contains(",") && encStr.split(",").length == 4)
                        {
                            byte[] encDataBytes = base64StrToByte(encStr.split(",")[0], "UTF-8");
                            saltBytes = base64StrToByte(encStr.split(",")[1], "UTF-8");
                            // The iteration count read from the data is used rather than the
                            // constant, so data written with another count still derives the same
                            // key.
                            int itration = Integer.parseInt(encStr.split(",")[2]);
                            ivBytes = base64StrToByte(encStr.split(",")[3], "UTF-8");
                            spec = new PBEKeySpec(keyChar, saltBytes, itration, KEY_LEN);
                            secretKey = factory.generateSecret(spec);
                            secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
                            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(ivBytes));
                            byte[] decryptedTextBytes = null;
                            try
                            {
                                decryptedTextBytes = cipher.doFinal(encDataBytes);
                            } catch (Exception e)
                            {
                                tracer.error(e);
                                // The padding or key failure is logged here and then rethrown, to
                                // be wrapped by the outer catch.
                                throw e;
                            }
                            return decryptedTextBytes;
                        } else
                        {
                            throw new BizException("ILLEGAL AES ENCRYPTED DATA");
                        }
                    default:
                        throw new BizException("ILLEGAL_CIPHER_MODE");
                }
            } catch (Exception e)
            {
                // Every failure in this block ends here, including the BizExceptions thrown inside
                // it, and reaches the caller as a SysException.
                throw new SysException(e);
            }
        }
    }

    /**
     * RSA非对称加密处理
     * 
     * @param cipherMode
     * @param message
     * @param key
     * @return
     * @throws BizException
     * @throws SysException
     */
    private static byte[] RSAProcessor(int cipherMode, byte[] message, byte[] key)
            throws BizException, SysException
    {
        if (message.length == 0 || key.length == 0)
        {
            // 参数为空
            throw new BizException("MESSAGE_OR_KEY_IS_NULL");
        } else
        {
            try
            {
                // The key factory uses the JVM's default provider, while the cipher uses Bouncy
                // Castle.
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                Cipher cipher = Cipher.getInstance("", DEFAULT_PROVIDER);
                switch (cipherMode)
                {
                    case Cipher.DECRYPT_MODE:
                        // Decryption needs PKCS#8 private key bytes and encryption needs X.509
                        // public key bytes. Both directions use OAEP with SHA-256 and MGF1-SHA256,
                        // so both sides must agree on these settings.
                        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
                        cipher.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "",
                                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
                        break;
                    case Cipher.ENCRYPT_MODE:
                        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(key));
                        cipher.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "",
                                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
                        break;
                    default:
                        throw new BizException("ILLEGAL_CIPHER_MODE");
                }
                // One doFinal call handles the whole message. With OAEP SHA-256 and a 2048-bit
                // key, at most 190 bytes of plaintext fit (256 − 2·32 − 2).
                return cipher.doFinal(message);
            } catch (Exception e)
            {
                throw new SysException(e);
            }
        }
    }

    /**
     * 根据明文密码及加密方式生成加密密码
     * 
     * @param password
     * @param Method
     * @return
     */
    public static String getEncryptPassForPlain(String password, String Method)
    {
        // The plain password is first reduced to the same double-SHA-1 form that verifyPass
        // expects as its second argument, and then hashed for storage.
        String passSHA1 = getPlainPassSHA1(password);
        return getEncryptPassForSHA1(passSHA1, Method);
    }

    /**
     * 根据明文密码及系统配置的加密方式生成加密密码
     * 
     * @param password
     * @return
     */
    public static String getEncryptPassForPlain(String password)
    {
        // The method is read from system configuration on every call, so a configuration change
        // affects later passwords only; stored ones keep their own format.
        return getEncryptPassForPlain(password, SysconfigHelper.getPassEncryptMethod());
    }

    /**
     * 根据密码SHA1及加密方式生成加密密码
     */
    public static String getEncryptPassForSHA1(String passSHA1, String Method)
    {
        String encryptPass;

        switch (Method)
        {
        case "SHA1":
            // The salt is the SHA-1 hex of 32 random bytes in Base64, so it is 40 hex characters
            // with no comma. The stored form "digest,salt" is the two-part layout that verifyPass
            // checks.
            String randomSalt = SHA1Sign(base64ToStr(getSalt()));
            encryptPass = SHA1Sign(passSHA1 + randomSalt) + "," + randomSalt;
            break;
        // Any method name other than "SHA1" falls through to PBKDF2, including unknown ones.
        case "PBKDF2":
        default:
            encryptPass = getEncryptPassForPBKDF2(passSHA1);
            break;
        }

        return encryptPass;
    }

    /**
     * 根据密码SHA1及系统配置的加密方式生成加密密码
     * 
     * @param passSHA1
     * @return
     */
    public static String getEncryptPassForSHA1(String passSHA1)
    {

        return getEncryptPassForSHA1(passSHA1, SysconfigHelper.getPassEncryptMethod());
    }

    /**
     * 使用PBKDF2生成加密密码，格式为：哈希,盐,迭代次数
     */
    public static String getEncryptPassForPBKDF2(String passHash)
    {
        // The PBKDF2 password is the SHA-1 hex string, not the original text, so verifyPass must
        // be given the same kind of hash.
        char[] pass = passHash.toCharArray();
        byte[] salt = getSalt();
        int iteration = SysconfigHelper.getPBKDF2Iterations();
        byte[] hash = pbkdf2(pass, salt, iteration, HASH_BYTE_SIZE);
        // With a 64-byte hash and a 32-byte salt this gives 128 and 64 hex characters, then the
        // iteration count, for example "…,…,10000". Storing the count lets verifyPass still check
        // it after the configured count changes.
        return StringUtil.bytesToHexString(hash) + "," + StringUtil.bytesToHexString(salt) + "," + iteration;
    }

    /**
     * 验证加密密码
     * 
     * @param encryptPass
     * @param passSHA1
     * @return
     */
    public static boolean verifyPass(String encryptPass, String passSHA1)
    {
        // Only strings that split into two or three comma-separated parts can match; anything
        // else, or an empty hash argument, returns false without hashing.
        if (!encryptPass.contains(",") || hasOneNullOrEmpty(encryptPass, passSHA1)
                || encryptPass.split(",").length < 2
                || encryptPass.split(",").length > 3)
            return false;
        // Two parts means the salted SHA-1 format from getEncryptPassForSHA1, and three means the
        // PBKDF2 format.
        if (encryptPass.split(",").length == 2)
        {// 兼容SHA1加密密码
            String passEncSHA1 = encryptPass.split(",")[0];
            String salt = encryptPass.split(",")[1];
            return slowEquals(SHA1Sign(passSHA1 + salt).getBytes(), passEncSHA1.getBytes());
        } else
        {// 默认PBKDF2
            char[] pass = passSHA1.toCharArray();
            // The stored hex is decoded to bytes, and its length sets the output length of the
            // recomputed hash, so hashes of any stored length can be checked.
            byte[] hash = StringUtil.hexStringToBytes(encryptPass.split(",")[0]);
            byte[] salt = StringUtil.hexStringToBytes(encryptPass.split(",")[1]);
            // 获取迭代次数
            int iterate = Integer.parseInt(encryptPass.split(",")[2]);
            // The stored salt and iteration count are reused so that the same input produces the
            // same bytes; a count that is not a number throws NumberFormatException.
            byte[] computeHash;
            // 使用相同的盐、迭代次数和长度计算哈希
            computeHash = pbkdf2(pass, salt, iterate, hash.length);
            // 与当前哈希的比较对于减少定时攻击很重要
            return slowEquals(computeHash, hash);
        }
    }

    /**
     * 读取JWK内容，转换RSA Public Key
     * 
     * @param jwkJson
     * @return
     * @throws Exception
     */
    public static PublicKey getPublicKeyFromJwk(String jwkJson) throws Exception
    {
        // The JSON is deserialized into a plain Map. A key type other than RSA yields null, and a
        // missing field throws NullPointerException at toString.
        Map keyJson = (Map)JsonUtil.deserialize(jwkJson);
        if (!keyJson.get("").toString().equals("RSA"))
            return null;
        // The signum argument of 1 makes the decoded bytes a positive number, so a leading byte of
        // 0x80 or higher is not read as a sign bit.
        BigInteger modulus = new BigInteger(1, ZipUtil.decodeBASE64(keyJson.get("").toString()));
        BigInteger publicExponent = new BigInteger(1, ZipUtil.decodeBASE64(keyJson.get("").toString()));
        return KeyFactory.getInstance("RSA", DEFAULT_PROVIDER)
                .generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
    }

    /**
     * 尝试解密AES_256和AES密码
     * 
     * @param pass
     * @param keys
     * @return
     */
    public static String tryDecryptAESStr(String pass, String... keys)
    {
        // Only a single key argument is used; with none or several, an empty key is passed on.
        String key = keys.length == 1 ? keys[0] : "";
        if (pass.startsWith("") && pass.length() > 8)
        {
            // The length guards leave at least one character: a 9-character input gives
            // substring(7, 8) here, and a 6-character input gives substring(4, 5) in the next
            // branch. The last character is always dropped. Input matching neither branch is
            // returned unchanged.
            String encStr = pass.substring(7, pass.length() - 1);
            return EncryptProcessorBase64("AES_256", Cipher.DECRYPT_MODE, encStr, key);
        } else if (pass.startsWith("") && pass.length() > 5)
        {
            String encStr = pass.substring(4, pass.length() - 1);
            return EncryptProcessorBase64("AES", Cipher.DECRYPT_MODE, encStr, key);
        }
        return pass;
    }

    // 仅内部方法

    /**
     * 使用PBKDF2算法计算密码哈希，失败时抛出SysException (an empty hash would let verifyPass accept any password)
     *
     * @param password
     * @param salt
     * @param iterations
     * @param bytes 哈希的字节长度
     * @return
     */
    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes)
    {
        try
        {
            // PBEKeySpec takes its key length in bits, so a request for 64 bytes asks for 512
            // bits.
            PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("", DEFAULT_PROVIDER);
            return skf.generateSecret(spec).getEncoded();
        } catch (Exception e)
        {
            throw new SysException(e);
        }
    }

    /**
     * 无时序验证两个密码
     * 
     * @param a
     * @param b
     * @return
     */
    private static boolean slowEquals(byte[] a, byte[] b)
    {
        // Starting from the XOR of the lengths makes arrays of different lengths unequal even when
        // one is a prefix of the other; for example, lengths 3 and 4 give a nonzero diff.
        int diff = a.length ^ b.length;
        for (int i = 0; i < a.length && i < b.length; i++)
            diff |= a[i] ^ b[i];
        // The loop always runs over the full shorter length and ORs every byte difference, so the
        // time taken does not depend on where the first mismatch is.
        return diff == 0;
    }

    /**
     * 获取用户的密码SHA1
     * 
     * @param password
     * @return
     */
    private final static String getPlainPassSHA1(String password)
    {
        // SHA1Sign is applied twice, the outer call hashing the inner hex digest joined with a
        // constant suffix. This double-SHA-1 string is what the storage and verification methods
        // take as their password.
        return SHA1Sign(SHA1Sign(password) + "");
    }

    /**
     * 随机生成32字节的盐
     * 
     * @return
     */
    private static byte[] getSalt()
    {
        // A new SecureRandom each call gives 32 random bytes (SALT_BYTE_SIZE), used for both
        // password salts and AES_256 salts.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_BYTE_SIZE];
        random.nextBytes(salt);
        return salt;
    }

    /**
     * 是否有一个字符串为空或空字符串
     * 
     * @param a
     * @param b
     * @return
     */
    private final static boolean hasOneNullOrEmpty(String a, String b)
    {
        return StringUtil.isEmpty(a) || StringUtil.isEmpty(b);
    }

    /**
     * Base64字符串转换为二进制数据
     * 
     * @param message
     * @return
     * @throws IOException
     */
    private final static byte[] base64StrToByte(String message, String charsetName) throws IOException
    {
        // The text is encoded with the given charset before commons-codec decodes it.
        return Base64.decodeBase64(message.getBytes(charsetName));
    }

    /**
     * 二进制数据转换为Base64字符串
     * 
     * @param message
     * @return
     */
    private final static String base64ToStr(byte[] message)
    {
        // The encoded bytes are standard Base64 ASCII, so creating the string with the platform
        // default charset gives the same text in ASCII-compatible encodings.
        return new String(Base64.encodeBase64(message));
    }
}
