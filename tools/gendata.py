#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources (run: python3 tools/gendata.py).

Data tables (*.dat), text files, the story package /SPackage.dat, the map files under /map,
and blank placeholder art (/logo, /img) and music (/mid). Standard library only.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data if isinstance(data, bytes) else data.encode('utf-8'))


class Out:
    """Big-endian writer in java.io.DataOutputStream style."""
    def __init__(self):
        self.b = bytearray()

    def u8(self, *vs):
        for v in vs:
            self.b += struct.pack('>B', v & 0xFF)

    def s16(self, *vs):
        for v in vs:
            self.b += struct.pack('>H', v & 0xFFFF)

    def s32(self, v):
        self.b += struct.pack('>I', v & 0xFFFFFFFF)

    def utf(self, s):
        d = s.encode('utf-8')
        self.s16(len(d))
        self.b += d

    def rows(self, rows):  # readItemData2: s16 count, per row s8 len + shorts
        self.s16(len(rows))
        for r in rows:
            self.u8(len(r))
            self.s16(*r)


# ------------------------------------------------------------------ placeholder art and music

def png(w, h, rgba=(0, 0, 0, 0)):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    raw = (b'\0' + bytes(rgba) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def midi(note):
    """Format 0, one track: one short note, then end of track."""
    trk = bytes([0, 0x90, note, 64, 96, 0x80, note, 64, 0, 0xFF, 0x2F, 0])
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk


# ------------------------------------------------------------------ data tables (GameEngine.init*)

# equip.dat: name, type (0..3 weapon of role type, 4 clothes, 5 shoes, 6 ring), level,
# ass, def, mag, speed, luck, specialType (Equipment.TE_*), specialVaule, price
EQUIP = [
    ('铁枪', 0, 1, 8, 0, 0, 0, 0, 0, 0, 60),
    ('苗刀', 1, 1, 8, 0, 0, 0, 0, 0, 0, 60),
    ('皮手套', 2, 1, 6, 0, 2, 0, 0, 0, 0, 60),
    ('倭刀', 3, 1, 8, 0, 0, 0, 0, 0, 0, 60),
    ('布衣', 4, 1, 0, 6, 0, 0, 0, 0, 5, 40),
    ('草鞋', 5, 1, 0, 2, 0, 3, 0, 9, 10, 30),
    ('铜指环', 6, 1, 0, 0, 2, 0, 3, 18, 5, 50),
    ('精钢枪', 0, 10, 20, 0, 0, 0, 0, 3, 10, 200),
]

# item.dat: name, type, range, useCondition, property1, property2, removeBuff, price, rawGroup
ITEM = [
    ('金创药', 0, 1, 3, 30, 50, 0, 20, 'NULL'),
    ('回气散', 1, 1, 3, 30, 30, 0, 20, '0,1'),
    ('解毒丸', 3, 1, 2, 0, 0, 9, 30, '6,1'),
    ('武器油', 6, 1, 0, 8, 10, 0, 50, 'NULL'),
    ('驱魔香', 8, 0, 1, 0, 0, 0, 30, 'NULL'),
    ('大力丸', 5, 1, 1, 2, 2, 0, 100, 'NULL'),
    ('还魂丹', 4, 7, 2, 50, 0, 1, 80, 'NULL'),
    ('清心散', 2, 1, 3, 20, 20, 0, 40, '1,1,7,1'),
    ('疾风油', 6, 1, 0, 19, 15, 0, 60, 'NULL'),
    ('鱼汤', 0, 1, 3, 40, 60, 0, 30, '6,2'),
    ('烤鱼', 0, 1, 3, 20, 30, 0, 15, '7,1'),
    ('人参汤', 1, 1, 3, 50, 40, 0, 40, '2,1'),
    ('吸血油', 6, 1, 0, 5, 5, 0, 60, 'NULL'),
    ('强身丸', 5, 1, 1, 0, 20, 0, 100, 'NULL'),
    ('灵心丸', 5, 1, 1, 3, 2, 0, 100, 'NULL'),
    ('大补丸', 2, 3, 3, 30, 30, 0, 60, '3,1,4,1'),
]

# raw.dat: 0..5 herbs (herb table, memory game), 6..11 fish (fishing adds raw 6+type)
RAW = [('甘草', 5), ('当归', 6), ('人参', 10), ('黄芪', 7), ('川芎', 8), ('灵芝', 12),
       ('鲫鱼', 10), ('鲤鱼', 12), ('草鱼', 15), ('鳜鱼', 20), ('黄鱼', 25), ('金鱼', 30)]

# skill.dat: name, formula, useCondition, range, fashion, effectType, buff, hitIndex,
# perHurt, numHurt, removeBuff, lossMP, lossEP, icon.  Normal attacks of role types 0..3
# are 0, 7, 13, 20 (Battle.getRoleNormalAttackIndex), 26 is escape.  Learned skills use
# fashion 1 (a skill shown in the battle list needs fashion != 0 for its info text).
# hitIndex 8: the hit lands on tick 8 of the 16-tick strike (Fighter: at most 14).
SKILL = []
for r, (atk, names) in enumerate([('枪击', '破军 穿云 回马 横扫 连刺 流星'),
                                   ('刀斩', '裂地 斩风 回旋 破甲 疾斩'),
                                   ('掌击', '雷掌 风掌 气波 震山 连环 归元'),
                                   ('刀劈', '月斩 疾风 一闪 居合 旋风')]):
    SKILL.append((atk, 1, 2, 4, 0, 0, 'null', '8', 100, 0, 0, 0, 0, r))
    for i, n in enumerate(names.split()):
        SKILL.append((n, 2, 2, 4, 1, 0, 'null', '8', 120 + 10 * i, 0, 0, 5 + i, 0, 4 + r))
SKILL.append(('逃跑', 5, 2, 0, 7, 0, 'null', '0', 0, 0, 0, 0, 0, 9))
assert len(SKILL) == 27 and SKILL[7][0] == '刀斩' and SKILL[13][0] == '掌击' and SKILL[20][0] == '刀劈'

# talent.dat: name, needLevel, needTal (100 none), maxLevel, type, property, introduction, icon.
# Per role (MyGameCanvas.talentIndexArray): A learns a skill (type 0, "skill,code,value" per
# level), B improves it (type 1, needTal = A), C learns a second skill but needs level 10;
# the other ids are stat talents (type 2, "TE,value" per level); 52..59 are shared.
ROLES = [  # A, B, C, skillA, skillC, other ids
    (0, 3, 5, 1, 2, [1, 2, 4, 6, 7, 8, 9, 10, 11, 12, 13]),
    (14, 16, 18, 8, 9, [15, 17, 19, 20, 21, 22, 23, 24, 25]),
    (26, 29, 31, 14, 15, [27, 28, 30, 32, 33, 34, 35, 36, 37, 38]),
    (40, 43, 45, 21, 22, [39, 41, 42, 44, 46, 47, 48, 49, 50, 51]),
]
STATS = [(0, '强体', '生命上限'), (1, '聚气', '内力上限'), (3, '连击', '连击率'), (4, '反击', '反击率'),
         (8, '强攻', '伤害'), (18, '会心', '爆击率'), (9, '身法', '逃跑率'), (16, '悟性', '经验')]
TALENT = [None] * 60
for a, b, c, ska, skc, others in ROLES:
    TALENT[a] = ('习' + SKILL[ska][0], 1, 100, 1, 0, '%d,1,150' % ska, '学会' + SKILL[ska][0], 1)
    TALENT[b] = ('精' + SKILL[ska][0], 1, a, 2, 1, '1,10,1,20', '提升' + SKILL[ska][0] + '伤害', 2)
    TALENT[c] = ('习' + SKILL[skc][0], 10, 100, 1, 0, '%d,1,160' % skc, '十级学会' + SKILL[skc][0], 1)
    for k, t in enumerate(others):
        te, name, what = STATS[k % len(STATS)]
        TALENT[t] = (name, 1, 100, 3, 2, '%d,5,%d,10,%d,15' % (te, te, te), '提升' + what, 3)
for k, t in enumerate(range(52, 60)):
    te, name, what = STATS[k]
    TALENT[t] = ('天' + name, 1 if k < 4 else 20, 100, 2, 2, '%d,10,%d,20' % (te, te), '大幅提升' + what, 4)

# fighter.dat: one row per enemy type (GameEngine.ENEMYMAX 26): growType, skills, v1..v11
FIGHTER = [(0, '0', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0) for _ in range(26)]


def tables():
    o = Out()
    o.s16(len(EQUIP))
    for n, *v in EQUIP:
        o.utf(n)
        o.u8(v[0], v[1])
        o.s16(*v[2:7])
        o.u8(v[7], v[8])
        o.s16(v[9])
    put('equip.dat', bytes(o.b))
    o = Out()
    o.s16(len(ITEM))
    for n, t, rg, uc, p1, p2, rb, pr, raw in ITEM:
        o.utf(n)
        o.u8(t, rg, uc)
        o.s16(p1, p2)
        o.u8(rb)
        o.s16(pr)
        o.utf(raw)
    put('item.dat', bytes(o.b))
    o = Out()
    o.s16(len(FIGHTER))
    for v0, sk, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11 in FIGHTER:
        o.u8(v0)
        o.utf(sk)
        o.u8(v1)
        o.s16(v2)
        o.u8(v3, v4, v5, v6, v7, v8, v9)
        o.s16(v10)
        o.u8(v11)
    put('fighter.dat', bytes(o.b))
    o = Out()
    o.s16(len(RAW))
    for n, p in RAW:
        o.utf(n)
        o.u8(p)
    put('raw.dat', bytes(o.b))
    o = Out()
    o.s16(len(SKILL))
    for n, fo, uc, rg, fa, et, buff, hit, ph, nh, rb, mp, ep, ic in SKILL:
        o.utf(n)
        o.u8(fo, uc, rg, fa, et)
        o.utf(buff)
        o.utf(hit)
        o.s16(ph)
        o.s32(nh)
        o.u8(rb)
        o.s16(mp)
        o.u8(ep, ic)
    put('skill.dat', bytes(o.b))
    o = Out()
    o.s16(len(TALENT))
    for n, nl, nt, ml, ty, prop, intro, ic in TALENT:
        o.utf(n)
        o.u8(nl, nt, ml, ty)
        o.utf(prop)
        o.utf(intro)
        o.u8(ic)
    put('talent.dat', bytes(o.b))
    put('mainTask.txt', '0 序章 与村长交谈\n1 出发 去郊外看看，采些草药\n')
    put('subTask.txt', '0 钓鱼 在村长处钓一条鱼\n')
    put('payPoint.txt', 'endPage=false\nshowPrice=true\n'
        '2#x#0#6#2#1#购买金钱#获得金钱\n2#x#0#50#2#1#购买技能点#获得技能点\n'
        '2#x#0#5#2#1#购买三级#提升三级\n2#x#0#2#2#1#死亡复活#全体复活\n2#x#0#4#2#0#踏雪无痕#不遇敌\n')


# ------------------------------------------------------------------ story package (Script.loadScript)

CMD = dict(complete=1, setScene=2, changeItem=3, showText=4, ctrl=5, set=6, wait=9, showChoice=16,
           gameOver=18, setTeam=19, initEmy=20, setBattle=21, addLog=23, changeEquip=26,
           changeTaskItem=27, changeMoney=31, showCG=36, aside=37, buyEquip=40, buyItem=41, rest=44,
           save=45, changeBGM=47, setRunXY=57, showBlackText=80, ret=81, CGEnd=93, getTalPoint=96, showSkillEft=98, addSubTask=99,
           toWorldMap=106, buyRaw=108, addItemBook=109, addFoodBook=110, changeRaw=112, setBBG=116,
           setMapEnemys=121, fishGameStart=123, memoryGameStart=124, getFishPrice=125, gogogo=127,
           IF=0xFF, ELSE=0xED, ENDIF=0xFE)


class Packed(int):
    """A parameter already packed as type << 13 | value (see Event.getInt/getBool/getString/getArray)."""


TRUE, FALSE, NONE_STR, NONE_ARR = Packed(0xE000), Packed(0xE001), Packed(0x5FFF), Packed(0x7FFF)


class Script:
    """One map's script body, with its own string, int and array tables."""
    def __init__(self):
        self.exp, self.ints, self.arrays = [], [], []
        self.scene, self.sprites, self.events = [], [], []

    def _exp(self, s):
        if s not in self.exp:
            self.exp.append(s)
        return self.exp.index(s)

    def V(self, s):  # T_IEXP: a variable, evaluated by getInt
        return Packed(self._exp(s))

    def P(self, v):
        """bool -> T_BOOL, int -> T_INT/T_INT_M/T_INT_B, str -> T_STR, list -> T_ARRAY."""
        if isinstance(v, Packed):
            return v
        if isinstance(v, bool):
            return TRUE if v else FALSE
        if isinstance(v, int):
            if 0 <= v < 0x1FFF:
                return Packed(0xA000 | v)
            if -0x1FFF < v < 0:
                return Packed(0xC000 | -v)
            self.ints.append(v)
            return Packed(0x8000 | (len(self.ints) - 1))
        if isinstance(v, list):
            self.arrays.append(v)
            return Packed(0x6000 | (len(self.arrays) - 1))
        return Packed(0x4000 | self._exp(v))

    def map(self, mid, name, file, weather=0, bbg=0, level=1, enemys=None, names=None):
        self.scene = [self.P(v) for v in (mid, name, file, weather, bbg, level, enemys or NONE_ARR,
                                          names or NONE_STR)]

    def sprite(self, name, model, col, row, d, task=0):
        """pos {model, x, y, unused, yAdj, dir}: sprite.x = x, sprite.y = y - yAdj + 16 (bottom edge)."""
        pos = self.P([model, 16 * col, 16 * row, 0, 0, d])
        self.sprites.append([self.P(name), TRUE, self.P(0), FALSE, TRUE, task, pos & 0x1FFF])

    def event(self, kind, eid, trigger, orders):
        """kind 0 init, 1 script; eid -1 = no completion flag. Orders: (cmd, params...) tuples."""
        code = []
        for o in orders:
            c = CMD[o[0]]
            if c == 0xFF:  # IF: the condition is a T_BEXP string
                code.append([c, 0x2000 | self._exp(o[1])])
            else:
                code.append([c] + [self.P(p) for p in o[1:]])
        self.events.append(([self.P(kind), self.P(eid), self.P('t ' + trigger), FALSE], code))

    def body(self):
        o = Out()
        o.s16(len(self.scene), *self.scene)
        o.s16(len(self.sprites))
        for s in self.sprites:
            o.s16(len(s), *s)
        o.s16(len(self.events))
        for prop, code in self.events:
            o.s16(len(prop), *prop)
            o.s16(len(code))
            for c in code:
                o.s16(len(c), *c)
        o.s16(len(self.exp))
        for s in self.exp:
            o.utf(s)
        o.s16(len(self.ints))
        for n in self.ints:
            o.s32(n)
        o.s16(len(self.arrays))
        for a in self.arrays:
            o.s16(len(a), *a)
        return bytes(o.b)


def package(scripts):
    o = Out()
    o.s16(ord('a'), len(scripts))
    bodies = [(mid, s.body()) for mid, s in scripts]
    for mid, b in bodies:
        o.s16(mid, len(b))
    for mid, b in bodies:
        o.b += b
    put('SPackage.dat', bytes(o.b))


def story():
    ev = 'event[10]'  # scratch flag: the NPC's top menu choice (submenus overwrite "choice")
    m0 = Script()
    m0.map(0, '村庄', 'm0', bbg=0)
    m0.sprite('主角', 0, 4, 10, 1)
    m0.sprite('村长', 1, 6, 9, 3, task=1)
    m0.event(0, -1, 'null', [('setBBG', 0), ('changeBGM', 0, -1), ('set', 'event[21]', '^3+5')])
    m0.event(1, 0, 'null', [
        ('showBlackText', '序章', '#A很久以前，#B村庄#A里住着一位少年。'),
        ('showCG', 3), ('wait', 40), ('CGEnd',),
        ('showText', 0, 0, '村长', '#A欢迎来到#B村庄#A，这些#C礼物#A送给你。'),
        ('aside', '村长送来了一些物资'),
        ('changeMoney', 'add', 500),
        ('changeItem', 'add', 0, 3), ('changeItem', 'add', 3, 1), ('changeItem', 'add', 4, 1),
        ('changeItem', 'add', 5, 1),
        ('changeEquip', 'add', 0), ('changeEquip', 'add', 1), ('changeEquip', 'add', 4),
        ('changeEquip', 'add', 5), ('changeEquip', 'add', 6), ('changeEquip', 'add', 7),
        ('changeRaw', 'add', 0, 2), ('changeRaw', 'add', 6, 1),
        ('changeTaskItem', 'add', 0, 1),
        ('addFoodBook', 1), ('addItemBook', 2),
        ('setTeam', [0, 1]), ('addLog', 1), ('addSubTask', 0),
        ('save',), ('complete', 1)])
    m0.event(1, -1, 'sprite,1', [
        ('showText', 1, 1, '村长', '#A有什么需要？'),
        ('showChoice', True, '村长', '战斗,商店,游戏,出行,其他'),
        ('set', ev, 'choice'),
        ('IF', ev + '=0'),
        ('showChoice', True, '战斗', '普通战,首领战,死战,演示'),
        ('IF', 'choice=0'), ('initEmy', 0, 100, 1, '果冻怪'), ('setBattle', False, True, 'null'),
        ('IF', 'isWin'), ('aside', '战斗胜利'), ('ELSE',), ('aside', '战斗失败'), ('ENDIF',), ('ENDIF',),
        ('IF', 'choice=1'), ('initEmy', 1, 100, 2, '石头怪'), ('setBattle', True, True, 'null'), ('ENDIF',),
        ('IF', 'choice=2'), ('initEmy', 0, 100, 1, '果冻怪'), ('initEmy', 0, 100, 1, '果冻怪'),
        ('setBattle', False, False, 'null'), ('ENDIF',),
        ('IF', 'choice=3'), ('initEmy', 0, 100, 1, '果冻怪'), ('setBattle', False, True, '0'), ('ENDIF',),
        ('ENDIF',),
        ('IF', ev + '=1'),
        ('showChoice', True, '商店', '药店,装备店,原料店'),
        ('IF', 'choice=0'), ('buyItem', list(range(9))), ('ENDIF',),
        ('IF', 'choice=1'), ('buyEquip', list(range(8))), ('ENDIF',),
        ('IF', 'choice=2'), ('buyRaw', list(range(8))), ('ENDIF',),
        ('ENDIF',),
        ('IF', ev + '=2'),
        ('showChoice', True, '游戏', '钓鱼,记忆'),
        ('IF', 'choice=0'), ('fishGameStart', True), ('getFishPrice',),
        ('showText', -1, 0, 'null', '#A鱼的总价#B<int_temp>#A钱'), ('changeMoney', 'add', m0.V('temp')),
        ('ENDIF',),
        ('IF', 'choice=1'), ('memoryGameStart', 1),
        ('IF', 'isSuccess'), ('changeRaw', 'add', 1, 2), ('ELSE',), ('aside', '采药失败'), ('ENDIF',),
        ('ENDIF',),
        ('ENDIF',),
        ('IF', ev + '=3'),
        ('showChoice', True, '出行', '世界地图,郊外'),
        ('IF', 'choice=0'), ('toWorldMap', 0), ('ret', 0), ('ENDIF',),
        ('IF', 'choice=1'), ('setScene', 7, 32, 160, 1, True), ('ret', 0), ('ENDIF',),
        ('ENDIF',),
        ('IF', ev + '=4'),
        ('showChoice', True, '其他', '技能点,回家,存档,结束'),
        ('IF', 'choice=0'), ('getTalPoint', 5), ('ENDIF',),
        ('IF', 'choice=1'), ('set', 'event[241]', '1'), ('aside', '按0键可以回家'), ('ENDIF',),
        ('IF', 'choice=2'), ('save',), ('ret', 0), ('ENDIF',),
        ('IF', 'choice=3'), ('showChoice', False, '结束游戏？', '是,否'),
        ('IF', 'choice=0'), ('gameOver',), ('ENDIF',), ('ENDIF',),
        ('ENDIF',),
        ('ret', 0)])
    m0.event(2, 22, 'null', [('showSkillEft', 0, 10, 0), ('complete', 1)])  # the battle of 演示

    def leave(node):  # an area event one tile from the arrival point
        return [('showChoice', True, '去哪里？', '村庄,世界地图,留下'),
                ('IF', 'choice=0'), ('setScene', 0, 80, 176, 1, True), ('ret', 0), ('ENDIF',),
                ('IF', 'choice=1'), ('toWorldMap', node), ('ret', 0), ('ENDIF',),
                ('ret', 0)]

    m7 = Script()
    m7.map(7, '郊外', 'm7', bbg=1, level=1, enemys=[0, 1], names='果冻怪,石头怪')
    m7.sprite('主角', 0, 2, 9, 1)
    m7.event(0, -1, 'null', [('setMapEnemys', [0, 1]), ('changeBGM', 1, -1)])
    m7.event(1, -1, 'area,16,144,16,16', leave(0))
    m8 = Script()
    m8.map(8, '山路', 'm0', bbg=2)
    m8.sprite('主角', 0, 1, 11, 1)
    m8.sprite('卫兵', 1, 6, 6, 1)
    m8.event(0, -1, 'null', [('setRunXY', 1, [16 * 9, 16 * 7, 16 * 6, 16 * 7])])
    m8.event(1, -1, 'area,32,176,16,16', leave(1))
    m80 = Script()
    m80.map(80, '世界地图', 'm80')
    m80.sprite('主角', 0, 0, 0, 2)
    m80.event(1, -1, 'expression,false', [('ret', 0)])
    m83 = Script()
    m83.map(83, '小屋', 'm0')
    m83.sprite('主角', 0, 10, 17, 0)
    m83.event(1, -1, 'area,160,288,16,16', [
        ('showChoice', True, '小屋', '休息,离开'),
        ('IF', 'choice=0'), ('rest',), ('aside', '休息好了'), ('ENDIF',),
        ('IF', 'choice=1'), ('gogogo',), ('ret', 0), ('ENDIF',),
        ('ret', 0)])
    package([(0, m0), (7, m7), (8, m8), (80, m80), (83, m83)])


# ------------------------------------------------------------------ maps (GameMap via Tools.getMapDataEX: /map/<name>.dat)

TILES = [('tile0', 15, (80, 140, 60, 255)), ('tile1', 0, (110, 110, 110, 255)), ('tile2', 15, (60, 90, 160, 255))]


def layer(cols, rows, cell):
    """Ground layer "a": cell(c, r) -> tile index; column-major cells, then the tile list."""
    o = Out()
    o.u8(cols, rows, 16, 16)
    for c in range(cols):
        for r in range(rows):
            o.u8(cell(c, r))
    o.s16(len(TILES))
    for name, attr, _ in TILES:
        o.u8(len(name))
        o.b += name.encode('ascii')
        o.s16(attr)
    return bytes(o.b)


def maps():
    def walled(cols, rows):
        return layer(cols, rows, lambda c, r: 1 if c in (0, cols - 1) or r in (0, rows - 1) else 0)
    put('map/m0a.dat', walled(15, 20))
    put('map/m7a.dat', walled(20, 20))
    put('map/m80a.dat', layer(15, 20, lambda c, r: 2))
    o = Out()  # herbs of map 7: {type, x, y}, herb k on tile (4+2k, 8)
    o.rows([(k, 16 * (4 + 2 * k), 16 * 8 + 16) for k in range(6)])
    put('map/h7.dat', bytes(o.b))
    o = Out()  # wandering enemies of map 7: {type, x, y, dir}; -1 stands still
    o.rows([(0, 16 * 2 + 8, 16 * 13 + 8, -1), (0, 16 * 14 + 8, 16 * 16 + 8, 0)])
    put('map/b7.dat', bytes(o.b))
    for name, _, rgba in TILES:
        put('img/%s.png' % name, png(16, 16, rgba))


# ------------------------------------------------------------------ placeholder art and music files

LOGO = [('gameLogo', 120, 60), ('soundAsk', 240, 40), ('bg', 240, 320), ('last', 240, 320)] + \
    [('logo%d' % i, 48, 48) for i in (0, 1, 2, 3, 4, 5, 51, 52)]
MUSIC = [0, 1, 6, 7, 8]  # logo/sound off and map 0, map 7, random battle, story battle, sound on

# /img/<name>.png (Tools.getImage: FILESNAME[id] + ".png"), width x height
IMG = """0:240x320 1:240x320 2:240x320 3:120x320 4:32x32 5:4x2 6:240x25 7:48x7 8:16x16 9:32x16 10:131x132
11:122x108 12:80x100 13:56x11 14:30x23 15:16x16 16:48x78 17:44x69 18:80x42 19:240x66 20:33x66 21:155x23
22:176x63 23:240x32 24:216x24 25:75x21 32:41x41 33:240x100 34:112x320 35:240x320 36:240x160 37:240x320
38:158x92 39:240x320 113:240x320 114:60x40 115:39x40 116:12x7 117:90x75 118:66x34 119:47x60 120:47x51
121:66x52 122:48x45 123:16x16 124:16x16 125:20x40 126:20x40 127:20x40 128:86x84 129:58x52 130:20x40
131:20x40 132:64x16 133:42x26 134:82x72 135:100x90 137:104x84 138:117x87 139:118x79 143:114x19 145:48x16
148:80x48 149:54x14 150:35x21 165:32x32 174:32x16 175:48x32 176:48x32 177:48x32 180:48x16 185:128x64
186:32x32 187:32x32 188:32x32 189:63x21 190:240x320 191:51x32 192:93x171 193:100x50 194:64x16 195:54x54
196:40x128 197:120x10 198:16x16 199:176x120 200:176x120 201:176x120 203:240x320 241:16x16 244:71x32
252:26x13 253:240x320 254:20x36 255:64x28 256:108x24 257:112x16 258:112x16 259:12x19 260:126x18
261:140x20 262:64x64 263:71x60 264:84x24 265:110x12 266:64x60 267:80x14 268:120x320 269:120x320
270:120x320 271:182x96 272:60x60 273:88x57 274:88x21 275:8x6 276:69x24 277:78x168 278:22x51 279:46x230
280:46x230 281:46x230 282:46x230 283:46x230 284:63x21 285:92x72 286:74x26 287:100x13 288:42x25 289:29x15
290:24x8 291:204x35 292:48x5 293:18x12 294:80x24 eft24:135x57 eft25:104x175 eft26:36x12 eft34:165x158
eft39:92x62"""
IMG = dict(e.split(':') for e in IMG.split())
for i in [144, 146, 147] + list(range(151, 165)) + list(range(166, 174)) + [178, 179] + list(range(181, 185)):
    IMG[str(i)] = '16x16'
for n, k in (('eft', 50), ('s', 60), ('f', 26), ('head', 10)):
    for i in range(k):
        IMG.setdefault(n + str(i), '64x64')
for n in ('eft2', 'eft16', 'eft18'):  # effects 2, 16, 18 borrow the images of 1, 15, 17
    del IMG[n]
# a few plain colours so the player, the NPC, map monsters, herbs and the two enemies show
COLOUR = {'s0': ('16x24', (40, 80, 220, 255)), 's1': ('16x24', (230, 140, 30, 255)),
          '14': ('30x23', (200, 30, 30, 255)), '143': ('114x19', (150, 220, 60, 255)),
          'f0': ('32x32', (160, 60, 200, 255)), 'f1': ('48x48', (120, 100, 80, 255))}
for i in range(4):  # battle roles "r0".."r3" (Fighter.initRole)
    COLOUR['r%d' % i] = ('24x40', (40, 80 + 40 * i, 220, 255))
    IMG['r%d' % i] = '24x40'


def media():
    for name, w, h in LOGO:
        put('logo/%s.png' % name, png(w, h))
    for name, size in IMG.items():
        size, rgba = COLOUR.get(name, (size, (0, 0, 0, 0)))
        w, h = size.split('x')
        put('img/%s.png' % name, png(int(w), int(h), rgba))
    for n in MUSIC:
        put('mid/%d.mid' % n, midi(60 + n))
    for n in range(50):  # effect motions (Effect.drawEffect needs state 0): 1 state, 3 frames
        put('data/e%d_m.bin' % n, bytes([1, 0, 3] + [0, 0, 2, 0, 0, 0, 0] * 3))


if __name__ == '__main__':
    tables()
    story()
    maps()
    media()
