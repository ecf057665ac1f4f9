#!/usr/bin/env python3
"""Stand-in for the app's servers: makes the served files that are not kept as text in stubs/data.

Usage: python3 stubs/make_files.py ROOT
- every posts.json under ROOT gets a posts.dat beside it, in the app's posts data format
  (Qt qCompress: a 4-byte big-endian length of the UTF-8 JSON, then its zlib stream);
- every NAME.png.txt ("WIDTH HEIGHT RRGGBB") gets NAME.png, a plain image of that colour.
"""
import os
import struct
import sys
import zlib


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + bytes.fromhex(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


for folder, _, names in os.walk(sys.argv[1]):
    for name in names:
        path = os.path.join(folder, name)
        if name == "posts.json":
            with open(path, "rb") as f:
                data = f.read()
            with open(os.path.join(folder, "posts.dat"), "wb") as f:
                f.write(struct.pack(">I", len(data)) + zlib.compress(data))
        elif name.endswith(".png.txt"):
            with open(path) as f:
                w, h, rgb = f.read().split()
            with open(path[:-4], "wb") as f:
                f.write(png(int(w), int(h), rgb))
