/*
 * Client side of the callback binder. onResult writes the interface token, result code and message
 * into a parcel and sends transaction 2 to the remote binder. The stub reads them back in the same
 * order.
 */
package cn.drabevo.tftpay.plugin.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class PayCallbackProxy implements PayCallback {

	private IBinder remote;
	
	public PayCallbackProxy(IBinder remote) {		
		this.remote = remote;
	}
	
	@Override
	public void onResult(int resultCode, String resultMessage)
	{
		Parcel data=Parcel.obtain();
		Parcel reply=Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken("cn.drabevo.tftpay.plugin.impl.ITempusPayCallBacks");			
			data.writeInt(resultCode);
			data.writeString(resultMessage);
			// Flags 0 makes this a synchronous call. A RemoteException is only printed, and both
			// parcels are recycled in every case.
			remote.transact(2, data, reply, 0);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		finally
		{
			data.recycle();
			reply.recycle();			
		}
	}
	
	@Override
	public IBinder asBinder() {
		return this.remote;
	}
}
