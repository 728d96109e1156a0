-- User data: bookmarks (bm), web bookmarks, and the history rings. his keeps 200 slots at pos
-- 1..200 and webhis 2000 slots at pos 1..2000; addHistory and addWebHistory rotate them.
CREATE TABLE bm (id INTEGER PRIMARY KEY AUTOINCREMENT, idTu INTEGER);
CREATE TABLE webbookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT);
CREATE TABLE his (id INTEGER PRIMARY KEY, pos INTEGER, idtu INTEGER);
CREATE TABLE webhis (id INTEGER PRIMARY KEY, pos INTEGER, title TEXT, url TEXT);
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 200)
INSERT INTO his (pos) SELECT i FROM n;
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 2000)
INSERT INTO webhis (pos) SELECT i FROM n;
