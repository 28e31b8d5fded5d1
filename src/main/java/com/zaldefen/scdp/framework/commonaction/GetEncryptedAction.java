/*
 * Encryption action registered as common-security-getencrypted. It reads method, key and plain
 * from the input map, truncates plain to 50 characters, and encrypts it with SecurityUtil. The
 * result is wrapped as ENC256(...) for AES256 or ENC(...) for AES and returned under "cipher".
 */
package com.zaldefen.scdp.framework.commonaction;

import com.zaldefen.scdp.framework.core.actionfacade.intf.IAction;
import com.zaldefen.scdp.framework.core.exception.BizException;
import com.zaldefen.scdp.framework.core.exception.SysException;
import com.zaldefen.scdp.framework.core.logtracer.LogTracerFactory;
import com.zaldefen.scdp.framework.core.logtracer.intf.ILogTracer;
import com.zaldefen.scdp.framework.util.SecurityUtil;
import com.zaldefen.scdp.framework.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("singleton")
@Controller("common-security-getencrypted")
public class GetEncryptedAction implements IAction {
    private static ILogTracer tracer = LogTracerFactory.getInstance(GetEncryptedAction.class);
    private static final int MAX_LEN=50;

    @Override
    public Map perform(Map inMap) throws BizException, SysException {
        Map retMap=new HashMap();
        // An absent method entry becomes null through Objects.toString. StringUtil.replaceNull
        // then receives that null with AES256 as the alternative.
        String type= StringUtil.replaceNull(Objects.toString(inMap.get("method"), null),"AES256");
        // The key is handled the same way, with the literal below as the alternative when no key
        // is supplied.
        String key= StringUtil.replaceNull(Objects.toString(inMap.get("key"), null),
                "YOUR_DEFAULT_ENCRYPTION_KEY");
        String plain=Objects.toString(inMap.get("plain"), null);
        String retStr;
        // Null or empty input is returned as it is, with no encryption.
        if (StringUtil.isEmpty(plain)) {
            retStr=plain;
        }else {
            // 加密长度最大不超过50
            if(plain.length()> MAX_LEN){
                // For example, a 60-character input keeps only characters 0 to 49, so only those
                // 50 characters are encrypted.
                plain=plain.substring(0,MAX_LEN);
            }
            // The switch is case-sensitive. Only the exact strings AES256 and AES select an
            // algorithm.
            switch (type) {
                case "AES256":
                    // AES256 maps to the SecurityUtil algorithm name AES_256, and the Base64
                    // result is wrapped in ENC256(...).
                    retStr = "ENC256(" + SecurityUtil.EncryptProcessorBase64("AES_256",
                            Cipher.ENCRYPT_MODE, plain, key) + ")";
                    break;
                case "AES":
                    retStr = "ENC(" + SecurityUtil.EncryptProcessorBase64("AES", Cipher.ENCRYPT_MODE,
                            plain, key) + ")";
                    break;
                default:
                    // Any other method value returns the truncated plain text without encrypting
                    // it.
                    retStr = plain;
                    break;
            }
        }
        retMap.put("cipher", retStr);
        return retMap;
    }
}
