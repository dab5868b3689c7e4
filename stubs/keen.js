// Stands in for Keen IO's event API (api.keen.io/3.0) as KeenClient 5.2.0 calls it: addEvent/addEventAsync POST one
// event to /3.0/projects/{project}/events/{collection} with the write key as the Authorization header.
// GET on the same path with the read key returns the events kept there, so a run can see what the app sent.
const http = require('http');

const PROJECT = 'tribes', WRITE_KEY = 'tribes-keen-write-key', READ_KEY = 'tribes-keen-read-key';
const events = {};

function send(res, status, body) {
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
    const m = new URL(req.url, 'http://x').pathname.match(/^\/3\.0\/projects\/([^/]+)\/events\/([^/]+)$/);
    if (!m) return send(res, 404, { message: 'Resource not found', error_code: 'ResourceNotFoundError' });
    const collection = decodeURIComponent(m[2]);
    const key = req.method === 'GET' ? READ_KEY : WRITE_KEY;
    if (m[1] !== PROJECT || req.headers.authorization !== key) {
        return send(res, 401, { message: 'The API key you provided is not valid for this project.', error_code: 'InvalidApiKeyError' });
    }
    if (req.method === 'GET') return send(res, 200, events[collection] || []);
    if (req.method !== 'POST') return send(res, 405, { message: 'Method not allowed', error_code: 'MethodNotAllowedError' });
    let body = '';
    req.on('data', (chunk) => body += chunk);
    req.on('end', () => {
        let event;
        try {
            event = JSON.parse(body);
        } catch (e) {
            return send(res, 400, { message: 'Request body is not valid JSON.', error_code: 'InvalidJSONError' });
        }
        (events[collection] = events[collection] || []).push(event);
        send(res, 201, { created: true });
    });
}).listen(8701, '127.0.0.1');
