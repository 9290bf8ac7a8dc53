#!/bin/sh
# Runs Debian's mafft (package mafft).
exec mafft "$@"
