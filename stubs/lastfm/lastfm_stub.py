#!/usr/bin/env python3
"""Stand-in for the Last.fm web service, for runs and tests on this machine (the real service
cannot be reached here). It answers the calls Lyra makes: form POSTs to the API address signed
with api_sig, plus the authorise and join pages, the images its replies name, and a user page
(/user/NAME, JSON) with what was sent for that user. Artists and
albums come from store.json beside this file; users, sessions, now-playing, scrobbles and playlists
are kept in the --state file, if one is named (read at start, written after each change), and
tokens in memory.

    python3 lastfm_stub.py [--port N] [--state FILE]   (0 picks a free port; the port is printed on
    the first line)
"""
import hashlib, html, json, os, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, urlparse
from xml.sax.saxutils import escape

KEY, SECRET = 'YOUR_LASTFM_API_KEY', 'YOUR_LASTFM_API_SECRET'
STORE = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'store.json')))
lock = threading.Lock()
users, tokens, sessions = set(), {}, {}
nowplaying, scrobbles, playlists = {}, [], {}
STATE = sys.argv[sys.argv.index('--state') + 1] if '--state' in sys.argv else None


def save():
    if STATE:
        with open(STATE + '.new', 'w') as out:
            json.dump({'users': sorted(users), 'sessions': sessions, 'nowplaying': nowplaying,
                       'scrobbles': scrobbles, 'playlists': playlists}, out)
        os.replace(STATE + '.new', STATE)


class Failure(Exception):
    def __init__(self, status, code, message):
        Exception.__init__(self, message)
        self.status, self.code = status, code


def el(name, text='', **attrs):
    attr = ''.join(' %s="%s"' % (k, escape(str(v), {'"': '&quot;'})) for k, v in attrs.items())
    return '<%s%s>%s</%s>' % (name, attr, text, name)


def find(table, name):
    for key in table:
        if key.lower() == name.lower():
            return key
    raise Failure(400, 6, 'The item you supplied could not be found')


