DROP TABLE IF EXISTS r, d CASCADE;
CREATE TABLE r (att1 text, att2 text, att3 text);
CREATE TABLE d (att1 text, att2 text, att3 text);
