#!/usr/bin/env python3
"""Writes the game's binary resources into src/main/resources: the screen script modules
/m1.bin (front end), /m2.bin (start-up) and /m3.bin (match), and the placeholder art: blank
sprite sheets, logos, ball image and silent sounds. Run it after changing a scene."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- placeholder art
def sheet(frames, palettes):
    """frames: (w, h, colour index); palettes: lists of RGB ints."""
    out = bytes([len(frames)]) + b''.join(bytes(f) for f in frames)
    out += bytes([len(palettes), len(palettes[0])])
    for p in palettes:
        out += b''.join(struct.pack('>I', c)[1:] for c in p)
    return out


def png(w, h, rgb):
    raw = b''.join(b'\0' + struct.pack('>I', rgb)[1:] * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def wav():
    samples = b'\x80' * 400
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(samples)) + samples)


# font sheets: frame 0 is the glyph height; colour 1 of each palette is the text colour
FONT_PALETTES = [[0, 0xFFFFFF], [0, 0xF0B928], [0, 0xFFE060], [0, 0xA0A0A0]]
ARROWS = sheet([(5, 7, 1), (5, 7, 1), (7, 5, 1), (7, 5, 1)], [[0, 0xFFFFFF]])


def art():
    write('arrows.spr', ARROWS)
    write('font_small.spr', sheet([(6, 12, 1)], FONT_PALETTES))
    # the bold font's palettes 0 and 2 write the bracket's names on its white boxes
    write('font_bold.spr', sheet([(7, 10, 1)], [[0, 0x000000], FONT_PALETTES[1], [0, 0xC00000], FONT_PALETTES[3]]))
    write('stars.spr', sheet([(9, 9, 1)] + [(9, 9, 2)] * 6, [[0, 0x505050, 0xF0C020]]))
    write('mcards.spr', sheet([(6, 8, 1), (5, 7, 2), (5, 7, 3), (5, 7, 4), (5, 7, 1), (5, 7, 1), (5, 7, 5)],
                              [[0, 0xFFFFFF, 0xF0D000, 0xD00000, 0x00A0FF, 0x808080]]))
    write('net_multibox_new_lowheap.spr', sheet([(32, 12, 1)] * 4, [[0, 0xE0E0E0]]))
    # player bodies, 24x25 in kit colour 1; legs layers in colours 4 (kit) and 16 (skin)
    for name in ('gk', 'of', 'dg'):
        write(name + '.spr', sheet([(12, 20, 1)] * 64, [[0, 0xFFFFFF]]))
    write('legs_medium.spr', sheet([(8, 6, 4)] * 8, [[0, 0xFFFFFF]]))
    write('legskin_medium.spr', sheet([(8, 2, 16)] * 8, [[0, 0xFFFFFF]]))
    write('logo0.png', png(120, 48, 0xF0B928))
    write('logo1.png', png(120, 48, 0x2C6E2C))
    write('sfball.png', png(4, 4, 0xFFFFFF))
    for i in range(4):
        write('snd%d.wav' % i, wav())


# ---------------------------------------------------------------- script modules
def s16(v):
    return struct.pack('<h', v)


def rect(x, y, w, h):
    return s16(x) + s16(y) + s16(w) + s16(h)


def container(r, children, elem=None, alt=None):
    cmd = (0x80 if elem is not None else 0) | (0x40 if alt is not None else 0)
    out = bytes([cmd]) + rect(*r) + bytes([len(children)])
    if elem is not None:
        out += bytes([elem])
    if alt is not None:
        out += bytes([alt])
    return out + b''.join(children)


def leaf(r, elem, align=0, variant=0):
    return bytes([2]) + rect(*r) + bytes([elem, align | variant << 2])


def patches(*ps):
    """Patches (elem, offset, bytes) or (elem, offset, 'attr', attribute, count)."""
    out = bytes([len(ps)])
    for p in ps:
        if p[2] == 'attr':
            out += bytes([p[0], p[1], 0x80 | p[4], p[3]])
        else:
            out += bytes([p[0], p[1], len(p[2])]) + bytes(p[2])
    return out


def call(r, pc, ps, item=False):
    out = bytes([3 | (0x80 if item else 0)]) + rect(*r) + bytes([pc]) + ps
    return out + (b'\0\0\0\0\0' if item else b'')


def text_id(t):
    return [t >> 8, t & 255]


# elements of the layout chunk
E_BG, E_TITLE, E_ITEM, E_FOCUS, E_LABEL, E_BODY, E_VALUE, E_STAR, E_PITCH, E_DOT = range(10)
ELEMENTS = [
    bytes([5, 1, 176, 220, 0x0B, 0x3D, 0x0B, 0x0B, 0x3D, 0x0B, 0, 0, 0, 0, 0]),
    bytes([7, 1, 176, 18, 0, 0, 0, 1, 1]),
    bytes([5, 1, 150, 16, 0x1E, 0x5A, 0x1E, 0x3C, 0x78, 0x3C, 0, 0, 0, 0, 0]),
    bytes([5, 1, 150, 16, 0xB2, 0x26, 0x0B, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0]),
    bytes([7, 1, 150, 14, 0, 0, 0, 0, 0]),
    bytes([8, 1, 160, 140, 0, 0, 0, 0, 0, 1, 0, 0, 0]),
    bytes([7, 1, 70, 14, 0, 0, 0, 0, 1]),
    bytes([1, 1, 4, 0, 0]),
    bytes([5, 1, 136, 70, 0x2C, 0x8C, 0x2C, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0]),
    bytes([5, 1, 5, 5, 0xF0, 0xC0, 0x20, 0, 0, 0, 0, 0, 0, 0, 0]),
] + [bytes([7, 1, 40, 14, 0, 0, 0, 0, 0])] * 8
# cells of a row: text elements whose visibility, text, index and palette each row patches
CELLS = range(10, 18)
SUB_ITEM, SUB_SPINNER, SUB_TITLE, SUB_BODY, SUB_STAR = range(5)
SUBROUTINES = [
    container((0, 0, 150, 16), [leaf((0, 1, 150, 14), E_LABEL, 2)], E_ITEM, E_FOCUS),
    container((0, 0, 150, 16), [leaf((6, 1, 80, 14), E_LABEL), leaf((70, 1, 74, 14), E_VALUE, 1)], E_ITEM, E_FOCUS),
    leaf((0, 0, 176, 18), E_TITLE, 2),
    leaf((0, 0, 160, 140), E_BODY),
    leaf((0, 0, 9, 9), E_STAR),
]
SUB_RESULT, SUB_TABLE_ROW, SUB_RECORD = range(5, 8)
# a result: two names and their goals on two lines; a group table row: name, then seven numbers; a record
SUBROUTINES += [
    container((0, 0, 176, 24), [leaf((6, 0, 130, 12), 10), leaf((140, 0, 20, 12), 11, 1),
                                leaf((6, 11, 130, 12), 12), leaf((140, 11, 20, 12), 13, 1)]),
    container((0, 0, 176, 14), [leaf((4, 0, 50, 14), 10)] + [leaf((56 + 16 * k, 0, 14, 14), 11 + k, 1) for k in range(6)]
              + [leaf((150, 0, 20, 14), 17, 1)]),
    container((0, 0, 176, 32), [leaf((6, 0, 164, 14), 10), leaf((14, 16, 16, 14), 11, 1), leaf((30, 16, 10, 14), 12, 2),
                                leaf((40, 16, 16, 14), 13), leaf((70, 16, 60, 14), 14), leaf((130, 16, 20, 14), 15)]),
]


def cells(*cs):
    """A row's patches: per cell (text id, index or ('attr', a), visible attribute, None for shown or False for hidden,
    palette attribute or None)."""
    ps = []
    for elem, (text, index, visible, palette) in zip(CELLS, cs):
        ps.append((elem, 3, text_id(text)))
        ps.append((elem, 5, 'attr', index[1], 1) if isinstance(index, tuple) else (elem, 5, [index]))
        ps.append((elem, 0, [int(visible is None)]) if visible is None or visible is False else (elem, 0, 'attr', visible, 1))
        if palette is not None:
            ps.append((elem, 7, 'attr', palette, 1))
    return patches(*ps)

NONE, EXIT, RESUME, QUIT, CONTINUE, SQUAD, BACK_TO_MATCH, BEFORE_MATCH, COMPETITION = range(0x7FFF, 0x7FF6, -1)
TXT_SELECT, TXT_BACK, TXT_BLANK = 6, 7, 8


class Scene:
    def __init__(self, sid, title=None, title_attr=None, soft=(TXT_SELECT, TXT_BACK), back=NONE, list_height=0):
        self.sid, self.soft, self.back, self.list_height = sid, soft, back, list_height
        self.bindings, self.items, self.nodes, self.list = b'', b'', [], []
        if title is not None or title_attr is not None:
            ps = [(E_TITLE, 3, text_id(title or 0))]
            if title_attr is not None:
                ps = [(E_TITLE, 3, 'attr', title_attr, 2)]
            self.nodes.append(call((0, 8, 176, 18), SUB_TITLE, patches(*ps)))
        self.y = 0 if list_height else 40

    def bind(self, attr, flags, value):
        self.bindings += bytes([attr, flags]) + struct.pack('<i', value)
        return self

    def row(self, sub, ps, height):
        self.nodes.append(call((0, self.y, 176, height), sub, ps))
        self.y += height
        return self

    def item(self, label, command=0, target=NONE, spinner=None, values=None, label_attr=None, index=None, spin=True):
        ps = [(E_LABEL, 3, text_id(label))] + ([(E_LABEL, 5, 'attr', label_attr, 1)] if label_attr is not None else [])
        ps += [(E_LABEL, 5, [index])] if index is not None else []
        if values is None:
            node = call((13, self.y, 150, 16), SUB_ITEM, patches(*ps), True)
        else:
            ps += [(E_VALUE, 3, text_id(values)), (E_VALUE, 5, 'attr', spinner, 1)]
            node = call((13, self.y, 150, 16), SUB_SPINNER, patches(*ps), True)
        (self.list if self.list_height else self.nodes).append(node)
        self.items += bytes([command, 255 if spinner is None or not spin else spinner]) + s16(target)
        self.y += 20
        return self

    def line(self, label, label_attr):
        """A line of text that is not an item, showing text label + attribute label_attr."""
        self.nodes.append(call((13, self.y, 150, 16), SUB_ITEM, patches((E_LABEL, 3, text_id(label)), (E_LABEL, 5, 'attr', label_attr, 1))))
        self.y += 30
        return self

    def text(self, text, index=0):
        """A line of text that is not an item: text id and element index."""
        self.nodes.append(call((13, self.y, 150, 16), SUB_ITEM, patches((E_LABEL, 3, text_id(text)), (E_LABEL, 5, [index]))))
        self.y += 20
        return self

    def stars(self, first):
        """Five stars whose frames are attributes first to first + 4."""
        for i in range(5):
            self.nodes.append(call((63 + 10 * i, self.y, 9, 9), SUB_STAR, patches((E_STAR, 2, 'attr', first + i, 1))))
        self.y += 20
        return self

    def body(self, text=None, attr=None, y=36, index_attr=None):
        ps = [(E_BODY, 3, 'attr', attr, 2)] if attr is not None else [(E_BODY, 3, text_id(text))]
        ps += [(E_BODY, 5, 'attr', index_attr, 1)] if index_attr is not None else []
        self.nodes.append(call((8, y, 160, 220 - 18 - y), SUB_BODY, patches(*ps)))
        return self

    def header(self):
        nodes = self.nodes
        scroll = b''
        if self.list_height:
            # the list's rows are drawn scrolled, and those outside its height are left out
            nodes = nodes + [bytes([0x20]) + rect(0, 34, 176, self.list_height) + bytes([len(self.list), 0]) + b''.join(self.list)]
            scroll = bytes([self.list_height])
        root = container((0, 0, 176, 220), nodes, E_BG)
        return (bytes([0, 0, self.soft[0], self.soft[1], 255, 0x02, 0, len(self.bindings)]) + self.bindings
                + s16(self.back) + bytes([len(self.items)]) + self.items + bytes([len(scroll)]) + scroll + root)


SHEETS = ['/arrows.spr', '/font_small.spr', '/font_bold.spr', '/arrows.spr', '/stars.spr']
FONTS = [1, 2]  # font set 0 small, font set 1 bold


def module(scenes):
    chunk = b''
    table = b''
    offset = 2 * len(ELEMENTS)
    for e in ELEMENTS:
        table += struct.pack('<H', offset)
        offset += len(e)
    chunk = table + b''.join(ELEMENTS)
    fonts = b''.join(bytes([f, 0, 0, 0, 0, 0]) for f in FONTS)
    head_len = 8 + sum(len(s) + 1 for s in SHEETS) + 3 * len(scenes)
    chunk_start = head_len
    chunk_end = chunk_start + len(chunk)
    table_base = chunk_end + len(fonts)
    pos = table_base + 2 * len(SUBROUTINES)
    subs = b''
    sub_table = b''
    for s in SUBROUTINES:
        sub_table += struct.pack('<H', pos + len(subs))
        subs += b'\0' + patches() + s
    pos += len(subs)
    body = b''
    index = b''
    for sc in scenes:
        index += struct.pack('<bH', sc.sid, pos + len(body))
        body += sc.header()
    head = struct.pack('<HHHBB', chunk_start, chunk_end, table_base, len(SHEETS), len(scenes))
    head += b''.join(s.encode() + b'\0' for s in SHEETS) + index
    assert len(head) == head_len
    return head + chunk + fonts + sub_table + subs + body


# text ids of the front end
T_TITLE, T_FRIENDLY, T_SHOOTOUT, T_TOURNAMENT, T_OPTIONS, T_HELP, T_ABOUT, T_MORE, T_EXIT = range(20, 29)
T_SOUND, T_VIBRATION, T_ON = 29, 30, 31  # 31 on, 32 off
T_PRESS, T_START, T_BUY, T_INFO, T_NOLINK = 33, 34, 35, 36, 38
T_PRODUCTS, T_ABOUT_TEXT, T_MENU, T_PAGES = 40, 45, 44, 43
MAIN, OPTIONS, HELP_MENU, HELP_PAGE, HELP_TEXT, ABOUT = 2, 12, 13, 18, 28, 7
OWN_TEAM, OPPONENT, VERSUS, KICK_OFF = 3, 4, 33, 16
SHOOTOUT_TEAM, SHOOTOUT_OPPONENT, SHOOTOUT_VERSUS, SHOOTOUT_KICK_OFF = 5, 6, 38, 17
T_TEAMS, T_YOUR_TEAM, T_OPPONENT, T_VS, T_KICK_OFF = 239, 46, 47, 48, 49
T_SQUAD, T_SWAP, T_CONFIRM = 76, 77, 78
PRE_SQUAD, FORMATION = 0, 26
T_FORMATION, T_TACTIC, T_FORMATIONS, T_TACTICS = 79, 94, 80, 90
NUMBER, T_DASH = 600, 150


def front_end():
    main = Scene(MAIN, T_TITLE, soft=(TXT_SELECT, TXT_BLANK))
    for label, cmd, target in [(T_FRIENDLY, 0, OWN_TEAM), (T_SHOOTOUT, 27, SHOOTOUT_TEAM), (T_TOURNAMENT, 0, KINDS),
                               (T_OPTIONS, 0, OPTIONS), (T_HELP, 0, HELP_MENU), (T_ABOUT, 0, ABOUT),
                               (T_MORE, 139, NONE), (T_EXIT, 0, EXIT)]:
        main.item(label, cmd, target)
    options = (Scene(OPTIONS, T_OPTIONS, back=MAIN).bind(0, 64 | 2, 240).bind(1, 64 | 2, 241)
               .item(T_SOUND, 33, spinner=0, values=T_ON).item(T_VIBRATION, 35, spinner=1, values=T_ON))
    helps = Scene(HELP_MENU, T_HELP, back=MAIN)
    for cmd, title, target in [(81, 57, HELP_PAGE), (82, 58, HELP_PAGE), (83, 56, HELP_TEXT), (84, 12, HELP_TEXT)]:
        helps.item(title, cmd, target)
    page = Scene(HELP_PAGE, title_attr=0, soft=(T_MENU, TXT_BACK), back=HELP_MENU).bind(2, 0, 0)
    page.item(T_PAGES, 86, HELP_MENU, spinner=2).body(attr=1, y=62)
    single = Scene(HELP_TEXT, title_attr=0, soft=(TXT_BLANK, TXT_BACK), back=HELP_MENU).body(attr=1)
    about = Scene(ABOUT, T_ABOUT, soft=(TXT_BLANK, TXT_BACK), back=MAIN).body(T_ABOUT_TEXT)
    more = []
    for sid, links in [(39, [(T_BUY, 53), (T_INFO, 54)]), (40, [(T_INFO, 54)]), (41, [(T_BUY, 53)]), (42, [(T_NOLINK, 55)])]:
        sc = Scene(sid, T_MORE, back=MAIN).line(T_PRODUCTS, 11)
        for label, cmd in links:
            sc.item(label, cmd, NONE)
        more.append(sc)
    friendly = choices(T_FRIENDLY, 2, OWN_TEAM, OPPONENT, VERSUS, PRE_SQUAD, KICK_OFF)
    # before the friendly: the line-up, then formation and tactic on the diagram
    pre_squad = Scene(PRE_SQUAD, T_SQUAD, soft=(TXT_SELECT, TXT_BACK), back=VERSUS, list_height=160)
    for row in range(18):
        pre_squad.item(0x8000, 5 + row, index=row)
    pre_squad.item(T_FORMATION, 0, FORMATION).item(T_KICK_OFF, 0, KICK_OFF)
    formation = (Scene(FORMATION, T_FORMATION, back=BEFORE_MATCH).bind(2, 64 | 10, 202).bind(1, 64 | 4, 203)
                 .item(T_FORMATION, 32, spinner=2, values=T_FORMATIONS).item(T_TACTIC, 31, spinner=1, values=T_TACTICS))
    formation.nodes.append(container((20, 110, 136, 70), [leaf((0, 0, 5, 5), E_DOT, 0, v) for v in range(2, 12)], E_PITCH))
    friendly += [pre_squad, formation]
    # the penalty shoot-out: the same choices, without the friendly's confirm (command 2)
    shoot_out = choices(T_SHOOTOUT, 0, SHOOTOUT_TEAM, SHOOTOUT_OPPONENT, SHOOTOUT_VERSUS, SHOOTOUT_KICK_OFF, SHOOTOUT_KICK_OFF)
    # the squad in a match: pick a player on the pitch and a substitute, confirm; attribute 9 is the first pick,
    # cleared by fillBoardMenu
    squad = Scene(1, T_SQUAD, back=BACK_TO_MATCH, list_height=160)
    for row in range(18):
        squad.item(0x8000, 5 + row, label_attr=None, index=row)
    confirm = Scene(15, T_SQUAD, back=1).text(T_SWAP).item(T_CONFIRM, 79, 1)
    return module([main, options, helps, page, single, about] + more + friendly + shoot_out + [squad, confirm] + tournament())


KINDS, PICK, ROUND, RESUMED, NEXT_MATCH, TAKERS, TABLE, RECORDS, RESULTS = 11, 14, 19, 21, 22, 27, 29, 20, 37
T_KINDS, T_ROUND, T_PLAY, T_TABLE, T_RECORDS, T_MAIN_MENU, T_TAKERS = 141, 144, 145, 146, 147, 148, 189
T_RESULTS, T_CONTINUE, T_RECORD_NAMES, T_IN_ROUND, T_COLUMNS, T_QUALIFIED, T_OUT = 160, 161, 162, 166, 171, 186, 180


def tournament():
    """The competition: its kind, the user's team, the round ahead, the match, the round's results, tables and records."""
    kinds = Scene(KINDS, T_TOURNAMENT, back=MAIN)
    for k, cmd in enumerate((92, 96, 93)):
        kinds.item(T_KINDS + k, cmd)
    pick = Scene(PICK, T_YOUR_TEAM, back=KINDS).bind(0, 64, 242).bind(1, 64, 243).text(0x8000, 0)
    pick.item(T_TEAMS, 28, label_attr=2).stars(20)
    rounds = []
    for sid in (ROUND, RESUMED):
        sc = Scene(sid, T_TOURNAMENT, back=MAIN).body(T_ROUND, y=36)
        sc.y = 110
        for label, cmd, target in [(T_PLAY, 97, NONE), (T_TABLE, 0, TABLE), (T_RECORDS, 0, RECORDS), (T_MAIN_MENU, 0, MAIN)]:
            sc.item(label, cmd, target)
        rounds.append(sc)
    ahead = Scene(NEXT_MATCH, T_TOURNAMENT, back=COMPETITION).text(0x8000, 0).text(T_VS).text(0x8001, 1)
    ahead.y += 10
    for label, target in [(T_KICK_OFF, KICK_OFF), (T_SQUAD, 1), (T_FORMATION, FORMATION), (T_TAKERS, TAKERS)]:
        ahead.item(label, 0, target)
    # the set-piece takers: rows 1 to 17 of the squad, by name; commands 88 to 90 step them
    takers = Scene(TAKERS, T_TAKERS, back=BEFORE_MATCH).bind(0, 64 | 17, 5).bind(1, 64 | 17, 6).bind(2, 64 | 17, 7)
    for k in range(3):
        takers.item(T_TAKERS + 1 + k, 88 + k, spinner=k, values=0x8000, spin=False)
    table = Scene(TABLE, T_TABLE, back=ROUND).item(0x8002, 99, index=0)
    table.row(SUB_TABLE_ROW, cells(*[(T_COLUMNS + k, 0, None, None) for k in range(8)]), 14)
    for i in range(10):
        table.row(SUB_TABLE_ROW, cells((0x8000, i, 65 + i, 223 + i),
                                       *[(NUMBER, ('attr', 130 + 8 * i + k), 65 + i, 223 + i) for k in range(7)]), 14)
    records = Scene(RECORDS, T_RECORDS, soft=(TXT_BLANK, TXT_BACK), back=COMPETITION).text(0x8000, 0)
    for k, (first, second, when, shown) in enumerate([(2, None, 3, 13), (0, None, 1, 12), (10, 9, 11, 15), (6, 5, 7, 14)]):
        numbers = [(NUMBER, ('attr', first), shown, None), (T_DASH, 0, shown if second else False, None),
                   (NUMBER, ('attr', second or first), shown if second else False, None)]
        records.row(SUB_RECORD, cells((T_RECORD_NAMES + k, 0, None, None), *numbers, (T_IN_ROUND, 0, shown, None),
                                      (NUMBER, ('attr', when), shown, None)), 34)
    results = result_rows(Scene(RESULTS, T_RESULTS, soft=(T_CONTINUE, TXT_BLANK)).text(0x8002, 0), 5, 30)
    ends = [end_scene(34, T_TOURNAMENT, T_QUALIFIED), end_scene(35, T_TOURNAMENT, T_OUT)]
    return [kinds, pick] + rounds + [ahead, takers, table, records, results] + ends + cup()


def result_rows(scene, count, height):
    """count rows of results: names textTable[0][i] and [1][i], goals attributes 12 + 4i and 13 + 4i, shown by 65 + i."""
    for i in range(count):
        scene.row(SUB_RESULT, cells((0x8000, i, 65 + i, 223 + i), (NUMBER, ('attr', 12 + 4 * i), 65 + i, 223 + i),
                                    (0x8001, i, 65 + i, 238 + i), (NUMBER, ('attr', 13 + 4 * i), 65 + i, 238 + i)), height)
    return scene


def end_scene(sid, title, text):
    """The end of a competition: text + attribute 0, and the way back to the main menu."""
    end = Scene(sid, title, soft=(TXT_SELECT, TXT_BACK), back=MAIN).body(text, y=50, index_attr=0)
    end.y = 180
    return end.item(T_MAIN_MENU, 0, MAIN)


BRACKET, CUP, CUP_RESULTS, CUP_END = 23, 30, 24, 25
T_KNOCK_OUT, T_CUP_AHEAD, T_CUP_END = 167, 168, 197


def cup():
    """The knock-out rounds: the bracket, moved with the arrow keys (command 102), the round ahead, the results, the end."""
    bracket = Scene(BRACKET, T_KNOCK_OUT, soft=(T_CONTINUE, TXT_BACK), back=CUP).item(T_CONTINUE, 102, CUP)
    bracket.nodes.pop()
    ahead = Scene(CUP, T_KNOCK_OUT, back=MAIN).body(T_CUP_AHEAD, y=36)
    ahead.y = 110
    for label, cmd, target in [(T_PLAY, 64, NONE), (T_KNOCK_OUT, 0, BRACKET), (T_RECORDS, 0, RECORDS), (T_MAIN_MENU, 0, MAIN)]:
        ahead.item(label, cmd, target)
    results = Scene(CUP_RESULTS, T_RESULTS, soft=(T_CONTINUE, TXT_BLANK)).item(T_CONTINUE, 64)
    results.nodes.pop()
    # the eight ties of the first knock-out round fit between the title and the soft keys
    results.y = 26
    return [bracket, ahead, result_rows(results, 8, 22), end_scene(CUP_END, T_KNOCK_OUT, T_CUP_END)]


def choices(title, confirm, own_id, other_id, versus_id, next_id, kick_off_id):
    """The scenes that choose the user's team and the opponent on the team grid, compare them and go on to next_id."""
    own = Scene(own_id, T_YOUR_TEAM, back=MAIN).bind(0, 64, 242).bind(1, 64, 243).bind(2, 64, 200)
    own.item(T_TEAMS, 29, other_id, label_attr=2).stars(20)
    other = Scene(other_id, T_OPPONENT, back=own_id).bind(0, 64, 244).bind(1, 64, 245).bind(2, 64, 201)
    other.item(T_TEAMS, 29, versus_id, label_attr=2).stars(20)
    versus = Scene(versus_id, title, back=other_id).text(0x8000, 0).stars(20).text(T_VS).text(0x8001, 1).stars(30)
    versus.y += 10
    versus.item(T_KICK_OFF, confirm, next_id)
    return [own, other, versus, Scene(kick_off_id, T_KICK_OFF, soft=(TXT_BLANK, TXT_BLANK))]


