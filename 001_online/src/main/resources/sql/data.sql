-- Seed rows (run after schema.sql on an empty database). No admin user: the first admin is made
-- through /init. Settings point at the stand-ins on this machine: the stand-in HTTP server at
-- http://127.0.0.1:8091 (real-name check, SMS, FJCA); the Unira, CCA and SHECA clients are in-process
-- stubs, so their URLs are only labels. ca_root is the local test CA's certificate
-- (stubs/src/main/resources/localca/ca.crt, Base64 DER); regenerate these rows if that file changes.

INSERT INTO param(id, value) VALUES
('alipay_config', '{"enable":0,"partner":null,"rsaPrivate":null,"callbackBasepath":"http://127.0.0.1:8080"}'),
('automatic_audit', '{"payEnable":0,"dataEnable":0}'),
('pay_type', '{"paytypeList":[]}'),
('certificate_delay_deadline', '{"deadline":1}'),
('sparkconfig', '{"appId":"online","appkey":"online","oauth2":"http://127.0.0.1:8091","openapi":"http://127.0.0.1:8091","callback":"http://127.0.0.1:8080/callback.do","pid":"online"}'),
('spark_platform_config', '{"enable":0,"url":"http://127.0.0.1:8091","privateKey":null,"certificate":null}'),
('realname_service_config', '{"enable":1,"appKey":"online","appSecret":"online","serviceUrl":"http://127.0.0.1:8091/realname"}'),
('uniraonline', '{"pageTitle":"UNIRA在线服务","pageHead":"UNIRA在线服务","pageSubheading":"UNIRA Online","logoText":"UNIRA在线服务","copyright":"Copyright © Example Technology Co., Ltd. All Rights Reserved. "}');

-- one RA per CA service; template = the fields of /anonymous/register, named as each service reads them
INSERT INTO ra(id, name, ra_id, service_name, config, status, template) VALUES
('a0000000000000000000000000000001', 'UNIRA', 'online', 'unicaServiceImpl',
 '{"serviceUrl":"http://127.0.0.1:8091/unira"}', 1, '[{"type":"text","name":"CN","label":"名称","shortname":"CN"}]'),
('a0000000000000000000000000000002', 'SHECA', NULL, 'shecaServiceImpl',
 '{"raNumber":"001","raCert":"localca","raCertPin":"111111","commnunicateCert":"localca","serviceUrl":"http://127.0.0.1:8091/sheca","validMonth":"12"}', 1, '[{"type":"text","name":"commonName","label":"名称","shortname":"CN"},{"type":"text","name":"telephone","label":"电话","shortname":"TelephoneNumber","optional":true},{"type":"text","name":"paperNo","label":"证件号","shortname":"PNO","optional":true}]'),
('a0000000000000000000000000000003', 'CCA', 'online', 'ccaServiceImpl',
 '{"serviceUrl":"http://127.0.0.1:8091/cca","appID":"online","appKey":"online","algorithm":"RSA","certType":"1","validMonth":"12"}', 1, '[{"type":"text","name":"commonName","label":"名称","shortname":"CN"},{"type":"text","name":"telephone","label":"电话","shortname":"TelephoneNumber","optional":true},{"type":"text","name":"paperNo","label":"证件号","shortname":"PNO","optional":true}]'),
('a0000000000000000000000000000004', 'FJCA', NULL, 'fjcaServiceImpl',
 '{"serviceUrl":"http://127.0.0.1:8091/fjca","appID":"online","appKey":"online","algorithm":"RSA","certType":"1","validMonth":"12"}', 1, '[{"type":"text","name":"commonName","label":"名称","shortname":"CN"},{"type":"text","name":"telephone","label":"电话","shortname":"TelephoneNumber","optional":true},{"type":"text","name":"paperNo","label":"证件号","shortname":"PNO","optional":true}]');
