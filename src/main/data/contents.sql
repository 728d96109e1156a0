-- Meanings of the sample dictionary, by entry id; packed into the expansion file.
CREATE TABLE contents (id INTEGER PRIMARY KEY, meaning TEXT);
INSERT INTO contents (id, meaning) VALUES
 (1, 'rì' || char(10) || '1. Mặt trời.' || char(10) || '2. Ngày, ban ngày.' || char(10) || 'Ví dụ: 日出 mặt trời mọc.'),
 (2, 'shí' || char(10) || '1. Số mười.' || char(10) || '2. Đầy đủ, trọn vẹn.'),
 (3, 'rén' || char(10) || 'Người, con người.'),
 (4, 'kǒu' || char(10) || '1. Miệng.' || char(10) || '2. Cửa, lối ra vào.'),
 (5, 'dà' || char(10) || 'To, lớn.'),
 (6, 'rìběn' || char(10) || 'Nhật Bản.'),
 (7, 'rénmín' || char(10) || 'Nhân dân.'),
 (8, 'dàxué' || char(10) || 'Trường đại học; bậc đại học.'),
 (9, 'zhōngguó' || char(10) || 'Trung Quốc.'),
 (10, 'dōngxi' || char(10) || 'Đồ vật, đồ đạc, thứ.'),
 (11, 'dōngxī' || char(10) || 'Phía đông và phía tây; từ đông sang tây.'),
 (12, 'hànyǔ' || char(10) || 'Tiếng Hán, tiếng Trung Quốc (giản thể của 漢語).'),
 (13, 'hànyǔ' || char(10) || 'Tiếng Hán, tiếng Trung Quốc (phồn thể của 汉语).'),
 (14, 'nǐhǎo' || char(10) || 'Xin chào.'),
 (15, 'shífēn' || char(10) || 'Rất, hết sức, vô cùng.');
