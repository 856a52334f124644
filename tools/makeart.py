#!/usr/bin/env python3
"""Writes the placeholder art under src/main/resources: every image is one flat colour.

Formats, as the canvas reads them:
  /pic/N.znn      int count, count*4 shorts (x, y, w, h), int length, PNG (loadSprite)
  /pic/N_V.znn    the same for a variant set (loadVariantSprite)
  /pic/N.png      int count, count ints of lengths, the PNGs one after another (loadSpriteSheet)
  /pic/colordata/N_V.date  int length (counting itself), then bytes written over the PNG from
                  byte 41 on: the palette colour and the palette chunk's new CRC
PNGs are palette images with PLTE right after IHDR, so that the recolouring finds it at byte 41.
Run from the project root: python3 tools/makeart.py
"""
import os, struct, zlib

OUT = "src/main/resources"


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png(w, h, rgb):
    rows = b"".join(b"\0" + b"\0" * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes(rgb)) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def write(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def znn(path, sizes, rgb):
    """One image as large as the largest clip; every clip is its top-left corner."""
    image = png(max(w for w, h in sizes), max(h for w, h in sizes), rgb)
    regions = b"".join(struct.pack(">hhhh", 0, 0, w, h) for w, h in sizes)
    write(path, struct.pack(">I", len(sizes)) + regions + struct.pack(">I", len(image)) + image)


def sheet(path, images):
    pngs = [png(w, h, rgb) for w, h, rgb in images]
    write(path, struct.pack(">I", len(pngs)) + b"".join(struct.pack(">I", len(p)) for p in pngs) + b"".join(pngs))


def clips(count, default, special):
    return [special.get(i, default) for i in range(count)]


# Interface sets: clip sizes where the screens need room, the rest small.
znn("/pic/22.znn", clips(35, (12, 12), {0: (120, 44), 2: (8, 8), 6: (12, 24), 7: (15, 24), 8: (12, 24),
    10: (170, 58), 11: (20, 20), 12: (100, 6), 13: (20, 16), 15: (8, 12), 16: (8, 12), 17: (12, 10),
    18: (12, 10), 19: (24, 20), 20: (24, 20), 21: (8, 12), 22: (8, 12), 23: (20, 20), 24: (120, 8),
    25: (16, 10), 33: (16, 16), 34: (30, 4)}), (139, 90, 43))
znn("/pic/55.znn", clips(50, (12, 14), {46: (44, 18), 48: (44, 18)}), (120, 20, 20))
znn("/pic/56.znn", clips(34, (8, 10), {30: (10, 10), 31: (10, 10), 32: (10, 10), 33: (10, 10)}), (250, 250, 210))
znn("/pic/16.znn", clips(47, (8, 8), {43: (24, 24), 44: (24, 24), 45: (24, 24), 46: (24, 24)}), (200, 160, 40))
znn("/pic/29.znn", clips(17, (20, 20), {}), (90, 160, 200))
znn("/pic/37.znn", clips(8, (6, 6), {}), (230, 60, 60))
znn("/pic/60.znn", [(320, 240)], (40, 70, 60))
znn("/pic/61.znn", clips(32, (26, 26), {}), (240, 220, 120))
znn("/pic/62.znn", [(100, 100), (120, 22)], (180, 40, 40))

# Actor sets: body, weapon and crouch clips of the body sizes in GameData.bodySizes.
actors = {0: (24, 44, (220, 40, 40)), 1: (48, 48, (250, 230, 80)), 2: (26, 46, (40, 60, 200)),
          3: (26, 44, (40, 160, 60)), 4: (24, 30, (60, 200, 220)), 5: (28, 40, (150, 60, 200)),
          6: (24, 18, (210, 170, 40)), 7: (24, 36, (120, 130, 40)), 8: (28, 42, (30, 100, 60)),
          12: (32, 52, (30, 80, 140))}
for n, (w, h, rgb) in actors.items():
    znn("/pic/%d.znn" % n, [(w, h), (w, 6), (w, h * 3 // 4)], rgb)
znn("/pic/12_1.znn", [(32, 52), (32, 6), (32, 39)], (140, 20, 20))
for n, rgb in ((7, (200, 90, 20)), (8, (110, 30, 130))):
    data = bytes(rgb) + struct.pack(">I", zlib.crc32(b"PLTE" + bytes(rgb)))
    write("/pic/colordata/%d_1.date" % n, struct.pack(">I", len(data) + 4) + data)

# Sheets: the splash, and the tile sets (ground, sky, building or rock, front piece).
sheet("/pic/57.png", [(320, 240, (110, 20, 20))])
for n, colours in ((10, ((190, 160, 110), (150, 200, 240), (120, 80, 50), (100, 100, 100))),
                   (9, ((220, 200, 140), (40, 90, 170), (110, 110, 120), (235, 235, 245))),
                   (11, ((90, 60, 120), (30, 20, 50), (120, 200, 220), (160, 140, 200)))):
    sheet("/pic/%d.png" % n, [(320, 90, colours[0]), (320, 150, colours[1]), (80, 100, colours[2]), (100, 16, colours[3])])

write("/pic/100.png", png(100, 20, (200, 200, 200)))
for name, w, h, rgb in (("soundAsk", 120, 30, (200, 200, 200)), ("tiao", 200, 20, (200, 40, 40)),
                        ("bg", 240, 280, (60, 20, 20)), ("logo6", 60, 60, (230, 180, 60)),
                        ("logo7", 60, 60, (230, 120, 60)), ("moreGame", 24, 90, (250, 250, 250)),
                        ("exit", 320, 240, (30, 30, 60))):
    write("/logo/%s.png" % name, png(w, h, rgb))
for i in range(6):
    write("/logo/logo%d.png" % i, png(60, 60, (240, 200 - i * 30, 60)))
# A MIDI file with one empty track: the logo music is silent.
write("/logo/sound1.mid", b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", 4) + b"\x00\xff\x2f\x00")