def counts(match):
    plays = [s for s in scrobbles if match(s)]
    return len({s['user'] for s in plays}), len(plays)


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return 'http://%s:%d' % self.server.server_address

    def reply(self, status, ctype, body):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass

    # The API: every call is a signed form POST.
    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        params = dict(parse_qsl(self.rfile.read(length).decode('utf-8'), keep_blank_values=True))
        try:
            with lock:
                body = self.call(params)
                save()
            self.reply(200, 'text/xml; charset=utf-8', '<?xml version="1.0" encoding="utf-8"?>' + el('lfm', body, status='ok'))
        except Failure as fail:
            self.reply(fail.status, 'text/xml; charset=utf-8', '<?xml version="1.0" encoding="utf-8"?>'
                       + el('lfm', el('error', escape(str(fail)), code=fail.code), status='failed'))

    def call(self, p):
        if p.get('api_key') != KEY:
            raise Failure(403, 10, 'Invalid API key')
        signed = ''.join(k + p[k] for k in sorted(p) if k != 'api_sig') + SECRET
        if p.get('api_sig') != hashlib.md5(signed.encode('utf-8')).hexdigest():
            raise Failure(403, 13, 'Invalid method signature supplied')
        method = getattr(self, 'm_' + p.get('method', '').replace('.', '_'), None)
        if method is None:
            raise Failure(400, 3, 'Invalid Method')
        return method(p)

    def need(self, p, *names):
        for name in names:
            if not p.get(name):
                raise Failure(400, 6, 'Missing parameter: ' + name)

    def user(self, p):
        self.need(p, 'sk')
        if p['sk'] not in sessions:
            raise Failure(403, 9, 'Invalid session key')
        return sessions[p['sk']]

    def m_auth_getToken(self, p):
        token = uuid.uuid4().hex
        tokens[token] = None
        return el('token', token)

    def m_auth_getSession(self, p):
        self.need(p, 'token')
        if p['token'] not in tokens:
            raise Failure(403, 4, 'Invalid authentication token supplied')
        name = tokens[p['token']]
        if name is None:
            raise Failure(403, 14, 'This token has not been authorized')
        del tokens[p['token']]
        key = uuid.uuid4().hex
        sessions[key] = name
        return el('session', el('name', escape(name)) + el('key', key) + el('subscriber', '0'))

    def m_track_updateNowPlaying(self, p):
        self.need(p, 'artist', 'track')
        nowplaying[self.user(p)] = {k: p.get(k) for k in ('artist', 'track', 'album')}
        return el('nowplaying', el('track', escape(p['track'])) + el('artist', escape(p['artist'])))

    def m_track_scrobble(self, p):
        self.need(p, 'artist', 'track', 'timestamp')
        entry = {k: p.get(k) for k in ('artist', 'track', 'album', 'timestamp')}
        entry['user'] = self.user(p)
        scrobbles.append(entry)
        return el('scrobbles', el('scrobble', el('track', escape(p['track'])) + el('artist', escape(p['artist']))
                                  + el('timestamp', p['timestamp'])), accepted='1', ignored='0')

    def m_playlist_create(self, p):
        owner = self.user(p)
        ident = str(len(playlists) + 1)
        playlists[ident] = {'user': owner, 'title': p.get('title', ''), 'tracks': []}
        return el('playlists', el('playlist', el('id', ident) + el('title', escape(p.get('title', '')))), user=owner)

    def m_playlist_addTrack(self, p):
        owner = self.user(p)
        self.need(p, 'playlistID', 'artist', 'track')
        if playlists.get(p['playlistID'], {}).get('user') != owner:
            raise Failure(400, 6, 'Invalid playlist')
        playlists[p['playlistID']]['tracks'].append({'artist': p['artist'], 'track': p['track']})
        return ''

    def image(self, name):
        return self.base() + '/images/' + quote(name.lower().replace(' ', '_').replace('/', '_')) + '.png'

    def tags(self, names):
        return ''.join(el('tag', el('name', escape(t)) + el('url', self.base() + '/tag/' + quote(t))) for t in names)

    def m_artist_getInfo(self, p):
        self.need(p, 'artist')
        name = find(STORE['artists'], p['artist'])
        info = STORE['artists'][name]
        listeners, plays = counts(lambda s: s['artist'].lower() == name.lower())
        similar = ''.join(el('artist', el('name', escape(n)) + el('url', self.base() + '/music/' + quote(n))) for n in info['similar'])
        return el('artist', el('name', escape(name)) + el('url', self.base() + '/music/' + quote(name))
                  + el('image', self.image(name), size='large')
                  + el('stats', el('listeners', listeners) + el('playcount', plays))
                  + el('similar', similar) + el('tags', self.tags(info['tags']))
                  + el('bio', el('summary', escape(info['bio'])) + el('content', escape(info['content']))))

    def album(self, p):
        self.need(p, 'artist', 'album')
        return find(STORE['albums'], p['artist'] + '/' + p['album'])

    def m_album_getInfo(self, p):
        key = self.album(p)
        artist, name = key.split('/', 1)
        info = STORE['albums'][key]
        listeners, plays = counts(lambda s: s['artist'].lower() == artist.lower() and (s.get('album') or '').lower() == name.lower())
        return el('album', el('name', escape(name)) + el('artist', escape(artist))
                  + el('url', self.base() + '/music/' + quote(key)) + el('releasedate', escape(info['release']))
                  + el('image', self.image(key), size='large')
                  + el('listeners', listeners) + el('playcount', plays) + el('toptags', self.tags(info['tags']))
                  + el('wiki', el('summary', escape(info['summary'])) + el('content', escape(info['content']))))

    def m_album_getBuylinks(self, p):
        stores = STORE['albums'][self.album(p)]['stores']
        return el('affiliations', el('physicals', ''.join(
            el('affiliation', el('supplierName', escape(s)) + el('buyLink', escape(self.base() + link))) for s, link in stores.items())))

    # Pages a person opens in a browser, and the images.
    def do_GET(self):
        url = urlparse(self.path)
        q = dict(parse_qsl(url.query))
        if url.path.startswith('/images/') and url.path.endswith('.png'):
            return self.reply(200, 'image/png', png(url.path))
        with lock:
            if url.path.startswith('/user/'):
                name = url.path[len('/user/'):]
                return self.reply(200, 'application/json', json.dumps({
                    'nowplaying': nowplaying.get(name), 'scrobbles': [s for s in scrobbles if s['user'] == name],
                    'playlists': [p for p in playlists.values() if p['user'] == name]}))
            if url.path.startswith('/join'):
                if q.get('user'):
                    users.add(q['user'])
                    save()
                    return self.page('Joined', 'The account %s is ready.' % html.escape(q['user']))
                return self.page('Join', 'Choose a user name:', {})
            if url.path.startswith('/api/auth'):
                if q.get('api_key') != KEY or q.get('token') not in tokens:
                    return self.page('Not authorised', 'Unknown application or token.', status=400)
                if q.get('user') in users:
                    tokens[q['token']] = q['user']
                    return self.page('Authorised', 'Lyra may now use the account %s.' % html.escape(q['user']))
                return self.page('Authorise Lyra', 'Your user name:', {'api_key': KEY, 'token': q['token']})
        self.reply(404, 'text/plain', 'Not found')

    def page(self, title, text, form=None, status=200):
        body = '<p>%s</p>' % text
        if form is not None:
            hidden = ''.join('<input type="hidden" name="%s" value="%s">' % (k, html.escape(v)) for k, v in form.items())
            body += '<form method="get">%s<input name="user"><button>OK</button></form>' % hidden
        self.reply(status, 'text/html; charset=utf-8', '<html><head><title>%s</title></head><body><h1>%s</h1>%s</body></html>' % (title, title, body))


def png(name, size=64):
    """A plain square PNG, its colour taken from the name."""
    rgb = hashlib.md5(name.encode('utf-8')).digest()[:3]
    raw = b''.join(b'\x00' + rgb * size for _ in range(size))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


if __name__ == '__main__':
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 0
    if STATE and os.path.exists(STATE):
        state = json.load(open(STATE))
        users.update(state['users'])
        sessions.update(state['sessions'])
        nowplaying.update(state['nowplaying'])
        scrobbles.extend(state['scrobbles'])
        playlists.update(state['playlists'])
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
