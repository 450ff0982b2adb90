/*
 * Stub registers itself under DESCRIPTOR, and asInterface returns whatever queryLocalInterface
 * finds under it. A caller holding the service's binder in the same process therefore gets the
 * Stub object and calls it directly. There is no transact code, so a binder from another process
 * yields null.
 */
package com.cmcc.mvpad.sm.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The audio player's interface, in the shape aidl generates for it. VoicePlayService runs in the
 * app's own process, so a bind hands over the service's own Stub and no call is marshalled.
 */
public interface PlayerServiceInterface extends IInterface {

	public static abstract class Stub extends Binder implements PlayerServiceInterface {
		/**
		 * attachInterface and queryLocalInterface must use the same string; asInterface finds the
		 * local object only under it.
		 */
		private static final String DESCRIPTOR = "com.cmcc.mvpad.sm.media.PlayerServiceInterface";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PlayerServiceInterface asInterface(IBinder obj) {
			// A null binder gives null rather than throwing.
			if (obj == null) {
				return null;
			}
			return (PlayerServiceInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** One of the IPlayerManager STATE_* values. */
	public int getCurrentState() throws RemoteException;

	/**
	 * In milliseconds, as MediaPlayer reports it; 0 until the track is prepared.
	 */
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
