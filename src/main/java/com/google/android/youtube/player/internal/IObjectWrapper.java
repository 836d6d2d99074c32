/*
 * Binder plumbing for passing a wrapped object between processes: asInterface returns the stub
 * itself when the binder is in this process, and otherwise wraps the remote binder in a proxy that
 * only hands it back.
 */
package com.google.android.youtube.player.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a wrapped object.
 */
public interface IObjectWrapper extends IInterface {
	public abstract static class ObjectWrapperStub extends Binder implements IObjectWrapper {
		private final static class ObjectWrapperProxy implements IObjectWrapper {

			private IBinder remote;

			ObjectWrapperProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}
		}

		public ObjectWrapperStub() {
			// Registering the descriptor is what lets queryLocalInterface on this binder return
			// this object within the same process.
			attachInterface(this, "com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
		}

		public static IObjectWrapper asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface;
			// The lookup succeeds only for a same-process binder registered under this exact
			// descriptor.
			if ((iInterface = binder
					.queryLocalInterface("com.google.android.youtube.player.internal.dynamic.IObjectWrapper")) != null
					&& iInterface instanceof IObjectWrapper) {
				return (IObjectWrapper) iInterface;
			} else {
				return new ObjectWrapperProxy(binder);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// This answers a descriptor query with the same string passed to attachInterface.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
