#!/bin/sh
# The HTTP stand-in's CHAT_ACCOUNT_CMD: creates the Prosody account <username>@chat.example with
# <password>, or sets the password of an existing one, in the running Prosody's directory under /tmp, which
# .ci/stubs.sh names in target/prosody.dir. Usage: stubs/prosody/account.sh USER PASSWORD
cd "$(cat "$(dirname "$0")/../../target/prosody.dir")" && exec prosodyctl --config "$PWD/prosody.cfg.lua" register "$1" chat.example "$2"
