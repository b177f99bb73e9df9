/*
 * Builds a fixed, ordered list of supported account-type entries, each an AccountType with a
 * numeric type, a display name and a short code. The list holds 20 entries: nine with type 0
 * followed by eleven with type 1. The class is abstract and has only a static builder, so callers
 * use BankUtil.buildBankList() without creating an instance.
 */
package cn.drabevo.tftpay.plugin.codec;

import cn.drabevo.tftpay.plugin.model.AccountType;

import java.util.ArrayList;

public abstract class BankUtil
{
  /**
   * Returns a new list on every call, so a caller may change it without affecting later calls. The
   * raw ArrayList holds AccountType objects in insertion order, and callers must cast elements.
   * Codes are not unique across the list: CMB, SPDB, CIB, CMSB and PAB each appear once with type
   * 0 and once with type 1. A lookup by code alone that scans from the start therefore finds the
   * type 0 entry first.
   */
  public static ArrayList buildBankList()
  {
    ArrayList locaArrayList = new ArrayList();
    // A fresh AccountType is created before each entry; reusing one object would make every list
    // slot point at the last values set.
    AccountType localAccountType = new AccountType();
    // Every entry in this first block carries type 0.
    localAccountType.type = 0;
    localAccountType.name = "\u62db\u5546\u94f6\u884c";
    localAccountType.code = "CMB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u5de5\u5546\u94f6\u884c";
    localAccountType.code = "ICBC";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u5efa\u8bbe\u94f6\u884c";
    localAccountType.code = "CBC";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u519c\u4e1a\u94f6\u884c";
    localAccountType.code = "ABOC";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u6d66\u53d1\u94f6\u884c";
    localAccountType.code = "SPDB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u5174\u4e1a\u94f6\u884c";
    localAccountType.code = "CIB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u4ea4\u901a\u94f6\u884c";
    localAccountType.code = "BOCM";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u6c11\u751f\u94f6\u884c";
    localAccountType.code = "CMSB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 0;
    localAccountType.name = "\u5e73\u5b89\u94f6\u884c";
    localAccountType.code = "PAB";
    locaArrayList.add(localAccountType);
    // From here on every entry carries type 1, and several codes already used above with type 0
    // appear again.
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u62db\u5546\u94f6\u884c";
    localAccountType.code = "CMB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u534e\u590f\u94f6\u884c";
    localAccountType.code = "HB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u6df1\u53d1\u5c55";
    localAccountType.code = "SDB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u4e2d\u4fe1\u94f6\u884c";
    localAccountType.code = "CNCB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u6d66\u53d1\u94f6\u884c";
    localAccountType.code = "SPDB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u5174\u4e1a\u94f6\u884c";
    localAccountType.code = "CIB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u5149\u5927\u94f6\u884c";
    localAccountType.code = "CEB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u6c11\u751f\u94f6\u884c";
    localAccountType.code = "CMSB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u5e73\u5b89\u94f6\u884c";
    localAccountType.code = "PAB";
    locaArrayList.add(localAccountType);
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u6e24\u6d77\u94f6\u884c";
    localAccountType.code = "CBB";
    locaArrayList.add(localAccountType);
    // This is the last entry; adding another means repeating the same create, set and add steps
    // before the return.
    localAccountType = new AccountType();
    localAccountType.type = 1;
    localAccountType.name = "\u6d59\u5546\u94f6\u884c";
    localAccountType.code = "CZB";
    locaArrayList.add(localAccountType);
    return locaArrayList;
  }
}
