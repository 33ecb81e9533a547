-- Cooking and alchemy data, as us.db (the build copies it to each language's file name).
-- sub_items: everything that is used or made; cook / alch flag the list it belongs to, group_id
--   names its material group (0: none). Its id names the icon drawable c_<id>.
-- items: the recipes, level as BossTimerUtil.formatLevel reads it (1-99).
-- recipes: one ingredient of a recipe, either one sub item (group_id 0) or any member of a group.
-- results: what a recipe makes.
CREATE TABLE groups (group_id INTEGER PRIMARY KEY, group_name TEXT NOT NULL);
CREATE TABLE sub_items (id INTEGER PRIMARY KEY, name TEXT NOT NULL, grade INTEGER NOT NULL DEFAULT 0,
  description TEXT NOT NULL DEFAULT '', group_id INTEGER NOT NULL DEFAULT 0,
  cook INTEGER NOT NULL DEFAULT 0, alch INTEGER NOT NULL DEFAULT 0);
CREATE TABLE items (item_id INTEGER PRIMARY KEY, name TEXT NOT NULL, level INTEGER NOT NULL);
CREATE TABLE recipes (item_id INTEGER NOT NULL, sub_item_id INTEGER NOT NULL DEFAULT 0,
  group_id INTEGER NOT NULL DEFAULT 0, amount INTEGER NOT NULL);
CREATE TABLE results (item_id INTEGER NOT NULL, sub_item_id INTEGER NOT NULL);

-- Seafood has no members, so the lists leave it out.
INSERT INTO groups (group_id, group_name) VALUES
  (1, 'Flour'),
  (2, 'Meat'),
  (3, 'Sap'),
  (4, 'Seafood');

-- cooking
INSERT INTO sub_items (id, name, grade, description, group_id, cook, alch) VALUES
  (1001, 'Mineral Water', 0, 'Clean water from a spring.<br>Used in cooking and alchemy.', 0, 1, 1),
  (1002, 'Salt', 0, 'Coarse salt.<br>Sold by the grocer.', 0, 1, 0),
  (1003, 'Sugar', 0, 'Refined sugar.<br>Sold by the grocer.', 0, 1, 0),
  (1004, 'Milk', 0, 'Fresh milk from a farm.', 0, 1, 0),
  (1005, 'Tea Leaves', 0, 'Dried leaves for brewing tea.', 0, 1, 0),
  (1010, 'Dough', 0, 'Kneaded flour and water, ready for baking.', 0, 1, 0),
  (1020, 'Beer', 1, 'A light beer.<br>Restores some stamina.', 0, 1, 0),
  (1021, 'Milk Tea', 1, 'Sweet tea with milk.<br>Restores some energy.', 0, 1, 0),
  (1022, 'Bread', 1, 'A plain loaf.<br>Reduces hunger.', 0, 1, 0),
  (1023, 'Special Bread', 2, 'A well baked loaf.<br>Reduces hunger for longer.', 0, 1, 0),
  (1024, 'Meat Stew', 2, 'A thick stew.<br>Increases maximum health for a while.', 0, 1, 0),
  (1101, 'Wheat Flour', 0, 'Ground wheat.', 1, 1, 0),
  (1102, 'Barley Flour', 0, 'Ground barley.', 1, 1, 0),
  (1103, 'Potato Flour', 0, 'Ground potato.', 1, 1, 0),
  (1111, 'Chicken Meat', 0, 'Meat from a chicken.', 2, 1, 0),
  (1112, 'Pork', 0, 'Meat from a pig.', 2, 1, 0);

-- alchemy
INSERT INTO sub_items (id, name, grade, description, group_id, cook, alch) VALUES
  (1121, 'Maple Sap', 0, 'Sap tapped from a maple tree.', 3, 0, 1),
  (1122, 'Pine Sap', 0, 'Sap tapped from a pine tree.', 3, 0, 1),
  (1201, 'Weeds', 0, 'Common weeds from the field.', 0, 0, 1),
  (1202, 'Sunflower', 0, 'A bright sunflower.', 0, 0, 1),
  (1203, 'Crystal Powder', 0, 'Fine powder of a ground crystal.', 0, 0, 1),
  (1210, 'Purified Water', 0, 'Water cleaned of every impurity.', 0, 0, 1),
  (1211, 'Health Elixir', 1, 'Increases maximum health for a while.', 0, 0, 1),
  (1212, 'Strength Elixir', 2, 'Increases attack for a while.', 0, 0, 1),
  (1213, 'Great Strength Elixir', 3, 'Increases attack more, for a while.', 0, 0, 1),
  (1214, 'Radiant Draught', 4, 'Increases every stat for a while.', 0, 0, 1);

INSERT INTO items (item_id, name, level) VALUES
  (1, 'Dough', 3),
  (2, 'Beer', 1),
  (3, 'Milk Tea', 12),
  (4, 'Bread', 15),
  (5, 'Meat Stew', 24),
  (11, 'Purified Water', 1),
  (12, 'Health Elixir', 5),
  (13, 'Strength Elixir', 14),
  (14, 'Great Strength Elixir', 35),
  (15, 'Radiant Draught', 55);

INSERT INTO recipes (item_id, sub_item_id, group_id, amount) VALUES
  (1, 0, 1, 2), (1, 1001, 0, 1),
  (2, 1001, 0, 6), (2, 1003, 0, 1), (2, 1101, 0, 5),
  (3, 1004, 0, 3), (3, 1003, 0, 1), (3, 1005, 0, 2),
  (4, 1010, 0, 2), (4, 1002, 0, 1),
  (5, 0, 2, 3), (5, 1002, 0, 1), (5, 1001, 0, 2),
  (11, 1001, 0, 1),
  (12, 1210, 0, 1), (12, 1201, 0, 2), (12, 0, 3, 2),
  (13, 1210, 0, 1), (13, 1202, 0, 3), (13, 1203, 0, 1),
  (14, 1212, 0, 2), (14, 1203, 0, 2),
  (15, 1213, 0, 1), (15, 0, 3, 5), (15, 1202, 0, 5);

INSERT INTO results (item_id, sub_item_id) VALUES
  (1, 1010),
  (2, 1020),
  (3, 1021),
  (4, 1022), (4, 1023),
  (5, 1024),
  (11, 1210),
  (12, 1211),
  (13, 1212),
  (14, 1213),
  (15, 1214);
