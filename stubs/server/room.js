// Stand-in for the app's signaling server of the room call path (namespace "/room", spoken by
// webrtc_call.SignalingClient): rooms of two devices, named by the room id from the call info API.
// 'join' (room): the first device gets 'joined' {initiator: true}; the second gets 'joined'
// {initiator: false, offer, candidates} with the offer ({type, sdp}) and candidates ({id, label,
// candidate}) the first sent while alone; a third gets 'full'. 'sdp', 'candidate' and
// 'remove-candidates' go to the other device (kept for it while it has not joined). When a device
// sends 'leave' or disconnects, the other gets 'closed' and the room is gone.
'use strict';

module.exports = function (io) {
    const rooms = new Map(); // room id -> { members: [socket], offer, candidates: [] }

    io.of('/room').on('connection', (socket) => {
        let id = null;
        const room = () => rooms.get(id);
        const other = () => room() && room().members.find((s) => s !== socket);

        socket.on('join', (roomId) => {
            roomId = String(roomId);
            if (!rooms.has(roomId)) rooms.set(roomId, { members: [], offer: null, candidates: [] });
            const r = rooms.get(roomId);
            if (id !== null || r.members.length >= 2) return socket.emit('full', roomId);
            id = roomId;
            r.members.push(socket);
            const initiator = r.members.length === 1;
            socket.emit('joined', initiator ? { initiator } : { initiator, offer: r.offer, candidates: r.candidates });
            r.offer = null;
            r.candidates = [];
        });

        socket.on('sdp', (sdp) => {
            if (other()) other().emit('sdp', sdp);
            else if (room()) room().offer = sdp;
        });

        socket.on('candidate', (candidate) => {
            if (other()) other().emit('candidate', candidate);
            else if (room()) room().candidates.push(candidate);
        });

        socket.on('remove-candidates', (list) => {
            if (other()) return other().emit('remove-candidates', list);
            if (room()) room().candidates = room().candidates.filter((c) =>
                !list.some((x) => x.candidate === c.candidate && x.label === c.label));
        });

        const leave = () => {
            if (!room()) return;
            if (other()) other().emit('closed', id);
            rooms.delete(id);
            id = null;
        };
        socket.on('leave', leave);
        socket.on('disconnect', leave);
    });
};
