-- Program settings database (conf/lyra.db3), connected as main and copied into the user
-- directory on first run. Patch.confirmMain reads Program.Version, so 1.0.2 needs no patch.
DROP TABLE IF EXISTS Setting;
DROP TABLE IF EXISTS Language;
DROP TABLE IF EXISTS Host;
CREATE TABLE Setting (Tag TEXT NOT NULL PRIMARY KEY, Value TEXT, Comment TEXT);
CREATE TABLE Language (Code TEXT NOT NULL PRIMARY KEY, Filename TEXT NOT NULL);
-- Comptroller.insertHost writes Password while the readers select Pass: both name one value.
CREATE TABLE Host (Identifier TEXT NOT NULL PRIMARY KEY, Host TEXT NOT NULL, Port TEXT NOT NULL, Password TEXT, Pass TEXT GENERATED ALWAYS AS (Password), Filename TEXT NOT NULL);

INSERT INTO Language (Code, Filename) VALUES ('EN', 'EN.db3');

INSERT INTO Setting (Tag, Value, Comment) VALUES ('Program.Version', '1.0.2', 'Lyra Application Version Identifier.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Program.Language', 'EN', 'Language code of the interface texts.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Debug.Level', 'INFO', 'Logging level: SEVERE, WARNING, INFO, CONFIG, FINE, FINEST.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Debug.File', 'lyra.log', 'Log file name in the user logs folder.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Debug.Limit.Row', '500000', 'Largest size of one log file, in bytes.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Debug.Limit.File', '5', 'Number of rotating log files.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Theme', 'Metal', 'Interface Setting - Java look and feel name.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Icons', 'BLUE', 'Interface Setting - Icon set (BLUE/GREEN/ORANGE).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Smooth', 'false', 'Interface Setting - Smooth ticker display.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Album', 'true', 'Interface Setting - Show the album list.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Artist', 'true', 'Interface Setting - Show the artist list.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Genre', 'true', 'Interface Setting - Show the genre list.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Playlist', 'true', 'Interface Setting - Show the playlist tree.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Tray', 'false', 'Interface Setting - Show the system tray icon.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Custom', 'false', 'Interface Setting - Use the custom colours below.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Color.Row.Primary', '-1', 'Interface Setting - Primary row colour (RGB integer).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Color.Row.Secondary', '-1118482', 'Interface Setting - Secondary row colour (RGB integer).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Color.Row.Highlight', '-13014646', 'Interface Setting - Highlighted row colour (RGB integer).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Color.Font.Primary', '-16777216', 'Interface Setting - Primary font colour (RGB integer).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Color.Font.Highlight', '-1', 'Interface Setting - Highlighted font colour (RGB integer).');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Close.Prompt', 'true', 'Ask before the program closes.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Compact.Window.XCoord', '100', 'Compact player window position, x.');
INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Compact.Window.YCoord', '100', 'Compact player window position, y.');

-- As patch 1.0.1 and 1.0.2 (Patch.confirmMain) write them.
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Key', 'YOUR_LASTFM_API_KEY', 'Application key identifying Lyra to the Last.fm service for integration.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Secret', 'YOUR_LASTFM_API_SECRET', 'Singature key used in the signature component of the Last.fm requests.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Session', '0', 'Session key issued once authentication took place, which identifies the user account specifically.   Unlimited in time span for use, but can be revoked by the user.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Site', 'http://ws.audioscrobbler.com/2.0/', 'Last.fm request site address.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Authorize', 'http://www.last.fm/api/auth/', 'Users needs to authorize Lyra for integration.  This is the site address required for this authorization.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Join', 'http://www.last.fm/join/', 'Users can register to Last.fm in order to have an account established for them.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Username', '0', 'Last.fm account username.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('LastDotFm.Country', 'United States', 'Last.fm country for buy link searches.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('State.Organizer.Search.Display', 'false', 'Search Toolbar - Enables the visibility of the object.');
INSERT INTO Setting ("Tag", "Value", "Comment") VALUES ('Setting.Interface.Block', 'dialog', 'Interface Setting - Block Mechanism Selected / Look and Feel.  (dialog/pane)');
