/*
 * Runs RSA operations through RsaEncryptor using keys read from bundled raw resources.
 * encryptWithCert parses the X.509 certificate in srcert and gives the encryptor the certificate's
 * public modulus and exponent as decimal strings. verifySignature reads a Base64 public key from
 * servercert and checks a Base64 signature against the bytes of a string. encodeText passes its
 * input to TextCodec.encode with false as the second argument.
 */
package cn.drabevo.tftpay.plugin.common;

import cn.drabevo.tftpay.plugin.util.Logger;

import android.content.Context;

import org.apache.commons.codec.binary.Base64;
import cn.drabevo.crypto.RsaEncryptor;
import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.net.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class CertCrypto
{

    private static final Logger logger = new Logger();

    /**
     * Encrypt a string with the public key of the bundled certificate.
     * 
     * @param context
     *            Context to access certificate.
     * @param clearText
     *            Data that is encrypted.
     * @param defaultPadding
     *            Second argument handed to the encryptor.
     * @return Text data that are encrypted.
     * @throws CertificateException
     *             if the certificate can't be read.
     */
    public static String encryptWithCert(Context context, String clearText, String defaultPadding) throws CertificateException
    {
        RsaEncryptor encryptor = new RsaEncryptor();
        X509Certificate x509data = loadServerCert(context);
        // The cast throws ClassCastException if the certificate holds a non-RSA key.
        RSAPublicKey key = (RSAPublicKey) x509data.getPublicKey();
        // BigInteger.toString() yields base-10 digits, so the encryptor receives the modulus and
        // exponent as decimal strings.
        String mod = key.getModulus().toString();
        String exp = key.getPublicExponent().toString();
        return encryptor.encrypt(clearText, defaultPadding, mod, exp);
    }

    public static String encodeText(String original)
    {
        return TextCodec.encode(original, false);
    }

    private static X509Certificate loadServerCert(Context context) throws CertificateException
    {
        InputStream certIn = context.getResources().openRawResource(R.raw.srcert);
        CertificateFactory certFact = CertificateFactory.getInstance("x.509");
        // generateCertificate throws CertificateException if the resource bytes are not a parsable
        // certificate, and that exception propagates to the caller.
        X509Certificate cer = (X509Certificate) certFact.generateCertificate(certIn);
        return cer;
    }

    public static boolean verifySignature(String filePath, String sign) throws IOException
    {
        //读取公钥
        RsaEncryptor rsa = new RsaEncryptor();
        // Uses a different raw resource (servercert) from encryption (srcert), and gets resources
        // from the application singleton instead of a caller-supplied Context.
        String keyString = StreamUtils.readStreamToString(TFT_Application.getInstance().getResources().openRawResource(R.raw.servercert));
        byte[] str = Base64.decodeBase64(keyString.getBytes());
        PublicKey key = rsa.loadPublicKey(str);

        // The signed data is the bytes of the filePath string itself, encoded with the platform
        // default charset, not the contents of any file.
        byte[] sam = filePath.getBytes();
        // The signature arrives as Base64 text and is decoded to raw bytes before verification.
        byte[] sas = Base64.decodeBase64(sign.getBytes());
        boolean success = rsa.verify(key, sam, sas);
        return success;
    }

}
