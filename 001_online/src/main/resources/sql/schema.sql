-- Schema of the online service (PostgreSQL). Run on an empty database, before data.sql.

-- Decimal serial number of an X.509 certificate given as PEM or bare Base64 DER; NULL if it does
-- not parse. Used for the certificate serial filters ("sn" on users, "serialNumber" on applies).
CREATE OR REPLACE FUNCTION x509_serial_dec(cert text) RETURNS text
LANGUAGE plpgsql IMMUTABLE STRICT AS $$
DECLARE
	der bytea;
	pos int := 0;
	tag int;
	len int;
	nlen int;
	k int;
	acc numeric := 0;
BEGIN
	der := decode(regexp_replace(regexp_replace(cert, '-----[^-]*-----', '', 'g'), '\s', '', 'g'), 'base64');
	-- Certificate and TBSCertificate SEQUENCE headers
	FOR step IN 1..2 LOOP
		tag := get_byte(der, pos); pos := pos + 1;
		IF tag <> 48 THEN RETURN NULL; END IF;
		len := get_byte(der, pos); pos := pos + 1;
		IF len > 127 THEN pos := pos + (len - 128); END IF;
	END LOOP;
	-- optional [0] version
	IF get_byte(der, pos) = 160 THEN
		pos := pos + 1;
		len := get_byte(der, pos); pos := pos + 1;
		IF len > 127 THEN
			nlen := len - 128; len := 0;
			FOR k IN 1..nlen LOOP len := len * 256 + get_byte(der, pos); pos := pos + 1; END LOOP;
		END IF;
		pos := pos + len;
	END IF;
	-- serialNumber INTEGER
	tag := get_byte(der, pos); pos := pos + 1;
	IF tag <> 2 THEN RETURN NULL; END IF;
	len := get_byte(der, pos); pos := pos + 1;
	IF len > 127 THEN
		nlen := len - 128; len := 0;
		FOR k IN 1..nlen LOOP len := len * 256 + get_byte(der, pos); pos := pos + 1; END LOOP;
	END IF;
	FOR k IN 0..len-1 LOOP acc := acc * 256 + get_byte(der, pos + k); END LOOP;
	IF get_byte(der, pos) >= 128 THEN acc := acc - power(256::numeric, len); END IF;
	RETURN trunc(acc)::text;
EXCEPTION WHEN others THEN
	RETURN NULL;
END $$;

-- user and group are reserved words, hence t_user and t_group
CREATE TABLE t_user (
	id varchar(64) PRIMARY KEY,
	username varchar(255),
	password varchar(255),
	openid varchar(128),
	role int NOT NULL DEFAULT 0,        -- 0 user, 1 auditor, 2 operator, 3 admin
	status int NOT NULL DEFAULT 0,      -- 800 disabled
	certificate text,                   -- PEM
	trackid varchar(64)
);
CREATE INDEX t_user_openid ON t_user(openid);
CREATE INDEX t_user_cert_sn ON t_user(x509_serial_dec(certificate));

CREATE TABLE t_group (
	id varchar(64) PRIMARY KEY,
	name varchar(255),
	descr text,
	authority text,                     -- JSON array of menu ids, e.g. ["1","2"]
	trackid varchar(64)
);

-- one group per user
CREATE TABLE user_group_mapping (
	user_id varchar(64) PRIMARY KEY REFERENCES t_user(id),
	group_id varchar(64) NOT NULL REFERENCES t_group(id),
	trackid varchar(64)
);

CREATE TABLE param (
	id varchar(64) PRIMARY KEY,
	value text                          -- JSON
);

CREATE TABLE ra (
	id varchar(64) PRIMARY KEY,
	name varchar(255),
	ra_id varchar(128),                 -- template id at the CA (CCA)
	service_name varchar(64) NOT NULL,  -- bean name: unicaServiceImpl, shecaServiceImpl, ccaServiceImpl, fjcaServiceImpl
	config text,                        -- JSON of ShecaConfig / CCAConfig / FJCAConfig
	certificate text,                   -- operator certificate, Base64 DER
	ca_root text,                       -- CA root certificate, Base64 DER
	status int NOT NULL DEFAULT 1,      -- 1 enabled, 0 disabled
	template text NOT NULL DEFAULT '[]' -- JSON array of RaEntity (registration fields)
);

CREATE TABLE template (
	id varchar(64) PRIMARY KEY,
	name varchar(255),
	ra_id varchar(64) REFERENCES ra(id),
	icon bytea,
	descr text,
	price_level text NOT NULL DEFAULT '[]',
	status int NOT NULL DEFAULT 1,
	create_date timestamp NOT NULL DEFAULT now(),
	template text DEFAULT '[]',         -- JSON array of RegProperty
	trackid varchar(64),
	algorithm varchar(32),
	cert_type int,                      -- 1 single, 2 dual
	mode int NOT NULL DEFAULT 1,        -- 0 default template (only one)
	business_type int NOT NULL DEFAULT 1, -- 1 person, 2 organisation
	price_strategy int NOT NULL DEFAULT 0,
	count int NOT NULL DEFAULT 0,
	realname int NOT NULL DEFAULT 0,
	cover_switch int NOT NULL DEFAULT 0
);

CREATE TABLE apply (
	id varchar(64) PRIMARY KEY,
	ra_id varchar(64),
	client_id varchar(128),
	user_id varchar(64) REFERENCES t_user(id),
	subject text,
	p10 text,
	opt_type int,
	status int NOT NULL,
	create_date timestamp NOT NULL DEFAULT now(),
	template_id varchar(64) REFERENCES template(id),
	certificate text,                   -- PEM, or bare Base64 after a renew
	nonce varchar(64),
	year_limit int,
	price numeric(12,2),
	algorithm varchar(32),
	reason text,
	auditor varchar(64),
	enc_key text,
	enc_certificate text,
	trade_no varchar(64),
	trade_status varchar(32),
	descr text,
	pay_type varchar(64),
	pay_descr text,
	pay_amount numeric(12,2),
	pay_auditor varchar(64)
);
CREATE INDEX apply_user_id ON apply(user_id);
CREATE INDEX apply_template_id ON apply(template_id);
CREATE INDEX apply_trade_no ON apply(trade_no);
CREATE INDEX apply_create_date ON apply(create_date);
CREATE INDEX apply_cert_sn ON apply(x509_serial_dec(certificate));

CREATE TABLE reg_property (
	id serial PRIMARY KEY,
	apply_id varchar(64) NOT NULL REFERENCES apply(id) ON DELETE CASCADE,
	type varchar(32),                   -- text, select, img
	name varchar(128),
	label varchar(255),
	value text,
	short_name varchar(64),
	flag int NOT NULL DEFAULT 1,        -- 1 certificate field, 0 user field
	regexp text
);
CREATE INDEX reg_property_apply_id ON reg_property(apply_id);

CREATE TABLE validate (
	id serial PRIMARY KEY,
	name varchar(255),
	regexp text
);

CREATE TABLE app (
	id varchar(64) PRIMARY KEY,
	name varchar(255),
	description text,
	app_key varchar(64) UNIQUE,
	app_secret varchar(128),
	status int NOT NULL DEFAULT 1
);

CREATE TABLE sheca_envsn (
	sn varchar(64) PRIMARY KEY,
	status int NOT NULL DEFAULT 0       -- 1 used
);
