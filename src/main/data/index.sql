-- Sample dictionary index: the rowid is the entry id, w the word, t the variant (below 3 or 5:
-- pinyin shown; 3: simplified form; 4 and up: traditional form) and s the pinyin search key.
CREATE TABLE w (w TEXT, t INTEGER, s TEXT);
INSERT INTO w (rowid, w, t, s) VALUES
 (1, '日', 0, 'ri'),
 (2, '十', 0, 'shi'),
 (3, '人', 0, 'ren'),
 (4, '口', 0, 'kou'),
 (5, '大', 0, 'da'),
 (6, '日本', 0, 'riben'),
 (7, '人民', 0, 'renmin'),
 (8, '大学', 0, 'daxue'),
 (9, '中国', 0, 'zhongguo'),
 (10, '东西', 0, 'dongxi'),
 (11, '东西', 0, 'dongxi'),
 (12, '汉语', 3, 'hanyu'),
 (13, '漢語', 4, 'hanyu'),
 (14, '你好', 0, 'nihao'),
 (15, '十分', 0, 'shifen');
