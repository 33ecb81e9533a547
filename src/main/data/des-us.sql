-- Workshop data, as des-us.db (the build copies it to each language's file name). The tables
-- are those of us.sql; items.level is the workshop level a recipe needs. The list sorts an entry
-- by its sub item id (BossTimerUtil.getCategoryTitle): 9601 wearables, 2101 and 2102 furniture,
-- 7501 crates, the rest misc.
CREATE TABLE groups (group_id INTEGER PRIMARY KEY, group_name TEXT NOT NULL);
CREATE TABLE sub_items (id INTEGER PRIMARY KEY, name TEXT NOT NULL, grade INTEGER NOT NULL DEFAULT 0,
  description TEXT NOT NULL DEFAULT '', group_id INTEGER NOT NULL DEFAULT 0,
  cook INTEGER NOT NULL DEFAULT 0, alch INTEGER NOT NULL DEFAULT 0);
CREATE TABLE items (item_id INTEGER PRIMARY KEY, name TEXT NOT NULL, level INTEGER NOT NULL);
CREATE TABLE recipes (item_id INTEGER NOT NULL, sub_item_id INTEGER NOT NULL DEFAULT 0,
  group_id INTEGER NOT NULL DEFAULT 0, amount INTEGER NOT NULL);
CREATE TABLE results (item_id INTEGER NOT NULL, sub_item_id INTEGER NOT NULL);

INSERT INTO sub_items (id, name, grade, description) VALUES
  (4010, 'Plank', 0, 'A sawn plank.<br>Used in building and crafting.'),
  (4014, 'Steel', 2, 'Iron hardened with coal.'),
  (8010, 'Linen', 0, 'Woven flax.'),
  (8011, 'Leather', 0, 'Tanned hide.'),
  (8020, 'Steel Nails', 0, 'A box of nails.'),
  (9601, 'Work Clothes', 1, 'Sturdy clothes for a day of work.'),
  (2101, 'Wooden Chair', 0, 'A simple chair for a residence.'),
  (2102, 'Wooden Table', 1, 'A large table for a residence.'),
  (7501, 'Timber Crate', 0, 'A crate of timber for trade.');

INSERT INTO items (item_id, name, level) VALUES
  (31, 'Work Clothes', 2),
  (32, 'Wooden Chair', 1),
  (33, 'Wooden Table', 3),
  (34, 'Timber Crate', 1),
  (35, 'Steel Nails', 2);

INSERT INTO recipes (item_id, sub_item_id, group_id, amount) VALUES
  (31, 8010, 0, 10), (31, 8011, 0, 4),
  (32, 4010, 0, 6),
  (33, 4010, 0, 10), (33, 8020, 0, 4),
  (34, 4010, 0, 10),
  (35, 4014, 0, 1);

INSERT INTO results (item_id, sub_item_id) VALUES
  (31, 9601),
  (32, 2101),
  (33, 2102),
  (34, 7501),
  (35, 8020);
