/*
 * Builds a fixed catalogue of AccountType entries, each with a type flag, a display name and a
 * code, to be offered as choices. The entries with type 0 come first and the entries with type 1
 * follow. Several codes (CMB, SPDB, CIB, CMSB, PAB) appear under both types, so a lookup needs
 * both the type and the code. The class is abstract and has only a static method, so callers use
 * it without making an instance.
 */
package cn.drabevo.tftpay.plugin.common;

import cn.drabevo.tftpay.plugin.model.AccountType;

import java.util.ArrayList;

public abstract class BankList
{

    /**
     * Each call returns a new raw ArrayList in insertion order: nine type-0 entries at indices
     * 0–8, then eleven type-1 entries at indices 9–19, for twenty in all.
     */
    public static ArrayList buildBankList()
    {
        ArrayList list = new ArrayList();
        AccountType bi = new AccountType();
        /* wap支付银行列表positiong=0 */
        bi.type = 0;
        bi.name = "招商银行";
        bi.code = "CMB";
        list.add(bi);

        // A new AccountType is needed before each add. Reusing the same object would leave the
        // list holding one instance many times, all showing the last values set.
        bi = new AccountType();
        bi.type = 0;
        bi.name = "工商银行";
        bi.code = "ICBC";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "建设银行";
        bi.code = "CBC";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "农业银行";
        bi.code = "ABOC";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "浦发银行";
        bi.code = "SPDB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "兴业银行";
        bi.code = "CIB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "交通银行";
        bi.code = "BOCM";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "民生银行";
        bi.code = "CMSB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 0;
        bi.name = "平安银行";
        bi.code = "PAB";
        list.add(bi);

        /* 网页支付银行列表positiong=1 */
        bi = new AccountType();
        // The type-1 group starts here. This CMB entry lands at index 9, after the nine type-0
        // entries.
        bi.type = 1;
        bi.name = "招商银行";
        bi.code = "CMB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "华夏银行";
        bi.code = "HB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "深发展";
        bi.code = "SDB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "中信银行";
        bi.code = "CNCB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "浦发银行";
        bi.code = "SPDB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "兴业银行";
        bi.code = "CIB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "光大银行";
        bi.code = "CEB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "民生银行";
        bi.code = "CMSB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "平安银行";
        bi.code = "PAB";
        list.add(bi);

        bi = new AccountType();
        bi.type = 1;
        bi.name = "渤海银行";
        bi.code = "CBB";
        list.add(bi);
        
        bi = new AccountType();
        bi.type = 1;
        bi.name = "浙商银行";
        bi.code = "CZB";
        list.add(bi);
        // Nothing removes duplicates, so callers that match only on the code will find two entries
        // for the banks listed under both types.
        return list;

    }
}
