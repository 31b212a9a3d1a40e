-- Prosody for the app's chat (Debian's prosody, not a stand-in): c2s on 127.0.0.1:5222 without TLS,
-- plain-text passwords, in-band registration, rosters and offline messages. .ci/stubs.sh copies this file
-- into a fresh directory under /tmp owned by user prosody (target/prosody.dir names it) and starts it there:
--   cd "$dir" && runuser -u prosody -- prosody -F --config "$dir/prosody.cfg.lua"
-- Accounts follow the HTTP stand-in's through stubs/prosody/account.sh (CHAT_ACCOUNT_CMD).
data_path = "." -- the directory it starts in, owned by user prosody
pidfile = "prosody.pid" -- in data_path
certificates = "." -- none: no TLS
log = { info = "*console" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }

modules_enabled = { "roster", "saslauth", "register", "offline", "disco" }
modules_disabled = { "tls", "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"

-- The app's chat screens name the server chat.example (stubs/hosts maps it to 127.0.0.1).
VirtualHost "chat.example"
-- ImManager names it by its address, the im.host setting (127.0.0.1 in every run).
VirtualHost "127.0.0.1"
