#!/usr/bin/env python3
"""Stand-in for the app's own servers (content, account, lyrics, song addresses, pay switches,
update check), which cannot be had here. It answers the app's server calls from
catalogue.json: lookups by id, paging with a true total, keyword search, per-user favourites kept
while it runs, QR tickets, the radio offset. Sign-in is a plain stand-in: a user of the catalogue
signs in by phone with any six-digit code, by name and password, or by scanning a QR ticket
(/api/user/qr/scan). VIP and pay answer "not VIP / not paid", the update check "no newer version",
and no ad is served. Song addresses point at silence.mp3, images at cover.png. Binds to localhost
only.

    python3 stubs/server/stand_in_server.py --port 8080
"""
import argparse
import base64
import json
import os
import random
import re
import threading
import time
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'catalogue.json'), encoding='utf-8') as f:
    DATA = json.load(f)
SONGS = {s['id']: s for s in DATA['songs']}
for v in DATA['videos']:  # a song with an MV says so
    SONGS[v['_rid']]['hasmv'] = 1
ALBUMS = {a['id']: a for a in DATA['albums']}
ARTISTS = {a['id']: a for a in DATA['artists']}
LISTS = {s['id']: s for s in DATA['songLists']}
BILLBOARDS = {b['id']: b for g in DATA['billboards'] for b in g['billboards']}
MODULES = {m['id']: m for z in DATA['hiResZones'] for m in z['modules']}
BOOKS = {b['mBookId']: b for b in DATA['books']}
RADIOS = {r['radioId']: r for r in DATA['radios']}
USERS = {u['uid']: u for u in DATA['users']}
QUALITIES = ['auto', 'fluent', 'high', 'perfect', 'lossless', 'hires', 'zp501', 'zply', 'dd', 'ar501', 'bcms']

# What the run keeps: sessions (sid -> uid), favourites, SMS tokens, QR tickets, FM favourites.
LOCK = threading.Lock()
SESSIONS, SMS, QR, FM_FAV, LAST = {}, {}, {}, set(), {'uid': 0}
FAV = {u['uid']: {k: list(v) for k, v in u.get('_fav', {}).items()} for u in DATA['users']}
ROUTES = {}


def route(*paths):
    def register(fn):
        for p in paths:
            ROUTES[p] = fn
        return fn
    return register


def ok(data, msg='success'):
    return {'code': 0, 'msg': msg, 'data': data}


def err(code, msg):
    return {'code': code, 'msg': msg}


def pub(o):
    """The object as sent: without the stand-in's own '_' keys."""
    return {k: v for k, v in o.items() if not k.startswith('_')}


def num(q, key, default=0):
    try:
        return int(q.get(key) or default)
    except ValueError:
        return default


def page(items, q, pn='pn', rn='rn', start=None):
    items = list(items)
    size = num(q, rn, len(items) or 1)
    first = num(q, start) if start else num(q, pn) * size
    return {'list': items[first:first + size], 'total': len(items)}


def songs(ids):
    return [pub(SONGS[i]) for i in ids if i in SONGS]


def find(items, q, key='id'):
    return items.get(num(q, key))


def match(text, kw):
    return bool(kw) and kw.lower() in str(text).lower()


def user_of(q):
    """The signed-in user that uid and sid name, or None."""
    uid, sid = num(q, 'uid'), q.get('sid', '')
    return USERS.get(uid) if SESSIONS.get(sid) == uid else None


def sign_in(user):
    sid = '%x' % random.getrandbits(64)
    with LOCK:
        SESSIONS[sid] = user['uid']
        LAST['uid'] = user['uid']
    return ok(dict(pub(user), sid=sid, userName=user['userName']))


# home, library, detail lists, selection

@route('/api/music/recommendSongLists')
def recommend_song_lists(q):
    return ok(page((pub(s) for s in DATA['songLists'] if s.get('_recommend')), q))


@route('/api/music/discover')
def discover(q):
    kind, all_songs = num(q, 'type'), list(DATA['songs'])
    if kind == 0:  # the day's pick: the catalogue in an order fixed for the day
        random.Random(time.strftime('%Y%m%d')).shuffle(all_songs)
    elif kind == 1:  # newest first
        all_songs.sort(key=lambda s: -s['id'])
    else:  # lossless and better
        all_songs = [s for s in all_songs if re.search(r'lossless|hires|zp501', s['minfo'])]
    return ok(page((pub(s) for s in all_songs), dict(q, rn=q.get('rn') or 30)))


