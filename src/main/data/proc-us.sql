-- Processing data, as proc-us.db (the build copies it to each language's file name). The tables
-- are those of us.sql; no processing recipe takes a material group, and cook / alch stay 0.
CREATE TABLE groups (group_id INTEGER PRIMARY KEY, group_name TEXT NOT NULL);
CREATE TABLE sub_items (id INTEGER PRIMARY KEY, name TEXT NOT NULL, grade INTEGER NOT NULL DEFAULT 0,
  description TEXT NOT NULL DEFAULT '', group_id INTEGER NOT NULL DEFAULT 0,
  cook INTEGER NOT NULL DEFAULT 0, alch INTEGER NOT NULL DEFAULT 0);
CREATE TABLE items (item_id INTEGER PRIMARY KEY, name TEXT NOT NULL, level INTEGER NOT NULL);
CREATE TABLE recipes (item_id INTEGER NOT NULL, sub_item_id INTEGER NOT NULL DEFAULT 0,
  group_id INTEGER NOT NULL DEFAULT 0, amount INTEGER NOT NULL);
CREATE TABLE results (item_id INTEGER NOT NULL, sub_item_id INTEGER NOT NULL);

INSERT INTO sub_items (id, name, grade, description) VALUES
  (4001, 'Log', 0, 'A log from a felled tree.'),
  (4002, 'Iron Ore', 0, 'Ore mined from an iron vein.'),
  (4003, 'Coal', 0, 'Coal mined from a coal vein.'),
  (4010, 'Plank', 0, 'A sawn plank.<br>Used in building and crafting.'),
  (4011, 'Plywood', 1, 'Glued layers of planks.'),
  (4012, 'Iron Ingot', 0, 'Iron melted into a bar.'),
  (4013, 'Melted Iron Shard', 1, 'A shard left over from melting iron.'),
  (4014, 'Steel', 2, 'Iron hardened with coal.'),
  (4015, 'Tempered Steel', 3, 'Steel hardened again.');

INSERT INTO items (item_id, name, level) VALUES
  (21, 'Plank', 1),
  (22, 'Plywood', 11),
  (23, 'Iron Ingot', 2),
  (24, 'Steel', 22),
  (25, 'Tempered Steel', 45);

INSERT INTO recipes (item_id, sub_item_id, group_id, amount) VALUES
  (21, 4001, 0, 5),
  (22, 4010, 0, 10),
  (23, 4002, 0, 5),
  (24, 4012, 0, 2), (24, 4003, 0, 2),
  (25, 4014, 0, 2), (25, 4003, 0, 5);

INSERT INTO results (item_id, sub_item_id) VALUES
  (21, 4010),
  (22, 4011),
  (23, 4012), (23, 4013),
  (24, 4014),
  (25, 4015);