def start_up():
    # confirming stores attribute 5, which enters the front end's main menu, into stateTable[0]
    start = Scene(0, T_TITLE, soft=(T_START, TXT_BLANK)).bind(5, 64, 0).bind(5, 0, MAIN)
    start.item(T_START, 7).body(T_PRESS, y=70)
    return module([start])




# ---------------------------------------------------------------- team data
HOST = 0x56
FIRST = ['Ash', 'Bel', 'Cor', 'Dun', 'Elm', 'Fal', 'Glen', 'Har', 'Ire', 'Jun', 'Kel', 'Lor', 'Mar', 'Nor',
         'Oak', 'Pel', 'Quen', 'Ros', 'Sel', 'Tor', 'Ul', 'Val', 'Wes', 'Yar', 'Zel', 'Bram']
SECOND = ['ford', 'wick', 'haven', 'mere', 'ton', 'dale']
SUFFIX = ['United', 'City', 'Rovers', 'Athletic', 'Town', 'Wanderers']
SURNAMES = ['Adler', 'Brook', 'Carden', 'Dorn', 'Ellis', 'Finch', 'Garrow', 'Hale', 'Ivers', 'Jessop', 'Kemp',
            'Lowe', 'Marsh', 'Nolan', 'Orme', 'Pike', 'Quill', 'Royce', 'Stroud', 'Tait', 'Upton', 'Vance',
            'Wade', 'Yeats', 'Zorn', 'Birch', 'Crane', 'Drake', 'Fenn', 'Grove', 'Holt']