@route('/api/music/zalvoTor')
def liked_radio(q):
    all_songs = [pub(s) for s in DATA['songs']]
    random.Random(time.strftime('%Y%m%d%H')).shuffle(all_songs)
    return ok(page(all_songs, q)['list'])


@route('/api/music/songListCategories')
def song_list_categories(q):
    return ok([dict(g, total=len(g['list'])) for g in DATA['songListCategories']])


@route('/api/music/billboards')
def billboards(q):
    groups = [dict(g, billboards=[pub(b) for b in g['billboards']]) for g in DATA['billboards']]
    return ok(page(groups, q)['list'])


@route('/api/music/billboardsByIds')
def billboards_by_ids(q):
    ids = [int(i) for i in q.get('ids', '').split(',') if i.strip().isdigit()]
    return ok([pub(BILLBOARDS[i]) for i in ids if i in BILLBOARDS])


@route('/api/music/artistCategories')
def artist_categories(q):
    return ok(page(DATA['artistCategories'], q))


@route('/api/music/artists')
def artists(q):
    kind, letter = num(q, 'type'), q.get('filter', '').upper()  # the letter "热" (hot) filters none
    found = [pub(a) for a in DATA['artists'] if kind in a['_types'] and (letter in ('', '热') or a['_letter'] == letter)]
    return ok(page(found, q))


@route('/api/music/categorySongLists')
def category_song_lists(q):
    return ok(page((pub(s) for s in DATA['songLists'] if s.get('_sheet') == num(q, 'id')), q))


@route('/api/music/albums')
def albums(q):
    """The library's digital albums (type=digital); a page of all albums (pn, rn: the 有声电台 page);
    else the books, read as albums (album id = book id) by the radio tab's 有声书 row."""
    if q.get('type') == 'digital':
        return ok(page((pub(a) for a in DATA['albums'] if a.get('_digital')), q)['list'])
    if 'pn' in q:
        return ok(page((pub(a) for a in DATA['albums']), q)['list'])
    books = [{'id': b['mBookId'], 'name': b['mName'], 'imageUrl': b['mImgUrl'], 'artistName': b['mArtist']} for b in DATA['books']]
    return ok(page(books, q)['list'])


@route('/api/music/album')
def album(q):
    a = find(ALBUMS, q)
    return ok(pub(a)) if a else err(404, '专辑不存在')


@route('/api/music/albumMusic')
def album_music(q):
    return ok(page(songs(s['id'] for s in DATA['songs'] if s['_album'] == num(q, 'id')), q))


@route('/api/music/albumPayInfo')
def album_pay_info(q):
    a = find(ALBUMS, q)
    return ok(a['_pay']) if a and a.get('_pay') else err(404, '非数字专辑')


@route('/api/music/albumArtists')
def album_artists(q):
    a = find(ALBUMS, q)
    return ok(artists_by_id([a['artistId']] if a else []))


@route('/api/music/musicArtists')
def music_artists(q):
    s = find(SONGS, q, 'rid')
    return ok(artists_by_id([s['artistid']] if s else []))


def artists_by_id(ids):
    return [{'artistId': i, 'name': ARTISTS[i]['name'], 'imageUrl': ARTISTS[i]['imageUrl']} for i in ids if i in ARTISTS]


@route('/api/music/artist')
def artist(q):
    a = find(ARTISTS, q)
    return ok(pub(a)) if a else err(404, '歌手不存在')


@route('/api/music/artistMusic')
def artist_music(q):
    found = [s for s in DATA['songs'] if s['artistid'] == num(q, 'id')]
    if q.get('sort') == 'New':
        found.sort(key=lambda s: -s['id'])
    return ok(page(songs(s['id'] for s in found), q))


@route('/api/music/billboardMusic')
def billboard_music(q):
    b = find(BILLBOARDS, q)
    return ok(page(songs(b['_songs'] if b else []), q))


