/*
 * Carries PaymentInterface over Binder. In the same process, asInterface returns the object
 * itself; otherwise it returns a proxy that parcels startPay as transaction 2. onTransact unpacks
 * transaction 2 in the same field order and calls the subclass's startPay. The callback travels as
 * its binder and is rebuilt by PayCallbackStub.asInterface, so the proxy's write order and
 * onTransact's read order must stay matched.
 */
package cn.drabevo.tftpay.plugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of PaymentInterface: transaction 2 carries merchantId, orderNumber, reserveParam and
 * the caller's PayCallback binder; transaction 1 replies with the descriptor.
 */
public abstract class PaymentStub extends Binder implements PaymentInterface {

	public static final String DESCRIPTOR = "cn.drabevo.tftpay.plugin.impl.ITempusPay";

	public PaymentStub() {
		// Registers this object under DESCRIPTOR, so that queryLocalInterface can hand it back to
		// callers in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	public static PaymentInterface asInterface(final IBinder ibinder)
	{
		if(ibinder==null)
		{
			return null;
		}
		IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
		if(iinterface!=null&&(iinterface instanceof PaymentInterface))
		{
			return (PaymentInterface)iinterface;
		}
		return new PaymentInterface() {
			public void startPay(String merchantId, String orderNumber, String reserveParam, PayCallback callback) {
				Parcel data=Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(merchantId);
					data.writeString(orderNumber);
					data.writeString(reserveParam);
					data.writeStrongBinder(callback==null?null:callback.asBinder());
					// Flags 0 and a null reply parcel: the call waits for onTransact but reads
					// nothing back, and a RemoteException is only printed.
					ibinder.transact(2, data, null, 0);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				finally
				{
					data.recycle();
				}
			}

			public IBinder asBinder() {
				return ibinder;
			}
		};
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
	{
		switch (code) {
		case 1:
			reply.writeString(DESCRIPTOR);
			return true;
		case 2:
			// enforceInterface rejects a parcel whose token is not DESCRIPTOR. The three strings
			// and the binder are read in the proxy's write order.
			data.enforceInterface(DESCRIPTOR);
			startPay(data.readString(), data.readString(), data.readString(),
					PayCallbackStub.asInterface(data.readStrongBinder()));
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
