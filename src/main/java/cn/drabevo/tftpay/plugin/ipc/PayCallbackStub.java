/*
 * Receiving side of the callback binder. asInterface returns the local object when the binder
 * lives in this process, and otherwise wraps the binder in PayCallbackProxy. onTransact answers
 * code 1 with the descriptor and dispatches code 2 to the subclass's onResult.
 */
package cn.drabevo.tftpay.plugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PayCallbackStub extends Binder implements PayCallback {
	
	public static PayCallback asInterface(IBinder ibinder)
	{
		if(ibinder==null)
		{
			return null;
		}
		IInterface iinterface = ibinder.queryLocalInterface("cn.drabevo.tftpay.plugin.impl.ITempusPayCallBacks");
		if(iinterface!=null&&(iinterface instanceof PayCallback))
		{
			return (PayCallback)iinterface;
		}
		else
		{
			return new PayCallbackProxy(ibinder);
		}
	}
	
	
	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException 
	{
		switch (code) {
		
		case 1:
			reply.writeString("cn.drabevo.tftpay.plugin.impl.ITempusPayCallBacks");			
			return true;
		case 2:
		{
			// The token must be checked before the reads. The int is read before the string to
			// match the proxy's write order.
			data.enforceInterface("cn.drabevo.tftpay.plugin.impl.ITempusPayCallBacks");			
			onResult(data.readInt(),data.readString());
			return true;
		}
		default:
		
			// Any other code falls back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
	}

}
