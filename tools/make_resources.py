#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources in their plainest working form.

Every image is a blank single-colour PNG of the size its reader needs. Packs (.dat) and the
string table use the game's archive layout: a little-endian u16 count, count+1 u32 offsets, then
the entries. .ani, .jmp and .jop follow Sprite.readData and MapLoader.
Run from the project root: python3 tools/make_resources.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def archive(entries):
    offsets, pos = [], 2 + 4 * (len(entries) + 1)
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    return struct.pack('<H', len(entries)) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(entries)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def ani(name, w, h, anims, steps=1, images=1, place=None, ticks=1):
    """One image of w x h and `anims` animations of `steps` steps, each shown for `ticks` draws.
    Animation k shows frame k, which draws the image with its boxes over it at place(k) = (x, y)
    from the position; without place there is one frame centred on the position."""
    d = b'\0' * 8 + struct.pack('b', images) + b''.join(utf('%s-%d.png' % (name, i)) for i in range(images))
    d += bytes([1]) + struct.pack('>4h', 0, 0, w, h)
    spots = [place(k) for k in range(anims)] if place else [(-w // 2, -h // 2)]
    d += bytes([len(spots)])
    for x, y in spots:
        box = (x, y, x + w, y + h)
        d += struct.pack('>8h', *box, *box) + bytes([1]) + struct.pack('>4h', 0, x, y, 0)
    d += bytes([anims])
    for a in range(anims):
        d += bytes([0, 0, 0, 0, steps]) + bytes([a if place else 0, ticks]) * steps
    return d


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def colour(i):
    return ((i * 67) % 200 + 40, (i * 131) % 200 + 40, (i * 29) % 200 + 40)


def pack(sizes):
    return archive([png(w, h, colour(i)) for i, (w, h) in enumerate(sizes)])


os.makedirs(OUT, exist_ok=True)

# String table: help, one loading hint per stage group, one unused entry, level titles.
texts = ['Help (entry 0): the direction keys move the ship, which fires by itself._'
         'The 0 key starts the special power._Pickups upgrade the weapons._'
         'The left soft key opens the game menu._Every even level ends with a boss.']
texts += ['Loading hint for stage group %d (entry %d)._Get ready.' % (g, g) for g in range(1, 7)]
texts += ['Unused (entry 7)']
texts += ['Level %d cleared (entry %d)' % (n, 7 + n) for n in range(1, 25)]
write('t.dat', archive([t.encode('utf-8') + b'\0' for t in texts]))

# Wave scripts: entry i is level i + 1; each byte is a wave of spawnWave, 0 a pause. Only waves
# whose enemy types the level's stage group loads.
waves = [[40, 24, 42], [12, 52, 24], [13, 26, 28], [50, 25, 14], [22, 23, 50], [21, 51, 25]]
scripts = []
for level in range(24):
    w = waves[level // 4]
    scripts.append(bytes(sum(([w[(level + i) % 3], 0, 0, 0, 0, 0] for i in range(6)), [])))
write('array.dat', archive(scripts))

# Image packs, by entry size.
common = [(32, 32), (64, 64), (16, 16)] + [(16, 16)] * 6 + [(24, 24)] * 5 + [(24, 24)]
common += [(126, 180), (148, 174), (214, 218), (184, 196), (30, 30), (12, 8), (64, 64), (200, 10)]
common += [(240, 120)] * 6 + [(210, 53), (88, 10), (120, 24), (120, 24), (120, 107), (30, 16),
                               (30, 16), (30, 16), (20, 20), (160, 120), (160, 120), (120, 60)]
write('common.dat', pack(common))
player = [(30, 30)] * 15 + [(8, 12)] * 2 + [(64, 64), (40, 200)] + [(40, 200)] * 7 + [(32, 32)]
player += [(8, 8)] * 5 + [(30, 30)] * 5 + [(12, 58)] * 8 + [(6, 12)] * 3 + [(8, 12)] * 7 + [(56, 8)]
write('player.dat', pack(player))
write('shot.dat', pack([(8, 8)] * 34))
write('enemy.dat', pack([(28, 28)] * 77))
for g in range(1, 7):
    write('map%d.dat' % g, pack([(240, 320), (32, 32)]))
for t in range(6):
    write('boss%d.dat' % t, pack([(24, 24), (96, 80), (96, 80), (96, 40), (96, 40), (16, 16), (16, 16)]))

# Sprite animations: (file, width, height, animations, steps, images).
# Menu panels show a bar at the row of the chosen entry.
write('ui2.ani', ani('ui2', 160, 20, 25, 1, 1, lambda k: (-80, -60 + k % 6 * 20)))
write('ui3.ani', ani('ui3', 160, 30, 16, 1, 1, lambda k: (-80, -60 + k % 4 * 30)))
for args in [('main2', 64, 64, 10, 4),
             ('ui55', 120, 60, 18, 4), ('baopo', 32, 32, 3, 6), ('baopo2', 64, 64, 1, 8),
             ('dazhao1', 64, 64, 1, 4), ('dazhao2', 40, 200, 2, 6), ('dazhao3', 32, 32, 6, 6),
             ('yan', 24, 24, 1, 4), ('z17_0', 16, 16, 1, 1), ('wuqi', 16, 16, 1, 1), ('mapobj', 32, 32, 1, 4)]:
    write(args[0] + '.ani', ani(*args))
# Boss layers: the core layers that takeDamage counts sit in the middle, the other parts to
# either side, so that shots from below the centre reach the core. Two ticks a step: a layer that
# draw shows twice a frame still shows its last step to update.
core = [(0, 1), (0, 1, 2), (0, 1, 2), (0, 1), range(17), (0,)]
for t, n in enumerate([12, 14, 14, 14, 17, 17]):
    write('boss%d.ani' % t, ani('boss%d' % t, 40, 60, n, 16, 1 if t == 4 else 2,
                                lambda k: (-20 if k in core[t] else -64 if k % 2 else 24, -30), 2))
    write('head0%d.ani' % (t + 1), ani('head0%d' % (t + 1), 24, 24, 1, 1))

# Maps: a .jmp with empty tile, grid and sequence sections and one map object, and its .jop.
for g in range(1, 7):
    for s in range(1, 5):
        jmp = b'\0' * 8 + struct.pack('>ihh', 0, 0, 0)
        jmp += struct.pack('>bibbhhbbb', 0, 0, 0, 0, 0, 0, 0, 0, 0)
        jmp += struct.pack('>bibbbhh', 0, 0, 0, 0, 0, 0, 0)
        jmp += struct.pack('>biB', 0, 0, 1) + b'\0' + utf('obj') + struct.pack('>hhbbbbhi', 168, -200, 0, 0, 0, 0, 0, 0)
        jmp += struct.pack('>bib', 0, 0, 0)
        record = bytes([1, 0]) + utf('mapobj.ani')
        jop = bytes([1]) + utf('obj') + struct.pack('>ii', 0, len(record)) + record
        write('map0%d-%d.jmp' % (g, s), jmp)
        write('map0%d-%d.jop' % (g, s), jop)

for i in range(1, 4):
    write('logo%d.png' % i, png(120, 60, colour(i + 50)))

# A format-0 MIDI file: one track holding one note and the end of track.
track = bytes([0, 0x90, 60, 64, 0x60, 0x80, 60, 0, 0, 0xFF, 0x2F, 0])
write('0.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)
