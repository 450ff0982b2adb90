package com.cmcc.mvpad.sm.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The audio player's remote interface, written in the shape aidl generates for it.
 */
public interface PlayerServiceInterface extends IInterface {

	public static abstract class Stub extends Binder implements PlayerServiceInterface {
		private static final String DESCRIPTOR = "com.cmcc.mvpad.sm.media.PlayerServiceInterface";

		static final int TRANSACTION_getCurrentState = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getPlayingPosition = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_playNext = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_playPriv = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_setPlayTypeModel = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PlayerServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PlayerServiceInterface) {
				return (PlayerServiceInterface) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_getCurrentState || code > TRANSACTION_setPlayTypeModel) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_getCurrentState:
				reply.writeNoException();
				reply.writeInt(getCurrentState());
				return true;
			case TRANSACTION_getPlayingPosition:
				reply.writeNoException();
				reply.writeInt(getPlayingPosition());
				return true;
			case TRANSACTION_getDuration:
				reply.writeNoException();
				reply.writeInt(getDuration());
				return true;
			case TRANSACTION_seekTo:
				seekTo(data.readInt());
				break;
			case TRANSACTION_play:
				play(data.readInt(), data.readInt());
				break;
			case TRANSACTION_pause:
				pause();
				break;
			case TRANSACTION_playNext:
				playNext();
				break;
			case TRANSACTION_playPriv:
				playPriv();
				break;
			case TRANSACTION_release:
				release();
				break;
			default:
				setPlayTypeModel(data.readInt());
				break;
			}
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements PlayerServiceInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/** Sends one call with its int arguments and returns the reply's int, if any. */
			private int call(int code, boolean hasResult, int... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					for (int arg : args) {
						data.writeInt(arg);
					}
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return hasResult ? reply.readInt() : 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getCurrentState() throws RemoteException {
				return call(TRANSACTION_getCurrentState, true);
			}

			@Override
			public int getPlayingPosition() throws RemoteException {
				return call(TRANSACTION_getPlayingPosition, true);
			}

			@Override
			public int getDuration() throws RemoteException {
				return call(TRANSACTION_getDuration, true);
			}

			@Override
			public void seekTo(int position) throws RemoteException {
				call(TRANSACTION_seekTo, false, position);
			}

			@Override
			public void play(int arg0, int arg1) throws RemoteException {
				call(TRANSACTION_play, false, arg0, arg1);
			}

			@Override
			public void pause() throws RemoteException {
				call(TRANSACTION_pause, false);
			}

			@Override
			public void playNext() throws RemoteException {
				call(TRANSACTION_playNext, false);
			}

			@Override
			public void playPriv() throws RemoteException {
				call(TRANSACTION_playPriv, false);
			}

			@Override
			public void release() throws RemoteException {
				call(TRANSACTION_release, false);
			}

			@Override
			public void setPlayTypeModel(int model) throws RemoteException {
				call(TRANSACTION_setPlayTypeModel, false, model);
			}
		}
	}

	/** One of the IPlayerManager STATE_* values. */
	public int getCurrentState() throws RemoteException;

	public int getPlayingPosition() throws RemoteException;

	public int getDuration() throws RemoteException;

	public void seekTo(int position) throws RemoteException;

	/** Plays on from where the player stands; the arguments carry nothing the player uses. */
	public void play(int arg0, int arg1) throws RemoteException;

	public void pause() throws RemoteException;

	public void playNext() throws RemoteException;

	public void playPriv() throws RemoteException;

	public void release() throws RemoteException;

	/** 0 repeats one track, 1 plays the list in order, 2 repeats the list. */
	public void setPlayTypeModel(int model) throws RemoteException;
}
