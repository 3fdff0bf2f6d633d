// Replacement for the socket.io client of AndroidAsync, whose served versions lack the form the chat
// calls; SocketIOClient hands on to the served Java socket.io client (io.socket:socket.io-client).
// One SocketIOClient is one namespace of a connection; every callback is delivered through the
// Handler given to connect(). A connection is tried once: its callback reports the failure, and no
// later retry runs it again. disconnect() on any of its clients ends the whole connection.
package com.koushikdutta.async.http.socketio;

import android.os.Handler;

import io.socket.client.Ack;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All namespace clients of one connection share one io.socket Manager; the disconnect callback
 * always gets null, whatever reason io.socket gives, and event arguments arrive as a JSONArray
 * with any trailing io.socket Ack split off into an Acknowledge.
 */
public class SocketIOClient {
	private final Manager manager;
	// every namespace socket of this client's connection
	private final List<Socket> connection;
	private final Socket socket;
	private final Handler handler;
	private DisconnectCallback disconnectCallback;
	private ErrorCallback errorCallback;
	private JSONCallback jsonCallback;
	private StringCallback stringCallback;

	private SocketIOClient(Manager manager, List<Socket> connection, String namespace, Handler handler) {
		this.manager = manager;
		this.connection = connection;
		this.socket = manager.socket(namespace);
		connection.add(socket);
		this.handler = handler;
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			public void call(Object... args) {
				deliver(new Runnable() {
					public void run() {
						if (disconnectCallback != null) {
							disconnectCallback.onDisconnect(null);
						}
					}
				});
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			public void call(final Object... args) {
				deliver(new Runnable() {
					public void run() {
						if (errorCallback != null) {
							errorCallback.onError(String.valueOf(args.length > 0 ? args[0] : null));
						}
					}
				});
			}
		});
		socket.on("message", new Emitter.Listener() {
			public void call(final Object... args) {
				final Acknowledge acknowledge = acknowledgeOf(args);
				deliver(new Runnable() {
					public void run() {
						if (args.length > 0 && args[0] instanceof JSONObject) {
							if (jsonCallback != null) {
								jsonCallback.onJSON((JSONObject) args[0], acknowledge);
							}
						} else if (stringCallback != null) {
							stringCallback.onString(args.length > 0 ? String.valueOf(args[0]) : null, acknowledge);
						}
					}
				});
			}
		});
	}

	/** Connects to the server of uri; its path, if any, is a namespace that of() joins. */
	public static void connect(String uri, ConnectCallback callback, Handler handler) {
		try {
			URI server = new URI(uri);
			Manager.Options options = new Manager.Options();
			options.reconnection = false;
			Manager manager = new Manager(new URI(server.getScheme() + "://" + server.getRawAuthority()), options);
			new SocketIOClient(manager, new CopyOnWriteArrayList<Socket>(), "/", handler).open(callback);
		} catch (Exception e) {
			callback.onConnectCompleted(e, null);
		}
	}

	/** Joins a namespace over this client's connection. */
	public void of(String namespace, ConnectCallback callback) {
		new SocketIOClient(manager, connection, namespace, handler).open(callback);
	}

	private void open(final ConnectCallback callback) {
		socket.once(Socket.EVENT_CONNECT, new Emitter.Listener() {
			public void call(Object... args) {
				deliver(new Runnable() {
					public void run() {
						callback.onConnectCompleted(null, SocketIOClient.this);
					}
				});
			}
		});
		socket.once(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			public void call(final Object... args) {
				deliver(new Runnable() {
					public void run() {
						callback.onConnectCompleted(new Exception(String.valueOf(args.length > 0 ? args[0] : null)), null);
					}
				});
			}
		});
		socket.connect();
	}

	public void emit(String event, JSONArray arguments) {
		Object[] args = new Object[arguments.length()];
		for (int i = 0; i < args.length; i++) {
			args[i] = arguments.opt(i);
		}
		socket.emit(event, args);
	}

	public void addListener(final String event, final EventCallback callback) {
		socket.on(event, new Emitter.Listener() {
			public void call(Object... args) {
				final Acknowledge acknowledge = acknowledgeOf(args);
				final JSONArray arguments = new JSONArray();
				for (Object arg : args) {
					if (!(arg instanceof Ack)) {
						arguments.put(arg);
					}
				}
				deliver(new Runnable() {
					public void run() {
						callback.onEvent(event, arguments, acknowledge);
					}
				});
			}
		});
	}

	public boolean isConnected() {
		return socket.connected();
	}

	public void disconnect() {
		for (Socket namespace : connection) {
			namespace.disconnect();
		}
	}

	public void setDisconnectCallback(DisconnectCallback callback) {
		disconnectCallback = callback;
	}

	public void setErrorCallback(ErrorCallback callback) {
		errorCallback = callback;
	}

	public void setJSONCallback(JSONCallback callback) {
		jsonCallback = callback;
	}

	public void setStringCallback(StringCallback callback) {
		stringCallback = callback;
	}

	private void deliver(Runnable runnable) {
		handler.post(runnable);
	}

	private static Acknowledge acknowledgeOf(Object[] args) {
		if (args.length == 0 || !(args[args.length - 1] instanceof Ack)) {
			return null;
		}
		final Ack ack = (Ack) args[args.length - 1];
		return new Acknowledge() {
			public void acknowledge(JSONArray arguments) {
				Object[] values = new Object[arguments.length()];
				for (int i = 0; i < values.length; i++) {
					values[i] = arguments.opt(i);
				}
				ack.call(values);
			}
		};
	}
}
