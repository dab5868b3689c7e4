// Stands in for the messaging SDK's mobile API (mobileapi-v2.intercom.io) as ICMEngine calls it: POST auth/tokens
// (Basic app id:API key) gives an access token; POST users and POST events need it as a Bearer token.
// GET /tokens, /users and /events return what was kept, so a run can see what the app sent.
const http = require('http');
const crypto = require('crypto');

const tokens = {}, users = [], events = [];

function send(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
}

function unauthorized(res) {
    send(res, 401, { type: 'error.list', errors: [{ code: 'unauthorized', message: 'Access Token Invalid' }] });
}

function tokenRequest(req, body, res) {
    const basic = (req.headers.authorization || '').match(/^Basic (.+)$/);
    const [, appId, apiKey] = (basic && Buffer.from(basic[1], 'base64').toString().match(/^([^:]*):(.*)$/)) || [];
    if (!appId || !apiKey) return unauthorized(res);
    const token = crypto.randomBytes(16).toString('hex');
    tokens[token] = { access_token: token, app_id: appId, api_key: apiKey, data: body.data, hmac: body.hmac };
    send(res, 200, { access_token: token, token_type: 'bearer' });
}

function userRequest(app, body, res) {
    const fields = body.user || {};
    let user = users.find((u) => u.app_id === app.app_id && ((fields.id && u.id === fields.id)
        || (fields.user_id && u.user_id === fields.user_id) || (fields.email && u.email === fields.email)));
    if (!user) {
        user = { id: crypto.randomBytes(12).toString('hex'), app_id: app.app_id, created_at: Math.floor(Date.now() / 1000) };
        users.push(user);
    }
    Object.assign(user, fields, { id: user.id, updated_at: Math.floor(Date.now() / 1000) });
    send(res, 200, Object.assign({ type: 'user' }, user));
}

http.createServer((req, res) => {
    const path = new URL(req.url, 'http://x').pathname;
    if (req.method === 'GET') {
        const kept = { '/tokens': Object.values(tokens), '/users': users, '/events': events }[path];
        return kept ? send(res, 200, kept) : send(res, 404, {});
    }
    let text = '';
    req.on('data', (chunk) => text += chunk);
    req.on('end', () => {
        let body;
        try {
            body = text ? JSON.parse(text) : {};
        } catch (e) {
            return send(res, 400, { type: 'error.list', errors: [{ code: 'parameter_invalid', message: 'Invalid JSON' }] });
        }
        if (path === '/auth/tokens') return tokenRequest(req, body, res);
        const bearer = (req.headers.authorization || '').match(/^Bearer (.+)$/);
        const app = bearer && tokens[bearer[1]];
        if (path !== '/users' && path !== '/events') return send(res, 404, {});
        if (!app) return unauthorized(res);
        if (path === '/users') return userRequest(app, body, res);
        events.push(Object.assign({ app_id: app.app_id }, body));
        send(res, 202, {});
    });
}).listen(8703, '127.0.0.1');
