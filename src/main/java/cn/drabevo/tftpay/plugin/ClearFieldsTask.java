/*
 * Resets the card payment activity's batch number, auth code, reference number, response code and
 * response message to empty strings when run.
 */
package cn.drabevo.tftpay.plugin;

/**
 * 清除Activity中的字段信息
 */
class ClearFieldsTask implements Runnable {
    final TFT_PayCenter_Shuaka owner;

    ClearFieldsTask(TFT_PayCenter_Shuaka activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        this.owner.batchNo = "";
        this.owner.authCode = "";
        this.owner.referenceNo = "";
        this.owner.responseCode = "";
        this.owner.responseMessage = "";
    }

}
