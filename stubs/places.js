// Stands in for the Google Places web service (maps.googleapis.com/maps/api/place/): autocomplete/json and
// details/json, answered from the places in places.json; the key must be the app's Places key.
const http = require('http');
const places = require('./places.json');

const KEY = 'tribes-places-key';

function send(res, body) {
    res.writeHead(200, { 'Content-Type': 'application/json; charset=UTF-8' });
    res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
    const url = new URL(req.url, 'http://x');
    const q = url.searchParams;
    if (q.get('key') !== KEY) {
        return send(res, { status: 'REQUEST_DENIED', error_message: 'The provided API key is invalid.' });
    }
    if (url.pathname === '/maps/api/place/autocomplete/json') {
        const input = (q.get('input') || '').toLowerCase();
        if (!input) return send(res, { status: 'INVALID_REQUEST', predictions: [] });
        const found = places.filter((p) => p.description.toLowerCase().includes(input))
            .map((p) => ({ place_id: p.place_id, description: p.description }));
        return send(res, { status: found.length ? 'OK' : 'ZERO_RESULTS', predictions: found });
    }
    if (url.pathname === '/maps/api/place/details/json') {
        const p = places.find((p) => p.place_id === q.get('placeid'));
        if (!p) return send(res, { status: 'NOT_FOUND' });
        return send(res, { status: 'OK', result: { name: p.name, geometry: { location: { lat: p.lat, lng: p.lng } } } });
    }
    res.writeHead(404);
    res.end();
}).listen(8702, '127.0.0.1');
