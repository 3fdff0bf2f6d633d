/*
 * Runs one Bluetooth link at a time: AcceptThread waits for an incoming socket, ConnectThread
 * dials a device, and whichever succeeds hands its socket to connected(), which starts the
 * ConnectedThread that reads and writes. The thread fields and mState change only under the
 * service's lock. Each cancel closes a socket so that the blocked accept, connect or read in that
 * thread returns.
 */
package com.ixsatia.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixsatia.BluetoothGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth link of a duel: listens for a connection or makes one on the app's UUID, then passes
 * bytes both ways. Everything is reported to the handler with BluetoothGameActivity's message codes.
 * Each message goes out with a line break after it, and a read is reported once a whole message has
 * arrived, as the stream may split or join what was written.
 * States: 0 none, 1 listening, 2 connecting, 3 connected.
 */
public class BluetoothService {
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final String NAME = "ixsatia";
	/**
	 * Listening and connecting use this same UUID, so both devices must run with the same
	 * GlobalFunctions value.
	 */
	private static final UUID APP_UUID = UUID.fromString(GlobalFunctions.Bluetooh_uuid);

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BluetoothGameActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Listens for an incoming connection. */
	public synchronized void start() {
		cancelConnecting();
		cancelConnected();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Connects to a device. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// The AcceptThread is left running, so if an incoming socket arrives first, it takes the
		// link instead.
		cancelConnecting();
		cancelConnected();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Reached from AcceptThread while it holds the lock, or from ConnectThread after it has
	 * cleared mConnectThread, so the cancels below never close the socket being handed in.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnecting();
		cancelConnected();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		// The name is queued before the STATE_CONNECTED change, so the handler gets it first.
		Message msg = mHandler.obtainMessage(BluetoothGameActivity.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothGameActivity.DEVICE_NAME, device == null ? null : device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	/** Closes everything. */
	public synchronized void stop() {
		cancelConnecting();
		cancelConnected();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(STATE_NONE);
	}

	/** Sends while connected. */
	public void write(byte[] out) {
		// The thread is picked under the lock but written to outside it, so a slow write does not
		// hold up state changes; when not connected, the bytes are dropped silently.
		ConnectedThread connected;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			connected = mConnectedThread;
		}
		connected.write(out);
	}

	private void cancelConnecting() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Called from the worker threads; it reports the reason as a toast message and moves to
	 * STATE_NONE without cancelling any thread.
	 */
	private void fail(String reason) {
		Message msg = mHandler.obtainMessage(BluetoothGameActivity.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothGameActivity.TOAST, reason);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_NONE);
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mServerSocket;

		AcceptThread() {
			BluetoothServerSocket serverSocket = null;
			try {
				serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, APP_UUID);
			} catch (IOException e) {
				// reported when the thread runs
			}
			mServerSocket = serverSocket;
		}

		@Override
		public void run() {
			if (mServerSocket == null) {
				fail("Unable to listen for a connection");
				return;
			}
			while (BluetoothService.this.getState() != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					// Blocks until a device connects; an IOException ends the loop, including the
					// one cancel() causes by closing the server socket.
					socket = mServerSocket.accept();
				} catch (IOException e) {
					break;
				}
				synchronized (BluetoothService.this) {
					// A socket that arrives while already connected, or after stop(), is closed
					// rather than replacing the link.
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
					} else {
						close(socket);
					}
				}
			}
		}

		void cancel() {
			close(mServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			try {
				mSocket = secure ? device.createRfcommSocketToServiceRecord(APP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(APP_UUID);
			} catch (IOException e) {
				mSocket = null;
			}
		}

		@Override
		public void run() {
			mAdapter.cancelDiscovery();
			try {
				// A null mSocket from a failed create throws here too and is caught by the broad
				// catch, so it is reported like a failed connect.
				mSocket.connect();
			} catch (Exception e) {
				close(mSocket);
				fail("Unable to connect device");
				return;
			}
			synchronized (BluetoothService.this) {
				// Cleared before connected() so that its cancelConnecting() does not close the
				// socket that just connected.
				mConnectThread = null;
			}
			connected(mSocket, mDevice);
		}

		void cancel() {
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
				// the read below reports the lost connection
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			// Collects bytes across reads until a line break. Reads of "1" then "033|2|1\n" give
			// one MESSAGE_READ of the 8 bytes "1033|2|1", and bytes after the last break wait for
			// the next read.
			ByteArrayOutputStream message = new ByteArrayOutputStream();
			while (true) {
				int bytes;
				try {
					bytes = mIn.read(buffer);
				} catch (Exception e) {
					bytes = -1;
				}
				if (bytes < 0) {
					synchronized (BluetoothService.this) {
						// a connection closed on purpose is not lost
						if (mConnectedThread != this) {
							return;
						}
					}
					fail("Device connection was lost");
					return;
				}
				for (int i = 0; i < bytes; i++) {
					if (buffer[i] != '\n') {
						message.write(buffer[i]);
						continue;
					}
					// toByteArray returns a copy, so reset() does not change the bytes already
					// sent to the handler; a lone line break yields an empty message.
					mHandler.obtainMessage(BluetoothGameActivity.MESSAGE_READ, message.size(), -1,
							message.toByteArray()).sendToTarget();
					message.reset();
				}
			}
		}

		/**
		 * The payload must not itself contain a line break, or the reader on the other device
		 * splits it; MESSAGE_WRITE carries the caller's array without the break.
		 */
		void write(byte[] buffer) {
			try {
				mOut.write(buffer);
				mOut.write('\n');
				mOut.flush();
				mHandler.obtainMessage(BluetoothGameActivity.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				fail("Device connection was lost");
			}
		}

		void cancel() {
			close(mSocket);
		}
	}
}
