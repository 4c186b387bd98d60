#!/usr/bin/env python3
"""Stands in for every outside server the app calls, on one local port.

The app's outside addresses are rewritten to http://127.0.0.1:PORT/HOST/PATH?QUERY (the first path
segment is the original host). Served here: the app's backend (api.example/service/: gateway modes,
OTP, CRM AUTH/FETCH/PUSH, exportcontacts, cardscan OCR with Debian's tesseract), the Microsoft
sign-in (login.microsoftonline.com), the Dynamics 365 Web API under the d365url this server hands
out (<org>/api/data/v9.2/contacts), icanhazip.com, ip-api.io, webservice.checkwa.com,
wrapper.example/getallurl, www.countryflags.io and vcard-app.example/privacy-policy.html. Standard
library only.
Env: STUB_PORT (default 8765), STUB_STATE (folder for state.json; in memory only when unset).
"""
import base64, datetime, email.parser, email.policy, hashlib, hmac, ipaddress, json, os, re
import secrets, struct, subprocess, sys, tempfile, threading, time, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlencode, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
PORT = int(os.environ.get('STUB_PORT', '8765'))
STATE_DIR = os.environ.get('STUB_STATE')
LOCK = threading.Lock()
JWT_KEY = secrets.token_bytes(32)


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


ACCOUNTS, CRM_ACCOUNTS, COUNTRIES = load('accounts.json'), load('crm_accounts.json'), load('countries.json')
TIPS, IP_COUNTRIES, WHATSAPP = load('tips.json'), load('ip_countries.json'), load('whatsapp.json')
STATE = {'scans': [], 'otps': {}, 'backups': {}, 'exports': {}, 'crm': load('crm_contacts.json'),
         'codes': {}, 'tokens': {}, 'refresh': {}}
if STATE_DIR and os.path.exists(os.path.join(STATE_DIR, 'state.json')):
    with open(os.path.join(STATE_DIR, 'state.json'), encoding='utf-8') as f:
        STATE.update(json.load(f))


def save():  # called with LOCK held
    if STATE_DIR:
        os.makedirs(STATE_DIR, exist_ok=True)
        tmp = os.path.join(STATE_DIR, 'state.json.tmp')
        with open(tmp, 'w', encoding='utf-8') as f:
            json.dump(STATE, f)
        os.replace(tmp, os.path.join(STATE_DIR, 'state.json'))