@route('/api/music/songListMusic')
def song_list_music(q):
    s = find(LISTS, q)
    return ok(page(songs(s['_songs'] if s else []), q))


@route('/api/music/songListDetail')
def song_list_detail(q):
    s = find(LISTS, q)
    return ok(pub(s)) if s else err(404, '歌单不存在')


@route('/api/music/music')
def music(q):
    s = find(SONGS, q)
    return ok(pub(s)) if s else err(404, '歌曲不存在')


def vinyl_of(a, uid=0):
    return {'albumId': a['id'], 'albumName': a['name'], 'artist': a['artistName'], 'picUrl': a['imageUrl'],
            'free': a['_vinyl']['free'], 'type': a['_vinyl']['type'], 'userId': uid}


@route('/api/vinyl/albums')
def vinyl_albums(q):
    return ok([vinyl_of(a) for a in DATA['albums'] if a.get('_vinyl')])


@route('/api/vinyl/detail')
def vinyl_detail(q):
    a = find(ALBUMS, q, 'albumId')
    if not a or not a.get('_vinyl'):
        return err(404, '黑胶专辑不存在')
    found = songs(s['id'] for s in DATA['songs'] if s['_album'] == a['id'])
    return ok({'musicList': [{'music': s} for s in found], 'recommendInfo': {'recommend': a['_vinyl']['recommend']}})


@route('/api/vinyl/collect')
def vinyl_collect(q):
    uid, album_id = num(q, 'uid'), num(q, 'albumId')
    if uid not in USERS:
        return err(401, '请先登录')
    with LOCK:
        ids = FAV[uid].setdefault('vinyl', [])
        if q.get('action') == 'add' and album_id not in ids:
            ids.append(album_id)
        elif q.get('action') == 'del' and album_id in ids:
            ids.remove(album_id)
        return ok(album_id in ids)


@route('/api/vinyl/collected')
def vinyl_collected(q):
    uid = num(q, 'uid')
    ids = FAV.get(uid, {}).get('vinyl', [])
    return ok([vinyl_of(ALBUMS[i], uid) for i in ids if i in ALBUMS])


@route('/api/music/fiveOneAlbums')
def five_one_albums(q):
    return ok(page((pub(a) for a in DATA['albums'] if a.get('_fiveOne')), q))


@route('/api/fiveOneMusic')
def five_one_music(q):
    code, name = q.get('albumCode'), q.get('albumName')
    a = next((a for a in DATA['albums'] if a.get('_fiveOne') and (a['albumCode'] == code if code else a['name'] == name)), None)
    return ok(page(songs(s['id'] for s in DATA['songs'] if a and s['_album'] == a['id']), q))


@route('/api/music/hiResZones')
def hi_res_zones(q):
    return ok([dict(z, modules=[pub(m) for m in z['modules']]) for z in DATA['hiResZones']])


@route('/api/music/moduleMusic')
def module_music(q):
    m = find(MODULES, q) or {}
    ids = ([m['id']] if m.get('type') == 15 else []) or LISTS.get(m.get('_list'), {}).get('_songs') or \
        [s['id'] for s in DATA['songs'] if m.get('_album') and s['_album'] == m['_album']]
    return ok(songs(ids))


@route('/api/music/vipSongLists')
def vip_song_lists(q):
    found = [{'id': s['id'], 'name': s['name'], 'listName': s['name'], 'title': s['name'], 'type': 'songlist',
              'pic': s['picUrl'], 'coverUrl': s['picUrl'], 'imageUrl': s['imageUrl']}
             for s in DATA['songLists'] if s.get('_vip') == num(q, 'id')]
    return ok(page(found, q))


# audiobooks

def book_of(b):
    return dict(pub(b), mCount=len(b['_chapters']), isFavorite=0)


def chapters_of(b):
    paid_from = b.get('_paidFrom', 0)
    return [{'mRid': b['mBookId'] * 100 + i, 'mBookId': b['mBookId'], 'mName': name, 'mArtist': b['mArtist'],
             'mBookName': b['mName'], 'mImgUrl': b['mImgUrl'], 'mIndex': i, 'mDuration': 180, 'mReleaseData': b['_released'],
             'mPayType': 0 if paid_from and i >= paid_from else 1, 'mPlayNum': 100 * i,
             'canplay': not paid_from or i < paid_from, 'candownload': not paid_from or i < paid_from}
            for i, name in enumerate(b['_chapters'], 1)]


