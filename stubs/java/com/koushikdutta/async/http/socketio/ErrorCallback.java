// Replacement for the socket.io client of AndroidAsync, whose served versions lack the form the chat
// calls; SocketIOClient hands on to the served Java socket.io client (io.socket:socket.io-client).
package com.koushikdutta.async.http.socketio;

public interface ErrorCallback {
	void onError(String error);
}