def now_iso(millis=False):
    t = datetime.datetime.now(datetime.timezone.utc)
    return t.strftime('%Y-%m-%dT%H:%M:%S') + ('.%03d' % (t.microsecond // 1000) if millis else '') + 'Z'


def png(iso):
    """A 64x40 solid PNG whose colour comes from the country code."""
    r, g, b = hashlib.md5(iso.encode()).digest()[:3]
    r, g, b = 60 + r % 160, 60 + g % 160, 60 + b % 160
    w, h = 64, 40
    raw = b''.join(b'\x00' + bytes((r, g, b)) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def b64url(data):
    return base64.urlsafe_b64encode(data).rstrip(b'=').decode()


def jwt(claims):
    enc = lambda o: b64url(json.dumps(o, separators=(',', ':')).encode())
    head = enc({'alg': 'HS256', 'typ': 'JWT'}) + '.' + enc(claims)
    return head + '.' + b64url(hmac.new(JWT_KEY, head.encode(), hashlib.sha256).digest())


def country(iso):
    return next((c for c in COUNTRIES if c['ISO'] == iso), COUNTRIES[0])


def crm_account(accountid, secrete):
    return next((a for a in CRM_ACCOUNTS if a['accountid'] == accountid and a['secrete'] == secrete), None)


# --- card OCR -------------------------------------------------------------------------------------
EMAIL_RE = re.compile(r'[\w.+-]+@[\w-]+(?:\.[\w-]+)+')
PHONE_RE = re.compile(r'\+?\(?\d[\d\s().-]{6,}\d')
COMPANY_RE = re.compile(r'\b(ltd|limited|inc|pvt|llp|llc|corp|corporation|company|co\.|gmbh|group|'
                        r'solutions|technologies|enterprises|industries)\b', re.I)
STREET_RE = re.compile(r'\d.*\b(street|st|road|rd|avenue|ave|lane|ln|blvd|boulevard|drive|dr|way|marg|'
                       r'nagar|floor|sector|plot|block)\b', re.I)
WEB_RE = re.compile(r'^(www\.|https?://)|\.(com|net|org|in|example)/?$', re.I)


def parse_card(text):
    lines = [re.sub(r'\s+', ' ', l).strip(' |') for l in text.splitlines()]
    lines = [l for l in lines if len(l) > 1]
    info, used = {}, set()
    for i, l in enumerate(lines):
        m = EMAIL_RE.search(l)
        if m and 'email_id' not in info:
            info['email_id'] = m.group(0)
            used.add(i)
        elif WEB_RE.search(l):
            used.add(i)
    for i, l in enumerate(lines):
        if i in used:
            continue
        for m in PHONE_RE.finditer(l):
            digits = re.sub(r'\D', '', m.group(0))
            if len(digits) >= 8 and 'mobile_no' not in info:
                info['mobile_no'] = ('+' if m.group(0).startswith('+') else '') + digits
                used.add(i)
    for i, l in enumerate(lines):
        if i not in used and STREET_RE.search(l) and 'street' not in info:
            info['street'] = l.rstrip(',')
            used.add(i)
    for i, l in enumerate(lines):
        if i not in used and COMPANY_RE.search(l) and 'company_name' not in info:
            info['company_name'] = l
            used.add(i)
    names = {c['name'].lower(): c['name'] for c in COUNTRIES}
    for i, l in enumerate(lines):
        if i in used or ',' not in l:
            continue
        parts = [re.sub(r'\s*\d[\d\s-]*$', '', p).strip() for p in l.split(',')]
        parts = [p for p in parts if p]
        for p in list(parts):
            if p.lower() in names:
                info['country_name'] = names[p.lower()]
                parts.remove(p)
        if parts and 'city' not in info:
            info['city'] = parts[0]
            if len(parts) > 1:
                info['state'] = parts[1]
            used.add(i)
    for i, l in enumerate(lines):
        if 'country_name' not in info and l.lower() in names:
            info['country_name'] = names[l.lower()]
            used.add(i)
    if info.get('mobile_no', '').startswith('+'):
        # The form keeps the country code in a field of its own: the number goes without the code found.
        for c in sorted(COUNTRIES, key=lambda c: -len(c['ISD'])):
            if info['mobile_no'][1:].startswith(c['ISD']):
                info.setdefault('country_name', c['name'])
                info['mobile_no'] = info['mobile_no'][1 + len(c['ISD']):]
                break
    rest = [i for i in range(len(lines)) if i not in used]
    if rest:
        words = lines[rest[0]].split(' ')
        info['firstname'] = words[0]
        if len(words) > 1:
            info['lastname'] = ' '.join(words[1:])
        if 'company_name' not in info and len(rest) > 1:
            info['company_name'] = lines[rest[1]]
    return info


# --- handler --------------------------------------------------------------------------------------
class Handler(BaseHTTPRequestHandler):
    server_version = 'ReachmeStub/1'

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (time.strftime('%H:%M:%S'), fmt % args))

    @property
    def base(self):
        return 'http://' + self.headers.get('Host', '127.0.0.1:%d' % PORT)

    def reply(self, code, body=None, headers=None, ctype='application/json'):
        data = b'' if body is None else body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if code != 204:
            self.send_header('Content-Type', ctype)
            self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if code != 204 and self.command != 'HEAD':
            self.wfile.write(data)

    def raw_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            out = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0], 16)
                out += self.rfile.read(n)
                self.rfile.readline()
                if n == 0:
                    return out
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def route(self):
        url = urlsplit(self.path)
        parts = url.path.lstrip('/').split('/', 1)
        host, path = parts[0], parts[1] if len(parts) > 1 else ''
        if host == 'common':  # "/common/oauth2/token" drops the base path (ApiInterface.getUser)
            host, path = 'login.microsoftonline.com', url.path.lstrip('/')
        self.query = dict((unquote(k), unquote(v)) for k, _, v in
                          (p.partition('=') for p in url.query.split('&') if p))
        return host, path.rstrip('/')

    def do_GET(self):
        self.dispatch()

    def do_POST(self):
        self.dispatch()

    def dispatch(self):
        host, path = self.route()
        body = self.raw_body() if self.command == 'POST' else b''
        try:
            if host == 'flags' or host == 'www.countryflags.io':
                return self.reply(200, png(path.split('/')[0].split('.')[0].upper()), ctype='image/png')
            if host == 'api.example' and self.command == 'POST':
                if path == 'service/cardscan':
                    return self.cardscan(body)
                req = json.loads(body or b'null')
                if path == 'service/gateway':
                    return self.gateway(req)
                if path == 'service':
                    return self.service(req)
                if path == 'service/exportcontacts':
                    return self.export(req)
            if host == 'login.microsoftonline.com':
                return self.signin(path, body)
            if path.startswith('api/data/v9.2/contacts') and any(a['org'] == host for a in CRM_ACCOUNTS):
                return self.dynamics(host, body)
            if host == 'vcard-app.example' and path == 'privacy-policy.html':
                return self.reply(200, b'<!DOCTYPE html><html><head><title>Privacy Policy</title></head><body>'
                                  b'<h1>Privacy Policy</h1><p>This page stands in for the app\'s privacy policy page.</p>'
                                  b'</body></html>', ctype='text/html; charset=utf-8')
            if host == 'icanhazip.com':
                return self.reply(200, (self.client_address[0] + '\n').encode(), ctype='text/plain')
            if host == 'ip-api.io' and path.startswith('json/'):
                return self.ip_country(path[5:])
            if host == 'webservice.checkwa.com' and self.command == 'POST':
                req = json.loads(body or b'{}')
                full = re.sub(r'\D', '', (req.get('cod') or '') + (req.get('num') or ''))
                num = re.sub(r'\D', '', req.get('num') or '')
                ok = full in WHATSAPP['registered'] or num in WHATSAPP['registered']
                return self.reply(200 if ok else 404, {'code': '001' if ok else '002'})
            if host == 'wrapper.example' and path == 'getallurl':
                svc = self.base + '/api.example/service/'
                return self.reply(200, {'REACHME': svc, 'ENTERPRISE': svc, 'EXPORT': svc + 'exportcontacts',
                                        'CARDSCAN': svc + 'cardscan'})
            self.reply(404, {'message': 'No route for %s %s/%s' % (self.command, host, path)})
        except (ValueError, AttributeError, TypeError) as e:
            self.reply(400, {'message': 'Bad request: %s' % e})

    # --- api.example/service/gateway ---
    def gateway(self, req):
        mode = req.get('mode')
        if mode == 'ISD':
            return self.reply(200, {'countries': [
                {'ISD': c['ISD'], 'ISO': c['ISO'], 'flag': '%s/flags/%s.png' % (self.base, c['ISO']),
                 'name': c['name']} for c in COUNTRIES]})
        if mode == 'LOGIN':
            acc = next((a for a in ACCOUNTS if a['email'].lower() == (req.get('email') or '').lower()
                        and a['password'] == req.get('password')), None)
            if acc is None:
                return self.reply(401, {'message': 'Invalid email or password'})
            return self.reply(200, {k: v for k, v in acc.items() if k != 'password'},
                              {'scanurl': self.base + '/api.example/service/cardscan'})
        if mode == 'SCAN':
            if not req.get('scanid') or not req.get('id'):
                return self.reply(400, {'message': 'scanid and id are required'})
            with LOCK:
                STATE['scans'].append({'by': req['id'], 'card': req['scanid'], 'sender': req.get('sender'),
                                       'deviceid': req.get('deviceid'), 'at': now_iso()})
                save()
            return self.reply(200, {'status': 'SUCCESS'})
        if mode == 'DYK':
            return self.reply(200, {str(i + 1): t for i, t in enumerate(TIPS['tips'][:5])},
                              {'android': TIPS['android']})
        if mode == '':
            return self.reply(200, {}, {'android': TIPS['android_code']})
        if mode in ('LASTBACKUPDATE', 'RESTORE'):
            b = STATE['backups'].get(req.get('id') or '')
            if b is None:
                return self.reply(404, {'message': 'No backup found'})
            if mode == 'RESTORE':
                return self.reply(200, {k: b[k] for k in ('mobile', 'deviceid', 'devicetype', 'profile', 'contacts')}
                                  | {'lastbackup': b['saved_at']})
            return self.reply(200, {'odata.metadata': self.base + '/api.example/service/$metadata#backups/@Element',
                                    'odata.etag': 'W/"%s"' % b['etag'], 'itl_backupid': b['backupid'],
                                    'RowKey': req['id'], 'createdon': b['createdon'][:19] + 'Z',
                                    'Timestamp': b['saved_at'], 'lastbackup': b['saved_at'][:19] + 'Z',
                                    'itl_name': b.get('sender') or ''})
        if mode == 'BACKUP':
            if not req.get('id'):
                return self.reply(400, {'message': 'id is required'})
            with LOCK:
                old = STATE['backups'].get(req['id'], {})
                at = now_iso(True)
                STATE['backups'][req['id']] = {
                    'mobile': req.get('mobile'), 'deviceid': req.get('deviceid'),
                    'devicetype': req.get('devicetype'), 'sender': req.get('sender'),
                    'clientdate': req.get('lastbackup'), 'profile': req.get('profile'),
                    'contacts': req.get('contacts') or [], 'saved_at': at, 'etag': uuid.uuid4().hex,
                    'createdon': old.get('createdon', at), 'backupid': old.get('backupid', str(uuid.uuid4()))}
                save()
            return self.reply(200, {'status': 'SUCCESS', 'count': len(req.get('contacts') or [])})
        self.reply(400, {'message': 'Unknown mode %r' % mode})

    # --- api.example/service/ (OTP and CRM modes) ---
    def service(self, req):
        mode = req.get('mode')
        if mode == 'OTPGEN':
            if not req.get('email'):
                return self.reply(400, {'message': 'email is required'})
            code = '%04d' % secrets.randbelow(10000)
            with LOCK:
                STATE['otps'][req['email'].lower()] = code
                save()
            return self.reply(200, {'status': 'SUCCESS', 'OTP': code})
        if mode == 'OTPVALIDATE':
            otp = req.get('OTP') or req.get('oTP') or req.get('otp')
            key = (req.get('email') or '').lower()
            with LOCK:
                if not otp or STATE['otps'].get(key) != otp:
                    return self.reply(400, {'message': 'Invalid OTP'})
                del STATE['otps'][key]
                save()
            return self.reply(200, {'status': 'SUCCESS'})
        if mode not in ('AUTH', 'FETCH', 'PUSH'):
            return self.reply(400, {'message': 'Unknown mode %r' % mode})
        acc = crm_account(req.get('accountid'), req.get('secrete'))
        if acc is None:
            return self.reply(401, {'message': 'Invalid URL or Account credentials'},
                              {'Message': 'Invalid URL or Account credentials'})
        if mode == 'AUTH':
            return self.reply(200, {'status': 'SUCCESS'}, {'d365url': '%s/%s/' % (self.base, acc['org'])})
        if mode == 'FETCH':
            keys = [('firstname', req.get('search_firstname')), ('lastname', req.get('search_lastname')),
                    ('company', req.get('search_organisation'))]
            # The app's keyword search sends one keyword in all three fields: any field may match.
            found = [c for c in STATE['crm'].get(acc['org'], [])
                     if any((c.get(f) or '').lower().startswith(v.lower()) for f, v in keys if v)
                     or not any(v for _, v in keys)]
            return self.reply(200, [{'fname': c.get('firstname'), 'lname': c.get('lastname'),
                                     'mobile': c.get('mobilephone'), 'company': c.get('company'),
                                     'email': c.get('emailaddress1')} for c in found])
        c = req.get('contact') or {}
        if not (c.get('fname') or c.get('lname')):
            return self.reply(400, {'message': 'contact name is required'})
        names = {'fname': 'firstname', 'lname': 'lastname', 'mobile': 'mobilephone', 'email': 'emailaddress1',
                 'email1': 'emailaddress2', 'email2': 'emailaddress3', 'designation': 'jobtitle',
                 'organization': 'company', 'street': 'address1_line1', 'city': 'address1_city',
                 'state': 'address1_stateorprovince', 'pinCode': 'address1_postalcode',
                 'country': 'address1_country', 'workwesite': 'websiteurl'}
        rec = {names.get(k, k): v for k, v in c.items()}
        rec['fullname'] = ' '.join(x for x in (c.get('fname'), c.get('lname')) if x)
        self.store_crm(acc['org'], rec)
        return self.reply(200, {'status': 'SUCCESS'})

    def store_crm(self, org, rec):
        rec.update(contactid=str(uuid.uuid4()), createdon=now_iso())
        with LOCK:
            STATE['crm'].setdefault(org, []).append(rec)
            save()

    def export(self, req):
        if not isinstance(req, list) or not all(isinstance(e, dict) and e.get('useremail') for e in req):
            return self.reply(400, {'message': 'A list of exports with useremail is expected'})
        with LOCK:
            for e in req:
                STATE['exports'].setdefault(e['useremail'].lower(), []).append(dict(e, received=now_iso()))
            save()
        return self.reply(200, {'status': 'SUCCESS', 'contacts': sum(len(e.get('contacts') or []) for e in req)})

    def cardscan(self, body):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + self.headers.get('Content-Type', '').encode() + b'\r\n\r\n' + body)
        part = next((p for p in msg.iter_parts() if p.get_param('name', header='content-disposition') == 'file'),
                    None) if msg.is_multipart() else None
        if part is None:
            return self.reply(400, {'message': 'multipart part "file" is required'})
        with tempfile.NamedTemporaryFile(suffix=os.path.splitext(part.get_filename() or '')[1] or '.img') as f:
            f.write(part.get_payload(decode=True))
            f.flush()
            try:
                out = subprocess.run(['tesseract', f.name, 'stdout'], capture_output=True, timeout=120,
                                     env=dict(os.environ, OMP_THREAD_LIMIT='1'))  # all cores made a card take 30 s
            except FileNotFoundError:
                return self.reply(503, {'message': 'tesseract is not installed'})
        if out.returncode != 0:
            return self.reply(422, {'message': 'Image could not be read'})
        return self.reply(200, parse_card(out.stdout.decode('utf-8', 'replace')))

    # --- login.microsoftonline.com ---
    def signin(self, path, body):
        if path == 'common/oauth2/authorize' and self.command == 'GET':
            q = self.query
            if not q.get('redirect_uri') or q.get('response_type') != 'code':
                return self.reply(400, {'error': 'invalid_request'})
            org = urlsplit(q.get('resource', '')).path.strip('/').split('/')[0]
            acc = next((a for a in CRM_ACCOUNTS if a['org'] == org), CRM_ACCOUNTS[0])
            code = secrets.token_urlsafe(24)
            with LOCK:
                STATE['codes'][code] = {'name': acc['accountid'], 'org': acc['org'],
                                        'redirect_uri': q['redirect_uri']}
                save()
            sep = '&' if '?' in q['redirect_uri'] else '?'
            loc = q['redirect_uri'] + sep + urlencode({'code': code, 'session_state': uuid.uuid4()})
            return self.reply(302, {}, {'Location': loc})
        if path == 'common/oauth2/token' and self.command == 'POST':
            form = dict(parse_qsl(body.decode(), keep_blank_values=True))
            with LOCK:
                if form.get('grant_type') == 'authorization_code':
                    grant = STATE['codes'].pop(form.get('code', ''), None)
                    if grant and form.get('redirect_uri') not in (None, grant['redirect_uri']):
                        grant = None
                elif form.get('grant_type') == 'refresh_token':
                    grant = STATE['refresh'].pop(form.get('refresh_token', ''), None)
                else:
                    return self.reply(400, {'error': 'unsupported_grant_type'})
                if grant is None:
                    save()
                    return self.reply(400, {'error': 'invalid_grant', 'error_description': 'Unknown or used grant'})
                iat = int(time.time())
                token = jwt({'aud': grant['org'], 'iat': iat, 'nbf': iat, 'exp': iat + 3600, 'name': grant['name'],
                             'appid': form.get('client_id', ''), 'oid': str(uuid.uuid5(uuid.NAMESPACE_DNS, grant['name']))})
                refresh = secrets.token_urlsafe(32)
                STATE['tokens'][token] = {'name': grant['name'], 'org': grant['org'], 'exp': iat + 3600}
                STATE['refresh'][refresh] = {'name': grant['name'], 'org': grant['org']}
                save()
            return self.reply(200, {'token_type': 'Bearer', 'scope': 'user_impersonation', 'expires_in': '3600',
                                    'ext_expires_in': '3600', 'expires_on': str(iat + 3600), 'not_before': str(iat),
                                    'resource': '%s/%s/' % (self.base, grant['org']), 'access_token': token,
                                    'refresh_token': refresh, 'id_token': token})
        self.reply(404, {'error': 'not_found'})

    # --- <org>/api/data/v9.2/contacts ---
    def dynamics(self, org, body):
        auth = self.headers.get('Authorization', '')
        tok = STATE['tokens'].get(auth[7:] if auth.startswith('Bearer ') else auth)
        if tok is None or tok['org'] != org:
            return self.reply(403, {'error': {'code': '0x80072560', 'message': 'The user is not a member of the organization.'}})
        if tok['exp'] < time.time():
            return self.reply(401, {'error': {'code': '0x80040220', 'message': 'The access token has expired.'}})
        if self.command == 'POST':
            rec = json.loads(body or b'{}')
            if not isinstance(rec, dict):
                return self.reply(400, {'error': {'message': 'A contact object is expected'}})
            self.store_crm(org, rec)
            return self.reply(204, None, {'OData-EntityId': '%s/%s/api/data/v9.2/contacts(%s)' % (self.base, org, rec['contactid'])})
        flt = self.query.get('$filter', '')
        conds = [(f, v.replace("''", "'")) for f, v in re.findall(r"startswith\((\w+),\s*'((?:[^']|'')*)'\)", flt)]
        if flt and not conds:
            return self.reply(400, {'error': {'code': '0x0', 'message': 'Unsupported $filter: ' + flt}})
        found = [c for c in STATE['crm'].get(org, [])
                 if all(str(c.get(f) or '').lower().startswith(v.lower()) for f, v in conds)]
        sel = [s for s in self.query.get('$select', '').split(',') if s]
        out = []
        for c in found:
            c.setdefault('contactid', str(uuid.uuid5(uuid.NAMESPACE_URL, org + json.dumps(c, sort_keys=True))))
            row = {'@odata.etag': 'W/"%d"' % (zlib.crc32(json.dumps(c, sort_keys=True).encode()))}
            row.update({k: c.get(k) for k in sel} if sel else c)
            row['contactid'] = c['contactid']
            if 'parentcustomerid_account' in self.query.get('$expand', ''):
                row['parentcustomerid_account'] = {'name': c['company']} if c.get('company') else None
            out.append(row)
        res = {'@odata.context': '%s/%s/api/data/v9.2/$metadata#contacts' % (self.base, org)}
        if self.query.get('$count') == 'true':
            res['@odata.count'] = len(out)
        res['value'] = out
        self.reply(200, res)

    def ip_country(self, ip):
        try:
            addr = ipaddress.ip_address(ip.strip('/'))
        except ValueError:
            return self.reply(400, {'message': 'Invalid IP address'})
        entry = next((r for r in IP_COUNTRIES['ranges'] if addr in ipaddress.ip_network(r['cidr'])),
                     IP_COUNTRIES['default'])
        c = country(entry['ISO'])
        self.reply(200, {'ip': str(addr), 'city': entry.get('city'), 'region_name': entry.get('region'),
                         'country_code': c['ISO'], 'country_name': c['name'], 'callingCode': c['ISD'],
                         'currency': c.get('currency'), 'countryCapital': c.get('capital'),
                         'flagUrl': '%s/flags/%s.png' % (self.base, c['ISO']),
                         'emojiFlag': ''.join(chr(0x1F1E6 + ord(ch) - 65) for ch in c['ISO']),
                         'is_in_european_union': False,
                         'suspiciousFactors': {'isProxy': False, 'isSuspicious': False, 'isTorNode': False,
                                               'isSpam': False}})


if __name__ == '__main__':
    srv = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    sys.stderr.write('reachme stubs on http://127.0.0.1:%d/\n' % PORT)
    srv.serve_forever()