-- all four trust the local test CA
UPDATE ra SET ca_root = 'MIIDITCCAgmgAwIBAgIUGMzkID8W4KKmsXjAcYOABkciDBIwDQYJKoZIhvcNAQELBQAwGDEWMBQGA1UEAwwNTG9jYWwgVGVzdCBDQTAeFw0yNjEyMTcyMDUxMDBaFw00NjEyMTcyMDUxMDBaMBgxFjAUBgNVBAMMDUxvY2FsIFRlc3QgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDVWRcR+tSkGvSNGCuZ2nslLLygN44rWMsC41tRgcc8I9wacI/FC9KxEWY6pK9gXDiuwPetouNzHKm3tr/Dd1iIPcaeVMTrScCIjeWe0xL7g4hrglHJmYEDLLOJZr5tA0EGkdK6xGmyaVpjWX+93+1wknq7w/EXR+lWPxCLKXhO7f8LVdXecSPaWqOyGHECqHm1ipaMy0wuyC5mTl29tOdhyiNONT7XMpVxXj+Ag6lZpbqTQhUSeL8PmgB6LRptaGTS+G/OJ5onVthwfpWmiMNugx6y+TP8mVvyUsko+Gr1BqsoNApPgIyPhJYQBVG4u8XenURHhc8LTAaFCaBYJrapAgMBAAGjYzBhMB0GA1UdDgQWBBShvjA/GFJZlnS98dgg3y/HfvYPMzAfBgNVHSMEGDAWgBShvjA/GFJZlnS98dgg3y/HfvYPMzAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBBjANBgkqhkiG9w0BAQsFAAOCAQEAd9/KKZQ7VxZD7lBa3/sCbeAbZSjI58bzdYWAJ4PVgFjtbiO1nSJFuUeXBTFnIbcQh2VabY87sMgKrx6INKUQFkaU4T5Oj2dcO6dflZk30kqq4RmQ3xpIXMSvcMqYlp5JXqXckDWXWvY/ksUysMDW5okZz920MWsF40dkgjSUdZ6Lj/BJd1/LPvSsrSmPxGaB8znPag1KHmxRr59q+8PU5jwUXf+a3iMVp/Lcac+2paOYVCtC4aFzZDcl2Z+nSei0nkkPw4zSvpuh65GjsO2Kv11u9/hrCHzEdgF5hD87kcRFAk8xF/YjI9fDexgkDYyM/M3gST17di8+qs8NQIkxYQ==';

-- d9b57a6c... is the SHECA template that /admin/cert/issue names; it is also the default (mode 0)
-- template of /api/v1/register. The CCA service takes a template's own fields as its certificate fields.
INSERT INTO template(id, name, ra_id, descr, price_level, status, template, algorithm, cert_type, mode, business_type) VALUES
('d9b57a6c37a1488e84676c79d93ab97b', 'SHECA个人证书', 'a0000000000000000000000000000002', '', '[{"yearLimit":1,"price":0.01}]', 1, '[]', 'RSA', 1, 0, 1),
('b0000000000000000000000000000001', 'UNIRA个人证书', 'a0000000000000000000000000000001', '', '[{"yearLimit":1,"price":0.01}]', 1, '[]', 'RSA', 1, 1, 1),
('b0000000000000000000000000000003', 'CCA个人证书', 'a0000000000000000000000000000003', '', '[{"yearLimit":1,"price":0.01}]', 1, '[{"type":"text","name":"CN","label":"名称","shortName":"CN"}]', 'RSA', 1, 1, 1),
('b0000000000000000000000000000004', 'FJCA个人证书', 'a0000000000000000000000000000004', '', '[{"yearLimit":1,"price":0.01}]', 1, '[]', 'RSA', 1, 1, 1);

-- SHECA envelope serials (as /admin/shecasn/import loads them); every SHECA issue or renew takes one
INSERT INTO sheca_envsn(sn) SELECT 'ENV' || lpad(n::text, 4, '0') FROM generate_series(1, 50) n;
