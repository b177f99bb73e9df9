package cn.drabevo.tftpay.plugin.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.drabevo.a.a.b.m;
import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.pin.model.CertDetail;
import cn.drabevo.tftpay.plugin.pin.model.CloseRequest;
import cn.drabevo.tftpay.plugin.pin.model.OpenRequest;
import cn.drabevo.tftpay.plugin.pin.model.QueryRequest;
import cn.drabevo.tftpay.plugin.pin.model.SignRequest;
import cn.drabevo.tftpay.plugin.security.PluginConfig;
import cn.drabevo.tftpay.plugin.util.AppState;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

public final class CertUtil {
    public CertUtil() {
    }


    public static OpenRequest storeUserKey(Context context, byte[] pk, String code) {
        OpenRequest os = new OpenRequest();
        os.code = "0000000000";
        char[] keystorePass = code.toCharArray();
        try {

            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, keystorePass);

            KeyFactory kf = KeyFactory.getInstance("RSA");
            EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pk);
            PrivateKey privKey = kf.generatePrivate(keySpec);

            InputStream inStream = context.getResources().openRawResource(R.raw.buycert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(inStream);

            Certificate[] certChain = new Certificate[1];
            certChain[0] = cert;
            ks.setKeyEntry(PluginConfig.getSetting("pkalias"), privKey, keystorePass, certChain);

            FileOutputStream fo = context.openFileOutput(PluginConfig.getSetting("ksalias"), 0);
            ks.store(fo, keystorePass);
        } catch (Exception ex) {
            ex.printStackTrace();
            os.message = "保存用户私钥失败";
            os.code = "9000000014";
        }
        return os;
    }


    public static SignRequest loadUserKey(Context context, String code) {
        SignRequest ss = new SignRequest();
        SharedPreferences sp = context.getSharedPreferences("LOCKPASSWORD", 0);
        long time = sp.getLong("TIME", 0L);
        long now = (new Date()).getTime();

        // 锁定时间已过则解除锁定
        if (time <= now) {
            sp.edit().putBoolean("LOCK", false).commit();
        }
        Log.i((new StringBuilder("LOCKLOCK--")).append(AppState.status).toString(), (new StringBuilder("LOCKOCK--")).append(context.getSharedPreferences("LOCKPASSWORD", 0).getBoolean("LOCK", false)).toString());
        if (AppState.status == 3) {
            ss.code = "9000000022";
            ss.message = "证书密码输入错误超过3次";
            // 锁定 3 小时
            context
                    .getSharedPreferences("LOCKPASSWORD", 0)
                    .edit()
                    .putLong("TIME", (new Date()).getTime() + 10800000L)
                    .putBoolean("LOCK", true)
                    .putInt("times", AppState.status)
                    .commit();
        } else if (context.getSharedPreferences("LOCKPASSWORD", 0).getBoolean("LOCK", false)) {
            ss.code = "9000000022";
            ss.message = "证书密码输入错误超过3次";
        } else {
            ss.code = "0000000000";
            char[] keystorePass = code.toCharArray();
            FileInputStream fo;
            try {
                fo = context.openFileInput(PluginConfig.getSetting("ksalias"));
            } catch (FileNotFoundException ex) {
                ss.code = "9000000010";
                ss.message = "证书文件不存在";
                Log.i("EnData1", ex.toString());
                ex.printStackTrace();
                return ss;
            }

            byte[] data = null;
            try {

                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(fo, keystorePass);
                Key pk = ks.getKey(PluginConfig.getSetting("pkalias"), keystorePass);
                data = pk.getEncoded();
            } catch (Exception ex) {
                ss.code = "9000000011";
                ss.message = "证书密码错误";
                Log.i("EnData2", ex.toString());
                ex.printStackTrace();
            }
            ss.payload = data;
        }
        return ss;
    }

    public static QueryRequest reencryptCert(Context context, String orgPass, String newPass) {
        QueryRequest co = new QueryRequest();
        co.code = "0000000000";
        char[] keystorePass = orgPass.toCharArray();
        char[] nkeystorePass = newPass.toCharArray();


        FileInputStream fo;
        try {
            fo = context.openFileInput(PluginConfig.getSetting("ksalias"));
        } catch (FileNotFoundException ex) {
            co.code = "9000000010";
            co.message = "证书文件不存在";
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
            co.code = "9000000015";
            co.message = "原证书密码错误";
        }

        return co;
    }

    public static SecureResult buildCertSummary() {
        SecureResult result = new SecureResult();

        cn.drabevo.c.a cryptoLib = new cn.drabevo.c.a();
        cryptoLib.a();

        cn.drabevo.a.a.b.a dn = new cn.drabevo.a.a.b.a("O=examplecorp");
        String csrAsn1 = cn.drabevo.c.a.a(dn, cryptoLib.b(), cryptoLib.d());
        csrAsn1 = csrAsn1.substring(csrAsn1.indexOf("\n") + 1);
        String csrAsn1Pem = csrAsn1;
        csrAsn1Pem = csrAsn1Pem.substring(0, csrAsn1Pem.indexOf("-"));

        result.text = csrAsn1Pem;
        result.data = cryptoLib.c().a().i();

        return result;
    }

    public static void clearLockState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("LOCKPASSWORD", 0);
        sp.edit().clear().commit();
    }

    public static CloseRequest saveCert(Context context, String cert) {
        CloseRequest oss = new CloseRequest();
        oss.code = "0000000000";
        try {
            FileOutputStream fo = context.openFileOutput(PluginConfig.getSetting("mycert"), 0);
            try {
                fo.write(cert.getBytes());
                fo.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            oss.code = "9000000016";
            oss.message = "保存证书失败";
        }
        return oss;
    }


    public static CertDetail readCert(Context context) {
        CertDetail certDetail = new CertDetail();
        certDetail.code = "0000000000";
        try {
            FileInputStream fis = context.openFileInput(PluginConfig.getSetting("mycert"));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String line = "";
            String certInfo = "";
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("--"))
                    certInfo += line;
            }
            certInfo = certInfo.replaceAll("\n", "");
            byte data[] = cn.drabevo.a.c.a.d.a(certInfo);
            cn.drabevo.c.a cryptoLib = new cn.drabevo.c.a();

            m x509certificate = cn.drabevo.c.a.a(data);

            cn.drabevo.a.a.b.d tbs = x509certificate.c();
            String certSubject = tbs.h().toString();
            String certIssuer = tbs.e().toString();
            String notBefore = tbs.f().a().substring(0, 8);
            String notAfter = tbs.g().a().substring(0, 8);
            String vesion = "V" + String.valueOf(x509certificate.d());
            String serialNumber = String.valueOf(tbs.c());
            String signatureAlgorithm;
            if ("1.2.840.113549.1.1.5".equals(tbs.d().c().c()))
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
            certDetail.code = "9000000013";
            certDetail.message = "读取证书失败";
        }
        return certDetail;
    }

    public static String signData(Context context, String plain, String csrIdentifier) throws CertificateException {
        cn.drabevo.c.a cryptoLib = new cn.drabevo.c.a();
        InputStream inStream = context.getResources().openRawResource(R.raw.srcert);
        CertificateFactory certificatefactory = CertificateFactory.getInstance("x.509");
        X509Certificate x509certificate = (X509Certificate) certificatefactory.generateCertificate(inStream);
        RSAPublicKey rsapublickey = (RSAPublicKey) x509certificate.getPublicKey();
        String signature = cn.drabevo.c.a.a(plain, csrIdentifier, rsapublickey.getModulus().toString(), rsapublickey.getPublicExponent().toString());
        return signature;
    }
}
