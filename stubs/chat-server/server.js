// Stand-in for the game's chat server (the game's own server, not rebuilt here). It keeps the
// players of each room of the "/chat" namespace and relays:
//   register {id, username, profile, room_id} -> the newcomer gets on_current_users (argument 0: an
//     array of objects, one for each player already there, whose value is that player's JSON as a
//     string), the others on_new_user
//   send_message {message} -> everyone in the room, sender included, gets on_message
//     {result: "<JSON of {success, resultset: {message, sender, profile, message_date in seconds}}>"}
//   close_connection, or a dropped connection -> the others get on_user_disconnect {id}
// Listens on 127.0.0.1, port PORT (11000 unless set).
const http = require('http');
const { Server } = require('socket.io');

const port = Number(process.env.PORT || 11000);
const server = http.createServer();
const io = new Server(server);
const chat = io.of('/chat');

chat.on('connection', (socket) => {
  let player = null;

  const leave = () => {
    if (!player) return;
    socket.to(String(player.room_id)).emit('on_user_disconnect', { id: player.id });
    socket.leave(String(player.room_id));
    socket.data.player = null;
    player = null;
  };

  socket.on('register', async (data) => {
    leave();
    player = { id: data.id, username: data.username, profile: data.profile, room_id: data.room_id };
    const room = String(player.room_id);
    const others = [];
    for (const other of await chat.in(room).fetchSockets()) {
      if (other.data.player) others.push({ [other.id]: JSON.stringify(other.data.player) });
    }
    socket.data.player = player;
    socket.join(room);
    socket.emit('on_current_users', others);
    socket.to(room).emit('on_new_user', player);
  });

  socket.on('send_message', (data) => {
    if (!player) return;
    const result = {
      success: true,
      resultset: {
        message: String(data.message),
        sender: player.username,
        profile: player.profile,
        message_date: Math.floor(Date.now() / 1000),
      },
    };
    chat.to(String(player.room_id)).emit('on_message', { result: JSON.stringify(result) });
  });

  socket.on('close_connection', leave);

  socket.on('disconnect', leave);
});

server.listen(port, '127.0.0.1', () => console.log(`chat server listening on port ${port}`));
