// Parse server for the app, on the local PostgreSQL, with files on disk (server/files) and Cloud Code.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
process.chdir(__dirname);
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const server = new ParseServer({
    appId: 'tribes',
    clientKey: 'tribes-client-key',
    masterKey: 'tribes-master-key',
    databaseURI: 'postgres://tribes:tribes@127.0.0.1:5432/tribes',
    serverURL: 'http://127.0.0.1:1337/parse',
    filesAdapter: new FSFilesAdapter(),
    fileUpload: { enableForAnonymousUser: true },
    enableAnonymousUsers: true,
    allowClientClassCreation: true,
    cloud: __dirname + '/cloud/main.js',
});

server.start().then(() => {
    const app = express();
    app.use('/parse', server.app);
    app.listen(1337, '127.0.0.1', () => console.log('Parse server on http://127.0.0.1:1337/parse'));
});
