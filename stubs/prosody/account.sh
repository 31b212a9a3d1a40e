#!/bin/sh
# The HTTP stand-in's CHAT_ACCOUNT_CMD: creates the Prosody account <username>@chat.example with
# <password>, or sets the password of an existing one. Usage: stubs/prosody/account.sh USER PASSWORD
cd "$(dirname "$0")/../.." && exec prosodyctl --config "$PWD/stubs/prosody/prosody.cfg.lua" register "$1" chat.example "$2"
