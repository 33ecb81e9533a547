-- Boss and war times of each region the settings offer, as tm.db (also the shape of a
-- downloaded dl-tm.db). data holds one array per name of BossNames.bossNames plus Warnode and
-- Warconquest, each entry "Day:HH:MM" in the region's time zone, ordered by weekday from Mon
-- to Sun, then by time.
CREATE TABLE timetable (region TEXT PRIMARY KEY, data TEXT NOT NULL);

-- PC regions
INSERT INTO timetable (region, data) VALUES ('na', '{"Karanda": ["Mon:00:15", "Mon:20:00", "Wed:11:00", "Fri:16:00", "Sun:02:00"], "Kutum": ["Mon:00:15", "Tue:16:00", "Thu:02:00", "Sat:11:00", "Sun:20:00"], "Nouver": ["Mon:02:00", "Tue:20:00", "Thu:16:00", "Sat:02:00"], "Kzarka": ["Mon:11:00", "Wed:02:00", "Fri:20:00", "Sun:11:00"], "Quint": ["Tue:23:15", "Sat:20:00"], "Muraka": ["Tue:23:15", "Sat:20:00"], "Offin": ["Wed:23:15", "Fri:02:00", "Sun:16:00"], "Vell": ["Wed:20:00", "Sun:23:45"], "Garmoth": ["Mon:23:15", "Thu:23:15", "Sat:23:15"], "Warnode": ["Mon:21:00", "Tue:21:00", "Wed:21:00", "Thu:21:00", "Fri:21:00", "Sun:21:00"], "Warconquest": ["Sat:21:00"]}');
INSERT INTO timetable (region, data) SELECT r.column1, t.data FROM timetable t,
  (VALUES ('eu'), ('sa'), ('ru'), ('kr'), ('jp'), ('tw'), ('sea'), ('tr'), ('th')) r WHERE t.region = 'na';

-- Console regions: fewer bosses, no war times
INSERT INTO timetable (region, data) VALUES ('ps4-na', '{"Karanda": ["Mon:00:30", "Wed:19:00", "Sat:12:00"], "Kutum": ["Tue:12:00", "Thu:19:00", "Sun:23:30"], "Nouver": ["Mon:19:00", "Fri:12:00"], "Kzarka": ["Tue:19:00", "Fri:00:30", "Sun:12:00"], "Quint": ["Wed:23:00"], "Muraka": ["Wed:23:00"], "Offin": ["Thu:12:00", "Sat:19:00"], "Vell": [], "Garmoth": [], "Warnode": [], "Warconquest": []}');
INSERT INTO timetable (region, data) SELECT r.column1, t.data FROM timetable t,
  (VALUES ('ps4-eu'), ('ps4-asia'), ('xbox-na'), ('xbox-eu')) r WHERE t.region = 'ps4-na';
