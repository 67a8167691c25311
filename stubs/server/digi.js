// Stand-in for the app's socket signaling server of the socket call path (namespace "/digi",
// spoken by signaling.SignalingClient): rooms of two devices, named by the room id from the call
// info API. 'create or join' (room): the first device gets 'created' (it is the initiator); the
// second makes the first get 'join', itself gets 'joined', then both get 'ready'; a third gets
// 'full'. 'message' (text or {type, ...}: sdp and candidates), 'emoji' and 'camera_flag' are
// relayed to the other device in the room; when a device leaves or disconnects the other gets 'bye'.
'use strict';

module.exports = function (io) {
    const digi = io.of('/digi');
    digi.on('connection', (socket) => {
        const roomOf = () => [...socket.rooms].find((r) => r !== socket.id);

        socket.on('create or join', (room) => {
            room = String(room);
            const size = digi.adapter.rooms.get(room)?.size || 0;
            if (size === 0) {
                socket.join(room);
                socket.emit('created', room);
            } else if (size === 1) {
                socket.to(room).emit('join', room);
                socket.join(room);
                socket.emit('joined', room);
                digi.to(room).emit('ready', room);
            } else {
                socket.emit('full', room);
            }
        });

        for (const event of ['message', 'emoji', 'camera_flag']) {
            socket.on(event, (data) => {
                const room = roomOf();
                if (room) socket.to(room).emit(event, data);
            });
        }

        socket.on('disconnecting', () => {
            const room = roomOf();
            if (room) socket.to(room).emit('bye', room);
        });
    });
};