FORMATION_SLOTS = 18


def team_name(n):
    return FIRST[n % 26] + SECOND[n // 26 % 6] + ' ' + SUFFIX[(n * 7) % 6]


def short_name(n):
    return (FIRST[n % 26][:2] + SECOND[n // 26 % 6][0]).upper()


def team_strength(n):
    """0 to 7: the level of a team's players."""
    return 7 - (n * 5) % 8 if n != HOST else 6


def player(n, slot):
    name = '%s. %s' % ('ABCDEFGHJKLMNPRST'[(n + slot * 3) % 17], SURNAMES[(n * 11 + slot * 5) % len(SURNAMES)])
    position = 0 if slot in (0, 11) else 1 + (slot - 1) % 10 // 4 if slot < 11 else 1 + (slot - 12) % 3
    level = team_strength(n)
    stats = 0
    for k in range(10):
        v = max(0, min(7, level - (slot >= 11) - ((n + slot + k) % 2)))
        stats |= v << (3 * k)
    number = slot + 1
    data = name.encode()
    assert len(data) <= 16
    return (bytes([(position << 4) | (len(data) & 15)]) + data + struct.pack('<I', stats)
            + bytes([number, (slot * 3) % 4]))


def team(n):
    header = bytearray(30)
    header[1] = n
    header[2] = team_strength(n)
    hue = [(0xD0, 0x10, 0x10), (0x10, 0x30, 0xC0), (0xF0, 0xF0, 0xF0), (0x10, 0x90, 0x20), (0xF0, 0xC0, 0x10),
           (0x20, 0x20, 0x20), (0x80, 0x10, 0x80), (0xF0, 0x70, 0x10)]
    kit = [hue[n % 8], hue[n % 8], hue[(n // 8 + 2) % 8], hue[(n // 8 + 2) % 8], hue[(n + 5) % 8]]
    for k, rgb in enumerate(kit):
        header[4 + 3 * k:7 + 3 * k] = bytes(rgb)
    header[0x1B] = (n % 10) << 4 | 9   # formation, third designated player
    header[0x1C] = 10 << 4 | 8         # second and first designated players
    return bytes(header) + b''.join(player(n, s) for s in range(FORMATION_SLOTS))


def teams(count=104):
    table_base = 2
    data = bytearray([0]) + struct.pack('<H', table_base)
    body = b''
    start = 3 + 2 * count
    offsets = b''
    for n in range(count):
        offsets += struct.pack('<H', start + len(body))
        body += team(n)
    return bytes(data) + offsets + body


def team_texts(count=104):
    path = os.path.join(OUT, 'texts.txt')
    lines = [l for l in open(path, encoding='utf-8').read().splitlines()
             if not 239 <= int(l.split('=', 1)[0]) < 239 + 2 * count]
    lines += ['%d=%s' % (239 + n, team_name(n)) for n in range(count)]
    lines += ['%d=%s' % (343 + n, short_name(n)) for n in range(count)]
    lines = [l for l in lines if not 600 <= int(l.split('=', 1)[0]) < 700] + ['%d=%d' % (600 + n, n) for n in range(100)]
    lines.sort(key=lambda l: int(l.split('=', 1)[0]))
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


# animations: (sprite type 0 dg / 1 of / 2 gk, loop, ticks per frame, frames per direction, first frame)
ANIMATIONS = [(1, 1, 2, 2, 0), (1, 1, 1, 2, 16), (1, 0, 1, 2, 32), (2, 1, 2, 2, 0), (2, 0, 2, 2, 16),
              (0, 0, 2, 2, 0), (1, 1, 2, 2, 48)]


def players_anim():
    out = b'ANM' + bytes([2, 0x05]) + struct.pack('<H', len(ANIMATIONS)) + b'\0\0' + b'\0\0' * len(ANIMATIONS) + b'\0\0'
    for kind, loop, ticks, frames, first in ANIMATIONS:
        out += bytes([0xFF, kind, loop, 0, 0, ticks]) + struct.pack('<H', frames)
        for d in range(8):
            out += bytes([d] + [first + d * frames + f for f in range(frames)])
    return out


def match_data():
    write('players.anim', players_anim())
    for name in ('gkl', 'ofl', 'dgl'):
        write(name, struct.pack('<64H', *([64] * 64)))
    for name in ('goalkeeper', 'common', 'outfield'):
        write('ball_data_%s.bin' % name, b'\0\0\0\0')


def match():
    # the loading screen shows tip text attribute 0 + attribute 1
    tip = Scene(4, T_TITLE, soft=(TXT_BLANK, TXT_BLANK)).body(attr=0, index_attr=1, y=60)
    scenes = [tip]
    for sid in (0, 3):
        pause = Scene(sid, 64, back=RESUME)
        for label, target in [(61, RESUME), (62, 2), (68, 1), (T_SQUAD, SQUAD), (63, QUIT)]:
            pause.item(label, 0, target)
        scenes.append(pause)
    options = (Scene(1, 68, soft=(16, 17), back=0).bind(0, 64 | 2, 246).bind(2, 64 | 2, 247)
               .item(T_SOUND, 1, 0, spinner=0, values=50).item(T_VIBRATION, 4, 0, spinner=2, values=50))
    statistics = Scene(2, 62, back=CONTINUE)
    statistics.text(0x8000, 0).text(0x8000, 1).text(0x8000, 2).text(0x8000, 3).text(0x8000, 4).text(0x8000, 5)
    statistics.item(14, 0, CONTINUE)
    message = Scene(6, soft=(TXT_BLANK, TXT_BLANK)).body(attr=0, y=150)
    substitution = Scene(5, 474, soft=(TXT_BLANK, TXT_BLANK)).body(attr=0, y=150)
    best = Scene(7, 66, soft=(14, TXT_BLANK)).text(67)
    return module(scenes + [options, statistics, message, substitution, best])


if __name__ == '__main__':
    art()
    write('m1.bin', front_end())
    write('m2.bin', start_up())
    write('m3.bin', match())
    match_data()
    write('teams.bin', teams())
    team_texts()
