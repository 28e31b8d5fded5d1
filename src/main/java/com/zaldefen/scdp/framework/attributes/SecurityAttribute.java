package com.zaldefen.scdp.framework.attributes;

/**
 * Most values are standard Java algorithm names, such as "HmacSHA256" or "MD5withRSA". AES_256 is
 * a local label, not such a name. KEY_ALGORITHM is a signature algorithm. An RSA_KEY_LEN of 1024
 * gives a 128-byte modulus.
 */
public class SecurityAttribute {
	// 敏感数据加密算法 DES
	public static final String DES = "DES";
	// 敏感数据加密算法 AES
	public static final String AES = "AES";
	// 敏感数据加密算法 AES_256
	public static final String AES_256 = "AES_256";
	// 敏感数据加密算法 MD5 单向消息摘要
	public static final String MD5 = "MD5";
	// 敏感数据加密算法 SHA 单向消息摘要
	public static final String SHA = "SHA";
	// 敏感数据加密算法 HMAC 单向消息摘要
	public static final String HMAC = "HmacMD5";
	// 敏感数据加密算法 HMAC 单向消息摘要
	public static final String HMAC_SHA1 = "HmacSHA1";
	// 敏感数据加密算法 HMAC 单向消息摘要
	public static final String HMAC_SHA256 = "HmacSHA256";
	// 签名算法
	public static final String KEY_ALGORITHM = "MD5withRSA";
	// RSA 公钥
	public static final String RSA_PUBLIC_KEY = "PUBLIC_KEY";
	// RSA 私钥
	public static final String RSA_PRIVATE_KEY = "PRIVATE_KEY";
	// RSA 非对称加密算法
	public static final String RSA = "RSA";
	// RSA 密钥长度
	public static final int RSA_KEY_LEN = 1024;
	// 加密时迭代的次数
	public static final int PBKDF2_ITERATIONS = 2000;
	// 加密时使用的Salt
	public static final String ENCRYPT_SALT = "ENCRYPT_SALT_PLACEHOLDER";
}
