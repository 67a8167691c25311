// Stand-in for the app's backend, which cannot be had: the REST API of api.ApiService (settings,
// call info that pairs waiting devices into rooms, end waiting, report), the demo clips
// video_1.mp4 .. video_N.mp4, and the socket.io server for both signaling paths (./room.js for
// the namespace "/room", ./digi.js for "/digi", each exporting function(io)). Settings come from
// ./settings.json. Listens on 127.0.0.1, port from env PORT (default 8787).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const settings = JSON.parse(fs.readFileSync(path.join(__dirname, 'settings.json'), 'utf8'));
const waiting = new Map(); // device id -> { room, since }: devices waiting for a partner
const rooms = new Map();   // room id -> [device ids], first the one who waited

function callModel(req, room, status, userId) {
    return {
        room_id: room, room_status: status, user_id: userId,
        user1_device_id: rooms.get(room)[0], user2_device_id: rooms.get(room)[1] || '',
        demo_video: `http://${req.headers.host}/videos/video_1.mp4`,
        video_count: settings.video_count, block_status: settings.block_status,
        app_call: settings.data.app_call, stun_server: settings.stun_server,
    };
}

// Registers the device as waiting, or pairs it with a device already waiting (same room id for
// both; the partner's device id as user_id). While unpaired, user_id is the device's waiting
// ticket, its room id: end_waiting takes that ticket, and a report made with it names the
// partner who joined that room.
function callInfo(req, p) {
    const device = p.device_id || '';
    if (p.last_user_id) console.log(`call ended: ${device} with ${p.last_user_id}, duration ${p.duration}`);
    waiting.delete(device);
    const now = Date.now();
    for (const [id, w] of waiting) {
        if (now - w.since > settings.waiting_seconds * 1000) waiting.delete(id);
    }
    const partner = waiting.keys().next().value;
    if (partner !== undefined) {
        const room = waiting.get(partner).room;
        waiting.delete(partner);
        rooms.get(room).push(device);
        console.log(`paired ${device} with ${partner} in room ${room}`);
        return callModel(req, room, 'paired', partner);
    }
    const room = crypto.randomUUID();
    waiting.set(device, { room, since: now });
    rooms.set(room, [device]);
    console.log(`waiting: ${device} in room ${room}`);
    return callModel(req, room, 'waiting', room);
}

function endWaiting(p) {
    for (const [id, w] of waiting) {
        if (w.room === p.user_id) {
            waiting.delete(id);
            console.log(`end waiting: ${id} (room ${w.room})`);
            return { room_id: w.room, room_status: 'ended', user_id: id };
        }
    }
    return { room_id: '', room_status: 'not_waiting', user_id: p.user_id || '' };
}

function reportUser(p) {
    const room = rooms.get(p.user_id);
    const reported = room ? room.find((id) => id !== p.device_id) || '' : p.user_id || '';
    console.log(`report: ${reported || '(unknown)'} reported by ${p.device_id}`);
    return { room_id: room ? p.user_id : '', room_status: 'reported', user_id: reported };
}

function send(res, code, type, body) {
    res.writeHead(code, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
    res.end(body);
}

const server = http.createServer((req, res) => {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
        const url = new URL(req.url, 'http://localhost');
        const p = Object.fromEntries(url.searchParams);
        Object.assign(p, Object.fromEntries(new URLSearchParams(body)));
        const json = (o) => send(res, 200, 'application/json', JSON.stringify(o));
        const clip = /^\/videos\/(video_(\d+)\.mp4)$/.exec(url.pathname);
        switch (url.pathname) {
            case '/api/settings': return json({ status: true, data: settings.data });
            case '/api/call_info': return json(callInfo(req, p));
            case '/api/end_waiting': return json(endWaiting(p));
            case '/api/report_user': return json(reportUser(p));
        }
        if (clip && clip[2] >= 1 && clip[2] <= settings.video_count) {
            return fs.readFile(path.join(__dirname, clip[1]), (err, data) =>
                err ? send(res, 404, 'text/plain', 'not found') : send(res, 200, 'video/mp4', data));
        }
        send(res, 404, 'text/plain', 'not found');
    });
});

const io = new Server(server);
require('./room')(io);
require('./digi')(io);

const port = Number(process.env.PORT) || 8787;
server.listen(port, '127.0.0.1', () => console.log(`stub server on http://127.0.0.1:${port}/`));
