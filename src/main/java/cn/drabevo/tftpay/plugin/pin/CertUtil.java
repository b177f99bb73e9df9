/*
 * Static helpers that keep the user's RSA private key in a password-protected keystore file, store
 * and parse the user's certificate, create a key pair with its signing request, and encrypt data
 * with a bundled server certificate. Each routine that returns a result object starts with
 * errorCode "0000000000" and replaces it with its own error code and message when a step fails. A
 * three-try lock on the keystore password lives in the LOCKPASSWORD preferences under keys LOCK,
 * TIME and times; loadUserKey checks and sets it and clearLockState wipes it. File names and the
 * key alias come from PluginConfig settings ksalias, pkalias and mycert.
 */
package cn.drabevo.tftpay.plugin.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import cn.drabevo.crypto.RsaEncryptor;
import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.pin.model.CertDetail;
import cn.drabevo.tftpay.plugin.pin.model.CloseRequest;
import cn.drabevo.tftpay.plugin.pin.model.OpenRequest;
import cn.drabevo.tftpay.plugin.pin.model.QueryRequest;
import cn.drabevo.tftpay.plugin.pin.model.SignRequest;
import cn.drabevo.tftpay.plugin.security.PluginConfig;
import cn.drabevo.tftpay.plugin.util.AppState;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CertUtil {
    public CertUtil() {
    }


    /**
     * Expects the key as PKCS#8 bytes, the form buildCertSummary returns in its data field; the
     * same password protects both the keystore and the key entry.
     */
    public static OpenRequest storeUserKey(Context context, byte[] pk, String code) {
        OpenRequest os = new OpenRequest();
        os.errorCode = "0000000000";
        char[] keystorePass = code.toCharArray();
        try {

            // Loading with a null stream creates an empty keystore, so any key stored earlier is
            // replaced rather than added to.
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, keystorePass);

            KeyFactory kf = KeyFactory.getInstance("RSA");
            EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pk);
            PrivateKey privKey = kf.generatePrivate(keySpec);

            // The bundled buycert certificate is the only chain entry, since a key entry must
            // carry at least one certificate.
            InputStream inStream = context.getResources().openRawResource(R.raw.buycert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);

            Certificate[] certChain = new Certificate[1];
            certChain[0] = cert;
            ks.setKeyEntry(PluginConfig.getSetting("pkalias"), privKey, keystorePass, certChain);

            // Mode 0 opens the private file for overwriting, so the new keystore fully replaces
            // the old file.
            FileOutputStream fo = context.openFileOutput(PluginConfig.getSetting("ksalias"), 0);
            ks.store(fo, keystorePass);
        } catch (Exception ex) {
            ex.printStackTrace();
            os.returnMessage = "保存用户私钥失败";
            os.errorCode = "9000000014";
        }
        return os;
    }


    /**
     * Returns the encoded private key in payload when the lock is off, the keystore file exists
     * and the password opens it; otherwise payload stays null and errorCode says why.
     */
    public static SignRequest loadUserKey(Context context, String code) {
        SignRequest ss = new SignRequest();
        SharedPreferences sp = context.getSharedPreferences("LOCKPASSWORD", 0);
        // With no stored TIME the default 0 is always in the past, so a device that was never
        // locked starts unlocked.
        long time = sp.getLong("TIME", 0L);
        long now = (new Date()).getTime();

        // 锁定时间已过则解除锁定
        if (time <= now) {
            sp.edit().putBoolean("LOCK", false).commit();
        }
        Log.i((new StringBuilder("LOCKLOCK--")).append(AppState.certPasswordErrors).toString(), (new StringBuilder("LOCKOCK--")).append(context.getSharedPreferences("LOCKPASSWORD", 0).getBoolean("LOCK", false)).toString());
        // Only a count of exactly 3 starts a new lock; 10800000 ms is 3 × 60 × 60 × 1000, and the
        // LOCK flag then refuses later attempts until TIME has passed.
        if (AppState.certPasswordErrors == 3) {
            ss.errorCode = "9000000022";
            ss.returnMessage = "证书密码输入错误超过3次";
            // 锁定 3 小时
            context
                    .getSharedPreferences("LOCKPASSWORD", 0)
                    .edit()
                    .putLong("TIME", (new Date()).getTime() + 10800000L)
                    .putBoolean("LOCK", true)
                    .putInt("times", AppState.certPasswordErrors)
                    .commit();
        } else if (context.getSharedPreferences("LOCKPASSWORD", 0).getBoolean("LOCK", false)) {
            // While the lock holds, the keystore is not opened, so no password is tested.
            ss.errorCode = "9000000022";
            ss.returnMessage = "证书密码输入错误超过3次";
        } else {
            ss.errorCode = "0000000000";
            char[] keystorePass = code.toCharArray();
            FileInputStream fo;
            try {
                // A missing keystore file returns at once, before any password check.
                fo = context.openFileInput(PluginConfig.getSetting("ksalias"));
            } catch (FileNotFoundException ex) {
                ss.errorCode = "9000000010";
                ss.returnMessage = "证书文件不存在";
                Log.i("EnData1", ex.toString());
                ex.printStackTrace();
                return ss;
            }

            byte[] data = null;
            try {

                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // A wrong password makes load or getKey throw, which is reported as error
                // 9000000011.
                ks.load(fo, keystorePass);
                Key pk = ks.getKey(PluginConfig.getSetting("pkalias"), keystorePass);
                data = pk.getEncoded();
            } catch (Exception ex) {
                ss.errorCode = "9000000011";
                ss.returnMessage = "证书密码错误";
                Log.i("EnData2", ex.toString());
                ex.printStackTrace();
            }
            // On failure data is still null here, so callers must check errorCode before using
            // payload.
            ss.payload = data;
        }
        return ss;
    }

    /**
     * Moves the stored key and its certificate into a new keystore protected by newPass and writes
     * it over the same file; a wrong old password or any other failure gives error 9000000015 and
     * the file is left as it was if the failure comes before the new file is opened.
     */
    public static QueryRequest reencryptCert(Context context, String orgPass, String newPass) {
        QueryRequest co = new QueryRequest();
        co.errorCode = "0000000000";
        char[] keystorePass = orgPass.toCharArray();
        char[] nkeystorePass = newPass.toCharArray();


        FileInputStream fo;
        try {
            fo = context.openFileInput(PluginConfig.getSetting("ksalias"));
        } catch (FileNotFoundException ex) {
            co.errorCode = "9000000010";
            co.returnMessage = "证书文件不存在";
            Log.i("EnData1", ex.toString());
            ex.printStackTrace();
            return co;
        }

        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(fo, keystorePass);
            KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(PluginConfig.getSetting("pkalias"), new KeyStore.PasswordProtection(keystorePass));
            X509Certificate cert = (X509Certificate) pkEntry.getCertificate();
            Key pk = ks.getKey(PluginConfig.getSetting("pkalias"), keystorePass);


            // The old keystore is fully read before openFileOutput truncates the same file, so the
            // order of these steps matters.
            KeyStore nks = KeyStore.getInstance(KeyStore.getDefaultType());
            nks.load(null, nkeystorePass);
            Certificate[] certChain = new Certificate[1];
            certChain[0] = cert;
            nks.setKeyEntry(
                    PluginConfig.getSetting("pkalias"),
                    pk,
                    nkeystorePass,
                    certChain);


            FileOutputStream nfo = context.openFileOutput(PluginConfig.getSetting("ksalias"), 0);
            nks.store(nfo, nkeystorePass);
        } catch (Exception ex) {
            ex.printStackTrace();
            co.errorCode = "9000000015";
            co.returnMessage = "原证书密码错误";
        }

        return co;
    }

    /**
     * Builds a PEM signing request for subject O=examplecorp from a new key pair, and returns the
     * request text without its PEM header and footer plus the PKCS#8 private key; any failure is
     * rethrown as a RuntimeException.
     */
    public static SecureResult buildCertSummary() {
        SecureResult result = new SecureResult();

        StringWriter csrPem = new StringWriter();
        KeyPair keyPair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // The 1024-bit key is signed with SHA1withRSA, the algorithm readCert checks for.
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();

            X500Name dn = new X500Name("O=examplecorp");
            JcaPEMWriter pem = new JcaPEMWriter(csrPem);
            pem.writeObject(new JcaPKCS10CertificationRequestBuilder(dn, keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA1withRSA").build(keyPair.getPrivate())));
            pem.close();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        String csrAsn1 = csrPem.toString();
        // Drops everything up to the first newline, which removes the BEGIN line.
        csrAsn1 = csrAsn1.substring(csrAsn1.indexOf("\n") + 1);
        String csrAsn1Pem = csrAsn1;
        // Base64 text has no '-', so the first '-' starts the END line; for "-----BEGIN
        // …-----\nMIIB…\n-----END …-----\n" the result is "MIIB…\n".
        csrAsn1Pem = csrAsn1Pem.substring(0, csrAsn1Pem.indexOf("-"));

        result.text = csrAsn1Pem;
        result.data = keyPair.getPrivate().getEncoded();

        return result;
    }

    /**
     * Clears every key in LOCKPASSWORD, so LOCK, TIME and times are all reset and the next
     * loadUserKey starts unlocked.
     */
    public static void clearLockState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LOCKPASSWORD", 0);
        sp.edit().clear().commit();
    }

    /**
     * Writes the certificate text as given, in the platform's default charset, over any earlier
     * file; a failure either to open or to write gives error 9000000016.
     */
    public static CloseRequest saveCert(Context context, String cert) {
        CloseRequest oss = new CloseRequest();
        oss.errorCode = "0000000000";
        try {
            FileOutputStream fo = context.openFileOutput(PluginConfig.getSetting("mycert"), 0);
            try {
                fo.write(cert.getBytes());
                fo.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                oss.errorCode = "9000000016";
                oss.returnMessage = "保存证书失败";
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            oss.errorCode = "9000000016";
            oss.returnMessage = "保存证书失败";
        }
        return oss;
    }


    /**
     * Reads the certificate file written by saveCert, keeps the Base64 body and fills a CertDetail
     * with fields formatted as text; any failure gives error 9000000013 with the other fields left
     * unset.
     */
    public static CertDetail readCert(Context context) {
        CertDetail certDetail = new CertDetail();
        certDetail.errorCode = "0000000000";
        try {
            FileInputStream fis = context.openFileInput(PluginConfig.getSetting("mycert"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            String certInfo = "";
            while ((line = reader.readLine()) != null) {
                // Lines starting with "--" are the PEM BEGIN and END markers, so only the Base64
                // body is joined.
                if (!line.startsWith("--"))
                    certInfo += line;
            }
            certInfo = certInfo.replaceAll("\n", "");
            byte data[] = Base64.decode(certInfo, Base64.DEFAULT);

            X509Certificate x509certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(data));

            String certSubject = x509certificate.getSubjectX500Principal().toString();
            String certIssuer = x509certificate.getIssuerX500Principal().toString();
            // Validity dates become eight-digit strings, for example 20240131 for 31 January 2024.
            String notBefore = new SimpleDateFormat("yyyyMMdd").format(x509certificate.getNotBefore());
            String notAfter = new SimpleDateFormat("yyyyMMdd").format(x509certificate.getNotAfter());
            String vesion = "V" + String.valueOf(x509certificate.getVersion());
            // The serial number is kept in decimal, the form verifyCertSerial hashes.
            String serialNumber = String.valueOf(x509certificate.getSerialNumber());
            String signatureAlgorithm;
            // Only this OID is named sha1WithRSAEncryption; every other algorithm gets the same
            // fixed label.
            if ("1.2.840.113549.1.1.5".equals(x509certificate.getSigAlgOID()))
                signatureAlgorithm = "sha1WithRSAEncryption";
            else
                signatureAlgorithm = "非sha1WithRSAEncryption算法";
            certDetail.subject = certSubject;
            certDetail.issuer = certIssuer;
            certDetail.notBefore = notBefore;
            certDetail.notAfter = notAfter;
            certDetail.version = vesion;
            certDetail.serialNumber = serialNumber;
            certDetail.signatureAlgorithm = signatureAlgorithm;

        } catch (Exception ex) {
            ex.printStackTrace();
            certDetail.errorCode = "9000000013";
            certDetail.returnMessage = "读取证书失败";
        }
        return certDetail;
    }

    /**
     * Takes the RSA public key of the bundled srcert certificate and passes its modulus and
     * exponent as decimal strings, with plain and csrIdentifier, to RsaEncryptor.encrypt,
     * returning its output.
     */
    public static String signData(Context context, String plain, String csrIdentifier) throws CertificateException {
        InputStream inStream = context.getResources().openRawResource(R.raw.srcert);
        CertificateFactory certificatefactory = CertificateFactory.getInstance("x.509");
        X509Certificate x509certificate = (X509Certificate) certificatefactory.generateCertificate(inStream);
        RSAPublicKey rsapublickey = (RSAPublicKey) x509certificate.getPublicKey();
        String signature = new RsaEncryptor().encrypt(plain, csrIdentifier, rsapublickey.getModulus().toString(), rsapublickey.getPublicExponent().toString());
        return signature;
    }
}
