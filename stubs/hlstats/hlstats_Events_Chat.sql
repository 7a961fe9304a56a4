-- Stand-in for the HLstats database of a game server: its chat table with a few sample lines,
-- loaded by scripts/database.sh. The bot reads the message column only.
DROP TABLE IF EXISTS hlstats_Events_Chat;
CREATE TABLE hlstats_Events_Chat (
  id INT AUTO_INCREMENT PRIMARY KEY,
  eventTime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  serverId INT NOT NULL DEFAULT 1,
  map VARCHAR(64) NOT NULL DEFAULT '',
  playerId INT NOT NULL DEFAULT 0,
  message_mode TINYINT NOT NULL DEFAULT 0,
  message VARCHAR(128) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;
INSERT INTO hlstats_Events_Chat (map, playerId, message_mode, message) VALUES
('de_dust2', 1, 0, 'good morning everyone, who wants to play a round?'),
('de_dust2', 2, 0, 'I will pick up the bomb and go to site A'),
('de_dust2', 3, 1, '(Counter-Terrorist) they are coming through the long corridor'),
('de_dust2', 4, 0, '*DEAD* (Terrorist) I ran out of ammo again'),
('de_dust2', 1, 0, '!rank'),
('de_dust2', 5, 0, '{green}nice shot, that was a lot of fun'),
('de_inferno', 2, 0, 'we should set up a smoke before we push banana'),
('de_inferno', 6, 0, 'does anyone know how to turn off the music in the menu?'),
('de_inferno', 3, 0, 'Thank you for the game, see you tomorrow'),
('de_inferno', 7, 1, '(Terrorist) {red}rush B now, do not stop'),
('de_inferno', 4, 0, 'I never give up, we can still win this'),
('de_inferno', 8, 0, '!timeleft'),
('de_nuke', 5, 0, 'this map makes no sense to me at all'),
('de_nuke', 6, 0, 'my brother found out how to get on the roof'),
('de_nuke', 1, 0, '(Spectator) {lightblue}who is winning right now?'),
('de_nuke', 7, 0, 'the server lags every time somebody joins'),
('de_nuke', 2, 0, 'I would rather eat ice cream than play another round on this map'),
('cs_office', 8, 0, 'John always camps in the corner with the shotgun'),
('cs_office', 3, 0, 'the hostages are in the back room next to the stairs'),
('cs_office', 4, 0, 'good night everyone, I have to wake up early tomorrow'),
('cs_office', 5, 0, 'I will pick up the bomb and go to site A');