def chapter(rid):
    b = BOOKS.get(rid // 100)
    return next((c for c in chapters_of(b) if c['mRid'] == rid), None) if b else None


@route('/api/book/classify')
def book_classify(q):
    return ok(DATA['bookClassify'])


@route('/api/pagedBooks')
def paged_books(q):
    found = [book_of(b) for b in DATA['books'] if num(q, 'categoryId') in b['_classify']]
    return ok(page(found, q, 'page', 'pageSize'))


@route('/api/chapterList')
def chapter_list(q):
    b = find(BOOKS, q, 'bookId')
    all_chapters = chapters_of(b) if b else []
    return ok({'total': len(all_chapters), 'chapterBeans': page(all_chapters, q, 'page', 'size')['list']})


@route('/api/bookId')
def book(q):
    b = find(BOOKS, q, 'bookId')
    return ok(book_of(b)) if b else err(404, '书不存在')


@route('/api/chargeInfo')
def charge_info(q):
    b = find(BOOKS, q, 'bookId')
    return ok(dict(b['_charge'], bookId=b['mBookId'])) if b else err(404, '书不存在')


@route('/api/bookList')
def similar_books(q):
    b = find(BOOKS, q, 'bookId')
    found = [book_of(o) for o in DATA['books'] if b and o is not b and set(o['_classify'] + o['_tags']) & set(b['_classify'] + b['_tags'])]
    return ok(page(found, q, 'page', 'pageSize')['list'])


@route('/api/tags')
def tags(q):
    return ok({'list': DATA['tags']})


@route('/api/booksByTag')
def books_by_tag(q):
    # rank lists count their pages from 1
    return ok(page((book_of(b) for b in DATA['books'] if num(q, 'tagId') in b['_tags']), dict(q, page=num(q, 'page', 1) - 1), 'page', 'pageSize'))


@route('/api/searchBooks')
def search_books(q):
    kw = q.get('keyword', '')
    found = [book_of(b) for b in DATA['books'] if match(b['mName'], kw) or match(b['mArtist'], kw)]
    return ok(page(found, q, 'page', 'pageSize'))


# search

def song_hits(kw):
    return [pub(s) for s in DATA['songs'] if match(s['name'], kw) or match(s['artist'], kw) or match(s['album'], kw)]


@route('/api/music/search/hotWords')
def hot_words(q):
    return ok(DATA['hotWords'])


@route('/api/music/search/suggest')
def suggest(q):
    kw, words = q.get('key', ''), []
    for w in [s['name'] for s in DATA['songs']] + [a['name'] for a in DATA['artists']] + \
             [a['name'] for a in DATA['albums']] + [s['name'] for s in DATA['songLists']]:
        if match(w, kw) and w not in words:
            words.append(w)
    return ok(sorted(words, key=lambda w: not w.lower().startswith(kw.lower()))[:10])


@route('/api/music/search')
def search(q):
    kw, artist_kw, album_kw = q.get('title', ''), q.get('artist', ''), q.get('album', '')
    found = [s for s in song_hits(kw) if (not artist_kw or match(s['artist'], artist_kw))
             and (not album_kw or match(s['album'], album_kw))]
    return ok(page(found, q))


@route('/api/music/search/direct')
def search_direct(q):
    kw, found = q.get('key', '').lower(), []
    for a in DATA['artists']:
        if a['name'].lower() == kw:
            found.append(dict(pub(a), type='artist', directType='artist', directName='歌手',
                              songCount=sum(s['artistid'] == a['id'] for s in DATA['songs']),
                              albumCount=sum(b['artistId'] == a['id'] for b in DATA['albums']),
                              mvCount=sum(SONGS.get(v['_rid'], {}).get('artistid') == a['id'] for v in DATA['videos'])))
    for kind, label, items in (('album', '专辑', DATA['albums']), ('playlist', '歌单', DATA['songLists'])):
        found += [dict(pub(i), type=kind, directType=kind, directName=label) for i in items if i['name'].lower() == kw]
    return ok(found)


@route('/api/music/search/artist')
def search_artist(q):
    return ok(page((pub(a) for a in DATA['artists'] if match(a['name'], q.get('key')) or match(a['englishName'], q.get('key'))), q))


@route('/api/music/search/album')
def search_album(q):
    kw = q.get('key')
    return ok(page((pub(a) for a in DATA['albums'] if match(a['name'], kw) or match(a['artistName'], kw)), q))


@route('/api/music/search/songList')
def search_song_list(q):
    return ok(page((pub(s) for s in DATA['songLists'] if match(s['name'], q.get('key'))), q))


@route('/api/music/search/mv')
def search_mv(q):
    kw = q.get('key')
    return ok(page((video_of(v) for v in DATA['videos'] if match(v['name'], kw) or match(v['artist'], kw)), q))


# song addresses, lyrics, playback extras, MV

@route('/api/antisteal')
def antisteal(q):
    rid = num(q, 'rid')
    song, ch = SONGS.get(rid), chapter(rid)
    if not song and not ch:
        return err(404, '歌曲不存在')
    if q.get('sid') and not user_of(q):
        return err(402, '登录信息失效，请重新登录')
    if ch and not ch['canplay']:
        return err(403, '付费内容，请购买后收听')
    files = {m.split('.')[0]: m.split('.') for m in song['minfo'].split(';') if m} if song else {}
    wanted = q.get('quality', 'high')
    # the asked quality, else the best one below it that the song has
    best = next((files[c] for c in reversed(QUALITIES[:QUALITIES.index(wanted) + 1] if wanted in QUALITIES else QUALITIES)
                 if c in files), None) or next(iter(files.values()), ['high', '128', 'mp3'])
    return {'code': 200, 'msg': 'success', 'data': {'url': '$BASE/media/%d.%s' % (rid, 'mp3'), 'format': QUALITIES.index(best[0]) if best[0] in QUALITIES else 2,
                                                   'bitrate': int(best[1]), 'ekey': '', 'fileTag': '', 'failCount': 0,
                                                   'linkRetry': 30000 if song and song.get('tpay') else 0}}  # a trial: its start and end, ms


@route('/api/songUrl')
def song_url(q):
    return ok({'url': '$BASE/media/%d.mp3' % num(q, 'rid')}) if num(q, 'rid') in SONGS else err(404, '歌曲不存在')


@route('/api/music/lyrics')
def lyrics(q):
    s = find(SONGS, q)
    return ok({'lrc': s.get('_lrc', '')}) if s else err(404, '歌曲不存在')


def video_of(v):
    return dict(pub(v), url='$BASE/media/mv%d.mp4' % v['id'])


@route('/api/video/list')
def video_list(q):
    vid = num(q, 'id')
    return ok([video_of(v) for v in DATA['videos'] if vid in (v['id'], v['_rid'])])


@route('/api/video/qualities')
def video_qualities(q):
    v = next((v for v in DATA['videos'] if v['id'] == num(q, 'id')), None)
    return ok(v['_qualities']) if v else err(404, 'MV不存在')


@route('/api/video/url')
def video_url(q):
    v = next((v for v in DATA['videos'] if v['id'] == num(q, 'id')), None)
    return ok({'url': '$BASE/media/mv%d_%s.mp4' % (v['id'], q.get('quality', 'MP4'))}) if v else err(404, 'MV不存在')


# account, favourites, cloud

@route('/api/user/login/np')
def login_np(q):
    user = next((u for u in DATA['users'] if q.get('name') in (u['userName'], u['_phone'])), None)
    if not user:
        return err(1001, '用户不存在')
    return sign_in(user) if q.get('pwd') == user['_password'] else err(1002, '用户名或密码错误')


@route('/api/user/sms/send')
def sms_send(q):
    user = next((u for u in DATA['users'] if u['_phone'] == q.get('phone')), None)
    if not user:
        return ok({'success': False, 'token': '', 'message': '该手机号未注册'})
    token = '%x' % random.getrandbits(48)
    SMS[token] = user['uid']
    return ok({'success': True, 'token': token, 'message': '验证码已发送'})


@route('/api/user/login/mobile')
def login_mobile(q):
    user = USERS.get(SMS.get(q.get('token')))
    if not user or user['_phone'] != q.get('phone'):
        return err(1001, '请先获取验证码')
    return sign_in(user) if re.fullmatch(r'\d{6}', q.get('code', '')) else err(1003, '验证码错误')


@route('/api/user/login/auto')
def login_auto(q):
    user = user_of(q)
    if user:
        return ok(dict(pub(user), sid=q['sid']))
    return login_np(q) if q.get('name') else err(1004, '登录已失效，请重新登录')


@route('/api/user/login/token')
def login_token(q):
    return err(1005, '不支持的登录方式')


@route('/api/user/qr/ticket')
def qr_ticket(q):
    ticket = '%x' % random.getrandbits(64)
    QR[ticket] = {'time': time.time()}
    # for a tester: the phone side's scan of this ticket (port: the one this script serves on)
    print("QR ticket %s waits: curl 'http://localhost:%d/api/user/qr/scan?ticket=%s&uid=%d'"
          % (ticket, port, ticket, DATA['users'][0]['uid']), flush=True)
    return ok({'ticket': ticket, 'url': '$BASE/media/qr.png?ticket=' + ticket})


@route('/api/user/qr/scan')
def qr_scan(q):
    """The phone side: the user that uid names scans the ticket and confirms the sign-in."""
    t, user = QR.get(q.get('ticket')), USERS.get(num(q, 'uid'))
    if not t or time.time() - t['time'] > 300:
        return err(1006, '二维码已过期')
    if not user:
        return err(1001, '用户不存在')
    t['user'] = sign_in(user)['data']
    return ok({'uid': user['uid'], 'nickName': user['nickName']})


@route('/api/user/qr/check')
def qr_check(q):
    """A ticket waits until the phone side scans it (/api/user/qr/scan), then is confirmed once for
    the user that scanned it; an unknown ticket, or one past five minutes, has expired."""
    t = QR.get(q.get('ticket'))
    if not t or time.time() - t['time'] > 300:
        return ok({'state': 3})
    if 'user' not in t:
        return ok({'state': 0})
    QR.pop(q['ticket'], None)
    return ok({'state': 2, 'uid': t['user']['uid'], 'sid': t['user']['sid'], 'weixin': False})


@route('/api/user/validate')
def validate(q):
    if num(q, 'uid') not in USERS:
        return {'result': 'fail', 'reason': 'error_user_not_exist'}
    return {'result': 'ok'} if user_of(q) else {'result': 'fail', 'reason': 'error_user_invalid'}


@route('/api/user/logout')
def logout(q):
    if user_of(q):
        SESSIONS.pop(q['sid'], None)
    return {'result': 'ok'}


@route('/api/user/strongLogin')
def strong_login(q):
    return ok(DATA['strongLogin'])


FAV_ITEMS = {'4': ARTISTS, '7': ALBUMS, '8': LISTS, '9': {b['mBookId']: book_of(b) for b in DATA['books']}}


@route('/api/user/favorite')
def favorite(q):
    kind = q.get('type', '')
    ids = FAV.get(num(q, 'uid'), {}).get(kind, [])
    return ok(page((pub(FAV_ITEMS[kind][i]) for i in ids if i in FAV_ITEMS.get(kind, {})), q, start='start'))


@route('/api/music/collect/check')
def collect_check(q):
    user = user_of(q)
    return ok(num(q, 'id') in FAV[user['uid']].get(q.get('type', ''), [])) if user else err(401, '请先登录')


@route('/api/music/collect/set')
def collect_set(q):
    user, item = user_of(q), num(q, 'id')
    if not user:
        return err(401, '请先登录')
    if item not in FAV_ITEMS.get(q.get('type'), {}):
        return err(404, '内容不存在')
    with LOCK:
        ids = FAV[user['uid']].setdefault(q['type'], [])
        if q.get('collect') == 'true' and item not in ids:
            ids.append(item)
        elif q.get('collect') == 'false' and item in ids:
            ids.remove(item)
        return ok({'status': '已收藏' if item in ids else '未收藏'})


@route('/api/music/collect/songLists')
def collected_song_lists(q):
    user = user_of(q)
    if not user:
        return err(401, '请先登录')
    return ok(page((pub(LISTS[i]) for i in FAV[user['uid']].get('8', []) if i in LISTS), q))


@route('/api/cloudDrive')
def cloud_drive(q):
    """The drive of the user who signed in last (the call names none)."""
    user = USERS.get(LAST['uid'])
    if not user or not user.get('_cloud'):
        return ok({'queue': [], 'index': 0, 'durationMs': 0, 'positionMs': 0, 'title': '云盘里还没有歌曲',
                   'artist': '$BASE/media/cover.png', 'mode': 0})
    found = page(songs(user['_cloud']), q)
    return ok({'queue': found['list'], 'index': found['total'], 'durationMs': user['_cloudBytes'][0],
               'positionMs': user['_cloudBytes'][1], 'title': '', 'artist': '', 'mode': 0})


@route('/api/album')
def cloud_lists(q):
    user = USERS.get(LAST['uid'])
    return ok([{'id': i, 'name': LISTS[i]['name']} for i in (FAV.get(user['uid'], {}).get('8', []) if user else [])
               if i in LISTS])


@route('/api/fav')
def cloud_list_songs(q):
    try:
        list_id = json.loads(q.get('musicList') or '{}').get('id')
    except (ValueError, AttributeError):
        list_id = None
    return ok(page(songs(LISTS.get(list_id, {}).get('_songs', [])), q))


@route('/api/music/tempUser')
def temp_user(q):
    return ok({'uid': str(90000 + sum(map(ord, q.get('deviceNo', ''))) % 10000), 'token': '%x' % random.getrandbits(64),
               'nickname': '车主'})


# pay, settings, update, logs, radio, FM, pages

@route('/api/music/paySwitch', '/api/music/tryInfo', '/api/music/vipInfo', '/api/music/karaokeConfig',
       '/api/music/settings', '/api/music/startUpConfig', '/api/music/spectrums', '/api/music/carEffects')
def config(q, path=''):
    return ok(DATA[path.rsplit('/', 1)[1]])


@route('/api/music/soundScenes')
def sound_scenes(q):
    return ok(page(DATA['soundScenes'], q))


@route('/api/music/recommend')
def kids_recommend(q):
    # the kids zone's tabs: a book card (type 1) opens its chapters, a song-list card (type 2) its songs
    def cards(tab):
        return [{'id': str(b['mBookId']), 'title': b['mName'], 'img': b['mImgUrl'], 'type': 1} for b in map(BOOKS.get, tab.get('books', []))] + \
               [{'id': str(s['id']), 'title': s['name'], 'img': s['imageUrl'], 'type': 2} for s in map(LISTS.get, tab.get('songLists', []))]
    return ok([{'label': t['label'], 'childDataList': cards(t)} for t in DATA['kidsZone']])


@route('/api/music/paySwitch/payBar')
def pay_bar(q):
    return ok(DATA['payBar'])


@route('/api/freemode')
def free_mode(q):
    return ok({'name': '', 'url': '', 'state': 0, 'size': 0, 'code': 1, 'message': '免费模式未开放'})


@route('/api/upgrade/app')
def upgrade(q):
    return base64.b64encode(json.dumps({'data': {}}).encode())


@route('/api/device/info')
def device_info(q):
    return ok(True)


@route('/api/log/upload')
def log_upload(q):
    return ok('$BASE/api/log/%d_decode.zip' % int(time.time()))


@route('/api/music/radios')
def radios(q):
    kind = q.get('type') or 'music'  # the music radio pages (RadioPresenter) ask with no type
    return ok(page((pub(r) for r in DATA['radios'] if r['_type'] == kind), q)['list'])


@route('/api/radio')
def radio(q):
    """The next songs of the radio after offset; the answer's offset is handed back next time. A song's
    id (猜你喜欢 sends the song it shows) is the liked radio from that song on."""
    fid = num(q, 'fids')
    r = RADIOS.get(fid)
    liked = [fid] + [s['id'] for s in liked_radio({})['data'] if s['id'] != fid] if fid in SONGS else []
    ids, offset = (r['_songs'] if r else liked), num(q, 'offset')
    picked = [SONGS[ids[(offset + i) % len(ids)]] for i in range(min(3, len(ids)))]
    lists = [dict(pub(s), id=str(s['id']), songname=s['name'], minfo=s['minfo'].replace('.', ',')) for s in picked]
    return {'state': 'success', 'offset': offset + len(lists), 'lists': lists}


@route('/api/fm/programs')
def fm_programs(q):
    fm = next((f for f in DATA['fm'] if f['fmId'] == num(q, 'id')), None)
    return ok({'serverTime': int(time.time() * 1000), 'programs': fm['programs']}) if fm else err(404, '电台不存在')


@route('/api/fm/categories', '/api/fm/locations')
def fm_groups(q, path=''):
    return ok(DATA['fmCategories' if path.endswith('categories') else 'fmLocations'])


@route('/api/fm/list', '/api/fm/stations', '/api/fm/collected')
def fm_stations(q, path=''):
    """The stations of a category, of a place, or those collected."""
    if path.endswith('collected'):
        return ok([pub(f) for f in DATA['fm'] if f['fmId'] in FM_FAV])
    key, want = ('_location', num(q, 'locationId')) if path.endswith('stations') else ('_category', num(q, 'categoryId'))
    return ok([pub(f) for f in DATA['fm'] if f.get(key) == want])


@route('/api/fm/favorite/add', '/api/fm/favorite/remove', '/api/fm/favorite/query')
def fm_favorite(q, path=''):
    fm_id = num(q, 'id')
    with LOCK:
        if path.endswith('add'):
            FM_FAV.add(fm_id)
        elif path.endswith('remove'):
            FM_FAV.discard(fm_id)
            return ok(fm_id not in FM_FAV)  # a removal answers whether it was removed
        return ok(fm_id in FM_FAV)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_POST(self):
        self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.do_GET()

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        q = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        if url.path.startswith('/media/') or url.path == '/api/log/view':
            return self.send_file('cover.png' if re.search(r'\.(png|jpg)$', url.path) or url.path == '/api/log/view'
                                  else 'silence.mp3')
        if url.path == '/' or url.path.startswith('/h5/'):
            return self.send(200, '<html><body><h3>%s</h3></body></html>' % url.path, 'text/html; charset=utf-8')
        fn = ROUTES.get(url.path)
        if not fn:
            return self.send(404, json.dumps(err(404, '未知接口')), 'application/json')
        try:
            body = fn(q, path=url.path) if 'path' in fn.__code__.co_varnames else fn(q)
        except Exception:
            traceback.print_exc()
            body = err(500, '服务器错误')
        if isinstance(body, bytes):
            return self.send(200, body, 'text/plain')
        text = json.dumps(body, ensure_ascii=False).replace('$BASE', 'http://' + self.headers.get('Host', 'localhost'))
        self.send(200, text, 'application/json; charset=utf-8')

    def send_file(self, name):
        with open(os.path.join(HERE, name), 'rb') as f:
            data = f.read()
        kind = 'image/png' if name.endswith('.png') else 'audio/mpeg'
        m = re.match(r'bytes=(\d*)-(\d*)', self.headers.get('Range', ''))
        if not m or not (m.group(1) or m.group(2)):
            return self.send(200, data, kind, {'Accept-Ranges': 'bytes'})
        if m.group(1):
            start, end = int(m.group(1)), int(m.group(2) or len(data) - 1)
        else:
            start, end = max(0, len(data) - int(m.group(2))), len(data) - 1
        if start >= len(data):
            return self.send(416, b'', kind, {'Content-Range': 'bytes */%d' % len(data)})
        end = min(end, len(data) - 1)
        self.send(206, data[start:end + 1], kind, {'Accept-Ranges': 'bytes', 'Content-Range': 'bytes %d-%d/%d' % (start, end, len(data))})

    def send(self, status, body, kind, headers=None):
        body = body.encode('utf-8') if isinstance(body, str) else body
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    do_HEAD = do_GET

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--kids', action='store_true', help='kids mode on: startUpConfig sends kidMode true')
    args = parser.parse_args()
    port = args.port
    DATA['startUpConfig']['kidMode'] = args.kids
    server = ThreadingHTTPServer(('localhost', port), Handler)
    print('stand-in server on http://localhost:%d' % server.server_address[1], flush=True)
    server.serve_forever()
