// The page side of the ssdObj bridge: what the app calls, and buttons that call the app.
function show(text) { document.getElementById('out').innerHTML = text; }
var config = { initClient: function (platform, channel, version, os) { show('client ' + platform + ' ' + channel + ' ' + version + ' ' + os); } };
var game = { data: null, initdata: function (data) { game.data = data; } };
var birdapi = {
    cbsuccess: function (method, answer) { show(method + ': ' + JSON.stringify(answer)); },
    cberror: function (method, answer) { show(method + ': failed'); }
};
var birdbiz = {
    game: {
        servers: function (platform, token, version) { show('servers ' + platform + ' ' + version); },
        menu: function (platform) { show('menu'); },
        version: function (platform, version) { show('version ' + version); }
    },
    user: {
        detail: function (user) { show('home'); },
        head: function (url) { document.getElementById('head').src = url; }
    },
    feed: { success: function () { show('shared'); } }
};
